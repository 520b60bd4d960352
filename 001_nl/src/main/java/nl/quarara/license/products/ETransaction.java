package nl.quarara.license.products;

import nl.quarara.license.ProductInformation;

public class ETransaction extends ProductInformation
{
	public static final String BASISMODULE="BAS";
	
	public ETransaction() 
	{
		// BAS is index 0; getModuleIndex returns positions in this array, so the order matters.
		String[] modules = {
			BASISMODULE};
		
		super.setModules(modules);
	}

	/**
	* Description: This method returns the SHORT name of the product.
	*/
	public String getProductName()
	{
		return "ETR";
	}
	
	/**
	 * Description: This method returns the user count method of the product.
	 */
	public int getUserCountMethod()
	{
		int status = 0;

		// The result is exactly CONCURRENT_USERS, 1; the checks compare by equality, not as flags.
		status += ProductInformation.CONCURRENT_USERS;

		return status;
	}
}
