/*
 * Reads the option list of a model attribute element: each element below its Options child becomes
 * an Option holding its text_key and value attributes, read once at construction.
 */
package nl.quarara.jsql;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Option
{
    private String textKey;
    private String value;

    public static Option[] getOptions(Element attribute)
    {
        if (attribute == null)
        {
            return null;
        }
        
        Element options = (Element) XMLHelper.getChildNode(attribute, "Options");
        if (options == null)
        {
            return null;
        }
        
        // every element below the Options element is an option
        NodeList nl1 = options.getElementsByTagName("*");
        // A null attribute, a missing Options child and an empty Options element all give null, so
        // callers never receive an empty array.
        if (nl1.getLength() == 0)
        {
            return null;
        }
        
        Option[] result = new Option[nl1.getLength()];
        for (int i = 0; i < nl1.getLength(); i++)
        {
            result[i] = new Option((Element) nl1.item(i));
        }
        return result;
    }

    public Option(Element option)
    {
        textKey = option.getAttribute("text_key");
        value = option.getAttribute("value");
    }

    public String getTextKey()
    {
        return textKey;
    }

    public String getValue()
    {
        return value;
    }

}
