package nl.quarara.license;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Gets error messages from the resource bundle
 */

public class LicenseMessage {
/**
* Gets te error message for specified error message identifier.
*/
  public static String getErrorMessage(String errorCode) {
      return getErrorMessage(errorCode, null);
  }

/**
* Gets te error message for specified error message identifier and substitutes
* the errorSubject for the variable (&var;) in the message.
* @param errorCode Identifies the error.
* @param errorSubject Tht subject of the error.
*/
  public static String getErrorMessage(String errorCode, String errorSubject) {

    String message = LocalizedText.getText(errorCode);
    int substituteLocation = message.indexOf("&var;");
    if (substituteLocation >= 0) {
        StringBuffer sb = new StringBuffer();
        sb.append(message.substring(0, substituteLocation));
        if(errorSubject != null) {
            sb.append(errorSubject);
        }
        sb.append(message.substring(substituteLocation + 5));
        message = sb.toString();
    }
    return message;
  }

/**
* Shows an error messagedialog (as an alert).
* @param errorCode Identifies the error.
* @param errorSubject Tht subject of the error.
*/
  public static void showErrorDialog(String errorCode, String errorSubject) {
      showErrorDialog(null, errorCode, errorSubject);
  }

/**
* Shows an error messagedialog (as an alert).
* @param parentFrame The parent frame to "leen on"
* @param errorCode Identifies the error.
* @param errorSubject Tht subject of the error.
*/
  public static void showErrorDialog(
                                  JFrame parentFrame,
                                  String errorCode,
                                  String errorSubject) {
      String message = getErrorMessage(errorCode, errorSubject);
      String lineSeperator = System.getProperty("line.separator");
      message += lineSeperator + 
                    LocalizedText.getText("ContactSoftWareSupplier");
      JOptionPane.showMessageDialog(
                                  parentFrame,
                                  message,
                                  LocalizedText.getText("ErrorDialogTitle"),
                                  JOptionPane.ERROR_MESSAGE);
  }
}
