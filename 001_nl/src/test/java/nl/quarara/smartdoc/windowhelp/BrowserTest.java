/*
 * Drives the help Browser on the helpexample.xml help set through its Swing components: the
 * contents tree, the back and next buttons, the search panel, internal and external links, and the
 * colouring of listings. Every interaction runs on the event dispatch thread through onEdt.
 * Components are located by walking the container tree with find, so the tests depend only on the
 * component hierarchy. Page text is read from the editor pane's document, with whitespace around
 * line breaks collapsed before comparison. Each test keeps its Browser in the field so close can
 * dispose it.
 */
package nl.quarara.smartdoc.windowhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

/** The help browser on the example help host/helpexample.xml (which begins with a comment). */
public class BrowserTest {
  /**
   * Set by each test and disposed after it; stays null when a test fails before creating one.
   */
  private Browser browser;

  @After
  public void close() throws Exception {
    // Disposes on the EDT like every other Swing call here; the null check covers tests that
    // failed early.
    onEdt(() -> { if (browser != null) browser.dispose(); });
  }

  @Test
  public void contentsTreeOpensPagesAndHistoryMovesBackAndNext() throws Exception {
    onEdt(() -> {
      openExample();
      JTree toc = find(browser, TableOfContentsTree.class).get(0);
      // getRowCount is re-read on each pass and grows as rows expand, so nested rows further down
      // are expanded in the same loop.
      for (int row = 0; row < toc.getRowCount(); row++) toc.expandRow(row);
      assertEquals("[Example help, Getting started, Installing, Settings, Programming, Opening the help]",
          rows(toc).toString());

      // Row 0 is the root, whose page lists every topic title in tree order.
      toc.setSelectionRow(0);
      assertEquals("Example help\nGetting started\nInstalling\nSettings\nProgramming\nOpening the help", pageText());
      toc.setSelectionRow(2);
      assertTrue(pageText().startsWith("Installing\nUnpack the archive"));
      // The Installing page holds an image drawn by a CustomImageView; a non-null URL shows its
      // source was resolved.
      assertNotNull(imageView(page().getUI().getRootView(page())).getImageURL());
      toc.setSelectionRow(3);
      assertTrue(pageText().startsWith("Settings\nThe settings file"));

      // History now runs contents, Installing, Settings. Two backs reach the start, where back is
      // disabled, and two nexts return to Settings, where next is disabled.
      AbstractButton back = button("back");
      AbstractButton next = button("next");
      back.doClick();
      assertTrue(pageText().startsWith("Installing"));
      back.doClick();
      assertTrue(pageText().startsWith("Example help"));
      assertFalse(back.isEnabled());
      next.doClick();
      next.doClick();
      assertTrue(pageText().startsWith("Settings"));
      assertFalse(next.isEnabled());
    });
  }

  @Test
  public void searchListsMatchingPanelsAndOpensThem() throws Exception {
    onEdt(() -> {
      openExample();
      SearchPanel search = find(browser, SearchPanel.class).get(0);
      JTextField field = find(search, JTextField.class).get(0);
      field.setText("settings");
      // Calls keyReleased on every listener directly with a synthetic Enter event instead of
      // posting it to the event queue, so the results are in place on the next line.
      KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n');
      for (KeyListener listener : field.getKeyListeners()) listener.keyReleased(enter);

      JTree results = find(search, JTree.class).get(0);
      // Both the Installing and Settings panels contain the word settings, so both are listed; row
      // 1 is Settings.
      assertEquals("[Installing, Settings]", rows(results).toString());
      results.setSelectionRow(1);
      assertTrue(pageText().startsWith("Settings\nThe settings file"));
    });
  }

  @Test
  public void internalLinksMoveToTheirTargetAndListingsAreFormatted() throws Exception {
    onEdt(() -> {
      // Opens the install page with setPage rather than openHelp, so navigation here goes only
      // through links.
      browser = new Browser("host/helpexample.xml");
      browser.setPage("install");
      click("Settings");
      assertTrue(pageText().startsWith("Settings\nThe settings file"));
      // On the Settings page the listing text <settings> is shown in colour #7f0055 and bold.
      assertMarkup("<settings>", "#7f0055", true);

      click("Contents");
      assertTrue(pageText().startsWith("Example help\nGetting started"));
      // This page holds a Java listing: new is bold #7f0055, while the string literal (#2a00ff)
      // and the line comment (#3f7f5f) are not bold.
      click("Opening the help");
      assertMarkup("new", "#7f0055", true);
      assertMarkup("\"host/helpexample.xml\"", "#2a00ff", false);
      assertMarkup("// one window per application", "#3f7f5f", false);
    });
  }

  @Test
  public void externalLinksGoDirectUnlessTheSetProxyIsUsed() throws Exception {
    // Port 0 lets the system pick a free port; the handler records each request URI and answers
    // with one fixed HTML page.
    HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
    List<String> requests = new ArrayList<String>();
    server.createContext("/", exchange -> {
      requests.add(exchange.getRequestURI().toString());
      byte[] page = "<html><body>External page</body></html>".getBytes("UTF-8");
      exchange.getResponseHeaders().set("Content-Type", "text/html");
      exchange.sendResponseHeaders(200, page.length);
      exchange.getResponseBody().write(page);
      exchange.close();
    });
    server.start();
    try {
      int port = server.getAddress().getPort();
      onEdt(() -> { browser = new Browser("host/helpexample.xml"); browser.setPage("install"); });
      // Addressed by host name with no proxy set, so the server sees only the path /direct.html.
      openExternal("http://" + InetAddress.getLocalHost().getHostName() + ":" + port + "/direct.html");
      assertTrue(button("back").isEnabled());
      // The proxy points at the same local server. The .invalid domain is reserved and never
      // resolves, so the second page can only arrive through the proxy.
      browser.setProxy("127.0.0.1", port, new String[0]);
      browser.setUseProxy(true);
      openExternal("http://help.invalid/proxied.html");
      // A bare path marks the direct request; an absolute URL marks the request sent through the
      // proxy.
      assertEquals("[/direct.html, http://help.invalid/proxied.html]", requests.toString());
    } finally {
      server.stop(0);
    }
  }

