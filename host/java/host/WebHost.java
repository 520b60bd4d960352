package host;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Servlet host for the project's servlets: Jetty serving the web app folder host/webapp
 * (WEB-INF/web.xml) at context path / on 127.0.0.1. Paths are relative to the working
 * directory, so it is started from the project root:
 * <pre>xvfb-run -a mvn -q compile exec:java -Dexec.args=8080</pre>
 */
public class WebHost {

	public static final String WEBAPP = "host/webapp";

	/**
	 * Starts the host on 127.0.0.1; port 0 takes a free port (see {@link #port(Server)}).
	 */
	public static Server start(int port) throws Exception {
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		WebAppContext context = new WebAppContext(WEBAPP, "/");
		server.setHandler(context);
		server.start();
		return server;
	}

	/** The port the started host listens on. */
	public static int port(Server server) {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/** Argument: the port (default 8080). */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Server server = start(port);
		System.out.println("WebHost: http://127.0.0.1:" + port(server) + "/");
		server.join();
	}
}
