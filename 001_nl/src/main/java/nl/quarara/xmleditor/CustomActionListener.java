/*
 * Runs a custom action described by a function definition element. On each event it loads the
 * class named by the element's class attribute through this class's loader. It then finds the
 * declared method named by the method attribute that takes one xddom Element, and invokes it with
 * the bound element. Failures are logged, not rethrown.
 */
package nl.quarara.xmleditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import nl.quarara.jeelog.Log;
import nl.quarara.xdom.Element;

public class CustomActionListener implements ActionListener {
	private Element function;
	private nl.quarara.xddom.Element element;
	public CustomActionListener(Element _function, nl.quarara.xddom.Element _element) {
		function = _function;
		element = _element;
	}

	public void actionPerformed(ActionEvent e) {
		String className = function.getAttribute("class");
		String methodName = function.getAttribute("method");
		
		try {
			Class clazz = CustomActionListener.class;
			clazz = clazz.getClassLoader().loadClass(className);
			Method m = clazz.getDeclaredMethod(methodName,
					new Class[] { nl.quarara.xddom.Element.class });
			// The null target means the named method must be static.
			m.invoke(null, new Object[] { element });
			
		} catch (InvocationTargetException e1) {
			Log.error("Problem calling custom action  --> class:" + className + ", method:"+ methodName + "! See subsequential messages for details.");
			Throwable t = e1.getTargetException();
			// An Error thrown by the action is logged through its wrapper instead.
			if (t instanceof Exception) {
			  Log.error((Exception)t);
		    } else {
			  Log.error(e1);
		    }
		} catch (Exception e1) {
			Log.error("Problem calling custom action  --> class:" + className + ", method:"+ methodName + "! See subsequential messages for details.");
			Log.error(e1);
		}
	}

}
