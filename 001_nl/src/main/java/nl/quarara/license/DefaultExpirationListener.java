/*
 * Reports license expiry in a modal dialog whose title is localized text. An expired license shows
 * an error and then ends the process with status 1; an upcoming expiry only shows a warning.
 */
package nl.quarara.license;

import javax.swing.JOptionPane;

/**
 * The DefaultExpirationListener implements a simple windowed messaging interface.
 */
public class DefaultExpirationListener implements LicenseExpirationListener
{
	public void productLicenseExpired(String productName, String tip)
	{
		JOptionPane.showMessageDialog(null, productName + " - " + tip, LocalizedText.getText("LicenseExpirationDialogTitle"), JOptionPane.ERROR_MESSAGE);				
		System.exit(1);		
	}

	/**
	 * expiresWithinDays is not shown; the message holds only the product name and the tip.
	 */
	public void productLicenseExpiresSoon(String productName, int expiresWithinDays, String tip)
	{
		JOptionPane.showMessageDialog(null, productName + " - " + tip, LocalizedText.getText("LicenseExpirationDialogTitle"), JOptionPane.WARNING_MESSAGE);				
	}
}
