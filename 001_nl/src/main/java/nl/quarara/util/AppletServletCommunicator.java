package nl.quarara.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;

import javax.swing.JApplet;

import nl.quarara.license.InvalidLicenseException;
import nl.quarara.license.NoLicenseException;

/**
 * A generic way of  communicating from an Applet to a Servlet.
 * <br>
 * <code>
 * <br>
 * try { <br>
 * <br>
 * 		// Get the data
 * <br>
 * 		EpisodeData data = (EpisodeData)getServletData("veranadmin","EPISODE_DATA=yes"); 
 * <br>
 * 		// do something with the data
 * <br>
 * 	} catch(InvalidLicenseException iae) {iae.printStackTrace();}<br>
 * </code>
 */
public class AppletServletCommunicator extends JApplet{
	private String webServerStr = null;
	private String separator = null;
    /**
     * This method checks if this applet is signed as trusted
     * It assumes that if the user name can be obtained, a sign
     * is used, which is true in almost all cases
     */
    protected boolean isAppletSigned(){
        try{
            System.getProperty("user.name");
            return true;
        }catch (SecurityException se){
            return false;
        }
    }
	/**
	  * Generic feedback to Servlet from applet.
	  * 
	  * Requests the servlet named <code>servletName</code> (relative to the
	  * document base) with the given request string and reads back the
	  * serialized response object. The object type needs to be handled,
	  * which will be done by the calling object.
	  * <br>
	  * <p>
	  * If the returned object is an instance of <code>java.lang.Exception</code>
	  * it is thrown instead of returned.
	  * <br>
	  * @param	servletName
	  * 		name of servlet to communicate with
	  * @param	request
	  * 		request string
	  * @exception	NoLicenseException, IOException, Exception
	  * @return 	Object
	  */
	protected Object getServletData(String servletName, String request) 
								throws Exception {
		if (webServerStr == null){
			separator = "/";
			String docBase = getDocumentBase().toString();
			webServerStr = docBase.substring(0, docBase.lastIndexOf(separator)) + 
							separator + "servlet" + separator;
		}
		Object object = null;
		URL licenseServlet = new URL( 
				webServerStr + servletName + "?" + request);
		InputStream is = licenseServlet.openStream();
		ObjectInputStream inputFromServlet =
				new ObjectInputStream(is);
		object = inputFromServlet.readObject();
		inputFromServlet.close();
		handleExceptionObject(object);

		return object;
	}
	protected void setServletData(String servletName, String request) 
									throws Exception {
		getServletData(servletName, request);
	}
	/**
	  * Check whether object is or is instanceof Exception.
	  * Throw if so. Return if null.
	  * <br>
	  */
	private void handleExceptionObject(Object object) 
			throws Exception, InvalidLicenseException, NoLicenseException {

		if(object == null){
				return; // do nothing
		}
		if( !(object instanceof Exception)){
			return;
		}
		if(object instanceof InvalidLicenseException){
			throw (InvalidLicenseException)object;
		}
		if(object instanceof NoLicenseException){
			throw (NoLicenseException)object;
		}
		if(object instanceof IOException){
			throw (IOException)object;
		}
		throw (Exception)object;
	}
}
