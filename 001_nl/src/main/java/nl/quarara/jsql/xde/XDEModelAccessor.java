/*
 * Walks a Rational XDE model through the RXE API and builds jsql XML declarations for classes
 * bound by Vegas pattern collaborations. parse opens the model inside a read action and recurses
 * from parseRootModel through parsePackage. Each package collects the simple names bound by its
 * own collaborations, then emits its matching classes. Transient classes become DependentObject
 * elements; all others become BusinessObject elements with attributes, keys, finders and
 * relations. Every element is created from the shared doc and collected under two lazily created
 * containers, which the listener is told about through parsingCompleted.
 */
package nl.quarara.jsql.xde;

import com.rational.rxe.IRXEApplication;
import com.rational.rxe.IRXEAssociation;
import com.rational.rxe.IRXEAssociationEnd;
import com.rational.rxe.IRXEAssociations;
import com.rational.rxe.IRXEAttribute;
import com.rational.rxe.IRXEAttributes;
import com.rational.rxe.IRXEBinding;
import com.rational.rxe.IRXEBindings;
import com.rational.rxe.IRXEClass;
import com.rational.rxe.IRXEClasses;
import com.rational.rxe.IRXECollaboration;
import com.rational.rxe.IRXECollaborations;
import com.rational.rxe.IRXEElement;
import com.rational.rxe.IRXEElements;
import com.rational.rxe.IRXEModel;
import com.rational.rxe.IRXEOperation;
import com.rational.rxe.IRXEOperations;
import com.rational.rxe.IRXEPackage;
import com.rational.rxe.IRXEPackages;
import com.rational.rxe.IRXEParameter;
import com.rational.rxe.IRXEParameters;
import com.rational.rxe.IRXETemplateArgument;
import com.rational.rxe.IRXETemplateArguments;
import com.rational.rxe.IRXETemplateParameter;
import com.rational.rxe.RXEApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

import nl.quarara.xde.XDEUtilities;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Extracts information from a Rational XDE Java model.
 * 
 */

public class XDEModelAccessor extends Thread {
	// if no objId property is provided we use the default!
	private static final String DEFAULT_KEY_NAME = "objId";

	/**
	 * Factory for every element and comment node built here. It is never replaced, so repeated
	 * parse calls on one instance keep adding to the same document.
	 */
	private Document doc = new DocumentImpl();

	/**
	 * Created on first use by getDependentObjects and never reset, so a second parse appends more
	 * DependentObject children to the same container.
	 */
	private Element dependentObjects = null;

	/**
	 * Created on first use by getPersistentObjects. Every BusinessObject from every package
	 * collects under this one element.
	 */
	private Element persistentObjects = null;

	/**
	 * Passed unchanged to openModel when parse runs; the constructor does not check it.
	 */
	private String modelPath = null;

	/**
	 * May be null, in which case outcomes and warnings are only printed to System.out.
	 */
	private XDEModelAccessorListener listener = null;

	// set when a class has more than one Vegas pattern binding
	private boolean multipleBindingsDetected = false;

	private HashMap vegasCandidates = null;

	/**
	 * Extracts vegas pattern declarations from the given classes.
	 */
	@SuppressWarnings("unchecked")
	public void extractVegasDeclarations(IRXEClasses allClasses, HashMap vegasCandidates) throws Exception {
		IRXEClass aClass;
		// RXE collections are 1-based, so every loop here runs from 1 to getCount inclusive with a
		// short index.
		for (short i = 1; i <= allClasses.getCount(); i++) {
			aClass = allClasses.getClassByPosition(i);
			// Matching is by simple name against keys built from this package's collaborations. A
			// class bound only by a collaboration in another package is therefore not emitted.
			if (vegasCandidates.containsKey(aClass.getName())) {

				System.out.println(" .. creating xml declaration for "
						+ XDEUtilities.getJavaFullyQualifiedName(aClass.getFullyQualifiedName()));

				// Only the exact value "transient" selects a dependent object; any other
				// persistence kind produces a business object.
				if (aClass.getPersistenceKind().equals("transient")) {
					addDependent(aClass, vegasCandidates);

				} else {
					addBusinessObject(aClass, vegasCandidates);
				}
			}
		}
	}

	/**
	 * Dependent objects get no Attributes wrapper: attribute elements go straight under
	 * DependentObject, and initial values are always suppressed by the true flag.
	 */
	private void addDependent(IRXEClass theClass, HashMap vegasCandidates) throws Exception {

		Element dependent = doc.createElement("DependentObject");
		this.getDependentObjects().appendChild(dependent);

		addCommonObjectAttributes(dependent, theClass);

		Element constructors = getConstructors(theClass, vegasCandidates);
		if (constructors != null) {
			dependent.appendChild(constructors);
		}
		addAttributes(dependent, theClass, true);
	}

