/*
 * Builds a typed DOM for button styles: when the parser uses this document class, createElement
 * maps each tag name to its element class.
 */
package nl.quarara.util.buttongenerator;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public class ButtonStylesDocument extends DocumentImpl {
	private static final boolean DEBUG = false;


	/**
	 * Matching is exact and case-sensitive. Unknown tags fall back to SmartElement, so every
	 * element still has the text and ID helpers.
	 */
	public Element createElement(String tagName) throws DOMException  {

		if (tagName.equals(ButtonStylesConstants.BUTTONSTYLES)) {
			return new ButtonStylesElement(this, tagName);
		}
		else if (tagName.equals(ButtonStylesConstants.BUTTONSTYLE)) {
			return new ButtonStyleElement(this, tagName);
		}
		else if (tagName.equals(ButtonStylesConstants.TEXT)) {
			return new ButtonStyleTextElement(this, tagName);
		}
		else if (tagName.equals(ButtonStylesConstants.FONT)) {
			return new ButtonStyleFontElement(this, tagName);
		}
		else if (tagName.equals(ButtonStylesConstants.BACKGROUNDIMAGE)) {
			return new ButtonStyleBackgroundImageElement(this, tagName);
		}
		else {
			return new SmartElement(this, tagName);
		}
	}
	
	/**
	 * The cast requires the root to be a buttonstyles element. Any other root throws
	 * ClassCastException.
	 */
	public ButtonStyles getButtonStyles() {
		return (ButtonStyles)getDocumentElement();
	}


}
