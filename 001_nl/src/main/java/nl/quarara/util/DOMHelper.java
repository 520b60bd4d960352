/*
 * Provides DOM element helpers: one finds the first descendant element with a given tag, another
 * reads an attribute with a fallback default. A private method resolves this class's name once and
 * caches the Class object in a static field.
 */
package nl.quarara.util;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DOMHelper {

	/* ----- VARIABLES ----- */
	static Class classCache;
	
	/* ----- METHODS ----- */

	public Element getElementByName(Element element, String elementName) {
  		NodeList nl1 = element.getElementsByTagName(elementName);
 		// getElementsByTagName searches every descendant in document order, so item(0) is the
 		// first match in the subtree.
 		if (nl1.getLength()==0) return null;
 		else return (Element)nl1.item(0);
	}


	public String getAttributeValue(Element element, String attributeName, String defaultValue) {
		// hasAttribute is checked first, so an absent attribute returns defaultValue.
		return element.hasAttribute(attributeName) ? element.getAttribute(attributeName) : defaultValue;
	}

	private static String lookupClassName() {
        // cached class lookup
        Class c = classCache;
        // The lookup runs only on the first call; later calls reuse the cached Class.
        if (c == null) {
            try {
                c = Class.forName("nl.quarara.util.DOMHelper");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(
                    e.getMessage());
            }
            classCache = c;
        }
        return c.getName();

    }
}
