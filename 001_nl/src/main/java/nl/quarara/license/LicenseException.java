package nl.quarara.license;

/**
 * Exception class for license exceptions.
 */

public class LicenseException extends Exception
{
  /**
   * Constructs a LicenseException.
   */
  public LicenseException()
  {
  }

  /**
   * Constructs a LicenseException.
   * @param exception The message to include with the exception.
   */
  public LicenseException(String exception)
  {
    super(exception);
  }
}
