package nl.quarara.jsql;

/**
 * A RelationField is a more specific Field representing a field that 
 * links to/from another object.
 * 
 */
public class RelationField extends Field
{
    private BO targetObject;
    private Relation relation;
    private ForeignKey foreignKeyInTargetObject;
    
    /**
     * Stores the target object, the relation and the foreign key held by the target, for use by
     * later code.
     */
    public RelationField(BO targetObject, Relation relation, ForeignKey foreignKey)
    {
        super();
        this.targetObject = targetObject;
        this.relation = relation;
        this.foreignKeyInTargetObject = foreignKey;
    }

}
