package nl.quarara.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.NotesThread;
import lotus.domino.Session;

/**
 * Used for connecting a Lotus Notes database with an AS/400 database.
 *
 */
public abstract class NotesToAS400Servlet extends HttpServlet implements SingleThreadModel, NotesToAS400Interface {

    private static final boolean DEBUG = false;
    private final String id = "NotesToAS400Servlet - ";
    private String sysName = "";
    private String uid = "";
    private String pwd = "";

    /**
     * One connection per servlet instance: it is taken in init and returned in destroy.
     */
    private AS400Enhanced theAS400 = null;
    private Stopwatch sw = null;

    /**
     * These parsing fields are reused across requests; SingleThreadModel gives each instance one
     * request at a time.
     */
    private StringBuffer	buffer = new StringBuffer(1000);
    private int idx1, idx2;
    private String s;
    private String name = null;
    private String value = null;
    private Hashtable params = null;

    public void init(ServletConfig config) throws ServletException {

        super.init(config);

        sysName = getSystemName();
        uid = getUserID();
        pwd = getPassword();

        params = new Hashtable();

        // Connect to the AS/400 system
        theAS400 = AS400ConnectionManager.instance().getConnection(sysName, uid, pwd);
    }

    public void destroy() {
		// The connection is returned under the same name, user and password that obtained it.
		// init leaves no connection when the host refused it: then there is nothing to return.
		if (theAS400 != null) {
			AS400ConnectionManager.instance().returnConnection(sysName, uid, pwd, theAS400);
		}
      super.destroy();
    }

    /**
* Return the connection (or instance) to the AS/400.
* @return AS400Enhanced Instance of AS400Enhanced
     */
    protected AS400Enhanced getAS400() {
        return theAS400;
    }

    /**
* Route the response to a new URL.
* @param url Resource to open
* @param response Instance of HttpServletResponse
     *
     */
    protected void gotoURL(String url, HttpServletResponse response) throws Exception {

        // encodeRedirectURL may add the session id when cookies are not available.
        response.sendRedirect(response.encodeRedirectURL(url));

    }

    /**
* Parse the body of a HTTP request and place the parameters
* into a Hashtable object following the multipart/form-data
* text format exchange.
* @param req Instance of HttpServletRequest
* @return Hash The Hashtable containing parameter values
     */
    protected Hashtable parseRequestBody(HttpServletRequest req) throws Exception {

        final String delim;
        BufferedReader br;

        // The same table is cleared and returned on every call, so callers must copy it before
        // parsing again.
        params.clear();
        delim = getDelimiter(req);
        br = req.getReader();

        while ((s = br.readLine()) != null) {

            value = null;
            name = null;

            // Matches part headers such as form-data; name="field", which gives the name field. A
            // line starting with name= is ignored because of the "> 0" test.
            if ((idx1 = s.indexOf("name=")) > 0) {

                idx1 = s.indexOf('\"', idx1) + 1;
                idx2 = s.indexOf('\"', idx1);
                name = s.substring(idx1, idx2);
                // Consumes the following lines up to the next delimiter line.
                value = getValue(br, delim);
            }

            if (name != null) {
                // A later part with the same name overwrites the earlier value.
                params.put(name, value);
            }
        }
        return params;
    }
    /**
* Get the associated value in the text following
* the multipart/form-data format.
     *
     */
    private String getValue(BufferedReader br, String delim) throws IOException {

        buffer.setLength(0);

        while (true) {

            s = br.readLine();

            if (s == null) {

                break;
            }
            // empty lines are skipped
            if (s.length() <= 0) {

                // Blank lines are dropped, and each kept line gets '\n': a value line "a" becomes
                // "a\n".
                continue;
            }
            // With no delimiter, the first non-blank line ends the value, so the value is empty
            // and that line is consumed.
            if (delim == null || s.indexOf(delim) >= 0) {

                break;
            }
            buffer.append(s).append('\n');
        }
        return buffer.toString();
    }

    /**
* Get the delimiter used when parsing a multipart/form-data text format.
     *
     */
    private String getDelimiter(HttpServletRequest req) {

        String content = req.getHeader("Content-Type");
        String delim = null;
        // Requires a Content-Type header; without it this throws NullPointerException.
        int index = content.indexOf("boundary=");

        if (index > 0) {
            // One character after "boundary=" is skipped. For example, boundary=----XYZ gives
            // "---XYZ", which still occurs inside the body's "------XYZ" lines.
            delim = content.substring(index + "boundary=".length() + 1);
        } else {
            System.out.println(id + "No delimiter found in Content-type");
        }

        return delim;

    }

    /**
* Create a new Lotus Notes document and open it
* @param urlDominoServer String containing URL to server
* @param strNotesDocument Name of Notes database
* @param strDocumentForm Name of form to use
* @param response Instance of HttpServletResponse
     *
     */
    protected void createNotesDocument(String urlDominoServer, String strNotesDocument, String strDocumentForm, HttpServletResponse response) {
		createNotesDocument(urlDominoServer, strNotesDocument, strDocumentForm, response, false);
    }

    /**
* Create a new Lotus Notes document
* @param urlDominoServer String containing URL to server
* @param strNotesDocument Name of Notes database
* @param strDocumentForm Name of form to use
* @param response Instance of HttpServletResponse
* @param docBEditMode <code>true</code> Edit the document; <code>false</code> Open the document
     *
     */
  protected void createNotesDocument(String urlDominoServer, String strNotesDocument, String strDocumentForm, HttpServletResponse response, boolean docBEditMode){

		String unideId = null;
		// The Notes thread must be initialised before any session is created on this thread.
		NotesThread.sinitThread();
		Document doc = null;
		Session s = null;
		try
		{
			s = NotesFactory.createSession();
			Database db = s.getDatabase("", strNotesDocument);
			doc = db.createDocument();
      doc.appendItemValue("Form", strDocumentForm);
			// The hook runs after Form is set and before save, so items added by subclasses are
			// saved.
			manipulateDocument(doc);
      doc.save();
      // The universal id is read after save and before recycle releases the document.
      unideId = doc.getUniversalID();
			doc.recycle();
			// Backslashes become slashes: server S and database apps\orders.nsf give
			// S/apps/orders.nsf/0/<id>.
			urlDominoServer += '/'+ strNotesDocument.replace('\\' , '/')+ "/0/" + unideId;

			if (docBEditMode == true)
				urlDominoServer += "?EditDocument";
			else
				urlDominoServer += "?Opendocument";

			gotoURL(urlDominoServer, response);

		}catch (Exception e){
			// On any error, the message is only printed and no redirect is sent.
			System.out.println(id + "NotesAccesError="+e.getMessage());
		}finally{
			try {
				if (s != null)
					s.recycle();
			} catch (NotesException ne) {
				System.out.println(id + "NotesAccesError="+ne.getMessage());
			}
			NotesThread.stermThread();
		}
	  }

		/**
		 * This hook does nothing by default; override it to add items before the document is
		 * saved.
		 */
		public void manipulateDocument(Document doc) throws NotesException {
		  return;
		}

		public abstract String getSystemName();

		public abstract String getUserID();

		public abstract String getPassword();

}
