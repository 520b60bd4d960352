/*
 * BO wraps one BusinessObject element of the XML model and derives what a generator needs from it:
 * class, package and related type names, the parent object, which object owns the database table,
 * the field lists, and the foreign keys, finders, indexes and creators. Nearly every getter fills
 * a private cache on first call and returns that cache afterwards, so results reflect the Model as
 * it was at that first call. Inheritance links the parts: getParentObject feeds hasOwnTable,
 * getPersistingBusinessObject, the descendant sets and the inheritance stack, and these in turn
 * drive getFields and the table-level field and key lists. Equality and ordering both use the
 * fully qualified class name, so instances can sit in HashSets and TreeSets.
 */
package nl.quarara.jsql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import nl.quarara.jeelog.Log;
import nl.quarara.util.XPathHelper;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implements the raw Comparable type. compareTo orders objects by fully qualified class name, and
 * this is the ordering the TreeSet in getTableSharingBusinessObjects uses.
 */
public class BO implements Comparable {
  /**
   * String caches for the lazy getters. Null means not computed yet. Once a getter stores a
   * non-null value, it is returned unchanged from then on.
   */
  private String
  _name, _textKeyBase,_textKey,_textKeyShort, _textKeyDescription,_tableName,
  _description,_extends,_imports,_package,
  _publicType,
  _pkClassName,
  _intfClassName, 
  _fqClassName,_fqImplClassName,_fqIntfClassName,_fqManagerClassName,_fqManagerImplClassName,
  _fqManagerFactoryClassName,_fqDataBeanClassName,_fqPersistenceMetaDataClassName,
  _implPackage,_nameField,_descriptionField;

  private Model _model;
  /**
   * Source element that every attribute, nested definition and XPath lookup is read from.
   */
  private Element _businessObjectElement;
  private Element[] _indexElements, _creatorElements, _finderElements, _keyAttributeElements;
  /**
   * Maps each KeyAttribute name to its element. It is built once by getKeyMap.
   */
  private Map _keyAttributeMap;
  private Index[] _indexes;
  private Finder[] _finders;
  /**
   * Cached field arrays. Each is filled by its getter and never rebuilt.
   */
  private Field[]
  _fields,
  _inherencedFields,_tableFields,
  _fkFields,_tableFkFields,_pkFields,
  _pkFieldsWithoutClassNameField,_tablePkFields;
  private ForeignKey[] _foreignKeys, _tableForeignKeys;
  private Field[] _nonInherencedFields;
  /**
   * Cached FieldWrapper arrays, each built from the matching Field array on first request.
   */
  private FieldWrapper[]
  fieldWrapperArray,keyFieldWrapperArray,keyWithoutClassNameFieldWrapperArray,
  tableFieldWrapperArray,tableKeyFieldWrapperArray,updateSelectionFieldWrapperArray;
  private Relation[] relations;
  /**
   * Needed because parent is null both before the lookup and when there is no parent. Without this
   * flag, a root object would repeat the lookup and its logging on every call.
   */
  private boolean
  parentLookedUp = false;
  /**
   * Tri-state caches. Null means not yet evaluated. Otherwise they hold the value derived from the
   * element or the model.
   */
  private Boolean
  hasOwnTable = null,
  definesTable = null,
  persistsSolelyItself = null,
  isAbstract = null,
  forceNewTable = null,
  trimTextFieldsAfterRead = null,
  trimTextFieldsBeforeWrite = null;
  /**
   * Cached inheritance and table-sharing results. They are computed on demand from the model's
   * full business object array.
   */
  private BO
  persistingBusinessObject,
  parent,
  descendants[],descendantsAndSelf[],
  persistables[], tableSharingBOs[];

  private Set keySet, descendantsSet, persistablesSet, tableSharingBOsSet;
  /**
   * Inheritance chain with the root ancestor at the bottom and this object on top. It is built by
   * buildInheritenceStack.
   */
  private Stack inheritenceStack;

  /**
   * Only stores the element and the model. Nothing is derived until a getter is called, so the
   * Model must already hold all business objects before parent or descendant lookups run.
   */
  protected BO(Element element,Model model) {
    _businessObjectElement = element;
    _model = model;
  }

  public Model getModel() {
    return _model;
  }

  public String getName() {
    // Converts the raw "name" attribute with ModelHelper.convertToClassName, and caches the
    // result.
    if (_name==null)
      _name=ModelHelper.convertToClassName(_businessObjectElement.getAttribute("name"));
    return _name;
  }

  public String getTextKeyShort() {
    if (_textKeyShort==null)
      _textKeyShort=getBusinessObjectTextKey("textkey_short","-short");
   return _textKeyShort;
  }

  public String getTextKey() {
    if (_textKey==null)
      _textKey=getBusinessObjectTextKey("textkey","");
    return _textKey;
  }

  public String getTextKeyDescription() {
    if (_textKeyDescription==null)
      _textKeyDescription=getBusinessObjectTextKey("textkey_description","-description");
    return _textKeyDescription;
  }

  /**
   * A non-blank explicit attribute wins. Otherwise the model-normalised "name" attribute is used
   * with the postfix added, so a missing textkey_short gives the base plus "-short". _textKeyBase
   * is shared by all three text-key getters, so the normalisation runs at most once.
   */
  private String getBusinessObjectTextKey(String key,String postfix) {
    String tk=_businessObjectElement.getAttribute(key);
    if (tk!=null && tk.trim().length()!=0) {
      return tk;
    } else {
      if (_textKeyBase==null)
        _textKeyBase=_model.normalizeNameForTextKey(_businessObjectElement.getAttribute("name"));
      return _textKeyBase+postfix;
    }
  }

  public boolean isActive() {
    // An object counts as active unless the attribute is exactly "false". A missing attribute
    // reads as "" from DOM getAttribute, so objects are active by default.
    return !_businessObjectElement.getAttribute("active").equals("false");
  }

  /**
   * Climbs the parent chain until it reaches an object that has its own table, starting with this
   * one. The result is null when no object in the chain has a table, for example an abstract root
   * whose children all have their own tables. A null result is not cached, so that walk repeats on
   * each call.
   */
  public BO getPersistingBusinessObject() {
    if (persistingBusinessObject==null) {
      BO bO=this;
      while (bO!=null && !bO.hasOwnTable())
        bO = bO.getParentObject();
      persistingBusinessObject = bO;
    }
    return persistingBusinessObject;
  }

  /**
   * A concrete object gets a table when forced or when it is a root. An abstract object is
   * considered only when it is a root or forced, and even then it owns a table only if some direct
   * child lacks a table of its own, meaning that child would be stored here. Checking a child can
   * recurse further down through abstract children. Concrete children only read their own
   * attributes and parent, so the recursion ends for an acyclic hierarchy.
   */
  public boolean hasOwnTable() {
    if (hasOwnTable==null) {
      if (!isAbstract())
        hasOwnTable=new Boolean(forceNewTable() || getParentObject()==null);
      else {
        if (getParentObject()==null || forceNewTable()) {
          BO[] bos=getModel().getBusinessObjectArray();
          for (int i=0;i<bos.length;i++) {
            if (equals(bos[i].getParentObject())) {
              if (!bos[i].hasOwnTable()) {
                hasOwnTable=new Boolean(true);
                break;
              }
            }
          }
          if (hasOwnTable==null)
            hasOwnTable=new Boolean(false);
        }
        else
          hasOwnTable=new Boolean(false);
      }
    }
    return hasOwnTable.booleanValue();
  }

  public boolean persistsSolelyItself() {
    if (persistsSolelyItself==null) {
      BO[] pbos = getPersistableBusinessObjects();
      // True only when the persistable array is exactly this object. An own-table object whose
      // descendants all have their own tables is one example, since the fallback in
      // getTableSharingBusinessObjects adds this.
      persistsSolelyItself=new Boolean(pbos.length==1 && equals(pbos[0]));
    }
    return persistsSolelyItself.booleanValue();
  }

