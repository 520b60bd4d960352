/*
 * Writes the Java source of a singleton metadata class for one business object (BO), named
 * PersistenceMetaData plus the BO name and placed in the impl subpackage of the BO's package.
 * createClass resolves the target file and passes it to init. It then fills one StringBuffer by
 * calling a fixed sequence of create* helpers, each appending a declaration or method, and closes
 * the class before handing the buffer to writeSource. The generated class fills static sets and
 * maps in a static initializer. When the BO has no own table, most generated methods forward to
 * persistingPMD, the instance of the BO that persists it. Every helper reads the inherited model
 * and appends to the buffer passed in.
 */
package nl.quarara.jsql;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;

/**
 * Implements SQL_BO_ClassGenerator by producing one source file per BO given to createClass; the
 * model it reads is held by SQLGenerator.
 */
public class SQL_BO_PersistenceMetaData_ClassGenerator extends SQLGenerator implements SQL_BO_ClassGenerator {
	
	/**
	 * The three constructors differ only in how the model is supplied (a Model, a DOM Document or
	 * a model file); each passes it with the output folder unchanged to SQLGenerator.
	 */
	public SQL_BO_PersistenceMetaData_ClassGenerator(Model model, File targetfolder) {
		super(model, targetfolder);
	}

    public SQL_BO_PersistenceMetaData_ClassGenerator(Document model, File targetfolder) {
        super(model, targetfolder);
    }

    public SQL_BO_PersistenceMetaData_ClassGenerator(File modelfile, File targetfolder) {
        super(modelfile, targetfolder);
    }

    /* (non-Javadoc)
     * @see nl.quarara.jsql.SQL_BO_ClassGenerator#createClass(nl.quarara.jsql.BO)
     */
    public void createClass(BO bo) {
    	
    	bo.getFields();
    	
    	// The output path is the package folder computed for the BO's fully qualified metadata
    	// class name, plus ".java"; the same File is passed to init before anything is appended
    	// and to writeSource at the end.
    	File sourceFile =  new File(getPackageFolder(bo.getFullyQualifiedClassName_PersistenceMetaData()).getPath()+".java");
    	init(sourceFile);
    	
        StringBuffer buffer = new StringBuffer(64000);
    	
        // The package line adds "impl" to the BO's package: an empty package gives "package
        // impl;", and a package "a.b" gives "package a.b.impl;".
        buffer.append("package ");
        if (!bo.getPackage().equals(""))
            buffer.append(bo.getPackage() + ".");
        buffer.append("impl;\n");
    	
    	// genBegin's text sits between the package line and the imports, and genEnd's text follows
    	// the class's closing brace.
    	buffer.append(genBegin());
    	
    	createImportStatements(buffer);  
    	
    	// The class declaration opens the body brace that is closed at the end of createClass, so
    	// every helper called in between appends members inside the generated class.
    	createClassStatement(bo, buffer);
    	
        // Field declarations and the static initializer go first; the initializer assigns the
        // singleton and fills the sets and maps read by the generated methods that follow.
        createVariableDeclarations(bo, buffer);
    	
    	createPrivateConstructor(bo, buffer);
    	
    	createGetInstanceMethod(bo, buffer);
    	
    	// From here on, each helper emits one or two public methods; most of them test
    	// bo.hasOwnTable() to choose between reading the local maps and forwarding to
    	// persistingPMD.
    	createGetPersistingPMDMethod(bo, buffer);
    	
    	createGetBusinessObjectNameMethod(bo, buffer);
    	createGetTableNameMethod(bo, buffer);
    	createGetFieldDescriptionMethod(bo, buffer); 
    	createGetFieldNameMethod(bo, buffer);
    	createDBFieldNameForJavaFieldName(bo, buffer);
    	createGetTableDescriptionMethod(bo, buffer);
    	createGetTableDefinitionMethod(bo, buffer);
    	createGetCollumnDefinitionsMethod(bo, buffer);
    	createGetIndexDefinitionsMethod(bo, buffer);
    	createGetConstraintDefinitionsMethod(bo, buffer);
    	
    	createGetRelationColumnPairsMethod(bo, buffer);
    	createGetManyToManyColumnPairsMethod(bo, buffer);
    	
    	createGetRelationPersistenceMetaDataMethod(bo, buffer);
    	
		createGetRelationType(bo, buffer);
		createGetRelationMultiplicity(bo, buffer);
		createGetAssociationTableName(bo, buffer);
		createIsBackwardReference(bo, buffer);  
		
		createGetAttributeMappings(bo, buffer); 
		createGetJavaPKFieldNames(bo, buffer);
		createContainsJavaVariableMethod(bo, buffer);
		createDefinesTableMethod(bo, buffer);
		createIsPersistableMethod(bo, buffer);
		createGetClassNameConstraint(bo, buffer);
		createGetAssociativeTableDefinitions(bo, buffer);

		// Closes the generated class body; it must come after the last member helper and before
		// genEnd.
		buffer.append("}");
		
		buffer.append(genEnd());
		
		writeSource(sourceFile,buffer);
    }
    
    /**
     * For a BO named Customer this yields "public class PersistenceMetaDataCustomer implements
     * ExtendedPersistenceMetaData{", whose brace createClass closes.
     */
    private void createClassStatement(BO bo, StringBuffer buffer) {
    	buffer.append("\npublic class PersistenceMetaData");
    	buffer.append(bo.getName());
    	buffer.append(" implements ExtendedPersistenceMetaData{");
    }   
    
    /**
     * Emits wildcard imports of the configured JSQL package and its sql, exception and impl
     * subpackages, plus java.math, java.sql and java.util, which the generated method bodies
     * depend on.
     */
    private void createImportStatements(StringBuffer buffer) {
    	
		StringBuffer b = buffer;
		b.append("import ");
		b.append(model.getJSQLPackage());
		b.append(".*;\n");
		b.append("import ");
		b.append(model.getJSQLPackage());
		b.append(".sql.*;\n");
		b.append("import ");
		b.append(model.getJSQLPackage());
		b.append(".exception.*;\n");
		b.append("import ");
		b.append(model.getJSQLPackage());
		b.append(".impl.*;\n");
		b.append("import java.math.*;\n");
        b.append("import java.sql.*;\n");
        b.append("import java.util.*;\n");
    } 
    
