/*
 * Adapts a DOM element of the help document into a tree node. Its label is the text of its title
 * child, and its icon comes from the IconAdmin, keyed by the element's tag name. Only child
 * elements named section, panel or tutorial count as tree children, so index, child and childCount
 * skip text nodes and all other elements; the three agree only because they share the treeElement
 * filter.
 */
package nl.quarara.smartdoc.windowhelp;

import javax.swing.Icon;

import nl.quarara.util.IconAdmin;
import nl.quarara.util.XPathHelper;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdapterElement implements NodeWithIcon {
  private Element element=null;
  private IconAdmin iconAdmin;
  public AdapterElement(Element element,IconAdmin iconAdmin) {
    this.element=element;
    this.iconAdmin=iconAdmin;
  }
  public String toString() {
    return XPathHelper.getString(element,"child::title/text()");
  }
  public Element getElement() {
    return element;
  }
  public String getAttributeValue(String attribute) {
    return element.getAttribute(attribute);
  }
  /**
   * Counts only the tree children before the match. If the child is not found, the loop runs out
   * and the total is returned: for three tree children and no match, 3.
   */
  public int index(AdapterElement child) {
    NodeList nodes;
    int i=0;
    int count=0;
    
    nodes=element.getChildNodes();
    for (i=0;i<nodes.getLength();i++) {
      if (nodes.item(i).getNodeType()==Node.ELEMENT_NODE && treeElement(nodes.item(i).getNodeName())) {
        if (nodes.item(i)==child.element) return count;
        count++;
      }
    }
    return count;
  }
  public AdapterElement child(int searchIndex) {
    int i;
    int elementNodeIndex=0;
    Node node=null;
    NodeList nodes;
    
    nodes=element.getChildNodes();
    for (i=0;i<nodes.getLength();i++) {
      node=nodes.item(i);
      if (node.getNodeType()==Node.ELEMENT_NODE && treeElement(node.getNodeName())) {
        if (elementNodeIndex++==searchIndex) break;
      }
    }
    return new AdapterElement((Element)node,iconAdmin);
  }
  public int childCount() {
    int i;
    int count=0;
    NodeList nodes;
    Node node=null;
    
    nodes=element.getChildNodes();
    for (i=0;i<nodes.getLength();i++) {
      node=nodes.item(i);
      if (node.getNodeType()==Node.ELEMENT_NODE && treeElement(node.getNodeName())) {
        count++;
      }
    }
    return count;
  }
  public Icon getIcon() {
    return iconAdmin.getIcon(element.getNodeName());
  }
  public boolean treeElement(String name) {
    if (!name.equals("section") && !name.equals("panel") && !name.equals("tutorial")) return false;
    return true;
  }
}
