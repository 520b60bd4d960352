/*
 * Reads validator declarations from an XML attribute element: getValidators finds the element's
 * Validators child and wraps each element below it in a Validator. The Validator's type is the
 * element's tag name, and its name, value and message come from attributes of those names.
 */
package nl.quarara.jsql;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Validator
{
	private String type;
	private String name;
	private String value;
	private String message;

	/**
	 * Returns the validators declared in the Validators child of the given attribute element,
	 * or null if there are none.
	 */
	public static Validator[] getValidators(Element attribute)
	{
		if (attribute == null)
		{
			return null;
		}

		Element validators = (Element) XMLHelper.getChildNode(attribute, "Validators");
		if (validators == null)
		{
			return null;
		}

		// The "*" pattern matches every descendant element, not only direct children, so nested
		// elements also become validators.
		NodeList nl = validators.getElementsByTagName("*");
		if (nl.getLength() == 0)
		{
			return null;
		}
		Validator[] result = new Validator[nl.getLength()];

		for (int i = 0; i < nl.getLength(); i++)
		{
			result[i] = new Validator((Element) nl.item(i));
		}

		return result;
	}

	public Validator(Element validator)
	{
		this.type = validator.getTagName();
		this.name = validator.getAttribute("name");
		// Per DOM getAttribute, a missing attribute yields an empty string, not null.
		this.value = validator.getAttribute("value");
		this.message = validator.getAttribute("message");
	}

	public String getMessage()
	{
		return message;
	}

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}

	public String getValue()
	{
		return value;
	}

}
