/*
 * Runs the main methods of JavaCodeWrapper and XMLWrapper with no arguments and compares
 * everything they print against fixed expected text.
 */
package nl.quarara.smartdoc.common;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The test mains of the listing wrappers print the results of their scanning helpers. */
public class WrapperMainTest {

  @Test
  public void wrapperMainsPrintTheirResults() throws Exception {
    assertEquals("index >>\"text\\\"    \"<<\nindex >>\"text\\\"<<\nindex >> <<\nindex >>\"<<\n",
        output(() -> JavaCodeWrapper.main(new String[0])));
    assertEquals("2\n2\n<<1<\n<<1\n<1<\n", output(() -> XMLWrapper.main(new String[0])));
  }

  /**
   * Swaps System.out for a UTF-8 stream over a byte buffer and restores it in finally even if main
   * throws. It then turns platform line separators into \n so the expected strings hold on any OS.
   */
  private static String output(Runnable main) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true, "UTF-8"));
    try {
      main.run();
    } finally {
      System.setOut(out);
    }
    return bytes.toString("UTF-8").replace(System.lineSeparator(), "\n");
  }
}
