/*
 * A NodeList view that copies the source nodes a NodeFilter accepts, once, on the first getLength
 * or item call; later source changes are not seen.
 */
package nl.quarara.xdom;

import java.util.Vector;

import org.w3c.dom.traversal.NodeFilter;

public class NodeListImpl implements org.w3c.dom.NodeList
{
	private org.w3c.dom.NodeList nodelist;
	private NodeFilter nodefilter;
	boolean init = true;
	Vector v = null;
		
	public NodeListImpl(org.w3c.dom.NodeList nl1,NodeFilter nf)
	{
		nodelist = nl1;
		nodefilter = nf;
	}

	private void init()
	{
		v = new Vector();
		for(int x=0;x<nodelist.getLength();x++)
		{
			if (nodefilter.acceptNode(nodelist.item(x))== NodeFilter.FILTER_ACCEPT)
			{
				v.add(nodelist.item(x));
			}
		}
		init = false;
	}
	public int getLength()
	{
		if (init) {init();}
		return v.size();
	}
	public org.w3c.dom.Node item(int index)
	{
		if (init) {init();}
		// Vector.get throws ArrayIndexOutOfBoundsException for an index outside the range.
		return (org.w3c.dom.Node)v.get(index);
	}
}
