/*
 * Generates the Java source of a public interface for one active business object in the model. It
 * does nothing when the model uses the VegasXDE style. createClass is the only entry point, and it
 * fixes the order of the generated file. It writes the package line and imports, then the
 * interface header and string constants for field and relation names. It then appends, in turn,
 * getter, setter, add, remove and detach signatures derived from the object's fields and
 * relations, followed by the data-bean, delete, save and update declarations. Every private helper
 * appends bodiless signatures to the one StringBuffer it is handed, and that buffer is written to
 * disk in a single step at the end.
 */
package nl.quarara.jsql;

import java.io.File;
import java.util.Iterator;
import java.util.TreeSet;

import org.w3c.dom.Document;

public class SQL_BO_Interface_ClassGenerator extends SQLGenerator implements SQL_BO_ClassGenerator {

	public SQL_BO_Interface_ClassGenerator(Model model, File targetfolder) {
		super(model, targetfolder);
	}

	public SQL_BO_Interface_ClassGenerator(Document model, File targetfolder) {
		super(model, targetfolder);
	}

	public SQL_BO_Interface_ClassGenerator(File modelfile, File targetfolder) {
		super(modelfile, targetfolder);
	}

	@Override
	public void createClass(BO bo) {
		if (model.styleIsVegasXDE()) {
			return;
		}
		if (bo.isActive() == false) {
			return;
		}
		bo.getFields();
		StringBuffer buffer = new StringBuffer(16000);
		File sourceFile = new File(getPackageFolder(bo.getFullyQualifiedClassName_Interface()).getPath() + ".java");
		init(sourceFile);

		// write package
		if (!bo.getPackage().equals("")) {
			buffer.append("package " + (model.styleIsVegasXDE() ? bo.getImplementationPackage() : bo.getPackage()) + ";\n");
		}

		// write import statements--------------------------------------
		createImportStatements(bo, buffer);
		buffer.append(entryPoint("", "", "import"));

		// This genBegin is paired with the genEnd appended just before the closing entry point.
		// The header, constants and all method signatures are placed between the two calls.
		buffer.append(genBegin());
		// write class definition statement--------------------------------
		createClassStatement(bo, buffer);

		// write variable declarations------------------------------------
		createVariableDeclarations(bo, buffer);

		buffer.append(entryPoint("", "", "fields"));

		// write Getter methods----------------------------------
		createGetterMethods(bo, buffer);
		// Relation signatures follow the plain field getters. Their order here sets their order in
		// the generated interface.
		create_Refering_ManyToOne_Relation_GetterMethods(bo, buffer);
		create_Refering_ManyToMany_Relation_GetterMethods(bo, buffer);
		create_Owning_OneToMany_Relation_GetterMethods(bo, buffer);
		create_Owning_OneToOne_Relation_GetterMethods(bo, buffer);
		createBackWardReferences(bo, buffer);

		// write Setter methods----------------------------------
		createSetterMethods(bo, buffer);
		create_Refering_ManyToOne_Relation_SetterMethods(bo, buffer);
		create_Refering_ManyToMany_Relation_SetterMethods(bo, buffer); // add
																		// (Collection
																		// objects)
																		// *
		create_Owning_OneToOne_Relation_SetterMethods(bo, buffer);
		create_Owning_OneToMany_Relation_SetterMethods(bo, buffer); // add
																	// (Collection
																	// objects)
																	// *

		// remove Relations
		create_Owning_OneToMany_Relation_RemoveMethods(bo, buffer);
		create_Owning_OneToOne_Relation_RemoveMethods(bo, buffer);
		create_Refering_ManyToMany_Relation_RemoveMethods(bo, buffer);

		// detach Relations
		create_Owning_Relation_DetachMethods(bo, buffer);

		// write other methods----------------------------------------------
		// write getDataBean method
		createGetDataBeanMethod(bo, buffer);

		// delete method
		createDeleteMethod(bo, buffer);

		// save method
		createPublicSaveMethod(bo, buffer);

		// update method
		createPublicUpdateMethod(bo, buffer);

		// write end of class
		buffer.append("\n");
		buffer.append(genEnd());
		// The closing brace of the interface is emitted only through this entry point.
		// createClassStatement opens the brace but never closes it.
		buffer.append(entryPoint("", "}", "methods"));

		// write buffer
		writeSource(sourceFile, buffer);

	}

