package host;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import nl.quarara.smartdoc.windowhelp.Browser;

/**
 * Example: opens the help document host/helpexample.xml (a class-path resource, or the one named by
 * the first argument) in the help browser, starting at its contents page. The Browser only hides
 * itself when closed; the example then ends the JVM.
 */
public class HelpExample
{
  public static void main(String[] args) {
    Browser browser=new Browser(args.length>0 ? args[0] : "host/helpexample.xml");
    browser.setTitle("Example help");
    browser.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent event) {
        System.exit(0);
      }
    });
    browser.setPage((String)null);
    browser.openHelp();
  }
}
