/*
 * Writes the Java source of a business object's persistence implementation class,
 * <PublicType>_Impl in the impl subpackage, by appending generated text to one StringBuffer and
 * handing it to writeSource. createClass fixes the member order and calls one private create or
 * append helper per member group; each helper reads the model's BO, Field and Relation metadata
 * and brackets its text with genBegin/genEnd or entryPoint markers. Two output styles exist: with
 * model.styleIsVegasXDE() the class extends the public class, reaches fields through an
 * AttributeAccessor and suffixes methods with _Impl; otherwise it implements the BO interface and
 * carries a DBData dbd. The emitted methods cooperate through shared state flags such as stored,
 * dirty, deleted, holdUpdate and underConstruction, and through a database image used for
 * optimistic locking.
 */
package nl.quarara.jsql;

import java.io.File;

import nl.quarara.jeelog.Log;

import org.w3c.dom.Document;

public class SQL_BO_Implementation_Generator extends SQLGenerator implements SQL_BO_ClassGenerator {
    /**
     * The three constructors accept the model as a built Model, a DOM Document or a file, and each
     * hands it with the target folder to SQLGenerator; createClass then reads it through the
     * inherited model field.
     */
    public SQL_BO_Implementation_Generator(Model model,File targetfolder){
        super(model,targetfolder);
    }
    public SQL_BO_Implementation_Generator(Document model,File targetfolder){
        super(model,targetfolder);
    }
    public SQL_BO_Implementation_Generator(File modelfile,File targetfolder){
        super(modelfile,targetfolder);
    }

    /**
     * Builds one complete _Impl source for bo. The target path is the package folder of the
     * implementation class name plus .java; init receives that file before any section is
     * appended, and writeSource gets the same file with the full buffer at the end. The order of
     * the calls below is the order of members in the output, so moving a call moves the member;
     * the last entry point's end text is the class's closing brace.
     */
    public void createClass(BO bo){
        StringBuffer buffer = new StringBuffer(64000);
        File sourceFile = new File(getPackageFolder(bo.getFullyQualifiedClassName_Implementation()).getPath()+".java");
        init(sourceFile);
        buffer.append("package ");
        // An empty package yields plain "package impl;", any other yields "<package>.impl;".
        if (!bo.getPackage().equals("")) buffer.append(bo.getPackage()+".");
        buffer.append("impl;\n");
        createImportStatements(bo,buffer);
        buffer.append(entryPoint("/* start custom imports */","/* end custom imports */","import"));
        createClassStatement(bo,buffer);
        createVariableDeclarations(bo,buffer);
        buffer.append(entryPoint("    /* start custom declerations */","    /* end custom declerations */","declarations"));
        createProtectedConstructors(bo,buffer);
        Field[] fields = bo.getFields();
        for (int i = 0; i < fields.length;i++){
            // The trim helper is emitted at most once, and only when some field trims on read or
            // write, because only those fields' generated getters and setters call trim(...); the
            // break stops a second copy for a second trimming field.
            if (fields[i].trimAfterRead || fields[i].trimBeforeWrite){
                createTrimMethod(bo,buffer);
                break;
            }
        }
        // Each creator is an Object[] of Field and ConstructorArgument entries;
        // createCustumConstructor itself skips creators whose signature another generated
        // constructor already has.
        Object[][] arg = bo.getCreators();
        for (int x = 0 ; x < arg.length;x++){
            createCustumConstructor(bo,arg[x],buffer);
        }
        createGetConnectionProviderMethod(bo,buffer);
        createGetPrimaryKeyMethod(bo,buffer);
        createGetterMethods(bo,buffer);
        create_Refering_ManyToOne_Relation_GetterMethods(bo,buffer);
        create_Refering_ManyToMany_Relation_GetterMethods(bo,buffer);
        create_Owning_OneToOne_Relation_GetterMethods(bo,buffer);
        create_Owning_OneToMany_Relation_GetterMethods(bo,buffer);
        createBackWardReferences(bo,buffer);
        create_Owning_Relation_DetachMethods(bo,buffer);
        createSetterMethods(bo,buffer);
        create_Refering_ManyToOne_Relation_SetterMethods(bo,buffer);
        create_Refering_ManyToMany_Relation_SetterMethods(bo,buffer);
        create_Owning_OneToMany_Relation_SetterMethods(bo,buffer);
        create_Owning_OneToOne_Relation_SetterMethods(bo,buffer);
        create_Owning_OneToMany_Relation_RemoveMethods(bo,buffer);
        create_Owning_OneToOne_Relation_RemoveMethods(bo,buffer);
        create_Refering_ManyToMany_Relation_RemoveMethods(bo,buffer);
        createInitializeMethod(bo,buffer);
        createUpdateDBImageMethod(bo,buffer);
        createAutoUpdateMethod(bo,buffer);
        createAssureStorageMethod(bo,buffer);
        createDeleteMethod(bo,buffer);

        createRefreshDataMethod(bo,buffer);

        createHashCodeMethod(bo,buffer);
        createAddToBOSMethods(bo,buffer);
        createGetDataBeanMethod(bo,buffer);
        createEqualsMethod(bo,buffer);
        createPublicUpdateMethod(bo,buffer);
        createPublicSetMethod(bo,buffer);
        createSaveMethod(bo,buffer);
        createInternalUpdateMethod(bo,buffer);
        createInternalInsertMethod(bo,buffer);
        createPreSetMethod(bo,buffer);
        createValidatePoviderMethod(bo,buffer);
        createUpdateTransactionImageMethod(bo,buffer);
        createRollbackMethod(bo,buffer);
        createCommitMethod(bo,buffer);
        createGetPersistenceMetaDataMethod(bo,buffer);
        // These members, and the state fields they read, are declared only in the topmost class of
        // a non-VegasXDE hierarchy (see createVariableDeclarations), so a subclass impl inherits
        // them from its parent impl instead of redeclaring them; in VegasXDE style every impl gets
        // them.
        if (model.styleIsVegasXDE()|| bo.getParentObject()==null){
            createIsDeletedMethod(bo,buffer);
            createGetDBIdMethod(bo,buffer);
            createGetDBDataMethod(bo,buffer);
            createDeferUpdateMethod(bo,buffer);
            createRelationalCachingMethods(bo,buffer);
        }
        // The nested DBImage and TransactionImage classes come after every method that refers to
        // them, just before the custom-methods entry point.
        createInternalDBImageClass(bo,buffer);
        createInternalTransactionImageClass(bo,buffer);
        buffer.append(entryPoint("  //Custom methods","}","methods"));
        writeSource(sourceFile,buffer);
    }

    /**
     * The emitted trim passes null through, so a getter with trimAfterRead returns null for a null
     * value instead of failing.
     */
    private void createTrimMethod(BO bo,StringBuffer buffer){
        buffer.append("    private String trim(String in){\n");
        buffer.append("        return in==null?in:in.trim();\n");
        buffer.append("    }\n");
    }

    /**
     * VegasXDE classes have no dbd field, so the empty string makes the call
     * DBPersistenceManager.getConnectionProvider() with no argument; otherwise the object's own
     * DBData selects the provider.
     */
    private void createGetConnectionProviderMethod(BO bo,StringBuffer buffer){
        boolean xde = model.styleIsVegasXDE();
        String dbd = xde?"":"dbd";
        buffer.append("    protected ConnectionProvider getConnectionProvider() throws Exception{\n");
        buffer.append("        return DBPersistenceManager.getConnectionProvider("+dbd+");\n");
        buffer.append("    }\n");
    }

    /**
     * VegasXDE: "<PublicType>_Impl extends <public class> implements BusinessObject_Impl,
     * DBTransactionListener". Otherwise the superclass is the parent BO's implementation when a
     * parent exists, else the configured extends clause when it is not blank, else none; the class
     * then implements the BO interface named by bo.getName() as well as the two framework
     * interfaces. An abstract BO yields an abstract class.
     */
    private void createClassStatement(BO bo,StringBuffer buffer){
        buffer.append(genBegin());
        buffer.append("\n");
        if (bo.isAbstract()) buffer.append("public abstract"); else buffer.append("public");
        buffer.append(" class ");
        buffer.append(bo.getPublicType());
        buffer.append("_Impl ");
        if (model.styleIsVegasXDE()){
            buffer.append(" extends ");
            buffer.append(bo.getFullyQualifiedClassName());
            buffer.append(" implements BusinessObject_Impl, DBTransactionListener ");
        } else {
            BO parent = bo.getParentObject();
            if (parent != null){
                buffer.append(" extends "+parent.getFullyQualifiedClassName_Implementation());
            } else
            if (!bo.getExtends().trim().equals("")){
                buffer.append(" extends "+ bo.getExtends());
            }
            buffer.append(" implements "+bo.getName()+", BusinessObject_Impl, DBTransactionListener");
        }
        buffer.append("{\n");
        buffer.append(genEnd());
    }
    /**
     * Imports the BO's own package with a wildcard, then the BO's configured import text verbatim,
     * then four packages derived from model.getJSQLPackage() and a fixed JDK and DOM list used by
     * the other generated members (SQL types, collections, logging, DOM nodes). The custom-imports
     * entry point follows this block in createClass.
     */
    private void createImportStatements(BO bo,StringBuffer buffer){
        buffer.append(genBegin());
        StringBuffer b = buffer;
        b.append("import "+ bo.getPackage()+".*;\n");
        b.append(bo.getImports());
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
        b.append("import java.io.Serializable;\n");
        b.append("import java.math.*;\n");
        b.append("import java.sql.SQLException;\n");
        b.append("import java.sql.ResultSet;\n");
        b.append("import java.sql.PreparedStatement;\n");
        b.append("import java.sql.Time;\n");
        b.append("import java.sql.Timestamp;\n");
        b.append("import java.util.Date;\n");
        b.append("import java.util.Set;\n");
        b.append("import java.util.HashMap;\n");
        b.append("import java.util.HashSet;\n");
        b.append("import java.util.Iterator;\n");
        b.append("import java.util.Collection;\n");
        b.append("import java.util.ArrayList;\n");
        b.append("import java.util.Enumeration;\n");
        b.append("import java.util.ListIterator;\n");
        b.append("import java.util.logging.*;\n\n");
        b.append("import org.w3c.dom.Document;\n");
        b.append("import org.w3c.dom.DocumentFragment;\n");
        b.append("import org.w3c.dom.DOMImplementation;\n");
        b.append("import org.w3c.dom.Element;\n");
        b.append("import org.w3c.dom.Node;\n");
        b.append(genEnd());
    }
    /**
     * Declares the static per-class members (logger, APPLICATION, the metadata singleton pmd and a
     * class-free generalAccessor), the lifecycle flags, the two images, one protected field per
     * persisted column and one transient holder per refering many-to-one relation.
     */
    private void createVariableDeclarations(BO bo,StringBuffer buffer){
        boolean xde = model.styleIsVegasXDE();
        buffer.append(genBegin());
        buffer.append("    private static Logger log = Logger.getLogger("+bo.getName()+"_Impl.class.getName());\n\n");
        buffer.append("    private final static String APPLICATION =\""+model.getApplicationName()+"\";\n");
        buffer.append("    private final static PersistenceMetaData pmd = PersistenceMetaData"+bo.getName()+".getInstance();\n");
        buffer.append("    private final static AttributeAccessor generalAccessor = new AttributeAccessor();\n");
        // The flags and shared settings exist once per hierarchy: in non-VegasXDE style only when
        // bo has no parent. hashCode caches the result of hashCode(); relationalCache is
        // transient, so cached related objects are not serialized with the object.
        if (xde|| bo.getParentObject()==null){
            buffer.append("    protected final static boolean verbose = log.isLoggable(Level.FINE);\n");
            buffer.append("    protected final static DOMImplementation domImplementation = DBConfig.getDOMImplementation();\n");
            // autoUpdate is fixed at generation time from the model, while verbose, cacheRelations
            // and deferUpdates are read when the generated class is loaded.
            buffer.append("    protected final static boolean autoUpdate = "+model.isAutoUpdate()+";\n");
            buffer.append("    protected final static boolean cacheRelations = DBConfig.getCacheObjectRelations();\n");
            buffer.append("    protected final static boolean deferUpdates = DBConfig.getDeferUpdates();\n");

            buffer.append("    protected boolean updateDefered;\n");
            buffer.append("    protected boolean holdUpdate;\n");
            buffer.append("    protected boolean dirty;\n");
            buffer.append("    protected boolean stored;\n");
            buffer.append("    protected boolean deleted;\n");
            buffer.append("    protected boolean underConstruction;\n");
            buffer.append("    protected boolean participatingInTransaction;\n");
            buffer.append("    protected int hashCode;\n");
            buffer.append("    protected transient java.util.HashMap relationalCache;\n");
        }
        // Without auto update, save() flushes these two sets before and after writing this object;
        // the addTo...BOs methods create them on first use.
        if (!model.isAutoUpdate()){
            buffer.append("    private Set preUpdateBOs;\n");
            buffer.append("    private Set postUpdateBOs;\n");
        }
        buffer.append("    private TransactionImage transactionImage;\n");
        buffer.append("    private DBImage currentDBImage;\n");

        // dbd lives only in the top non-VegasXDE class; subclass constructors hand their DBData up
        // through super(_dbd).
        if (!xde&& bo.getParentObject()==null){
            buffer.append("    protected DBData dbd;\n");
        }
        // The VegasXDE accessor is bound to the impl class and is used for reflective reads and
        // writes of field values by name.
        if (xde){
            buffer.append("    private static AttributeAccessor accessor = new AttributeAccessor("+bo.getFullyQualifiedClassName_Implementation()+".class);\n");
        }
        Field[] fields;
        // VegasXDE style declares every field unless omitDeclarationForXDEStyle is set on it; the
        // other style declares only the fields not inherited from the parent BO, since the parent
        // impl declares those.
        if (model.styleIsVegasXDE()){
            fields = bo.getFields();
        } else {
            fields = bo.getNonInherencedFields();
        }
        buffer.append("\n //  instance variable declarations\n\n");
        FieldWrapper[] fws = FieldWrapper.getFieldWrapperArray(fields);
        for (int x = 0; x < fws.length;x++){
            if (!model.styleIsVegasXDE() || !fws[x].getSourceField().omitDeclarationForXDEStyle){
                buffer.append("    protected ");
                // A Date field is declared as java.sql.Date; setters, updateDBImage and the
                // dependent-object code convert incoming java.util.Date values to that type.
                if (fws[x].getSourceField().javaType.equals("Date")) buffer.append("java.sql.");
                buffer.append(fws[x].getSourceField().javaType);
                buffer.append(" ");
                buffer.append(fws[x].getBOJavaFieldName());
                buffer.append(";\n");
            }
        }
        buffer.append("\n");
        // Each refering many-to-one relation gets a transient holder "transient<Name>", filled by
        // the relation's setter; save() in manual-update mode saves that object before writing
        // this one.
        Relation[] manyToOne = bo.getRelationsWithMultiplicity("Many to one", model.styleIsVegasXDE());
        for(int x=0; x < manyToOne.length; x++) {
            if(manyToOne[x] instanceof ReferingRelation){
                String className = manyToOne[x].getToBusinessObject().getFullyQualifiedClassName();
                String name = manyToOne[x].getName();
                buffer.append("    protected transient "+ className +" transient"+firstToUpperCase(name)+";\n");
            }
        }
        buffer.append(genEnd());
    }
    /**
     * Sets fields that declare an initial value. In VegasXDE style only class-name fields are set
     * here. Every constructor and loadData call this first, so values from a ResultSet or from
     * constructor arguments overwrite these defaults.
     */
    private void createInitializeMethod(BO bo,StringBuffer buffer){
        buffer.append(genBegin());
        buffer.append("    private void initializeTheImplementationClass() throws Exception {\n");
        FieldWrapper[] fws = bo.getBOFieldWrapperArray();
        for (int x = 0; x < fws.length;x++){
            if(fws[x].getSourceField().initialise && (!model.styleIsVegasXDE() || fws[x].getSourceField().isClassNameField())){
                // A class-name field gets the string form of the hashCode of this BO's fully
                // qualified class name; loadData checks rows against the same string.
                if (fws[x].getSourceField().isClassNameField()){
                    ClassNameField classNameField = (ClassNameField)fws[x].getSourceField();
                    appendInitialiseClassNameField(classNameField,bo,buffer);
                } else {
                    buffer.append("      "+fws[x].getBOJavaFieldName()+" = ");
                    buffer.append(fws[x].getSourceField().appendInitialValue());
                    buffer.append(";\n");
                }
            }
        }
        buffer.append("    }\n");
        buffer.append(genEnd());
    }
    /**
     * Emits updateDBImage(), which copies every update-selection field into currentDBImage,
     * creating it on first use, and then calls updateTransactionImage. The image keeps the values
     * the row had at the last read or write; update() puts them into its WHERE clause for the
     * optimistic check.
     */
    private void createUpdateDBImageMethod(BO bo,StringBuffer buffer){
        FieldWrapper[] fws = bo.getUpdateSelectionFieldWrapperArray();
        buffer.append(genBegin());
        buffer.append("    protected void updateDBImage() throws Exception{\n");
        buffer.append("      if (currentDBImage == null)\n");
        buffer.append("          currentDBImage = new DBImage();\n");
        for (int x = 0; x < fws.length; x++){
            String jFieldName = fws[x].getBOJavaFieldName();
            String jType = fws[x].getSourceField().javaType;
            // In VegasXDE style values are read reflectively by name; class-name and objId keys go
            // through their getters, which the getter generator makes fill in an empty value
            // first.
            if (model.styleIsVegasXDE()){
                Field sourceField = fws[x].getSourceField();
                if (sourceField.isClassNameField()||sourceField.isObjIdKeyField()){
                    buffer.append("        currentDBImage."+jFieldName+" = "+sourceField.getGetMethodName(model.styleIsVegasXDE())+"();\n");
                } else
                if (!fws[x].getSourceField().isPrimitiveJavaType){
                     // A java.util.Date is copied into a new java.sql.Date with the same
                     // millisecond value, matching the image field's declared type; null stays
                     // null.
                     if ("Date".equals(jType)){
                        buffer.append("        java.util.Date _"+jFieldName+" = (java.util.Date)accessor.getObjectAttribute(this,\""+jFieldName+"\");\n");
                        buffer.append("        currentDBImage."+jFieldName+" = _"+jFieldName+" == null?null:new java.sql.Date(_"+jFieldName+".getTime());\n");
                    } else {
                        buffer.append("        currentDBImage."+jFieldName+" = ("+jType+")accessor.getObjectAttribute(this,\""+jFieldName+"\");\n");
                    }
                } else {
                    // Primitive fields use the typed accessor method; an int field, for example,
                    // becomes accessor.getIntAttribute(this,"<name>").
                    buffer.append("        currentDBImage."+jFieldName+" = accessor.get"+firstToUpperCase(jType)+"Attribute(this,\""+jFieldName+"\");\n");
                }
            } else {
                buffer.append("        currentDBImage."+jFieldName+" = "+jFieldName+";\n");
            }
        }
        buffer.append("      updateTransactionImage();\n");
        buffer.append("    }\n\n");
        buffer.append(genEnd());
    }
    /**
     * No method is emitted when the BO has no key besides the class-name field. A single key
     * returns its getter's value, boxed through wrapPrimitive when primitive; several keys fill a
     * new <PublicType>PK through its setters in key order. The class-name field is never part of
     * the returned key.
     */
    private void createGetPrimaryKeyMethod(BO bo,StringBuffer buffer){
        Field[] keyfieldsWCNF = bo.getKeyFieldsWithoutClassNameField();
        if(keyfieldsWCNF.length > 0) {
            buffer.append(genBegin());
            buffer.append("    public Object getPrimaryKey () throws Exception {\n");
            if (keyfieldsWCNF.length == 1){
                buffer.append("       return ");
                String getter = keyfieldsWCNF[0].getGetMethodName(model.styleIsVegasXDE())+"()";
                if (keyfieldsWCNF[0].isPrimitiveJavaType){
                    buffer.append(keyfieldsWCNF[0].wrapPrimitive(getter));
                } else {
                    buffer.append(getter);
                }
                buffer.append(";\n");
            } else {
                String pkClass = bo.getPublicType()+"PK";
                buffer.append("       "+pkClass+" key = new "+pkClass+"();\n");
                for (int i = 0; i < keyfieldsWCNF.length;i++){
                    buffer.append("       key."+keyfieldsWCNF[i].getSetMethodName()+"(");
                    buffer.append(keyfieldsWCNF[i].getGetMethodName(model.styleIsVegasXDE()));
                    buffer.append("());\n");
                }
                buffer.append("       return key;\n");

            }
            buffer.append("    }\n");
            buffer.append(genEnd());
        }
    }

