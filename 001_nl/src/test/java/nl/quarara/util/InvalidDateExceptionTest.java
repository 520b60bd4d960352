/*
 * Checks that InvalidDateException builds its message from the date format and the rejected
 * BigDecimal value.
 */
package nl.quarara.util;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

public class InvalidDateExceptionTest {

	@Test
	public void messageNamesFormatAndDate() {
		assertEquals("Specified DateFormat yyyyMMdd causes invalid date during pasing 20261340",
				new InvalidDateException("yyyyMMdd", new BigDecimal("20261340")).getMessage());
	}
}
