/*
 * A Finder that also keeps the Relation it was created for and exposes it through getRelation.
 */
package nl.quarara.jsql;

import org.w3c.dom.Element;

public class RelationFinder extends Finder
{
    private Relation relation;
    
    public RelationFinder(Element finder, BO bo, Relation relation)
    {
        super(finder, bo);
        this.relation = relation;
    }
    
    public Relation getRelation()
    {
        return relation;
    }
    
}
