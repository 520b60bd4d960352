/*
 * Works out which side of a relation holds the primary key and which holds the foreign key. It
 * then pairs each primary-key field of the target business object with the matching field on the
 * referring one. The pairing is built on first request and cached.
 */
package nl.quarara.jsql;

import java.util.ArrayList;
import java.util.Map;

public class ForeignKey {
	private BO PK_BusinessObject;
	private BO FK_BusinessObject;
	private Relation relation;
	
	private ForeignKeyField[] foreignKeyFields;
	
	/**
	 * For a ReferingRelation the from object holds the foreign key and the to object the primary
	 * key; any other relation is read the opposite way.
	 */
	public ForeignKey(Relation _relation) {
		relation = _relation;
		
		if (relation instanceof ReferingRelation) {
			PK_BusinessObject = relation.getToBusinessObject();
			FK_BusinessObject = relation.getFromBusinessObject();
		}
		else {
			PK_BusinessObject = relation.getFromBusinessObject();
			FK_BusinessObject = relation.getToBusinessObject();
		}
	}
	
	public BO getTargetBusinessObject() {
		return PK_BusinessObject;
	}
	
	public BO getTargetingBusinessObject() {
		return FK_BusinessObject;
	}
	
	public Relation getRelation() {
		return relation;
	}
	
	/**
	 * Yields one ForeignKeyField per key field wrapper of the target, in key order. A key whose
	 * fieldName appears in getPKToFieldMappings is paired with the named field of the targeting
	 * object; otherwise the two-argument constructor is used.
	 */
	public ForeignKeyField[] getInternalForeignKeyFields() {
		if (foreignKeyFields == null) {
			FieldWrapper[] kfws = PK_BusinessObject.getBOKeyFieldWrapperArray();
			
			ArrayList fkal = new ArrayList();
			Map keyMappings = relation.getPKToFieldMappings();
			
			for (int x=0; x < kfws.length; x++) {
				Field targetPKField = kfws[x].getSourceField();
				FieldWrapper targetPKFieldFW = kfws[x];
			
				if (keyMappings.containsKey(targetPKField.fieldName)) {
					String fieldName = (String)keyMappings.get(targetPKField.fieldName);
					Field field = FK_BusinessObject.getField(fieldName);
					fkal.add(new ForeignKeyField(this, targetPKFieldFW, field));
				}
				else {
					fkal.add(new ForeignKeyField(this, targetPKFieldFW));
				}
			}
			
			foreignKeyFields = (ForeignKeyField[]) fkal.toArray(new ForeignKeyField[fkal.size()]);
		}			
		return foreignKeyFields;
	}
}
