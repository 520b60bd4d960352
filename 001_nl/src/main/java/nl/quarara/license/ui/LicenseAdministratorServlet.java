/*
 * Answers the license administration applet: each GET names an action in the USER_OPTION
 * parameter, and the servlet replies with one Java-serialized object, either the result (a Vector,
 * ProductInformation, LicenseInformation or DataAccepted) or the exception that stopped the
 * action. Products come from ProductCatalog class names, each instantiated into a
 * name-to-ProductInformation map that is built in init and rebuilt on every product-list request.
 * License codes and user lists are read and written through a fresh LicenseContainer per product
 * name. License details come from a LicenseChecker, and only after it passes a handshake round
 * trip. The servlet implements SingleThreadModel, and the user-list edits are also synchronized.
 */
package nl.quarara.license.ui;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nl.quarara.license.DataAccepted;
import nl.quarara.license.DummyExpirationListener;
import nl.quarara.license.LicenseChecker;
import nl.quarara.license.LicenseContainer;
import nl.quarara.license.LicenseException;
import nl.quarara.license.LicenseInformation;
import nl.quarara.license.LocalizedText;
import nl.quarara.license.NoLicenseException;
import nl.quarara.license.ProductCatalog;
import nl.quarara.license.ProductInformation;
import nl.quarara.util.Scrambler;

/**
The class nl.quarara.license.ui.LicenseAdministratorServlet is responsible for loading the available Products, reading the licensing information and calculating availibility indicators for a calling client, in collaboration with the (applet)client (nl.quarara.license.ui.LicenseAdministratorApplet).

@see nl.quarara.license.ui.LicenseAdministratorApplet
*/
public class LicenseAdministratorServlet extends HttpServlet implements SingleThreadModel {
//----------------------------------------------------------------------------
//	Attributes
//----------------------------------------------------------------------------
	private String CR = "\n"; 
	/**
	 * Keyed by getProductName() of each instance; the field is replaced wholesale, so
	 * product-information and checker lookups see the set loaded in init or by the latest
	 * product-list request.
	 */
	private Hashtable availableProducts = null;
	
	//----------------------------------------------------------------------------
	//	Implementation of HttpServlet
	//----------------------------------------------------------------------------
	public void init(ServletConfig config) throws ServletException {
		// The base class keeps the config here; servlet methods that read the config depend on
		// this call running first.
		super.init(config);
		// Loaded at startup so product information and license checks work before any product-list
		// request arrives.
		availableProducts = getAvailableProducts();
		show("License servlet is loaded.");
		show("You can now use the licenseAdministator.");
	}
	

	/**
	 * POST requests are accepted but get an empty response body.
	 */
	public void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException{
	}
	
	
	
	public void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException{
		String userOption = null;
	
		// Only the first value counts; when the parameter is absent, getParameterValues returns
		// null and indexing it throws NullPointerException before any reply is written.
		userOption = request.getParameterValues(LicenseAdministratorApplet.USER_OPTION)[0];
		
		if(userOption.equals(LicenseAdministratorApplet.USER_OPTION_LOAD_PRODUCTS)){
			sendProductList(request,response);
		}else
		if(userOption.equals(LicenseAdministratorApplet.USER_OPTION_LOAD_DETAILS)){
		}else
		if(userOption.equals(LicenseAdministratorApplet.USER_OPTION_GET_PRODUCT_INFORMATION)){
			// The LOAD_DETAILS branch just above writes nothing to the response.
			sendProductInformation(request,response);
		}else
		if(userOption.equals(LicenseAdministratorApplet.USER_OPTION_GET_LICENSE_INFORMATION)){
			sendLicenseInformation(request,response);
		}else
		if(userOption.equals(LicenseAdministratorApplet.USER_OPTION_STORE_LICENSE_CODE)){
			storeLicenseCode(request,response);
		}else
		if(userOption.equals(LicenseAdministratorApplet.USER_OPTION_REMOVE_LICENSE_CODE)){
			removeLicenseCode(request,response);
		}else
		if(userOption.equals(LicenseAdministratorApplet.USER_OPTION_ADD_USER)){
			addUser(request,response);
		}else
		if(userOption.equals(LicenseAdministratorApplet.USER_OPTION_REMOVE_USER)){
			removeUser(request,response);
		}else
		if(userOption.equals(LicenseAdministratorApplet.USER_OPTION_REMOVE_ALL_USERS)){
			removeAllUsers(request,response);
		}else
		if(userOption.equals(LicenseAdministratorApplet.USER_OPTION_LOAD_USERS)){
			sendUserList(request,response);
		}else{
			// Unknown options still get a serialized reply: a LicenseException whose message is
			// the localized text followed by the option, e.g. "...foo" for option "foo".
			sendObjectToApplet(response,new LicenseException(ResourceBundle.getBundle("License").getString("Unsupported_action_Requested_from_servlet") + userOption));	
		}
	}

//----------------------------------------------------------------------------
//	Application functions
//----------------------------------------------------------------------------

