/*
 * Builds a Swing main frame entirely from a ResourceBundle: title, icon, optional splash, a menu
 * bar, a row of toolbars and a vertical split pane whose top and bottom halves callers fill with
 * setMainWindow and setBottomWindow. Each menu item and toolbar button is created from keys
 * derived from its token name and stored in abstractButtons. The enable and listener methods then
 * find buttons in that list by action command. Window size comes from the bundle or the screen,
 * and the window is shown at the end of construction unless windowAutoDisplay is false.
 */
package nl.quarara.gaf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class ApplicationWindow extends JFrame  {
private int windowHeight = 0;
private int windowWidth = 0;
private ResourceBundle resourceBundle;
private ActionListener actionListener;
private JPanel bottomJPanel;
private JPanel mainJPanel;
private JPanel innerJPanel;
private JPanel middleJPanel;
private JPanel outerJPanel;
private JLabel title;
/**
 * Every JMenuItem and JButton created for the menus and toolbars, in creation order. The enable
 * and listener methods search this list by action command.
 */
private Vector abstractButtons;
/**
 * Every JToolBar built from the toolbars key, searched by name in enableToolbar.
 */
private Vector jToolBars;
private ImageIconAdmin imageIconAdmin;
private JSplitPane verticalSplitPane;
private Splash splash;
private JMenuBar menuBar;
Component currentMainWindow;
private Component currentBottomWindow;
public ApplicationWindow(String ResouceID) {
   ResourceBundle resourceBundle = Resources.getResourceBundle(ResouceID);
   construct(resourceBundle);
}
public ApplicationWindow(ResourceBundle resourceBundle) { construct(resourceBundle); }
/**
 * Order matters: the bundle, image admin, button lists and action listener must exist before
 * createMainJPanel builds the menus and toolbars that use them. The size is computed only after
 * pack so it can replace the packed size.
 */
private void construct(final ResourceBundle resourceBundle) {
   this.resourceBundle = resourceBundle;
   String splashImage = getResourceString("splashScreenImage");
   if (!splashImage.equals("")) {
      // Unlike getResourceString, this direct lookup throws MissingResourceException when
      // imagePackage is absent, so a splash image requires that key.
      String imageFile = resourceBundle.getString("imagePackage")+splashImage;
      splash = new Splash(imageFile, this);
   }
   imageIconAdmin = new ImageIconAdmin(resourceBundle);
   abstractButtons = new java.util.Vector();
   jToolBars = new java.util.Vector();
   // Read once here, before any item is made, so every created menu item and button gets this
   // listener when it is non-null.
   actionListener = getActionListener();
   setIconImage( imageIconAdmin.getImage("windowIcon"));
   setTitle(getResourceString("windowTitle"));
   addWindowListener(new WindowAdapter()
   {public void windowClosing(WindowEvent e) {System.exit(0);}});
   getContentPane().add("Center", createMainJPanel());
   pack();
   Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
   // A missing or unparsable size yields 0 and falls back to the screen minus 40; e.g. a 1280x1024
   // screen with no keys gives 1240x984, placed at (20,20) by the centering below.
   if ((windowWidth = getResourceInt("windowWidth")) == 0) windowWidth = screenSize.width-40;
   if ((windowHeight = getResourceInt("windowHeight")) == 0) windowHeight = screenSize.height-40;
   // Larger configured sizes are clamped to the screen so the centering offsets never go negative.
   if (windowWidth > screenSize.width) windowWidth = screenSize.width;
   if (windowHeight > screenSize.height) windowHeight = screenSize.height;
   setLocation((screenSize.width-windowWidth)/2,(screenSize.height-windowHeight)/2);
   setSize(windowWidth,windowHeight);
   // Set again here because windowHeight was still 0 when the split pane was created; with a
   // height of 984 the divider lands at 964.
   verticalSplitPane.setDividerLocation(windowHeight-20);
   if (!getResourceString("windowAutoDisplay").equals("false"))
      display();
}
/**
 * Disposes the splash, if any, before showing the frame, so callers that set
 * windowAutoDisplay=false can replace the splash with the window once ready.
 */
public void display() {
   if (splash != null) splash.dispose();
   setVisible(true);
}
/**
 * Nesting: outer panel (menu bar North, border) holds middle panel (toolbars North) holds inner
 * panel holding the split pane. The split pane's top is mainJPanel and its bottom is bottomJPanel,
 * each a one-cell grid.
 */
private JPanel createMainJPanel() {
   outerJPanel = new JPanel(new BorderLayout());
   middleJPanel = new JPanel(new BorderLayout());
   innerJPanel = new JPanel(new BorderLayout());
   mainJPanel = new JPanel(new GridLayout(1,1));
   bottomJPanel = new JPanel(new GridLayout(1,1));
   verticalSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mainJPanel, bottomJPanel);
   verticalSplitPane.setDividerLocation(windowHeight-20);
   // Gives 90% of any resize to the main area and 10% to the bottom area.
   verticalSplitPane.setResizeWeight(0.90);
   innerJPanel.add(verticalSplitPane,"Center");
   middleJPanel.add("North",createJToolBars());
   middleJPanel.add("Center",innerJPanel);
   menuBar = createJMenuBar();
   outerJPanel.add("North",menuBar );
   outerJPanel.add("Center",middleJPanel);
   outerJPanel.setBorder(getBorder());
   return outerJPanel;
}
/**
 * Spacing of 5 pixels outside and inside a raised bevel.
 */
