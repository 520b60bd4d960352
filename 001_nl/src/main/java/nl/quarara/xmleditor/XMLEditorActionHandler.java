/*
 * Handles the editor's tree events. A selection change shows the selected element through
 * XMLEditor.setActiveForm. A popup trigger on press or release builds a popup menu for the tree,
 * with this handler passed to the builder. actionPerformed takes commands from JMenuItemPlus
 * items, whose tree path names the target element. It clones, deletes, creates, renames or moves
 * that element in the xddom document, saves it, and fires a structure change so the JTree
 * refreshes.
 */
package nl.quarara.xmleditor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import nl.quarara.jeelog.Log;
import nl.quarara.util.JMenuItemPlus;
import nl.quarara.xddom.Document;
import nl.quarara.xddom.Element;
import nl.quarara.xmldefinition.Definition;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLEditorActionHandler implements ActionListener, MouseListener, TreeSelectionListener
{

  private XMLEditor console;
  private Definition definition;
  private Document document;
  private Forms forms;
  /**
   * Fetched on the first action rather than in the constructor, because XMLEditor builds this
   * handler before it creates the tree model adapter.
   */
  private DomToTreeModelAdapter treeModelAdapter;

	/**
	 * Constructs the eventhandling instance attaching the to console passed.
	 */
	public XMLEditorActionHandler(XMLEditor _console, Definition _definition, Document _document, Forms _forms)
	{
		console = _console;
    definition = _definition;
    document = _document;
    forms = _forms;
	}

  /**
   * Event handler for the popup menu items of the navigation tree
   */
  public void actionPerformed (ActionEvent actionEvent)
  {

  	if (treeModelAdapter == null)
  	{
  		treeModelAdapter = console.getDomToTreeModelAdapter();
  	}
    String action = actionEvent.getActionCommand();

    Log.debug("ActionHandler called, actionParameter "+action);

    Object obj = actionEvent.getSource();

    // Only menu items that carry a tree path are handled; actions from any other source are
    // ignored.
    if (obj instanceof JMenuItemPlus){
      Log.debug("Object is instance of JMenuItemPlus ");

      JMenuItemPlus item = (JMenuItemPlus)obj;

      TreePath treePath = item.getTreePath();
      AdapterElement adapterElement = (AdapterElement)treePath.getLastPathComponent();
      Element element = adapterElement.getElement();

      // "clone" and "copy" act the same way. A deep copy is appended as the last child of the same
      // parent and saved. When the definition gives the element a name attribute, the copy is
      // renamed, for example "main" becomes "copy of main".
      if (action.equals("clone")||(action.equals("copy"))){

      	boolean hasname = definition.definitionElementHasAttribute(element, "name");

      	Element newElement=null;
      	String elementName = element.getNodeName();
				Element parentElement = (Element)element.getParentNode();

        newElement = (Element)element.cloneNode(true);

				if (hasname) {
		      newElement.setAttribute("name", "copy of "+element.getAttribute("name"));
        }

				parentElement.appendChildAndSave(newElement);

      	// The event uses the parent path because the parent's child list changed.
      	treeModelAdapter.fireTreeStructureChanged(new TreeModelEvent(this, treePath.getParentPath()));

      } else if (action.startsWith("delete")){

      	// showConfirmDialog offers Yes, No and Cancel. Yes returns the same value as OK_OPTION, so
      	// only Yes deletes.
      	if (JOptionPane.showConfirmDialog(console, "Do you want to delete "+element.getNodeName()+" "+element.getAttribute("name")+"?") == JOptionPane.OK_OPTION)
      	{
	      	Element parentNode = (Element)element.getParentNode();
	      	parentNode.removeChildElement(element);
	        // The removal is saved explicitly through the parent, unlike clone and create, which
	        // use appendChildAndSave.
	        parentNode.save();
					treeModelAdapter.fireTreeStructureChanged(new TreeModelEvent(this, treePath.getParentPath()));
      	}
      } else if (action.startsWith("create ")||action.startsWith("add ")){

      	Element newElement=null;
      	String nodeName=null;
      	boolean create=false;
      	if (action.startsWith("create ")){
      		// The rest of the command is the child's node name, so "create item" gives "item"
      		// after skipping 7 characters, and "add item" gives "item" after skipping 4.
      		nodeName = action.substring(7).trim();
      		create=true;
      	} else {
      		nodeName = action.substring(4).trim();
      		create=false;
      	}

				// A name is only asked for when the definition gives the new child a name
				// attribute. Cancelling returns null, and null or an empty answer creates nothing.
				boolean hasname = definition.definitionElementHasAttribute(element, nodeName, "name");
        String inputValue=null;

        if (hasname){
        	inputValue = (String)JOptionPane.showInputDialog(console, "Name",
          	(create ? "Create " : "Add ")+nodeName, JOptionPane.QUESTION_MESSAGE, null, null, "");
        }

        if (!hasname || (inputValue!=null && !inputValue.equals(""))){

          // Names among the element's children are compared ignoring case, so an existing "Main"
          // blocks "main".
          if (element.hasChildElementWithAttributeValueIgnoreCase("name", inputValue)) {
            JOptionPane.showMessageDialog(console, "Can not create "+nodeName+" because name "+inputValue+" is allready used");
          } else {

						Element newNode = (Element)element.getOwnerDocument().createElement(nodeName);
						newElement = newNode;

						if (hasname){
	            newNode.setAttribute("name", inputValue);
	          }

	          // initialise the attributes that have an init value in the definition
	          NodeList attributes = definition.getAttributesOfDefinitonElement(element, nodeName);
		        if (attributes!=null) {
			        for (int attrIndex=0; attrIndex<attributes.getLength(); attrIndex++){
				        NodeList children = attributes.item(attrIndex).getChildNodes();
				        for (int childIndex=0;childIndex<children.getLength();childIndex++){
				        	if (children.item(childIndex).getNodeType()==Node.ELEMENT_NODE && children.item(childIndex).getNodeName().equals("values")){
				        		org.w3c.dom.Element val = (org.w3c.dom.Element)children.item(childIndex);
				        		if (!val.getAttribute("init").equals("")){
				        			newNode.setAttribute(((org.w3c.dom.Element)attributes.item(attrIndex)).getAttribute("name"),val.getAttribute("init"));
				        		}
				        	}
				        }
			        }
			      }

	         	// The same init rule applies to the element's text content, through the
	         	// definition's values element for this node name.
	         	org.w3c.dom.Element values = definition.getValuesElement (element, nodeName);
	          if (values!=null){
	          	if (!values.getAttribute("init").equals("")){
	          		newNode.setText(values.getAttribute("init"));
	          	}
	          }

	          element.appendChildAndSave(newNode);

	          // The event uses the element's own path because its children changed, and the path
	          // is expanded so the new child is visible.
	          treeModelAdapter.fireTreeStructureChanged(new TreeModelEvent(this, treePath));
					console.getJTree().expandPath(treePath);
          }
        }
      } else if (action.equals("rename")){
        String oldname = element.getAttribute("name");
        String inputValue = (String)JOptionPane.showInputDialog(console, "New name",
          "Rename", JOptionPane.QUESTION_MESSAGE, null, null, oldname);
        Log.debug("New proposed name "+inputValue);

        // Cancel or a blank answer leaves the element as it is.
        if (inputValue==null || inputValue.trim().equals("")) return;

        if (element.hasSibblingElementWithAttributeValue("name", inputValue)) {
          JOptionPane.showMessageDialog(console, "Can not rename - "+inputValue+" allready exists");
        } else {
          // The element is renamed and the tree is refreshed before saving. The form is then
          // rebuilt from the renamed element.
          element.rename(inputValue);
        	treeModelAdapter.fireTreeStructureChanged(new TreeModelEvent(this, treePath));
          element.save();
          // The form still holds the old name, which it would write back when it loses focus.
          console.setActiveForm(treePath);
        }
      } else if (action.equals("move up")){
        Element parentNode = (Element)element.getParentNode();
        // The first element has no previous sibling element and stays where it is.
        Node beforeAfter = element.getPreviousSiblingElement();
        if (beforeAfter == null) return;
        Node removed = parentNode.removeChild(element);
        // The element is removed and reinserted before its previous sibling element, so moving C
        // up in [A, B, C] gives [A, C, B].
        parentNode.insertBefore(removed,beforeAfter);
        treeModelAdapter.fireTreeStructureChanged(new TreeModelEvent(this, treePath.getParentPath()));
        parentNode.save();
      } else if (action.equals("move down")){
        Element parentNode = (Element)element.getParentNode();
        Node beforeAfter = element.getNextSiblingElement ();
        // The element is inserted before the element after its next sibling, so moving A down in
        // [A, B, C] gives [B, A, C]. When that target is null, insertBefore appends at the end.
        // This covers the second-last element, which becomes last, and the last element, which
        // stays last.
        if (beforeAfter!=null) beforeAfter = element.getNextSiblingElement().getNextSiblingElement ();
        Node removed = parentNode.removeChild(element);
        parentNode.insertBefore(removed,beforeAfter);
        treeModelAdapter.fireTreeStructureChanged(new TreeModelEvent(this, treePath.getParentPath()));
        parentNode.save();
      }
    }
  }



  public void mouseExited (MouseEvent mouseEvent)
  {

    Log.debug("mouseExited");
  }


  public void mouseReleased(MouseEvent e)
  {

    Log.debug("mouseReleased");
    Component component = e.getComponent ();
    // Popup triggers are only acted on for the JTree; other components just log the event.
    if (component instanceof JTree){
      // The popup trigger is tested on release here and on press in mousePressed.
      if (e.isPopupTrigger())
      {
        PopUpMenuBuilder.build((JTree)component, e, this);
      }
    }
  }

  public void mousePressed	(MouseEvent e){
    Log.debug("mousePressed");
    // X11 reports the popup trigger on press.
    if (e.getComponent() instanceof JTree && e.isPopupTrigger())
    {
      PopUpMenuBuilder.build((JTree)e.getComponent(), e, this);
    }
  }
  public void mouseClicked(MouseEvent e){
    Log.debug("mouseClicked");
  }
  public void mouseEntered(MouseEvent e){
    Log.debug("mouseEntered");
  }

    /**
   * Handles the selection of an element in the navigation tree by showing it in the console.
   */
  public void valueChanged(TreeSelectionEvent e){
    Log.debug("treeValueChanged");

    TreePath treePath=null;
    // The new lead path is null when the selection is cleared, and the right side then stays as it
    // was.
    if ((treePath = e.getNewLeadSelectionPath())!=null){
      console.setActiveForm(treePath);
    }

   }

}
