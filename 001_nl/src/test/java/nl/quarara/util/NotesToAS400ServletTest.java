/*
 * Runs NotesExampleServlet in an embedded Jetty server against a Host400Server started by
 * Host400StandIn, posts a multipart form, and checks that the servlet stores a document and
 * redirects to it. Before each test the host is started with a user and password, and a
 * data-directory system property is pointed at a fresh temporary directory. The stored document is
 * read back from there as a properties file. A second test initialises the servlet by hand with a
 * wrong password and checks that it has no host connection yet still destroys normally.
 */
package nl.quarara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import host.NotesExampleServlet;
import host400.Host400Server;

public class NotesToAS400ServletTest {

	private Host400Server host;
	private Server jetty;
	private File dataDirectory;

	@Before
	public void start() throws Exception {
		// These credentials match the servlet's init parameters; the second test shows that a
		// wrong password leaves the servlet without a connection.
		host = Host400StandIn.start("NOTESUSR", "notes1pw");
		dataDirectory = Files.createTempDirectory("notesdata").toFile();
		System.setProperty("lotus.domino.datadir", dataDirectory.getPath());
	}

	@After
	public void stop() throws Exception {
		// Only the first test starts jetty, so the field can be null here.
		if (jetty != null) {
			jetty.stop();
		}
		host.stop();
	}

	private int startJetty() throws Exception {
		jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("127.0.0.1");
		jetty.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		ServletHolder holder = new ServletHolder(NotesExampleServlet.class);
		holder.setInitParameter("as400.system", Host400StandIn.SYSTEM);
		holder.setInitParameter("as400.user", "NOTESUSR");
		holder.setInitParameter("as400.password", "notes1pw");
		holder.setInitParameter("domino.url", "http://domino.example");
		// The backslash in the database path shows up as a slash in the redirect URL.
		holder.setInitParameter("domino.database", "apps\\orders.nsf");
		holder.setInitParameter("domino.form", "Order");
		// Init order 1 makes Jetty create and initialise the servlet at startup rather than at the
		// first request.
		holder.setInitOrder(1);
		context.addServlet(holder, "/order");
		jetty.setHandler(context);
		jetty.start();
		return connector.getLocalPort();
	}

	@Test
	public void multipartPostCreatesDocumentAndRedirectsToIt() throws Exception {
		int port = startJetty();
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/order").openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read.
		http.setInstanceFollowRedirects(false);
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "multipart/form-data; boundary=----XYZ");
		// Each part starts with -- plus the boundary ----XYZ, and the final delimiter ends with
		// --. The fields Customer and Amount become items of the stored document.
		String body = "------XYZ\r\nContent-Disposition: form-data; name=\"Customer\"\r\n\r\nQuarara\r\n"
				+ "------XYZ\r\nContent-Disposition: form-data; name=\"Amount\"\r\n\r\n12\r\n------XYZ--\r\n";
		try (OutputStream out = http.getOutputStream()) {
			out.write(body.getBytes("ISO-8859-1"));
		}
		assertEquals(302, http.getResponseCode());
		String location = http.getHeaderField("Location");
		// Location is the document URL: the database path, view 0, a 32-digit uppercase hex id,
		// then ?Opendocument.
		assertTrue(location, location.matches("http://domino\\.example/apps/orders\\.nsf/0/[0-9A-F]{32}\\?Opendocument"));

		// The id sits between /0/ and ? and names the file <id>.properties under the database path
		// in the data directory.
		String unid = location.substring(location.indexOf("/0/") + 3, location.indexOf('?'));
		Properties document = new Properties();
		try (InputStream in = new FileInputStream(new File(dataDirectory, "apps/orders.nsf/" + unid + ".properties"))) {
			document.load(in);
		}
		// Form comes from the form init parameter, the other two items from the posted fields.
		assertEquals("Order", document.getProperty("Form"));
		assertEquals("Quarara", document.getProperty("Customer"));
		assertEquals("12", document.getProperty("Amount"));
	}

	@Test
	public void servletWithoutHostConnectionStillStops() throws Exception {
		final Properties init = new Properties();
		init.setProperty("as400.system", Host400StandIn.SYSTEM);
		init.setProperty("as400.user", "NOTESUSR");
		init.setProperty("as400.password", "wrong");
		NotesExampleServlet servlet = new NotesExampleServlet();
		// A minimal ServletConfig with no ServletContext and only the three host parameters; init
		// has to return without throwing for the test to reach its checks.
		servlet.init(new ServletConfig() {
			public String getServletName() {
				return "order";
			}

			public ServletContext getServletContext() {
				return null;
			}

			public String getInitParameter(String name) {
				return init.getProperty(name);
			}

			public Enumeration getInitParameterNames() {
				return init.keys();
			}
		});
		assertNull(servlet.getAS400());
		servlet.destroy();
	}
}
