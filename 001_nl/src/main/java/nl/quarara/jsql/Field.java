/*
 * Describes one persistent attribute for code and SQL generation: its Java and column names, Java
 * type, length and scale, flags such as primary key, object id, class name and object reference,
 * and its declared initial value. Generators read it through helpers that produce Java source
 * fragments (getter and setter names, boxing and unboxing expressions, initial value expressions)
 * and SQL fragments (quoted defaults, column length, NOT NULL). Subclasses override the flag
 * queries, and the copy constructor reads those queries rather than the fields, so a copy of, for
 * example, a ClassNameField keeps its class name flag.
 */
package nl.quarara.jsql;

import nl.quarara.util.Scrambler;

public class Field {
	/**
	 * The copy constructor copies these array references, so a copy shares the same Option and
	 * Validator arrays as its source.
	 */
	private Option[] options;
	private Validator[] validators;
	public String declaringObjectName;
	public String fieldName;
	public String fieldDescription = "";
	public String javaFieldName;
	private String tableFieldName;
	public String javaType;
	private String className;
	public boolean initialise;
	public boolean supressFormat;
	public boolean numbersOnly;
	public boolean isPrimitiveJavaType;
	public boolean omitDeclarationForXDEStyle = false;
	private boolean userDeclaredField = false;
	private boolean userDeclaredTableFieldName = false;
	protected String initialValue;
	protected int scale;
	protected int length;
	/**
	 * Lazily cached answer of isNumeric as "true" or "false"; null until first asked, and copied
	 * as is by the copy constructor.
	 */
	private String isNumeric;

	protected boolean primaryKeyField = false;
	protected boolean classNameField = false;
	protected boolean objectField = false;
	private boolean objIdField = false;
	private boolean timeStampField = false;
	/**
	 * Compared against the exact text "true"; includeInDataBean excludes a user declared field
	 * only when hidden equals "true".
	 */
	protected String hidden = "";
	protected String readOnly = "";
	protected String mandatory = "";
	protected String _case = "";
	protected boolean scramble = false;

	protected String textKey;
	protected String textKeyShort;
	protected String textKeyDescription;

	protected String vegasType;
	protected String trim;
	protected boolean trimBeforeWrite;
	protected boolean trimAfterRead;