	private void sendProductList(HttpServletRequest request,HttpServletResponse response){
		// Each filter is on only for the exact text "true"; with SHOW_ACTIVE=true and
		// SHOW_INACTIVE=false, only products whose license code can be read are listed.
		String showActive = null;
	
		showActive = request.getParameterValues(LicenseAdministratorApplet.SHOW_ACTIVE)[0];
		boolean showLicensedProducts = showActive.equals("true");
		String showInactive = null;
	
		showInactive = request.getParameterValues(LicenseAdministratorApplet.SHOW_INACTIVE)[0];
		boolean showUnlicensedProducts = showInactive.equals("true");
		
		// Rebuilt on every call, so product classes added to the classpath appear, and later
		// handlers see the refreshed map.
		availableProducts = getAvailableProducts();
		Vector products = new Vector();
		
		// With an empty catalog the method returns without writing any object to the response.
		if(availableProducts.size() == 0){
			return;
		}
		Enumeration keys = availableProducts.keys();
		while(keys.hasMoreElements()){
			String product = (String)keys.nextElement();
			try{
				LicenseContainer lc = new LicenseContainer(product);
				// The code is read only as a probe and its value is discarded; NoLicenseException
				// or IOException marks the product as unlicensed.
				lc.getLicenseCode();
				if(showLicensedProducts){
					products.add(product);
				}
			}catch(NoLicenseException nle){
				if(showUnlicensedProducts){
					products.add(product);
				}
			}catch(IOException ioe){				
				if(showUnlicensedProducts){
					products.add(product);
				}
			}catch(Exception e){
				// Any other failure leaves the product out of both lists and is only logged.
				show(this.getServletInfo() + " " + LocalizedText.getText("Error_during_reading_license_data")+ " : " +e.getMessage());
			}
		}
		
		// Order follows Hashtable enumeration, not catalog order.
		sendObjectToApplet(response,products);
		
	
	}
	
	private void sendUserList(HttpServletRequest request,HttpServletResponse response){
		
		// The user list is read from storage on each request; a failure is sent back as the
		// exception object.
		String productName = request.getParameterValues(LicenseAdministratorApplet.PRODUCT_NAME)[0];
		LicenseContainer lc = new LicenseContainer(productName);
		try{
			Vector users = lc.getLicensedUsers();
			sendObjectToApplet(response,users);
		}catch(Exception e){
			e.printStackTrace();
			sendObjectToApplet(response,e);
		}
	}
	


	private void sendProductInformation(HttpServletRequest request,HttpServletResponse response){
		String productName = request.getParameterValues(LicenseAdministratorApplet.PRODUCT_NAME)[0];
			// An unknown name yields null from the map, and that null is what gets serialized.
			ProductInformation pi = (ProductInformation)availableProducts.get(productName);
			sendObjectToApplet(response,pi);
	}		

	/**
	 * Builds a checker for the mapped product, then checks it: the checker scrambles a fixed
	 * string the given number of times, and this side unscrambles the reply the same number of
	 * times, expecting the original back. Used by sendLicenseInformation and addUser.
	 */
	private LicenseChecker getLicenseChecker(String productName) throws Exception{
		ProductInformation pi = (ProductInformation)availableProducts.get(productName);
		LicenseChecker lc = new LicenseChecker(pi,new DummyExpirationListener(), 0L);
		
		Scrambler shaker = new Scrambler();
		// The count passed to handshake and the unscramble loop count are the same variable; the
		// reply must return to shakeString after exactly three passes.
		int shake = 3;
		String shakeString = "cljncoww3cwevc";
		String handshake = lc.handshake(shakeString, shake);
		for(int i = 0; i < shake; i++){
			handshake = shaker.unscramble(handshake);
		}
		if(!shakeString.equals(handshake)){
			throw new Exception(LocalizedText.getText("HandshakeFailed"));
		}
		return lc;
	}