  public boolean forceNewTable() {
    // Any value other than exactly "false" counts as forced, including a missing attribute. In
    // practice a child gets its own table unless force_new_table="false" is written.
    if (forceNewTable==null)
      forceNewTable=new Boolean(!_businessObjectElement.getAttribute("force_new_table").equals("false"));
    return forceNewTable.booleanValue();
  }

  public boolean trimTextFieldsAfterRead() {
    if (trimTextFieldsAfterRead==null) {
      String trimTextFieldsString=_businessObjectElement.getAttribute("trim_texts");
      // A blank value or "default" defers to the model-wide setting. Otherwise "true" or "after
      // read" enables trimming after reads, and any other value disables it.
      if (trimTextFieldsString==null || trimTextFieldsString.trim().length()==0 || "default".equals(trimTextFieldsString))
        trimTextFieldsAfterRead=new Boolean(getModel().trimTextFieldsAfterRead());
      else
        trimTextFieldsAfterRead=new Boolean("true".equals(trimTextFieldsString) || "after read".equals(trimTextFieldsString));
    }
    return trimTextFieldsAfterRead.booleanValue();
  }

  public boolean trimTextFieldsBeforeWrite() {
    if (trimTextFieldsBeforeWrite==null) {
      String trimTextFieldsString=_businessObjectElement.getAttribute("trim_texts");
      // The same trim_texts attribute drives this flag. Here "true" or "before write" enables
      // trimming, so "after read" leaves writes untrimmed.
      if (trimTextFieldsString==null || trimTextFieldsString.trim().length()==0 || "default".equals(trimTextFieldsString))
        trimTextFieldsBeforeWrite=new Boolean(getModel().trimTextFieldsBeforeWrite());
      else
        trimTextFieldsBeforeWrite=new Boolean("true".equals(trimTextFieldsString) || "before write".equals(trimTextFieldsString));
    }
    return trimTextFieldsBeforeWrite.booleanValue();
  }

  public boolean isAbstract() {
    if (isAbstract==null)
      isAbstract=new Boolean(_businessObjectElement.getAttribute("abstract").equals("true"));
    return isAbstract.booleanValue();
  }

  public String getTableName() {
    // Objects without their own table report the table of their persisting ancestor. This requires
    // such an ancestor to exist.
    if (!hasOwnTable())
      return getPersistingBusinessObject().getTableName();
    if (_tableName==null) {
      _tableName=_businessObjectElement.getAttribute("table");
      // Without a "table" attribute, the name is upper-cased. When applyTempFixForFAC is set, a
      // trailing "DM" is removed first, so OrderDM becomes ORDER.
      if (_tableName==null || _tableName.equals("")) {
        if (_model.applyTempFixForFAC() && getName().endsWith("DM")) {
          _tableName=getName().substring(0,getName().length()-2).toUpperCase();
        } else {
          _tableName=getName().toUpperCase();
        }
      }
    }
    return _tableName;
  }

  public String getTableDescription() {
    // Objects stored in an ancestor's table describe that table. The null check means an object
    // with no persisting ancestor falls back to its own description.
    if (!hasOwnTable() && getPersistingBusinessObject()!=null)
      return getPersistingBusinessObject().getTableDescription();
    return getDescription();
  }

  private String getDescription() {
    if (_description==null) {
      _description=_businessObjectElement.getAttribute("description");
      if (_description==null || _description.equals(""))
        _description=StringHelper.firstPositionToUpperCase(getName()).replace('_', ' ');
    }
    return _description;
  }

  public String getExtends() {
    if (_extends==null) {
      BO parent=getParentObject();
      // The empty string marks a root object, so callers can test for "" instead of null.
      if (parent==null)
        _extends="";
      else
        _extends=parent.getFullyQualifiedClassName();
    }
    return _extends;
  }

  public String getPackage() {
    if (_package==null) {
      _package = _businessObjectElement.getAttribute("package");
      // Resolution order: the object's own trimmed "package" attribute, then the package
      // attributes found while climbing the nesting, then the model's business-objects package,
      // and finally the model's base package.
      if (_package == null)
        _package = "";
      _package = _package.trim();
      if (_package.equals("")) {
        Node parentNode=_businessObjectElement.getParentNode();
        // Walks up through nesting of the form BusinessObject > Descendants > BusinessObject. At
        // each level it tries the Descendants element's package, then the package of the enclosing
        // BusinessObject, and then moves to that object's parent node.
        while(parentNode.getNodeName().equals("Descendants") && parentNode.getNodeType()==Node.ELEMENT_NODE) {
          _package = ((Element)parentNode).getAttribute("package");
          if (!_package.trim().equals("")) {
            break;
          } else {
            Node aboNode=parentNode.getParentNode();
            // The climb stops as soon as a Descendants element is not directly inside a
            // BusinessObject.
            if (aboNode.getNodeType()!=Node.ELEMENT_NODE || !aboNode.getNodeName().equals("BusinessObject"))
              break;
            Element aboElement=(Element)aboNode;
            _package = aboElement.getAttribute("package");
            if (!_package.equals(""))
              break;
            else
              parentNode=aboElement.getParentNode();
          }
        }
      }
      if (_package.equals(""))
        _package = _model.getBusinessObjectsPackage();
      if (_package.equals(""))
        _package = _model.getBasePackage();
    }
    return _package;
  }

  public String getFullyQualifiedClassName() {
    if (_fqClassName==null) {
      _fqClassName=getPackage();
      // No dot is added for an empty package, so a class in the default package is just its name.
      _fqClassName+=(getPackage().equals("")?"":".")+getName();
    }
    return _fqClassName;
  }

  public String getClassName_PrimaryKey() {
    if (_pkClassName==null) {
      // The wrapper count and the field count can differ, for example when one dependent-object
      // key field expands into several wrappers. For that reason the two arrays are checked
      // separately.
      FieldWrapper[] kfwcnfws = getBOKeyWithoutClassNameFieldWrapperArray();
      Field[] keyfieldsWCNF = getKeyFieldsWithoutClassNameField();
      // A single primitive key uses its wrapper class. A single non-primitive key field uses its
      // dependent object's public type or its Java type. Several key fields use publicType plus
      // "PK", for example OrderLinePK. With no key fields the result stays null and is recomputed
      // on each call.
      if (kfwcnfws.length==1 && kfwcnfws[0].getSourceField().isPrimitiveJavaType) {
        _pkClassName = kfwcnfws[0].getSourceField().getWrapperClassForPrimitive();
      } else if (kfwcnfws.length>0) {
        if (keyfieldsWCNF.length==1) {
          if (keyfieldsWCNF[0] instanceof DependentObjectField) {
            _pkClassName = ((DependentObjectField) keyfieldsWCNF[0]).getDependentObject().getPublicType();
          } else {
            _pkClassName=keyfieldsWCNF[0].javaType;
          }
        } else {
          _pkClassName=getPublicType()+"PK";
        }
      }
    }
    return _pkClassName;
  }

  public String getImplementationPackage() {
    if (_implPackage==null) {
      _implPackage=getPackage();
      // Puts the implementation classes in a sub-package. For package a.b this gives a.b.impl; for
      // an empty package it gives plain "impl".
      _implPackage+=(getPackage().equals("")?"impl":".impl");
    }
    return _implPackage;
  }

  public String getClassName_Interface() {
    if (_intfClassName==null) {
      _intfClassName=getName();
      // In the styleIsVegasXDE style the interface gets an "_Intf" suffix, so its name differs
      // from the business object class name.
      if (getModel().styleIsVegasXDE())
        _intfClassName+="_Intf";
    }
    return _intfClassName;
  }

  public String getFullyQualifiedClassName_Interface() {
    if (_fqIntfClassName==null) {
      // In the styleIsVegasXDE style the interface lives in the impl package. With package a.b and
      // name Order this gives a.b.impl.Order_Intf, and otherwise a.b.Order.
      if (getModel().styleIsVegasXDE())
        _fqIntfClassName=getImplementationPackage();
      else
        _fqIntfClassName=getPackage();
      _fqIntfClassName+=(_fqIntfClassName.trim().equals("")?"":".");
      _fqIntfClassName+=getClassName_Interface();
    }
    return _fqIntfClassName;
  }