	/**
	 * Emits the static fields and the static initializer. Every generated class gets
	 * javaVariableNames, javaPKVariableNames, persistables and inst. Own-table BOs also get the
	 * relation, field-name, description and association maps, and the other BOs get a
	 * persistingPMD field instead. Only fields declared in the matching branch may be referenced
	 * by the other generators for that branch.
	 */
	private void createVariableDeclarations(BO bo, StringBuffer buffer) {
		buffer.append("\n");
		buffer.append("    private static Set javaVariableNames = new HashSet();\n");
		buffer.append("    private static Set javaPKVariableNames = new HashSet();\n");
		buffer.append("    private static Set persistables = new HashSet();\n");
		if (bo.hasOwnTable()){
	    	buffer.append("    private static Set backwardReferenceVariableNames = new HashSet();\n");
	    	buffer.append("    private static HashMap relationType = new HashMap();\n");
	    	buffer.append("    private static HashMap relationMultiplicity = new HashMap();\n");
			buffer.append("    private static HashMap fieldNames = new HashMap();\n");
			buffer.append("    private static HashMap fieldDescriptions = new HashMap();\n"); 
			buffer.append("    private static HashMap javaToBONameMapping = new HashMap();\n"); 
	    	buffer.append("    private static HashMap relationPMDs = new HashMap();\n");
			buffer.append("    private static HashMap associatedTables= new HashMap();\n"); 
			buffer.append("    private static HashMap associatedTableDefinitions= new HashMap();\n"); 
		}else
	    	buffer.append("    private static PersistenceMetaData persistingPMD;\n");
		
		// The static initializer begins here and is closed at the end of this method; every put
		// and add below becomes a statement inside it.
		buffer.append("    private static PersistenceMetaData inst;\n");
		buffer.append("    static {\n");
		// inst is assigned before anything else in the block. This matters when this block calls
		// getInstance() on another metadata class whose own initializer calls back into this class
		// on the same thread: Java class initialization then returns at once, and the caller sees
		// this class's inst already set rather than null.
		buffer.append("      inst = new PersistenceMetaData"+bo.getName()+"();\n\n");
		
    	// Records the fully qualified implementation class name of each persistable BO; the
    	// generated isPersistable compares an object's runtime class name against this set.
    	BO[] pbos = bo.getPersistableBusinessObjects();
    	for (int i = 0; i < pbos.length; i++) 
  	    	buffer.append("      persistables.add(\"" + pbos[i].getFullyQualifiedClassName_Implementation() + "\");\n");
		if (pbos.length > 0)
			buffer.append("\n");	  // add a newline when there were persistables
        
		// Adds the Java name of every non-object field and, for foreign-key fields, every alias
		// Java name, so that containsJavaVariable accepts aliases as well.
		FieldWrapper[] bofwa = bo.getBOFieldWrapperArray();
		for (int x = 0; x < bofwa.length; x++) {
			
			if (!bofwa[x].getSourceField().isObjectField()){
				buffer.append("      javaVariableNames.add(\"" + bofwa[x].getBOJavaFieldName() + "\");\n");
			}
			if (bofwa[x].getSourceField() instanceof ForeignKeyField){
				String[] aliasJavaNames = ((ForeignKeyField)bofwa[x].getSourceField()).getAliasJavaNames();
				for (int i = 0; i < aliasJavaNames.length; i++)
	      	    	buffer.append("      javaVariableNames.add(\"" + aliasJavaNames[i] + "\");\n");
			}
		}
		// The generated getJavaPKFieldNames returns this set of BO key field Java names.
		FieldWrapper[] bokfwa = bo.getBOKeyFieldWrapperArray();
		for (int x = 0; x < bokfwa.length; x++) {
			
			buffer.append("      javaPKVariableNames.add(\"" + bokfwa[x].getBOJavaFieldName() + "\");\n");
		}

		// Walks up the parent chain to collect the BO and all its ancestors; for a BO C whose
		// parent is B, which has parent A, the array is [C, B, A].
		ArrayList list = new ArrayList();
		for (BO obj = bo; obj != null; obj = obj.getParentObject()) list.add(obj);
    	BO[] bos = (BO[])list.toArray(new BO[list.size()]);

    	// Relations matched on the chain in the second argument are the same kind used below for
    	// backward references; their backward names are added, and the standard name too when it
    	// differs, so both spellings count as known variables.
    	Relation[] relations = model.getRelationSubset(null,bos,null,null);
    	for (int x = 0 ; x < relations.length; x++) {
    		
    		String backRefName = relations[x].getBackwardReferenceVariableName();
    		String standardBackRefName = relations[x].getStandardBackwardReferenceVariableName();
    		
    		buffer.append("      javaVariableNames.add(\"" + backRefName + "\");\n");
    		if (!backRefName.equals(standardBackRefName))
    		    buffer.append("      javaVariableNames.add(\"" + standardBackRefName + "\");\n");
    		
    	}
    	
    	// Relations matched on the chain in the first argument contribute the Java field name of
    	// the forward reference.
    	relations = model.getRelationSubset(bos,null,null,null);
    	for (int x = 0 ; x < relations.length; x++) {
    		
    		String reference = relations[x].getJavaFieldName();
    		buffer.append("      javaVariableNames.add(\"" + reference + "\");\n");
    	}
    	
    	
    	buffer.append("\n");
		// The remaining entries exist only for own-table BOs, because only they declare these
		// maps.
		if (bo.hasOwnTable()){
      
			// fieldNames maps each BO field name to its column name, shortened by
			// ModelHelper.getLengthRestrictedName. The generated getFieldName(name, provider) uses
			// this value as the default column name passed to the OR mapping.
			FieldWrapper[] fws = bo.getTableFieldWrapperArray();
			for (int x = 0; x < fws.length; x++) {
	
				buffer.append("      fieldNames.put(\"");
				buffer.append(fws[x].getBOFieldName());
				buffer.append("\",\"");
				buffer.append(ModelHelper.getLengthRestrictedName(fws[x].getBOTableFieldName(bo),model));
				buffer.append("\");\n");
			}
			buffer.append("\n");
			for (int x = 0; x < fws.length; x++) {
	
				buffer.append("      fieldDescriptions.put(\"");
				buffer.append(fws[x].getBOFieldName());
				buffer.append("\",\"");
				buffer.append(fws[x].getSourceField().fieldDescription);
				buffer.append("\");\n");
			}    
			
			buffer.append("\n");
			// javaToBONameMapping maps each Java field name, and each alias of a foreign-key
			// field, to the same BO field name; getFieldNameForJavaField resolves Java names to
			// columns through it.
			for (int x = 0; x < fws.length; x++) {
	
				buffer.append("      javaToBONameMapping.put(\"");
				buffer.append(fws[x].getBOJavaFieldName());
				buffer.append("\",\"");
				buffer.append(fws[x].getBOFieldName());
				buffer.append("\");\n");

				if (fws[x].getSourceField() instanceof ForeignKeyField){
					String[] aliasJavaNames = ((ForeignKeyField)fws[x].getSourceField()).getAliasJavaNames();
					for (int i = 0; i < aliasJavaNames.length; i++){
						buffer.append("      javaToBONameMapping.put(\"");
						buffer.append(aliasJavaNames[i]);
						buffer.append("\",\"");
						buffer.append(fws[x].getBOFieldName());
						buffer.append("\");\n");
					}
				}
			}    
			  
			buffer.append("\n");
	    	// Owning relations whose second side is one of the BOs sharing this table are backward
	    	// references seen from here. n is 1 when the backward and standard names are equal and
	    	// 2 otherwise, so the loop writes the same type, multiplicity and metadata entries
	    	// under each distinct name.
	    	relations = model.getRelationSubset(null, bo.getTableSharingBusinesObjects(), null, OwningRelation.class);
			for (int x = 0; x < relations.length; x++) {
	
				String backRefName = relations[x].getBackwardReferenceVariableName();
				String standardBackRefName = relations[x].getStandardBackwardReferenceVariableName();
	
				int n = backRefName.equals(standardBackRefName) ? 1 : 2;
				for (int z = 0 ; z < n ; z++) {
    			    if (z == 0) {
    			        buffer.append("      backwardReferenceVariableNames.add(\"" + backRefName + "\");\n");
    			        buffer.append("      relationType.put(\"" + backRefName + "\",OWNING);\n");
    			        buffer.append("      relationMultiplicity.put(\"" + backRefName + "\",\"" + relations[x].getMultiplicity() + "\");\n");
    			    }
    			    if (z == 1) {
    			        buffer.append("      backwardReferenceVariableNames.add(\"" + standardBackRefName + "\");\n");
    			        buffer.append("      relationType.put(\"" + standardBackRefName + "\",OWNING);\n");
    			        buffer.append("      relationMultiplicity.put(\"" + standardBackRefName + "\",\"" + relations[x].getMultiplicity() + "\");\n");
    			    }

    			    buffer.append("      relationPMDs.put(\"");
    			    if (z == 0)
    			        buffer.append(backRefName);
    			    if (z == 1)
    			        buffer.append(standardBackRefName);
    			    buffer.append("\",");
    			    // For a backward reference the related metadata is that of the relation's
    			    // from-side BO, fetched with getInstance() during static initialization.
    			    buffer.append(relations[x].getFromBusinessObject().getFullyQualifiedClassName_PersistenceMetaData());
    			    buffer.append(".getInstance());\n");
    			}
				
			}
	    	// Same registration for referring relations, except that the type is REFERING and
	    	// many-to-many ones also record their association table.
	    	relations = model.getRelationSubset(null, bo.getTableSharingBusinesObjects(), null, ReferingRelation.class);
			for (int x = 0; x < relations.length; x++) {
	
				String backRefName = relations[x].getBackwardReferenceVariableName();
				String standardBackRefName = relations[x].getStandardBackwardReferenceVariableName();
	
				int n = backRefName.equals(standardBackRefName) ? 1 : 2;
				// The multiplicity is matched against the exact string "Many to many"; only such
				// relations get an associatedTables entry, which the generated
				// getAssociationTableName reads.
				boolean manyToMany = relations[x].getMultiplicity().equals("Many to many");
				for (int z = 0 ; z < n ; z++) {
    			    if (z == 0) {
    			        buffer.append("      backwardReferenceVariableNames.add(\"" + backRefName + "\");\n");
    			        buffer.append("      relationType.put(\"" + backRefName + "\",REFERING);\n");
    			        buffer.append("      relationMultiplicity.put(\"" + backRefName + "\",\"" + relations[x].getMultiplicity() + "\");\n");
						if (manyToMany)
							buffer.append("      associatedTables.put(\"" + backRefName + "\",\"" + ((ReferingRelation)relations[x]).getAssociationTableName() + "\");\n");
    			    }
    			    if (z == 1) {
    			        buffer.append("      backwardReferenceVariableNames.add(\"" + standardBackRefName + "\");\n");
    			        buffer.append("      relationType.put(\"" + standardBackRefName + "\",REFERING);\n");
    			        buffer.append("      relationMultiplicity.put(\"" + standardBackRefName + "\",\"" + relations[x].getMultiplicity() + "\");\n");
    			        if (manyToMany)
			        		buffer.append("      associatedTables.put(\"" + standardBackRefName + "\",\"" + ((ReferingRelation)relations[x]).getAssociationTableName() + "\");\n");
    			    }

    			    buffer.append("      relationPMDs.put(\"");
    			    if (z == 0)
    			        buffer.append(backRefName);
    			    if (z == 1)
    			        buffer.append(standardBackRefName);
    			    buffer.append("\",");
    			    buffer.append(relations[x].getFromBusinessObject().getFullyQualifiedClassName_PersistenceMetaData());
    			    buffer.append(".getInstance());\n");
    			}
				
			}
	    	// Forward owning relations from the table-sharing BOs are keyed by their Java field
	    	// name and point to the to-side BO's metadata. They are not added to
	    	// backwardReferenceVariableNames, so isBackwardReference returns false for them.
	    	relations = model.getRelationSubset(bo.getTableSharingBusinesObjects(),null,null,OwningRelation.class);
			for (int x = 0; x < relations.length; x++) {
	
				buffer.append("      relationType.put(\"");
				buffer.append(relations[x].getJavaFieldName());
				buffer.append("\",OWNING);\n");
	
				buffer.append("      relationMultiplicity.put(\"");
				buffer.append(relations[x].getJavaFieldName());
				buffer.append("\",\"");
				buffer.append(relations[x].getMultiplicity());
				buffer.append("\");\n");
	
				buffer.append("      relationPMDs.put(\"");
				buffer.append(relations[x].getJavaFieldName());
				buffer.append("\",");
				buffer.append(relations[x].getToBusinessObject().getFullyQualifiedClassName_PersistenceMetaData());
				buffer.append(".getInstance());\n");
			}
	    	// Forward referring relations are registered like forward owning ones, plus the
	    	// association table for many-to-many multiplicity.
	    	relations = model.getRelationSubset(bo.getTableSharingBusinesObjects(),null,null,ReferingRelation.class);
			for (int x = 0; x < relations.length; x++) {
	
				ReferingRelation relation = (ReferingRelation)relations[x];
				buffer.append("      relationType.put(\"");
				buffer.append(relation.getJavaFieldName());
				buffer.append("\",REFERING);\n");
	
				buffer.append("      relationMultiplicity.put(\"");
				buffer.append(relation.getJavaFieldName());
				buffer.append("\",\"");
				buffer.append(relation.getMultiplicity());
				buffer.append("\");\n");
	
				if (relation.getMultiplicity().equals("Many to many")) {
					buffer.append("      associatedTables.put(\"");
					buffer.append(relation.getJavaFieldName());
					buffer.append("\",\"" + ((ReferingRelation)relations[x]).getAssociationTableName() + "\");\n");
				}
	
				buffer.append("      relationPMDs.put(\"");
				buffer.append(relation.getJavaFieldName());
				buffer.append("\",");
				buffer.append(relation.getToBusinessObject().getFullyQualifiedClassName_PersistenceMetaData());
				buffer.append(".getInstance());\n");
			}
		}else if (bo.getPersistingBusinessObject() != null)
			buffer.append("      persistingPMD = " + bo.getPersistingBusinessObject().getFullyQualifiedClassName_PersistenceMetaData() + ".getInstance();\n");
		
		// Closes the static initializer opened above.
		buffer.append("    }\n\n");
	}

