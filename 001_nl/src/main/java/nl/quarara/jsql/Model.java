/*
 * Loads an XML application model, merges in the BusinessObject and DependentObject definitions of
 * every model it imports directly or transitively, and exposes the merged document as object views
 * and generation settings. Construction runs initialise. It copies the document, calls
 * updateImportCollection to fill the per-thread import map, and appends each imported object
 * element marked active="false". It then qualifies creator argument types. Accessors such as
 * getBusinessObjectMap, getRelations and the XPath getters compute from doc on first use and keep
 * the result in fields. The builder, the model cache, the base directory and the import map are
 * static, so every instance shares them.
 */
package nl.quarara.jsql;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import nl.quarara.jeelog.Log;
import nl.quarara.util.XPathHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents the entire Model. Reads the XML file that describes the model.
 * Also keeps track of which model files were imported
 * to avoid having the same model file imported more then once.
 */
public class Model {

	/**
	 * Gates the path-tracing log calls in resolvePath.
	 */
	private static boolean debug = false;

	/**
	 * Maps an XPath expression to its cached String or Boolean result in one map, so an expression
	 * must be used with only one of getCachedXPathString or getCachedXPathTest, since each casts
	 * the cached value to its own type.
	 */
	private HashMap attributeCache = new HashMap();

	/** The basic OR mapper types (without any extras that require configuration). */
	static final String[] types =  { "Text", "Numeric", "Date", "Time", "Timestamp", "Amount", "Boolean" };
	/**
	 * Holds the same seven names as types for set lookups; the static block below fills it when
	 * the class loads.
	 */
	static HashSet predefinedTypes = new HashSet();

	static {
		for (int x = 0; x < types.length; x++) {
			predefinedTypes.add(types[x]);
		}
	}

	/**
	 * Shared factory behind getDocumentBuider; the static block configures it once as
	 * non-validating and namespace-unaware.
	 */
	private static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
	static {
		documentBuilderFactory.setValidating(false);
		documentBuilderFactory.setNamespaceAware(false);
		disableExternalEntities(documentBuilderFactory);
	}
	/**
	 * Created on first use by getDocumentBuider and then reused by every instance and thread;
	 * stays null while creation fails.
	 */
	private static DocumentBuilder documentBuilder;
	/**
	 * Gives each thread its own map from normalized model path to parsed import Document, or null
	 * when loading failed. A child thread inherits its parent's value, which without a childValue
	 * override is the same HashMap object.
	 */
	private static InheritableThreadLocal importsMap = new InheritableThreadLocal() {

		protected Object initialValue(){
			return new HashMap();
		}

	};

	/**
	 * Maps a Document to the Model built from it; only getInstance reads and writes it.
	 */
	private static HashMap cachedModels = new HashMap();

	/**
	 * Merged document returned by initialise; stays null when the File constructor caught an
	 * exception.
	 */
	private Document doc;
	/**
	 * Milliseconds of the last initialise or getInterval call.
	 */
	private long time = 0l;

	/**
	 * Keyed by fully qualified class name; filled by getBusinessObjectMap, addBusinessObject and
	 * getBusinessObject.
	 */
	private HashMap businessObjects = new HashMap();
	private Element[] businessObjectElements;
	private Element[] dependentObjectElements;
	private Element[] viewElements;

	private ArrayList relations;
	private Relation relationArray[];

	private DependentObject dosArray[];

	private View viewArray[];

	private Set dosSet;
	private Set viewsSet;

	/**
	 * Caches short type name to package-qualified name for qualifyTypeName; names that could not
	 * be qualified are not stored and are searched again each time.
	 */
	private Hashtable qualifiedNames = new Hashtable();

