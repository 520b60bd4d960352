/*
 * Holds the name and type attributes read from one DOM element that describes a constructor
 * argument.
 */
package nl.quarara.jsql;

import org.w3c.dom.Element;

public class ConstructorArgument {
	private String name;
	private String type;

	public ConstructorArgument(Element ca) {
		this.name = ca.getAttribute("name");
		this.type = ca.getAttribute("type");
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
