/*
 * Reorders an element's child elements into the order a Definition lists for that element's name.
 * For each name in the sequence, matching children are collected, detached and queued; the
 * remaining elements are queued after them, and the queue is appended back. Text and other
 * non-element children are never detached, so they end up before all elements. The sequences table
 * is static, so each new instance replaces it for all instances.
 */
package nl.quarara.xddom;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import nl.quarara.xmldefinition.Definition;

public class ElementReOrganizer
{
	private static Hashtable sequences;

	public ElementReOrganizer(Definition def)
	{
		sequences = def.getChildSequencesWithinDefintionElement();
	}
	public Element reShuffle(Element element) 
	{
		boolean debug = nl.quarara.jeelog.Log.debug();
		if (debug)
		{
			nl.quarara.jeelog.Log.debug(
				new StringBuffer("reShuffle(\"")
				.append(element.getNodeName())
				.append("\")")
				.toString());
		}
		if (sequences.containsKey(element.getNodeName()))
		{
			Vector children = new Vector();
			Vector temp = new Vector();
			try
			{
				String[] sequence = (String[]) sequences.get(element.getNodeName());
				if (debug)
				{
					nl.quarara.jeelog.Log.debug(
						new StringBuffer("sequence.length ")
						.append(sequence.length)
						.toString());
				}
				// Example: sequence {a, b} with children c1, b1, a1 gives the queue a1, b1, then
				// c1, so the result is a1 b1 c1. A name listed twice finds nothing the second
				// time, since its children are already detached.
				for(int x=0;x<sequence.length;x++)
				{
					org.w3c.dom.NodeList nl1 = element.getChildNodes();
					temp.clear();
					// Matches are gathered in temp before removal because the child list is live
					// and would shift while nodes are removed.
					for(int y=0;y<nl1.getLength();y++)
					{
						if (   nl1.item(y).getNodeType() == org.w3c.dom.Node.ELEMENT_NODE
							&& nl1.item(y).getNodeName().equals(sequence[x]))
						{
							Element elm = (Element)nl1.item(y);
							temp.add(elm);
						}
					}
					Enumeration enumeration = temp.elements();
					while (enumeration.hasMoreElements())
					{
						Element elm = (Element)enumeration.nextElement();
						try
						{
							element.removeChild(elm);
							children.add(elm);
						}
						catch(Exception e)
						{
							nl.quarara.jeelog.Log.error(
								new StringBuffer("Could not remove element ")
								.append(elm.getNodeName())
								.toString());
						}
					}
				}
				temp.clear();
				org.w3c.dom.NodeList nl1 = element.getChildNodes();
				for(int z=0;z<nl1.getLength();z++)
				{
					if (nl1.item(z).getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
					{
						Element elm = (Element)nl1.item(z);
						temp.add(elm);
					}
				}
				Enumeration enumeration = temp.elements();
				while (enumeration.hasMoreElements())
				{
					Element elm = (Element)enumeration.nextElement();
					children.add(elm);
					element.removeChild(elm);
				}
				Iterator it = children.iterator();
				while (it.hasNext())
				{
					Element original = (Element)it.next();
					if (debug)
					{
						nl.quarara.jeelog.Log.debug(
							new StringBuffer("Adding:  ")
							.append(original.getNodeName())
							.toString());
					}
					element.appendChild(original);
				}
				return element;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return element;
	}
}
