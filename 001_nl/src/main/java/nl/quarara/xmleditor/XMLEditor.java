/*
 * Builds the main editor as a horizontal split pane. The definition is loaded first, the document
 * file is created if missing, and the document is parsed and registered with Forms. The left side
 * is a JTree over the document whose selection and mouse events go to an XMLEditorActionHandler.
 * The right side starts with the application title and image, and setActiveForm swaps it for the
 * selected element's form or custom editor. The handler, the tree model adapter and the right-hand
 * panels are kept in fields and shared through the getters.
 */
package nl.quarara.xmleditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import nl.quarara.jeelog.Log;
import nl.quarara.util.XMLHelper;
import nl.quarara.xddom.Document;
import nl.quarara.xddom.Element;
import nl.quarara.xddom.XDDOMParser;
import nl.quarara.xmldefinition.Definition;

import org.w3c.dom.Node;

/**
 * Split pane showing the document tree on the left and the form, custom editor
 * or application image of the selected element on the right.
 */

public class XMLEditor extends JSplitPane
{
  /**
   * Sizes in pixels taken from the given dimension: the left pane gets 30% of the width and the
   * right pane 70%, truncated by the cast. A width of 1000 gives 300 and 700.
   */
  private int windowHeight;
	private int windowWidth;
	private int leftWidth;
	private int rightWidth;

	/**
	 * Read by getResourceString.
	 */
	private ResourceBundle _resourceBundle;
	private Document document;
	private Definition definition;
	private String documentURL;
	private ActionListener actionHandler;
	private EditPanel editPanel;
	private JScrollPane editView;
  private JLabel title;
  private JPanel rightPanel;
  private JSplitPane splitPane;
	private DomToTreeModelAdapter treeModelAdapter;
	private JTree tree;
	private Vector abstractButtons;
	private IconMap iconMap;
	private Forms forms;
	private JFrame frame;

	/**
	 * Creates the XMLEditor for the given document and definition.
	 * @param frame the JFrame the editor is shown in
	 * @param docURL the path of the document; it is created when it does not exist
	 * @param defInputStream the definition of the document
	 * @param dimension the size of the editor
	 */
	public XMLEditor(JFrame frame, String docURL, InputStream defInputStream,  Dimension dimension)
	{
    // The document tree goes on the left and the edit view on the right.
    super(JSplitPane.HORIZONTAL_SPLIT);
		this.frame = frame;
		windowHeight = (int)dimension.getHeight();
		windowWidth  = (int)dimension.getWidth();
		leftWidth    = (int)(dimension.getWidth() * 0.30);
		rightWidth   = (int)(dimension.getWidth() * 0.70);

    // Failures in this block are logged and rethrown unchecked, so construction stops.
    try{
			_resourceBundle = ResourceBundle.getBundle("nl.quarara.xmleditor.editor");
			// The order matters. initializeAndGetPath reads the root name from the definition when
			// it must create a new file. The parser needs both the resolved path and the
			// definition, and Forms.Initialize needs the parsed document.
			definition = new Definition(defInputStream);
	    documentURL = initializeAndGetPath(docURL);
			document = new XDDOMParser().createDocument(documentURL, definition);
			Forms.Initialize(definition, document );

			// Must exist before createJTree runs below, because the tree registers this object as
			// its selection and mouse listener.
			actionHandler = new XMLEditorActionHandler(this, definition, document, forms);
			setContinuousLayout(true);
			setDividerLocation(leftWidth);
			setPreferredSize(new Dimension(windowWidth, windowHeight));

			iconMap = new IconMap (definition);
      // Set on AdapterElement statically, before the tree and its nodes are created.
      nl.quarara.xmleditor.AdapterElement.setIconMap(iconMap);
		}
		catch (Exception e)
		{
      Log.error(e.getMessage());
      if (Log.debug()) e.printStackTrace();
      // Wrapping the checked exception lets the constructor fail without declaring throws.
      throw new RuntimeException(e);
		}

		tree = createJTree();
    JScrollPane treeView = new JScrollPane (tree);
    treeView.setPreferredSize(new Dimension(leftWidth, windowHeight));
		setLeftComponent(treeView);
        rightPanel = new javax.swing.JPanel(new java.awt.BorderLayout(5, 5));
        title = new javax.swing.JLabel();
        title.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        title.setVerticalAlignment(javax.swing.SwingConstants.CENTER);



        rightPanel.add(title, java.awt.BorderLayout.NORTH);
        rightPanel.setBackground(ibBackGround);
        title.setFont(headerFont);
        title.setText(definition.getAppName());
        title.setForeground(java.awt.Color.white);

        imagePanel = new javax.swing.JPanel(new java.awt.BorderLayout());
        imagePanel.setBackground(ibBackGround);
        // The last argument is 80% of the right pane width, so a right width of 700 passes 560.
        imagePanel.add(new javax.swing.JLabel(iconMap.getIcon("applicationimage",-1,(int)(rightWidth *.80))),java.awt.BorderLayout.CENTER);
        rightPanel.add(imagePanel);
        // editView wraps rightPanel. setActiveForm compares the right component with editView to
        // tell whether a custom editor has replaced it.
        editView = new JScrollPane (rightPanel);
        editView.setPreferredSize(new Dimension(rightWidth, windowHeight));
		setRightComponent(editView);
  }

