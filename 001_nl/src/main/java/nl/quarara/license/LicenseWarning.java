package nl.quarara.license;

/**
 * Exception class for license warnings.
 */

public class LicenseWarning extends Exception
{
  /**
   * Constructs a LicenseWarning.
   */
  public LicenseWarning()
  {
  }

  /**
   * Constructs a LicenseWarning.
   * @param warning The message to include with the warning.
   */
  public LicenseWarning(String warning)
  {
    super(warning);
  }
}
