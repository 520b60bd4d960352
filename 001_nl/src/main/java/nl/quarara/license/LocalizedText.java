package nl.quarara.license;

import java.util.Locale;
import java.util.ResourceBundle;

/* this class retreives texts from a resource bundle, the name
  of the bundle may be set, the Locale will be default. Texts
   that are only used in this package may be retreived directly
   from this class.
   Texts used by other classes should be retreived werein the requesting class.
*/
public class LocalizedText
{
	private static ResourceBundle resourceBundle = null;
	
	private static String bundleName = "License";

    static Class cachedClass=null;

	/*	This method returns a String that is stored in a resource bundle, the
		name of which may be set by bundleName, with the specified key included in the bundle
	*/
    public static String getText(String key)
	{
		String msg;

		// The bundle is loaded on the first call and then kept, so the default Locale at that
		// moment applies to every later text.
		if(resourceBundle == null)
		{
			  String bundleNamePrivate=bundleName;
              Locale localePrivate=Locale.getDefault();
              
              Class c = cachedClass;
              if(c==null)
              {
                  try
                  {
                      c=Class.forName("nl.quarara.license.LocalizedText");
                  }
                  catch(ClassNotFoundException cnfex)
                  {
                      throw new java.lang.NoClassDefFoundError(cnfex.getMessage());
                  }
                  cachedClass = c;
              }

              // The bundle is looked up through the loader of this package's own class, not the
              // caller's.
              ClassLoader classloader=c.getClassLoader();


			  resourceBundle = ResourceBundle.getBundle(bundleNamePrivate,localePrivate,classloader);
		}

        // A missing key throws MissingResourceException; only a blank value is replaced by the
        // text below.
        msg = resourceBundle.getString(key);
        if(msg.trim().equals(""))
            msg = new StringBuffer("Text for key: ").append(key).append(" not found in resource bundle: ").append(bundleName).toString();
		
		return msg;
	}

}
