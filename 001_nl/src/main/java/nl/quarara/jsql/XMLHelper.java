/*
 * Parses XML strings into DOM documents with a shared, lazily created validating builder, finds
 * named children, and writes DOM trees back out as indented XML text. Serialization appends to one
 * static StringBuffer and keeps the current indentation and whether a closing tag was just written
 * in static fields, so each conversion holds the buffer's lock from clearing it to reading the
 * result. Only document, element and text nodes are written; comments, CDATA sections and
 * processing instructions are dropped.
 */
package nl.quarara.jsql;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static helpers for parsing XML and converting DOM nodes to strings.
 */
public class XMLHelper
{
	static DocumentBuilderFactory factory;
	static DocumentBuilder builder;
	static DocumentBuilderFactory nonValidatingFactory;
	static DocumentBuilder nonValidatingBuilder;

	public static Node getChildNode(Node parentNode, String childName)
	{
		Node childNode = null;
		NodeList childrenNodes = parentNode.getChildNodes();
		for (int x = 0; x < childrenNodes.getLength(); x++)
		{
			Node currentNode = childrenNodes.item(x);
			// Only direct children are searched, and the first exact name match is returned, or
			// null if none matches.
			if (currentNode.getNodeName().equals(childName))
			{
				childNode = currentNode;
				break;
			}
		}
		return childNode;
	}

	public static Document parseStringToDocument(String string)
		throws SAXException, IOException
	{
		StringReader sr = new StringReader(string);
		// A DocumentBuilder may not be used by several threads at once, so parsing holds the class
		// lock, the same lock that the synchronized getBuilder takes.
		synchronized (XMLHelper.class)
		{
			DocumentBuilder db = getBuilder();
			return db.parse(new InputSource(sr));
		}
	}

	public static void printDocument(Document document)
		throws SAXException, IOException
	{
		System.out.println(parseDocumentToString(document));
	}

	public static void printNode(Node node)
		throws SAXException, IOException
	{
		System.out.println(parseNodeToString(node));
	}

	public static String parseDocumentToString(Document document)
		throws SAXException, IOException
	{
		return parseNodeToString(document);
	}

	public static String parseNodeToString(Node node)
		throws SAXException, IOException
	{
		// Clearing, writing and reading under one lock keeps another conversion from mixing its
		// output into this result; toString takes the same lock again, which Java allows.
		synchronized (buffer)
		{
			buffer.delete(0, buffer.length());

			// The indent "\n" starts each element on a new line, and the inset adds one space for
			// each nesting level.
			toString(node, "\n");

			return buffer.toString();
		}
	}

	public static synchronized DocumentBuilder getBuilder()
	{
		try
		{
			if (factory == null)
			{
				factory = DocumentBuilderFactory.newInstance();
				// Validating means the parser checks each document against the DTD it declares.
				factory.setValidating(true);
			}

			if (builder == null)
			{
				builder = factory.newDocumentBuilder();
			}
		}
        catch (ParserConfigurationException pce)
        {
            // On a configuration failure the stack trace is printed and builder stays null, so
            // parseStringToDocument would then throw NullPointerException.
            pce.printStackTrace();
        }

		return builder;
	}

	public static DocumentBuilder getNonValidatingBuilder()
	{
		try
		{
			if (nonValidatingFactory == null)
			{
				nonValidatingFactory = DocumentBuilderFactory.newInstance();
				nonValidatingFactory.setValidating(false);
			}

			if (nonValidatingBuilder == null)
			{
				nonValidatingBuilder = nonValidatingFactory.newDocumentBuilder();
			}
		}
        catch (ParserConfigurationException pce)
        {
            pce.printStackTrace();
        }

		return nonValidatingBuilder;
	}

	// temporary buffer for conversion of a node to a string
	private static StringBuffer buffer = new StringBuffer();

	private static String inset = "";
	private static boolean prevTagCloseTag = false;

	private static String escape(String value)
	{
		// "&" is replaced first so that the entities added by the later replacements are not
		// escaped a second time; for example a<b&c becomes a&lt;b&amp;c.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void toString(Node node, String indent)
	{
		synchronized (buffer)
		{
			switch (node.getNodeType())
			{
				case Node.DOCUMENT_NODE :
					prevTagCloseTag = false;
					buffer.append("<?xml version=\"1.0\"?>");
					NodeList nodes = node.getChildNodes();
					if (nodes != null)
					{
						// Indentation restarts at column zero for each document.
						inset = "";
						for (int i = 0; i < nodes.getLength(); i++)
							toString(nodes.item(i), indent);
					}
					break;

				case Node.ELEMENT_NODE :
					String name = node.getNodeName();
					buffer.append(indent + inset + "<" + name);
					NamedNodeMap attributes = node.getAttributes();
					for (int i = 0; i < attributes.getLength(); i++)
					{
						Node current = attributes.item(i);
						buffer.append(" " + current.getNodeName() + "=\"" + escape(current.getNodeValue()) + "\"");
					}
					buffer.append(">");

					prevTagCloseTag = false;

					// recurse child nodes
					NodeList children = node.getChildNodes();
					if (children != null)
					{
						inset = inset + " ";
						for (int i = 0; i < children.getLength(); i++)
							toString(children.item(i), indent);
					}
					
					// Removing the space added for the children restores the parent's inset before
					// its closing tag is written.
					if (inset.length() > 0)
						inset = inset.substring(0, inset.length() - 1);
					
					// A closing tag goes on its own indented line only after a child's closing
					// tag. Trace of <a><b>x</b></a>: "\n<a>", "\n <b>", "x", then "</b>" on the
					// same line, then "\n</a>".
					if (prevTagCloseTag)
						buffer.append(indent + inset);
					
					buffer.append("</" + name + ">");
					prevTagCloseTag = true;
					break;

				case Node.TEXT_NODE :
					// Whitespace-only text between elements is copied too, next to the added
					// indentation.
					buffer.append(escape(node.getNodeValue()));
					break;
			}
		}
	}

}
