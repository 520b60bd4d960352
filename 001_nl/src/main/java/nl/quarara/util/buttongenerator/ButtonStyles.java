/*
 * Root of the parsed style document, which looks up a button style by id.
 */
package nl.quarara.util.buttongenerator;

import org.w3c.dom.Element;

public interface ButtonStyles {
	ButtonStyle getButtonStyle(String id);
	Element asElement();
}
