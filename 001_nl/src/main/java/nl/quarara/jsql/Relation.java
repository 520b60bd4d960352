/*
 * Wraps one OwningRelation or ReferingRelation element of the XML object model and answers
 * questions about it. The constructor resolves the nearest enclosing DependentObject and
 * BusinessObject as the source and looks up the target by the fully qualified name in the
 * businessObject attribute. Name, multiplicity, policies, key mappings and text keys are read from
 * the element on first request and cached in fields. Defaults are applied on the way; invalid
 * policies are only logged, while an invalid multiplicity throws. Subclasses reuse relationElement
 * and getMappedValue for their own table and column naming.
 */
package nl.quarara.jsql;

import java.util.HashMap;
import java.util.Map;

import nl.quarara.jeelog.Log;
import nl.quarara.util.XPathHelper;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * This class encapsulates a relation from the object model that is defined
 * on a business object and refers to another business object.
 */
public class Relation
{
    /**
     * These are the exact multiplicity strings expected in the multiplicity attribute; values are
     * trimmed and then compared case-sensitively.
     */
    public static final String ONE_TO_ONE = "One to one";
    public static final String ONE_TO_MANY = "One to many";
    public static final String MANY_TO_ONE = "Many to one";
    public static final String MANY_TO_MANY = "Many to many";

    /**
     * These are the deletion and update policy values; RESTRICT is the default for both when the
     * attribute is absent.
     */
    public static final String RESTRICT = "Restrict";
    public static final String CASCADE = "Cascade";
    public static final String SET_NULL = "Set null";

    private String name;
    private String javaFieldName;
    
    /**
     * Every lazily derived value is read from this element's attributes or children.
     */
    protected Element relationElement;

    protected Model _model;

    /**
     * fromDependentObject stays null unless the relation is nested in a DependentObject, and
     * fromBusinessObject stays null unless it is nested in a BusinessObject.
     */
    private DependentObject fromDependentObject = null;
    private BO fromBusinessObject = null;
    private BO toBusinessObject = null;
    private boolean optional = true;

    private String type = null;
    private String multiplicity = null;
    private String updatePolicy = null;
    private String deletionPolicy = null;
    /**
     * Maps each KeyMappings attribute name to its non-blank value; it is built once by
     * getPKToFieldMappings and stays null until then.
     */
    private Map PKToFieldMapping = null;
        
    /**
     * The text keys are cached here; null means the key has not been looked up yet.
     */
    private String textKey = null;
    private String textKeyShort = null;
    private String textKeyDescription = null;

    /**
     * For creating specific (sub)classes of relations
     * @param relation
     * @param model
     * @return 
     */
    public static Relation createRelation(Element relation, Model model)
    {
        // The choice depends only on the element's tag name; any other tag is logged and yields
        // null, so callers must handle a null result.
        if (relation.getNodeName().equals("OwningRelation"))
        {
            return new OwningRelation(relation, model);
        }
        else if (relation.getNodeName().equals("ReferingRelation"))
        {
            return new ReferingRelation(relation, model);
        }
        else
        {
            Log.error("Relation (" + 
                    relation.getAttribute("name") + ") encountered with unknown type: " +
                    relation.getNodeName() + "! Check your model");
            return null;
        }
    }
    
