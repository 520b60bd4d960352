/*
 * Extends the Xerces element with helpers that read and write the text of descendant elements and
 * hand out sequential five-digit IDs, and the typed button style elements inherit them. Children
 * are created through the owner document's createElement, so in a ButtonStylesDocument they get
 * their typed classes.
 */
package nl.quarara.util.buttongenerator;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SmartElement extends ElementImpl {
	private static final boolean DEBUG = true;

	
	public  SmartElement(DocumentImpl processDescription, String id) {
		super(processDescription, id);
	}
	
	
	public String getTextElement() {
		normalize(); //  if there have been edits, adjacent Text objects must be coalesced.
		// Throws NullPointerException when this element has no children.
		return getChildNodes().item(0).getNodeValue();
	}
	
	public String getTextElement(String tagName) {
		normalize(); //  if there have been edits, adjacent Text objects must be coalesced.
		// getElementsByTagName searches every descendant in document order, not only direct
		// children. A missing tag or an empty element yields "".
		NodeList nodes = getElementsByTagName(tagName);
		if (nodes.getLength()==0) {
			return "";
		}
		Element elem = (Element)nodes.item(0);
		return (elem.getFirstChild() == null) ? "" : elem.getFirstChild().getNodeValue();
	}
	
	public void setTextElement(String tagName, String value) {
		normalize(); //  if there have been edits, adjacent Text objects must be coalesced.
		NodeList nodes = getElementsByTagName(tagName);
		if (nodes.getLength()==0) {
			// With no match, the new child is appended directly to this element.
			createChildTextElement(this, tagName, value);
		}
		else {
			// Overwrites the first child of the first match, or adds a text node if it has none.
			if (nodes.item(0).getFirstChild() == null) {
				setText((Element)nodes.item(0), value);
			}
			else {
				// Overwrites the value of the first child node, which is only text if the element
				// starts with text.
				nodes.item(0).getChildNodes().item(0).setNodeValue(value);
			}
		}
	}

	public String getUniqueChildID(String tagName, String idParamName) {
		String maxparam="0";
		String foundparam=null;
		NodeList nodes = getElementsByTagName(tagName);
		if (DEBUG) System.out.println("  NodeCount: "+nodes.getLength());
		for(int i=0; i < nodes.getLength(); i++) {
			Element elem = (Element)nodes.item(i);
			foundparam = elem.getAttribute(idParamName);
			if (DEBUG) System.out.println("   FoundID: "+foundparam);
			// IDs are compared as strings, so they only order numerically when zero-padded to the
			// same width. Missing attributes give "", which never beats "0".
			if ( foundparam.compareTo(maxparam) > 0 ) {
				maxparam = foundparam;
			}
		}
		if (DEBUG) System.out.println(maxparam);
		int intparam = Integer.parseInt(maxparam);
		intparam++;
		// For example, max "00007" parses to 7, becomes 8, then "00008"; with no matches the
		// result is "00001".
		maxparam = "0000"+((Integer) intparam).toString();
		if (DEBUG) System.out.println("  UniqueID: "+maxparam);
		return maxparam.substring(maxparam.length()-5);
	}

	protected Element createChildElement(Element parent, String tagName) {
		Element child = parent.getOwnerDocument().createElement(tagName);
		parent.appendChild(child);
		return child;
	}

	protected void setText(Element element, String text) {
		// This appends, so an element that already has text gets a second text node.
		element.appendChild(element.getOwnerDocument().createTextNode(text));
	}
	
	protected Element createChildTextElement(Element parent, String tagName, String text) {
		Element child = parent.getOwnerDocument().createElement(tagName);
		setText(child, text);
		parent.appendChild(child);
		return child;
	}
}
