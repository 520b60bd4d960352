package nl.quarara.jsql;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OwningRelation extends Relation
{
    private Finder[] finders;

    public OwningRelation(Element relation, Model p_model)
    {
        super(relation, p_model);
    }

    /**
     * Built once and cached. getMultiplicity() throws for an owning relation unless it is one to
     * one or one to many, so one of the two branches below always fills finders.
     */
    public Finder[] getFinders()
    {
        // lazy initialisation
        if (finders == null)
        {
            // methods for One to many relations
            if (getMultiplicity().equals(ONE_TO_MANY))
            {
                // get the specified Finder elements
                Element[] elm = getFinderElements();
    
                finders = new Finder[elm.length];
                for (int x = 0; x < finders.length; x++)
                { 
                    // Each finder searches the target business object, and the relation is passed
                    // along so the finder can reach it.
                    finders[x] = new RelationFinder(elm[x], getToBusinessObject(), this);
                }
            }
            // methods for One to one relations
            else if (getMultiplicity().equals(ONE_TO_ONE))
            {
                finders = new Finder[1];
                
                // create an empty Finder element to 'deceive' RelationFinder
                // and let it create the methods for a one to one association
                Document doc = relationElement.getOwnerDocument();
                Element finderElement = doc.createElement("Finder");
                finderElement.setAttribute("internalfinder", "true");
                // For example, a relation named Address gives a finder named getOwnedAddress.
                finderElement.setAttribute("name", "getOwned" + getName());
    
                // append empty Return element to new Finder element
                Element returnElement = (Element) finderElement.appendChild(doc.createElement("Return"));
                // append collection element
                Element collectionElement = (Element) returnElement.appendChild(doc.createElement("Collection"));
                collectionElement.setAttribute("allowDuplicates", "true");
                collectionElement.setAttribute("nameExtension", "");
                // The Collection element has no size limit (maxSize 0), allows duplicates and adds
                // nothing to the method name.
                collectionElement.setAttribute("maxSize", "0");
                
                finders[0] = new RelationFinder(finderElement, getToBusinessObject(), this);
            }
        }
        return finders;
    }

    private Element[] getFinderElements()
    {
        return ModelHelper.getChildElementsArray(this.relationElement, "Finder");
    }

    /**
     * returns true if the 'detachable' attribute exists and has value true.
     */
    public boolean isDetachable()
    {
        // Any value other than the exact string "true", including "TRUE", counts as not
        // detachable.
        return relationElement != null && relationElement.getAttribute("detachable").equals("true");
    }

    @Override
    public String getStandardBackwardReferenceVariableName()
    {
        // For example, from object Order with relation Line gives "ownedByOrderAsLine".
        return "ownedBy" + getFromBusinessObject().getName() + "As" + getName();
    }
}