	/**
	 * Emits getRelationColomnPairs. It scans every relation in the model that is not many-to-many
	 * and, for each side that belongs to a BO sharing this table, emits an if that returns the
	 * column pairs joining the two tables. A lookup that matches none of them falls through to
	 * return null. Non-own-table BOs forward the call to persistingPMD.
	 */
	private void createGetRelationColumnPairsMethod(BO bo, StringBuffer buffer){
		
		Relation[] relations = model.getRelations();
		
		buffer.append("\n");
		buffer.append("    public String[][] getRelationColomnPairs(String javaFieldName, ConnectionProvider provider){\n");
		if(bo.hasOwnTable()) {

			for (int i = 0; i < relations.length; i++) {
		        Relation relation = relations[i];
				if (!relation.getMultiplicity().equals("Many to many")) {
					String name1 = null;
					String name2 = null;
					
					BO[] bos = bo.getTableSharingBusinesObjects();
			        // For owning relations, a to-side match is keyed by the backward names with
			        // pmdContainsPrimaryKey false, and a from-side match by the Java field name
			        // with true. Referring relations below use the opposite flags, and a relation
			        // with both sides in the table emits two ifs.
			        if (relation instanceof OwningRelation){
			        	
			        	if (Model.arrayContainsObject(bos,relation.getToBusinessObject())){
					        BO relationalBO = relation.getFromBusinessObject();
					    	name1 = relation.getBackwardReferenceVariableName();
					    	name2 = relation.getStandardBackwardReferenceVariableName();
							appendColumnMappings(relation, relationalBO, name1, name2, false, buffer);
			        	}
			        	if (Model.arrayContainsObject(bos,relation.getFromBusinessObject())){
					        BO relationalBO = relation.getToBusinessObject();
					    	name1 = relation.getJavaFieldName();
					    	name2 = name1;
							appendColumnMappings(relation, relationalBO, name1, name2, true, buffer);
			        	}
			        } else if (relation instanceof ReferingRelation){
			        	if (Model.arrayContainsObject(bos,relation.getToBusinessObject())){	        	       
					        BO relationalBO = relation.getFromBusinessObject();
					    	name1 = relation.getBackwardReferenceVariableName();
					    	name2 = relation.getStandardBackwardReferenceVariableName();
							appendColumnMappings(relation, relationalBO, name1, name2, true, buffer);
					    	
			        	}
			        	if (Model.arrayContainsObject(bos,relation.getFromBusinessObject())){
					        BO relationalBO = relation.getToBusinessObject();
					    	name1 = relation.getJavaFieldName();
					    	name2 = name1;
						    appendColumnMappings(relation, relationalBO, name1, name2, false, buffer);			        	}
			        }
		        }
				
			}
			buffer.append("       return null;\n");
		}else
			buffer.append("       return persistingPMD.getRelationColomnPairs(javaFieldName,provider);\n");

		buffer.append("    }\n\n");
	}
	
	/**
	 * Emits one if block that returns a String[][] whose rows are {column in relationalBO's table,
	 * column in this table}, each prefixed by provider.getPrefix() and the table name. With
	 * pmdContainsPrimaryKey true and a foreign-key field whose fieldName is customerId and
	 * targetFieldName is id, the row is {other.customerId, this.id}; with false the two names swap
	 * tables.
	 */
	private void appendColumnMappings(Relation relation, BO relationalBO, String name1, String name2, boolean pmdContainsPrimaryKey, StringBuffer buffer){
		String pmdInstance = relationalBO.getFullyQualifiedClassName_PersistenceMetaData() + ".getInstance()";
		
		ForeignKey foreignKey = new ForeignKey(relation);
		ForeignKeyField[] fields = foreignKey.getInternalForeignKeyFields();
		buffer.append("       if(");
		buffer.append("javaFieldName.equals(\"" + name1 + "\")");
		// The second equals test is added only when the standard name differs, so a relation with
		// one name produces a single comparison.
		if (!name2.equals(name1))
	        buffer.append(" || javaFieldName.equals(\"" + name2 + "\")");
		buffer.append(")\n");
		buffer.append("         return new String[][]{");
		for (int y = 0; y < fields.length; y++) {
			
			String primaryKeyFieldName;
			String foreignKeyFieldName;
			
			if (pmdContainsPrimaryKey){
				primaryKeyFieldName = fields[y].targetFieldName;
				foreignKeyFieldName = fields[y].fieldName;
			}else{
				primaryKeyFieldName = fields[y].fieldName;
				foreignKeyFieldName = fields[y].targetFieldName;
			}
			
			String from = " provider.getPrefix() + getTableName(provider) + \".\" + getFieldName(\"" + primaryKeyFieldName + "\", provider)";
			String to = " provider.getPrefix() + " + pmdInstance + ".getTableName(provider) + \".\" +" +
			             pmdInstance + ".getFieldName(\"" + foreignKeyFieldName + "\", provider)";
			
			// Rows after the first are separated by a comma and an indented newline, so a
			// composite key of n fields yields n rows in one array literal.
			if (y > 0 )
				buffer.append(",\n                               ");
				
			buffer.append("{ " + to + "," + from + "}");
		}
		buffer.append("};\n");
	}

