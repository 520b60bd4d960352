/*
 * Extends the Xerces element with helpers for adding text children, filtering children through
 * NodeListImpl, finding siblings or children by attribute value, and stepping to the previous or
 * next element sibling. The sibling searches read the parent's children, so they need an attached
 * element. The ignore-case searches and the sibling navigation cast matches to this class, which
 * holds when nodes were created by nl.quarara.xdom.Document.
 */
package nl.quarara.xdom;

import nl.quarara.xdom.nodefilters.AND_NodeFilter;
import nl.quarara.xdom.nodefilters.AttributeValueNodeFilter;
import nl.quarara.xdom.nodefilters.NodeObjectNodeFilter;
import nl.quarara.xdom.nodefilters.NodeTypeNodeFilter;

import org.w3c.dom.traversal.NodeFilter;

public class Element extends org.apache.xerces.dom.ElementImpl implements org.w3c.dom.Element
{
	protected Element(org.apache.xerces.dom.DocumentImpl dimpl, String tag) 
	{
		super(dimpl, tag);
	}

	public void setText(String text)
	{
		// The text node is appended, so any text already present stays and the new text follows
		// it.
		appendChild(getOwnerDocument().createTextNode(text));
	}
	
	/**
	 * The child is created through the owner document, so with an nl.quarara.xdom.Document it has this
	 * type and the cast holds.
	 */
	public Element createChildTextElement(String tagName, String text)
	{
		org.w3c.dom.Element child = getOwnerDocument().createElement(tagName); 
		child.appendChild(getOwnerDocument().createTextNode(text));
		appendChild(child);
		return (Element)child;
	}

	public org.w3c.dom.NodeList getChildElements()
	{
		return getChildNodesByType(org.w3c.dom.Node.ELEMENT_NODE);
	}

	public org.w3c.dom.NodeList getChildNodesByType(short nodeType)
	{
		// The list is filled on its first read, so it reflects the children at that moment, not
		// later changes.
		return new NodeListImpl(this.getChildNodes(),new NodeTypeNodeFilter(nodeType,NodeFilter.FILTER_ACCEPT));
	}

	public org.w3c.dom.NodeList getSibblingElementsWithAttributeValue(String attributeName,String attributeValue)
	{
		AND_NodeFilter AND = new AND_NodeFilter();
		AND.addNodeFilter(new NodeTypeNodeFilter(org.w3c.dom.Node.ELEMENT_NODE,NodeFilter.FILTER_ACCEPT));
		AND.addNodeFilter(new AttributeValueNodeFilter(attributeName,attributeValue,NodeFilter.FILTER_ACCEPT));
		AND.addNodeFilter(new NodeObjectNodeFilter(this,0));
		// getParentNode is null for a detached element, which makes this throw
		// NullPointerException.
		return new NodeListImpl(this.getParentNode().getChildNodes(), AND); 
	}

	public boolean hasSibblingElementWithAttributeValue(String attributeName,String attributeValue)
	{
		AND_NodeFilter AND = new AND_NodeFilter();
		AND.addNodeFilter(new NodeTypeNodeFilter(org.w3c.dom.Node.ELEMENT_NODE,NodeFilter.FILTER_ACCEPT));
		AND.addNodeFilter(new AttributeValueNodeFilter(attributeName,attributeValue,NodeFilter.FILTER_ACCEPT));
		AND.addNodeFilter(new NodeObjectNodeFilter(this,0));
		org.w3c.dom.NodeList nl1 = this.getParentNode().getChildNodes();
		for(int x=0;x<nl1.getLength();x++)
		{
			if (AND.acceptNode(nl1.item(x)) == NodeFilter.FILTER_ACCEPT)
			{
				return true;
			}
		}
		return false;
	}

	public boolean hasSibblingElementWithAttributeValueIgnoreCase(String attributeName,String attributeValue)
	{
		org.w3c.dom.NodeList nl1 = this.getParentNode().getChildNodes();
		for(int x=0;x<nl1.getLength();x++)
		{
			// Per DOM, getAttribute returns an empty string for a missing attribute, so an empty
			// attributeValue matches siblings lacking the attribute; the element itself is
			// skipped.
			if (nl1.item(x)!=this && nl1.item(x).getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
			{
				if(((Element)nl1.item(x)).getAttribute(attributeName).equalsIgnoreCase(attributeValue))
				{
					return true;
				}
			}
		}
		return false;
	}

	public Element getNextSiblingElement()
	{
		Element nextElement = null;
		org.w3c.dom.Node next = this.getNextSibling();
		// Text, comment and other non-element nodes are skipped; null comes back when no element
		// follows.
		while (next!= null && next.getNodeType()!=org.w3c.dom.Node.ELEMENT_NODE)
		{
			next = next.getNextSibling();
		}
		if (next!= null)
		{
			nextElement=(Element)next;
		}
		return nextElement;
	}

	public Element getPreviousSiblingElement()
	{
		Element prevElement = null;
		org.w3c.dom.Node prev = this.getPreviousSibling();
		// Mirrors the forward walk, stepping back over non-element nodes; null comes back when
		// none precedes.
		while (prev!= null && prev.getNodeType()!=org.w3c.dom.Node.ELEMENT_NODE)
		{
			prev = prev.getPreviousSibling();
		}
		if (prev!= null)
		{
			prevElement=(Element)prev;
		}
		return prevElement;
	}

	public boolean hasChildElementWithAttributeValueIgnoreCase(String attributeName,String attributeValue)
	{
		org.w3c.dom.NodeList nl1 = this.getChildNodes();
		for(int x=0;x<nl1.getLength();x++)
		{
			if (nl1.item(x).getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
			{
				// Only this element's children are checked here, and a missing attribute again
				// compares as an empty string.
				if(((Element)nl1.item(x)).getAttribute(attributeName).equalsIgnoreCase(attributeValue))
				{
					return true;
				}
			}
		}
		return false;
	}
	public boolean hasChildElementWithAttributeValue(String attributeName,String attributeValue)
	{
		// Same filters as the sibling search minus the node-object filter, applied to this
		// element's own children and stopping at the first accepted node.
		AND_NodeFilter AND = new AND_NodeFilter();
		AND.addNodeFilter(new NodeTypeNodeFilter(org.w3c.dom.Node.ELEMENT_NODE,NodeFilter.FILTER_ACCEPT));
		AND.addNodeFilter(new AttributeValueNodeFilter(attributeName,attributeValue,NodeFilter.FILTER_ACCEPT));
		org.w3c.dom.NodeList nl1 = this.getChildNodes();
		for(int x=0;x<nl1.getLength();x++)
		{
			if (AND.acceptNode(nl1.item(x)) == NodeFilter.FILTER_ACCEPT)
			{
				return true;
			}
		}
		return false;
	}
}
