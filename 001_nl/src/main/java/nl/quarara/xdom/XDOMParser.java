/*
 * Parses XML into nl.quarara.xdom.Document trees with namespaces off and entity references
 * expanded in place. The File and String overloads open the input as a file and pass the stream to
 * the InputStream overload, so the String is used as a file path. Only the InputStream overload
 * installs an entity resolver that loads DTDs from the class path. Because the resolver stays set
 * on this parser, later Reader parses with the same instance use it as well.
 */
package nl.quarara.xdom;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import nl.quarara.jeelog.Log;

import org.apache.xerces.parsers.DOMParser;
import org.xml.sax.InputSource;

/**
 * Parser that builds nl.quarara.xdom.Document instances. Parse failures are logged and return null,
 * but the File and String overloads throw FileNotFoundException before parsing.
 */
public class XDOMParser extends DOMParser
{
	private void disableExternalEntities() throws org.xml.sax.SAXException
	{
		// The external DTD is not switched off here, so DTDs are still read, through the resolver
		// when one is set.
		super.setFeature("http://xml.org/sax/features/external-general-entities", false);
		super.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	}
	public Document createDocument(java.io.File f)
    	throws FileNotFoundException
    {
    	return createDocument(new FileInputStream(f));
    }
    public Document createDocument(String url)
    	throws FileNotFoundException
    {
    	// FileInputStream takes the string as a local file path; a nonexistent file throws here,
    	// before any parse.
    	return createDocument(new FileInputStream(url));
    }
	public Document createDocument(InputStream np)
	{
		Document document = null;
		try
		{
			// Makes getDocument return the subclass, which the cast below needs. Xerces 2 reads it
			// from this property at parse time; without namespaces the plain createElement is used.
			super.setProperty("http://apache.org/xml/properties/dom/document-class-name", "nl.quarara.xdom.Document");
			super.setFeature("http://xml.org/sax/features/namespaces", false);
			// Entity references are replaced by their content, which the definition reads as children.
			super.setFeature("http://apache.org/xml/features/dom/create-entity-ref-nodes", false);
			// Resources are looked up by file name alone, so folders in the system id are ignored
			// and two DTDs with the same name in different folders map to one resource.
			super.setEntityResolver(new org.xml.sax.EntityResolver()
			{
			  public org.xml.sax.InputSource resolveEntity(String publicId, String systemId)
				 throws org.xml.sax.SAXException,java.io.IOException
			  {
				  // The parser passes the expanded id (file:///<dir>/x.dtd): the resource is its last segment.
				  return new org.xml.sax.InputSource(this.getClass().getClassLoader().getResourceAsStream(systemId.substring(systemId.lastIndexOf('/') + 1)));
			  }
			});
			disableExternalEntities();
			super.parse(new InputSource(np));
			// The cast holds because the document-class property above makes the parser build this
			// subclass; a failing parse leaves document null.
			document = (Document)super.getDocument();
			// Debug output is built only when debug logging is on.
			if(Log.debug())
			{
				Log.debug("-XDOMParser.Document parsing completed normally");
				Log.debug(new StringBuffer("-XDOMParser.Document document = ").append(document).toString());
				Log.debug(new StringBuffer("-XDOMParser.Document document = ").append((document instanceof Document)).toString());
				Log.debug(new StringBuffer("-XDOMParser.Document document = ").toString());
			}
		}
		catch (Exception se)
		{
			Log.error(new StringBuffer("-XDOMParser.createDocument parsing failed: ").append(se.getMessage()).toString());
			if (Log.debug())
			{
				se.printStackTrace();
			}
		}
		if (document==null)
		{
			Log.debug("-XDOMParser.createDocument XDocument == null !!!!");
		}
		return document;
	}
    public Document createDocument(java.io.Reader r)
	{
		Document document = null;
		try
		{
			super.setProperty("http://apache.org/xml/properties/dom/document-class-name", "nl.quarara.xdom.Document");
			super.setFeature("http://xml.org/sax/features/namespaces", false);
			super.setFeature("http://apache.org/xml/features/dom/create-entity-ref-nodes", false);
			disableExternalEntities();
			// This overload sets no resolver itself; on a fresh parser, external DTDs go through
			// the parser's default resolution.
			super.parse(new InputSource(r));
			document = (Document)super.getDocument();
			if(Log.debug())
			{
				Log.debug("-XDOMParser.Document parsing completed normally");
				Log.debug(new StringBuffer("-XDOMParser.Document document = ").append(document).toString());
				Log.debug(new StringBuffer("-XDOMParser.Document document = ").append((document instanceof Document)).toString());
				Log.debug(new StringBuffer("-XDOMParser.Document document = ").toString());
			}
		}
		catch (Exception se)
		{
			Log.error(new StringBuffer("-XDOMParser.createDocument parsing failed: ").append(se.getMessage()).toString());
			if (Log.debug())
			{
				se.printStackTrace();
			}
		}
		if (document==null)
		{
			Log.debug("-XDOMParser.createDocument XDocument == null !!!!");
		}
		return document;
	}
}
