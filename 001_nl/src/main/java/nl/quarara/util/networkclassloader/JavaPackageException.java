package nl.quarara.util.networkclassloader;

/**
 * The JavaPackageException class is thrown for classes that belong to a Java package.
 */
public class JavaPackageException extends ClassNotFoundException
{
	/**
	 * The Constructor.
	 */
	public JavaPackageException(String s) { super(s); }
}
