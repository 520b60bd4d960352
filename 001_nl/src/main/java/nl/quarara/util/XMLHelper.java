/*
 * Static helpers that parse strings into DOM documents, serialize nodes to files or strings, and
 * pick out child elements by name or attribute value. Parsing goes through one DocumentBuilder,
 * created lazily from a lazily created factory and then shared. getBuilder and
 * parseStringToDocument both lock on the class while using it. File and string output uses
 * XMLSerializer with an OutputFormat, except parseToString(Node), which uses an identity
 * Transformer. Most string methods print or log failures and return an empty string instead of
 * throwing, while the file writers rethrow failures as RuntimeException.
 */
package nl.quarara.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import nl.quarara.jeelog.Log;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLHelper
{

  /**
   * Shared by all callers and created on first request. The builder is reused for every parse.
   */
  static DocumentBuilderFactory factory;
  static DocumentBuilder builder;
  /**
   * Created once when the class loads. parseToString(Node) takes a new Transformer from it on each
   * call.
   */
  static TransformerFactory tFactory = TransformerFactory.newInstance();
  static String lineSeperator = System.getProperty("line.separator", "\n");


  public static void writeDocumentToFile(Document doc, File file, int indent,
      String encoding)
  {
    // A negative indent turns indenting off. For example, indent 2 nests each level two spaces
    // deeper, while -1 writes without added indentation.
    OutputFormat format = new OutputFormat();
    format.setIndent(indent);
    format.setIndenting(indent > -1);
    format.setLineSeparator(lineSeperator);
    if (format != null)
    {
      format.setEncoding(encoding);
    }
    writeDocumentToFile(doc, file, format);
  }


  public static void writeDocumentToFile(Document doc, File file)
  {
    // The defaults are three-space indentation and UTF-16 encoding.
    OutputFormat format = new OutputFormat();
    format.setIndent(3);
    format.setIndenting(true);
    format.setEncoding("UTF-16");
    format.setLineSeparator(lineSeperator);
    writeDocumentToFile(doc, file, format);
  }


  public static void writeDocumentToFile(Document doc, File file,
      OutputFormat format)
  {
    OutputStreamWriter owStream = null;
    FileOutputStream foStream = null;
    try
    {
      // The stream uses the same encoding the serializer declares in the output. A failure reaches
      // the caller, though a partly written file can remain.
      foStream = new FileOutputStream(file);
      owStream = new OutputStreamWriter(foStream,
          format.getEncoding());
      XMLSerializer xs = new XMLSerializer(owStream, format);
      xs.serialize(doc);
    }
    catch (Exception e)
    {
      // Any parse, encoding or I/O failure reaches the caller as an unchecked exception that names
      // the file.
      throw new RuntimeException("Could not write " + file, e);
    }
    finally
    {
      // Closing the writer also closes the file stream it wraps. The stream is closed on its own
      // only when the writer was never built, for example when the encoding name is unsupported.
      if (owStream != null)
      {
        try
        {
          owStream.flush();
          owStream.close();
        }
        catch (Exception ex)
        {
          throw new RuntimeException("Could not write " + file, ex);
        }
      }
      else if (foStream != null)
      {
        try
        {
          foStream.close();
        }
        catch (IOException ex)
        {
          ex.printStackTrace();
        }
      }
    }
  }


  /**
   * Only direct children are checked, and getNodeName is compared for every node type. The first
   * match wins, and null is returned when none matches.
   */
  public static Node getChildNode(Node parentNode, String childName)
  {
    Node childNode = null;
    NodeList childrenNodes = parentNode.getChildNodes();
    for (int x = 0; x < childrenNodes.getLength(); x++)
    {
      Node currentNode = childrenNodes.item(x);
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
    // Uses the same class lock as the synchronized getBuilder, so two threads never parse with the
    // shared builder at once.
    synchronized (XMLHelper.class)
    {
      DocumentBuilder db = XMLHelper.getBuilder();
      return db.parse(new InputSource(sr));
    }
  }


  public static void print(Node node)
  {
    System.out.println(parseToString(node));
  }


  public static String parseToString(Node node)
  {
    try
    {
      Transformer transformer = tFactory.newTransformer();
      DOMSource source = new DOMSource(node);
      StringWriter writer = new StringWriter();
      StreamResult result = new StreamResult(writer);
      transformer.transform(source, result);
      return writer.toString();

    }
    catch (Exception e)
    {
      Log.error(e.getMessage());
      e.printStackTrace();
      return "";
    }
  }


  public static String parseToString(Document doc, OutputFormat format)
  {
    try
    {
      StringWriter writer = new StringWriter();
      XMLSerializer xs = new XMLSerializer(writer, format);
      xs.serialize(doc);
      return writer.toString();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return "";
    }
  }


  public static String parseToString(DocumentFragment doc, OutputFormat format)
  {
    try
    {
      StringWriter writer = new StringWriter();
      XMLSerializer xs = new XMLSerializer(writer, format);
      xs.serialize(doc);
      return writer.toString();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return "";
    }
  }


  public static String parseToString(Element element, OutputFormat format)
  {
    try
    {
      StringWriter writer = new StringWriter();
      XMLSerializer xs = new XMLSerializer(writer, format);
      xs.serialize(element);
      return writer.toString();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return "";
    }
  }


  public static DocumentBuilderFactory getDocumentBuilderFactory()
  {
    try
    {
      if (factory == null)
      {
        factory = DocumentBuilderFactory.newInstance();
      }
    }
    catch (FactoryConfigurationError pce)
    {
      pce.printStackTrace();
    }
    return factory;
  }


  public static synchronized DocumentBuilder getBuilder()
  {
    try
    {
      DocumentBuilderFactory f = getDocumentBuilderFactory();
      // This runs on every call but only affects a builder created afterwards, so the single
      // cached builder keeps the settings it was created with.
      f.setValidating(true);
      if (builder == null)
      {
        // Turns off loading of external entities and external DTDs. Parsers that lack a feature
        // are skipped by disableFeature.
        disableFeature(f, "http://xml.org/sax/features/external-general-entities");
        disableFeature(f, "http://xml.org/sax/features/external-parameter-entities");
        disableFeature(f, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
        builder = f.newDocumentBuilder();
        // Every external entity or DTD the parser still asks for resolves to empty input, so
        // nothing is read from outside the string being parsed.
        builder.setEntityResolver(new EntityResolver()
        {
          public InputSource resolveEntity(String publicId, String systemId)
          {
            return new InputSource(new StringReader(""));
          }
        });
      }
    }
    catch (ParserConfigurationException pce)
    {
      // On failure builder stays null, so null is returned and the next call tries again.
      pce.printStackTrace();
    }
    return builder;
  }


  private static void disableFeature(DocumentBuilderFactory f, String feature)
  {
    try
    {
      // A parser that does not recognise the feature throws here. Ignoring that lets the builder
      // still be created.
      f.setFeature(feature, false);
    }
    catch (ParserConfigurationException ignored)
    {
      // feature not supported by this parser
    }
  }


  public static Element getFirstElement(Element parent, String elementName,
      String attributeName, String attributeValue)
  {
    // Searches descendants at any depth in document order, not only direct children. Since
    // getAttribute returns "" for a missing attribute, a value of "" also matches elements that
    // lack the attribute.
    NodeList nodes = parent.getElementsByTagName(elementName);
    Element element = null;
    for (int x = 0; x < nodes.getLength(); x++)
    {
      if (((Element)nodes.item(x)).getAttribute(attributeName)
          .equals(attributeValue))
      {
        element = (Element)nodes.item(x);
        break;
      }
    }
    return (element);
  }


  public static Element getFirstNamedChildElement(Element element,
      String childName)
  {
    Element firstElement = null;
    // Only direct child elements are considered. Returns null when there are none.
    Element[] elements = getNamedChildElements(element, childName);
    if (elements != null && elements.length > 0)
    {
      firstElement = elements[0];
    }
    return firstElement;
  }


  public static Element[] getElementsWithAttributeValue(NodeList nodes,
      String attributeName, String attributeValue)
  {
    Vector vector = new Vector();
    if (nodes != null)
    {
      for (int x = 0; x < nodes.getLength(); x++)
      {
        // Text, comment and other non-element nodes are skipped. A null list gives an empty array.
        if (nodes.item(x).getNodeType() == Node.ELEMENT_NODE &&
            ((Element)nodes.item(x)).getAttribute(attributeName)
            .equals(attributeValue))
        {
          vector.add((Element)nodes.item(x));
        }
      }
    }
    return (Element[])vector.toArray(new Element[vector.size()]);
  }


  public static Element[] getElementsWithAttributeValue(Element[] elements,
      String attributeName, String attributeValue)
  {
    Vector vector = new Vector();
    // A null array gives an empty array. The matches keep their input order.
    if (elements != null)
    {
      for (int x = 0; x < elements.length; x++)
      {
        if (elements[x].getAttribute(attributeName).equals(attributeValue))
        {
          vector.add(elements[x]);
        }
      }
    }
    return (Element[])vector.toArray(new Element[vector.size()]);
  }


  public static Element[] getNamedChildElements(Element element,
      String childName)
  {
    Vector vector = new Vector();
    NodeList children;
    // A null element or one without children gives an empty array rather than null.
    if (element != null && (children = element.getChildNodes()).getLength() > 0)
    {
      for (int x = 0; x < children.getLength(); x++)
      {
        if (children.item(x).getNodeType() == Node.ELEMENT_NODE &&
            children.item(x).getNodeName().equals(childName))
        {
          vector.add((Element)children.item(x));
        }
      }
    }
    return (Element[])vector.toArray(new Element[vector.size()]);
  }


  /**
   * Method to check if an element has a certain child.
   * @param el the element to check
   * @param name the child name to check for
   * @return if the child is found
   */
  public static boolean hasChild(Element el, String name)
  {
    boolean found = false;

    NodeList nodes = el.getChildNodes();

    // Every child node type is compared by name, so only direct children count and a name such as
    // "#text" would match text nodes.
    for (int x = 0; x < nodes.getLength(); x++)
    {
      if (nodes.item(x).getNodeName().equals(name))
      {
        found = true;
        break;
      }
    }

    return found;
  }


  /**
   * Method to return the count for a certain child element.
   * @param el the element to check
   * @param name the child name to count
   * @return int - the amount of elements found
   */
  public static int childCount(Element el, String name)
  {
    int count = 0;

    NodeList nodes = el.getChildNodes();

    // Counts direct children of any node type whose name matches, so nested matches are not
    // included.
    for (int x = 0; x < nodes.getLength(); x++)
    {
      if (nodes.item(x).getNodeName().equals(name))
      {
        count++;
      }
    }

    return count;
  }
}