  public String getFullyQualifiedClassName_Implementation() {
    // With package a.b and name Order, this gives a.b.impl.Order_Impl. The manager implementation
    // gives a.b.impl.OrderManager_Impl in the same way.
    if (_fqImplClassName==null)
      _fqImplClassName=getImplementationPackage()+"."+getName()+"_Impl";
    return _fqImplClassName;
  }

  public String getFullyQualifiedClassName_Manager_Implementation() {
    if (_fqManagerImplClassName==null)
      _fqManagerImplClassName=getImplementationPackage()+"."+getName()+"Manager_Impl";
    return _fqManagerImplClassName;
  }

  public String getFullyQualifiedClassName_Manager() {
    // The manager, manager-factory and data-bean names add a suffix to the full class name, giving
    // a.b.OrderManager, a.b.OrderManagerFactory and a.b.OrderDataBean.
    if (_fqManagerClassName==null)
      _fqManagerClassName=getFullyQualifiedClassName()+"Manager";
    return _fqManagerClassName;
  }

  public String getFullyQualifiedClassName_ManagerFactory() {
    if (_fqManagerFactoryClassName==null)
      _fqManagerFactoryClassName=getFullyQualifiedClassName()+"ManagerFactory";
    return _fqManagerFactoryClassName;
  }

  public String getFullyQualifiedClassName_DataBean() {
    if (_fqDataBeanClassName==null)
      _fqDataBeanClassName=getFullyQualifiedClassName()+"DataBean";
    return _fqDataBeanClassName;
  }

  public String getFullyQualifiedClassName_PersistenceMetaData() {
    // The metadata class goes in the impl package with the name appended, giving
    // a.b.impl.PersistenceMetaDataOrder.
    if (_fqPersistenceMetaDataClassName==null)
      _fqPersistenceMetaDataClassName=getImplementationPackage()+".PersistenceMetaData"+getName();
    return _fqPersistenceMetaDataClassName;
  }

  public String getImports() {
    if (_imports==null) {
      // Imports are needed only for types from other packages: dependent-object field types, the
      // parent class, and the parent's DataBean when the model adds data-bean support. The HashSet
      // drops duplicates, but the order of the emitted lines is unspecified. Each line has the
      // form "import x ;". The result is "" when nothing is needed.
      HashSet set = new HashSet();
      Field[] fields = getFields();
      for (int x = 0; x < fields.length; x++) {
        if (fields[x] instanceof DependentObjectField) {
          DependentObject dependentObject=((DependentObjectField) fields[x]).getDependentObject();
          if (!dependentObject.getPackage().equals(getPackage())) {
            String fqClassName = dependentObject.getFullyQualifiedClassName();
            set.add(fqClassName);
          }
        }
      }

      BO parent = getParentObject();
      if (parent != null && !parent.getPackage().equals(getPackage())) {
        set.add(parent.getFullyQualifiedClassName());
        if (_model.addDataBeansSupport())
          set.add(parent.getFullyQualifiedClassName_DataBean());
      }

      StringBuffer buffer=new StringBuffer();
      for (Iterator it=set.iterator();it.hasNext();)
        buffer.append("import "+(String)it.next()+" ;\n");

      _imports=buffer.toString();
    }
    return _imports;
  }

  public String getPublicType() {
    if (_publicType==null)
      _publicType=getName();
    return _publicType;
  }

  public BO getParentObject() {
    // The parent comes from the "extends" attribute when it is present and names another class.
    // Otherwise it comes from nesting under a BusinessObject's Descendants element. A lookup
    // failure is logged and leaves parent null.
    if (parentLookedUp)
      return parent;
    if (!parentLookedUp) {
      String _extends = _businessObjectElement.getAttribute("extends");
      // Values without a dot are only warned about. The lookup below is still attempted with the
      // value as written.
      if (!_extends.trim().equals("") && !(_extends.indexOf('.')>-1)) {
        Log.warn("Definition BusinessObject "+getName()+": field 'extends' should contain fully qualified class name!!");
      }
      // An "extends" equal to this object's own class name is ignored, so an object cannot become
      // its own parent through that attribute.
      if (!_extends.trim().equals("") && !_extends.equals(getFullyQualifiedClassName())) {
        try {
          parent = _model.getBusinessObjectByFullyQulifiedClassName(_extends);
        } catch (Exception e) {
          Log.error("Definition BusinessObject "+getName()+" extends an unknown BusinessObject: "+_extends);
        }
        parentLookedUp = true;
      }
    }
    if (!parentLookedUp) {
      Node parentNode=_businessObjectElement.getParentNode();
      if (parentNode.getNodeName().equals("Descendants") && parentNode.getParentNode().getNodeName().equals("BusinessObject")) {
        // This temporary BO serves only to compute the enclosing element's class name. The
        // instance actually kept is the Model's own, so identity matches the other model objects.
        BO _parent = new BO((Element)parentNode.getParentNode(),_model);
        if (_parent != null && !_parent.getFullyQualifiedClassName().equals(getFullyQualifiedClassName())) {
          try {
            parent=_model.getBusinessObjectByFullyQulifiedClassName(_parent.getFullyQualifiedClassName());
          } catch (Exception e) {
            Log.error("Definition BusinessObject "+getName()+" has an unknown parent BusinessObject: "+_parent.getFullyQualifiedClassName());
          }
          parentLookedUp = true;
        }
      }
    }
    // Set unconditionally, so a null parent is cached too and the lookup with its logging runs
    // only once.
    parentLookedUp = true;
    return parent;
  }

  public Set getDescendantObjectsAsSet() {
    if (descendantsSet==null) {
      // Scans the whole model for direct children and adds each child's own descendant set. The
      // result is the full transitive set. Every level rescans the model array.
      descendantsSet=new HashSet();
      BO[] bos=getModel().getBusinessObjectArray();
      for (int x=0;x<bos.length;x++) {
        if (equals(bos[x].getParentObject())) {
          descendantsSet.add(bos[x]);
          descendantsSet.addAll(bos[x].getDescendantObjectsAsSet());
        }
      }
    }
    return descendantsSet;
  }

  public BO[] getDescendantObjects() {
    if (descendants==null) {
      Set set=getDescendantObjectsAsSet();
      descendants=(BO[])set.toArray(new BO[set.size()]);
    }
    return descendants;
  }

  public BO[] getSelfAndDescendantObjects() {
    if (descendantsAndSelf==null) {
      // This object is always at index 0, followed by the descendants in set iteration order.
      Set set=getDescendantObjectsAsSet();
      descendantsAndSelf = new BO[set.size() + 1];
      int x = 0;
      descendantsAndSelf[x++] = this;
      for (Iterator it=set.iterator();it.hasNext();)
        descendantsAndSelf[x++]=(BO)it.next();
    }
    return descendantsAndSelf;
  }

  protected Stack getInheritenceStack() {
    if (inheritenceStack==null)
      inheritenceStack=buildInheritenceStack(null);
    return inheritenceStack;
  }

  protected Stack buildInheritenceStack(Stack stack) {
    // The recursion reaches the root before pushing anything. For C extends B extends A the stack
    // is [A, B, C], with this object on top.
    if (stack==null)
      stack=new Stack();
    BO parent=getParentObject();
    if (parent!=null)
      stack=parent.buildInheritenceStack(stack);
    stack.add(this);
    return stack;
  }

  public Set getPersistableBusinessObjectsAsSet() {
    // Persistables are the table sharers without abstract objects. The variant below keeps
    // abstract objects; each result is cached separately.
    if (persistablesSet==null)
      persistablesSet=getTableSharingBusinessObjects(false);
    return persistablesSet;
  }

  private Set getTableSharingBusinessObjectsAsSet() {
    if (tableSharingBOsSet==null)
      tableSharingBOsSet=getTableSharingBusinessObjects(true);
    return tableSharingBOsSet;
  }

