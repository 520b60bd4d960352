package nl.quarara.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;

import org.junit.Test;

public class HexadecimalEBCDICtoASCIIConverterTest {

	/** main calls System.exit, so it runs in its own JVM, as from the command line. */
	@Test
	public void mainPrintsTheText() throws Exception {
		String classes = new File(HexadecimalEBCDICtoASCIIConverter.class.getProtectionDomain()
				.getCodeSource().getLocation().toURI()).getPath();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes,
				"nl.quarara.util.HexadecimalEBCDICtoASCIIConverter", "C1C2C340F1F2").redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		String out = new String(in.readAllBytes());
		assertEquals(0, p.waitFor());
		assertEquals("ABC 12", out.trim());
		// another code page: 0x5A is '!' in CP037 and ']' in CP500
		assertEquals("]", HexadecimalEBCDICtoASCIIConverter.convert("5A", "CP500"));
	}
}
