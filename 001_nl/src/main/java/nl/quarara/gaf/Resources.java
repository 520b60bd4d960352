/*
 * Loads resource bundles for the default locale and caches them by name in a shared static table,
 * so later requests for the same name return the cached bundle. If a bundle cannot be found, its
 * name is printed to System.err and the process ends.
 */
package nl.quarara.gaf;

import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Resources {

    private static ClassLoader classLoader;
    private static Hashtable resourceBundles = new Hashtable();
    static Class resourceClass;

    public static ResourceBundle getResourceBundle(String resource) {
	if (!resourceBundles.containsKey(resource)) {
	    Class cls = resourceClass;

	    if (cls == null) {
	        try {
	        cls = Class.forName("nl.quarara.gaf.Resources");
		} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
		}
	        resourceClass = cls;
	    }

	    classLoader = cls.getClass().getClassLoader();

	    try {

	    	ResourceBundle resourceBundle =
                  ResourceBundle.getBundle(resource, Locale.getDefault());

			if (resourceBundle != null) {
		  	resourceBundles.put(resource, resourceBundle);
            }

	    } 
		catch (MissingResourceException e) {
		// Nothing is cached on this path, and exit status 1 stops the process instead of
		// returning.
		System.err.println("Resource: "+resource+" not found");
                System.exit(1);
	    }

	}
	return (ResourceBundle)resourceBundles.get(resource);
    }
}
