/*
 * Mouse listener for the product list. It forwards press, release and click events to the applet's
 * package-private handlers, and each handler checks whether the event should open the product
 * popup menu.
 */
package nl.quarara.license.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards mouse events of the product list to the applet.
 */
final class ProductsMouseAdapter extends MouseAdapter {
   private final LicenseAdministratorApplet applet;

   ProductsMouseAdapter(LicenseAdministratorApplet applet){
      this.applet = applet;
   }

    public void mousePressed(MouseEvent evt) {
      applet.lstProductsMousePressed(evt);
   }
   public void mouseReleased(MouseEvent evt) {
      applet.lstProductsMouseReleased(evt);
   }
   public void mouseClicked(MouseEvent evt) {
      applet.lstProductsMouseClicked(evt);
   }
}
