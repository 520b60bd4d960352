/*
 * Builds a GUIConsole on the event dispatch thread and feeds it console, error, warning, status
 * and progress output through an OutputCollector. It checks the lists, the status bar, the
 * progress bar and the events sent to both listeners. The frame must already be showing after
 * construction.
 */
package nl.quarara.util.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** Needs a display: run under xvfb-run. */
public class GUIConsoleTest {

	@Test
	public void windowShowsListsStatusAndProgress() throws Exception {
		GUIConsole[] gui = new GUIConsole[1];
		List<String> events = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			gui[0] = new GUIConsole();
			// DEBUG is a static flag shared by every collector, so it is reset in finally to keep
			// other tests unaffected.
			OutputCollector.DEBUG = false;
			OutputCollector oc = new OutputCollector(gui[0]);
			gui[0].addConsoleStatusListener(s -> events.add("status " + s));
			gui[0].addProgressionListener(new ProgressionListener() {
				public void setProgressMaximum(int max) { events.add("max " + max); }
				public void resetProgressIndicator() { events.add("reset"); }
				public void setProgressIndicatorToMax() { events.add("full"); }
				public void setProgression(int value) { events.add("at " + value); }
			});
			oc.toConsole("hello");
			oc.toError("broken");
			oc.toWarning("careful");
			oc.setStatus("working");
			oc.setProgressMaximum(3);
			oc.showProgress(false);
			oc.showProgress(false);
			// With maximum 3, the two showProgress steps send at 1 and at 2;
			// setProgressIndicatorToMax then fills the bar to 3 and sends full.
			oc.setProgressIndicatorToMax();
		});
		GUIConsole g = gui[0];
		try {
			assertTrue("the frame shows", g.isShowing());
			assertEquals("hello", g.console.getItem(0));
			// Errors and warnings share the error list in call order, each with its own prefix.
			assertEquals("Error  ! broken", g.error.getItem(0));
			assertEquals("Warning! careful", g.error.getItem(1));
			assertEquals("working", g.statusBar.getText());
			assertEquals(3, g.progressBar.getValue());
			assertEquals(List.of("status working", "max 3", "at 1", "at 2", "full"), events);

			// debug mode off: debug list hidden until the debug button is pressed once
			assertFalse(g.debug.isVisible());
			assertNull("the error list alone, no JSplitPane \"right button\"", g.subSplitPane.getRightComponent());
			SwingUtilities.invokeAndWait(() -> g.btnDebug.doClick());
			assertTrue(g.debug.isVisible());
			assertTrue(OutputCollector.DEBUG);
		} finally {
			OutputCollector.DEBUG = false;
			SwingUtilities.invokeAndWait(g::dispose);
		}
	}
}
