/*
 * Shows a modal dialog in which the user sees a product's name, read-only, and types a license
 * code that is then stored through a LicenseContainer keyed by that product name. The constructor
 * keeps the ProductInformation, builds the form in initComponents and only then fills in the
 * product name, so the fields exist before any text is set. OK stores the code and closes the
 * dialog; a storage IOException shows an error and leaves the dialog open. Cancel and the window
 * close box both go through closeDialog and store nothing. main builds the ProductInformation from
 * a class name given on the command line.
 */
package nl.quarara.license.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nl.quarara.license.LicenseContainer;
import nl.quarara.license.LocalizedText;
import nl.quarara.license.ProductInformation;
import nl.quarara.lookandfeel.ColorSchema;

/**
 * A gui class to input a licensecode
 *
 */
public class LicenseEntryDialog extends JDialog {

	ProductInformation productInformation = null;
	private JPanel jPanel1;
	private JTextField licenseCode;
	private JLabel lblLicenseCode;
	private JButton btnOk;
	private JButton btnCancel;
	private JLabel jLabel1;
	private JTextField txtProduct;

	/** Creates new form LicenseEntryDialog */
	public LicenseEntryDialog(java.awt.Frame parent, boolean modal, ProductInformation _productInformation) {
		super(parent, modal);

		productInformation = _productInformation;

		// Must run before the next line, because txtProduct is created here and calling setText on
		// a null field would throw.
		initComponents();
		txtProduct.setText(productInformation.getProductName());
		// Runs after the pack() in initComponents, so the packed size is replaced by a fixed 450
		// by 140.
		setSize(450, 140);
	}

