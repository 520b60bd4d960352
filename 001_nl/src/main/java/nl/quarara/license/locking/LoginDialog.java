/*
 * A small modal Swing dialog that signs a typed user id on to, or off from, one product's license.
 * Either button calls sign, which builds a LicenseChecker for the product given to the constructor
 * and checks a scrambled handshake with it. It then passes the field's text to signOn or signOff.
 * Success closes the dialog; any exception is shown in an error box and leaves the dialog open for
 * another try. main opens the dialog for a product class named on the command line.
 */
package nl.quarara.license.locking;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import nl.quarara.license.DummyExpirationListener;
import nl.quarara.license.LicenseChecker;
import nl.quarara.license.LocalizedText;
import nl.quarara.license.ProductInformation;
import nl.quarara.util.Scrambler;

public class LoginDialog extends JDialog 
{

	/**
	 * Sign on and Sign off check the user against this product's license, so it must be set before
	 * either is pressed.
	 */
	ProductInformation productInformation = null;

    /**
     * Its text is passed exactly as typed, without trimming, as the user id to signOn or signOff.
     */
    private JTextField licenseCode;
    private JLabel lblLicenseCode;
    private JButton btnOk;
    private JButton btnCancel;

	/** Creates new form LoginDialog */
    public LoginDialog( Frame parent, boolean modal, ProductInformation _productInformation) 
	{
        // The modal flag given here does not last, since initComponents calls setModal(true), so
        // the dialog is always modal.
        super(parent, modal);
        productInformation = _productInformation;
        initComponents();
		// Runs after initComponents, so this fixed 450 by 110 size replaces the size that pack
		// computed.
		setSize(450,110);
    }


    /** This method is called from within the constructor to
    * initialize the form.
    */
    private void initComponents() {
        licenseCode = new JTextField();
        lblLicenseCode = new JLabel();
        btnOk = new JButton();
        btnCancel = new JButton();
        GridBagConstraints gridBagConstraints1;

        getContentPane().setLayout(new GridBagLayout());

        setTitle("Test userlocking");     
        setModal(true);
        setName("License Entry");
        // Closing via the window frame only closes the dialog; it signs nobody off.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        // Enter in the field reaches licenseCodeActionPerformed, which does nothing; only the
        // buttons sign the user on or off.
        licenseCode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                licenseCodeActionPerformed(evt);
            }
        });

        // Row 0: the field spans columns 1 and 2 and takes 0.9 of the spare width, leaving 0.1 to
        // the label in column 0.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(5, 5, 0, 5);
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.weightx = 0.9;
        gridBagConstraints1.weighty = 1.0;
        getContentPane().add(licenseCode, gridBagConstraints1);

        lblLicenseCode.setText("User id");

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.1;
        getContentPane().add(lblLicenseCode, gridBagConstraints1);

        btnOk.setText("Sign on");

        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        // Row 1: Sign on sits in column 1, Sign off in column 2, both below the field.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new Insets(15, 5, 5, 0);
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.weightx = 0.5;
        getContentPane().add(btnOk, gridBagConstraints1);

        btnCancel.setText("Sign off");

        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new Insets(15, 5, 5, 5);
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        getContentPane().add(btnCancel, gridBagConstraints1);

        pack();
    }

	private void btnCancelActionPerformed(ActionEvent evt) {
		sign(false);
	}

	private void btnOkActionPerformed(ActionEvent evt) {
		sign(true);
	}

	/** Signs the entered user on or off through the product's LicenseChecker, after the handshake. */
	private void sign(boolean on) {
		try
		{
			// A new checker is built on every press, so this dialog keeps nothing between a sign
			// on and a later sign off.
			LicenseChecker lc = new LicenseChecker(productInformation, new DummyExpirationListener(), 0L);
			// The reply must equal the sent string after being unscrambled once per shake, here
			// twice; a mismatch throws before anyone is signed on or off, with the localized
			// HandshakeFailed text as the message.
			int shake = 2;
			String shakeString = "cljncoww3cwevc";
			String handshake = lc.handshake(shakeString, shake);
			for (int i = 0; i < shake; i++) {
				handshake = Scrambler.unscramble(handshake);
			}
			if (!shakeString.equals(handshake)) {
				throw new Exception(LocalizedText.getText("HandshakeFailed"));
			}
			if (on) {
				lc.signOn(licenseCode.getText());
			} else {
				lc.signOff(licenseCode.getText());
			}
			// Reached only when signOn or signOff returned without throwing; closeDialog ignores
			// the null event.
			closeDialog(null);
		}
		catch (Exception e)
		{
			// On a refusal the dialog stays open.
			// SHOW CULTURE VARIANT MESSAGE
			JOptionPane.showMessageDialog( null, e.getMessage(),
				LocalizedText.getText("ErrorDialogTitle"),
					JOptionPane.ERROR_MESSAGE );
		}
	}

	private void licenseCodeActionPerformed(ActionEvent evt) {
}

	/** Closes the dialog */
	final void closeDialog(WindowEvent evt)
	{
		// Hiding the modal dialog ends the blocking show call in main; dispose then releases its
		// native resources.
		setVisible(false);
		dispose();
	}


	public static void main(String[] args)
	{
		try
		{
			// Blocks until the modal dialog is hidden; a missing argument, an unknown class, or a
			// class that is not a ProductInformation ends in the catch below.
			new LoginDialog(new JFrame(), true, (ProductInformation) Class.forName(args[0]).newInstance()).show();
		}
		catch (Exception e)
		{
			System.out.println(new StringBuffer("Error during display LoginDialog: ").append(e.getMessage()).toString());
			e.printStackTrace();
		}
		// Exits on success too, since the AWT threads started for these windows could otherwise
		// keep the JVM running.
		System.exit(0);
	}
}
