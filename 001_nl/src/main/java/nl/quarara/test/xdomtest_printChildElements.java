/*
 * Works like the xddom test, but uses XDOMParser: it parses the fixed sample file, finds the
 * ebilling elements, and prints each one's child-node count and child-element names. Here
 * createDocument declares FileNotFoundException, so parsing sits in a try block.
 */
package nl.quarara.test;

import java.io.File;
import java.io.FileNotFoundException;

import nl.quarara.xdom.Document;
import nl.quarara.xdom.Element;
import nl.quarara.xdom.XDOMParser;

import org.w3c.dom.NodeList;

/**
 * <p>Title: xdomtest_printChildElements.java</p>
 * <p> Gets all elements named ebilling
 * and gets all their childelements
 * Prints these </p>
 */

public class xdomtest_printChildElements {
  public static void main(String[] args) {
    
    //A sample xml file has to be present
    
    File f = new File("c:/ebilling.xml");
    if (f.exists()) {
      System.out.println("Succesfully parsed "+f.getAbsolutePath());
    } else {
      System.out.println("File "+f.getAbsolutePath()+" does not exist!"); 
      return;
    }
  
    
    XDOMParser xdp = new XDOMParser();
    
    Document xd = null;
	// The file could vanish between the exists check and this call, so a FileNotFoundException is
	// reported and the program stops instead of continuing with a null document.
	try {
		xd = xdp.createDocument(f);
	} catch (FileNotFoundException e) {
		System.out.println("File not found: "+f.getAbsolutePath());
		return;
	}
    
    System.out.println("Getting all ellements named ebilling");
    
    NodeList nl1 = xd.getElementsByTagName("ebilling");
    
    System.out.println("Number of found elements = "+nl1.getLength());
    for (int x = 0; x < nl1.getLength(); x++) { 
      System.out.println("Element "+nl1.item(x).getNodeName()+" hase a total of "+nl1.item(x).getChildNodes().getLength()+" childNodes");
      // The cast to this library's Element gives access to getChildElements, which plain
      // org.w3c.dom nodes lack.
      NodeList nl2 = ((Element)nl1.item(x)).getChildElements();
      System.out.println("Element "+nl1.item(x).getNodeName()+" hase the following "+nl2.getLength()+" childElements");
      for (int y = 0; y < nl2.getLength(); y++) { 
        System.out.println("Name element "+ y+ " = "+ ((Element)nl2.item(y)).getNodeName()+" ");
      }
    }
  }
}
