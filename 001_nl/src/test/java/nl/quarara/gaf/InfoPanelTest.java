/*
 * Checks that an InfoPanel, once built, copies what is printed to System.out and System.err into
 * its own text areas, and that output appends a line to a third area.
 */
package nl.quarara.gaf;

import static org.junit.Assert.assertEquals;

import java.io.PrintStream;

import org.junit.Test;

public class InfoPanelTest {

	@Test
	public void teesSystemOutAndErrIntoTabs() {
		PrintStream out = System.out, err = System.err;
		InfoPanel panel;
		try {
			// Building the panel replaces System.out and System.err, which is why both are put
			// back in finally.
			panel = new InfoPanel();
			System.out.print("abc\n");
			System.out.print(7);
			System.err.print("err1\n");
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		panel.output("generated 3 classes");
		assertEquals("abc\n7", panel.out.getText());
		assertEquals("err1\n", panel.err.getText());
		assertEquals("generated 3 classes\n", panel.output.getText());
	}
}
