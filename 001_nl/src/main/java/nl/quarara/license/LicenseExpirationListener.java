package nl.quarara.license;

/**
 * An interface containing methods that are called when the license of a
 * product has expired or is about to expire.
 */

public interface LicenseExpirationListener {
  /*
   * The license has expired.
   */
  public void productLicenseExpired(String productName, String errorMessage);
  /*
   * The license is about to expire.
   */
  public void productLicenseExpiresSoon(String productName, int daysLeft,
                                        String errorMessage);
}
