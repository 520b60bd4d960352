package nl.quarara.util.buttongenerator;

import org.apache.xerces.parsers.DOMParser;

public class ButtonStylesDOMParser extends DOMParser{

	public ButtonStylesDocument createButtonStylesDocument(String xmlDocumentURI) {
		try {
			// Do not resolve external entities while parsing
			setFeature("http://xml.org/sax/features/external-general-entities", false);
			setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Makes the parser build a ButtonStylesDocument, whose createElement yields the typed
			// elements.
			super.setDocumentClassName("nl.quarara.util.buttongenerator.ButtonStylesDocument");
			super.parse(xmlDocumentURI);
		}
		catch(Exception e) {
			// Parse failures are only printed; the caller still gets whatever getDocument returns.
			e.printStackTrace();
		}
		return (ButtonStylesDocument)super.getDocument();
	}
}
