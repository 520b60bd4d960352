/*
 * Package-private contract for tree nodes supplying their own Swing icon.
 */
package nl.quarara.xmleditor;

import javax.swing.Icon;

interface NodeWithIcon 
{
    public Icon getIcon();
}
