package nl.quarara.jsql;

/**
 * Implicit mutation-timestamp field that every BO carries; a BO whose parent object already has
 * one shares that instance.
 */
public class TimeStampField extends Field
{
	private final static String TABLE_FIELDNAME = "RCRDMTTM";
	private final static String JAVA_FIELDNAME = "mutationTimeStamp";
	public final static String FIELDNAME = JAVA_FIELDNAME;

	/**
	 * Get a TimeStamp field instance for a BO. If BO is a subclass of a superclass
	 * containing the field, that field will be returned.
	 */
	public static TimeStampField getTimeStampField(BO bo)
	{
		// Reuse the parent's instance so subclass and superclass share one field. A same-named
		// field of another Field type is not reused.
		BO parent = bo.getParentObject();

		if (parent != null)
		{
			Field field = parent.getField(FIELDNAME);
			
			if (field != null && field instanceof TimeStampField)
				return (TimeStampField) field;
		}
		
		// No parent, or the parent has no timestamp field: a new field is declared on this BO
		// itself.
		return new TimeStampField(bo);
	}

	/**
	 * Constructs a new TimeStampField.
	 */
	private TimeStampField(BO bo)
	{
		declaringObjectName = bo.getFullyQualifiedClassName();
		fieldName = FIELDNAME;
		fieldDescription = "Time of the last mutation (in miliseconds from 1-1-1970 00:00:00)";
		javaFieldName = JAVA_FIELDNAME;
		setTableFieldName(TABLE_FIELDNAME);
		javaType = "long";
		initialise = true;
		// Starts at 0 and stays 0 until a mutation time is stored.
		initialValue = "0";
		isPrimitiveJavaType = true;
		omitDeclarationForXDEStyle = false;
		scale = 0;
		length = 18;
		hidden = "true";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nl.quarara.jsql.Field#isTimeStampField()
	 */
	public boolean isTimeStampField()
	{
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nl.quarara.jsql.Field#isPrimaryKeyField()
	 */
	public boolean isPrimaryKeyField()
	{
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nl.quarara.jsql.Field#isClassNameField()
	 */
	public boolean isClassNameField()
	{
		return false;
	}

	public String getSqlDefinitionExtension()
	{
		// The column must always hold a value; the initial value 0 gives new objects one.
		return " NOT NULL";
	}
}