  public Set getTableSharingBusinessObjects(boolean includeAbstract) {
    // Uses a TreeSet, so members come out sorted by fully qualified class name through compareTo.
    Set pSet = new TreeSet();
    // For a table owner: this object plus all descendants, minus every descendant with its own
    // table together with that descendant's whole subtree. Example: A owns a table and has
    // children B (no table) and C (own table, child D); the result is {A, B}.
    if (hasOwnTable()) {
      Set descendants = getDescendantObjectsAsSet();
      if (includeAbstract || (!isAbstract())) pSet.add(this);
      pSet.addAll(descendants);
      for (Iterator it = descendants.iterator(); it.hasNext(); ) {
        BO descendant = (BO) it.next();
        if (descendant.hasOwnTable()) {
          pSet.remove(descendant);
          pSet.removeAll(descendant.getDescendantObjectsAsSet());
        } else {
          // When abstract objects are excluded, abstract descendants that would be stored here are
          // dropped, but their concrete descendants stay.
          if (!includeAbstract && descendant.isAbstract())
            pSet.remove(descendant);
        }
      }
      // Guarantees at least one member, so an own-table object whose descendants all left still
      // reports itself.
      if (pSet.isEmpty()) pSet.add(this);
    } else {
      if (getPersistingBusinessObject() != null) {
        // Without its own table, the result is the persisting object's persistable list, keeping
        // only entries whose parent chain passes through this object. That means this object and
        // its descendants stored in the same table. includeAbstract has no effect in this branch.
        BO[] pbos = getPersistingBusinessObject().getPersistableBusinessObjects();
        for (int i = 0; pbos != null && i < pbos.length; i++)
          for (BO pbo = pbos[i]; pbo != null; pbo = pbo.getParentObject())
            if (equals(pbo)) {
              pSet.add(pbos[i]);
              break;
            }
      }
    }
    return pSet;
  }

  public BO[] getTableSharingBusinesObjects() {
    if (tableSharingBOs==null) {
      Set set=getTableSharingBusinessObjectsAsSet();
      tableSharingBOs=new BO[set.size()];
      // When this object is a member it is moved to index 0, and the rest keep fq-name order.
      // Otherwise the sorted set is copied as is.
      if (set.contains(this)) {
        int x = 0;
        tableSharingBOs[x++] = this;
        for (Iterator it = set.iterator(); it.hasNext(); ) {
          BO descendant = (BO) it.next();
          if (!descendant.equals(this))
            tableSharingBOs[x++] = descendant;
        }
      } else {
        tableSharingBOs=(BO[])set.toArray(tableSharingBOs);
      }
    }
    return tableSharingBOs;
  }

  public BO[] getPersistableBusinessObjects() {
    if (persistables==null) {
      Set set=getPersistableBusinessObjectsAsSet();
      // Abstract objects keep the set's fq-name order. A concrete object is placed at index 0 and
      // the other members follow.
      if (isAbstract()) {
        persistables=(BO[])set.toArray(new BO[set.size()]);
      } else {
        persistables=new BO[set.size()];
        int x=0;
        persistables[x++]=this;
        for (Iterator it=set.iterator();it.hasNext();) {
          BO descendant=(BO)it.next();
          if (descendant != this)
            persistables[x++]=descendant;
        }
      }
    }
    return persistables;
  }

  public Field[] getFields() {
    if (_fields==null) {
      // When a table owner declares its own PrimaryKey while inheriting key fields, the inherited
      // fields are first rebuilt to match the new key set. The object's own declared fields and
      // its foreign key fields are then merged in, after the inherited ones.
      if (hasOwnTable() && containsPrimaryKeyDefinition() && inherencedKeyFields()) {
        _fields=updateInherencedFieldsWithNewKeySet(getInherencedFields(),getKeySet());
      } else {
        _fields=getInherencedFields();
      }
      _fields=ModelHelper.merge(_fields,getBusinessObjectFields());
      _fields=ModelHelper.merge(_fields,getForeignKeyFields());
    }
    return _fields;
  }

  /**
   * Only reached when this object declares a PrimaryKey, so keySet holds this object's own key
   * names. Inherited key fields not named there are replaced, non-key fields named there are
   * promoted, and objId handling depends on whether the key set is empty.
   */
  private Field[] updateInherencedFieldsWithNewKeySet(Field[] fields,Set keySet) {
    Field[] result=new Field[fields.length];
    for (int i=0;i<fields.length;i++) {
      // An inherited objId key becomes this object's ObjectIdField when no key attributes are
      // declared. Otherwise it is copied through the three-false-flag constructor. Both copies are
      // re-declared by this object so they show up among its non-inherited fields.
      if (fields[i].isObjIdKeyField()) {
        if (keySet.isEmpty()) {
          result[i]=new ObjectIdField(fields[i]);
          result[i].declaringObjectName=getFullyQualifiedClassName();
        } else {
          result[i]=new Field(fields[i],false,false,false);
          result[i].declaringObjectName=getFullyQualifiedClassName();
        }
      } else if (fields[i].isPrimaryKeyField()) {
        // Inherited key fields that the new PrimaryKey does not name are copied through the same
        // constructor. Key fields the PrimaryKey does name are kept unchanged.
        if (!keySet.contains(fields[i].fieldName)) {
          result[i]=new Field(fields[i],false,false,false);
        } else {
          result[i]=fields[i];
        }
      } else if (keySet.contains(fields[i].fieldName)) {
        result[i]=new Field(fields[i],true);
      } else if (fields[i].fieldName.equals("objId") && keySet.isEmpty()) {
        result[i]=new ObjectIdField(fields[i]);
        result[i].declaringObjectName=getFullyQualifiedClassName();
      } else {
        result[i]=fields[i];
      }
    }
    return result;
  }

  public Field[] getInherencedFields() {
    if (_inherencedFields==null) {
      // Merges getFields of each ancestor from the root down, skipping this object. A root
      // therefore gets an empty array rather than null.
      for(Iterator it = buildInheritenceStack(null).iterator(); it.hasNext(); ) {
        BO bo = (BO)it.next();
        if (bo != this) {
          _inherencedFields=ModelHelper.merge(_inherencedFields, bo.getFields());
        }
      }
      if (_inherencedFields==null)
        _inherencedFields = new Field[0];
    }
    return _inherencedFields;
  }

  public boolean inherencedKeyFields() {
    // True when any inherited field is a key field. The next method ignores objId key fields.
    Field[] fields = getInherencedFields();
    for(int i=0;i<fields.length;i++) {
      if (fields[i].isPrimaryKeyField())
        return true;
    }
    return false;
  }

  public boolean inherencedNonOjectIdKeyFields() {
    Field[] fields=getInherencedFields();
    for(int i=0;i<fields.length;i++) {
      if (fields[i].isPrimaryKeyField() && !fields[i].isObjIdKeyField())
        return true;
    }
    return false;
  }

  public Field[] getTableFields() {
    if (_tableFields==null) {
      // Only table owners have table fields. A class name column leads when more than one concrete
      // object shares the table, followed by the merged fields of each persistable object in
      // fq-name order.
      _tableFields=new Field[0];
      if (hasOwnTable()) {
        if (getPersistableBusinessObjectsAsSet().size()>1) {
          _tableFields=new Field[]{ClassNameField.getClassNameField(this)};
        }
        for (Iterator it = getPersistableBusinessObjectsAsSet().iterator(); it.hasNext();) {
          BO bo = (BO) it.next();
          _tableFields = ModelHelper.merge(_tableFields, bo.getFields());
        }
      }
    }
    return _tableFields;
  }

  public Field[] getTableKeyFields() {
    if (_tablePkFields==null) {
      // A table owner uses its own key fields. Other objects get only the class name field as
      // their table key.
      if (hasOwnTable())
        _tablePkFields=getKeyFields();
      else
        _tablePkFields=new Field[]{ClassNameField.getClassNameField(this)};
    }
    return _tablePkFields;
  }

  public Field[] getTableForeignKeyFields() {
    if (_tableFkFields==null) {
      // Collects the foreign key fields of every persistable object in the table. Objects without
      // their own table get an empty array.
      _tableFkFields=new Field[0];
      if (hasOwnTable()) {
        for (Iterator it=getPersistableBusinessObjectsAsSet().iterator();it.hasNext();) {
          BO bo=(BO)it.next();
          _tableFkFields=ModelHelper.merge(_tableFkFields,bo.getForeignKeyFields());
        }
      }
    }
    return _tableFkFields;
  }

