/*
 * Makes the parser and callers create nl.quarara.xdom.Element nodes.
 */
package nl.quarara.xdom;

import nl.quarara.jeelog.Log;

import org.apache.xerces.dom.DocumentImpl;

public class Document extends DocumentImpl
{
	public org.w3c.dom.Element createElementNS(String namespaceURI, String localName) throws org.w3c.dom.DOMException 
	{
		Log.debug(namespaceURI);
		Log.debug(localName);
		String prefix = "";
		if (namespaceURI != null && !namespaceURI.equals("")) 
		{
			// The namespace URI itself becomes the prefix of the tag, so urn:x and item give
			// urn:x:item; the element is built as a plain, non-namespace element.
			prefix = new StringBuffer().append(namespaceURI).append(":").toString();
		}
		Element element = new Element(this, new StringBuffer().append(prefix).append(localName).toString());
		return element;
	}
	public org.w3c.dom.Element createElement(String tagName) throws org.w3c.dom.DOMException 
	{
		Log.debug(tagName);
		Element element = new Element(this, tagName);
		return element;
	}
}
