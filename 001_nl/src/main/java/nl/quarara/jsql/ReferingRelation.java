/*
 * Models a relation that refers to another business object, with the naming rules for its backward
 * reference and for the association table that links the two objects. Table and column names come
 * from the relation's KeyMappings entries when they are present. Otherwise they are derived from
 * object and relation names; for example, source Order with relation Customer gives the
 * association table Order_Customer.
 */
package nl.quarara.jsql;

import org.w3c.dom.Element;

public class ReferingRelation extends Relation
{
    public ReferingRelation(Element relation, Model p_model)
    {
        super(relation, p_model);
    }

    @Override
    public String getStandardBackwardReferenceVariableName()
    {
        // For example, source Order, target Customer and relation Main give
        // "OrdersReferencingCustomerAsMain".
        return getFromBusinessObject().getName() + "sReferencing" + getToBusinessObject().getName() + "As" + getName();
    }
    
    @Override
    public String getBackwardReferenceVariableName()
    {
        String backwardReferenceVariableName = relationElement.getAttribute("name_backward_reference_variable");
        // An absent attribute reads as "", which selects the standard name; either way the result
        // passes through convertToJavaFieldName.
        if (backwardReferenceVariableName.equals(""))
        {
            backwardReferenceVariableName = getStandardBackwardReferenceVariableName();
        }
        return ModelHelper.convertToJavaFieldName(backwardReferenceVariableName);
    }

    /**
     * 
     * @return the name of the associationtable. 
     * (If no special name is given, the name of the from object, an underscore
     * and the relation name will be returned.)
     */
    public String getAssociationTableName()
    {
        String associationTableName = getMappedValue("table");
        if (associationTableName == null)
        {
            associationTableName = 
                getFromBusinessObject().getName() + "_" + getName();
        }
        return associationTableName;
    }

    public String getToAssociationMapping(BO toBo, String fieldName)
    {
        return getAssociationMapping(toBo, fieldName, "to_", "TBO_");
    }

    public String getFromAssociationMapping(BO fromBo, String fieldName)
    {
        return getAssociationMapping(fromBo, fieldName, "from_", "FBO_");
    }
    
    /**
     * The mapping key is the prefix plus the lowercased "object_field", so the "to_" side with
     * object Customer and field Id looks up "to_customer_id". Without that mapping,
     * "TBO_Customer_Id" keeps its case and is shortened by getLengthRestrictedName to fit the
     * model.
     */
    private String getAssociationMapping(BO toBo, String fieldName, String ex1, String ex2)
    {
        String key = toBo.getName() + "_" + fieldName;
        String name = getMappedValue(ex1 + key.toLowerCase());
        if (name == null)
        {
            name = ModelHelper.getLengthRestrictedName(ex2 + key, toBo.getModel());
        }
        return name;
    }

}
