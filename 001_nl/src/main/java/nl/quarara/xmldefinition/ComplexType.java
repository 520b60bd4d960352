/*
 * Reads the allowed children of a definition element into objects that hold each child's name and
 * its occurrence bounds. The static getters parse the children/child elements anew on every call.
 * getComplexTypeChild searches that fresh array by name.
 */
package nl.quarara.xmldefinition;

import nl.quarara.util.XMLHelper;
import nl.quarara.xdom.Element;

/**
 * A child a definition element allows: children/child[@name, @minOccurs, @maxOccurs]. minOccurs
 * defaults to 0; a missing or "unbounded" maxOccurs sets noMax.
 */
public class ComplexType
{
	private String name;
	private int minOccurs;
	private int maxOccurs;
	public boolean noMax;

	private ComplexType(org.w3c.dom.Element child)
	{
		name = child.getAttribute("name");
		String min = child.getAttribute("minOccurs");
		String max = child.getAttribute("maxOccurs");
		// An absent minOccurs reads as an empty string and becomes 0; a value that is not a number
		// throws NumberFormatException.
		minOccurs = min.equals("") ? 0 : Integer.parseInt(min);
		noMax = max.equals("") || max.equals("unbounded");
		// maxOccurs="3" gives 3 with noMax false. Without maxOccurs, or with "unbounded", noMax is
		// true and the bound is Integer.MAX_VALUE.
		maxOccurs = noMax ? Integer.MAX_VALUE : Integer.parseInt(max);
	}

	/**
	 * Null when there is no definition element or it has no children.
	 */
	public static ComplexType[] getCompexTypeChildren(Element definitionElement)
	{
		if (definitionElement == null)
			return null;
		org.w3c.dom.Element children = XMLHelper.getFirstNamedChildElement(definitionElement, "children");
		if (children == null)
			return null;
		org.w3c.dom.Element[] child = XMLHelper.getNamedChildElements(children, "child");
		ComplexType[] types = new ComplexType[child.length];
		for (int x = 0; x < child.length; x++)
			types[x] = new ComplexType(child[x]);
		return types;
	}

	public static ComplexType getComplexTypeChild(Element definitionElement, String name)
	{
		ComplexType[] types = getCompexTypeChildren(definitionElement);
		// A null array from getCompexTypeChildren ends the loop at once. When two children share a
		// name, the first one wins.
		for (int x = 0; types != null && x < types.length; x++)
			if (types[x].getName().equals(name))
				return types[x];
		return null;
	}

	public String getName()
	{
		return name;
	}

	public int getMinOccurs()
	{
		return minOccurs;
	}

	public int getMaxOccurs()
	{
		return maxOccurs;
	}
}
