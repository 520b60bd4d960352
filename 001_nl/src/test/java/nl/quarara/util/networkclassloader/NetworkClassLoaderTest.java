/*
 * Runs a ClassServer on a free loopback port and checks which loader defines the classes a
 * NetworkClassLoader returns. The loader's parent is the thread's context class loader, so the
 * tests change that loader to choose what the parent can see. With the platform loader as context,
 * application classes and resources must come from the server. Each test gets a fresh server in
 * start, and stop puts back the context loader the test found.
 */
package nl.quarara.util.networkclassloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import nl.quarara.lookandfeel.ColorSchema;

/**
 * NetworkClassLoader against the class server stand-in on a free loopback port: the parent (the
 * context class loader) first, then the server; the refusals.
 */
public class NetworkClassLoaderTest {

	/**
	 * Passed to loadClass by name, while ColorSchema.class, loaded by the application class
	 * loader, is the expected result when the parent can see it.
	 */
	private static final String SCHEMA = "nl.quarara.lookandfeel.ColorSchema";

	/**
	 * JUnit 4 makes a new instance for each test method, so context holds the loader that was in
	 * effect before this test and stop can put it back.
	 */
	private final Thread thread = Thread.currentThread();
	private final ClassLoader context = thread.getContextClassLoader();
	private ClassServer server;
	private int port;

	/**
	 * Binding port 0 lets the operating system pick an unused port, and closing the socket frees
	 * it again. The number can then be bound by the server, or left unbound as a port where
	 * nothing listens.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	@Before
	public void start() throws Exception {
		port = freePort();
		server = new ClassServer(port);
		server.start();
	}

	@After
	public void stop() throws Exception {
		// Restored before the server closes, so the context loader is back even if close throws.
		thread.setContextClassLoader(context);
		server.close();
	}

	/**
	 * Passes only when loadClass throws a ClassNotFoundException whose exact class is expected; a
	 * subclass does not match. A successful load fails with the loaded class in the message, and
	 * the AssertionError from fail is not caught here.
	 */
	private static void assertRefused(Class<?> expected, ClassLoader loader, String name) {
		try {
			fail("loaded " + loader.loadClass(name));
		} catch (ClassNotFoundException e) {
			assertEquals(expected, e.getClass());
		}
	}

	@Test
	public void parentFirstThenTheServer() throws Exception {
		// the application class loader has it
		assertSame(ColorSchema.class, new NetworkClassLoader("127.0.0.1", port).loadClass(SCHEMA));

		// The platform loader cannot see test classes, so the parent finds nothing and the class
		// must be defined by the network loader from the server's bytes.
		thread.setContextClassLoader(ClassLoader.getPlatformClassLoader());
		NetworkClassLoader loader = new NetworkClassLoader("127.0.0.1", port);
		Class<?> schema = loader.loadClass(SCHEMA);
		assertSame(loader, schema.getClassLoader());
		// The static field is read by reflection from the served class, a different Class object
		// than ColorSchema.class, and its value must equal the local one.
		assertEquals(ColorSchema.UI_BLUE, schema.getField("UI_BLUE").get(null));
		assertSame(String.class, loader.loadClass("java.lang.String"));
		// ClassLoader resource names have no leading slash, while Class.getResourceAsStream needs
		// one for the same class path root.
		try (InputStream served = loader.getResourceAsStream("License.properties");
				InputStream local = getClass().getResourceAsStream("/License.properties")) {
			assertArrayEquals(local.readAllBytes(), served.readAllBytes());
		}

		// a loader made where the first is the context class loader gets the same class
		thread.setContextClassLoader(loader);
		// The new loader's parent is the first network loader, which returns the class it already
		// defined, so both loaders yield the same Class.
		assertSame(schema, new NetworkClassLoader("127.0.0.1", port).loadClass(SCHEMA));
	}

	@Test
	public void refusals() throws Exception {
		thread.setContextClassLoader(ClassLoader.getPlatformClassLoader());
		NetworkClassLoader loader = new NetworkClassLoader("127.0.0.1", port);
		// A java.* name that the platform parent lacks is refused with JavaPackageException
		// instead of being fetched from the server.
		assertRefused(JavaPackageException.class, loader, "java.lang.NoSuchClass");
		assertRefused(ClassNotFoundException.class, loader, "nl.quarara.NoSuchClass");
		// A resource the server lacks gives null, not an exception.
		assertNull(loader.getResource("nl/quarara/no-such-resource.txt"));
		// nothing listens there
		assertRefused(ConnectClassServerException.class, new NetworkClassLoader("127.0.0.1", freePort()), SCHEMA);
	}
}