    protected Relation(Element relation, Model model)
    {
        this.relationElement = relation;
        this._model = model;

        // get the {Dependent}BusinessObject this relation applies to
        Element owner
            = (Element) XPathHelper.getNode(relation, "ancestor::DependentObject[1]");
        // ancestor::X[1] selects the nearest enclosing element of that name, so a relation inside
        // a DependentObject that sits inside a BusinessObject gets both sources set.
        if (owner != null)
        {
            this.fromDependentObject
                = DependentObject.getDependentObject(owner, model);
        }

        owner = (Element) XPathHelper.getNode(relation, "ancestor::BusinessObject[1]");
        if (owner != null)
        {
            this.fromBusinessObject
                = model.getBusinessObject(owner);
        }

        // A missing target is thrown only to reach the shared catch, which logs it and leaves
        // toBusinessObject null. Construction still completes, so the getters must cope with a
        // null target.
        try
        {
            this.toBusinessObject
                = model.getBusinessObjectByFullyQulifiedClassName(
                    this.relationElement.getAttribute("businessObject"));
            if (this.toBusinessObject == null)
            {
                throw new Exception("Could not find " + relationElement.getAttribute("businessObject"));
            }
        }
        catch (Exception e)
        {
            String fromBO = "null";
            if (this.fromBusinessObject != null)
            {
                fromBO = this.fromBusinessObject.getName();
            }
                Log.error("Could not find target BusinessObject \"" + 
                                relationElement.getAttribute("businessObject") + 
                                "\" for relation " + this.name + 
                                " defined by " + fromBO + "!! Check if you used full qualified name and if object exists!!");
        }

        // Only the exact text "true" makes the relation optional; an absent attribute, "TRUE" or
        // "yes" all give false.
        this.optional = (relation.getAttribute("optional").equals("true"));
    }

    public BO getFromBusinessObject()
    {
        return this.fromBusinessObject;
    }

    public BO getToBusinessObject()
    {
        return this.toBusinessObject;
    }

    public boolean isOptional()
    {
        return optional;
    }

    public String getName()
    {
        // The name attribute in class-name form is cached; when it is blank, the target's name is
        // used, so an unnamed relation to Customer is called Customer. With no target either, the
        // cache stays null and a placeholder is returned, so the lookup is retried on each call.
        if (this.name == null)
        {
            this.name = ModelHelper.convertToClassName(relationElement.getAttribute("name"));
            if (this.name == null || this.name.trim().equals(""))
            {
                // when name of relation is not defined, the name of returned object is used
                if (this.toBusinessObject == null)
                {
                    this.name = null;
                    return "Unknown_relationName";
                }
                this.name = this.toBusinessObject.getName();
            }
        }
        return this.name;
    }

    public String getJavaFieldName()
    {
        if (this.javaFieldName == null)
        {
            // The value is derived from getName and cached, so it inherits the fallback to the
            // target object's name.
            this.javaFieldName = ModelHelper.convertToJavaFieldName(this.getName());
        }
        return this.javaFieldName;
    }

