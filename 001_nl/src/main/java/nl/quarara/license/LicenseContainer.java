package nl.quarara.license;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;

import nl.quarara.util.Scrambler;

/**
 * Container for the license code and all data that belongs to a license
 * (Number of users and (un)successful logins are a part of this container).
 */

public final class LicenseContainer {
  public final static int DAY = 1000*60*60*24; // Miliseconds in 1 day.
  public final static String LICENSE_DIR_PROP_NAME = "user.home";
  public final static String LICENSE_FILE = "IBSConsist.lic";
  public final static String CHECKSUM_FILE = "stisnocsbi.chk";
  public final static String CHECKSUM = "checksum";
  public final static String LICENSE_CODE = "LicenseCode";
  public final static String LICENSED_USERS = "LicensedUsers";
  public final static String MAX_EXCEEDED = "MaximumExceeded";
  public final static String MAX_EXCEEDED_DATE = "MaximumExceededDate";
  public final static String HEADER = "IBSConsist product license. DO NOT MODIFY THIS FILE MANUALY. DOING SO WILL CORRUPT THIS FILE!";
  private String productName = "unknowProduct";
  private String licenseKey = null;
  private String licensedUsers = null;
  private String maxExceeded = null;
  private String maxExceededDate = null;
  private boolean propertyStorage = true;
  private boolean newFile = false;
  
  /**
   * Constructs a new LicenseContainer object.
   * @param _productName The name of the product where the license represents.
   */
  public LicenseContainer (String _productName) {
    productName = _productName;
    licenseKey = productName + "_" + LICENSE_CODE;
    licensedUsers = productName + "_" + LICENSED_USERS;
    maxExceeded = productName + "_" + MAX_EXCEEDED;
    maxExceededDate = productName + "_" + MAX_EXCEEDED_DATE;
  }
    
  /**
   * Sets the license code.
   */
  public final void setLicenseCode (String licenseCode) throws IOException {
    // Initialize the property file with the checksum entry.
    storeInPropertyFile(LicenseContainer.CHECKSUM, "837452");
    // Get the current license to see if the same is input.
    // When the same license code is inserted, don't reset the counters!
    try {
      if (getLicenseCode().equals(licenseCode.trim())) {
        return;
      }
    } catch (NoLicenseException e) {
      // No license is found. Continue
    }
    storeInPropertyFile(licenseKey, licenseCode);
    setMaximumExceededCounter(0);
  }

  /**
   * Gets the current license code.
   * @exception NoLicenseException
   */
  public final String getLicenseCode () throws
                IOException, NoLicenseException {
    String code = loadFromPropertyFile(licenseKey, "");
    if (code.equals("")) {
      throw new NoLicenseException(LocalizedText.getText("No_License_available_for_product") + " " + licenseKey);
    }
    return code;
  }
  
  /**
   * Removes the license.
   */
  public final void removeLicenseCode () throws IOException {
    removeFromPropertyFile(licenseKey);
    removeFromPropertyFile(licensedUsers);
    removeFromPropertyFile(maxExceeded);
    removeFromPropertyFile(maxExceededDate);
  }

  /**
   * Returns the absolute location of the license code.
   */
  public final String getLicenseCodeLocation() throws IOException
  {
    return getFile(false).getAbsolutePath();
  }
  
  /**
   * Sets the times that the amount of licenses was exceeded.
   */
  public final void setMaximumExceededCounter(int value) throws IOException {
    storeInPropertyFile(maxExceeded, Integer.toString(value));
    storeInPropertyFile(maxExceededDate, Long.toString(Calendar.getInstance().getTime().getTime()));
  }
  
  public final int getMaximumExceededCounter() throws IOException {
    return Integer.parseInt(loadFromPropertyFile(maxExceeded, "0"));
  }

  /**
   * Increases the maximum exceeded counter when the last increase was more
   * than a day ago.
   * @exception LicenseException When the counter is already above 30.
   */
  public final void increaseMaximumExceededCounter() throws
                IOException, LicenseException {
    long curTime = Calendar.getInstance().getTime().getTime();
    String lastTimeText = loadFromPropertyFile(maxExceededDate, Long.toString(curTime));
    long lastTime = Long.parseLong(lastTimeText);
    if (curTime - lastTime > DAY) {
      if (getMaximumExceededCounter() > 30) {
        throw new LicenseException(LocalizedText.getText("07"));
      }
      setMaximumExceededCounter(Integer.parseInt(loadFromPropertyFile(maxExceeded, "0")) + 1);
      storeInPropertyFile(maxExceededDate, Long.toString(curTime));
    }
  }

