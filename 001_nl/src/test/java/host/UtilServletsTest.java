/*
 * Starts WebHost on a free port and tests its servlets over plain HTTP. One group of tests checks
 * the button servlet: the size of the GIF it returns, where the label is drawn, an unknown style,
 * and reloading after the styles file changes. Another group checks the page example: gzip only
 * when the client accepts it, the same text either way, and request details printed to stdout.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nl.quarara.util.buttongenerator.ButtonGeneratorServlet;

/**
 * The button servlet and the page example (GzipJSPWriter, HttpRequestDebugger) over HTTP to the
 * host on a free loopback port. The button servlet needs a display: run under xvfb-run -a.
 */
public class UtilServletsTest {

	private static Server server;
	private static String base;

	@BeforeClass
	public static void startHost() throws Exception {
		// Port 0 picks a free port; base is then the root URL that every get call builds on.
		server = WebHost.start(0);
		base = "http://127.0.0.1:" + WebHost.port(server);
	}

	@AfterClass
	public static void stopHost() throws Exception {
		server.stop();
	}

	/**
	 * Extra arguments are name/value pairs of request headers, so an odd count would run past the
	 * array; any response other than 200 fails the test before the connection is returned.
	 */
	private static HttpURLConnection get(String path, String... headers) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
		for (int i = 0; i < headers.length; i += 2) {
			con.setRequestProperty(headers[i], headers[i + 1]);
		}
		assertEquals(200, con.getResponseCode());
		return con;
	}

	private static byte[] body(HttpURLConnection con) throws Exception {
		// Reading the whole stream also completes the request, which some tests rely on before
		// they check side effects.
		try (InputStream in = con.getInputStream()) {
			return in.readAllBytes();
		}
	}

	private static BufferedImage button(String query) throws Exception {
		HttpURLConnection con = get("/servlet/ButtonGenerator?" + query);
		assertEquals("image/gif", con.getContentType());
		return ImageIO.read(con.getInputStream());
	}

	/** Bounds of the label: pixels far redder than the #336699 background. */
	private static Rectangle label(BufferedImage image) {
		// Null until the first matching pixel, so an image with no label trips the assert below
		// instead of returning an empty box.
		Rectangle text = null;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				// Bits 16 to 23 of the ARGB value are red; the background's red is 0x33, so only
				// pixels above 0x99 count as label.
				if (((image.getRGB(x, y) >> 16) & 0xff) > 0x99) {
					// Each matching pixel is unioned into the box, which grows into the smallest
					// rectangle covering all of them.
					text = text == null ? new Rectangle(x, y, 1, 1) : text.union(new Rectangle(x, y, 1, 1));
				}
			}
		}
		assertTrue("no label drawn", text != null);
		return text;
	}

	@Test
	public void buttonsForTwoLabelsAndTwoStyles() throws Exception {
		// default: the 120x30 background, label centred
		BufferedImage ok = button("label=OK");
		assertEquals(120, ok.getWidth());
		assertEquals(30, ok.getHeight());
		Rectangle shortLabel = label(ok);
		Rectangle longLabel = label(button("label=Cancel%20order&style=default"));
		// A label of 12 characters has to be more than 20 px wider than "OK", which shows the text
		// is really drawn and not a fixed image.
		assertTrue(longLabel.width > shortLabel.width + 20);
		for (Rectangle r : new Rectangle[] { shortLabel, longLabel }) {
			// Centred in the 120x30 image means a centre near (60, 15), within 3 px across and 4
			// px down.
			assertEquals(60, r.getCenterX(), 3);
			assertEquals(15, r.getCenterY(), 4);
		}
		// vertical: background turned to 30x120, text turned, ending 4 px above the bottom
		// (x-axis fromright -4)
		BufferedImage turned = button("label=Cancel%20order&style=vertical");
		assertEquals(30, turned.getWidth());
		assertEquals(120, turned.getHeight());
		Rectangle vertical = label(turned);
		assertTrue(vertical.height > shortLabel.width + 20);
		// With a 120 px high image, ending at or above y 116 leaves at least 4 px below the text,
		// and at or below 112 keeps it near the bottom.
		assertTrue("label runs off the button: " + vertical, vertical.y + vertical.height <= 116);
		assertTrue(vertical.y + vertical.height >= 112);
		assertEquals(15, vertical.getCenterX(), 4);
	}

	@Test
	public void unknownStyleAndChangedStylesFile() throws Exception {
		// A second servlet instance on a copy of the styles file, so the shipped one stays as is
		Path dir = Files.createTempDirectory("buttons");
		// The servlet's resourcepath must hold the button image, so the background GIF is copied
		// next to the copied styles file.
		Files.copy(Path.of(WebHost.WEBAPP, "buttons", "button.gif"), dir.resolve("button.gif"));
		File xml = dir.resolve("buttonstyles.xml").toFile();
		String styles = Files.readString(Path.of(WebHost.WEBAPP, "buttons", "buttonstyles.xml"));
		Files.writeString(xml.toPath(), styles);
		ServletHolder holder = new ServletHolder(ButtonGeneratorServlet.class);
		// The extra servlet instance reads its image and styles from the temporary copy and is
		// mounted under its own path, apart from /servlet.
		holder.setInitParameter("resourcepath", dir.toUri().toString());
		holder.setInitParameter("buttonstylesxml", xml.getPath());
		((WebAppContext) server.getHandler()).addServlet(holder, "/test/ButtonGenerator");

		// unknown style: the servlet answers 200 with an empty body
		HttpURLConnection con = get("/test/ButtonGenerator?label=OK&style=wide");
		// An unknown style still answers 200 but sets no content type and writes no bytes.
		assertNull(con.getContentType());
		assertEquals(0, body(con).length);

		// Renaming the style "vertical" to "wide" in the copy makes the same request valid.
		Files.writeString(xml.toPath(), styles.replace("\"vertical\"", "\"wide\""));
		// Moving the timestamp 2 seconds ahead ensures the servlet sees a new modification time,
		// even on file systems that store it coarsely.
		xml.setLastModified(xml.lastModified() + 2000);
		con = get("/test/ButtonGenerator?label=OK&style=wide");
		assertEquals("image/gif", con.getContentType());
		// A height of 120 shows the renamed entry keeps the vertical layout of the style it came
		// from.
		assertEquals(120, ImageIO.read(con.getInputStream()).getHeight());
	}

	@Test
	public void pageGzippedWhenAccepted() throws Exception {
		HttpURLConnection gzipped = get("/servlet/PageExample", "Accept-Encoding", "gzip");
		assertEquals("gzip", gzipped.getContentEncoding());
		// The page is decoded as ISO-8859-1 so the same bytes compare equal in each of the three
		// variants.
		String text = new String(new GZIPInputStream(gzipped.getInputStream()).readAllBytes(), StandardCharsets.ISO_8859_1);
		assertTrue(text, text.contains("written through GzipJSPWriter"));

		HttpURLConnection plain = get("/servlet/PageExample");
		assertNull(plain.getContentEncoding());
		assertEquals(text, new String(body(plain), StandardCharsets.ISO_8859_1));

		// encoding=none turns compression off even when the client accepts gzip.
		HttpURLConnection none = get("/servlet/PageExample?encoding=none", "Accept-Encoding", "gzip");
		assertNull(none.getContentEncoding());
		assertEquals(text, new String(body(none), StandardCharsets.ISO_8859_1));
	}

	@Test
	public void requestDebuggerPrintsParametersHeadersAndSession() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The request debugger prints to System.out of the server, which runs in this JVM, so
		// capturing stdout catches its output.
		System.setOut(new PrintStream(printed, true));
		try {
			body(get("/servlet/PageExample?colour=green", "X-Example", "42"));
		} finally {
			System.setOut(stdout);
		}
		assertTrue(printed.toString(), printed.toString().contains("colour = green"));
		assertTrue(printed.toString(), printed.toString().contains("X-Example = 42"));
		assertTrue(printed.toString(), printed.toString().contains("start session attributes"));
	}
}