	public Definition getDefinition(){
		return definition;
	}

  public Document getDocument(){
    return document;
  }

	public IconMap getIconMap(){
		return iconMap;
	}

  public EditPanel getEditPanel()
  {
  	return editPanel;
  }

	public DomToTreeModelAdapter getDomToTreeModelAdapter()
	{
		return treeModelAdapter;
	}


  public void setIndent(int _indent){
    definition.setIndent(_indent);
  }

  public void setEncoding(String encoding){
    definition.setEncoding(encoding);
  }

  public int getIndent(){
    return definition.getIndent();
  }

  public String getEncoding(){
    return definition.getEncoding();
  }

  public void setAuto_update(boolean _auto_update){
    definition.setAuto_update(_auto_update);
  }

  public boolean isAuto_update(){
    return definition.auto_update();
  }

  public nl.quarara.xddom.Element getSelectedElement(){
    // The cast relies on every tree node being an AdapterElement, and null means nothing is
    // selected.
    AdapterElement ae = (AdapterElement)tree.getLastSelectedPathComponent();
    if (ae==null) return null;
    return ae.getElement();
  }

  public String getSelectedElementName(){
    nl.quarara.xddom.Element e = getSelectedElement();
    if (e==null) return null;
    return e.getNodeName();
  }

  public String getSelectedElementParentName(){
    nl.quarara.xddom.Element e = getSelectedElement();
    if (e==null) return null;
    Node n = e.getParentNode();
    if (n==null) return null;
    return n.getNodeName();
  }



  boolean afInit=true;
  Font defaultFont = new Font("sanserif", Font.PLAIN, 20);
  Font headerFont = new Font("serif", Font.ITALIC, 36);
  /**
   * Dark background used behind the application title and image, both here and when setActiveForm
   * returns to the root view.
   */
  Color ibBackGround = new Color(30,20,8);
  Color defaultForegroundColor;
  Color defaultBackgroundColor;

  /*
	 * Shows the element at the given tree path on the right side: the application image for
 * the document root without a form, the element's custom editor if it defines one, or
 * otherwise its edit form.
 */
	public void setActiveForm(TreePath treePath)
	{

    rightPanel.setBackground(defaultBackgroundColor);
    rightPanel.setForeground(defaultForegroundColor);
    // Saved before the right component may be replaced, so the divider can be put back where it
    // was.
    int deviderlocation = getDividerLocation();
    AdapterElement adapterElement = (AdapterElement)treePath.getLastPathComponent();
    Element element = adapterElement.getElement();
    String customEditor = null;
    nl.quarara.xdom.Element defElement = element.getElementDefinition();
    // A DOM attribute that is absent reads as "", which the custom editor test below treats like
    // null.
    if (defElement != null) customEditor = defElement.getAttribute("custom_editor");
    FormEntry[] entrys;
    // The cases are tried in order. The document root shows the application image when it has no
    // form entries, even if it also names a custom editor. An element with any other match and
    // neither a custom editor nor a form leaves the right side unchanged. Because of
    // short-circuiting, entrys is only assigned for the root element.
    if (element.getNodeName().equals(definition.getDocRoot()) && ((entrys=Forms.getForm(element))==null || entrys.length == 0)) {
      title.setText("                  ");
      rightPanel.removeAll();
      title.setFont(headerFont);
      title.setText(definition.getAppName());
      title.setForeground(Color.white);
      rightPanel.add(title, BorderLayout.NORTH);
      rightPanel.setBackground(ibBackGround);
      rightPanel.add(imagePanel);
      // Only restored when a custom editor had taken the right side; otherwise the panel was
      // changed in place.
      if (getRightComponent()!=editView){
	      setRightComponent(editView);
				setDividerLocation(deviderlocation);
      }
      repaint();
    } else if (customEditor != null && !customEditor.equals("")){
      // The custom editor class must have a public constructor taking the xddom Element and must
      // be a Component. If loading, construction or the cast fails, editor stays null and the
      // right side is cleared.
      Component editor = null;
      try{
        Class cls = XMLEditor.class;
        Class editorClass = cls.getClassLoader().loadClass(customEditor);
        Constructor constructor = editorClass.getConstructor(new Class[]{Element.class});
        editor = (Component)constructor.newInstance(new Object[]{element});
      } catch (Exception ex){
        Log.error(ex.getMessage());
        if (Log.debug()) ex.printStackTrace();
      }
      setRightComponent(editor);
      setDividerLocation(deviderlocation);
      repaint();
    } else if (Forms.getForm(element)!=null){
      title.setText("                  ");
      rightPanel.removeAll();
      title.setFont(defaultFont);
      title.setForeground(defaultForegroundColor);
      // The node name becomes a readable heading, for example "order_line" shows as "ORDER LINE".
      title.setText(element.getNodeName().replace('_',' ').toUpperCase());
      rightPanel.add(title, BorderLayout.NORTH);
      // A new EditPanel is built for every selection, so it always reflects the current tree path.
      editPanel = new EditPanel(frame, treePath, this);
      rightPanel.add(editPanel);
      if (getRightComponent()!=editView){
	      setRightComponent(editView);
				setDividerLocation(deviderlocation);
      }
      repaint();
    }
	}