  public Field[] getKeyFields() {
    if (_pkFields == null) {
      // Includes class name fields. The variant below filters them out, and that variant drives
      // primary key class naming.
      ArrayList al = getKeyFieldsArrayList(true);
      _pkFields = (Field[]) al.toArray(new Field[al.size()]);
    }
    return _pkFields;
  }

  public Field[] getKeyFieldsWithoutClassNameField() {
    if (_pkFieldsWithoutClassNameField==null) {
      ArrayList al=getKeyFieldsArrayList(false);
      _pkFieldsWithoutClassNameField=(Field[])al.toArray(new Field[al.size()]);
    }
    return _pkFieldsWithoutClassNameField;
  }

  public Field[] getForeignKeyFields() {
    if (_fkFields==null) {
      ForeignKey[] fks=getForeignKeys();
      ArrayList al=new ArrayList();
      // Flattens the internal fields of every foreign key held by this object. Keys without
      // internal fields (null arrays) add nothing.
      for (int x=0;x<fks.length;x++) {
        ForeignKeyField[] fkf=fks[x].getInternalForeignKeyFields();
        if (fkf!=null) {
          for (int y=0;y<fkf.length;y++)
            al.add(fkf[y]);
        }
      }
      _fkFields=(Field[])al.toArray(new Field[al.size()]);
    }
    return _fkFields;
  }

  public ForeignKeyField[] getForeignKeyFields(Relation relation,boolean includeRefernecesToClassNameField) {
    ForeignKey[] fks=getForeignKeys();
    ArrayList al=new ArrayList();
    for (int x=0;x<fks.length;x++) {
      // Matches by object identity, so the Relation must be the same instance held by the model.
      if (fks[x].getRelation()==relation) {
        ForeignKeyField[] fkf=fks[x].getInternalForeignKeyFields();
        if (fkf!=null) {
          for (int y=0;y<fkf.length;y++) {
            // When includeRefernecesToClassNameField is false, fields that point at the target's
            // class name column are skipped.
            if (!includeRefernecesToClassNameField && fkf[y].getTargetPrimaryKeyField().isClassNameField())
              continue;
            al.add(fkf[y]);
          }
        }
      }
    }
    return (ForeignKeyField[])al.toArray(new ForeignKeyField[al.size()]);
  }

  public Field[] getNonInherencedFields() {
    if (_nonInherencedFields == null) {
      // Keeps only fields whose declaringObjectName is this class. That includes generated fields
      // and inherited fields rewritten for a new key set.
      ArrayList al = getNonInherencedFieldsArrayList();
      _nonInherencedFields = (Field[]) al.toArray(new Field[al.size()]);
    }
    return _nonInherencedFields;
  }

  private Field[] getBusinessObjectFields() {
    final Map keymap = getKeyMap();
    // Generated fields come first, followed by one field per child of Attributes. Example: an
    // owner sharing its table, with no KeyAttribute and timestamp locking, gets an offset of 3,
    // giving [className, objId, timeStamp, attributes...].
    final int classFieldLength =
        (hasOwnTable() && !persistsSolelyItself()) ? 1 : 0;
    // An object id column is added only for a table owner without KeyAttribute elements, and only
    // when it is forced, declares a PrimaryKey element, or inherits no key fields.
    final int oidFieldsLength =
        (hasOwnTable() && ((forceNewTable() || containsPrimaryKeyDefinition() || !inherencedKeyFields()) &&
        (keymap.size() == 0))
        ) ? 1 : 0;
    final int timeStampFieldsLength =
        (hasOwnTable() &&  getModel().optimisticLockingIsCompareTimeStamp()) ? 1 : 0;
    final int offset = classFieldLength + oidFieldsLength + timeStampFieldsLength;
    final Element[] elms = ModelHelper.getChildElementsArray(ModelHelper.getFirstChildElement(_businessObjectElement, "Attributes"));
    Field[] fields = new Field[elms.length + offset];
    if (classFieldLength==1)
      fields[0]=ClassNameField.getClassNameField(this);
    if (oidFieldsLength==1)
      fields[classFieldLength]=ObjectIdField.getObjectIdField(this);
    if (timeStampFieldsLength==1)
      fields[classFieldLength+oidFieldsLength]=TimeStampField.getTimeStampField(this);
    for (int x = offset; x < fields.length; x++) {
      Element elm = elms[x - offset];
      // A tag naming a dependent object becomes a DependentObjectField, whose column name comes
      // from column_prefix. The tag "Object" gives an object field with a class name. Any other
      // tag gives a plain field, which is a key field when its name is listed under PrimaryKey.
      if (_model.isDependentObject(elm.getTagName())) {
        DependentObject dependentObject=_model.getDependentObject(elm.getTagName());
        dependentObject.initialise(elm);
        fields[x]=new DependentObjectField(dependentObject);
        fields[x].javaType = dependentObject.getPublicType();
        fields[x].setTableFieldName(ModelHelper.getTableFieldName(elm.getAttribute("column_prefix"), elm.getAttribute("name")));
        fields[x].setUserDeclaredTableFieldName(!elm.getAttribute("column_prefix").trim().equals(""));
      } else if (elm.getTagName().trim().equals("Object")) {
        fields[x] = new Field();
        fields[x].objectField = true;
        fields[x].setClassName(elm.getAttribute("classname"));
      } else {
        if (keymap.containsKey(elm.getAttribute("name")))
          fields[x] = new Field(true);
        else
          fields[x] = new Field();
        fields[x].omitDeclarationForXDEStyle=true;
      }

      fields[x].declaringObjectName = getFullyQualifiedClassName();
      fields[x].fieldName = elm.getAttribute("name");
      fields[x].textKey = _model.getTextKey(elm, "textkey", "");
      fields[x].textKeyShort = _model.getTextKey(elm, "textkey_short", "-short");
      fields[x].textKeyDescription = _model.getTextKey(elm, "textkey_description", "-description");
      fields[x].vegasType = ModelHelper.getVegasType(elm);
      fields[x].setUserDeclaredField(true);
      fields[x].fieldDescription=ModelHelper.getFieldDescription(elm.getAttribute("description"),fields[x].fieldName);
      fields[x].javaFieldName=ModelHelper.convertToJavaFieldName(fields[x].fieldName);
      fields[x].scramble=elm.getAttribute("scramble").equals("true");
      // Dependent-object fields skip this block. Their type and column were set above, and their
      // details live in the DependentObject.
      if (!(fields[x] instanceof DependentObjectField)) {
        fields[x].setOptions(Option.getOptions(elm));
        fields[x].setValidators(Validator.getValidators(elm));
        fields[x].setTableFieldName(ModelHelper.getTableFieldName(elm.getAttribute("column"), fields[x].fieldName));
        fields[x].setUserDeclaredTableFieldName(!elm.getAttribute("column").trim().equals(""));
        fields[x].hidden = elm.getAttribute("hidden");
        fields[x].readOnly = elm.getAttribute("read_only");
        fields[x].mandatory = elm.getAttribute("mandatory");
        fields[x]._case = elm.getAttribute("case");
        fields[x].setInitialValue(elm.getAttribute("initialvalue"));
        fields[x].initialise = elm.getAttribute("initialise").equals("true");
        fields[x].supressFormat = elm.getAttribute("supress_format").equals("true");
        fields[x].numbersOnly = elm.getAttribute("numbers_only").equals("true");
        // Java type, length and scale all come from the element's tag name together with its
        // length and decimals attributes.
        fields[x].javaType = ModelHelper.getJavaType(elm.getNodeName(), elm.getAttribute("length"), elm.getAttribute("decimals"));
        fields[x].length = ModelHelper.getLength(elm.getNodeName(), elm.getAttribute("length"), elm.getAttribute("decimals"));
        fields[x].scale = ModelHelper.getScale(elm.getNodeName(), elm.getAttribute("length"), elm.getAttribute("decimals"));
        fields[x].isPrimitiveJavaType = ModelHelper.getIsPrimitiveJavaType(fields[x].javaType);
        if (Log.debug()) ModelHelper.print(fields[x]);
        fields[x].trim = elm.getAttribute("trim");
        // Combines the field's own "trim" attribute with this object's trim defaults, through
        // ModelHelper.
        fields[x].trimBeforeWrite=ModelHelper.trimBeforeWrite(fields[x], trimTextFieldsBeforeWrite());
        fields[x].trimAfterRead=ModelHelper.trimAfterRead(fields[x], trimTextFieldsAfterRead());
      }
    }
    return fields;
  }

