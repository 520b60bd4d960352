package nl.quarara.license.locking;

/**
 *	Exception that could indicate a failure/problem with accessing a "LicenseFile"
 */
public class LockingException extends Exception {

	/** Creates new LockingException */
	public LockingException() {
		super();
	}

	/**
	 * The given text becomes the detail message returned by getMessage.
	 */
	public LockingException(String exception) {
		super(exception);
	}
}
