/*
 * Product definition with the short name EMIS and nine modules, counted by licensed users.
 * ProductCatalog's list names only EBilling and ETransaction, so this class is not among them.
 */
package nl.quarara.license.products;

import nl.quarara.license.ProductInformation;

public class EMIS extends ProductInformation
{
public static final String BASISMODULE="BAS";
public static final String MOD1="MODULE1";
public static final String MOD2="MODULE2";
public static final String MOD3="MODULE3";
public static final String MOD4="MODULE4";
public static final String MOD5="MODULE5";
public static final String MOD6="MODULE6";
public static final String MOD7="MODULE7";
public static final String MOD8="MODULE8";

public EMIS() 
	{
		// Order fixes the index: BAS is 0 and MODULE1 to MODULE8 are 1 to 8.
		String[] modules = {
			BASISMODULE,
			MOD1,
			MOD2,
			MOD3,
			MOD4,
			MOD5,
			MOD6,
			MOD7,
			MOD8};
		
		super.setModules(modules);
	}

public String getProductName()
	{
		return "EMIS";
	}


/**
 * Returns 2, so licensedUserCheck is true and concurrentUserCheck false.
 */
public int getUserCountMethod()
	{
		int status = 0;
		
		status += ProductInformation.LICENSED_USERS;
		
		return status;
	}
}
