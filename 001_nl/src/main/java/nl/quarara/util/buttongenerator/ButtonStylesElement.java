package nl.quarara.util.buttongenerator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ButtonStylesElement extends SmartElement implements ButtonStyles {

	public ButtonStylesElement(ButtonStylesDocument document, String tagName) {
		super(document, tagName);
	}
	
	public Element asElement() {
		return this;
	}
	

	/**
	 * Method to retrieve the requested Buttonstyle. 
	 * @param stylename name of the Buttonstyle to be returned.
	 * @return requested Buttonstyle, null if not found.
	 */
	public ButtonStyle getButtonStyle(String stylename) {

		// Find all the Buttonstyle Elements in the DOM Tree and find the right one
		NodeList buttonstyles = getElementsByTagName(ButtonStylesConstants.BUTTONSTYLE);
		// Searches all descendants in document order, so with duplicate IDs the first match wins.
		for (int i=0; i<buttonstyles.getLength(); i++) {
			// The cast relies on ButtonStylesDocument creating every buttonstyle element as a
			// ButtonStyleElement.
			ButtonStyle buttonstyle = (ButtonStyle)buttonstyles.item(i);

			// Found it? then return the DOM Tree's reference.
			if (buttonstyle.getID().equals(stylename)) {
				return buttonstyle;
			}
		}
		
		// Requested Buttonstyle could not be found, return null.
		return null;
	}
}
