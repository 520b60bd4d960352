package nl.quarara.xmldefinition;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;

import nl.quarara.jeelog.Log;
import nl.quarara.util.MethodInvoker;
import nl.quarara.util.XMLHelper;
import nl.quarara.util.XPathHelper;
import nl.quarara.xdom.Element;
import nl.quarara.xdom.XDOMParser;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The meta-model of the documents the XMLEditor edits, read from an XML definition:
 * <pre>
 * &lt;definition&gt;
 *   &lt;application name="..." image="app.gif" image_package="pkg/images/" indent="3"
 *                encoding="UTF-8" auto_update="true" multiple_files="false"/&gt;
 *   &lt;docroot name="RootElement"/&gt;
 *   &lt;elements&gt;
 *     &lt;element name="..." parent="..." icon="..." display_name="..." hide_children="true"
 *              custom_editor="pkg.Editor" separate_file="true" sort_children_by_type="true"
 *              enhancer="pkg.Class.method"&gt;
 *       &lt;values type="..." init="..." default="..." ref="..."&gt;&lt;value&gt;...&lt;/value&gt;&lt;/values&gt;
 *       &lt;validation&gt;&lt;validator test="..." message="..."/&gt;&lt;/validation&gt;
 *       &lt;attributes&gt;&lt;attribute name="..."&gt;values and validation&lt;/attribute&gt;&lt;/attributes&gt;
 *       &lt;children sequence="true"&gt;&lt;child name="..." minOccurs="0" maxOccurs="unbounded"/&gt;&lt;/children&gt;
 *       &lt;actions&gt;&lt;action name="..." class="..." method="..." precondition="..."/&gt;&lt;/actions&gt;
 *     &lt;/element&gt;
 *   &lt;/elements&gt;
 * &lt;/definition&gt;
 * </pre>
 * An element is described by the definition element with its name and its parent's name, else by
 * the one with its name and no parent, else by the one named "*" with its parent's name. An
 * enhancer is a static (Element definition, Node parent, Element element) method; it is called on
 * a copy of the definition element each time that definition element is asked for.
 */
public class Definition
{
	private Element root;
	private Element application;
	private org.w3c.dom.Element[] elements;
	private int indent;
	private String encoding;
	private boolean auto_update;

	public Definition(InputStream inputStream) throws Exception
	{
		nl.quarara.xdom.Document document = new XDOMParser().createDocument(inputStream);
		if (document == null)
			throw new Exception("Could not read the definition");
		root = (Element)document.getDocumentElement();
		application = (Element)XMLHelper.getFirstNamedChildElement(root, "application");
		elements = XMLHelper.getNamedChildElements(XMLHelper.getFirstNamedChildElement(root, "elements"), "element");
		String indentValue = getApplicationAttribute("indent");
		indent = indentValue.equals("") ? -1 : Integer.parseInt(indentValue);
		encoding = getApplicationAttribute("encoding");
		if (encoding.equals(""))
			encoding = "UTF-8";
		auto_update = getApplicationAttribute("auto_update").equals("true");
	}

	private String getApplicationAttribute(String name)
	{
		return application == null ? "" : application.getAttribute(name);
	}

	public String getDocRoot()
	{
		return XPathHelper.getString(root, "docroot/@name");
	}

	public String getAppName()
	{
		return getApplicationAttribute("name");
	}

	public String getAppImage()
	{
		return getApplicationAttribute("image");
	}

	public String getImagePackage()
	{
		return getApplicationAttribute("image_package");
	}

	public boolean multiple_files()
	{
		return getApplicationAttribute("multiple_files").equals("true");
	}

	public NodeList getDefinitionElements()
	{
		return XPathHelper.getNodeList(root, "elements/element");
	}

	/**
	 * Returns the definition of the element, or null when the definition does not describe it.
	 */
	public Element getDefinitionElement(org.w3c.dom.Element element)
	{
		return getDefinitionElement(element.getParentNode(), element.getNodeName(), element);
	}

	private Element getDefinitionElement(org.w3c.dom.Element parent, String childName)
	{
		return getDefinitionElement(parent, childName, null);
	}