	/**
	 * Emits getManyToManyColomnPairs, which covers only referring relations with multiplicity
	 * "Many to many" and selects by the persistable BOs rather than the table-sharing BOs. The
	 * type argument picks which half of the join through the association table is returned.
	 */
	private void createGetManyToManyColumnPairsMethod(BO bo, StringBuffer buffer){
		
		Relation[] relations = model.getRelations();
		
		buffer.append("\n");
		buffer.append("    public String[][] getManyToManyColomnPairs(String javaFieldName, ConnectionProvider provider, String type){\n");
		if(bo.hasOwnTable()) {

			for (int i = 0; i < relations.length; i++) {
		        if ((relations[i] instanceof ReferingRelation) && (relations[i].getMultiplicity().equals("Many to many"))) {
		        	
	        		ReferingRelation relation = (ReferingRelation)relations[i];
					
					String name1 = null;
					String name2 = null;

		        	BO[] persistableBOArray = bo.getPersistableBusinessObjects();
		        	
		        	if (Model.arrayContainsObject(persistableBOArray,relation.getToBusinessObject())){	        	       
				    	name1 = relation.getBackwardReferenceVariableName();
				    	name2 = relation.getStandardBackwardReferenceVariableName();
						appendManyToManyColumnMappings(relation, name1, name2, false, buffer);
				    	
		        	}
		        	if (Model.arrayContainsObject(persistableBOArray,relation.getFromBusinessObject())){
				    	name1 = relation.getJavaFieldName();
				    	name2 = name1;
					    appendManyToManyColumnMappings(relation, name1, name2, true, buffer);			        	}
	        	
		        }	
			}
			
			buffer.append("       return null;\n");
				
		}else
			buffer.append("       return ((" + getPersistingBusinessObjectOrSelf(bo).getFullyQualifiedClassName_PersistenceMetaData() + ")persistingPMD).getManyToManyColomnPairs(javaFieldName,provider,type);\n");

		buffer.append("    }\n\n");
	}
	
	/**
	 * Emits two ifs for one relation: z is 0 for TO_ASSOCIATIVE_TABLE and z is 1 for
	 * FROM_ASSOCIATIVE_TABLE. With the flag true (this is the from side), z=0 pairs this table's
	 * from-key columns with their association-table columns, and z=1 pairs the association table's
	 * to-key columns with the to BO's key columns. With the flag false, z=0 pairs this table's
	 * to-key columns with the association columns, and z=1 pairs the association table's from-key
	 * columns with the from BO's key columns.
	 */
	private void appendManyToManyColumnMappings(ReferingRelation relation, String name1, String name2, boolean pmdContainsAssociatedTableDefinition, StringBuffer buffer){
		
		String associationTableName = relation.getAssociationTableName();
		BO from_BO = relation.getFromBusinessObject();
		BO to_BO = relation.getToBusinessObject();
		

		
		FieldWrapper[] from_kfws = from_BO.getBOKeyFieldWrapperArray();
		FieldWrapper[] to_kfws =  to_BO.getBOKeyFieldWrapperArray();
		
		String from_PMDInstance = from_BO.getFullyQualifiedClassName_PersistenceMetaData() + ".getInstance()";
		String to_PMDInstance = to_BO.getFullyQualifiedClassName_PersistenceMetaData() + ".getInstance()";
		
		for (int z = 0;z < 2 ; z++) {
		    buffer.append("       if(");
		    // The generated condition is ((name test) && TYPE.equals(type)); the opening
		    // parenthesis here is closed by the ") &&" text appended for z.
		    buffer.append("(javaFieldName.equals(\"" + name1 + "\")");
		    if (!name2.equals(name1))
		        buffer.append(" || javaFieldName.equals(\"" + name2 + "\")");
		    if (z == 0)
		        buffer.append(") && TO_ASSOCIATIVE_TABLE.equals(type) ");
		    if (z == 1)
		        buffer.append(") && FROM_ASSOCIATIVE_TABLE.equals(type) ");
		    buffer.append(")\n");
		    buffer.append("         return new String[][]{");
			

			if (pmdContainsAssociatedTableDefinition){
				if (z == 0){
					for (int y = 0; y < from_kfws.length; y++) {
						
						if (y > 0 )
							buffer.append(",\n                               ");
						buffer.append("{ ");
						buffer.append(" provider.getPrefix() + getTableName(provider) + \".\" +");
						buffer.append(" getFieldName(\"" + from_kfws[y].getBOFieldName() + "\", provider)");
						buffer.append(",\n                               ");
						buffer.append(" provider.getPrefix() + getTableName(\"" + associationTableName +"\",provider) + \".\" +");
						// Association-table columns are named through the relation's from- or
						// to-association mapping of the BO key field, and resolved with the
						// three-argument getFieldName that takes the association table name as
						// object name.
						buffer.append(" getFieldName(\"" + relation.getFromAssociationMapping(from_BO,from_kfws[y].getBOFieldName()) + "\",\"" + associationTableName + "\", provider)");
						buffer.append("}");

					}
				}else{
					for (int y = 0; y < to_kfws.length; y++) {
						
						if (y > 0 )
							buffer.append(",\n                               ");
						buffer.append("{ ");						
						buffer.append(" provider.getPrefix() + getTableName(\"" + associationTableName +"\",provider) + \".\" +");
						buffer.append(" getFieldName(\"" + relation.getToAssociationMapping(to_BO,to_kfws[y].getBOFieldName()) + "\",\"" + associationTableName + "\", provider)");
						buffer.append(",\n                               ");
						buffer.append(" provider.getPrefix() + " + to_PMDInstance + ".getTableName(provider) + \".\" +");
						buffer.append(to_PMDInstance + ".getFieldName(\"" + to_kfws[y].getBOFieldName() + "\", provider)");
						buffer.append("}");
					}
				}
			}else{
				if (z == 0){
					for (int y = 0; y < to_kfws.length; y++) {
						
						if (y > 0 )
							buffer.append(",\n                               ");
						buffer.append("{ ");
						
						buffer.append(" provider.getPrefix() +  getTableName(provider) + \".\" +");
						buffer.append(" getFieldName(\"" + to_kfws[y].getBOFieldName() + "\", provider)");
						buffer.append(",\n                               ");
						buffer.append(" provider.getPrefix() +  " + from_PMDInstance + ".getTableName(\"" + associationTableName +"\",provider) + \".\" +");
						buffer.append(from_PMDInstance + ".getFieldName(\"" + relation.getToAssociationMapping(to_BO,to_kfws[y].getBOFieldName()) + "\",\"" + associationTableName + "\", provider)");
						buffer.append("}");
					}
				}else{
					for (int y = 0; y < from_kfws.length; y++) {
						
						if (y > 0 )
							buffer.append(",\n                               ");
						buffer.append("{ ");						
						buffer.append(" provider.getPrefix() +  " + from_PMDInstance + ".getTableName(\"" + associationTableName +"\",provider) + \".\" +");
						buffer.append(from_PMDInstance + ".getFieldName(\"" + relation.getFromAssociationMapping(from_BO,from_kfws[y].getBOFieldName()) + "\",\"" + associationTableName + "\", provider)");
						buffer.append(",\n                               ");
						buffer.append(" provider.getPrefix() + " + from_PMDInstance + ".getTableName(provider) + \".\" +");
						buffer.append(from_PMDInstance + ".getFieldName(\"" + from_kfws[y].getBOFieldName() + "\", provider)");
						buffer.append("}");
					}
				}
			}
			
			// Closes the array literal of this z branch; each branch yields one complete return
			// statement.
			buffer.append("};\n");
		}
	}
    
    /**
     * The private constructor means the only instance is the one the static initializer stores in
     * inst.
     */
    private void createPrivateConstructor(BO bo, StringBuffer buffer) {
    	
    	buffer.append("    private PersistenceMetaData");
    	buffer.append(bo.getName());
    	buffer.append("(){\n");
    	buffer.append("    }\n");
    	buffer.append("\n");
    }
    
    private void createGetInstanceMethod(BO bo, StringBuffer buffer) {
    	
    	buffer.append("\n");
    	buffer.append("    public static PersistenceMetaData getInstance(){\n");
    	buffer.append("       return inst;\n");
    	buffer.append("    }\n\n");
    }
    
    /**
     * An own-table BO is its own persisting metadata and returns inst; other BOs return the
     * instance assigned in the static initializer.
     */
    private void createGetPersistingPMDMethod(BO bo, StringBuffer buffer) {
    	
    	buffer.append("\n");
        buffer.append("    public PersistenceMetaData getPersistingPMD(){\n");
        if (bo.hasOwnTable())
	    	buffer.append("       return inst;\n");
        else
	    	buffer.append("       return persistingPMD;\n");
    	buffer.append("    }\n\n");
    }
    
    /**
     * The match is on the exact runtime class name, so a subclass missing from persistables gives
     * false, and a null argument throws NullPointerException.
     */
    private void createIsPersistableMethod(BO bo, StringBuffer buffer) {

    	buffer.append("\n");
        buffer.append("    public boolean isPersistable(Object object){\n");
        buffer.append("       return persistables.contains(object.getClass().getName());\n");
    	buffer.append("    }\n\n");
    }
    