    /**
     * Emits one public getter per field: all fields in VegasXDE style, otherwise only this BO's
     * own fields. Each body is split into generated blocks and entry points keyed
     * get.<field>_ppre, _pre and _post; the default text of the _pre entry point is the return
     * statement built below.
     */
    private void createGetterMethods(BO bo,StringBuffer buffer){
        boolean xde = model.styleIsVegasXDE();
        Field[] bof;
        if (xde)bof = bo.getFields();
        else bof = bo.getNonInherencedFields();
        for(int x = 0; x < bof.length; x++) {
            buffer.append(genBegin());
            buffer.append("    public ");
            buffer.append(bof[x].getJavaType());
            buffer.append(" ");
            buffer.append(bof[x].getGetMethodName(model.styleIsVegasXDE()));
            buffer.append("()throws Exception { \n");
            // A VegasXDE class-name or objId key is filled in on first read, so it has a value
            // even when no constructor set it.
            if (xde && bof[x].isClassNameField()){
                appendInitialiseClassNameField(bof[x],bo,buffer);
            }
            if (xde && bof[x].isObjIdKeyField()){
                appendInitialiseObjIdField(bof[x],bo,buffer);
            }
            // Reading a primary key first calls assureStorage, so an unstored object is saved
            // (under the conditions autoUpdate checks) before its key is handed out.
            if (bof[x].isPrimaryKeyField()) {
                buffer.append("       assureStorage();\n");
            }
            if (bof[x] instanceof DependentObjectField){
                buffer.append(genEnd());
                buffer.append(entryPoint("      //Custom code","","get."+bof[x].javaFieldName+"_ppre"));
                // The rebuilt local has the same name as the field, so the return statement built
                // below returns the local rather than the field.
                constructDependent(buffer,bof[x]);
            } else
            if (bof[x].isObjectField()){
                buffer.append(genEnd());
                buffer.append(entryPoint("      //Custom code","","get."+bof[x].javaFieldName+"_ppre"));
                buffer.append("      "+bof[x].getClassName()+" obj = null;\n");
                buffer.append("\t     if ("+bof[x].javaFieldName+" != null && "+bof[x].javaFieldName+".length > 0){\n");
                buffer.append("\t        java.io.ByteArrayInputStream bis = new java.io.ByteArrayInputStream("+bof[x].javaFieldName+");\n");
                buffer.append("\t        java.io.ObjectInputStream in = new java.io.ObjectInputStream(bis);\n");
                buffer.append("\t        obj = ("+bof[x].getClassName()+")in.readObject();\n");
                buffer.append("\t        in.close();\n");
                buffer.append("      }\n");
            } else
            if (bof[x].javaType.equals("Date")){
                buffer.append(genEnd());
                buffer.append(entryPoint("      //Custom code","","get."+bof[x].javaFieldName+"_ppre"));
                if (model.styleIsVegasXDE()){
                    buffer.append("        Date _"+bof[x].javaFieldName+" = (Date)accessor.getObjectAttribute(this,\""+bof[x].javaFieldName+"\");\n");
                    buffer.append("        Date obj = _"+bof[x].javaFieldName+" == null?null:new Date( _"+bof[x].javaFieldName+".getTime());\n");
                } else {
                    buffer.append("        Date obj = "+bof[x].javaFieldName+" == null?null:new Date("+bof[x].javaFieldName+".getTime());\n");
                }
            }else
            if (bof[x].scramble()){
                buffer.append(genEnd());
                buffer.append(entryPoint("      //Custom code","","get."+bof[x].javaFieldName+"_ppre"));
                if (model.styleIsVegasXDE()){
                    buffer.append("        String _"+bof[x].javaFieldName+" = (String)accessor.getObjectAttribute(this,\""+bof[x].javaFieldName+"\");\n");
                    buffer.append("        String obj = _"+bof[x].javaFieldName+" == null?null:nl.quarara.util.Scrambler.unscramble( _"+bof[x].javaFieldName+");\n");
                } else {
                    buffer.append("        String obj = "+bof[x].javaFieldName+" == null?null:nl.quarara.util.Scrambler.unscramble("+bof[x].javaFieldName+");\n");
                }
            }
            buffer.append(genEnd());
            boolean trim = bof[x].trimAfterRead;
            StringBuffer codeFragment = new StringBuffer("      return ");
            if (trim) codeFragment.append("trim(");
            // Kinds that built a local obj above return it; other VegasXDE fields read through the
            // accessor (the typed method for primitives); every remaining case returns the field.
            // With trimAfterRead the expression is wrapped in trim(...). Example: an untrimmed int
            // field count in non-VegasXDE style gives "      return count;".
            if (bof[x].isObjectField()||bof[x].javaType.equals("Date")||bof[x].scramble()){
                codeFragment.append("obj");
            } else
            if (model.styleIsVegasXDE() && !(bof[x] instanceof DependentObjectField) && ! bof[x].isClassNameField() && !bof[x].isObjIdKeyField() ){
                if (!bof[x].isPrimitiveJavaType){
                    codeFragment.append("("+bof[x].javaType+")accessor.getObjectAttribute(this,\"");
                } else {
                    codeFragment.append("accessor.get"+firstToUpperCase(bof[x].javaType)+"Attribute(this,\"");
                }
                codeFragment.append(bof[x].javaFieldName);
                codeFragment.append("\")");
            } else {
                codeFragment.append(bof[x].javaFieldName);
            }
            if (trim) codeFragment.append(")");
            codeFragment.append(";");
            buffer.append(entryPoint("      //Custom code" ,codeFragment.toString(),"get."+bof[x].javaFieldName+"_pre"));
            buffer.append(entryPoint("      //Custom code","    }","get."+bof[x].javaFieldName+"_post"));
            buffer.append(genLine());
        }
    }
    /**
     * Rebuilds a dependent value object from the flattened columns held on the BO: a local is
     * created through ObjectInstanciator and each component is set by its field name through
     * generalAccessor. Date components are copied into a new Date and scrambled components are
     * unscrambled, undoing the conversions the setter applies.
     */
    private void constructDependent(StringBuffer buffer,Field field){
        DependentObject dependentObject = ((DependentObjectField)field).getDependentObject();
        Field[] dof = dependentObject.getFields();
        boolean nullable = dependentObject.isNullable();
        buffer.append(genBegin());
        buffer.append("      "+dependentObject.getPublicType());
        buffer.append(" "+field.javaFieldName+";\n");
        // For a nullable dependent object the local is null when every component column holds its
        // empty value: null for objects, false for booleans, 0 for other primitives. Example:
        // components street (String) and number (int) give "if ( <street column> == null  &&
        // <number column> == 0){", and the object is built only in the else branch.
        if (nullable){
            buffer.append("      if ( ");
            for (int y= 0;y<dof.length;y++){
                if (y > 0)buffer.append(" && ");
                buffer.append(BO.getJavaFieldName(field,dof[y]));
                if (dof[y].isPrimitiveJavaType) buffer.append(" == "+(dof[y].javaType.equals("boolean")?"false":"0"));
                else buffer.append(" == null ");
            }
            buffer.append("){\n");
            buffer.append("          ");
            buffer.append(field.javaFieldName);
            buffer.append(" = null;\n");
            buffer.append("      } else {\n");
        }
        if (nullable)buffer.append("   ");
        buffer.append("       ");
        buffer.append(field.javaFieldName);
        buffer.append(" = ("+dependentObject.getPublicType()+") ObjectInstanciator.createInstance("+dependentObject.getPublicType()+".class);\n");
        for (int y= 0;y<dof.length;y++){
            if (nullable)buffer.append("   ");
            buffer.append("       generalAccessor.setAttribute("+field.javaFieldName+", \""+dof[y].fieldName+"\",");
            if (dof[y].javaType.equals("Date")){
               buffer.append("new Date("+BO.getJavaFieldName(field,dof[y])+".getTime())");
            } else if (dof[y].scramble()){
               buffer.append("nl.quarara.util.Scrambler.unscramble("+BO.getJavaFieldName(field,dof[y])+")");
            } else {
               buffer.append(BO.getJavaFieldName(field,dof[y]));
            }
            buffer.append(");\n");
        }
        if (nullable) buffer.append("      }\n");
    }
    /**
     * Emits one setter per field except objId keys, which only constructors and getters assign. In
     * VegasXDE style setters are protected except for foreign-key fields; otherwise all are
     * public. The body normalises a String argument, returns early when the value is unchanged,
     * calls preSet, stores the value converted for its kind and ends with autoUpdate.
     */
    private void createSetterMethods(BO bo,StringBuffer buffer){
        boolean xde = model.styleIsVegasXDE();
        Field[] fields =( xde ? bo.getFields():bo.getNonInherencedFields());
        for (int x = 0; x < fields.length;x++){
            if (fields[x].isObjIdKeyField())continue;
            String visibility = (xde && !(fields[x] instanceof ForeignKeyField)?"protected":"public");
            String methodName = fields[x].getSetMethodName(xde);
            String fieldType = fields[x].getJavaType();
            String fieldName  = fields[x].javaFieldName;
            String argumentName = "_"+fieldName;
            buffer.append(genBegin());
            buffer.append("    "+visibility+" void "+methodName+"("+fieldType+" "+argumentName+" ) throws Exception {\n\n");
            String a = argumentName;
            String b = fields[x].getGetMethodName(xde)+"()";
            // Normalisation happens before the equality test, so a value that differs only by
            // surrounding spaces or by case counts as unchanged.
            if ("String".equals(fields[x].javaType)){
                boolean trim = fields[x].trimBeforeWrite;
                if (trim){
                    buffer.append("      if ("+a+" !=  null)\n");
                    buffer.append("         "+a+" = "+a+".trim();\n");
                }
                // numbersOnly left-pads to the declared length with spaces. Example: length 5 and
                // "42" give "     ".substring(2) + "42", i.e. three spaces then 42. Without
                // trimBeforeWrite the value is trimmed inside this branch first, so only
                // significant characters are counted. numbersOnly takes precedence over the case
                // setting.
                if (fields[x].numbersOnly){
                    buffer.append("      if ("+a+" !=  null && "+a+".length() != "+fields[x].length+"){\n");
                    if (!trim)buffer.append("         "+a+" = "+a+".trim();\n");
                    buffer.append("         "+a+" = \""); for (int i = 0; i < fields[x].length;i++)buffer.append(" ");
                    buffer.append("\".substring("+a+".length()) + "+a+";\n");
                    buffer.append("      }\n");
                } else
                if ("upper".equals(fields[x]._case)){
                    buffer.append("      if ("+a+" !=  null)\n");
                    buffer.append("         "+a+" = "+a+".toUpperCase();\n");
                } else
                if ("lower".equals(fields[x]._case)){
                    buffer.append("      if ("+a+" !=  null)\n");
                    buffer.append("         "+a+" = "+a+".toLowerCase();\n");
                }

            }
            // An unchanged value returns before preSet, so the object is not marked dirty and
            // nothing is saved. A field with an initial value never stays null: null is replaced
            // by that value before the comparison; the literal of a scrambled field is scrambled
            // already and is scrambled again on assignment, so it is unscrambled here.
            if (fields[x].isPrimitiveJavaType){
                buffer.append("      if ("+a+" == "+b+")\n");
            } else if (!(fields[x]instanceof DependentObjectField) && fields[x].initialise){
                buffer.append("      if ("+a+" == null)\n");
                buffer.append("          "+a+" = "+(fields[x].scramble ? "nl.quarara.util.Scrambler.unscramble("+fields[x].appendInitialValue()+")" : fields[x].appendInitialValue())+";\n");
                buffer.append("      if ("+a+".equals("+b+"))\n");
            } else {
                buffer.append("      if ((" + a + " == null ? " + b + " == null : " + a + ".equals(" + b + ")))\n");
            }
            buffer.append("         return;\n");
            buffer.append("      preSet();\n");
            buffer.append(genEnd());
            // A dependent object is flattened into its component columns; its _pre entry point
            // comes before the generated assignments instead of replacing them.
            if (fields[x] instanceof DependentObjectField){
                buffer.append(entryPoint("      //Custom code","","set."+fields[x].javaFieldName+"_pre"));
                DependentObject dependentObject = ((DependentObjectField)fields[x]).getDependentObject();
                Field[] dof = dependentObject.getFields();
                boolean nullable = dependentObject.isNullable();
                buffer.append(genBegin());
                // Assigning null to a nullable dependent object resets every component column to
                // null, false or 0, the same values constructDependent reads back as "no object".
                if (nullable){
                    buffer.append("      if ( _");
                    buffer.append(fields[x].javaFieldName);
                    buffer.append(" == null){\n");
                    for (int y= 0;y<dof.length;y++){
                        buffer.append("        ");
                        buffer.append(BO.getJavaFieldName(fields[x],dof[y]));
                        if (dof[y].isPrimitiveJavaType) buffer.append(" = "+(dof[y].javaType.equals("boolean")?"false":"0")+";\n");
                        else buffer.append(" = null ;\n");
                    }
                    buffer.append("      } else {\n");
                }
                // Each component is read from the argument by name through generalAccessor;
                // primitive components are cast to their wrapper class and unboxed with
                // <type>Value(), e.g. intValue() for an int.
                for (int y= 0;y<dof.length;y++){
                    String object = "generalAccessor.getObjectAttribute( _"+fields[x].javaFieldName+", \""+dof[y].fieldName+"\")";
                    String value = null;
                    if (dof[y].isPrimitiveJavaType){
                        value = "(("+dof[y].getWrapperClassForPrimitive()+")"+object+")."+dof[y].javaType+"Value()";

                    } else {
                        value = "("+dof[y].javaType+")"+object;
                    }
                    if (nullable) buffer.append("   ");
                    buffer.append("      ");
                    buffer.append(BO.getJavaFieldName(fields[x],dof[y]));
                    buffer.append(" = ");
                    // Date components are stored as java.sql.Date and scrambled components are
                    // scrambled, mirroring the conversions constructDependent undoes on read.
                    if (dof[y].javaType.equals("Date")){
                        buffer.append(" new java.sql.Date(("+value+").getTime())");
                    } else if (dof[y].scramble()){
                        buffer.append(" nl.quarara.util.Scrambler.scramble("+value+")");
                    } else {
                        buffer.append(value);
                    }
                    buffer.append(";\n");
                }
                if (nullable) buffer.append("      }\n");
                buffer.append(genEnd());
            } else if (fields[x].isObjectField()){
                appendSetObjectField(buffer,fields[x],"_"+fields[x].javaFieldName);
            } else {
                // For plain fields the stored expression turns a Date into java.sql.Date and
                // scrambles a scrambled string, passing null through; VegasXDE writes through
                // accessor.setAttribute, the other style assigns the field. The result is the
                // default text of entry point set.<field>_pre.
                String fragment_a;
                if (fields[x].javaType.equals("Date")){
                    fragment_a = " _"+fields[x].javaFieldName+" == null?null: new java.sql.Date( _"+fields[x].javaFieldName+".getTime())";
                } else if (fields[x].scramble()){
                    fragment_a = " _"+fields[x].javaFieldName+" == null?null:nl.quarara.util.Scrambler.scramble( _"+fields[x].javaFieldName+")";
                } else {
                    fragment_a = " _"+fields[x].javaFieldName;
                }
                if (xde){
                    fragment_a = "      accessor.setAttribute(this, \""+fields[x].javaFieldName+"\", "+fragment_a+");";
                } else {
                    fragment_a = "      "+fields[x].javaFieldName+" = "+fragment_a+";";

                }
                buffer.append(entryPoint("      //Custom code",fragment_a,"set."+fields[x].javaFieldName+"_pre"));
            }
            buffer.append(genBegin());
            // autoUpdate runs after the assignment, so a save it triggers writes the new value.
            buffer.append("      autoUpdate();\n\n");
            buffer.append("    }");
            buffer.append(genEnd());
        }
    }
    /**
     * Emits serialization of the argument into the byte[] field through an ObjectOutputStream; a
     * null argument clears the field. Non-object fields are refused at generation time.
     */
    private void appendSetObjectField(StringBuffer buffer, Field objectField,String objectFieldIdentifier){
        if (!objectField.isObjectField())
            throw new IllegalArgumentException("Field is not an OjbectField");
        buffer.append("         if ( "+objectFieldIdentifier+" == null){\n");
        buffer.append("            "+objectField.javaFieldName+" = null;\n");
        buffer.append("         } else {\n");
        buffer.append("            java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();\n");
        buffer.append("            java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bos);\n");
        buffer.append("            out.writeObject( "+objectFieldIdentifier+");\n");
        buffer.append("            out.flush();\n");
        buffer.append("            out.close();\n");
        buffer.append("         "+objectField.javaFieldName+" = bos.toByteArray();\n");
        buffer.append("         }\n");
    }
    /**
     * For each owning relation that targets bo, emits a getter that returns the owner, found
     * through the owner's manager by this object's foreign key values and cached under the
     * relation's backward-reference name. It also gathers the body of ownedByBusinessObject, then
     * emits referenced-by query methods and referencedByBusinessObjects for the refering relations
     * selected for bo.
     */
    private void createBackWardReferences(BO bo,StringBuffer buffer){
        Relation[] owningRelations = bo.getTargetingRelationsByType(OwningRelation.class, model.styleIsVegasXDE());
        boolean xde = model.styleIsVegasXDE();
        String dbd = xde?"":"dbd";
        StringBuffer ownendByObjectBuffer = new StringBuffer();
        for(int x=0; x < owningRelations.length; x++) {
            OwningRelation owningRelation  = (OwningRelation)owningRelations[x];
            // ownedByBusinessObject tries the owner getters in relation order and returns the
            // first non-null owner, or null when none is found.
            ownendByObjectBuffer.append("       if ((owningBusinessObject=");
            ownendByObjectBuffer.append(owningRelation.getBackwardReferenceMethodName()+(xde?"_Impl":"")+"()");
            ownendByObjectBuffer.append(") != null)\n");
            ownendByObjectBuffer.append("           return owningBusinessObject;\n");
            BO owningBO = owningRelation.getFromBusinessObject();
            String owningClss = owningBO.getFullyQualifiedClassName();
            String owningMngrImpl = owningBO.getFullyQualifiedClassName_Manager_Implementation();
            String owningMngrInst = owningMngrImpl+".getInstance("+dbd+")";
            String owningMngrImplInst = "("+owningMngrImpl+")"+owningMngrInst;
            buffer.append(genBegin());
            buffer.append("    "+(xde?"protected ":"public ")+owningClss+" ");
            buffer.append(owningRelation.getBackwardReferenceMethodName()+(xde?"_Impl":"")+"()");
            buffer.append(" throws Exception{\n");
            buffer.append("       if (isCachedRelation(\""+owningRelation.getBackwardReferenceVariableName()+"\"))\n");
            buffer.append("          return ("+owningClss+")getCachedRelationObject(\""+owningRelation.getBackwardReferenceVariableName()+"\");\n");
            BO toBO = owningRelation.getToBusinessObject();
            ForeignKeyField[] relKeys = toBO.getForeignKeyFields(owningRelation,false);
            String key= null;
            // Composite foreign keys fill an <Owner>PK; a null part outside the primary key means
            // there is no owner, so the getter returns null before any lookup. A primitive target
            // key part is unwrapped when the foreign key field is an object.
            if (relKeys.length > 1){
                key = "primaryKey";
                buffer.append("\t\t"+ owningBO.getName() +"PK primaryKey = new "+ owningBO.getName() +"PK();\n");
                for (int y = 0; y<relKeys.length;y++){
                    ForeignKeyField relKey = relKeys[y];
                    String variable = relKey.getGetMethodName(model.styleIsVegasXDE())+"()";
                    Field targetPKField = relKey.getTargetPrimaryKeyField();
                    if (!relKey.isPrimaryKeyField())buffer.append("      if("+variable+" == null)\n        return null;\n");
                    buffer.append("      primaryKey.");
                    buffer.append(targetPKField.getSetMethodName());
                    buffer.append("(");
                    if (targetPKField.isPrimitiveJavaType&&!relKey.isPrimitiveJavaType){
                        buffer.append(targetPKField.unwrapPrimitive(variable));
                    } else {
                        buffer.append(variable);
                    }
                    buffer.append(");\n");
                }
            } else if (relKeys.length == 1) {
                key = relKeys[0].getGetMethodName(model.styleIsVegasXDE())+"()";
                if (relKeys[0].isPrimitiveJavaType && relKeys[0].isNumeric()){
                    buffer.append("      if("+key+" == 0)\n");
                } else {
                    buffer.append("      if("+key+" == null)\n");
                }
                buffer.append("        return null;\n");
            } else {
                throw new Error("Problem creating backward reference on "+bo.getName()+", no foreign keys f"+
                        "or "+owningBO.getName()+" found for owning relation "+owningRelation.getName()+
                        ". Possible causes "+owningBO.getName()+" definition has (1) empty PrimaryKey element, or "+
                        "(2) attribute abstract=true + forceNewTable=false and no subclasses defined!");
            }
            buffer.append("      try{\n");
            buffer.append("          return ("+owningClss+")addCachedRelationObject(\""+owningRelation.getBackwardReferenceVariableName()+"\",");
            buffer.append("("+owningMngrImplInst+").findByPrimaryKey("+key);
            // When the owner does not persist itself alone, findByPrimaryKey also receives the
            // value of the first foreign key whose target primary key field is a class-name field.
            if (!owningBO.persistsSolelyItself()){
                ForeignKeyField[] relKeysPlus = bo.getForeignKeyFields(owningRelation,true);
                for(int i = 0; i < relKeysPlus.length; i++) {
                    Field field = relKeysPlus[i].getTargetPrimaryKeyField();
                    if (field != null && field.isClassNameField()){
                        buffer.append(", "+relKeysPlus[i].getGetMethodName(model.styleIsVegasXDE())+"()");
                        break;
                    }
                }
            }
            buffer.append("));\n");
            // A FinderException maps to null; the found owner is cached, while a missing one is
            // not, so the next call queries again.
            buffer.append("      }catch(FinderException fe){\n");
            buffer.append("        return null;\n");
            buffer.append("      }\n");
            buffer.append("    }\n");
            buffer.append(genEnd());
        }
        if (owningRelations.length > 0){
            buffer.append(genBegin());
            buffer.append("\n    public BusinessObject ownedByBusinessObject() throws Exception{\n");
            buffer.append("       BusinessObject owningBusinessObject=null;\n");
            buffer.append(ownendByObjectBuffer);
            buffer.append("       return owningBusinessObject;\n");
            buffer.append("    }\n");
            buffer.append(genEnd());
        }
        // Many-to-many refering relations reuse the many-to-many query generator with
        // backwardReference=true; many-to-one ones get the referenced-by query methods.
        Relation[] referingRelations = model.getRelationSubset(null,bo,null, ReferingRelation.class);
        if (referingRelations.length > 0){
            buffer.append(genBegin());
            for(int x=0; x < referingRelations.length; x++) {
                ReferingRelation referingRelation  = (ReferingRelation)referingRelations[x];
                if ("Many to many".equals(referingRelation.getMultiplicity())){
                    appendRefering_ManyToMany_Relation_GetterMethods(referingRelation, buffer,true);
                } else if ("Many to one".equals(referingRelation.getMultiplicity())){
                    appendRefering_ManyToOne_Relation_ReferencedByMethods(referingRelation,buffer);
                }
            }
            buffer.append(genEnd());
        }
        if (referingRelations.length > 0){
            buffer.append(genBegin());
            // referencedByBusinessObjects concatenates, for each refering relation, the Collection
            // variant called with a null query, which the emitted methods replace with a fresh
            // unrestricted query.
            buffer.append("\n    public Collection referencedByBusinessObjects() throws Exception{\n");
            buffer.append("       ArrayList list = new ArrayList();\n");
            for(int x=0; x < referingRelations.length; x++) {
                ReferingRelation referingRelation  = (ReferingRelation)referingRelations[x];
                buffer.append("       list.addAll(");
                buffer.append(referingRelation.getBackwardReferenceMethodName()+"Collection"+(xde?"_Impl":"")+"(null)");
                buffer.append(");\n");
            }
            buffer.append("       return list;\n");
            buffer.append("\n    }\n");
        }
    }

