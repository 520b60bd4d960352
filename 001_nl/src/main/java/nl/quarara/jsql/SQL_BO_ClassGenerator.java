/*
 * Declares one operation: creating a class for a given BO.
 */
package nl.quarara.jsql;

public interface SQL_BO_ClassGenerator{

	public void createClass(BO bo) throws Exception;
	
}
