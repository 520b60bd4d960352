/*
 * Contract for tree nodes that supply a Swing icon to display.
 */
package nl.quarara.smartdoc.windowhelp;

import javax.swing.Icon;

interface NodeWithIcon {

  public Icon getIcon();
}