	/**
	 * Children are appended in a fixed order: Creators, Attributes, then PrimaryKey or a comment,
	 * then Finders, then Relations. Optional parts are skipped when their builder returns null.
	 */
	private void addBusinessObject(IRXEClass theClass, HashMap vegasCandidates) throws Exception {

		Element businessObject = doc.createElement("BusinessObject");
		this.getPersistentObjects().appendChild(businessObject);

		addCommonObjectAttributes(businessObject, theClass);

		String description = theClass.getDescription();
		String forceNewTable = XDEUtilities.getTagValue("@force_new_table", description);

		// The tag is trimmed and compared case-insensitively: " TRUE " gives "true", while a
		// missing tag or any other text gives "false".
		if ((forceNewTable != null) && (forceNewTable.trim().toLowerCase().equals("true"))) {
			forceNewTable = "true";
		} else {
			forceNewTable = "false";
		}
		businessObject.setAttribute("force_new_table", forceNewTable.trim().toLowerCase());

		if (theClass.IsAbstract()) {
			businessObject.setAttribute("abstract", "true");
		}

		Element constructors = getConstructors(theClass, vegasCandidates);
		if (constructors != null) {
			businessObject.appendChild(constructors);
		}

		Element attributes = doc.createElement("Attributes");
		businessObject.appendChild(attributes);
		addAttributes(attributes, theClass, false);

		// An @primaryKey tag takes precedence. Otherwise a comment is recorded and an objId
		// attribute is searched for up the superclass chain. If neither is found, only the comment
		// remains.
		Element key = extractKeyFromTags(theClass);
		if (key == null) {
			businessObject.appendChild(doc.createComment("No constraint found with name 'primaryKey'"));
			key = extractKey(theClass);
		}
		if (key != null) {
			businessObject.appendChild(key);
		}

		Element finders = getFinderMethods(theClass);
		if (finders != null) {
			businessObject.appendChild(finders);
		}

		Element associations = getAssociations(theClass);
		if (associations != null) {
			businessObject.appendChild(associations);
		}
	}

	private void addCommonObjectAttributes(Element element, IRXEClass theClass) throws Exception {
		element.setAttribute("name", theClass.getName());
		element.setAttribute("package", XDEUtilities.getJavaPackageName(theClass));

		IRXEClass superClass = XDEUtilities.getSuperClass(theClass);
		// The extends attribute is left out when there is no superclass or when its Java qualified
		// name comes back empty.
		if (superClass != null) {
			String superClassFQName = XDEUtilities.getJavaFullyQualifiedName(superClass.getFullyQualifiedName());
			if (!superClassFQName.equals("")) {
				element.setAttribute("extends", superClassFQName);
			}
		}
	}

	/**
	 * Only stores its arguments; nothing touches XDE until parse runs.
	 */
	public XDEModelAccessor(String theModelPath, XDEModelAccessorListener aListener) throws IOException {
		super();
		modelPath = theModelPath;
		listener = aListener; // does not have to be supplied.
	}

	@Override
	public void run() {
		// Starting the thread parses in the background, and results reach the caller only through
		// the listener callbacks.
		parse();
	}

	/**
	 * Holding the instance monitor stops two parse calls on one accessor from interleaving their
	 * writes to doc and the containers.
	 */
	synchronized public void parse() {

		try {
			// start application
			IRXEApplication xde = new RXEApplication();
			// The read action is opened before the model and completed on both the success path
			// and the parse-failure path.
			xde.startReadAction("");

			// open given model
			IRXEModel myModel = xde.openModel(modelPath);

			// start here
			try {
				parseRootModel(myModel);
			} catch (Exception e) {
				// Closes the model and ends the read action before rethrowing, so the outer catch
				// can report the failure to the listener.
				myModel.close();
				xde.completeAction();
				throw e;
			}

			System.out.println("Parsing done...");
			if (listener != null) {
				// The warning is delivered before parsingCompleted, so the listener sees it first.
				if (multipleBindingsDetected) {
					listener
							.parsingWarning("Multiple bindings detected on some Vegas classes! See system.out window for more details.");

				}
				// The callback runs before the model is closed, so it executes while the read
				// action is still open.
				listener.parsingCompleted(this); // new document is available
			} else {
				if (multipleBindingsDetected) {
					System.out.println("Parsing completed with warnings: "
							+ "Multiple bindings detected on some Vegas classes! See system.out window for more details.");

				} else {
					// xml is lost...
					System.out.println("Parsing completed succesfull, no listener specified!");
				}
			}

			// Reached only after the listener callback has returned normally.
			myModel.close();
			xde.completeAction();

			xde = null;
			// relese memory!
			System.gc();
			// failure
		} catch (Exception e) {
			// Catches failures from starting XDE, opening the model, parsing, and any exception
			// thrown by the listener callbacks themselves.
			if (listener != null) {
				listener.parsingError(e); // notify who needs to know
			} else {
				System.out.println("Parsing failed, no listener specified! " + e.getMessage());
				e.printStackTrace();
			}
		}

	}

