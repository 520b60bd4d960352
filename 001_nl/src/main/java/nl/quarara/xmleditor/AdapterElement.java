/*
 * Wraps an xddom element and its definition element as one Swing tree node. Child lookup, counting
 * and position all walk the direct children and count only element nodes that pass treeElement.
 * The label comes from the definition's display_name, then the element's name attribute, then its
 * tag name. The icon comes from a shared IconMap, which setIconMap must supply before getIcon is
 * first called.
 */
package nl.quarara.xmleditor;

import javax.swing.Icon;

import nl.quarara.util.XPathHelper;

import org.w3c.dom.Node;

public class AdapterElement implements NodeWithIcon 
{
	private nl.quarara.xddom.Element element = null;
        
        private static IconMap iconMap;
        private Icon icon;
        
	/**
	 * Fetched once in the constructor; when null, childCount reports no children.
	 */
	nl.quarara.xdom.Element definition;
	
        public static void setIconMap(IconMap _iconMap)
	{ iconMap = _iconMap; }
        
	public AdapterElement(nl.quarara.xddom.Element element)
	{
		this.element = element;
		this.definition = element.getElementDefinition();
	}

	public String toString()
	{
		String name = null; 
		if (definition != null)
		  name = definition.getAttribute("display_name");
		
		if (name != null && ! name.equals(""))		
		{
			if (name.startsWith("{") && name.endsWith("}")) 
			{
				return XPathHelper.getString(element, name.substring(1, name.length() - 1));
			} else
				return name;
		} else
		{
			if (element.hasAttribute("name") && ! (name = element.getAttribute("name")).trim().equals(""))
			{
				if (name.startsWith("{") && name.endsWith("}")) 
				{
					return XPathHelper.getString(element, name.substring(1, name.length() - 1));
				} else
					return name;
			} else
				return element.getNodeName();
		}
	}

	public nl.quarara.xddom.Element getElement()
	{ return element; }

	public String getAttributeValue(String attribute)
	{ return element.getAttribute(attribute); }

	/**
	 * Compares DOM nodes by identity, so a fresh wrapper of the same node still matches; an absent
	 * child yields the total count.
	 */
	public int index(AdapterElement child)
	{
          int count = 0;
          for (int i = 0; i < element.getChildNodes().getLength(); i++)
          {
              Node node = element.getChildNodes().item(i);
              
              if (node.getNodeType() == Node.ELEMENT_NODE && treeElement(node.getNodeName()))
              {
                  if (node == child.element)
                      return count;
                  count++;
              }
          }
          return count;
	}
	
	/**
	 * Overriding this changes the children seen by index, child and childCount alike.
	 */
	public boolean treeElement(String name) {
		return true;
	}

	public AdapterElement child(int searchIndex)
	{
          int elementNodeIndex = 0;
          
          Node node = null;
          for (int i = 0; i < element.getChildNodes().getLength(); i++)
          {
              node = element.getChildNodes().item(i);
              
              if (node.getNodeType() == Node.ELEMENT_NODE && treeElement(node.getNodeName()))
              {
                  if (elementNodeIndex++ == searchIndex)
                      break;
              }
          }
          return new AdapterElement((nl.quarara.xddom.Element) node);
	}

	/**
	 * Unlike child and index, this also gives 0 without a definition or when hide_children is
	 * "true", making the node a leaf.
	 */
	public int childCount()
	{
          int count = 0;
          if (definition == null || definition.getAttribute("hide_children").equals("true"))
              return 0;
          
          for (int i = 0; i < element.getChildNodes().getLength(); i++)
          {
              Node node = element.getChildNodes().item(i);
              if (node.getNodeType() == Node.ELEMENT_NODE && treeElement(node.getNodeName()))
              {
                  count++;
              }
          }
          return count;
	}

    public Icon getIcon() {
        // Cached per wrapper only, and the tree model makes new wrappers on each request.
        if (icon == null)
        	icon = iconMap.getIcon(element);
        return icon;
    }

}