	private void initComponents() {
		jPanel1 = new JPanel();
		licenseCode = new JTextField();
		lblLicenseCode = new JLabel();
		btnOk = new JButton();
		btnCancel = new JButton();
		jLabel1 = new JLabel();
		txtProduct = new JTextField();

		getContentPane().setLayout(new GridBagLayout());

		// The title comes from the "License" resource bundle; a missing bundle or key throws
		// during construction.
		setTitle(ResourceBundle.getBundle("License").getString("LicenseCode_EntryDialogTitle"));
		setBackground(ColorSchema.UI_GREEN);
		// Forces modality on, so the modal argument passed to the constructor has no lasting
		// effect.
		setModal(true);
		setName("License Entry");
		// Closing the window is handled like Cancel: the dialog is hidden and disposed and no code
		// is stored.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				closeDialog(evt);
			}
		});

		jPanel1.setLayout(new GridBagLayout());

		jPanel1.setBackground(ColorSchema.UI_YELLOW);
		licenseCode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				licenseCodeActionPerformed(evt);
			}
		});

		// The grid has three rows: row 0 holds the product label and field, row 1 the code label
		// and field, row 2 OK and Cancel. The fields span columns 1 and 2, and weightx 0.9 against
		// 0.1 for the labels gives the fields most of any extra width.
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 1;
		gridBagConstraints3.gridy = 1;
		gridBagConstraints3.gridwidth = 2;
		gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.insets = new Insets(5, 5, 0, 5);
		gridBagConstraints3.anchor = GridBagConstraints.EAST;
		gridBagConstraints3.weightx = 0.9;
		gridBagConstraints3.weighty = 1.0;
		jPanel1.add(licenseCode, gridBagConstraints3);

		lblLicenseCode.setFont(new java.awt.Font("Dialog", 0, 12));
		lblLicenseCode.setText(LocalizedText.getText("License_Code"));
		gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.gridy = 1;
		gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.insets = new Insets(0, 5, 0, 0);
		gridBagConstraints3.anchor = GridBagConstraints.WEST;
		gridBagConstraints3.weightx = 0.1;
		jPanel1.add(lblLicenseCode, gridBagConstraints3);

		btnOk.setText(LocalizedText.getText("btnOk_text"));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnOkActionPerformed(evt);
			}
		});

		gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 1;
		gridBagConstraints3.gridy = 2;
		gridBagConstraints3.insets = new Insets(15, 5, 5, 0);
		gridBagConstraints3.anchor = GridBagConstraints.EAST;
		gridBagConstraints3.weightx = 0.5;
		jPanel1.add(btnOk, gridBagConstraints3);

		btnCancel.setText(LocalizedText.getText("btn_Cancel_text"));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnCancelActionPerformed(evt);
			}
		});

		gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 2;
		gridBagConstraints3.gridy = 2;
		gridBagConstraints3.insets = new Insets(15, 5, 5, 5);
		gridBagConstraints3.anchor = GridBagConstraints.EAST;
		jPanel1.add(btnCancel, gridBagConstraints3);

		jLabel1.setFont(new java.awt.Font("Dialog", 0, 12));
		jLabel1.setText(ResourceBundle.getBundle("License").getString("Product"));
		gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.gridy = 0;
		gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.insets = new Insets(0, 5, 0, 0);
		gridBagConstraints3.anchor = GridBagConstraints.WEST;
		gridBagConstraints3.weightx = 0.1;
		jPanel1.add(jLabel1, gridBagConstraints3);

		txtProduct.setBackground(ColorSchema.UI_YELLOW);
		// The product field is display only; its value is set once by the constructor.
		txtProduct.setEditable(false);
		txtProduct.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				txtProductActionPerformed(evt);
			}
		});
		gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 1;
		gridBagConstraints3.gridy = 0;
		gridBagConstraints3.gridwidth = 2;
		gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.insets = new Insets(5, 5, 0, 5);
		gridBagConstraints3.anchor = GridBagConstraints.EAST;
		gridBagConstraints3.weightx = 0.9;
		gridBagConstraints3.weighty = 1.0;
		jPanel1.add(txtProduct, gridBagConstraints3);

		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.fill = GridBagConstraints.BOTH;
		gridBagConstraints4.weightx = 1.0;
		gridBagConstraints4.weighty = 1.0;
		getContentPane().add(jPanel1, gridBagConstraints4);

		// Computes the preferred size, which the constructor then overrides with setSize.
		pack();
	}

	private void txtProductActionPerformed(ActionEvent evt) {
	}

	private void btnCancelActionPerformed(ActionEvent evt)
	{
		closeDialog(null);
	}

	private void btnOkActionPerformed(ActionEvent evt)
	{
		// The container is keyed by product name, so the code is stored against that name.
		LicenseContainer lc = new LicenseContainer(productInformation.getProductName());
		try {
			// The text is passed exactly as typed, without trimming. If this throws, closeDialog
			// below is skipped, so the user can correct the code and press OK again.
			lc.setLicenseCode(licenseCode.getText());
			closeDialog(null);
		} catch (java.io.IOException e) {
			// The message is the localized storage error text followed by the exception message; a
			// null parent centres the box on the screen.
			javax.swing.JOptionPane.showMessageDialog(
					null,
					new StringBuffer(String.valueOf(LocalizedText.getText("LicenseCodeStorageError"))).append(
							e.getMessage()).toString(), LocalizedText.getText("ErrorDialogTitle"),
					javax.swing.JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Left empty, so pressing Enter in the code field does not submit the code; only OK does.
	 */
	private void licenseCodeActionPerformed(ActionEvent evt)
	{
	}

	/** Closes the dialog */
	final void closeDialog(WindowEvent evt) {
		// The event argument is not used, which is why the buttons can pass null.
		setVisible(false);
		dispose();
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		try {
			// args[0] must name a ProductInformation class with a public no-argument constructor;
			// a missing argument or a bad class name is caught below.
			ProductInformation pi = (ProductInformation) Class.forName(args[0]).newInstance();
			// A throwaway JFrame serves as the owner, and show() on the modal dialog blocks until
			// it is closed.
			new LicenseEntryDialog(new javax.swing.JFrame(), true, pi).show();
		} catch (Exception e) {
			System.out.println(new StringBuffer("Error during display license information: ").append(e.getMessage())
					.toString());
			e.printStackTrace();
		}
		// Runs both after a normal close and after an error, ending the JVM even though the owner
		// JFrame is never disposed.
		System.exit(0);
	}
}
