package nl.quarara.jsql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * The model rules the generators rest on, read from the shop test model.
 */
public class ModelRulesTest {

    private Model model() throws Exception {
        return new Model(GeneratedCode.resource("shop.xml"));
    }

    /** The shop model with one text replaced. */
    private Model model(String from, String to) throws Exception {
        String xml = new String(Files.readAllBytes(GeneratedCode.resource("shop.xml").toPath()), StandardCharsets.ISO_8859_1);
        return new Model(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml.replace(from, to)))));
    }

    @Test
    public void attributeTypesMapToJavaTypes() {
        assertEquals("int", ModelHelper.getJavaType("Numeric", "9", ""));
        assertEquals("long", ModelHelper.getJavaType("Numeric", "10", ""));
        assertEquals("BigInteger", ModelHelper.getJavaType("Numeric", "19", ""));
        assertEquals("BigDecimal", ModelHelper.getJavaType("Amount", "11", "2"));
        assertNull(ModelHelper.getJavaType("Money", "", ""));
    }

    /** One to many: the owner's key maps onto a field of the owned object. Many to many: onto association table columns. */
    @Test
    public void keyMappingsPerRelationKind() throws Exception {
        Model model = model();
        BO customer = model.getBusinessObjectByFullyQulifiedClassName("com.shop.Customer");
        BO order = model.getBusinessObjectByFullyQulifiedClassName("com.shop.Order");
        ForeignKey[] fks = order.getForeignKeys();
        assertEquals(1, fks.length);
        assertEquals(customer, fks[0].getTargetBusinessObject());
        assertEquals("customerNumber", fks[0].getInternalForeignKeyFields()[0].fieldName);

        ReferingRelation favourites = (ReferingRelation) customer.getRelation("Favourites");
        assertEquals("CUSTOMER_FAVOURITES", favourites.getAssociationTableName());
        assertEquals("CUST_NO", favourites.getFromAssociationMapping(customer, "number"));
        assertEquals("TBO_Order_orderNo", favourites.getToAssociationMapping(order, "orderNo"));
    }

    @Test
    public void finderConditionKeepsAndOrGroupsAndDescendingOrder() throws Exception {
        Finder finder = model().getBusinessObjectByFullyQulifiedClassName("com.shop.Customer").getFinders()[0];
        assertEquals(" + pmd.getFieldName(\"number\", provider) + \">=? \" + \" AND \" + \" ( \" + pmd.getFieldName(\"city\", provider) + \"=? \""
                + " + \" OR \" + pmd.getFieldName(\"city\", provider) + \"=? \" + \" ) \" ", finder.getQueryString());
        assertEquals("[new Integer(min), city1, city2]", finder.getQueryValues().toString());
        assertEquals("\" ORDER BY \" + pmd.getFieldName(\"name\", provider) + \" DESC \"", finder.getOrderBySQLInstruction());
    }

    /** A Descendants child of a DependentObject is no attribute, and the nested object is its descendant. */
    @Test
    public void dependentObjectDescendants() throws Exception {
        DependentObject address = model().getDependentObject("com.shop.Address");
        assertEquals(2, address.getFields().length);
        assertEquals(1, address.getDescendentObjects().length);
        assertEquals("PostalAddress", address.getDescendentObjects()[0].getName());
    }

    /** The foreign key of a relation to a subtype sharing the table is one of the table's keys. */
    @Test
    public void tableForeignKeysIncludeThoseOfSubtypesSharingTheTable() throws Exception {
        Model model = model("<PrimaryKey><KeyAttribute name=\"orderNo\"/></PrimaryKey>", "<PrimaryKey><KeyAttribute name=\"orderNo\"/></PrimaryKey>"
                + "<Descendants><BusinessObject name=\"RushOrder\" force_new_table=\"false\"><Attributes><Numeric name=\"rushCustomer\" length=\"9\"/></Attributes><Relations>"
                + "<ReferingRelation name=\"rushedBy\" businessObject=\"com.shop.Customer\" multiplicity=\"Many to one\"><KeyMappings number=\"rushCustomer\"/>"
                + "</ReferingRelation></Relations></BusinessObject></Descendants>");
        assertEquals(2, model.getBusinessObjectByFullyQulifiedClassName("com.shop.Order").getTableForeignKeys().length);
    }

    /** An empty PrimaryKey on a subtype with its own table keeps the inherited object id as key. */
    @Test
    public void ownTableWithEmptyPrimaryKeyKeepsTheObjectId() throws Exception {
        Model model = model("<Text name=\"text\" length=\"80\"/>\n      </Attributes>", "<Text name=\"text\" length=\"80\"/>\n      </Attributes>"
                + "<Descendants><BusinessObject name=\"Memo\" force_new_table=\"true\"><PrimaryKey/></BusinessObject></Descendants>");
        assertTrue(model.getBusinessObjectByFullyQulifiedClassName("com.shop.Memo").getKeyFields()[0].isObjIdKeyField());
    }

    /** A predicate naming an undeclared argument is left out, and the others keep their values. */
    @Test
    public void predicateWithUndeclaredArgumentIsLeftOut() throws Exception {
        Finder finder = model("<Predicate attribute=\"number\"", "<Predicate attribute=\"name\" comparison=\"=\" value=\"?nobody\"/><Predicate attribute=\"number\"")
                .getBusinessObjectByFullyQulifiedClassName("com.shop.Customer").getFinders()[0];
        assertEquals("[new Integer(min), city1, city2]", finder.getQueryValues().toString());
        assertEquals(3, finder.getQueryFieldWrappers().size());
    }
}
