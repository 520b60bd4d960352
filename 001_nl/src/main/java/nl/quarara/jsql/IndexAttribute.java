package nl.quarara.jsql;

import org.w3c.dom.Element;

/**
 * Wrapper class around an &lt;IndexAttribute&gt; definition as it is defined in a
 * &lt;BusinessObject&gt; in the XML model.
 *
 */
public class IndexAttribute {
    private BO bo;
    private Element indexAttribute;

    public IndexAttribute(BO _bo, Element _indexAttribute) {
        bo = _bo;
        indexAttribute = _indexAttribute;
    }

    /**
     * Returns the name of the field represented by the <IndexAttribute>
     *
     * @return the name of the corresponding field
     */
    public String getFieldName() {
        return indexAttribute.getAttribute("name");
    }

    /**
     * Returns the sort order of the index part: " DESC " for descending, otherwise a blank
     *
     * @return " DESC " or " "
     */
    public String getType() {
        // A missing attribute reads as "", so anything other than the exact lowercase "descending"
        // sorts ascending.
        String type = indexAttribute.getAttribute("type").trim();
        if (type.equals("descending"))
            return " DESC ";
        return " ";
    }
}
