/*
 * Defines the long object-id column OBJID as NOT NULL, length 18 and scale 0, and reports it as
 * both the primary key and the object-id key of a business object. The static factory returns the
 * parent object's existing instance when the parent has an objId field of this type, so parent and
 * child share one field object. Otherwise the factory builds a new one through the private
 * constructor. The public constructor accepts an ordinary Field only when every property matches
 * what the private constructor sets, and throws otherwise.
 */
package nl.quarara.jsql;

public class ObjectIdField extends Field
{
    private static final String TABLE_FIELDNAME = "OBJID";
    private static final String JAVA_FIELDNAME = "objId";
    private static final String FIELDNAME = "objId";
    
    public static ObjectIdField getObjectIdField(BO bo)
    {
        // reuse the ObjectIdField of the parent object when it has one
        BO parentObject = bo.getParentObject();
        if (parentObject != null)
        {
            Field objectIdField = parentObject.getField(FIELDNAME);
            // The lookup is by the field name "objId" only; a field of that name that is some
            // other Field subclass is ignored, and a new ObjectIdField is created instead.
            if (objectIdField != null && objectIdField instanceof ObjectIdField)
            {
                return (ObjectIdField) objectIdField;
            }
        }
        
        return new ObjectIdField(bo);
    }

    private ObjectIdField(BO bo)
    {
        declaringObjectName = bo.getFullyQualifiedClassName();
        fieldName = FIELDNAME;
        fieldDescription = "Object Id";
        javaFieldName = JAVA_FIELDNAME;
        setTableFieldName(TABLE_FIELDNAME);
        javaType = "long";
        initialise = true;
        initialValue = "0";
        isPrimitiveJavaType = true;
        omitDeclarationForXDEStyle = false;
        scale = 0;
        length = 18;
    }
    
    @Override
    public boolean isPrimaryKeyField()
    {
        return true;
    }
    
    @Override
    public boolean isObjIdKeyField()
    {
        return true;
    }

    @Override
    public String getSqlDefinitionExtension()
    {
        return " NOT NULL";
    }
    
    /**
     * A field that differs in even one property, for example length 19 or a javaType of "int", is
     * rejected with an IllegalArgumentException after super(field) has already run.
     */
    public ObjectIdField(Field field)
    {
        // constructs an ObjIdField from an ordinary field; the values of the
        // constructor argument are checked against the expected ObjIdField values
        super(field);
        if (  field.fieldName.equals(FIELDNAME)
           && field.fieldDescription.equals("Object Id")
           && field.javaFieldName.equals(JAVA_FIELDNAME)
           && field.getTableFieldName().equals(TABLE_FIELDNAME)
           && field.javaType.equals("long")
           && field.initialise
           && field.initialValue.equals("0")
           && field.isPrimitiveJavaType
           && !field.omitDeclarationForXDEStyle
           && field.scale == 0
           && field.length == 18
           )
        {
            return;
        }
        throw new IllegalArgumentException("Field contains values that are not compatble with ObjIdField values !!");
    }
}
