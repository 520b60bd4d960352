/*
 * Gives elements of a document spread over several files operations that persist themselves. Each
 * method casts the owner document to nl.quarara.xddom.Document and hands the work to it. Changing
 * operations first update the DOM tree and then save. In the multiple-files model, rename and
 * removal refuse, with a logged error and no change, when the affected file is not editable. When
 * the element is the root of a separate file, they also require the parent's file to be editable,
 * and the separate file is deleted before the tree changes.
 */
package nl.quarara.xddom;

import nl.quarara.jeelog.Log;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Node;

/**
 * Element of a document that can be spread over several files. Saving, renaming and removal go
 * through the owning nl.quarara.xddom.Document, so the owner document must be of that type or the
 * casts throw ClassCastException.
 */
public class Element extends nl.quarara.xdom.Element
{
	protected Element(DocumentImpl dimpl, String tag) 
	{
		super(dimpl, tag);
	}

	public Node appendChildAndSave(Node node)
	{ 
		Log.debug(node.getNodeName());
		super.appendChild(node);
		// The node is attached to this element's tree first; the document's appendChildAndSave
		// then gets the same node, and its result is what the caller receives.
		return ((Document)getOwnerDocument()).appendChildAndSave(node);
	}

	public void save()
	{
		Log.debug(getNodeName());
		((Document)getOwnerDocument()).save(this);
	}
	public nl.quarara.xdom.Element getElementDefinition()
	{
		Log.debug(getNodeName());
		return ((nl.quarara.xddom.Document)getOwnerDocument()).getDefinition(this);
	}

	public void rename(String newName)
	{
		// Under DOM, a missing name attribute reads as an empty string, so the equals below never
		// meets null.
		String oldName = this.getAttribute("name");
		Document doc = ((Document)getOwnerDocument());
		if (!oldName.equals(newName))
		{
			// Single-file model: only the attribute changes, with no duplicate or editability
			// checks and no save on this path.
			if (!doc.isMultipleFilesModel())
			{
				this.setAttribute("name",newName);
			}
			else if (this.hasSibblingElementWithAttributeValue("name",newName))
			{
				Log.error(
					new StringBuffer("Can not rename because name ")
					.append(newName)
					.append(" allready in use")
					.toString());
			}
			else if (!doc.isEditable(this))
			{
				Log.error(
					new StringBuffer("Can not rename because File ")
					.append(doc.getAbsoluteFilePath(this))
					.append(" is write protected")
					.toString());
			}
			else if (doc.isRootSeperateFile(this) && !doc.isEditable((Element)this.getParentNode()))
			{
				Log.error(
					new StringBuffer("Can not rename because File ")
					.append(doc.getAbsoluteFilePath((Element)getParentNode()))
					.append(" is write protected")
					.toString());
			}
			else
			{
				// The containing file is deleted while the element still carries its old name;
				// then the new name is set and saved, and for a separate-file element the parent
				// is saved as well.
				if (this.isSeperateFile())
				{
					doc.deleteSeperateContainingFile(this);
				}
				this.setAttribute("name",newName);
				this.save();
				if (this.isSeperateFile())
				{
					((Element)this.getParentNode()).save();
				}
			}
		}
	}

	public void removeChildElement(Element element)
	{
		Document doc = ((Document)getOwnerDocument());
		if (!doc.isMultipleFilesModel())
		{
			this.removeChild(element);
			this.save();
		}
		else if (!doc.isEditable(element))
		{
			Log.error(
				new StringBuffer("Can not remove because File ")
				.append(doc.getAbsoluteFilePath(element))
				.append(" is write protected")
				.toString());
		}
		else if (doc.isRootSeperateFile(element) && !doc.isEditable(this))
		{
			Log.error(
				new StringBuffer("Can not remove because File ")
				.append(doc.getAbsoluteFilePath(this))
				.append(" is write protected")
				.toString());
		}
		else
		{
			if (element.isSeperateFile())
			{
				doc.deleteSeperateContainingFile(element);
			}
			this.removeChild(element);
			this.save();
		}
	}

	public boolean isEditable()
	{
		return ((Document)getOwnerDocument()).isEditable(this);
	}
	public boolean isRenameable()
	{
		Document doc = ((Document)getOwnerDocument());

		if (   !isEditable()
			|| (doc.isRootSeperateFile(this) && !((Element)this.getParentNode()).isEditable()))
		{
			return false;
		}
		else
		{
			return true;
		}

	}

	public boolean isSeperateFile()
	{
		Document doc = ((Document)getOwnerDocument());
		return doc.isSeperateFile(this);
	}

	public java.io.File getFileContainingElement()
	{
		Document doc = ((Document)getOwnerDocument());
        return doc.getFileContainingElement(this);
	}
}
