/*
 * Generates Order.java twice with the generator SourceWriter and checks that text a user adds
 * below a user edit point survives regeneration. It also checks that the replaced file is kept as
 * Order.bak and that a writer reused for a second file does not carry one file's user text into
 * the next.
 */
package nl.quarara.util.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeneratorSourceWriterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File generate() throws IOException {
		SourceWriter sw = new SourceWriter();
		sw.createOutputFile(tmp.getRoot().getPath(), "x.y", "Order", "java");
		sw.startSourceProtection();
		sw.writeLine("public class Order {");
		sw.insertUserEditPoint("fields", "Add your fields here");
		sw.writeLine("}");
		sw.endSourceProtection();
		sw.closeOutputFile(true);
		return new File(sw.getFullyQualifiedFileName());
	}

	@Test
	public void regenerationKeepsUserCodeAndBackup() throws Exception {
		File file = generate();
		String first = Files.readString(file.toPath());
		// The edit point's hint is written as a comment between the protected blocks, followed by
		// a GEN-BEGIN marker named after the point.
		assertTrue(first, first.contains("//GEN-END:-2147483648\n//  Add your fields here\n\n//GEN-BEGIN:fields\n}\n//GEN-END:fields\n"));

		String edited = first.replace("//  Add your fields here\n", "//  Add your fields here\nint quantity;\n");
		Files.writeString(file.toPath(), edited);
		String second = Files.readString(generate().toPath());

		// The first line is left out of the comparison; every later line must equal the edited
		// file, so int quantity; was carried over.
		String body = second.substring(second.indexOf('\n'));
		assertEquals(edited.substring(edited.indexOf('\n')), body);
		assertEquals(edited, Files.readString(new File(file.getParentFile(), "Order.bak").toPath()));
	}

	@Test
	public void reusedWriterDoesNotCarryUserCodeIntoTheNextFile() throws Exception {
		File order = generate();
		// Here the hint comment itself is replaced by user code in Order, and the loop below
		// writes Order and then Invoice with one writer.
		Files.writeString(order.toPath(), Files.readString(order.toPath()).replace("//  Add your fields here\n", "int quantity;\n"));
		SourceWriter sw = new SourceWriter();
		for (String name : new String[] { "Order", "Invoice" }) {
			sw.createOutputFile(tmp.getRoot().getPath(), "x.y", name, "java");
			sw.insertUserEditPoint("fields", "Add your fields here");
			sw.closeOutputFile(true);
		}
		String invoice = Files.readString(new File(sw.getFullyQualifiedFileName()).toPath());
		assertFalse(invoice, invoice.contains("int quantity;"));
	}
}