	/**
	 * A subtype interface extends its parent's interface, using its fully qualified name. A root
	 * object extends BusinessObject, so the inherited methods are not declared again.
	 */
	private void createClassStatement(BO bo, StringBuffer buffer) {
		// package & classname
		buffer.append("\n " + "public interface " + bo.getClassName_Interface() + " extends ");

		if (bo.getParentObject() != null) {
			buffer.append(bo.getParentObject().getFullyQualifiedClassName_Interface());
		} else {
			buffer.append(" BusinessObject");
		}

		buffer.append("{\n");

	}

	/**
	 * The imports sit in their own genBegin/genEnd pair, which is separate from the pair that
	 * createClass opens afterwards. The fixed imports cover every type the generated signatures
	 * can name: Collection, ArrayList and Document/DocumentFragment from org.w3c.dom. The object's
	 * own imports are inserted between the generator's package imports and these fixed java
	 * imports.
	 */
	private void createImportStatements(BO bo, StringBuffer buffer) {

		buffer.append(genBegin());
		StringBuffer b = buffer;
		b.append("import ");
		b.append(model.getJSQLPackage());
		b.append(".*;\n");
		b.append("import ");
		b.append(model.getJSQLPackage());
		b.append(".exception.*;\n");
		b.append(bo.getImports());
		b.append("import java.math.*;\n");
		b.append("import java.sql.Time;\n");
		b.append("import java.sql.Timestamp;\n");
		b.append("import java.util.Date;\n");
		b.append("import java.util.Collection;\n");
		b.append("import java.util.ArrayList;\n");
		b.append("import org.w3c.dom.*;\n");
		b.append(genEnd());

	}

	/**
	 * Collects every field and relation name into a TreeSet. Duplicates therefore collapse into
	 * one constant, and the constants come out in alphabetical order. Interface fields are
	 * implicitly static and final, so each generated line is a constant that holds the Java name
	 * it is derived from.
	 */
	private void createVariableDeclarations(BO bo, StringBuffer buffer) {
		FieldWrapper[] fieldWrappers = FieldWrapper.getFieldWrapperArray(bo.getNonInherencedFields());

		TreeSet javaVariableNames = new TreeSet();
		for (int x = 0; x < fieldWrappers.length; x++) {
			// Object fields are skipped entirely. Fields of a dependent object are named as a
			// dotted path, owner then field. For example "address.street" becomes the constant
			// ADDRESS_STREET with the value "address.street".
			if (fieldWrappers[x].getSourceField().isObjectField()) {
				continue;
			}
			if (fieldWrappers[x].getDeclaringField() instanceof DependentObjectField) {
				javaVariableNames.add(ModelHelper.convertToJavaFieldName(fieldWrappers[x].getDeclaringField().javaFieldName)
						+ "." + fieldWrappers[x].getSourceField().javaFieldName);
			} else {
				javaVariableNames.add(fieldWrappers[x].getBOJavaFieldName());
			}
		}

		// incoming Relations >walkBackRelation
		Relation[] relations = model.getRelationSubset(null, bo, null, null);
		for (int x = 0; x < relations.length; x++) {
			String backRef_1 = relations[x].getBackwardReferenceVariableName();
			String backRef_2 = relations[x].getStandardBackwardReferenceVariableName();
			if (!backRef_1.equals(backRef_2)) {
				javaVariableNames.add(backRef_1);
			}
		}

		// outgoing Relations >walkRelation
		relations = model.getRelationSubset(bo, null, null, null);
		// Every outgoing relation adds its Java field name, whatever its kind or multiplicity.
		for (int x = 0; x < relations.length; x++) {
			javaVariableNames.add(relations[x].getJavaFieldName());
		}

		// write constants such as: public final String FIRST_NAME = "firstName";
		Iterator it = javaVariableNames.iterator();
		buffer.append("\n");
		while (it.hasNext()) {
			String name = (String) it.next();
			buffer.append("    public final String ");
			appendFinalStaticName(name, buffer);
			buffer.append(" = \"" + name + "\";\n");
		}
	}

