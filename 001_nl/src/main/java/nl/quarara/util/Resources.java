/*
 * Loads ResourceBundles by base name for the default locale and keeps each one in a static table,
 * so later calls for the same name return the cached bundle. A missing bundle is logged and not
 * stored, so each later call for it tries again and returns null.
 */
package nl.quarara.util;

import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import nl.quarara.jeelog.Log;

public class Resources {

  private static ClassLoader classLoader;
  private static Hashtable resourceBundles = new Hashtable();
	static Class resourcesClass;

  public static ResourceBundle getResourceBundle(String resource) {
    if (!resourceBundles.containsKey(resource)) {
      Class c = resourcesClass;
			if (c == null) {
				try {
					c = Class.forName("nl.quarara.util.Resources");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
							resourcesClass = c;
			}
      classLoader = c.getClass().getClassLoader();
      try {
        ResourceBundle resourceBundle = ResourceBundle.getBundle(resource, Locale.getDefault());
        if (resourceBundle != null) resourceBundles.put(resource, resourceBundle);
      } catch (MissingResourceException e) {
				Log.error("ResourceBundle: " + resource + " not found");
      }
    }
    return (ResourceBundle) resourceBundles.get(resource);
  }
}
