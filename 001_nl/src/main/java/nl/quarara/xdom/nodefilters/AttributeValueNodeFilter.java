package nl.quarara.xdom.nodefilters;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Answers resultOnMatch for elements whose attribute has exactly the given value,
 * FILTER_SKIP for other nodes.
 */
public class AttributeValueNodeFilter implements NodeFilter {

	private String attribute;
	private String value;
	private short resultOnMatch;

	public AttributeValueNodeFilter(String attribute, String value, short resultOnMatch) {
		this.attribute = attribute;
		this.value = value;
		this.resultOnMatch = resultOnMatch;
	}

	public short acceptNode(Node n) {
		if (n instanceof Element && ((Element) n).getAttribute(attribute).equals(value)) {
			return resultOnMatch;
		}
		return FILTER_SKIP;
	}
}
