/*
 * Stand-in for the Rational XDE API (com.rational.rxe), which only exists inside Rational XDE on
 * Windows. Every element of a model read by RXEApplication.openModel, answering from its XML
 * element (see RXEApplication for the format).
 */
package com.rational.rxe;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class RXENode implements IRXEModel, IRXEPackage, IRXEClass, IRXEAttribute, IRXEOperation, IRXEParameter,
		IRXECollaboration, IRXEBinding, IRXETemplateArgument, IRXEAssociation, IRXEAssociationEnd {

	private final Element element;

	RXENode(Element element) {
		this.element = element;
	}

	private String attribute(String name, String absent) {
		return element.hasAttribute(name) ? element.getAttribute(name) : absent;
	}

	private RXECollection children(String tag) {
		RXECollection list = new RXECollection();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeName().equals(tag)) {
				list.add(new RXENode((Element) n));
			}
		}
		return list;
	}

	/** The class a ref names, or null. */
	private RXENode resolve(String ref) {
		NodeList classes = element.getOwnerDocument().getElementsByTagName("Class");
		for (int i = 0; i < classes.getLength(); i++) {
			RXENode c = new RXENode((Element) classes.item(i));
			String fqn = c.getFullyQualifiedName();
			if (ref.equals(c.getName()) || ref.replace(".", "::").equals(fqn.substring(fqn.indexOf("::") + 2))) {
				return c;
			}
		}
		return null;
	}

	public String getName() {
		return element.getAttribute("name");
	}

	public String getFullyQualifiedName() {
		String fqn = getName();
		for (Node n = element.getParentNode(); n instanceof Element; n = n.getParentNode()) {
			fqn = ((Element) n).getAttribute("name") + "::" + fqn;
		}
		return fqn;
	}

	public String getDescription() {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeName().equals("Description")) {
				return n.getTextContent();
			}
		}
		return "";
	}

	public String getStereotypesAsString(String separator) {
		String joined = "";
		for (String s : element.getAttribute("stereotypes").split(",")) {
			if (!s.trim().equals("")) {
				joined += (joined.equals("") ? "" : separator) + s.trim();
			}
		}
		return joined;
	}

	public String getTypeExpression() {
		return element.getAttribute("type");
	}

	public String getVisibilityKind() {
		return attribute("visibility", "public");
	}

	// model and package

	public IRXEClasses getClasses() {
		return children("Class");
	}

	public IRXEPackages getPackages() {
		return children("Package");
	}

	public IRXECollaborations getCollaborations() {
		return children("Collaboration");
	}

	public void close() {
		// the model is only held in memory; nothing to release
	}

	// class

	public String getPersistenceKind() {
		return attribute("persistence", "transient");
	}

	public boolean IsAbstract() {
		return element.getAttribute("abstract").equals("true");
	}

	public IRXEAttributes getAttributes() {
		return children("Attribute");
	}

	public IRXEOperations getOperations() {
		return children("Operation");
	}

	public IRXEAssociations getAssociationRelationships() {
		RXECollection list = new RXECollection();
		NodeList associations = element.getOwnerDocument().getElementsByTagName("Association");
		for (int i = 0; i < associations.getLength(); i++) {
			RXENode association = new RXENode((Element) associations.item(i));
			for (Object end : association.children("End")) {
				RXENode c = ((RXENode) end).resolve(((RXENode) end).element.getAttribute("ref"));
				if (c != null && c.element == element) {
					list.add(association);
					break;
				}
			}
		}
		return list;
	}

	public IRXEClasses getSuperClasses() {
		RXECollection list = new RXECollection();
		for (String ref : element.getAttribute("extends").split(",")) {
			RXENode c = ref.trim().equals("") ? null : resolve(ref.trim());
			if (c != null) {
				list.add(c);
			}
		}
		return list;
	}

	// attribute

	public String getDefaultValue() {
		return element.getAttribute("default");
	}

	public String getOwnerScopeKind() {
		return attribute("scope", "instance");
	}

	// operation and parameter

	public IRXEParameter getFirstReturnParameter() {
		for (Object p : children("Parameter")) {
			if (((IRXEParameter) p).getParameterDirectionKind().equals("return")) {
				return (IRXEParameter) p;
			}
		}
		return null;
	}

	public IRXEParameters getParameters() {
		return children("Parameter");
	}

	public String getParameterDirectionKind() {
		return attribute("direction", "in");
	}

	// collaboration, binding and template argument

	public IRXEBindings getBindings() {
		return children("Binding");
	}

	public IRXETemplateArguments getTemplateArguments() {
		return children("Argument");
	}

	public IRXETemplateParameter getTemplateParameter() {
		String name = element.getAttribute("parameter");
		return element.hasAttribute("parameter") ? () -> name : null;
	}

	public IRXEElements getValueElements() {
		RXECollection list = new RXECollection();
		for (Object e : children("Element")) {
			RXENode c = resolve(((RXENode) e).element.getAttribute("ref"));
			if (c != null) {
				list.add(c);
			}
		}
		return list;
	}

	// association and its ends

	public IRXEAssociationEnds getAssociationEnds() {
		return children("End");
	}

	public String getAssociationKind() {
		return attribute("kind", "simple");
	}

	public IRXEElement getElement() {
		return resolve(element.getAttribute("ref"));
	}

	public String getRole() {
		return element.getAttribute("role");
	}

	public String getMultiplicity() {
		return element.getAttribute("multiplicity");
	}
}
