package nl.quarara.smartdoc.windowhelp;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import nl.quarara.jeelog.Log;
import nl.quarara.util.IconAdmin;
import nl.quarara.xmleditor.TreeModelSupport;

import org.w3c.dom.Document;

public class TableOfContentsTree extends JTree {

  private IconAdmin iconAdmin;
  

  public TableOfContentsTree(Document smartdoc) {
		
    treeModel = new DomToTreeModelAdapter(smartdoc);
    super.setModel(treeModel);
    
  }
  
  public void setIconAdmin(IconAdmin _iconAdmin) {
    this.iconAdmin = _iconAdmin;
  }
  
	private TreeModel treeModel;

	// This adapter converts the current Document (a DOM) into
	// a JTree model.
	class DomToTreeModelAdapter extends TreeModelSupport implements javax.swing.tree.TreeModel {
		public org.w3c.dom.Document document;
		public DomToTreeModelAdapter(org.w3c.dom.Document document) { this.document = document; }
		
		public org.w3c.dom.Document getDocument() { return document; }
		
		// Basic TreeModel operations
		public Object getRoot() {
			return new AdapterElement(document.getDocumentElement(), iconAdmin);
		}

		public boolean isLeaf(Object adapter) {
			// Determines whether the icon shows up to the left.
			// Return true for any node with no children.			
			AdapterElement element = (AdapterElement) adapter;

			if (element.childCount() > 0) {
				return false;
			}

			return true;
		}

		public int getChildCount(Object parent) {
			AdapterElement element = (AdapterElement) parent;
			int count = element.childCount();
			Log.debug(String.valueOf(count));
			return count;
		}

		public Object getChild(Object parent, int index) {
			AdapterElement element = (AdapterElement) parent;
			return element.child(index);
		}

		public int getIndexOfChild(Object parent, Object child) {
			AdapterElement element = (AdapterElement) parent;
			return element.index((AdapterElement) child);
		}

		public void valueForPathChanged(TreePath path, Object newValue) {
			// The tree is not edited through the GUI, so nothing to do here.
		}
	}

	
	
}