    /**
     * Emits five query methods for a many-to-one relation, returning the first object, a
     * Collection, a Document, a DocumentFragment or an ArrayList of fragments from the referring
     * BO's manager. They share one block that builds a relation filter on the referring BO's
     * foreign key columns and binds named parameters from this object's key getters.
     */
    private void appendRefering_ManyToOne_Relation_ReferencedByMethods(ReferingRelation referingRelation,StringBuffer buffer){
       boolean xde = model.styleIsVegasXDE();
       String dbd = xde?"":"dbd";
       String accesibility;
       String methodExtension;
        if(xde){
            accesibility = "protected ";
            methodExtension = "_Impl";
        } else {
            accesibility = "public ";
            methodExtension = "";
        }
        BO fromBO       = referingRelation.getFromBusinessObject();
        StringBuffer logic  = new StringBuffer();
        StringBuffer xtraParameters  = new StringBuffer();
        ForeignKey foreingKey = fromBO.getForeignKey(referingRelation);
        ForeignKeyField[] fkfs = foreingKey.getInternalForeignKeyFields();
        // Each foreign key is matched to a named parameter of the same name; keys a and b give the
        // filter expression "a = ?a" +" AND "+ "b = ?b".
        for(int zz=0; zz < fkfs.length; zz++) {
            ForeignKeyField fkField = fkfs[zz];
            if (zz > 0) logic.append(" +\" AND \"+ ");
            logic.append("\""+fkField.javaFieldName+" = ?"+fkField.javaFieldName+"\"");
            String value = "this."+fkField.getTargetPrimaryKeyField().getGetMethodName(model.styleIsVegasXDE())+"()";
            xtraParameters.append("       queryImpl.setParameter(\""+fkField.javaFieldName+"\", "+value+");\n");
        }
        logic.insert(0,"       final String relationFilter = ");
        logic.append(";\n");
        // A null query is replaced by a fresh one from QueryFactory, so callers may pass null to
        // get all related objects.
        logic.append("       if (query == null)\n");
        logic.append("          query = QueryFactory.create();\n");
        logic.append("       QueryImplementation queryImpl = (QueryImplementation)query;\n");
        logic.append(xtraParameters.toString());
        logic.append("          queryImpl.setRelationFilter(relationFilter);\n");

        String commonLogic = logic.toString();
        String methodNameBase = referingRelation.getBackwardReferenceMethodName();
        String rboName = fromBO.getFullyQualifiedClassName();
        String referenceMngrImpl = fromBO.getFullyQualifiedClassName_Manager_Implementation()+".getInstance("+dbd+")";
        buffer.append("    "+accesibility+rboName+" "+methodNameBase+"Object"+methodExtension+"(Query query) throws Exception {\n");
        // An unstored object has no row to be referenced by, so each variant returns an empty
        // result (null, an empty list or an empty "data" document) without querying.
        buffer.append("       if(!stored)\n");
        buffer.append("          return null;\n");
        buffer.append(commonLogic);
        buffer.append("       return ("+rboName+")"+referenceMngrImpl+".getFirstObject(query);\n");
        buffer.append("    }\n\n");
        buffer.append("    "+accesibility+"Collection "+methodNameBase+"Collection"+methodExtension+"(Query query) throws Exception {\n");
        buffer.append("       if(!stored)\n");
        buffer.append("          return new ArrayList();\n");
        buffer.append(commonLogic);
        buffer.append("       return "+referenceMngrImpl+".getCollection(query);\n");
        buffer.append("    }\n\n");
        buffer.append("    "+accesibility+"Document "+methodNameBase+"Document"+methodExtension+"(Query query) throws Exception {\n");
        buffer.append("       if(!stored)\n");
        buffer.append("          return domImplementation.createDocument(\"\", \"data\", null);\n");
        buffer.append(commonLogic);
        buffer.append("       return "+referenceMngrImpl+".getDocument(query);\n");
        buffer.append("    }\n\n");
        buffer.append("    "+accesibility+"DocumentFragment "+methodNameBase+"DocumentFragment"+methodExtension+"(Query query) throws Exception {\n");
        buffer.append("       if(!stored)\n");
        buffer.append("          return domImplementation.createDocument(\"\", \"data\", null).createDocumentFragment();\n");
        buffer.append(commonLogic);
        buffer.append("       return "+referenceMngrImpl+".getDocumentFragment(query);\n");
        buffer.append("    }\n\n");
        buffer.append("    "+accesibility+"ArrayList "+methodNameBase+"DocumentFragmentArrayList"+methodExtension+"(Query query) throws Exception {\n");
        buffer.append("       if(!stored)\n");
        buffer.append("          return new ArrayList();\n");
        buffer.append(commonLogic);
        buffer.append("       return "+referenceMngrImpl+".getDocumentFragmentArrayList(query);\n");
        buffer.append("    }\n\n");
    }

    /**
     * For each refering many-to-one relation emits get<Relation>, which returns the cached target
     * when present, otherwise looks the target up through its manager by this object's foreign key
     * values and caches the result under the capitalised relation name.
     */
    private void create_Refering_ManyToOne_Relation_GetterMethods(BO bo,StringBuffer buffer){
        boolean xde = model.styleIsVegasXDE();
        String dbd = xde?"":"dbd";
        Relation[] manyToOne = bo.getRelationsWithMultiplicity("Many to one", model.styleIsVegasXDE());
        for(int x=0; x < manyToOne.length; x++) {
            if(manyToOne[x] instanceof ReferingRelation){
                Relation relation = manyToOne[x];
                BO toBO = relation.getToBusinessObject();
                BO fromBO = relation.getFromBusinessObject();
                String relationClss = toBO.getFullyQualifiedClassName();
                String relationPKClss = relationClss+"PK";
                String relationMngrImpl = toBO.getFullyQualifiedClassName_Manager_Implementation();
                String relationMngrImplInst = "("+relationMngrImpl+")"+relationMngrImpl+".getInstance("+dbd+")";
                String relationName = relation.getName();
                String methodName = " get"+StringHelper.firstPositionToUpperCase(relationName)+(xde?"_Impl":"");
                ForeignKeyField[] relKeys = fromBO.getForeignKeyFields(relation,false);
                String key = null;
                buffer.append(genBegin());
                buffer.append("    "+(xde?"protected ":"public ")+relationClss+" "+methodName+"() throws Exception{\n");
                buffer.append("       if (isCachedRelation(\""+firstToUpperCase(relationName)+"\"))\n");
                buffer.append("          return ("+relationClss+") getCachedRelationObject(\""+firstToUpperCase(relationName)+"\");\n");
                // Composite keys: any part holding its empty value (0 for numeric primitives,
                // otherwise null) means there is no target, and null is cached and returned. Each
                // part is boxed or unboxed so its type matches the target PK setter.
                if (relKeys.length > 1){
                    key = "primaryKey";
                    buffer.append("       "+relationPKClss+" "+key+" = new "+relationPKClss+"();\n");
                    for (int y = 0; y<relKeys.length;y++){
                        ForeignKeyField relKey = relKeys[y];
                        String variable = relKey.getGetMethodName(model.styleIsVegasXDE())+"()";
                        if (relKey.isPrimitiveJavaType && relKey.isNumeric()){
                            buffer.append("       if("+variable+" == 0)\n");
                        } else {
                            buffer.append("       if("+variable+" == null)\n");
                        }
                        buffer.append("          return ("+relationClss+") addCachedRelationObject(\""+firstToUpperCase(relationName)+"\" , null);\n");
                        buffer.append("       primaryKey."+relKey.getTargetPrimaryKeyField().getSetMethodName()+"(");
                        if (relKey.getTargetPrimaryKeyField().isPrimitiveJavaType && ! relKey.isPrimitiveJavaType){
                            buffer.append(relKey.getTargetPrimaryKeyField().unwrapPrimitive(variable));
                        } else if (!relKey.getTargetPrimaryKeyField().isPrimitiveJavaType && relKey.isPrimitiveJavaType){
                            buffer.append(relKey.getTargetPrimaryKeyField().wrapPrimitive(variable));
                        } else {
                            buffer.append(variable);
                        }
                        buffer.append(");\n");
                    }
                } else {
                    // Single key: the same empty-value test applies; the relation must have at
                    // least one foreign key field here.
                    ForeignKeyField relKey = relKeys[0];
                    key = relKey.getGetMethodName(model.styleIsVegasXDE())+"()";
                    if (relKey.isPrimitiveJavaType && relKey.isNumeric()){
                        buffer.append("       if("+key+" == 0)\n");
                    } else {
                        buffer.append("       if("+key+" == null)\n");
                    }
                    buffer.append("          return ("+relationClss+") addCachedRelationObject(\""+firstToUpperCase(relationName)+"\" , null);\n");
                }
                buffer.append("       try{\n");
                buffer.append("          return ("+relationClss+") addCachedRelationObject(\""+firstToUpperCase(relationName)+"\" , ("+relationMngrImplInst+").findByPrimaryKey("+key);
                if (!toBO.persistsSolelyItself()){
                     ForeignKeyField[] relKeysPlus = fromBO.getForeignKeyFields(relation,true);
                     for(int i = 0; i < relKeysPlus.length; i++) {
                         Field field = relKeysPlus[i].getTargetPrimaryKeyField();
                         if (field != null && field.isClassNameField()){
                            buffer.append(", "+relKeysPlus[i].getGetMethodName(model.styleIsVegasXDE())+"()");
                            break;
                        }
                    }
                }
                buffer.append("));\n");
                // A missing target row yields null without caching, so the next call queries
                // again.
                buffer.append("       }catch(FinderException fe){\n");
                buffer.append("          return null;\n");
                buffer.append("       }\n");
                buffer.append("    }\n");
                buffer.append(genEnd());
            }
        }
    }
    /**
     * One generated block wraps all many-to-many getters of bo; only refering relations produce
     * methods.
     */
    private void create_Refering_ManyToMany_Relation_GetterMethods(BO bo,StringBuffer buffer){
        Relation[] manyToMany = bo.getRelationsWithMultiplicity("Many to many", model.styleIsVegasXDE());
        if (manyToMany.length > 0){
            buffer.append(genBegin());
            for(int x=0; x < manyToMany.length; x++) {
                if(manyToMany[x] instanceof ReferingRelation){
                    appendRefering_ManyToMany_Relation_GetterMethods( (ReferingRelation)manyToMany[x], buffer,false);
                }
            }
            buffer.append(genEnd());
        }
    }
    /**
     * Emits five query methods for a many-to-many relation joined through the association table.
     * With backwardReference false they return the relation's target BOs linked to this object;
     * with true the roles swap, returning source BOs that reference this object, under the
     * backward-reference method name.
     */
    private void appendRefering_ManyToMany_Relation_GetterMethods(ReferingRelation relation,StringBuffer buffer,boolean backwardReference){

       boolean xde = model.styleIsVegasXDE();
       String dbd = xde?"":"dbd";
       String accesibility;
       String methodExtension;
        if(xde){
            accesibility = "protected ";
            methodExtension = "_Impl";
        } else {
            accesibility = "public ";
            methodExtension = "";
        }
        BO fromBO = relation.getFromBusinessObject();
        BO toBO = relation.getToBusinessObject();
        String associatedTableName = relation.getAssociationTableName();
        StringBuffer logic  = new StringBuffer();
        StringBuffer xtraParameters  = new StringBuffer();
        FieldWrapper[] tkfws = (backwardReference?fromBO:toBO).getBOKeyFieldWrapperArray();
        // First clause group joins each association column to the returned BO's matching key
        // column; column and table names are resolved at run time by pmd and targetPMD for the
        // current provider.
        for(int zz=0; zz < tkfws.length; zz++) {
            if (zz > 0) logic.append(" + \" AND \" + \n                               ");
            logic.append(" preparedAssociatedTableName + \".###\" +");
            logic.append(" pmd.getFieldName(\"");
            if (backwardReference)logic.append(relation.getFromAssociationMapping(fromBO,tkfws[zz].getBOFieldName()));
            else logic.append(relation.getToAssociationMapping(toBO,tkfws[zz].getBOFieldName()));
            logic.append("\", \"");
            logic.append(associatedTableName);
            logic.append("\",provider) + \" = \" + pp + targetPMD.getTableName(provider) + \".###\" + targetPMD.getFieldName(\"");
            logic.append(tkfws[zz].getBOFieldName());
            logic.append("\",provider)");
        }
        FieldWrapper[] fkfws = (backwardReference?toBO:fromBO).getBOKeyFieldWrapperArray();
        // Second clause group ties the association columns on this object's side to named
        // parameters, bound from this object's key getters in xtraParameters.
        for(int zz=0; zz < fkfws.length; zz++) {
            String javaField = fkfws[zz].getBOJavaFieldName();
            logic.append(" + \" AND \" + \n                               ");
            logic.append(" preparedAssociatedTableName + \".###\" +");
            logic.append(" pmd.getFieldName(\"");
            if (backwardReference)logic.append(relation.getToAssociationMapping(toBO,fkfws[zz].getBOFieldName()));
            else logic.append(relation.getFromAssociationMapping(fromBO,fkfws[zz].getBOFieldName()));
            logic.append("\", \"");
            logic.append(associatedTableName);
            logic.append("\",provider) + \" = ?");
            logic.append(javaField);
            logic.append("\" ");
            String value = "this."+fkfws[zz].getSourceField().getGetMethodName(model.styleIsVegasXDE())+"()";
            xtraParameters.append("       queryImpl.setParameter(\""+javaField+"\", "+value+");\n");
        }
        String query = logic.toString();
        logic.setLength(0);
        logic.append("       ConnectionProvider provider = getConnectionProvider();\n");
        logic.append("       PersistenceMetaData targetPMD = ");
        logic.append((backwardReference?fromBO:toBO).getFullyQualifiedClassName_PersistenceMetaData());
        logic.append(".getInstance();\n");
        logic.append("       String associatedTableName = pmd.getTableName(\"");
        logic.append(associatedTableName);
        logic.append("\", provider);\n");
        // pp is "###" alone for a blank provider prefix, otherwise the prefix between two "###"
        // tokens; it is put in front of both table names in the filter.
        logic.append("       String pp =  provider.getPrefix().trim().equals(\"\")?\"###\":\"###\" + provider.getPrefix() + \"###\";\n");
        logic.append("       String preparedAssociatedTableName = pp + associatedTableName;\n");
        logic.append("       String relationFilter = ");
        logic.append(query);
        logic.append(";\n");
        // The association table is passed to setFromTables so the query selects from it together
        // with the target table named in the filter.
        logic.append("       java.util.Set tables = new java.util.HashSet();\n");
        logic.append("       tables.add(associatedTableName);\n");
        logic.append("       if (query == null)\n");
        logic.append("          query = QueryFactory.create();\n");
        logic.append("       QueryImplementation queryImpl = (QueryImplementation)query;\n");
        logic.append("       queryImpl.setFromTables(tables);\n");
        logic.append("       queryImpl.setRelationFilter(relationFilter);\n");
        logic.append(xtraParameters.toString());
        String commonLogic = logic.toString();

        String methodNameBase = backwardReference?relation.getBackwardReferenceMethodName():"get"+relation.getName();
        String rboName = (backwardReference?fromBO:toBO).getFullyQualifiedClassName();
        String referenceMngrImpl = (backwardReference?fromBO:toBO).getFullyQualifiedClassName_Manager_Implementation()+".getInstance("+dbd+")";
        buffer.append("    "+accesibility+rboName+" "+methodNameBase+"Object"+methodExtension+"(Query query) throws Exception {\n");
        buffer.append(commonLogic);
        buffer.append("       return ("+rboName+")"+referenceMngrImpl+".getFirstObject(query);\n");
        buffer.append("    }\n\n");
        buffer.append("    "+accesibility+"Collection "+methodNameBase+"Collection"+methodExtension+"(Query query) throws Exception {\n");


        // Only the forward Collection with a null query is cached, under "<relation>Collection"
        // (methodNameBase without its "get" prefix); the add and remove methods clear that entry.
        // A non-null query always goes to the manager.
        if (!backwardReference){
            buffer.append("       boolean nullQuery = (query == null);\n");
            buffer.append("       if (nullQuery && isCachedRelation(\""+methodNameBase.substring(3)+"Collection\"))\n");
            buffer.append("          return (Collection)getCachedRelationObject(\""+methodNameBase.substring(3)+"Collection\");\n");
        }
        buffer.append(commonLogic);
        if (!backwardReference){
            buffer.append("       if (nullQuery)\n");
            buffer.append("       \t return (Collection) addCachedRelationObject(\""+methodNameBase.substring(3)+"Collection\" ,"+referenceMngrImpl+".getCollection(query));\n");
        }
        buffer.append("       return "+referenceMngrImpl+".getCollection(query);\n");
        buffer.append("    }\n\n");
        buffer.append("    "+accesibility+"Document "+methodNameBase+"Document"+methodExtension+"(Query query) throws Exception {\n");
        buffer.append(commonLogic);
        buffer.append("       return "+referenceMngrImpl+".getDocument(query);\n");
        buffer.append("    }\n\n");
        buffer.append("    "+accesibility+"DocumentFragment "+methodNameBase+"DocumentFragment"+methodExtension+"(Query query) throws Exception {\n");
        buffer.append(commonLogic);
        buffer.append("       return "+referenceMngrImpl+".getDocumentFragment(query);\n");
        buffer.append("    }\n\n");
        buffer.append("    "+accesibility+"ArrayList "+methodNameBase+"DocumentFragmentArrayList"+methodExtension+"(Query query) throws Exception {\n");
        buffer.append(commonLogic);
        buffer.append("       return "+referenceMngrImpl+".getDocumentFragmentArrayList(query);\n");
        buffer.append("    }\n\n");
    }

