package nl.quarara.license;

/**
 * This exception signals an invalid license.
 */
public class InvalidLicenseException extends Exception
{
	
	public InvalidLicenseException()
	{
		super();
	}
	
	/**
	 * The text becomes the detail message returned by getMessage().
	 */
	public InvalidLicenseException(String exception)
	{
		super(exception);
	}
}
