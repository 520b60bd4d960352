/*
 * Runs the jsql generators on the shop test model, compiles what they write together with
 * hand-written scenario sources, and runs the scenario against H2. generateShop runs the class
 * generator and then the support generator, and each test compiles into a fresh folder so that one
 * run's classes never mix with another's. The tests cover the database contents, caching settings,
 * separate generation steps, keeping user code on regeneration, and refusing invalid models.
 */
package nl.quarara.jsql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import nl.quarara.util.Scrambler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jsql generators, run as SmartAppBuilder runs them.
 */
public class SQLGeneratorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The lines ShopScenario returns, in order; each configuration variant has to produce exactly
     * this list.
     */
    private static final List<String> SHOP_SCENARIO = Arrays.asList("by key: Alice, open sesame, Dam 1", "orders of Alice: 1",
            "favourites of Alice: 1", "finder: Carl Bob", "updated: Amsterdam", "secret set to null: none", "deleted: not found",
            "finder: Bob Alice", "line 1/23: tea", "object ids: 1 2", "rolled back: Amsterdam, 2 notes", "committed: Delft",
            "order of deleted customer: not found");

    /** Generates all for the shop model, as generate_all does, with the scenario sources. */
    private File generateShop() throws Exception {
        File model = GeneratedCode.resource("shop.xml");
        File target = tmp.newFolder("target");
        // Business object classes come first, then the helper classes and the configuration files.
        assertTrue(new SQLClassGenerator(model, target).createModel());
        assertTrue(new SQLSupportClassGenerator(model, target).createAll());
        GeneratedCode.addSources(target, "com/shop", "Address.java", "ShopScenario.java");
        return target;
    }

    private static List<?> runScenario(ClassLoader loader) throws Exception {
        // ShopScenario is used as a Callable, and call runs the whole scenario, returning its list
        // of result lines.
        return (List<?>) ((Callable<?>) loader.loadClass("com.shop.ShopScenario").getDeclaredConstructor().newInstance()).call();
    }

    /** Generate all, compile, and run against the H2 database the configuration names. */
    @Test
    public void generatedPersistenceLayerRunsAgainstTheDatabase() throws Exception {
        File target = generateShop();

        assertEquals(SHOP_SCENARIO, runScenario(GeneratedCode.compile(target, tmp.newFolder("classes"))));
        // the URL of the generated defaultjsql.xml
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:jsql", "sa", "")) {
            ResultSet rs = con.createStatement().executeQuery("SELECT CUSTOMER_SECRET FROM CUSTOMER WHERE CUSTOMER_NUMBER = 1");
            assertTrue(rs.next());
            // The secret column holds a scrambled value, and Scrambler.unscramble gives back the
            // plain text.
            assertNotEquals("open sesame", rs.getString(1));
            assertEquals("open sesame", Scrambler.unscramble(rs.getString(1)));
            // Scans every index on CUSTOMER for the index name the model defines.
            rs = con.getMetaData().getIndexInfo(null, null, "CUSTOMER", false, false);
            boolean index = false;
            while (rs.next())
                index |= "JSQL_INDX_CUSTOMER_CUST_NAME".equals(rs.getString("INDEX_NAME"));
            assertTrue("index of the model", index);
            // Customer 3 is the one the scenario deleted.
            assertFalse(con.createStatement().executeQuery("SELECT * FROM CUSTOMER WHERE CUSTOMER_NUMBER = 3").next());
        }
    }

    /**
     * The settings files: jsql_config.properties turned to transaction caching, then to application
     * caching with deferred updates and cached relations (read back after a rollback and a cascade
     * delete), and pointed at a database XML of one's own, naming an H2 database in a file.
     */
    @Test
    public void configurationNamesTheDatabaseAndCaching() throws Exception {
        File target = generateShop();
        File properties = new File(target, "nl/quarara/jsql/jsql_config.properties");
        String settings = read(properties);
        // Two runs: transaction caching, then application caching with deferred updates and cached
        // relations.
        for (String caching : new String[]{"caching=transaction", "caching=application\ndefer_updates=true\ncache_object_relations=true"}) {
            File database = new File(tmp.newFolder(), "shopdb");
            File xml = tmp.newFile();
            // The in-memory URL is swapped for a file database, so the .mv.db file checked below
            // proves this XML was used.
            Files.write(xml.toPath(), read(new File(target, "nl/quarara/jsql/defaultjsql.xml")).replace("jdbc:h2:mem:jsql;DB_CLOSE_DELAY=-1",
                    "jdbc:h2:" + database.getPath()).getBytes(StandardCharsets.ISO_8859_1));
            // the last of two equal keys counts
            Files.write(properties.toPath(), (settings.replace("configuration=defaultjsql.xml", "configuration=" + xml.getPath()) + caching)
                    .getBytes(StandardCharsets.ISO_8859_1));

            // The caching text is the assert message, so a failure says which variant broke.
            assertEquals(caching, SHOP_SCENARIO, runScenario(GeneratedCode.compile(target, tmp.newFolder())));
            assertTrue(new File(database.getPath() + ".mv.db").isFile());
        }
    }

    /**
     * Business objects only and helper classes only, as the two menu actions run them;
     * with java.util.logging in the generated code instead of jeelog.
     */
    @Test
    public void businessObjectsOnlyThenHelperClassesOnly() throws Exception {
        File model = tmp.newFile("shop.xml");
        // Switching the model's logging to "standard" makes the generated code use
        // java.util.logging.
        Files.write(model.toPath(), read(GeneratedCode.resource("shop.xml")).replace("logging=\"jeelog\"", "logging=\"standard\"")
                .getBytes(StandardCharsets.ISO_8859_1));
        File target = tmp.newFolder("target");
        assertTrue(new SQLClassGenerator(model, target).createModel());
        assertTrue(new File(target, "com/shop/impl/Customer_Impl.java").isFile());
        // The class generator alone writes no nl folder; only the support generator does.
        assertFalse(new File(target, "nl").exists());

        assertTrue(new SQLSupportClassGenerator(model, target).createAll());
        // The support generator writes 65 Java sources under nl.
        assertEquals(65, GeneratedCode.javaFiles(new File(target, "nl")).size());
        assertTrue(new File(target, "nl/quarara/jsql/defaultjsql.xml").isFile());
        // Only Address.java is added, with no scenario, since this test only checks that the code
        // compiles.
        GeneratedCode.addSources(target, "com/shop", "Address.java");
        GeneratedCode.compile(target, tmp.newFolder("classes"));
    }

    /** User code between the markers survives, and unchanged files are not rewritten. */
    @Test
    public void regeneratingKeepsUserCodeAndUnchangedFiles() throws Exception {
        File model = GeneratedCode.resource("shop.xml");
        File target = tmp.newFolder("target");
        assertTrue(new SQLClassGenerator(model, target).createModel());
        File impl = new File(target, "com/shop/impl/Customer_Impl.java");
        String source = read(impl);
        // The search starts at the custom declarations comment, so the first insert marker after
        // it is the one that opens the user section.
        int begin = source.indexOf("//{CODE-INSERT-BEGIN:", source.indexOf("/* start custom declerations */"));
        // The user line goes right after the marker line, between the begin and end markers.
        int line = source.indexOf('\n', begin) + 1;
        source = source.substring(0, line) + "    int userCode = 42;\n" + source.substring(line);
        Files.write(impl.toPath(), source.getBytes(StandardCharsets.ISO_8859_1));
        File unchanged = new File(target, "com/shop/Order.java");
        // Moving the timestamp back a minute makes any rewrite visible as a changed modification
        // time.
        long time = unchanged.lastModified() - 60000;
        unchanged.setLastModified(time);

        assertTrue(new SQLClassGenerator(model, target).createModel());

        assertTrue(read(impl).contains("    int userCode = 42;\n"));
        assertEquals(time, unchanged.lastModified());

        // an end marker lost: the generation stops and does not write over the user code
        source = read(impl);
        // Deleting the end-marker line leaves the user section open.
        int end = source.indexOf("//{CODE-INSERT-END:", source.indexOf("    int userCode = 42;\n"));
        source = source.substring(0, end) + source.substring(source.indexOf('\n', end) + 1);
        Files.write(impl.toPath(), source.getBytes(StandardCharsets.ISO_8859_1));
        // The generator reports failure, and the next assert shows the file was left byte for byte
        // as it was.
        assertFalse(new SQLClassGenerator(model, target).createModel());
        assertEquals(source, read(impl));
        SQLGenerator_new_improved_not_yet_tested standalone = new SQLGenerator_new_improved_not_yet_tested(model, target);
        // A source with a GEN-FIRST marker and no closing marker, written into the standalone
        // generator's package folder.
        Files.write(new File(standalone.packageFolder, "Broken.java").toPath(), "class Broken {\n//GEN-FIRST:k\n    int userCode;\n".getBytes(StandardCharsets.ISO_8859_1));
        try {
            // init is expected to throw a RuntimeException for this file; reaching fail means it
            // did not.
            standalone.init("Broken");
            fail("the lost end marker is reported");
        } catch (RuntimeException e) {
        }
    }

    /** A reserved attribute name and a wrong relation multiplicity are refused before anything is written. */
    @Test
    public void invalidModelsAreRefusedAndNothingIsWritten() throws Exception {
        String shop = read(GeneratedCode.resource("shop.xml"));
        // A model attribute named objId and a relation with a wrong multiplicity must each be
        // refused with these exact messages.
        assertRefused(shop.replace("<Text name=\"city\"", "<Text name=\"objId\""), "Invalid Attribute 'objId' declared on BusinessObject 'Customer'.");
        assertRefused(shop.replace("multiplicity=\"One to many\"", "multiplicity=\"Many to many\""), "Invalid multiplicity 'Many to many' declared on OwningRelation 'orders' on BusinessObject 'Customer'.");
    }

    private void assertRefused(String xml, String message) throws Exception {
        // Each model and output folder is fresh, so an empty target proves nothing at all was
        // written.
        File model = tmp.newFile();
        Files.write(model.toPath(), xml.getBytes(StandardCharsets.ISO_8859_1));
        File target = tmp.newFolder();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        // System.err is captured because the generator reports model errors there.
        System.setErr(new PrintStream(err, true));
        try {
            assertFalse(new SQLClassGenerator(model, target).createModel());
        } finally {
            System.setErr(old);
        }
        assertTrue(err.toString(), err.toString().contains(message));
        assertEquals(0, target.list().length);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }
}
