/*
 * A Swing panel that searches a DOM document for a phrase and lists the matching panel or section
 * elements as a flat JTree. Pressing Enter in the text field runs the search and rebuilds both the
 * result tree and the key-to-element map. Listeners registered beforehand are attached to each new
 * tree. Callers use getItem to turn a selected key back into its element.
 */
package nl.quarara.smartdoc.windowhelp;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;

import nl.quarara.util.IconAdmin;
import nl.quarara.util.XPathHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SearchPanel extends JPanel implements KeyListener {
  private Document document;
  private JTextField searchField;
  private JTree resultTree;
  private IconAdmin iconAdmin;
  private JScrollPane scrollPane;
  private ArrayList listeners = new ArrayList();

  /**
   * Maps each label shown in the result tree to its matched node; rebuilt on every search.
   */
  HashMap items = new HashMap();
  
  
  public SearchPanel(Document document) {
    super(new BorderLayout());
    this.document = document;
    JPanel topFinderPanel = new JPanel(new BorderLayout());
    topFinderPanel.add(new JLabel("find: "), BorderLayout.WEST);
    searchField = new JTextField("");
    searchField.addKeyListener(this);
    topFinderPanel.add(searchField, BorderLayout.CENTER);
    this.add(topFinderPanel, BorderLayout.NORTH);
    
    scrollPane = new JScrollPane();
    this.add(scrollPane, BorderLayout.CENTER);
        
  }
  
  /**
   * Does nothing until the first search has created a result tree.
   */
  public void clearSelection() {
    if (resultTree!=null) resultTree.clearSelection();   
  }
  
  public void addTreeSelectionListener(TreeSelectionListener listener) {
    listeners.add(listener);
  }

  
  public void setIconAdmin(IconAdmin _iconAdmin) {
    this.iconAdmin = _iconAdmin;
  }
  
  public void keyPressed(KeyEvent e) {
  
  }  
  
  /**
   * Only Enter triggers a search, and a blank or whitespace-only query leaves the current results
   * unchanged.
   */
  public void keyReleased(KeyEvent e) {
    if (e.getKeyCode()!=KeyEvent.VK_ENTER) return;
    String searchS = searchField.getText().trim();
    if (searchS.equals("")) return;
    ArrayList list = new ArrayList();
 
    
    // A case-sensitive title match adds the nearest panel ancestor, or the nearest section
    // ancestor when there is no panel; titles with neither are ignored.
    NodeList nl1 = document.getElementsByTagName("title");
    for (int x = 0; x<nl1.getLength(); x++) {
      if (XPathHelper.getString(nl1.item(x), "text()").indexOf(searchS)!=-1) {
        Node panel = XPathHelper.getNode(nl1.item(x), "ancestor::panel");
        if (panel!=null) list.add(panel); else {
          Node section = XPathHelper.getNode(nl1.item(x), "ancestor::section");
          if (section!=null) list.add(section);
        }
        
      }    
    }
    
    nl1 = document.getElementsByTagName("panel");
    for (int x = 0; x<nl1.getLength(); x++) {
      // Panels already matched by title are skipped, so a panel matching on both its title and its
      // body is listed once.
      if (list.contains(nl1.item(x))) continue;
      String[] bodys = XPathHelper.getStringArray(nl1.item(x), "descendant::body//text()");
      for (int y = 0; y<bodys.length; y++) {
        if (bodys[y].indexOf(searchS)!=-1) { 
          list.add(nl1.item(x));
          break;
        }
      }
    }          
      
    items.clear();
    
    String[] keys = new String[list.size()];
    for (int x = 0; x<list.size(); x++) {
      String title = XPathHelper.getString((Node)list.get(x), "title/text()");
      String key = title;
      // Duplicate titles get a numeric suffix so that each key is unique: three hits titled
      // "Intro" become "Intro", "Intro (2)" and "Intro (3)".
      for (int n = 2; items.containsKey(key); n++) key = title + " (" + n + ")";
      keys[x] = key;
      items.put(keys[x], list.get(x));  
    }
    
    
    // A new tree is built for each search, so listeners must be re-added to it below.
    resultTree = new JTree(keys);
  
    for (int x = 0; x<listeners.size(); x++) {
      resultTree.addTreeSelectionListener((TreeSelectionListener)listeners.get(x));
    }    
    
    scrollPane.getViewport().removeAll();  
    scrollPane.getViewport().add(resultTree);
  }
  
    
  public void keyTyped(KeyEvent e) {
  }
  
  /**
   * Returns null for a key not produced by the latest search.
   */
  public Element getItem(String key) {
    return (Element)items.get(key);
  }
}
