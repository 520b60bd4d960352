/*
 * Finds and invokes methods by name and exact parameter types through reflection. Each Method
 * found is cached by class name and method name. invoke takes the shared instance and asks
 * getSignature for a Method on the object's runtime class, then calls it. getSignature first scans
 * the cached list for a Method with equal parameter types. Otherwise it asks getMethod, which
 * searches the class and then each superclass, makes the match accessible and adds it to the list.
 */
package nl.quarara.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class MethodInvoker
{
  private static MethodInvoker mi = null;
  private HashMap classes = new HashMap();

  private MethodInvoker(){
  }
  public static MethodInvoker getInstance(){
    if (mi == null)
      mi = new MethodInvoker();

    return mi;
  }
  public static Object invoke(Object object, String methodName, Object[]arguments, Class[]argumentTypes) throws Exception{
    MethodInvoker mi = MethodInvoker.getInstance();
    // The runtime class is used, so a method inherited from a superclass is cached under the
    // subclass name.
    return mi.getSignature(object.getClass(), methodName, argumentTypes).invoke(object, arguments);
  }
  public static Method getMethod(Class theClass, String methodName, Class[]argumentTypes) throws Exception{
    try{
    	// A null class means the search went past Object without finding a declaration, which ends
    	// the recursion with this exception.
    	if (theClass == null)
				throw new Exception("Method "+methodName+" not found!");
      // getDeclaredMethod needs exact parameter types: an int.class argument will not match an
      // Integer parameter.
      Method f = theClass.getDeclaredMethod(methodName, argumentTypes);
      f.setAccessible(true);
      return f;
    }
    catch (NoSuchMethodException nm)
    {
      return getMethod(theClass.getSuperclass(),methodName,argumentTypes);
    }
  }

  // class
  private HashMap getCachedClassMethods(Class theClass) throws Exception{
    if (!classes.containsKey(theClass.getName())){
      HashMap methods = new HashMap();
      classes.put(theClass.getName(), methods);
      return methods;
    }
    return (HashMap)classes.get(theClass.getName());
  }
  // method
  private ArrayList getCachedMethods(Class theClass, String methodName) throws Exception{
    HashMap cachedClassMethods = getCachedClassMethods(theClass);

    if (!cachedClassMethods.containsKey(methodName)){
      ArrayList signatures = new ArrayList();
      cachedClassMethods.put(methodName, signatures);
      return signatures;
    }
    return (ArrayList)cachedClassMethods.get(methodName);
  }
  // signature
  public Method getSignature(Class theClass, String methodName, Class[]types) throws Exception{
    ArrayList signatures = getCachedMethods(theClass, methodName);

    Method m = null;
    for (int i=0; i<signatures.size(); i++)
    {
      m = (Method)signatures.get(i);
      Class[]mTypes = m.getParameterTypes();
      if (mTypes.length == types.length)
      {
        boolean match = true;
        for (int x=0; x<mTypes.length; x++)
        {
          // Types are compared with equals, so a subclass argument type does not match a method
          // that declares its supertype.
          if (!mTypes[x].equals(types[x]))
          {
            match = false;
            break;
          }
        }
        if (match) return m;
      }
    }
    m = getMethod(theClass,methodName,types);
    signatures.add(m);
    return m;
  }
}
