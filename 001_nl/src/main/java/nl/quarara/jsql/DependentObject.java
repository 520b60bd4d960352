/*
 * Models a dependent object declared by a DOM element of a Model, deriving its name, package,
 * fully qualified class name and fields from element attributes and caching each on first use.
 * Fields come from walking the extends chain from the topmost ancestor down to this element and
 * merging each level's child elements, turned into Field instances, through ModelHelper. A static
 * map keyed by fully qualified class name lets getDependentObject hand out one instance per name
 * until clearCache empties it. Descendants are found by scanning all dependent objects of the
 * model and matching each one's parent by class name, recursively.
 */
package nl.quarara.jsql;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import nl.quarara.jeelog.Log;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DependentObject	{
	private String _name;
	private String _description;
	private String _extends;
	private String _fqClassName;
	private String _package;
	private String _publicType;
	private Field  []_fields;

	private Element _element;
	private Model   _model;

	/**
	 * Static, so it is shared by every Model: two models declaring the same fully qualified name
	 * get the same instance until clearCache is called.
	 */
	private static HashMap<String, DependentObject> dependentObjects = new HashMap<String, DependentObject>();
	
	/**
	 * These three caches are filled on first request and never reset, so later changes to the
	 * model do not show in them.
	 */
	private DependentObject[] descendents;
	private DependentObject[] descendentsAndSelf;
	private Set descendentsSet;

	////////////////////////////////////////////////////////////////////////////
	/**
	 * DependentObject constructor.
	 */
	public DependentObject(Element element, Model model)	{
		super();

		_element = element;
		_model   = model;
	}

	/**
	 * Builds a new instance only to compute the key; once a name is stored, every later call
	 * returns that first instance, whatever element or model is passed.
	 */
	public static DependentObject getDependentObject(Element element, Model model) {
		DependentObject dpo = new DependentObject(element, model);
		if (!dependentObjects.containsKey(dpo.getFullyQualifiedClassName())) {
			dependentObjects.put(dpo.getFullyQualifiedClassName(), dpo);
		}
		return dependentObjects.get(dpo.getFullyQualifiedClassName());
	}
	
	public static void clearCache() {
		dependentObjects.clear();
	}

	public Model getModel() {
		return _model;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Answer the name of this DependentObject, normalized for Java.
	 */
	public String getName()	{
		// DOM getAttribute gives an empty string for a missing attribute, so the name is then
		// whatever normalizeNameForJava makes of "".
		if (_name == null) {
			_name = ModelHelper.normalizeNameForJava(_element.getAttribute("name"));
		}

		return _name;
	}

	/**
	 * Applies per-use overrides from elm to the cached fields in place, so every later getFields
	 * call sees the changed values.
	 */
	public void initialise(Element elm) {
		Field[] fields = getFields();

		for (int x = 0; x < fields.length; x++) {
			String init = elm.getAttribute("initialise_" + fields[x].fieldName);
			// && binds tighter than ||: "true" forces initialise on, "false" forces it off, and
			// any other value (including absent, which is "") keeps the field's current setting.
			fields[x].initialise = fields[x].initialise && !init.equals("false") || init.equals("true");

			if (fields[x].initialise) {
				String initialValue = elm.getAttribute("initial_value_" + fields[x].fieldName);

				// A blank override leaves the field's existing initial value untouched.
				if (initialValue != null && !initialValue.trim().equals("")) {
					fields[x].setInitialValue(initialValue);
				}

			}
		}
	}

	/**
	 * Nullable only when no field is initialised; an object with no fields at all counts as
	 * nullable.
	 */
	public boolean isNullable() {
		Field[] fields = getFields();

		for (int x = 0; x < fields.length; x++) {
			if (fields[x].initialise) {
				return false;
			}
		}

		return true;
	}

	public Element getElement()
	{
		return _element;
	}

	public String getDescription()
	{
		if (_description == null)
			_description = _element.getAttribute("description");

		return _description;
	}

	/**
	 * Returns the fully qualified class name (package + class name).
	 */
	public String getFullyQualifiedClassName()
	{
		// An empty package adds no dot: package "" and name Address give "Address", package "a.b"
		// gives "a.b.Address".
		if (_fqClassName == null) {
			_fqClassName = getPackage();
			_fqClassName += (getPackage().equals("") ? "" : ".");
			_fqClassName += getName();
		}

		return _fqClassName;
	}

	public String getPublicType()
	{
		return getName();
	}

	/**
	 * Resolution order is the element's trimmed package attribute, then the model's dependent
	 * objects package, then the model's base package; all three empty leaves "".
	 */
	public String getPackage()	{
		if (_package == null) {
			//try to load the package from the element
			_package = _element.getAttribute("package").trim();

			// fallback to the model's dependent objects package
			if (_package.equals("")) {
				_package = _model.getDependentObjectsPackage();
			}

			//fallback to global package
			if (_package.equals("")) {
				_package = _model.getBasePackage();
			}
		}

		return _package;
	}

	/**
	 * Recurses into the parent first, so ancestors' elements come first and this element last: C
	 * extends B extends A yields [A, B, C]. An extends equal to the object's own name is ignored.
	 */
	protected Vector buildElementStack(Vector vector) {
		if (vector == null) {
			vector = new Vector();
		}

		// Get the extends attribute
		String parentName = this._element.getAttribute("extends");

		if (!parentName.equals("") && !parentName.equals(getName())) {
			// parent found A.K.A. "extends"

			// Get the parent DependentObject
			DependentObject parent = this._model.getDependentObject(_element.getAttribute("extends"));

			// A missing parent is only logged; the chain stops there but this element is still
			// added below.
			if (parent == null) {
				//this is an error, we should not be here when a "extends" is set and no element found
				Log.info("Field extends of DependentObject " + getName() + " refers to non existing DependentObject!");
			} else {
				// Call the parent 
				vector = parent.buildElementStack(vector);
			}
		}

		// Added after the recursive call so each element follows all of its ancestors in the
		// stack.
		vector.add(_element);

		return vector;
	}

	/**
	 * Computed once; field order is ancestors' fields first, each level in document order, as
	 * combined by ModelHelper.merge.
	 */
	public Field[] getFields() {
		if (_fields == null) {
			// Recursive!

			 _fields = new Field[0];

			Iterator it = this.buildElementStack(null).iterator();

			while (it.hasNext()) {
				_fields = ModelHelper.merge(_fields, createFields((Element) it.next()));
			}
		}

		return _fields;
	}

	private Field[] createFields(Element _elm) {
		Element []attributes = ModelHelper.getChildElementsArray(_elm);
		// Collects fields in a Vector and copies them to a typed array, keeping document order.
		Vector   vf          = new Vector();
		int      fi          = 0;

		for (int x = 0; x < attributes.length; x++) {
			// Creators and Descendants children are not attributes; every other child element becomes a field.
			if (attributes[x].getNodeName().equals("Creators") || attributes[x].getNodeName().equals("Descendants")) {
				continue;
			}
			
			vf.add(createAttributeField(attributes[x]));
		}

		Field []fields = new Field[vf.size()];

		for (int x = 0; x < vf.size(); x++) {
			fields[x] = (Field)vf.get(x);
		}

		return fields;
	}

	/**
	 * Maps one child element to a Field; its node name, together with the length and decimals
	 * attributes, determines Java type, length and scale through ModelHelper.
	 */
	private Field createAttributeField(final Element attribute) {
		Field field = new Field();

		// Uses the unqualified name, whereas ClassNameField uses the fully qualified one.
		field.declaringObjectName = getName();
		field.fieldName           = attribute.getAttribute("name");
		field.textKey        	= _model.getTextKey(attribute, "textkey",      "");
		field.textKeyShort  	= _model.getTextKey(attribute, "textkey_short", "-short");
		field.vegasType 		= ModelHelper.getVegasType(attribute);
		field.textKeyDescription = _model.getTextKey(attribute, "textkey_description", "-description");
		field.javaFieldName       = ModelHelper.convertToJavaFieldName(field.fieldName);
		field.fieldDescription    = ModelHelper.getFieldDescription(attribute.getAttribute("description"), field.fieldName);
		field.setTableFieldName(ModelHelper.getTableFieldName(attribute.getAttribute("column_extension"), field.fieldName));
		field.setInitialValue    (attribute.getAttribute("initialvalue"));
		// Boolean attributes count as true only for the exact text "true"; "TRUE" or an absent
		// attribute gives false.
		field.initialise         = attribute.getAttribute("initialise").equals("true");
		field.supressFormat      = attribute.getAttribute("supress_format").equals("true");
		field.numbersOnly        = attribute.getAttribute("numbers_only").equals("true");
		field.javaType 			= ModelHelper.getJavaType(attribute.getNodeName(), attribute.getAttribute("length"), attribute.getAttribute("decimals"));
		field.setClassName        (attribute.getAttribute("classname"));
		// A child element named Object marks a reference field, for which Field.getJavaType
		// answers the classname attribute instead of javaType.
		field.objectField        = attribute.getNodeName().equals("Object");
		field.length 			= ModelHelper.getLength(attribute.getNodeName(), attribute.getAttribute("length"), attribute.getAttribute("decimals"));
		field.scale      		= ModelHelper.getScale (attribute.getNodeName(), attribute.getAttribute("length"), attribute.getAttribute("decimals"));
		// Must follow the javaType assignment, since it is derived from it.
		field.isPrimitiveJavaType = ModelHelper.getIsPrimitiveJavaType(field.javaType);
		field.scramble           = attribute.getAttribute("scramble").equals("true");
		
		field.trim 				= attribute.getAttribute("trim");
		// Runs after the other assignments so the field passed to ModelHelper is otherwise
		// complete.
		field.trimBeforeWrite 	= ModelHelper.trimBeforeWrite(field, _model.trimTextFieldsBeforeWrite());
		field.trimAfterRead 	= ModelHelper.trimAfterRead(field, _model.trimTextFieldsAfterRead());

		if (Log.debug())
			ModelHelper.print(field);

		return field;
	}

	/**
	 * Answer the parent DependentObject, null if no parent.
	 * The parent is found through the extends attribute or an enclosing Descendants element.
	 */
	public DependentObject getParentObject()
	{
		// Get the extends attribute
		String extends_ = this._element.getAttribute("extends");

		// An extends naming the object itself is treated as no extends, matching
		// buildElementStack.
		if (!extends_.equals("") && !extends_.equals(getName())) {
			// parent found A.K.A. "extends"

			return _model.getDependentObject(extends_);
		} else {
			// NO extends, try to get parent node (A.K.A. "Descendants")
			Node parentNode = _element.getParentNode();

			// Without extends, an element nested as DependentObject > Descendants > this element
			// has the enclosing DependentObject as parent; the parent is built fresh, not taken
			// from the static cache, and equal class names give null.
			if (   parentNode.getNodeName().equals("Descendants")
				&& parentNode.getParentNode().getNodeName().equals("DependentObject")) {
				// This object is inside a DependentObject so is a descendent of it

				// Get the parent
				DependentObject parent = new DependentObject((Element)parentNode.getParentNode(), _model);

				//check if it is still there and that it is really the parent:
				if (   parent == null
					|| parent.getFullyQualifiedClassName().equals(getFullyQualifiedClassName()))
					return null;
				else
					return parent;
			} else {
				// No parent
				return null;
			}
		}
	}

	/**
	 * Cached after the first call; each object whose parent has this class name is added together
	 * with all of its own descendants.
	 */
	public Set getDescendentObjectsAsSet() {
		if (descendentsSet == null) {
			descendentsSet = new HashSet();
			DependentObject[] dos = getModel().getDependentObjectArray();
			for (int x = 0; x < dos.length; x++) {
				// getParentObject returns a fresh instance, so parents are compared by class name.
				DependentObject parent = dos[x].getParentObject();
				if (parent != null && parent.getFullyQualifiedClassName().equals(getFullyQualifiedClassName())) {
					descendentsSet.add(dos[x]);
					descendentsSet.addAll(dos[x].getDescendentObjectsAsSet());
				}
			}
		}
		return descendentsSet;
	}

	/**
	 * Element order follows HashSet iteration, not declaration order.
	 */
	public DependentObject[] getDescendentObjects() {
		if (descendents == null) {
			Set set = getDescendentObjectsAsSet();
			descendents = (DependentObject[]) set.toArray(new DependentObject[set.size()]);
		} 

		return descendents;
	}
	
	/**
	 * Index 0 is always this object, followed by the descendants in set iteration order, so the
	 * length is descendant count plus one.
	 */
	public DependentObject[] getSelfAndDescendentObjects() {
		if (descendentsAndSelf == null) {
			Set set = getDescendentObjectsAsSet();
			descendentsAndSelf = new DependentObject[set.size()+1];
			int x = 0;
			descendentsAndSelf[x++] = this;
			// x advances in the loop header after each store, continuing from 1.
			for (Iterator it = set.iterator(); it.hasNext(); x++) {
				descendentsAndSelf[x] = (DependentObject)it.next();
			}
		}
		
		return descendentsAndSelf;
	}	
}
