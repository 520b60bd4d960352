/*
 * Captures the standard output of NamingHelper.main and StringHelper.main and checks the printed
 * name variants and replacements. The Main interface lets the lambdas throw checked exceptions,
 * which Runnable does not allow.
 */
package nl.quarara.util.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import nl.quarara.jsql.StringHelper;

/** The two small command-line programs that print name variants. */
public class NamingProgramsTest {

	private interface Main {
		void run() throws Exception;
	}

	private static String stdout(Main main) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bos, true));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		// Line separators become \n so the expected text holds on any OS.
		return bos.toString().replace(System.lineSeparator(), "\n");
	}

	@Test
	public void namingHelperPrintsVariants() throws Exception {
		// With space and dash as delimiters, each word is capitalised and joined into
		// OrderLineItem, and the other variants add their prefixes to that form.
		assertEquals("Original name   : order line-item\n"
				+ "Seperator char  :  -\n"
				+ "ClassName       : OrderLineItem\n"
				+ "IdentifierName  : orderLineItem\n"
				+ "GetMethodName   : getOrderLineItem\n"
				+ "SetMethodName   : setOrderLineItem\n"
				+ "ArgumentName    : argOrderLineItem\n"
				+ "FindByMethodName: findByOrderLineItem\n"
				+ "FindMethodName  : findOrderLineItem\n"
				+ "SelectMethodName: selectOrderLineItem\n"
				+ "EntityName      : entityOrderLineItem\n",
				stdout(() -> NamingHelper.main(new String[] { "order line-item", " -" })));
		// default delimiter is the space only: the dash becomes '_'
		assertTrue(stdout(() -> NamingHelper.main(new String[] { "2nd line-item" }))
				.contains("ClassName       : 2ndLine_item\nIdentifierName  : _ndLine_item\n"));
	}

	@Test
	public void stringHelperPrintsReplacements() throws Exception {
		assertTrue(stdout(() -> StringHelper.main(new String[0]))
				.startsWith("verhaal! verhaal!\nstartverhaalend! startverhaalend!\n"));
	}
}
