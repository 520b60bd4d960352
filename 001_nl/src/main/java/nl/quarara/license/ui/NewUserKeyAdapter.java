package nl.quarara.license.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Forwards key events of the new user field to the applet.
 */
final class NewUserKeyAdapter extends KeyAdapter {
   private final LicenseAdministratorApplet applet;

   NewUserKeyAdapter(LicenseAdministratorApplet applet){
      this.applet = applet;
   }

   /**
    * Only typed keys are forwarded; presses and releases are ignored.
    */
   public void keyTyped(KeyEvent evt) {
      applet.txtNewUserKeyTyped(evt);
   }
}
