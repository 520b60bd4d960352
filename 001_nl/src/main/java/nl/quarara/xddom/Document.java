/*
 * A Xerces DOM document that can be spread over several XML files. init reads a definition,
 * registers the base file and replaces link elements (elements with an xedfile attribute) below
 * the document element by the root of the file they name, recursively. Saving goes the other way:
 * a copy of the subtree is made, separately stored children are swapped back for empty link
 * elements, and each part is written to its own file. File paths come from the base URI and the
 * ancestors' names, and each File is cached in xmlFiles by path string. init must run before any
 * method that uses the definition.
 */
package nl.quarara.xddom;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import nl.quarara.jeelog.Log;
import nl.quarara.util.XMLHelper;
import nl.quarara.xmldefinition.Definition;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Document extends DocumentImpl implements org.w3c.dom.Document {

	/**
	 * Attribute on a link element naming its file within the directory derived from the element's
	 * ancestors.
	 */
	private static final String FILE = "xedfile";

	private Definition definition;
	private ElementReOrganizer reorganizer;
	private boolean hasDefinition = false;
	private boolean multiple_files = false;
	/**
	 * Path string to File; filled by getXMLFile and emptied by deleteXMLFile, so lookups must use
	 * the exact string that was stored.
	 */
	private Hashtable xmlFiles = new Hashtable();
	private String baseXMLDocumentURI;
	private String baseFolder;
	private String nameRootElement;
	private XDDOMParser parser = new XDDOMParser();

	public Document() {
	}

	public org.w3c.dom.Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException {
		Log.debug("createElementNS + " + namespaceURI + " " + qualifiedName);

		// The namespace URI itself is glued to the name: namespace "urn:a" and name "b" give the
		// tag "urn:a:b"; a null or empty URI leaves the name as is.
		String prefix = "";
		if (namespaceURI != null && !namespaceURI.equals("")) {
			prefix = namespaceURI +":";
		}

		Element element = new Element(this, prefix + qualifiedName);
		return element;
	}

	public org.w3c.dom.Element createElement(String tagName) throws DOMException {
		Log.debug("Test + " + tagName);
		Element element = new Element(this, tagName);
		return element;
	}

	public void init(Definition _definition, String xmlDocumentURI) {
		definition = _definition;
		reorganizer = new ElementReOrganizer(definition);
		nameRootElement = definition.getDocRoot();
		hasDefinition = true;
		multiple_files = definition.multiple_files();

		// Backslashes become slashes to match the "/" used when building paths; "C:\data\site.xml"
		// gives the base folder "C:/data/site". A URI without any '.' makes substring throw.
		baseXMLDocumentURI = xmlDocumentURI.replace('\\', '/');
		baseFolder = baseXMLDocumentURI.substring(0, baseXMLDocumentURI.lastIndexOf('.'));

		getXMLFile(baseXMLDocumentURI);
		Log.debug(nameRootElement);

		importLinkedFiles(this);
	}

	public Node appendChildAndSave(Node node) {
		if (node.getNodeType() == Element.ELEMENT_NODE) {
			Element element = (Element)node;

			// The parent is reordered when there is one, so the element's place among its siblings
			// follows the definition; a top-level or detached element is reordered itself.
			if (element.getParentNode() != null && element.getParentNode().getNodeType() == Node.ELEMENT_NODE) {
				reShuffle((Element)element.getParentNode());
			} else {
				reShuffle(element);
			}
			// Adding a separately stored element also changes its parent's file, which must gain
			// the link, so the parent is saved first.
			if (definition.isSeperateFile(element)) {
				save((Element)element.getParentNode());
			}

			save(element);
		}

		return node;
	}

	public Definition getDefinition() {
		return definition;
	}

	public nl.quarara.xdom.Element getDefinition(Element el) {
		return definition.getDefinitionElement(el);
	}

	public boolean isMultipleFilesModel() {
		return definition.multiple_files();
	}

	public void reShuffle(Element el) {
		if (hasDefinition) {
			reorganizer.reShuffle(el);
		}
	}

	public void save() {
		save((Element)getDocumentElement());
	}

	public Node save(Element element) {
		Log.debug(element.getNodeName());
		// In single-file mode the whole owner document is written to the base file, whichever
		// element is passed.
		if (!multiple_files) {
			XMLHelper.writeDocumentToFile(element.getOwnerDocument(), (File)xmlFiles.get(baseXMLDocumentURI), definition.getIndent(), definition.getEncoding());
		} else {
			saveFile(element);
		}

		return element;
	}

	private void saveFile(Element element) {
		Node node = element;
		if (Log.debug()) Log.debug(node.getNodeType() + " - " + node.getNodeName());
		// walk up to the element that owns its own file, or to the document itself
		while (node.getNodeType() != Node.DOCUMENT_NODE && !(node.getNodeType() == Node.ELEMENT_NODE && (definition.isSeperateFile((Element)node) || node.getNodeName().equals(nameRootElement)))) {
			node = node.getParentNode();
		}

		Node cloneNode;
		// The walk reaches the document only when no ancestor is the root-named element or a
		// separate file; all top-level nodes are then copied into a fresh document, so stripping
		// links leaves this tree untouched.
		if (node.getNodeType() == Node.DOCUMENT_NODE) {
			Log.debug("Store document");
			Document document = new Document();
			NodeList nodeList = node.getChildNodes();
			for (int x=0; x<nodeList.getLength(); x++) {
				cloneNode = nodeList.item(x).cloneNode(true);
				cloneNode = document.importNode(cloneNode, true);
				cloneNode = document.appendChild(cloneNode);
			}
			removeLinkedFiles(document);
			XMLHelper.writeDocumentToFile(document, (File)xmlFiles.get(baseXMLDocumentURI), definition.getIndent(), definition.getEncoding());
		} else {
			Document document = new Document();
			// For the root-named element this is the base URI, so the root goes to the base file
			// with its separate children reduced to links.
			String absolutepath = getAbsoluteFilePath((Element)node);
			Log.debug("Absolutepath = " + absolutepath);

			File file = getXMLFile(absolutepath);
			Element copy = (Element)node.cloneNode(true);

			removeLinkedFiles(copy);

			document.appendChild(document.importNode(copy, true));
			XMLHelper.writeDocumentToFile(document, file, definition.getIndent(), definition.getEncoding());
		}
	}

	public boolean isRootSeperateFile(Element el) {
		return definition.isSeperateFile(el);
	}

	public boolean isEditable(Element el) {
		if (!multiple_files) {
			return ((File)xmlFiles.get(baseXMLDocumentURI)).canWrite();
		} else {
			return getFileContainingElement(el).canWrite();
		}
	}

	public File getFileContainingElement(Element el) {
		Element element = el;
		// Precondition: the element or an ancestor is the root-named element or a separate file;
		// otherwise the walk reaches the document and the cast throws ClassCastException.
		while (!(element.getNodeName().equals(nameRootElement) || definition.isSeperateFile(element))) {
			element = (Element)element.getParentNode();
		}
		return getXMLFile(getAbsoluteFilePath(element));
	}

	public boolean isSeperateFile(Element el) {
		return definition.isSeperateFile(el);
	}

	public void deleteSeperateContainingFile(Element el) {
		if (definition.isSeperateFile(el)) {
			String path = getAbsoluteFilePath(el);
			deleteXMLFile(path);
		} else {
			Log.error(el.getNodeName() + " is not seperate File that can be removed!");
		}
	}

	public void deleteXMLFile(String path) {
		File file;
		// A cached file is dropped from the cache, so a later getXMLFile creates it again; if
		// delete fails, the file is marked for deletion when the JVM exits.
		if (xmlFiles.containsKey(path)) {
			file = (File)xmlFiles.remove(path);
		} else {
			file = new File(path);
		}
		try {
			Log.info("Delete file " + file.getPath());
			if (file.delete()) {
				Log.info(file.getPath() + " deleted!");
			} else {
				Log.info("Couldn\u00b4t delete " + file.getPath() + " now, delete on exit!");
				file.deleteOnExit();
			}
		} catch (Exception e) {
			Log.error("Couldn\u00b4t delete file "  + file.getPath() + " - " + e.getMessage());
		}
	}

	public File getXMLFile(String path) {
		// The first request for a path creates the parent directories and an empty file; failures
		// are only logged or printed, and the File is cached anyway.
		if (!xmlFiles.containsKey(path)) {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.isDirectory()) {
				if (!parent.mkdirs()) {
					Log.info("Problem occured - could not create directory " + parent.getAbsolutePath());
				}
			}

			try {
				if (!file.exists()) {
					file.createNewFile();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			xmlFiles.put(path, file);
		}
		return (File)xmlFiles.get(path);
	}

	public String getAbsoluteFilePath(Element el) {
		String path;
		if (el.getNodeName().equals(nameRootElement)) {
			path = baseXMLDocumentURI;
		} else {
			// Example: with baseFolder "/d/site", an element <page name="home"> under <section
			// name="news"> under the root <site> gives "/d/site/news/home.xml"; an xedfile value
			// replaces "home.xml".
			if (!el.getAttribute(FILE).equals("")) {
				path = baseFolder + getPathToParentDirectory(el, nameRootElement) + "/" + el.getAttribute(FILE);
			} else {
				path = baseFolder + getPathToParentDirectory(el, nameRootElement) + "/" + getFileName(el);
			}
			// Throws IllegalArgumentException when the path leaves the base folder, such as an
			// xedfile value of "../../x.xml"; the base URI path is not checked.
			checkInsideBaseFolder(path);
		}
		return path;
	}

	private void checkInsideBaseFolder(String path) {
		String base;
		String target;
		try {
			base = new File(baseFolder).getCanonicalPath();
			target = new File(path).getCanonicalPath();
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot resolve path " + path + " - " + e.getMessage());
		}
		// The separator is appended so that "/d/site2/a.xml" does not count as inside "/d/site".
		if (!target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
			throw new IllegalArgumentException("Path " + path + " is outside of " + baseFolder);
		}
	}

	private static String getFileName(Element element) {
		String name = element.getAttribute("name");
		// An element without a name attribute is stored under its tag name, e.g. <menu> becomes
		// "menu.xml".
		if (name.equals("")) {
			name = element.getNodeName();
		}
		return name + ".xml";
	}

	private static String getPathToParentDirectory(Node el, String rootElement) {
		Node node = el.getParentNode();
		StringBuffer path = new StringBuffer();
		String name;
		while (node.getNodeType() != Node.DOCUMENT_NODE) {
			// A named ancestor adds "/name", an unnamed one its tag name, and the root element
			// adds nothing unless it has a name; each part is prepended because the walk goes
			// upward.
			if (node.getNodeType() == Node.ELEMENT_NODE && !(name = ((Element)node).getAttribute("name")).equals("")) {
				path.insert(0, name);
				path.insert(0, '/');
			} else if (!node.getNodeName().equals(rootElement)) {
				path.insert(0, node.getNodeName());
				path.insert(0, '/');
			}
			node = node.getParentNode();
		}
		return path.toString();
	}

	public void removeLinkedFiles(Document document) {
		NodeList nodeList = document.getChildNodes();
		for (int x=0; x<nodeList.getLength(); x++) {
			if (nodeList.item(x).getNodeType() == Element.ELEMENT_NODE) {
				removeLinkedFiles((Element)nodeList.item(x));
			}
		}
	}

	public void removeLinkedFiles(Element el) {
		NodeList nodeList = el.getChildElements();
		Element element;
		Element e;
		for (int x=0; x<nodeList.getLength(); x++) {
			// A separate child becomes an empty element with the same tag whose xedfile comes from
			// getFileName, not from any xedfile the child had; its subtree is not visited.
			if (definition.isSeperateFile((Element)nodeList.item(x))) {
				// replace the separately stored child by an empty link element
				element = (Element)nodeList.item(x);
				e = (Element)el.getOwnerDocument().createElement(((Element)nodeList.item(x)).getTagName());
				e.setAttribute(FILE, getFileName(element));
				el.replaceChild(e, element);
			} else {
				removeLinkedFiles((Element)nodeList.item(x));
			}
		}
	}

	private void importLinkedFiles(Document doc) {
		NodeList nodeList = doc.getChildNodes();
		for (int x=0; x<nodeList.getLength(); x++) {
			if (nodeList.item(x).getNodeType() == Element.ELEMENT_NODE) {
				importLinkedFiles((Element)nodeList.item(x));
			}
		}
	}

	private void importLinkedFiles(Element el) {
		NodeList nodeList = el.getChildElements();
		Element element;
		Node clone;
		Node importClone;
		String s;
		Document doc;
		File file;
		for (int x=0; x<nodeList.getLength(); x++) {
			s = nodeList.item(x).getNodeName();
			// A link is recognized only by a non-empty xedfile attribute; the definition is not
			// consulted.
			if (nodeList.item(x).getNodeType() == Element.ELEMENT_NODE && !((Element)nodeList.item(x)).getAttribute(FILE).equals("")) {
				// replace the link element by the content of the linked file
				element = (Element)nodeList.item(x);
				s = getAbsoluteFilePath(element);
				file = getXMLFile(s);

				// The file's root element replaces the link element and is scanned for further
				// links.
				doc = parser.createDocument(file);
				clone = doc.getDocumentElement().cloneNode(true);
				importClone = el.getOwnerDocument().importNode(clone, true);

				el.replaceChild(importClone, element);
				// Recursing into the imported root resolves links inside the linked file, so
				// chains of files are followed to any depth.
				importLinkedFiles((Element)importClone);
			} else {
				importLinkedFiles((Element)nodeList.item(x));
			}
		}
	}

}
