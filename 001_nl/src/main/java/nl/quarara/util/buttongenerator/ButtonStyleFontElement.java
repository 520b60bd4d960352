/*
 * DOM element for a font entry. Each getter rereads its child elements and falls back to plain,
 * size 10 or Arial when the element is missing, and getFont combines the three into a new Font on
 * every call.
 */
package nl.quarara.util.buttongenerator;

import java.awt.Font;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ButtonStyleFontElement extends SmartElement implements ButtonStyleFont {
	
	public ButtonStyleFontElement(ButtonStylesDocument document, String tagName) {
		super(document, tagName);
	}
	
	public Element asElement() {
		return this;
	}
	
	public String getID() {
		return this.getAttribute("id");
	}
	
	public int getStyle() {
		int fontstyle = Font.PLAIN;
		NodeList nodes = this.getElementsByTagName("style");
		if (nodes.getLength() == 0) {
			fontstyle = Font.PLAIN;
		} else {
			if (nodes.item(0).getAttributes().getNamedItem("value") == null) {
				fontstyle = Font.PLAIN;
			} else {
				String fontstylestring = nodes.item(0).getAttributes().getNamedItem("value").getNodeValue();
				// Values other than the four keywords leave the style plain; "bolditalic" combines
				// the flags, BOLD | ITALIC = 3.
				if (fontstylestring.equals("plain")) {
					fontstyle = Font.PLAIN;
				} else if (fontstylestring.equals("bold")) {
					fontstyle = Font.BOLD;
				} else if (fontstylestring.equals("italic" )) {
					fontstyle = Font.ITALIC;
				} else if (fontstylestring.equals("bolditalic")) {
					fontstyle = Font.BOLD | Font.ITALIC;
				}
			}
		}	
		return fontstyle;
	}

	public int getSize() {
		int fontsize = 10;
		NodeList nodes = this.getElementsByTagName("size");
		if (nodes.getLength() != 0) {
			// The text of the first size element must parse as a whole number, e.g. "12";
			// otherwise the Integer constructor throws NumberFormatException.
			fontsize = (new Integer(nodes.item(0).getFirstChild().getNodeValue())).intValue();
		}
		return fontsize;
	}
	
	public String getName() {
		String fontname = "Arial";
		NodeList nodes = this.getElementsByTagName("name");
		if (nodes.getLength() != 0) {
			fontname = nodes.item(0).getFirstChild().getNodeValue();
		}
		return fontname;
	}
	
	public Font getFont() {
		return new Font(getName(), getStyle(), getSize());
	}

}