	/**
	 * Test method main. Same as run().
	 */
	public static void main(String[] argv) {
		try {

			String file = "d:/all_projects/xde_to_vegas/models/Test patterns.mdx";
			// With a null listener the generated XML is not handed anywhere; only status messages
			// are printed.
			XDEModelAccessor xdeMa = new XDEModelAccessor(file, null);

			// Calls parse on the current thread instead of start, so main waits for the parse to
			// finish.
			xdeMa.parse();
			System.out.println(" done!");
		} catch (Exception e) {
			System.out.print(e);
			e.printStackTrace();
		}

		// Exits the JVM explicitly after both success and failure.
		System.exit(0);
	}

	/**
	 * Builds a map from simple class name to Java qualified name. It draws on collaborations whose
	 * names start with "Vegas Dependent" or "Vegas persistent" (case-sensitive), and takes
	 * elements bound to template parameters named PersistentClass or dependent.
	 */
	@SuppressWarnings("unchecked")
	private HashMap getVegaspatternBoundClasses(IRXECollaborations collaborations) throws Exception {

		HashMap set = new HashMap();
		IRXECollaboration collaboration = null;
		for (short i = 1; i <= collaborations.getCount(); i++) {
			collaboration = collaborations.getCollaborationByPosition(i);

			if (collaboration.getName().startsWith("Vegas Dependent") || collaboration.getName().startsWith("Vegas persistent")) {

				IRXEBindings bindings = collaboration.getBindings();
				for (short b = 1; b <= bindings.getCount(); b++) {
					IRXEBinding binding = bindings.getBindingByPosition(b);
					IRXETemplateArguments tArgs = binding.getTemplateArguments();
					for (short ta = 1; ta <= tArgs.getCount(); ta++) {
						IRXETemplateArgument tArg = tArgs.getTemplateArgumentByPosition(ta);
						IRXETemplateParameter tp = tArg.getTemplateParameter();
						// Template arguments without a parameter are skipped, so the getName calls
						// never run on a null parameter.
						if (tp != null
								&& (tp.getName().equals("PersistentClass") || tp.getName().equals("dependent"))) {
							IRXEElements elms = tArg.getValueElements();
							for (short e = 1; e <= elms.getCount(); e++) {
								IRXEElement elm = elms.getElementByPosition(e);
								// A name bound twice keeps its first qualified name. The second
								// binding only prints a warning and sets the flag that later
								// triggers parsingWarning.
								if (set.containsKey(elm.getName())) {
									System.out
											.println("Warning! : "
													+ elm.getName()
													+ " has multiple Vegas pattern bindings. This may cause model inconsistencies!\n Remove duplicate Vegas pattern bindings to avoid this problem!");
									multipleBindingsDetected = true;
								} else {
									set.put(elm.getName(), XDEUtilities.getJavaFullyQualifiedName(elm
											.getFullyQualifiedName()));
								}
							} // for
						}
					}
				}
			}
		}
		return set;
	}

	private void parseRootModel(IRXEModel rootModel) throws Exception {

		// Root-level classes get an empty candidate map, so none of them can match and no
		// declarations are emitted for them.
		extractVegasDeclarations(rootModel.getClasses(), new HashMap());

		IRXEPackages pkgs = rootModel.getPackages();
		for (short i = 1; i <= pkgs.getCount(); i++) {
			IRXEPackage pkg = pkgs.getPackageByPosition(i);
			parsePackage(pkg);
		}

	}

	/**
	 * Depth-first: each package's own classes are emitted before any of its subpackages are
	 * visited.
	 */
	private void parsePackage(IRXEPackage rootPackage) throws Exception {

		extractVegasDeclarations(rootPackage.getClasses(), getVegaspatternBoundClasses(rootPackage.getCollaborations()));

		IRXEPackages pkgs = rootPackage.getPackages();
		for (short i = 1; i <= pkgs.getCount(); i++) {
			IRXEPackage pkg = pkgs.getPackageByPosition(i);

			parsePackage(pkg);
		}

	}

	/**
	 * Always returns the same element after the first call. Both add methods go through this
	 * getter, so the container exists before any child is appended.
	 */
	public Element getPersistentObjects() {
		if (persistentObjects == null) {
			persistentObjects = doc.createElement("BusinessObjects");
		}
		return persistentObjects;
	}

