/*
 * A named button style that gives its background image and its text entries by id.
 */
package nl.quarara.util.buttongenerator;

import org.w3c.dom.Element;

public interface ButtonStyle {
	String getID();
	ButtonStyleBackgroundImage getButtonStyleBackgroundImage();
	ButtonStyleText getButtonStyleText(String id);
	Element asElement();
}
