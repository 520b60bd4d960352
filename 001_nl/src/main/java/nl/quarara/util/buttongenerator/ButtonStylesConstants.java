/*
 * Holds the tag and attribute names of the button styles XML. ButtonStylesDocument compares tag
 * names against these constants to choose the element class it builds, and ButtonStylesElement
 * uses BUTTONSTYLE to find style elements.
 */
package nl.quarara.util.buttongenerator;

// Helper class for parsing Button Styles XML.

public class ButtonStylesConstants {
	// Element Names
	public static final String BUTTONSTYLES = "buttonstyles";
	public static final String BUTTONSTYLE = "buttonstyle";

	// Element Attributes Names
	public static final String BUTTONSTYLE_ID = "id";
	/**
	 * Several constants share one string, such as "id", "value" and "rotation", because each names
	 * that attribute on a different element, so they are interchangeable in code.
	 */
	public static final String FONT_ID = "id";
	public static final String FONTSTYLE = "style";
	public static final String FONTNAME = "name";
	public static final String FONTSTYLE_VALUE = "value";
	public static final String FONTSIZE = "size";
	/**
	 * FONT, BACKGROUNDIMAGE and TEXT are tag names that ButtonStylesDocument.createElement
	 * matches, not attribute names.
	 */
	public static final String FONT = "font";
	public static final String TEXTCOLOR = "color";
	public static final String BACKGROUNDIMAGE = "backgroundimage";
	public static final String BACKGROUNDIMAGESRC = "src";
	public static final String BACKGROUNDIMAGEROTATION = "rotation";
	public static final String BACKGROUNDIMAGEROTATION_VALUE = "value";
	public static final String TEXT = "text";
	public static final String TEXT_ID = "id";
	public static final String TEXTXAXIS = "x-axis";
	public static final String TEXTYAXIS = "y-axis";
	public static final String AXISTYPE = "type";
	public static final String TEXTROTATION = "rotation";
	public static final String TEXTROTATION_VALUE = "value";
	public static final String FONTANTIALIASING = "anti-aliasing";
	public static final String FONTANTIALIASING_VALUE = "value";

// Constants
	public static final String DEFAULTSTYLE = "default";

}
