package nl.quarara.xmleditor;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import nl.quarara.util.XMLHelper;
import nl.quarara.util.XPathHelper;
import nl.quarara.xmldefinition.Definition;

import org.apache.regexp.RE;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The validation methods. Can be added on elements to validate the contents of that element.<br/>
 *
 * XPath validation:<br/>
 * The XPath expressions for simple validation. A simple validator has no prefix or the "xpath::" prefix.<br/>
 * <pre>
 *  &lt;validation&gt;
 *  &lt;validator test="string-length($value) > 5 and string-length($value) &lt; 20"
 *         message="Text should be between 5 and 20 characters long." /&gt;
 *  &lt;/validation&gt;
 * </pre>
 *
 * External class path:<br/>
 * External validators refer to public static methods somewhere on the class path specified using "class::" prefix.
 * Validation fails when the method returns Boolean false.
 * Arguments enclosed in single or double quotes are Strings. Arguments enclosed in curly braces are XPath expressions
 * relative to current node.
 *
 * Regular expression:<br/>
 * Regular expression validators use the Apache RegExp implementation and the "re::" prefix.<br/>
 * <pre>
 *   &lt;validation&gt;
 *     &lt;validator message="requires an URL value, e.g. http://example.com/page.html, value={$value}"
 *            test="re::(((https?)|(ftp)|(mailto)|(wais))://.*)|((file:/.*)|(X-DM:/?.*))" /&gt;
 *   &lt;/validation&gt;
 * </pre>
 *
 */
public abstract class Validator {
  private static HashMap primitiveClasses = new HashMap();
  private static HashMap primitiveWrapperClasses = new HashMap();
  /**
   * This initializer also sets stringClass. Static initializers run in textual order, so this
   * works only because stringClass is declared below without an initializer; adding "= null" there
   * would reset it after this line.
   */
  private static Class[] stringArgument = new Class[] { stringClass = loadClass("java.lang.String") };
  private static final Validator[] dummys = new Validator[0];
  /**
   * Shared validator that accepts any value, used when there is no test.
   */
  private static final Validator dummy = new Validator() {
    public void validate(Object value) throws Exception {}
  };

  static Class stringClass;
  static Class shortArrayClass;
  static Class intArrayClass;
  static Class longArrayClass;
  static Class doubleArrayClass;
  static Class floatArrayClass;
  static Class booleanArrayClass;
  static Class byteArrayClass;
  static Class charArrayClass;
  static Class shortWrapperClass;
  static Class integerWrapperClass;
  static Class longWrapperClass;
  static Class doubleWrapperClass;
  static Class floatWrapperClass;
  static Class booleanWrapperClass;
  static Class byteWrapperClass;
  static Class characterWrapperClass;
  static Class stringArrayClass;
  static Class nodeListClass;
  static Class nodeClass;

  static {
    primitiveClasses.put("short", Short.TYPE);
    primitiveClasses.put("int", Integer.TYPE);
    primitiveClasses.put("long", Long.TYPE);
    primitiveClasses.put("double", Double.TYPE);
    primitiveClasses.put("float", Float.TYPE);
    primitiveClasses.put("boolean", Boolean.TYPE);
    primitiveClasses.put("byte", Byte.TYPE);
    primitiveClasses.put("char", Character.TYPE);
    // JVM descriptor names for primitive arrays, so casts like "(int[])" resolve through this map.
    primitiveClasses.put("short[]", shortArrayClass = loadClass("[S"));
    primitiveClasses.put("int[]", intArrayClass = loadClass("[I"));
    primitiveClasses.put("long[]", longArrayClass = loadClass("[J"));
    primitiveClasses.put("double[]", doubleArrayClass = loadClass("[D"));
    primitiveClasses.put("float[]", floatArrayClass = loadClass("[F"));
    primitiveClasses.put("boolean[]", booleanArrayClass = loadClass("[Z"));
    primitiveClasses.put("byte[]", byteArrayClass = loadClass("[B"));
    primitiveClasses.put("char[]", charArrayClass = loadClass("[C"));

    primitiveWrapperClasses.put(Short.TYPE, shortWrapperClass = loadClass("java.lang.Short"));
    primitiveWrapperClasses.put(Integer.TYPE, integerWrapperClass = loadClass("java.lang.Integer"));
    primitiveWrapperClasses.put(Long.TYPE, longWrapperClass = loadClass("java.lang.Long"));
    primitiveWrapperClasses.put(Double.TYPE, doubleWrapperClass = loadClass("java.lang.Double"));
    primitiveWrapperClasses.put(Float.TYPE, floatWrapperClass = loadClass("java.lang.Float"));
    primitiveWrapperClasses.put(Boolean.TYPE, booleanWrapperClass = loadClass("java.lang.Boolean"));
    primitiveWrapperClasses.put(Byte.TYPE, byteWrapperClass = loadClass("java.lang.Byte"));
    primitiveWrapperClasses.put(Character.TYPE, characterWrapperClass = loadClass("java.lang.Character"));
  }

