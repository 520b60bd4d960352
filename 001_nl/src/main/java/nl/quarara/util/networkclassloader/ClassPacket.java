package nl.quarara.util.networkclassloader;

/**
 * The ClassPacket class implements the Serializable interface and represents a Class Package.
 * The package can represent a class exception as well.
 *
 */
public class ClassPacket extends ResourcePacket
{
	/**
	 * The Constructor.
	 * @param bytes an array of bytes to initialize the class packet with.
	 */
	public ClassPacket(byte[] bytes) { super(bytes); }

	/**
	 * The Constructor.
	 * @param error an Error to initialize the class packet with.
	 */
	public ClassPacket(String error) { super(error); }

	/**
	 * Returns the class bytes this packet carries.
	 * Can only be used if the packet doesn't represent an exception.
	 * @return an array of bytes of the class this packet carries.
	 */
	public byte[] getClassBytes() { return getResourceBytes(); }
}
