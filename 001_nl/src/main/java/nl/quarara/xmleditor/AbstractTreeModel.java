/*
 * Abstract base joining TreeModelSupport with Swing's TreeModel interface, for subclasses to
 * implement.
 */
package nl.quarara.xmleditor;

import javax.swing.tree.TreeModel;

public abstract class AbstractTreeModel extends TreeModelSupport implements
		TreeModel { 
}