	public Element getDependentObjects() {
		if (dependentObjects == null) {
			dependentObjects = doc.createElement("DependentObjects");
		}
		return dependentObjects;
	}

	/**
	 * The full mapping for attributes: collection names, arrays, generic types and
	 * blob-stereotyped attributes become Object, and everything else goes through the scalar
	 * mapping.
	 */
	private String getVegasTypeExpression(IRXEAttribute attribute) throws IOException {
		// all collections and arrays are handled by jsql internaly
		// no need to know the specific collection interfaces
		String typeExpression = getVegasTypeExpression(attribute.getTypeExpression());
		// The returned string becomes an element name, so it must be a valid XML name; otherwise
		// createElement throws a DOMException. Arrays and generic types map to Object; other
		// collection names match only as exact, case-sensitive simple names.
		if (typeExpression.endsWith("]") || typeExpression.indexOf('<') >= 0
				|| typeExpression.equals("Vector") || typeExpression.equals("Collection")
				|| typeExpression.equals("HashMap") || typeExpression.equals("HashSet")
				|| typeExpression.equals("Hashtable") || typeExpression.equals("Map")
				|| typeExpression.equals("SortedMap") || typeExpression.equals("Set")
				|| typeExpression.equals("SortedSet") || typeExpression.equals("TreeMap")
				|| typeExpression.equals("TreeSet") || typeExpression.equals("WeakHashMap")
				|| typeExpression.equals("Enumeration") || typeExpression.equals("List")
				|| typeExpression.equals("ArrayList")) {
			return "Object";
			// check for blobs
		} else {
			// The stereotype test is a case-insensitive substring match, so any stereotype text
			// containing "blob" is enough.
			String stereoTypes = attribute.getStereotypesAsString(",");
			if (stereoTypes != null && stereoTypes.toLowerCase().indexOf("blob") >= 0) {
				return "Object";
			} else
				return typeExpression;
		}
	}

	/**
	 * Scalar mapping only, by exact, case-sensitive comparison. "float" maps to Amount and "long"
	 * to Numeric. "java.lang.String" and "Customer" pass through unchanged and become element
	 * names as they are.
	 */
	private String getVegasTypeExpression(String typeExpression) {
		String vegasType = typeExpression;
		if (typeExpression.equals(""))
			return "Text";

		// this mapping must be correct!!
		if (typeExpression.equals("int"))
			return "Numeric";
		if (typeExpression.equals("long"))
			return "Numeric";
		if (typeExpression.equals("double"))
			return "Numeric";
		if (typeExpression.equals("short"))
			return "Numeric";
		if (typeExpression.equals("String"))
			return "Text";
		if (typeExpression.equals("boolean"))
			return "Boolean";
		if (typeExpression.equals("float"))
			return "Amount";
		if (typeExpression.equals("BigDecimal"))
			return "Amount";
		if (typeExpression.equals("date"))
			// need checking here
			return "Date";

		return vegasType;
	}

	private Element createAttributeElement(IRXEAttribute attribute, boolean suppressInitialize) throws Exception {

		// The mapped type becomes the element's tag name, for example Numeric for an int attribute
		// or Object for a Vector.
		String vegasType = getVegasTypeExpression(attribute);

		// create single element
		Element attElm = doc.createElement(vegasType);
		attElm.setAttribute("name", attribute.getName());
		attElm.setAttribute("visibility", attribute.getVisibilityKind());

		// The check uses the trimmed default, but the untrimmed default is what gets stored.
		if (!attribute.getDefaultValue().trim().equals("") && !suppressInitialize) {
			// DateCreator.create(y,m,d) becomes y-m-d
			String defaultValue = attribute.getDefaultValue();
			// The text between the first "(" and the first ")" is split on commas, and at most
			// three pieces are joined with "-". Spaces are kept, so "DateCreator.create(a, b, c)"
			// yields "a- b- c".
			if (defaultValue.indexOf("DateCreator.create(") != -1) {
				String tokens = defaultValue.substring(defaultValue.indexOf("(") + 1, defaultValue.indexOf(")"));
				StringTokenizer st = new StringTokenizer(tokens, ",");
				StringBuffer sb = new StringBuffer();
				for (int i = 0; st.hasMoreTokens() && i < 3; i++) {
					if (sb.length() != 0) {
						sb.append("-");
					}
					sb.append(st.nextToken());
				}
				defaultValue = sb.toString();
			}

			attElm.setAttribute("initialvalue", defaultValue);
			attElm.setAttribute("initialise", "true");
		} else if (attribute.getDefaultValue().equals(" ") && !suppressInitialize) {
			// empty string on purpose
			attElm.setAttribute("initialvalue", "");
			attElm.setAttribute("initialise", "true");
		} else
			attElm.setAttribute("initialise", "false");

		// hard problem ,give max values as length so jsql wont complain
		if (attribute.getTypeExpression().equals("short")) {
			attElm.setAttribute("length", "5");
		}
		if (attribute.getTypeExpression().equals("int")) {
			attElm.setAttribute("length", "9");
		}
		if (attribute.getTypeExpression().equals("long")) {
			attElm.setAttribute("length", "18");
		}

		// Keeps the raw type for Object elements, so a "String[]" attribute becomes an Object
		// element with classname "String[]".
		if (vegasType.equals("Object")) {
			attElm.setAttribute("classname", attribute.getTypeExpression());
		}

		return attElm;

	}

