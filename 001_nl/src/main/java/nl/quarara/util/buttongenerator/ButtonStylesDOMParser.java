package nl.quarara.util.buttongenerator;

import org.apache.xerces.parsers.DOMParser;

public class ButtonStylesDOMParser extends DOMParser{

	public ButtonStylesDocument createButtonStylesDocument(String xmlDocumentURI) {
		try {
			// Do not resolve external entities while parsing
			setFeature("http://xml.org/sax/features/external-general-entities", false);
			setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Makes the parser build a ButtonStylesDocument, whose createElement yields the typed
			// elements. Xerces 2 resets a document class set by setDocumentClassName on parse, so it
			// is set as a property; with namespaces off the parser calls createElement, not
			// createElementNS.
			setProperty("http://apache.org/xml/properties/dom/document-class-name", "nl.quarara.util.buttongenerator.ButtonStylesDocument");
			setFeature("http://xml.org/sax/features/namespaces", false);
			super.parse(xmlDocumentURI);
		}
		catch(Exception e) {
			// Parse failures are printed and passed on, so no partial document is returned.
			e.printStackTrace();
			throw new RuntimeException("Could not parse button styles document: " + xmlDocumentURI, e);
		}
		return (ButtonStylesDocument)super.getDocument();
	}
}