    /**
     * Own-table BOs need no class filter and return null. Otherwise the method builds an SQL
     * condition on the shared table's className column, OR-ing one equality per persistable BO
     * whose value is the String.hashCode of its fully qualified class name, e.g. "(T.className =
     * '123' OR T.className = '-456')". With no persistable BOs the generated result is "()".
     */
    private void createGetClassNameConstraint(BO bo, StringBuffer buffer) {

        buffer.append("\n");
        buffer.append("    public String getClassNameConstraint(ConnectionProvider provider){\n");
        if (bo.hasOwnTable())
	        buffer.append("\t   return null;\n");
        else {
        	BO[] pbos = bo.getPersistableBusinessObjects();
        	buffer.append("      return \"(\" ");
        	for (int i = 0; i < pbos.length; i++) {
        		if (i > 0)
        			buffer.append(" + \" OR \"");
            	buffer.append(" + provider.getPrefix() + persistingPMD.getTableName(provider) + \".\" + persistingPMD.getFieldName(\"className\", provider) + ");
            	buffer.append("\" = '" + pbos[i].getFullyQualifiedClassName().hashCode() + "'\"");
        	}
  	    	buffer.append("+ \")\";\n");
        }
        buffer.append("    }\n\n");
    }
    
	/**
	 * True only when the BO has its own table and at least one table field, matching the cases in
	 * which getTableDefinition returns a statement instead of null.
	 */
	private void createDefinesTableMethod(BO bo, StringBuffer buffer) {
		
		buffer.append("\n");
		buffer.append("    public boolean definesTable(){\n");
		if(bo.hasOwnTable()&&bo.getTableFieldWrapperArray().length>0)
			buffer.append("       return true;\n");
		else
			buffer.append("       return false;\n");
			
		buffer.append("    }\n\n");
	}

    private void createGetBusinessObjectNameMethod(BO bo, StringBuffer buffer) {
    	
        buffer.append("    public String getBusinessObjectName(){\n");
        buffer.append("       return \"");
        buffer.append(bo.getName());
        buffer.append("\";\n");
        buffer.append("    }\n\n");
    }
    
	/**
	 * The one-argument getTableName passes the object name together with its upper-case form as
	 * the default to the OR mapping; the provider-only overload passes the BO name and the model's
	 * table name.
	 */
	private void createGetTableNameMethod(BO bo, StringBuffer buffer) {

		buffer.append("    public String getTableName(String objectName, ConnectionProvider provider){\n");
		if (bo.hasOwnTable())
			buffer.append("       return provider.getORMapping().getTableName(objectName, objectName.toUpperCase());\n");
		else
			buffer.append("       return persistingPMD.getTableName(objectName, provider);\n");
		buffer.append("    }\n\n");
        
		buffer.append("    public String getTableName(ConnectionProvider provider){\n");
		if (bo.hasOwnTable()) {
			buffer.append("       return provider.getORMapping().getTableName(\"");
			buffer.append(bo.getName());
			buffer.append("\" , \"");
			buffer.append(bo.getTableName());
			buffer.append("\");\n");
		}else
			buffer.append("       return persistingPMD.getTableName(provider);\n");
		buffer.append("    }\n\n");
	}
        
	/**
	 * The three-argument form resolves columns of any named object, such as association tables,
	 * defaulting to the upper-cased field name; the two-argument form takes its default from
	 * fieldNames and so gets null as default for names not in that map.
	 */
	private void createGetFieldNameMethod(BO bo, StringBuffer buffer) {
		
		buffer.append("    public String getFieldName(String fieldName, String objectName, ConnectionProvider provider){\n");
		if(bo.hasOwnTable())
			buffer.append("       return provider.getORMapping().getTableFieldName(fieldName, objectName, fieldName.toUpperCase());\n");
		else
			buffer.append("       return persistingPMD.getFieldName(fieldName, objectName, provider);\n");
		buffer.append("    }\n\n");
        
		buffer.append("    public String getFieldName(String name, ConnectionProvider provider){\n");
		if (bo.hasOwnTable()) {
			buffer.append("       return provider.getORMapping().getTableFieldName(name, \"");
			buffer.append(bo.getName());
			buffer.append("\" , (String)fieldNames.get(name));\n");
		}else
		    buffer.append("       return persistingPMD.getFieldName(name,provider);\n");
		buffer.append("    }\n\n");
	}
    
	private void createGetFieldDescriptionMethod(BO bo, StringBuffer buffer){
		
		buffer.append("    public String getFieldDescription(String name){\n");
		if(bo.hasOwnTable())
			buffer.append("       return (String)fieldDescriptions.get(name);\n");
		else
			buffer.append("       return persistingPMD.getFieldDescription(name);\n");
		buffer.append("    }\n\n");
	}
    
	/**
	 * Two-step lookup: Java name to BO field name through javaToBONameMapping, then BO field name
	 * to column through getFieldName.
	 */
	private void createDBFieldNameForJavaFieldName(BO bo, StringBuffer buffer){
		
		buffer.append("    public String getFieldNameForJavaField(String javaFieldName, ConnectionProvider provider){\n");
		if (bo.hasOwnTable())
			buffer.append("       return getFieldName((String)javaToBONameMapping.get(javaFieldName),provider);\n");
		else
			buffer.append("       return persistingPMD.getFieldNameForJavaField(javaFieldName, provider);\n");
		buffer.append("    }\n\n");
	}
    
	private void createGetRelationPersistenceMetaDataMethod(BO bo, StringBuffer buffer){
		
		buffer.append("    public PersistenceMetaData getRelationPersistenceMetaData(String javaFieldName){\n");
		if (bo.hasOwnTable())
			buffer.append("       return (PersistenceMetaData)relationPMDs.get(javaFieldName);\n");
		else
			buffer.append("       return persistingPMD.getRelationPersistenceMetaData(javaFieldName);\n");
		buffer.append("    }\n\n");
	}

	private void createGetRelationType(BO bo, StringBuffer buffer){

		buffer.append("    public String getRelationType(String javaVariableNameOfRelation){\n");
		if (bo.hasOwnTable())
			buffer.append("       return (String)relationType.get(javaVariableNameOfRelation);\n");
		else
			buffer.append("       return persistingPMD.getRelationType(javaVariableNameOfRelation);\n");
		buffer.append("    }\n\n");
	}

	private void createGetRelationMultiplicity(BO bo, StringBuffer buffer){

		buffer.append("    public String getRelationMultiplicity(String javaVariableNameOfRelation){\n");
		if (bo.hasOwnTable())
			buffer.append("       return (String)relationMultiplicity.get(javaVariableNameOfRelation);\n");
		else
			buffer.append("       return persistingPMD.getRelationMultiplicity(javaVariableNameOfRelation);\n");
		buffer.append("    }\n\n");
	}
	
	/**
	 * Looks up the association object name recorded for many-to-many relations and resolves it
	 * through getTableName; a name with no entry passes null, and the generated toUpperCase call
	 * on it throws NullPointerException.
	 */
	private void createGetAssociationTableName(BO bo, StringBuffer buffer){
	    
	    buffer.append("    public String getAssociationTableName(String javaVariableNameOfRelation,ConnectionProvider provider){\n");
	    if (bo.hasOwnTable())
	        buffer.append("       return getTableName((String)associatedTables.get(javaVariableNameOfRelation),provider);\n");
	    else
	        buffer.append("       return persistingPMD.getAssociationTableName(javaVariableNameOfRelation,provider);\n");
	    buffer.append("    }\n\n");
	}
	
	private void createIsBackwardReference(BO bo, StringBuffer buffer){
		
		buffer.append("    public boolean isBackwardReference(String javaVariableNameOfRelation){\n");
		if (bo.hasOwnTable())
	       buffer.append("       return backwardReferenceVariableNames.contains(javaVariableNameOfRelation);\n");
		else
			buffer.append("       return persistingPMD.isBackwardReference(javaVariableNameOfRelation);\n");
		buffer.append("    }\n\n");
	}
	
	/**
	 * The generated method returns the static set itself, so all callers share and can see the
	 * same instance.
	 */
	public void createGetAttributeMappings(BO bo , StringBuffer buffer) {
    	
    	buffer.append("    public Set getJavaVariableNames(){\n");
    	buffer.append("    \treturn javaVariableNames;\n");
    	buffer.append("    }\n");
	}  
	
	public void createGetJavaPKFieldNames(BO bo , StringBuffer buffer) {
		
		buffer.append("    public Set getJavaPKFieldNames(){\n");
		buffer.append("    \treturn javaPKVariableNames;\n");
		buffer.append("    }\n");
	}  

	private void createContainsJavaVariableMethod(BO bo, StringBuffer buffer) {
		
		buffer.append("    public boolean containsJavaVariable(String javaFieldName){\n");
        buffer.append("         return javaVariableNames.contains(javaFieldName);\n");
    	buffer.append("    }\n\n");
	} 
	
