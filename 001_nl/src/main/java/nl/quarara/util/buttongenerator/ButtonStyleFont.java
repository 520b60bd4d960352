/*
 * Font settings of a text entry, which resolve to an AWT Font.
 */
package nl.quarara.util.buttongenerator;

import java.awt.Font;

import org.w3c.dom.Element;

public interface ButtonStyleFont {
	String getID();
	String getName();
	int getStyle();
	int getSize();
	Font getFont();
	Element asElement();
}
