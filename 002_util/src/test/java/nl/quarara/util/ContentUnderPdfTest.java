/*
 * Checks that ContentUnderPdf.createPdf places a background PDF under every page of a source PDF.
 * Both documents are built in memory with the com.lowagie PDF library, and the test inspects each
 * result page's size and content stream.
 */
package nl.quarara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

public class ContentUnderPdfTest {

	/**
	 * Builds a PDF of the given page size with one paragraph per text, starting a new page after
	 * each one.
	 */
	private static byte[] pdf(Rectangle size, String... pages) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Document document = new Document(size);
		PdfWriter.getInstance(document, bos);
		document.open();
		for (String text : pages) {
			document.add(new Paragraph(text));
			document.newPage();
		}
		document.close();
		return bos.toByteArray();
	}

	@Test
	public void backgroundIsCentredUnderEveryPage() throws Exception {
		byte[] source = pdf(PageSize.A4, "page one", "page two");
		File background = File.createTempFile("letterhead", ".pdf");
		background.deleteOnExit();
		Files.write(background.toPath(), pdf(new Rectangle(400, 600), "LETTERHEAD"));

		// Passes the source bytes, a background URL and null bytes.
		PdfReader result = new PdfReader(new ContentUnderPdf().createPdf(source, background.toURI().toURL(), null));
		assertEquals(2, result.getNumberOfPages());
		for (int i = 1; i <= 2; i++) {
			assertEquals(595f, result.getPageSize(i).getWidth(), 0.1f);
			String content = new String(result.getPageContent(i), "ISO-8859-1");
			// A4 (595 x 842) minus 400 x 600, halved: x 97.5, y 121; the source page at the origin above it
			int under = content.indexOf("1 0 0 1 97.5 121 cm");
			int page = content.indexOf("1 0 0 1 0 0 cm");
			// The background's translation must come before the source page's placement in the
			// content stream, so the background is drawn first and lies underneath.
			assertTrue(content, under >= 0 && page > under);
		}

		// an unreadable background leaves the source as it was
		assertSame(source, new ContentUnderPdf().createPdf(source, null, "no pdf".getBytes()));
	}
}
