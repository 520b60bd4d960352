package nl.quarara.license;

import java.io.Serializable;

/** Abstract class ProductInformation.
 *	Need to implement to make a product known to the licensing subsystem.
 *
 */
public abstract class ProductInformation implements Serializable {

	/** indicates that the licencing subsystem must
	 *  measure concurrent use
	 */	
	public static final int CONCURRENT_USERS = 1;
	
	/** indicates that the licencing subsystem must
	 *  measure number of licensed users
	 */
	public static final int LICENSED_USERS = 2;
	
	/** indicates that the licencing subsystem must
	 *  disable data input
	 */
	public static final int RETRIEVAL_ONLY = 3;
	
	/** This will contain the contents of all modules of the product.
	 */
	protected String[] modules=null;

	/** retreives the index of the modulename, leading to lookup of this module in a license file.
	 * @throws LicenseException When module is not defined to this Product.
	 */
	public int getModuleIndex(String moduleName) throws LicenseException
	{
		// The returned index is the module's position in the array, so subclasses must keep their
		// module order stable for license lookups to stay meaningful.
		if(modules==null)
			throw new LicenseException("Product has no modules!");

		for(int i=0; i<modules.length; i++)
		{
			// Example: "bas" finds "BAS" at index 0; if names differ only in case, the first one
			// wins.
			if(modules[i].toLowerCase().equals(moduleName.toLowerCase()))
				return i; 
		}
		throw new LicenseException(new StringBuffer("Module ").append(moduleName).append(" not defined for Product ").append(getProductName()).toString());
	}

	/** retreives the modulename, when the index is known.
	* @throws LicenseException When index is not in array
	*/
	public String getModuleName(int index) throws LicenseException
	{
		if(modules==null)
			throw new LicenseException("Product has no modules!");

		// Example: with nine modules the last valid index is 8, and 9 throws.
		if(index > modules.length - 1)
			throw new LicenseException(new StringBuffer("No module for this index ").append(index).toString());
		
		return modules[index];
	}

	/** retreives the localized description when the index is known.
	* @throws LicenseException When index is not in array
	*/
	public String getModuleLocalizedDescription(int index) throws LicenseException
	{
		if(modules==null)
			throw new LicenseException("Product has no modules!");

		if(index > modules.length - 1)
			throw new LicenseException(new StringBuffer("No module for this index ").append(index).toString());
		
		String moduleName = getModuleName(index);
		
		// try to locate this module localized, when nothing found return englisch name
		try
		{
			// The key is product name, underscore, module name, e.g. "EBL_BAS"; a missing key or
			// any other failure keeps the unlocalized name.
			moduleName = LocalizedText.getText(new StringBuffer(getProductName()).append("_").append(moduleName).toString());
		}
		catch(Exception e)
		{}
		
		return moduleName;
	}


	/**	This method is called by the implementing subclass; it sets the names
	 * of the available modules for this product.
	 */
	public void setModules(String[] _modules)
	{
		// The array is stored as given, not copied, so later changes by the caller show through.
		modules=_modules;
	}

	/** returns an array with the available modules(short codes) for the product.
	 * @return modules
	 */
	public String[] getModules()
	{
		return modules;
	}

	/**	This method returns the SHORT name of the product. The method is -
	 * 	to be implemented in the product implementation class.
	 */
	public abstract String getProductName();

	/**	This method returns the localized name of the product; the short name
	 * of the product is used as key in the License resource bundle,
	 * according to the default Locale of the java runtime environment.
	 * 
	 * @return java.lang.String - localized name of the product
	 * @see java.util.Locale#getDefault
	 */
	public String getProductLocalizedName()
	{
		// The short name is the key, e.g. "EBL"; a missing key throws MissingResourceException.
		return LocalizedText.getText(getProductName());
	}

	/**	This method returns the user count method of the product, one of
	 * CONCURRENT_USERS, LICENSED_USERS or RETRIEVAL_ONLY; the method is
	 * to be implemented in the product implementation class.
	 */
	public abstract int getUserCountMethod();

	/** wheter to use concurrent user check for this product.
	 *
	 */
	public boolean concurrentUserCheck()
	{
		// Only an exact match counts; RETRIEVAL_ONLY gives false here and in licensedUserCheck.
		if(getUserCountMethod()==CONCURRENT_USERS)
			return true;

		return false;
	}

	/** wheter to check on the number of active users for a product
	 */
	public boolean licensedUserCheck()
	{
		if(getUserCountMethod()==LICENSED_USERS)
			return true;

		return false;
	}
}
