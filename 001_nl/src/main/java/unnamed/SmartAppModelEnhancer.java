/*
 * Fills in editor definition elements, which are DOM descriptions of what can be edited on a model
 * node, with choice lists and extra attributes taken from the jsql Model of the document being
 * edited. Each public static enhancer takes the definition to extend, the parent node in the
 * edited document and the element being edited (which may be null). Each one looks up the Model
 * through the owner document, then appends attributes, values and value children to the
 * definition. Values are appended, not replaced, so running an enhancer twice on the same
 * definition duplicates its entries. Most enhancers catch and log their own exceptions, so a
 * failing step can leave a definition partly extended.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import nl.quarara.jeelog.Log;
import nl.quarara.jsql.BO;
import nl.quarara.jsql.DependentObject;
import nl.quarara.jsql.DependentObjectField;
import nl.quarara.jsql.Field;
import nl.quarara.jsql.FieldWrapper;
import nl.quarara.jsql.ForeignKey;
import nl.quarara.jsql.ForeignKeyField;
import nl.quarara.jsql.Model;
import nl.quarara.jsql.Relation;
import nl.quarara.jsql.XMLHelper;
import nl.quarara.util.XPathHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SmartAppModelEnhancer extends ModelEnhancer {
  /**
   * Type names treated as built-in attribute types; the static block copies them into
   * predefinedTypes so enhanceAttributtesWithDependentObjectDefinition can skip them with one set
   * lookup.
   */
  static String[] types = {"Text", "Numeric", "Date", "Time", "Timestamp", "Amount", "Boolean", "Object"};
  static HashSet predefinedTypes = new HashSet();

  static {
    for (int x = 0; x < types.length; x++) {
      predefinedTypes.add(types[x]);
    }
  }

  private static long modelCreated = 0;

  public SmartAppModelEnhancer() {
  }

  /**
   * Combined entry point: each step checks the definition's name or parent attribute itself, so
   * only the matching ones change anything. The dependent-object step runs first because it may
   * set the icon to dependent_object.gif. The default icon below is then only written when no icon
   * is set yet. If a step throws outside its own try, such as on a null parent, the remaining
   * steps and the icon default are skipped.
   */
  public static void enhance(Element definition, Node parent, Element element) {
    try {
      enhanceAttributtesWithDependentObjectDefinition(definition, parent, element);
      enhanceWithAttributeList(definition, parent, element);
      enhanceBusinessObjectAttributes(definition, parent, element);
      enhanceDependentObjectAttributes(definition, parent, element);
      // DOM getAttribute returns an empty string for a missing attribute, so this covers both
      // absent and empty icons.
      if (definition.getAttribute("icon").equals( "")) {
        definition.setAttribute("icon", "business_object.gif"); //NOI18N business_object.gif
      }
    }
    catch (Exception e) {
      Log.error(e);
    }
  }

  /**
   * Adds a file-typed XDE_model_path attribute, and only when the edited element exists and its
   * style attribute is exactly "Vegas XDE".
   */
  public static void addXDEModelPath(Element definition, Node parent, Element element) {
    try {
      if (element == null) {
        return;
      }
      if(! element.getAttribute("style").equals("Vegas XDE")){
        return;
      }

      Element attributes = getFirstChildElement(definition, "attributes", true);
      Element attribute = createChildElement(attributes, "attribute");
      attribute.setAttribute("name", "XDE_model_path");

      Element values = createChildElement(attribute, "values"); //NOI18N
      values.setAttribute("type", "file");

    }
    catch (Exception e) {
      Log.error(e);
    }
  }
  /**
   * Adds one child entry per dependent object of the model, named by its public type, in the order
   * of the model's array.
   */
  public static void addDependentAndCustomObjects(Element definition, Node parent, Element element) {
    try {
      DependentObject[] dos = getModel(parent).getDependentObjectArray();
      Element childrenElement = getFirstChildElement(definition, "children", true);
      for (int x = 0; x < dos.length; x++) {
        Element child = createChildElement(childrenElement, "child");
        child.setAttribute("name", dos[x].getPublicType());
      }
    }
    catch (Exception e) {
      Log.error(e);
    }
  }

  /**
   * Fills the values node that sits directly under the definition (relative path "values") with
   * the sorted field names of the business object enclosing parent. Dependent object fields are
   * included; object id and class name fields are excluded by the flags.
   */
  public static void enhanceCreatorAttributes(Element definition, Node parent, Element element) {
    try {
      Element values = (Element) XPathHelper.getNode(definition,"values");
      values.setAttribute("type", "list");
      for(Iterator i = getSortedFieldNames(parent, true, false, false).iterator(); i.hasNext();) {
        String attribute = (String)i.next();
        if (attribute == null) {
          continue;
        }
        // Blank names are skipped, and the literal names objId and className are dropped as well,
        // in addition to the flag-based filtering.
        if( ! attribute.trim().equals( "")) {
          if (attribute.equals("objId")){//NOI18N
            continue;
          }
          if (attribute.equals("className")){//NOI18N
            continue;
          }
          setTextValue( createChildElement(values,"value"), attribute);
        }
      }
    }
    catch (Exception e) {
      Log.error(e);
    }
  }


  /**
   * Index choices include every field category: dependent object fields, the object id field and
   * the class name field.
   */
  public static void enhanceIndexAttributes(Element definition, Node parent, Element element) {
    try {
      Element nameAttribute = (Element)XPathHelper.getNode(definition, "attributes//attribute[@name='name']");
      Element values = createChildElement(nameAttribute, "values");
      values.setAttribute("type", "list");
      for(Iterator i = getSortedFieldNames(parent, true, true, true).iterator(); i.hasNext();) {
        String attribute = (String)i.next();
        if (attribute == null) {
          continue;
        }
        if( ! attribute.trim().equals( "")) {
          setTextValue(createChildElement(values, "value"), attribute);
        }
      }
    }
    catch (Exception e) {
      Log.error(e);
    }
  }

  /**
   * View references come from getSortedFieldNamesForView, so every entry is qualified with its
   * business object name, for example "Customer.name".
   */
  public static void enhanceViewAttributes(Element definition, Node parent, Element element) {
    try {
      Element nameAttribute = (Element)XPathHelper.getNode(definition, "attributes//attribute[@name='reference']");
      Element values = createChildElement(nameAttribute, "values");
      values.setAttribute("type", "list");
      for(Iterator i = getSortedFieldNamesForView(getBusinessObject(parent), true, true, true).iterator(); i.hasNext();) {
        String attribute = (String)i.next();
        if (attribute == null) {
          continue;
        }
        if( ! attribute.trim().equals( "")) {
          setTextValue(createChildElement(values, "value"), attribute);
        }
      }
    }
    catch (Exception e) {
      Log.error(e);
    }
  }

  /**
   * Collects the business object's own fields and then the fields of each foreign key's target
   * business object, all prefixed with the owning business object's name. The TreeSet merges
   * duplicates, so two foreign keys to the same target add its names once.
   */
  private static SortedSet getSortedFieldNamesForView(BO bo, boolean includeDependentObjectFields, boolean includeObjectIdField, boolean includeClassNameField) {
    SortedSet fieldnames = new TreeSet();
    addFieldNames(fieldnames, bo, includeDependentObjectFields, includeObjectIdField, includeClassNameField, true);
    // include foreign keys
    ForeignKey[] fks = bo.getForeignKeys();
    for (int i=0;i<fks.length;i++) {
      addFieldNames(fieldnames, fks[i].getTargetBusinessObject(), includeDependentObjectFields, includeObjectIdField, includeClassNameField, true);
    }
    return fieldnames;
  }

  /**
   * Same field selection and objId/className skipping as enhanceCreatorAttributes, but the list
   * goes into a new values node under the attribute named "name".
   */
  public static void enhanceBusinessObjectKeyAttributes(Element definition, Node parent, Element element) {
    try {
      Element nameAttribute = (Element)XPathHelper.getNode(definition,  "attributes//attribute[@name='name']");
      Element values = createChildElement(nameAttribute, "values");
      values.setAttribute("type", "list");

      for(Iterator i = getSortedFieldNames(parent, true, false, false).iterator(); i.hasNext();) {
        String attribute = (String)i.next();
        if (attribute == null) {
          continue;
        }
        if( ! attribute.trim().equals( "")) {
          if (attribute.equals("objId")) { //NOI18N
            continue;
          }
          if (attribute.equals("className")) { //NOI18N
            continue;
          }
          setTextValue(createChildElement(values, "value"), attribute);
        }
      }
    }
    catch (Exception e) {
      Log.error(e);
    }
  }

  /**
   * Order-by choices include the object id field but not the class name field. Unlike the other
   * enhancers, entries are added without a null or blank check.
   */
  public static void enhanceOrderByAttributes(Element definition, Node parent, Element element) {
    try {

      Element nameAttribute = (Element)XPathHelper.getNode(definition, "attributes//attribute[@name='name']");
      Element values = createChildElement(nameAttribute, "values");
      values.setAttribute("type", "list");
      for(Iterator i = getSortedFieldNames(parent, true, true, false).iterator(); i.hasNext();) {
        String attribute = (String)i.next();
        setTextValue(createChildElement(values, "value"), attribute);
      }
    }
    catch (Exception e) {
      Log.error(e);
    }
  }

  /**
   * Resolves the business object by walking up from parent. If no BusinessObject ancestor exists,
   * null is passed on and the resulting exception is caught and logged by the calling enhancer.
   */
  private static SortedSet getSortedFieldNames(Node parent, boolean includeDependentObjectFields, boolean includeObjectIdField, boolean includeClassNameField) {
    return getSortedFieldNames(getBusinessObject(parent), includeDependentObjectFields, includeObjectIdField, includeClassNameField);
  }

  /**
   * Returns a sorted list of fieldnames
   * @param bO
   * @param includeDependentObjectFields
   * @param includeObjectIdField
   * @param includeClassNameField
   * @return
   */
  private static SortedSet getSortedFieldNames(BO bO, boolean includeDependentObjectFields, boolean includeObjectIdField, boolean includeClassNameField) {
    SortedSet fieldnames = new TreeSet();
    addFieldNames(fieldnames, bO, includeDependentObjectFields, includeObjectIdField, includeClassNameField, false);
    return fieldnames;
  }

  /**
   * A field is added only if it passes four filters in turn. Foreign key fields pass only when
   * user-declared. Object id, class name and dependent object fields pass only when their flag is
   * true. Example: a generated ForeignKeyField is always dropped, while a user-declared one stays.
   * With prefixWithBOName true, field "city" of business object "Address" is added as
   * "Address.city".
   */
  private static void addFieldNames(SortedSet fieldnames, BO bO, boolean includeDependentObjectFields, boolean includeObjectIdField, boolean includeClassNameField, boolean prefixWithBOName)  {
    Field[] fields = bO.getFields();
    for (int x = 0; x < fields.length; x++) {
      if ( fields[x].isUserDeclaredField() || !(fields[x] instanceof ForeignKeyField) ) { // Foreign key fields only when user-declared
        if (includeObjectIdField || (!fields[x].isObjIdKeyField())) { //NOI18N
          if (includeClassNameField || (!fields[x].isClassNameField())) { //NOI18N
            if (includeDependentObjectFields || (!(fields[x] instanceof DependentObjectField))) {
              fieldnames.add((prefixWithBOName ? bO.getName()+ "." :"") + fields[x].fieldName);
            }
          }
        }
      }
    }
  }

  /**
   * Walks up the parent chain until it reaches an element node named BusinessObject; both the name
   * and the node type must match. Returns null when the root is passed without a match; otherwise
   * the model maps the element to its BO.
   */
  private static BO getBusinessObject(Node element) {
    while (element != null && !("BusinessObject".equals(element.getNodeName()) && element.getNodeType() == Node.ELEMENT_NODE)) { //NOI18N
      element = element.getParentNode();
    }
    if (element == null) {
      return null;
    }
    Element boElement = (Element)element;
    Model model = getModel(element);
    return model.getBusinessObject(boElement);
  }

  /**
   * Adds the business object list to a relation definition and a Finder child for one to many relations
   * @param definition Element
   * @param parent Node
   * @param element Element
   */
  public static void enhanceRelation(Element definition, Node parent, Element element) {

    try {
      // An absent navigable attribute defaults to "true" on the edited relation element.
      if (element != null) {
        if (element.getAttribute("navigable").equals("")) { //NOI18N
          element.setAttribute("navigable", "true"); //NOI18N
        }
      }

      // The path starts with ".//", so it searches only the subtree of the definition, not the
      // whole document. The same holds for ".//children" below.
      Element attribute = (Element)XPathHelper.getNode(definition,".//attribute[@name='businessObject']");
      if(attribute == null) {
        return;
      }

      // Passing null as the current element means nothing is excluded: every business object of
      // the model is offered, sorted by fully qualified class name.
      SortedSet boNames = getSortedBusinessObjectList(parent.getOwnerDocument(), null);

      Element values = createChildElement(attribute, "values"); //NOI18N
      values.setAttribute("type", "list");
      for (Iterator i = boNames.iterator();i.hasNext();) {
        setTextValue(createChildElement(values, "value"), (String)(i.next()));
      }

      // Without an edited element the business object list is still added, but the Finder child is
      // not.
      if (element == null) {
        return;
      }
      // The Finder child is added only when the multiplicity is exactly "One to many".
      if(! element.getAttribute("multiplicity").equals("One to many")) { //NOI18N
        return;
      }
      Element children = (Element)XPathHelper.getNode(definition, ".//children"); //NOI18N
      if(children != null) {
        Element child = createChildElement(children, "child"); //NOI18N
        child.setAttribute("name", "Finder"); //NOI18N
      }

    }
    catch(Exception e){
      Log.error(e);
    }
  }



  /**
   * For owning relations, the key fields of the enclosing business object are mapped onto fields
   * of the relation's target business object.
   */
  public static void enhanceOwningRelationKeyMapping(Element definition, Node parent, Element element) {
    enhanceRelationKeyMapping(definition, parent, element, true);
  }

  /**
   * parent must be the relation element, since its multiplicity attribute selects the mapping.
   * Many to many relations get join-table parameters; every other multiplicity maps the target's
   * key fields onto the enclosing business object's fields.
   */
  public static void enhanceReferingRelationKeyMapping(Element definition, Node parent, Element element) {
    if( element==null || parent==null || (!(parent instanceof Element)) ) {
      return;
    }
    String multiplicity = ((Element)parent).getAttribute("multiplicity");
    if( "Many to many".equals( multiplicity ) ) {
      enhanceManyToManyRelationKeyMapping(definition, parent, element );
    }
    else {
      enhanceRelationKeyMapping(definition, parent, element, false);
    }
  }


  /**
   * For each key field, adds an attribute named after it whose list offers every user-declared
   * field on the other side that mappable accepts. A candidate with the same name as the key field
   * also becomes the default and initial choice. Example: key field "id" of type int, target
   * fields "id" and "customerId" both Integer with matching column length and scale, gives list
   * [id, customerId] with default "id".
   */
  private static void enhanceRelationKeyMapping(Element definition, Node parent, Element element, boolean owningRelation) {
    try {
      if (element == null) {
        return;
      }
      if (parent == null) {
        return;
      }
      // definition is of the element keyMapping
      Element attributes = (Element)XMLHelper.getChildNode(definition, "attributes"); //NOI18N
      Model model = getModel(parent);
      // parent is the relation element
      Element boElement = (Element)XPathHelper.getNode(parent, "ancestor::BusinessObject"); //NOI18N
      BO sourceBO = model.getBusinessObject(boElement); // The current BO
      // The target is found by the fully qualified class name held in the relation's
      // businessObject attribute, the same form that enhanceRelation offers in its list.
      BO targetBO = model.getBusinessObjectByFullyQulifiedClassName(((Element)parent).getAttribute("businessObject"));
      Field[] kflds = owningRelation ? sourceBO.getKeyFields() : targetBO.getKeyFields();
      Field[] tflds = owningRelation ? targetBO.getFields() : sourceBO.getFields();
      for (int x = 0; x < kflds.length; x++) {
        Field kField = kflds[x];
        Element attribute = createChildElement(attributes, "attribute"); //NOI18N
        attribute.setAttribute("name", kField.fieldName); //NOI18N
        Element values = createChildElement(attribute, "values"); //NOI18N
        values.setAttribute("type", "list"); //NOI18N
        for (int y = 0; y < tflds.length; y++) {
          if (tflds[y].isUserDeclaredField() && mappable(tflds[y], kField)) {
            setTextValue(createChildElement(values, "value"), tflds[y].fieldName); //NOI18N
            if (kField.fieldName.equals(tflds[y].fieldName)) {
              values.setAttribute("default", tflds[y].fieldName); //NOI18N
              values.setAttribute("init", tflds[y].fieldName); //NOI18N
            }
          }
        }
      }
    }
    catch(Exception e){
      Log.error(e);
    }
  }

  /**
   * Creates key mapping parameters for many to many relations
   * @param definition
   * @param parent
   * @param element
   */
  private static void enhanceManyToManyRelationKeyMapping(Element definition, Node parent, Element element) {
    // Adds one "table" attribute plus one attribute per key field of each side; the source side is
    // prefixed "from_" and the target side "to_". Only the business object name and field name are
    // lower-cased. Example: source "Customer" with key "Id" gives "from_customer_id". No value
    // lists are attached to these attributes.
    try {
      if (element == null) {
        return;
      }
      if (parent == null) {
        return;
      }
      // definition is of the element keyMapping
      Element attributes = (Element) XMLHelper.getChildNode(definition, "attributes"); //NOI18N
      Model model = getModel(parent);
      // parent is the relation element
      Element boElement = (Element)XPathHelper.getNode(parent, "ancestor::BusinessObject"); //NOI18N
      BO sourceBO = model.getBusinessObject(boElement); // The current BO
      BO targetBO = model.getBusinessObjectByFullyQulifiedClassName(((Element)parent).getAttribute("businessObject"));
      BO[] bos = new BO[] {sourceBO, targetBO};
      Element attribute = createChildElement(attributes, "attribute"); //NOI18N
      attribute.setAttribute("name", "table"); //NOI18N
      for (int z=0; z < bos.length; z ++) {
        BO bo = bos[z];
        Field[] kflds = bo.getKeyFields();
        String prefix = (z==0 ? "from_" : "to_");
        for (int x = 0; x < kflds.length; x++) {
          Field kField = kflds[x];
          attribute = createChildElement(attributes, "attribute"); //NOI18N
          attribute.setAttribute("name", prefix + (bo.getName() + "_" + kField.fieldName).toLowerCase()); //NOI18N
        }
      }
    }
    catch(Exception e){
      Log.error(e);
    }
  }

  /**
   * The same Field object always maps. Otherwise column length and scale must both be equal before
   * java types are compared. The types then match when they are equal, or when one side is
   * primitive and its wrapper class name equals the other side's java type.
   */
  private static boolean mappable(Field tf, Field kf) {
    if(tf == kf) {
      return true;
    }
    if (tf.getTableColumnLength() != kf.getTableColumnLength() || tf.getTableColumnScale() != kf.getTableColumnScale()) {
      return false;
    }
    if (tf.javaType.equals(kf.javaType)){
      return true;
    }
    if (kf.isPrimitiveJavaType && !tf.isPrimitiveJavaType && kf.getWrapperClassForPrimitive().equals(tf.javaType)){
      return true;
    }
    if (tf.isPrimitiveJavaType && !kf.isPrimitiveJavaType && tf.getWrapperClassForPrimitive().equals(kf.javaType)){
      return true;
    }
    return false;
  }

  /**
   * Adds a child named after the business object of the enclosing OwningRelation, with the package
   * part stripped. Example: "a.b.Customer" becomes "Customer". A name ending in a dot, such as
   * "a.b.", stays unchanged because the dot is its last character.
   */
  public static void enhanceReturn(Element definition, Node parent, Element element) {

    try {

      Element owningRelation = (Element)XPathHelper.getNode(parent, "ancestor::OwningRelation");
      if(owningRelation == null) {
        return;
      }
      String bo = owningRelation.getAttribute("businessObject"); //NOI18N
      if(bo == null || bo.equals("")) {
        return;
      }
      int x = bo.lastIndexOf('.');
      if (x >= 0 && x < bo.length() - 1) {
        bo = bo.substring(x + 1);
      }
      Element children = getFirstChildElement(definition, "children", true);
      Element child = createChildElement(children, "child");
      child.setAttribute("name", bo);
    }
    catch(Exception e){
      Log.error(e);
    }
  }

  public static void enhanceOption(Element definition, Node parent, Element element) {

    try {
      // The grandparent's node name identifies the attribute type whose definition, with parent
      // "Attributes", holds the initialvalue choices to reuse.
      String nodeName = parent.getParentNode().getNodeName();
      Element values = (Element)XPathHelper.getNode(definition.getOwnerDocument(), "//elements/element[@name='" +  nodeName+ "' and @parent='Attributes']/attributes/attribute[@name='initialvalue']/values"); //NOI18N
      if(values == null) {
        return;
      }
      Element value = (Element)XPathHelper.getNode(definition, "attributes/attribute[@name='value']");
      if(value == null) {
        return;
      }
      // The values node is deep-cloned because appending the original would move it out of the
      // other definition.
      value.appendChild(values.cloneNode(true));
    }
    catch(Exception e){
      Log.error(e);
    }
  }

  /**
   * Only for BusinessObject definitions not placed under a Descendants node. The extends list
   * leaves out the current business object and its descendants. The empty entry sorts first in the
   * TreeSet and lets the user choose no superclass.
   */
  private static void enhanceBusinessObjectAttributes(Element definition, Node parent, Element element) {
    if (!(definition.getAttribute("name").equals("BusinessObject")) ) {
      return;
    }
    if (parent.getNodeName().equals("Descendants")) { //NOI18N
      return;
    }
    try {
      SortedSet boNames = getSortedBusinessObjectList(parent.getOwnerDocument(), element);
      boNames.add(""); // Add empty entry
      addList(definition, "extends", boNames);

    }
    catch(Exception e) {
      Log.error(e);
    }
  }

  /**
   * Returns a list of candidate names for the new BO
   * @param boElement
   * @return
   */
  private static String[] getNameCandidates(Element boElement) {
    BO bo = getBusinessObject(boElement);
    Field[] fld = bo.getKeyFieldsWithoutClassNameField();
    // One slot more than the key fields for the leading "name". Key fields follow in reverse
    // order, so keys [a, b] give ["name", "b", "a"].
    String[] nameCandidates = new String[fld.length + 1];
    nameCandidates[0] = "name";
    for (int i = 1; i < nameCandidates.length; i++) {
      nameCandidates[i] = fld[fld.length - i].fieldName;
    }
    return nameCandidates;
  }

  /**
   * Adds a list of possible values to the given attribute
   * @param definition The definition element
   * @param attName The parent attribute that need to get the list value
   * @param col The collection with values
   */
  private static void addList(Element definition, String attName, Collection col) {
    // The attribute is looked up directly under the definition's attributes child. Null entries
    // are skipped, and the entries keep the collection's iteration order, so a SortedSet yields an
    // alphabetical list.
    Element nameAttribute = (Element)XPathHelper.getNode(definition, "attributes/attribute[@name='" + attName + "']");
    Element values = createChildElement(nameAttribute, "values");
    values.setAttribute("type", "list");
    for(Iterator i = col.iterator(); i.hasNext();) {
      String attribute = (String)i.next();
      if (attribute == null) {
        continue;
      }
      setTextValue(createChildElement(values, "value"), attribute);
    }
  }

  /**
   * Moves the first of the given names found in the collection to the first position
   * @param col
   * @param name
   * @return
   */
  private static Collection setFirst(Collection col, String[] name) {
    // Names earlier in the array take priority. A match returns a new ArrayList with that name
    // moved to the front, leaving col unchanged; with no match the same collection is returned.
    // Example: col [a, b, c] and names [x, c] give [c, a, b].
    for (int i = 0; i < name.length; i++) {
      if (col.contains(name[i])) {
        ArrayList list = new ArrayList(col);
        list.remove(name[i]);
        list.add(0, name[i]);
        return list;
      }
    }
    return col;
  }

  private static void enhanceDependentObjectAttributes(Element definition, Node parent, Element element) {
    // Counterpart of enhanceBusinessObjectAttributes for DependentObject definitions. It creates a
    // new "extends" attribute instead of filling an existing one, listing the other dependent
    // objects plus an empty entry that sorts first.
    if (!(definition.getAttribute("name").equals("DependentObject")) ) {
      return;
    }
    if (parent.getNodeName().equals("Descendants")) { //NOI18N
      return;
    }
    try {
      SortedSet doNames = getSortedDependentObjectList(parent.getOwnerDocument(), element);
      doNames.add(""); // Add empty entry
      Element attributes = (Element)XPathHelper.getNode(definition, "attributes");

      Element attribute = createChildElement(attributes, "attribute");
      attribute.setAttribute("name", "extends");
      Element values = createChildElement(attribute, "values");
      values.setAttribute("type", "list");
      for (Iterator i=doNames.iterator();i.hasNext();) {
        setTextValue(createChildElement( values, "value"), (String)(i.next()));
      }
    }
    catch(Exception e) {
      Log.error(e);
    }
  }

  /**
   * Fills the "attribute" choices of Predicate, Sum, Max, Min and Average definitions. Inside a
   * View that has ViewAttribute children, their names are offered. Otherwise the fields of the
   * declaring business object are offered, or those of the relation's target business object when
   * inside a relation.
   */
  private static void enhanceWithAttributeList(Element definition, Node parent, Element element) {
    try {
      if(element == null) {
        return;
      }
      // Predicate attribute.
      String name = definition.getAttribute("name");
      if (!"Predicate".equals(name) && !"Sum".equals(name) && !"Max".equals(name) && !"Min".equals(name) && !"Average".equals(name) ){
        return;
      }
      Element attributes = (Element)XPathHelper.getNode(definition, "attributes/attribute[@name='attribute']");

      if (attributes == null) return;
      Element values = createChildElement(attributes, "values");
      values.setAttribute("type", "list");

      Element viewElement = (Element)XPathHelper.getNode(element, "ancestor::View");
      // The relative path selects only ViewAttribute elements that are direct children of the
      // view.
      NodeList list = (viewElement == null ? null : XPathHelper.getNodeList(viewElement, "ViewAttribute"));

      if (list==null || list.getLength()==0 ){
        BO declaringBO = getDeclaringBusinessObject(element, getModel(parent));
        FieldWrapper[] fws;
        Element relationElement = (Element)XPathHelper.getNode(element, "ancestor::*[self::OwningRelation or self::ReferingRelation]");
        if (relationElement == null) {
          fws=declaringBO.getBOFieldWrapperArray();
        }
        else {
          Relation relation = declaringBO.getRelation(relationElement.getAttribute("name"));
          fws = relation.getToBusinessObject().getBOFieldWrapperArray();
        }
        // Sum and Average list only fields whose source field is numeric; Predicate, Max and Min
        // list every field wrapper.
        boolean onlyNumericAttributes = name.equals("Sum") || name.equals("Average");
        for (int x = 0; x < fws.length; x++) {
          if ( !onlyNumericAttributes || fws[x].getSourceField().isNumeric() )
            setTextValue(createChildElement(values, "value"), fws[x].getBOModelFieldName());
        }
      } // With view.
      else {
        for( int x= 0 ; x <  list.getLength() ; x++ ){
          setTextValue(createChildElement(values, "value"), ( (Element) list.item(x)).getAttribute("name"));
        }
      }
    }
    catch(Exception e) {
      Log.error(e);
    }
  }

  private static void enhanceAttributtesWithDependentObjectDefinition(Element definition,
      Node parent, Element element) {
    try {
      if (!definition.getAttribute("parent").equals("Attributes")) { //NOI18N
        return;
      }

      String type = definition.getAttribute("name"); //NOI18N

      // predefined types do not display the fields when dropping in the smartapp
      if (predefinedTypes.contains(type)) {
        return;
      }

      DependentObject dobj = getModel(parent).getDependentObject(type);
      if (dobj == null) {
        return;
      }

      definition.setAttribute("icon", "dependent_object.gif"); //NOI18N

      Element attributesElement = getFirstChildElement(definition, "attributes", true); //NOI18N
      createChildElement(attributesElement, "attribute").setAttribute("name", "name"); //NOI18N
      createChildElement(attributesElement, "attribute").setAttribute("name", "column_prefix"); //NOI18N

      if ( !getModel(parent).styleIsVegasXDE() ){
        Field[] fields = dobj.getFields();
        for (int x = 0; x < fields.length; x++) {
          Element initialiseElement = createChildElement(attributesElement, "attribute"); //NOI18N
          initialiseElement.setAttribute("name", "initialise_" + fields[x].fieldName); //NOI18N
          Element initialiseValuesElement = createChildElement(initialiseElement, "values"); //NOI18N
          // The boolean initialise flag of the field is written as "true" or "false" and becomes
          // both the initial and the default choice.
          String defaultInitialise = String.valueOf(fields[x].initialise);
          initialiseValuesElement.setAttribute("init", defaultInitialise); //NOI18N
          initialiseValuesElement.setAttribute("default", defaultInitialise); //NOI18N
          initialiseValuesElement.setAttribute("type", "boolean"); //NOI18N

          Element initialValueElement = createChildElement(attributesElement, "attribute"); //NOI18N
          initialValueElement.setAttribute("name", "initial_value_" + fields[x].fieldName); //NOI18N
          Element valuesElement = createChildElement(initialValueElement, "values"); //NOI18N
          String defaultValue = fields[x].getInitialValueAsDeclared();
          // Without a declared initial value, a type-based default is chosen; the checks run in
          // sequence, so a later matching type overrides an earlier one. Example: numeric field
          // "amount" with no declared value gets init and default "0", and a Date field gets
          // "0001-01-01".
          if (defaultValue == null || defaultValue.equals("")) {
            if (fields[x].isNumeric()) {
              defaultValue = "0";
            }
            if (fields[x].javaType.equals("Date")) {
              defaultValue = "0001-01-01";
            }
            if (fields[x].javaType.equals("Time")) {
              defaultValue = "00:00:00";
            }
            if (fields[x].javaType.equals("Timestamp")) {
              defaultValue = "0000-00-00 00:00:00";
            }
          }
          valuesElement.setAttribute("init", defaultValue); //NOI18N
          valuesElement.setAttribute("default", defaultValue); //NOI18N
          valuesElement.setAttribute("type", "string"); //NOI18N
        }
      }
      createChildElement(attributesElement, "attribute").setAttribute("name", "textkey"); //NOI18N
      createChildElement(attributesElement, "attribute").setAttribute("name", "textkey_short"); //NOI18N
      createChildElement(attributesElement, "attribute").setAttribute("name", "textkey_description"); //NOI18N
    }
    catch (Exception e) {
      Log.error(e);
    }
  }




  /**
   * Returns the fully qualified class names of all business objects, sorted. When an element is
   * given, its declaring business object and all of that object's descendants are left out.
   */
  private static SortedSet getSortedBusinessObjectList(Document smartAppModel, Element current_bo_Element) {
    Model _model = getModel(smartAppModel);
    BO current;
    if( current_bo_Element != null ){
      current = getDeclaringBusinessObject(current_bo_Element, _model);
    }
    else {
      current = null;
    }

    SortedSet boNames = new TreeSet();
    for (Iterator i = _model.getBusinessObjectCollection().iterator(); i.hasNext(); ) {
      final BO bo = (BO)i.next();
      if( current!=null ) {
        if (current == bo) {
          continue;
        }
        if (current.getDescendantObjectsAsSet().contains(bo)) {
          continue;
        }
      }
      boNames.add(bo.getFullyQualifiedClassName());
    }
    return boNames;
  }

  private static SortedSet getSortedDependentObjectList(Document smartAppModel, Element current_do_Element) {
    Model _model = getModel(smartAppModel);
    // A failed lookup is logged and yields null, in which case no dependent object is excluded
    // from the list.
    DependentObject current = getDeclaringDependentObject(current_do_Element, _model);

    SortedSet doNames = new TreeSet();
    for(Iterator i = _model.getDependentObjectSet().iterator(); i.hasNext(); ) {
      final DependentObject _do = (DependentObject)i.next();
      if (current != null) {
        if (current == _do) {
          continue;
        }
        if (current.getDescendentObjectsAsSet().contains(_do)) {
          continue;
        }
      }
      doNames.add(_do.getFullyQualifiedClassName());
    }
    return doNames;
  }


  private static BO getDeclaringBusinessObject(Element element, Model model) {
    BO bo = null;
    // ancestor-or-self lets the element itself be the BusinessObject. Lookup exceptions are logged
    // and null is returned instead of being thrown.
    Element bo_Element = (Element)(XPathHelper.getNode(element, "ancestor-or-self::BusinessObject")); //NOI18N
    try {
      bo = model.getBusinessObject(bo_Element);
    }
    catch(Exception e) {
      Log.error(e);
    }
    return bo;
  }

  private static DependentObject getDeclaringDependentObject(Element element, Model model) {
    DependentObject _do = null;
    Element do_Element = (Element)(XPathHelper.getNode(element, "ancestor-or-self::DependentObject")); //NOI18N
    try {
      _do = DependentObject.getDependentObject(do_Element, model);
    }
    catch(Exception e) {
      Log.error(e);
    }
    return _do;
  }

  /**
   * Convenience overload that resolves the model from the document first.
   */
  private static DependentObject getDeclaringDependentObject(Document smartAppModel, Element current_do_Element) {
    Model _model = getModel(smartAppModel);
    return getDeclaringDependentObject(current_do_Element, _model);
  }


  /**
   * Convenience overload that resolves the model from the document first.
   */
  private static BO getDeclaringBusinessObject(Document smartAppModel, Element current_bo_Element) {
    Model _model = getModel(smartAppModel);
    return getDeclaringBusinessObject(current_bo_Element, _model);
  }


  /**
   * Resolves the model of the document that owns node. A Document's own getOwnerDocument is null,
   * which is why Document arguments are routed to the overload below by their static type.
   */
  private static Model getModel(Node node) {
    return Model.getInstance(node.getOwnerDocument());
  }

  private static Model getModel(Document doc) {
    return Model.getInstance(doc);
  }
}
