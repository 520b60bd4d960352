/*
 * Checks that UserSettings stores its values in a file under user.home, with a later value
 * overwriting an earlier one for the same key.
 */
package nl.quarara.gaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UserSettingsTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void settingsPersistInUserHome() {
		String old = System.getProperty("user.home");
		// user.home points at a fresh temporary folder, so the settings file starts out absent and
		// every key reads as null.
		System.setProperty("user.home", home.getRoot().getPath());
		try {
			UserSettings settings = new UserSettings("app/settings.prop");
			assertNull(settings.getUserPropertie("lastDir"));
			settings.setUserPropertie("lastDir", "/work/one");
			settings.setUserPropertie("target", "/work/out");
			settings.setUserPropertie("lastDir", "/work/two");

			// A second instance on the same relative path reads the file back, proving the values
			// were written to disk and not just held in memory.
			UserSettings again = new UserSettings("app/settings.prop");
			assertEquals("/work/two", again.getUserPropertie("lastDir"));
			assertEquals("/work/out", again.getUserPropertie("target"));
		} finally {
			System.setProperty("user.home", old);
		}
	}
}