    /**
     * set<Relation> keeps the object in the transient field for save(), then copies the target's
     * key values into this object's foreign key fields by name.
     */
    private void create_Refering_ManyToOne_Relation_SetterMethods(BO bo,StringBuffer buffer){
        Relation[] manyToOne = bo.getRelationsWithMultiplicity("Many to one", model.styleIsVegasXDE());
        boolean xde = model.styleIsVegasXDE();
        for(int x=0; x < manyToOne.length; x++) {
            if(manyToOne[x] instanceof ReferingRelation){
                Relation relation = manyToOne[x];
                String relationBOName = relation.getToBusinessObject().getFullyQualifiedClassName();
                String relationName = relation.getName();
                Field[] relKeys = relation.getFromBusinessObject().getForeignKeyFields(relation,true);
                buffer.append(genBegin());
                buffer.append("    "+(xde?"protected":"public")+" void set"+firstToUpperCase(relationName)+(xde?"_Impl":"")+"("+relationBOName+" object) throws Exception{\n");
                buffer.append("      transient"+firstToUpperCase(relationName)+" = object;\n");
                 buffer.append("      preSet();\n");
                // Clearing writes 0 to numeric primitive foreign keys and null to the others, and
                // leaves foreign keys that are also part of this object's primary key unchanged.
                buffer.append("      if (object==null) {\n");
                for (int y = 0; y < relKeys.length; y++){
                    Field relKey = relKeys[y];
                    if (!relKey.isPrimaryKeyField()){
                        boolean zeroForNull = relKey.isPrimitiveJavaType && relKey.isNumeric();
                        buffer.append("        generalAccessor.setAttribute(this,\""+relKey.javaFieldName+"\","+(zeroForNull?"0":"null")+");\n");
                    }
                }
                buffer.append("      } else {\n");
                // The target is stored first so its key fields hold values to copy.
                buffer.append("       ((BusinessObject)object).assureStorage();\n");
                for (int y = 0; y < relKeys.length; y++){
                    ForeignKeyField foreignKeyField = (ForeignKeyField)relKeys[y];
                    Field targetPKF = foreignKeyField.getTargetPrimaryKeyField();
                    buffer.append("        generalAccessor.setAttribute(this,\""+foreignKeyField.javaFieldName+"\",generalAccessor.getObjectAttribute(object,\""+targetPKF.javaFieldName+"\"));\n");
                }
                buffer.append("      }\n");
                buffer.append("      autoUpdate();\n");
                // The new target, or null, is cached only after autoUpdate has run.
                buffer.append("      addCachedRelationObject(\""+firstToUpperCase(relationName)+"\",object);\n");
                buffer.append("    }\n");
                buffer.append(genEnd());
            }
        }
    }
    /**
     * Emits addX(Collection), which calls addX for each element, and addX(object), which inserts
     * one association row. Both objects are stored first so their keys exist; the row holds this
     * object's key columns followed by the target's. The prepared statement is looked up under
     * "<from class>_<relation>.insert" and created on a miss.
     */
    private void create_Refering_ManyToMany_Relation_SetterMethods(BO bo,StringBuffer buffer){
        Relation[] manyToMany = bo.getRelationsWithMultiplicity("Many to many", model.styleIsVegasXDE());
        boolean xde = model.styleIsVegasXDE();
        for(int x=0; x < manyToMany.length; x++) {
            ReferingRelation relation = (ReferingRelation)manyToMany[x];
            if(relation instanceof ReferingRelation){
                BO toBO         = relation.getToBusinessObject();
                BO fromBO = relation.getFromBusinessObject();
                String toBOName = toBO.getFullyQualifiedClassName();
                String toBOPMD = toBO.getFullyQualifiedClassName_PersistenceMetaData();
                String relationName = relation.getName();
                String messageNotValidImplClass = "\"Tried to reference from a "+bo.getName()+" an "+toBO.getName()+" that is not valid implementation class!!\"";
                buffer.append(genBegin());
                buffer.append("    "+(xde?"protected":"public")+" void add"+firstToUpperCase(relationName)+(xde?"_Impl":"")+"(Collection collection) throws Exception{\n");
                buffer.append("      Iterator it = collection.iterator();\n");
                buffer.append("      while(it.hasNext())\n");
                buffer.append("          add"+firstToUpperCase(relationName)+"(("+ toBOName +") it.next());\n");
                buffer.append("    }\n\n");
                buffer.append("    "+(xde?"protected":"public")+" void add"+firstToUpperCase(relationName)+(xde?"_Impl":"")+"("+ toBOName +" object) throws Exception{\n");
                buffer.append("      if(!"+toBOPMD+".getInstance().isPersistable(object))\n");
                buffer.append("         throw new Exception("+messageNotValidImplClass+");\n");
                FieldWrapper[] fkfws = fromBO.getBOKeyFieldWrapperArray();
                FieldWrapper[] tkfws = toBO.getBOKeyFieldWrapperArray();
                String associationTableName = relation.getAssociationTableName();
                buffer.append("       assureStorage();\n");
                buffer.append("       ((BusinessObject)object).assureStorage();\n");
                String preparedStatementKey = fromBO.getFullyQualifiedClassName()+"_"+relation.getName()+".insert";
                buffer.append("      ConnectionProvider provider = getConnectionProvider();\n");
                buffer.append("      DBMapping mapping = provider.getDBMapping();\n");
                buffer.append("      DBConnection dbc;\n");
                // Inside an AtomicDBTransaction the transaction's update connection is used so the
                // insert belongs to it; otherwise a connection comes from the provider, and either
                // is handed back in finally.
                buffer.append("      if (provider instanceof AtomicDBTransaction)\n");
                buffer.append("         dbc = ((AtomicDBTransaction)provider).getConnectionForUpdate();\n");
                buffer.append("      else\n");
                buffer.append("         dbc = provider.getConnection();\n");
                buffer.append("\n      try{\n");
                buffer.append("\n        PreparedStatement prep = dbc.getPreparedStatement(\"");
                buffer.append(preparedStatementKey);
                buffer.append("\");\n");
                buffer.append("        if (prep == null)\n");
                buffer.append("          prep = dbc.getPreparedStatement(\"");
                buffer.append(preparedStatementKey);
                buffer.append("\",  \n");
                buffer.append("                                           "); buffer.append("\"INSERT INTO \" +  provider.getPrefix() + pmd.getTableName(\""+associationTableName+"\",provider) + \n");
                buffer.append("                                           "); buffer.append("\" ( \"");
                for(int y=0; y < fkfws.length+ tkfws.length; y++) {
                    if (y != 0) buffer.append(" + \", \"");
                    String fieldName;
                    if (y < fkfws.length){
                        FieldWrapper kfw = fkfws[y];
                        fieldName =  relation.getFromAssociationMapping(fromBO,kfw.getBOFieldName()); 
                    } else {
                        FieldWrapper kfw = tkfws[y-fkfws.length];
                        fieldName =  relation.getToAssociationMapping(toBO,kfw.getBOFieldName()); 
                    }
                    buffer.append(" + pmd.getFieldName(\"");
                    buffer.append(fieldName);
                    buffer.append("\",\""+associationTableName+"\",provider)");
                }
                buffer.append("+ \n");
                buffer.append("                                           "); buffer.append("\") VALUES (");
                // One placeholder per key column: one source key and two target keys give VALUES
                // (?,?,?), with index 1 bound from this and indexes 2 and 3 from object.
                for(int y=0; y < fkfws.length + tkfws.length; y++) {
                    if (y > 0) buffer.append(",");
                    buffer.append("?");
                }
                buffer.append(")\");\n\n");
                for(int y=0; y < fkfws.length + tkfws.length; y++) {
                    String object;
                    FieldWrapper kfw;
                    if (y < fkfws.length){
                        object = "this";
                        kfw = fkfws[y];
                   } else {
                        object = "object";
                        kfw = tkfws[y-fkfws.length];
                    }
                    String typeDeclaration = " mapping.getJDBCTypeFor(\""+kfw.getSourceField().javaType+"\")";
                    buffer.append("        prep.setObject(");
                    buffer.append(y+1);
                    buffer.append(", ");
                    StringBuffer subBuffer = new StringBuffer();
                    // VegasXDE reads keys through generalAccessor, typed for primitives; the other
                    // style uses this object's field directly and reads the target's key by name
                    // with getObjectAttribute.
                    if (model.styleIsVegasXDE()){
                        if (!kfw.getSourceField().isPrimitiveJavaType){
                            subBuffer.append("(");
                            subBuffer.append(kfw.getSourceField().javaType);
                            subBuffer.append(")generalAccessor.getObjectAttribute("+object+",\"");
                        } else {
                            subBuffer.append("generalAccessor.get");
                            subBuffer.append(firstToUpperCase(kfw.getSourceField().javaType));
                            subBuffer.append("Attribute("+object+",\"");
                        }
                        subBuffer.append(kfw.getBOJavaFieldName());
                        subBuffer.append("\")");
                    }else if (object.equals("this")){
                        subBuffer.append(kfw.getBOJavaFieldName());
                    } else {
                        subBuffer.append("generalAccessor.getObjectAttribute(object,\""+kfw.getBOJavaFieldName()+"\")");
                    }
                    buffer.append(getProperArgumentWrapping(kfw,subBuffer));
                    buffer.append(", " + typeDeclaration);
                    // A non-zero scale is passed as the extra setObject argument.
                    if(kfw.getSourceField().scale != 0)
                        buffer.append(", " + kfw.getSourceField().scale);
                    buffer.append(");\n");
                }
                buffer.append("\n        prep.executeUpdate();\n");
                buffer.append("\n      }catch(Exception e){\n");
                // JSQLExceptions are rethrown without logging, others are logged as severe first;
                // the cached collection is cleared only after a successful insert.
                buffer.append("          if (!(e instanceof JSQLException)){;\n");
                buffer.append("          \tlog.severe(e.getMessage());\n");
                buffer.append("          }\n");
                buffer.append("          throw e;\n");
                buffer.append("      }finally {\n");
                buffer.append("         provider.returnConnection(dbc);\n");
                buffer.append("      }\n");
                buffer.append("      clearCachedRelation(\""+firstToUpperCase(relationName)+"Collection\");\n");
                buffer.append("\n    }\n");
                buffer.append(genEnd());
            }
        }
    }

    /**
     * Mirror of the add methods: deletes the association row matching every key column of both
     * objects, with statement key "<from class>_<relation>.delete", then clears the cached
     * collection. Unlike add, neither object is stored first.
     */
    private void create_Refering_ManyToMany_Relation_RemoveMethods(BO bo,StringBuffer buffer){
        Relation[] manyToMany = bo.getRelationsWithMultiplicity("Many to many", model.styleIsVegasXDE());
        boolean xde = model.styleIsVegasXDE();
        for(int x=0; x < manyToMany.length; x++) {
            ReferingRelation relation = (ReferingRelation)manyToMany[x];
            if(relation instanceof ReferingRelation) {
                BO toBO = relation.getToBusinessObject();
                BO fromBO = relation.getFromBusinessObject();
                String toBOName = toBO.getFullyQualifiedClassName();
                String toBOPMD = toBO.getFullyQualifiedClassName_PersistenceMetaData();
                String relationName = relation.getName();
                String messageNotValidImplClass = "\"Tried to remove from a "+bo.getName()+" an "+toBO.getName()+" that is not valid implementation class!!\"";
                buffer.append(genBegin());
                buffer.append("    "+(xde?"protected":"public")+" void remove"+firstToUpperCase(relationName)+(xde?"_Impl":"")+"(Collection collection) throws Exception{\n");
                buffer.append("      Iterator it = collection.iterator();\n");
                buffer.append("      while(it.hasNext())\n");
                buffer.append("          remove"+firstToUpperCase(relationName)+"(("+ toBOName +") it.next());\n");
                buffer.append("    }\n\n");
                buffer.append("    "+(xde?"protected":"public")+" void remove"+firstToUpperCase(relationName)+(xde?"_Impl":"")+"("+ toBOName +" object) throws Exception{\n");
                buffer.append("      if(!"+toBOPMD+".getInstance().isPersistable(object))\n");
                buffer.append("         throw new Exception("+messageNotValidImplClass+");\n");
                FieldWrapper[] fkfws = fromBO.getBOKeyFieldWrapperArray();
                FieldWrapper[] tkfws = toBO.getBOKeyFieldWrapperArray();
                String associationTableName = relation.getAssociationTableName();
                String preparedStatementKey = fromBO.getFullyQualifiedClassName()+"_"+relation.getName()+".delete";
                buffer.append("      ConnectionProvider provider = getConnectionProvider();\n");
                buffer.append("      DBMapping mapping = provider.getDBMapping();\n");
                buffer.append("      DBConnection dbc;\n");
                buffer.append("      if (provider instanceof AtomicDBTransaction)\n");
                buffer.append("         dbc = ((AtomicDBTransaction)provider).getConnectionForUpdate();\n");
                buffer.append("      else\n");
                buffer.append("         dbc = provider.getConnection();\n");
                buffer.append("\n      try{\n");
                buffer.append("\n        PreparedStatement prep = dbc.getPreparedStatement(\"");
                buffer.append(preparedStatementKey);
                buffer.append("\");\n");
                buffer.append("        if (prep == null)\n");
                buffer.append("          prep = dbc.getPreparedStatement(\"");
                buffer.append(preparedStatementKey);
                buffer.append("\",  \n");
                buffer.append("                                           "); buffer.append("\"DELETE FROM \" +  provider.getPrefix() + pmd.getTableName(\""+associationTableName+"\",provider) + \n");
                buffer.append("                                           "); buffer.append("\" WHERE \"");
                // The WHERE clause ANDs "column = ?" for every source key column, then every
                // target key column, and the parameters are bound in that order.
                for(int y=0; y < fkfws.length+ tkfws.length; y++) {
                    if (y != 0) buffer.append(" + \" AND \"");
                    String fieldName;
                    if (y < fkfws.length){
                        FieldWrapper kfw = fkfws[y];
                        fieldName =  relation.getFromAssociationMapping(fromBO,kfw.getBOFieldName()); 
                    } else {
                        FieldWrapper kfw = tkfws[y-fkfws.length];
                        fieldName =  relation.getToAssociationMapping(toBO,kfw.getBOFieldName()); 
                    }
                    buffer.append(" + pmd.getFieldName(\"");
                    buffer.append(fieldName);
                    buffer.append("\",\""+associationTableName+"\",provider) + \" = ? \"");
                }
                buffer.append(");\n\n");
                for(int y=0; y < fkfws.length + tkfws.length; y++) {
                    String object;
                    FieldWrapper kfw;
                    if (y < fkfws.length){
                        object = "this";
                        kfw = fkfws[y];
                   } else {
                        object = "object";
                        kfw = tkfws[y-fkfws.length];
                    }
                    String typeDeclaration = " mapping.getJDBCTypeFor(\""+kfw.getSourceField().javaType+"\")";
                    buffer.append("        prep.setObject(");
                    buffer.append(y+1);
                    buffer.append(", ");
                    StringBuffer subBuffer = new StringBuffer();
                    if (model.styleIsVegasXDE()){
                        if (!kfw.getSourceField().isPrimitiveJavaType){
                            subBuffer.append("(");
                            subBuffer.append(kfw.getSourceField().javaType);
                            subBuffer.append(")generalAccessor.getObjectAttribute("+object+",\"");
                        } else {
                            subBuffer.append("generalAccessor.get");
                            subBuffer.append(firstToUpperCase(kfw.getSourceField().javaType));
                            subBuffer.append("Attribute("+object+",\"");
                        }
                        subBuffer.append(kfw.getBOJavaFieldName());
                        subBuffer.append("\")");
                    }else if (object.equals("this")){
                        subBuffer.append(kfw.getBOJavaFieldName());
                    } else {
                        subBuffer.append("generalAccessor.getObjectAttribute(object,\""+kfw.getBOJavaFieldName()+"\")");
                    }
                    buffer.append(getProperArgumentWrapping(kfw,subBuffer));
                    buffer.append(", " + typeDeclaration);
                    if(kfw.getSourceField().scale != 0)
                        buffer.append(", " + kfw.getSourceField().scale);
                    buffer.append(");\n");
                }
                buffer.append("\n        prep.executeUpdate();\n");
                buffer.append("\n      }catch(Exception e){\n");
                buffer.append("          if (!(e instanceof JSQLException)){;\n");
                buffer.append("          \tlog.severe(e.getMessage());\n");
                buffer.append("          }\n");
                buffer.append("          throw e;\n");
                buffer.append("      }finally {\n");
                buffer.append("         provider.returnConnection(dbc);\n");
                buffer.append("      }\n");
                buffer.append("      clearCachedRelation(\""+firstToUpperCase(relationName)+"Collection\");\n");
                buffer.append("\n    }\n");
            }
        }
        buffer.append(genEnd());
    }

    /**
     * For owning one-to-many relations emits the five query variants filtered on the owned BO's
     * foreign key columns, plus one delegating method per finder and return type. Nothing is
     * emitted when bo has no one-to-many relations.
     */
    private void create_Owning_OneToMany_Relation_GetterMethods(BO bo,StringBuffer buffer){
        boolean xde = model.styleIsVegasXDE();
        String dbd = xde?"":"dbd";
        Relation[] oneToMany = bo.getRelationsWithMultiplicity("One to many", model.styleIsVegasXDE());
        if (oneToMany.length == 0)return;
        buffer.append(genBegin());
        for(int x=0; x < oneToMany.length; x++) {
            if(oneToMany[x] instanceof OwningRelation) {
                OwningRelation owningOneToManyRelation  = (OwningRelation)oneToMany[x];
                BO toBO = owningOneToManyRelation.getToBusinessObject();
                String accesibility;
                String methodExtension;
                if (xde){
                    accesibility = "protected ";
                    methodExtension = "_Impl";
                } else {
                    accesibility = "public ";
                    methodExtension = "";
                }
                String name = owningOneToManyRelation.getName();
                String mngr = toBO.getFullyQualifiedClassName_Manager();
                String mngrImpl = toBO.getFullyQualifiedClassName_Manager_Implementation();
                String mngrInst = mngrImpl+".getInstance("+dbd+")";
                String mngrImplInst = "("+mngr+")"+mngrInst;
                StringBuffer logic  = new StringBuffer();
                StringBuffer xtraParameters  = new StringBuffer();
                ForeignKey foreingKey = toBO.getForeignKey(owningOneToManyRelation);
                ForeignKeyField[] fkfs = foreingKey.getInternalForeignKeyFields();
                for(int zz=0; zz < fkfs.length; zz++) {
                    ForeignKeyField fkField = fkfs[zz];
                    if (zz > 0) logic.append(" +\" AND \"+ ");
                    logic.append("\""+fkField.javaFieldName+" = ?"+fkField.javaFieldName+"\"");
                    String value = "this."+fkField.getTargetPrimaryKeyField().getGetMethodName(model.styleIsVegasXDE())+"()";
                    xtraParameters.append("       queryImpl.setParameter(\""+fkField.javaFieldName+"\", "+value+");\n");
                }
                logic.insert(0,"       final String relationFilter = ");
                logic.append(";\n");
                logic.append("       if (query == null)\n");
                logic.append("          query = QueryFactory.create();\n");
                logic.append("       QueryImplementation queryImpl = (QueryImplementation)query;\n");
                logic.append(xtraParameters.toString());
                logic.append("          queryImpl.setRelationFilter(relationFilter);\n");

                String commonLogic = logic.toString();
                String rboName = owningOneToManyRelation.getToBusinessObject().getFullyQualifiedClassName();
                buffer.append("    "+accesibility+rboName+" get"+name+"Object"+methodExtension+"(Query query) throws Exception {\n");
                buffer.append("       if(!stored)\n");
                buffer.append("          return null;\n");
                buffer.append(commonLogic);
                buffer.append("       return ("+rboName+")"+mngrInst+".getFirstObject(query);\n");
                buffer.append("    }\n\n");
                buffer.append("    "+accesibility+"Collection get"+name+"Collection"+methodExtension+"(Query query) throws Exception {\n");
                // Only a null-query Collection is served from and stored in the cache under
                // "<name>Collection"; that check runs before the stored test, so a cached list is
                // returned even for an unstored object.
                buffer.append("       boolean nullQuery = query == null;\n");
                buffer.append("       if (nullQuery && isCachedRelation(\""+name+"Collection\"))\n");
                buffer.append("          return (Collection)getCachedRelationObject(\""+name+"Collection\");\n");
                buffer.append("       if(!stored)\n");
                buffer.append("          return new ArrayList();\n");
                buffer.append(commonLogic);
                buffer.append("       if(nullQuery)\n");
                buffer.append("          return (Collection) addCachedRelationObject(\""+name+"Collection\" ,"+mngrInst+".getCollection(query));\n");
                buffer.append("       else\n");
                buffer.append("          return "+mngrInst+".getCollection(query);\n");
                buffer.append("    }\n\n");
                buffer.append("    "+accesibility+"Document get"+name+"Document"+methodExtension+"(Query query) throws Exception {\n");
                buffer.append("       if(!stored)\n");
                buffer.append("          return domImplementation.createDocument(\"\", \"data\", null);\n");
                buffer.append(commonLogic);
                buffer.append("       return "+mngrInst+".getDocument(query);\n");
                buffer.append("    }\n\n");
                buffer.append("    "+accesibility+"DocumentFragment get"+name+"DocumentFragment"+methodExtension+"(Query query) throws Exception {\n");
                buffer.append("       if(!stored)\n");
                buffer.append("          return domImplementation.createDocument(\"\", \"data\", null).createDocumentFragment();\n");
                buffer.append(commonLogic);
                buffer.append("       return "+mngrInst+".getDocumentFragment(query);\n");
                buffer.append("    }\n\n");
                buffer.append("    "+accesibility+"ArrayList get"+name+"DocumentFragmentArrayList"+methodExtension+"(Query query) throws Exception {\n");
                buffer.append("       if(!stored)\n");
                buffer.append("          return new ArrayList();\n");
                buffer.append(commonLogic);
                buffer.append("       return "+mngrInst+".getDocumentFragmentArrayList(query);\n");
                buffer.append("    }\n\n");
                Finder[] finders = owningOneToManyRelation.getFinders();
                for(int y=0; y < finders.length; y++) {
                    Finder finder  = finders[y];
                    FinderArgument[] finderarguments= finder.getFinderArguments();
                    ReturnType[] returntypes  = finder.getReturnTypes();
                    // Each finder gets one method per return type, named finder name plus return
                    // type extension (plus _Impl in VegasXDE); it passes this, cast to the
                    // implementation class, and then the finder arguments to the owned BO's
                    // manager.
                    for(int z=0; z < returntypes.length; z++) {
                        ReturnType returnType = returntypes[z];
                        String javaReturnType = returnType.getJavaReturnType();
                        buffer.append("    "+accesibility+javaReturnType+" "+finder.getName()+returnType.methodNameExtension+methodExtension+"(");
                        for(int n=0; n < finderarguments.length; n++) {
                            if (n > 0 ) buffer.append(", ");
                            buffer.append(finderarguments[n].javaType+" "+finderarguments[n].javaFieldName);
                        }
                        buffer.append(") throws Exception {\n");
                        buffer.append("       return "+mngrImplInst+"."+ finder.getName()+returnType.methodNameExtension+" (("+bo.getFullyQualifiedClassName_Implementation()+")this");
                        for(int m=0; m < finderarguments.length; m++) {
                            buffer.append(", "+finderarguments[m].javaFieldName);
                        }
                        buffer.append(");\n");
                        buffer.append("    }\n\n\n");
                    }
                }
            }
        }
        buffer.append(genEnd());
    }