	/**
	 * Attribute elements are appended directly to parent; the callers decide whether that is an
	 * Attributes wrapper or the DependentObject itself.
	 */
	private void addAttributes(Element parent, IRXEClass theClass, boolean suppressInitialize) throws Exception {

		IRXEAttributes attributes = theClass.getAttributes();
		int attributeCount = attributes.getCount();

		IRXEAttribute attribute = null;
		for (short i = 1; i <= attributeCount; i++) {
			// collection positions start by 1
			// vegas attributes are case sensitive!
			attribute = attributes.getAttributeByPosition(i);

			if (isPersistentAttribute(attribute)) {
				parent.appendChild(createAttributeElement(attribute, suppressInitialize));
			} // for each non static
		} // for each attribute
	}

	private boolean isPersistentAttribute(IRXEAttribute attribute) throws Exception {
		String scope = attribute.getOwnerScopeKind();
		// Any owner scope other than exactly "instance" excludes the attribute from attribute
		// lists and from the objId key search.
		return scope.equals("instance");
	}

	/**
	 * Recurses up the superclass chain until an instance-scope objId attribute is found or the
	 * superclass is null. If Party declares objId and Customer extends Party, Customer's key comes
	 * from Party.
	 */
	private Element extractKey(IRXEClass theClass) throws Exception {
		if (theClass == null) {
			return null;
		}

		IRXEAttributes attributes = theClass.getAttributes();
		int attributeCount = attributes.getCount();

		Element keyElement = null;

		IRXEAttribute attribute = null;
		for (short i = 1; i <= attributeCount; i++) {
			attribute = attributes.getAttributeByPosition(i);

			if (attribute.getName().equals(DEFAULT_KEY_NAME) && isPersistentAttribute(attribute)) {
				keyElement = doc.createElement("PrimaryKey");

				Element pkDefinition = doc.createElement("KeyAttribute");
				keyElement.appendChild(pkDefinition);
				pkDefinition.setAttribute("name", DEFAULT_KEY_NAME);
				break;
			}
		}

		// fall back to the superclass
		if (keyElement == null)
			keyElement = extractKey(XDEUtilities.getSuperClass(theClass));

		return keyElement;
	}

	/**
	 * Extracts composite key.
	 */
	@SuppressWarnings("unchecked")
	private Element extractKeyFromTags(IRXEClass theClass) throws Exception {
		String primaryKeys = XDEUtilities.getTagValue("@primaryKey", theClass.getDescription());
		if (primaryKeys == null) {
			return null;
		}

		Element primaryKey = doc.createElement("PrimaryKey");
		// Key names may be separated by ";", "," or spaces: "id; code" gives two KeyAttribute
		// children. A tag with no names still returns an empty PrimaryKey, which suppresses the
		// objId fallback.
		StringTokenizer keyNameTokens = new StringTokenizer(primaryKeys, ";, ");
		while (keyNameTokens.hasMoreTokens()) {
			Element keyItem = doc.createElement("KeyAttribute");
			primaryKey.appendChild(keyItem);
			keyItem.setAttribute("name", keyNameTokens.nextToken());
		}

		return primaryKey;
	}

	private Element getFinderMethods(IRXEClass theClass) throws Exception {
		IRXEOperations operations = theClass.getOperations();
		int operationCount = operations.getCount();

		if (operationCount == 0) {
			return null;
		}

		Element finders = null;
		IRXEOperation operation = null;

		for (short i = 1; i <= operationCount; i++) {
			operation = operations.getOperationByPosition(i);

			if (XDEUtilities.getTagValue("@finder", operation.getDescription()) != null) {
				if (finders == null) {
					finders = doc.createElement("Finders");
				}
				finders.appendChild(createFinderMethod(operation));
			}
		}

		return finders;
	}