  private ArrayList getKeyFieldsArrayList(boolean includeClassNameFields) {
    getKeyMap();
    // getFields must run before filtering, so inherited and rewritten key fields are in place.
    Field[] fields=getFields(); //This field is here to make sure that the full inhereted keyset is loaded...
    ArrayList unsorted = new ArrayList();
    for(int x=0; x<fields.length; x++) {
      if (fields[x].isPrimaryKeyField() && (includeClassNameFields || !fields[x].isClassNameField())) {
        unsorted.add(fields[x]);
      }
    }
    // order the key fields as declared in the PrimaryKey definition, remaining ones last
    ArrayList sorted = new ArrayList();
    // Key fields are ordered as the KeyAttribute elements list them, and unlisted key fields
    // follow in field order. Example: PrimaryKey lists b then a, and the fields are [className, a,
    // b]; the result is [b, a, className].
    String[] names = getKeyNames();
    for (int i=0;i<names.length;i++) {
      for(int z=0;z<unsorted.size();z++) {
        // Only the first field with each name is moved, so a duplicate KeyAttribute name cannot
        // take a field twice.
        if (((Field) unsorted.get(z)).fieldName.equals(names[i])) {
          sorted.add(unsorted.get(z));
          unsorted.remove(z--);
          break;
        }
      }
    }
    if (unsorted.size()>0)
      sorted.addAll(unsorted);
    return sorted;
  }

  private ArrayList getNonInherencedFieldsArrayList() {
    Field[] fields = getFields();
    ArrayList al = new ArrayList();
    for (int x=0;x<fields.length;x++)
      if (fields[x].declaringObjectName.equals(getFullyQualifiedClassName()))
        al.add(fields[x]);

    return al;
  }

  public FieldWrapper[] getBOFieldWrapperArray() {
    if (fieldWrapperArray==null)
      fieldWrapperArray=FieldWrapper.getFieldWrapperArray(getFields());
    return fieldWrapperArray;
  }

  public FieldWrapper[] getBOKeyFieldWrapperArray() {
    if (keyFieldWrapperArray==null)
      keyFieldWrapperArray=FieldWrapper.getFieldWrapperArray(getKeyFields());
    return keyFieldWrapperArray;
  }

  public FieldWrapper[] getBOKeyWithoutClassNameFieldWrapperArray() {
    if (keyWithoutClassNameFieldWrapperArray==null)
      keyWithoutClassNameFieldWrapperArray=FieldWrapper.getFieldWrapperArray(getKeyFieldsWithoutClassNameField());
    return keyWithoutClassNameFieldWrapperArray;
  }

  public FieldWrapper[] getTableFieldWrapperArray() {
    if (tableFieldWrapperArray==null)
      tableFieldWrapperArray=FieldWrapper.getFieldWrapperArray(getTableFields());
    return tableFieldWrapperArray;
  }

  public FieldWrapper[] getTableKeyFieldWrapperArray() {
    if (tableKeyFieldWrapperArray==null) {
      tableKeyFieldWrapperArray=FieldWrapper.getFieldWrapperArray(getTableKeyFields());
    }
    return tableKeyFieldWrapperArray;
  }

  public FieldWrapper[] getUpdateSelectionFieldWrapperArray() {
    if (updateSelectionFieldWrapperArray==null) {
      final FieldWrapper[] fws=getBOFieldWrapperArray();
      // With compare-record locking, every field wrapper is used, and this is the same array
      // object as fieldWrapperArray. Otherwise only key fields are kept, plus timestamp fields
      // when timestamp locking is on.
      if (getModel().optimisticLockingIsCompareRecord()) {
        updateSelectionFieldWrapperArray = fws;
      } else {
        final boolean compareTimeStamp=getModel().optimisticLockingIsCompareTimeStamp();
        final ArrayList list=new ArrayList();
        for (int x = 0; x < fws.length; x++) {
          final Field fld=fws[x].getSourceField();
          if (fld.isPrimaryKeyField() || (fld.isTimeStampField() && compareTimeStamp))
            list.add(fws[x]);
        }
        updateSelectionFieldWrapperArray=(FieldWrapper[])list.toArray(new FieldWrapper[list.size()]);
      }
    }
    return updateSelectionFieldWrapperArray;
  }

  private Set getKeySet() {
    if (keySet==null)
      keySet=getKeyMap().keySet();
    return keySet;
  }

  private Map getKeyMap() {
    if (_keyAttributeMap==null) {
      _keyAttributeMap=new HashMap();
      Element[] keyAttributes=getKeyAttributeElements();
      for (int x=0;x<keyAttributes.length;x++) {
        Element keyAttribute=keyAttributes[x];
        String key=keyAttribute.getAttribute("name");
        // A repeated name replaces the earlier element, so the map size counts distinct key names.
        _keyAttributeMap.put(key, keyAttribute);
      }
    }
    return _keyAttributeMap;
  }

  private String[] getKeyNames() {
    // Keeps declaration order and any duplicates. It is not cached, unlike the element array it
    // reads.
    Element[] keyAttributes=getKeyAttributeElements();
    String[] names=new String[keyAttributes.length];
    for (int i = 0; i<keyAttributes.length; i++)
      names[i]=keyAttributes[i].getAttribute("name");
    return names;
  }

  private Element[] getKeyAttributeElements() {
    if (_keyAttributeElements==null) {
      // The relative path means only KeyAttribute elements under this object's own PrimaryKey
      // child are found, not those of nested objects.
      _keyAttributeElements=ModelHelper.getElementArray(XPathHelper.getNodeList(_businessObjectElement, "PrimaryKey/KeyAttribute"));
    }
    return _keyAttributeElements;
  }

  private boolean containsPrimaryKeyDefinition() {
    // Tests for a PrimaryKey child element, separately from whether it lists any KeyAttribute.
    return XPathHelper.test(_businessObjectElement, "PrimaryKey");
  }

  public Index[] getIndexes() {
    if (_indexes == null) {
      Element[] elm = getIndexesElements();
      // One Index per Index element found under the first Indexes child. An object without Indexes
      // gets an empty array, and the same holds for finders.
      _indexes = new Index[elm.length];
      for (int x = 0; x < _indexes.length; x++)
        _indexes[x] = new Index(elm[x], this);
    }
    return _indexes;
  }

  public Finder[] getFinders() {
    if (_finders == null) {
      Element[] elm = getFinderElements();
      _finders = new Finder[elm.length];
      for (int x = 0; x < _finders.length; x++)
        _finders[x] = new Finder(elm[x], this);
    }
    return _finders;
  }

  public Field getField(String fieldName) {
    // Strict lookup: it throws a RuntimeException when the name matches no field, including
    // inherited ones. The private lookup returns the first match or null.
    Field field=getFieldByName(fieldName);
    if (field == null)
      throw new RuntimeException("DataBaseObject " + getName() + " does not contain field " + fieldName + "!");
    return field;
  }

  private Field getFieldByName(String fieldName) {
    Field field=null;
    Field[] fields = getFields();
    for (int x = 0; x < fields.length; x++) {
      if (fields[x].fieldName.equals(fieldName)) {
        field = fields[x];
        break;
      }
    }
    return field;
  }

  private FieldWrapper getFieldWrapperByModelFieldName(String boModelFieldName) {
    // Searches by the wrapper's model field name, which for dependent-object parts takes the form
    // field.subfield.
    FieldWrapper[] fws=getBOFieldWrapperArray();
    for (int x = 0; x < fws.length; x++)
      if (fws[x].getBOModelFieldName().equals(boModelFieldName))
        return fws[x];
    return null;
  }