    /**
     * get<Relation> queries owned objects through the relation's first finder, which must exist.
     * An empty result caches null, a single result is cached and returned, and more than one
     * throws, since the relation allows at most one owned object.
     */
    private void create_Owning_OneToOne_Relation_GetterMethods(BO bo,StringBuffer buffer){
        boolean xde = model.styleIsVegasXDE();
        String dbd = xde?"":"dbd";
        Relation[] oneToOne = bo.getRelationsWithMultiplicity("One to one",model.styleIsVegasXDE());
        for(int x=0; x < oneToOne.length; x++) {
            if(oneToOne[x] instanceof OwningRelation) {
                OwningRelation relation  = (OwningRelation)oneToOne[x];
                BO toBO = relation.getToBusinessObject();
                Finder finder = relation.getFinders()[0];
                String clss = toBO.getFullyQualifiedClassName();
                String mngrImpl = toBO.getFullyQualifiedClassName_Manager_Implementation();
                 String mngrInst = mngrImpl+".getInstance("+dbd+")";
                String mngrImplInst = "("+mngrImpl+")"+mngrInst;
                buffer.append(genBegin());
                buffer.append("    "+(xde?"protected ":"public ")+clss+" get"+relation.getName()+(xde?"_Impl":"")+"() throws Exception {\n");
                buffer.append("       if (isCachedRelation(\""+relation.getName()+"\"))\n");
                buffer.append("          return ("+clss+")getCachedRelationObject(\""+relation.getName()+"\");\n");
                buffer.append("       if(!stored)\n");
                buffer.append("          return null;\n");
                buffer.append("       Collection col = ("+mngrImplInst+")."+finder.getName()+"(this);\n");
                buffer.append("       if (col.isEmpty())\n");
                buffer.append("          return ("+clss+")addCachedRelationObject(\""+relation.getName()+"\",null);\n");
                buffer.append("       else if (col.size() == 1)\n");
                buffer.append("          return ("+clss+")addCachedRelationObject(\""+relation.getName()+"\",col.toArray()[0]);\n");
                buffer.append("       else\n");
                buffer.append("          throw new Exception(\"Corrupted database: one to one owning relation "+relation.getName()+" from "+bo.getName()+" to "+toBO.getName()+" has multiplicity one to many in database!!\");\n");
                buffer.append("    }\n");
                buffer.append(genEnd());
            }
        }
    }

    /**
     * addX(object) attaches an owned object: null is ignored; otherwise the object must be
     * persistable by the owned BO's metadata and not already owned, its foreign keys are set from
     * this object's key, it is saved or queued, and for a navigable relation its owner reference
     * is cached as this.
     */
    private void create_Owning_OneToMany_Relation_SetterMethods(BO bo,StringBuffer buffer){
        Relation[] oneToMany = bo.getRelationsWithMultiplicity("One to many", model.styleIsVegasXDE());
        boolean xde = model.styleIsVegasXDE();
        for(int x=0; x < oneToMany.length; x++) {
            Relation relation = oneToMany[x];
            if (relation instanceof OwningRelation){
                BO  toBO = relation.getToBusinessObject();
                String relationName = relation.getName();
                buffer.append(genBegin());
                buffer.append("    "+(xde?"protected":"public")+" void add"+firstToUpperCase(relationName)+(xde?"_Impl":"")+"(Collection collection) throws Exception{\n");
                buffer.append("      Iterator it = collection.iterator();\n");
                buffer.append("      while(it.hasNext())\n");
                buffer.append("        add"+firstToUpperCase(relationName)+"(("+ toBO.getFullyQualifiedClassName() +") it.next());\n");
                buffer.append("    }\n\n");
                buffer.append("    "+(xde?"protected":"public")+" void add"+firstToUpperCase(relationName)+(xde?"_Impl":"")+"("+ toBO.getFullyQualifiedClassName() +" object) throws Exception{\n");
                buffer.append("      if (object != null){\n");
                appendIsPersistableCheck("        ","object",bo,toBO,buffer);
                appendAlreadyOwnedCheck("          ","object",bo,toBO,buffer);
                appendSettingForeignKeysOwnedObject("      ","object", relation,toBO,buffer);
                appendUpdatingOwnedObject("        ","object",toBO,buffer);

                if (relation.isNavigable()){
                    buffer.append("        ((BusinessObject_Impl)object).addCachedRelationObject(\""+relation.getBackwardReferenceVariableName()+"\",this);\n");
                }
                buffer.append("      }\n");
                    // The cached collection is cleared whether or not an object was added, so the
                    // next null-query read reloads it.
                    buffer.append("      clearCachedRelation(\""+firstToUpperCase(relationName)+"Collection\");\n");
                buffer.append("    }\n\n");
                buffer.append(genEnd());
            }
        }
    }

    /**
     * set<Relation> replaces the owned object: the same object, or null when there is none,
     * returns at once; a previous object is deleted (its cached owner reference cleared first if
     * navigable) and the cache entry dropped; a new object is attached as in addX, and the cache
     * then holds the new object or null.
     */
    private void create_Owning_OneToOne_Relation_SetterMethods(BO bo,StringBuffer buffer){
        boolean xde = model.styleIsVegasXDE();
        Relation[] oneToOne = bo.getRelationsWithMultiplicity("One to one", model.styleIsVegasXDE());
        for(int x=0; x < oneToOne.length; x++) {
            if(oneToOne[x] instanceof OwningRelation) {
                OwningRelation relation  = (OwningRelation)oneToOne[x];
                BO toBO = relation.getToBusinessObject();
                String relationName = relation.getName();
                buffer.append(genBegin());
                buffer.append("    "+(xde?"protected":"public")+" void set"+firstToUpperCase(relationName)+(xde?"_Impl":""));
                buffer.append("("+toBO.getFullyQualifiedClassName()+" object) throws Exception{\n");
                buffer.append("      "+toBO.getFullyQualifiedClassName()+" old = get"+firstToUpperCase(relationName)+(xde?"_Impl":"")+"();\n");
                buffer.append("      if (object == null && old == null || object!=null && object.equals(old))\n");
                buffer.append("        return;\n");
                buffer.append("      else if (old != null){\n");
                if (relation.isNavigable()){
                    buffer.append("        ((BusinessObject_Impl)old).addCachedRelationObject(\""+relation.getBackwardReferenceVariableName()+"\",null);\n");
                }
                // Replacing the owned object deletes the previous one rather than only unlinking
                // it.
                buffer.append("        old.delete();\n");
                buffer.append("        clearCachedRelation(\""+firstToUpperCase(relationName)+"\");\n");
                buffer.append("      }\n");
                buffer.append("      if (object != null){\n");
                appendIsPersistableCheck("        ","object",bo,toBO,buffer);
                appendAlreadyOwnedCheck("        ","object",bo,toBO,buffer);
                appendSettingForeignKeysOwnedObject("        ","object", relation,toBO,buffer);
                appendUpdatingOwnedObject("        ","object",toBO,buffer);
                if (relation.isNavigable()){
                    buffer.append("        ((BusinessObject_Impl)object).addCachedRelationObject(\""+relation.getBackwardReferenceVariableName()+"\",this);\n");
                }
                buffer.append("      }\n");
                    buffer.append("      addCachedRelationObject(\""+firstToUpperCase(relationName)+"\",object);\n");
                buffer.append("    }\n\n");
                buffer.append(genEnd());
            }
        }
    }

    /**
     * removeX deletes the owned object itself, then clears the cached collection and, for
     * navigable relations, the object's cached owner reference; null is ignored.
     */
    private void create_Owning_OneToMany_Relation_RemoveMethods(BO bo,StringBuffer buffer){
        Relation[] oneToMany = bo.getRelationsWithMultiplicity("One to many", model.styleIsVegasXDE());
        boolean xde = model.styleIsVegasXDE();
        for(int x=0; x < oneToMany.length; x++) {
            Relation relation = oneToMany[x];
            if (relation instanceof OwningRelation){
                BO  toBO = relation.getToBusinessObject();
                String relationName = relation.getName();
                buffer.append(genBegin());
                buffer.append("    "+(xde?"protected":"public")+" void remove"+firstToUpperCase(relationName)+(xde?"_Impl":""));
                buffer.append("(Collection collection) throws Exception{\n");
                buffer.append("      Iterator it = collection.iterator();\n");
                buffer.append("      while(it.hasNext())\n");
                buffer.append("          remove"+firstToUpperCase(relationName)+"(("+ toBO.getFullyQualifiedClassName() +") it.next());\n");
                buffer.append("    }\n\n");
                buffer.append("    "+(xde?"protected":"public")+" void remove"+firstToUpperCase(relationName)+(xde?"_Impl":""));
                buffer.append("("+ toBO.getFullyQualifiedClassName() +" object) throws Exception{\n");
                buffer.append("      if (object != null){\n");
                buffer.append("        ((BusinessObject)object).delete();\n");
                    buffer.append("        clearCachedRelation(\""+firstToUpperCase(relationName)+"Collection\");\n");
                if (relation.isNavigable()){
                    buffer.append("        ((BusinessObject_Impl)object).clearCachedRelation(\""+relation.getBackwardReferenceVariableName()+"\");\n");
                }
                buffer.append("      }\n");
                buffer.append("    }\n");
                buffer.append(genBegin());
            }
        }
    }

    /**
     * removeX() deletes the current owned object, if any, and caches null for the relation; for
     * navigable relations the old object's owner reference is set to null before the delete.
     */
    private void create_Owning_OneToOne_Relation_RemoveMethods(BO bo, StringBuffer buffer){
        Relation[] oneToOne = bo.getRelationsWithMultiplicity("One to one", model.styleIsVegasXDE());
        boolean xde = model.styleIsVegasXDE();
        for(int x=0; x < oneToOne.length; x++) {
            if(oneToOne[x] instanceof OwningRelation) {
                OwningRelation relation  = (OwningRelation)oneToOne[x];
                BO toBO = relation.getToBusinessObject();
                String relationName = relation.getName();
                buffer.append("    "+(xde?"protected":"public")+" void remove"+firstToUpperCase(relationName)+(xde?"_Impl":"")+"() throws Exception{\n");
                buffer.append("      "+toBO.getFullyQualifiedClassName()+" old = get"+firstToUpperCase(relationName)+(xde?"_Impl":"")+"();\n");
                buffer.append("      if (old != null){\n");
                if (relation.isNavigable()){
                    buffer.append("        ((BusinessObject_Impl)old).addCachedRelationObject(\""+relation.getBackwardReferenceVariableName()+"\",null);\n");
                }
                buffer.append("        old.delete();\n");
                    buffer.append("        addCachedRelationObject(\""+firstToUpperCase(relationName)+"\",null);\n");
                buffer.append("      }\n");
                buffer.append("    }\n");
                buffer.append(genEnd());
            }
        }
    }

    /**
     * For detachable owning relations emits detach<Relation>, which unlinks an owned object
     * without deleting it and returns it, or null when there is none. One-to-many takes the object
     * as argument and first checks that this object owns it; one-to-one uses the current owned
     * object. Foreign keys outside the primary key are reset, the object is saved or queued, and
     * the caches are updated.
     */
    private void create_Owning_Relation_DetachMethods(BO bo,StringBuffer buffer){
        Relation[] relations = bo.getRelationsByType(OwningRelation.class,model.styleIsVegasXDE());
        boolean xde = model.styleIsVegasXDE();
        for(int x=0; x < relations.length; x++) {
            OwningRelation relation  = (OwningRelation)relations[x];
            if (relation.isDetachable()){
                BO toBO = relation.getToBusinessObject();
                String relationBOClass = toBO.getFullyQualifiedClassName();
                String relationName = relation.getName();
                boolean oneToOne = relation.getMultiplicity().equals("One to one");
                boolean oneToMany = relation.getMultiplicity().equals("One to many");
                ForeignKeyField[] fields = toBO.getForeignKeyFields(relation,true);
                boolean detachable = false;
                for (int y = 0; y < fields.length;y++){
                    if (!fields[y].isPrimaryKeyField()) detachable =true;
                    if (!detachable) Log.warn("Did not add detachable method on business object "+bo.getName()+" for owned relation "+relation.getName()+" because  this object is not detachable since all foreign key fields are also primairy key fields.");
                }
                buffer.append(genBegin());
                buffer.append("    public "+relationBOClass+" detach"+firstToUpperCase(relationName)+(xde?"_Impl":""));
                buffer.append("("+(oneToMany?relationBOClass+" object":"")+") throws Exception {\n");
                if (oneToOne)buffer.append("      "+relationBOClass+" object = get"+relationName+(xde?"_Impl()":"()")+";\n");
                buffer.append("      if(object == null)\n");
                buffer.append("         return null;\n");
                // preSet on the object captures its database image before its foreign keys change,
                // so its later update compares against the stored row.
                buffer.append("      ((BusinessObject)object).preSet();\n");
                appendCheckIfObjectIsOwnedByPresumedOwner("      ","object",relation,bo,toBO,buffer);
                appendReSettingForeignKeysOwnedObject("      ","object", relation,toBO,buffer);
                if (relation.isNavigable()){
                    buffer.append("      ((BusinessObject_Impl)object).addCachedRelationObject(\""+relation.getBackwardReferenceVariableName()+"\",null);\n");
                }
                appendUpdatingOwnedObject("      ","object",toBO,buffer);
                if (oneToOne)buffer.append("      addCachedRelationObject(\""+firstToUpperCase(relationName)+"\",null);\n");
                else buffer.append("      clearCachedRelation(\""+firstToUpperCase(relationName)+"Collection\");\n");
                buffer.append("      return object;\n");
                buffer.append("    }\n");
                buffer.append(genEnd());
            }
        }
    }

   /**
    * One-to-many only: emits a throw when any of the object's foreign key values differs from this
    * owner's matching key value; primitive owner keys are boxed with wrapPrimitive so equals can
    * compare them with the attribute object.
    */
   private void appendCheckIfObjectIsOwnedByPresumedOwner(String offset, String variable,OwningRelation relation, BO presumedOwner, BO ownableObject,StringBuffer buffer){
        ForeignKeyField[] fields = ownableObject.getForeignKeyFields(relation,true);
        String objectNotOwnedMessage = "\"Tried to detach a "+relation.getName()+" on a "+presumedOwner.getName()+" that does not own this "+relation.getName()+"!\"";
        if (relation.getMultiplicity().equals("One to many")){
            buffer.append(offset+"if (");
            for (int y = 0; y <fields.length;y++){
                String value = (fields[y]).getTargetPrimaryKeyField().getGetMethodName(model.styleIsVegasXDE())+"()";
                if (fields[y].targetIsPrimitiveJavaType){
                    value = Field.wrapPrimitive(fields[y].targetJavaType,value);
                }
                String fieldName = firstToLowerCase(fields[y].javaFieldName);
                buffer.append((y>0?" || !":" !")+value+".equals(generalAccessor.getObjectAttribute("+variable+",\""+fieldName+"\"))");
            }
            buffer.append(")\n");
            buffer.append(offset+"   throw new Exception("+objectNotOwnedMessage+");\n");
        }
    }
    /**
     * Without auto update the owned object is queued in postUpdateBOs, so this owner's save()
     * writes it after the owner's own row; with auto update it is saved at once.
     */
    private void appendUpdatingOwnedObject(String offset,String variable, BO ownableObject,StringBuffer buffer){
        if (!model.isAutoUpdate()){
            buffer.append(offset+"addToPostUpdateBOs("+variable+");\n");
        } else {
            buffer.append(offset+"((BusinessObject_Impl)"+variable+").save();\n");
        }
    }
    /**
     * Emits a check that the argument is an instance the owned BO's metadata can persist; the
     * message names both BOs.
     */
    private void appendIsPersistableCheck(String offset,String variable, BO candidateOwner, BO ownableObject,StringBuffer buffer){
        buffer.append(offset+"if(!"+ownableObject.getFullyQualifiedClassName_PersistenceMetaData()+".getInstance().isPersistable("+variable+"))\n");
        buffer.append("         throw new Exception(\"Tried to attach to a "+candidateOwner.getName()+" an "+ownableObject.getName()+" that is not valid implementation class!!\");\n");
    }
    /**
     * The owner is stored first so its key getters return stored values, then preSet on the owned
     * object captures its image before the foreign keys are copied in by name. A primitive owner
     * key is boxed when the foreign key field is an object.
     */
    private void appendSettingForeignKeysOwnedObject(String offset,String variable, Relation relation, BO ownableObject,StringBuffer buffer){
        ForeignKeyField[] fields = ownableObject.getForeignKeyFields(relation,true);
        buffer.append(offset+"assureStorage();\n");
        buffer.append(offset+"((BusinessObject)"+variable+").preSet();\n");
        for (int y = 0; y <fields.length;y++){
            buffer.append(offset+"generalAccessor.setAttribute("+variable+",\"");
            buffer.append(firstToLowerCase(fields[y].javaFieldName));
            buffer.append("\",");
            String value = (fields[y]).getTargetPrimaryKeyField().getGetMethodName(model.styleIsVegasXDE())+"()";
            if (fields[y].targetIsPrimitiveJavaType&& ! fields[y].isPrimitiveJavaType){
                value = Field.wrapPrimitive(fields[y].targetJavaType,value);
            }
            buffer.append(value);
            buffer.append(");\n");
        }
    }
    /**
     * Foreign keys that are part of the owned object's primary key are left alone; the others
     * become 0 for primitives or null.
     */
    private void appendReSettingForeignKeysOwnedObject(String offset,String variable, Relation relation, BO ownableObject,StringBuffer buffer){
        ForeignKeyField[] fields = ownableObject.getForeignKeyFields(relation,true);
        for (int y = 0; y <fields.length;y++){
            if (!fields[y].isPrimaryKeyField()){
                buffer.append(offset+"generalAccessor.setAttribute("+variable+",\"");
                buffer.append(firstToLowerCase(fields[y].javaFieldName));
                buffer.append("\",");
                if (fields[y].isPrimitiveJavaType){
                    buffer.append("0");
                } else
                    buffer.append("null");
                buffer.append(");\n");
            }
        }
    }

