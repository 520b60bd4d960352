package nl.quarara.util.networkclassloader;

import java.io.Serializable;

/**
 * The ResourcePacket class implements the Serializable interface and represents a Resource Package.
 * The package can represent an exception as well.
 *
 */
public class ResourcePacket implements Serializable
{
	/**
	 * A packet is an error exactly when error is non-null. The byte-array constructor leaves error
	 * null.
	 */
	String error;
	byte[] resourceBytes;

	/**
	 * The Constructor.
	 * @param error an Error to initialize the packet with.
	 */
	public ResourcePacket(String error) { this.error = error; }

	/**
	 * The Constructor.
	 * @param bytes an array of bytes to initialize the packet with.
	 */
	public ResourcePacket(byte[] bytes) { resourceBytes = bytes; }

	/**
	 * Indicates if the package contains a valid resource.
	 * @return true if the packet can return a valid resource.
	 */
	public boolean isOK()
	{
		// This holds even when the packet was built with a null byte array.
		if (error == null) return true;

		return false;
	}

	/**
	 * Returns the error of this ResourcePacket.
	 * @return the error of this ResourcePacket.
	 */
	public String getError() { return error; }

	/**
	 * Returns the resource bytes this packet carries.
	 * Can only be used if the packet doesn't represent an exception.
	 * @return an array of bytes of the resource this packet carries.
	 */
	public byte[] getResourceBytes() { return resourceBytes; }
}
