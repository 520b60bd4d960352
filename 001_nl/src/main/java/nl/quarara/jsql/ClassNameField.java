package nl.quarara.jsql;

/**
 * Reuses or builds the field that stores a persistent object's class in column CLASSID: the
 * decimal text of the hash code of its fully qualified class name, at most 11 characters.
 */
public class ClassNameField extends Field {
	private final static String TABLE_FIELDNAME = "CLASSID";
	private static final String JAVA_FIELDNAME = "className";
	public final static String FIELDNAME = "className";

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Answers the class name field of the parent object if it has one, otherwise a new one.
	 * @param bo
	 */
	public static ClassNameField getClassNameField(BO bo) {
		// Returns the parent object's className field when it is a ClassNameField, so parent and
		// child share one instance; otherwise a new one declared by bo.
		BO parent = bo.getParentObject();

		if (parent != null) {
			Field field = parent.getField(FIELDNAME);

			if (field != null && field instanceof ClassNameField)
				return (ClassNameField)field;
		}

		return new ClassNameField(bo);
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * ClassNameField constructor.
	 */
	private ClassNameField(BO bo) {
		this.declaringObjectName = bo.getFullyQualifiedClassName();
		this.fieldName           = FIELDNAME;
		this.fieldDescription    = "Fully Qualified Classname";
		this.javaFieldName       = JAVA_FIELDNAME;

		setTableFieldName(TABLE_FIELDNAME);

		this.javaType            = "String";
		this.initialise        = true;
		// Already in single quotes, so getInitialValue returns it unchanged.
		this.initialValue      = "''";
		this.isPrimitiveJavaType = false;

		this.omitDeclarationForXDEStyle = false;
		this.scale      = 0;
		this.length     = 11;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Answers whether this field is marked as the primary key or not.
	 */
	public boolean isPrimaryKeyField()	{
		// Always false, whatever primaryKeyField holds; a copy made with Field(Field) gets false
		// as well.
		return false;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns true if this field represents the package/classname of the persistent object.
	 */
	public boolean isClassNameField()	{
		return true;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Answer the SQL definition extension to use (for example, when generating the SQL for creating tables and columns).
	 */
	public String getSqlDefinitionExtension() {
		// Always NOT NULL, independent of initialise and the primary key flag.
		return " NOT NULL";
	}
}
