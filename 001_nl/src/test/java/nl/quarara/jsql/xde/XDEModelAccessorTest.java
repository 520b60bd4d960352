/*
 * Checks that parsing a model file through XDEModelAccessor fills a small application-model DOM
 * that validates and generates Java sources. The test class is its own listener. sync builds a
 * fresh document holding only GenerationData and starts the parse. parsingCompleted imports the
 * dependent and persistent object nodes into that document, and parsingError records the
 * exception. Each test then checks the recorded error, counts the imported elements, and runs the
 * generator into a temporary folder to search the generated files for expected SQL fragments.
 */
package nl.quarara.jsql.xde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import nl.quarara.jsql.Model;
import nl.quarara.jsql.SQLClassGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Syncs from an XDE model through the com.rational.rxe stand-in as SmartAppBuilder does: the
 * listener's parsingCompleted takes the BusinessObjects and DependentObjects into the model.
 */
public class XDEModelAccessorTest implements XDEModelAccessorListener {

	/**
	 * This path is relative to the working directory, and mainReadsItsFixedModelPath starts its
	 * child JVM inside this folder.
	 */
	static final String MODELS = "host/xde";

	static final String MODEL = MODELS + "/d:/all_projects/xde_to_vegas/models/Test patterns.mdx";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * sync replaces this document on every call, so it must run before parsingCompleted appends
	 * into its root element.
	 */
	private Document applicationModel;

	/**
	 * This stays null unless parsingError is called, which is why each test asserts null on it
	 * right after sync.
	 */
	private Exception error;

	public void parsingCompleted(XDEModelAccessor accessor) {
		// importNode with deep set to true copies the accessor's subtree into this document,
		// because DOM refuses to append a node owned by another document.
		applicationModel.getDocumentElement().appendChild(
				applicationModel.importNode(accessor.getDependentObjects(), true));
		applicationModel.getDocumentElement().appendChild(
				applicationModel.importNode(accessor.getPersistentObjects(), true));
	}

	/**
	 * Warnings are ignored, so they never fail a test.
	 */
	public void parsingWarning(String warning) {
	}

	public void parsingError(Exception ex) {
		error = ex;
	}

	private void sync(String modelPath) throws Exception {
		// The generated files are read back under com/shop, which matches the package attribute
		// set in this seed.
		applicationModel = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(
				new StringReader("<ApplicationModel><GenerationData><ClassData package=\"com.shop\""
						+ " application_name=\"Shop\" style=\"Vegas XDE\"/></GenerationData></ApplicationModel>")));
		new XDEModelAccessor(modelPath, this).parse();
	}

	private static String read(File dir, String file) throws Exception {
		// ISO-8859-1 maps each byte to one char and back, so the replace-and-write round trip in
		// orderByNameWithoutDirection leaves every other byte unchanged.
		return new String(Files.readAllBytes(new File(dir, file).toPath()), "ISO-8859-1");
	}

	@Test
	public void syncedModelIsValidAndGenerates() throws Exception {
		sync(MODEL);
		assertNull(error);
		// Customer and Order are bound by a Vegas persistent collaboration, Supplier by none
		assertEquals(2, applicationModel.getElementsByTagName("BusinessObject").getLength());
		assertEquals(1, applicationModel.getElementsByTagName("DependentObject").getLength());
		assertTrue(new Model(applicationModel).isValidModel());
		File target = tmp.newFolder();
		// Each test gets a fresh folder, so the file reads below see only this run's output.
		assertTrue(new SQLClassGenerator(applicationModel, target).createModel());

		String finder = read(target, "com/shop/impl/CustomerManager_Impl.java");
		assertTrue(finder.contains("\" OR \""));
		assertTrue(finder.contains("getFieldName(\"city\", provider) + \" DESC \""));
		assertTrue(finder.contains("50);"));
		String order = read(target, "com/shop/impl/PersistenceMetaDataOrder.java");
		assertTrue(order.contains("getFieldName(\"customerNo\", provider)"));
		assertTrue(order.contains("ON DELETE CASCADE"));
	}

	/** An @orderBy name without a direction sorts ascending by that attribute. */
	@Test
	public void orderByNameWithoutDirection() throws Exception {
		File model = tmp.newFile("plain.mdx");
		// This writes a copy of the model in which "name.asc" becomes "name", and the original
		// file is left untouched. The copy is then synced from its own path.
		Files.write(model.toPath(), read(new File("."), MODEL).replace("name.asc", "name").getBytes("ISO-8859-1"));
		sync(model.getPath());
		assertNull(error);
		File target = tmp.newFolder();
		assertTrue(new SQLClassGenerator(applicationModel, target).createModel());
		// The name column is followed directly by ", " with no DESC, so it sorts ascending with
		// further order columns after it.
		assertTrue(read(target, "com/shop/impl/CustomerManager_Impl.java")
				.contains("\" ORDER BY \" + pmd.getFieldName(\"name\", provider) + \", \""));
	}

	@Test
	public void mainReadsItsFixedModelPath() throws Exception {
		// Runs XDEModelAccessor's main in its own JVM with this test's class path and MODELS as
		// working directory. stderr is merged into stdout so one stream holds everything.
		Process main = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), XDEModelAccessor.class.getName()).directory(new File(MODELS))
				.redirectErrorStream(true).start();
		// Reading until the stream closes, before waitFor, keeps the child from blocking on a full
		// output pipe.
		String out = new String(main.getInputStream().readAllBytes(), "ISO-8859-1");
		// The captured output is used as the assertion message, so a failed run shows what main
		// printed.
		assertEquals(out, 0, main.waitFor());
		assertTrue(out, out.contains("creating xml declaration for com.shop.Address"));
		assertTrue(out, out.contains("Parsing completed succesfull"));
	}
}
