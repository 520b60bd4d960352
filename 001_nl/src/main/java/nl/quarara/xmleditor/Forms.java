/*
 * Keeps the definition in static fields and turns it into form entries for an element. Initialize
 * must be called before the other methods. The getForm method builds the entries, and
 * addMissingAttributes uses them to give an element every defined attribute it lacks.
 */
package nl.quarara.xmleditor;

import java.util.ArrayList;

import nl.quarara.util.XMLHelper;
import nl.quarara.xdom.Element;
import nl.quarara.xmldefinition.Definition;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Forms
{
	public static Document document;

	public static Definition definition;

	public static boolean init = true;

	public static String[] sessions;

	public static void Initialize(Definition def, Document rootdoc) {
		document = rootdoc;
		definition = def;
	}

	/**
	 * When the definition element has a values child, the first entry is the element's own value,
	 * named "#" plus its tag name. One entry then follows per attribute element of the definition.
	 */
	static FormEntry[] getForm(Element currentElement)
	{
          ArrayList list = new ArrayList();
          Element el = definition.getDefinitionElement(currentElement);
          if (XMLHelper.getFirstNamedChildElement(el, "values") != null)
          {
              list.add(new FormEntry("#" + currentElement.getNodeName(), definition, currentElement,  el));
          }

          NodeList attributes = definition.getAttributesOfDefinitonElement(currentElement);
          for (int y = 0; attributes != null && y < attributes.getLength(); y++)
          {
            if (attributes.item(y).getNodeType() == Node.ELEMENT_NODE)
            {
                list.add(new FormEntry(definition, currentElement, (Element) attributes.item(y)));
            }
          }

          return (FormEntry[]) list.toArray(new FormEntry[list.size()]);
	}

	static Element addMissingAttributes(Element element)
	{
		FormEntry[] entrys = Forms.getForm(element);
		if (entrys == null)
			return element;
		
		for(int i=0; i<entrys.length; i++) 
		{
			// The "#" entry describes the element's text, not an attribute.
			if (entrys[i].getName().startsWith("#"))
				continue;
			
			// Only attributes the element does not have are filled in.
			if (!element.hasAttribute(entrys[i].getName())) 
			{		
				// A list gives its first choice and a single value gives its text, e.g. {"red",
				// "blue"} gives "red" and Integer 0 gives "0"; otherwise "" is set.
				String value = "";
				
				if (entrys[i].getValues() instanceof String[]) 
				{
					String[] values = (String[])entrys[i].getValues();
					if (values.length != 0 && values[0] != null)
						value = values[0];
				} else
					if (entrys[i].getValues() != null)
						value = entrys[i].getValues().toString();
					
				element.setAttribute(entrys[i].getName(), value);
			}
		}
		return element;
	}
}
