/*
 * Exercises LicenseChecker and LicenseContainer against a licence file kept in a temporary
 * user.home, which is set before each test. Every refusal is checked by exception type and by the
 * exact text from the License bundle, so a change to bundle texts or message assembly breaks these
 * tests. The checker test follows a host program's call order: handshake first, then licence
 * information, sign-on and module checks. The container tests cover scrambled storage, counters,
 * removal and the file checksum.
 */
package nl.quarara.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

import nl.quarara.license.products.EBilling;
import nl.quarara.util.Scrambler;

/**
 * LicenseChecker and LicenseContainer as a host program uses them. No valid licence code exists
 * here, so every check is run on its refusal path.
 */
public class LicenseCheckerTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/**
	 * Expected messages come from the bundle rather than literals, so they follow whatever locale
	 * selects.
	 */
	private final ResourceBundle texts = ResourceBundle.getBundle("License");
	private final LicenseContainer container = new LicenseContainer("EBL");

	@Before
	public void setHome() {
		System.setProperty("user.home", home.getRoot().getPath());
	}

	private LicenseChecker checker() throws Exception {
		// A new checker per call, so no handshake state carries over between tests.
		return new LicenseChecker(new EBilling(), new DummyExpirationListener(), 0L);
	}

	private void assertRefused(Class<? extends Exception> type, String message, ThrowingRunnable call) {
		// assertThrows hands back the thrown exception, so the message is compared only once the
		// type has matched.
		assertEquals(message, assertThrows(type, call).getMessage());
	}

	@Test
	public void hostProgramIsRefusedWithoutAValidLicence() throws Exception {
		LicenseChecker checker = checker();
		// Before any handshake the information request is refused, so a host must call handshake
		// first.
		assertRefused(LicenseException.class, texts.getString("No_handshake_performed_prior_to_decoding"),
				checker::getLicenseInformation);
		// The name comes back scrambled once per round. Six rounds here need six unscramble passes
		// to restore "tom Voorbeeld".
		String shake = checker.handshake("tom Voorbeeld", 6);
		for (int i = 0; i < 6; i++) {
			shake = Scrambler.unscramble(shake);
		}
		assertEquals("tom Voorbeeld", shake);

		// After the handshake the refusal moves on to the missing file, and the message ends with
		// the absolute path of LICENSE_FILE under the temporary home.
		assertRefused(IOException.class, texts.getString("License_file_not_found_at_location")
				+ new File(home.getRoot(), LicenseContainer.LICENSE_FILE).getAbsolutePath(),
				checker::getLicenseInformation);
		// Storing a code for ETR creates the file but gives EBL no entry. signOn therefore reports
		// no licence, with the key EBL_LicenseCode appended.
		new LicenseContainer("ETR").setLicenseCode("ABCDEFGHJKLMNPQRSTVX");
		assertRefused(NoLicenseException.class, texts.getString("No_License_available_for_product")
				+ " EBL_LicenseCode", () -> checker.signOn("anna"));
		// too short, a character outside the code alphabet, bad checksum, surplus bits set
		for (String code : Arrays.asList("ABCDEFGH", "ABCDEFGHJKLMNPQRSTVI", "ABCDEFGHJKLMNPQRSTVX",
				"99999999999999999")) {
			// Each new code replaces the one before, so each pass checks only the code just
			// stored.
			container.setLicenseCode(code);
			assertRefused(InvalidLicenseException.class, texts.getString("98"), checker::getLicenseInformation);
		}
		// The last stored code also fails the module check, with the same message.
		assertRefused(InvalidLicenseException.class, texts.getString("98"),
				() -> checker.isModuleActivated(EBilling.BASISMODULE));
	}

	@Test
	public void userCountMethodOutsideOneToThreeIsRefused() throws Exception {
		// The anonymous subclass returns 0 for the user count method, so the constructor itself
		// throws before any check.
		String message = assertThrows(LicenseException.class, () -> new LicenseChecker(new EBilling() {
			public int getUserCountMethod() {
				return 0;
			}
		}, new DummyExpirationListener(), 0L)).getMessage();
		assertTrue(message.startsWith(texts.getString("Illegal_value_for_numberCheck_in_class")));
	}

	@Test
	public void expiryWarningNamesTheDays() {
		// "17" fills the &var; placeholder of message "05". The result must contain 17 and no
		// leftover placeholder.
		String message = LicenseMessage.getErrorMessage("05", "17");
		assertTrue(message, message.contains("17") && !message.contains("&var;"));
	}

	@Test
	public void codesAreStoredScrambledAndRemoved() throws Exception {
		container.setLicenseCode("ABCDEFGHJKLMNPQRSTVX");
		container.setLicensedUsers(new Vector<String>(Arrays.asList("anna", "bert")));
		container.setMaximumExceededCounter(3);
		// The raw file holds neither the code nor a user name in plain text, yet the getters below
		// return both unscrambled.
		String file = new String(Files.readAllBytes(new File(container.getLicenseCodeLocation()).toPath()), "ISO-8859-1");
		assertFalse(file.contains("ABCDEFGHJKLMNPQRSTVX"));
		assertFalse(file.contains("anna"));
		assertEquals("ABCDEFGHJKLMNPQRSTVX", container.getLicenseCode());
		assertEquals(Arrays.asList("anna", "bert"), container.getLicensedUsers());

		// the same code again keeps the counters, another code resets them
		container.setLicenseCode("ABCDEFGHJKLMNPQRSTVX ");
		// The trailing space still counts as the same code, so the counter of 3 survives. The
		// next, different code resets it to 0.
		assertEquals(3, container.getMaximumExceededCounter());
		container.setLicenseCode("BCDEFGHJKLMNPQRSTVXY");
		assertEquals(0, container.getMaximumExceededCounter());

		// Removal also clears the users, and afterwards getLicenseCode refuses as if EBL never had
		// an entry.
		container.removeLicenseCode();
		assertTrue(container.getLicensedUsers().isEmpty());
		assertRefused(NoLicenseException.class, texts.getString("No_License_available_for_product")
				+ " EBL_LicenseCode", container::getLicenseCode);
	}

	@Test
	public void handEditedLicenceFileIsDetected() throws Exception {
		container.setLicenseCode("ABCDEFGHJKLMNPQRSTVX");
		// Opening in append mode adds a line without touching the stored checksum. Both the
		// container and the checker then report a manual change.
		FileOutputStream out = new FileOutputStream(container.getLicenseCodeLocation(), true);
		out.write("EBL_LicensedUsers=00\n".getBytes("ISO-8859-1"));
		out.close();
		String changed = texts.getString("License_file_has_been_changed_manually_Checksum_failed");
		assertRefused(IOException.class, changed, container::getLicenseCode);
		LicenseChecker checker = checker();
		// One handshake round is enough to get past the handshake refusal to the file check.
		checker.handshake("x", 1);
		assertRefused(IOException.class, changed, checker::getLicenseInformation);
	}
}
