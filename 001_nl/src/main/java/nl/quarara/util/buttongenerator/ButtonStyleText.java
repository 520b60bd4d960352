/*
 * Text settings of a style: color, font lookup by id, axis placement types with pixel offsets,
 * rotation and anti-aliasing.
 */
package nl.quarara.util.buttongenerator;

import java.awt.Color;

import org.w3c.dom.Element;

public interface ButtonStyleText {
	String getID();
	ButtonStyleFont getButtonStyleFont(String id);
	Color getColor();
	String getXAxisType();
	Integer getXAxisInteger();
	String getYAxisType();
	Integer getYAxisInteger();
	String getRotation();
	boolean getAntiAliasing();
	Element asElement();
}