    /**
     * Builds one "if (... || ...)" over all relations owning the object, testing for non-null each
     * foreign key field that is not both a primary key and primitive; a match throws the "allready
     * owned" exception.
     */
    private void appendAlreadyOwnedCheck(String offset,String variable,BO candidateOwner, BO ownableObject,StringBuffer buffer){
        Relation[] relations = model.getRelationSubset(null,ownableObject,null,OwningRelation.class);
        int size = -1;
        for (int y = 0; y < relations.length;y++){
            OwningRelation owningRelation = (OwningRelation)relations[y];
            ForeignKeyField[] fkFields = ownableObject.getForeignKeyFields(owningRelation,true);
            for (int z = 0; z <fkFields.length;z++){
                if (!fkFields[z].isPrimaryKeyField()||!fkFields[z].isPrimitiveJavaType){
                    // size marks the buffer length right after "if (", so " || " is added only
                    // when a test already follows it, and -1 means no test yet. Example: two
                    // relations with one usable field each give "if (<a> != null  || <b> != null
                    // )".
                    if (size == -1){
                        buffer.append(offset+"if (");
                        size = buffer.length();
                    }else if (buffer.length() > size)
                        buffer.append(" || ");
                    buffer.append("generalAccessor.getObjectAttribute("+variable+",\"");
                    buffer.append(firstToLowerCase(fkFields[z].javaFieldName));
                    buffer.append("\") != null ");
                }
            }
            // The condition is closed after the last relation, and only if some test was written;
            // the message names the source BO of that last relation.
            if (y ==relations.length-1 && size > -1){
                buffer.append(")\n");
                buffer.append(offset+"  throw new Exception(\"Tried to attach to a ");
                buffer.append(candidateOwner.getName()+" a "+ownableObject.getName());
                buffer.append(" that is allready owned (by a ");
                buffer.append(owningRelation.getFromBusinessObject().getName()+"\");\n");
            }
        }
    }

    /**
     * Two impls are equal when every key field other than the class-name field matches (== for
     * primitives, null-aware equals otherwise), their runtime classes are the same and getDBId()
     * matches. Checked exceptions from the getters become RuntimeException because equals cannot
     * declare them.
     */
    private void createEqualsMethod(BO bo,StringBuffer buffer){
        String fqcni = bo.getFullyQualifiedClassName_Implementation();
        buffer.append(genBegin());
        buffer.append("    public boolean equals(Object object){\n");
        buffer.append("       try{\n");
        buffer.append("       \t if (object == null || !(object instanceof "+bo.getFullyQualifiedClassName_Implementation()+"))\n");
        buffer.append("             return false;\n");
        buffer.append("          "+fqcni+" bo = ("+fqcni+")object;\n");
        FieldWrapper[] bokfwa = bo.getBOKeyFieldWrapperArray();
        for (int x = 0; x < bokfwa.length;x++){
            if (!bokfwa[x].getSourceField().isClassNameField()){
                String method = "get"+firstToUpperCase(bokfwa[x].getBOJavaFieldName()+"()");
                if (bokfwa[x].getSourceField().isPrimitiveJavaType){
                    buffer.append("          if (bo."+method+" != this."+method+")\n");
                    buffer.append("              return false;\n");
                } else {
                    buffer.append("          if (bo."+method+" == null){\n");
                    buffer.append("              if (this."+method+" != null)\n");
                    buffer.append("                  return false;\n");
                    buffer.append("          }else if (!bo."+method+".equals(this."+method+")){\n");
                    buffer.append("              return false;\n");
                    buffer.append("          }\n");
                }
            }
        }
        buffer.append("          if (bo.getClass() != getClass())\n");
        buffer.append("             return false;\n");
        buffer.append("          if (bo.getDBId() != getDBId())\n");
        buffer.append("             return false;\n");
        buffer.append("          return true;\n");
        buffer.append("       }catch (Exception e){\n");
        buffer.append("          throw new RuntimeException(e.getMessage());\n");
        buffer.append("       }\n");
        buffer.append("    }\n");
        buffer.append(genEnd());
    }

    /**
     * Emits the constructors and loadData. Each constructor calls initializeTheImplementationClass
     * before setting fields, and field setting runs under underConstruction=true, which makes
     * preSet and autoUpdate return at once, so nothing is saved while the object is built. The
     * flag is reset in finally, so a failing setter does not leave it set.
     */
    private void createProtectedConstructors(BO bo,StringBuffer buffer){
        Field[] fields = bo.getFields();
        Field[] keyFields = bo.getKeyFieldsWithoutClassNameField();
        boolean xde = model.styleIsVegasXDE();
        buffer.append(genBegin());
        // The no-argument constructor delegates to the DBData constructor with the application's
        // default DBData.
        if (!xde||(keyFields.length == 1 && !keyFields[0].isObjIdKeyField())){
            buffer.append("    protected "+bo.getName()+"_Impl () throws Exception {\n");
            buffer.append("      this(DBData.getDefaultDBData(APPLICATION));\n");
            buffer.append("    }\n\n");
        }
        // When there is no key, or the only key is an objId field (which is not a constructor
        // parameter), the key-field constructor below has the same signature (DBData _dbd), so the
        // plain DBData constructor is left out to avoid declaring it twice.
        if (keyFields.length > 0 && (keyFields.length != 1||
             !keyFields[0].isObjIdKeyField()) && !xde

        ){
            buffer.append("    protected "+bo.getName()+"_Impl (DBData _dbd) throws Exception {\n");
            // With a parent BO the DBData is handed to the parent impl's constructor; otherwise it
            // is assigned to dbd here.
            buffer.append("      "+(bo.getParentObject()!= null ? "super(_dbd)":"dbd = _dbd") +";\n");
            buffer.append("      initializeTheImplementationClass();\n");
            buffer.append(entryPoint("      //Custom code","","protectedConstructor"));
            buffer.append("    }\n");
        }
        // Key constructor: DBData (outside VegasXDE) followed by every key that is not an objId
        // field. The first flag puts ",  " after DBData before the first key and ", " between
        // later keys, so a VegasXDE signature starts directly with a key.
        buffer.append("\n    protected "+bo.getName()+"_Impl ("+(xde?"":"DBData _dbd "));
        boolean first = true;
        for (int x = 0; x < keyFields.length;x++){
            if (!keyFields[x].isObjIdKeyField()){
                if (first){
                    if (!xde)buffer.append(",  ");
                    first = false;
                } else buffer.append(", ");
                buffer.append(keyFields[x].javaType+" _"+keyFields[x].javaFieldName);
            }
        }
        buffer.append(") throws Exception {\n");

        if (!xde)buffer.append("      "+(bo.getParentObject()!= null ? "super(_dbd)":"dbd = _dbd") +";\n");
        buffer.append("      initializeTheImplementationClass();\n");
        buffer.append("      try{\n");
        buffer.append("        underConstruction=true;\n");
        // objId keys receive a new ID from DBObjectIDGenerator; other keys go through their
        // setters, which still normalise the value but, being under construction, neither mark the
        // object dirty nor save it.
        for (int x = 0 ; x < keyFields.length; x++){
            if (keyFields[x].isObjIdKeyField()){
                appendInitialiseObjIdField(keyFields[x],bo,buffer);
            } else {
                buffer.append("        ");
                buffer.append(keyFields[x].getSetMethodName(xde));
                buffer.append("(_");
                buffer.append(keyFields[x].javaFieldName);
                buffer.append(");\n");
            }
        }
        buffer.append(entryPoint("      //Custom code","","protectedConstructorWithKeyFields"));
        buffer.append("      }finally{\n");
        buffer.append("        underConstruction=false;\n");
        buffer.append("      }\n");
        buffer.append("    }\n");
        // Data-bean constructor: refuses any bean whose runtime class name is not exactly the
        // generated DataBean class, so bean subclasses are rejected; objId keys are generated
        // before the under-construction block, and every non-read-only bean field goes through its
        // setter.
        if (model.addDataBeansSupport()){
            buffer.append("\n    protected "+bo.getName()+"_Impl ("+(xde?"":"DBData _dbd, ")+bo.getName()+"DataBean bean) throws Exception{\n");
            if (!xde)buffer.append("      "+(bo.getParentObject()!= null ? "super(_dbd)":"dbd = _dbd") +";\n");
            buffer.append("      if (bean.getClass().getName().equals(\""+bo.getFullyQualifiedClassName_DataBean()+"\") == false)\n");
            buffer.append("         throw new IllegalArgumentException (\"JSQL: Tried to instantiate "+bo.getName()+" with \" + bean.getClass().getName() + \"!! Use "+bo.getFullyQualifiedClassName_DataBean()+" instead !\");\n");
            buffer.append("      initializeTheImplementationClass();\n");
            for (int i = 0; i < keyFields.length; i++){
                if (keyFields[i].isObjIdKeyField()) appendInitialiseObjIdField(keyFields[i],bo,buffer);
            }
            buffer.append("      try{\n");
            buffer.append("        underConstruction=true;\n");
            for(int x=0; x < fields.length; x++) {
                if(fields[x].includeInDataBean()&&!"true".equals(fields[x].readOnly)) {
                    buffer.append("        ");
                    buffer.append(fields[x].getSetMethodName(xde));
                    buffer.append("(bean.");
                    buffer.append(fields[x].getGetMethodName());
                    buffer.append("());\n");
                }
            }
            buffer.append(entryPoint("        //Custom code","","constructorWithDataBean"));
            buffer.append("      }finally{\n");
            buffer.append("        underConstruction=false;\n");
            buffer.append("      }\n");
        buffer.append("    }\n");
        }
        // ResultSet constructor: loads the row and then marks the object stored, so later changes
        // are written as updates.
        buffer.append("\n    public "+bo.getName()+"_Impl ("+(xde?"":"DBData _dbd, ")+"ResultSet rs) throws Exception {\n");
        if (!xde)buffer.append("      "+(bo.getParentObject()!= null ? "super(_dbd)":"dbd = _dbd") +";\n");
        buffer.append("      loadData(rs);\n");
        buffer.append(entryPoint("      //Custom code","","constructorWithResultSet"));
        buffer.append("      stored=true;\n");
        buffer.append("    }\n");
        buffer.append("\n    public void loadData(ResultSet rs) throws Exception {\n");
        buffer.append("      initializeTheImplementationClass();\n");
        // loadData reads each column by its provider-specific name from pmd. A foreign key column
        // is read with its target's Java type; when that type is primitive but the field is an
        // object, the value is wrapped and wasNull() turns a NULL column back into null instead of
        // 0.
        FieldWrapper[] fws = bo.getBOFieldWrapperArray();
        buffer.append("      ConnectionProvider provider = getConnectionProvider();\n");
         for (int x=0; x < fws.length;x++){
             ForeignKeyField fkfld = null;
             if (fws[x].getSourceField() instanceof  ForeignKeyField)fkfld = (ForeignKeyField)fws[x].getSourceField();
             String javaType;
             if (fkfld != null)javaType = fkfld.targetJavaType; else
                 javaType = fws[x].getSourceField().javaType;
             String value = "rs.get"+javaTypeToResultSetType(javaType)+"(pmd.getFieldName(\"";
             value += fws[x].getBOFieldName()+"\",provider))";
             // getObject reads are cast to the field's declared type.
             if (value.startsWith("rs.getObject")) value = "("+ fws[x].getSourceField().javaType+")"+value;
             if (fkfld != null && !fkfld.isPrimitiveJavaType && fkfld.targetIsPrimitiveJavaType) value = Field.wrapPrimitive(fkfld.targetJavaType, value);
             if (model.styleIsVegasXDE()) {
                buffer.append("      accessor.setAttribute(this,\""+fws[x].getBOJavaFieldName()+"\", "+value+");\n");
                if (fkfld != null && !fkfld.isPrimitiveJavaType && fkfld.targetIsPrimitiveJavaType) {
                    buffer.append("      if(rs.wasNull())\n");
                    buffer.append("        accessor.setAttribute(this,\""+fws[x].getBOJavaFieldName());
                    buffer.append("\", null);\n");
                }
             } else{
                 buffer.append("      "+fws[x].getBOJavaFieldName()+" = "+value+";\n");
                 if (fkfld != null && !fkfld.isPrimitiveJavaType && fkfld.targetIsPrimitiveJavaType) {
                    buffer.append("      if(rs.wasNull())\n");
                    buffer.append("         "+fws[x].getBOJavaFieldName()+" = null;\n");
                 }
            }
             // A class-name column must hold the string of this BO's class name hashCode(); any
             // other value means the row belongs to another class, and loading fails.
             if (fws[x].getSourceField().isClassNameField()){
                buffer.append("      if (className == null || className.equals(\""+bo.getFullyQualifiedClassName().hashCode()+"\") == false)\n");
                buffer.append("         throw new IllegalArgumentException (\"JSQL: Tried to instantiate a "+bo.getName()+" with a ResultSet belonging to other class!\");\n");
             }
        }
        // The image is cleared so that the next preSet captures the freshly loaded values.
        buffer.append("      currentDBImage=null;\n");
        buffer.append(entryPoint("      //Custom code","","methodLoadData"));
        buffer.append("    }\n");
        buffer.append(genEnd());
    }

    /**
     * Emits assignment of a new database ID keyed by the persisting BO's class name. VegasXDE
     * assigns only while the field is still 0; the other style assigns only when the runtime class
     * is exactly this _Impl, so subclass instances skip it here.
     */
    private void appendInitialiseObjIdField(Field objIdField,BO bo,StringBuffer buffer){
        if (!objIdField.isObjIdKeyField()) throw new IllegalArgumentException("Not a objIdField");
        String className = bo.getPersistingBusinessObject().getFullyQualifiedClassName();
        String jFieldName = objIdField.javaFieldName;
        boolean xde = model.styleIsVegasXDE();
        if (xde){
            buffer.append("      if (" + jFieldName + " == 0)\n   ");
        } else {
            buffer.append("      if (this.getClass() == "+bo.getPublicType()+"_Impl.class)\n   ");
        }
        buffer.append("          "+jFieldName+" = " + " DBObjectIDGenerator.getNewID(");
        buffer.append("\""+className+"\",getConnectionProvider());\n");
    }
    /**
     * Emits assignment of the class-name field to the string form of this BO's class name
     * hashCode(); in VegasXDE style an existing non-empty value is kept.
     */
    private void appendInitialiseClassNameField(Field classNameField,BO bo, StringBuffer buffer){
        if (!classNameField.isClassNameField()) throw new IllegalArgumentException("Not a classNameField");
        String jFieldName = classNameField.javaFieldName;
        if(model.styleIsVegasXDE()) buffer.append("      if (" + jFieldName + " == null || "+jFieldName+".equals(\"\"))\n   ");
        buffer.append("      "+classNameField.javaFieldName +" = \""+bo.getFullyQualifiedClassName().hashCode()+"\";\n");
    }
    /**
     * Emits a constructor for one creator signature, unless another generated constructor already
     * has it.
     */
    private void createCustumConstructor(BO bo, Object[] args,StringBuffer buffer){
        boolean xde =  model.styleIsVegasXDE();
        Field[] keyFields = bo.getKeyFields();
        Field[] kfwcnf = bo.getKeyFieldsWithoutClassNameField();
        // An empty creator repeats the no-argument constructor outside VegasXDE style, and in
        // VegasXDE style the key constructor when the only key is an objId field.
        if(args.length == 0) {
            if (!model.styleIsVegasXDE())return;
            if (kfwcnf.length ==1 && kfwcnf[0].isObjIdKeyField()) return;
        }
        // A creator listing exactly the key fields by name, in key order, matches the key
        // constructor and is skipped.
        if(args.length == keyFields.length) {
            boolean equals = true;
            for(int x=0; x < args.length && equals; x++) {
                 equals = (args[x] instanceof Field && ((Field)args[x]).javaFieldName.equals(keyFields[x].javaFieldName));
                }
            if(equals) {
                return;
            }
            }
        if (isNonObjIdKeyCreator(kfwcnf, args)) return;
            buffer.append(genBegin());
        buffer.append("    protected "+bo.getName()+"_Impl ("+(xde?"":"DBData _dbd "));
        for(int x=0; x < args.length; x++) {
            if (x > 0 || !xde) buffer.append(", ");
            if (args[x] instanceof Field){
                Field field = (Field)args[x];
                if (field instanceof DependentObjectField )
                    buffer.append(((DependentObjectField)field).getDependentObject().getPublicType());
                else
                    buffer.append(field.javaType);
                buffer.append(" _");
                buffer.append(field.javaFieldName);
            } else
            if(args[x] instanceof ConstructorArgument) {
                ConstructorArgument ca = (ConstructorArgument)args[x];
                buffer.append(ca.getType()+" "+ca.getName());
            }
        }
        buffer.append(") throws Exception {\n");
        // In VegasXDE style the same arguments are first passed to super, before the setters below
        // apply the Field arguments.
        if (model.styleIsVegasXDE()){
            buffer.append("         super(");
            for (int x = 0; x < args.length; x++){
                if (x > 0 ) buffer.append(", ");
                if (args[x] instanceof Field){
                    Field field = (Field)args[x];
                    buffer.append(" _");
                    buffer.append(field.javaFieldName);
                } else
                if(args[x] instanceof ConstructorArgument) {
                    ConstructorArgument ca = (ConstructorArgument)args[x];
                    buffer.append(" ");
                    buffer.append(ca.getName());
                }
            }
            buffer.append(");\n");

        }
        if(!xde) buffer.append("      "+(bo.getParentObject()!= null ? "super(_dbd)":"dbd = _dbd") +";\n");
        buffer.append("      initializeTheImplementationClass();\n");
        buffer.append("      try{\n");
        buffer.append("        underConstruction=true;\n");
        for (int i = 0; i < keyFields.length;i++){
            if (keyFields[i].isObjIdKeyField()) appendInitialiseObjIdField(keyFields[i],bo,buffer);
        }

        for(int x=0; x < args.length; x++) {
            if (args[x] instanceof Field){
                Field field = (Field)args[x];
                buffer.append("        ");
                buffer.append(field.getSetMethodName(xde));
                buffer.append("(_");
                buffer.append(field.javaFieldName);
                buffer.append(");\n");
            }
        }
        // The entry key collects type and name of each Field argument: a creator (String name, int
        // age) gives "customContructor_String_name_int_age". ConstructorArgument entries add
        // nothing.
        StringBuffer keyBuffer = new StringBuffer("customContructor");
        for (int i = 0; i < args.length; i++){
            if (args[i] instanceof Field){
                Field field = (Field)args[i];
                keyBuffer.append("_"+field.javaType+"_"+field.javaFieldName);
            }
        }
        buffer.append(entryPoint("      //Custom code","",keyBuffer.toString()));
        buffer.append("      }finally{\n");
        buffer.append("        underConstruction=false;\n");
        buffer.append("      }\n");
        buffer.append("    }\n");
        buffer.append(genEnd());
    }
    /**
     * Returns the class-wide metadata singleton pmd that the generated SQL uses for table and
     * column names.
     */
    private void createGetPersistenceMetaDataMethod(BO bo,StringBuffer buffer){
        buffer.append(genBegin());
        buffer.append("    public PersistenceMetaData getPersistenceMetaData(){\n");
        buffer.append("       return pmd;\n");
        buffer.append("    }\n");
        buffer.append(genEnd());
    }

    private void createIsDeletedMethod(BO bo,StringBuffer buffer){
        buffer.append(genBegin());
        buffer.append("    public boolean isDeleted(){\n");
        buffer.append("       return deleted;\n");
        buffer.append("    }\n");
        buffer.append(genEnd());
    }


