/*
 * Drives ScramblerUI on the event dispatch thread: scrambles a text twice, unscrambles it twice
 * back to the original, and checks the step counter after each click. A third unscramble at zero
 * steps opens a message dialog whose label must hold the NoMoreMessage text. Its OK button closes
 * it and the text stays unchanged.
 */
package nl.quarara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import nl.quarara.license.DialogDriver;

/**
 * The scrambler tool under Xvfb.
 */
public class ScramblerUITest {

	@Test
	public void scramblesUnscramblesAndCountsTheSteps() throws Exception {
		// Loaded only so the dialog text can be compared with the NoMoreMessage entry.
		ResourceBundle texts = ResourceBundle.getBundle("nl/ibsconsist/util/resources/ScramblerUI");
		ScramblerUI[] ui = new ScramblerUI[1];
		SwingUtilities.invokeAndWait(() -> {
			ui[0] = new ScramblerUI();
			ui[0].setVisible(true);
			ui[0].tokens.setText("Licence 2026");
			ui[0].scramble.doClick();
			ui[0].scramble.doClick();
		});
		assertNotEquals("Licence 2026", ui[0].tokens.getText());
		assertEquals("2", ui[0].times.getText());
		SwingUtilities.invokeAndWait(() -> ui[0].unscramble.doClick());
		assertEquals("1", ui[0].times.getText());
		SwingUtilities.invokeAndWait(() -> ui[0].unscramble.doClick());
		assertEquals("Licence 2026", ui[0].tokens.getText());
		assertEquals("0", ui[0].times.getText());

		// invokeLater rather than invokeAndWait, because the modal dialog would block the call
		// until closed; waitForDialog finds it by the look and feel's default message title.
		SwingUtilities.invokeLater(() -> ui[0].unscramble.doClick());
		Dialog dialog = DialogDriver.waitForDialog(javax.swing.UIManager.getString("OptionPane.messageDialogTitle"));
		StringBuffer shown = new StringBuffer();
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : DialogDriver.components(dialog)) {
				if (c instanceof JLabel) {
					shown.append(((JLabel) c).getText());
				}
			}
			DialogDriver.button(dialog, javax.swing.UIManager.getString("OptionPane.okButtonText")).doClick();
			ui[0].dispose();
		});
		assertTrue(shown.toString(), shown.toString().contains(texts.getString("NoMoreMessage")));
		assertEquals("Licence 2026", ui[0].tokens.getText());
	}
}
