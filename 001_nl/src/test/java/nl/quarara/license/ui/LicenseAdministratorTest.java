/*
 * Drives LicenseAdministrator through its menus on a temporary user.home. Results are read from
 * the product list and from the status label in the south of the content pane. Clicks that open a
 * modal dialog are queued with invokeLater and answered from the test thread through DialogDriver;
 * other clicks run through invokeAndWait. until polls, because the status text can appear after
 * the click returns. The single test walks the two view filters, code entry, code removal, and
 * switching both filters off.
 */
package nl.quarara.license.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nl.quarara.license.DialogDriver;
import nl.quarara.license.LicenseContainer;
import nl.quarara.license.NoLicenseException;

/**
 * The local licence administrator, driven through its menus under Xvfb.
 */
public class LicenseAdministratorTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private final ResourceBundle texts = ResourceBundle.getBundle("License");
	private LicenseAdministrator admin;

	@After
	public void close() throws Exception {
		// Disposes the window on the event thread after each test.
		SwingUtilities.invokeAndWait(() -> admin.dispose());
	}

	/**
	 * Items are matched by bundle text, so menu labels and bundle must agree; an AssertionError is
	 * thrown if none matches.
	 */
	private AbstractButton menuItem(String key) {
		JMenuBar bar = admin.getJMenuBar();
		for (int m = 0; m < bar.getMenuCount(); m++) {
			for (Component c : bar.getMenu(m).getMenuComponents()) {
				if (c instanceof AbstractButton && texts.getString(key).equals(((AbstractButton) c).getText())) {
					return (AbstractButton) c;
				}
			}
		}
		throw new AssertionError("no menu item " + key);
	}

	private List<Object> products() {
		JList<?> list = productList();
		List<Object> shown = new ArrayList<Object>();
		for (int i = 0; i < list.getModel().getSize(); i++) {
			shown.add(list.getModel().getElementAt(i));
		}
		// Sorting makes the comparisons independent of the list's display order.
		Collections.sort((List) shown);
		return shown;
	}

	/** The list outside the detail panel. */
	private JList<?> productList() {
		for (Component c : DialogDriver.components(admin.getContentPane())) {
			// The depth-first search would otherwise also reach the JList inside admin.ldp.
			if (c instanceof JList && !SwingUtilities.isDescendingFrom(c, admin.ldp)) {
				return (JList<?>) c;
			}
		}
		throw new AssertionError("no product list");
	}

	private String message() {
		// The status text is whatever JLabel the BorderLayout holds at SOUTH.
		return ((JLabel) ((BorderLayout) admin.getContentPane().getLayout())
				.getLayoutComponent(BorderLayout.SOUTH)).getText();
	}

	private void click(String key) throws Exception {
		SwingUtilities.invokeAndWait(() -> menuItem(key).doClick());
	}

	/** Opens the modal dialog of a menu item and presses a button in it. */
	private void answer(String key, String title, String typed, String button) throws Exception {
		// invokeAndWait would hold the test thread until the modal dialog closed, so the click is
		// only queued here.
		SwingUtilities.invokeLater(() -> menuItem(key).doClick());
		Dialog dialog = DialogDriver.waitForDialog(title);
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : DialogDriver.components(dialog)) {
				if (c instanceof JTextComponent && ((JTextComponent) c).isEditable()) {
					((JTextComponent) c).setText(typed);
				}
			}
			DialogDriver.button(dialog, button).doClick();
		});
	}

	private void until(BooleanSupplier condition) throws Exception {
		// This waits up to 100 × 100 ms = 10 s and returns quietly on timeout, leaving the
		// following assertion to report the failure.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
	}

	@Test
	public void productsAreFilteredAndCodesEnteredAndRemoved() throws Exception {
		// user.home is set before construction, so the administrator starts with no licence file.
		System.setProperty("user.home", home.getRoot().getPath());
		SwingUtilities.invokeAndWait(() -> {
			admin = new LicenseAdministrator();
			admin.setVisible(true);
		});
		// With no codes stored and only the licensed view on, the list starts empty.
		assertEquals(Arrays.asList(), products());
		click("mnuShowUnlicensedProducts");
		assertEquals(Arrays.asList("EBL", "ETR"), products());

		// The selection tells Enter_License_Code which product the code belongs to.
		SwingUtilities.invokeAndWait(() -> ((JList<String>) productList()).setSelectedValue("EBL", true));
		answer("Enter_License_Code", texts.getString("LicenseCode_EntryDialogTitle"), "99999999999999999",
				texts.getString("btnOk_text"));
		until(() -> message().length() > 0);
		// The invalid code is still stored; only the status reports it invalid, and the detail
		// panel stays hidden.
		assertEquals("99999999999999999", new LicenseContainer("EBL").getLicenseCode());
		assertEquals(texts.getString("Invalid_License"), message());
		assertFalse(admin.ldp.isShowing());

		// Turning the unlicensed view off still shows EBL, which counts as licensed once any code
		// is stored.
		click("mnuShowUnlicensedProducts");
		assertEquals(Arrays.asList("EBL"), products());
		// The confirmation is answered with the look-and-feel's Yes text.
		answer("Remove_licenseCode_mnu", texts.getString("ConfirmationDialogTitle"), "",
				UIManager.getString("OptionPane.yesButtonText"));
		until(() -> message().length() > 0);
		assertEquals(texts.getString("License_removed_for_product") + "EBL.", message());
		assertEquals(Arrays.asList(), products());
		assertThrows(NoLicenseException.class, new LicenseContainer("EBL")::getLicenseCode);

		// Switching the licensed view off as well leaves both views off, which the status reports.
		click("mnuShowLicensedProducts");
		assertEquals(texts.getString("Both_view_options_are_off"), message());
	}
}
