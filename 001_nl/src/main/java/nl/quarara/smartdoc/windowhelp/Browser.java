package nl.quarara.smartdoc.windowhelp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import nl.quarara.jeelog.Log;
import nl.quarara.util.XMLHelper;
import nl.quarara.util.XPathHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Browser extends JFrame implements HyperlinkListener, ActionListener, TreeSelectionListener
{
  /**
   * One listener instance is shared by the factory and by every stylesheet transformer created
   * from it.
   */
  private ErrorListener errorlistener = new TransformationErrorListener();
  private static TransformerFactory tFactory=TransformerFactory.newInstance();
  private static Browser browser;
  private JButton backButton;
  private JButton nextButton;
  private JTextField urlField;
  private HTMLEditorKit htmlEditorKit; 
  private JEditorPane currentHtmlPane;
  private Transformer stylizerInst;
  private JTree tableOfContents;
  private Document smartdoc;
  /**
   * Panes shown before the current one, newest on top; the back button pops from here.
   */
  private Stack htmlPaneBackStack;
  /**
   * Panes left by going back; setPageContent and external links clear this stack, as a browser
   * drops its forward history.
   */
  private Stack htmlPaneNextStack;
  private JScrollPane scrollPane;
  private static final String icon_package="nl/quarara/smartdoc/windowhelp/images/";
  private static final String stylesheet="nl/quarara/smartdoc/windowhelp/style/main.xsl";
  private String currentPage;
  private ClassLoader classLoader=Browser.class.getClassLoader();
  /**
   * Maps id attribute values to section, panel, table, img and icon elements; initialise rebuilds
   * it after each load.
   */
  private HashMap ids;
  private SearchPanel searchPanel;
  /**
   * When true, the stylesheet is compiled once and then reused; when false, getStylizer recompiles
   * it on every transform.
   */
  private boolean cacheStylesheet=true;
  private boolean useProxy=false;
  private String smartDocXML;
  /**
   * Host-name prefixes compared with String.startsWith; hosts that match are loaded without the
   * proxy.
   */
  private String[] noProxyHosts={};
  private String proxyHost="";
  private int proxyPort=80;
  private JFrame parentFrame=null;
  /**
   * Window sizing is deferred to the first setVisible call; this flag keeps it from running twice.
   */
  private boolean initialized=false;

  public Browser(String smartDocXMLURL,JFrame parent) {
    super();
    parentFrame=parent;
    this.smartDocXML=smartDocXMLURL;
    instantiate();
  }
  public Browser(String smartDocXMLURL) {
    super();
    this.smartDocXML=smartDocXMLURL;
    instantiate();
  }
  

  /**
   * The document is loaded first because the contents tree and the search panel are built from
   * smartdoc. The buttons start disabled because both history stacks are empty. The factory is
   * configured before any call to getStylizer.
   */
  private void instantiate()
  {
    if (smartDocXML!=null) {
      loadXML(smartDocXML);
    }
    addWindowListener(new ExitListener(this));
    
    htmlPaneNextStack=new Stack();
    htmlPaneBackStack=new Stack();

    JPanel topPanel=new JPanel();
    
    backButton=new JIconButton(this,getIcon("left.gif",icon_package),"back","Go back to previous page");
    backButton.addActionListener(this);
    backButton.setEnabled(false);
    
    nextButton=new JIconButton(this,getIcon("right.gif",icon_package),"next","Go forward to nex page");
    nextButton.addActionListener(this);
    nextButton.setEnabled(false);
    
    topPanel.add(backButton);
    topPanel.add(nextButton);
    
    getContentPane().add(topPanel,BorderLayout.NORTH);

    JSplitPane splitPane=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    getContentPane().add(splitPane,BorderLayout.CENTER);
    
    JTabbedPane tabbedPane=new JTabbedPane(JTabbedPane.TOP);  
    splitPane.setLeftComponent(tabbedPane);

    tableOfContents=new TableOfContentsTree(smartdoc);
    tableOfContents.addTreeSelectionListener(this);

    JScrollPane TOCScrollPane=new JScrollPane(tableOfContents);
    tabbedPane.addTab(null,getIcon("book.gif",icon_package), TOCScrollPane);

    searchPanel=new SearchPanel(smartdoc);
    searchPanel.addTreeSelectionListener(this);
    tabbedPane.addTab(null,getIcon("find.gif",icon_package),searchPanel);
    
    try {
      tFactory=TransformerFactory.newInstance();
      tFactory.setURIResolver(new CustomURIResolver());
      tFactory.setErrorListener(errorlistener);
    }
    catch (Exception e) {
      Log.error(e);
    }
    
    htmlEditorKit=new CustomHTMLEditorKit(this);
    scrollPane=new JScrollPane();
    splitPane.setRightComponent(scrollPane);
      
    splitPane.setDividerLocation(150);
    // Because setVisible is overridden, this call already runs initialize, so the size, position,
    // title and icon are fixed when construction ends.
    setVisible(false);
  }
  /**
   * Copies the parent's title and icon only when none are set. Without a parent the window takes
   * 80% of the screen, offset by a tenth of that size: on a 1920x1080 screen, width 1536 and
   * height 864 at x=192, y=108. With a parent it takes the parent's size, capped at the screen
   * size minus 25, and sits 25 pixels right of and below the parent.
   */
  private void initialize() {
    if (getTitle().equals("") && parentFrame!=null) setTitle(parentFrame.getTitle()+" - Help");
    if (getIconImage()==null && parentFrame!=null) setIconImage(parentFrame.getIconImage());
    Dimension screenSize=getToolkit().getScreenSize();
    int height;
    int width;
    if (parentFrame==null) {
      width=(screenSize.width*8)/10;
      height=(screenSize.height*8)/10;
      setBounds(width/8,height/8,width,height);
    }
    else {
      width=parentFrame.getWidth();
      height=parentFrame.getHeight();
      if (width>screenSize.width-25) width=screenSize.width-25;
      if (height>screenSize.height-25) height=screenSize.height-25;
      setBounds(
        (int)parentFrame.getBounds().getX()+25, 
        (int)parentFrame.getBounds().getY()+25, 
        width, 
        height);
    }
    initialized=true;
  }
  /**
   * The settings are applied only while hyperlinkUpdate loads an external link, and only when
   * setUseProxy(true) has been called.
   */
  public void setProxy(String proxyHost,int proxyPort,String []noProxyForHostsStartingWith) {
    this.proxyHost=proxyHost;
    this.proxyPort=proxyPort;
    noProxyHosts=noProxyForHostsStartingWith;
  }
  public void setUseProxy(boolean use) {
    useProxy=use;
  }

  public void setCacheStyleSheet(boolean cache) {
    cacheStylesheet=cache;
  }

  public void reloadXML() {
    if (smartDocXML!=null) {
      loadXML(smartDocXML);
    }
  }
  
  /**
   * The argument is a class-loader resource path, not a URL. If parsing fails, the error is logged
   * and smartdoc keeps its earlier value; initialise then runs on that value.
   */
  public void loadXML(String smartDocXML) {
    this.smartDocXML=smartDocXML;
    if (smartDocXML!=null && !smartDocXML.equals("")) {
      try {
        DocumentBuilderFactory factory=XMLHelper.getDocumentBuilderFactory();
        factory.setValidating(false);
        DocumentBuilder builder=factory.newDocumentBuilder();
        smartdoc=builder.parse(classLoader.getResourceAsStream(smartDocXML));
      }
      catch(Exception e) {
        Log.error(e);
      }
    }
    initialise(smartdoc);
  }
  /**
   * If compilation fails, the error is logged and the earlier instance, or null, is returned. Each
   * new transformer gets the shared error listener and a class-path URI resolver.
   */
  private Transformer getStylizer() {
    if (!cacheStylesheet || stylizerInst==null) {
      try {
        InputStream stream=classLoader.getResourceAsStream(stylesheet);
        StreamSource xsl=new StreamSource(stream);
        stylizerInst=tFactory.newTransformer(xsl);
        stylizerInst.setErrorListener(errorlistener);
        stylizerInst.setURIResolver(new CustomURIResolver());
      }
      catch(Exception e) {
        Log.error(e);
      }
    }
    return stylizerInst;
  }
  private Element getElementById(String id) {
    return (Element)ids.get(id);
  }
  /**
   * Elements of the five page-related kinds that have no id are given one in the DOM itself, so
   * the stylesheet sees it too. The counter grows only for missing ids: the first such element
   * gets dbid0, the next dbid1. For a repeated id the first element is kept and later ones are
   * only logged.
   */
  private void initialise(Document document) {
    NodeList nodes;
    Element e;
    int i=0;
    String id;
    
    ids=new HashMap();
    
    nodes=document.getElementsByTagName("*");
    for (int x=0;x<nodes.getLength();x++) {
      if (nodes.item(x).getNodeType()==Node.ELEMENT_NODE) {
        e=(Element)nodes.item(x);
        if (e.getNodeName().equals("section") || 
            e.getNodeName().equals("panel") || 
            e.getNodeName().equals("table") || 
            e.getNodeName().equals("img") || 
            e.getNodeName().equals("icon")) {
            
            id=e.getAttribute("id");
            if (id.equals("")) {
              id="dbid"+i++;
              e.setAttribute("id",id);
            }
            if (ids.containsKey(id)) {
              Log.error("Duplicate id: "+id);
            }
            else {
              ids.put(id,e);
            }
          }
      }
    }
  }
  public void setIconImage(String url) {
    this.setIconImage(getImage(url));
  }
  public void openHelp() {
    setVisible(true);
  }

  public void setVisible(boolean visible) {
    if (!initialized) initialize();
    super.setVisible(visible);
  }

  /**
   * An unknown id gives null, which shows the main index.
   */
  public void setPage(String id) {
    Element element;

    element=getElementById(id);
    setPage(element);
  }
  /**
   * A panel shows as a panel page and a section as a section index. A table, img or icon shows its
   * enclosing panel; if that lookup gives null, transform returns its fallback page. Any other
   * element, or null, shows the main index.
   */
  public void setPage(Element element) {
    String nn;
    
    if (element!=null) {
      nn=element.getNodeName();
      if (nn.equals("panel")) setPageContent(transform(element,"smartdoc-panel"));
      else if (nn.equals("section")) setPageContent(transform(element,"smartdoc-section-index"));
      else if (nn.equals("table") || nn.equals("img") || nn.equals("icon")) {
        setPageContent(transform(XPathHelper.getNode(element,"ancestor::panel"),"smartdoc-panel"));
      }
      else setPageContent(transform(smartdoc.getDocumentElement(),"smartdoc-main-index"));
    }
    else setPageContent(transform(smartdoc.getDocumentElement(),"smartdoc-main-index"));
  }
  /**
   * Returns a JEditorPane showing the given element
   **/
  public JEditorPane getJEditorPane(Element e) {
    String h;
    JEditorPane htmlPane;

    // Unlike setPage, this leaves the history alone, and a table, img or icon element gets the
    // main index rather than its panel.
    if (e==null) h="<html><body><h1>Error: page = null!</h1></body></html>";
    else if (e.getNodeName().equals("panel")) h=transform(e,"smartdoc-panel");
    else if (e.getNodeName().equals("section")) h=transform(e,"smartdoc-section-index");
    else h=transform(e.getOwnerDocument().getDocumentElement(),"smartdoc-main-index");

    htmlPane=getNewHTMLPane();
    htmlPane.setText(h);

    return htmlPane;
  }
  /**
   * The current pane is pushed before it is replaced, so the back button is enabled from the
   * second page on. Opening a new page clears the forward history.
   */
  private void setPageContent(String html) { 
    if (currentHtmlPane!=null) {
      htmlPaneBackStack.push(currentHtmlPane);
    }
    currentHtmlPane=getNewHTMLPane();
    currentHtmlPane.setText(html);
    displayHTMLPane(currentHtmlPane);
    backButton.setEnabled(!htmlPaneBackStack.empty());
    nextButton.setEnabled(false);
    htmlPaneNextStack.clear();
  }

  /**
   * Each page gets its own pane, so the history stacks can hold panes that keep their content.
   * Creating a pane also makes the window visible, so every page load opens the help window.
   */
  private JEditorPane getNewHTMLPane() { 
    JEditorPane pane;

    pane=new JEditorPane();
    pane.setEditorKit(htmlEditorKit);
    pane.setEditable(false);
    pane.addHyperlinkListener(this);
    setVisible(true);
    return pane;
  }

  private void displayHTMLPane(JEditorPane pane) { 
    // Clearing the viewport first leaves the new pane as its only child.
    scrollPane.getViewport().removeAll();
    scrollPane.getViewport().add(pane);
  }
  
  public String transform(Node node) {
    return transform(getStylizer(),node,"");
  }
  public String transform(Transformer transformer, Node node) {
    return transform(transformer,node,"");
  }
  public String transform(Node node,String action) {
    return transform(getStylizer(),node,action);
  }
  /**
   * The action parameter is set again on every call because, with caching on, one transformer is
   * shared by all calls. If the node is null or the transform fails, the error is logged and the
   * default "No help available" page is returned.
   */
  public String transform(Transformer transformer,Node node,String action) {
    DOMSource source;
    StreamResult result;
    StringWriter writer;
    String txt="<html><header/><body><h2>No help available!</h2></body></html>";
    
    try {
      writer=new StringWriter();
      result=new StreamResult(writer);
      if (node!=null) {
        source=new DOMSource(node);
        transformer.setParameter("action",action);
        transformer.transform(source,result);
        txt=writer.toString();
      }
    }
    catch(Exception e) {
      Log.error(getClassName(e.getClass().getName())+": "+e.getMessage());
      e.printStackTrace();
    }  
    return txt;
  }

  /**
   * Pop can be called safely only because each button is disabled while its stack is empty. Going
   * back moves the current pane onto the next stack, so next is always enabled afterwards; going
   * forward is the mirror image.
   */
  public void actionPerformed(ActionEvent event) {
    String command=event.getActionCommand();
    if (command.equals("back")) {
      htmlPaneNextStack.push(currentHtmlPane);
      currentHtmlPane=(JEditorPane)htmlPaneBackStack.pop();
      scrollPane.getViewport().add(currentHtmlPane);
      setVisible(true);
      backButton.setEnabled(!htmlPaneBackStack.isEmpty());
      nextButton.setEnabled(true);
    } 
    else if (command.equals("next")) {
      htmlPaneBackStack.push(currentHtmlPane);
      currentHtmlPane=(JEditorPane)htmlPaneNextStack.pop();
      scrollPane.getViewport().add(currentHtmlPane);
      setVisible(true);
      backButton.setEnabled(true);
      nextButton.setEnabled(!htmlPaneNextStack.isEmpty());
    } 
  }

  /**
   * Only ACTIVATED events are handled. Any exception is logged as a dead link, and history is left
   * unchanged, because the new pane is pushed only after setPage returns.
   */
  public void hyperlinkUpdate(HyperlinkEvent event) {
    if (event.getEventType()==HyperlinkEvent.EventType.ACTIVATED) {
      String action;
      String description=event.getDescription();
      try { 
        if (description.startsWith("axe://")) {
          String query=getQueryString(description);
          ParameterMap params=new ParameterMap(query);
          action=params.getParameter("action");
          // An empty or missing action shows the main index.
          if (action.equals("") || action.equals("smartdoc_main_index")) {
            setPageContent(transform(smartdoc.getDocumentElement(),"smartdoc-main-index"));
          }
          else if (action.equals("smartdoc_id")) {
            String id=params.getParameter("id");
            Element result=null;
            NodeList nodes;
            // This searches every element's id attribute, not only the ids map, and takes the
            // first match in document order. An id that matches nothing leaves the page unchanged.
            nodes=smartdoc.getElementsByTagName("*");
            for (int x=0;x<nodes.getLength();x++) {
              Element candidate=(Element)nodes.item(x);
              if (candidate.getAttribute("id").equals(id)) {
                result=candidate;
                break;
              }
            }
            if (result!=null) setPage(result);
          }
        }
        else {
          URL url=event.getURL();
          String host=url.getHost();
          String protocol=url.getProtocol();
 
          Log.info("Link: "+url.toString());
          Log.info("Protocol: "+protocol);
          Log.info("Host:"+host+"!");
          
          // Clearing both selections means a later click on the same entry counts as a new
          // selection, so valueChanged fires again.
          tableOfContents.clearSelection();
          searchPanel.clearSelection();

          // The current values are saved so the finally block can put them back, or remove them if
          // they were unset.
          Properties prop=System.getProperties();
          String proxySet=prop.getProperty("proxySet");
          String proxyHost=prop.getProperty("proxyHost");
          String proxyPort=prop.getProperty("proxyPort");
          int z;

          // Starts from useProxy and stops at the first matching prefix. For example, with
          // prefixes {"intranet"} and host "intranet.example", use becomes false and proxySet is
          // set to "false".
          boolean use=useProxy;
          for (z=0;use && z<noProxyHosts.length;z++) { 
            use=!host.startsWith(noProxyHosts[z]);
          }

          if (!use) prop.setProperty("proxySet","false");
          else {
            prop.setProperty("proxySet","true");
            prop.setProperty("proxyHost",this.proxyHost);
            prop.setProperty("proxyPort",String.valueOf(this.proxyPort));
          }

          JEditorPane pane=getNewHTMLPane();
          // Opens the connection now, while the proxy properties above are set (JEditorPane would
          // otherwise connect in a background thread, after they are restored).
          ((AbstractDocument)pane.getDocument()).setAsynchronousLoadPriority(-1);
          try {
            pane.setPage(url);
          }
          finally {
            // restore the proxy properties as they were before loading the page
            if (proxySet==null) prop.remove("proxySet");
            else prop.setProperty("proxySet",proxySet);
            if (proxyHost==null)  prop.remove("proxyHost");
            else prop.setProperty("proxyHost",proxyHost);
            if (proxyPort==null) prop.remove("proxyPort");
            else prop.setProperty("proxyPort",proxyPort);
          }

          htmlPaneBackStack.push(currentHtmlPane);
          currentHtmlPane=pane;
          displayHTMLPane(currentHtmlPane);
          backButton.setEnabled(true);
          nextButton.setEnabled(false);
          htmlPaneNextStack.clear();
        }

      } 
      catch (Exception e) {
        Log.error("Dead link: "+description);
        Log.error(e.getMessage());
        e.printStackTrace();
      }
    } 
  }

  public String getQueryString(String string) {
    String query="";
    int qmi=string.indexOf("?");
    if (qmi>-1 && qmi+1<string.length()) {
      query=string.substring(qmi+1);
    }
    return query;
  }

  private void warnUser(String message) {
    JOptionPane.showMessageDialog(this,message,"Error",JOptionPane.ERROR_MESSAGE);
  }
  /**
   * Takes the text after the last dot: "java.lang.NullPointerException" gives
   * "NullPointerException", and a name with no dot is returned unchanged.
   */
  private static String getClassName(String path) {
    String classname="";
    int x;

    if ((x=path.lastIndexOf('.'))==-1)
      classname=path;
    else classname=path.substring(x+1);

    return classname;
  }
  public Icon getIcon(String _name,String _package) {
    return getImageIcon(_package+_name);
  }
  public Image getImage(String _name,String _package) {
    return getImage(_package+_name);
  }
  public Image getImage(String name) {
    Log.info(name);
    ImageIcon imageIcon=getImageIcon(name);
    return imageIcon==null ? null : imageIcon.getImage();
  }
  /**
   * Looks the name up through the system class loader, not the class's own loader. If it can't be
   * found, the constructor fails; the error is logged and null is returned, and getImage passes
   * that null on.
   */
  public ImageIcon getImageIcon(String name) {
    ImageIcon ii=null;
    try {
      ii=new ImageIcon(ClassLoader.getSystemResource(name));
    }
    catch (Exception e) {
      Log.error("Could not find image: "+name);
      Log.error(e);
    }
    return ii;
  }

  /**
   * Shared by the contents tree and the search panel. Deselection events are ignored. A
   * contents-tree node is an AdapterElement and maps straight to its element; any other node is
   * looked up in the search panel by its string value.
   */
  public void valueChanged(TreeSelectionEvent e) {
    Object object;
    if (!e.isAddedPath()) return;
    object=e.getPath().getLastPathComponent();
    if (object instanceof AdapterElement) {
      Element element=((AdapterElement)object).getElement();
      setPage(element);
    }
    else {
      Element item=searchPanel.getItem(String.valueOf(object));
      if (item!=null) {
        setPage(item);
      }
    } 
  }

  /**
   * Logs each problem with its location in the stylesheet; warnings go to the warn level.
   */
  class TransformationErrorListener implements ErrorListener
  {
    public void error(TransformerException e) {
      Log.error(e);
      Log.error("Stylizer error: "+e.getMessage()+" ["+e.getLocationAsString()+"] ");
    }
    public void fatalError(TransformerException e) {
      Log.error(e);
      Log.error("Stylizer FatalError: "+e.getMessage()+" ["+e.getLocationAsString()+"] ");
    }
    public void warning(TransformerException e) {
      Log.warn("Stylizer warning: "+e.getMessage()+" ["+e.getLocationAsString()+"] ");
    }
  }

  /**
   * A flat icon button; its action command ("back" or "next") is the string actionPerformed
   * dispatches on.
   */
  static class JIconButton extends JButton {
    final Browser browser;
    public JIconButton(Browser browser,Icon icon,String action,String toolTip) {
      super(icon);
      this.browser=browser;
      setActionCommand(action);
      setToolTipText(toolTip);
      setContentAreaFilled(false);
      setBorderPainted(false);
      setFocusPainted(false);
    }
  }
  /**
   * Closing only hides the frame, so openHelp can show it again with its history intact.
   */
  static class ExitListener extends WindowAdapter
  {
    final Browser browser;
    ExitListener(Browser browser)
    {
      this.browser=browser;
    }
    public void windowClosing(WindowEvent event)
    {
      event.getComponent().setVisible(false);
    }
  }
  /**
   * Each call wraps the default view factory, so img elements in every pane are drawn by
   * CustomImageView.
   */
  static class CustomHTMLEditorKit extends HTMLEditorKit
  {
    final Browser browser;
    CustomHTMLEditorKit(Browser browser)
    {
      this.browser=browser;
    }
    public ViewFactory getViewFactory()
    {
      return browser.new CustomViewFactory(super.getViewFactory());
    }
  }
  class CustomViewFactory implements ViewFactory
  {
    ViewFactory factory;

    public CustomViewFactory(ViewFactory _factory)
    {
      factory=_factory;
    }

    public View create(javax.swing.text.Element elem)
    {
      String nm=elem.getName();
      if (nm!=null && nm.equals("img"))
      {
        return new CustomImageView(elem);
      }
      // Every element other than img uses the default view.
      return factory.create(elem);
    }
  }

  /**
   * Splits a query on '&' and takes the key as the text before the first '='. Values are stored
   * raw and URL-decoded when read; a missing key reads as "". If a key repeats, the last value
   * wins. For example, "action=smartdoc_id&id=a%20b" gives getParameter("id") = "a b".
   */
  class ParameterMap {
    HashMap map=new HashMap();

    public ParameterMap(String query) {
      StringTokenizer params;
      String nameValue;
      String key,value;
      int x;

      params=new StringTokenizer(query,"&");
      while (params.hasMoreTokens()) {
        nameValue=params.nextToken();
        x=nameValue.indexOf('=');
        key=nameValue.substring(0,x);
        value="";
        if (x+1<nameValue.length()) value=nameValue.substring(x+1);
        map.put(key,value);
      }
    }
    public String getParameter(String name) {
      if (!map.containsKey(name)) return "";
      return URLDecoder.decode((String)map.get(name));
    }
  }

  /**
   * Resolves stylesheet references as class-path resource paths and ignores the base. Returning
   * null when a resource is missing lets the JAXP processor fall back to its own resolution.
   */
  class CustomURIResolver implements URIResolver {
    public ClassLoader classLoader=CustomURIResolver.class.getClassLoader();

    public CustomURIResolver() {
    }
    public Source resolve(String href, String base) throws TransformerException {
      InputStream stream=classLoader.getResourceAsStream(href);

      if (stream==null) {
        Log.error(href+" not found!");
        return null;
      }
      else {
        Log.info("Found: "+href);
        return new StreamSource(stream);
      }
    }
  } // End of class CustomURIResolver
}

// vim: ai:ts=2
