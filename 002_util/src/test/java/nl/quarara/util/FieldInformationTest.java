/*
 * Checks FieldInformation's format patterns and packed byte lengths.
 */
package nl.quarara.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FieldInformationTest {

	@Test
	public void formatPatterns() {
		FieldInformation packed = new FieldInformation("REC07000-TOTAL", "Total", 7, 2, 1);
		assertEquals("##,##0.00;##,##0.00-", packed.getFormatPattern());
		// Packed decimal holds two digits per byte plus a sign half-byte, so 7 digits need 4 bytes
		// and 9 need 5.
		assertEquals(4, packed.getPackedLength());
		assertEquals("#####.##", packed.getFormatPattern(false, false, 0));
		assertEquals("", new FieldInformation("NAME", "Name", 20, 0, 3).getFormatPattern());

		// 9 and 7 digits packed take 5 and 4 bytes, whether constructor or setter gives the type
		assertEquals(5, new FieldInformation("C", "c", "Count", 9, 0, 1).getPackedLength());
		// The anonymous subclass calls setFieldType in its initializer, which runs after the
		// four-argument constructor.
		FieldInformation viaType = new FieldInformation("B", "b", 7, 0) { {
			setFieldType(1); } };
		assertEquals(4, viaType.getPackedLength());
	}
}
