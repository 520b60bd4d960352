/*
 * DOM element for one button style: its id attribute, its background image and its text entries,
 * all looked up among descendant elements.
 */
package nl.quarara.util.buttongenerator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ButtonStyleElement extends SmartElement implements ButtonStyle {
		
	public ButtonStyleElement(ButtonStylesDocument document, String tagName) {
		super(document, tagName);
	}
	
	public Element asElement() {
		return this;
	}
	
	public String getID() {
		return this.getAttribute("id");
	}

	public ButtonStyleBackgroundImage getButtonStyleBackgroundImage() {
		NodeList nodes = this.getElementsByTagName("backgroundimage");
		// The first backgroundimage descendant is cast, so the parser must create it as a
		// ButtonStyleBackgroundImage; when there is none, item returns null.
		return (ButtonStyleBackgroundImage) nodes.item(0);
	}

	public ButtonStyleText getButtonStyleText(String id) {
		NodeList buttonstylestext = this.getElementsByTagName("text");
		for (int i=0;i < buttonstylestext.getLength();i++) {
			 ButtonStyleText buttonstyletext = (ButtonStyleText) buttonstylestext.item(i);
			 if (buttonstyletext.getID().equals(id)) {
			 	 return buttonstyletext;
			 }
		}
		return null; 
	}
	
}
