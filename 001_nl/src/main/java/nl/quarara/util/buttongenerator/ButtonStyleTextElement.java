/*
 * DOM element for a text entry, which supplies the color, font, placement, rotation and
 * anti-aliasing that the servlet's doPlaceText applies. Each getter reads the first matching
 * descendant element. Rotation and anti-aliasing fall back to defaults, while the color and axis
 * getters expect their elements to be present.
 */
package nl.quarara.util.buttongenerator;

import java.awt.Color;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ButtonStyleTextElement extends SmartElement implements ButtonStyleText {
	
	public ButtonStyleTextElement(ButtonStylesDocument document, String tagName) {
		super(document, tagName);
	}
	
	public Element asElement() {
		return this;
	}
	
	public String getID() {
		return this.getAttribute("id");
	}

	/**
	 * Returns the first font descendant whose id attribute equals id, or null when none matches.
	 */
	public ButtonStyleFont getButtonStyleFont(String id) {
		NodeList buttonstylesfont = this.getElementsByTagName("font");
		for (int i=0;i < buttonstylesfont.getLength();i++) {
			 ButtonStyleFont buttonstylefont = (ButtonStyleFont) buttonstylesfont.item(i);
			 if (buttonstylefont.getID().equals(id)) {
			 	 return buttonstylefont;
			 }
		}
		return null; 
	}

	/**
	 * @bsFieldDescription font color
	 */
	public Color getColor() {
		NodeList nodes = this.getElementsByTagName("color");
		String hexadecimalColorRepresentation = nodes.item(0).getFirstChild().getNodeValue();
		// The first character of the color text is skipped and the next six are read as hex pairs,
		// so "#FF8000" gives red 255, green 128 and blue 0; shorter text throws
		// StringIndexOutOfBoundsException.
		int red = Integer.decode("#" + hexadecimalColorRepresentation.substring(1, 3)).intValue();
		int green = Integer.decode("#" + hexadecimalColorRepresentation.substring(3, 5)).intValue();
		int blue = Integer.decode("#" + hexadecimalColorRepresentation.substring(5, 7)).intValue();
		Color color = new Color(red, green, blue);
		return color;
	}	
	
	
	/**
	 * @bsFieldDescription rotation value is a number with possible values 0 (default), 90, 180, 270
	 */	
	public String getRotation() {
		NodeList nodes = this.getElementsByTagName("rotation");
		if (nodes.getLength() == 0) {
			return new String("0");
		} else {
			if (nodes.item(0).getAttributes().getNamedItem("value") == null) {
				return new String("0");
			} else {
				return nodes.item(0).getAttributes().getNamedItem("value").getNodeValue();
			}
		}	
	}
	
	
	/**
	 * @bsFieldDescription anti-aliasing value is either on (default) or off
	 */	
	public boolean getAntiAliasing() {
		NodeList nodes = this.getElementsByTagName("anti-aliasing");
		if (nodes.getLength() == 0 ) {
			return true;
		} else {
			if (nodes.item(0).getAttributes().getNamedItem("value") == null ) {
				return true;
			} else {
				// Only the exact value "off" turns anti-aliasing off; any other value keeps it on.
				if (nodes.item(0).getAttributes().getNamedItem("value").getNodeValue().equals("off")) {
					return false;
				} else {
					return true;
				}
			}
		}			
	}
	
	
	/**
	 * @bsFieldDescription x-axis type is either fromleft (default), fromright or center
	 */
	public String getXAxisType() {
		NodeList nodes = this.getElementsByTagName("x-axis");
		// The type attribute is returned as written, and doPlaceText matches it against fixed
		// keywords.
		return nodes.item(0).getAttributes().getNamedItem("type").getNodeValue();
	}
	
	/**
	 * @bsFieldDescription integer value of the x-axis
	 */
	public Integer getXAxisInteger() {
		NodeList nodes = this.getElementsByTagName("x-axis");
		// The element's text is the offset in pixels, e.g. <x-axis type="fromleft">5</x-axis>
		// gives 5; a sign is allowed, but surrounding whitespace is not.
		return new Integer(nodes.item(0).getFirstChild().getNodeValue());
	}	
	
	
	/**
	 * @bsFieldDescription y-axis type is either frombottom (default), fromtop or center
	 */
	public String getYAxisType() {
		NodeList nodes = this.getElementsByTagName("y-axis");
		return nodes.item(0).getAttributes().getNamedItem("type").getNodeValue();
	}
	
	
	/**
	 * @bsFieldDescription integer value of the y-axis
	 */	
	public Integer getYAxisInteger() {
		// Parsed the same way as getXAxisInteger; doPlaceText adds it or subtracts it depending on
		// the text rotation.
		NodeList nodes = this.getElementsByTagName("y-axis");
		return new Integer(nodes.item(0).getFirstChild().getNodeValue());
	}	
	
}
