/*
 * Holds one column of a View, named "BoName.fieldName", and resolves it on first use to the Field
 * it refers to, looked up on the view's principal business object or on one of the view's imports.
 */
package nl.quarara.jsql;

import org.w3c.dom.Element;

public class ViewField
{
	View view;
	String name;
	String reference;
	Field referencedField;
	
	public Field getReferencedField()
	{
		if (referencedField == null)
		{
			String boName = getBusinessObjectName();
			// The name must contain a dot: without one, getBusinessObjectName has already thrown
			// StringIndexOutOfBoundsException.
			String fieldName = name.substring(name.indexOf(".") + 1);
		
			if (!boName.equals(view.getBusinessObject().getName()))
			{
				// If no import carries this business object name, null is returned and nothing is
				// cached, so the search runs again on the next call.
				BO[] references = view.getImports();

				for (int i = 0; i < references.length; i++)
				{
					if (references[i].getName().equals(boName))
					{
						referencedField = references[i].getField(fieldName);
						return referencedField;
					}
				}
			}
			else
				referencedField = view.getBusinessObject().getField(fieldName);

		}
		return referencedField;
	}
	
	public ViewField(Element viewAttribute, View view)
	{
		this.view = view;
		this.name = viewAttribute.getAttribute("name");
		this.reference = viewAttribute.getAttribute("reference");
	}

	public ViewField(Field field, View view)
	{
		this.view = view;
		// Name and reference have the form "BoName.fieldName", which getBusinessObjectName reads.
		this.reference = view.getBusinessObject().getName() + "." + field.fieldName;
		this.name = reference;
		this.referencedField = field;
	}
	
	public String getName()
	{
		return name;
	}

	public String getReference()
	{
		return reference;
	}

	public View getView()
	{
		return view;
	}
	
	public String getBusinessObjectName()
	{
		// Everything before the first dot; for example "Customer.name" gives "Customer".
		return name.substring(0, name.indexOf("."));
	}
}