	private void sendLicenseInformation(HttpServletRequest request,HttpServletResponse response){
		String productName = request.getParameterValues(LicenseAdministratorApplet.PRODUCT_NAME)[0];
		try{
			// A failed handshake throws here, and the exception is sent to the applet instead of
			// license data.
			LicenseChecker lc = getLicenseChecker(productName);	
			LicenseInformation li = lc.getLicenseInformation();
			
			
			sendObjectToApplet(response,li);
		}catch(Exception e){
			sendObjectToApplet(response,e);
		}
	}
	
	private void storeLicenseCode(HttpServletRequest request,HttpServletResponse response){
		String productName = request.getParameterValues(LicenseAdministratorApplet.PRODUCT_NAME)[0];
		// The code is stored exactly as given, without trimming.
		String licenseCode = request.getParameterValues(LicenseAdministratorApplet.LICENSE_CODE)[0];
		LicenseContainer lc = new LicenseContainer(productName);
		try{
			lc.setLicenseCode(licenseCode);
			// DataAccepted is the success acknowledgement; only IOException is caught, so other
			// exceptions leave doGet uncaught.
			sendObjectToApplet(response,new DataAccepted());
		}catch(IOException e){
			e.printStackTrace();
			sendObjectToApplet(response,e);
		}
	}
	
	/**
	 * Synchronized because it reads, changes and writes back the stored user list. The cap comes
	 * from the checked license amount: with amount 5 and 5 users stored, the request is refused
	 * before the duplicate check runs.
	 */
	private synchronized void addUser(HttpServletRequest request,HttpServletResponse response){
		String productName = request.getParameterValues(LicenseAdministratorApplet.PRODUCT_NAME)[0];
		String user = request.getParameterValues(LicenseAdministratorApplet.USER)[0];
	
		LicenseContainer lc = new LicenseContainer(productName);
		try{
			LicenseChecker licChecker = getLicenseChecker(productName);
			LicenseInformation li = licChecker.getLicenseInformation();
			Vector users = lc.getLicensedUsers();
			// An amount of zero or less applies no cap.
			if((li.getAmount() > 0) ){
				if(( users.size() >= li.getAmount() )){
					throw new LicenseException(ResourceBundle.getBundle("License").getString("Maximum_number_of_users_reached"));
				}
			}
			// Names are compared after trimming and case-sensitively, so " bob " and "bob" count
			// as the same user.
			if(users.contains(user.trim())){
				throw new LicenseException(ResourceBundle.getBundle("License").getString("msg_User_already_exists"));
			}else{
				users.add(user.trim());
			}
			// The whole Vector is written back; nothing is saved when an exception was thrown
			// above.
			lc.setLicensedUsers(users);
			sendObjectToApplet(response,new DataAccepted());
		}catch(Exception e){
			sendObjectToApplet(response,e);
		}
	}
	
	private synchronized void removeUser(HttpServletRequest request,HttpServletResponse response){
		String productName = request.getParameterValues(LicenseAdministratorApplet.PRODUCT_NAME)[0];
		String user = request.getParameterValues(LicenseAdministratorApplet.USER)[0];
		LicenseContainer lc = new LicenseContainer(productName);
		try{
			Vector users = lc.getLicensedUsers();
			// A name absent from the list throws, and the stored list stays unchanged.
			if(users.contains(user.trim())){
				users.remove(user.trim());
			}else{
				throw new LicenseException(ResourceBundle.getBundle("License").getString("msg_User_does_not_exist"));
			}
			lc.setLicensedUsers(users);
			sendObjectToApplet(response,new DataAccepted());
		}catch(Exception e){
			e.printStackTrace();
			sendObjectToApplet(response,e);
		}
	}
	