    /**
     * VegasXDE objects have no DBData, so getDBId returns 0 and getDBData returns null; equals
     * compares these ids.
     */
    private void createGetDBIdMethod(BO bo,StringBuffer buffer){
        buffer.append(genBegin());
        buffer.append("    public int getDBId(){\n");
        if (model.styleIsVegasXDE()){
            buffer.append("       return 0;\n");
        } else {
            buffer.append("       return dbd.getDBId();\n");
        }
        buffer.append("    }\n");
        buffer.append(genEnd());
    }
    private void createGetDBDataMethod(BO bo, StringBuffer buffer){
        buffer.append(genBegin());
        buffer.append("    public DBData getDBData(){\n");
        if (model.styleIsVegasXDE()){
            buffer.append("       return null;\n");
        } else {
            buffer.append("       return dbd;\n");
        }
        buffer.append("    }\n");
        buffer.append(genEnd());
    }
    /**
     * The result is computed once and kept in the hashCode field, where 0 means not yet computed;
     * the class part of the string comes from getPersistingBusinessObjectOrSelf(bo).
     */
    private void createHashCodeMethod(BO bo,StringBuffer buffer){
        boolean xde = model.styleIsVegasXDE();
        buffer.append(genBegin());
        buffer.append("    public int hashCode(){\n");
        buffer.append("       if (hashCode == 0)\n");
        buffer.append("          try {\n");
        // The hashed string is the class hash, "_", the DB id (not in VegasXDE style) and the key
        // values, each after a "_". Example: DB id 1 and key 42 give "<classhash>_1_42". The cache
        // finds an object by the same string, so keys 1 and 23 must not give that of keys 12 and 3.
        buffer.append("            hashCode = new String(");
        buffer.append("\""+getPersistingBusinessObjectOrSelf(bo).getFullyQualifiedClassName().hashCode()+"_\"");

        if (!xde) buffer.append("+ dbd.getDBId()");
        FieldWrapper[] fws = bo.getBOKeyWithoutClassNameFieldWrapperArray();
        for (int x=0; x < fws.length;x++){
            String jFieldName = fws[x].getBOJavaFieldName();
            String jType = fws[x].getSourceField().javaType;
            buffer.append(" + \"_\"");
            // VegasXDE reads key values through the accessor; a Date contributes its millisecond
            // value and a null Date the text "null".
            if (model.styleIsVegasXDE()){
                Field sourceField = fws[x].getSourceField();
                if (sourceField.isClassNameField())buffer.append(" + "+jFieldName+"");
                else if (sourceField.isObjIdKeyField()) buffer.append(" + "+sourceField.getGetMethodName(xde)+"()");
                else if (!fws[x].getSourceField().isPrimitiveJavaType){
                    String value = "accessor.getObjectAttribute(this,\""+jFieldName+"\")";
                    if ("Date".equals(jType)){
                        buffer.append(" +("+value+" == null?null:((Date)"+value+").getTime())");
                    } else {
                        buffer.append(" +" +value);
                    }
                } else {
                    buffer.append(" + accessor.get"+firstToUpperCase(jType)+"Attribute(this,\""+jFieldName+"\")");
                }
            } else {
                buffer.append(" + "+jFieldName);
            }
        }
       buffer.append(").hashCode();\n");
        buffer.append("          } catch (Exception e){\n");
        buffer.append("            throw new RuntimeException(e.getMessage());\n");
        buffer.append("          }\n");
        buffer.append("       return hashCode;\n");
        buffer.append("    }\n");
        buffer.append(genEnd());
    }

    /**
     * No delete is generated for a BO without keys, and an abstract BO gets only an abstract
     * declaration. The body returns at once for an already deleted object, removes the row through
     * the manager by primary key only if stored, and registers with the current
     * AtomicDBTransaction first so commit or rollback reach this object. An unstored object is
     * only marked deleted.
     */
    private void createDeleteMethod(BO bo,StringBuffer buffer){
        boolean xde = model.styleIsVegasXDE();
        String dbd = xde?"":"dbd";
        Field[] keyfields = bo.getKeyFieldsWithoutClassNameField();
        if (keyfields.length == 0)
            return;
        buffer.append(genBegin());
        if(bo.isAbstract()) {
            buffer.append("    "+(xde?"protected":"public")+" abstract void delete"+(xde?"_Impl":"")+"() throws Exception;\n");
        } else {
            buffer.append("    "+(xde?"protected":"public")+" void delete"+(xde?"_Impl":"")+"() throws Exception {\n");
            buffer.append("      if(deleted)\n");
            buffer.append("        return;\n");
        buffer.append("      if (stored){\n");
        buffer.append("         ConnectionProvider provider = getConnectionProvider();\n");

            buffer.append("         if (participatingInTransaction == false && provider instanceof AtomicDBTransaction){\n");
            buffer.append("         \t((AtomicDBTransaction)provider).addListener(this);\n");
            buffer.append("         \tparticipatingInTransaction = true;\n");
            buffer.append("         \tupdateDefered = false;\n");
            buffer.append("         }\n");
        String mngrImpl = bo.getFullyQualifiedClassName_Manager_Implementation();
        String mngrImplInst = "("+mngrImpl+")"+ mngrImpl +".getInstance("+dbd+")";
        if (keyfields.length ==1){
            buffer.append("         ("+mngrImplInst+").removeByPrimaryKey("+keyfields[0].getGetMethodName(xde)+"());\n");
        } else {
             buffer.append("         "+bo.getPublicType()+"PK key = new "+bo.getPublicType()+"PK();\n");
             for (int x = 0 ; x < keyfields.length ;x++){
                   buffer.append("         key."+keyfields[x].getSetMethodName()+"("+keyfields[x].getGetMethodName(xde)+"());\n");
             }
             buffer.append("         ("+mngrImplInst+").removeByPrimaryKey(key);\n");
         }
         buffer.append("      }\n");
         buffer.append("      deleted=true;\n");
        buffer.append("    }\n");
        }
        buffer.append(genEnd());
    }

    /**
     * Only with data bean support. The root class also gets a deprecated getDataBean(); both
     * public getters delegate to a private getDataBean(bean) that creates the bean when given null
     * and fills it field by field from the getters (the _Impl getters in VegasXDE style).
     */
    private void createGetDataBeanMethod(BO bo,StringBuffer buffer){
        if (!model.addDataBeansSupport())return;
        Field[] fields = bo.getFields();
        String dataBeanClass = bo.getPublicType()+"DataBean";
        buffer.append(genBegin());
        if (bo.getParentObject()==null){
            buffer.append("    /**\n");
            buffer.append("    * @deprecated  replaced by get"+dataBeanClass+"()!\n");
            buffer.append("    */\n");
            buffer.append("    public "+dataBeanClass+" getDataBean() throws Exception {\n");
            buffer.append("      return getDataBean(null);\n");
            buffer.append("    }\n\n");
        }
        buffer.append("    public "+dataBeanClass+" get"+dataBeanClass+"() throws Exception {\n");
        buffer.append("      return getDataBean(null);\n");

        buffer.append("    }\n\n");
        buffer.append("    private "+dataBeanClass+" getDataBean("+dataBeanClass+" bean) throws Exception {\n");
        buffer.append("\n      if (bean == null)\n");
        buffer.append("          bean = new "+dataBeanClass+"();\n");
            for(int x=0; x < fields.length; x++){
                if (fields[x].includeInDataBean()){
                buffer.append("\n");
                buffer.append("      bean.set");
                buffer.append(StringHelper.firstPositionToUpperCase(fields[x].javaFieldName));
                buffer.append("(get");
                buffer.append(StringHelper.firstPositionToUpperCase(fields[x].javaFieldName));
                if (model.styleIsVegasXDE())buffer.append("_Impl");
                buffer.append("());");
            }
        }
        buffer.append("\n");
        buffer.append("\n      return bean;\n");
        buffer.append("    }");
        buffer.append(genEnd());
    }

    /**
     * refreshData writes pending changes first, drops cached relations, then reloads this row by
     * primary key through the manager; a missing row becomes DeletedException. The ResultSet is
     * closed in finally, and close failures are only logged.
     */
    private void createRefreshDataMethod(BO bo,StringBuffer buffer){
        if (!model.addDataBeansSupport())return;
        buffer.append(genBegin());
        buffer.append("    public void refreshData() throws Exception{\n");
        buffer.append("       save();\n");
        buffer.append("       relationalCache=null;\n");
        buffer.append("       ResultSet rs = null;\n");
        buffer.append("       try{\n");
        buffer.append("          rs = (("+bo.getPublicType()+"Manager_Impl)"+ bo.getPublicType() +"Manager_Impl.getInstance(dbd)).getResultSet((" + bo.getClassName_PrimaryKey());
        buffer.append (")getPrimaryKey ());\n");
        buffer.append("          loadData(rs);\n");
        buffer.append("       }catch(FinderException e){\n");
        buffer.append("          throw new DeletedException(\"Deleted by other user\");\n");
        buffer.append("       }finally{\n");
        buffer.append("          if (rs != null)\n");
        buffer.append("             try{rs.close();}catch(Exception e){\nlog.severe(e.getMessage());\n}\n");
        buffer.append("       }\n");
        buffer.append("    }\n");

    }

    /**
     * update(bean) is a plain alias of set(bean).
     */
    private void createPublicUpdateMethod(BO bo,StringBuffer buffer){
        if (!model.addDataBeansSupport())return;
        buffer.append(genBegin());
        buffer.append("    public void update("+bo.getPublicType()+"DataBean bean) throws Exception {\n");
        buffer.append("       set(bean);\n");
        buffer.append("    }\n");
        buffer.append(genEnd());
    }

    /**
     * set(bean) calls preSet once, then forces holdUpdate true while the bean's writable fields go
     * through their setters, so each setter's autoUpdate only marks dirty. The previous holdUpdate
     * is restored in finally, keeping an outer hold intact, and one final autoUpdate may save all
     * changes together.
     */
    private void createPublicSetMethod(BO bo,StringBuffer buffer){
        if (!model.addDataBeansSupport())return;
        Field[] fields = bo.getFields();
        buffer.append(genBegin());
        buffer.append("    public void set("+bo.getPublicType()+"DataBean bean) throws Exception {\n\n");
        buffer.append("       preSet();\n");
        buffer.append("       boolean pre = holdUpdate;\n");
        buffer.append("       try{\n");
        buffer.append("          holdUpdate = true;\n");
        for(int x=0; x < fields.length; x++) {
            if(fields[x].includeInDataBean()&&!"true".equals(fields[x].readOnly)) {
                buffer.append("           set");
                buffer.append(StringHelper.firstPositionToUpperCase(fields[x].javaFieldName));
                buffer.append("(bean.get");
                buffer.append(StringHelper.firstPositionToUpperCase(fields[x].javaFieldName));
                buffer.append("());\n");
            }
        }
        buffer.append("       }catch(Exception e){\n");
        buffer.append("          throw e;\n");
        buffer.append("       }finally{\n");
        buffer.append("          holdUpdate = pre;\n");
        buffer.append("       }\n");
        buffer.append("       autoUpdate();\n");
        buffer.append("\n    }\n");
        buffer.append(genEnd());
    }

    /**
     * autoUpdate returns during construction, throws for deleted objects, and otherwise marks
     * dirty and saves unless the update is deferred, auto update is off or updates are held.
     * deferUpdate() is evaluated first, so its registration happens on every call that gets past
     * the deleted check.
     */
    private void createAutoUpdateMethod(BO bo,StringBuffer buffer){
        buffer.append(genBegin());
        buffer.append("    private void autoUpdate() throws Exception {\n");
        buffer.append("      if(underConstruction)\n");
        buffer.append("        return;\n");
        buffer.append("      if(deleted)\n");
        buffer.append("        throw new InvalidStateException(\""+bo.getName()+" is deleted!\");\n");
        buffer.append("      dirty = true;\n");
        buffer.append("      if(!deferUpdate() && autoUpdate && !holdUpdate)\n");
        buffer.append("        save();\n");
        buffer.append("    }\n");
        buffer.append(genEnd());
    }

    /**
     * assureStorage does nothing for stored or deferred objects. Otherwise it lifts holdUpdate for
     * one autoUpdate call so a held object is saved now, then restores it; with auto update off it
     * only marks the object dirty.
     */
    private void createAssureStorageMethod(BO bo,StringBuffer buffer){
        buffer.append(genBegin());
        buffer.append("    public void assureStorage()throws Exception{\n");
        buffer.append("      if (stored || updateDefered)\n");
        buffer.append("      \treturn;\n");
        buffer.append("      boolean pre = holdUpdate;\n");
        buffer.append("      holdUpdate = false;\n");
        buffer.append("      autoUpdate();\n");
        buffer.append("      holdUpdate = pre;\n");
        buffer.append("    }\n");
        buffer.append(genEnd());
    }

    /**
     * With deferUpdates configured, the first call inside an AtomicDBTransaction registers this
     * object with the transaction and sets updateDefered; later calls return true until save,
     * commit or rollback clear the flag. Outside such a transaction it returns false and nothing
     * is deferred.
     */
    private void createDeferUpdateMethod(BO bo,StringBuffer buffer){
        buffer.append(genBegin());
        buffer.append("    protected boolean deferUpdate() throws Exception {\n");
        buffer.append("      if (!deferUpdates){\n");
        buffer.append("      \treturn false;\n");
        buffer.append("      }else if (!updateDefered){\n");
        buffer.append("        ConnectionProvider provider = getConnectionProvider();\n");
        buffer.append("        if (provider instanceof AtomicDBTransaction){\n");
        buffer.append("          ((AtomicDBTransaction)provider).setDeferedForUpdate(this);\n");
        buffer.append("          updateDefered=true;\n");
        buffer.append("        }\n");
        buffer.append("      }\n");
        buffer.append("      return updateDefered;\n");
        buffer.append("    }\n");
        buffer.append(genEnd());
    }
    /**
     * The sets are created on first use; being HashSets, they keep an object queued twice only
     * once, judged by the generated equals and hashCode.
     */
    private void createAddToBOSMethods(BO bo,StringBuffer buffer){
        if (!model.isAutoUpdate()){
            buffer.append(genBegin());
            buffer.append("    private void addToPreUpdateBOs(BusinessObject bo){\n");
            buffer.append("       if (preUpdateBOs == null)\n");
            buffer.append("          preUpdateBOs = new HashSet();\n");
            buffer.append("       preUpdateBOs.add(bo);\n");
            buffer.append("    }\n\n\n");
            buffer.append("    private void addToPostUpdateBOs(BusinessObject bo){\n");
            buffer.append("       if (postUpdateBOs == null)\n");
            buffer.append("          postUpdateBOs = new HashSet();\n");
            buffer.append("       postUpdateBOs.add(bo);\n");
            buffer.append("    }\n");
            buffer.append(genEnd());
        }
    }

    /**
     * A deleted object throws an InvalidStateException carrying the DELETED state. Then an
     * unstored object is inserted and a stored dirty one updated; a clean stored object issues no
     * SQL. updateDefered is cleared only after the write.
     */
    private void createSaveMethod(BO bo, StringBuffer buffer){
        boolean xde = model.styleIsVegasXDE();
        buffer.append(genBegin());
        if (xde)buffer.append("    protected void save_Impl() throws Exception {\n");
        else    buffer.append("    public void save() throws Exception {\n");
        buffer.append("\n      if(deleted)\n");
        buffer.append("          throw new InvalidStateException(InvalidStateException.DELETED,\""+bo.getName()+" is deleted!\");\n");
        // Manual-update mode: referenced many-to-one objects held in the transient fields are
        // saved first, then queued pre-update objects, skipping deleted ones by ignoring only the
        // DELETED state. Owned objects queued in postUpdateBOs are saved after this row, since
        // their foreign keys were copied from this object's key. Each queue is cleared after it is
        // flushed.
        if (!model.isAutoUpdate()){
            Relation[] manyToOne = bo.getRelationsWithMultiplicity("Many to one");
            // first only controls the blank line placed between the emitted blocks.
            boolean first = true;
            for(int x=0; x < manyToOne.length; x++) {
                if(!first)buffer.append("\n");
                if (manyToOne[x] instanceof ReferingRelation){
                     first = false;
                     String name = "transient"+StringHelper.firstPositionToUpperCase(manyToOne[x].getName());
                     buffer.append("      if ("+name+" != null)\n");
                     buffer.append("         "+name+".save();\n");

                }
            }
            buffer.append("\n      if (preUpdateBOs != null && !preUpdateBOs.isEmpty()){\n");
            buffer.append("         Iterator it = preUpdateBOs.iterator();\n");
            buffer.append("         while(it.hasNext()){\n");
            buffer.append("             try{\n");
            buffer.append("                 ((BusinessObject)it.next()).save();\n");
            buffer.append("             }catch (InvalidStateException e){\n");
            buffer.append("                 if (e.getState() != InvalidStateException.DELETED)\n");
            buffer.append("                     throw e;\n");
            buffer.append("             }\n");
            buffer.append("         }\n");
            buffer.append("         preUpdateBOs.clear();\n");
            buffer.append("      }\n");
        }
        buffer.append("\n      if (!stored){\n");
        buffer.append("         insert();\n");
        buffer.append("      } else if (dirty){\n");
        buffer.append("         update();\n");
        buffer.append("      }\n");
        if (!model.isAutoUpdate()){
            buffer.append("      if (postUpdateBOs != null && !postUpdateBOs.isEmpty()){\n");
            buffer.append("         Iterator it = postUpdateBOs.iterator();\n");
            buffer.append("         while(it.hasNext()){\n");
            buffer.append("             try{\n");
            buffer.append("                 ((BusinessObject)it.next()).save();\n");
            buffer.append("             }catch (InvalidStateException e){\n");
            buffer.append("                 if (e.getState() != InvalidStateException.DELETED)\n");
            buffer.append("                     throw e;\n");
            buffer.append("             }\n");
            buffer.append("         }\n");
            buffer.append("         postUpdateBOs.clear();\n");
            buffer.append("      }\n");
        }
        buffer.append("\n      updateDefered=false;\n");
        buffer.append("    }\n");
        buffer.append(genEnd());
    }

