package nl.quarara.xdom.nodefilters;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Filters on one node object. Mode 0 rejects that very node and accepts every
 * other; any other mode accepts only that node.
 */
public class NodeObjectNodeFilter implements NodeFilter {

	private Node node;
	private int mode;

	public NodeObjectNodeFilter(Node node, int mode) {
		this.node = node;
		this.mode = mode;
	}

	public short acceptNode(Node n) {
		boolean same = (n == node);
		return (mode == 0 ? !same : same) ? FILTER_ACCEPT : FILTER_SKIP;
	}
}
