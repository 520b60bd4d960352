package nl.quarara.license.ui;

import static nl.quarara.license.ui.LicenseAdministratorApplet.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import org.eclipse.jetty.server.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import host.WebHost;
import nl.quarara.license.DataAccepted;
import nl.quarara.license.InvalidLicenseException;
import nl.quarara.license.LicenseContainer;
import nl.quarara.license.LicenseException;
import nl.quarara.license.NoLicenseException;
import nl.quarara.license.ProductInformation;

/**
 * The licence servlet on the web host, asked as the applets ask it: GETs with numbered
 * parameters, Java-serialized answers, an answered Exception thrown. A fresh host per test, with
 * user.home (where the servlet keeps the licence file) in a temporary folder. No valid licence code
 * exists here, so everything that needs one is checked on its refusal.
 */
public class LicenseAdministratorServletTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private final ResourceBundle texts = ResourceBundle.getBundle("License");
	private String userHome;
	private Server server;

	@Before
	public void start() throws Exception {
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getRoot().getPath());
		server = WebHost.start(0);
	}

	@After
	public void stop() throws Exception {
		server.stop();
		System.setProperty("user.home", userHome);
	}

	private HttpURLConnection connect(String query) throws Exception {
		return (HttpURLConnection) new URL("http://127.0.0.1:" + WebHost.port(server)
				+ "/servlet/LicenseAdministratorServlet?" + query).openConnection();
	}

	/** The answer to option (and parameter pairs); an answered Exception is thrown. */
	private Object ask(String option, String... parameters) throws Exception {
		StringBuffer query = new StringBuffer(USER_OPTION + "=" + option);
		for (int i = 0; i < parameters.length; i += 2) {
			query.append("&").append(parameters[i]).append("=").append(parameters[i + 1]);
		}
		Object answer = new ObjectInputStream(connect(query.toString()).getInputStream()).readObject();
		if (answer instanceof Exception) {
			throw (Exception) answer;
		}
		return answer;
	}

	private List<Object> products(boolean licensed, boolean unlicensed) throws Exception {
		List<Object> products = new ArrayList<Object>((Vector<?>) ask(USER_OPTION_LOAD_PRODUCTS,
				SHOW_ACTIVE, "" + licensed, SHOW_INACTIVE, "" + unlicensed));
		Collections.sort((List) products);
		return products;
	}

	private Exception refusal(String option, String... parameters) throws Exception {
		try {
			fail("answered " + ask(option, parameters));
		} catch (Exception e) {
			return e;
		}
		return null;
	}

	private Object users() throws Exception {
		return ask(USER_OPTION_LOAD_USERS, PRODUCT_NAME, "EBL");
	}

	@Test
	public void productsCodesAndUsers() throws Exception {
		assertEquals(Arrays.asList("EBL", "ETR"), products(true, true));
		assertEquals(Arrays.asList(), products(true, false));
		assertEquals("EBL", ((ProductInformation) ask(USER_OPTION_GET_PRODUCT_INFORMATION, PRODUCT_NAME, "EBL")).getProductName());
		// no licence file yet
		Exception noFile = refusal(USER_OPTION_GET_LICENSE_INFORMATION, PRODUCT_NAME, "EBL");
		assertTrue(noFile.getMessage(), noFile.getMessage().startsWith(texts.getString("License_file_not_found_at_location")));

		// an invalid code is stored, then refused with its message; the product counts as licensed
		assertTrue(ask(USER_OPTION_STORE_LICENSE_CODE, PRODUCT_NAME, "EBL", LICENSE_CODE, "ABCDEFGHJKLMNPQRSTV") instanceof DataAccepted);
		assertEquals(Arrays.asList("EBL"), products(true, false));
		Exception invalid = refusal(USER_OPTION_GET_LICENSE_INFORMATION, PRODUCT_NAME, "EBL");
		assertTrue(invalid instanceof InvalidLicenseException);
		assertEquals(texts.getString("98"), invalid.getMessage());
		// adding a user needs the licence's user count
		assertEquals(InvalidLicenseException.class, refusal(USER_OPTION_ADD_USER, PRODUCT_NAME, "EBL", USER, "anna").getClass());

		// users stored beside the code: list, remove one, remove all
		new LicenseContainer("EBL").setLicensedUsers(new Vector<String>(Arrays.asList("anna", "bert", "carl")));
		assertEquals(Arrays.asList("anna", "bert", "carl"), users());
		assertTrue(ask(USER_OPTION_REMOVE_USER, PRODUCT_NAME, "EBL", USER, "bert") instanceof DataAccepted);
		assertEquals(Arrays.asList("anna", "carl"), users());
		Exception gone = refusal(USER_OPTION_REMOVE_USER, PRODUCT_NAME, "EBL", USER, "bert");
		assertEquals(texts.getString("msg_User_does_not_exist"), gone.getMessage());
		assertTrue(ask(USER_OPTION_REMOVE_ALL_USERS, PRODUCT_NAME, "EBL") instanceof DataAccepted);
		assertEquals(Arrays.asList(), users());

		assertTrue(ask(USER_OPTION_REMOVE_LICENSE_CODE, PRODUCT_NAME, "EBL") instanceof DataAccepted);
		assertEquals(Arrays.asList(), products(true, false));
		assertEquals(NoLicenseException.class, refusal(USER_OPTION_GET_LICENSE_INFORMATION, PRODUCT_NAME, "EBL").getClass());
	}

	@Test
	public void freshServletUnknownOptionAndMissingProduct() throws Exception {
		// no load-products request first
		assertEquals(IOException.class, refusal(USER_OPTION_GET_LICENSE_INFORMATION, PRODUCT_NAME, "ETR").getClass());
		assertEquals("ETR", ((ProductInformation) ask(USER_OPTION_GET_PRODUCT_INFORMATION, PRODUCT_NAME, "ETR")).getProductName());

		Exception unknown = refusal("99");
		assertEquals(LicenseException.class, unknown.getClass());
		assertEquals(texts.getString("Unsupported_action_Requested_from_servlet") + "99", unknown.getMessage());

		// a product not in the catalogue: no information, the licence request answers an exception
		assertNull(ask(USER_OPTION_GET_PRODUCT_INFORMATION, PRODUCT_NAME, "XYZ"));
		refusal(USER_OPTION_GET_LICENSE_INFORMATION, PRODUCT_NAME, "XYZ");
		// no product parameter at all
		assertEquals(500, connect(USER_OPTION + "=" + USER_OPTION_GET_PRODUCT_INFORMATION).getResponseCode());
	}
}
