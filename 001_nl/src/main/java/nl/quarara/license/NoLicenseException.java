package nl.quarara.license;

/** defines an exception that is thrown when no license is
 * available for this product.
 */
public class NoLicenseException extends Exception {
	/** Creates new NoLicenseException */
	public NoLicenseException() {
		super();
	}

	/** constructs a NoLicenseException with the given message
	 * @param exception message belonging to exception
	 */
	public NoLicenseException(String exception) {
		// The given text becomes the detail message returned by getMessage.
		super(exception);
	}
}