	private Element getDefinitionElement(Node parent, String name, org.w3c.dom.Element element)
	{
		String parentName = parent == null ? "" : parent.getNodeName();
		Element definition = findElement(name, parentName);
		if (definition == null)
			definition = findElement(name, "");
		if (definition == null)
		{
			definition = findElement("*", parentName);
			if (definition == null)
				return null;
			definition = (Element)definition.cloneNode(true);
			definition.setAttribute("name", name);
		}
		String enhancer = definition.getAttribute("enhancer").trim();
		if (!enhancer.equals(""))
		{
			definition = (Element)definition.cloneNode(true);
			try
			{
				Class enhancerClass = Definition.class.getClassLoader().loadClass(enhancer.substring(0, enhancer.lastIndexOf('.')));
				Method method = MethodInvoker.getInstance().getSignature(enhancerClass, enhancer.substring(enhancer.lastIndexOf('.') + 1),
					new Class[] { org.w3c.dom.Element.class, Node.class, org.w3c.dom.Element.class });
				method.invoke(null, new Object[] { definition, parent, element });
			}
			catch (Exception e)
			{
				Log.error("Problem calling enhancer " + enhancer);
				Log.error(e);
			}
		}
		return definition;
	}

	private Element findElement(String name, String parentName)
	{
		for (int x = 0; x < elements.length; x++)
			if (elements[x].getAttribute("name").equals(name) && elements[x].getAttribute("parent").equals(parentName))
				return (Element)elements[x];
		return null;
	}

	/**
	 * Never null: an empty list when the definition element has no actions.
	 */
	public NodeList getActions(Element definitionElement)
	{
		return XPathHelper.getNodeList(definitionElement, "actions/action");
	}

	public boolean definitionElementHasAttribute(org.w3c.dom.Element element, String attribute)
	{
		return hasAttribute(getDefinitionElement(element), attribute);
	}

	public boolean definitionElementHasAttribute(org.w3c.dom.Element parent, String childName, String attribute)
	{
		return hasAttribute(getDefinitionElement(parent, childName), attribute);
	}

	private static boolean hasAttribute(Element definition, String attribute)
	{
		return definition != null && XPathHelper.getNode(definition, "attributes/attribute[@name='" + attribute + "']") != null;
	}

	public NodeList getAttributesOfDefinitonElement(org.w3c.dom.Element element)
	{
		return getAttributes(getDefinitionElement(element));
	}

	public NodeList getAttributesOfDefinitonElement(org.w3c.dom.Element parent, String childName)
	{
		return getAttributes(getDefinitionElement(parent, childName));
	}

	private static NodeList getAttributes(Element definition)
	{
		return definition == null ? null : XPathHelper.getNodeList(definition, "attributes/attribute");
	}

	public org.w3c.dom.Element getValuesElement(org.w3c.dom.Element parent, String childName)
	{
		Element definition = getDefinitionElement(parent, childName);
		return definition == null ? null : XMLHelper.getFirstNamedChildElement(definition, "values");
	}

	public boolean sortChildrenByType(org.w3c.dom.Element parent)
	{
		return hasFlag(getDefinitionElement(parent), "sort_children_by_type");
	}

	public boolean isSeperateFile(org.w3c.dom.Element element)
	{
		return hasFlag(getDefinitionElement(element), "separate_file");
	}

	private static boolean hasFlag(Element definition, String flag)
	{
		return definition != null && definition.getAttribute(flag).equals("true");
	}

	/**
	 * Element name to the names of its children in definition order, for every definition
	 * element whose children are marked sequence="true".
	 */
	public Hashtable getChildSequencesWithinDefintionElement()
	{
		Hashtable sequences = new Hashtable();
		NodeList elements = XPathHelper.getNodeList(root, "elements/element[children/@sequence='true']");
		for (int x = 0; x < elements.getLength(); x++)
		{
			sequences.put(((Element)elements.item(x)).getAttribute("name"),
				XPathHelper.getStringArray(elements.item(x), "children/child/@name"));
		}
		return sequences;
	}

	public int getIndent()
	{
		return indent;
	}

	public void setIndent(int _indent)
	{
		indent = _indent;
	}

	public String getEncoding()
	{
		return encoding;
	}

	public void setEncoding(String _encoding)
	{
		encoding = _encoding;
	}

	public boolean auto_update()
	{
		return auto_update;
	}

	public void setAuto_update(boolean _auto_update)
	{
		auto_update = _auto_update;
	}
}