    /**
     * XML representation of a relation: multiplicity can be
     *
     * One to one, One to many, Many to one or Many to many
     */
    public String getMultiplicity()
    {
        if (multiplicity == null)
        {
            // This local variable shadows the field, which is assigned only after every check
            // passes; a declaration that fails therefore throws again on every call.
            String multiplicity = relationElement.getAttribute("multiplicity").trim();
            // A blank multiplicity defaults by subclass: "One to many" for owning relations and
            // "Many to one" for referring relations, each with an info log.
            if (multiplicity.equals("") && (this instanceof OwningRelation))
            {
                Log.info("Relation  multiplicity not specified for owning relation '"
                    + this.getName()
                    + ", defaultvalue used for owning relations is '"
                    + ONE_TO_MANY + "'");
                multiplicity = ONE_TO_MANY;
            }
            if (multiplicity.equals("") && (this instanceof ReferingRelation))
            {
                Log.info("Relation  multiplicity not specified for refering relation '"
                    + getName()
                    + ", defaultvalue used for refering relations is '"
                    + MANY_TO_ONE + "'");
                multiplicity = MANY_TO_ONE;
            }
            // Owning relations accept only "One to one" or "One to many", and referring relations
            // only "Many to one" or "Many to many". Any other value, including a wrong case such
            // as "one to many", throws a RuntimeException that names the source object and the
            // relation.
            if (!(multiplicity.equals(ONE_TO_ONE)
                || multiplicity.equals(ONE_TO_MANY)
                || multiplicity.equals(MANY_TO_ONE)
                || multiplicity.equals(MANY_TO_MANY)))
            {
                throw new RuntimeException("Fatal: invalid XML declaration: Refering relation ("
                    + fromBusinessObject.getName() + " - " + getName()
                    + ") with unknown multiplicity type '"
                    + multiplicity + "'");
            }
            else if (multiplicity.equals(ONE_TO_ONE) && (this instanceof ReferingRelation))
            {
                throw new RuntimeException("Fatal: invalid XML declaration: Refering relation ("
                    + fromBusinessObject.getName() + " - " + getName()
                    + ") with multiplicity type '"
                    + ONE_TO_ONE + "', valid multiplicities are '"
                    + MANY_TO_ONE + "' and '" + MANY_TO_MANY + "'");
            }
            else if (multiplicity.equals(ONE_TO_MANY) && (this instanceof ReferingRelation))
            {
                throw new RuntimeException("Fatal: invalid XML declaration: Refering relation ("
                    + fromBusinessObject.getName() + " - " + getName()
                    + ") with multiplicity type '"
                    + ONE_TO_MANY + "', valid multiplicities are '"
                    + MANY_TO_ONE + "' and '" + MANY_TO_MANY + "'");
            }
            else if (multiplicity.equals(MANY_TO_ONE) && (this instanceof OwningRelation))
            {
                throw new RuntimeException("Invalid XML declaration: Owning relation ("
                    + fromBusinessObject.getName() + " - " + getName()
                    + ") with multiplicity type '"
                    + MANY_TO_ONE + "', valid multiplicities are '"
                    + ONE_TO_ONE + "' and '" + ONE_TO_MANY + "'");
            }
            else if (multiplicity.equals(MANY_TO_MANY) && (this instanceof OwningRelation))
            {
                throw new RuntimeException("Invalid XML declaration: Owning relation ("
                    + fromBusinessObject.getName() + " - " + getName()
                    + ") with multiplicity type '"
                    + MANY_TO_MANY + "', valid multiplicities are '"
                    + ONE_TO_ONE + "' and '" + ONE_TO_MANY + "'");
            }
            this.multiplicity = multiplicity;
        }
        return multiplicity;
    }


    public String getDeletionPolicy()
    {
        if (deletionPolicy == null)
        {
            // An absent deletion_policy reads as "", which becomes RESTRICT and is logged as a
            // default.
            deletionPolicy = relationElement.getAttribute("deletion_policy");
            if (deletionPolicy.equals(""))
            {
                deletionPolicy = RESTRICT;
                Log.info("Deletion policy (attribute 'deletion_policy') not specified for relation '"
                    + this.getName()
                    + ", defaultvalue used ( for "
                    + (this instanceof ReferingRelation ? "refering" : "owning")
                    + " " + getMultiplicity() + " relations) is '"
                    + deletionPolicy + "'");
            }
        }
        // This check sits outside the cache test, so an unknown policy such as "Delete" is logged
        // on every call and is still returned unchanged.
        if (!(deletionPolicy.equals(CASCADE) || deletionPolicy.equals(RESTRICT) || deletionPolicy.equals(SET_NULL)))
        {
            Log.error("Deletion policy (attribute 'deletion_policy') " + deletionPolicy + " for relation '"
                    + getName()
                    + " is unknown! Currently supported deletion policys:  '"
                    + RESTRICT + "', '" + CASCADE + "' and '" + SET_NULL + "'!");
        }
        return deletionPolicy;
    }


    public String getUpdatePolicy()
    {
        if (updatePolicy == null)
        {
            updatePolicy = relationElement.getAttribute("update_policy");
            if (updatePolicy.equals(""))
            {
                updatePolicy = RESTRICT;
                Log.info("Update policy (attribute 'update_policy') not specified for relation '"
                    + this.getName()
                    + ", defaultvalue used ( for "
                    + (this instanceof ReferingRelation ? "refering" : "owning")
                    + " " + getMultiplicity() + " relations) is '"
                    + updatePolicy + "'");
            }
            // Only RESTRICT is recognised; any other value is logged once, when first read, and
            // returned as it is.
            if (!updatePolicy.equals(RESTRICT))
            {
                Log.error("Update policy (attribute 'update_policy') " + updatePolicy + " for relation '"
                        + getName()
                        + " is unknown! Currently supported update policys:  '"
                        + RESTRICT + "'!");
            }
        }
        return updatePolicy;
    }

