/*
 * Provides DOM helpers for finding, creating and filling child elements of model elements.
 * getFirstChildElement builds on getNamedChildElements and, when asked, on createChildElement.
 * createChildElementWithText combines createChildElement with setTextValue.
 */
package unnamed;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * <p>Title: Model enhancer</p>
 * <p>Description: Helper methods to look up and add child elements and text
 * in the model.
 * </p>
 */

public class ModelEnhancer {

  /**
   * Only direct children are examined, and text, comment and other non-element nodes are skipped;
   * a null element yields an empty array.
   */
  protected static Element[] getNamedChildElements(Element element, String elementName) {
    Vector matches = new Vector();
    NodeList nl;
    if (element != null && (nl = element.getChildNodes()).getLength() > 0)
      for (int x = 0; x < nl.getLength(); x++)
        if (nl.item(x).getNodeType() == Node.ELEMENT_NODE && nl.item(x).getNodeName().equals(elementName))
          matches.add((Element) nl.item(x));
    return (Element[]) matches.toArray(new Element[matches.size()]);
  }

  /**
   * With create true a missing child is appended and returned, and with create false null is
   * returned; when several children match, the first in document order wins.
   */
  protected static Element getFirstChildElement(Element element, String elementName, boolean create) {
    Element[] childs = getNamedChildElements(element, elementName);
    Element childElement = null;
    if (childs.length == 0) {
      if (create) childElement = createChildElement(element, elementName);
    }
    else {
      childElement = childs[0];
    }
    return childElement;
  }

  protected static Element createChildElement(Element element, String childElement) {
    return (Element) element.appendChild(element.getOwnerDocument().createElement(childElement));
  }

  /**
   * Puts the new text node before any existing children, whereas setTextValue appends it after
   * them.
   */
  protected static Text setTextValueAsFirstChild(Element element, String txt) {
    Text textNode = element.getOwnerDocument().createTextNode(txt);
    Node first = element.getFirstChild();
    if (first != null) {
      return (Text) element.insertBefore(textNode, first);
    }
    else {
      return (Text) element.appendChild(textNode);
    }
  }

  protected static Text setTextValue(Element element, String txt) {
    return (Text) element.appendChild(element.getOwnerDocument().createTextNode(txt));
  }

  protected static Element createChildElementWithText(Element element, String childElement, String txt) {
    Element child = createChildElement(element, childElement);
    setTextValue(child, txt);
    return child;
  }
}
