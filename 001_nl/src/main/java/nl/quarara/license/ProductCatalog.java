package nl.quarara.license;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/** This class keeps track of all available products in the application
 */
public class ProductCatalog {

	/** retreives the classnames for each ProductInformation file known to the system
	 */
	public static Vector getAvailableProductClassnames()
	{
		// The list is fixed, in this order; no class is loaded or checked here.
		Vector v = new Vector();
	
		String packageName = "nl.quarara.license.products";
	
		v.add(new StringBuffer(packageName).append(".EBilling").toString());
		v.add(new StringBuffer(packageName).append(".ETransaction").toString());
	
		return v;
	}

	/** reads the products from a jar file.
	 * 
	 * @return vector containing names.
	 */
	private static Vector getNamesFromJar(String jarName)
	{
		Vector v = new Vector();
		
		try
		{
			JarFile jar = new JarFile(jarName);
			
			Enumeration entries = jar.entries();
			
			
			while (entries.hasMoreElements())
			{
				JarEntry je = (JarEntry)entries.nextElement();
				String name = je.getName();
				
				if ((name.startsWith("nl/ibsconsist/license/products"))&&(name.endsWith(".class")))
				{
					// remove extension from name, replace 
					// file seperator chars by packagename seperator chars
					String className = name.replace('/','.').substring(0,name.length()-6);
					
					// isSubclass instantiates each candidate, so a class without an accessible
					// no-argument constructor, or an abstract class, is skipped.
					if(isSubclass(className))
						v.add(className);
				}
			}
		}
		catch (Exception e)
		{
			// Any failure ends the scan and returns the names collected up to that point.
			System.out.println(new StringBuffer("Error during reading jar file: ").append(jarName).toString());
		}
	
		return v;
	}

	/** builds a vector with names for either the java or class files in the given directory.
	 *  It first creates a name of the form PackageName.ClassName then checks whether a class with this name exists
	 *  and the class is a subclass of ProductInformation
	 *
	 */
	private static Vector getNamesFromDirectory(String packageName, String fileName)
	{
		File directory = new File(fileName);
	
		Vector v = new Vector();

		if(directory.exists())
		{
			String[] files = directory.list();
			
			for (int i=0; i<files.length; i++)
			{
				if (files[i].endsWith(".class"))
				{
					// Example: Foo.class in package a.b gives a.b.Foo; 6 strips ".class", and the
					// 5 below strips ".java".
					String className = new StringBuffer(packageName).append(".").append(files[i].substring(0,files[i].length()-6)).toString();

					if(isSubclass(className))
						v.add(className);
				}
				else if (files[i].endsWith(".java"))
				{
					String className = new StringBuffer(packageName).append(".").append(files[i].substring(0,files[i].length()-5)).toString();

					if(isSubclass(className))
						v.add(className);
				}
			}
		}
	
		return v;
	}
	
	/** decides whether the class has a ProductInformation superclass
	 * @return true, if the class located at className is a subclass of ProductInformation, or 
	 * is a subclass of a subclass, else false
	 */
	private static boolean isSubclass(String className)
	{
		try
		{
			// Loading runs the class's static initialisers and constructor; only a class that is
			// not found is reported, and the other failures are silently treated as false.
			Object o = Class.forName(className).newInstance();
			
			if(o instanceof ProductInformation)
				return true;
	
		}
		catch (java.lang.ClassNotFoundException cnfex)
		{
			System.err.println(cnfex);
		}
		catch (java.lang.InstantiationException e1)
		{
		}
		catch (java.lang.IllegalAccessException e2)
		{
		}
	
		return false;
	}

	/**
	 * Prints the fixed product class names, one per line.
	 */
	public static void main(String[] e)
	{
		Vector v = ProductCatalog.getAvailableProductClassnames();
	
		for(int i=0; i<v.size(); i++)
		{
			System.out.println(new StringBuffer("ProductCalatalog -classname = ").append((String)v.elementAt(i)).toString());
		}
	}
}
