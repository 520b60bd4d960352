package nl.quarara.util.dom;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A specialized Element with some functionality already implemented
 */
public class SmartElement extends ElementImpl {
    /**
     * When true, getUniqueChildID prints every ID it reads, and the result, to standard output.
     */
    private static final boolean DEBUG=true;
    
    public SmartElement(DocumentImpl processDescription,String id) {
       super(processDescription,id);
    }


    /**
     * Get the text field of the element
     */ 
    public String getTextElement() {
        // Normalizing merges adjacent text nodes, so the first child holds the whole text. An
        // element without children makes item(0) null and this call throws.
        normalize();
        return this.getChildNodes().item(0).getNodeValue();
    }


    /**
     * Get the text value of a named subelement
     * @param tagName The tag name of the element
     */ 
    public String getTextElement(String tagName) {
        normalize();
        // getElementsByTagName searches all descendants in document order, not only direct
        // children, so the first match may be nested deeper.
        NodeList nodes = getElementsByTagName(tagName);
        if (nodes.getLength() == 0) return "";
        Element elem = (Element) nodes.item(0);
        if (elem.getChildNodes().item(0) == null) return "";
        return elem.getChildNodes().item(0).getNodeValue();
    }


    /**
     * Set the text value of a named subelement
     * @param tagName The tag name of the element
     * @param value String value to place in the subelement
     */ 
    public void setTextElement(String tagName, String value) {
        normalize();
        NodeList nodes = getElementsByTagName(tagName);
        // A missing subelement is appended to this element. An existing one keeps its node and
        // only its first child's value changes, or a text child is added if it has no child.
        if (nodes.getLength() == 0) {
            createChildTextElement(this, tagName, value);
        } else {
            if (nodes.item(0).getChildNodes().item(0) == null) {
                setText((Element) nodes.item(0), value);
            } else {
                nodes.item(0).getChildNodes().item(0).setNodeValue(value);
            }
        }    
    }

    
    /**
     * Get a unique ID from an element containing id fields for the subelements
     * Increments subelement id's with 1
     * Requires that the indexed element is in the NodeList of the subelement name
     * @param tagName The tag name of the subelement containing the id field(s)
     * @param idParamName The attribute name containing the id
     * @return String with the unique ID
     */ 
    public String getUniqueChildID(String tagName, String idParamName) {
        // Starting at "0" means that no matching children, or only empty or lower IDs, give
        // "00001".
        String maxparam="0",foundparam=null;

        NodeList nodes = getElementsByTagName(tagName);
        if (DEBUG) System.out.println("  NodeCount: "+nodes.getLength());
        for (int i=0;i<nodes.getLength();i++) {
            Element elem = (Element)nodes.item(i);
            foundparam=elem.getAttribute(idParamName);
            if (DEBUG) System.out.println("   FoundID: "+foundparam);
            // IDs are compared as strings, so this finds the numeric maximum only while all IDs
            // share the same zero-padded width. A non-numeric maximum makes parseInt throw
            // NumberFormatException.
            if (foundparam.compareTo(maxparam)>0) maxparam=foundparam;
        }
        
        if (DEBUG) System.out.println(maxparam);
        int intparam=Integer.parseInt(maxparam);
        intparam=intparam+1;
        // Pad, then keep the last five digits: "00041" becomes 42, then "000042", then "00042". At
        // 99999 the result wraps to "00000".
        maxparam= "0000"+(new Integer(intparam)).toString();
        if (DEBUG) System.out.println("  UniqueID: "+maxparam);
        return maxparam.substring(maxparam.length()-5);
    }
    

    /**
     * Create a child element for the specified parent
     * @param parent The parent element whereunder the child is appended
     * @param String tagName The tag name of the newly created child element
     */ 
    public Element createChildElement(Element parent, String tagName) {
       Element child = parent.getOwnerDocument().createElement(tagName);
       parent.appendChild(child);
       return child;
    }

    
    /**
     * Create a child element for the specified parent but with SmartElement as parent
     * @param parent The parent element whereunder the child is appended
     * @param String tagName The tag name of the newly created child element
     */ 
    public Element createChildElement(SmartElement parent, String tagName) {
       return createChildElement((Element)parent, tagName);
    }

    
    /**
     * Set the body textline in an element
     * @param element The element on which to set the text
     * @param text The text itself
     */ 
    protected void setText(Element element, String text) {
       element.appendChild(element.getOwnerDocument().createTextNode(text));
    }

    
    /**
     * Set the body textline in an element with SmartElement as parent
     * @param element The element on which to set the text
     * @param text The text itself
     */ 
    protected void setText(SmartElement element, String text) {
       setText((Element)element, text);
    }

    
    /**
     * Shorthand to append a child element and set the body of this element with text
     * calls [[setText]]
     * @param parent Element to append the child to
     * @param tagName The tagName of the child to be
     * @param text The text to set in the body of the child
     * @return The created child
     */
    public Element createChildTextElement(Element parent, String tagName, String text) {
       Element child = parent.getOwnerDocument().createElement(tagName);
       // The text node is created in the parent's owner document, so the child belongs to the same
       // document as the parent it is appended to.
       setText(child, text);
       parent.appendChild(child);
       return child;
    }

    
    /**
     * Shorthand to append a child element and set the body of this element with text
     * calls [[setText]]
     * @param parent Element to append the child to
     * @param tagName The tagName of the child to be
     * @param text The text to set in the body of the child
     * @return The created child
     */
    public Element createChildTextElement(SmartElement parent, String tagName, String text) {
       return createChildTextElement((Element)parent, tagName, text);
    }
} // class
