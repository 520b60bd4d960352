/*
 * Opens XMLEditor in frames it creates on the event thread, with the definition resource or a
 * given definition text. The editor is driven the way a user drives it: popup menu items of tree
 * nodes, option panes and edit panel fields. Results are checked by reading the saved model file
 * back from disk with XPath. Option panes are modal, so a helper thread started before each click
 * finds and answers them. Every Swing call goes through onEdt, and frames are disposed after each
 * test.
 */
package nl.quarara.xmleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilderFactory;

import nl.quarara.util.JMenuItemPlus;
import nl.quarara.util.XPathHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * The editor as SmartAppBuilder.openEditor creates it, with the Sm@rtAppMetaData.xml definition;
 * popup items are chosen from the menu the right click opens. Run under xvfb-run.
 */
public class XMLEditorTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Customer has a Text attribute and a key attribute that are both named street, and Order is a
   * second business object. The ClassData package com.example prefixes the names offered in the
   * extends list.
   */
  private static final String MODEL = "<ApplicationModel><GenerationData><ClassData package=\"com.example\"/></GenerationData>"
      + "<BusinessObjects><BusinessObject name=\"Customer\"><Attributes><Text name=\"street\" length=\"30\"/></Attributes>"
      + "<PrimaryKey><KeyAttribute name=\"street\"/></PrimaryKey></BusinessObject>"
      + "<BusinessObject name=\"Order\"/></BusinessObjects></ApplicationModel>";

  private final List<JFrame> frames = new ArrayList<JFrame>();
  /**
   * Holds the real user.home, which restoreHome puts back after the last test.
   */
  private static String home;

  /** The business object menu asks SmartAppBuilder for its target, which reads its settings file in user.home. */
  @BeforeClass
  public static void tempHome() throws Exception {
    home = System.getProperty("user.home");
    System.setProperty("user.home", Files.createTempDirectory("home").toString());
  }

  @AfterClass
  public static void restoreHome() {
    System.setProperty("user.home", home);
  }

  @After
  public void close() throws Exception {
    onEdt(() -> { for (JFrame f : frames) f.dispose(); return null; });
  }

  @Test
  public void opensExistingAndNewModelWithLabelsAndIcons() throws Exception {
    XMLEditor editor = open(model(MODEL), null);
    JTree tree = editor.getJTree();
    TreePath street = path(tree, "street");
    assertEquals("[ApplicationModel, BusinessObjects, Customer, Attributes, street]", street.toString());
    assertNotNull(((AdapterElement) street.getLastPathComponent()).getIcon());
    assertEquals("Sm@rtApp Builder", editor.getDefinition().getAppName());

    // A path without ".xml" creates a new model file with that suffix, holding just the
    // ApplicationModel root.
    String fresh = new File(tmp.getRoot(), "fresh").getAbsolutePath();
    XMLEditor created = open(fresh, null);
    assertEquals("ApplicationModel", read(new File(fresh + ".xml")).getDocumentElement().getNodeName());
    assertEquals("ApplicationModel", created.getJTree().getModel().getRoot().toString());
    assertNotNull(((AdapterElement) created.getJTree().getModel().getRoot()).getIcon());
  }

  @Test
  public void contextMenuActionsSaveTheModel() throws Exception {
    String file = new File(tmp.getRoot(), "model").getAbsolutePath();
    XMLEditor editor = open(file, null);
    JTree tree = editor.getJTree();
    File xml = new File(file + ".xml");

    // Each answer after the item fills in the text field of the next option pane, "Customer" here
    // for the new object's name.
    choose(tree, "ApplicationModel", "create BusinessObjects");
    assertEquals(1, count(xml, "/ApplicationModel/BusinessObjects"));
    choose(tree, "BusinessObjects", "create BusinessObject", "Customer");
    choose(tree, "BusinessObjects", "add BusinessObject", "Order");
    assertEquals("Customer Order", names(xml));
    // The new object gets abstract="false" without being asked for it.
    assertEquals("false", XPathHelper.getString(read(xml), "//BusinessObject[@name='Order']/@abstract"));
    // the field types come from an entity of the definition's DTD
    choose(tree, "Customer", "create Attributes");
    choose(tree, "Attributes", "create Text", "street");
    assertEquals(1, count(xml, "//BusinessObject[@name='Customer']/Attributes/Text[@name='street']"));

    // The first pane gets "Customer"; the null answer just confirms the second pane that follows
    // the refusal. The names saved at 417 show the rename did not happen.
    choose(tree, "Order", "rename", "Customer", null); // refused: a sibling has that name
    TreePath order = path(tree, "Order");
    // Selecting the node makes the edit panel show Order's form, whose name field is used below.
    onEdt(() -> { tree.setSelectionPath(order); return null; });
    choose(tree, "Order", "rename", "Invoice");
    // the form shows the new name, which it writes when it loses focus
    onEdt(() -> { Component name = field(editor.getEditPanel(), "name");
      // Focus listeners are called directly, so saving on focus loss is exercised without a real
      // focus change.
      for (FocusListener l : name.getFocusListeners()) l.focusLost(new FocusEvent(name, FocusEvent.FOCUS_LOST)); return null; });
    assertEquals("Customer Invoice", names(xml));

    choose(tree, "Customer", "clone");
    // A clone is added after the last sibling and named "copy of" plus the original name.
    assertEquals("Customer Invoice copy of Customer", names(xml));

    // The first sibling is not offered "move up" and the last is not offered "move down".
    assertFalse(menu(tree, "Customer").contains("move up"));
    choose(tree, "copy of Customer", "move up");
    assertEquals("Customer copy of Customer Invoice", names(xml));
    assertFalse(menu(tree, "Invoice").contains("move down"));
    choose(tree, "Customer", "move down");
    assertEquals("copy of Customer Customer Invoice", names(xml));

    // The null answer confirms the delete pane without typing anything.
    choose(tree, "Invoice", "delete", (String) null);
    assertEquals("copy of Customer Customer", names(xml));
  }

  @Test
  public void editPanelValidatesAndSavesValues() throws Exception {
    String file = model(MODEL);
    XMLEditor editor = open(file, null);
    TreePath classData = path(editor.getJTree(), "ClassData");
    EditPanel panel = onEdt(() -> { editor.getJTree().setSelectionPath(classData); return editor.getEditPanel(); });
    JTextField packageField = (JTextField) field(panel, "package");

    // postActionEvent fires the field's action listeners as Enter would. An invalid package shows
    // the rule's message, and the file keeps its old value.
    onEdt(() -> { packageField.setText("1bad"); packageField.postActionEvent(); return null; });
    assertTrue(labels(panel).contains("The package is a Java package name, e.g. com.example.app, not '1bad'"));
    assertEquals("com.example", XPathHelper.getString(read(new File(file)), "//ClassData/@package"));

    onEdt(() -> { packageField.setText("com.acme.app"); packageField.postActionEvent(); return null; });
    // Changing another field saves the form again, now with the valid package, and the error label
    // is gone.
    onEdt(() -> { ((AbstractButton) field(panel, "databeans_support")).doClick(0); return null; });
    assertFalse(labels(panel).contains("The package is a Java package name, e.g. com.example.app, not '1bad'"));
    Document saved = read(new File(file));
    assertEquals("com.acme.app", XPathHelper.getString(saved, "//ClassData/@package"));
    assertEquals("true", XPathHelper.getString(saved, "//ClassData/@databeans_support"));
    assertEquals("standard", XPathHelper.getString(saved, "//ClassData/@logging")); // missing attributes get their first value

    // the enhancer named by the definition lists the other business objects of the model
    TreePath customer = path(editor.getJTree(), "Customer");
    EditPanel boPanel = onEdt(() -> { editor.getJTree().setSelectionPath(customer); return editor.getEditPanel(); });
    JComboBox<?> extendsList = (JComboBox<?>) field(boPanel, "extends");
    assertEquals(2, extendsList.getItemCount());
    // Item 1 is the other business object, prefixed with the ClassData package.
    assertEquals("com.example.Order", extendsList.getItemAt(1));
    // and the fields of its business object for a key attribute's name
    TreePath primaryKey = path(editor.getJTree(), "PrimaryKey");
    // path(…, "street") would find the Text attribute first, because it comes earlier in the
    // expanded tree. The row right after PrimaryKey is its first child, the key attribute, so that
    // row is selected instead.
    EditPanel keyPanel = onEdt(() -> { JTree t = editor.getJTree(); t.setSelectionRow(t.getRowForPath(primaryKey) + 1); return editor.getEditPanel(); });
    JComboBox<?> keyList = (JComboBox<?>) field(keyPanel, "name");
    assertEquals("street", keyList.getItemAt(keyList.getItemCount() - 1));

    // without auto_update the values are saved by the update button
    editor.setAuto_update(false);
    EditPanel manual = onEdt(() -> { editor.getJTree().setSelectionPath(classData); return editor.getEditPanel(); });
    JTextField name = (JTextField) field(manual, "application_name");
    onEdt(() -> { name.setText("Shop"); name.postActionEvent(); return null; });
    // A missing attribute reads as "" in XPath, so the value was not saved by the action event.
    assertEquals("", XPathHelper.getString(read(new File(file)), "//ClassData/@application_name"));
    onEdt(() -> { button(manual, "Update").doClick(0); return null; });
    assertEquals("Shop", XPathHelper.getString(read(new File(file)), "//ClassData/@application_name"));
  }

  @Test
  public void separateFileElementsAreWrittenToTheirOwnFileAndReadBack() throws Exception {
    // The resource text is changed only in its multiple_files setting, so business objects are
    // written to files of their own.
    String definition = new String(XMLEditor.class.getClassLoader().getResourceAsStream("Sm@rtAppMetaData.xml").readAllBytes(),
        StandardCharsets.UTF_8).replace("multiple_files=\"false\"", "multiple_files=\"true\"");
    String file = new File(tmp.getRoot(), "split.xml").getAbsolutePath();
    JTree tree = open(file, definition).getJTree();
    choose(tree, "ApplicationModel", "create BusinessObjects");
    choose(tree, "BusinessObjects", "create BusinessObject", "Customer");
    choose(tree, "Customer", "create PrimaryKey");
    choose(tree, "ApplicationModel", "create DependentObjects");

    // The separate files go into a folder named after the model path without its extension, under
    // BusinessObjects.
    File customer = new File(file.substring(0, file.lastIndexOf('.')), "BusinessObjects/Customer.xml");
    assertEquals(1, count(customer, "/BusinessObject[@name='Customer']/PrimaryKey"));
    // The main file keeps only an xedfile reference to Customer.xml, not the content of the
    // separate file.
    assertEquals("Customer.xml", XPathHelper.getString(read(new File(file)), "//BusinessObject/@xedfile"));
    assertEquals(0, count(new File(file), "//PrimaryKey"));

    XMLEditor reopened = open(file, definition);
    // On reopening, the separate file is merged back into the editor's document and tree.
    assertEquals(1, XPathHelper.getNodeList(reopened.getDocument(), "//BusinessObject[@name='Customer']/PrimaryKey").getLength());
    assertNotNull(path(reopened.getJTree(), "PrimaryKey"));
  }

  /** The form field in the row labelled so. */
  private static Component field(Container form, String label) {
    // Returns the component after the matching label in the same container's order, since each
    // form row is a label followed by its field. Nested containers are searched depth-first, and
    // null means no row has that label.
    for (Component c : form.getComponents()) {
      if (c instanceof JLabel && label.equals(((JLabel) c).getText()))
        return form.getComponent(form.getComponentZOrder(c) + 1);
      if (c instanceof Container) {
        Component found = field((Container) c, label);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static AbstractButton button(Container container, String text) {
    for (Component c : container.getComponents()) {
      if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) return (AbstractButton) c;
      // Searches nested containers depth-first and returns the first button whose text matches, or
      // null.
      if (c instanceof Container && button((Container) c, text) != null) return button((Container) c, text);
    }
    return null;
  }

  /**
   * Collects every label text depth-first, nested containers included.
   */
  private static List<String> labels(Container container) {
    List<String> texts = new ArrayList<String>();
    for (Component c : container.getComponents()) {
      if (c instanceof JLabel) texts.add(((JLabel) c).getText());
      if (c instanceof Container) texts.addAll(labels((Container) c));
    }
    return texts;
  }

  /**
   * The frame is recorded before the editor is built, so close disposes it even if the constructor
   * throws. A null definition uses the class path resource; given text is read as UTF-8.
   */
  private XMLEditor open(String path, String definition) throws Exception {
    return onEdt(() -> {
      JFrame frame = new JFrame();
      frames.add(frame);
      InputStream in = definition == null ? XMLEditor.class.getClassLoader().getResourceAsStream("Sm@rtAppMetaData.xml")
          : new java.io.ByteArrayInputStream(definition.getBytes(StandardCharsets.UTF_8));
      XMLEditor editor = new XMLEditor(frame, path, in, new Dimension(1000, 600));
      frame.getContentPane().add(editor);
      frame.pack();
      frame.setVisible(true);
      return editor;
    });
  }

  private String model(String xml) throws Exception {
    // The model file gets the name TemporaryFolder generates and is passed to the editor as it is.
    File file = tmp.newFile();
    Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
    return file.getAbsolutePath();
  }

  private static Document read(File file) throws Exception {
    // A fresh parse of the file on disk shows what was saved, not the editor's document in memory.
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
  }

  private static int count(File file, String xpath) throws Exception {
    return XPathHelper.getNodeList(read(file), xpath).getLength();
  }

  private static String names(File file) throws Exception {
    return String.join(" ", XPathHelper.getStringArray(read(file), "//BusinessObject/@name"));
  }

  /** The tree path whose last node is labelled so, after expanding every row. */
  private static TreePath path(JTree tree, String label) throws Exception {
    return onEdt(() -> {
      // getRowCount is read again on each pass, so rows revealed by expanding are expanded too.
      // The first row in display order whose label matches wins.
      for (int row = 0; row < tree.getRowCount(); row++)
        tree.expandRow(row);
      for (int row = 0; row < tree.getRowCount(); row++)
        if (tree.getPathForRow(row).getLastPathComponent().toString().equals(label))
          return tree.getPathForRow(row);
      // onEdt does not catch an Error like this one; invokeAndWait reports it as an
      // InvocationTargetException, and the test fails either way.
      throw new AssertionError("no node " + label);
    });
  }

  /** Right-clicks the node and returns the popup menu that opens. */
  private static JPopupMenu popup(JTree tree, String label) throws Exception {
    TreePath path = path(tree, label);
    return onEdt(() -> {
      // Clearing the selected path first means a popup left from an earlier call cannot be
      // mistaken for the new one.
      MenuSelectionManager.defaultManager().clearSelectedPath();
      Rectangle r = tree.getPathBounds(path);
      // A right-button press with the popup-trigger flag set, 5 pixels into the node and at half
      // its height, opens the node's context menu. The open popup is then the first element of the
      // selected path.
      tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
          r.x + 5, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
      MenuElement[] selected = MenuSelectionManager.defaultManager().getSelectedPath();
      assertTrue("no popup for " + label, selected.length > 0);
      return (JPopupMenu) selected[0];
    });
  }

  private static List<String> menu(JTree tree, String label) throws Exception {
    JPopupMenu popup = popup(tree, label);
    List<String> items = new ArrayList<String>();
    for (Component c : popup.getComponents())
      if (c instanceof JMenuItem)
        items.add(((JMenuItem) c).getText());
    // The popup is hidden after only its labels were read.
    onEdt(() -> { popup.setVisible(false); return null; });
    return items;
  }

  /**
   * Chooses the item of the node's popup menu; each answer fills in (or, when null, just
   * confirms) the next option pane that opens.
   */
  private static void choose(JTree tree, String label, String item, String... answers) throws Exception {
    JPopupMenu popup = popup(tree, label);
    JMenuItem chosen = null;
    for (Component c : popup.getComponents())
      if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(item))
        chosen = (JMenuItem) c;
    // The last item whose text matches is taken. It must be a JMenuItemPlus, the editor's own item
    // class, and not a plain item of that text.
    assertTrue(item + " not offered for " + label, chosen instanceof JMenuItemPlus);
    // The answering thread starts before the click, because a modal option pane opened by doClick
    // blocks the event thread until it is answered.
    Thread answering = answer(answers);
    JMenuItem click = chosen;
    onEdt(() -> { popup.setVisible(false); click.doClick(0); return null; });
    // Waits at most 10 seconds for every pane to be answered.
    answering.join(10000);
  }

  private static Thread answer(String... answers) {
    // For each answer, polls every 50 ms for up to 10 seconds for a showing dialog that has not
    // been answered yet. The done set keeps a dialog that is still closing from being answered
    // twice.
    Thread thread = new Thread(() -> {
      Set<Window> done = new HashSet<Window>();
      for (String answer : answers) {
        JDialog dialog = null;
        long end = System.currentTimeMillis() + 10000;
        while (dialog == null && System.currentTimeMillis() < end) {
          for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && !done.contains(w))
              dialog = (JDialog) w;
          if (dialog == null) sleep();
        }
        done.add(dialog);
        JDialog d = dialog;
        // Runs on the event thread because it changes Swing components. It fills the first text
        // field, if any, and clicks the first button found depth-first.
        SwingUtilities.invokeLater(() -> {
          JTextField field = find(d, JTextField.class);
          if (answer != null && field != null) field.setText(answer);
          find(d, AbstractButton.class).doClick(0);
        });
      }
    });
    thread.start();
    return thread;
  }

  private static void sleep() {
    try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
  }

  @SuppressWarnings("unchecked")
  public static <T> T find(Container container, Class<T> type) {
    for (Component c : container.getComponents()) {
      if (type.isInstance(c)) return (T) c;
      if (c instanceof Container) {
        T found = find((Container) c, type);
        if (found != null) return found;
      }
    }
    return null;
  }

  /**
   * Runs the call on the event thread, waits for it, and throws any checked exception again on the
   * caller's thread. It must not be called from the event thread itself, where invokeAndWait
   * throws an Error.
   */
  public static <T> T onEdt(Callable<T> call) throws Exception {
    AtomicReference<T> result = new AtomicReference<T>();
    AtomicReference<Exception> failure = new AtomicReference<Exception>();
    SwingUtilities.invokeAndWait(() -> {
      try { result.set(call.call()); } catch (Exception e) { failure.set(e); }
    });
    if (failure.get() != null) throw failure.get();
    return result.get();
  }
}