    /**
     * Each row is {column name, SQL type from the DB mapping for the Java type with length and
     * scale, default value or null, SQL definition extension, description}. The declared inner
     * size of 4 has no effect, because every row is replaced by a five-element array.
     * Non-own-table BOs return null.
     */
    private void createGetCollumnDefinitionsMethod(BO bo, StringBuffer buffer) {
    	
        FieldWrapper[] fws = bo.getTableFieldWrapperArray();

        buffer.append("    public String[][] getColumnDefinitions(ConnectionProvider provider){\n");
        if (bo.hasOwnTable()) {
	        buffer.append("      String[][] columnDefinitions = new String[" + fws.length + "][4];\n");
	        for (int x=0;x < fws.length;x++) {
	            
	            buffer.append("      columnDefinitions[" + x + "]=new String[]{getFieldName(\"");
	            buffer.append(fws[x].getBOFieldName());
	            buffer.append("\", provider), provider.getDBMapping().getSQLDefinition(\"");
	            buffer.append(fws[x].getSourceField().javaType);
	            buffer.append("\", ");
	            buffer.append(fws[x].getSourceField().getTableColumnLength(true));
	            buffer.append(", ");
						buffer.append(fws[x].getSourceField().getTableColumnScale());
	            buffer.append(") , ");

	            Field fld = fws[x].getSourceField();
	            if (fld.initialise) {
	                buffer.append("\"");
	                buffer.append(fld.getInitialValue());
	                buffer.append("\" ");
	            } else
	                buffer.append(" null ");
	            buffer.append(" , \"");
	            buffer.append(fws[x].getSourceField().getSqlDefinitionExtension());
	            buffer.append("\", \"");
	            buffer.append(fws[x].getSourceField().fieldDescription);
	            buffer.append("\"};\n");
	        }	        
	        buffer.append("      return columnDefinitions;\n");
        }else
	        buffer.append("      return null;\n");
        buffer.append("    }\n\n");
    }
	
	private void createGetTableDescriptionMethod(BO bo, StringBuffer buffer){
		
		buffer.append("    public String getTableDescription(){\n");
        buffer.append("      return \"");
        buffer.append(bo.getTableDescription());
        buffer.append("\";\n");
        buffer.append("    }\n\n");
	}
	
    /**
     * Builds a CREATE TABLE statement whose string literals span columns. After each column the
     * generated code opens a literal holding that column's SQL extension. The next column closes
     * it with a tab and a comma, and after the last column it is closed with a tab before ")".
     * With no fields or no own table the method returns null.
     */
    private void createGetTableDefinitionMethod(BO bo, StringBuffer buffer) {
    	
        FieldWrapper[] fws = bo.getTableFieldWrapperArray();
        bo.getTableKeyFieldWrapperArray();

        buffer.append("    public String getTableDefinition(ConnectionProvider provider){\n");
        if (bo.hasOwnTable() && fws.length > 0) {
            
	        buffer.append("      return new String(\"CREATE TABLE \" + provider.getPrefix() + getTableName(provider) + \" (\" + \n");
	        for (int x=0;x < fws.length;x++) {
	            
	            if (x != 0)
	                buffer.append("\t,\" + \n");
	            
	            buffer.append("\t\t\t\t");
							buffer.append("getFieldName(\"" + fws[x].getBOFieldName());
	            buffer.append("\", provider)\t + \" \" + provider.getDBMapping().getSQLDefinition(\"");
	            buffer.append(fws[x].getSourceField().javaType);
	            buffer.append("\", ");
	            buffer.append(fws[x].getSourceField().getTableColumnLength(true));
	            buffer.append(", ");
						buffer.append(fws[x].getSourceField().getTableColumnScale());
	            buffer.append(")");
				if (fws[x].getSourceField().initialise)
					buffer.append(" + \" DEFAULT " + fws[x].getSourceField().getInitialValue() +"\"");
	            buffer.append(" + \"");
	            buffer.append(fws[x].getSourceField().getSqlDefinitionExtension());
	        }
	        buffer.append("\t\" + \n");
	        
	        buffer.append("      \")\");\n");
        }else
	    	buffer.append("       return null;\n");
        buffer.append("    }\n\n");
    }
    
    /**
     * Emits getIndexDefinitions: a map from index name to index DDL for own-table BOs, null
     * otherwise. It holds the declared indexes of every table-sharing BO, the foreign-key column
     * indexes when the DB mapping asks for them, and an update-selection index when optimistic
     * locking compares timestamps.
     */
    private void createGetIndexDefinitionsMethod(BO bo, StringBuffer buffer){
    	
        buffer.append("    public Map getIndexDefinitions(ConnectionProvider provider){\n");
        if (bo.hasOwnTable()) {

			ForeignKey[] fks = bo.getTableForeignKeys();

	        buffer.append("      HashMap map = new HashMap();\n");
	        
	        BO[] tsbos = bo.getTableSharingBusinesObjects();
	        for (int i = 0; i < tsbos.length; i++) {
				
	        	BO tsbo = tsbos[i];
	        
		        Index[] indexes = tsbo.getIndexes();
		        for (int j = 0; j < indexes.length; j++) {
					
		        	Index index = indexes[j];
		        	// Index names use this BO's name even for indexes declared on another
		        	// table-sharing BO, shortened to 20 characters after the JSQL_INDX_ prefix.
		        	String name = "JSQL_INDX_" + ModelHelper.getLengthRestrictedName(bo.getName().toUpperCase() + "_" + index.getName().toUpperCase(),20,model);
		            buffer.append("      map.put(\"" + name + "\", ");
					// Unique indexes produce " UNIQUE INDEX  name ON table(...)" and others "
					// INDEX  name ON table(...)"; each attribute's getType() text is appended
					// directly after its column.
					buffer.append("\"" + (index.isUnique() ? " UNIQUE" : ""));
					buffer.append(" INDEX  \" + provider.getPrefix() + \"" + name + "\"");
					buffer.append(" +\" ON \" + provider.getPrefix() + getTableName(provider)+ \"(\" + ");
					
					IndexAttribute[] ias = index.getIndexAttributes();
					for (int y = 0;y < ias.length; y++) {
						if (y > 0)
							buffer.append(" + \" , \"  + ");
						buffer.append(" getFieldName(\"" + ias[y].getFieldName() + "\", provider) + \"" + ias[y].getType() + "\"");
					}
					buffer.append("+\")\" );\n");
				}
			}
			
			// Foreign-key column indexes are added only at run time when
			// addConstraintForeignKeyColumns() is true. Their map keys include the provider
			// prefix, unlike the other index keys.
			buffer.append("      if (provider.getDBMapping().addConstraintForeignKeyColumns()){\n");	
			for (int x=0;x < fks.length;x++) {
			  
				ForeignKey foreignKey = fks[x];
				
	        	String name = "JSQL_FK_INDX_" + ModelHelper.getLengthRestrictedName(foreignKey.getRelation().getName().toUpperCase(),17,model);
	      	    String constaint = " provider.getDBMapping().getConstraintForeignKeyColumns() ";
	            buffer.append("      map.put(provider.getPrefix()+\""+name+"\", ");				
				buffer.append(constaint+"+\" \" + provider.getPrefix() + \"" + name + "\" +\" ON \" + provider.getPrefix() + getTableName(provider)+ \"(\" + ");
	
				ForeignKeyField[] fields = foreignKey.getInternalForeignKeyFields();
				for (int y=0;y < fields.length;y++){
	  				if (y > 0)
	      				buffer.append(" + \" , \"  + ");
	      			  buffer.append(" getFieldName(\"" + fields[y].fieldName + "\", provider)");
	      		}
        		buffer.append("+\")\" );\n");
			}
      		buffer.append("      }\n");
      		
		    // With timestamp-compare optimistic locking, an extra index covers the update
		    // selection fields, so the generated code must match the fields returned by
		    // getUpdateSelectionFieldWrapperArray.
		    if (model.optimisticLockingIsCompareTimeStamp()){

				String name = "JSQL_INDX_" + ModelHelper.getLengthRestrictedName(bo.getName().toUpperCase() + "_UPDTSLCT",20,model);
				buffer.append("      map.put(\"" + name + "\", ");
				buffer.append("\"");
				buffer.append(" INDEX  \" + provider.getPrefix() + \"" + name + "\"");
				buffer.append(" +\" ON \" + provider.getPrefix() + getTableName(provider)+ \"(\" + ");
				
				FieldWrapper[] usf = bo.getUpdateSelectionFieldWrapperArray();
				for (int y = 0;y < usf.length; y++) {
					if (y > 0)
						buffer.append(" + \" , \"  + ");
					buffer.append(" getFieldName(\"" + usf[y].getSourceField().fieldName + "\", provider)");
				}
				buffer.append("+\")\" );\n");
	        }	        
	        buffer.append("      return map;\n");
        }else
	    	buffer.append("       return null;\n");
        buffer.append("    }\n\n");
    }