  /**
   * Loads a class by name, turning a missing class into a NoClassDefFoundError.
   * @param name the class name
   * @return Class the loaded class
   */
  private static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Performs a validation of the value. Throwing an exception shows it.
   * @param value the value to validate
   * @throws Exception Thrown when validation fails.
   */
  public abstract void validate(Object value) throws Exception;

  /**
   * Gets the validators for the node using the definition. This method reads the
   * "validator" children of the "validation" child element of the definition element.
   * @param definition Definition used for the retrieval of validators.
   * @param el Current Node.
   * @param definitionEl The element of the definition which represents this element.
   * @return Validator[], an array of Validators. Always returns a non-null Validator[].
   */
  public static Validator[] getValidators(Definition definition, Element el, Element definitionEl) {
    // Only the first "validation" child is read.
    Element validationEl = XMLHelper.getFirstNamedChildElement(definitionEl, "validation");
    if (validationEl == null) {
      return dummys;
    }
    Element[] validatorsEl = XMLHelper.getNamedChildElements(validationEl, "validator");
    // The shared empty array stands for "no validators", so callers never get null.
    if (validatorsEl == null || validatorsEl.length == 0) {
      return dummys;
    }
    Validator[] validators = new Validator[validatorsEl.length];
    for (int i = 0; i < validatorsEl.length; ++i) {
      validators[i] = Validator.getValidator(el, validatorsEl[i]);
    }
    return validators;
  }

  /**
   * Gets a Validator for the current node based on the test attribute of the validator element.
   * @param el The current element.
   * @param validatorEl The validator element, gives needed information for a correct instance.
   * @return Validator The validator, a validator that accepts everything if no test is given.
   */
  private static Validator getValidator(Element el, Element validatorEl) {
    if (validatorEl == null) {
      return dummy;
    }
    // DOM returns "" for a missing attribute, so trim never sees null here.
    String test = validatorEl.getAttribute("test").trim();
    String msg = validatorEl.getAttribute("message").trim();
    if (test.equals("")) {
      return dummy;
    }
    // Prefixes are checked in this order; a test without a known prefix is treated as XPath.
    if (test.startsWith("class::")) {
      return new ExternalValidator(test.substring("class::".length()), msg, el);
    } else if (test.startsWith("re::")) {
      return new RegularExpressionValidator(test.substring("re::".length()), msg, el);
    } else if (test.startsWith("xpath::")) {
      return new XPathValidator(test.substring("xpath::".length()), msg, el);
    }
    return new XPathValidator(test, msg, el);
  }

  /**
   * XPath Validator implementation.
   */
  static class XPathValidator extends Validator {
    private String _xpath;
    private String _message;
    private Element _node;

    /**
     * Creates a new XPathValidator.
     * @param test XPath expression starting without terminating sign.
     * @param message The message to give when the test returns false.
     * @param el The reference node.
     */
    public XPathValidator(String test, String message, Element el) {
      _xpath = test;
      _message = message;
      _node = el;
    }

    /**
     * Performs a validation of the value. Throwing an exception shows it.
     * @param value the value to validate
     * @throws Exception Thrown when validation fails.
     */
    public void validate(Object value) throws Exception {
      // String values are inserted as an XPath string literal: value "abc" turns
      // "string-length($value) > 5" into "string-length('abc') > 5". Other values are inserted via
      // String.valueOf.
      if (!XPathHelper.test(_node, Validator.replace(_xpath, "$value", value instanceof String ? xpathLiteral((String) value) : value, false))) {
        // {$value} is skipped while the remaining braces are evaluated as XPath and replaced
        // afterwards, so the value itself is never evaluated. Message "value={$value}" with "abc"
        // gives "value='abc'".
        throw new Exception(Validator.replace(Validator.replaceXPathExpresions(_node, _message), "{$value}", value, true));
      }
    }
  } // end of XPathValidator

