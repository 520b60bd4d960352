package nl.quarara.util.networkclassloader;

import java.io.Serializable;

/**
 * The ResourceRequest class implements the Serializable interface and represents a Resource Request.
 *
 */
public class ResourceRequest implements Serializable
{
	/**
	 * Both fields are set only in the constructor and are stored unchecked, so a null name or type
	 * is kept as given.
	 */
	String resource_name;
	String resource_type;

	/**
	 * The Constructor.
	 * @param name a String representing the name of the resource.
	 * @param type a String representing the type of the resource.
	 */
	public ResourceRequest(String name, String type)
	{
		resource_name = name;
		resource_type = type;
	}

	/**
	 * Gets the name of the resource.
	 * @return a String representing the name of the resource.
	 */
	public String getResourceName() { return resource_name; }

	/**
	 * Gets the type of the resource.
	 * @return a String representing the type of the resource.
	 */
	public String getResourceType() { return resource_type; }
}
