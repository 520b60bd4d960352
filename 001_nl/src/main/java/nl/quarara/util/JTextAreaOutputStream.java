package nl.quarara.util;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * An Output stream which you can use to write output to a Swing JTextArea
 */
public class JTextAreaOutputStream extends OutputStream
{
  private JTextArea targetJTextArea = null;
  private JScrollBar scrollBar = null;
  private JScrollPane scrollPane = null;
  private boolean autoScroll = true;
  private final CharsetDecoder decoder = Charset.defaultCharset().newDecoder()
      .onMalformedInput(CodingErrorAction.REPLACE)
      .onUnmappableCharacter(CodingErrorAction.REPLACE);
  private final ByteBuffer pendingBytes = ByteBuffer.allocate(16);
  private final CharBuffer decodedChars = CharBuffer.allocate(16);

  public JTextAreaOutputStream(JTextArea theJTextArea)
  {
    this.targetJTextArea = theJTextArea;
    // The scroll bar is found only when the grandparent is a JScrollPane, with the viewport as
    // parent. The text area must already have a parent, or getParent() returns null.
    if (targetJTextArea.getParent().getParent() instanceof JScrollPane) {
      scrollPane = (JScrollPane) targetJTextArea.getParent().getParent();
      scrollBar = scrollPane.getVerticalScrollBar();
    }
  }

  @Override
  public void write(int theIntData)
  {
    // the low byte of the integer parameter
    byte theByteArray = (byte) (theIntData & 0xFF);
    // Bytes are decoded with the default charset; an incomplete multi-byte character is kept
    // until its remaining bytes arrive.
    pendingBytes.put(theByteArray);
    pendingBytes.flip();
    decoder.decode(pendingBytes, decodedChars, false);
    pendingBytes.compact();
    decodedChars.flip();
    targetJTextArea.append(decodedChars.toString());
    decodedChars.clear();
    if (autoScroll) {
      if (scrollBar != null) {
        // Jumping to the maximum keeps the latest output in view.
        scrollBar.setValue(scrollBar.getMaximum());
        targetJTextArea.validate();
      }
    }
  }

  public void setAutoScroll(boolean autoScrolling) {
    autoScroll = autoScrolling;
  }
  public boolean getAutoScroll() {
    return autoScroll;
  }
}