	/**
	 * FirstName >> FIRST_NAME DBRow_ID >> DB_ROW_ID fKDossier_Sel >>FK_DOSSIER_SEL
	 */
	private void appendFinalStaticName(String name, StringBuffer buffer) {
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (Character.isUpperCase(c)) {
				// Upper-case letters at index 0 or 1 never get a separator, so "fKDossier" keeps
				// "FK" together.
				if (i > 1) {
					// The last character never gets a separator. For example, "nameX" becomes
					// "NAMEX", not "NAME_X".
					if (i < name.length() - 1) {// not last
						if (name.charAt(i - 1) != '_') {// not follow _
							// A lower-to-upper transition starts a new word. Tracing "firstName":
							// 'N' at index 5 follows 't', so the result is FIRST_NAME.
							if (!Character.isUpperCase(name.charAt(i - 1))) {
								buffer.append("_");
							} else {
								// Here the letter follows another upper-case letter, so the run is
								// an acronym. A break comes at index 2 after a leading "fK", or
								// before the last capital of the run when a lower-case letter
								// follows. Tracing "DBRow_ID": 'R' at index 2 is followed by 'o',
								// so a '_' is added. 'I' follows '_' and 'D' is last, so neither
								// gets a separator, and the result is DB_ROW_ID.
								if (i == 2 && name.startsWith("fK")) {
									buffer.append("_"); // case fKRowNr
								} else if (Character.isLowerCase(name.charAt(i + 1))) {// follow
																						// lowercase?
									buffer.append("_"); // case ABCotot
								}
							}
						}
					}
				}
				buffer.append(c);
			} else {
				if (c == '.') {
					buffer.append("_");
				} else {
					// Characters that are not letters, '_' and digits among them, pass through
					// toUpperCase unchanged.
					buffer.append(Character.toUpperCase(c));
				}
			}
		}
	}

	/**
	 * Emits one no-argument getter per field declared on this object itself. Fields from parent
	 * objects are left out, because the interface extends the parent's interface.
	 */
	private void createGetterMethods(BO bo, StringBuffer buffer) {
		Field[] fields = bo.getNonInherencedFields();
		buffer.append("\n");
		for (int x = 0; x < fields.length; x++) {
			boolean check = true;
			if (model.styleIsVegasXDE()) {
				check = false;
			}
			// A foreign key that is not part of the primary key gets a getter only if the user
			// declared it. A foreign key that is also a primary key always gets one.
			if (check && fields[x] instanceof ForeignKeyField && fields[x].isPrimaryKeyField() == false) {
				if (!fields[x].isUserDeclaredField()) {
					continue;
				}
			}
			if (check && fields[x].isClassNameField()) {
				continue;
			}
			// hidden and readOnly are string flags compared with "true".equals, so a null flag
			// counts as false instead of failing.
			if (check && "true".equals(fields[x].hidden)) {
				continue;
			}

			buffer.append("    public ");
			buffer.append(fields[x].getJavaType());
			buffer.append(" ");
			buffer.append(fields[x].getGetMethodName(model.styleIsVegasXDE()));
			buffer.append("()throws Exception;\n");
		}
	}

	/**
	 * Emits a one-argument setter per own field. The parameter is the field name with a leading
	 * underscore, so it cannot clash with a local field name. All foreign keys, primary keys,
	 * hidden fields and read-only fields are left out.
	 */
	private void createSetterMethods(BO bo, StringBuffer buffer) {
		Field[] fields = bo.getNonInherencedFields();
		buffer.append("\n");
		for (int x = 0; x < fields.length; x++) {
			boolean check = true;
			if (model.styleIsVegasXDE()) {
				check = false;
			}
			if (check && fields[x] instanceof ForeignKeyField) {
				continue;
			}

			if (check && fields[x].isPrimaryKeyField()) {
				continue;
			}

			if (check && "true".equals(fields[x].hidden)) {
				continue;
			}

			if (check && "true".equals(fields[x].readOnly)) {
				continue;
			}
			buffer.append("    public void ");
			buffer.append(fields[x].getSetMethodName(model.styleIsVegasXDE()));
			buffer.append("(");
			buffer.append(fields[x].getJavaType());
			buffer.append(" _");
			buffer.append(fields[x].javaFieldName);
			buffer.append(" )throws Exception;\n");
		}
	}

	/**
	 * Emits methods for relations that point at this object, so that the object can reach the
	 * objects referencing or owning it.
	 */
	private void createBackWardReferences(BO bo, StringBuffer buffer) {
		// Relations (OwningRelations) containing the current bo as
		// To_BusinessObject (someone is pointing to me)
		Relation[] owningRelations = model.getRelationSubset(null, bo, null, OwningRelation.class);
		for (int x = 0; x < owningRelations.length; x++) {
			OwningRelation owningRelation = (OwningRelation) owningRelations[x];
			// Only navigable owning relations get a typed owner accessor. That accessor returns
			// the owner's class type, not its interface type.
			if (!owningRelation.isNavigable()) {
				continue;
			}
			BO owningBusinessObject = owningRelation.getFromBusinessObject();
			buffer.append("    public ");
			buffer.append(owningBusinessObject.getFullyQualifiedClassName());
			buffer.append(" ");
			buffer.append(owningRelation.getBackwardReferenceMethodName());
			buffer.append(getMethodExtension());
			buffer.append("() throws Exception;\n");
		}
		// ownedByBusinessObject is declared when any owning relation targets this object.
		// Relations that are not navigable count too.
		if (owningRelations.length > 0) {
			buffer.append("\n    public BusinessObject ownedByBusinessObject() throws Exception;\n");
		}
		// Relations (ReferingRelations) containing the current bo as
		// To_BusinessObject. (Someone is pointing to me)
		Relation[] referingRelations = model.getRelationSubset(null, bo, null, ReferingRelation.class);
		for (int x = 0; x < referingRelations.length; x++) {
			String name = referingRelations[x].getBackwardReferenceMethodName();
			// The five query-based variants share one relation name and differ in result shape:
			// single object, Collection, Document, DocumentFragment, or an ArrayList of fragments.
			// They are emitted only when general query support is enabled.
			if (model.addGeneralQuerySupport()) {
				buffer.append("    public " + referingRelations[x].getFromBusinessObject().getFullyQualifiedClassName() + " "
						+ name + "Object(Query query) throws Exception ;\n");
				buffer.append("    public Collection " + name + "Collection" + getMethodExtension()
						+ "(Query query) throws Exception ;\n");
				buffer.append("    public Document " + name + "Document" + getMethodExtension() + "(Query query) throws Exception ;\n");
				buffer.append("    public DocumentFragment " + name + "DocumentFragment" + getMethodExtension()
						+ "(Query query) throws Exception ;\n");
				buffer.append("    public ArrayList " + name + "DocumentFragmentArrayList" + getMethodExtension()
						+ "(Query query) throws Exception ;\n");
			}
		}
		// referencedByBusinessObjects is declared whenever any referring relation targets this
		// object, even when query support is off and no per-relation methods were written.
		if (referingRelations.length > 0) {
			buffer.append("\n    public Collection referencedByBusinessObjects() throws Exception;\n");
		}
	}

	/**
	 * For each many-to-one referring relation, declares a getter that returns the target class.
	 * Its name is "get" plus the relation name with the first letter capitalised.
	 */
	private void create_Refering_ManyToOne_Relation_GetterMethods(BO bo, StringBuffer buffer) {
		// Many to one ReferingRelations of the current bo
		// (I'm referring to something)
		Relation[] manyToOne = bo.getRelationsWithMultiplicity("Many to one");
		for (int x = 0; x < manyToOne.length; x++) {
			if (manyToOne[x] instanceof ReferingRelation == false) {
				continue;
			}

			buffer.append("    public ");
			buffer.append(manyToOne[x].getToBusinessObject().getFullyQualifiedClassName());
			buffer.append(" get");
			buffer.append(StringHelper.firstPositionToUpperCase(manyToOne[x].getName()));
			buffer.append(getMethodExtension());
			buffer.append(" () throws Exception;\n");
		}
	}

	/**
	 * Many-to-many referring relations get only the query-based getters, and only when general
	 * query support is on. The relation name is used as it stands after "get", without changing
	 * its case.
	 */
	private void create_Refering_ManyToMany_Relation_GetterMethods(BO bo, StringBuffer buffer) {
		Relation[] manyToMany = bo.getRelationsWithMultiplicity("Many to many");
		for (int x = 0; x < manyToMany.length; x++) {
			if (manyToMany[x] instanceof ReferingRelation == false) {
				continue;
			}
			String name = manyToMany[x].getName();
			if (model.addGeneralQuerySupport()) {
				buffer.append("    public " + manyToMany[x].getToBusinessObject().getFullyQualifiedClassName() + " get" + name
						+ "Object(Query query) throws Exception ;\n");
				buffer.append("    public Collection get" + name + "Collection" + getMethodExtension()
						+ "(Query query) throws Exception ;\n");
				buffer.append("    public Document get" + name + "Document" + getMethodExtension() + "(Query query) throws Exception ;\n");
				buffer.append("    public DocumentFragment get" + name + "DocumentFragment" + getMethodExtension()
						+ "(Query query) throws Exception ;\n");
				buffer.append("    public ArrayList get" + name + "DocumentFragmentArrayList" + getMethodExtension()
						+ "(Query query) throws Exception ;\n");
			}
		}
	}

	/**
	 * Declares the setter matching each many-to-one getter. Its parameter name is the relation
	 * name with a lower-case first letter and a leading underscore.
	 */
	private void create_Refering_ManyToOne_Relation_SetterMethods(BO bo, StringBuffer buffer) {
		Relation[] manyToOne = bo.getRelationsWithMultiplicity("Many to one");
		for (int x = 0; x < manyToOne.length; x++) {
			if (manyToOne[x] instanceof ReferingRelation == false) {
				continue;
			}

			buffer.append("    public void set");
			buffer.append(StringHelper.firstPositionToUpperCase(manyToOne[x].getName()));
			buffer.append(getMethodExtension());
			buffer.append(" (");
			buffer.append(manyToOne[x].getToBusinessObject().getFullyQualifiedClassName());
			buffer.append(" _");
			buffer.append(firstToLowerCase(manyToOne[x].getName()));
			buffer.append(" ) throws Exception;\n");
		}
	}

	/**
	 * Each many-to-many referring relation gets two add overloads: one for a whole Collection and
	 * one for a single target object.
	 */
	private void create_Refering_ManyToMany_Relation_SetterMethods(BO bo, StringBuffer buffer) {
		Relation[] manyToMany = bo.getRelationsWithMultiplicity("Many to many");
		for (int x = 0; x < manyToMany.length; x++) {
			Relation relation = manyToMany[x];

			if (relation instanceof ReferingRelation == false) {
				continue;
			}
			String boName = relation.getToBusinessObject().getFullyQualifiedClassName();
			String relName = relation.getName();

			buffer.append("    public void add" + firstToUpperCase(relName) + getMethodExtension() + "(Collection collection) throws Exception;\n");
			buffer.append("    public void add" + firstToUpperCase(relName) + getMethodExtension() + "(" + boName + " _"
					+ firstToLowerCase(relName) + ") throws Exception;\n");
		}
	}

	/**
	 * Each owning one-to-many relation gets the optional query getters plus one method per finder
	 * and per return type of that finder.
	 */
	private void create_Owning_OneToMany_Relation_GetterMethods(BO bo, StringBuffer buffer) {
		// Relations (OwningRelations) containing the current bo as
		// FROM_BusinessObject. (I'm owning something)
		Relation[] oneToMany = bo.getRelationsWithMultiplicity("One to many");
		for (int x = 0; x < oneToMany.length; x++) {
			if (oneToMany[x] instanceof OwningRelation == false) {
				continue;
			}
			OwningRelation owningOneToManyRelation = (OwningRelation) oneToMany[x];
			String name = owningOneToManyRelation.getName();
			if (model.addGeneralQuerySupport()) {
				buffer.append("    public " + owningOneToManyRelation.getToBusinessObject().getFullyQualifiedClassName() + " get"
						+ name + "Object" + getMethodExtension() + "(Query query) throws Exception ;\n");
				buffer.append("    public Collection get" + name + "Collection" + getMethodExtension()
						+ "(Query query) throws Exception ;\n");
				buffer.append("    public Document get" + name + "Document" + getMethodExtension() + "(Query query) throws Exception ;\n");
				buffer.append("    public DocumentFragment get" + name + "DocumentFragment" + getMethodExtension()
						+ "(Query query) throws Exception ;\n");
				buffer.append("    public ArrayList get" + name + "DocumentFragmentArrayList" + getMethodExtension()
						+ "(Query query) throws Exception ;\n");
			}
			Finder finders[] = owningOneToManyRelation.getFinders();
			for (int y = 0; y < finders.length; y++) {
				Finder finder = finders[y];
				FinderArgument[] finderarguments = finder.getFinderArguments();
				ReturnType returntypes[] = finder.getReturnTypes();
				// Each return type gives a separate method whose name is the finder name plus the
				// return type's methodNameExtension. For example, a finder "findByCode" with one
				// String argument "code" and a return type whose extension is "List" gives
				// findByCodeList (String code).
				for (int z = 0; z < returntypes.length; z++) {

					buffer.append("    public " + returntypes[z].getJavaReturnType() + " " + finder.getName()
							+ returntypes[z].methodNameExtension + getMethodExtension() + " (");

					for (int n = 0; n < finderarguments.length; n++) {
						// Arguments are joined with ", " only from the second one on. A finder
						// with no arguments yields an empty parameter list.
						buffer.append(((n > 0) ? ", " : "") + finderarguments[n].javaType + " " + finderarguments[n].javaFieldName);
					}
					buffer.append(") throws Exception ;\n");
				}
			}
		}
	}

	/**
	 * Owning one-to-one relations get a plain getter that returns the owned target. The relation
	 * name is used without changing its case.
	 */
	private void create_Owning_OneToOne_Relation_GetterMethods(BO bo, StringBuffer buffer) {
		// Relations (OwningRelations) containing the current bo as
		// FROM_BusinessObject.
		// (I'm owning something or some subtype)
		Relation[] oneToOne = bo.getRelationsWithMultiplicity("One to one");
		for (int x = 0; x < oneToOne.length; x++) {
			if (oneToOne[x] instanceof OwningRelation == false) {
				continue;
			}

			OwningRelation relation = (OwningRelation) oneToOne[x];
			buffer.append("    public ");
			buffer.append(relation.getToBusinessObject().getFullyQualifiedClassName());
			buffer.append(" get");
			buffer.append(relation.getName());
			buffer.append(getMethodExtension());
			buffer.append(" () throws Exception ;\n");
		}

	}

	/**
	 * Owning one-to-many relations get the same pair of add overloads as many-to-many relations: a
	 * Collection and a single object.
	 */
	private void create_Owning_OneToMany_Relation_SetterMethods(BO bo, StringBuffer buffer) {
		Relation[] oneToMany = bo.getRelationsWithMultiplicity("One to many");
		for (int x = 0; x < oneToMany.length; x++) {
			Relation relation = oneToMany[x];
			if (relation instanceof OwningRelation == false) {
				continue;
			}
			String relationBOName = relation.getToBusinessObject().getFullyQualifiedClassName();
			String relationName = relation.getName();
			String commonPart = "    public void add" + firstToUpperCase(relationName) + getMethodExtension();
			buffer.append(commonPart + "(Collection collection) throws Exception;\n");
			buffer.append(commonPart + "(" + relationBOName + " _" + firstToLowerCase(relationName) + ") throws Exception;\n");
		}
	}

	/**
	 * Declares the setter for an owned one-to-one target, typed to the target's class.
	 */
	private void create_Owning_OneToOne_Relation_SetterMethods(BO bo, StringBuffer buffer) {
		// Relations (OwningRelations) containing the current bo as
		// FROM_BusinessObject.
		// (I'm owning something or some subtype)
		Relation[] oneToOne = bo.getRelationsWithMultiplicity("One to one");
		for (int x = 0; x < oneToOne.length; x++) {
			if (oneToOne[x] instanceof OwningRelation == false) {
				continue;
			}

			OwningRelation relation = (OwningRelation) oneToOne[x];
			BO toBO = relation.getToBusinessObject();
			buffer.append("    public void set");
			buffer.append(relation.getName());
			buffer.append(getMethodExtension());
			buffer.append("(");
			buffer.append(toBO.getFullyQualifiedClassName());
			buffer.append(" _");
			buffer.append(firstToLowerCase(relation.getName()));
			buffer.append(" ) throws Exception ;\n");
		}

	}

	/**
	 * Each add pair for owning one-to-many relations is mirrored here by a pair of remove
	 * overloads.
	 */
	private void create_Owning_OneToMany_Relation_RemoveMethods(BO bo, StringBuffer buffer) {
		Relation[] oneToMany = bo.getRelationsWithMultiplicity("One to many");
		for (int x = 0; x < oneToMany.length; x++) {
			Relation relation = oneToMany[x];
			if (relation instanceof OwningRelation == false) {
				continue;
			}
			String boName = relation.getToBusinessObject().getFullyQualifiedClassName();
			String relName = relation.getName();
			String commonPart = "    public void remove" + firstToUpperCase(relName) + getMethodExtension();
			buffer.append(commonPart + "(Collection collection) throws Exception;\n");
			buffer.append(commonPart + "(" + boName + " _" + firstToLowerCase(relName) + ") throws Exception;\n");
		}
	}

	private void create_Refering_ManyToMany_Relation_RemoveMethods(BO bo, StringBuffer buffer) {
		Relation[] manyToMany = bo.getRelationsWithMultiplicity("Many to many");
		for (int x = 0; x < manyToMany.length; x++) {
			Relation relation = manyToMany[x];

			if (relation instanceof ReferingRelation == false) {
				continue;
			}
			String boName = relation.getToBusinessObject().getFullyQualifiedClassName();
			String relName = relation.getName();

			String commonPart = "    public void remove" + firstToUpperCase(relName) + getMethodExtension();
			buffer.append(commonPart + "(Collection collection) throws Exception;\n");
			buffer.append(commonPart + "(" + boName + " _" + firstToLowerCase(relName) + ") throws Exception;\n");
		}
	}

	/**
	 * A one-to-one owned target has a single remove method with no arguments, because at most one
	 * object is owned.
	 */
	private void create_Owning_OneToOne_Relation_RemoveMethods(BO bo, StringBuffer buffer) {
		// Relations (OwningRelations) containing the current bo as
		// FROM_BusinessObject.
		Relation[] oneToOne = bo.getRelationsWithMultiplicity("One to one");
		for (int x = 0; x < oneToOne.length; x++) {
			if (oneToOne[x] instanceof OwningRelation == false) {
				continue;
			}
			OwningRelation relation = (OwningRelation) oneToOne[x];
			relation.getToBusinessObject();

			// Remove methods
			buffer.append("    public void remove");
			buffer.append(relation.getName());
			buffer.append(getMethodExtension());
			buffer.append("() throws Exception ;\n");
		}
	}

	/**
	 * Detach methods are declared for every detachable owning relation that starts at this object,
	 * of any multiplicity. Each one returns the target's class type.
	 */
	private void create_Owning_Relation_DetachMethods(BO bo, StringBuffer buffer) {
		Relation[] relations = model.getRelationSubset(bo, null, null, OwningRelation.class);
		for (int x = 0; x < relations.length; x++) {
			OwningRelation relation = (OwningRelation) relations[x];
			if (relation.isDetachable() == false) {
				continue;
			}
			String relationBOName = relation.getToBusinessObject().getFullyQualifiedClassName();
			String relationName = relation.getName();
			relation.getToBusinessObject();
			buffer.append("    public " + relationBOName + " detach");
			buffer.append(relation.getName());
			buffer.append(getMethodExtension());
			buffer.append("(");
			// only one to many detach methods take the object to detach
			if (relation.getMultiplicity().equals("One to many")) {
				buffer.append(relationBOName + " _" + firstToLowerCase(relationName));
			}
			buffer.append(") throws Exception ;\n");
		}
	}

	/**
	 * delete is declared only on root objects that have at least one key field. Subtype interfaces
	 * inherit it from the parent interface.
	 */
	private void createDeleteMethod(BO bo, StringBuffer buffer) {
		if (bo.getParentObject() != null) {
			return; // deze methode wordt geerft
		}
		Field[] keyfields = bo.getKeyFields();
		if (keyfields.length > 0) {
			buffer.append("\n    public void delete" + getMethodExtension() + "() throws Exception;");
		}
	}

	/**
	 * When data-bean support is on, every interface declares get<PublicType>DataBean. Root objects
	 * also get the deprecated getDataBean. The return type is built from getName, while the method
	 * name is built from getPublicType. For example, with the name "Person" and the public type
	 * "Person", the method is getPersonDataBean() and it returns PersonDataBean.
	 */
	private void createGetDataBeanMethod(BO bo, StringBuffer buffer) {
		if (!model.addDataBeansSupport()) {
			return;
		}

		String dataBeanClass = bo.getPublicType() + "DataBean";
		if (bo.getParentObject() == null) {
			buffer.append("\n    /**\n");
			buffer.append("    * @deprecated  replaced by get" + dataBeanClass + "()!\n");
			buffer.append("    */\n");
			buffer.append("    public ");
			buffer.append(bo.getName());
			buffer.append("DataBean getDataBean" + getMethodExtension() + "()throws Exception;");
		}

		buffer.append("\n    public ");
		buffer.append(bo.getName());
		buffer.append("DataBean get" + dataBeanClass + "() throws Exception;");

	}

	/**
	 * The update method takes the object's own data bean and is declared only with data-bean
	 * support. Unlike delete and save, it is declared on subtypes as well.
	 */
	private void createPublicUpdateMethod(BO bo, StringBuffer buffer) {
		if (!model.addDataBeansSupport()) {
			return;
		}
		bo.getFields();
		bo.getKeyFields();
		buffer.append("\n    public void update" + getMethodExtension() + "(" + bo.getName() + "DataBean bean) throws Exception ;");
	}

	/**
	 * save is declared only on root objects, and not at all when the model updates automatically.
	 */
	private void createPublicSaveMethod(BO bo, StringBuffer buffer) {
		if (bo.getParentObject() != null) {
			return;
		}

		if (model.isAutoUpdate()) {
			return;
		}
		buffer.append("\n    public void save" + getMethodExtension() + "() throws Exception ;");
	}

	private String firstUpperCase(String txt) {
		return StringHelper.firstPositionToUpperCase(txt);
	}

	/**
	 * Every generated relation, query, delete and save method name appends this value, so it
	 * controls one shared suffix. Because it returns an empty string, those names get no suffix.
	 */
	private String getMethodExtension() {
		return "";
	}
}