    /**
     * returns false only if the 'navigable' attribute has value false.
     */
    public boolean isNavigable()
    {
        // Navigability is the default: an absent attribute or any value other than the exact
        // "false" gives true, and only a null element gives false.
        return (this.relationElement != null
        && !this.relationElement.getAttribute("navigable").equals("false"));
    }

    public String getStandardBackwardReferenceVariableName()
    {
        // For example, relation Customer gives "backWardReferenceCustomer"; subclasses replace
        // this standard name.
        return "backWardReference" + this.getName();
    }

    public String getBackwardReferenceVariableName()
    {
        // An absent attribute selects getStandardBackwardReferenceVariableName, which resolves to
        // the subclass override, and the result passes through convertToJavaFieldName.
        String backwardReferenceVariableName = relationElement.getAttribute("name_backward_reference_variable");
        if (backwardReferenceVariableName.equals(""))
        {
            backwardReferenceVariableName = getStandardBackwardReferenceVariableName();
        }
        return ModelHelper.convertToJavaFieldName(backwardReferenceVariableName);
    }

    public String getBackwardReferenceMethodName()
    {
        // The name is built from the final variable name, so a custom
        // name_backward_reference_variable also changes this accessor name.
        String backwardReferenceMethodName = "get" + ModelHelper.convertToClassName(getBackwardReferenceVariableName());
        return backwardReferenceMethodName;
    }


    /**
     * @return the keymappings set for this relation.
     * This map can be empty if no key mappings are specified.
     */
    public Map getPKToFieldMappings()
    {
        
        if (PKToFieldMapping == null)
        {
            // Each attribute of the KeyMappings child becomes an entry and whitespace-only values
            // are skipped. With no KeyMappings the map is empty but never null. The cached map
            // itself is returned, so changes made by a caller alter it for every later call.
            PKToFieldMapping = new HashMap();
            // Note: we assume the keymappings to be contained in
            // an 'KeyMappings' element.
            Element mapping = (Element) XMLHelper.getChildNode(relationElement, "KeyMappings");
            if (mapping != null)
            {
                NamedNodeMap namedNodeMap = mapping.getAttributes();
                for (int i = 0; i < namedNodeMap.getLength(); i++) {
                    Attr attribute = (Attr) namedNodeMap.item(i);
                    String value = attribute.getValue();
                    if (!value.trim().equals(""))
                    {
                        PKToFieldMapping.put(attribute.getName(), value);
                    }
                }
            }
        }
        return PKToFieldMapping;
    }

    protected String getMappedValue(String key)
    {
        // Any key without a non-blank mapping gives null, so callers can test once for null and
        // fall back to a derived name.
        String value = (String) getPKToFieldMappings().get(key);
        if (value == null || value.trim().length() == 0)
        {
            return null;
        }

        return value;
    }
    
	public String getTextKey()
	{
	    if (textKey == null)
		{
	        // Each text key is requested from the model once, with its attribute name and a suffix
	        // ("", "-short" or "-description"), and then cached; a null answer would be requested
	        // again on the next call.
	        textKey = this._model.getTextKey(relationElement, "textkey", "");
		}
		return textKey;
	}
	
	public String getTextKeyShort()
	{
	    if (textKeyShort == null)
		{
	        textKeyShort = this._model.getTextKey(relationElement, "textkey_short", "-short");
		}
		return textKeyShort;
	}
	
	public String getTextKeyDescription()
	{
	    if (textKeyDescription == null)
		{
	        textKeyDescription = this._model.getTextKey(relationElement, "textkey_description", "-description");
		}
		return textKeyDescription;
	}
}
