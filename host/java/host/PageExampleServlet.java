package host;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

import org.apache.jasper.runtime.JspWriterImpl;

import nl.quarara.util.GzipJSPWriter;
import nl.quarara.util.http.HttpRequestDebugger;

/**
 * Example of the page helpers, written as a servlet doing what a JSP page would: it prints the
 * request with HttpRequestDebugger (to standard output) and writes the page through GzipJSPWriter.getOptimalJspWriter, gzipped
 * when the browser accepts gzip and ?encoding=none is not given.
 */
public class PageExampleServlet extends HttpServlet {

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		HttpRequestDebugger.debugAll(request);

		response.setContentType("text/html");
		// The page's out, as a JSP engine gives it
		JspWriter out = new JspWriterImpl(response, 8192, true);
		out = GzipJSPWriter.getOptimalJspWriter(request, response, out, true);
		out.println("<html><head><title>Page example</title></head><body>");
		out.println("<p>This page is written through GzipJSPWriter.</p>");
		out.println("<p>The request is printed on the host's standard output by HttpRequestDebugger.</p>");
		out.println("</body></html>");
		// Writes the gzip trailer
		out.close();
	}
}