	private synchronized void removeAllUsers(HttpServletRequest request,HttpServletResponse response){
		String productName = request.getParameterValues(LicenseAdministratorApplet.PRODUCT_NAME)[0];
		LicenseContainer lc = new LicenseContainer(productName);
		try{
			// Replaces the list with an empty one without checking the license or a handshake.
			lc.setLicensedUsers(new Vector());
			sendObjectToApplet(response,new DataAccepted());
		}catch(Exception e){
			e.printStackTrace();
			sendObjectToApplet(response,e);
		}
	}
	
	
	private void removeLicenseCode(HttpServletRequest request,HttpServletResponse response){
		String productName = request.getParameterValues(LicenseAdministratorApplet.PRODUCT_NAME)[0];
		LicenseContainer lc = new LicenseContainer(productName);
		try{
			// Success is acknowledged with DataAccepted; a storage IOException is returned as the
			// reply.
			lc.removeLicenseCode();
			sendObjectToApplet(response,new DataAccepted());
		}catch(IOException e){
			e.printStackTrace();
			sendObjectToApplet(response,e);
		}
	}
	
	private void sendObjectToApplet(HttpServletResponse response,Object object){
		try{
			// A new ObjectOutputStream writes its stream header before the object, and close()
			// closes the response stream, so each response carries at most one object.
			ObjectOutputStream outputToApplet=new ObjectOutputStream(response.getOutputStream());
			outputToApplet.writeObject(object);
			outputToApplet.flush();
			outputToApplet.close();
		}catch(IOException e){
			// A write failure is only printed; the client receives a partial body or none.
			e.printStackTrace();
		}
	}

	private Hashtable getAvailableProducts(){

		Vector v = ProductCatalog.getAvailableProductClassnames();
		
		Hashtable availableProducts = getAvailableProducts(v);
		return availableProducts;
	}
	
	/**
	 * Each class name is loaded and created through its no-argument constructor, then cast. A
	 * missing class, failed constructor or wrong type is logged and skipped, and a later class
	 * with the same product name replaces an earlier one.
	 */
	private Hashtable getAvailableProducts(Vector availableProductsClassnames){
		Hashtable availableProducts = new Hashtable();
		
		for(int i = 0; i < availableProductsClassnames.size(); i++){
			try{
				ProductInformation pi = (ProductInformation)Class.forName((String)availableProductsClassnames.elementAt(i)).newInstance();
				availableProducts.put(pi.getProductName(), pi);
			}catch(Exception e){
				show(this.getServletInfo() + " No class found with name: "+e.getMessage()+". check the classpath!");
			}
		}
		return availableProducts;
	}

	public void destroy(){}

	/**
	 * Used as the prefix of the servlet's log lines.
	 */
	public String getServletInfo(){ return "License Administration Servlet, v1.0"; }
	
	/**
	 * Log output goes to standard output.
	 */
	protected void show(String msg){
		System.out.println(msg);
	}


	/**
	 * Reads the class signers and compares the serial number of the first, cast to
	 * X509Certificate, with serialNbr. An unsigned class returns null from getSigners, which
	 * surfaces as a NullPointerException and is rethrown as a LicenseException.
	 */
	private final void testClassValidity(Class c) throws LicenseException{

		// class must be signed and signer must be allowed to make classes for licensemanager
		long serialNbr = 0x3D731C0A;
		String logMessage;

		try{
			logMessage = "testing signers of class:"+c.getName();
			show(logMessage);
			serialNbr = Long.parseLong("3d731c0a",16);
			Object[] signers = c.getSigners();
			show("got the signers..");
			Object firstSigner = signers[0];
			show("it has at least one signers.");

			X509Certificate certificate = (X509Certificate)firstSigner ;
			// BigInteger.longValue() is compared, so only the low 64 bits of the certificate
			// serial take part.
			if(certificate.getSerialNumber().longValue() != serialNbr) {
				throw new LicenseException("Class "+c.getName()+" is signed, but signer is not the one that is trusted by this class! Application will abort!");
			}
		}catch(NullPointerException npe){
			npe.printStackTrace();
			throw new LicenseException("Class "+c.getName()+" is not signed!");
		}
	}
}
