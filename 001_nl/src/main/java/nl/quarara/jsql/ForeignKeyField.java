package nl.quarara.jsql;

/**
 * this field is based on the primary key of an other object
 */
public class ForeignKeyField extends Field {

    /**
     * if not specified otherwise: name of the field of the target object
     */
    public String targetFieldName;

    /**
     * if not specified otherwise: java name of the field of the target object
     */
    public String targetJavaFieldName;

    /**
     * java type of the target field
     */
    public String targetJavaType;

    /**
     * boolean indicating if the target field has a primitive java type
     */
    public boolean targetIsPrimitiveJavaType;

    /**
     * Needed by getAliasJavaNames; every constructor path sets it, the public two-argument one
     * only after this(...) returns.
     */
    private ForeignKey foreignKey;
    private static final String[] emptyJavaAliasesArray = {};
    private Field targetPrimaryKeyField;

    private FieldWrapper fieldWrapper;

    /**
     * conctructor which takes the primary key field of the targetBO as
     * argument
     *
     * @param fk                        ForeignKey containing meta data for the foreign key
     * @param targetPrimaryKeyFieldFW   targetPrimaryKeyField a field of the targetBO
     *                                  which is part of the primary key of the targetBO
     */
    public ForeignKeyField(ForeignKey fk, FieldWrapper targetPrimaryKeyFieldFW, Field field) {
        // Copies from the passed field instead of deriving name, length and type from the target
        // key as the private constructor does.
        super(field);
        targetPrimaryKeyField = targetPrimaryKeyFieldFW.getSourceField();
        foreignKey = fk;
        // The target field must belong to the target BO's primary key; otherwise construction
        // fails with IllegalArgumentException.
        if (!targetPrimaryKeyField.isPrimaryKeyField())
            throw new IllegalArgumentException(
                    "Second argument _targetPrimaryKeyField must part of a primary Key (_targetPrimaryKeyField."
                            + "isPrimaryKey should returns true)!");
        // The declaring object becomes the BO that holds the foreign key, not the BO it points to.
        initialise(fk.getTargetingBusinessObject().getFullyQualifiedClassName(), targetPrimaryKeyFieldFW);

    }

    /**
     * conctructor which takes the primary key field of the targetBO as
     * argument
     *
     * @param fk                        ForeignKey containing meta data for the foreign key
     * @param targetPrimaryKeyFieldFW   targetPrimaryKeyField a field of the targetBO
     *                                  which is part of the primary key of the targetBO
     */
    public ForeignKeyField(ForeignKey fk, FieldWrapper targetPrimaryKeyFieldFW) {
        // The foreign key field is never forced into the primary key here (last argument false).
        this(fk.getTargetingBusinessObject().getFullyQualifiedClassName(),
             fk.getTargetBusinessObject().getName(),
             fk.getRelation().getName(),
             targetPrimaryKeyFieldFW,
             false);
        // Set after this(...) because the private constructor has no ForeignKey parameter.
        foreignKey = fk;
    }

    private ForeignKeyField(String _fullyQualifiedClassName_FKBO,
                            String _pkBOName,
                            String _relationName,
                            FieldWrapper _targetPrimaryKeyField,
                            boolean _forceToPrimaryKey) {
        targetPrimaryKeyField = _targetPrimaryKeyField.getSourceField();
        if (!targetPrimaryKeyField.isPrimaryKeyField())
            throw new IllegalArgumentException("Second argument _targetPrimaryKeyField must part of a primary Key (_targetPrimaryKeyField.isPrimaryKey should returns true)!");

        // Example: target BO "Customer", relation "orders", target field "id" gives
        // "FK_Customer_orders_id", column FK_CUSTOMER_ORDERS_ID and Java name
        // "fKCustomerOrdersId".
        fieldName = "FK_" + _pkBOName + "_" + _relationName + "_" + _targetPrimaryKeyField.getBOJavaFieldName();
        setTableFieldName(fieldName.toUpperCase());
        javaFieldName = ModelHelper.convertToJavaFieldName(fieldName);

        // Length and scale copied so the column matches the target key column.
        length = targetPrimaryKeyField.length;
        scale = targetPrimaryKeyField.scale;

        fieldDescription = "Foreign key field " + targetPrimaryKeyField.declaringObjectName;
        // A foreign key starts without a value.
        initialise = false;
        setInitialValue(null);

        isPrimitiveJavaType = targetPrimaryKeyField.isPrimitiveJavaType;
        javaType = targetPrimaryKeyField.javaType;

        // The foreign key field is part of the primary key
        if (_forceToPrimaryKey) {
            primaryKeyField = true;
        }

        initialise(_fullyQualifiedClassName_FKBO, _targetPrimaryKeyField);
    }

    /**
     * A primitive type is swapped for its wrapper only when this field is not a primary key field,
     * so a non-key reference can hold null. targetJavaType and targetIsPrimitiveJavaType keep the
     * target's original type.
     */
    private void initialise(String _fullyQualifiedClassName_FKBO, FieldWrapper _targetPrimaryKeyField) {
        // source field is a primitive type -> internally use the wrapper class instead
        if (isPrimitiveJavaType && !isPrimaryKeyField()) {
            javaType = targetPrimaryKeyField.getWrapperClassForPrimitive();
            isPrimitiveJavaType = false;
        }
        targetFieldName = _targetPrimaryKeyField.getBOFieldName();
        targetJavaFieldName = _targetPrimaryKeyField.getBOJavaFieldName();
        targetJavaType = targetPrimaryKeyField.javaType;
        targetIsPrimitiveJavaType = targetPrimaryKeyField.isPrimitiveJavaType;

        // Overwrites the name; the private constructor has already used the target field's
        // declaringObjectName in fieldDescription.
        declaringObjectName = _fullyQualifiedClassName_FKBO;

    }


    public FieldWrapper getFieldWrapper() {
        // Created on first call and then reused for this instance.
        if (fieldWrapper == null) {
            fieldWrapper = FieldWrapper.wrapForeignKeyField(this);
        }
        return fieldWrapper;
    }

    /**
     * returns the primaryKeyField in the target Bo (the Bo which the current foreign key points to) which the current foreign key field is based on
     *
     * @return     field of the target BO which is part of the primary key which the current foreign key field points to
     */
    public Field getTargetPrimaryKeyField() {
        return targetPrimaryKeyField;
    }

    /**
     * Extra Java paths by which the same key value can be reached; never null, an empty shared
     * array when none apply.
     */
    public String[] getAliasJavaNames() {
        Relation relation = foreignKey.getRelation();

        if (relation instanceof ReferingRelation) {
            // Exact, case-sensitive match on the multiplicity text.
            if ("Many to one".equals(relation.getMultiplicity())) {
                return new String[] { relation.getJavaFieldName() + "." + getTargetPrimaryKeyField().javaFieldName };
            }
        }
        if (relation instanceof OwningRelation ) {
            if (relation.isNavigable()) {
                String prefix1 = relation.getStandardBackwardReferenceVariableName();
                String prefix2 = relation.getBackwardReferenceVariableName();
                String postfix = getTargetPrimaryKeyField().javaFieldName;
                // Equal names yield one alias, different names yield both.
                if (prefix2.equals(prefix1)) {
                    return new String[] { prefix1 + "." + postfix };
                } else {
                    return new String[] { prefix1 + "." + postfix, prefix2 + "." + postfix };
                }
            }
        }

        return emptyJavaAliasesArray;
    }

}
