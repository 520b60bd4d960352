/*
 * Parses XML into nl.quarara.xddom.Document trees. Before each parse, every overload sets the
 * document class, turns namespaces off, and disables external entities and external DTD loading on
 * this parser; it then casts the built document. The File overloads pass the absolute path on as a
 * system id to the String overloads. Only the overload taking a Definition goes on to call init on
 * the document with that definition and the same path. Settings persist on the parser instance,
 * and getDocument yields the result of the latest parse.
 */
package nl.quarara.xddom;

import java.io.InputStream;
import java.io.Reader;

import nl.quarara.jeelog.Log;
import nl.quarara.xmldefinition.Definition;

import org.apache.xerces.parsers.DOMParser;
import org.xml.sax.InputSource;

/**
 * Parser that builds nl.quarara.xddom.Document instances. Every overload returns null when parsing
 * fails and logs the error instead of throwing it.
 */
public class XDDOMParser extends DOMParser
{
	private void disableExternalEntities() throws org.xml.sax.SAXException
	{
		// With these off, references to external entities and to an external DTD are not fetched
		// during parsing.
		super.setFeature("http://xml.org/sax/features/external-general-entities", false);
		super.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		super.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}
	public Document createDocument(java.io.File f)
	{
		return this.createDocument(f.getAbsolutePath());
	}
	public Document createDocument(java.io.File f,Definition definition)
	{
		return this.createDocument(f.getAbsolutePath(),definition);
	}
	public Document createDocument(Reader np)
	{
		Document XDocument = null;
		try
		{
			// Makes getDocument return the subclass, which the cast below needs. Xerces 2 reads it
			// from this property at parse time; without namespaces the plain createElement is used.
			super.setProperty("http://apache.org/xml/properties/dom/document-class-name", "nl.quarara.xddom.Document");
			super.setFeature("http://xml.org/sax/features/namespaces", false);
			disableExternalEntities();
			// A Reader source supplies characters, so the encoding declaration in the XML does not
			// change decoding.
			super.parse(new InputSource(np));
			XDocument = (Document)super.getDocument();
		}
		catch (Exception se)
		{
			Log.error(new StringBuffer("-XDOMParser.createDocument parsing failed: ").append(se.getMessage()).toString());
			if (Log.debug())
			{
				se.printStackTrace();
			}
		}
		if (XDocument==null)
		{
			Log.debug("-XDOMParser.createDocument XDocument == null !!!!");
		}
		return XDocument;
	}
	public Document createDocument(InputStream np)
	{
		Document XDocument = null;
		try
		{
			super.setProperty("http://apache.org/xml/properties/dom/document-class-name", "nl.quarara.xddom.Document");
			super.setFeature("http://xml.org/sax/features/namespaces", false);
			disableExternalEntities();
			// With a byte stream, the parser detects the encoding from the bytes and the XML
			// declaration.
			super.parse(new InputSource(np));
			XDocument = (Document)super.getDocument();
		}
		catch (Exception se)
		{
			Log.error(new StringBuffer("-XDOMParser.createDocument parsing failed: ").append(se.getMessage()).toString());
			if (Log.debug())
			{
				se.printStackTrace();
			}
		}
		if (XDocument==null)
		{
			Log.debug("-XDOMParser.createDocument XDocument == null !!!!");
		}
		return XDocument;
	}
	public Document createDocument(String np)
	{
		Document XDocument = null;
		try
		{
			Log.debug(new StringBuffer("+XDOMParser.Document for ").append(np).toString());
			super.setProperty("http://apache.org/xml/properties/dom/document-class-name", "nl.quarara.xddom.Document");
			super.setFeature("http://xml.org/sax/features/namespaces", false);
			disableExternalEntities();
			// InputSource(String) takes np as a system id, a URI or path to read, not as XML text.
			super.parse(new InputSource(np));
			XDocument = (Document)super.getDocument();
		}
		catch (Exception se)
		{
			Log.error(new StringBuffer("-XDOMParser.createDocument parsing failed: ").append(se.getMessage()).toString());
			if (Log.debug())
			{
				se.printStackTrace();
			}
		}
		if (XDocument==null)
		{
			Log.debug("-XDOMParser.createDocument XDocument == null !!!!");
		}
		return XDocument;
	}
	public Document createDocument(String np,Definition definition)
	{
		Document XDocument = null;
		try
		{
			Log.debug(new StringBuffer("+XDOMParser.Document for ").append(np).toString());
			super.setProperty("http://apache.org/xml/properties/dom/document-class-name", "nl.quarara.xddom.Document");
			super.setFeature("http://xml.org/sax/features/namespaces", false);
			disableExternalEntities();
			super.parse(new InputSource(np));
			XDocument = (Document)super.getDocument();
			// init runs inside the try, so if it throws, the error is logged but the parsed
			// document is still returned rather than null.
			XDocument.init(definition,np);
		}
		catch (Exception se)
		{
			Log.error(new StringBuffer("-XDOMParser.createDocument parsing failed: ").append(se.getMessage()).toString());
			// This overload logs the exception object itself, whatever the debug setting, instead
			// of printing the stack trace only in debug mode.
			Log.error(se);
		}
		if (XDocument==null)
		{
			Log.debug("-XDOMParser.createDocument XDocument == null !!!!");
		}
		return XDocument;
	}
}
