/*
 * Starts the whole program through SmartAppBuilder.main in a new URLClassLoader for each start.
 * Statics, and the settings read at class load, therefore begin fresh, and user.home points to a
 * temporary folder. The window is read from the program's private static console field. Menu items
 * are found by action command, and file choosers are answered from a helper thread. Checks read
 * the settings file smrtappbldr.prop, the log text area, the saved model and the generated files.
 * close disposes every window and restores user.home, System.out and System.err, and the context
 * loaders of the test thread and the event thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static nl.quarara.xmleditor.XMLEditorTest.find;
import static nl.quarara.xmleditor.XMLEditorTest.onEdt;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import nl.quarara.util.XPathHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * The IDE, run from main() as a user starts it, with user.home a temporary folder.
 * Every start gets a fresh class loader, because the user settings are read once at class load;
 * a second start in the same home is a restart. File choosers are answered from another thread.
 * Run under xvfb-run.
 */
public class SmartAppBuilderTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private final List<JFrame> started = new ArrayList<JFrame>();
  private String home;
  private PrintStream out;
  private PrintStream err;
  /**
   * Index 0 holds the test thread's context loader and index 1 the event thread's; start replaces
   * both, and close puts them back.
   */
  private ClassLoader[] context;

  @Before
  public void home() throws Exception {
    home = System.getProperty("user.home");
    // Saved so that replacements made by the started program do not outlast the test.
    out = System.out;
    err = System.err;
    // The event thread's loader can only be read on that thread, hence the onEdt call.
    context = new ClassLoader[] { Thread.currentThread().getContextClassLoader(), onEdt(() -> Thread.currentThread().getContextClassLoader()) };
    System.setProperty("user.home", tmp.newFolder("home").getPath());
  }

  @After
  public void close() throws Exception {
    onEdt(() -> { for (JFrame f : started) f.dispose(); return null; });
    System.setProperty("user.home", home);
    System.setOut(out);
    System.setErr(err);
    contextLoader(context[0], context[1]);
  }

  /** Menus, toolbar and InfoPanel without settings; the model opened reopens at the next start. */
  @Test
  public void startsWithoutSettingsAndReopensTheLastModel() throws Exception {
    JFrame app = start();
    assertEquals("Sm@rtApp builder", app.getTitle());
    assertEquals("Model", app.getJMenuBar().getMenu(0).getText());
    assertEquals("Generate all", item(app, "generate_all").getText());
    assertTrue(item(app, "open").isEnabled());
    // Generating needs a target and a model, and neither is set yet.
    assertFalse(item(app, "generate_all").isEnabled());
    assertNotNull(find(app, JToolBar.class));
    // No tree is shown until a model is open.
    assertNull(find(app, JTree.class));
    assertEquals("", log(app));

    File model = model("/nl/quarara/jsql/shop.xml");
    choose(app, "open", model);
    assertTrue(log(app).contains("Opend file: " + model.getPath()));
    // Opening recorded the model in the settings, so a second start in the same home reopens it at
    // once. "Opend" is matched as the program writes it.
    app.dispose();

    app = start();
    assertEquals("ApplicationModel", find(app, JTree.class).getModel().getRoot().toString());
    assertTrue(log(app).startsWith("Opend file: " + model.getPath()));
  }

  /** An existing and a new model go to the recent list; an entry reopens its model with its target. */
  @Test
  public void opensAndCreatesModelsAndReopensRecentEntries() throws Exception {
    File model = model("/nl/quarara/jsql/shop.xml");
    File first = tmp.newFolder("first");
    File second = tmp.newFolder("second");
    JFrame app = start();
    // The target is set before opening, so the recent entry for the model records that folder.
    choose(app, "set_target", first);
    choose(app, "open", model);
    File fresh = new File(tmp.getRoot(), "fresh");
    choose(app, "open", fresh);
    assertEquals("ApplicationModel", read(new File(fresh + ".xml")).getDocumentElement().getNodeName());
    String existing = "model=" + model + ", target=" + first;
    // Newest first: the new model, then the existing one. Each entry's action command holds the
    // model and target paths.
    assertEquals("[model=" + fresh + ".xml, target=" + first + ", " + existing + "]", recent(app).subList(0, 2).toString());

    choose(app, "set_target", second);
    // Clicking the entry reopens the model and resets the target from second back to first. Both
    // settings and the log show this, and the entry moves to the top.
    click(app, existing);
    assertEquals(model.getPath(), settings().getProperty("lastFile"));
    assertEquals(first.getPath(), settings().getProperty("target"));
    assertTrue(log(app).endsWith("Opend file: " + model + "\nCurrent target: " + second + "\nTarget reset to: " + first + "\n"));
    assertEquals(existing, recent(app).get(0));
    // the name of an existing model without ".xml" opens that model as it is
    choose(app, "open", new File(tmp.getRoot(), "shop"));
    assertEquals("Customer Order Line Note", objects(model));
  }

  /** The chosen target folder is kept and enables the generate actions. */
  @Test
  public void setsTheTargetFolder() throws Exception {
    File target = tmp.newFolder("target");
    JFrame app = start();
    choose(app, "open", model("/nl/quarara/jsql/shop.xml"));
    // A model alone is not enough; the generate commands become enabled only once a target is set.
    assertFalse(item(app, "generate_business_objects").isEnabled());
    choose(app, "set_target", target);
    assertTrue(log(app).endsWith("Target reset to: " + target + "\n"));
    assertEquals(target.getPath(), settings().getProperty("target"));
    for (String command : new String[] { "generate_all", "generate_business_objects", "generate_helper_classes", "syncXDE" })
      assertTrue(command, item(app, command).isEnabled());
  }

  /** Generate business objects, support classes or both into the target; no target, no generating. */
  @Test
  public void generatesIntoTheTarget() throws Exception {
    File model = model("/nl/quarara/jsql/shop.xml");
    // Settings without a target line start with target null, and generating stays disabled.
    settings("lastFile=" + model);
    JFrame app = start();
    assertTrue(log(app).endsWith("Current target: null\n"));
    assertFalse(item(app, "generate_all").isEnabled());
    app.dispose();

    File target = tmp.newFolder("target");
    // The business object class goes under the model's package and the support class under the
    // library's own package, both below the target.
    File bo = new File(target, "com/shop/impl/Customer_Impl.java");
    File support = new File(target, "nl/quarara/jsql/sql/DBManager.java");
    settings("lastFile=" + model, "target=" + target);
    app = start();
    click(app, "generate_business_objects");
    assertTrue(bo.isFile());
    assertFalse(support.exists());
    assertTrue(log(app).endsWith("Finished generating BusinessObject classes! For details see \"System out\" and \"System error\"!\n"));
    click(app, "generate_helper_classes");
    assertTrue(support.isFile());
    assertTrue(log(app).endsWith("Finished generating support classes! For details see \"System out\" and \"System error\"!\n"));

    // Both files are deleted so that generate_all must be seen creating them again.
    assertTrue(bo.delete() && support.delete());
    click(app, "generate_all");
    assertTrue(bo.isFile() && support.isFile());
  }

  /** Autosync at start and Sync with XDE replace the model's objects by those of its XDE model and save. */
  @Test
  public void synchronizesWithTheXdeModel() throws Exception {
    File model = new File(tmp.getRoot(), "synced.xml");
    // XDE_model_path names shop.mdx, which is written to the same folder as the model. Old must
    // disappear after the sync.
    Files.write(model.toPath(), ("<ApplicationModel><GenerationData><ClassData package=\"com.shop\" style=\"Vegas XDE\" XDE_model_path=\"shop.mdx\"/>"
        + "</GenerationData><BusinessObjects><BusinessObject name=\"Old\"/></BusinessObjects></ApplicationModel>").getBytes(StandardCharsets.UTF_8));
    File xde = new File(tmp.getRoot(), "shop.mdx");
    xde(xde, "Customer");
    settings("lastFile=" + model, "target=" + tmp.newFolder("target"));
    // The "autosync" argument makes main start a sync on the event thread.
    JFrame app = start("autosync");
    onEdt(() -> null); // the sync started on the event thread has run
    assertEquals("Customer", objects(model));
    assertTrue(log(app).endsWith("Synchronizing with XDE model " + xde + " ...\n   - synchronizing dependentObjects...\n"
        + "   - synchronizing persistenObjects...\n   - Synchronization completed!\n"));

    xde(xde, "Customer", "Order");
    click(app, "syncXDE");
    assertEquals("Customer Order", objects(model));
    // Address comes from the dependent collaboration and is added as a DependentObject.
    assertEquals(1, XPathHelper.getNodeList(read(model), "/ApplicationModel/DependentObjects/DependentObject[@name='Address']").getLength());

    // With the file gone, sync logs an error and leaves the model as it was, and the command stays
    // enabled for another try.
    assertTrue(xde.delete());
    click(app, "syncXDE");
    assertTrue(log(app).endsWith("Error during synchronizing with model shop.mdx (See error log for detailed information.)\n"));
    assertEquals("Customer Order", objects(model));
    assertTrue(item(app, "syncXDE").isEnabled());
  }

  /** The context menu of a business object generates its classes and those of its relations; only with a target. */
  @Test
  public void contextMenuGeneratesOneBusinessObject() throws Exception {
    File model = model("/nl/quarara/jsql/shop.xml");
    settings("lastFile=" + model);
    JFrame app = start();
    // Without a target the node's menu does not offer "generate classes".
    assertFalse(popup(app, "Customer").containsKey("generate classes"));
    app.dispose();

    File target = tmp.newFolder("target");
    settings("lastFile=" + model, "target=" + target);
    app = start();
    // Customer's classes and those of the related Order are generated, but not the model-wide
    // PersistenceMetaDataSet.
    popup(app, "Customer").get("generate classes").doClick(0);
    assertTrue(new File(target, "com/shop/impl/Customer_Impl.java").isFile());
    assertTrue(new File(target, "com/shop/impl/Order_Impl.java").isFile());
    assertFalse(new File(target, "com/shop/PersistenceMetaDataSet.java").exists());
    assertTrue(log(app).endsWith("Finished generating BusinessObject Customer and related classes!"
        + " For details see \"System out\" and \"System error\"!\n"));
  }

  /** The items of the popup menu a right click on the editor's tree node opens, by label. */
  private static Map<String, JMenuItem> popup(JFrame app, String node) throws Exception {
    // A right-button popup-trigger press on the node's row opens its context menu. The items are
    // collected by label from the first element of the selected path. The path is then cleared,
    // closing the menu before the items are used.
    return onEdt(() -> {
      JTree tree = find(app, JTree.class);
      for (int row = 0; row < tree.getRowCount(); row++)
        tree.expandRow(row);
      for (int row = 0; row < tree.getRowCount(); row++)
        if (tree.getPathForRow(row).getLastPathComponent().toString().equals(node)) {
          Rectangle r = tree.getRowBounds(row);
          MenuSelectionManager.defaultManager().clearSelectedPath();
          tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
              r.x + 5, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
          Map<String, JMenuItem> items = new HashMap<String, JMenuItem>();
          for (MenuElement e : MenuSelectionManager.defaultManager().getSelectedPath()[0].getSubElements())
            items.put(((JMenuItem) e).getText(), (JMenuItem) e);
          MenuSelectionManager.defaultManager().clearSelectedPath();
          return items;
        }
      throw new AssertionError("no node " + node);
    });
  }

  /** An XDE model (stand-in format) of the persistent classes, each with a key, and a dependent Address. */
  private static void xde(File file, String... classes) throws Exception {
    // Every class passed in is persistent, with an int attribute no and a description that names
    // no as its primary key. Every class is bound to the persistent collaboration. Address, which
    // has one String attribute, is bound to the dependent one.
    StringBuilder xml = new StringBuilder("<Model name=\"Shop\"><Package name=\"com\"><Package name=\"shop\">"
        + "<Class name=\"Address\"><Attribute name=\"street\" type=\"String\"/></Class>");
    StringBuilder bound = new StringBuilder();
    for (String name : classes) {
      xml.append("<Class name=\"" + name + "\" persistence=\"persistent\"><Description>@primaryKey = no</Description>"
          + "<Attribute name=\"no\" type=\"int\"/></Class>");
      bound.append("<Element ref=\"" + name + "\"/>");
    }
    xml.append("<Collaboration name=\"Vegas persistent\"><Binding><Argument parameter=\"PersistentClass\">" + bound
        + "</Argument></Binding></Collaboration><Collaboration name=\"Vegas Dependent\"><Binding><Argument parameter=\"dependent\">"
        + "<Element ref=\"Address\"/></Argument></Binding></Collaboration></Package></Package></Model>");
    Files.write(file.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
  }

  private static String objects(File model) throws Exception {
    // Names of the top-level business objects, in document order, joined by spaces.
    return String.join(" ", XPathHelper.getStringArray(read(model), "/ApplicationModel/BusinessObjects/BusinessObject/@name"));
  }

  private static Document read(File file) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
  }

  /** Starts SmartAppBuilder.main in a fresh class loader and returns its window. */
  private JFrame start(String... args) throws Exception {
    // A loader over the class path entries with the platform loader as parent defines
    // SmartAppBuilder and its classes anew, separate from the test's copies.
    List<URL> urls = new ArrayList<URL>();
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
      urls.add(new File(entry).toURI().toURL());
    ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
    // the program's threads have it as context loader, as the system loader in a run of its own:
    // Xerces makes the editor's documents through it
    contextLoader(loader, loader);
    Class<?> builder = loader.loadClass(SmartAppBuilder.class.getName());
    // The array is cast to Object so it is passed as main's single argument and not spread as the
    // varargs of invoke.
    builder.getMethod("main", String[].class).invoke(null, (Object) args);
    // Only the test thread's loader is put back here. The event thread keeps the new loader while
    // the program runs, until close restores it.
    Thread.currentThread().setContextClassLoader(context[0]);
    Field console = builder.getDeclaredField("console");
    console.setAccessible(true);
    // The console field belongs to the class in the new loader; SmartAppBuilder.class in the
    // test's own loader holds nothing from this start.
    JFrame app = (JFrame) console.get(null);
    started.add(app);
    return app;
  }

  private static void contextLoader(ClassLoader test, ClassLoader edt) throws Exception {
    // The test thread is set directly and the event thread through onEdt, because each thread's
    // context loader belongs to that thread.
    Thread.currentThread().setContextClassLoader(test);
    onEdt(() -> { Thread.currentThread().setContextClassLoader(edt); return null; });
  }

  /** A copy of a test model (class path resource) in the temporary folder. */
  private File model(String resource) throws Exception {
    // The copy takes the resource's file name, so a test can copy a given resource only once:
    // Files.copy refuses to replace an existing file.
    File file = new File(tmp.getRoot(), resource.substring(resource.lastIndexOf('/') + 1));
    try (InputStream in = getClass().getResourceAsStream(resource)) {
      Files.copy(in, file.toPath());
    }
    return file;
  }

  /** Writes the user settings the program reads at its next start. */
  private static void settings(String... lines) throws Exception {
    // Each line is written as given in key=value form, replacing any earlier file, and read at the
    // next start.
    Files.write(new File(System.getProperty("user.home"), "smrtappbldr.prop").toPath(), Arrays.asList(lines));
  }

  private Properties settings() throws Exception {
    Properties settings = new Properties();
    try (InputStream in = new FileInputStream(new File(System.getProperty("user.home"), "smrtappbldr.prop"))) {
      settings.load(in);
    }
    return settings;
  }

  private static String log(JFrame app) {
    // The log is the first JTextArea found in the window.
    return find(app, JTextArea.class).getText();
  }

  /** The menu item of the command, recent entries included. */
  private static JMenuItem item(JFrame app, String command) {
    // Looks through the items of each top-level menu, but not nested submenus. getActionCommand
    // falls back to an item's text when no command is set.
    for (int m = 0; m < app.getJMenuBar().getMenuCount(); m++)
      for (Component c : app.getJMenuBar().getMenu(m).getMenuComponents())
        if (c instanceof JMenuItem && ((JMenuItem) c).getActionCommand().equals(command))
          return (JMenuItem) c;
    throw new AssertionError("no menu item " + command);
  }

  private static List<String> recent(JFrame app) {
    List<String> entries = new ArrayList<String>();
    for (Component c : app.getJMenuBar().getMenu(0).getMenuComponents())
      if (c instanceof JMenuItem && ((JMenuItem) c).getActionCommand().startsWith("model="))
        entries.add(((JMenuItem) c).getActionCommand());
    return entries;
  }

  private static void click(JFrame app, String command) throws Exception {
    JMenuItem item = item(app, command);
    onEdt(() -> { item.doClick(0); return null; });
  }

  /** Chooses the menu item and answers the file chooser it opens with the file. */
  private static void choose(JFrame app, String command, File file) throws Exception {
    // Polls every 50 ms for up to 10 seconds for a showing dialog that holds a file chooser, then
    // selects the file and approves it on the event thread. It starts before the click because the
    // modal chooser blocks the event thread until it is answered.
    Thread answer = new Thread(() -> {
      long end = System.currentTimeMillis() + 10000;
      while (System.currentTimeMillis() < end) {
        for (Window w : Window.getWindows())
          if (w instanceof JDialog && w.isShowing() && find((JDialog) w, JFileChooser.class) != null) {
            JFileChooser chooser = find((JDialog) w, JFileChooser.class);
            SwingUtilities.invokeLater(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
            return;
          }
        sleep();
      }
    });
    answer.start();
    click(app, command);
    answer.join(10000);
  }

  private static void sleep() {
    try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
  }
}