  /**
   * Fires the activation on the EDT, then polls from the test thread every 100 ms for up to about
   * ten seconds, since the page may arrive after the event returns; sleeping on the EDT would
   * block it.
   */
  private void openExternal(String url) throws Exception {
    onEdt(() -> {
      try {
        page().fireHyperlinkUpdate(new HyperlinkEvent(page(), HyperlinkEvent.EventType.ACTIVATED, new URL(url), url));
      } catch (MalformedURLException e) {
        throw new IllegalArgumentException(e);
      }
    });
    // A one-element array lets the lambda store the text, as lambdas can capture only effectively
    // final locals.
    String[] text = new String[1];
    for (int wait = 0; wait < 100 && !"External page".equals(text[0]); wait++) {
      Thread.sleep(100);
      onEdt(() -> text[0] = pageText());
    }
    // The url is the failure message, naming which load did not arrive in time.
    assertEquals(url, "External page", text[0]);
  }

  private void openExample() {
    browser = new Browser("host/helpexample.xml");
    browser.openHelp();
  }

  /** The text at the first occurrence of code has the font colour and boldness. */
  private void assertMarkup(String code, String color, boolean bold) {
    // Offsets in the document's plain text match document offsets, so the first occurrence of code
    // leads getCharacterElement to the run that holds it.
    HTMLDocument doc = (HTMLDocument) page().getDocument();
    int offset = text(doc).indexOf(code);
    assertTrue(code, offset > -1);
    AttributeSet attributes = doc.getCharacterElement(offset).getAttributes();
    // The FONT attribute is a nested AttributeSet whose COLOR string is compared; bold means a B
    // tag is defined on the same run.
    AttributeSet font = (AttributeSet) attributes.getAttribute(HTML.Tag.FONT);
    assertEquals(code, color, font.getAttribute(HTML.Attribute.COLOR));
    assertEquals(code, bold, attributes.isDefined(HTML.Tag.B));
  }

  /** Activates the link with this text on the current page, as a click does. */
  private void click(String linkText) {
    JEditorPane pane = page();
    HTMLDocument doc = (HTMLDocument) pane.getDocument();
    // Compares the text span of every A element with linkText. The event carries only the href as
    // its description with a null URL, so the Browser has to resolve the target from that string.
    for (HTMLDocument.Iterator it = doc.getIterator(HTML.Tag.A); it.isValid(); it.next()) {
      if (text(doc).substring(it.getStartOffset(), it.getEndOffset()).equals(linkText)) {
        String href = (String) it.getAttributes().getAttribute(HTML.Attribute.HREF);
        pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, href));
        return;
      }
    }
    throw new AssertionError("no link " + linkText + " on " + pageText());
  }

  /**
   * Depth-first search of the view tree; returns the first CustomImageView found, or null when
   * there is none.
   */
  private static CustomImageView imageView(View view) {
    if (view instanceof CustomImageView) return (CustomImageView) view;
    for (int i = 0; i < view.getViewCount(); i++) {
      CustomImageView found = imageView(view.getView(i));
      if (found != null) return found;
    }
    return null;
  }

  private JEditorPane page() {
    return find(browser, JEditorPane.class).get(0);
  }

  private String pageText() {
    // Trims the text and collapses each line break and the whitespace around it to one \n, so HTML
    // indentation and blank lines do not affect comparisons.
    return text(page().getDocument()).trim().replaceAll("\\s*\n\\s*", "\n");
  }

  private static String text(Document doc) {
    try {
      return doc.getText(0, doc.getLength());
    } catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Buttons are matched by action command, not by label or icon.
   */
  private AbstractButton button(String command) {
    for (AbstractButton button : find(browser, AbstractButton.class)) {
      if (command.equals(button.getActionCommand())) return button;
    }
    throw new AssertionError("no button " + command);
  }

  private static List<String> rows(JTree tree) {
    List<String> rows = new ArrayList<String>();
    // Each row is recorded as the toString of its last path component.
    for (int row = 0; row < tree.getRowCount(); row++) rows.add(String.valueOf(tree.getPathForRow(row).getLastPathComponent()));
    return rows;
  }

  /**
   * Recursive depth-first search in child order over the whole hierarchy, so get(0) in callers
   * takes the first match in that order.
   */
  private static <T> List<T> find(Container container, Class<T> type) {
    List<T> found = new ArrayList<T>();
    for (Component component : container.getComponents()) {
      if (type.isInstance(component)) found.add(type.cast(component));
      if (component instanceof Container) found.addAll(find((Container) component, type));
    }
    return found;
  }

  /**
   * invokeAndWait wraps whatever the runnable throws in InvocationTargetException. Unwrapping
   * rethrows assertion errors and exceptions unchanged, so JUnit reports the real failure.
   */
  private static void onEdt(Runnable runnable) throws Exception {
    try {
      SwingUtilities.invokeAndWait(runnable);
    } catch (InvocationTargetException e) {
      if (e.getCause() instanceof Error) throw (Error) e.getCause();
      throw (Exception) e.getCause();
    }
  }
}