public Border getBorder() {
   EmptyBorder eb = new EmptyBorder(5,5,5,5);
   BevelBorder bb = new BevelBorder(BevelBorder.RAISED);
   CompoundBorder cb = new CompoundBorder(eb,bb);
   return new CompoundBorder(cb,eb);
}
public JMenuBar getJMenuBar() { return menuBar; }
/**
 * Places the menu bar in the outer panel's North slot rather than JFrame's own menu bar slot,
 * replacing any previous bar there.
 */
public void setJMenuBar(JMenuBar jMenuBar) {
   if (menuBar != null) outerJPanel.remove(menuBar);
   menuBar = jMenuBar;
   outerJPanel.add("North",menuBar );
}
/**
 * Returns null here, so items get no listener at creation unless a subclass overrides this.
 * Listeners can also be attached later with addActionListener.
 */
public ActionListener getActionListener() {
   ActionListener al = null;
   return al;
}
/**
 * Changes every button whose action command matches. A menu item and a toolbar button that share a
 * token name are therefore enabled or disabled together.
 */
public final void enableAction(String command, boolean enable) {
   Enumeration enumeration = abstractButtons.elements();
   AbstractButton ab;
   String actionCommand = null;
   while(enumeration.hasMoreElements()) {
      ab = (AbstractButton)enumeration.nextElement();
      actionCommand = ab.getActionCommand();
      if (actionCommand.equals(command))
         ab.setEnabled(enable);
   }
}
/**
 * Matches on the name given in createJToolBar, which is the token from the toolbars key.
 */
public final void enableToolbar(String toolbar, boolean enable) {
   Enumeration enumeration = jToolBars.elements();

   JToolBar tb;
   while(enumeration.hasMoreElements()) {
      tb = (JToolBar)enumeration.nextElement();
      if (tb.getName().equals(toolbar))
         tb.setEnabled(enable);
   }
}
/**
 * Acts only on buttons already in abstractButtons; all of them are created during construction.
 */
public final void addActionListener(ActionListener actionListener) {
   Enumeration enumeration = abstractButtons.elements();
   AbstractButton ab;
   while(enumeration.hasMoreElements()) {
     ab = (AbstractButton)enumeration.nextElement();
     ab.addActionListener(actionListener);
   }
}
public final void addActionListener(ActionListener actionListener, String command) {
   Enumeration enumeration = abstractButtons.elements();
   AbstractButton ab;
   while(enumeration.hasMoreElements()) {
     ab = (AbstractButton)enumeration.nextElement();
     if (ab.getActionCommand().equals(command)) ab.addActionListener(actionListener);
   }
}
public final void removeActionListener(ActionListener actionListener) {
   Enumeration enumeration = abstractButtons.elements();
   AbstractButton ab;
   while(enumeration.hasMoreElements()) {
     ab = (AbstractButton)enumeration.nextElement();
     ab.removeActionListener(actionListener);
   }
}
public final void removeActionListener(ActionListener actionListener, String command) {
   Enumeration enumeration = abstractButtons.elements();
   AbstractButton ab;
   while(enumeration.hasMoreElements()) {
     ab = (AbstractButton)enumeration.nextElement();
     if (ab.getActionCommand().equals(command))ab.removeActionListener(actionListener);
   }
}
   public Enumeration getAbstractButtons() {
      return abstractButtons.elements();
   }
/**
 * Swaps the component in the top half of the split pane. validate and paintAll force an immediate
 * layout and repaint after the swap.
 */
