/*
 * Ignores both expiry notifications, so with this listener an expiry neither shows a dialog nor
 * ends the process.
 */
package nl.quarara.license;

/**
 * The DummyExpirationListener implements nothing.
 */
public class DummyExpirationListener implements LicenseExpirationListener
{
	public void productLicenseExpired(String productName, String customAbnormalExitMessage)
	{		
	}

	public void productLicenseExpiresSoon(String productName, int expiresWithinDays, String customAbnormalExitMessage)
	{			
	}
}
