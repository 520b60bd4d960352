/*
 * Loads the class named in a reference string and calls one of its static methods with a
 * definition element, a parent node and the current element. It returns that method's result, or
 * logs the problem and returns null when loading or calling fails.
 */
package nl.quarara.xmleditor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import nl.quarara.jeelog.Log;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ValueHelper{

	// ref names the helper class and its static method, e.g. "class:<classname>,method:<methodname>"
	public static Object values(String ref, Element definition, Node parentNode, Element currentelement){

      // The offsets skip "class:" and "method:". For "class:a.B,method:m" the class name runs from
      // 6 to the comma at 9, giving "a.B", and the method name starts at 17, giving "m". A ref
      // with no comma after the class name makes substring throw before the try, so nothing is
      // logged.
      int startClass = ref.indexOf("class")+6;
      int endClass = ref.indexOf(",", startClass);
      int startMethod = ref.indexOf("method:")+7;
      String classname = ref.substring(startClass, endClass);
      String methodname = ref.substring(startMethod);

      System.out.println("class:"+classname);
      System.out.println("method:"+methodname);
      try{
        Class cls = ValueHelper.class;
        Class valueClass = cls.getClassLoader().loadClass(classname);
        // Only a method declared on that class with exactly the parameters (Element, Node,
        // Element) matches, and the null target at invoke means it must be static.
        Method m = valueClass.getDeclaredMethod(methodname, new Class[]{Element.class,Node.class,Element.class});
        return m.invoke(null, new Object[] {definition, parentNode, currentelement});
      } catch (InvocationTargetException e){
        Log.error("Problem calling value helper method --> class:"+classname+", method:"+methodname+"! See subsequential messages for details.");
        Throwable cause = e.getTargetException();
        if (cause instanceof java.lang.Exception) Log.error((Exception)cause);
        else Log.error(e);
      } catch (Exception e){
	      Log.error("Problem calling valuehelper method --> class:"+classname+", method:"+methodname+"! See subsequential messages for details.");
        Log.error(e);
      }
      return null;
    }


}