  public FieldWrapper getFieldWrapper(String fieldName) {
    // Lookup order: a wrapper by model field name, then a plain field's first wrapper, then a
    // dotted name resolved through a dependent-object field.
    FieldWrapper fieldWrapper=getFieldWrapperByModelFieldName(fieldName);
    if (fieldWrapper!=null)
      return fieldWrapper;
    Field field=getFieldByName(fieldName);
    if (field==null || field instanceof DependentObjectField) {
      int n=fieldName.indexOf('.');
      // The dot must follow at least one character and be followed by at least two. For
      // "address.zip", n is 7 and the length is 11, so 7 < 9 passes. For "a.b", 1 < 1 fails and no
      // lookup happens.
      if (n > 0 && n<fieldName.length()-2) {
        field=getFieldByName(fieldName.substring(0, n));
        if (field!=null && field instanceof DependentObjectField) {
          FieldWrapper[] fieldWrappers=FieldWrapper.getFieldWrapperArray(field);
          // If several wrappers carry the same source field name, the last match wins.
          for (int y=0; y<fieldWrappers.length; y++) {
            if (fieldWrappers[y].getSourceField().fieldName.equals(fieldName.substring(n+ 1)))
              fieldWrapper=fieldWrappers[y];
          }
        }
      }
    } else {
      fieldWrapper=FieldWrapper.getFieldWrapperArray(field)[0];
    }
    if (fieldWrapper == null)
      Log.error("Could not find in predicate referenced attribute: " + fieldName);
    return fieldWrapper;
  }

  private Element[] getIndexesElements() {
    if (_indexElements==null) {
      _indexElements=ModelHelper.getChildElementsArray(_businessObjectElement,"Indexes");
      if (_indexElements.length > 0)
        _indexElements=ModelHelper.getChildElementsArray(_indexElements[0],"Index");
    }
    return _indexElements;
  }

  private Element[] getFinderElements() {
    if (_finderElements==null) {
      _finderElements=ModelHelper.getChildElementsArray(_businessObjectElement,"Finders");
      if (_finderElements.length > 0)
        _finderElements=ModelHelper.getChildElementsArray(_finderElements[0],"Finder");
    }
    return _finderElements;
  }

  public Object[][] getCreators() {
    Field[] fields = getFields();
    if (_creatorElements==null)
      _creatorElements=ModelHelper.getChildElementsArray(ModelHelper.getFirstChildElement(_businessObjectElement, "Creators"),"Creator");
    Element[] creators=_creatorElements;
    ArrayList array=new ArrayList();
    for (int x = 0; x < creators.length; x++) {
      ArrayList a=ModelHelper.getChildElementsArrayList(creators[x]);
      ArrayList result=new ArrayList();
      for (Iterator it=a.iterator(); it.hasNext();) {
        Element elm = (Element) it.next();
        if (elm.getNodeName().equals("Attribute")) {
          String text = ModelHelper.getText(elm);
          boolean found = false;
          for (int y = 0; y < fields.length; y++)
            if (fields[y].fieldName.equals(text)) {
              result.add(fields[y]);
              found = true;
              break;
            }
          if (!found)
            Log.error("Creator attribute " + text + " from BusinessObject " + getName() + " not found");
        } else if (elm.getNodeName().equals("CreatorArgument")) {
          result.add(new ConstructorArgument(elm));
        }
      }
      array.add(result.toArray(new Object[result.size()]));
    }
    return (Object[][])array.toArray(new Object[array.size()][]);
  }

  public Relation[] getRelations() {
    if (relations==null) {
      Relation[] rls = _model.getRelations();
      ArrayList al = new ArrayList();
      // Keeps relations where this object is either end. Ends are compared by fully qualified
      // class name.
      for (int x = 0; x < rls.length; x++)
        if (equals(rls[x].getFromBusinessObject()) || equals(rls[x].getToBusinessObject()))
          al.add(rls[x]);
      relations = (Relation[])al.toArray(new Relation[al.size()]);
    }
    return relations;
  }

  public Relation[] getRelationsByType(Class relationType,boolean vegasStyle) {
    Relation[] all_relations = getModel().getRelations();
    getModel().getRelations();
    ArrayList al = new ArrayList();
    for (int x = 0; x < all_relations.length; x++) {
      // The class must match exactly, so subclasses of relationType are not included. With
      // vegasStyle, relations leaving any ancestor of this object also match. The next method does
      // the same for the target end.
      if (all_relations[x].getClass()==relationType &&
         (equals(all_relations[x].getFromBusinessObject()) ||
         (vegasStyle && all_relations[x].getFromBusinessObject().getDescendantObjectsAsSet().contains(this)))) {
        al.add(all_relations[x]);
      }
    }
    return (Relation[])al.toArray(new Relation[al.size()]);
  }


  public Relation[] getTargetingRelationsByType(Class relationType,boolean vegasStyle) {
    Relation[] all_relations = getModel().getRelations();
    getModel().getRelations();
    ArrayList al = new ArrayList();
    for (int x = 0; x < all_relations.length; x++) {
      if (all_relations[x].getClass()==relationType &&
         (equals(all_relations[x].getToBusinessObject()) ||
         (vegasStyle && all_relations[x].getToBusinessObject().getDescendantObjectsAsSet().contains(this)))) {
        al.add(all_relations[x]);
      }
    }
    return (Relation[])al.toArray(new Relation[al.size()]);
  }

  public Relation[] getRelationsWithMultiplicity(String multiplicity,boolean vegasStyle) {
    Relation[] all_relations = getModel().getRelations();
    ArrayList al = new ArrayList();
    for (int x = 0; x < all_relations.length; x++) {
      // Scans every relation in the model. The overload below only checks relations already
      // attached to this object and never widens the match to ancestors.
      if (all_relations[x].getMultiplicity().equals(multiplicity) &&
         (equals(all_relations[x].getFromBusinessObject()) ||
          (vegasStyle && all_relations[x].getFromBusinessObject().getDescendantObjectsAsSet().contains(this)))
         ) {
        al.add(all_relations[x]);
      }
    }
    return (Relation[])al.toArray(new Relation[al.size()]);
  }

  public Relation[] getRelationsWithMultiplicity(String multiplicity) {
    Relation[] all_relations = getRelations();
    ArrayList al = new ArrayList();
    for (int x = 0; x < all_relations.length; x++)
      if (all_relations[x].getMultiplicity().equals(multiplicity) && equals(all_relations[x].getFromBusinessObject()))
        al.add(all_relations[x]);

    return (Relation[])al.toArray(new Relation[al.size()]);
  }

  public Relation getRelation(String name) {
    Relation[] all_relations = getRelations();
    for (int x = 0; x < all_relations.length; x++) {
      // Returns the first relation with this name that starts at this object, or null.
      if (all_relations[x].getName().equals(name) && equals(all_relations[x].getFromBusinessObject()))
        return all_relations[x];
    }
    return null;
  }

  // static utility methods

  public static String getModelFieldName(Field businessObjectField,Field dependentObjectField) {
    // Example: fields address and zip give "address.zip".
    return
      businessObjectField.fieldName+ "." +
      dependentObjectField.fieldName;
  }

  public static String getFieldName(Field businessObjectField,Field dependentObjectField) {
    // An underscore is inserted only when the dependent field name does not already start with
    // one, so zip and _zip both give address_zip.
    return
      businessObjectField.fieldName+ (dependentObjectField.fieldName.startsWith("_")?"":"_") +
      dependentObjectField.fieldName;
  }

  public static String getJavaFieldName(Field businessObjectField,Field dependentObjectField) {
    // Camel-case join: address with zip gives addressZip.
    return
      businessObjectField.javaFieldName+ StringHelper.firstPositionToUpperCase(dependentObjectField.javaFieldName);
  }

  public static String getTableFieldName(Field businessObjectField,Field dependentObjectField) {
    // Column names are joined the same way as field names, with at most one added underscore.
    return
      businessObjectField.getTableFieldName()+ (dependentObjectField.getTableFieldName().startsWith("_")?"":"_") +
      dependentObjectField.getTableFieldName();
  }

