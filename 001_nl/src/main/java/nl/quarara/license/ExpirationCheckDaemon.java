package nl.quarara.license;

/**
 * This daemon checks every {checkingInterval} milliseconds the license expiration. <br>
 */
public final class ExpirationCheckDaemon extends Thread
{
	private LicenseChecker licenseChecker = null;
	/**
	 * 43,200,000 ms = 12 hours.
	 */
	private long checkingInterval = 43200000; // change this value if a more frequent validation of the expiration needed
	
	public ExpirationCheckDaemon(LicenseChecker _licenseChecker)
	{
		// make this thread a daemon, our GUI thread will
		// quit cleanly even if this daemon is running
		setDaemon(true);
		licenseChecker = _licenseChecker;
	}

	public ExpirationCheckDaemon(LicenseChecker _licenseChecker, long _checkingInterval)
	{
		// make this thread a daemon, our GUI thread will
		// quit cleanly even if this daemon is running
		setDaemon(true);
		licenseChecker = _licenseChecker;
		checkingInterval = _checkingInterval;
	}
	
	/**
	 * Sleeps before checking, so the first check happens only after one full interval. Any
	 * exception from sleep or the check is ignored and the loop continues.
	 */
	public void run()
	{
		while(true)
		{
			try 
			{
				Thread.currentThread().sleep(checkingInterval);
				licenseChecker.checkExpirationDate();
			}
			catch (Exception e){}
		}
	}
	
	
}