  /**
   * Regular Expression Validator implementation.
   */
  static class RegularExpressionValidator extends Validator {
    /**
     * Compiled patterns are shared by every validator with the same pattern text and kept for the
     * life of the class.
     */
    private static HashMap regularExpressions = new HashMap();

    /**
     * Gets a regular expression by pattern.
     * @param pattern Regular expression to get
     * @return RE a regular expression object
     */
    private static RE getRegularExpression(String pattern) {
      RE re = (RE) regularExpressions.get(pattern);
      if (re == null) {
        re = new RE(pattern);
        regularExpressions.put(pattern, re);
      }
      return re;
    }

    private String _pattern;
    private String _message;
    private Element _node;

    /**
     * Creates a new RegularExpressionValidator.
     * @param test Regular expression string starting without terminating sign.
     * @param message The message to give when the test returns false.
     * @param el The reference node.
     */
    public RegularExpressionValidator(String test, String message, Element el) {
      _pattern = test;
      _message = message;
      _node = el;
    }

    /**
     * Performs a validation of the value. Throwing an exception shows it.
     * @param value the value to validate
     * @throws Exception Thrown when validation fails.
     */
    public void validate(Object value) throws Exception {
      // A null value is matched as the text "null".
      if (!RegularExpressionValidator.getRegularExpression(_pattern).match(String.valueOf(value))) {
        throw new Exception(Validator.replace(Validator.replaceXPathExpresions(_node, _message), "{$value}", value, true));
      }
    }
  }

  /**
   * External Validator implementation.
   */
  static class ExternalValidator extends Validator {
    private String _className;
    private String _methodName;
    private String _message;
    private String[] _arguments;
    private Element _node;

    /**
     * Creates a new ExternalValidator.
     * @param test Class and method specifier string.
     * @param message The message to give when the test returns false.
     * @param el The reference node.
     */
    public ExternalValidator(String test, String message, Element el) {
      // The class/method split uses the last dot before the first '(', so dots inside the
      // arguments are ignored. Example: "a.b.Check.range(5,10)" gives class "a.b.Check", method
      // "range" and arguments "5" and "10". A specifier without '(' makes this throw.
      _className = test.substring(0, test.lastIndexOf('.', test.indexOf('(')));
      _methodName = test.substring(test.lastIndexOf('.', test.indexOf('(')) + 1, test.indexOf('(')).trim();
      // Each argument is the raw text between commas, including any spaces. A comma inside quotes
      // or braces also splits. "()" gives no arguments.
      StringTokenizer st = new StringTokenizer(test.substring(test.indexOf('(') + 1, test.lastIndexOf(')')), ",", false);
      _arguments = new String[st.countTokens()];
      for (int i = 0; st.hasMoreTokens();) {
        _arguments[i++] = st.nextToken();
      }
      _message = message;
      _node = el;
    }

    /**
     * Performs a validation of the value. Throwing an exception shows it.
     * @param value the value to validate
     * @throws Exception Thrown when validation fails.
     */
    public void validate(Object value) throws Exception {
      // getMethod needs the exact parameter types inferred from the argument text, with no
      // widening: an argument "5" only finds a method taking int, not long or Integer. The class
      // and method are looked up again on every call.
      Object[] args = null;
      Class[] types = null;
      try {
        args = getArguments(value);
        types = getTypes(value);
        Method method = Class.forName(_className).getMethod(_methodName, types);
        // The target is invoked with no instance, so the method must be static.
        Object returnValue = method.invoke(null, args);
        // Only a Boolean false fails validation. A null return, a void method or any other return
        // type passes unless the method throws.
        if (returnValue != null && returnValue instanceof Boolean && !((Boolean) returnValue).booleanValue()) {
          throw new Exception(Validator.replace(Validator.replaceXPathExpresions(_node, _message), "{$value}", value, true));
        }
      } catch (InvocationTargetException e) {
        // Rethrows the validator method's own exception so its message is shown, instead of the
        // reflection wrapper.
        throw (Exception) e.getTargetException();
      } catch (ClassNotFoundException e) {
        throw new Exception("Could not find class '" + _className + "'");
      } catch (NoSuchMethodException e) {
        // Lists the types that were looked for, e.g. "Could not find public static method
        // range(int int, java.lang.String string) on class a.b.Check".
        StringBuffer buffer = new StringBuffer("Could not find public static method " + _methodName + "(");
        for (int i = 0; types != null && i < types.length; ++i) {
          String arg = types[i].getName();
          buffer.append((i > 0 ? ", " : "") + arg + " "
              + (arg.lastIndexOf('.', arg.length() - 1) < 0 ? arg : arg.substring(arg.lastIndexOf('.') + 1).toLowerCase()));
        }
        buffer.append(")");
        throw new Exception(buffer.toString() + " on class " + _className);
      } catch (Exception e) {
        if (e.getMessage() == null) {
          e.printStackTrace();
        }
        throw e;
      }
    }

