package nl.quarara.jsql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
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
 * The jobs of the jsql generators, run as SmartAppBuilder runs them.
 */
public class SQLGeneratorJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Job 1: generate all, compile, and run against the H2 database the configuration names. */
    @Test
    public void generatedPersistenceLayerRunsAgainstTheDatabase() throws Exception {
        File model = GeneratedCode.resource("shop.xml");
        File target = tmp.newFolder("target");
        assertTrue(new SQLClassGenerator(model, target).createModel());
        assertTrue(new SQLSupportClassGenerator(model, target).createAll());
        GeneratedCode.addSources(target, "com/shop", "Address.java", "ShopScenario.java");
        ClassLoader loader = GeneratedCode.compile(target, tmp.newFolder("classes"));

        List<?> seen = (List<?>) ((Callable<?>) loader.loadClass("com.shop.ShopScenario").getDeclaredConstructor().newInstance()).call();

        assertEquals(Arrays.asList("by key: Alice, open sesame, Dam 1", "orders of Alice: 1", "finder: Carl Bob",
                "updated: Amsterdam", "deleted: not found", "finder: Bob Alice"), seen);
        // the URL of the generated defaultjsql.xml
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:jsql", "sa", "")) {
            ResultSet rs = con.createStatement().executeQuery("SELECT CUSTOMER_SECRET FROM CUSTOMER WHERE CUSTOMER_NUMBER = 1");
            assertTrue(rs.next());
            assertNotEquals("open sesame", rs.getString(1));
            assertEquals("open sesame", Scrambler.unscramble(rs.getString(1)));
            rs = con.getMetaData().getIndexInfo(null, null, "CUSTOMER", false, false);
            boolean index = false;
            while (rs.next())
                index |= "JSQL_INDX_CUSTOMER_CUST_NAME".equals(rs.getString("INDEX_NAME"));
            assertTrue("index of the model", index);
            assertFalse(con.createStatement().executeQuery("SELECT * FROM CUSTOMER WHERE CUSTOMER_NUMBER = 3").next());
        }
    }
}
