package nl.quarara.xdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.NodeList;

/**
 * The sibling and child lookups of xdom.Element, which run through the node filters.
 */
public class ElementLookupTest {

	private Element parent, a, b, c;

	@Before
	public void setUp() {
		Document doc = new Document();
		parent = (Element) doc.createElement("entities");
		doc.appendChild(parent);
		a = add("a");
		parent.appendChild(doc.createTextNode("\n  "));
		parent.appendChild(doc.createComment("between"));
		b = add("b");
		c = add("a");
	}

	private Element add(String name) {
		Element e = (Element) parent.getOwnerDocument().createElement("entity");
		e.setAttribute("name", name);
		parent.appendChild(e);
		return e;
	}

	@Test
	public void SiblingLookupsSkipTheElementItself() {
		NodeList same = a.getSibblingElementsWithAttributeValue("name", "a");
		assertEquals(1, same.getLength());
		assertSame(c, same.item(0));
		assertTrue(a.hasSibblingElementWithAttributeValue("name", "a"));
		assertFalse(b.hasSibblingElementWithAttributeValue("name", "b"));
		assertFalse(b.hasSibblingElementWithAttributeValue("name", "B"));
	}

	@Test
	public void ChildLookupsTakeElementsOnly() {
		assertEquals(3, parent.getChildElements().getLength());
		assertEquals(1, parent.getChildNodesByType(org.w3c.dom.Node.COMMENT_NODE).getLength());
		assertTrue(parent.hasChildElementWithAttributeValue("name", "b"));
		assertFalse(parent.hasChildElementWithAttributeValue("name", "x"));
		assertSame(b, a.getNextSiblingElement());
	}
}
