package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import nl.quarara.util.networkclassloader.NetworkClassLoader;

/**
 * Applet host (no applet viewer runs on Java 17): a frame that gives the applet a stub whose
 * document base is the applet page on the running web host, then calls init() and start().
 * <p>
 * Arguments: the page (default http://127.0.0.1:8080/LicenseAdministrator.html) and optionally
 * "network": then LicenseAdministratorAppletNetworkLoaded is shown, loaded with all the classes
 * and resources it uses through a NetworkClassLoader from the class server classloader.example:5050
 * (whose parent is the platform class loader, so only Java's own classes come from this JVM); that
 * loader is the applet's context class loader. Name classloader.example with
 * -Djdk.net.hosts.file=host/classloader.hosts.
 */
public class AppletHost extends JFrame implements AppletStub {

	private final URL documentBase;

	public AppletHost(Applet applet, URL documentBase) {
		super(applet.getClass().getName());
		this.documentBase = documentBase;
		applet.setStub(this);
		getContentPane().add(applet);
		setSize(800, 600);
		applet.init();
		setVisible(true);
		applet.start();
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return documentBase;
	}

	public URL getCodeBase() {
		return documentBase;
	}

	public String getParameter(String name) {
		return null;
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}

	public static void main(String[] args) throws Exception {
		final URL page = new URL(args.length > 0 ? args[0] : "http://127.0.0.1:8080/LicenseAdministrator.html");
		final boolean network = args.length > 1 && args[1].equals("network");
		SwingUtilities.invokeAndWait(() -> {
			try {
				ClassLoader loader = AppletHost.class.getClassLoader();
				String name = "nl.quarara.license.ui.LicenseAdministratorApplet";
				if (network) {
					Thread.currentThread().setContextClassLoader(ClassLoader.getPlatformClassLoader());
					loader = new NetworkClassLoader("classloader.example", 5050);
					Thread.currentThread().setContextClassLoader(loader);
					name += "NetworkLoaded";
				}
				Applet applet = (Applet) loader.loadClass(name).getDeclaredConstructor().newInstance();
				new AppletHost(applet, page).setDefaultCloseOperation(EXIT_ON_CLOSE);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
