/*
 * Holds the settings of a finder's Return element: its tag name is the return kind, and its
 * attributes supply the name extension, target attribute, root element name, tag naming, three
 * flags and a size limit. The limit is either a plain integer or, with a leading "?", the name of
 * a numeric finder argument. For Document and DocumentFragment returns, the texts of the Attribute
 * children are collected. getJavaReturnType maps the return kind to a Java type once and caches
 * it, looking up the named field of the finder's business object for the Max, Min and Average
 * kinds.
 */
package nl.quarara.jsql;

import java.util.ArrayList;

import nl.quarara.jeelog.Log;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Internal class to store properties of the return element of finders.
 */
public class ReturnType
{
    public String returnType = "";

    public String methodNameExtension = "";

    public String nameRootElement = "";

    public String attribute = "";
    
    public boolean trim = true;
    
    public boolean excludeEmpty = true;

    public boolean allowDuplicates = true;

    /**
     * maxSize stays 0 when the attribute is absent, cannot be parsed, or refers to a finder
     * argument.
     */
    public int maxSize = 0;

    /**
     * Holds the name of the finder argument that carries the limit; it is set only when that
     * argument exists and is int, long or BigInteger.
     */
    public String maxSizeByAttribute = null;

    public String tagNaming = "lowerCase";
    
    public String[] attributes = new String[]{};

    private Finder finder;
    
    private Element returnElement;

    private String javaReturnType;
    
    public ReturnType(Element returnElement, Finder finder)
    {
        this.finder = finder;
        this.returnElement = returnElement;
        
        this.returnType = returnElement.getNodeName();
        methodNameExtension = returnElement.getAttribute("nameExtension");
        attribute = returnElement.getAttribute("attribute");
        nameRootElement = returnElement.getAttribute("nameRootElement");
        // DOM getAttribute returns "" for an absent attribute, so the "lowerCase" initial value
        // is kept whenever the attribute is missing.
        if (!returnElement.getAttribute("tagNaming").equals(""))
        {
            tagNaming = returnElement.getAttribute("tagNaming");
        }
        // The three flags default to true; only "false" in any letter case turns one off, so any
        // other value, for example "no", leaves it on.
        trim = !returnElement.getAttribute("trim").equalsIgnoreCase("false");
        excludeEmpty = !returnElement.getAttribute("excludeEmpty").equalsIgnoreCase("false");
        allowDuplicates = !returnElement.getAttribute("allowDuplicates").equalsIgnoreCase("false");
        String maxSize = returnElement.getAttribute("maxSize");
        if (maxSize != null && !maxSize.equals(""))
        {
            maxSize = maxSize.trim();
            // a leading '?' refers to a finder argument that holds the maximum size
            if (maxSize.startsWith("?"))
            {
    	        // For example, maxSize="?limit" looks up the argument named limit; an unknown name
    	        // or a non-numeric type only logs an error and leaves no limit.
    	        String name = maxSize.substring(1);
    	        FinderArgument argument = finder.getFinderArgument(name);
    	        if (argument != null)
    	        {
    	            if (argument.javaType.equals("int")
    	            		|| argument.javaType.equals("long") 
    	            		|| argument.javaType.equals("BigInteger") 
    	            		)
    	            {
    	                maxSizeByAttribute = name;
    	            }
    	            else
    	            {
    	                Log.error("Argument " + name 
    	                        + " for maxSize of finder " 
    	                        + finder.getBusinessObject().getName()
    	                        + "." + finder.getName() 
    	                        + "is wrong type: " + argument.javaType);
    	            }
    	        }
    	        else
    	        {
    	            Log.error("Can not find argument " + name 
    	                    + " for maxSize of finder " 
    	                    + finder.getBusinessObject().getName()
    	                    + "." + finder.getName() 
    	                    );
    	        }
            }
            else
            {
                try
                {
        	        // A plain number such as " 25 " is trimmed and parses to 25; a parse failure
        	        // is only logged, so construction never fails because of maxSize.
        	        this.maxSize = Integer.parseInt(maxSize);
        	        maxSizeByAttribute = null;
                }
                catch (Exception e)
                {
                    Log.error("Can not parse maxSize value '" + maxSize 
                          + "' to Integer at " 
                          + finder.getBusinessObject().getName() 
                          + "." + finder.getName() + methodNameExtension);
                }
            }
        }
        
        // Only element children named Attribute count, in document order; other return kinds keep
        // the empty array.
        if (returnType.equals("Document") 
                || returnType.equals("DocumentFragment")
                )
        {
            ArrayList v = new ArrayList();
            NodeList nl1 = returnElement.getChildNodes();
            for (int y = 0; y < nl1.getLength(); y++)
            {
                if (nl1.item(y).getNodeType() == Node.ELEMENT_NODE)
                {
                    if (nl1.item(y).getNodeName().equals("Attribute"))
                    {
                        v.add(ModelHelper.getText(nl1.item(y)));
                    }
                }
            }
    
            attributes = (String[]) v.toArray(new String[v.size()]);
        }
    }

    /**
     * @return Returns the finder.
     */
    public Finder getDeclaringFinder()
    {
        return finder;
    }
    
    /**
     * Determines and caches the right Java-type of the result of that finder. 
     * If the type of the return attribute is not known, an error is logged.
     * 
     * @return the Java type of the result. 
     */
    public String getJavaReturnType()
    {
        // The "" assignment makes the cache non-null, so even a failed aggregate lookup is
        // computed only once and "" is returned after that.
        if (javaReturnType == null)
        {
        // If the return type of the finder is Max, Min or Average, the return type depends
        // on the type of the field named by the 'attribute' attribute.
        // e.g.
        // <Min attribute="totalPrice"/>
        //
        javaReturnType = "";
        String type = returnType;
        
        // Max, Min and Average take the javaType of the field named by attribute, so Min over a
        // BigDecimal field returns BigDecimal; an unknown field leaves "" and logs an error.
        if (type.equals("Max") || type.equals("Min") || type.equals("Average"))
        {
            Field fld = getDeclaringFinder().getBusinessObject().getField(attribute);
            if (fld != null)
            {
                javaReturnType = fld.javaType;
            }
            if (javaReturnType == null || javaReturnType.equals(""))
            {
                Log.error("Finder " + getDeclaringFinder().getName() + methodNameExtension 
                        + " has missing or incorrect attribute!");
            }
        }
        else if (type.equals("Count"))
        {
            // Count is always long and Sum is always BigDecimal, whatever field is summed; any
            // other kind, such as Collection, is used as the type name verbatim.
            javaReturnType = "long";
        }
        else if (type.equals("Sum"))
        {
            javaReturnType = "BigDecimal";
        }
        else
        {
            javaReturnType = type;
        }
        }
        
        return javaReturnType;
    }

}
