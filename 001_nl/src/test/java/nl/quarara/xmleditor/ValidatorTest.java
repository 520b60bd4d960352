/*
 * Checks the rules Validator.getValidators builds from a definition's validation element. The
 * element under edit is always a Text with name "street" and length "30". A test is an XPath
 * expression, a re:: regular expression, or a class:: call to a public static method with cast
 * arguments. message turns a failed validate into its message text, and returns null when the
 * value passes. The public static methods below are the targets of the class:: tests.
 */
package nl.quarara.xmleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import nl.quarara.util.XMLHelper;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The validator rules of a definition element: XPath, re:: and class:: tests and their messages.
 */
public class ValidatorTest {

  private static Validator[] validators(String tests) throws Exception {
    // Each call wraps the given validator elements in a fresh definition, so the index of a
    // Validator in the result follows the order of the elements in the string.
    Element definition = XMLHelper.parseStringToDocument("<attribute name=\"name\"><validation>" + tests + "</validation></attribute>").getDocumentElement();
    Element element = XMLHelper.parseStringToDocument("<Text name=\"street\" length=\"30\"/>").getDocumentElement();
    return Validator.getValidators(null, element, definition);
  }

  /**
   * A failure is reported as any Exception, whose message is the configured message with its
   * placeholders filled in.
   */
  private static String message(Validator validator, Object value) {
    try {
      validator.validate(value);
      return null;
    } catch (Exception e) {
      return e.getMessage();
    }
  }

  /**
   * Must be public and static: the class:: lookup reports a missing "public static method"
   * otherwise.
   */
  public static boolean differs(String value, String name) {
    return !value.equals(name);
  }

  /**
   * With char casts, "south" and "street" both pass 's' and are accepted, while "road" passes 'r'
   * and fails with "initial".
   */
  public static boolean sameInitial(char value, char name) {
    return value == name;
  }

  /**
   * Throws, so the exception's own message, "rejected x", is reported instead of the configured
   * "unused".
   */
  public static boolean fails(String value) {
    throw new IllegalStateException("rejected " + value);
  }

  @Test
  public void xpathTestsSeeTheValueAndTheElement() throws Exception {
    Validator[] v = validators("<validator test=\"string-length($value) &gt; 2\" message=\"{$value} is short for {@name}\"/>"
        + "<validator test=\"xpath::$value &lt;= @length\" message=\"at most {@length}\"/>");
    assertEquals(null, message(v[0], "abc"));
    // {$value} is filled in with single quotes around the value, while {@name} gives the element's
    // attribute bare.
    assertEquals("'ab' is short for street", message(v[0], "ab"));
    // A value containing an apostrophe still reaches the expression and passes on its length, 6.
    assertEquals(null, message(v[0], "O'Neil"));
    // Braces inside the value are not read as placeholders again.
    assertEquals("'{}' is short for street", message(v[0], "{}"));
    // The xpath:: prefix works like no prefix, and $value is compared as a number: 30 <= 30
    // passes, 31 fails with "at most 30".
    assertEquals(null, message(v[1], Integer.valueOf(30)));
    assertEquals("at most 30", message(v[1], Integer.valueOf(31)));
  }

  @Test
  public void regularExpressionTests() throws Exception {
    Validator v = validators("<validator test=\"re::^[a-z]+$\" message=\"lower case only, not {$value}\"/>")[0];
    assertEquals(null, message(v, "street"));
    assertEquals("lower case only, not 'Street'", message(v, "Street"));
  }

  @Test
  public void classTestsCallStaticMethodsWithValueAndXPathArguments() throws Exception {
    Validator[] v = validators("<validator test=\"class::nl.quarara.xmleditor.ValidatorTest.differs((java.lang.String){$value},(java.lang.String){@name})\" message=\"{$value} is its own name\"/>"
        + "<validator test=\"class::nl.quarara.xmleditor.ValidatorTest.fails((java.lang.String){$value})\" message=\"unused\"/>"
        + "<validator test=\"class::nl.quarara.xmleditor.Missing.check('x')\" message=\"unused\"/>"
        + "<validator test=\"class::nl.quarara.xmleditor.ValidatorTest.differs(5)\" message=\"unused\"/>"
        + "<validator test=\"class::nl.quarara.xmleditor.ValidatorTest.sameInitial((char){$value},(char){@name})\" message=\"initial\"/>");
    assertEquals(null, message(v[0], "road"));
    assertEquals("'street' is its own name", message(v[0], "street"));
    assertEquals("rejected x", message(v[1], "x"));
    assertEquals("Could not find class 'nl.quarara.xmleditor.Missing'", message(v[2], "x"));
    // The literal 5 is taken as an int, and the lookup names both parameter types it looked for,
    // separated by a space.
    assertEquals("Could not find public static method differs(int int) on class nl.quarara.xmleditor.ValidatorTest", message(v[3], "x"));
    assertEquals(null, message(v[4], "south"));
    assertEquals("initial", message(v[4], "road"));
    try {
      // An XPath argument without a cast is rejected when validate runs, not when the validators
      // are built.
      validators("<validator test=\"class::nl.quarara.xmleditor.ValidatorTest.differs({$value})\" message=\"\"/>")[0].validate("x");
      fail("an XPath argument needs a cast");
    } catch (Exception e) {
      assertEquals(true, e.getMessage().startsWith("Invalid argument declaration: {$value}"));
    }
  }
}
