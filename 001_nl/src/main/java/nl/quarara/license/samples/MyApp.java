/*
 * Runs the license flow for a sample product from start to finish. It shows the license entry
 * dialog and the license information display. It then checks a handshake with a LicenseChecker and
 * signs users on and off. Any exception is printed with its stack trace.
 */
package nl.quarara.license.samples;

import nl.quarara.license.DefaultExpirationListener;
import nl.quarara.license.LicenseChecker;
import nl.quarara.license.ProductInformation;
import nl.quarara.license.ui.LicenseEntryDialog;
import nl.quarara.license.ui.LicenseInformationDisplay;
import nl.quarara.util.Scrambler;

public class MyApp {

    public static void main(String[] args) {
        try {
            ProductInformation pi = new MyAppProductInformation();
            (new LicenseEntryDialog(null, true, pi)).show();
            LicenseInformationDisplay lid = new LicenseInformationDisplay(null, true, pi);
            lid.display();

            // create the License Checker, used below for the handshake and the sign on and sign off actions
            LicenseChecker lc = new LicenseChecker(pi, new DefaultExpirationListener());

            // define signing party
            Scrambler scrambler = new Scrambler();

            // perform simulated handshake
            int shakes = 6;
            String s = "tom Voorbeeld";
            // The loop below applies unscramble once per shake and expects the original string
            // back, so the reply must be the input transformed exactly shakes times (six here).
            String s2 = lc.handshake(s, shakes);

            for (int i = 0; i < shakes; i++) {
                s2 = scrambler.unscramble(s2);
            }
            if (!s.equals(s2)) {
                throw new Exception("Handshake failed");
            }

            // The first name is signed on twice in a row, which puts a repeated sign-on through
            // the checker.
            lc.signOn("anna");
            lc.signOn("anna");
            lc.signOn("bert");
            lc.signOn("carl");
            lc.signOn("dirk");
            lc.signOn("eva");
            lc.signOn("frank");
            lc.signOn("gert");
            
            lc.signOff("anna");
        } catch (Exception e) {
            System.out.println("error=" + e.getMessage());
            e.printStackTrace();
            
        }
        // Exits explicitly, also after an error, so the Swing windows opened above cannot keep the
        // JVM running.
        System.exit(0);
    }
}