	/**
	 * Creates a Model object containing all model related information of jsql models.
	 * @param model File object
	 */
	public Model(File model) {
		// Uses its own factory with the same settings as the shared one. Any failure is logged and
		// swallowed, so the object is still returned with doc null.
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			factory.setNamespaceAware(false);
			disableExternalEntities(factory);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document d = builder.parse(model);
			doc = initialise(d);
		} catch (ParserConfigurationException e) {
			Log.error("The underlying parser does not support the requested features.");
			if (Log.debug()) e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			Log.error("Error occurred obtaining Document Builder Factory.");
			if (Log.debug()) e.printStackTrace();
		} catch (Exception e) {
			Log.error(e.getMessage());
			if (Log.debug()) e.printStackTrace();
		}
	}

	/**
	 * Creates a Model object containing all model related information of jsql models.
	 * @param _doc valid XML document that contains an ApplicationModel element
	 */
	public Model(Document _doc) {
		// A null document is rejected at once, whereas the File constructor only logs its
		// failures.
		if (_doc == null) {
			Log.error("Document null!!");
			throw new RuntimeException("Document null!!");
		}
		doc = initialise(_doc);
	}

	// Keeps parsers from resolving external entities; features a parser does not support are skipped.
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			Log.error(e.getMessage());
		}
	}

	// Avoids that the application model gets built very often for the same Document.
	public static Model getInstance(Document doc) {
		// getInterval both measures and resets time, so a cached model is rebuilt only after more
		// than 2000 ms without a request. For example, a build at t=0 followed by requests at 1500
		// and 3000 gives intervals of 1500 each, so the model is reused both times. A rebuild runs
		// initialise again, which refreshes this thread's import map.
		Model model = (Model)cachedModels.get(doc);
		if (model == null || model.getInterval() > 2000) {
			model = new Model(doc);
			cachedModels.put(doc, model);
		}
		return model;
	}

	private static DocumentBuilder getDocumentBuider() {
		// If creating the builder throws, the error is logged and null is returned, and the next
		// call tries again.
		if (documentBuilder == null) {
			try {
				documentBuilder = documentBuilderFactory.newDocumentBuilder();
			} catch (Exception e) {
				Log.error(e);
			}
		}
		return documentBuilder;
	}

	/**
	 * Combines the model with the model(s) imported by its import elements.
	 * @param _doc valid XML document that contains an ApplicationModel element
	 * @return combined document
	 */
	public Document initialise(Document _doc) {
		// Probably better to use a deep clone here instead of appending and importing the document element
		Document document = getDocumentBuider().newDocument();
		// importNode with deep=true copies the whole tree into a new document, so the appends and
		// attribute changes below leave the caller's Document unchanged.
		document.appendChild(document.importNode(_doc.getDocumentElement(), true));
		// Must run before getImports so the thread's map holds exactly this model's transitive
		// imports and no leftovers from an earlier model.
		updateImportCollection(document);
		HashMap importDocuments = getImports();
		Iterator it = importDocuments.values().iterator();
		while (it.hasNext()) {
			Document id = (Document)it.next();
			// Null values are imports that could not be found or parsed; they contribute nothing.
			if (id == null) continue;
			// Package of the import's ClassData, used when its BusinessObjects or DependentObjects
			// element has no package attribute.
			String fromBasePackage = XPathHelper.getString(id, "ApplicationModel/GenerationData/ClassData/@package");
			Element fromBOs = (Element)XPathHelper.getNode(id, "ApplicationModel/BusinessObjects");
			Element toBOs = (Element)XPathHelper.getNode(document, "ApplicationModel/BusinessObjects");
			// Created on demand so imported objects have a container even when this model declares
			// none.
			if (toBOs == null) {
				toBOs = (Element)document.getDocumentElement().appendChild(document.createElement("BusinessObjects"));
			}
			if (fromBOs != null) {
				String _package = fromBOs.getAttribute("package");
				// DOM getAttribute returns "" for an absent attribute, hence the comparison with
				// "" rather than null.
				if (_package.equals("")) {
					_package = fromBasePackage;
				}
				// The package and inactive marks are written into the cached import Document
				// itself, before the copy is taken at the append.
				Element[] bos = ModelHelper.getChildElementsArray(fromBOs, "BusinessObject");
				for (int y = 0; y < bos.length; y++) {
					// If BusinessObject does not have it's own package attribute, use the one to the BusinessObjects (BOs) element
					updateImportedElement(bos[y], _package, "BusinessObject");
					// Also marks nested BusinessObject elements. Under standard XPath a leading //
					// searches from the import's root, so every BusinessObject in that import
					// receives the fallback package and active="false".
					NodeList nl = XPathHelper.getNodeList(bos[y], "//BusinessObject");
					updateImportedElement(nl, _package, "BusinessObject");
					toBOs.appendChild(document.importNode(bos[y], true));
				}
			}
			Element fromDOs = (Element)XPathHelper.getNode(id, "ApplicationModel/DependentObjects");
			Element toDOs = (Element)XPathHelper.getNode(document, "ApplicationModel/DependentObjects");
			if (toDOs == null) {
				toDOs = (Element)document.getDocumentElement().appendChild(document.createElement("DependentObjects"));
			}
			if (fromDOs != null) {
				String _package = fromDOs.getAttribute("package");
				if (_package.equals("")) {
					_package = fromBasePackage;
				}
				Element[] dos = ModelHelper.getChildElementsArray(fromDOs, "DependentObject");
				for (int y = 0; y < dos.length; y++) {
					updateImportedElement(dos[y], _package, "DependentObject");
					NodeList nl = XPathHelper.getNodeList(dos[y], "//DependentObject");
					updateImportedElement(nl, _package, "DependentObject");
					toDOs.appendChild(document.importNode(dos[y], true));
				}
			}
		}
		// Runs after merging so CreatorArgument types can be qualified against imported objects as
		// well.
		document = enhanceArgumentTypes(document);
		// Stamps the build time that getInterval and getInstance measure against.
		time = System.currentTimeMillis();
		return document;
	}

	// Marks imported elements as inactive and gives them the package when they have none of their own.
	private void updateImportedElement(Object e, String _package, String tagName) {
		// A NodeList is walked item by item, and any other type is ignored. An object that is both
		// a Node and a NodeList is treated as a single node because Node is tested first.
		if (e instanceof Node) {
			updateImportedElement((Node)e, _package, tagName);
		} else if (e instanceof NodeList){
			NodeList nl = (NodeList)e;
			for (int i = 0; i < nl.getLength(); i++) {
				updateImportedElement(nl.item(i), _package, tagName);
			}
		}

	}

	private void updateImportedElement(Node node, String _package, String tagName) {
		// Acts only on elements with the given tag name. A non-blank package is kept, but active
		// is set to false in every case.
		if (node instanceof Element && node.getNodeName().equals(tagName)) {
			Element element = (Element)node;
			if (element.getAttribute("package").trim().equals("")) {
				element.setAttribute("package", _package);
			}
			element.setAttribute("active", "false");
		}
	}

	/**
	 * Leaves boolean, Boolean, String, Date, int, Integer, long, Long, double, Double, short and
	 * Short untouched and passes every other CreatorArgument type to qualifyTypeName. For example,
	 * type="Customer" with a BusinessObject named Customer in package com.example becomes
	 * "com.example.Customer".
	 */
	private Document enhanceArgumentTypes(Document document) {
		NodeList nl = XPathHelper.getNodeList(document, "//CreatorArgument");
		for (int x = 0; x < nl.getLength(); x++) {
			Element arg = (Element)nl.item(x);
			String type = arg.getAttribute("type");
			if (type.equals("boolean") || type.equals("Boolean")) {
				// should be added for completion
			} else if (type.equals("String")) {
				// should be added for completion
			} else if (type.equals("Date")) {
				// should be added for completion
			} else if (type.equals("int") || type.equals("Integer")) {
				// should be added for completion
			} else if (type.equals("long") || type.equals("Long")) {
				// should be added for completion
			} else if (type.equals("double") || type.equals("Double")) {
				// should be added for completion
			} else if (type.equals("short") || type.equals("Short")) {
				// should be added for completion
			} else {
				arg.setAttribute("type", qualifyTypeName(document, type));
			}
		}
		return document;
	}

	private String qualifyTypeName(Document document, String type) {
		// A dot after the first character counts as already qualified; ".Foo" has its dot at index
		// 0 and is still looked up.
		if (type.indexOf('.') > 0) {
			return type;
		}
		if (qualifiedNames.containsKey(type)) {
			return (String) qualifiedNames.get(type);
		}
		// BusinessObjects are searched before DependentObjects, and the first element with a
		// matching name attribute supplies the package.
		String packageName = determinePackageName(document, type, "//BusinessObject");
		if (packageName == null) {
			packageName = determinePackageName(document, type, "//DependentObject");
		}
		// A type matching no object is returned unchanged and not cached.
		if (packageName == null) {
			return type;
		}
		String qType = packageName + "." + type;
		qualifiedNames.put(type, qType);
		return qType;
	}

	private static String determinePackageName(Document document,
			String type, String xpath) {
		// Linear scan in document order that returns the package of the first element whose name
		// equals type, or null if none match.
		NodeList nl = XPathHelper.getNodeList(document, xpath);
		for (int x = 0; x < nl.getLength(); x++) {
			Element arg = (Element)nl.item(x);
			if (arg.getAttribute("name").equals(type)) {
				return arg.getAttribute("package");
			}
		}
		return null;
	}
	/**
	 * Maintains list of current imports. Avoids importing the same model twice.
	 * @param _doc is a Document with Element with the tagname import
	 */
	public static void updateImportCollection(Document _doc) {
		// importSet collects every model path reached in this walk; documentSet records whose
		// imports were already scanned, keyed by path.
		Set importSet = new HashSet();
		Set documentSet = new HashSet();
		// The root model is registered under "" so it cannot be rescanned as an import.
		updateImportCollection(_doc, importSet, documentSet, "");
		// import set should now contain all the files to import and be complete in itself

		// now remove items form imporDocuments that are not in importSet (may be existing imports)
		HashMap importDocuments = getImports();
		// Every path added to importSet is either already a key or is put into the map during the
		// walk, so a larger map means stale keys. For example, if an earlier model imported a, b
		// and c and this one imports only a, then 3 > 1 and b and c are removed.
		if (importDocuments.size() > importSet.size()) { // There are probably elements to remove from importDocuments
			// Keys are collected first and removed afterwards, because removing while iterating
			// the key set would throw ConcurrentModificationException.
			ArrayList removableEntrys = new ArrayList();
			Iterator it = importDocuments.keySet().iterator();
			while (it.hasNext()) {
				String model = (String)it.next();
				if (!importSet.contains(model)) {
					removableEntrys.add(model);
				}
			}
			for (int x = 0; x < removableEntrys.size(); x++) {
				importDocuments.remove(removableEntrys.get(x));
			}
		}
	}

	/**
	 * Recursive method that maintains list of current imports. Avoids importing the same model twice.
	 * @param _doc is a Document with Element with the tagname import
	 * @param importSet is a Set with the model attribute values of the Element import in the Document _doc
	 */
	public static void updateImportCollection(Document _doc, Set importSet, Set documentSet, String _model) {
		// Each document's imports are scanned at most once per walk, so cyclic imports such as a →
		// b → a terminate.
		if (documentSet.contains(_model)) {
			return;
		}
		documentSet.add(_model);
		HashMap importDocuments = getImports();
		// getElementsByTagName finds Import elements at any depth of the document.
		Element [] imports = ModelHelper.getElementArray(_doc.getElementsByTagName("Import"));
		for (int x = 0; x < imports.length; x++) {
			String model = imports[x].getAttribute("model");
			// Normalizes separators so the same file written with either slash maps to one key in
			// importSet and the import map.
			model=model.replace('\\', '/');
			if (!importSet.contains(model)) {
				importSet.add(model);
				// A path already in the map from an earlier call is not reloaded, but its own
				// imports are scanned again.
				if (!importDocuments.containsKey(model)) {
					Document importDocument = null;
					// i is the position of ".jar" when an entry path follows it. For
					// "lib/models.jar/model/app.xml", i=10, so the jar is substring(0, 14) =
					// "lib/models.jar" and the entry is substring(15) = "model/app.xml".
					int i = Math.max(model.indexOf(".jar/"), model.indexOf(".jar\\"));
					InputStream inputStream = null;
					JarFile jarFile = null;
					try {
						if (i < 0) { //model is a JAR file itself or is on the filesystem or classpath
							// When only a jar is named, the entry to read comes from the main
							// manifest attribute "ApplicationModel".
							if(model.trim().endsWith(".jar")){ // the jar file itself is referenced, without a filename inside of it behind the slash
								String manifestKey="ApplicationModel";
								// The jar is kept in jarFile so it is closed after its stream has
								// been parsed.
								JarFile jfile=jarFile=new JarFile(resolvePath(model.trim()));
								if (jfile==null) {
									Log.error("Could not find jar file with model to import: "+model);
								}else{
									Manifest manifest=jfile.getManifest();
									if (manifest==null) {
										Log.error("Jar file "+model+" does not contain manifest");
									}else{
										String modelFile=jfile.getManifest().getMainAttributes().getValue(new Attributes.Name(manifestKey));
										if (modelFile==null || modelFile.trim().equals("")) {
											Log.error("Manifest in jarfile "+model+" does not contain entry: "+manifestKey);
										}else{
											inputStream = jfile.getInputStream(jfile.getEntry(modelFile));
										}
									}
								}
							} else {
								// A plain path is resolved against base first, and the raw path is
								// tried as a class loader resource if no such file exists.
								File file = resolvePath(model);
								if (file.exists()) {
									inputStream = new FileInputStream(file);
								} else {
									inputStream = Model.class.getClassLoader().getResourceAsStream(model);
								}
							}
						} else { //model is contained in JAR file
							JarFile jfile = jarFile = new JarFile(resolvePath(model.substring(0, i + 4)));
							inputStream = jfile.getInputStream(jfile.getEntry(model.substring(i + 5)));
						}
					} catch (Exception e) {
						Log.error("Could not find file " + model.substring(i + 5) + " in JAR file " + model.substring(0, i + 4) + "!");
						e.printStackTrace();
					}

					// Any failure above leaves inputStream null; that case is logged here and the
					// path is still recorded below with a null document.
					if (inputStream == null) {
						Log.error("Could not find model to import: " + model + "! See previous messages");
					} else {
						// Parses with the shared builder; the finally block closes the stream
						// whether parsing succeeded or not.
						try {
							importDocument = getDocumentBuider().parse(inputStream);
						} catch (Exception e) {
							Log.error(e);
							Log.error("Could not parse import model " + model + "! See previous messages");
						} finally {
							try {
								inputStream.close();
							} catch (Exception e) {
								Log.error(e);
							}
						}
					}
					// The jar is closed only after the stream read from it has been parsed and
					// closed.
					if (jarFile != null) {
						try {
							jarFile.close();
						} catch (Exception e) {
							Log.error(e);
						}
					}
					// A null result is stored too, so later walks find the key and do not retry
					// it; the else-if branch below skips null entries.
					importDocuments.put(model, importDocument);
					if (importDocument != null) { // Import own import elements
						// Recurses with this model's path so its own imports join importSet and
						// are loaded the same way.
						updateImportCollection(importDocument, importSet, documentSet, model);
					}
				} else if (importDocuments.get(model) != null) { // Import own import elements of an earlier import
					updateImportCollection((Document)importDocuments.get(model), importSet, documentSet, model);
				}
			}
		}
	}

	/**
	 * Resolves import path
	 * @param path string
	 * @return File object
	 */
	public static File resolvePath(String path){
		// An absolute or working-directory-relative path wins. Otherwise the path is taken
		// relative to base, and that File is returned even if it does not exist, leaving callers
		// to check.
		File file = new File(path);
		if (debug) Log.debug(base.getPath());
		if (file.exists()) {
			return file;
		}
		if (debug) Log.debug(path);
		if (base != null) {
			file = new File(base.getPath(), path);
		}
		if (debug) Log.debug(file.getPath());
		return file;
	}

	/**
	 * Returns this thread's map, created empty by initialValue on first access.
	 */
	public static HashMap getImports() {
		return (HashMap)importsMap.get();
	}

	/**
	 * Adds a trailing dot to a non-empty package so a class name can be appended: "com.example"
	 * becomes "com.example.", while "" stays "".
	 */
	private String getPackagePrefix(String packageName) {
		String packagePrefix = packageName;
		if (!packagePrefix.equals("")) {
			packagePrefix = packagePrefix + ".";
		}
		return packagePrefix;
	}

	public String getBasePackagePrefix() {
		return getPackagePrefix(getBasePackage());
	}

	public String getJSQLPackage() {
		return "nl.quarara.jsql";
	}

	/**
	 * The getters below read ClassData and container attributes through the cache, so each XPath
	 * runs against doc at most once per model while it yields a non-null value.
	 */
	public String getApplicationName() {
		return getCachedXPathString("/ApplicationModel/GenerationData/ClassData/@application_name");
	}

	public String getBasePackage() {
		return getCachedXPathString("/ApplicationModel/GenerationData/ClassData/@package");
	}

	public String getStyle() {
		return getCachedXPathString("/ApplicationModel/GenerationData/ClassData/@style");
	}

	public String getTargetIDE() {
		return getCachedXPathString("/ApplicationModel/GenerationData/ClassData/@target_IDE");
	}

	/**
	 * These predicates are true only when the attribute holds exactly the quoted value; a missing
	 * attribute gives false.
	 */
	public boolean styleIsVegasXDE() {
		return getCachedXPathTest("/ApplicationModel/GenerationData/ClassData[@style='Vegas XDE']");
	}

	public String getLoggingStyle() {
		return getCachedXPathString("/ApplicationModel/GenerationData/ClassData/@logging");
	}

	public boolean loggingIsStandard() {
		return getCachedXPathTest("/ApplicationModel/GenerationData/ClassData[@logging='standard']");
	}

	public boolean loggingIsJeeLog() {
		return getCachedXPathTest("/ApplicationModel/GenerationData/ClassData[@logging='jeelog']");
	}

	public boolean loggingIsCommonsLogging() {
		return getCachedXPathTest("/ApplicationModel/GenerationData/ClassData[@logging='commons-logging']");
	}


	public String getOptimisticLockingStyle() {
		return getCachedXPathString("/ApplicationModel/GenerationData/ClassData/@optimistic_locking");
	}

	public boolean optimisticLockingIsOff() {
		return getCachedXPathTest("/ApplicationModel/GenerationData/ClassData[@optimistic_locking='off']");
	}

	public boolean optimisticLockingIsCompareRecord() {
		return getCachedXPathTest("/ApplicationModel/GenerationData/ClassData[@optimistic_locking='compare_record']");
	}

	public boolean optimisticLockingIsCompareTimeStamp() {
		return getCachedXPathTest("/ApplicationModel/GenerationData/ClassData[@optimistic_locking='compare_timestamp']");
	}

	/**
	 * Defaults to true; only an explicit auto_update='false' turns it off. addFindOrCreateMethods
	 * follows the same rule.
	 */
	public boolean isAutoUpdate() {
		return !getCachedXPathTest("/ApplicationModel/GenerationData/ClassData[@auto_update='false']");
	}

	public String getDefaultTextKeyPrefix() {
		return getCachedXPathString("/ApplicationModel/GenerationData/ClassData/@default_textkey_prefix");
	}

	/**
	 * trim_texts "yes" enables trimming in both directions, and "after read" enables only this
	 * one.
	 */
	public boolean trimTextFieldsAfterRead() {
		if ("yes".equals(getCachedXPathString("/ApplicationModel/GenerationData/ClassData/@trim_texts")))
			return true;
		else if ("after read".equals(getCachedXPathString("/ApplicationModel/GenerationData/ClassData/@trim_texts")))
			return true;
		else
			return false;
	}

	/**
	 * trim_texts "yes" or "before write" enables trimming before write; "after read" does not.
	 */
	public boolean trimTextFieldsBeforeWrite() {
		if ("yes".equals(getCachedXPathString("/ApplicationModel/GenerationData/ClassData/@trim_texts")))
			return true;
		else if ("before write".equals(getCachedXPathString("/ApplicationModel/GenerationData/ClassData/@trim_texts")))
			return true;
		else
			return false;
	}


	public boolean implementVegasInterfaces() {
		return getCachedXPathTest("/ApplicationModel/GenerationData/ClassData[@implement_vegas_interfaces='true']");
	}

	public boolean addFindOrCreateMethods() {
		return !getCachedXPathTest("/ApplicationModel/GenerationData/ClassData[@generate_findOrCreate_methods='false']");
	}

	public boolean addDataBeansSupport() {
		return getCachedXPathTest("/ApplicationModel/GenerationData/ClassData[@databeans_support='true']");
	}

	public boolean addGeneralUpdateSupport() {
		return getCachedXPathTest("/ApplicationModel/GenerationData/ClassData[@general_update_support='true']");
	}

	public boolean addGeneralDeleteSupport() {
		return getCachedXPathTest("/ApplicationModel/GenerationData/ClassData[@general_delete_support='true']");
	}

	public boolean addGeneralQuerySupport() {
		return getCachedXPathTest("/ApplicationModel/GenerationData/ClassData[@general_query_support='true']");
	}

	public String getBusinessObjectsPackage() {
		return getCachedXPathString("/ApplicationModel/BusinessObjects/@package");
	}

	public String getDependentObjectsPackage() {
		return getCachedXPathString("/ApplicationModel/DependentObjects/@package");
	}

	public boolean applyTempFixForFAC() {
		return getCachedXPathTest("/ApplicationModel/GenerationData/ClassData[@apply_temp_fac_fix='true']");
	}

	/**
	 * A null result is stored as null and therefore looked up again on the next call.
	 */
	private String getCachedXPathString(String xPathExpression) {
		String value = (String)attributeCache.get(xPathExpression);
		if (value == null) {
			value = XPathHelper.getString(doc, xPathExpression);
			attributeCache.put(xPathExpression, value);
		}
		return value;
	}

	private boolean getCachedXPathTest(String xPathExpression) {
		Boolean value = (Boolean)attributeCache.get(xPathExpression);
		if (value == null) {
			// Boxed so that a missing map entry (null) can be told apart from a cached false.
			value = new Boolean(XPathHelper.test(doc, xPathExpression));
			attributeCache.put(xPathExpression, value);
		}
		return value;
	}

	/**
	 * On a miss, addBusinessObject scans doc by short name and registers any matches; if the name
	 * is still absent afterwards, an exception is thrown.
	 */
	public BO getBusinessObjectByFullyQulifiedClassName(String fullyQualifiedClassName) throws Exception{
		Map bosMap = getBusinessObjectMap();
		if (!bosMap.containsKey(fullyQualifiedClassName)) {
			// Currently this code can get in if imported documents contain classes that reference each other
			addBusinessObject(fullyQualifiedClassName);
			if (!bosMap.containsKey(fullyQualifiedClassName)) {
				throw new Exception("BusinessObject "+fullyQualifiedClassName+" not found!");
			}
		}
		return (BO)bosMap.get(fullyQualifiedClassName);
	}

	/**
	 * The list is built once from doc and reused by getRelations.
	 */
	private ArrayList getRelationArrayList() {
		if (relations == null) {
			createArrayListWithRelationObjects();
		}
		return relations;
	}

	public Relation[] getRelations() {
		// The array snapshot is taken once and returned to every caller afterwards.
		if (relationArray == null) {
			ArrayList list = getRelationArrayList();
			relationArray = (Relation[])(list.toArray(new Relation[list.size()]));
		}
		return relationArray;
	}

	/**
	 * A null from or to becomes a null array, which means no filter on that end.
	 */
	public Relation[] getRelationSubset(BO from, BO to, String multiplicity, Class _class) {
		return getRelationSubset(from == null ? null : new BO[]{from}, to == null ? null : new BO[]{to}, multiplicity, _class);
	}

	/**
	 * Filters by exact runtime class (getClass() ==, so subclasses do not match), by equal
	 * multiplicity and by membership of the from and to objects. Null or empty arrays and null
	 * arguments accept everything, so getRelationSubset(null, null, null, null) returns all
	 * relations.
	 */
	public Relation[] getRelationSubset(BO[] from, BO[] to, String multiplicity, Class _class) {
		Relation[] all_relations = getRelations();
		ArrayList al = new ArrayList();
		for (int x = 0; x < all_relations.length; x++) {
			if (
					(_class == null || all_relations[x].getClass() == _class) &&
					(multiplicity == null || all_relations[x].getMultiplicity().equals(multiplicity))) {
				if (
						(from == null || from.length == 0 || arrayContainsObject(from, all_relations[x].getFromBusinessObject())) &&
						(to == null || to.length == 0 || arrayContainsObject(to, all_relations[x].getToBusinessObject()))) {
					al.add(all_relations[x]);
				}
			}
		}
		return (Relation[])al.toArray(new Relation[al.size()]);
	}

	/**
	 * Compares with BO.equals; a null array or object throws IllegalArgumentException instead of
	 * returning false.
	 */
	public static boolean arrayContainsObject(BO[] array, BO object) {
		if (array == null) throw new IllegalArgumentException("BusinessObject[] array null!!");
		if (object == null) throw new IllegalArgumentException("BusinessObject object null!!");
		for (int i = 0; i < array.length; i++) {
			if (object.equals(array[i])) {
				return true;
			}
		}
		return false;
	}

	public boolean isDependentObject(String fullyQualifiedClassName) {
		DependentObject _do = getDependentObject_Internal(fullyQualifiedClassName);
		return _do != null;
	}

	public DependentObject getDependentObject(String fullyQualifiedClassName) {
		DependentObject _do = getDependentObject_Internal(fullyQualifiedClassName);
		if (_do == null) {
			Log.error("Reference to non exising DependentObject: "+fullyQualifiedClassName);
		}
		return _do;
	}

	/**
	 * Builds a DependentObject for each element with the short name and returns the first whose
	 * qualified name matches. If none matches and an unqualified name was passed, the last one
	 * built is returned, or null if there were none. For example, "Address" defined in two
	 * packages logs an error and returns the second; "com.example.Address" with no match returns
	 * null.
	 */
	private DependentObject getDependentObject_Internal(String fullyQualifiedClassName) {
		String name = ModelHelper.getUnqualifiedName(fullyQualifiedClassName);
		Element[] elements = ModelHelper.getElementArray(XPathHelper.getNodeList(doc, "//DependentObject[@name='"+name+"']"));
		DependentObject _do = null;
		for (int x = 0; x < elements.length; x++) {
			_do = new DependentObject(elements[x], this);
			if (_do.getFullyQualifiedClassName().equals(fullyQualifiedClassName)) {
				return _do;
			}
		}
		if (elements.length > 1) {
			Log.error("Found more then on DependentObject with name "+name+". Either give DependentObjects unique names, or use valid fully qualfied references!!");
		}
		if (name.equals(fullyQualifiedClassName)) {
			return _do;
		} else {
			return null;
		}
	}

	public Set getDependentObjectSet() {
		// Rebuilt whenever the set is empty, so a model without DependentObjects repeats the scan
		// on every call; the element array itself is cached.
		if (dosSet == null || dosSet.isEmpty()) {
			Element[] doe = getDependentObjectElements();
			if (dosSet == null) {
				dosSet = new HashSet();
			}
			for (int x = 0; x < doe.length; x++) {
				DependentObject _do = DependentObject.getDependentObject(doe[x], this);
				dosSet.add(_do);
			}
		}
		return dosSet;
	}

	public DependentObject[] getDependentObjectArray() {
		// Snapshot taken once from the set; the element order follows HashSet iteration, not
		// document order.
		if (dosArray == null) {
			Set set = getDependentObjectSet();
			dosArray = (DependentObject[])set.toArray(new DependentObject[set.size()]);
		}
		return dosArray;
	}

	public Set getViewSet() {
		if (viewsSet == null || viewsSet.isEmpty()) {
			Element[] ve = getViewElements();
			if (viewsSet == null) {
				viewsSet = new HashSet();
			}
			for ( int x = 0; x < ve.length; x++ ) {
				View v = new View(ve[ x ], this);
				viewsSet.add(v);
			}
		}
		return viewsSet;
	}

	public View[] getViewArray() {
		if (viewArray == null) {
			Set set = getViewSet();
			viewArray = (View[])set.toArray(new View[set.size()]);
		}
		return viewArray;
	}

	public BO getBusinessObject(Element element) {
		// Returns the instance already registered under the same qualified name, if any, so
		// callers share one BO per class name.
		BO bo = new BO(element, this);
		if (bo != null) {
			HashMap map = getBusinessObjectMap();
			if (!map.containsKey(bo.getFullyQualifiedClassName())) {
				map.put(bo.getFullyQualifiedClassName(), bo);
				return bo;
			} else {
				return (BO)map.get(bo.getFullyQualifiedClassName());
			}
		} else {
			return null;
		}
	}

	/**
	 * Registers every element with the given short name, keeping entries that are already present.
	 */
	protected void addBusinessObject(String fullyQualifiedClassName) {
		String name = ModelHelper.getUnqualifiedName(fullyQualifiedClassName);
		Element[] elements = ModelHelper.getElementArray(XPathHelper.getNodeList(doc, "//BusinessObject[@name='"+name+"']"));
		for (int x = 0; x < elements.length; x++) {
			BO bo = new BO(elements[x], this);
			if (!businessObjects.containsKey(bo.getFullyQualifiedClassName())) {
				businessObjects.put(bo.getFullyQualifiedClassName(), bo);
			}
		}
	}

	public java.util.HashMap getBusinessObjectMap() {
		// The full scan runs only while the map is empty.
		if (businessObjects == null || businessObjects.isEmpty()) {
			Element[] boe = getBusinessObjectElements();
			if (businessObjects == null) {
				businessObjects = new HashMap();
			}
			for (int x = 0; x < boe.length; x++) {
				BO bo = new BO(boe[x], this);
				// put overwrites, so in this scan a later element with the same qualified name
				// replaces an earlier one, unlike getBusinessObject and addBusinessObject, which
				// keep the first.
				businessObjects.put(bo.getFullyQualifiedClassName(), bo);
			}
		}
		return businessObjects;
	}

	public Collection getBusinessObjectCollection() {
		return getBusinessObjectMap().values();
	}

	public BO[] getBusinessObjectArray() {
		// Builds a new array on each call from the current map values.
		Collection col = getBusinessObjectCollection();
		return (BO[])col.toArray(new BO[col.size()]);
	}

	protected Element[] getBusinessObjectElements() {
		// Cached on first use; getElementsByTagName includes the imported elements marked
		// inactive.
		if (businessObjectElements == null) {
			businessObjectElements = ModelHelper.getElementArray(doc.getElementsByTagName("BusinessObject"));
		}
		return businessObjectElements;
	}

	protected Element[] getDependentObjectElements() {
		if (dependentObjectElements == null) {
			dependentObjectElements = ModelHelper.getElementArray(doc.getElementsByTagName("DependentObject"));
		}
		return dependentObjectElements;
	}

	protected Element[] getViewElements() {
		if (viewElements == null) {
			viewElements = ModelHelper.getElementArray(doc.getElementsByTagName("View"));
		}
		return viewElements;
	}

	private void createArrayListWithRelationObjects() {
		// Every child element of any Relations element becomes one entry through
		// Relation.createRelation.
		NodeList nl = XPathHelper.getNodeList(doc, "//Relations/*");
		relations = new ArrayList();
		for (int x = 0; x < nl.getLength(); x++) {
			Relation relation = Relation.createRelation((Element)nl.item(x), this);
			relations.add(relation);
		}
	}

	/**
	 * Checks if the model contains conflicting definitions
	 * @return true if model does not contains conflicting definitions
	 */
	public boolean isValidModel() {
		// Keeps checking after a violation so that every problem is logged in one pass. The result
		// is false if any check fails.
		boolean valid = true;
		NodeList nl = XPathHelper.getNodeList(doc, "//BusinessObject/Attributes/*");
		for (int x = 0; x < nl.getLength(); x++) {
			String value = XPathHelper.getString(nl.item(x), "./@name");
			// Blank names and the names objId and className are rejected on BusinessObject
			// attributes, and the same names are rejected on KeyAttribute elements below.
			if (value != null && (value.trim().equals("") || value.trim().equals("objId") || value.trim().equals("className"))) {
				String boName = XPathHelper.getString(nl.item(x), "ancestor::BusinessObject/@name");
				Log.error("Invalid Attribute '"+value+"' declared on BusinessObject '"+boName+"'.");
				valid = false;
			}
		}
		nl = XPathHelper.getNodeList(doc, "//KeyAttribute");
		for (int x = 0; x < nl.getLength(); x++) {
			String value = XPathHelper.getString(nl.item(x), "./@name");
			if (value != null && (value.trim().equals("") || value.trim().equals("objId") || value.trim().equals("className"))) {
				String boName = XPathHelper.getString(nl.item(x), "ancestor::BusinessObject/@name");
				Log.error("Invalid PrimaryKey KeyAttribute '"+value+"' declared on BusinessObject '"+boName+"'.");
				valid = false;
			}
		}
		nl = XPathHelper.getNodeList(doc, "//Relations/ReferingRelation");
		for (int x = 0; x < nl.getLength(); x++) {
			String value = XPathHelper.getString(nl.item(x), "./@multiplicity");
			// Only "Many to many" and "Many to one" are accepted on ReferingRelation, so for
			// example "One to many" is logged and makes the model invalid.
			if (value != null && !(value.trim().equals("Many to many") || value.trim().equals("Many to one"))) {
				String boName = XPathHelper.getString(nl.item(x), "ancestor::BusinessObject/@name");
				String relationName = XPathHelper.getString(nl.item(x), "./@name");
				Log.error("Invalid multiplicity '"+value+"' declared on ReferingRelation '"+relationName+"' on BusinessObject '"+boName+"'.");
				valid = false;
			}
		}
		nl = XPathHelper.getNodeList(doc, "//Relations/OwningRelation");
		for (int x = 0; x < nl.getLength(); x++) {
			String value = XPathHelper.getString(nl.item(x), "./@multiplicity");
			// Only "One to many" and "One to one" are accepted on OwningRelation.
			if (value != null && !(value.trim().equals("One to many") || value.trim().equals("One to one"))) {
				String boName = XPathHelper.getString(nl.item(x), "ancestor::BusinessObject/@name");
				String relationName = XPathHelper.getString(nl.item(x), "./@name");
				Log.error("Invalid multiplicity '"+value+"' declared on OwningRelation '"+relationName+"' on BusinessObject '"+boName+"'.");
				valid = false;
			}
		}
		return valid;
	}

	/**
	 * Has a side effect: besides returning the milliseconds since the last stamp, it moves the
	 * stamp to now.
	 */
	protected long getInterval(){
		long current = System.currentTimeMillis();
		long interval = current - time;
		time = current;
		return interval;
	}

	private static File base = null;

	/**
	 * A directory is kept as is, any other path is replaced by its parent, and null clears the
	 * base. For example, "models/app.xml" gives "models". A path that does not exist is not a
	 * directory, so its parent is taken.
	 */
	public static void setBase(File file){
		base = file;
		if (file == null) return;
		base = (base.isDirectory() ? base : base.getParentFile());
	}

	/**
	 * Converts the name of a BusinessObject-class or an attribute in it to a default textkey part.
	 * For example, the name <b>AuditTrailLine</b> becomes <b>audit-trail-line</b>, and <b>lastChangeDate</b> becomes <b>last-change-date</b>.
	 * The default textkey prefix is put in front of the result.
	 * @param string name of an attribute or BO
	 * @return name converted to textkey
	 */
	public String normalizeNameForTextKey(String string){
		// Spaces and underscores become hyphens, and each upper-case letter is lower-cased with a
		// hyphen before it unless it is the first or last character. For example, "lastChangeDate"
		// becomes "last-change-date" and "getID" becomes "get-id".
		StringBuffer buffer = new StringBuffer(string.length() + 3);
		for (int i = 0; i < string.length(); i++) {
			if (string.charAt(i) == ' ' || string.charAt(i) == '_') {
				buffer.append('-');
			} else if (Character.isUpperCase(string.charAt(i))) {
				if (i > 0 && i < string.length() - 1) buffer.append("-");
				buffer.append(Character.toLowerCase(string.charAt(i)));
			} else {
				buffer.append(string.charAt(i));
			}
		}
		string = buffer.toString();
		string = getDefaultTextKeyPrefix() + string;
		return string;
	}

	/**
         * Get the textkey or labelkey, taking into account default setting
         * @param elm the element for which to create the textkey or labelkey
         * @param key the name of the key ("textkey" or "labelkey")
         * @param postfix the postfix for the default generated key (".title" or ".label")
         * @return a text- or labelkey for the element
         */
        public String getTextKey(Element elm, String key, String postfix){
                // A non-blank explicit attribute wins; otherwise the key is derived from the name
                // attribute. For example, name "AuditTrailLine" with postfix ".title" and prefix
                // "app." gives "app.audit-trail-line.title".
                String tk = elm.getAttribute(key);
                if (tk != null && tk.trim().length() > 0){
                        return tk;
                } else {
                        return normalizeNameForTextKey(elm.getAttribute("name"))+postfix;
                }
        }
}
