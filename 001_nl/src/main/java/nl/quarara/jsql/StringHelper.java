/*
 * Static text helpers for first-letter case changes and for replacing every occurrence of a
 * literal string or every from-to span. Each public replaceString delegates to a private worker
 * that carries a search start position.
 */
package nl.quarara.jsql;

import nl.quarara.jeelog.Log;

public class StringHelper {

  /**
   * Both case helpers throw StringIndexOutOfBoundsException on an empty string.
   */
  public static String firstPositionToLowerCase(String string) {
    return string.substring(0, 1).toLowerCase() + string.substring(1);
  }

  public static String firstPositionToUpperCase(String string) {
    return string.substring(0, 1).toUpperCase() + string.substring(1);
  }

  public static String replaceString(String text, String oldValue, String newValue) {
    return replaceString(text, oldValue, newValue, 0);
  }

  private static String replaceString(String text, String oldValue, String newValue, int from) {
    // Null text or a null old value, or an old value equal to the new one, returns text unchanged.
    if (oldValue == null || text == null || oldValue.equals(newValue)) {
      return text;
    }
    if (text.indexOf(oldValue, from) < 0) {
      return text;
    }
    else {
      StringBuffer buffer = new StringBuffer();
      // Scanning resumes after each replaced occurrence, so inserted text is not searched again.
      // Example: replacing tekst with verhaal in starttekstend! gives startverhaalend!.
      for (int n = 0; n > -1;) {
        n = text.indexOf(oldValue, from);
        if (n > -1) {
          buffer.append(text.substring(from, n));
          buffer.append(newValue);
          from = n + oldValue.length();
        }
        else {
          buffer.append(text.substring(from));
        }
      }
      return buffer.toString();
    }
  }

  public static String replaceString(String text, String fromValue, String untilValue, String newValue) {
    return replaceString(text, fromValue, untilValue, newValue, true, 0);
  }

  public static String replaceString(String text, String fromValue, String untilValue, String newValue, boolean replaceBorderValues) {
    return replaceString(text, fromValue, untilValue, newValue, replaceBorderValues, 0);
  }

  private static String replaceString(String text, String fromValue, String untilValue, String newValue, boolean replaceBorderValues, int start) {
    int from = -1;
    int until = -1;

    // untilValue is searched from the start of fromValue, not from after it.
    from = text.indexOf(fromValue, start);
    if (from > -1)
      until = text.indexOf(untilValue, from);

    if (from > -1 && until > -1) {
      text = text.substring(0, replaceBorderValues ? from : from + fromValue.length()) + newValue + text.substring(replaceBorderValues ? until + untilValue.length() : until);
      // The next search starts just past the inserted text and any kept markers. Example from
      // main: starttekstend! starttekstend! with start/end and borders removed first becomes
      // verhaal! starttekstend!; searching again from index 7 then gives verhaal! verhaal!.
      return replaceString(text, fromValue, untilValue, newValue, replaceBorderValues, (from + (replaceBorderValues ? 0 : fromValue.length()) + newValue.length() + (replaceBorderValues ? 0 : untilValue.length())));
    }

    return text;
  }

  /**
   * Prints the two replacement examples and writes sample log lines.
   */
  public static void main(String[] args) {
    String text = "starttekstend! starttekstend!";
    System.out.println(replaceString(text, "start", "end", "verhaal", true));
    System.out.println(replaceString(text, "tekst", "verhaal"));

    Log.info("heu");
    Log.error("heu");

    Log.info("heu");
    System.out.println("bah");
  }

}