	/**
	 * Shared by getFinderMethods and createQueryFinderMethods. Condition, OrderBy, Return and its
	 * attributes are all read from the operation's description tags.
	 */
	private Element createFinderMethod(IRXEOperation operation) throws Exception {

		Element finder = doc.createElement("Finder");
		finder.setAttribute("name", operation.getName());
		finder.setAttribute("visibility", operation.getVisibilityKind());

		Element arguments = getArguments(operation);
		if (arguments != null) {
			finder.appendChild(arguments);
		}

		// create condition
		String description = operation.getDescription();
		String where = XDEUtilities.getTagValue("@where", description);
		if (where != null && !where.trim().equals("")) {
			Element whereElm = doc.createElement("Condition");
			finder.appendChild(whereElm);

			// "|" splits the tag into OR groups and "&" splits each group into predicates. For "a
			// = 1 & b > 2 | c = 3", Condition holds an OR with one AND per group: {a, b} and {c}.
			// Without "|" the predicates go directly under Condition. Empty groups from "||" are
			// skipped by the tokenizer.
			StringTokenizer whereTokenizer = new StringTokenizer(where, "|");

			Element parent = whereElm;
			if (whereTokenizer.countTokens() > 1) {
				parent = doc.createElement("OR");
				whereElm.appendChild(parent);
			}
			while (whereTokenizer.hasMoreTokens()) {
				String andGroup = whereTokenizer.nextToken();
				Element and = parent == whereElm ? whereElm : (Element) parent.appendChild(doc.createElement("AND"));
				createAndPredicate(and, andGroup);
			}
		}

		// create ordering
		String order = XDEUtilities.getTagValue("@orderBy", description);
		if (order != null && !order.trim().equals("")) {
			Element orderBy = doc.createElement("OrderBy");
			finder.appendChild(orderBy);

			// Sort entries may be separated by commas, semicolons or spaces, so a sort name cannot
			// contain a space.
			StringTokenizer sortTokenizer = new StringTokenizer(order, ",; ");
			while (sortTokenizer.hasMoreTokens()) {
				String token = sortTokenizer.nextToken();

				Element orderAttr = doc.createElement("Attribute");
				orderBy.appendChild(orderAttr);

				// "a.b.desc" gives name "a.b" and order "descending", the word jsql reads. A token
				// without a dot is the name alone, with an empty order, which jsql sorts ascending.
				int dot = token.lastIndexOf(".");
				orderAttr.setAttribute("name", dot < 0 ? token : token.substring(0, dot));
				String direction = dot < 0 ? "" : token.substring(dot + 1);
				orderAttr.setAttribute("order", direction.equalsIgnoreCase("desc") ? "descending" : direction);
			}
		}

		// handle return
		Element returnElement = doc.createElement("Return");
		finder.appendChild(returnElement);
		// Return is always emitted, built from the first return parameter's type.
		IRXEParameter frp = operation.getFirstReturnParameter();

		String typeExpression = frp.getTypeExpression();
		// Uses the scalar mapping only, so a "Vector" return type produces a Vector element here,
		// not Object.
		Element returnType = doc.createElement(getVegasTypeExpression(typeExpression));
		returnElement.appendChild(returnType);

		// create allowDuplicates
		String allowDuplicates = XDEUtilities.getTagValue("@allowDuplicates", description);
		if (allowDuplicates != null && !allowDuplicates.trim().equals("")) {
			// Tag values are copied verbatim, surrounding spaces included; only the emptiness
			// check trims them.
			returnType.setAttribute("allowDuplicates", allowDuplicates);
		}

		// create maxSize
		String maxsize = XDEUtilities.getTagValue("@maxSize", description);
		if (maxsize != null && !maxsize.trim().equals("")) {
			returnType.setAttribute("maxSize", maxsize);
		}

		return finder;
	}

	/**
	 * Returns null both when the operation has no parameters and when every parameter is a return
	 * parameter.
	 */
	private Element getArguments(IRXEOperation operation) throws Exception {
		Element arguments = null;

		// get args
		IRXEParameters args = operation.getParameters();

		int argCount = args.getCount();
		if (argCount == 0) {
			return null;
		}

		// return parameters are skipped
		boolean hasArguments = false;
		arguments = doc.createElement("Arguments");

		for (short i = 1; i <= argCount; i++) {
			// positionals start by 1 next 2 ...
			IRXEParameter arg = args.getParameterByPosition(i);
			if (!arg.getParameterDirectionKind().equals("return")) {
				hasArguments = true;

				String typeExpression = getVegasTypeExpression(arg.getTypeExpression());

				// The argument element is named by its mapped type, so a String argument becomes a
				// Text element.
				Element argElement = doc.createElement(typeExpression);
				arguments.appendChild(argElement);
				argElement.setAttribute("name", arg.getName());
			}
		}

		if (hasArguments) {
			return arguments;
		} else {
			return null;
		}
	}

