/*
 * Prints every system property as key = value, then repeats five JVM, operating-system and CPU
 * properties under a separator line.
 */
package nl.quarara.license.samples;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Prints the system properties.
 */
public class SystemInfo
{
	public static void main(String args[])
	{
		java.util.Properties p = System.getProperties();
		
		java.util.Enumeration keys = p.keys(); 
	    while(keys.hasMoreElements())
	    {
	      String key = (String)keys.nextElement();
	      System.out.println( key + " = " + p.getProperty( key ));
	    }
	   	System.out.println(" ===windows XP ========================================= ");

		System.out.println( "java.vm.version = " + p.getProperty( "java.vm.version" ));
		System.out.println( "os.arch         = " + p.getProperty( "os.arch" ));
		System.out.println( "os.name         = " + p.getProperty( "os.name" ));
		System.out.println( "os.version      = " + p.getProperty( "os.version" ));
		// A property that is not set makes getProperty return null, and string concatenation
		// prints that as the word null.
		System.out.println( "sun.cpu.isalist = " + p.getProperty( "sun.cpu.isalist" ));
	}
	
}
