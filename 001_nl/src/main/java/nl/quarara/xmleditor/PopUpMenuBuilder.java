/*
 * Builds the right-click menu for a tree node that wraps an element, using the element's
 * definition to decide which entries to offer. `build` fills the menu in a fixed order: custom
 * actions from the definition, then create/add entries for allowed child types, then rename, then
 * delete/clone based on the parent's occurrence limits, and finally move up/down based on the
 * element's position among its siblings. A separator goes between groups only when an earlier
 * group added an item, which `acceptSeperator` tracks. Custom actions get their own
 * `CustomActionListener`, while every other item and the popup's mouse events go to the shared
 * listener passed in.
 */
package nl.quarara.xmleditor;

import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import nl.quarara.jeelog.Log;
import nl.quarara.util.JMenuItemPlus;
import nl.quarara.util.XMLHelper;
import nl.quarara.util.XPathHelper;
import nl.quarara.xddom.Document;
import nl.quarara.xddom.Element;
import nl.quarara.xmldefinition.ComplexType;
import nl.quarara.xmldefinition.Definition;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PopUpMenuBuilder {

	/**
	 * Class objects for Definition and the xddom Element, looked up by name on first need and
	 * reused by later calls when resolving precondition methods.
	 */
	static Class definitionClassCache;
	static Class elementClassCache;

	/**
	 * Returns without a menu unless the click lands on an AdapterElement; the popup is built
	 * either way but only shown when the event is the platform's popup trigger.
	 */
	static void build(JTree tree, MouseEvent e, XMLEditorActionHandler listener) {
		TreePath treePath = tree.getPathForLocation(e.getX(), e.getY());
		Object lastComponent;
		boolean acceptSeperator = false;

		if (treePath != null)
			if ((lastComponent = treePath.getLastPathComponent()) != null)
				if (lastComponent instanceof AdapterElement) {
					AdapterElement adapterElement = (AdapterElement) lastComponent;
					Element element = adapterElement.getElement();

					boolean editable = element.isEditable();
					boolean renameable = element.isRenameable();
					Document xdomDocument = (Document) element.getOwnerDocument();
					Definition definition = xdomDocument.getDefinition();
					String nodeName = element.getNodeName();
					nl.quarara.xdom.Element definitionElement;
					ComplexType[] children;
					JPopupMenu popup = new JPopupMenu();

					definitionElement = definition.getDefinitionElement(element);
					if (definitionElement != null) {
						NodeList actions = definition.getActions(definitionElement);
						for (int x = 0; x < actions.getLength(); x++)
							if (actions.item(x).getNodeType() == Node.ELEMENT_NODE) {
								nl.quarara.xdom.Element action = (nl.quarara.xdom.Element) actions.item(x);
								// An empty precondition always shows the action, and text in
								// braces is an XPath tested against the element. Anything else
								// names a static method as class name plus method, e.g. "a.b.C.ok"
								// loads a.b.C and calls ok(element) for a Boolean.
								String precondition = action.getAttribute("precondition").trim();
								boolean apply = false;
								if (precondition.equals(""))
									apply = true;
								else if (precondition.startsWith("{") && precondition.endsWith("}"))
									apply = XPathHelper.test(element, precondition.substring(1, precondition.length() - 1));
								else {
									String className = precondition.substring(0, precondition.lastIndexOf('.'));
									String methodName = precondition.substring(precondition.lastIndexOf('.') + 1);
									try {
										Class definitionClass = null;
										try {
											if (definitionClassCache == null)
												definitionClassCache = Class.forName("nl.quarara.xmldefinition.Definition");
											definitionClass = definitionClassCache;
										} catch (ClassNotFoundException cnfe) {
											throw new NoClassDefFoundError(cnfe.getMessage());
										}
										// The precondition class is resolved through the same
										// class loader that loaded Definition.
										Class preconditionClass = definitionClass.getClassLoader().loadClass(className);
										Class elementClass = null;
										try {
											if (elementClassCache == null)
												elementClassCache = Class.forName("nl.quarara.xddom.Element");
											elementClass = elementClassCache;
										} catch (ClassNotFoundException cnfe) {
											throw new NoClassDefFoundError(cnfe.getMessage());
										}
										Method method = preconditionClass.getDeclaredMethod(methodName, new Class[] { elementClass });
										apply = ((Boolean) method.invoke(null, new Object[] { element })).booleanValue();
									} catch (Exception ex) {
										Log.error(ex.getMessage());
										if (Log.debug())
											ex.printStackTrace();
									}
								}
								if (apply) {
									String name = action.getAttribute("name");
									CustomActionListener actionListener = new CustomActionListener(action, element);
									popup.add(createJMenuItem(name, treePath, actionListener));
									acceptSeperator = true;
								}
							}
					}

					if (acceptSeperator) {
						popup.addSeparator();
						acceptSeperator = false;
					}

					if (editable) {
						// A child type with no instance yet gets "create" if it may occur at all.
						// Once some exist it gets "add" while there is no maximum or the count is
						// below maxOccurs, e.g. maxOccurs 3 offers "add" at 2 present and nothing
						// at 3.
						children = ComplexType.getCompexTypeChildren(definitionElement);
						for (int x = 0; children != null && x < children.length; x++) {
							int count = XMLHelper.childCount(element, children[x].getName());
							if (count == 0 && children[x].getMaxOccurs() > 0) {
								popup.add(createJMenuItem(new StringBuffer("create ").append(children[x].getName()).toString(), treePath, listener));
								acceptSeperator = true;
							}
							if (count > 0 && (children[x].noMax || children[x].getMaxOccurs() > count)) {
								popup.add(createJMenuItem(new StringBuffer("add ").append(children[x].getName()).toString(), treePath, listener));
								acceptSeperator = true;
							}
						}
					}

					// Rename needs both the element's own flag and a "name" attribute in its
					// definition.
					if (renameable && definition.definitionElementHasAttribute(element, "name")) {
						if (acceptSeperator) {
							popup.addSeparator();
						}
						popup.add(createJMenuItem("rename", treePath, listener));
					}

					Node parentNode = element.getParentNode();

					if (parentNode != null && parentNode.getNodeType() == Node.ELEMENT_NODE && ((Element) parentNode).isEditable()) {
						Element parentElement = (Element) parentNode;
						definitionElement = definition.getDefinitionElement(parentElement);

						// Occurrence limits for this element come from the parent's definition; a
						// null result means the parent's definition does not describe this child,
						// and count then stays 0.
						ComplexType currentElement = ComplexType.getComplexTypeChild(definitionElement, nodeName);
						int count = 0;
						if (currentElement != null)
							try {
								count = XMLHelper.childCount((org.w3c.dom.Element) parentNode, nodeName);
							} catch (Exception ex) {
								Log.warn(ex.getMessage());
							}

						// This group and the move group each start from acceptSeperator on their
						// own, so each may open with its own separator.
						boolean add_seperator = acceptSeperator;

						// Delete must leave at least minOccurs same-named siblings: with minOccurs
						// 1, a count of 2 offers it and a count of 1 does not. A child the
						// definition does not describe can always be deleted.
						if (editable && (currentElement == null || count > currentElement.getMinOccurs())) {
							if (add_seperator) {
								popup.addSeparator();
								add_seperator = false;
							}
							popup.add(createJMenuItem("delete", treePath, listener));
						}

						// Clone is only offered while the count is below maxOccurs, so an
						// undescribed child never gets it.
						if (currentElement != null && count < currentElement.getMaxOccurs()) {
							if (add_seperator) {
								popup.addSeparator();
								add_seperator = false;
							}
							popup.add(createJMenuItem("clone", treePath, listener));
						}
					}

					// position of the element among its siblings
					if (parentNode != null && parentNode.getNodeType() == Node.ELEMENT_NODE && ((Element) parentNode).isEditable()) {
						NodeList nl = parentNode.getChildNodes();

						boolean sortByType = definition.sortChildrenByType((Element) parentNode);
						int place = 0;
						int last = 0;
						// place and last are 1-based. With sortByType only same-named siblings
						// count, otherwise every child element does. The 2nd of 3 gives place 2,
						// last 3, so both moves are offered.
						for (int x = 0; x < nl.getLength(); x++)
							if (nl.item(x).getNodeType() == Node.ELEMENT_NODE && (!sortByType || nl.item(x).getNodeName().equals(element.getNodeName()))) {
								last++;
								if (nl.item(x) == element)
									place = last;
							}

						boolean add_seperator = acceptSeperator;

						// if place is after the start and there are more then one entry
						if (place > 1) {
							if (add_seperator) {
								popup.addSeparator();
								add_seperator = false;
							}
							popup.add(createJMenuItem("move up", treePath, listener));
						}

						if (place < last) {
							if (add_seperator) {
								popup.addSeparator();
								add_seperator = false;
							}
							popup.add(createJMenuItem("move down", treePath, listener));
						}

					}
					// The popup is tied to the tree, named after the element's node name, and
					// reports its mouse events to the shared listener.
					popup.setInvoker(tree);
					popup.setName(nodeName);
					popup.addMouseListener(listener);

					if (e.isPopupTrigger())
						popup.show(e.getComponent(), e.getX(), e.getY());
				}
	}

	/**
	 * Each item carries the tree path of the clicked node together with its label.
	 */
	private static JMenuItem createJMenuItem(String text, TreePath treePath, ActionListener listener) {
		JMenuItemPlus item = new JMenuItemPlus(text, treePath);
		item.addActionListener(listener);
		return item;
	}
}