public final void setMainWindow(Component component) {
   if (currentMainWindow != null)
      mainJPanel.remove(currentMainWindow);
   mainJPanel.add("Center",component);
   outerJPanel.validate();
   outerJPanel.paintAll(outerJPanel.getGraphics());
   currentMainWindow = component;
}
   public final void clearMainWindow() {
      if (currentMainWindow != null)
         mainJPanel.remove(currentMainWindow);
      outerJPanel.paintAll(outerJPanel.getGraphics());
   }
   /**
    * Returns the size of the inner panel, which holds the whole split pane, so it includes the
    * bottom area too.
    */
   public final Dimension getMainWindowDimension() {
      return innerJPanel.getSize();
   }
public final void setBottomWindow(Component component) {
   if (currentBottomWindow != null)
      bottomJPanel.remove(currentBottomWindow);
   bottomJPanel.add("South",component);
   outerJPanel.validate();
   outerJPanel.paintAll(outerJPanel.getGraphics());
   currentBottomWindow = component;
}
   public JSplitPane getVerticalSplitPane() {
      return verticalSplitPane;
   }
/**
 * Moves the split divider to this pixel offset from the top.
 */
public void setMainWindowHeight(int Height) {
   verticalSplitPane.setDividerLocation(Height);

}
   public final void clearBottomWindow() {
      if (currentBottomWindow != null)
         bottomJPanel.remove(currentBottomWindow);
      outerJPanel.paintAll(outerJPanel.getGraphics());
   }
   public final Dimension getBottomWindowDimension() {
      return bottomJPanel.getSize();
 }
/**
 * The menubar key lists menu names separated by whitespace; each name is built by createJMenu, and
 * names that fail are skipped.
 */
private JMenuBar createJMenuBar() {
   JMenuBar mb = new JMenuBar();
   String menubar;
   // getResourceString returns "" rather than null for a missing key, so a missing key just yields
   // an empty menu bar.
   if ((menubar = getResourceString("menubar")) != null) {
      StringTokenizer tokenizer = new StringTokenizer(menubar);
      while(tokenizer.hasMoreTokens()) {
         JMenu m = createJMenu(tokenizer.nextToken());
         if (m != null) mb.add(m);
      }
      return mb;
   }
   return mb;
}
   /**
    * For a name like file, reads fileMenuLabel and the token list fileMenu. It returns null, after
    * printing the values it found, when either is empty.
    */
   private JMenu createJMenu(String menu) {
   JMenu jmn = null;
   String mnLabel = null;
   String mn = null;
   if (((mnLabel = getResourceString(menu+"MenuLabel")) != null) && (!mnLabel.equals("") )
         && ((mn = getResourceString(menu+"Menu")) != null) && (!mn.equals(""))) {
      jmn = new JMenu(mnLabel);
      StringTokenizer tokenizer = new StringTokenizer(mn);
      while(tokenizer.hasMoreTokens()) {
         String item = tokenizer.nextToken();
         if (item.equals("-")) jmn.addSeparator();
         else if (item.endsWith("Menu")) {
            JMenu sm = createJMenu(item.substring(0,item.length()-4));
            if (sm != null) jmn.add(sm);
         }else {
            JMenuItem mi = createJMenuItem(item);
            if (mi != null)
               jmn.add(mi);
         }
      }
      return jmn;
   }
   System.out.println("Problem encounter while creating menu "+menu+"\n\t Label: "+mnLabel+"\n\t items: "+mn);
   return jmn;
}
/**
 * These static flags are read from the bundle by the first createJMenuItem call in the JVM and are
 * then shared by every later window.
 */
private static boolean setMenuIcons = false;
private static boolean setMenuToolTipTexts = false;
private static boolean setMenuLabels = true;
private static boolean setMenuMnemonics = false;
private static boolean miInit = true;
/**
 * Uses the item token as the action command and looks up tokenLabel, tokenToolTipText and
 * tokenEnable, plus tokenMnemonic (first character) when enabled.
 */
private JMenuItem createJMenuItem(String item) {
   if (miInit) {
      setMenuIcons = (getResourceString("menubarSetIcons").equalsIgnoreCase("true"))?true:false;
      setMenuToolTipTexts = (getResourceString("menubarSetToolTipTexts").equalsIgnoreCase("true"))?true:false;
      setMenuLabels = (getResourceString("menubarSetLabels").equalsIgnoreCase("true"))?true:false;
      setMenuMnemonics = (getResourceString("menubarSetMnemonics").equalsIgnoreCase("true"))?true:false;
      miInit = false;
   }
   JMenuItem jmi = new JMenuItem();
   jmi.setActionCommand(item);
   if (setMenuLabels)
      jmi.setText(getResourceString(item+"Label"));
   if (setMenuToolTipTexts)
      jmi.setToolTipText(getResourceString(item+"ToolTipText"));
   if (setMenuIcons) {
      if(imageIconAdmin.getIcon(item) != null)
         jmi.setIcon(imageIconAdmin.getIcon(item));
   }
   if(actionListener != null)
      jmi.addActionListener(actionListener);
   // Only the value true (any case) enables the item; a missing Enable key leaves it disabled.
   jmi.setEnabled(getResourceString(item+"Enable").equalsIgnoreCase("true"));
   if ((setMenuMnemonics) && getResourceString(item+"Mnemonic").length() >0 )
     jmi.setMnemonic(getResourceString(item+"Mnemonic").charAt(0));
   abstractButtons.add(jmi);
   return jmi;
}
/**
 * Returns the single toolbar itself when exactly one was built. Otherwise it returns the
 * left-aligned panel, which is empty when none were.
 */