    /**
     * Creates the arguments for the external function.
     * @param value the value to retrieve the arguments from.
     * @return Object[] the arguments.
     * @throws Exception Thrown when arguments cannot be made.
     */
    private Object[] getArguments(Object value) throws Exception {
      Object[] args = new Object[_arguments.length];
      for (int i = 0; i < _arguments.length; ++i) {
        args[i] = Validator.getArgument(_arguments[i], value, _node);
      }
      return args;
    }

    /**
     * Gets the types for the arguments objects.
     * @param value the value to retrieve the arguments from.
     * @return Class[]
     * @throws Exception Thrown when arguments cannot be made.
     */
    private Class[] getTypes(Object value) throws Exception {
      Class[] types = new Class[_arguments.length];
      for (int i = 0; i < _arguments.length; ++i) {
        types[i] = Validator.getType(_arguments[i]);
      }
      return types;
    }
  } // end of ExternalValidator


  /**
   * Gets the argument for the defined argument-String.
   * @param arg the defintion of the argument
   * @param value the current value to fill into the Object if needed
   * @param node the current node to kick off the XPath if needed.
   * @return Object the argument.
   * @throws Exception Thrown when arguments cannot be made.
   */
  private static Object getArgument(String arg, Object value, Element node) throws Exception {
    if ((arg.startsWith("'") && arg.endsWith("'")) || (arg.startsWith("\"") && arg.endsWith("\""))) {
      return replace(replaceXPathExpresions(node, arg.substring(1, arg.length() - 1)), "{$value}", String.valueOf(value), false);
    } else if (arg.startsWith("(") && arg.indexOf(")") > 0 && arg.indexOf(")") < arg.length() - 1) {
      // The cast prefix picks the type and only the text after ')' is parsed, e.g. "(short)5"
      // gives a Short of 5.
      return getArgument(getType(arg), arg.substring(arg.indexOf(")") + 1), value, node);
    } else {
      return getArgument(getType(arg), arg, value, node);
    }
  }