	/**
	 * Each "&"-separated part becomes its own Predicate under the same parent.
	 */
	private void createAndPredicate(Element parent, String andCondition) {
		StringTokenizer st = new StringTokenizer(andCondition, "&");
		while (st.hasMoreTokens()) {
			createPredicate(parent, st.nextToken());
		}
	}

	private void createPredicate(Element parent, String condition) {
		Element predicate = doc.createElement("Predicate");
		parent.appendChild(predicate);

		// Whitespace splits the predicate: "amount > 100" gives attribute amount, comparison > and
		// value 100. Tokens after the third are dropped, so a value containing spaces keeps only
		// its first word. Fewer tokens leave the later attributes unset.
		StringTokenizer st = new StringTokenizer(condition);
		int i = 0;
		while (st.hasMoreTokens() && i++ < 3) {
			switch (i) {
			case 1:
				predicate.setAttribute("attribute", st.nextToken());
				break;
			case 2:
				predicate.setAttribute("comparison", st.nextToken());
				break;
			case 3:
				predicate.setAttribute("value", st.nextToken());
				break;
			}
		}
	}

	/**
	 * Operations named exactly like the class are treated as constructors, each becoming a
	 * Creator. Returns null when there are none.
	 */
	private Element getConstructors(IRXEClass theClass, HashMap vegasCandidates) throws Exception {
		IRXEOperations operations = theClass.getOperations();
		int operationCount = operations.getCount();

		boolean hasConstructors = false;
		Element creators = doc.createElement("Creators");

		for (short i = 1; i <= operationCount; i++) {
			IRXEOperation operation = operations.getOperationByPosition(i);
			if (theClass.getName().equals(operation.getName())) {
				hasConstructors = true;
				Element creator = doc.createElement("Creator");
				creators.appendChild(creator);

				addConstructorArguments(creator, operation, vegasCandidates);
			}
		}

		if (hasConstructors) {
			return creators;
		} else {
			return null;
		}
	}

	private void addConstructorArguments(Element parent, IRXEOperation operation, HashMap vegasCandidates)
			throws Exception {
		// get args
		IRXEParameters args = operation.getParameters();

		int argCount = args.getCount();
		// return parameters are skipped
		for (short i = 1; i <= argCount; i++) {
			// positionals start by 1 next 2 ...
			IRXEParameter arg = args.getParameterByPosition(i);
			if (!arg.getParameterDirectionKind().equals("return")) {
				Element attribute = doc.createElement("CreatorArgument");
				attribute.setAttribute("name", arg.getName());

				// try to expand to fully qualified name;
				String typeExpression = arg.getTypeExpression();
				// An argument type that names a bound class is expanded, so "Address" becomes its
				// qualified name taken from the candidate map. Other types are kept verbatim and
				// are not run through the type mapping.
				if (vegasCandidates.containsKey(typeExpression)) {
					typeExpression = (String) vegasCandidates.get(typeExpression);
				}

				attribute.setAttribute("type", typeExpression);
				parent.appendChild(attribute);
			}
		}
	}