  /**
   * Save a list of licenced users to the license file.
   */
  public final void setLicensedUsers (Vector users) throws Exception {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < users.size(); i++) {
      sb.append((String)users.elementAt(i)).append(";");
    }
    storeInPropertyFile(licensedUsers, sb.toString());
  }
  
  /**
   * Retrieves a list of licenced users from the license file.
   */
  public final Vector getLicensedUsers() throws Exception {
    StringTokenizer t = new StringTokenizer(loadFromPropertyFile(licensedUsers, ""), ";");
    Vector v = new Vector();
    while(t.hasMoreTokens()) {
      v.add(t.nextToken());
    }
    return v;
  }
  
  /**
   * Removes a property from the property file.
   */
  private void removeFromPropertyFile(String key) throws IOException {
    changePropertyFile(false, key, null);
  }
 
  /**
   * Stores a property in the property file.
   */
  private void storeInPropertyFile(String key, String value) throws IOException {
    changePropertyFile(true, key, value);
  }
    
  /**
   * Stores OR removes a property in the property file.
   * This depends on the passed value for storeProperty
   */
  private void changePropertyFile(boolean storeProperty, String key, String value) throws IOException {
    synchronized (LicenseContainer.CHECKSUM_FILE) {
      Properties properties = getPropertyFile(true);
      if (storeProperty) {
        new Scrambler();
        properties.setProperty(key, Scrambler.scramble(value));
      } else {
        properties.remove(key);
      }
      // Save the changes to the file
      FileOutputStream outStream = new FileOutputStream(getFile(false));
      Adler32 adler32= new Adler32();
      CheckedOutputStream cos = new CheckedOutputStream(outStream, adler32);
      properties.store(cos, HEADER);
      long checksumValue = cos.getChecksum().getValue();
      outStream.close();
      // Also save the checksum to the checksum file.
      outStream = new FileOutputStream(getChecksumFile());
      Properties p = new Properties();
      p.setProperty(CHECKSUM, Long.toString(checksumValue));
      p.store(outStream, null);
      outStream.close();
    }
  }
  
  /**
   * Gets a property from the property file.
   */
  private String loadFromPropertyFile(String key, String defaultValue) throws IOException {
    try {
      String value = getPropertyFile(false).getProperty(key);
      if (value == null) {
        return defaultValue;
      }
      new Scrambler();
      return Scrambler.unscramble(value);
    } catch (StringIndexOutOfBoundsException si) {
      // When the property file has been changed manually, the scrambler wil
      // encounter a StringIndexOutOfBoundsException
      return defaultValue;
    }
  }

  /**
   * Load the property file.
   */
  private Properties getPropertyFile(boolean createAllowed) throws IOException {
    Properties properties = null;
    synchronized (LicenseContainer.CHECKSUM_FILE) {
      properties = new Properties();
      FileInputStream inStream = new FileInputStream(getFile(createAllowed));
      Adler32 adler32= new Adler32();
      CheckedInputStream cis = new CheckedInputStream(inStream, adler32);
      properties.load(cis);
      long checksumValue = cis.getChecksum().getValue();
      inStream.close();
      if (!newFile) {
        // If not a new properties file, make a compare of the active properties
        // file and the checksum file!
        inStream = new FileInputStream(getChecksumFile());
        Properties p = new Properties();
        p.load(inStream);
        inStream.close();
        long lastChecksumValue = new Long(p.getProperty(CHECKSUM, "0")).longValue();
        if (checksumValue != lastChecksumValue) {
          throw new IOException(LocalizedText.getText("License_file_has_been_changed_manually_Checksum_failed"));
        }
      }
    }
    return properties;
  } 
  
  /**
   * Gets the licensefile.
   */
  private File getFile(boolean createAllowed) throws IOException {
    newFile = false;
    File file = null;
    String separator = System.getProperty("file.separator");
    try {
      String path = System.getProperty(LICENSE_DIR_PROP_NAME);
      // Check if the license directory exists and make it.
      if (!new File(path).exists()) {
        new File(path).mkdirs();
      }
      // Make sure path is concluded with the correct separator.
      if (!path.endsWith(separator)) {
        path += separator;
      }
      file = new File(path + LICENSE_FILE);
      if (!file.exists()) {
        newFile = true;
        if (createAllowed) {
          file.createNewFile();
        } else {
          String errorText = LocalizedText.getText("License_file_not_found_at_location") + file.getAbsolutePath();
          throw new IOException(errorText);
        }
      }
    } catch (IOException ioe) {
      System.err.println(ioe.getMessage());
      throw ioe;
    }
    return(file);
  }

  /**
   * Gets the checksum file.
   */
  private File getChecksumFile() throws IOException {
    String path = System.getProperty(LICENSE_DIR_PROP_NAME);
    File file =
                new File(path + System.getProperty("file.separator") + CHECKSUM_FILE);
    if (!file.exists()) {
      file.createNewFile();
    }
    return(file);
  }
}
