/*
 * Routes every OutputCollector output kind through a DefaultConsole and compares the exact
 * standard output, including line prefixes, the status line and the progress signs. A status
 * listener added to the console receives the status text once.
 */
package nl.quarara.util.common;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DefaultConsoleTest {

	@Test
	public void collectorWritesLevelsStatusAndProgressToStdout() {
		DefaultConsole console = new DefaultConsole();
		OutputCollector oc = new OutputCollector(console);
		List<String> statuses = new ArrayList<String>();
		console.addConsoleStatusListener(statuses::add);

		PrintStream old = System.out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bos, true));
		try {
			oc.toConsole("c");
			oc.toDebug("d");
			oc.toError("e");
			oc.toWarning("w");
			oc.setStatus("busy");
			oc.showProgress(false);
			oc.showProgress(false);
			// Each showProgress call prints one progressSign; only the call with true ends the
			// line.
			oc.showProgress(true);
		} finally {
			System.setOut(old);
		}
		String n = System.lineSeparator(), p = DefaultConsole.progressSign;
		assertEquals("Console: c" + n + "Debug  : d" + n + "Error  : e" + n + "Warning: w" + n
				+ "Status : busy" + n + p + p + p + n, bos.toString());
		assertEquals(List.of("busy"), statuses);
	}
}
