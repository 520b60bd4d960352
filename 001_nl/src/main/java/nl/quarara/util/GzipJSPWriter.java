/*
 * A JspWriter that passes every print, println and write call straight to a PrintWriter wrapping a
 * GZIPOutputStream over the given stream, so the page output is compressed as it is written.
 * getOptimalJspWriter chooses between this writer and the page's own writer for each request. The
 * gzip data is only complete once close finishes the compressed stream through the PrintWriter.
 */
package nl.quarara.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

/**
 * Handy (JSP) utility class to encode outputstream in gzip and by setting the
 * proper request header its sufficient for the client to decode that compressed
 * stream and use it.<br>
 * <br>
 * Use the static method getOptimalJspWriter() for the get the proper writer.
 *
 */
public class GzipJSPWriter extends JspWriter {

  /**
   * All output goes through this PrintWriter, which does not throw IOException, so write failures
   * show up through its checkError rather than as the IOException these methods declare.
   */
  PrintWriter delegate;

  public GzipJSPWriter(OutputStream outputStream) throws IOException {
    // Reports a buffer size of zero with autoFlush on, because no output is held in this class.
    super(0, true);
    delegate = new PrintWriter(new GZIPOutputStream(outputStream));
  }

  @Override
  public void clear() throws IOException {
    // This writer keeps no buffer of its own, so written output cannot be discarded.
    throw new IOException("GzipJSPWriter has no buffer; output already written cannot be cleared");
  }

  @Override
  public void clearBuffer() throws IOException {
    // This writer keeps no buffer of its own, so there is nothing to clear.
  }

  @Override
  public void close() throws IOException {
    delegate.close();
  }

  @Override
  public void flush() throws IOException {
    delegate.flush();
  }

  @Override
  public int getRemaining() {
    return 1;
  }

  @Override
  public void newLine() throws IOException {
    // println("") writes only the line separator, so this ends the current line.
    delegate.println("");
  }

  @Override
  public void print(char[] nChar) throws IOException {
    delegate.print(nChar);
  }

  @Override
  public void print(char nChar) throws IOException {
    delegate.print(nChar);
  }

  @Override
  public void print(double nDouble) throws IOException {
    delegate.print(nDouble);
  }

  @Override
  public void print(float nFloat) throws IOException {
    delegate.print(nFloat);
  }

  @Override
  public void print(int nInt) throws IOException {
    delegate.print(nInt);
  }

  @Override
  public void print(long nLong) throws IOException {
    delegate.print(nLong);
  }

  @Override
  public void print(Object nObject) throws IOException {
    delegate.print(nObject);
  }

  @Override
  public void print(String nString) throws IOException {
    delegate.print(nString);
  }

  @Override
  public void print(boolean nBoolean) throws IOException {
    delegate.print(nBoolean);
  }

  @Override
  public void println() throws IOException {
    delegate.println();
  }

  @Override
  public void println(char[] nChar) throws IOException {
    delegate.println(nChar);
  }

  @Override
  public void println(char nChar) throws IOException {
    delegate.println(nChar);
  }

  @Override
  public void println(double nDouble) throws IOException {
    delegate.println(nDouble);
  }

  @Override
  public void println(float nFloat) throws IOException {
    delegate.println(nFloat);
  }

  @Override
  public void println(int nInt) throws IOException {
    delegate.println(nInt);
  }

  @Override
  public void println(long nLong) throws IOException {
    delegate.println(nLong);
  }

  @Override
  public void println(Object nObject) throws IOException {
    delegate.println(nObject);
  }

  @Override
  public void println(String nString) throws IOException {
    delegate.println(nString);
  }

  @Override
  public void println(boolean nBoolean) throws IOException {
    delegate.println(nBoolean);
  }

  /**
   * The third argument reaches PrintWriter.write(char[], off, len) as a length, so write(buf, 2,
   * 3) writes buf[2], buf[3] and buf[4].
   */
  @Override
  public void write(char[] nChar, int start, int end) throws IOException {
    delegate.write(nChar, start, end);
  }

  public static JspWriter getOptimalJspWriter(HttpServletRequest request, HttpServletResponse response, JspWriter out, boolean verbose)
      throws IOException {
    // Accept-Encoding is checked by substring, so "gzip, deflate" selects compression; a request
    // parameter encoding=none turns compression off even then.
    String encodings = request.getHeader("Accept-Encoding");
    String encodeFlag = request.getParameter("encoding");
    if ((encodings != null) && (encodings.indexOf("gzip") != -1) && !"none".equals(encodeFlag)) {
      if (verbose) {
        System.out.println("GzipJSPWriter::UseCompressionIfSupported - GZIP encoding used");
      }
      // GZIPOutputStream writes its header as soon as it is constructed, so Content-Encoding must
      // be set before the writer is created on the response stream.
      response.setHeader("Content-Encoding", "gzip");
      return (new GzipJSPWriter(response.getOutputStream()));
    }

    if (verbose) {
      System.out.println("GzipJSPWriter::UseCompressionIfSupported - default encoding used");
    }

    // Without gzip support, the writer passed in is returned unchanged, so callers can always use
    // the result in place of out.
    return out;
  }
}
