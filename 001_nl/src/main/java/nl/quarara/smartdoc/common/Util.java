/*
 * Provides static helpers for building output: XPath string lookup, finding an element by its id
 * attribute and reading its caption, turning identifiers into display text, URL encoding, and
 * scaling size strings that carry units.
 */
package nl.quarara.smartdoc.common;

import java.net.URLEncoder;

import nl.quarara.jeelog.Log;
import nl.quarara.util.XPathHelper;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* <p>
* The Util class contains common utility methods used for building SmartDocument
* output files.
* </p>
* <p>
* !! ONLY STATIC METHODS !!
* </p>
*/
public class Util {

	public static String getString(Node node, String xpath) {
		return XPathHelper.getString(node, xpath);
	}

	/**
	 * Scans every element in the owner document. If no id matches, null is returned.
	 */
	public static Node id(Node node, String id) {
		Element result = null;
		NodeList elements = node.getOwnerDocument().getElementsByTagName("*");
		for (int x = 0; x < elements.getLength(); x++) {
			Element element = (Element) elements.item(x);
			if (element.getAttribute("id").equals(id)) {
				result = element;
				break;
			}
		}
		return result;
	}

	/**
	 * Capitalizes the first character of the trimmed text and turns underscores into spaces, so "
	 * my_field" becomes "My field". Null or blank text gives an empty string.
	 */
	public static String getDisplayName(String string) {
		if (string == null || string.trim().length() == 0) {
			return "";
		}
		StringBuffer buf = new StringBuffer();
		string = string.trim();
		buf.append(Character.toUpperCase(string.charAt(0)));
		buf.append(string.substring(1).replace('_', ' '));
		return buf.toString();
	}

	public static String getName(Node node, String id) {
		Node target = id(node, id);
		if (target == null) {
			return "";
		}
		String txt = null;
		try {
			String nodeName = target.getNodeName();
			// Each element kind keeps its caption in a different place: panel and section in the
			// title child's text, table and listing in the name attribute, and img and icon in
			// alt. Any other kind gives an empty string.
			if (nodeName.equals("panel") || nodeName.equals("section")) {
				txt = XPathHelper.getString(target, "./title/text()");
			} else if (nodeName.equals("table") || nodeName.equals("listing")) {
				txt = XPathHelper.getString(target, "@name");
			} else if (nodeName.equals("img") || nodeName.equals("icon")) {
				txt = XPathHelper.getString(target, "@alt");
			}
		} catch (Exception e) {
			Log.error(e);
		}
		return txt != null ? txt : "";
	}

	public static String encode(String string) {
		// The one-argument URLEncoder.encode uses the platform default charset and form encoding,
		// so spaces become plus signs.
		return URLEncoder.encode(string);
	}

	public static String multiply(String size, String factor) {
		return multiply(size, factor, "false");
	}

	public static String multiply(String size, String factor, String stripUnitOfMessurement) {

		if (size == null) {
			throw new IllegalArgumentException("Argument 'size' is not allowed to be null!");
		}

		if (factor == null) {
			throw new IllegalArgumentException("Argument 'factor' is not allowed to be null!");
		}

		if (stripUnitOfMessurement == null) {
			throw new IllegalArgumentException("Argument 'stripUnitOfMessurement' is not allowed to be null!");
		}

		boolean strip = stripUnitOfMessurement != null && stripUnitOfMessurement.trim().equals("true");

		// With no stripping and a factor of exactly 1 after trimming, size is returned untouched,
		// untrimmed and unparsed.
		if (!strip && (factor == null || factor.trim().equals("1"))) {
			return size;
		}

		String original = size.trim();
		String number = "";
		String postfix = "";
		double numberDouble = 0;
		double factorDouble = 0;

		// The number is everything before the first letter and the unit is the rest, so "12.5em"
		// splits into "12.5" and "em". A '%' is not a letter, so "50%" stays whole, fails to parse
		// below, and is returned as is.
		for (int x = 0; x < original.length(); x++) {
			if (Character.isLetter(original.charAt(x))) {
				number = original.substring(0, x);
				postfix = original.substring(x);
				break;
			} else {
				number = original;
			}
		}

		try {
			numberDouble = Double.parseDouble(number);
		} catch (Exception e) {
			Log.error("Error parsing size" + size);
			return number;
		}

		try {
			factorDouble = Double.parseDouble(factor.trim());
		} catch (Exception e) {
			Log.error("Error parsing factor" + factor);

			return number;
		}

		// The product is truncated toward zero, not rounded: "10px" times "1.55" is 15.5 and gives
		// "15px", or "15" when stripping.
		String result = String.valueOf((int) (numberDouble * factorDouble)) + (strip ? "" : postfix);

		return result;
	}

}
