package nl.quarara.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FieldInformationTest {

	@Test
	public void formatPatterns() {
		FieldInformation packed = new FieldInformation("REC07000-TOTAL", "Total", 7, 2, 1);
		assertEquals("##,##0.00;##,##0.00-", packed.getFormatPattern());
		assertEquals("#####.##", packed.getFormatPattern(false, false, 0));
		assertEquals("", new FieldInformation("NAME", "Name", 20, 0, 3).getFormatPattern());

		// 7 digits packed take 4 bytes, whichever setter fills the packed length
		FieldInformation viaLength = new FieldInformation("A", "a", 0, 0, 1) { {
			setLength(7); } };
		FieldInformation viaType = new FieldInformation("B", "b", 7, 0) { {
			setFieldType(1); } };
		assertEquals(4, viaLength.getPackedLength());
		assertEquals(4, viaType.getPackedLength());
	}
}
