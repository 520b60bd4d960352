/*
 * Background image of a style: a source path plus a rotation string.
 */
package nl.quarara.util.buttongenerator;

import org.w3c.dom.Element;

public interface ButtonStyleBackgroundImage {
	String getSRC();
	String getRotation();
	Element asElement();
}
