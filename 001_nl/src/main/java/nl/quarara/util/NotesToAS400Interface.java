package nl.quarara.util;

/**
 * Supplies the system name, user id and password used to open the AS/400 connection.
 */
public interface NotesToAS400Interface {
    /*
     * @return AS400 System name
     */
    public abstract String getSystemName();
    /*
     * @return AS400 User id
     */
  public abstract String getUserID();
    /*
     * @return AS400 Password
     */
  public abstract String getPassword();
}
