package nl.quarara.util.networkclassloader;

/**
 * The ConnectClassServerException class is thrown if the connection to the class server cannot be made.
 */
public class ConnectClassServerException extends ClassNotFoundException
{
	/**
	 * The Constructor.
	 */
	public ConnectClassServerException(String s) { super(s); }
}
