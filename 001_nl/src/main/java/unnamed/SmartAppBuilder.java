/*
 * Runs a Swing window that edits an XML application model and generates Java classes from it into
 * a chosen target directory. main builds the window, reopens the last model through openEditor and
 * lists recent model/target pairs in the first menu. actionPerformed routes menu commands to
 * opening, target selection, XDE synchronization and generation. A static UserSettings store links
 * these steps: it holds the current model path, the target folder, the last directory and a
 * numbered list of recent pairs.
 */
package unnamed;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import nl.quarara.gaf.ApplicationWindow;
import nl.quarara.gaf.InfoPanel;
import nl.quarara.gaf.UserSettings;
import nl.quarara.jsql.Model;
import nl.quarara.jsql.SQLClassGenerator;
import nl.quarara.jsql.SQLSupportClassGenerator;
import nl.quarara.jsql.xde.XDEModelAccessor;
import nl.quarara.jsql.xde.XDEModelAccessorListener;
import nl.quarara.util.XMLHelper;
import nl.quarara.util.XPathHelper;
import nl.quarara.xmleditor.XMLEditor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SmartAppBuilder extends ApplicationWindow implements ActionListener, XDEModelAccessorListener {

  /* Constants */
  private static final String LAST_OPEN_FILE = "lastFile";
  private static final String LAST_DIRECTORY = "lastDir";
  /**
   * Name passed to UserSettings; the keys stored under it are the current model path, the last
   * directory, the target and the numbered recent entries.
   */
  private static final String USER_SETTINGS = "smrtappbldr.prop";
  private static final String AXE_MODEL = "Sm@rtAppMetaData.xml";
  private static final String IDE_PROP = "nl.quarara.smartapp.editor.ide";
  private static final String TARGET = "target";
  /**
   * These strings are menu action commands: actionPerformed compares against them, and
   * enableActions toggles the generation and synchronization ones by name.
   */
  private static final String OPEN = "open";
  private static final String SET_TARGET = "set_target";
  private static final String GENERATE_ALL = "generate_all";
  private static final String SYNCHRONIZE_XDE = "syncXDE";
  private static final String GENERATE_BO = "generate_business_objects";
  private static final String GENERATE_HELPERS = "generate_helper_classes";

  /**
   * Gui members.
   */
  private InfoPanel infoPanel;
  private JFileChooser modelFileChooser;
  private JFileChooser targetFileChooser;

  /**
   * Content members
   */
  private static final UserSettings userSetting = new UserSettings(USER_SETTINGS);
  /**
   * Static, so enableActions, getClassDataElement and replaceDeclarations all read the document of
   * the editor opened last; it stays null until openEditor gets past creating the editor.
   */
  private static XMLEditor xmlEditor = null; // The container of the xml
  private XDEModelAccessor accessor = null;
  private static File file = null;

  /**
   * The single window created in main; parsingCompleted uses it to redraw the left component of
   * its split pane.
   */
  private static SmartAppBuilder console = null;

  /**
   * Parsing flag
   */
  private boolean hasSynchronizationWarnings = false;

  /**
   * Public constructor for the IDE.
   */
  public SmartAppBuilder(String axeModel) {
    super(axeModel);
    // Registers this window with ConsoleProxy for the constructing thread and the threads it
    // starts, and as the fallback for threads without their own, so ClassGenerator output lands in
    // its info panel.
    ConsoleProxy.setConsole(this);
  }

  /**
   * Method to get the target java path.
   */
  public static File getTarget() {
    // Returns null both when no target is stored and when the stored path is not an existing
    // directory, e.g. a target deleted after it was chosen.
    String targetS = userSetting.getUserPropertie(TARGET);
    if (targetS == null)
      return null;
    File target = new File(targetS);
    if (target.exists() && target.isDirectory())
      return target;
    else
      return null;
  }

  /**
   * Start everything.
   * @param argv  Optionally "autosync" to synchronize with the XDE model at startup.
   */
  public static void main(String[] argv) {
    setLookAndFeel();
    console = new SmartAppBuilder(IDE_PROP);
    // The info panel must exist before openEditor runs, because openEditor reports through out,
    // which writes to it.
    console.infoPanel = new InfoPanel();
    console.setBottomWindow(console.infoPanel);
    console.setMainWindowHeight(470);
    console.addActionListener(console);
    String lastFile = userSetting.getUserPropertie(LAST_OPEN_FILE);
    if (lastFile != null) {
      console.openEditor(new File(lastFile));
    }
    console.enableActions();
    console.display();
    // On the event thread, as from the menu: parseModel locks the window, which that thread also
    // locks, so from the main thread the two deadlock.
    if (argv.length > 0 && argv[0].toLowerCase().equals("autosync") && xmlEditor != null)
      SwingUtilities.invokeLater(new Runnable() {
        public void run() { console.synchronizeWithXDEModel(); }
      });
    // true adds the separator once at startup; later refreshes from resetPreviousSettings pass
    // false.
    console.updateSettings(true);
  }

  /**
   * Method to add model and target setting to the model-menu.
   * Get the setting from the user properties containing the latest 10
   * used.
   */
  public void updateSettings(boolean addSeperator) {
    JMenuBar bar = getJMenuBar();
    JMenu mainMenu = bar.getMenu(0);
    if (addSeperator)
      mainMenu.addSeparator();

    /* Remove old settings */
    Component[] items = mainMenu.getMenuComponents();
    int i;
    // A recent entry is recognised by its action command, e.g. "model=a.xml, target=/src"; other
    // menu items stay in place.
    for (i = 0; i < items.length; i++) {
      if (items[i] instanceof JMenuItem) {
        String ac = ((JMenuItem) items[i]).getActionCommand();
        if (ac.startsWith("model=") && ac.indexOf(", target=") > 0)
          mainMenu.remove(items[i]);
      }
    }
    /* Enter the new settings */
    for (i = 0; i < 10; i++) {
      // Only slots 0 to 9 are shown, in slot order, with the entry text as both label and action
      // command so actionPerformed can hand it to setModelAndTarget; blank slots are skipped.
      String combo = userSetting.getUserPropertie(LAST_OPEN_FILE + i);
      if (combo != null && !combo.trim().equals("")) {
        JMenuItem menuItem = new JMenuItem(combo);
        menuItem.addActionListener(this);
        menuItem.setActionCommand(combo);
        mainMenu.add(menuItem);
      }
    }
  }

  /**
   * Method which resets the 'latest model settings'.
   */
  public void resetPreviousSettings() {
    // The pair is built even when either value is unset, which gives text such as "model=null,
    // target=/src".
    String model = userSetting.getUserPropertie(LAST_OPEN_FILE);
    String target = userSetting.getUserPropertie(TARGET);
    String newSettings = "model=" + model + ", target=" + target;
    String prevSettings = userSetting.getUserPropertie(LAST_OPEN_FILE + "0");
    // When the pair is not already first, every non-empty slot from 10 down to 0 moves up one
    // place, freeing slot 0; the descending order keeps a slot from being overwritten before it is
    // copied.
    if (prevSettings == null || !prevSettings.equals(newSettings)) {
      for (int i = 10; i >= 0; i--) {
        String settings = userSetting.getUserPropertie(LAST_OPEN_FILE + i);
        if (settings != null && !settings.trim().equals(""))
          userSetting.setUserPropertie(LAST_OPEN_FILE + (i + 1), settings);
      }
    }
    userSetting.setUserPropertie(LAST_OPEN_FILE + 0, newSettings);
    // x counts copies of the new pair met in slots 1 to 10; later entries shift down by x to close
    // those gaps, and the scan stops at the first unset slot.
    int x = 0;
    for (int i = 1; i <= 10; i++) {
      String settings = userSetting.getUserPropertie(LAST_OPEN_FILE + i);
      if (settings == null)
        break;
      if (!settings.equals(newSettings))
        userSetting.setUserPropertie(LAST_OPEN_FILE + (i - x), settings);
      else
        x++;
    }
    // Blanks the x slots left at the end by that shift; x = 0 blanks none.
    for (int i = 10; i > 10 - x; i--)
      userSetting.setUserPropertie(LAST_OPEN_FILE + i, "");
    updateSettings(false);
  }

  /**
   * Method set with the correct menu-item pushed.
   */
  public void setModelAndTarget(String modelAndTarget) {
    /* See if correct format (model=***, target=***) */
    String targetString = ", target=";
    String modelString = "model=";
    // The text must start with "model=" and contain ", target=" after that; e.g. "model=a.xml,
    // target=/src" yields model "a.xml" and target "/src", while any other text is ignored.
    int a = modelAndTarget.indexOf(targetString);
    if (a > 0 && modelAndTarget.startsWith(modelString)) {
      /* Split model and target */
      String model = modelAndTarget.substring(modelString.length(), a);
      String target = modelAndTarget.substring(a + targetString.length());
      /* Set the information */
      openModel(model);
      setTarget(target);
      resetPreviousSettings();
    }
  }

  /**
   * Method to enable or disable actions depending on the availability of a generation target.
   */
  public void enableActions() {
    File targetF;
    String targetS;
    boolean enable = false;
    // All three checks must pass: a document is loaded, a target is stored, and that path is an
    // existing directory.
    if (xmlEditor != null && xmlEditor.getDocument() != null)
      if ((targetS = userSetting.getUserPropertie(TARGET)) != null)
        if ((targetF = new File(targetS)).exists()) {
          if (targetF.isDirectory())
            enable = true;
        }
    enableActions(enable);
  }

  private void enableActions(boolean enable) {
    enableAction(GENERATE_ALL, enable);
    enableAction(GENERATE_BO, enable);
    enableAction(GENERATE_HELPERS, enable);
    enableAction(SYNCHRONIZE_XDE, enable);
  }

  public void actionPerformed(ActionEvent e) {
    // Any command not matched below is taken as a recent model/target entry; setModelAndTarget
    // ignores text that lacks that format.
    String action = e.getActionCommand();
    if (action.equals(OPEN))
      openAction();
    else if (action.equals(SET_TARGET))
      setTargetAction();
    else if (action.equals(SYNCHRONIZE_XDE))
      synchronizeWithXDEModel();
    else if (action.equals(GENERATE_ALL))
      generateAction(true, true);
    else if (action.equals(GENERATE_BO))
      generateAction(true, false);
    else if (action.equals(GENERATE_HELPERS))
      generateAction(false, true);
    else
      setModelAndTarget(action);
  }

  private boolean synchronizeWithXDEModel() {
    File modelFile;
    Element classdata = getClassDataElement();
    // Synchronization applies only when the model's ClassData element has style "Vegas XDE" and a
    // non-blank XDE_model_path.
    if (classdata != null && classdata.getAttribute("style").equals("Vegas XDE")) {
      if (classdata.getAttribute("XDE_model_path").trim().equals("")) {
        out("The XDE model path is not specified !!");
        return false;
      }
      String modelPath = classdata.getAttribute("XDE_model_path");
      modelFile = Model.resolvePath(modelPath);
      out("Synchronizing with XDE model " + modelFile.getPath() + " ...");
      setCursor(Cursor.WAIT_CURSOR);
      // Actions stay disabled while parsing runs; parsingCompleted and parsingError switch them
      // back on.
      enableActions(false);
      parseModel(modelFile.getPath());
      return true;
    }
    else {
      out("This model has no XDE style generation !!!");
    }
    return false;
  }

  /**
   * Synchronized on the window, so only one parse runs at a time; the accessor gets this window as
   * its listener.
   */
  private synchronized void parseModel(String modelPath) {
    try {
      accessor = new XDEModelAccessor(modelPath, this);
      // Cleared before each parse, so only warnings from this run, recorded by parsingWarning,
      // change the completion message.
      hasSynchronizationWarnings = false;
      accessor.parse();
      accessor = null;
      System.gc();
    }
    catch(Exception e) {
      // Exceptions from construction or parsing go to the same handler as listener-reported
      // errors, which restores the cursor and the actions.
      parsingError(e);
    }
  }
  public void parsingCompleted(XDEModelAccessor xma) {
    out("   - synchronizing dependentObjects...");
    // Each section of the model is replaced wholesale with the accessor's version, sorted by name.
    replaceDeclarations("DependentObjects", xma.getDependentObjects());
    out("   - synchronizing persistenObjects...");
    replaceDeclarations("BusinessObjects", xma.getPersistentObjects());
    if (hasSynchronizationWarnings)
      out("   - Synchronization completed with warnings!" +
          " See system.out display for more details!");
    else
      out("   - Synchronization completed!");
    setCursor(Cursor.DEFAULT_CURSOR);
    enableActions(true);
    SwingUtilities.updateComponentTreeUI(console.getVerticalSplitPane().getLeftComponent());
    System.gc();
  }

  public void parsingError(Exception e) {
    Element classdata = getClassDataElement();
    String modelPath = classdata.getAttribute("XDE_model_path");
    out("Error during synchronizing with model " + modelPath +
        " (See error log for detailed information.)");
    // Only a summary goes to the info panel; the stack trace goes to System.err.
    e.printStackTrace(System.err);
    setCursor(Cursor.DEFAULT_CURSOR);
    enableActions(true);
    System.gc();
  }
  public void parsingWarning(String message) {
    hasSynchronizationWarnings = true;
  }

  private Element getClassDataElement() {
    Document model = xmlEditor.getDocument();
    org.w3c.dom.Element domElement = model.getDocumentElement();
    // The XPath is evaluated from the document root, which is cast to the xddom Element type that
    // XPathHelper takes.
    Element classdata = (org.w3c.dom.Element) XPathHelper.getNode((nl.quarara.xddom.Element)
        domElement, "GenerationData//ClassData");
    return classdata;
  }

  private void replaceDeclarations(String replaceName, Element replacement) {
    replacement = orderChildElements(replacement,"name");
    Document model = xmlEditor.getDocument();
    org.w3c.dom.Element domElement = model.getDocumentElement();
    Element replace = (Element) XPathHelper.getNode((nl.quarara.xddom.Element)
        domElement, replaceName);
    // Removal is from the document root, so the old section is expected to be a direct child of
    // it.
    if (replace != null) {
      //Remove old definitions
      domElement.removeChild(replace);
    }
    // importNode makes a deep copy owned by the model document; DOM appendChild accepts only nodes
    // of the same document.
    Node imported = model.importNode(replacement, true);
    // The new section becomes the last child of the root, and then the whole model is saved.
    domElement.appendChild(imported);
    ((nl.quarara.xddom.Element) domElement).save();
  }

  private Element orderChildElements(Element parent, String attributeName) {
    // getElementsByTagName returns all descendants, so only direct children with a non-blank
    // attribute are kept.
    NodeList nl = parent.getElementsByTagName("*");
    Map map = new HashMap();
    Set set = new TreeSet();
    for (int i = 0; i < nl.getLength(); i++) {
      Element element = (Element) nl.item(i);
      String attribute = element.getAttribute(attributeName);
      if (element.getParentNode() == parent && ! attribute.trim().equals("")) {
        // The TreeSet sorts names as strings; an element that shares its name with a later sibling
        // is replaced in the map and so is not moved.
        set.add(attribute);
        map.put(attribute, element);
      }
    }
    // Moving each element to the end in sorted order leaves unnamed children first; e.g. children
    // b, a and an unnamed one become unnamed, a, b.
    for (Iterator it = set.iterator(); it.hasNext();) {
      Element child = (Element) map.get(it.next());
      parent.appendChild(parent.removeChild(child));
    }
    return parent;
  }

  private void openAction() {
    // The chooser starts in the last used directory, or in the folder of a stored file path, when
    // that path still exists.
    String uri = userSetting.getUserPropertie(LAST_DIRECTORY);
    if (uri != null && !uri.equals("")) {
      file = new File(uri);
      if (file.exists()) {
        if (!file.isDirectory())
          file = file.getParentFile();
        getModelFileChooser().setCurrentDirectory(file);
      }
    }
    // Show file open dialog.
    if (getModelFileChooser().showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      openModel(getModelFileChooser().getSelectedFile());
      // Only an approved choice updates the recent list; cancelling just re-evaluates which
      // actions are enabled.
      resetPreviousSettings();
    }
    else {
      System.out.println("Open command cancelled by user.");
      enableActions();
    }
  }

  private void openModel(String model) {
    openModel(new File(model));
  }

  private void openModel(File file) {
    // Records the directory for the next open dialog: the path itself for a directory, its parent
    // for a file.
    if (file != null) {
      if (file.isDirectory())
        userSetting.setUserPropertie(LAST_DIRECTORY, file.getAbsolutePath());
      if (file.isFile())
        userSetting.setUserPropertie(LAST_DIRECTORY, file.getParentFile().getAbsolutePath());
    }
    // A missing model is created as an empty document whose root element takes its name from the
    // first docroot element in the meta-model.
    if (!file.exists()) {
      try {
        String path = file.getPath();
        // The extension is added first, so choosing "orders" when "orders.xml" already exists
        // opens that file instead of writing a new one.
        if (! path.endsWith(".xml"))
          file = new File(path += ".xml");
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // Resolve entities of the meta-model from the classpath
        builder.setEntityResolver(new EntityResolver() {
          public InputSource resolveEntity(String arg0, String arg1) throws SAXException, IOException {
            // arg1 is the expanded id (file:///<dir>/x.dtd): the resource is its last segment.
            return new InputSource(SmartAppBuilder.class.getClassLoader().getResourceAsStream(arg1.substring(arg1.lastIndexOf('/') + 1)));
          }
        });
        InputStream definition = getInputStream();
        String docbase = ((Element)builder.parse(definition)
            .getElementsByTagName("docroot").item(0)).getAttribute("name");
        Document newDocument = builder.newDocument();
        Element root = newDocument.createElement(docbase);
        newDocument.appendChild(root);
        definition.close();
        // Nothing is written if the name with ".xml" already exists; failures here are printed,
        // and openEditor is still tried.
        if (!file.exists())
          XMLHelper.writeDocumentToFile(newDocument, file);
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    openEditor(file);
    enableActions();
  }

  private void setTargetAction() {
    File file;
    String target;
    if ((target = userSetting.getUserPropertie(TARGET)) != null
         && !target.equals("")) {
      file = new File(target);
      if (file.exists())
        getTargetFileChooser().setCurrentDirectory(file);
    }
    // Show file open dialog.
    int returnVal = getTargetFileChooser().showOpenDialog(this);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      if ((file = getTargetFileChooser().getSelectedFile()) != null)
        setTarget(file.getAbsolutePath());
    }
    // Both steps run even when the dialog is cancelled, so the recent list is refreshed with the
    // unchanged target.
    enableActions();
    resetPreviousSettings();
  }

  private void setTarget(String target) {
    userSetting.setUserPropertie(TARGET, target);
    // The path is stored without checks; getTarget and enableActions decide later whether it is a
    // usable directory.
    out("Target reset to: " + target);
  }

  private boolean generateAction(boolean generateBusinessObjects, boolean generateHelpers) {
    setCursor(Cursor.WAIT_CURSOR);
    File targetFolder;
    File modelFile;
    boolean succes = true;

    if (generateBusinessObjects || generateHelpers) {
      // The target folder and the model file are read from the stored settings, not from the open
      // editor.
      targetFolder = new File(userSetting.getUserPropertie(TARGET));
      modelFile = new File(userSetting.getUserPropertie(LAST_OPEN_FILE));

      if (generateBusinessObjects && succes) {
        out("\nStart generating BusinessObject classes ...");
        succes = new SQLClassGenerator(modelFile, targetFolder).createModel();
        if (succes)
          out("Finished generating BusinessObject classes!" +
              " For details see \"System out\" and \"System error\"!");
        else
          out("Error occured generating BusinessObject classes!" +
              " See \"System out\" and \"System error\" for details!");
      }
      // Support classes are generated only when the BusinessObject step, if requested, succeeded.
      if (generateHelpers && succes) {
        out("\nStart generating support classes ...");
        succes = new SQLSupportClassGenerator(modelFile, targetFolder).createAll();
        if (succes)
          out("Finished generating support classes!" +
              " For details see \"System out\" and \"System error\"!");
        else
          out("Errors occured while generating support classes!" +
              " See \"System out\" and \"System error\" for details!");
      }
    }
    setCursor(Cursor.DEFAULT_CURSOR);
    return succes;
  }

  static InputStream getInputStream() {
    return SmartAppBuilder.class.getClassLoader().getResourceAsStream(AXE_MODEL);
  }

  /**
   * Method to open a model into the editor.
   * @param file  The file-name of the model to open.
   */
  public boolean openEditor(File file) {
    try {
      InputStream definition = getInputStream();

      try {
        // The editor is built from the model path and the meta-model definition, sized to the
        // current window.
        xmlEditor = new XMLEditor(this, file.getPath(), definition, getSize());
        setMainWindow(xmlEditor);
        Model.setBase(file);
      }
      finally {
        definition.close();
      }
      // The last open file is recorded only after the editor was set up; any exception skips this
      // step and is only printed.
      userSetting.setUserPropertie(LAST_OPEN_FILE, file.getAbsolutePath());
      out("Opend file: " + file.getPath());
      out("Current target: " + userSetting.getUserPropertie(TARGET));
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return false;
  }

  public void out(String message) {
    infoPanel.output(message);
  }

  /**
   * Method to get the model-file chooser.
   */
  private JFileChooser getModelFileChooser() {
    if (modelFileChooser == null) {
      modelFileChooser = new JFileChooser();
      modelFileChooser.setFileFilter(new FileFilter() {
        public boolean accept(File file) {
          // Accepts directories for navigation and names ending in .xml or .XML; a mixed case such
          // as .Xml is not shown.
          if (file.isDirectory() || file.getPath().endsWith(".xml") ||
              file.getPath().endsWith(".XML"))
            return true;
          else
            return false;
        }
        public String getDescription() {
          return "Application model";
        }
      });
    }
    return modelFileChooser;
  }

  /**
   * Method to get the target java directory chooser.
   */
  private JFileChooser getTargetFileChooser() {
    if (targetFileChooser == null) {
      targetFileChooser = new JFileChooser();
      targetFileChooser.setDialogTitle("Choose Target Directory");
      targetFileChooser.setFileHidingEnabled(true);
      targetFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    }
    return targetFileChooser;
  }

  /**
   * Method to set the look and feel of the IDE.
   */
  private static void setLookAndFeel() {
    String lafName = null;
    System.getProperty("os.name");
    String javaVersion = System.getProperty("java.runtime.version");
    try {
      // The look and feel depends on the java.runtime.version prefix: the system one for 1.5, and
      // named third-party classes for 1.4 and for anything else.
      if (javaVersion.startsWith("1.5")) {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      }
      else if ( javaVersion.startsWith("1.4")) {
        UIManager.setLookAndFeel("com.stefankrause.xplookandfeel.XPLookAndFeel");
      }
      else {
        lafName = "net.sourceforge.mlf.metouia.MetouiaLookAndFeel";
        UIManager.setLookAndFeel(lafName);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