private Component createJToolBars() {
   JPanel toolbarPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
   JToolBar tb = null;
   String toolbars;
   if ((toolbars = getResourceString("toolbars")) != null) {
      StringTokenizer tokenizer = new StringTokenizer(toolbars);
      while(tokenizer.hasMoreTokens())
         if ((tb = createJToolBar(tokenizer.nextToken())) != null)
         toolbarPanel.add(tb);
   }
   // After the loop tb holds the last toolbar built. With one toolbar in the panel that is the
   // only one, so it is returned unwrapped.
   Component c = tb;
   if (toolbarPanel.getComponentCount() != 1) c = toolbarPanel;
   return c;
}
private JToolBar createJToolBar(String name) {
   JToolBar tb = new JToolBar();
   tb.setName(name);
   String toolbar;
   // Reads nameToolBar; a - token adds a separator. The toolbar is registered in jToolBars even
   // when that key is empty.
   if (!(toolbar = getResourceString(name +"ToolBar")).equals("")){
      StringTokenizer tokenizer = new StringTokenizer(toolbar);
      while(tokenizer.hasMoreTokens()) {
         String item = tokenizer.nextToken();
         if (item.equals("-")) tb.addSeparator();
         else {
            JButton jb = createJButton(item);
            if (jb != null)
               tb.add(jb);
         }
      }
   }
   jToolBars.add(tb);
   return tb;
}
private static boolean setToolBarIcons = false;
private static boolean setToolBarToolTipTexts = false;
private static boolean setToolBarLabels = true;
private static boolean setToolBarMnemonics = false;
private static boolean tbInit = true;
/**
 * Same key scheme and first-call static flag initialization as createJMenuItem, but driven by the
 * toolbarsSet flags.
 */
private JButton createJButton(String item) {
   if (tbInit) {
      setToolBarIcons = (getResourceString("toolbarsSetIcons").equalsIgnoreCase("true"))?true:false;
      setToolBarToolTipTexts = (getResourceString("toolbarsSetToolTipTexts").equalsIgnoreCase("true"))?true:false;
      setToolBarLabels = (getResourceString("toolbarsSetLabels").equalsIgnoreCase("true"))?true:false;
      setToolBarMnemonics = (getResourceString("toolbarsSetMnemonics").equalsIgnoreCase("true"))?true:false;
      tbInit = false;
   }
   JButton jb = new JButton();
   jb.setActionCommand(item);
   if (setToolBarLabels)
      jb.setText(getResourceString(item+"Label"));
   if (setToolBarToolTipTexts)
      jb.setToolTipText(getResourceString(item+"ToolTipText"));
   if (setToolBarIcons) {
      if(imageIconAdmin.getIcon(item) != null)
         jb.setIcon(imageIconAdmin.getIcon(item));
   }
   if(actionListener != null)
      jb.addActionListener(actionListener);
   jb.setEnabled(getResourceString(item+"Enable").equalsIgnoreCase("true"));
   if ((setToolBarMnemonics) && getResourceString(item+"Mnemonic").length() >0 )
     jb.setMnemonic(getResourceString(item+"Mnemonic").charAt(0));
   abstractButtons.add(jb);
   return jb;
}
     /**
      * Returns 0 for a missing, empty or non-numeric value. Callers treat 0 as use the default.
      */
     private int getResourceInt(String key) {
        int iValue = 0;
        String sValue;
        if (!(sValue = getResourceString(key)).equals("")) {
           try{iValue = Integer.parseInt(sValue);}
           catch (Exception e) {
              System.out.println("Could not convert to int: key="+key+" - value="+sValue);
           }
        }
        return iValue;
     }
     /**
      * Never returns null: a missing key is printed and yields "", and found values are trimmed.
      */
     private String getResourceString(String key) {
        String value = "";
        try {                  value = resourceBundle.getString(key).trim(); }
        catch(MissingResourceException e) {   System.out.println("Could not find key="+key+" in resourceBundel");
        }
       return value;
     }
}