  /**
   * Gets the argument for the defined argument-String.
   * @param clss The type of argument
   * @param arg the defintion of the argument
   * @param value the current value to fill into the Object if needed
   * @param node the current node to kick off the XPath if needed.
   * @return Object the argument.
   * @throws Exception Thrown when arguments cannot be made.
   */
  private static Object getArgument(Class clss, String arg, Object value, Element node) throws Exception {
    String xpath;
    // Braces other than a bare {$value} are an XPath expression relative to the node. $value
    // inside it is inserted as raw text, without quotes, so it is read as XPath syntax.
    if (arg.startsWith("{") && arg.endsWith("}") && !arg.substring(1, arg.length() - 1).trim().equals("$value")) {
      xpath = replace(arg.substring(1, arg.length() - 1), "$value", String.valueOf(value), false);
      // The order of these checks matters. String, String[], NodeList, boolean and Node are
      // matched exactly before Node subtypes and arrays are tried. Any other class needs a public
      // constructor taking a String.
      if (clss == (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass)) {
        return XPathHelper.getString(node, xpath);
      }
      if (clss == (stringArrayClass == null ? (stringArrayClass = loadClass("[Ljava.lang.String;")) : stringArrayClass)) {
        return XPathHelper.getStringArray(node, xpath);
      }
      if (clss == (nodeListClass == null ? (nodeListClass = loadClass("org.w3c.dom.NodeList")) : nodeListClass)) {
        return XPathHelper.getNodeList(node, xpath);
      }
      if (clss == Boolean.TYPE) {
        return XPathHelper.test(node, xpath) ? Boolean.TRUE : Boolean.FALSE;
      }
      if (clss == (nodeClass == null ? (nodeClass = loadClass("org.w3c.dom.Node")) : nodeClass)) {
        return XPathHelper.getNode(node, xpath);
      }
      if ((nodeClass == null ? (nodeClass = loadClass("org.w3c.dom.Node")) : nodeClass).isAssignableFrom(clss)) {
        Node n = XPathHelper.getNode(node, xpath);
        // Yields null rather than failing when the selected node's class is not the requested
        // type.
        return (n != null && clss.isAssignableFrom(n.getClass())) ? n : null;
      }
      if (clss.isArray()) {
        Class componentType = clss.getComponentType();
        ArrayList a = new ArrayList();
        NodeList nl = XPathHelper.getNodeList(node, xpath);
        for (int i = 0; i < nl.getLength(); ++i) {
          // Nodes not assignable to the component type are dropped, so the array can be shorter
          // than the node list.
          if (componentType.isAssignableFrom(nl.item(i).getClass())) {
            a.add(nl.item(i));
          }
        }
        return a.toArray((Object[]) Array.newInstance(componentType, a.size()));
      }
      if (clss == Character.TYPE) {
        return new Character(XPathHelper.getString(node, xpath).charAt(0));
      }
      if (clss.isPrimitive()) {
        return ((Class) primitiveWrapperClasses.get(clss)).getConstructor(stringArgument).newInstance(XPathHelper.getString(node, xpath));
      }
      return clss.getConstructor(stringArgument).newInstance(XPathHelper.getString(node, xpath));
    }
    String a = arg;
    // A bare {$value} passes the value's String.valueOf form without any XPath evaluation.
    if (arg.startsWith("{") && arg.endsWith("}") && arg.substring(1, arg.length() - 1).trim().equals("$value")) {
      a = String.valueOf(value);
    } else {
      a = replaceXPathExpresions(node, replace(replace(arg, "{$value}", String.valueOf(value), false), "$value", String.valueOf(value), false));
      // This branch is reached by a cast followed by a quoted literal, e.g.
      // "(java.lang.String)'x'". The first and last characters are dropped and the text is used
      // verbatim, discarding the replacements above.
      if (arg.endsWith("\"") || arg.endsWith("\"") || arg.endsWith("'") || arg.endsWith("'")) {
        a = arg.substring(1, arg.length() - 1);
      }
    }
    // Long's String constructor rejects a trailing L, so "5L" must become "5" first.
    if (clss.isPrimitive()) {
      // strip the type suffix of primitive literals (5L, 5.0f, 5.0d)
      if ((clss == long.class && (a.endsWith("l") || a.endsWith("L")))
          || (clss == float.class && (a.endsWith("f") || a.endsWith("F")))
          || (clss == double.class && (a.endsWith("d") || a.endsWith("D")))) {
        a = a.substring(0, a.length() - 1);
      }
      if (clss == Character.TYPE) {
        return new Character(a.charAt(0));
      }
      // The primitive is passed as its wrapper; Method.invoke unboxes it for a primitive
      // parameter.
      return ((Class) primitiveWrapperClasses.get(clss)).getConstructor(stringArgument).newInstance(a);
    }
    return clss.getConstructor(stringArgument).newInstance(a);
  }

