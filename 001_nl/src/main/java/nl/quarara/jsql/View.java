/*
 * Builds a view over one business object, the one for the nearest enclosing BusinessObject element
 * of the view element. getViewFields creates the view's fields on first call and caches them,
 * taking them from ViewAttribute children or else from every field of that business object.
 * getImports then derives from those fields the other business objects reached through the
 * principal object's foreign keys. Both results are kept and reused on later calls.
 */
package nl.quarara.jsql;

import java.util.HashMap;

import nl.quarara.util.XPathHelper;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * View expresses a view on BusinessObjects. 
 * A View has a one BO as principle BO 
 * and may contain Fields from other BO's (reached by ForeignKey) 
 */
public class View
{
	private Element viewElement;
	
	Model model;
	
	BO bO;

	BO[] imports;

	ViewField[] viewFields;

	public View(Element viewElement, Model model)
	{
		this.viewElement = viewElement;
		this.model = model;
		Element boElement = (Element) XPathHelper.getNode(viewElement, "ancestor::BusinessObject");
		this.bO = model.getBusinessObject(boElement);
	}

	public ViewField[] getViewFields()
	{
        if (viewFields == null)
        {
            NodeList nodeList = XPathHelper.getNodeList(viewElement, "ViewAttribute");
            
            if (nodeList.getLength() > 0) // ViewAttributes specified, use those
            {
           		viewFields = new ViewField[nodeList.getLength()];
                for (int i = 0; i < nodeList.getLength(); i++)
                	viewFields[i] = new ViewField((Element) nodeList.item(i), this);
            }
            else // no ViewAttributes specified, use all fields of the BO
            {
        		Field[] fields = bO.getFields();
           		viewFields = new ViewField[fields.length];
            	
                for (int i = 0; i < fields.length; i++)
                	viewFields[i] = new ViewField(fields[i], this);
            }	
        }
        
		return viewFields;
	}

	public BO getBusinessObject()
	{
		return bO;
	}

	public BO[] getImports()
	{
		if (imports == null)
		{
			ViewField[] fields = getViewFields();
			HashMap map = new HashMap(2);
						
			for (int i = 0; i < fields.length; i++)
			{
				String boName = fields[i].getBusinessObjectName();
				
				// Fields of the principal object are skipped, and a name already in the map is not
				// searched again. If no foreign key targets the name, that object is left out of
				// the imports. Example: fields Order.id, Customer.name and Customer.city give one
				// import, Customer, when a foreign key of Order targets Customer.
				if (!bO.getName().equals(boName) && !map.containsKey(boName))
				{
					ForeignKey[] fks = bO.getForeignKeys();
					
					for (int j = 0; j < fks.length; j++)
						if (fks[j].getTargetBusinessObject().getName().equals(boName))
						{
							map.put(boName, fks[j].getTargetBusinessObject());
							// The first matching foreign key decides the imported object.
							break;
						}
				}
			}
			
			imports = (BO[]) map.values().toArray(new BO[map.size()]);
		}
		return imports;
	}

}
