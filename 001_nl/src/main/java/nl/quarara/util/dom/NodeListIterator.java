package nl.quarara.util.dom;

import java.util.Iterator;

import org.w3c.dom.NodeList;

/**
 *  Utility class to iterate over a DOM NodeList
 *
 *  This is a simple implementation of the Iterator interface over a
 *  org.w3c.dom.NodeList
 */
public class NodeListIterator implements Iterator {
    private static final boolean DEBUG=false;

    /**
     * A null list is allowed: hasNext is then false and every accessor returns null.
     */
    private NodeList nodeList;
    /**
     * Points at the element next() returns. first() and last() move it onto the element they
     * return, so a following next() returns that element again.
     */
    private int index=0;


    /**
     * Constructor requires a NodeList object
     * @param aNodeList A org.w3c.dom.NodeList object
     */
    public NodeListIterator(NodeList aNodeList) {
      nodeList = aNodeList;
    }


    /**
     * Does the Iterator have more elements?
     * @return true if there are more elements
     */
    public boolean hasNext() {
      if ((nodeList!=null) &&
          (index<nodeList.getLength())
         )
        return (true);
      else
        return (false);
    }


    /**
     * Retrieves the first element in the collection and resets the index to the first element
     * @return an Object
     */
    public Object first() {
      Object o=null;
      if (nodeList!=null) {
        index=0;
        o = nodeList.item(index);
      }
      return(o);
    }


    /**
     * Retrieves the last element in the collection and resets the index to the last element
     * @return an Object
     */
    public Object last() {
      Object o=null;
      if (nodeList!=null) {
        index=nodeList.getLength()-1;
        o = nodeList.item(index);
      }
      return(o);
    }


    /**
     * Retrieves the next element in the collection and increments the index
     * @return an Object
     */
    public Object next() {
      // Past the end this returns null rather than throwing NoSuchElementException, so callers
      // must check hasNext or test for null.
      Object o=null;
      if (hasNext()) {
        o = nodeList.item(index);
        index+=1;
      }
      return(o);
    }


    /**
     * Removal is not supported; this method does nothing
     */
    public void remove() {
    }


    /**
     * Retrieves the previous element in the collection and decrements the index
     * @return an Object
     */
    public Object previous() {
      Object o=null;
      if (hasPrevious()) {
        // Stepping back before reading returns the element most recently given by next().
        index-=1;
        o = nodeList.item(index);
      }
      return(o);
    }


    /**
     * Does the Iterator have a previous element?
     * @return true if it has a previous element
     */
    public boolean hasPrevious() {
      if ((nodeList!=null) &&
          (index>0)
         )
        return (true);
      else
        return (false);
    }
}