	private Element getAssociations(IRXEClass theClass) throws Exception {
		Element relations = doc.createElement("Relations");
		IRXEAssociations associations = theClass.getAssociationRelationships();

		int assCount = associations.getCount();
		boolean hasAssociations = false;
		for (short i = 1; i <= assCount; i++) {
			IRXEAssociation association = associations.getAssociationByPosition(i);
			// this is my good side
			// for now assume only one, mismatch not probable
			IRXEAssociationEnd from = association.getAssociationEnds().getAssociationEndByPosition(
					new Short("2").shortValue());
			IRXEAssociationEnd to = association.getAssociationEnds().getAssociationEndByPosition(
					new Short("1").shortValue());
			// now handle
			if (handleAssociation(theClass, from)) {
				// if no role supplied drop it
				if (to.getRole().trim().equals("")) {
					continue;
				}

				String relationElementName = "Refering";
				boolean owningRelation = false;
				// composition, or simple with a stereotype containing "owned" (case-insensitive),
				// gives an OwningRelation. Every other kind gives a RereringRelation, spelled
				// "RefersingRelation" nowhere else: the tag is "Refering" plus "Relation".
				if (association.getAssociationKind().equals("composition")) {
					relationElementName = "Owning";
					owningRelation = true;
				} else if (association.getAssociationKind().equals("simple")) {
					String stereoTypes = association.getStereotypesAsString(",");
					if (stereoTypes != null && stereoTypes.toLowerCase().indexOf("owned") != -1) {
						relationElementName = "Owning";
						owningRelation = true;
					}

				}
				Element relation = doc.createElement(relationElementName + "Relation");
				relations.appendChild(relation);
				hasAssociations = true;

				relation.setAttribute("businessObject", XDEUtilities.getJavaFullyQualifiedName(to.getElement()
						.getFullyQualifiedName()));

				// derive multiplicity
				String multiplicity = "";
				// Only owning relations can start with "One to", and only when this side's
				// multiplicity is empty or ends in "1". An owning relation from "1" to "0..*"
				// gives "One to many"; a referring relation to "0..1" gives "Many to one".
				if (owningRelation && (from.getMultiplicity().equals("") || from.getMultiplicity().endsWith("1"))) {
					multiplicity += "One to ";
				} else {
					multiplicity += "Many to ";
				}

				if (to.getMultiplicity().equals("") || to.getMultiplicity().endsWith("1")) {
					multiplicity += "one";
				} else {
					multiplicity += "many";
				}
				relation.setAttribute("multiplicity", multiplicity);

				// name of relation which is key in DD and forward reference
				// variable
				String name = to.getRole();
				relation.setAttribute("name", name);

				if (owningRelation) {
					// name of owning relation
					// back reference variable from owning class to owned class
					String brName = null;
					// The back-reference name is this side's role capitalised, so "order" becomes
					// "Order". Without that role it is the far role capitalised plus "Owner", so
					// "lines" becomes "LinesOwner".
					if (!from.getRole().trim().equals(""))
						brName = from.getRole().substring(0, 1).toUpperCase() + from.getRole().substring(1);
					else
						brName = to.getRole().substring(0, 1).toUpperCase() + to.getRole().substring(1) + "Owner";

					relation.setAttribute("name_backward_reference_variable", brName);
					relation.setAttribute("navigable", "true");

					// create deletion policy
					String description = association.getDescription();
					String deletionPolicy = XDEUtilities.getTagValue("@deletionPolicy", description);
					// Only a trimmed, case-insensitive "cascade" gives Cascade; a missing tag or
					// anything else gives Restrict.
					if (deletionPolicy != null && deletionPolicy.trim().toLowerCase().equals("cascade")) {
						relation.setAttribute("deletion_policy", "Cascade");
					} else {
						relation.setAttribute("deletion_policy", "Restrict");
					}

					// create detachable
					String detachable = XDEUtilities.getTagValue("@detachable", description);
					// Same rule as the deletion policy: only a trimmed, case-insensitive "true"
					// marks the relation detachable.
					if (detachable != null && detachable.trim().toLowerCase().equals("true")) {
						relation.setAttribute("detachable", "true");
					} else {
						relation.setAttribute("detachable", "false");
					}
				}

				// Query finders are nested inside the relation element, not under the class's
				// Finders element.
				createQueryFinderMethods(theClass, association, relation);
			}
		}
		if (hasAssociations) {
			return relations;
		} else {
			return null;
		}
	}

	private boolean handleAssociation(IRXEClass theClass, IRXEAssociationEnd from) throws Exception {

		// A missing end or end element prints a warning and makes the association unhandled,
		// returning false.
		if (from == null || from.getElement() == null) {
			System.out.println("WARNING!! duplicate or corrupt relation on class " + (theClass.getName())
					+ ". Relation ignored by JSQL!");
			return false;
		}

		// Compares simple names only, so a class with the same name in another package also counts
		// as this side.
		return from.getElement().getName().equals(theClass.getName());
	}

	/**
	 * Creates query finder methods for the operations tagged with the role of
	 * the association.
	 */
	private void createQueryFinderMethods(IRXEClass theClass, IRXEAssociation association, Element relation)
			throws Exception {
		// get direction of query finder
		IRXEAssociationEnd to = association.getAssociationEnds().getAssociationEndByPosition(
				new Short("1").shortValue());
		IRXEAssociationEnd from = association.getAssociationEnds().getAssociationEndByPosition(
				new Short("2").shortValue());

		// do not generate twice
		if (!handleAssociation(theClass, from)) {
			return;
		}

		IRXEOperations operations = theClass.getOperations();
		int operationCount = operations.getCount();
		IRXEOperation operation = null;
		for (short i = 1; i <= operationCount; i++) {
			operation = operations.getOperationByPosition(i);

			String queryAssociation = XDEUtilities.getTagValue("@query", operation.getDescription());
			// The @query value must equal the far-side role exactly, with no trimming. An
			// operation tagged with both @finder and a matching @query produces a Finder in both
			// places.
			if (queryAssociation != null && queryAssociation.equals(to.getRole())) {
				relation.appendChild(createFinderMethod(operation));
			}
		}
	}
}
