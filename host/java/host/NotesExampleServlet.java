package host;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lotus.domino.Document;
import lotus.domino.NotesException;
import nl.quarara.util.NotesToAS400Servlet;

/**
 * Example of a NotesToAS400Servlet: a multipart/form-data POST becomes a Notes document (form and
 * database from the init parameters, one item per form field), then the browser is sent to it.
 * Init parameters: as400.system, as400.user, as400.password, domino.url, domino.database,
 * domino.form.
 */
public class NotesExampleServlet extends NotesToAS400Servlet {

	private Hashtable fields;

	public String getSystemName() {
		return getInitParameter("as400.system");
	}

	public String getUserID() {
		return getInitParameter("as400.user");
	}

	public String getPassword() {
		return getInitParameter("as400.password");
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		try {
			fields = parseRequestBody(req);
		}
		catch (Exception e) {
			throw new ServletException(e);
		}
		createNotesDocument(getInitParameter("domino.url"), getInitParameter("domino.database"),
				getInitParameter("domino.form"), resp);
	}

	public void manipulateDocument(Document doc) throws NotesException {
		for (Enumeration e = fields.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			// parseRequestBody ends every value line with '\n'
			doc.appendItemValue(name, ((String) fields.get(name)).trim());
		}
	}
}
