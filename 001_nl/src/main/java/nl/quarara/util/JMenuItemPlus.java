package nl.quarara.util;

import javax.swing.JMenuItem;
import javax.swing.tree.TreePath;

/**
 * Extends JMenuItem with a TreePath.
 *
 *
 */
public class JMenuItemPlus extends JMenuItem {
    /**
     * Stays null until set by the two-argument constructor or by addAdapterElement.
     */
    TreePath tp;

    /**
     * Constructor for JMenuItemPlus.
     */
    public JMenuItemPlus() {
        super();
    }

    /**
     * Constructor for JMenuItemPlus.
     * @param text
     */
    public JMenuItemPlus(String text){
        super(text);
    }

    /**
     * Constructor for JMenuItemPlus.
     * @param text
     * @param treepath
     */
    public JMenuItemPlus(String text, TreePath treepath){
        super(text);
        this.tp = treepath;
    }

    /**
     * Sets the tree path of this menu item.
     * @param treepath
     */
    public void addAdapterElement(TreePath treepath){
        // This replaces any earlier path; only one path is held.
        this.tp = treepath;
    }

    /**
     * Returns the tree path of this menu item.
     */
    public TreePath getTreePath(){
        return tp;
    }


}
