/*
 * Describes one form field: its name, values, type, default and validators, with the first four
 * read from the definition element's values child. The values field holds a parsed initial value,
 * a list of choices, or values computed from a reference. The currentValue field is left for the
 * caller to set and read. The validate method runs every validator against an input.
 */
package nl.quarara.xmleditor;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import nl.quarara.jeelog.Log;
import nl.quarara.util.XMLHelper;
import nl.quarara.util.XPathHelper;
import nl.quarara.xdom.Element;
import nl.quarara.xmldefinition.Definition;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class FormEntry {

	private Object currentValue = null;

	private String name;

	/**
	 * A String, a boxed number or Boolean, a String array, or whatever ValueHelper.values returns.
	 */
	private Object values;

	private String type;

	private String defaultValue;

	private Validator[] validators;

	public FormEntry(Definition definition, Element currentElement,
			Element definitionElement) {
		// The field name is the definition element's name attribute.
		this(definitionElement.getAttribute("name"), definition,
				currentElement, definitionElement);
	}

	public FormEntry(String name, Definition definition,
			Element currentElement, Element definitionElement) {
		this.name = name;
		Element valuesElement = (Element) XMLHelper
				.getFirstNamedChildElement(definitionElement, "values");
		values = getValues(valuesElement, currentElement, definition);
		type = getType(valuesElement);
		defaultValue = getDefaultValue(valuesElement);
		validators = Validator.getValidators(definition, currentElement,
				definitionElement);
	}

	private static String getDefaultValue(Element vals) {
		if (vals == null)
			return null;
		String defaultValue = vals.getAttribute("default");
		// An empty default attribute is reported as null.
		return defaultValue.equals("") ? null : defaultValue;
	}

	private String getType(Element vals) {
		// A missing or blank type attribute becomes "string".
		if (vals != null && ! vals.getAttribute("type").trim().equals(""))
			return vals.getAttribute("type");
		else
			return "string";
	}

	private static Object getValues(Element vals,
			Element currentElement, Definition definition) {
		// Stays "" when the definition has no values child.
		Object values = "";
		if (vals != null) {
			String type = vals.getAttribute("type");
			String init = vals.getAttribute("init");
			String ref = vals.getAttribute("ref");
			if (ref != null)
				ref = ref.trim();

			if (Log.debug()) {
				Log.debug("type: " + type);
				Log.debug("init: " + init);
				Log.debug("ref : " + ref);
			}

			// A blank type counts as string, matching getType. Numeric and boolean types parse
			// init, with an empty init meaning zero or false; e.g. "integer" with init "" gives
			// Integer 0, and an unparsable init throws NumberFormatException out of the
			// constructor.
			if (type.equals("string") || type.equals("folder")
					|| type.equals("file") || type.equals("password")
					|| type.equals(""))
				values = init;
			else if (type.equals("byte"))
				values = new Byte(init.equals("") ? "0" : init);
			else if (type.equals("short"))
				values = new Short(init.equals("") ? "0" : init);
			else if (type.equals("integer"))
				values = new Integer(init.equals("") ? "0" : init);
			else if (type.equals("long"))
				values = new Long(init.equals("") ? "0" : init);
			else if (type.equals("BigInteger"))
				values = new BigInteger(init.equals("") ? "0" : init);
			else if (type.equals("float"))
				values = new Float(init.equals("") ? "0.0" : init);
			else if (type.equals("double"))
				values = new Double(init.equals("") ? "0.0" : init);
			else if (type.equals("BigDecimal"))
				values = new BigDecimal(init.equals("") ? "0.0" : init);
			else if (type.equals("boolean"))
				values = new Boolean(init.equals("") ? "false" : init);
			else if (type.equals("ref") && ! ref.equals("")) {
				// A "class:" ref goes to ValueHelper with the current element's definition, its
				// parent and the element itself. Any other ref is an XPath evaluated against the
				// current element into a string array.
				if (ref.startsWith("class:")) {
					Element definitionElement = definition
							.getDefinitionElement(currentElement);
					values = ValueHelper.values(ref, definitionElement,
							currentElement.getParentNode(), currentElement);
				} else {
					values = XPathHelper.getStringArray(currentElement, ref);
				}
			} else {
				// Reached for any other type, or for "ref" with a blank ref; the text of each
				// value child is collected, e.g. <value>a</value><value>b</value> gives {"a",
				// "b"}. A value whose first child is not text is skipped.
				NodeList lst = vals.getChildNodes();
				if (lst != null && lst.getLength() > 0) {
					Vector vs = new Vector();
					for (int xy = 0; xy < lst.getLength(); xy++) {
						if (lst.item(xy).getNodeType() == Node.ELEMENT_NODE)
							if (lst.item(xy).getNodeName().equals("value"))
								if (lst.item(xy).getFirstChild() != null
										&& lst.item(xy).getFirstChild().getNodeType() == Node.TEXT_NODE) {
									vs.add(((Text) lst.item(xy)
											.getFirstChild()).getData());
								}
					}
					values = (String[]) vs.toArray(new String[vs.size()]);			
				} else
					values = "";
			}
		}
		return values;
	}

	private static HashSet getElements(NodeList nodes) {
		return getElements(nodes, new HashSet());
	}

	private static HashSet getElements(NodeList nodes, HashSet set) {
		for (int x = 0; x < nodes.getLength(); x++)
			if (nodes.item(x).getNodeType() == Node.ELEMENT_NODE)
				set.add(nodes.item(x));
		return set;
	}

	private static String[] getNames(HashSet set) {
		String[] names = new String[set.size()];
		Iterator it = set.iterator();
		int x = 0;
		while (it.hasNext())
			names[x++] = ((Element) it.next()).getAttribute("name");
		return names;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getName() {
		return name;
	}

	public Object getValues() {
		return values;
	}

	public void setCurrentValue(Object returnObject) {
		this.currentValue = returnObject;
	}

	public Object getCurrentValue() {
		return currentValue;
	}

	/**
	 * Validators run in order; the first to throw stops the check and its exception reaches the
	 * caller.
	 */
	public void validate(Object object) throws Exception {
		for (int i = 0; i < validators.length; i++)
			validators[i].validate(object);
	}

	public String getType() {
		return type;
	}
}
