/*
 * Covers several small Swing helpers: LimitedTextField, JTextAreaOutputStream, IconAdmin and
 * ImageIconAdmin, ApplicationWindow without toolbars, and the Resources bundle cache. Labels and
 * NoToolbars are in-code ResourceBundles that tests pass directly or load by binary class name.
 * The icon test writes a real PNG beside the compiled test class and deletes it afterwards.
 */
package nl.quarara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.Test;

public class SwingHelpersTest {

	/**
	 * imagePackage and wideImage are the entries ImageIconAdmin needs to locate the wide icon in
	 * the icon test.
	 */
	public static class Labels extends ListResourceBundle {
		protected Object[][] getContents() {
			return new Object[][] { { "open", "Open file" }, { "imagePackage", "nl/quarara/util/" }, { "wideImage", "iconadmin-wide.png" } };
		}
	}

	@Test
	public void limitedTextFieldHoldsAtMostItsMaximum() throws Exception {
		LimitedTextField field = new LimitedTextField(5);
		field.setText("abc");
		// Inserting def after abc would give six characters, over the maximum of five, so the
		// insert is refused; de gives exactly five and is accepted.
		field.getDocument().insertString(3, "def", null);
		assertEquals("abc", field.getText());
		field.getDocument().insertString(3, "de", null);
		assertEquals("abcde", field.getText());
		// Seven characters exceed the limit, so the replacement leaves the field empty; the limit
		// does not set the visible column count, which stays 0.
		field.setText("toolong");
		assertEquals("", field.getText());
		assertEquals(0, field.getColumns());
	}

	@Test
	public void textAreaOutputStreamAppendsPrintedText() {
		JTextArea area = new JTextArea();
		new JScrollPane(area);
		PrintStream ps = new PrintStream(new JTextAreaOutputStream(area), true);
		ps.print("line 1\n");
		// print adds no line break, so 42 follows the first line directly.
		ps.print(42);
		assertEquals("line 1\n42", area.getText());
	}

	@Test
	public void textAreaOutputStreamDecodesMultiByteCharacters() throws Exception {
		JTextArea area = new JTextArea();
		new JScrollPane(area);
		// The accented e and the euro sign can take several bytes each; writing them in one call
		// must give the same text as decoding the bytes in one piece.
		byte[] bytes = "caf\u00e9 \u20ac".getBytes(Charset.defaultCharset());
		new JTextAreaOutputStream(area).write(bytes);
		assertEquals(new String(bytes, Charset.defaultCharset()), area.getText());
	}

	@Test
	public void iconAdminLoadsScalesAndCaches() throws Exception {
		// a 40 x 20 image where the system class loader finds it: next to this class
		File dir = new File(SwingHelpersTest.class.getResource("SwingHelpersTest.class").toURI()).getParentFile();
		File png = new File(dir, "iconadmin-wide.png");
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		try {
			Hashtable table = new Hashtable();
			table.put("wide", "iconadmin-wide.png");
			IconAdmin admin = new IconAdmin("nl/quarara/util/", table);
			// Scaled to height 10, the image keeps its 2:1 ratio, giving width 20; -1 lets the
			// width follow the height.
			ImageIcon icon = admin.getImageIcon("wide", 10, -1);
			assertEquals(10, icon.getIconHeight());
			assertEquals(20, icon.getIconWidth());
			// getIcon with the same key and sizes returns the cached ImageIcon instance.
			assertSame(icon, admin.getIcon("wide", 10, -1));
			assertNull(admin.getImageIcon("missing", 10, -1));
			// an admin whose table does not name the image does not get the other admin's icon
			assertNull(new IconAdmin("nl/quarara/util/", new Hashtable()).getImageIcon("wide", 10, -1));
			// gaf.ImageIconAdmin at its default height 18, as ApplicationWindow asks for menu icons
			Icon gaf = new nl.quarara.gaf.ImageIconAdmin(new Labels()).getIcon("wide");
			// The same 2:1 ratio gives width 36 at that height.
			assertEquals(36, gaf.getIconWidth());
			assertEquals(18, gaf.getIconHeight());
		} finally {
			png.delete();
		}
	}

	public static class NoToolbars extends ListResourceBundle {
		protected Object[][] getContents() {
			return new Object[][] { { "windowTitle", "plain" }, { "windowAutoDisplay", "false" } };
		}
	}

	@Test
	public void applicationWindowWithoutToolbars() {
		// The bundle names no toolbars, yet construction must succeed and take the title from
		// windowTitle.
		nl.quarara.gaf.ApplicationWindow window = new nl.quarara.gaf.ApplicationWindow(new NoToolbars());
		assertEquals("plain", window.getTitle());
		window.dispose();
	}

	@Test
	public void resourcesCachesBundlesAndGivesNullForMissing() {
		// Bundles are named by binary class name, with $ before the nested class.
		ResourceBundle bundle = Resources.getResourceBundle("nl.quarara.util.SwingHelpersTest$Labels");
		assertEquals("Open file", bundle.getString("open"));
		assertSame(bundle, Resources.getResourceBundle("nl.quarara.util.SwingHelpersTest$Labels"));
		// A missing bundle gives null instead of a MissingResourceException.
		assertNull(Resources.getResourceBundle("nl.quarara.util.NoSuchBundle"));
	}
}
