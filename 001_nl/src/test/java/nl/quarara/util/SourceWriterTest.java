/*
 * Writes a.b.Gen.java twice under a temporary root with SourceWriter. The checks: the second write
 * replaces the file, the first contents survive in a single backup whose name begins with the
 * current date, and one warning line names both files.
 */
package nl.quarara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.LocalDate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SourceWriterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String write(String root, String text) throws IOException {
		SourceWriter sw = new SourceWriter();
		sw.createOutputFile(root, "a.b", "Gen", "java");
		sw.writeLine(text);
		sw.closeOutputFile();
		return sw.getFullyQualifiedFileName();
	}

	@Test
	public void rewriteKeepsTimeStampedBackupAndWarns() throws Exception {
		String root = tmp.getRoot().getPath();
		String name = write(root, "first");
		// The package a.b becomes the directory path a/b under the root.
		assertEquals(new File(root, "a/b/Gen.java").getPath(), name);

		PrintStream old = System.out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bos, true));
		try {
			write(root, "second");
		} finally {
			System.setOut(old);
		}
		// Exactly second\n, so each written line ends with \n whatever the platform separator is.
		assertEquals("second\n", Files.readString(new File(name).toPath()));
		File[] backups = new File(root, "a/b").listFiles((d, n) -> n.startsWith("Gen.java."));
		assertEquals(1, backups.length);
		assertEquals("first\n", Files.readString(backups[0].toPath()));
		LocalDate today = LocalDate.now();
		// Month and day are not zero-padded, so the third month appears as 3, not 03; further
		// characters follow the trailing underscore.
		assertTrue(backups[0].getName(), backups[0].getName().startsWith(
				"Gen.java." + today.getYear() + "_" + today.getMonthValue() + "_" + today.getDayOfMonth() + "_"));
		assertEquals("Warning: Existing file " + name + " renamed to " + backups[0].getPath(), bos.toString().trim());
	}
}
