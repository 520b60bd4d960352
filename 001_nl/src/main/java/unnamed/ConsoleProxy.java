package unnamed;

import java.awt.Cursor;

/**
 * <p>Title: MultiThreadConsole</p>
 * <p>Description: Enables multi-threaded use of the system-output-window.
 * Just use setConsole(SmartAppBuilder obj) to select a output window. After
 * that use console.out(String msg) and console.setCursor(Cursor cursor) to add
 * messages to related output window. If console has not been set all is send to
 * the last output window.
 * </p>
 */

public class ConsoleProxy {
  /**
   * Inheritable, so threads started after setConsole write to their creator's window. Threads with
   * no value fall back to the builder set most recently.
   */
  private static InheritableThreadLocal out = new InheritableThreadLocal();
  private static SmartAppBuilder _builder;

  public static void setConsole(SmartAppBuilder builder) {
    out.set(builder);
    _builder = builder;
  }
  /**
   * The message is dropped if no console was ever set.
   */
  public static void out(String msg) {
    if (out.get() != null)
      ((SmartAppBuilder) out.get()).out(msg);
    else if (_builder != null) _builder.out(msg);
  }

  public static void setCursor(Cursor cursor) {
    if (out.get() != null)
      ((SmartAppBuilder) out.get()).setCursor(cursor);
    else if (_builder != null) _builder.setCursor(cursor);
  }
}