	/**
	 * Creates the tree view of the document, showing the icons of its nodes.
	 */
	private JTree createJTree()
	{

		// Kept in a field because the action handler fetches it later through
		// getDomToTreeModelAdapter to fire structure changes.
		treeModelAdapter = new DomToTreeModelAdapter (document);
		JTree jTree = new JTree (treeModelAdapter);
		jTree.addTreeSelectionListener((TreeSelectionListener)actionHandler);
		jTree.addMouseListener((MouseListener)actionHandler);
		// Wraps the default renderer so the look stays the same. A node that implements
		// NodeWithIcon and returns a non-null icon has that icon swapped in; other nodes keep the
		// default icon.
		final TreeCellRenderer oldRenderer = jTree.getCellRenderer();
		TreeCellRenderer newRenderer = new TreeCellRenderer()
		{
			public Component getTreeCellRendererComponent(JTree jTree, Object object, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
			{
				Component component = oldRenderer.getTreeCellRendererComponent(jTree, object, selected, expanded, leaf, row, hasFocus);
				if (component instanceof JLabel)
				{
					JLabel jLabel = (JLabel)component;
					Icon icon;
					if (object instanceof NodeWithIcon && (icon = ((NodeWithIcon)object).getIcon())!=null)
					{
						jLabel.setIcon(icon);
					}
				}
				return component;
			}
		};
		jTree.setCellRenderer(newRenderer);
		return jTree;
	}

	public String getResourceString(String key){
		// A missing key is logged and yields "" instead of an exception; found values are trimmed.
		String value = "";
		try{
	    value = _resourceBundle.getString(key).trim();
	  } catch (MissingResourceException e){
	    Log.info("Could not find key="+key+" in resourceBundel");
	  }
	  return value;
  }

  JPanel imagePanel;

  private String basepath;

  public String getDocumentFolderUrl(){
    // The folder path is the document path without its extension, computed once and cached.
    // "data/orders.xml" gives "data/orders". A path with no '.' makes lastIndexOf return -1, and
    // substring throws.
    if (basepath==null) basepath=documentURL.substring(0,documentURL.lastIndexOf('.'));
    return basepath;
  }

  public JTree getJTree(){
  	return tree;
  }

  // Returns the document path; a missing document is created with an empty root element.
  private String initializeAndGetPath(String docURL) throws Exception{

    // Backslashes become forward slashes, which java.io.File also accepts on Windows.
    docURL = docURL.replace('\\','/');
    File file = new File(docURL);
    if (file.exists()) return docURL;
    else try {
      // The ".xml" suffix is only added when the file has to be created, so "data/orders" becomes
      // "data/orders.xml". An existing path is returned exactly as given.
      if (!docURL.endsWith(".xml")) file = new File (docURL+= ".xml");
      file.createNewFile ();

      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      dbf.setValidating(false);

      DocumentBuilder db = dbf.newDocumentBuilder();

			// The new file holds one empty element named after the definition's document root, so
			// the parser has a valid document to read.
			String docbase = definition.getDocRoot();
      org.w3c.dom.Document doccopy;
      org.w3c.dom.Element elementcopy;

      doccopy= db.newDocument();

      elementcopy = doccopy.createElement(docbase);

      doccopy.appendChild(elementcopy);

      XMLHelper.writeDocumentToFile (doccopy, file);
    } catch (Exception e){
      Log.error ("Could not find nor create file "+docURL);
      // Rethrown after logging; the constructor then wraps it and construction stops.
      throw e;
    }
    // The returned path includes the added ".xml" suffix, so the parser and getDocumentFolderUrl
    // see the real file name.
    return file.getPath ();
  }

}
