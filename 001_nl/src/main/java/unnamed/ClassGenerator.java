/*
 * Generates the classes for one BusinessObject element of the model into the target directory held
 * by SmartAppBuilder. It reports the start and the outcome through ConsoleProxy and shows a wait
 * cursor while it works.
 */
package unnamed;

import java.awt.Cursor;
import java.io.File;

import nl.quarara.jsql.SQLClassGenerator;
import nl.quarara.xddom.Element;

public class ClassGenerator {

  final static Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
  final static Cursor WAIT_CURSOR = new Cursor(Cursor.WAIT_CURSOR);

  public static void generateClass(Element el) {
    ConsoleProxy.out("\nStart generating BusinessObject " + el.getAttribute("name") + " and related classes ...");
    ConsoleProxy.setCursor(WAIT_CURSOR);
    File target = SmartAppBuilder.getTarget();
    boolean success = false;
    // Any other element name skips generation, so success stays false and the error message is
    // printed.
    if (el.getNodeName().equals("BusinessObject"))
      success = new SQLClassGenerator(el.getOwnerDocument(), target).createClass(el);
    ConsoleProxy.setCursor(DEFAULT_CURSOR);
    if (success)
      ConsoleProxy.out("Finished generating BusinessObject " + el.getAttribute("name") + " and related classes! For details see \"System out\" and \"System error\"!");
    else
      ConsoleProxy.out("Errors occurred while generating BusinessObject " + el.getAttribute("name") + " and related classes! See \"System out\" and \"System error\" for details!");
  }

  /**
   * The element is not consulted: the result only reflects whether getTarget finds an existing
   * directory.
   */
  public static boolean validTarget(Element el) {
    if (SmartAppBuilder.getTarget() != null)
      return true;
    else
      return false;
  }
}
