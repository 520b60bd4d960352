/*
 * Reads one finder element of a business object's XML model and turns it into what a code
 * generator needs: typed arguments, return types, order-by fields and a query condition. The
 * Arguments, Condition, Return and OrderBy children are looked up again on each call, taking the
 * first element with a matching name. getQueryString walks the Condition tree once and caches
 * three results together. These are a Java string-concatenation fragment with ? placeholders, the
 * field wrappers those placeholders refer to, and the Java expressions that supply their bind
 * values, with wrappers and values at matching positions. The emitted text refers to pmd and
 * provider, names the surrounding generated code must define.
 */
package nl.quarara.jsql;

import java.util.ArrayList;

import nl.quarara.jeelog.Log;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Finder {
  /**
   * The finder element itself; every lookup below reads its child nodes.
   */
  private Element finder;
  private BO bo;

  // query attributes
  private ArrayList queryFieldWrappers = null;
  /**
   * Filled together with queryFieldWrappers and queryString on the first getQueryString call; null
   * means the query has not been built yet.
   */
  private ArrayList queryValues = null;
  private String queryString = null;

  public Finder(Element finder, BO bo) {
    this.finder = finder;
    this.bo = bo;
  }

  public String getName() {
    return finder.getAttribute("name");
  }

  public BO getBusinessObject() {
    return bo;
  }

  /**
   * Builds the full argument array on each call and returns the first argument whose javaFieldName
   * equals name, or null; arguments without a name attribute never match.
   */
  public FinderArgument getFinderArgument(String name) {
    FinderArgument[] fa = getFinderArguments();
    for (int x=0; x < fa.length; x++) {
      if (name.equals(fa[x].javaFieldName)) {
        return fa[x];
      }
    }
    return null;
  }

  /**
   * The element name selects the Java type name and the name attribute the field name; an element
   * of any other name leaves javaType null, and an empty name attribute leaves javaFieldName null.
   */
  public FinderArgument[] getFinderArguments() {
    Element[] elements = getArgumentElements();
    FinderArgument[] finderArguments = new FinderArgument[elements.length];
    for (int x = 0; x < elements.length; x++) {
      finderArguments[x] = new FinderArgument();
      String type = elements[x].getNodeName();
      int length = 0;
      // A missing or non-numeric length attribute leaves length at 0, which maps a Numeric
      // argument to int.
      try { length = Integer.parseInt(elements[x].getAttribute("length")); } catch ( Exception e) {}
      String name = elements[x].getAttribute("name");
      if (type.equals("Text")) {
        finderArguments[x].javaType = "String";
      }
      else if (type.equals("Numeric")) {
        // Example: length 9 gives int, 12 gives long, and 19 or more gives BigInteger.
        if (length < 10) {
          finderArguments[x].javaType = "int";
        }
        else if (length < 10) {
          finderArguments[x].javaType = "int";
        }
        else if (length < 19) {
          finderArguments[x].javaType = "long";
        }
        else {
          finderArguments[x].javaType = "BigInteger";
        }
      }
      else if (type.equals("Date")) {
        finderArguments[x].javaType = "Date";
      }
      else if (type.equals("Time")) {
        finderArguments[x].javaType = "Time";
      }
      else if (type.equals("Timestamp")) {
        finderArguments[x].javaType = "Timestamp";
      }
      else if (type.equals("Amount")) {
        finderArguments[x].javaType = "BigDecimal";
      }
      else if (type.equals("Boolean")) {
        finderArguments[x].javaType = "boolean";
      }
      if (!name.equals("")) {
        finderArguments[x].javaFieldName = name;
      }
      if (Log.debug()) {
        Log.debug("\t javaType=" + finderArguments[x].javaType + "\t javaFieldName=" + finderArguments[x].javaFieldName);
      }
    }
    return finderArguments;
  }

  /**
   * Returns only the element children of Arguments, skipping text and comment nodes, and an empty
   * array when there is no Arguments element.
   */
  private Element[] getArgumentElements() {
    Element[] arguments = null;
    Element argument = getArgumentsElement();
    if (argument != null) {
      NodeList nl1 = (argument).getChildNodes();
      ArrayList v = new ArrayList();
      for (int x = 0; x < nl1.getLength(); x++) {
        if (nl1.item(x).getNodeType() == Node.ELEMENT_NODE) {
          v.add((Element)nl1.item(x));
        }
      }
      arguments = (Element[]) v.toArray(new Element[v.size()]);
    }
    else {
      arguments = new Element[0];
    }
    return arguments;
  }
  
  /**
   * Only the first Arguments child counts; the loop stops there.
   */
  private Element getArgumentsElement() {
    Element arguments = null;
    NodeList nl1 = (finder).getChildNodes();
    for (int x = 0; x < nl1.getLength(); x++) {
      if (nl1.item(x).getNodeType() == Node.ELEMENT_NODE && nl1.item(x).getNodeName().equals("Arguments")) {
        arguments = (Element)nl1.item(x);
        break;
      }
    }
    return arguments;
  }

  /**
   * Returns the first Condition child or null; getQueryString treats null as a finder with no
   * condition.
   */
  protected Element getConditionElement(){
    Element arguments = null;
    NodeList nl1 = (finder).getChildNodes();
    for (int x = 0; x < nl1.getLength(); x++) {
      if (nl1.item(x).getNodeType() == Node.ELEMENT_NODE && nl1.item(x).getNodeName().equals("Condition")) {
        arguments = (Element)nl1.item(x);
        break;
      }
    }
    return arguments;
  }

  /**
   * Wraps each child element of Return in a ReturnType bound to this finder, in document order;
   * the debug block only logs the settings.
   */
  public ReturnType[] getReturnTypes() {
    Element[] elements = getReturnElements();
    ArrayList list = new ArrayList();
    for (int x = 0; x < elements.length; x++) {
      ReturnType returnType = new ReturnType(elements[x], this);
      list.add(returnType);
      if (Log.debug()) {
        Log.debug("ReturnType for " + getBusinessObject().getName() + "." + getName() + returnType.methodNameExtension + ": ");
        Log.debug("  methodNameExtension=" + returnType.methodNameExtension);
        Log.debug("  allowDuplicates=" + returnType.allowDuplicates);
        Log.debug("  excludeEmpty=" + returnType.excludeEmpty);
        Log.debug("  trim=" + returnType.trim);
        Log.debug("  maxSize=" + returnType.maxSize);
        Log.debug("  nameRootElement=" + returnType.nameRootElement);
        Log.debug("  returnType=" + returnType.returnType);
        Log.debug("  tagNaming=" + returnType.tagNaming);
        StringBuffer tmp = new StringBuffer();
        for (int zz = 0; zz < returnType.attributes.length; zz++) {
          tmp.append(returnType.attributes[zz]);
          tmp.append(" ");
        }
        Log.debug("  attributes=" + tmp.toString());
      }
    }
    return (ReturnType[]) list.toArray(new ReturnType[list.size()]);
  }


  /**
   * Empty when there is no Return element, after getReturnElement has logged a warning.
   */
  public Element[] getReturnElements() {
    ArrayList v = new ArrayList(); 
    Element elm = getReturnElement();
    if (elm != null) {
      NodeList nl1 = elm.getChildNodes();
      for (int x = 0; x < nl1.getLength(); x++) {
        if (nl1.item(x).getNodeType() == Node.ELEMENT_NODE) {
          v.add((Element)nl1.item(x));
        }
      }
    }
    return (Element[]) v.toArray(new Element[v.size()]);
  }
  
  /**
   * Each returned element is read for a name and an optional order attribute by getOrderByFields
   * and getOrderBySQLInstruction.
   */
  public Element[] getOrderByElements() {
    ArrayList v = new ArrayList(); 
    Element elm = getOrderByElement();
    if (elm != null) {
      NodeList nl1 = elm.getChildNodes();
      for (int x = 0; x < nl1.getLength(); x++) {
        if (nl1.item(x).getNodeType() == Node.ELEMENT_NODE) {
          v.add((Element)nl1.item(x));
        }
      }
    }
    return (Element[]) v.toArray(new Element[v.size()]);
  }
  
  private Element getReturnElement() {
    Element arguments = null;
    NodeList nl1 = (finder).getChildNodes();
    for (int x = 0; x < nl1.getLength(); x++) {
      if (nl1.item(x).getNodeType() == Node.ELEMENT_NODE && nl1.item(x).getNodeName().equals("Return")) {
        arguments = (Element)nl1.item(x);
        break;
      }
    }
    if (arguments==null){
      Log.warn("Could not find return element for " + getBusinessObject().getName() + "." + getName());
    }
    return arguments;
  }
  
  private Element getOrderByElement(){
    Element arguments = null;
    NodeList nl1 = (finder).getChildNodes();
    for (int x = 0; x < nl1.getLength(); x++) {
      if (nl1.item(x).getNodeType() == Node.ELEMENT_NODE && nl1.item(x).getNodeName().equals("OrderBy")) {
        arguments = (Element)nl1.item(x);
        break;
      }
    }
    // A finder with internalfinder="true" may omit OrderBy without a warning; either way null is
    // returned and the order-by lists come out empty.
    if (arguments==null && !finder.getAttribute("internalfinder").equals("true")){
      Log.warn("Could not find OrderBy element for " + getBusinessObject().getName() + "." + getName());
    }
    return arguments;
  }

  /**
   * Dependent object fields are flattened, so one OrderBy entry can produce several wrappers.
   */
  public FieldWrapper[] getOrderByFieldWrapperArray() {
    return FieldWrapper.getFieldWrapperArray(getOrderByFields());
  }
  
  /**
   * Names that are not fields of the business object are logged and dropped, so the result can be
   * shorter than the OrderBy list.
   */
  public Field[] getOrderByFields() {
    ArrayList lst = new ArrayList();
    Element[] elm = getOrderByElements();
    for (int x = 0; x < elm.length ; x++) {
      String name = elm[x].getAttribute("name");
      Field field = getBusinessObject().getField(name);
      if (field == null) {
        Log.error("OrderBy attribute " + name + " from finderMethod  " + getName() + " is not a Attribute of BusinessObject " + getBusinessObject().getName() + ". Check model!");
      }
      else {
        lst.add(field);
      }
    }
    return (Field[]) lst.toArray(new Field[lst.size()]);
  }

  
/* QUERY BUILDING STUFF ****************************************************************/

  public ArrayList getQueryFieldWrappers() {
    // Builds the query lazily so the wrapper list exists; the same list object is returned on
    // every call.
    if (queryFieldWrappers == null) {
      getQueryString();
    }
    return queryFieldWrappers;
  }
  
  public ArrayList getQueryValues() {
    if (queryValues == null) {
      getQueryString(); // call getQueryString() to assign the queryValues
    }
    return queryValues;
  }

  /**
   * queryString doubles as the built flag: once it is set, even to "" when there is no Condition,
   * later calls return the cached lists instead of rebuilding them.
   */
  public String getQueryString() {
    if (queryString == null) {
       // Both lists start empty, so each predicate's index equals the current size of both, which
       // keeps wrapper and value paired.
       queryFieldWrappers = new ArrayList();
       queryValues = new ArrayList();
      
       queryString = "";
      
      if (getConditionElement() != null) {
        // The top level of Condition joins its children with AND.
        queryString = buildCondition("AND", getBusinessObject(), getConditionElement(), queryFieldWrappers, queryValues, getFinderArguments());
      }
    }    
    return queryString;
  }
  
  /**
   * Recursively emits a Java expression fragment, not plain SQL: each part starts with " + ", so
   * the result must follow an existing string expression. Example: two predicates with comparison
   * = on fields whose BO names are a and b give + pmd.getFieldName("a", provider) + "=? " + " AND
   * " + pmd.getFieldName("b", provider) + "=? ".
   */
  private String buildCondition(String andor, BO bo, Element conditionElement, ArrayList queryFieldWrappers, ArrayList queryValues, FinderArgument[] finderarguments) {
    StringBuffer query = new StringBuffer();
    NodeList nl1 = (conditionElement).getChildNodes();
    boolean first = true;
    for (int x = 0; x < nl1.getLength(); x++) {
      if (nl1.item(x).getNodeType() == Node.ELEMENT_NODE) {
        Element elm = (Element)nl1.item(x);
        String sbquery = "";
        if (elm.getNodeName().equals("AND")) {
          sbquery = buildCondition("AND", bo, elm, queryFieldWrappers, queryValues, finderarguments);
          if (sbquery.length() > 0) {
            // A nested group is wrapped in parentheses only when it produced text, so an empty AND
            // or OR contributes nothing and adds no connector.
            sbquery = " + \" ( \"" + sbquery + " + \" ) \" ";
          }
        }
        else if (elm.getNodeName().equals("OR")) {
          sbquery = buildCondition("OR", bo, elm, queryFieldWrappers, queryValues, finderarguments);
          if (sbquery.length() > 0) {
            sbquery = " + \" ( \"" + sbquery + " + \" ) \" ";
          }
        }
        else if (elm.getNodeName().equals("Predicate")) {
          String attribute = elm.getAttribute("attribute");
          // Unknown attributes are logged and skipped, leaving both lists untouched.
          FieldWrapper fieldWrapper = bo.getFieldWrapper(attribute);
          if (fieldWrapper == null) {
            Log.error("Error creating query: BusinessObject " + bo.getName() + " does not contain field " + attribute + " referenced in Predicate. Check your model");
          }
          else {
            // index is the shared position of this predicate's wrapper and its bind value; the
            // wrapper goes in first and is taken out again below if no value follows.
            int index = queryFieldWrappers.size();
            queryFieldWrappers.add(index, fieldWrapper);
          
            String value = elm.getAttribute("value").trim();
            // An empty value is only logged; processing continues with the literal branch.
            if (value.equals("")) {
              Log.error("Error creating query: BusinessObject " + bo.getName() + " empty value in Predicate. Check your model");
            }
          
            String newValue = "";
            // A value of ?name binds a finder argument; anything else is a literal converted by
            // the field's Java type.
            if (value.startsWith("?")) {
              attribute = value.substring(1);
              FinderArgument finderArgument = null;
              for (int z=0; z < finderarguments.length; z++) {
                if (attribute.equals(finderarguments[z].javaFieldName)) {
                  finderArgument = finderarguments[z];
                  break;
                }
              }
              if (finderArgument == null) {
                Log.error("Error creating query: referenced value " + attribute + " is not is not a argument of the FinderMethod ");
              }
              else {
                // Example: argument amt of type BigDecimal against a BigDecimal field with scale 2
                // becomes amt.setScale(2, BigDecimal.ROUND_HALF_EVEN).
                if (finderArgument.javaType.equals("BigDecimal")) {
                  if (fieldWrapper.getSourceField().javaType.equals("BigDecimal")) {
                    newValue = attribute + ".setScale(" + fieldWrapper.getSourceField().scale + ", BigDecimal.ROUND_HALF_EVEN)";
                  }
                  else {
                    newValue = attribute;
                  }
                 }
                else if (finderArgument.javaType.equals("boolean")) {
                  // Primitive arguments are boxed so that every bind value is an object.
                  newValue = "new Boolean(" + attribute + ")";
                }
                else if (finderArgument.javaType.equals("int")) {
                  newValue = "new Integer(" + attribute + ")";
                }
                else if (finderArgument.javaType.equals("long")) {
                  newValue = "new Long(" + attribute + ")";
                }
                else {
                  newValue = attribute;
                }
                queryValues.add(index, newValue); // bindVariable
              }
            }
            else {
              // Example: literal 5 on an int field becomes new Integer(5), and true on a boolean
              // field becomes new Boolean("true").
              if (fieldWrapper.getSourceField().javaType.equals("boolean")) {
                newValue = "new Boolean(" + quote(value) + ")";
              }
              else if (fieldWrapper.getSourceField().javaType.equals("int")) {
                newValue = "new Integer(" + value + ")";
              }
              else if (fieldWrapper.getSourceField().javaType.equals("long")) {
                newValue = "new Long(" + value + ")";
              }
              else if (fieldWrapper.getSourceField().javaType.equals("BigInteger")) {
                // BigInteger, boolean, the date and time types and the default case get a quoted
                // literal, while int, long and BigDecimal take the literal unquoted as Java
                // source.
                newValue = "new BigInteger(" + quote(value) + ")";
              }
              else if (fieldWrapper.getSourceField().javaType.equals("BigDecimal")) {
                newValue = "new BigDecimal(" + value + ")";
              }
              else if (fieldWrapper.getSourceField().javaType.equals("Date")) {
                newValue = "Date.valueOf(" + quote(value) + ")";
              }
              else if (fieldWrapper.getSourceField().javaType.equals("Time")) {
                newValue = "Time.valueOf(" + quote(value) + ")";
              }
              else if (fieldWrapper.getSourceField().javaType.equals("Timestamp")) {
                newValue = "Timestamp.valueOf(" + quote(value) + ")";
              }
              else {
                newValue = quote(value);
              }
              queryValues.add(index, newValue); // bindVariable
            }
          
            // all set up, now we create the query
            if (queryValues.size() > index) {
              // A value exists at index here, so the predicate emits its column and the comparison
              // attribute verbatim, followed by the ? placeholder.
              sbquery = " + pmd.getFieldName(\"" + fieldWrapper.getBOFieldName() + "\", provider) + \"" + elm.getAttribute("comparison") + "? \"";
            }
            else {
              // No bind value was produced because the finder argument was not found, so the
              // wrapper is removed to keep both lists the same length, and the predicate emits no
              // text.
              queryFieldWrappers.remove(index);
            }
          }
        }
      
        if (sbquery.length() > 0) {
          // The connector is written only between non-empty parts, never before the first.
          if (first) {
            first = false;
          }
          else {
            query.append(" + \" ");
            query.append(andor);
            query.append(" \"");

          }
          query.append(sbquery);
        }
      }
    }
    return query.toString();
  }

  /**
   * Example: OrderBy entries a with order descending and b with no order give " ORDER BY " +
   * pmd.getFieldName("a", provider) + " DESC " + ", " + pmd.getFieldName("b", provider). Unlike
   * the condition fragment this starts with a string literal, and it is empty when there are no
   * valid entries.
   */
  public String getOrderBySQLInstruction() {
    StringBuffer buffer = new StringBuffer();
    Element[] elm = getOrderByElements();
    for (int x = 0; x < elm.length ; x++) {
      String name = elm[x].getAttribute("name");
      String order = elm[x].getAttribute("order");
      Field field = getBusinessObject().getField(name);
      if (field == null) {
        Log.error("OrderBy attribute " + name + " from finderMethod  " + getName() + " is not a Attribute of BusinessObject " + getBusinessObject().getName() + ". Check model!");
      }
      else {
        // A dependent object field expands to one sort column per inner field, each with the same
        // direction.
        FieldWrapper[] fws = FieldWrapper.getFieldWrapperArray(field);

        for (int y = 0; y < fws.length; y++) {
          buffer.append(buffer.length() == 0 ? "\" ORDER BY \"" : " + \", \"");
          buffer.append(" + pmd.getFieldName(\"" + fws[y].getBOFieldName() + "\", provider)");
          // Only descending, in any letter case, reverses the sort; any other or missing order
          // adds nothing.
          buffer.append(order.equalsIgnoreCase("descending") ? " + \" DESC \"" : "");
        }
      }
    }
    return buffer.toString();
  }

  
  /**
   * After trimming, a double quote is added at either end only where one is missing: abc and " abc
   * " become "abc", and "abc" stays as it is.
   */
  private String quote(String txt) {
    txt = txt.trim();
    if (!txt.startsWith("\"")) {
      txt = "\"" + txt;
    }
    if (!txt.endsWith("\"")) {
      txt = txt + "\"";
    }
    return txt;
  }
}
