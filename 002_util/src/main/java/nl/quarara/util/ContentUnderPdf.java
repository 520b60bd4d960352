package nl.quarara.util;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.net.URL;

import nl.quarara.jeelog.Log;

//This class enhances a source PDF with content under.
//Optionally a URL of a pdf file containing the content under can be handed over. Also the parameter contentUnder (as a byte[]) can be used.
public class ContentUnderPdf {

	/**
	 * Ensamble the PDF-file.
	 * 
	 * @param sourcePdf
	 * @param contentUnderURL
	 * @param contentUnder
	 * @return the created PDF
	 */
	public byte[] createPdf(byte[] sourcePdf, URL contentUnderURL,
			byte[] contentUnder) throws Exception {

		// Check if the content under pdf is valid..
		PdfReader contentUnderPdf = null;
		try {
			if (contentUnderURL != null) {
				contentUnderPdf = new PdfReader(contentUnderURL);
			}
			else {
				contentUnderPdf = new PdfReader(contentUnder);
			}
		}
		catch (Exception e) {
			Log.debug(e.getMessage());
			return sourcePdf;
		}

		PdfReader reader = new PdfReader(sourcePdf);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		Document document = new Document();
		PdfWriter writer = PdfWriter.getInstance(document,
				stream);

		// Every output page takes the size of source page 1, including its rotation.
		document.setPageSize(reader.getPageSizeWithRotation(1));
		document.open();
		writer.setPageEvent(new ContentUnderPageEvent(writer, contentUnderPdf,
				reader.getPageSize(1)));
		for (int i = 1; i <= reader.getNumberOfPages(); i++) {
			PdfImportedPage page = writer.getImportedPage(reader, i);
			// Each source page is placed at the origin, unshifted.
			writer.getDirectContent().addTemplate(page, 0, 0);
			document.newPage();
		}
		document.close();
		return stream.toByteArray();

	}

	private static class ContentUnderPageEvent extends PdfPageEventHelper {
		private PdfImportedPage page;
		private float top;
		private float right;

		// The top and right that the letter will get on every page from the
		// doctypefile.
		public ContentUnderPageEvent(PdfWriter writer, PdfReader reader,
				Rectangle targetRectangle) throws Exception {
			Rectangle rectangle = reader.getPageSize(1);
			// Size differences between source page 1 and the background page, halved in onEndPage
			// to center it.
			top = targetRectangle.top() - rectangle.top();
			right = targetRectangle.right() - rectangle.right();
			page = writer.getImportedPage(reader, 1);
		}

		public void onEndPage(PdfWriter writer, Document document) {
			PdfContentByte contentunder = writer.getDirectContentUnder();
			contentunder.saveState();
			// Offset the content under by half of the size difference: horizontal as x, vertical as y
			contentunder.addTemplate(page, right / 2, top / 2);
			contentunder.restoreState();
		}

	}
}
