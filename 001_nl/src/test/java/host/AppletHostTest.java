/*
 * Drives the licence administrator applet inside AppletHost against a WebHost started on a free
 * port, with user.home moved to a temporary folder so that the stored licence file lands there.
 * The first test clicks through the applet on the Swing event thread and reads its private widgets
 * by reflection. The second starts AppletHost in a separate JVM in network mode and checks from
 * the ClassServer's printed requests that the applet classes were loaded over the network.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nl.quarara.license.DialogDriver;
import nl.quarara.license.LicenseContainer;
import nl.quarara.license.NoLicenseException;
import nl.quarara.license.ui.LicenseAdministratorApplet;
import nl.quarara.util.networkclassloader.ClassServer;

/**
 * The licence applets in the applet host, against the web host on a free loopback port whose
 * servlet keeps the licence file in a temporary user.home (the applets in this JVM; the network
 * mode in a JVM of its own, which names classloader.example by host/classloader.hosts). Run under xvfb-run -a.
 */
public class AppletHostTest {

	/**
	 * Class-level rule: one temporary folder serves as user.home for every test in the class, so
	 * licence codes stored by one test remain visible to the next.
	 */
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	private static String userHome;
	private static Server server;
	private static String page;
	private final ResourceBundle texts = ResourceBundle.getBundle("License");

	@BeforeClass
	public static void startHost() throws Exception {
		userHome = System.getProperty("user.home");
		// user.home is switched before the host starts, so the servlet reads and writes the
		// licence file under the temporary folder; stopHost puts the old value back.
		System.setProperty("user.home", home.getRoot().getPath());
		// Port 0 lets the server pick any free port, and WebHost.port reads back the one it got.
		server = WebHost.start(0);
		page = "http://127.0.0.1:" + WebHost.port(server) + "/LicenseAdministrator.html";
	}

	@AfterClass
	public static void stopHost() throws Exception {
		server.stop();
		System.setProperty("user.home", userHome);
	}

	private static Object field(Object applet, String name) throws Exception {
		// getDeclaredField only finds fields declared on the applet's own class, not inherited
		// ones; setAccessible opens private widgets to the test.
		Field field = applet.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(applet);
	}

	private static void onEdt(ThrowingRunnable action) throws Exception {
		// invokeAndWait takes a Runnable, so checked exceptions from the action are wrapped in a
		// RuntimeException to get them out of the lambda.
		SwingUtilities.invokeAndWait(() -> {
			try {
				action.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	interface ThrowingRunnable {
		void run() throws Exception;
	}

	@Test
	public void appletShowsProductsAndStoresAndRemovesCodes() throws Exception {
		LicenseAdministratorApplet applet = new LicenseAdministratorApplet();
		// A one-element array so that the lambda run on the event thread can hand the created
		// frame back to the test thread.
		AppletHost[] frame = new AppletHost[1];
		onEdt(() -> frame[0] = new AppletHost(applet, new URL(page)));
		try {
			JList<?> products = (JList<?>) field(applet, "lstProducts");
			Vector<?> messages = (Vector<?>) field(applet, "msgVector");
			// licensed products only, at first
			assertEquals(0, products.getModel().getSize());
			// Ticking the unlicensed-products option makes the list show both products, EBL and
			// ETR, in an order the test does not rely on.
			onEdt(() -> ((AbstractButton) field(applet, "showUnlicensedProducts")).doClick());
			assertEquals(2, products.getModel().getSize());
			assertEquals(new HashSet<Object>(Arrays.asList("EBL", "ETR")),
					new HashSet<Object>(Arrays.asList(products.getModel().getElementAt(0), products.getModel().getElementAt(1))));
			onEdt(() -> products.setSelectedValue("EBL", false));

			// File > Enter code: stored on the server, then refused as invalid
			onEdt(() -> {
				((AbstractButton) field(applet, "mnuEnterLicense")).doClick();
				((JTextComponent) field(applet, "txtLicenseCode")).setText("ABCDEFGHJKLMNPQRSTV");
				// The OK button of the enter-code dialog is looked up inside the applet's content
				// pane by its localised label.
				DialogDriver.button(applet.getContentPane(), texts.getString("btnOk_text")).doClick();
			});
			// The code is stored on the server even though the applet then reports it as invalid
			// in the first message.
			assertEquals("ABCDEFGHJKLMNPQRSTV", new LicenseContainer("EBL").getLicenseCode());
			assertEquals(texts.getString("Error") + ":" + texts.getString("Invalid_License"), messages.get(0));

			// File > Remove code, confirmed
			AbstractButton remove = (AbstractButton) field(applet, "mnuRemoveLicense");
			// invokeLater rather than invokeAndWait: the click opens a modal confirmation, which
			// would block the event thread until answered, so the test thread finds the dialog by
			// its title and presses Yes itself.
			SwingUtilities.invokeLater(() -> remove.doClick());
			DialogDriver.button(DialogDriver.waitForDialog(texts.getString("ConfirmationDialogTitle")),
					UIManager.getString("OptionPane.yesButtonText")).doClick();
			// An empty task run with invokeAndWait waits until the event thread has finished the
			// removal queued before it, so the asserts below see the result.
			onEdt(() -> {});
			assertThrows(NoLicenseException.class, () -> new LicenseContainer("EBL").getLicenseCode());
			// The list still holds 2 entries, because unlicensed products are still shown after
			// the code is removed.
			assertEquals(2, products.getModel().getSize());
		} finally {
			onEdt(() -> frame[0].dispose());
		}
	}

	@Test
	public void networkLoadedAppletGetsColorSchemaFromTheClassServer() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		// The class server listens on the fixed port 5050 and prints one line per class it serves
		// to System.out of this JVM.
		ClassServer classServer = new ClassServer(5050);
		classServer.start();
		File output = home.newFile("host.out");
		// The child JVM gets the test's own classpath and a hosts file for name lookup; its stdout
		// and stderr both go to host.out.
		Process host = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djdk.net.hosts.file=host/classloader.hosts", "-cp", System.getProperty("java.class.path"),
				AppletHost.class.getName(), page, "network").redirectErrorStream(true).redirectOutput(output).start();
		String printed = "";
		try {
			// Capturing System.out here collects the ClassServer's request lines that are checked
			// at the end.
			System.setOut(new PrintStream(served, true));
			// Polls every 100 ms for up to 300 rounds (about 30 seconds), stopping early if the
			// child JVM exits or prints the expected line.
			for (int i = 0; i < 300 && host.isAlive() && !printed.contains("colorSchema instantiated.."); i++) {
				Thread.sleep(100);
				printed = Files.readString(output.toPath());
			}
		} finally {
			System.setOut(stdout);
			// The child JVM and the class server are shut down even when polling fails, so a later
			// run can bind port 5050 again.
			host.destroy();
			classServer.close();
		}
		assertTrue(printed, printed.startsWith("colorSchema instantiated.."));
		// Each printed request is one line, so the captured text is split on newlines and matched
		// line by line.
		List<String> requests = Arrays.asList(served.toString().split("\n"));
		assertTrue(requests.contains("ClassServer: class nl.quarara.license.ui.LicenseAdministratorAppletNetworkLoaded"));
		assertTrue(requests.contains("ClassServer: class nl.quarara.lookandfeel.ColorSchema"));
	}
}
