package nl.quarara.jsql;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Wrapper class around an &lt;Index&gt; definition as it is defined in a &lt;BusinessObject&gt;
 * in the XML model.
 *
 */
public class Index {

    /**
     * Built on the first getIndexAttributes call and then reused.
     */
    private IndexAttribute[] indexAttributes;
    private Element index;
    private BO bo;

    /**
     * Constructs new Index
     *
     * @param _index the index element fetched from the model
     */
    public Index(Element _index, BO _bo) {
        index = _index;
        bo = _bo;
    }

    /**
     * Returns name of index
     *
     * @return the name of the index
     */
    public String getName() {
        return index.getAttribute("name");
    }

    /**
     * Answers whether the index is unique
     *
     * @return true if index is unique, false otherwise
     */
    public boolean isUnique() {
        // A missing attribute reads as "" and gives false; only the exact lowercase "true", after
        // trimming, counts.
        return index.getAttribute("unique").trim().equals("true");
    }

    /**
     * Returns the BusinessObject on which the index is defined
     *
     * @return the BO
     */
    public BO getBusinessObject() {
        return bo;
    }

    /**
     * Returns the array of <IndexAttribute> objects that together form the index
     *
     * @return the array of IndexAttributes
     */
    public IndexAttribute[] getIndexAttributes() {
        if (indexAttributes == null) {
            // Searches all descendants in document order, not only direct children; later changes
            // to the element are not reflected once cached.
            NodeList nl1 = index.getElementsByTagName("IndexAttribute");
            this.indexAttributes = new IndexAttribute[nl1.getLength()];
            for (int i = 0; i < nl1.getLength(); i++) {
                indexAttributes[i] = new IndexAttribute(bo, (Element)nl1.item(i));
            }
        }

        return indexAttributes;
    }

    public Field[] getFields() {
        return null;
    }

}
