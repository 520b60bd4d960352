/*
 * Runs the licence programs end to end against a temporary user.home. Programs that end in
 * System.exit are forked through DialogDriver, which answers each dialog and returns the printed
 * output followed by the exit status. The login dialog and the plain mains run in this JVM, with
 * Swing work on the event thread and System.out captured. No valid code exists, so each path ends
 * at the invalid-licence text.
 */
package nl.quarara.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nl.quarara.license.locking.LoginDialog;
import nl.quarara.license.samples.MyAppProductInformation;
import nl.quarara.license.samples.SystemInfo;
import nl.quarara.license.samples.TestCorrectlySignedLicenseClass;

/**
 * The licence programs started from the command line. Those that end in
 * System.exit run in a JVM of their own through DialogDriver, under Xvfb.
 */
public class LicenseProgramsTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private final String invalid = ResourceBundle.getBundle("License").getString("98");

	@Before
	public void setHome() {
		System.setProperty("user.home", home.getRoot().getPath());
	}

	@Test
	public void entryDialogStoresACodeThatTheDisplayRefuses() throws Exception {
		// The driver types the code into the empty field and presses the first button. The printed
		// line lists the field text and label texts in component order.
		String entry = DialogDriver.fork(home.getRoot(), "99999999999999999",
				"nl.quarara.license.ui.LicenseEntryDialog", "nl.quarara.license.products.EBilling");
		assertTrue(entry, entry.contains("DIALOG Enter license code: 99999999999999999|License code|Product|EBL|"));
		assertTrue(entry, entry.endsWith("EXIT 0"));
		// The forked process got this home through -Duser.home, so its stored code is read back
		// here from the same file.
		assertEquals("99999999999999999", new LicenseContainer("EBL").getLicenseCode());

		// With empty text the driver only presses the first button of each dialog the display
		// shows.
		String display = DialogDriver.fork(home.getRoot(), "",
				"nl.quarara.license.ui.LicenseInformationDisplay", "nl.quarara.license.products.EBilling");
		assertTrue(display, display.contains("Error: " + invalid));
		assertTrue(display, display.endsWith("EXIT 0"));
	}

	@Test
	public void loginDialogSignsOnThroughTheCheckerAndKeepsTheCode() throws Exception {
		// A stored EMIS code makes the sign-on reach the validity check, which fails with the
		// invalid message instead of the no-licence one.
		new LicenseContainer("EMIS").setLicenseCode("ABCDEFGHJKLMNPQRSTVX");
		// The dialog is modal, so setVisible blocks. invokeLater keeps the test thread free to
		// find the dialog.
		SwingUtilities.invokeLater(() -> new LoginDialog(null, true, new MyAppProductInformation()).setVisible(true));
		JDialog login = (JDialog) DialogDriver.waitForDialog("Test userlocking");
		SwingUtilities.invokeLater(() -> {
			((JTextField) login.getContentPane().getComponent(0)).setText("anna");
			DialogDriver.button(login, "Sign on").doClick();
		});
		Dialog error = DialogDriver.waitForDialog(ResourceBundle.getBundle("License").getString("ErrorDialogTitle"));
		// invokeAndWait runs the inspection and clicks on the event thread and finishes them
		// before the final assertion.
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(DialogDriver.components(error).stream()
					.anyMatch(c -> c instanceof JLabel && invalid.equals(((JLabel) c).getText())));
			DialogDriver.button(error, UIManager.getString("OptionPane.okButtonText")).doClick();
			login.dispose();
		});
		// The failed sign-on leaves the stored code in place.
		assertEquals("ABCDEFGHJKLMNPQRSTVX", new LicenseContainer("EMIS").getLicenseCode());
	}

	@Test
	public void samplesRunBehindTheCheck() throws Exception {
		String myApp = DialogDriver.fork(home.getRoot(), "ABCDEFGHJKLMNPQRSTVX", "nl.quarara.license.samples.MyApp");
		assertTrue(myApp, myApp.contains("Product|EMIS|"));
		assertTrue(myApp, myApp.contains("Error: " + invalid));

		// System.out is swapped for a buffer and restored in finally, even if one of the mains
		// throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			ProductCatalog.main(new String[0]);
			SystemInfo.main(new String[0]);
			TestCorrectlySignedLicenseClass.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		assertTrue(text, text.contains("classname = nl.quarara.license.products.ETransaction"));
		assertTrue(text, text.contains("java.vm.version = " + System.getProperty("java.vm.version")));
		assertTrue(text, text.contains("Class nl.quarara.license.LicenseChecker is not signed!"));
	}
}
