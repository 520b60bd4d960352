/*
 * Prints a servlet request's parameters, request attributes, headers and session attributes to
 * standard output for debugging. Each block is framed by a start and an end banner line. Each
 * block lists its entries as "name = value". All output goes through one println helper, so
 * redirecting it means changing only that method.
 */
package nl.quarara.util.http;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Utility class to debug HttpServletRequest
 */
public class HttpRequestDebugger {


    /**
     * Prints the four blocks in a fixed order; the session block comes last and may create a
     * session.
     */
    public static void debugAll(HttpServletRequest request) {
        debugParameters(request);
        debugAttributes(request);
        debugHeaders(request);
        debugSessionAtributes(request);
    }

    public static void debugParameters(HttpServletRequest request) {
        String name;
        String title = "parameters";
        seperatorLine(title,true);
        // Only the first value of a multi-valued parameter is printed, since getParameter returns
        // just one; a request without parameters prints only the two banners.
        for (Enumeration e = request.getParameterNames() ; e.hasMoreElements() ;) {
            name = (String) e.nextElement();
            println(name + " = " + request.getParameter(name));
        }
        seperatorLine(title,false);
    }

    public static void debugAttributes(HttpServletRequest request) {
        String name;
        String title = "request attributes";
        seperatorLine(title,true);
        for (Enumeration e = request.getAttributeNames() ; e.hasMoreElements() ;) {
            name = (String) e.nextElement();
            println(name + " = " + request.getAttribute(name));
        }
        seperatorLine(title,false);
    }

    public static void debugHeaders(HttpServletRequest request) {
        String name;
        String title = "request headers";
        seperatorLine(title,true);
        for (Enumeration e = request.getHeaderNames() ; e.hasMoreElements() ;) {
            name = (String) e.nextElement();
            println(name + " = " + request.getHeader(name));
        }
        seperatorLine(title,false);
    }

    public static void debugSessionAtributes(HttpServletRequest request) {
        String name;
        String title = "session attributes";
        seperatorLine(title,true);
        // getSession() without an argument creates a session when the request has none, so this
        // block always runs and can leave a new session behind.
        HttpSession session = request.getSession() ;
        for (Enumeration e = session.getAttributeNames() ; e.hasMoreElements() ;) {
            name = (String) e.nextElement();
            println(name + " = " + session.getAttribute(name));
        }
        seperatorLine(title,false);
    }


	/**
	 * With start=true the banner reads "******  start parameters ****..."; " start " and " end   "
	 * have the same length, so the titles of both banners line up.
	 */
	private static void seperatorLine(String text, boolean start) {
		String line = "****** ";
		if (start) {
			line = line + " start ";
		} else {
			line = line + " end   ";
		}
		line = line + text + " *****************************************";
		println(line);
	}

    private static void println(String line) {
        System.out.println(line);
    }
}
