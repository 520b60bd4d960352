/*
 * Writes a small XML file to the path c:/ebilling.xml, which on Linux is a directory named c:
 * under the working directory. It then runs both xdomtest_printChildElements and
 * xddomtest_printChildElements and checks that each prints the same counts and element names.
 */
package nl.quarara.test;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The two test programs read c:/ebilling.xml, on Linux a path relative to the working directory.
 */
public class PrintChildElementsTest {

  @Test
  public void bothProgramsPrintTheChildElementsOfEbilling() throws Exception {
    File dir = new File("c:");
    File file = new File(dir, "ebilling.xml");
    // mkdir returns false when c: already exists, so only a directory made by this test is removed
    // afterwards.
    boolean madeDir = dir.mkdir();
    Files.write(file.toPath(), "<root>\n <ebilling>\n  <a/>\n  <b/>\n </ebilling>\n</root>".getBytes(StandardCharsets.UTF_8));
    PrintStream out = System.out;
    ByteArrayOutputStream xdom = new ByteArrayOutputStream();
    ByteArrayOutputStream xddom = new ByteArrayOutputStream();
    try {
      System.setOut(new PrintStream(xdom, true));
      xdomtest_printChildElements.main(new String[0]);
      System.setOut(new PrintStream(xddom, true));
      xddomtest_printChildElements.main(new String[0]);
    } finally {
      System.setOut(out);
      file.delete();
      if (madeDir) dir.delete();
    }
    for (String printed : new String[] { xdom.toString(), xddom.toString() }) {
      assertTrue(printed, printed.contains("Number of found elements = 1"));
      // Five child nodes: whitespace text before a, between a and b, and after b, plus the two
      // elements, which are the only element children.
      assertTrue(printed, printed.contains("Element ebilling hase a total of 5 childNodes"));
      assertTrue(printed, printed.contains("Element ebilling hase the following 2 childElements"));
      assertTrue(printed, printed.contains("Name element 0 = a \nName element 1 = b"));
    }
  }
}