    /**
     * Emits the optimistic-locking UPDATE: SET assigns every column, and WHERE compares the
     * update-selection columns with the values in currentDBImage. When no row matches, the row
     * changed or vanished since it was read, so the object rolls back to its transaction image,
     * fields included, and throws UpdateException. On success the image is refreshed and the
     * object joins the current transaction.
     */
    private void createInternalUpdateMethod(BO bo,StringBuffer buffer){
        FieldWrapper[] fws = bo.getBOFieldWrapperArray();
        FieldWrapper[] sfws = bo.getUpdateSelectionFieldWrapperArray();
        buffer.append(genBegin());
        buffer.append("    private void update() throws Exception {\n");
        buffer.append("      ConnectionProvider provider = getConnectionProvider();\n");
        buffer.append("      DBMapping mapping = provider.getDBMapping();\n");
        buffer.append("      DBConnection dbc;\n");
        buffer.append("      if (provider instanceof AtomicDBTransaction)\n");
        buffer.append("         dbc = ((AtomicDBTransaction)provider).getConnectionForUpdate(this);\n");
        buffer.append("      else\n");
        buffer.append("         dbc = provider.getConnection();\n");
        buffer.append("      DBImage image = currentDBImage;\n");
        buffer.append("      StringBuffer key = new StringBuffer(\""+bo.getFullyQualifiedClassName()+".save\");\n");
        // The statement cache key records, one "0" or "1" per nullable selection field, which
        // image values are null, because those columns use IS NULL instead of "= ?" and need
        // different SQL text. Example: two nullable selection fields with the first null in the
        // image give "<class>.save01".
        for(int x=0; x < sfws.length; x++) {
            if (!sfws[x].getSourceField().initialise && !sfws[x].getSourceField().isPrimitiveJavaType)
                buffer.append("      key.append(image."+sfws[x].getBOJavaFieldName()+"== null?\"0\":\"1\");\n");
        }

        buffer.append("\n      try{\n");
        // With timestamp locking, mutationTimeStamp becomes the current time, or the old value
        // plus 1 when the clock has not passed it, so each update gets a new value: previous 1000
        // and now 1000 give 1001.
        if (model.optimisticLockingIsCompareTimeStamp()){
            buffer.append("        long currentTime = System.currentTimeMillis();\n");
            buffer.append("        mutationTimeStamp = currentTime <= mutationTimeStamp?++mutationTimeStamp:currentTime;\n");
        }
        buffer.append("\n        PreparedStatement prep = dbc.getPreparedStatement(key.toString());\n");
        buffer.append("        if (prep == null)\n");
        buffer.append("          prep = dbc.getPreparedStatement(key.toString(), \n");
        buffer.append("                                           "); buffer.append("\" UPDATE \" +  provider.getPrefix() + pmd.getTableName(provider) + \n");
        buffer.append("                                           "); buffer.append("\" SET \"");
        for(int x=0; x < fws.length; x++) {
            if ( x > 0 && x < fws.length)  buffer.append(" + \", \"");

            buffer.append(" + pmd.getFieldName(\"");
            buffer.append(fws[x].getBOFieldName());
            buffer.append("\",provider) +  \" = ? \"");
        }
        buffer.append(" + \n");
        buffer.append("                                           "); buffer.append("\" WHERE \" + ");
        for(int x=0; x < sfws.length; x++) {
         if (x > 0) buffer.append(" + \" AND  \" + ");
         buffer.append(" pmd.getFieldName(\"");
            buffer.append(sfws[x].getBOFieldName());
            buffer.append("\",provider) + ");
            if (!sfws[x].getSourceField().initialise && !sfws[x].getSourceField().isPrimitiveJavaType){
                    buffer.append("(image."+sfws[x].getBOJavaFieldName()+"== null?\" IS NULL\":\" = ?\")");
                } else
                    buffer.append("\" = ? \"");
            }
        buffer.append(");\n\n");

        // Two passes bind parameters: the first (prefix " ") binds SET values from the fields, the
        // second (prefix "image.") binds WHERE values from the image. parmIndex counts only real
        // placeholders: a null SET value still fills its slot through setNull, while a null image
        // value has no placeholder because its WHERE term is IS NULL. Example: fields a and b,
        // selection a null in the image, give SET a = ?, b = ? WHERE a IS NULL and indexes 1 and 2
        // only.
        String[] prefix = new String[]{" ","image."};
        buffer.append("        int parmIndex = 1;\n");
        int z = 0;
        int x = 0;
        for (int i = 0; i < prefix.length;i++){
           FieldWrapper[] fw = (i == 0)?fws:sfws;
            for(x=0; x < fw.length; x++) {
            String typeDeclaration = " mapping.getJDBCTypeFor(\""+fw[x].getSourceField().javaType+"\")";
            String variable = (prefix[i] + fw[x].getBOJavaFieldName()).trim();
            if (!fw[x].getSourceField().initialise && !fw[x].getSourceField().isPrimitiveJavaType){
                // In VegasXDE style the first pass tests this object's value through the accessor;
                // image values are always plain DBImage fields.
                if (model.styleIsVegasXDE()&& (prefix[i]==null || prefix[i].trim().equals(""))){
                    buffer.append("        if (accessor.getObjectAttribute(this,\""+ variable +"\") == null) {\n");
                } else {
                    buffer.append("        if ( "+variable+" == null) {\n");
                }
                if (prefix[i].equals(" "))
                    buffer.append("          prep.setNull(parmIndex++, " + typeDeclaration + ");\n");
                else
                    buffer.append("        // IGNORE- is replaced by IS NULL on where clause instead of IS \n");

                buffer.append("       } else {\n  ");
            }
            buffer.append("        prep.setObject(parmIndex++, ");
            // Primitive values are boxed with "new <wrapper>(...)" around the expression.
            if (fw[x].getSourceField().isPrimitiveJavaType){
                buffer.append(" new " + fw[x].getSourceField().getWrapperClassForPrimitive()+"(");
            }
            if (model.styleIsVegasXDE()&& prefix[i].equals(" ")){
                if (!fw[x].getSourceField().isPrimitiveJavaType){
                    buffer.append("(");
                    buffer.append(fw[x].getSourceField().javaType);
                    buffer.append(")accessor.getObjectAttribute(this,\"");
                } else {
                    buffer.append("accessor.get");
                    buffer.append(firstToUpperCase(fw[x].getSourceField().javaType));
                    buffer.append("Attribute(this,\"");
                }
                buffer.append(fw[x].getBOJavaFieldName());

                buffer.append("\")");
            } else {
                buffer.append(prefix[i] + fw[x].getBOJavaFieldName());
            }
            if (fw[x].getSourceField().isPrimitiveJavaType) buffer.append(")");
            buffer.append(", " + typeDeclaration);
            if(fw[x].getSourceField().scale != 0)
                buffer.append(", " + fw[x].getSourceField().scale);
            buffer.append(");\n");
            if (!fw[x].getSourceField().initialise && !fw[x].getSourceField().isPrimitiveJavaType){
                buffer.append("}\n");
            }
        }
        z+=x;
        buffer.append("\n");
        }

        buffer.append("        int n = prep.executeUpdate();\n");
        buffer.append("        if (n == 0){\n");
        buffer.append("          rollback(true);\n");
        buffer.append("          throw new UpdateException(\""+bo.getName()+" modified by other user!\", this);\n");
        buffer.append("        }\n");
        buffer.append("\n        updateDBImage();\n");
        buffer.append("        dirty  = false;\n");
        buffer.append("        stored = true;\n");
        // The object registers as a transaction listener once per transaction, so the transaction
        // can later call commit or rollback on it.
        buffer.append("        if (provider instanceof AtomicDBTransaction && participatingInTransaction == false){\n");
        buffer.append("           ((AtomicDBTransaction)provider).addListener(this);\n");
        buffer.append("           participatingInTransaction = true;\n");
        buffer.append("        }\n");
        buffer.append("\n      }catch(Exception e){\n");
        buffer.append("          if (!(e instanceof JSQLException)){\n");
        buffer.append("          \tlog.severe(e.getMessage());\n");
        buffer.append("          }\n");
        buffer.append("          throw e;\n");
        buffer.append("      }finally {\n");
        buffer.append("        provider.returnConnection(dbc);\n");
        buffer.append("      }\n");

       buffer.append("\n    }\n");
        buffer.append(genEnd());
    }
    /**
     * stored is set before the INSERT and reset to false if it fails, so key getters called during
     * the insert, which call assureStorage, return without starting another save. After success
     * the DB image is taken, dirty cleared, the object put in DBPersistenceManager's cache and
     * registered with the current transaction. CreateException is rethrown unlogged; other
     * exceptions are logged first.
     */
    private void createInternalInsertMethod(BO bo,StringBuffer buffer){
        boolean xde = model.styleIsVegasXDE();
        String preparedStatementKey = bo.getFullyQualifiedClassName()+".insert";
        buffer.append(genBegin());
        buffer.append("    private void insert() throws Exception {\n");
        buffer.append("      ConnectionProvider provider = getConnectionProvider();\n");
        buffer.append("      DBMapping mapping = provider.getDBMapping();\n");
        buffer.append("      DBConnection dbc;\n");
        buffer.append("      stored = true;\n");
        buffer.append("      if (provider instanceof AtomicDBTransaction)\n");
        buffer.append("         dbc = ((AtomicDBTransaction)provider).getConnectionForUpdate(this);\n");
        buffer.append("      else\n");
        buffer.append("         dbc = provider.getConnection();\n");
        buffer.append("\n      try{\n");
        buffer.append("\n        PreparedStatement prep = dbc.getPreparedStatement(\"");
        buffer.append(preparedStatementKey);
        buffer.append("\");\n");
        buffer.append("        if (prep == null)\n");
        buffer.append("          prep = dbc.getPreparedStatement(\"");
        buffer.append(preparedStatementKey);
        buffer.append("\",  \n");
        buffer.append("                                           "); buffer.append("\"INSERT INTO \" +  provider.getPrefix() + pmd.getTableName(provider) + \n");
        buffer.append("                                           "); buffer.append("\" ( \"");
        FieldWrapper[] fws = bo.getBOFieldWrapperArray();
        for(int x=0; x < fws.length; x++) {
            if ( x > 0 && x < fws.length) {
                buffer.append(" + \", \"");
            }
            buffer.append(" + pmd.getFieldName(\"");
            buffer.append(fws[x].getBOFieldName());
            buffer.append("\",provider)");
        }
        buffer.append("+ \n");
        buffer.append("                                           "); buffer.append("\") VALUES (");
        for(int x=0; x < fws.length; x++) {
            if (x > 0 ) buffer.append(",");
            buffer.append("?");
        }
        buffer.append(")\");\n\n");

        for(int x=0; x < fws.length; x++) {
            String typeDeclaration = " mapping.getJDBCTypeFor(\""+fws[x].getSourceField().javaType+"\")";
            // Object columns without an initial value are bound with setNull when null; primitive
            // columns and columns with an initial value are always bound with setObject.
            if (!fws[x].getSourceField().initialise && !fws[x].getSourceField().isPrimitiveJavaType){
                if (xde){
                    buffer.append("        if (accessor.getObjectAttribute(this,\""+ fws[x].getBOJavaFieldName()+"\") == null)\n");
                } else {
                    buffer.append("        if (" + fws[x].getBOJavaFieldName()+" == null)\n");
                }
                buffer.append("          prep.setNull("+ (x+1) + ", " + typeDeclaration + ");\n");
                buffer.append("        else\n  ");
            }
            buffer.append("        prep.setObject(");
            buffer.append(x+1);
            buffer.append(", ");
            if (fws[x].getSourceField().isPrimitiveJavaType){
                buffer.append(" new " + fws[x].getSourceField().getWrapperClassForPrimitive()+"(");
            }
            // VegasXDE reads plain fields through the accessor, while class-name and objId keys
            // use their getters so they are filled in before being written.
            if (xde){
                Field sfld = fws[x].getSourceField();
                if (!sfld.isClassNameField() && !sfld.isObjIdKeyField()){
                    if (!sfld.isPrimitiveJavaType){
                        buffer.append("(");
                        buffer.append(sfld.javaType);
                        buffer.append(")accessor.getObjectAttribute(this,\"");
                        buffer.append(fws[x].getBOJavaFieldName());
                        buffer.append("\")");
                    } else {
                        buffer.append("accessor.get");
                        buffer.append(firstToUpperCase(sfld.javaType));
                        buffer.append("Attribute(this,\"");
                        buffer.append(fws[x].getBOJavaFieldName());
                        buffer.append("\")");
                    }
                } else {
                    buffer.append(sfld.getGetMethodName(xde)+"()");
                }
            } else {
                buffer.append(fws[x].getBOJavaFieldName());
            }
            if (fws[x].getSourceField().isPrimitiveJavaType) buffer.append(")");

            buffer.append(", " + typeDeclaration);
            if(fws[x].getSourceField().scale != 0)
                buffer.append(", " + fws[x].getSourceField().scale);
            buffer.append(");\n");
        }
        buffer.append("\n        prep.executeUpdate();\n");
        buffer.append("\n        updateDBImage();\n");
        buffer.append("        dirty  = false;\n");
        buffer.append("        DBPersistenceManager.cache(this);\n");
        buffer.append("        if (provider instanceof AtomicDBTransaction && participatingInTransaction == false){\n");
        buffer.append("           ((AtomicDBTransaction)provider).addListener(this);\n");
        buffer.append("           participatingInTransaction = true;\n");
        buffer.append("        }\n");
        buffer.append("\n      }catch(CreateException e){\n");
        buffer.append("          stored = false;\n");
        buffer.append("          throw e;\n");
        buffer.append("\n      }catch(Exception e){\n");
        buffer.append("          stored = false;\n");
        buffer.append("          log.severe(e.getMessage());\n");
        buffer.append("          throw e;\n");
        buffer.append("      }finally {\n");
        buffer.append("         provider.returnConnection(dbc);\n");
        buffer.append("      }\n");
        buffer.append("\n    }\n");
        buffer.append(genEnd());
    }

    /**
     * Called by every generated mutator before a change. It is skipped during construction;
     * otherwise it requires an active transaction when the provider is an AtomicDBTransaction,
     * takes the DB image of a stored object on the first change after loading, and marks the
     * object dirty. The image must be taken before the field changes, or update()'s WHERE clause
     * would compare against the new values.
     */
    private void createPreSetMethod(BO bo,StringBuffer buffer){
        buffer.append(genBegin());
        buffer.append("\n    public void preSet() throws Exception {\n");
        buffer.append("      if (underConstruction)\n");
        buffer.append("          return;\n");
        buffer.append("      validateProvider();\n");
        buffer.append("      if (currentDBImage == null && stored)\n");
        buffer.append("          updateDBImage();\n");
        buffer.append("      dirty = true;\n");
        buffer.append("    }\n");
        buffer.append(genEnd());
    }

    /**
     * A provider that is an AtomicDBTransaction must be active before any business object is
     * changed; other providers pass unchecked.
     */
    private void createValidatePoviderMethod(BO bo,StringBuffer buffer){
        buffer.append(genBegin());
        buffer.append("\n    private void validateProvider() throws Exception {\n");
        buffer.append("      ConnectionProvider provider = getConnectionProvider();\n");
        buffer.append("      if (provider instanceof  AtomicDBTransaction && !((AtomicDBTransaction)provider).isActive())\n");
        buffer.append("          throw new Exception(\"Current transaction set but not active! Start transaction before modifying BusinessObjects!\");\n");
        buffer.append("    }\n");
        buffer.append(genEnd());
    }

    /**
     * updateTransactionImage snapshots currentDBImage, stored and deleted into transactionImage
     * only when the provider is an AtomicDBTransaction and either no snapshot exists yet or forse
     * is true. The first image update in a transaction therefore fixes the state rollback returns
     * to, and commit forces a fresh snapshot.
     */
    private void createUpdateTransactionImageMethod(BO bo,StringBuffer buffer){
        FieldWrapper[] fws = bo.getUpdateSelectionFieldWrapperArray();
        buffer.append(genBegin());
        buffer.append("    protected void updateTransactionImage()throws Exception{\n");
        buffer.append("       updateTransactionImage(false);\n");
        buffer.append("    }\n\n");
        buffer.append("    protected void updateTransactionImage(boolean forse) throws Exception {\n");
        buffer.append("      ConnectionProvider provider = getConnectionProvider();\n");
        buffer.append("      if ((transactionImage == null || forse) && provider instanceof AtomicDBTransaction){\n");
        buffer.append("        if (transactionImage == null)\n");
        buffer.append("           transactionImage = new TransactionImage();\n");
        buffer.append("        if (transactionImage.dbImage == null)\n");
        buffer.append("           transactionImage.dbImage = new DBImage();\n");
        for (int x = 0; x < fws.length; x++){
            buffer.append("        transactionImage.dbImage.");
            buffer.append(fws[x].getBOJavaFieldName());
            buffer.append(" = currentDBImage.");
            buffer.append(fws[x].getBOJavaFieldName());
            buffer.append(";\n");
        }
        buffer.append("        transactionImage.stored = stored;\n");
        buffer.append("        transactionImage.deleted = deleted;\n");
        buffer.append("      }\n");
        buffer.append("    }\n");
        buffer.append(genEnd());
    }

     /**
      * rollback drops cached relations and any deferral; if a snapshot exists it restores the
      * selection values of currentDBImage and, with includeBOFields, the fields themselves, plus
      * stored and deleted. The object then leaves the transaction and, if it ends up unstored,
      * DBPersistenceManager's cache. Without a snapshot only the first two steps happen.
      */
     private void createRollbackMethod(BO bo,StringBuffer buffer){
        FieldWrapper[] fws = bo.getUpdateSelectionFieldWrapperArray();
        buffer.append(genBegin());
        buffer.append("\n    public void rollback(boolean includeBOFields) throws Exception {\n");
        buffer.append("      if(relationalCache != null)\n");
        buffer.append("          relationalCache.clear();\n");
        buffer.append("      updateDefered = false;\n");
        buffer.append("      if (transactionImage == null )\n");
        buffer.append("          return;\n");
            for (int x = 0; x < fws.length; x++){
            buffer.append("      currentDBImage.");
                buffer.append(fws[x].getBOJavaFieldName());
            buffer.append(" = transactionImage.dbImage.");
            buffer.append(fws[x].getBOJavaFieldName());
                buffer.append(";\n");
            }
        buffer.append("      if (includeBOFields){\n");
            for (int x = 0; x < fws.length; x++){
                if (model.styleIsVegasXDE()){
                    buffer.append("        accessor.setAttribute(this,\"");
                    buffer.append(fws[x].getBOJavaFieldName());
                    buffer.append("\", transactionImage.dbImage.");
                    buffer.append(fws[x].getBOJavaFieldName());
                    buffer.append(");\n");
                } else {
                    buffer.append("        ");
                    buffer.append(fws[x].getBOJavaFieldName());
                    buffer.append(" = transactionImage.dbImage.");
                    buffer.append(fws[x].getBOJavaFieldName());
                    buffer.append(";\n");
                }
            }
        buffer.append("      }\n");
            buffer.append("      stored = transactionImage.stored;\n");
            buffer.append("      deleted = transactionImage.deleted;\n");
            buffer.append("      participatingInTransaction = false;\n");
        buffer.append("      if (stored == false)\n");
        buffer.append("         DBPersistenceManager.removeFromCache(this);\n");
        buffer.append("    }\n");
        buffer.append(genEnd());
     }

     /**
      * A deleted object leaves DBPersistenceManager's cache; any other gets a forced snapshot,
      * making the committed state the new rollback point.
      */
     private void createCommitMethod(BO bo,StringBuffer buffer){
        buffer.append(genBegin());
        buffer.append("\n    public void commit() throws Exception {\n");
        buffer.append("      if (deleted)\n");
        buffer.append("        DBPersistenceManager.removeFromCache(this);\n");
        buffer.append("      else\n");
        buffer.append("        updateTransactionImage(true);\n");
        buffer.append("      participatingInTransaction = false;\n");
        buffer.append("      updateDefered = false;\n");
        buffer.append("    }\n");
        buffer.append(genEnd());
     }

     /**
      * relationalCache maps relation keys to related objects or lists. addCachedRelationObject
      * returns its argument and stores it only when relation caching is enabled, creating the map
      * on first use and fixating ArrayListImpl values. getCachedRelationObject hides deleted
      * objects: a deleted cached object reads as null, and a cached list comes back as a base copy
      * without deleted members. A cached null still counts for isCachedRelation, so "no related
      * object" is remembered.
      */
     private void createRelationalCachingMethods(BO bo,StringBuffer buffer){
         buffer.append(genBegin());
         buffer.append("\n    protected boolean isCachedRelation(String relation){\n");
         buffer.append("      \treturn relationalCache==null?false:relationalCache.containsKey(relation);\n");
         buffer.append("    }\n");
         buffer.append("\n    public Object addCachedRelationObject(String relation, Object object){\n");
         buffer.append("      \tif(!cacheRelations)\n");
         buffer.append("       \t\treturn object;\n");
         buffer.append("      \tif(relationalCache==null)\n");
         buffer.append("       \t\trelationalCache = new java.util.HashMap();\n");
         buffer.append("      \tif(object instanceof ArrayListImpl)\n");
         buffer.append("       \t\t((ArrayListImpl)object).fixate();\n");
         buffer.append("       \trelationalCache.put(relation,object);\n");
         buffer.append("       \treturn object;\n");
         buffer.append("    }\n");
         buffer.append("\n    protected Object getCachedRelationObject(String relation){\n");
         buffer.append("      \tif (relationalCache==null)\n");
         buffer.append("      \t   return null;\n");
         buffer.append("      \tObject o = relationalCache.get(relation);\n");
         buffer.append("      \tif (o instanceof BusinessObject_Impl){\n");
         buffer.append("      \t   return ((BusinessObject_Impl)o).isDeleted()?null:o;\n");
         buffer.append("      \t}else if (o instanceof ArrayListImpl){\n");
         buffer.append("      \t   ArrayList list = ((ArrayListImpl)o).getBaseCopy();\n");
         buffer.append("      \t   for (int x = 0; x < list.size();x++){\n");
         buffer.append("      \t      if (((BusinessObject_Impl)list.get(x)).isDeleted())\n");
         // x-- after a removal keeps the index on the element that moved into the freed slot, so
         // no element is skipped.
         buffer.append("      \t   \t\t  list.remove(x--);\n");
         buffer.append("      \t   }\n");
         buffer.append("      \t   return list;\n");
         buffer.append("      \t}\n");
         buffer.append("      \treturn o;\n");
         buffer.append("    }\n");
         buffer.append("\n    public void clearCachedRelation(String relation){\n");
         buffer.append("      \tif(relationalCache != null)\n");
         buffer.append("       \t\trelationalCache.remove(relation);\n");
         buffer.append("    }\n");
         buffer.append(genEnd());
     }

     /**
      * One field per update-selection column, named like the BO field; a Date is held as
      * java.sql.Date, like the BO field.
      */
     private void createInternalDBImageClass(BO bo,StringBuffer buffer){
        buffer.append(genBegin());
        buffer.append("\n    private static final class DBImage implements Serializable {\n");
        FieldWrapper[] fws = bo.getUpdateSelectionFieldWrapperArray();
        for(int x=0; x < fws.length; x++){
            buffer.append("      private ");
            if (fws[x].getSourceField().javaType.equals("Date")) buffer.append("java.sql.Date");
            else   buffer.append(fws[x].getSourceField().javaType);
            buffer.append(" ");
            buffer.append(fws[x].getBOJavaFieldName());
            buffer.append(";\n");
        }
        buffer.append("    }\n");
        buffer.append(genEnd());
     }

     /**
      * Rollback state: the database image plus the stored and deleted flags at snapshot time.
      */
     private void createInternalTransactionImageClass(BO bo,StringBuffer buffer){
        buffer.append(genBegin());
        buffer.append("\n    private static final class TransactionImage implements Serializable{\n");
        buffer.append("      private DBImage dbImage;\n");
        buffer.append("      boolean stored;\n");
        buffer.append("      boolean deleted;\n");
        buffer.append("    }\n");
        buffer.append(genEnd());
     }

     /**
      * Boxes a primitive key value for setObject unless the expression starts with
      * "generalAccessor.getObject", which already yields an object. Example: an int key read as
      * the plain field id becomes "new <wrapper>(id)", and a VegasXDE getIntAttribute read is
      * wrapped the same way.
      */
     private String getProperArgumentWrapping(FieldWrapper kfw, StringBuffer accessorMethod){
         if (kfw.getSourceField().isPrimitiveJavaType && ! accessorMethod.toString().startsWith("generalAccessor.getObject") ) {
            return  "new " + kfw.getSourceField().getWrapperClassForPrimitive() + "(" + accessorMethod.toString() + ")";
          } else {
             return accessorMethod.toString();
          }
     }
 }
