/*
 * Shows a modal dialog with the current license details of a product, drawn by a
 * LicenseDetailPanel. The constructor builds the empty dialog and adds the panel, and display()
 * loads the panel's data before making the dialog visible. If loading fails, an error box is shown
 * and the whole JVM exits. main builds the product from a class name given on the command line.
 */
package nl.quarara.license.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JDialog;

import nl.quarara.license.LocalizedText;
import nl.quarara.license.ProductInformation;

/**
 * A gui to show current license details
 * 
 */
public class LicenseInformationDisplay extends JDialog {

	private ProductInformation productInformation = null;
	/**
	 * Created when the field is initialised, before the constructor body runs, so it already
	 * exists when the constructor adds it.
	 */
	LicenseDetailPanel ldp = new LicenseDetailPanel();

	public LicenseInformationDisplay(java.awt.Frame parent, boolean modal, ProductInformation _productInformation) {
		super(parent, modal);

		productInformation = _productInformation;
		initComponents();
		// The panel sits in row 1, spans two columns and fills both directions.
		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 5);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 0.9;
		getContentPane().add(ldp, gridBagConstraints1);

		// pack() ran in initComponents before the panel was added, so this fixed size is what sets
		// the final dimensions.
		setSize(480, 180);
	}

	private void initComponents() {
		getContentPane().setLayout(new GridBagLayout());

		setTitle(ResourceBundle.getBundle("License").getString("LicenseDisplayDialogTitle"));
		setName("License Entry");
		setModal(true);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				closeDialog(evt);
			}
		});

		pack();
	}

	private void btnOkActionPerformed(ActionEvent evt)
	{
		closeDialog(null);
	}

	private void txtLicenseCodeActionPerformed(ActionEvent evt)
	{
	}

	/** Closes the dialog */
	final void closeDialog(WindowEvent evt) {
		setVisible(false);
		dispose();
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		try {
			ProductInformation pi = (ProductInformation) Class.forName(args[0]).newInstance();

			// A null owner lets the dialog run without any parent frame.
			LicenseInformationDisplay lid = new LicenseInformationDisplay(null, true, pi);
			lid.display();
		} catch (Exception e) {
			System.out.println(new StringBuffer("Error during display license information: ").append(e.getMessage())
					.toString());
			e.printStackTrace();
		}
		System.exit(0);
	}

	public void display() {
		try {
			// Data is loaded before show(), so the dialog opens already filled in.
			ldp.loadPanelData(productInformation);
		} catch (Exception e) {
			javax.swing.JOptionPane.showMessageDialog(null,
					new StringBuffer("Error: ").append(e.getMessage()).toString(),
					LocalizedText.getText("ErrorDialogTitle"), javax.swing.JOptionPane.ERROR_MESSAGE);
			// Any load failure ends the entire JVM, not just this dialog, including when display()
			// is called from a larger application.
			System.exit(0);
		}
		show();
	}
}