    /**
     * Emits getConstraintDefinitions: a map from constraint name to constraint clause. A primary
     * key constraint is added only when the table has key fields, plus one foreign key constraint
     * per table foreign key referencing the target BO's table and columns. Non-own-table BOs
     * return null.
     */
    private void createGetConstraintDefinitionsMethod(BO bo, StringBuffer buffer) {
    	
        FieldWrapper[] kfws = bo.getTableKeyFieldWrapperArray();

        buffer.append("    public Map getConstraintDefinitions(ConnectionProvider provider){\n");
        if (bo.hasOwnTable()) {
			
			ForeignKey[] fks = bo.getTableForeignKeys();

	        buffer.append("       HashMap map = new HashMap();\n");

	        if (kfws.length > 0) {

				String tableName = " provider.getPrefix() + this.getTableName(provider)";
	        	String name = "JSQL_PK_" + ModelHelper.getLengthRestrictedName(bo.getName().toUpperCase(),22,model);
		        buffer.append("       map.put(\"" + name + "\", \"");
		        buffer.append(" CONSTRAINT \" + provider.getPrefix() + \"" + name);
		        buffer.append(" PRIMARY KEY(\" + ");
		
		        for (int x=0;x < kfws.length; x++) {
		            if (x > 0)
		                buffer.append(" + \" , \"  + ");
		            buffer.append(" getFieldName(\"" + kfws[x].getBOFieldName() + "\", provider)");
		        }	        
		        buffer.append("+\")\");\n");
			}
			
	        // Each foreign key lists the internal field columns, then REFERENCES the target table
	        // with the target field columns resolved through the target's own metadata, in the
	        // same order.
	        for (int x=0;x < fks.length;x++) {
			  
	        	ForeignKey foreignKey = fks[x];
				
				String pmdInstance = foreignKey.getTargetBusinessObject().getFullyQualifiedClassName_PersistenceMetaData() + ".getInstance()";
				String tableName = " provider.getPrefix() + " + pmdInstance + ".getTableName(provider)";
	        	String name = "JSQL_FK_" + ModelHelper.getLengthRestrictedName(bo.getName().toUpperCase() + "_" + foreignKey.getRelation().getName().toUpperCase(),22,model);
	            buffer.append("       map.put(\"" + name + "\", \"");
	     	  	buffer.append(" CONSTRAINT \" + provider.getPrefix() + \"" + name);
	        	buffer.append(" FOREIGN KEY(\" + ");

				ForeignKeyField[] fields = foreignKey.getInternalForeignKeyFields();
				for (int y=0;y < fields.length;y++){
	  				if (y > 0)
	      				buffer.append(" + \" , \"  + ");
	                buffer.append(" getFieldName(\"" + fields[y].fieldName + "\", provider)");
	        	}
        		buffer.append("+\") REFERENCES \" + " + tableName + "+ \" (\" + ");
				for (int y=0;y < fields.length;y++){
	  				if (y > 0)
	      				buffer.append(" + \" , \"  + ");
	      			  buffer.append(pmdInstance + ".getFieldName(\"" + fields[y].targetFieldName + "\", provider) ");
	      		}
        		buffer.append("+\")\" ");
        		// Deletion policy "Cascade" adds ON DELETE CASCADE and "Set null" adds ON DELETE
        		// SET NULL, each only when cascadeDeletionSupport() is true at run time and
        		// otherwise nothing; any other policy adds ON DELETE RESTRICT.
        		if (foreignKey.getRelation().getDeletionPolicy().equals("Cascade"))
        			buffer.append(" + (provider.getDBMapping().cascadeDeletionSupport()?\" ON DELETE CASCADE \":\"\") ");
				else if (foreignKey.getRelation().getDeletionPolicy().equals("Set null"))
        			buffer.append(" + (provider.getDBMapping().cascadeDeletionSupport()?\" ON DELETE SET NULL \":\"\") ");
        		else
        			buffer.append(" + \" ON DELETE RESTRICT \" ");
        		buffer.append(");\n");
			}
			
	        buffer.append("       return map;\n");
        }else
	    	buffer.append("       return null;\n");
        buffer.append("    }\n\n");
    }
	
