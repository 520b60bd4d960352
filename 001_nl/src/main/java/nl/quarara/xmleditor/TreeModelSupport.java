/*
 * Holds the registered TreeModelListener objects and hands each TreeModelEvent its owner builds to
 * every one of them, in the order they were added. The four fire methods differ only in which
 * listener callback they call, and they share the one listener list.
 */
package nl.quarara.xmleditor;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import nl.quarara.jeelog.Log;

// Since this is not an explicit Swing TreeModel, we need
// to fire our own tree model events.
public class TreeModelSupport {

	/**
	 * Raw list of TreeModelListener; addTreeModelListener keeps null and duplicates out of it, so
	 * each listener gets a given event once.
	 */
	private List listenerList = new LinkedList();

	public void addTreeModelListener(TreeModelListener listener) {
		Log.debug("Added TreeModelListener" + listener);			
		if (listener != null && !listenerList.contains(listener)) {
			listenerList.add(listener);
			Log.debug(String.valueOf(listener));
		}
	}

	public void removeTreeModelListener(TreeModelListener listener) {
		Log.debug("Removed TreeModelListener" + listener);
					
		if (listener != null) {
			// Removing a listener that was never added leaves the list as it is.
			listenerList.remove(listener);
			Log.debug(String.valueOf(listener));
		}
	}

	public void fireTreeNodesChanged(TreeModelEvent e) {
		// The LinkedList iterator is fail-fast, so a listener that adds or removes listeners from
		// inside its callback makes the next step throw ConcurrentModificationException.
		Iterator it = listenerList.iterator();
		while (it.hasNext()) {
			TreeModelListener listener = (TreeModelListener) it.next();
			listener.treeNodesChanged(e);
		}
	}

	public void fireTreeNodesInserted(TreeModelEvent e) {
		Iterator it = listenerList.iterator();
		while (it.hasNext()) {
			TreeModelListener listener = (TreeModelListener) it.next();
			listener.treeNodesInserted(e);
		}
	}

	public void fireTreeNodesRemoved(TreeModelEvent e) {
		Iterator it = listenerList.iterator();
		while (it.hasNext()) {
			TreeModelListener listener = (TreeModelListener) it.next();
			listener.treeNodesRemoved(e);
		}
	}

	public void fireTreeStructureChanged(TreeModelEvent e) {
		Iterator it = listenerList.iterator();
		while (it.hasNext()) {
			TreeModelListener listener = (TreeModelListener) it.next();
			listener.treeStructureChanged(e);
		}
	}

}
