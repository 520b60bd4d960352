package nl.quarara.license.samples;

import java.security.cert.X509Certificate;

import nl.quarara.license.LicenseChecker;
import nl.quarara.license.LicenseException;
import nl.quarara.license.products.ETransaction;
import nl.quarara.util.Scrambler;

/**
 * This class is used to demonstrate a serialnumber certificate verification.
 * 
 * It is used to test if a class is signed by the certificate with the expected
 * serial number.
 */
public class TestCorrectlySignedLicenseClass {

    /**
     * The signer serial number in hexadecimal. It is parsed base 16 below, so it must fit a signed
     * long.
     */
    private static String serialNumber = "3d731c0a";

    public static void main(String[] args) {
        System.out.println("Using serialNumber " + serialNumber + " for verification.");
        try {
            LicenseChecker lc = new LicenseChecker(new ETransaction(), null, 0L);
            testClassValidity(lc.getClass());
            testClassValidity(Scrambler.class);
            
            System.out.println ("done...............");

        }  catch (LicenseException le) {
            System.out.println(le.getMessage());
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Test if a Class is signed by the certificate with a certain serialNumber.
     */
    private static final void testClassValidity(Class c) throws LicenseException {
        try {
            long serialNbr = Long.parseLong(serialNumber, 16);
            // getSigners returns null for an unsigned class, and the resulting
            // NullPointerException becomes the "not signed" error below. Only the first signer is
            // checked.
            X509Certificate s = (X509Certificate)c.getSigners()[0];
            // BigInteger.longValue keeps only the low 64 bits of the certificate serial number.
            if (s.getSerialNumber().longValue() != serialNbr) {
                throw new LicenseException("Class " + c.getName() + " is signed, but signer is not the one that is trusted by this class! Application will abort!");
            }
        } catch (NullPointerException npe) {
            throw new LicenseException("Class " + c.getName() + " is not signed!");
        }
    }

}
