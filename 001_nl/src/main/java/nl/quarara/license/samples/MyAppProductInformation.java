package nl.quarara.license.samples;

import nl.quarara.license.ProductInformation;

public class MyAppProductInformation extends ProductInformation
{
	public MyAppProductInformation()
	{
		String[] modules = {"Basis","Lonen","Salarisen","verloning", "4", "5","6", "7"};

		super.setModules(modules);
	}

	/**
	 * This method returns the product name.
	 * @return the product name
	 */
	public String getProductName()
	{
		return "EMIS";
	}

	/**
	 * This method is used to determine if and what method should be used in
	 * calculating the current user population.
	 * For a list of possibilities see ProductInformation.
	 */
	public int getUserCountMethod()
	{
		// User count method 1. LicenseAdministrator enables Resynchronize for it, and Edit
		// Licensed Users only for 2.
		return 1;
	}
	
}
