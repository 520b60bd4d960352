/*
 * A checked exception whose message names the date format and the numeric date value that could
 * not be parsed.
 */
package nl.quarara.util;

import java.math.BigDecimal;

public class InvalidDateException extends Exception {

  // Constructor
  public InvalidDateException(String dateFormat, BigDecimal date) {
    super( "Specified DateFormat " + dateFormat + " causes " +
           "invalid date during pasing " + date.toString());
  }
}
