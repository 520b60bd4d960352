package nl.quarara.xdom.nodefilters;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Answers resultOnMatch for nodes of the given node type, FILTER_SKIP for others.
 */
public class NodeTypeNodeFilter implements NodeFilter {

	private short nodeType;
	private short resultOnMatch;

	public NodeTypeNodeFilter(short nodeType, short resultOnMatch) {
		this.nodeType = nodeType;
		this.resultOnMatch = resultOnMatch;
	}

	public short acceptNode(Node n) {
		return n.getNodeType() == nodeType ? resultOnMatch : FILTER_SKIP;
	}
}
