/*
 * Checks the XML helpers of several packages against one small list document. The document is
 * written to a file and parsed back, then queried by XPath, and parsed again as the package's own
 * Document so its Element can search children and siblings. Malformed XPath and a file that cannot
 * be opened are tried too, along with text escaping and the DOM SmartElement and NodeListIterator
 * helpers.
 */
package nl.quarara.xdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import nl.quarara.util.XMLHelper;
import nl.quarara.util.XPathHelper;
import nl.quarara.util.dom.NodeListIterator;
import nl.quarara.util.dom.SmartElement;

import org.apache.xerces.dom.DocumentImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Node;

/**
 * util.XMLHelper, util.XPathHelper, jsql.XMLHelper.getChildNode and the xdom.Element helpers.
 */
public class XmlHelpersTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The root has three element children, one comment and five whitespace text nodes: before each
   * of the four children and before the closing tag. The names differ in case, "One" against
   * "two", for the case-sensitive checks.
   */
  private static final String XML = "<list>\n <item name=\"One\"/>\n <!-- c -->\n <item name=\"two\">text</item>\n <other name=\"three\"/>\n</list>";

  @Test
  public void utilXmlHelperWritesAndParsesAndXPathHelperQueries() throws Exception {
    org.w3c.dom.Document parsed = XMLHelper.parseStringToDocument(XML);
    File file = tmp.newFile("out.xml");
    XMLHelper.writeDocumentToFile(parsed, file);
    // The file is decoded as UTF-16, the encoding writeDocumentToFile is expected to use.
    String written = new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_16);
    assertTrue(written, written.contains("<item name=\"two\">text</item>"));
    try {
      // The parent folder "missing" does not exist, so the file cannot be opened and a
      // RuntimeException is expected.
      XMLHelper.writeDocumentToFile(parsed, new File(tmp.getRoot(), "missing/out.xml"));
      fail("a file that cannot be opened is reported");
    } catch (RuntimeException e) {
    }

    // Text before the root element, such as an XML declaration, is dropped, so the parse starts at
    // "<list".
    org.w3c.dom.Document read = XMLHelper.parseStringToDocument(written.substring(written.indexOf("<list")));
    // Only children named item count, so other is left out: 2.
    assertEquals(2, XMLHelper.childCount(read.getDocumentElement(), "item"));
    assertTrue(XPathHelper.test(read, "count(//item) = 2"));
    assertEquals("two", XPathHelper.getString(read, "//item[2]/@name"));
    assertEquals("text", XPathHelper.getString(read, "//item[2]/text()"));
    // Attribute values come back in document order, across element names.
    assertEquals("One two three", String.join(" ", XPathHelper.getStringArray(read, "/list/*/@name")));
    assertEquals("other", XPathHelper.getNode(read, "/list/other").getNodeName());
    assertEquals(3, XPathHelper.getNodeList(read, "/list/*").getLength());
    // Malformed expressions give false and null instead of throwing.
    assertFalse(XPathHelper.test(read, "count(//item"));
    assertNull(XPathHelper.getNodeList(read, "/list/["));

    Node other = nl.quarara.jsql.XMLHelper.getChildNode(read.getDocumentElement(), "other");
    assertEquals("three", ((org.w3c.dom.Element) other).getAttribute("name"));
    assertNull(nl.quarara.jsql.XMLHelper.getChildNode(read.getDocumentElement(), "missing"));
    // The third argument is the default returned when the attribute is missing.
    assertEquals("none", new nl.quarara.util.DOMHelper().getAttributeValue((org.w3c.dom.Element) other, "missing", "none"));
  }

  @Test
  public void jsqlXmlHelperWritesTextThatParsesAgain() throws Exception {
    // Quotes and an ampersand in an attribute, and a less-than in text, must be escaped on output
    // so the second parse yields the same values.
    String xml = nl.quarara.jsql.XMLHelper.parseDocumentToString(XMLHelper.parseStringToDocument("<a b=\"&quot;x&quot; &amp; y\">1 &lt; 2</a>"));
    org.w3c.dom.Element a = XMLHelper.parseStringToDocument(xml).getDocumentElement();
    assertEquals("\"x\" & y", a.getAttribute("b"));
    assertEquals("1 < 2", a.getTextContent());
  }

  @Test
  public void xdomElementsFindSiblingsAndChildren() throws Exception {
    Document document = new XDOMParser().createDocument(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)));
    Element list = (Element) document.getDocumentElement();
    // Only elements count, 3. Of the nine child nodes, the comment is left out and the five
    // whitespace nodes are the TEXT_NODE ones.
    assertEquals(3, list.getChildElements().getLength());
    assertEquals(5, list.getChildNodesByType(Node.TEXT_NODE).getLength());

    Element one = (Element) list.getChildElements().item(0);
    Element two = one.getNextSiblingElement();
    assertEquals("two", two.getAttribute("name"));
    assertEquals(one, two.getPreviousSiblingElement());
    assertNull(one.getPreviousSiblingElement());

    // Siblings are matched on attribute value alone, so "other" named three also counts at 179.
    assertTrue(one.hasSibblingElementWithAttributeValue("name", "two"));
    assertFalse(one.hasSibblingElementWithAttributeValue("name", "One")); // itself does not count
    assertFalse(one.hasSibblingElementWithAttributeValue("name", "TWO"));
    assertTrue(one.hasSibblingElementWithAttributeValueIgnoreCase("name", "TWO"));
    assertEquals(1, one.getSibblingElementsWithAttributeValue("name", "three").getLength());
    assertTrue(list.hasChildElementWithAttributeValue("name", "One"));
    assertFalse(list.hasChildElementWithAttributeValue("name", "one"));
    assertTrue(list.hasChildElementWithAttributeValueIgnoreCase("name", "one"));

    Element child = list.createChildTextElement("note", "hello");
    // setText adds to the text already there rather than replacing it: "hello" then " world" gives
    // "hello world".
    child.setText(" world");
    assertEquals("hello world", child.getTextContent());
    // The new child makes a fourth element.
    assertEquals(4, list.getChildElements().getLength());
  }

  @Test
  public void domSmartElementAndNodeListIterator() throws Exception {
    SmartElement order = new SmartElement(new DocumentImpl(), "order");
    // An empty value must read back as "", and a second set must replace the first value.
    order.setTextElement("note", "");
    assertEquals("", order.getTextElement("note"));
    order.setTextElement("note", "urgent");
    assertEquals("urgent", order.getTextElement("note"));

    NodeListIterator it = new NodeListIterator(XMLHelper.parseStringToDocument(XML).getElementsByTagName("item"));
    // As with a ListIterator, previous right after next returns the same element.
    Object first = it.next();
    assertEquals(first, it.previous());
  }
}