	public Field() {
		super();
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * @param isPrimaryKeyField
	 *            boolean
	 */
	public Field(boolean isPrimaryKeyField) {
		this();
		this.primaryKeyField = isPrimaryKeyField;
	}

	/**
	 * Copies everything from field first, then overrides only the primary key flag.
	 */
	public Field(Field field, boolean isPrimaryKeyField) {
		this(field);
		this.primaryKeyField = isPrimaryKeyField;
	}

	/**
	 * The three explicit flags replace the copied ones; the timestamp flag stays as copied from
	 * the source.
	 */
	public Field(Field field, boolean isPrimaryKeyField, boolean isObjIdField, boolean isClassNameField) {
		this(field);
		primaryKeyField = isPrimaryKeyField;
		objIdField = isObjIdField;
		classNameField = isClassNameField;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Copy constructor.
	 */
	public Field(Field field) {
		this();

		this.declaringObjectName = field.declaringObjectName;
		this.fieldName = field.fieldName;
		this.fieldDescription = field.fieldDescription;
		this.javaFieldName = field.javaFieldName;
		this.tableFieldName = field.tableFieldName;
		this.javaType = field.javaType;
		this.initialise = field.initialise;
		this.supressFormat = field.supressFormat;
		this.numbersOnly = field.numbersOnly;
		this.isPrimitiveJavaType = field.isPrimitiveJavaType;
		this.omitDeclarationForXDEStyle = field.omitDeclarationForXDEStyle;
		this.initialValue = field.initialValue;
		this.scale = field.scale;
		this.length = field.length;
		this.isNumeric = field.isNumeric;
		// Reads the query methods instead of the fields so overrides in subclasses such as
		// ClassNameField are carried into the copy.
		this.primaryKeyField = field.isPrimaryKeyField();
		this.objIdField = field.isObjIdKeyField();
		this.timeStampField = field.isTimeStampField();
		this.classNameField = field.isClassNameField();
		this.objectField = field.isObjectField();
		this.className = field.getClassName();
		this.userDeclaredField = field.isUserDeclaredField();		
		this.userDeclaredTableFieldName = field.isUserDeclaredTableFieldName();
		this.hidden = field.hidden;
		this.readOnly = field.readOnly;
		this.mandatory = field.mandatory;
		this._case = field._case;

		this.scramble = field.scramble;

		this.textKey = field.textKey;
		this.textKeyShort = field.textKeyShort;
		this.textKeyDescription = field.textKeyDescription;
		this.vegasType = field.vegasType;
		this.validators = field.validators;
		this.options = field.options;
		this.trim = field.trim;
		this.trimBeforeWrite = field.trimBeforeWrite;
		this.trimAfterRead = field.trimAfterRead;
	}

	/**
	 * The scramble flag has effect only on String fields; on an int field it is ignored here and
	 * in the column length.
	 */
	public boolean scramble() {
		return scramble && "String".equals(javaType);
	}

	public int getTableColumnLength() {
		return getTableColumnLength(false);
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Get the column length; scrambled String fields take two extra positions.
	 */
	public int getTableColumnLength(boolean check) {
		int _length;

		// Scrambled String columns get two extra positions: a length of 11 becomes 13.
		if (scramble()) {
			_length = this.length + 2;
		} else {
			_length = this.length;
		}

		return _length;
	}

	public int getTableColumnScale() {
		return this.scale;
	}

	public String getClassName() {
		return className;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Answer whether this field represents an object field or not.
	 */
	public boolean isObjectField() {
		return objectField;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Answers whether this field is marked as the primary key or not.
	 */
	public boolean isPrimaryKeyField() {
		return primaryKeyField;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns true if this field represents the id of the persistent object.
	 */
	public boolean isObjIdKeyField() {
		return objIdField;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * @return boolean
	 */
	public boolean isTimeStampField() {
		return timeStampField;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns true if this field represents the package/classname of the persistent object.
	 */
	public boolean isClassNameField() {
		return classNameField;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Makes the passed input a java wrapper class for a primitive if applicable.
	 * @param value java.lang.String
	 */
	public String wrapPrimitive(String value) {
		return wrapPrimitive(javaType, value);
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Makes the passed input a java primitive for a wrapper class if applicable.
	 * @param value java.lang.String
	 */
	public String unwrapPrimitive(String value) {
		return unwrapPrimitive(javaType, value);
	}

	public void setInitialValue(String value) {
		initialValue = value;
	}

	public String getInitialValueAsDeclared() {
		return this.initialValue;
	}

	///////////////////////////////////////////////////////////////////////////////////
	/** 
	 * Answer the SQL definition extension to use (for example, when generating the SQL for creating tables and columns).
	 */
	public String getSqlDefinitionExtension() {
		// NOT NULL when the field is initialised or is the primary key; an uninitialised non-key
		// field gets no extension.
		return !this.initialise && !isPrimaryKeyField() ? "" : " NOT NULL";
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Get the initial value, wrapped in single quotes unless it is numeric or already quoted.
	 */
	public String getInitialValue() {
		// Requires a non-null initial value. Traces: a value of two double quotes gives '', "abc"
		// gives 'abc', 'x' is kept, 12.5 parses as a float and stays bare, abc becomes 'abc'.
		StringBuffer buffer = new StringBuffer();

		if (initialValue.equals("\"\"")) {
			return "''";
		} else {
			if (initialValue.startsWith("\"") && initialValue.endsWith("\"")) {
				// Replace the double quotes with single quotes
				return "'" + initialValue.substring(1, initialValue.length() - 1) + "'";
			}
		}

		// Any value not both starting and ending with a single quote is a candidate for quoting.
		boolean mustWrapInQuotes = !initialValue.startsWith("'") || !initialValue.endsWith("'");

		if (mustWrapInQuotes) {
			try {
				// Anything Float.parseFloat accepts, such as 12, 1e3, 1f or NaN, is left unquoted.
				Float.parseFloat(initialValue);
				mustWrapInQuotes = false;
			} catch (Exception pe) {
				// value is not a float/int/whatever
			}
		}

		if (mustWrapInQuotes) {
			buffer.append("'");
		}

		buffer.append(initialValue);

		if (mustWrapInQuotes) {
			buffer.append("'");
		}

		return buffer.toString();
	}

	public String getWrapperClassForPrimitive() {
		return getWrapperClassForPrimitive(javaType);
	}

	public boolean isNumeric() {
		if (isNumeric == null) {
			// Only short, int, long, double, float, BigDecimal and BigInteger count as numeric;
			// char and boolean do not. Requires a non-null javaType.
			if (!javaType.equals("short") && !javaType.equals("int") && !javaType.equals("long") && !javaType.equals("double")
					&& !javaType.equals("float") && !javaType.equals("BigDecimal") && !javaType.equals("BigInteger")) {
				isNumeric = "false";
			} else {
				isNumeric = "true";
			}
		}

		return isNumeric.equals("true");
	}

	/**
	 * Returns a Java source expression, not a value: ("int", "x") gives "new Integer(x)";
	 * non-primitive types return the value unchanged.
	 */
	public static String wrapPrimitive(String type, String value) {
		if (type.equals("boolean"))
			value = "new Boolean(" + value + ")";
		else if (type.equals("char"))
			value = "new Character(" + value + ")";
		else if (type.equals("short"))
			value = "new Short(" + value + ")";
		else if (type.equals("int"))
			value = "new Integer(" + value + ")";
		else if (type.equals("long"))
			value = "new Long(" + value + ")";
		else if (type.equals("double"))
			value = "new Double(" + value + ")";
		else if (type.equals("float"))
			value = "new Float(" + value + ")";

		return value;
	}

	/**
	 * Appends the unboxing call to the source text: ("int", "v") gives "v.intValue()"; other types
	 * leave it unchanged.
	 */
	public static String unwrapPrimitive(String type, String value) {
		if (type.equals("boolean"))
			value += ".booleanValue()";
		else if (type.equals("char"))
			value += ".charValue()";
		else if (type.equals("short"))
			value += ".shortValue()";
		else if (type.equals("int"))
			value += ".intValue()";
		else if (type.equals("long"))
			value += ".longValue()";
		else if (type.equals("double"))
			value += ".doubleValue()";
		else if (type.equals("float"))
			value += ".floatValue()";

		return value;
	}

	/**
	 * Non-primitive types come back unchanged, so "String" yields "String".
	 */
	public static String getWrapperClassForPrimitive(String type) {
		if (type.equals("boolean"))
			return "Boolean";
		else if (type.equals("char"))
			return "Character";
		else if (type.equals("short"))
			return "Short";
		else if (type.equals("int"))
			return "Integer";
		else if (type.equals("long"))
			return "Long";
		else if (type.equals("double"))
			return "Double";
		else if (type.equals("float"))
			return "Float";

		return type;
	}

	/**
	 * Answer the Java source expression for the initial value of this field.
	 */
	public String appendInitialValue() {
		// With initialise set and a value, Strings are double-quoted (scrambled first when
		// flagged) and Date, Time and Timestamp wrap the value in valueOf. BigDecimal with scale 2
		// and value 1.5 gives (new BigDecimal ("1.5")).setScale(2 , BigDecimal.ROUND_HALF_EVEN).
		// Types not listed, such as short or double, fall through to "null".
		if (this.initialise) {
			if (!this.initialValue.equals("")) {
				if (this.javaType.equals("String")) {
					if (this.scramble)
						return " \"" + nl.quarara.util.Scrambler.scramble(this.initialValue) + "\"";
					else
						return " \"" + this.initialValue + "\"";
				} else {
					if (this.javaType.equals("int"))
						return this.initialValue;
					else if (this.javaType.equals("long"))
						return this.initialValue;
					else if (this.javaType.equals("Date"))
						return " java.sql.Date.valueOf(\"" + this.initialValue + "\")";
					else if (this.javaType.equals("Time"))
						return " java.sql.Time.valueOf(\"" + this.initialValue + "\")";
					else if (this.javaType.equals("Timestamp"))
						return " java.sql.Timestamp.valueOf(\"" + this.initialValue + "\")";
					else if (this.javaType.equals("BigDecimal"))
						return " (new BigDecimal (\"" + this.initialValue + "\")).setScale(" + scale + " , BigDecimal.ROUND_HALF_EVEN) ";
					else if (this.javaType.equals("boolean"))
						return " " + this.initialValue;
				}
			} else if (this.javaType.equals("String")) {
				// An empty String initial value is still scrambled when the flag is set, so the
				// stored text is the scrambled form of "".
				if (this.scramble)
					return " " + '\"' + Scrambler.scramble("") + '\"';
				else
					return " \"\"";
			} else {
				// Initialised with an empty value: zero numbers, the DateHelper zero dates, a zero
				// BigDecimal at the field's scale, and true for boolean.
				if (this.javaType.equals("int"))
					return " 0";
				else if (this.javaType.equals("long"))
					return " 0";
				else if (this.javaType.equals("Date"))
					return " DateHelper.zeroDate";
				else if (this.javaType.equals("Time"))
					return " DateHelper.zeroTime";
				else if (this.javaType.equals("Timestamp"))
					return " DateHelper.zeroTimestamp";
				else if (this.javaType.equals("BigDecimal"))
					return " new BigDecimal (\"0.00\").setScale(" + scale + " , BigDecimal.ROUND_HALF_EVEN)";
				else if (this.javaType.equals("boolean"))
					return " true";
			}
		} else if (this.javaType.equals("int"))
			return " 0";
		else if (this.javaType.equals("long"))
			return " 0";
		else if (this.javaType.equals("boolean"))
			return " false";

		return "null";
	}

	public String getGetMethodName() {
		// Capitalises only the first letter: amount gives getAmount.
		return "get" + makeValidMethodName(javaFieldName);
	}

	public String getSetMethodName() {
		return "set" + makeValidMethodName(javaFieldName);
	}

	public String getDeclaringClassName() {
		// Strips any package prefix: a.b.Address gives Address; a name without a dot is returned
		// whole.
		int dotLoc = declaringObjectName.lastIndexOf('.');
		if (dotLoc < 0)
			return declaringObjectName;
		else
			return declaringObjectName.substring(dotLoc + 1);
	}

	public String getGetMethodName(boolean vegasStyle) {
		return getMethodName("get", vegasStyle);
	}

	public String getSetMethodName(boolean vegasStyle) {
		return getMethodName("set", vegasStyle);
	}

	/**
	 * Returns the getter or setter name for this field.
	 * @return java.lang.String
	 * @param prefix
	 *            java.lang.String
	 */
	private String getMethodName(String prefix, boolean vegasStyle) {
		String methodName = prefix + makeValidMethodName(javaFieldName);

		// Vegas style appends _Impl except for the object id field: amount gives getAmount_Impl,
		// but the id getter keeps its plain name.
		if (vegasStyle && !objIdField) {
			methodName += "_Impl";
		}
		return methodName;
	}

	/**
	 * Makes the name of the field valid for a java method.
	 */
	public static String makeValidMethodName(String name) {
		// Null, empty and already capitalised names are returned as is; x gives X.
		if (name == null || name.equals("") || Character.isUpperCase(name.charAt(0)))
			return name;
		else
			return name.substring(0, 1).toUpperCase() + (name.length() > 1 ? name.substring(1) : "");
	}

	/**
	 * @return java.lang.String
	 */
	public String getTableFieldName() {
		return tableFieldName;
	}
	
	/**
	 * @param tableFieldName java.lang.String
	 */
	public void setTableFieldName(String tableFieldName)
	{
		this.tableFieldName = tableFieldName;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * Answers whether the field is included in the data bean: a user declared field that is not hidden,
	 * or a dependent object field.
	 * @return boolean
	 */
	public boolean includeInDataBean() {
		// Parsed as (user declared and not hidden) or DependentObjectField, so a
		// DependentObjectField is included whatever its flags.
		return this.isUserDeclaredField() && !"true".equals(hidden) || this instanceof DependentObjectField;
	}

	public boolean isUserDeclaredField() {
		return userDeclaredField;
	}

	public void setUserDeclaredField(boolean b) {
		userDeclaredField = b;
	}

	public boolean isUserDeclaredTableFieldName() {
		return userDeclaredTableFieldName;
	}

	public void setUserDeclaredTableFieldName(boolean b) {
		userDeclaredTableFieldName = b;
	}

	public String getJavaType() {
		// A DependentObjectField answers its dependent object's public type, which is that
		// object's name; object fields answer className; all others answer javaType.
		if (this instanceof nl.quarara.jsql.DependentObjectField)
			return ((nl.quarara.jsql.DependentObjectField) this).getDependentObject().getPublicType();
		else
			return isObjectField() ? getClassName() : this.javaType;
	}

	public String getTextKey() {
		return textKey;
	}

	public String getTextKeyShort() {
		return textKeyShort;
	}

	public String getTextKeyDescription() {
		return textKeyDescription;
	}

	public String getVegasType() {
		return vegasType;
	}

	public Validator[] getValidators() {
		return validators;
	}
	
	public Option[] getOptions() {
		return options;
	}
	
	public String getDefaultValue() {
		final String initialValue = getInitialValueAsDeclared();
		// Answers the raw declared value, unquoted, or null when it is null or empty.
		return initialValue == null || initialValue.length() == 0 ? null : initialValue;
	}
	
	public void setOptions(Option[] options) {
		this.options = options;
	}
	
	public void setValidators(Validator[] validators) {
		this.validators = validators;
	}
}