    /**
     * Emits getAssociativeTableDefinitions, which describes the association tables of referring
     * many-to-many relations. Each entry holds the CREATE TABLE text, column rows, key constraints
     * and an index. The generated body caches the result per provider in
     * associatedTableDefinitions, so it is built once for each provider object.
     */
    private void createGetAssociativeTableDefinitions(BO bo, StringBuffer buffer){
    	
    	buffer.append("    public Map getAssociativeTableDefinitions(ConnectionProvider provider){\n");

        // Without an own table the generated method returns a fresh empty map and the helper stops
        // early, having already closed the method.
        if (!bo.hasOwnTable()) {
        	buffer.append("       return new HashMap();\n");
    		buffer.append("    }\n");
	        return;
        }
        ArrayList manyToMany = new ArrayList();
        // Collects the many-to-many relations of the table-sharing BOs; only the ReferingRelation
        // ones among them produce association tables.
        Iterator it = bo.getTableSharingBusinessObjects(true).iterator();
        while (it.hasNext()) {
            BO pbo = (BO)it.next();
        	Relation[] rel = pbo.getRelationsWithMultiplicity("Many to many");
        	for (int i = 0; i < rel.length; i++)
        		manyToMany.add(rel[i]);
        }
        Relation[] relations = (Relation[]) manyToMany.toArray(new Relation[manyToMany.size()]);
        int counter = 0;
        for (int i = 0; (relations != null) && (i < relations.length); i++) // Count referring many-to-many relations
            if (relations[i] instanceof ReferingRelation)
                counter++;
        // With no referring many-to-many relation, an empty map is returned without touching
        // associatedTableDefinitions.
        if (counter == 0) {
        	
        	buffer.append("       return new HashMap();\n");
    		buffer.append("    }\n");
    		return;
        }
    	
        // The cache is keyed by the provider object, so a second call with the same provider
        // returns the map stored at the end of the first call.
        buffer.append(" \t   Map tableDefinitions = (Map)associatedTableDefinitions.get(provider);\n");
        buffer.append(" \t   if  (tableDefinitions != null)\n");
        buffer.append(" \t   \t\treturn tableDefinitions;\n");
        buffer.append(" \t   \n");
        buffer.append(" \t   tableDefinitions =  new HashMap();\n");
        buffer.append(" \t   Map constraints, indexes;\n");
        buffer.append(" \t   String createInstruction;\n");
        buffer.append(" \t   String[][] columnDefinitions;\n");
        counter = 0;
        for (int i = 0; (relations != null) && (i < relations.length); i++)
            if (relations[i] instanceof ReferingRelation) {
                ReferingRelation relation = (ReferingRelation) relations[i];
			    String associationTableName = relation.getAssociationTableName();

               
                buffer.append("\n \t   createInstruction = new String(\"CREATE TABLE\" +\n");
                buffer.append("         \" \" + provider.getPrefix() + getTableName(\"" + associationTableName + "\",provider) +\" (\" + \n");
                
				BO fromBO = relation.getFromBusinessObject();
				BO toBO = relation.getToBusinessObject();
				FieldWrapper[] fkfws = fromBO.getBOKeyFieldWrapperArray();
				FieldWrapper[] tkfws = toBO.getBOKeyFieldWrapperArray();
						
		        // Association columns list the from BO's keys first, then the to BO's keys; with 1
		        // from key and 2 to keys, x=0 reads fkfws[0] while x=1 and x=2 read tkfws[0] and
		        // tkfws[1].
		        for (int x=0;x < fkfws.length+tkfws.length;x++) {
  		        
		        	FieldWrapper kfw;
		        	String fieldName;
		        	if (x < fkfws.length){
		        		kfw = fkfws[x];
		        		fieldName = relation.getFromAssociationMapping(fromBO,kfw.getBOFieldName());
		        	}else{
		        		kfw= tkfws[x-fkfws.length];
		    			fieldName = relation.getToAssociationMapping(toBO,kfw.getBOFieldName());
		        	}
		        	
		            if (x != 0)
		                buffer.append("\t,\" + \n");
		            
		            buffer.append("         getFieldName(\"");
		            buffer.append(fieldName);
		            buffer.append("\",\"" + associationTableName + "\", provider) + \n");
		            buffer.append("         \" \" + provider.getDBMapping().getSQLDefinition(\"");
		            buffer.append(kfw.getSourceField().javaType);
		            buffer.append("\", ");
		            buffer.append(kfw.getSourceField().getTableColumnLength(true));
		            buffer.append(", ");
					buffer.append(kfw.getSourceField().getTableColumnScale());
		            buffer.append(")");
		            buffer.append(" + \"");
		            buffer.append(kfw.getSourceField().getSqlDefinitionExtension());
		        }
		        // Closes the open literal left after the last column's extension and the CREATE
		        // TABLE parenthesis.
		        buffer.append(")\");\n\n");

		        // Rows have the same five-element layout as getColumnDefinitions, built with the
		        // same from-then-to order so they line up with the CREATE TABLE columns.
		        buffer.append("       columnDefinitions = new String[" + (fkfws.length+tkfws.length) + "][4];\n");
		        for (int x=0;x < fkfws.length+tkfws.length;x++) {
  		        
		        	FieldWrapper kfw;
		        	String fieldName;
		        	if (x < fkfws.length){
		        		kfw = fkfws[x];
		        		fieldName = relation.getFromAssociationMapping(fromBO,kfw.getBOFieldName());
		        	}else{
		        		kfw= tkfws[x-fkfws.length];
		        		fieldName = relation.getToAssociationMapping(toBO,kfw.getBOFieldName());
		        	}

		            buffer.append("       columnDefinitions[" + x + "]=new String[]{getFieldName(\"");
		            buffer.append(fieldName);
		            buffer.append("\",\"" + associationTableName + "\", provider), provider.getDBMapping().getSQLDefinition(\"");
		            buffer.append(kfw.getSourceField().javaType);
		            buffer.append("\", ");
		            buffer.append(kfw.getSourceField().getTableColumnLength(true));
		            buffer.append(", ");
					buffer.append(kfw.getSourceField().getTableColumnScale());
		            buffer.append(") , ");
		
		            Field fld = kfw.getSourceField();
		            if (fld.initialise) {
		                buffer.append("\"");
		                buffer.append(fld.getInitialValue());
		                buffer.append("\" ");
		            } else
		                buffer.append(" null ");
		            buffer.append(" , \"");
		            buffer.append(kfw.getSourceField().getSqlDefinitionExtension());
		            buffer.append("\", \"");
		            buffer.append(kfw.getSourceField().fieldDescription);
		            buffer.append("\"};\n");
		        }
		        buffer.append("\n \t   constraints = new HashMap();\n");
				
				        
	        	// The primary key spans all from and to key columns together, so each pair of
	        	// related objects can appear at most once in the association table.
	        	String pkName = "JSQL_PK_" + ModelHelper.getLengthRestrictedName(associationTableName.toUpperCase(),22,model);
		        buffer.append(" \t   constraints.put(\"" + pkName + "\"");
		        buffer.append(",\" CONSTRAINT \" + provider.getPrefix() + \"" + pkName);
		        buffer.append(" PRIMARY KEY(\" + ");
		
		        for (int x=0;x < fkfws.length+tkfws.length; x++) {
		            if (x > 0)
		                buffer.append(" + \" , \"  + \n         ");

					String fieldName;
					if (x < fkfws.length){
			        	FieldWrapper kfw = fkfws[x];
		        		fieldName = relation.getFromAssociationMapping(fromBO,kfw.getBOFieldName());
		        	}else{
			        	FieldWrapper kfw = tkfws[x-fkfws.length];
		        		fieldName = relation.getToAssociationMapping(toBO,kfw.getBOFieldName());
		        	}
		            
		            buffer.append("getFieldName(\"" + fieldName + "\",\"" + associationTableName + "\", provider)");
		        }	        
		        buffer.append("+\") \");\n ");

                // Create foreign key constraints to the from and to business objects
                for (int x=0;x < 2;x++) {
                    FieldWrapper[] kfws;
                    BO targetBO;
        			String prefix;
        		    if (x == 0) {
				        kfws = fkfws;
				        targetBO = relation.getFromBusinessObject();
        				prefix = "FBO_" + targetBO.getName() + "_";
				    } else {
				        kfws = tkfws;
				        targetBO = relation.getToBusinessObject();
        				prefix = "TBO_" + targetBO.getName() + "_";
				    }
				    String pmdInstance = targetBO.getFullyQualifiedClassName_PersistenceMetaData() + ".getInstance()";
				    String tableName = " provider.getPrefix() + " + pmdInstance + ".getTableName(provider)";
        	        // The name drops the trailing underscore of the prefix; for an association
        	        // table ORDERITEM and from BO Order this shortens "ORDERITEM_FBO_ORDER" to 22
        	        // characters after JSQL_FK_.
        	        String fkName = "JSQL_FK_" + ModelHelper.getLengthRestrictedName(associationTableName.toUpperCase() + "_" + prefix.substring(0,prefix.length()-1).toUpperCase(),22,model);

				    buffer.append(" \t   constraints.put(\"" + fkName + "\"");
		            buffer.append(",\" CONSTRAINT \" + provider.getPrefix() + \"" + fkName +" FOREIGN KEY(\" + ");
		            for (int y = 0; y < kfws.length; y++){
		                if (y > 0)
		                    buffer.append("\n         + \" , \"  + ");
		                buffer.append(" getFieldName(\"");
		                String fieldName;
		                if (x == 0)
		                	fieldName = relation.getFromAssociationMapping(targetBO,kfws[y].getBOFieldName());
		                else
		                	fieldName = relation.getToAssociationMapping(targetBO,kfws[y].getBOFieldName());
		                
		                buffer.append(fieldName);
		                buffer.append("\",\"");
		                buffer.append(associationTableName);
		                buffer.append("\", provider)");
		              
		            }
	  
		            buffer.append("+\") \" + \n");
		            buffer.append("         \"REFERENCES \" + ");
		            buffer.append(tableName);
		            buffer.append("+ \n");
		            
		            buffer.append("         \" (\" + ");
		            for (int y=0;y < kfws.length;y++){
		  				if (y > 0)
		  					buffer.append(" + \" , \" + \n ");
		                buffer.append(pmdInstance + ".getFieldName(\"" + kfws[y].getBOFieldName() + "\", provider) ");
		        	}
		            buffer.append(" + \" ) \" +\n");
		            
		            if (x == 0)
	            		buffer.append("         (provider.getDBMapping().cascadeDeletionSupport()?\" ON DELETE CASCADE \":\"\"));\n ");
	        		else
	                	buffer.append("          \" ON DELETE RESTRICT \" ");
				}
				
				buffer.append(");\n ");

				
            	// The index is built only when addConstraintForeignKeyColumns() is true at run
            	// time, and it lists the to-key columns before the from-key columns, the reverse
            	// of the primary key order.
            	String indexName = "JSQL_INDX_AT_" + ModelHelper.getLengthRestrictedName(associationTableName.toUpperCase(),17,model);
            	buffer.append("\n \t   indexes = new HashMap();\n");

            	buffer.append(" \t   if (provider.getDBMapping().addConstraintForeignKeyColumns()){\n");	
            	
            	buffer.append("         indexes.put(\"" + indexName +"\",\n");
            	buffer.append("         provider.getDBMapping().getConstraintForeignKeyColumns()+ \" \" + \n");
            	buffer.append("         provider.getPrefix()+\"" + indexName + "\" + \" ON \" + \n");
            	buffer.append("         provider.getPrefix()+ getTableName(\"" + associationTableName + "\", provider) + \" (\" + ");
            	
    	        for (int x=0;x < fkfws.length+tkfws.length;x++) {
		            if (x > 0)
		                buffer.append(" + \" , \"  + ");
		            buffer.append("\n        ");	
		        	FieldWrapper kfw;
		        	String fieldName;
		        	if (x < tkfws.length){
		        		kfw = tkfws[x];
		        		fieldName = relation.getToAssociationMapping(toBO,kfw.getBOFieldName());
		        	}else{
		        		kfw= fkfws[x-tkfws.length];
		        		fieldName = relation.getFromAssociationMapping(fromBO,kfw.getBOFieldName());
		        	}
		        	buffer.append(" getFieldName(\"" + fieldName + "\",\"" + associationTableName + "\", provider)");
            	}
            	buffer.append(" + \")\");\n");		
            	buffer.append(" \t   };\n");	
            	
	            // Entries are keyed by the raw association table name from the model, while the
	            // AssociationMetaData receives the name resolved through the OR mapping.
	            buffer.append(" \t   tableDefinitions.put(\"" + associationTableName + "\", new AssociationMetaData(getTableName(\"" + associationTableName + 
            		"\", provider),columnDefinitions,createInstruction,constraints,indexes));\n\n\n");          
        	}
    
		// The map is cached only after every association table has been added, so the cache never
		// holds a partial map.
		buffer.append("       associatedTableDefinitions.put(provider,tableDefinitions);\n\n");        	

		buffer.append("       return tableDefinitions;\n");
    	buffer.append("    }\n");	
    }
}
