package nl.quarara.license.locking;

import java.util.Hashtable;

/** class is build to lock users to a product.
 */
public final class ActiveUsers {
	private Hashtable activeLocks = new Hashtable();
	private String path = null;

	public ActiveUsers()
	{
		// path is the java.home directory with one file separator appended.
		path = new StringBuffer(System.getProperty("java.home")).append(System.getProperty("file.separator")).toString();
	}
	
	/** always reports the given user as active.
	 */
	public boolean isUserActive(String userId)
	{
		return true;
	}
}
