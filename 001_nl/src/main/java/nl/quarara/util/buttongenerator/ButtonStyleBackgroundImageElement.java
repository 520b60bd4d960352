/*
 * DOM element holding a style's background image settings; each getter reads the first matching
 * descendant element.
 */
package nl.quarara.util.buttongenerator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ButtonStyleBackgroundImageElement extends SmartElement implements ButtonStyleBackgroundImage {
	
	public ButtonStyleBackgroundImageElement(ButtonStylesDocument document, String tagName) {
		super(document, tagName);
	}
	
	public Element asElement() {
		return this;
	}
	
	/**
	 * Falls back to "0" when there is no rotation element or it lacks a value attribute; any other
	 * value is returned unchecked.
	 */
	public String getRotation() {
		NodeList nodes = this.getElementsByTagName("rotation");
		if (nodes.getLength() == 0) {
			return new String("0");
		} else {
			if (nodes.item(0).getAttributes().getNamedItem("value") == null) {
				return new String("0");
			} else {
				return nodes.item(0).getAttributes().getNamedItem("value").getNodeValue();
			}
		}	
	}
	
	
	/**
	 * @bsFieldDescription path to background image
	 */
	public String getSRC() {
		// Reads the text of the first src descendant, which must exist and hold text.
		NodeList nodes = this.getElementsByTagName("src");
		return nodes.item(0).getFirstChild().getNodeValue();
	}
	
}
