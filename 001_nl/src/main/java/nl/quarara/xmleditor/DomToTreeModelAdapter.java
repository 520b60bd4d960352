/*
 * Presents an xddom document as a Swing TreeModel whose nodes are AdapterElement wrappers. New
 * wrappers are made on every getRoot and getChild call, and each tree question is delegated to
 * them.
 */
package nl.quarara.xmleditor;

import javax.swing.tree.TreePath;

import nl.quarara.jeelog.Log;
import nl.quarara.xddom.Document;
import nl.quarara.xddom.Element;

public class DomToTreeModelAdapter extends AbstractTreeModel
{
  public Document document;

  public DomToTreeModelAdapter(Document document)
  { this.document = document; }

  public Document getDocument()
  { return document; }

  /**
   * A fresh wrapper each call, so nodes match only through the DOM element they wrap.
   */
  public Object getRoot()
  { return new AdapterElement((Element) document.getDocumentElement()); }

  /**
   * Hidden children or a missing definition also make a node a leaf.
   */
  public boolean isLeaf(Object aElement)
  {
    AdapterElement element = (AdapterElement) aElement;
    if (element.childCount() > 0)
      return false;
    else
      return true;
  }

  public int getChildCount(Object parent)
  {
    AdapterElement element = (AdapterElement) parent;
    int count = element.childCount();
    Log.debug(String.valueOf(count));
    return count;
  }
  public Object getChild(Object parent, int index)
  {
    AdapterElement element = (AdapterElement) parent;
    return element.child(index);
  }
  public int getIndexOfChild(Object parent, Object child)
  {
    AdapterElement element = (AdapterElement) parent;
    return element.index((AdapterElement) child);
  }
  /**
   * Edits made through the tree are ignored.
   */
  public void valueForPathChanged(TreePath path, Object newValue)
  {}
}