  /**
   * Gets the Type for the defined argument-String.
   * @param arg the defintion of the argument
   * @return Class the type for the argument-string.
   * @throws Exception Thrown when arguments cannot be made.
   */
  private static Class getType(String arg) throws Exception {
    // Type is inferred from the argument text alone, checked in this order: quoted gives String, a
    // "(type)" prefix gives that type, true/false in any case gives boolean, a trailing L/F/D
    // gives long/float/double, a dot gives double, otherwise int. So "5" is int, "5.0" is double,
    // "5L" is long and "TRUE" is boolean. A braced XPath such as "{$value}" matches none of these
    // and fails here, so it needs a cast, e.g. "(java.lang.String){$value}".
    if ((arg.startsWith("'") && arg.endsWith("'")) || (arg.startsWith("\"") && arg.endsWith("\""))) {
      return (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
    } else if (arg.startsWith("(") && arg.indexOf(")") > 0) {
      return getClassForName(arg.substring(1, arg.indexOf(")")));
    } else if (arg.equalsIgnoreCase("true") || arg.equalsIgnoreCase("false")) {
      return Boolean.TYPE;
    } else {
      try {
        if (arg.endsWith("l") || arg.endsWith("L")) {
          Long.parseLong(arg.substring(0, arg.length() - 1));
          return Long.TYPE;
        } else if (arg.endsWith("f") || arg.endsWith("F")) {
          Float.parseFloat(arg.substring(0, arg.length() - 1));
          return Float.TYPE;
        } else if (arg.endsWith("d") || arg.endsWith("D")) {
          Double.parseDouble(arg.substring(0, arg.length() - 1));
          return Double.TYPE;
        } else if (arg.indexOf('.') >= 0) {
          Double.parseDouble(arg);
          return Double.TYPE;
        } else {
          Integer.parseInt(arg);
          return Integer.TYPE;
        }
      } catch (NumberFormatException e) {
        throw new Exception("Invalid argument declaration: " + arg + " could not determine type. " + "Enclose Strings within single or double quotes "
            + "else cast to proper type (i.e. (short)5, (long)5 or (org.w3c.dom.Element){.} ) "
            + "or use proper extension for primitive types (i.e. 5.0f or 5L)");
      }
    }
  }

  /**
   * Gets a class by name, including primitive types and arrays.
   * @param name the type name, e.g. "int", "int[]" or a fully qualified class name
   * @return Class the class for the name
   * @throws Exception Thrown when the class cannot be found.
   */
  private static Class getClassForName(String name) throws Exception {
    name = name.trim();
    // Primitive names, including "int[]", are looked up first because Class.forName cannot resolve
    // them.
    if (primitiveClasses.containsKey(name)) {
      return (Class) primitiveClasses.get(name);
    }
    if (name.endsWith("]")) {
      // Object arrays are built from the component name: "java.lang.String[]" creates an empty
      // String array and takes its class.
      return java.lang.reflect.Array.newInstance(Class.forName(name.substring(0, name.lastIndexOf("["))), 0).getClass();
    }
    return Class.forName(name);
  }

  /**
   * Searches a string for occurences of string "{$expression}". and replaces the containg expression by the XPath result.
   * @param node Element the node the xpath from is relatively executed
   * @param text String
   * @return String the resulting string.
   */
  private static String replaceXPathExpresions(Element node, String text) {
    if (text == null) {
      return text;
    }
    String result = text;
    int start;
    int end;
    int from = 0;
    // The scan continues after each inserted result, so braces produced by an XPath result are
    // left as is. {$value} is left for the caller to replace. A '{' with no later '}' ends the
    // loop and is left as is.
    while ((start = result.indexOf("{", from)) >= 0 && (end = result.indexOf("}", start)) >= 0) {
      String expression = result.substring(start + 1, end);
      if (expression.equals("$value")) {
        from = end + 1;
        continue;
      }
      String evaluated = String.valueOf(XPathHelper.getString(node, expression));
      result = result.substring(0, start) + evaluated + (end + 1 < result.length() ? result.substring(end + 1) : "");
      from = start + evaluated.length();
    }
    return result;
  }

  /**
   * Replaces all oldString Strings by newObject String value.
   * @param text String the string to manipulate
   * @param oldString String the sub string to replace
   * @param newObject Object the new value to insert (String.valueOf will be called)
   * @param addQuotes boolean states if strings are enclosed with single quotes in the replacement.
   * @return String the resulting string.
   */
  private static String replace(String text, String oldString, Object newObject, boolean addQuotes) {
    if (text == null) {
      return text;
    }
    String newString = String.valueOf(newObject);
    if (addQuotes && newObject instanceof String) {
      newString = '\'' + newString + '\'';
    }
    String result = text;
    int index = 0;
    // The index skips past the inserted text so a replacement containing oldString is not replaced
    // again. Example: "a $value b" with "x" and quotes gives "a 'x' b".
    while (index < result.length() && (index = result.indexOf(oldString, index)) >= 0) {
      result = result.substring(0, index) + newString + result.substring(index + oldString.length());
      index += newString.length();
    }
    return result;
  }

  /**
   * Makes an XPath string literal for the text.
   * @param s the text
   * @return String the literal
   */
  private static String xpathLiteral(String s) {
    if (s.indexOf('\'') < 0) {
      return '\'' + s + '\'';
    }
    if (s.indexOf('"') < 0) {
      return '"' + s + '"';
    }
    return "concat('" + replace(s, "'", "', \"'\", '", false) + "')";
  }
}
