/*
 * Combines the added node filters with logical AND, asking them in the order they were added.
 */
package nl.quarara.xdom.nodefilters;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Accepts a node only when every added filter accepts it.
 */
public class AND_NodeFilter implements NodeFilter {

	private Vector filters = new Vector();

	public void addNodeFilter(NodeFilter filter) {
		filters.add(filter);
	}

	public short acceptNode(Node n) {
		for (int i = 0; i < filters.size(); i++) {
			// The first answer other than FILTER_ACCEPT stops the loop, and even FILTER_REJECT
			// comes back as FILTER_SKIP. With no filters added, every node is accepted.
			if (((NodeFilter) filters.get(i)).acceptNode(n) != FILTER_ACCEPT) {
				return FILTER_SKIP;
			}
		}
		return FILTER_ACCEPT;
	}
}