   public ForeignKey getForeignKey(Relation relation) {
    ForeignKey[] fks = getForeignKeys();
    // Matches by Relation identity and returns the first such key, or null.
    for (int x = 0; x < fks.length; x++)
      if (fks[x].getRelation() == relation)
        return fks[x];
    return null;
  }

  public ForeignKey[] getForeignKeys() {
    if (_foreignKeys==null) {
      ArrayList al=getForeignKeyArrayList();
      _foreignKeys=(ForeignKey[])al.toArray(new ForeignKey[al.size()]);
    }
    return _foreignKeys;
  }

  public ForeignKey[] getTableForeignKeys() {
    if (_tableForeignKeys==null) {
      // Table-level keys cover every persistable object in the table. getForeignKeys covers this
      // object alone.
      ArrayList al=getForeignKeyArrayList(getPersistableBusinessObjects());
      _tableForeignKeys=(ForeignKey[])al.toArray(new ForeignKey[al.size()]);
    }
    return _tableForeignKeys;
  }

  private ArrayList getForeignKeyArrayList() {
    return getForeignKeyArrayList(new BO[] {this});
  }

  /**
   * bos are the BOs whose table receives the keys. Many to many relations never produce a key
   * here. A relation coming in from outside yields a key for owning one to one and one to many. A
   * relation going out yields a key only for a refering many to one. A relation with both ends
   * inside yields both kinds. Relations with a missing end are logged and skipped. All relations
   * of the model are examined.
   */
  private ArrayList getForeignKeyArrayList(BO[] bos) {
    Relation[] relations=_model.getRelations();
    ArrayList list=new ArrayList();
    for (int x = 0; x < relations.length; x++) {
      Relation relation=relations[x];
      String multiplicity=relation.getMultiplicity();
      BO fromBO=relation.getFromBusinessObject();
      BO toBO=relation.getToBusinessObject();

      if (toBO==null) {
        Log.error("Target object from relation "+relation.getName()+" not foundl!!");
        continue;
      } else if (fromBO==null) {
        Log.error("Source object from relation "+relation.getName()+" not found!!");
        continue;
      }
      if (multiplicity.equals("Many to many"))
        continue;
      if (!Model.arrayContainsObject(bos,fromBO) && Model.arrayContainsObject(bos,toBO)) {
        if (multiplicity.equals("One to one")) {
          if (relation instanceof OwningRelation)
            list.add(new ForeignKey(relation));
        } else if (multiplicity.equals("One to many")) {
          if (relation instanceof OwningRelation)
            list.add(new ForeignKey(relation));
        } else if (multiplicity.equals("Many to one")) {
        }
      } else if (Model.arrayContainsObject(bos,fromBO) && !Model.arrayContainsObject(bos,toBO)) {
        if (multiplicity.equals("One to one")) {
        } else if (multiplicity.equals("One to many")) {
        } else if (multiplicity.equals("Many to one")) {
          if (relation instanceof ReferingRelation) {
            list.add(new ForeignKey(relation));
          }
        }
      } else if (Model.arrayContainsObject(bos,fromBO) && Model.arrayContainsObject(bos,toBO)) {
        if (multiplicity.equals("One to one")) {
          if (relation instanceof OwningRelation) {
            list.add(new ForeignKey(relation));
          }
        } else if (multiplicity.equals("One to many")) {
          if (relation instanceof OwningRelation) {
            list.add(new ForeignKey(relation));
          }
        } else if (multiplicity.equals("Many to one")) {
          if (relation instanceof ReferingRelation) {
            list.add(new ForeignKey(relation));
          }
        }
      }
    }
    return list;
  }

  public void validateBusinessObjectDefinition() throws Exception {
    Element boe=_businessObjectElement;
    // Checks concrete objects that are stored in an ancestor's table. Their table name and
    // description are ignored with a warning, and declaring their own key attributes is rejected.
    if (!hasOwnTable() && !isAbstract()) {
      if (!boe.getAttribute("table").trim().equals("")) {
        Log.warn("Because BusinessObject "+getName()+" is not stored in seperate table, the supplied table name will be ignored!!");
      }
      if (!boe.getAttribute("description").trim().equals("")) {
        Log.warn("Because BusinessObject "+getName()+" is not stored in seperate table, the supplied table description will be ignored!!");
      }
      if (getKeyMap().size()>0) {
        throw new Exception("Because BusinessObject "+getName()+" is not stored in a seperate table, it is not permitted to define seperate primary key fields on this BusinessObject");
      }
    }
    // This only reports a redundant explicit "true" on a root. A missing force_new_table is still
    // read as forced by forceNewTable.
    if (boe.getAttribute("extends").trim().equals("") && boe.getAttribute("force_new_table").equals("true")) {
      Log.info("Because BusinessObject "+getName()+" does not extend other BusinessObject it is always persisted in its own table, thus there is no need to force new table!");
    }
  }

  public boolean equals(Object object) {
    // Equality uses only the fully qualified class name, so separate wrappers of the same
    // definition compare equal. The temporary parent built in getParentObject depends on this.
    if (!(object instanceof BO))
      return false;
    if (((BO)object).getFullyQualifiedClassName().equals(getFullyQualifiedClassName()))
      return true;
    return false;
  }

  public ClassNameField getClassNameField() {
    // Returns null when the table holds only this object. Otherwise it returns the first class
    // name field among the key field wrappers, or null if there is none.
    if (persistsSolelyItself())
      return null;

    ClassNameField classNameField=null;
    FieldWrapper[] kfws=getBOKeyFieldWrapperArray();
    for (int i=0; i<kfws.length; i++) {
      Field field=kfws[i].getSourceField();
      if (field!=null && field.isClassNameField()) {
        classNameField=(ClassNameField)field;
        break;
      }
    }
    return classNameField;
  }

  public String toString() {
    return getFullyQualifiedClassName();
  }

  public int compareTo(Object o) {
    // The argument is compared as String.valueOf, so a BO compares by its class name and a plain
    // String is compared directly.
    return toString().compareTo(String.valueOf(o));
  }

  public String getNameField() {
    if (_nameField==null) {
      // Resolution order: name_attribute mapped to its Java field name, then a field called
      // "name", then the last key field. An unknown name_attribute is logged and falls back. This
      // last fallback needs at least one key field.
      _nameField=_businessObjectElement.getAttribute("name_attribute");
      if (_nameField!=null && _nameField.trim().length()>0) {
        if (getFieldByName(_nameField)!=null) {
          _nameField=getFieldByName(_nameField).javaFieldName;
        } else {
          Log.error("The 'name_attribute' '"+_nameField+"' has not been found on businessObject "+getName()+ " or one of it's super classes!");
          _nameField=null;
        }
      }
      if (_nameField==null || _nameField.trim().length()==0) {
        if (getFieldByName("name")!=null)
          _nameField="name";
        else {
          Field[] kf=getKeyFields();
          _nameField=kf[kf.length-1].javaFieldName;
        }
      }
    }
    return _nameField;
  }

  public String getDescriptionField() {
    if (_descriptionField==null) {
      // Resolution order: description_attribute, then a "description" field, then a "name" field,
      // then the last key field. Unknown attribute values are logged and dropped, just as for the
      // name field.
      _descriptionField=_businessObjectElement.getAttribute("description_attribute");
      if (_descriptionField!=null && _descriptionField.trim().length()>0) {
        if (getFieldByName(_descriptionField)!=null) {
          _descriptionField=getFieldByName(_descriptionField).javaFieldName;
        } else {
          Log.error("The 'description_attribute' '"+_descriptionField+"' has not been found on businessObject "+getName()+ " or one of it's super classes!");
          _descriptionField=null;
        }
      }
      if (_descriptionField==null || _descriptionField.trim().length()==0) {
        if (getFieldByName("description")!=null)
          _descriptionField="description";
        else {
          if (getFieldByName("name")!=null)
            _descriptionField="name";
          else {
            Field[] kf=getKeyFields();
            _descriptionField=kf[kf.length-1].javaFieldName;
          }
        }
      }
    }
    return _descriptionField;
  }
}
