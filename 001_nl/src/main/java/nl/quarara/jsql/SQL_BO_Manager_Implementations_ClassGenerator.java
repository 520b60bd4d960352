package nl.quarara.jsql;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import nl.quarara.jeelog.Log;

import org.w3c.dom.Document;

/**
 * Generator for one manager implementation per BO. The three constructors differ only in how the
 * model reaches SQLGenerator (a Model, a DOM Document or a model file); each also passes the
 * output folder.
 */
public class SQL_BO_Manager_Implementations_ClassGenerator
	extends SQLGenerator
    implements SQL_BO_ClassGenerator {

  public SQL_BO_Manager_Implementations_ClassGenerator(Model model, File targetfolder) {
    super(model, targetfolder);
  }

  public SQL_BO_Manager_Implementations_ClassGenerator(Document model, File targetfolder){
    super(model, targetfolder);
  }

  public SQL_BO_Manager_Implementations_ClassGenerator(File modelfile, File targetfolder){
    super(modelfile, targetfolder);
  }


  /**
   * Builds the whole generated class for one BO in a 64000-character buffer and writes it once at
   * the end. The order of calls is the order of members in the output, so moving a call moves the
   * member. Abstract BOs get no create, getPK, findOrCreate or add methods, while
   * removeByPrimaryKey, findByPrimaryKey, the finders and the XML and collection helpers are
   * emitted for every BO. Model flags switch the general update, delete and query methods and the
   * Vegas interface methods on or off.
   */
  public void createClass(BO bo){

    File sourceFile = new File(getPackageFolder(bo.getFullyQualifiedClassName_Manager_Implementation()).getPath() + ".java");
    init(sourceFile);

    StringBuffer buffer = new StringBuffer(64000);

    buffer.append("package ");
    // An empty package gives "package impl;". A package such as "com.acme" gives "package
    // com.acme.impl;", so the generated class sits in an "impl" sub-package of the BO's package.
    if (!bo.getPackage().equals("")) buffer.append(bo.getPackage() + ".");
    buffer.append("impl;\n");

    createImportStatements(bo, buffer);
    // Each entryPoint call is identified by a key ("import" here) together with its start and end
    // marker texts. The keys used by createClass are import, declarations and methods;
    // findByPrimaryKey adds pre and post keys per overload.
    buffer.append(entryPoint("/* start custom imports */", "/* end custom imports */", "import"));

    createClassStatement(bo, buffer);

    createVariableDeclarations(bo, buffer);

    buffer.append(entryPoint("    /* start custom declerations */","    /* end custom declerations */", "declarations"));

    createConstructors(bo, buffer);

    createGetInstanceMethods(bo, buffer);

    // Only the non-XDE style declares the dbd field, so only that style gets a getDBData accessor
    // returning it.
    if (!model.styleIsVegasXDE())
       createGetDBDataMethod(bo, buffer);

    if (!bo.isAbstract()) {
      createGeneralCreateMethod(bo, buffer);
      createCreateMethod(bo, buffer);
      // Each creator is an Object[] of Field and ConstructorArgument entries, and each yields at
      // most one extra create overload. Creators that would repeat the default create signature
      // are dropped inside createCustumCreateMethod.
      Object[][] arg = bo.getCreators();
      for (int x=0;x<arg.length;x++)
         createCustumCreateMethod(bo, arg[x], buffer);
      createGetPKMethod(bo, buffer);
      createFindOrCreateMethod(bo, buffer);
      createPublicAddMethod(bo, buffer);
    }
    createRemoveByPrimaryKeyMethod(bo, buffer);
    createFindByPrimaryKeyMethods(bo, buffer);

    createGetConnectionProviderMethod(bo, buffer);
    createGetPersistenceMetaDataMethod(bo, buffer);
    createFinders(bo, buffer);
    createRelationalFinders(bo, buffer);
    if (model.addGeneralUpdateSupport())
       createGeneralUpdateMethod(buffer);
    if (model.addGeneralDeleteSupport())
       createGeneralDeleteMethod(buffer);
    if (model.addGeneralQuerySupport())
      createGeneralQueryMethods(bo, buffer);

    createGetCollectionMethod(bo, buffer);
    createGetDocumentMethod(bo, buffer);
    createGetDocumentFragmentMethod(bo, buffer);
    createGetDocumentFragmentArrayListMethod(bo, buffer);
    createGetListIteratorMethod(bo, buffer);
    createGetBusinessObjectMethod(bo, buffer);
    createCollectResultElementsMethod(bo, buffer);
    createAddBOFieldsToElement(bo, buffer);

    if (model.implementVegasInterfaces()){
      addVegasMethodsImplementations(bo, buffer);
    }

    // No other append closes the class body opened in createClassStatement. The end text "}"
    // passed here is the closing brace of the generated class, so this call must stay last before
    // writeSource.
    buffer.append(entryPoint("  //Custom methods","}","methods"));
    writeSource(sourceFile, buffer);
  }


  /**
   * Declares <Name>Manager_Impl, extending BusinessObjectManager and implementing <Name>Manager.
   * The name here comes from bo.getName(), while getInstance builds it from bo.getPublicType(), so
   * both must produce the same spelling for the generated code to compile.
   */
  private void createClassStatement(BO bo, StringBuffer buffer){
    buffer.append(genBegin());
    buffer.append("\n  public class "+bo.getName()+"Manager_Impl extends BusinessObjectManager implements "+bo.getName()+"Manager");
    buffer.append("{\n");
    buffer.append(genEnd());
  }


  /**
   * Wildcard imports cover the JSQL runtime package (model.getJSQLPackage()), its sql, exception
   * and impl sub-packages, and the BO's own package. After the BO's extra imports come fixed DOM,
   * JDBC, java.util and java.util.logging imports that the generated bodies rely on, such as
   * Hashtable for the instance map, ListIterator for iterator finders and Logger for the log
   * field.
   */
  private void createImportStatements(BO bo, StringBuffer buffer){
    buffer.append(genBegin());
    {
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
      b.append("import "+bo.getPackage()+".*;\n");
      // bo.getImports() is inserted verbatim between generated lines, so its text has to consist
      // of complete import statements with their own line ends.
      b.append(bo.getImports());
      b.append("import org.w3c.dom.Document;\n");
      b.append("import org.w3c.dom.DocumentFragment;\n");
      b.append("import org.w3c.dom.DOMImplementation;\n");
      b.append("import org.w3c.dom.Element;\n");
      b.append("import org.w3c.dom.Node;\n");

      b.append("import java.math.*;\n");
      b.append("import java.sql.SQLException;\n");
      b.append("import java.sql.ResultSet;\n");
      b.append("import java.sql.PreparedStatement;\n");
      b.append("import java.sql.Time;\n");
      b.append("import java.sql.Timestamp;\n");
      b.append("import java.util.Date;\n");
      b.append("import java.util.Hashtable;\n");
      b.append("import java.util.Collection;\n");
      b.append("import java.util.ArrayList;\n");
      b.append("import java.util.Enumeration;\n");
      b.append("import java.util.ListIterator;\n");
      b.append("import java.util.logging.*;\n");
    }
    buffer.append(genEnd());
  }

  /**
   * Every generated field except dbd is static and so shared by all managers of the class. pmd is
   * fetched once from the generated PersistenceMetaData<Name> class; it is read by instance
   * methods and also by the static addBOFieldsToElement, which is why it cannot be an instance
   * field. verbose is computed once when the class loads, so later changes to the logger level do
   * not affect it.
   */
  private void createVariableDeclarations(BO bo, StringBuffer buffer){
    boolean xde = model.styleIsVegasXDE();
    buffer.append(genBegin());
    buffer.append("    private static Logger log = Logger.getLogger("+bo.getName()+"Manager_Impl.class.getName());\n\n");
    buffer.append("    private final static String APPLICATION =\""+model.getApplicationName()+"\";\n");
    buffer.append("    private static DOMImplementation domImplementation = DBConfig.getDOMImplementation();\n");
    buffer.append("    private static AttributeAccessor generalAccessor = new AttributeAccessor();\n");
    buffer.append("    private static boolean verbose = log.isLoggable(Level.FINE);\n");
    buffer.append("    private static PersistenceMetaData pmd = PersistenceMetaData"+bo.getName()+".getInstance();\n");
    // XDE style keeps a single static manager in inst. The other style keeps a Hashtable of
    // managers keyed by DBData, and each manager holds its own DBData in dbd.
    if (xde)
       buffer.append("    private static "+bo.getPublicType()+"Manager inst;\n");
    else {
       buffer.append("    private static Hashtable instances = new Hashtable();\n\n");
       buffer.append("    private DBData  dbd;\n");
    }
    buffer.append(genEnd());
  }






  /**
   * In XDE style dbd becomes the empty string, so the generated call is
   * DBPersistenceManager.getConnectionProvider() with no argument; otherwise it passes the
   * manager's own DBData. The same xde?"":"dbd" switch appears in the create methods and cache
   * keys. It keeps generated code from referring to a field that XDE style never declares.
   */
  private void createGetConnectionProviderMethod(BO bo, StringBuffer buffer){
    boolean xde = model.styleIsVegasXDE();
    String dbd = xde?"":"dbd";
    buffer.append(genBegin());
    buffer.append("    public ConnectionProvider getConnectionProvider() throws Exception{\n");
    buffer.append("       return DBPersistenceManager.getConnectionProvider("+dbd+");\n");
    buffer.append("    }\n");
    buffer.append(genEnd());
  }

  private void createGetDBDataMethod(BO bo, StringBuffer buffer){
    buffer.append(genBegin());
    buffer.append("    public DBData getDBData(){\n");
    buffer.append("       return dbd;\n");
    buffer.append("    }\n");
    buffer.append(genEnd());
  }

  private void createGetPersistenceMetaDataMethod(BO bo, StringBuffer buffer){
    buffer.append(genBegin());
    buffer.append("    public PersistenceMetaData getPersistenceMetaData(){\n");
    buffer.append("      return pmd;\n");
    buffer.append("    }\n");
    buffer.append(genEnd());
  }

  /**
   * XDE style emits a lazily created singleton stored in inst. The other style emits two methods.
   * The no-argument getInstance delegates with DBData.getDefaultDBData(APPLICATION).
   * getInstance(DBData) keeps one manager per DBData in the instances Hashtable, creating and
   * storing it on the first request for that DBData.
   */
  private void createGetInstanceMethods(BO bo, StringBuffer buffer){
    boolean xde = model.styleIsVegasXDE();
    String manager = bo.getPublicType()+"Manager";
    String managerImpl = manager+"_Impl";
    if (xde) {
      buffer.append(genBegin());
      buffer.append("    public static "+manager+" getInstance(){\n");
      buffer.append("\t\tif (inst == null)\n");
      buffer.append("\t\t  inst = new "+managerImpl+"();\n");
      buffer.append("\t\treturn inst;\n");
      buffer.append("    }\n");
      buffer.append(genEnd());
    } else {
      buffer.append(genBegin());
      buffer.append("    public static "+manager+" getInstance(){\n");
      buffer.append("\t\treturn getInstance(DBData.getDefaultDBData(APPLICATION));\n");
      buffer.append("    }\n");
      buffer.append(genEnd());

      buffer.append(genBegin());
      buffer.append("    public static "+manager+" getInstance(DBData dbd){\n");
      // The generated null check throws IllegalArgumentException before instances.get is reached,
      // where Hashtable would otherwise fail on a null key.
      buffer.append("\t\tif (dbd == null)\n");
      buffer.append("\t\t  throw new IllegalArgumentException(\"Tried to instantiate a Manager it DBData = null!\");\n");
      buffer.append("\t\t"+managerImpl+" inst = ("+managerImpl+")instances.get(dbd);\n");
      buffer.append("\t\tif (inst == null){\n");
      buffer.append("\t\t  inst = new "+managerImpl+"(dbd);\n");
      buffer.append("\t\t  instances.put(dbd,inst);\n");
      buffer.append("\t\t}\n");
      buffer.append("\t\treturn inst;\n");
      buffer.append("    }\n");
      buffer.append(genEnd());
    }
  }

  /**
   * Both constructor variants are private, so managers can only be obtained through the generated
   * getInstance methods. The non-XDE constructor stores the DBData that getInstance uses as its
   * Hashtable key.
   */
  private void createConstructors(BO bo, StringBuffer buffer){
    buffer.append(genBegin());
    if (model.styleIsVegasXDE()){
      buffer.append("    private "+bo.getName()+"Manager_Impl(){\n");
      buffer.append("    }\n");
    }

    else {
      buffer.append("    private "+bo.getName()+"Manager_Impl(DBData dbData){\n");
      buffer.append("       dbd = dbData;\n");
      buffer.append("    }\n");
    }
    buffer.append(genEnd());
  }

  /**
   * Emitted only when the model enables findOrCreate methods. The generated method tries
   * findByPrimaryKey and, on FinderException, calls create with the same key values.
   */
  private void createFindOrCreateMethod(BO bo, StringBuffer buffer){
    if (!model.addFindOrCreateMethods()) return;
    bo.getBOFieldWrapperArray();
    FieldWrapper[] kfws = bo.getBOKeyWithoutClassNameFieldWrapperArray();
    Field[] keyfields = bo.getKeyFieldsWithoutClassNameField();
    // A BO whose only key (apart from the class name field) is the object id key gets no
    // findOrCreate method.
    if ((keyfields.length==1)
        &&(keyfields[0].isObjIdKeyField()))
       return;
    buffer.append(genBegin());
    if (kfws.length>0){
      buffer.append("    public "+bo.getPublicType()+" findOrCreate (");
      // A single key is passed as itself, typed by the dependent object's public type or by the
      // field's javaType. Composite keys are passed as one <PublicType>PK object named key.
      if (keyfields.length == 1){
        if (keyfields[0] instanceof DependentObjectField)
           buffer.append(((DependentObjectField)keyfields[0]).getDependentObject().getPublicType());
        else
           buffer.append(keyfields[0].javaType);
        buffer.append(" _"+keyfields[0].javaFieldName);
      } else {
        buffer.append(bo.getPublicType()+"PK key");
      }
      buffer.append(") throws Exception {\n");
      buffer.append("\n      "+bo.getPublicType()+" obj;\n");
      buffer.append("      try{\n");
      buffer.append("         obj = findByPrimaryKey(");
      if (keyfields.length == 1)
        buffer.append(" _"+keyfields[0].javaFieldName);
      else buffer.append(" key");
      buffer.append(");\n");
      buffer.append("      }catch (FinderException e){\n");
      buffer.append("         obj = create(");
      if (keyfields.length == 1)
        buffer.append(" _"+keyfields[0].javaFieldName);
      else {
        // For a composite key the PK object is taken apart for create. With key fields a and b
        // this writes "create( key.getA (),  key.getB ())", one getter per key field in key-field
        // order.
        for (int x=0;x<keyfields.length;x++) {
         if (x>0) buffer.append(", ");
         buffer.append(" key.get"+firstToUpperCase(keyfields[x].javaFieldName) + " ()");
        }
      }
      buffer.append(");\n");

      buffer.append("      }\n");
      buffer.append("\n      return obj;\n");
      buffer.append("    }\n");
    } else {
      // With no key fields only an error is logged. genBegin and genEnd are still appended around
      // an empty block.
      Log.error("No primary key defined for BusinessObject "+bo.getName()+"!!");
    }

    buffer.append(genEnd());
  }

  /**
   * The create parameters are the key fields without the class name field and without the object
   * id key. For keys id (object id), code and year in non-XDE style this yields "create(T _code, T
   * _year)" and "new Name_Impl(dbd, _code, _year)".
   */
  private void createCreateMethod(BO bo, StringBuffer buffer){
    boolean xde = model.styleIsVegasXDE();
    String dbd = xde?"":"dbd";
    Field[] keyFields = bo.getKeyFieldsWithoutClassNameField();
    buffer.append(genBegin());
    buffer.append("    public "+bo.getPublicType()+" create(");
    int keys = 0;
    for (int x=0;x<keyFields.length;x++)
        if (!keyFields[x].isObjIdKeyField()){
          // keys counts the parameters written so far, so ", " goes in front of every parameter
          // except the first one that is actually emitted, even when object id keys are skipped in
          // between.
          if (keys++ > 0)buffer.append(", ");
          if (keyFields[x] instanceof DependentObjectField)
             buffer.append(((DependentObjectField)keyFields[x]).getDependentObject().getPublicType());
          else
             buffer.append(keyFields[x].javaType);
          buffer.append(" _"+keyFields[x].javaFieldName);
        }
    buffer.append(") throws Exception {\n");
    buffer.append("      "+bo.getName()+"_Impl obj = new "+bo.getName()+"_Impl("+dbd);
    keys=0;
    for (int x=0;x<keyFields.length;x++)
      if (!keyFields[x].isObjIdKeyField()){
        // The constructor call already starts with dbd in non-XDE style, so every key argument
        // needs a leading comma there. In XDE style only the second and later arguments do, giving
        // "new Name_Impl(_code, _year)".
        if (0 < keys++ ||  !xde) buffer.append(", ");
        buffer.append("_"+keyFields[x].javaFieldName);
      }
    buffer.append(");\n");
    // The object is constructed first and passed to assureStorage before it is returned. The
    // bean-based create and add follow the same construct-then-assureStorage order.
    buffer.append("      obj.assureStorage();\n");
    buffer.append("      return obj;\n");
    buffer.append("    }\n");
    buffer.append(genEnd());
  }

  /**
   * Emits one create overload for a custom creator. Entries that are Fields become "_"-prefixed
   * parameters typed like key fields; ConstructorArgument entries use their own type and name
   * unchanged.
   */
  private void createCustumCreateMethod(BO bo, Object[] args, StringBuffer buffer){
    boolean xde = model.styleIsVegasXDE();
    String dbd = xde?"":"dbd";
    Field[] keyFields = bo.getKeyFieldsWithoutClassNameField();
    // An empty creator is skipped when the only key is the object id key, since default create
    // already has an empty parameter list in that case.
    if ((args.length == 0) && (keyFields.length == 1) && (keyFields[0].isObjIdKeyField()))
      return;
    // A creator whose Field entries name exactly the key fields, in the same order and by
    // javaFieldName, would duplicate the default create and is skipped. Any non-Field entry stops
    // the comparison and keeps the creator.
    if (args.length == keyFields.length){
      boolean equals = true;
      int x=0;
      while ((x<args.length) && equals){
        equals = (args[x] instanceof Field) && ((Field)args[x]).javaFieldName.equals(keyFields[x].javaFieldName);
        x++;
      }
      if (equals)
        return;
    }
    // isNonObjIdKeyCreator gives a second way to drop a creator, based on the key fields and the
    // creator entries, before any text is written.
    if (isNonObjIdKeyCreator(keyFields, args))
      return;
    buffer.append(genBegin());
    buffer.append("    public "+bo.getPublicType()+" create(");
    for (int x=0;x<args.length;x++){
      if (x>0) buffer.append(", ");
      if (args[x] instanceof Field){
        Field field = (Field)args[x];
        if (field instanceof DependentObjectField)
           buffer.append(((DependentObjectField)field).getDependentObject().getPublicType());
        else
           buffer.append(field.javaType);
        buffer.append(" _"+field.javaFieldName);
      } else if (args[x] instanceof ConstructorArgument) {
        ConstructorArgument ca = (ConstructorArgument)args[x];
        buffer.append(ca.getType() + " " + ca.getName());
      }
    }
    buffer.append(") throws Exception {\n");
    buffer.append("      "+bo.getName()+"_Impl obj = new "+bo.getName()+"_Impl("+dbd);
    for (int x=0;x<args.length;x++){
      // The comma rule is the same as in createCreateMethod. With creator (name,
      // ConstructorArgument "String label") in non-XDE style the call is "new Name_Impl(dbd,
      // _name, label)".
      if (x>0 || !xde) buffer.append(", ");
      if (args[x] instanceof Field){
        Field field = (Field)args[x];
        buffer.append("_"+field.javaFieldName);
      } else if (args[x] instanceof ConstructorArgument) {
        ConstructorArgument ca = (ConstructorArgument)args[x];
        buffer.append(ca.getName());
      }

    }
    buffer.append(");\n");
    buffer.append("      obj.assureStorage();\n");
    buffer.append("      return obj;\n");
    buffer.append("    }\n");
    buffer.append(genEnd());
  }

  /**
   * Emitted only with data-bean support. The generated create passes a <PublicType>DataBean to the
   * implementation constructor, with dbd ahead of it in non-XDE style, then calls assureStorage
   * and returns the object cast to the public type.
   */
  private void createGeneralCreateMethod(BO bo, StringBuffer buffer){
    if (!model.addDataBeansSupport()) return;
    boolean xde = model.styleIsVegasXDE();
    buffer.append(genBegin());
    buffer.append("    public "+bo.getPublicType()+" create("+bo.getPublicType()+"DataBean bean)  throws Exception {\n");
    buffer.append("      "+bo.getName()+"_Impl impl = new "+bo.getName()+"_Impl("+(xde?"":"dbd, ")+" bean);\n");
    buffer.append("        impl.assureStorage();\n");
    buffer.append("      return ("+bo.getPublicType()+")impl;\n");
    buffer.append("    }\n");
    buffer.append(genEnd());
  }

    /**
     * Same construction as the bean-based create, but the generated add discards the new object
     * and returns nothing.
     */
    private void createPublicAddMethod(BO bo, StringBuffer buffer){
      if (!model.addDataBeansSupport()) return;
      boolean xde = model.styleIsVegasXDE();
      buffer.append(genBegin());
      buffer.append("    public void add("+bo.getPublicType()+"DataBean inst)  throws Exception {\n");
      buffer.append("        "+bo.getName()+"_Impl impl = new "+bo.getName()+"_Impl("+(xde?"":"dbd, ")+" inst);\n");
      buffer.append("        impl.assureStorage();\n");
      buffer.append("    }\n");
      buffer.append(genEnd());
    }

  private void createGetSelectionAsPrimaryKeyCollection(BO bo, StringBuffer buffer){
    FieldWrapper[] kfws = bo.getBOKeyFieldWrapperArray();
    buffer.append(genBegin());
    buffer.append("    public Collection getPKCollection(String whereClause) throws Exception{\n");
    buffer.append("       return getPKCollection(whereClause, 0);\n");
    buffer.append("    }\n");
    buffer.append("\n");
    buffer.append("\n");
    buffer.append("    public Collection getPKCollection(String whereClause, int maxRows) throws Exception{\n");
    buffer.append("      ResultSet rs = null;\n");
    buffer.append("      Collection result = null;\n");
    buffer.append("      ConnectionProvider provider = getConnectionProvider();\n");
    buffer.append("      DBMapping mapping = provider.getDBMapping();\n");
    buffer.append("      DBConnection dbc = provider.getConnection();\n");
    buffer.append("      String query = \"SELECT \"");
    for (int x=0;x<kfws.length;x++){
      if (x>0) buffer.append(" + \", \"");
      buffer.append(" + pmd.getFieldName(\""+kfws[x].getBOFieldName()+"\", provider)");
    }
    buffer.append(" + \" FROM \" + provider.getPrefix() + pmd.getTableName(provider) + \" WHERE \" + QueryTranslator.translateObjectQuery(whereClause,pmd,provider);\n");
    buffer.append("      Statement stat = null;\n");
    buffer.append("      try{\n");
    buffer.append("         Connection con = dbc.getConnection();\n");
    buffer.append("         stat = con.createStatement();\n");
    buffer.append("         stat.setMaxRows(maxRows);\n");
    buffer.append("         rs = stat.executeQuery(query);\n");
    buffer.append("         ArrayList lst = new ArrayListImpl();\n");
    buffer.append("         while (rs.next()){\n");
    buffer.append("             lst.add(getPK(rs));\n");
    buffer.append("         }\n");
    buffer.append("         result = (Collection)lst;\n");

    buffer.append("      }catch(java.sql.SQLException e){\n");
    buffer.append("          log.severe(e.getMessage());\n");
    buffer.append("          throw e;\n");
    buffer.append("      }finally {\n");
    buffer.append("          if (rs != null)\n");
    buffer.append("             try{rs.close();}catch(Exception e){}\n");
    buffer.append("          if (stat != null)\n");
    buffer.append("             try{stat.close();}catch(Exception e){}\n");
    buffer.append("          provider.returnConnection(dbc);\n");
    buffer.append("      }\n");

    buffer.append("      return result;\n");
    buffer.append("    }\n");
    buffer.append(genEnd());
  }


  /**
   * Emits query-based accessors that hand this manager and a RETURN_* selector to
   * QueryImplementation.execute. Each casts the result to the type named by its selector.
   */
  private void createGeneralQueryMethods(BO bo, StringBuffer buffer){
    buffer.append(genBegin());
    buffer.append("    public "+bo.getPublicType()+" getFirstObject(Query query) throws Exception{\n");
    buffer.append("      if (query == null)\n");
    buffer.append("         query = QueryFactory.create();\n");
    // getFirstObject sets the query's maximum to 1 and restores the earlier value in finally, so a
    // Query passed in by the caller keeps its limit even when execution throws. A null query is
    // replaced by QueryFactory.create().
    buffer.append("      int prevMax = query.getMaxObjects();\n");
    buffer.append("      query.setMaxObjects(1);\n");
    buffer.append("      try{\n");
    buffer.append("         return ("+bo.getPublicType()+") ((QueryImplementation)query).execute(this, RETURN_FIRST_OBJECT);\n");
    buffer.append("      }catch(Exception e){\n");
    buffer.append("         throw e;\n");
    buffer.append("      }finally{\n");
    buffer.append("         query.setMaxObjects(prevMax);\n");
    buffer.append("      }\n");
    buffer.append("    }\n\n");
    String classFilter = null;
    // A BO without its own table shares a table with other classes, so its queries are narrowed to
    // the classes it can persist. Their class names are stored as String.hashCode values, e.g.
    // hashes 11 and 22 give " className IN ( '11', '22' ) ".
    if (!bo.hasOwnTable()){
      StringBuffer qBuffer = new StringBuffer(" className IN ( ");
      bo.getPersistableBusinessObjects();
      BO[] bos = bo.getPersistableBusinessObjects();
      for (int i=0;i<bos.length;i++){
        if (i>0) qBuffer.append(", ");
        qBuffer.append("'"+bos[i].getFullyQualifiedClassName().hashCode()+"'");
      }
      qBuffer.append(" ) ");
      classFilter = qBuffer.toString();
    }
    buffer.append("    public Collection getCollection(Query query) throws Exception{\n");
    buffer.append("       if (query == null)\n");
    // A null query becomes QueryFactory.create(this,null,null,1000) in each of the five
    // collection-style accessors below.
    buffer.append("         query = QueryFactory.create(this,null,null,1000);\n");
    buffer.append("       QueryImplementation queryImpl = (QueryImplementation)query;\n");
    // The class filter text is baked into the generated source as a string literal, and the same
    // filter is added to each of the five collection-style accessors.
    if (classFilter!=null)
      buffer.append("       queryImpl.setClassFilter(\""+classFilter+"\");\n");
    buffer.append("       return (Collection) queryImpl.execute(this, RETURN_COLLECTION);\n");
    buffer.append("    }\n\n");
    buffer.append("    public ListIterator getListIterator(Query query) throws Exception{\n");
    buffer.append("       if (query == null)\n");
    buffer.append("         query = QueryFactory.create(this,null,null,1000);\n");
    buffer.append("       QueryImplementation queryImpl = (QueryImplementation)query;\n");
    if (classFilter!=null)
      buffer.append("       queryImpl.setClassFilter(\""+classFilter+"\");\n");
    buffer.append("       return (ListIterator) queryImpl.execute(this, RETURN_LISTITERATOR);\n");
    buffer.append("    }\n\n");
    buffer.append("    public Document getDocument(Query query) throws Exception{\n");
    buffer.append("       if (query == null)\n");
    buffer.append("         query = QueryFactory.create(this,null,null,1000);\n");
    buffer.append("       QueryImplementation queryImpl = (QueryImplementation)query;\n");
    if (classFilter!=null)
      buffer.append("       queryImpl.setClassFilter(\""+classFilter+"\");\n");
    buffer.append("       return (Document) queryImpl.execute(this, RETURN_DOCUMENT);\n");
    buffer.append("    }\n\n");
    buffer.append("    public DocumentFragment getDocumentFragment(Query query) throws Exception{\n");
    buffer.append("       if (query == null)\n");
    buffer.append("         query = QueryFactory.create(this,null,null,1000);\n");
    buffer.append("       QueryImplementation queryImpl = (QueryImplementation)query;\n");
    if (classFilter!=null)
      buffer.append("       queryImpl.setClassFilter(\""+classFilter+"\");\n");
    buffer.append("       return (DocumentFragment) queryImpl.execute(this, RETURN_DOCUMENT_FRAGMENT);\n");
    buffer.append("    }\n\n");
    buffer.append("    public ArrayList getDocumentFragmentArrayList(Query query) throws Exception{\n");
    buffer.append("       if (query == null)\n");
    buffer.append("         query = QueryFactory.create(this,null,null,1000);\n");
    buffer.append("       QueryImplementation queryImpl = (QueryImplementation)query;\n");
    if (classFilter!=null)
      buffer.append("       queryImpl.setClassFilter(\""+classFilter+"\");\n");
    buffer.append("       return (ArrayList) queryImpl.execute(this,RETURN_DOCUMENT_FRAGMENT_ARRAYLIST );\n");
    buffer.append("    }\n\n");

    buffer.append(genEnd());
  }


  /**
   * Emits generalUpdate(setClause, whereClause), which returns the row count from
   * dbc.executeUpdate. The connection is taken before the try and handed back in finally,
   * including when an SQLException is logged and rethrown.
   */
  private void createGeneralUpdateMethod(StringBuffer buffer){
    buffer.append(genBegin());
    buffer.append("    public int generalUpdate(String setClause, String whereClause) throws Exception {\n");
    buffer.append("      ConnectionProvider provider = getConnectionProvider();\n");
    buffer.append("      DBMapping mapping = provider.getDBMapping();\n");
    buffer.append("      DBConnection dbc = provider.getConnection();\n");
    buffer.append("      try{\n");
    // The SET and WHERE parts are joined first and translated together by one
    // QueryTranslator.translateObjectQuery call, so attribute names on both sides are mapped to
    // column names in a single pass.
    buffer.append("        String update = \"UPDATE \" + provider.getPrefix() + pmd.getTableName(provider)  + \" SET \" + QueryTranslator.translateObjectQuery(setClause + \" WHERE \" + whereClause,pmd,provider);\n");
    buffer.append("        return dbc.executeUpdate(update);\n");
    buffer.append("      }catch(java.sql.SQLException e){\n");
    buffer.append("        log.severe(e.getMessage());\n");
    buffer.append("        throw e;\n");
    buffer.append("      }finally {\n");
    buffer.append("        provider.returnConnection(dbc);\n");
    buffer.append("      }\n");
    buffer.append("    }\n");
    buffer.append(genEnd());
  }

  /**
   * Emits generalDelete(whereClause) with the same connection handling as generalUpdate. The
   * whereClause is inserted after " WHERE " once translated, and the method returns the number of
   * deleted rows.
   */
  private void createGeneralDeleteMethod(StringBuffer buffer){
    buffer.append(genBegin());
    buffer.append("    public int generalDelete(String whereClause) throws Exception {\n");
    buffer.append("      ConnectionProvider provider = getConnectionProvider();\n");
    buffer.append("      DBMapping mapping = provider.getDBMapping();\n");
    buffer.append("      DBConnection dbc = provider.getConnection();\n");
    buffer.append("      try{\n");
    buffer.append("        String delete = \"DELETE FROM \" + provider.getPrefix() + pmd.getTableName(provider)  + \" WHERE \" + QueryTranslator.translateObjectQuery(whereClause,pmd,provider);\n");
    buffer.append("        return dbc.executeUpdate(delete);\n");
    buffer.append("      }catch(java.sql.SQLException e){\n");
    buffer.append("        log.severe(e.getMessage());\n");
    buffer.append("        throw e;\n");
    buffer.append("      }finally {\n");
    buffer.append("        provider.returnConnection(dbc);\n");
    buffer.append("      }\n");
    buffer.append("    }\n");
    buffer.append(genEnd());
  }

  /**
   * Every BO gets findByPrimaryKey without a class-name argument. The overload with one is added
   * only for a BO that has a class name field and does not persist solely itself.
   * getCachedObjectByPrimaryKey is emitted once, after both overloads.
   */
  private void createFindByPrimaryKeyMethods(BO bo, StringBuffer buffer){
    createFindByPrimaryKeyMethod(bo, buffer, false);
    if (!bo.persistsSolelyItself() && bo.getClassNameField()!=null)
      createFindByPrimaryKeyMethod(bo, buffer, true);
    createGetCachedObjectByPrimaryKey(bo, buffer);
  }

  /**
   * Emits a cache lookup that returns null when DBPersistenceManager has no cache or has no entry
   * for the key. Its parameters match findByPrimaryKey: a single key or a PK object, plus the
   * class name field when the BO has one.
   */
  private void createGetCachedObjectByPrimaryKey(BO bo, StringBuffer buffer){
    boolean xde = model.styleIsVegasXDE();
    bo.getBOKeyWithoutClassNameFieldWrapperArray();
    Field[] keyfieldsWCNF = bo.getKeyFieldsWithoutClassNameField();
    ClassNameField classNameField = bo.getClassNameField();

    buffer.append("    public "+bo.getPublicType()+" getCachedObjectByPrimaryKey (");
    boolean hasPKObject = false;

    if (keyfieldsWCNF.length == 1){
      if (keyfieldsWCNF[0] instanceof DependentObjectField)
         buffer.append(((DependentObjectField)keyfieldsWCNF[0]).getDependentObject().getPublicType());
      else
         buffer.append(keyfieldsWCNF[0].javaType);
      buffer.append(" _"+keyfieldsWCNF[0].javaFieldName);
    } else {
      buffer.append(bo.getPublicType()+"PK key");
      hasPKObject=true;
    }

    // The class name argument is accepted only so that both findByPrimaryKey overloads can call
    // this method; it does not enter the cache key.
    if (classNameField!=null)
      buffer.append(", "+classNameField.javaType + " _" + classNameField.javaFieldName);

    buffer.append(") throws Exception {\n");
    buffer.append("       Cache cache = DBPersistenceManager.getCache();\n");
    buffer.append("       if (cache == null)\n");
    buffer.append("          return null;\n");
    buffer.append("       Object o = cache.get(");
      buffer.append("new String(");
      // The key is the hashCode of the persisting class name, "_", the DBData id in non-XDE style,
      // then "_" and each key value. Hash 123, DB id D and key 7 give "123_D7"; in XDE style they
      // give "123__7". getBusinessObject must build the identical string.
      buffer.append("\""+getPersistingBusinessObjectOrSelf(bo).getFullyQualifiedClassName().hashCode() + "_\"");
      if (!xde) buffer.append("+ dbd.getDBId()");
      FieldWrapper[] fws = bo.getBOKeyWithoutClassNameFieldWrapperArray();
      for (int x=0;x<fws.length;x++){
        String jFieldName = fws[x].getBOJavaFieldName();
        String jType = fws[x].getSourceField().javaType;
        buffer.append(" + \"_\"");
        // A composite key is read through the PK object's getters (key.getX()); a single key uses
        // the "_"-prefixed parameter directly.
        if (hasPKObject)
          buffer.append(" + key.get"+firstToUpperCase(jFieldName) + "()");
        else
          buffer.append(" + _"+jFieldName);
      }
    buffer.append("));\n");
    buffer.append("       return ("+bo.getPublicType()+")o;\n");
    buffer.append("    }\n\n\n");
  }

  /**
   * Emits one findByPrimaryKey overload: it checks the cache first, then loads through
   * getResultSet and getBusinessObject. The matching getResultSet is emitted right after it, with
   * the same parameter class and name.
   */
  private void createFindByPrimaryKeyMethod(BO bo, StringBuffer buffer, boolean includeClassNameAsArgument){
    FieldWrapper[] kfwcnfws = bo.getBOKeyWithoutClassNameFieldWrapperArray();
    Field[] keyfieldsWCNF = bo.getKeyFieldsWithoutClassNameField();
    ClassNameField classNameField = bo.getClassNameField();


    buffer.append(genBegin());

    // A single primitive key also gets a wrapper-typed overload that returns null for a null
    // argument and otherwise unboxes with <javaType>Value(). For a long key id this is
    // "findByPrimaryKey(Long _id)" calling "findByPrimaryKey( _id.longValue())".
    if ((kfwcnfws.length == 1)
         && kfwcnfws[0].getSourceField().isPrimitiveJavaType){

        String wrapperClass = kfwcnfws[0].getSourceField().getWrapperClassForPrimitive();

        buffer.append("    public "+bo.getPublicType()+" findByPrimaryKey (");
        buffer.append(wrapperClass + " _"+kfwcnfws[0].getBOJavaFieldName());
        if (includeClassNameAsArgument)
           buffer.append(", "+classNameField.javaType + " _" + classNameField.javaFieldName);

        buffer.append(") throws Exception {\n");
        buffer.append("           if (_"+kfwcnfws[0].getBOJavaFieldName()+" == null)\n");
        buffer.append("              return null;\n");
        buffer.append("           return findByPrimaryKey(");
        buffer.append(" _"+kfwcnfws[0].getBOJavaFieldName()+"."+kfwcnfws[0].getSourceField().javaType + "Value()");
        if (includeClassNameAsArgument)
          buffer.append(", _" + classNameField.javaFieldName);
        buffer.append(");\n");
        buffer.append("    }\n\n\n");
    }

    if (kfwcnfws.length > 0){
      buffer.append("    public "+bo.getPublicType()+" findByPrimaryKey (");
      
      String pkClass = null;
      String pkName = null;

      // pkClass and pkName are shared by the signature, the cache call and createGetResultSet, so
      // all three refer to the same parameter: "_"+field for a single key, or "key" of type
      // <PublicType>PK for a composite one.
      if (keyfieldsWCNF.length == 1){
        if (keyfieldsWCNF[0] instanceof DependentObjectField)
           pkClass = ((DependentObjectField)keyfieldsWCNF[0]).getDependentObject().getPublicType();
        else
           pkClass = keyfieldsWCNF[0].javaType;

        pkName = "_"+keyfieldsWCNF[0].javaFieldName;
      } else {
        pkClass = bo.getPublicType()+"PK";
        pkName = "key";
      }
            
      buffer.append(pkClass);
      buffer.append(" ");
      buffer.append(pkName);
      
      if (includeClassNameAsArgument)
        buffer.append(", "+classNameField.javaType + " _" + classNameField.javaFieldName);
         
      buffer.append(") throws Exception {\n");
      // The boolean is appended as text, so the keys are findByPrimaryKey_pre_false and
      // findByPrimaryKey_pre_true, one per overload; the post entry point at the end follows the
      // same pattern.
      buffer.append(entryPoint("      //Custom code","","findByPrimaryKey_pre_"+includeClassNameAsArgument));
                
      // When a key field is the object id key, the generated method returns null for id 0 without
      // touching the cache or the database.
      Field objIdField = getObjIdKeyField(keyfieldsWCNF);
      if (objIdField!=null){
        buffer.append("      if (_"+objIdField.javaFieldName+" == 0)\n");
        buffer.append("         return null;\n\n");
      }
      // The local variable is named after the public type with its first letter lowered, e.g.
      // "Order order". The class name argument is forwarded to the cache lookup when this overload
      // has one, and null is passed otherwise.
      buffer.append("      " + bo.getPublicType() + " " + firstToLowerCase(bo.getPublicType()) + " = getCachedObjectByPrimaryKey(");
      buffer.append(pkName);
        
      if (classNameField!=null)
        buffer.append(", "+(includeClassNameAsArgument?"_"+classNameField.javaFieldName:"null"));
      buffer.append(");\n");
      buffer.append("       if ("+firstToLowerCase(bo.getPublicType())+" != null)\n");
      buffer.append("      	  return "+firstToLowerCase(bo.getPublicType())+";\n");

      buffer.append("       ResultSet rs = null;\n");
      buffer.append("       try{\n");
      // getResultSet returns a result set already moved to the found row, or throws
      // FinderException. getBusinessObject reads that row, and the finally block closes the result
      // set and logs any failure to close it.
      buffer.append("           rs = getResultSet(" + pkName + (includeClassNameAsArgument?", _" + classNameField.javaFieldName:"") + ");\n");
      buffer.append("           return ("+bo.getPublicType()+")getBusinessObject(rs);\n");
      buffer.append("       }finally{\n");
      buffer.append("          if (rs != null)\n");
      buffer.append("             try{rs.close();}catch(Exception e){\nlog.severe(e.getMessage());\n}\n");
      buffer.append("       }");
      buffer.append(entryPoint("      //Custom code","","findByPrimaryKey_post_"+includeClassNameAsArgument));
      buffer.append("    }\n");
      buffer.append(genEnd());
      createGetResultSet(bo, buffer, includeClassNameAsArgument, pkClass, pkName);      
    } else {
      Log.error("No primary key defined for BusinessObject "+bo.getName()+"!!");
    }   
  }

  /**
   * Emits the getResultSet overloads that run the primary-key SELECT and return the result set
   * positioned on the found row.
   */
  private void createGetResultSet(BO bo, StringBuffer buffer, boolean includeClassNameAsArgument, String pkClass, String pkName){
    // Without a persisting BO or with no persistable BOs there is no table to query. The generated
    // method then only throws FinderException, and the "return rs" line is left out because that
    // branch declares no rs.
    boolean persistable = (bo.getPersistingBusinessObject()!=null)
        && (bo.getPersistableBusinessObjects().length>0);
    FieldWrapper[] kfwcnfws = bo.getBOKeyWithoutClassNameFieldWrapperArray();
    ClassNameField classNameField = bo.getClassNameField();
    // The primitive-key wrapper overload mirrors the one in createFindByPrimaryKeyMethod: null
    // gives null, anything else is unboxed and passed to the primitive version.
    if ((kfwcnfws.length == 1)
         && kfwcnfws[0].getSourceField().isPrimitiveJavaType){

        String wrapperClass = kfwcnfws[0].getSourceField().getWrapperClassForPrimitive();

        buffer.append("    public ResultSet getResultSet(");
        buffer.append(wrapperClass + " _"+kfwcnfws[0].getBOJavaFieldName());
        if (includeClassNameAsArgument)
           buffer.append(", "+classNameField.javaType + " _" + classNameField.javaFieldName);

        buffer.append(") throws Exception {\n");
        buffer.append("           if (_"+kfwcnfws[0].getBOJavaFieldName()+" == null)\n");
        buffer.append("              return null;\n");
        buffer.append("           return getResultSet(");
        buffer.append(" _"+kfwcnfws[0].getBOJavaFieldName()+"."+kfwcnfws[0].getSourceField().javaType + "Value()");
        if (includeClassNameAsArgument)
          buffer.append(", _" + classNameField.javaFieldName);
        buffer.append(");\n");
        buffer.append("    }\n\n\n");
    }
    buffer.append("    public ResultSet getResultSet(");
    buffer.append(pkClass);
    buffer.append(" ");
    buffer.append(pkName);
    if (includeClassNameAsArgument)
      buffer.append(", "+classNameField.javaType + " _" + classNameField.javaFieldName);
    buffer.append(") throws Exception{\n");

    if (!persistable){
      buffer.append("      //No table defined, this probably the manager of an abstract table (Abstract is checked) that has no subclasses or all direct subclasses have their own table (Force new table is checked)!\n");
      buffer.append("      throw new FinderException(\"Key not found, because "+bo.getName()+" is not persistend in table, probably because this is an abstract table (Abstract is checked) that has no implementing subclasses or all direct implementing subclasses are persisted in seperated tables (Force new table is checked)\");\n");
    }else {  
      // The statement cache key ends in "0" for the overload with a class name argument and in "1"
      // for the one without. The two SQL texts differ, so each gets its own prepared statement per
      // connection.
      String preparedStatementKey = bo.getFullyQualifiedClassName() + ".findByPrimaryKey" + (includeClassNameAsArgument ? "0":"1");
      buffer.append("      ResultSet rs = null;\n");
      buffer.append("      String  pskey = \"" + preparedStatementKey + "\";\n");
      buffer.append("      Object inst = null;\n");
      buffer.append("      ConnectionProvider provider = getConnectionProvider();\n");
      buffer.append("      DBMapping mapping = provider.getDBMapping();\n");
      buffer.append("      DBConnection dbc = provider.getConnection();\n");
      buffer.append("      try{\n");
      // The generated code first asks the connection for a statement under pskey and builds it
      // from the SELECT text only when that lookup returns null. The parameter binding that
      // follows runs in both cases.
      buffer.append("\n        PreparedStatement prep = dbc.getPreparedStatement(pskey);\n");
      buffer.append("        if (prep == null)\n");
      buffer.append("          prep = dbc.getPreparedStatement(pskey, \n");
      buffer.append("                                           "+ "\" SELECT * \" + \n");
      buffer.append("                                           "+ "\" FROM \" + provider.getPrefix() + pmd.getTableName(provider)  + \n");
      buffer.append("                                           "+ "\" WHERE \" ");
      // The WHERE text and the setter calls below use the same includeClassNameAsArgument value,
      // so the placeholders and bindings line up one for one.
      appendPrimaryKeyWhereClause(bo, includeClassNameAsArgument, buffer);
      buffer.append(");\n");

      appendSettingOfPrimaryKeyValues(bo, includeClassNameAsArgument, buffer);

      buffer.append("          prep.executeQuery();\n\n");
      buffer.append("          rs = prep.getResultSet();\n\n");
      // A query that returns no row throws FinderException("Key not found"), so the generated
      // caller never receives an empty result set.
      buffer.append("          if (!rs.next()){\n");
      buffer.append("                throw new FinderException(\"Key not found\");\n");
      buffer.append("          }\n");
      buffer.append("      }catch(java.sql.SQLException e){\n");
      // JSQLException is rethrown without a log entry; other SQLExceptions are logged at SEVERE
      // first. In both cases the connection goes back to the provider in finally.
      buffer.append("          if (!(e instanceof JSQLException)){\n");
      buffer.append("          	log.severe(e.getMessage());\n");
      buffer.append("          }\n");
      buffer.append("          throw e;\n");
      buffer.append("      }finally {\n");
      buffer.append("          provider.returnConnection(dbc);\n");
      buffer.append("      }\n");
    }
    
    if (persistable)
      buffer.append("      return rs;\n");
    buffer.append("    }\n");
  }  
  
  

  /**
   * Emits removeByPrimaryKey, which deletes the row by key and evicts the matching cached object.
   * The statement cache key is the class name plus ".removeByPrimaryKey", and the WHERE clause
   * never includes the class name argument.
   */
  private void createRemoveByPrimaryKeyMethod(BO bo, StringBuffer buffer){
    FieldWrapper[] kfwcnfws = bo.getBOKeyWithoutClassNameFieldWrapperArray();
    Field[] keyfieldsWCNF = bo.getKeyFieldsWithoutClassNameField();
    buffer.append(genBegin());
    String preparedStatementKey = bo.getFullyQualifiedClassName() + ".removeByPrimaryKey";
    
    // As with findByPrimaryKey, a single primitive key also gets a wrapper-typed overload that
    // unboxes and delegates, but here with no null check on the wrapper.
    if ((kfwcnfws.length == 1)
         && kfwcnfws[0].getSourceField().isPrimitiveJavaType){

        String wrapperClass = kfwcnfws[0].getSourceField().getWrapperClassForPrimitive();

        buffer.append("    public void removeByPrimaryKey (");
        buffer.append(wrapperClass + " _"+kfwcnfws[0].getBOJavaFieldName());
        buffer.append(") throws Exception {\n");
        buffer.append("           removeByPrimaryKey(");
        buffer.append(" _"+kfwcnfws[0].getBOJavaFieldName()+"."+kfwcnfws[0].getSourceField().javaType + "Value()");
        buffer.append(");\n");
        buffer.append("    }\n\n\n");
    }    

    if (kfwcnfws.length>0){
      buffer.append("    public void removeByPrimaryKey (");
      if (keyfieldsWCNF.length == 1){
        if (keyfieldsWCNF[0] instanceof DependentObjectField)
           buffer.append(((DependentObjectField)keyfieldsWCNF[0]).getDependentObject().getPublicType());
        else
           buffer.append(keyfieldsWCNF[0].javaType);
        buffer.append(" _"+keyfieldsWCNF[0].javaFieldName);
      } else {
        buffer.append(bo.getPublicType()+"PK key");
      }

      buffer.append(") throws Exception {\n");

      buffer.append("      ConnectionProvider provider = getConnectionProvider();\n");
      buffer.append("      DBMapping mapping = provider.getDBMapping();\n");
      buffer.append("      DBConnection dbc;\n");
      // The cached object is looked up before the connection is chosen, because an
      // AtomicDBTransaction provider is given that object (possibly null) by
      // getConnectionForUpdate. Other providers use an ordinary getConnection.
      buffer.append("      " + bo.getPublicType() + " cachedObject = ("+bo.getPublicType()+")getCachedObjectByPrimaryKey(" + (keyfieldsWCNF.length == 1?" _" + keyfieldsWCNF[0].javaFieldName:"key")+(bo.getClassNameField()==null?"":", null")+");\n");
      buffer.append("      if (provider instanceof AtomicDBTransaction)\n");
      buffer.append("        dbc = ((AtomicDBTransaction)provider).getConnectionForUpdate((BusinessObject_Impl)cachedObject);\n");
      buffer.append("      else\n");
      buffer.append("        dbc = provider.getConnection();\n");
      buffer.append("      String  pskey = \""+preparedStatementKey+"\";\n");
    
      buffer.append("      try{\n");
      buffer.append("\n        PreparedStatement prep = dbc.getPreparedStatement(pskey);\n");
      buffer.append("        if (prep == null)\n");
      buffer.append("          prep = dbc.getPreparedStatement(pskey, \n");
      buffer.append("                                           "+ "\" DELETE FROM \" + provider.getPrefix() + pmd.getTableName(provider) + \n");
      buffer.append("                                           "+ "\" WHERE \" ");
      appendPrimaryKeyWhereClause(bo, false, buffer);
      buffer.append(");\n");

      appendSettingOfPrimaryKeyValues(bo, false, buffer);

      // executeUpdate returning 0 means no row matched, which becomes RemoveException("Key not
      // found"). The cache entry is removed only after a row was actually deleted.
      buffer.append("          int x = prep.executeUpdate();\n\n");
      buffer.append("          if (x == 0) throw new RemoveException(\"Key not found\");\n");
      buffer.append("          if (cachedObject != null){\n");
      buffer.append("          		DBPersistenceManager.removeFromCache(cachedObject);\n");
      buffer.append("          }\n");
      buffer.append("      }catch(java.sql.SQLException e){\n");
      buffer.append("          if (!(e instanceof JSQLException)){\n");
      buffer.append("          	log.severe(e.getMessage());\n");
      buffer.append("          }\n");
      buffer.append("          throw e;\n");
      buffer.append("      }finally {\n");
      buffer.append("          provider.returnConnection(dbc);\n");
      buffer.append("      }\n");
      buffer.append("    }\n");

    } 
    buffer.append(genEnd());
  }

  /**
   * Writes the Java expression for the WHERE part of the primary-key statements. Each key column
   * normally contributes "<column>=?", with the column name looked up at run time through
   * pmd.getFieldName.
   */
  private void appendPrimaryKeyWhereClause(BO bo, boolean includeClassNameAsArgument, StringBuffer buffer){
     FieldWrapper[] kfws = bo.getBOKeyFieldWrapperArray();
     // z counts the conditions already written, so " AND " goes only in front of the second and
     // later ones.
     int z = 0;
     
     // A class name key column is not matched with "=?" when no class name argument is given and
     // the keys include an object id. For a BO sharing a table with persistable classes A and B it
     // becomes "className IN ('hA', 'hB')", using their class-name hashCodes; otherwise it is left
     // out and takes no parameter.
     for (int x=0;x<kfws.length;x++){
       if (kfws[x].getSourceField().isClassNameField() && !includeClassNameAsArgument 
            && containsObjIdKeyField(kfws)){
         if (!bo.hasOwnTable() && bo.getPersistableBusinessObjects().length>0){
           buffer.append((z++>0?"+ \" AND \" ":"") + " + pmd.getFieldName(\""+kfws[x].getBOFieldName()+"\",provider) + \" IN (");
           BO[] bos = bo.getPersistableBusinessObjects();
           for (int i=0;i<bos.length;i++)
             buffer.append((i>0?", '":"'")+bos[i].getFullyQualifiedClassName().hashCode() + "'");
           buffer.append(")\" ");
         }
       } else
         buffer.append((z++>0?"+ \" AND \" ":"") + " + pmd.getFieldName(\""+kfws[x].getBOFieldName()+"\",provider) + \"=?\" ");
    }
  }
  
  private Field getObjIdKeyField(FieldWrapper[] kfws){
    for (int x=0;x<kfws.length;x++)
      if (kfws[x].getSourceField().isObjIdKeyField())
        return kfws[x].getSourceField();
    return null;
  }
  
  /**
   * Returns the first key field flagged as object id key, or null when there is none. The
   * generated findByPrimaryKey uses that field for its id-0 check.
   */
  private Field getObjIdKeyField(Field[] keyfields){
    for (int x=0;x<keyfields.length;x++)
      if (keyfields[x].isObjIdKeyField())
        return keyfields[x];
    return null;
  }
  

  /**
   * Two overloads answer whether any key field is the object id key: one for FieldWrapper arrays
   * (WHERE clause) and one for Field arrays (parameter binding). Both must give the same answer
   * for the placeholders and bindings to match.
   */
  private boolean containsObjIdKeyField(FieldWrapper[] kfws){
    for (int x=0;x<kfws.length;x++)
      if (kfws[x].getSourceField().isObjIdKeyField())
        return true;
    return false;
  }

  private boolean containsObjIdKeyField(Field[] keyfields){
    for (int x=0;x<keyfields.length;x++)
      if (keyfields[x].isObjIdKeyField())
        return true;
    return false;
  }
  
  
  
  /**
   * Writes one prep.set<Type>(index, value) line per "?" written by appendPrimaryKeyWhereClause,
   * numbering from 1 with the counter zz. The skip rule for the class name field must stay
   * identical to the one in the WHERE builder, or the indexes shift.
   */
  private void appendSettingOfPrimaryKeyValues(BO bo, boolean includeClassNameAsArgument, StringBuffer buffer){
    Field[] keyfields = bo.getKeyFields();
    Field[] keyfieldsWCNF = bo.getKeyFieldsWithoutClassNameField();
    // With one key besides the class name field, values come from the "_"-prefixed parameters.
    // With a composite key they come from the PK object named key.
    if (keyfieldsWCNF.length == 1){
      int zz = 0;
      for (int i=0;i<keyfields.length;i++){
        // A dependent-object key binds one parameter per field of the dependent object, read
        // through that field's getter on the key value, e.g. "_period.getStart()".
        if (keyfields[i] instanceof DependentObjectField){
          Field[] dof = ((DependentObjectField)keyfields[i]).getDependentObject().getFields();
          for (int x=0;x<dof.length;x++) {
            String value = "_"+keyfields[i].javaFieldName + "." + dof[x].getGetMethodName() + "()";
            buffer.append("          prep.set" + javaTypeToResultSetType(dof[x].javaType) + "("+(++zz)+", ");
            // java.util.Date values are converted to java.sql.Date with a null guard, so a null
            // date binds as null instead of failing on getTime().
            if (dof[x].javaType.equals("Date"))
              buffer.append("(" + value + "==null?null:new java.sql.Date(" + value + ".getTime()))");
            else
              buffer.append(value);
            buffer.append(");\n");
          }
        }else if (!keyfields[i].isClassNameField()
                    || (includeClassNameAsArgument
                        || !containsObjIdKeyField(keyfields))) {
          // This branch binds every ordinary key field, the class name when it is passed as an
          // argument, and the class name when there is no object id key.
          String value = "_"+keyfields[i].javaFieldName;
          buffer.append("          prep.set" + javaTypeToResultSetType(keyfields[i].javaType) + "("+(++zz)+", ");
          // Without a class name argument the class name column is bound to this BO's own
          // class-name hashCode as a string literal. For a class whose name hashes to 42 this
          // writes prep.set<Type>(n,  "42").
          if (keyfields[i].isClassNameField() && !includeClassNameAsArgument)
            buffer.append(" \"" + bo.getFullyQualifiedClassName().hashCode() + "\"");
          else if (keyfields[i].javaType.equals("Date"))
            buffer.append(" (" + value + "==null?null:new java.sql.Date(" + value + ".getTime()))");
          else
            buffer.append(value);
          buffer.append(");\n");
        }
      }
    } else {
      int zz = 0;
      for (int x=0;x<keyfields.length;x++){
        if (keyfields[x] instanceof DependentObjectField){
          DependentObject dependentObject = ((DependentObjectField)keyfields[x]).getDependentObject();
          String doName = keyfields[x].javaFieldName;
          // Each dependent-object part of a composite key is first copied into a local named after
          // the key field and then bound field by field, continuing the same zz numbering.
          buffer.append("         " + dependentObject.getPublicType() + " " + doName + " = key."+keyfields[x].getGetMethodName()+"();\n");
          Field[] dof = dependentObject.getFields();
          for (int q=0;q<dof.length;q++) {
            String value = doName + "." + dof[q].getGetMethodName() + "()";
            buffer.append("          prep.set" + javaTypeToResultSetType(dof[q].javaType) + "("+(++zz)+", ");
            if (dof[q].javaType.equals("Date"))
              buffer.append("(" + value + "==null?null:new java.sql.Date(" + value + ".getTime()))");
            else
              buffer.append(value);
            buffer.append(");\n");
          }
        } else if (!keyfields[x].isClassNameField()
                    || (includeClassNameAsArgument
                        || !containsObjIdKeyField(keyfields))) {
          // Ordinary composite key values are read with key.<getter>() and converted the same way
          // as in the single-key branch, with the Date null guard.
          String value = "key."+keyfields[x].getGetMethodName()+"()";
          buffer.append("          prep.set" + javaTypeToResultSetType(keyfields[x].javaType) + "("+(++zz)+", ");
          if (!keyfields[x].isClassNameField()){
            if (keyfields[x].javaType.equals("Date"))
              buffer.append("(" + value + "==null?null:new java.sql.Date(" + value + ".getTime()))");
            else
              buffer.append(value);
          } else if (!includeClassNameAsArgument)
            buffer.append("\"" + bo.getFullyQualifiedClassName().hashCode() + "\"");
          buffer.append(");\n");
        }
      }
    }
  }

  

  /**
   * Emits every finder declared on the BO, each with all its return-type variants.
   */
  private void createFinders(BO bo, StringBuffer buffer){
    Finder[] finders = bo.getFinders();
    for (int x=0;x<finders.length;x++){
      createFinder(finders[x], buffer);
    }
  }

  /**
   * Adds finders from owning relations the model selects for this BO. Only "One to many" and "One
   * to one" relations contribute, and createFinderMethod applies the same multiplicity test when
   * it adds the owner parameter.
   */
  private void createRelationalFinders(BO bo, StringBuffer buffer){
    Relation[] owningRelations = model.getRelationSubset(null,bo,null,OwningRelation.class);
    for (int x=0;x<owningRelations.length;x++){
      OwningRelation owningRelation = (OwningRelation)owningRelations[x];
      String multiplicity = owningRelation.getMultiplicity();
      if ((multiplicity.equals("One to many")) || (multiplicity.equals("One to one"))){
        Finder[] finders = owningRelation.getFinders();
        for (int y=0;y<finders.length;y++)
          createFinder(finders[y], buffer);
      }
    }

  }


  /**
   * One finder yields one generated method per ReturnType, all inside a single genBegin/genEnd
   * pair.
   */
  private void createFinder(Finder finder, StringBuffer buffer){
    buffer.append(genBegin());
    ReturnType[] returntypes = finder.getReturnTypes();
    for (int x=0;x<returntypes.length;x++)
      createFinderMethod(returntypes[x], buffer);
    buffer.append(genEnd());
  }

  /**
   * Emits one finder method. It declares the result variable, runs the prepared statement produced
   * by getCodeFragment_PreparedStatementAndExecuteQuery and turns the result set into the
   * requested return type. The result set is closed and the connection returned in finally.
   */
  private void createFinderMethod(ReturnType returnType, StringBuffer buffer) {

    OwningRelation owningRelation = null;

    Finder finder = returnType.getDeclaringFinder();
    // A finder gets an owner parameter only when it is a RelationFinder on a one-to-one or
    // one-to-many OwningRelation. The parameter is the from-BO, named with its first letter
    // lowered, e.g. "com.acme.Customer customer".
    if (finder instanceof RelationFinder){
      Relation relation = ((RelationFinder)finder).getRelation();
      if (relation instanceof OwningRelation){
        OwningRelation or = (OwningRelation)relation;
        String multiplicity = or.getMultiplicity();
        if ((multiplicity.equals("One to one")) || (multiplicity.equals("One to many")))
          owningRelation = or;
      }
    }

    FinderArgument[] finderarguments = finder.getFinderArguments();
    BO bo = finder.getBusinessObject();

    String type = returnType.returnType;

    String javaReturnType = returnType.getJavaReturnType();
    buffer.append("    public "+javaReturnType+" "+finder.getName()+returnType.methodNameExtension+" (");

    if (owningRelation != null){
      BO from = owningRelation.getFromBusinessObject();
      buffer.append(from.getFullyQualifiedClassName() + " " + firstToLowerCase(from.getName()));
    }

    for (int x=0;x<finderarguments.length;x++){
      // The owner parameter, when present, counts as the first parameter, so every finder argument
      // after it gets a leading comma.
      if ((x>0) || (owningRelation != null))
        buffer.append(", ");

      buffer.append(finderarguments[x].javaType + " " + finderarguments[x].javaFieldName);
    }
    buffer.append(") throws Exception {\n");

    buffer.append("      ResultSet rs = null;\n");
    // Document finders keep the element that receives the records in root and the owning document
    // in result. DocumentFragment finders keep the fragment in root and its owner document in
    // result. Other types get a single result variable.
    if (type.equals("Document")){
      buffer.append("      Element root = null;\n");
      buffer.append("      Document result = null;\n");
    } else if (type.equals("DocumentFragment")){
      buffer.append("      DocumentFragment root = null;\n");
      buffer.append("      Document result = null;\n");
    } else {
      buffer.append("      "+javaReturnType + " result = ");
      // long and int results start at 0 and every other result type starts at null, so an
      // aggregate over no rows returns that initial value.
      if (javaReturnType.equals("long") || javaReturnType.equals("int"))
         buffer.append("0");
      else
         buffer.append("null");
      buffer.append(";\n");
    }


    buffer.append("      ConnectionProvider provider = getConnectionProvider();\n");
    buffer.append("      DBMapping mapping = provider.getDBMapping();\n");
    buffer.append("      DBConnection dbc = provider.getConnection();\n");
    buffer.append("\n");
    buffer.append("      try{\n");
    
    // The inserted fragment declares pskey and prep, binds the finder values and assigns rs, which
    // is why rs is declared before the try block.
    buffer.append(getCodeFragment_PreparedStatementAndExecuteQuery(returnType, owningRelation));

    // Aggregate finders read only column 1 of the first row. Count is read as long and Sum as
    // BigDecimal; Max, Min and Average use the getter that matches the type of the aggregated
    // attribute.
    if (  type.equals("Max") ||
          type.equals("Min") ||
          type.equals("Average") ||
          type.equals("Count") ||
          type.equals("Sum") ){
      buffer.append("        if (rs.next())\n");
      if (type.equals("Count")){
        buffer.append("            result = rs.getLong(1);\n");
      } else if (type.equals("Sum"))           {
        buffer.append("            result = rs.getBigDecimal(1);\n");
      }
      else {
        Field fld = bo.getField(returnType.attribute);
        buffer.append("            result =  rs.get" + javaTypeToResultSetType(fld.javaType) + "(1);\n");
      }

    } else if (type.equals("Collection")){
      // Collection and ListIterator finders reuse the generated getCollection(ResultSet) and
      // getListIterator(ResultSet) helpers, so every row goes through getBusinessObject and its
      // cache.
      buffer.append("        result = getCollection(rs);\n");
    } else if (type.equals("ListIterator")){
      buffer.append("        result = getListIterator(rs);\n");
    } else {

      // Document and DocumentFragment finders get inline XML-building code from createXMLCode
      // instead of the generic getDocument helpers.
      if (  returnType.returnType.equals("Document") ||
            returnType.returnType.equals("DocumentFragment") ){
        buffer.append(createXMLCode(bo, returnType));
      } else {
        // A single-object finder returns null for no rows and throws an Exception when a second
        // row exists, so the query must select at most one object.
        buffer.append("        if (rs.next()) {\n");
        buffer.append("           result = ("+javaReturnType+")getBusinessObject(rs);\n");
        buffer.append("           if (rs.next()) throw new Exception(\"More than one object in resultset!\");\n");
        buffer.append("        } else   result = null;\n");
      }

    }

    buffer.append("      }catch(java.sql.SQLException e){\n");
    buffer.append("          log.severe(e.getMessage());\n");
    buffer.append("          throw e;\n");
    buffer.append("      }finally {\n");
    buffer.append("          if (rs != null)\n");
    buffer.append("             try{rs.close();}catch(Exception e){}\n");
    buffer.append("          provider.returnConnection(dbc);\n");
    buffer.append("      }\n");

    // A DocumentFragment finder returns the fragment held in root, not its owner document; every
    // other type returns result.
    if (returnType.returnType.equals("DocumentFragment"))
      buffer.append("      return root;\n");
    else
      buffer.append("      return result;\n");
    buffer.append("    }\n\n\n");
  }

  /**
   * Returns the Java code that fetches or prepares the finder's statement, binds its values and
   * executes it into rs. The SQL text is itself a Java expression combining literals with
   * pmd.getFieldName and pmd.getTableName calls made at run time.
   */
  private String getCodeFragment_PreparedStatementAndExecuteQuery(ReturnType returnType, OwningRelation owningRelation){

    Finder finder = returnType.getDeclaringFinder();
    BO bo = finder.getBusinessObject();

    String queryString = finder.getQueryString();
    // The statement cache key joins class name, finder name, method name extension and the
    // hashCode of the query string. A finder whose query text changes therefore gets a new key
    // instead of reusing an older prepared statement.
    String preparedStatementKey = bo.getFullyQualifiedClassName() + "." + finder.getName()+returnType.methodNameExtension+
                                    "_"+queryString.hashCode();
    ArrayList queryFieldWrappers = finder.getQueryFieldWrappers();
    ArrayList queryValues = finder.getQueryValues();

    // Relation finders add "_for_<FromBO>.<relation>" to the key and put foreign-key conditions in
    // front of the finder's own query.
    if (owningRelation != null){
      preparedStatementKey = preparedStatementKey
                             + "_for_"+owningRelation.getFromBusinessObject().getName()+"."+owningRelation.getName();
      String objectName = firstToLowerCase(owningRelation.getFromBusinessObject().getName());
      StringBuffer qBuffer = new StringBuffer();
      ArrayList qFieldWrappers = new ArrayList();
      ArrayList qValues = new ArrayList();

      ForeignKey foreingKey = bo.getForeignKey(owningRelation);
      ForeignKeyField[] fkfs = foreingKey.getInternalForeignKeyFields();
      for (int x=0;x<fkfs.length;x++){
        ForeignKeyField fkField =  fkfs[x];
        if (x>0)
          qBuffer.append(" + \" AND \"");
        qBuffer.append(" + pmd.getFieldName(\"" + fkField.fieldName + "\", provider) + \"=? \" " );
        qFieldWrappers.add(fkField.getFieldWrapper());
        // Each foreign-key column is bound to the owner's matching attribute, read at run time
        // through generalAccessor.getObjectAttribute with the target field name lowered in its
        // first letter.
        qValues.add("generalAccessor.getObjectAttribute("+objectName+", \""+firstToLowerCase(fkField.targetJavaFieldName)+"\")");
      }
      // The finder's own query is wrapped in parentheses when it has more than one value, so an OR
      // inside it cannot escape the AND. With one value it is appended as is, and with no values
      // it is not appended.
      if (queryValues.size()>1)
        qBuffer.append( " + \" AND (\" " + queryString + " + \")\" ");
      else if (queryValues.size()==1)
        qBuffer.append(" + \" AND \" " + queryString);
      // The owner's foreign-key values come first in the lists, followed by the finder's own,
      // matching the left-to-right order of the "?" markers in the combined condition.
      qFieldWrappers.addAll(queryFieldWrappers);
      qValues.addAll(queryValues);
      queryFieldWrappers = qFieldWrappers;
      queryValues = qValues;
      queryString = qBuffer.toString();
    }
    
    // On a shared table a className IN filter is put in front of everything else. With hashes 11
    // and 22 and one value this gives "className IN ( '11', '22') AND <query>". With no values and
    // no relation only the IN list remains.
    if (!bo.hasOwnTable()){
      StringBuffer qBuffer = new StringBuffer();
      BO[] bos = bo.getPersistableBusinessObjects();
      qBuffer.append(" + pmd.getFieldName(\"className\", provider) + \" IN ( ");
      for (int i=0;i<bos.length;i++){
        if (i>0) qBuffer.append(", ");
        qBuffer.append("'"+bos[i].getFullyQualifiedClassName().hashCode()+"'");
      }
      if (queryValues.size()>1 && owningRelation==null)
        qBuffer.append(")  AND (\" " + queryString + " + \")\" ");
      else if (owningRelation!=null || queryValues.size()==1)
        qBuffer.append(") AND \" " + queryString);
      else
        qBuffer.append(")\" ");
      queryString = qBuffer.toString();
    }

    StringBuffer buffer = new StringBuffer();
    
    buffer.append("\n        String  pskey = \"" + preparedStatementKey + "\";\n");
    buffer.append("        PreparedStatement prep = dbc.getPreparedStatement(pskey);\n");
    buffer.append("        if (prep == null)\n");
    buffer.append("          prep = dbc.getPreparedStatement(pskey, \n");
    buffer.append("                                           "+ "\" SELECT ");
    // SELECT DISTINCT is used unless the return type allows duplicates; this applies to aggregate
    // selects too.
    if (!returnType.allowDuplicates)
      buffer.append(" DISTINCT ");
    buffer.append(" \" ");
    String type = returnType.returnType;
    // Max, Min and Sum become MAX(, MIN( and SUM( around the attribute's column, and Average is
    // spelled AVG(. Count uses COUNT(*), and object-returning types select every column.
    if (type.equals("Max") || type.equals("Min") || type.equals("Sum")){
      buffer.append(" + \" "+type.toUpperCase()+"(\"");
      buffer.append(" + pmd.getFieldName(\"" + bo.getField(returnType.attribute).fieldName + "\", provider)");
      buffer.append(" + \")\"");
    }else if (type.equals("Average")){
      buffer.append(" + \" AVG(\"");
      buffer.append(" + pmd.getFieldName(\"" + bo.getField(returnType.attribute).fieldName + "\", provider)");
      buffer.append(" + \")\"");
    }else if (type.equals("Count")){
      buffer.append(" + \" COUNT(*) \"");
    }else if (type.equals("Collection") || type.equals("ListIterator")) {
      buffer.append(" + \" * \"");
    }else if (type.equals("Document") || type.equals("DocumentFragment")){
      // Document finders with no listed attributes select every column; otherwise only the listed
      // attribute columns are selected.
      if (returnType.attributes.length==0)
        buffer.append(" + \" * \"");
      else {
        String[] attributes = returnType.attributes;
        for (int x=0;x<attributes.length;x++){
          if (x>0)
            buffer.append(" + \", \"");
          buffer.append(" + pmd.getFieldName(\""+attributes[x]+"\",provider)");
        }

        // Order-by fields not already among the attributes (compared by column name, ignoring
        // case) add their wrapper columns to the select list, so that every column named in the
        // ORDER BY also appears in the SELECT.
        Field[] obfields = finder.getOrderByFields();
        for (int x=0;x<obfields.length;x++){
          boolean notAttribute = true;
          for (int z=0;z<attributes.length;z++)
            if (attributes[z].equalsIgnoreCase(obfields[x].fieldName)){
              notAttribute = false;
              break;
            }
          if (notAttribute){
            FieldWrapper[] fieldWrappers = FieldWrapper.getFieldWrapperArray(obfields[x]);
            for (int z=0;z<fieldWrappers.length;z++){
              buffer.append(" + \", \"");
              buffer.append(" + pmd.getFieldName(\""+fieldWrappers[z].getBOFieldName()+"\", provider)");
            }
          }
        }
      }
    } else {
      buffer.append(" + \" * \"");
    }
    buffer.append(" + \n");
    buffer.append("                                           "+ "\" FROM \" + provider.getPrefix() + pmd.getTableName(provider)  ");
    // An empty query string gives no WHERE clause at all, so such a finder reads the whole table.
    if (!queryString.equals("")){
      buffer.append(" + \n");
      buffer.append("                                           "+ "\" WHERE \"" + queryString);
      buffer.append(" ");
    }

    // Aggregate queries get no ORDER BY, since they return a single row.
    if (!(type.equals("Max") || type.equals("Min") || type.equals("Average") || type.equals("Sum") || type.equals("Count"))){
      String orderBySQLInstruction = finder.getOrderBySQLInstruction();
      if (orderBySQLInstruction != null && !orderBySQLInstruction.trim().equals("")){
        buffer.append("+\n                                           ");
        buffer.append(orderBySQLInstruction);
        buffer.append(" ");
      }
    }

    // returnType.maxSize is passed as the third argument of dbc.getPreparedStatement, after the
    // key and the SQL text.
    buffer.append(", ");
    buffer.append("\n                                           ");
    buffer.append(returnType.maxSize + ");\n");

    // Values are bound in list order starting at index 1 with setObject. The JDBC type comes from
    // mapping.getJDBCTypeFor for the field's javaType, and the value text is a Java expression
    // inserted verbatim.
    for (int x=0;x<queryFieldWrappers.size();x++){
      FieldWrapper queryFieldWrapper = (FieldWrapper)queryFieldWrappers.get(x);
      String queryValue = (String)queryValues.get(x);
      buffer.append("        prep.setObject(" + (x+1) + ", "+ queryValue +", mapping.getJDBCTypeFor(\""+queryFieldWrapper.getSourceField().javaType+"\"));\n");
    }
    // A maxSizeByAttribute value, when set, is written verbatim as the argument of
    // prep.setMaxRows.
    if (returnType.maxSizeByAttribute!=null)
      buffer.append("        prep.setMaxRows("+returnType.maxSizeByAttribute+");\n");

    buffer.append("        rs = prep.executeQuery();\n");

    return buffer.toString();
  }

  /**
   * Returns inline code that creates a new document with root element "data" and appends one
   * record element per result row. Each selected field becomes a child element whose text comes
   * from the result set.
   */
  private String createXMLCode(BO bo, ReturnType returnType){
    StringBuffer buffer = new StringBuffer();
    // For Document finders records go under the document's root element. For DocumentFragment
    // finders they go into a fresh fragment of that document, which the method later returns.
    buffer.append("           result = domImplementation.createDocument(\"\", \"data\", null);\n");
    if (returnType.returnType.equals("Document"))
      buffer.append("           root = result.getDocumentElement();\n");
    else if (returnType.returnType.equals("DocumentFragment"))
      buffer.append("           root = result.createDocumentFragment();\n");

    buffer.append("           Object o;String s;\n");
    buffer.append("           while (rs.next()){\n");
    buffer.append("              Node rec = root.appendChild(result.createElement(\"");

    // An empty nameRootElement falls back to the BO's public type as the record tag. With
    // lowerCase naming, or any naming value not listed, "OrderLine" becomes "orderline".
    String tag = returnType.nameRootElement.equals("")?bo.getPublicType() : returnType.nameRootElement;
    if (returnType.tagNaming.equalsIgnoreCase("lowerCase"))
       buffer.append(tag.toLowerCase());
    else if (returnType.tagNaming.equalsIgnoreCase("camelBack"))
      buffer.append(ModelHelper.convertToCamelBack(tag));
    else if (returnType.tagNaming.equalsIgnoreCase("firstPositionToLowerCase"))
      buffer.append(StringHelper.firstPositionToLowerCase(tag));
    else
      buffer.append(tag.toLowerCase());

    buffer.append("\"));\n");

    FieldWrapper[] fws;

    // Listed attributes are looked up on the BO. Names that match no field are logged and left
    // out, while the rest are still emitted.
    if (returnType.attributes.length>0){
      String[] attr = returnType.attributes;
      ArrayList list = new ArrayList();
      for (int x=0;x<attr.length;x++){
        Field fld = bo.getField(attr[x]);
        if (fld == null)
          Log.error("Could not find attribute "+attr[x]+"! Check your database model! ");
        else
          list.add(fld);
      }
      Field[] fields = (Field[]) list.toArray(new Field[list.size()]);
      fws = FieldWrapper.getFieldWrapperArray(fields);
    } else
      fws = bo.getBOFieldWrapperArray();

    // Each column is read with rs.get<Type>(pmd.getFieldName(...)). String fields use the variable
    // s and other fields the variable o, both declared once before the loop.
    for (int x=0;x<fws.length;x++){
      String value = "rs.get"+javaTypeToResultSetType(fws[x].getSourceField().javaType)+
                          "(pmd.getFieldName(\""+fws[x].getBOFieldName()+"\",provider))";
      boolean isString = fws[x].getSourceField().javaType.equals("String");
      String variable = isString?"s":"o";
      buffer.append("              ");
      // With excludeEmpty, each non-primitive column is stored in s or o once and tested for null.
      // Strings are also tested for non-blank text after trimming. The test then guards the append
      // and the stored variable is used as the value. Primitive columns are always appended.
      if (returnType.excludeEmpty
            && !fws[x].getSourceField().isPrimitiveJavaType){
        buffer.append("if (");
        buffer.append("("+variable+"="+value+")!=null");
        value = variable;
        if (isString) buffer.append("&&!\"\".equals(s.trim())");
        buffer.append(")");
      }

      buffer.append("rec.appendChild(result.createElement(\"");
      if (returnType.tagNaming.equalsIgnoreCase("lowerCase"))
        buffer.append(fws[x].getBOFieldName().toLowerCase());
      else if (returnType.tagNaming.equalsIgnoreCase("camelBack"))
        buffer.append(ModelHelper.convertToCamelBack((fws[x].getBOFieldName())));
      else if (returnType.tagNaming.equalsIgnoreCase("firstPositionToLowerCase"))
        buffer.append(StringHelper.firstPositionToLowerCase((fws[x].getBOFieldName())));
      else
        buffer.append(fws[x].getBOFieldName().toLowerCase());
      buffer.append("\")).appendChild(result.create");
      // Strings become CDATA sections. Other values become text nodes through String.valueOf, so a
      // number 5 is written as "5".
      if (isString)
         buffer.append("CDATASection(");
      else
         buffer.append("TextNode(");
      buffer.append((isString?value : "String.valueOf("+value+")"));
      // The trim option appends .trim() to the text expression after String.valueOf or the string
      // value.
      if (returnType.trim)
        buffer.append(".trim()");
      buffer.append("));\n");
    }

    buffer.append("           }\n");
    return buffer.toString();
  }


  /**
   * Emits getDocumentFragment(ResultSet). It fills a new fragment through collectResultElements
   * with the current connection provider and returns the fragment, which is never attached to the
   * "data" document that owns it.
   */
  private void createGetDocumentFragmentMethod(BO bo, StringBuffer buffer){
    buffer.append(genBegin());
    buffer.append("    protected DocumentFragment getDocumentFragment(ResultSet resultSet) throws Exception {\n");
    buffer.append("      Document document = domImplementation.createDocument(\"\", \"data\", null);\n");
    buffer.append("      DocumentFragment documentFragment = document.createDocumentFragment();\n");
    buffer.append("      collectResultElements(resultSet, documentFragment, getConnectionProvider());\n");
    buffer.append("      return documentFragment;\n");
    buffer.append("    };\n");
    buffer.append(genEnd());
  }

  /**
   * Emits getDocumentFragmentArrayList(ResultSet). It builds one fragment per row, all owned by
   * one shared document, and collects them in an ArrayListImpl in row order.
   */
  private void createGetDocumentFragmentArrayListMethod(BO bo, StringBuffer buffer){
    buffer.append(genBegin());
    buffer.append("    protected ArrayList getDocumentFragmentArrayList(ResultSet resultSet) throws Exception {\n");
    buffer.append("      ConnectionProvider provider = getConnectionProvider();\n");
    buffer.append("      Document document = domImplementation.createDocument(\"\", \"data\", null);\n");
    buffer.append("      ArrayList arrayList = new ArrayListImpl();\n");
    buffer.append("      while (resultSet.next()){\n");
    buffer.append("        DocumentFragment documentFragment = document.createDocumentFragment();\n");
    // A BO with its own table that persists solely itself writes every row with its own tag and
    // field set. Otherwise each row is dispatched on its className value.
    boolean singleBOTable = bo.hasOwnTable() && bo.persistsSolelyItself();
    if (singleBOTable){
      buffer.append("        Node rec = documentFragment.appendChild(document.createElement(\""+bo.getPublicType().toLowerCase()+"\"));\n");
      buffer.append("        addBOFieldsToElement(resultSet, rec, provider);\n");
      buffer.append("        arrayList.add(documentFragment);\n");
    }else {
      // The className read from the row is compared with each persistable class's name hashCode as
      // a string. Null or empty throws IllegalArgumentException, and so does an unknown value.
      buffer.append("        String className = getClassName(resultSet);\n");
      buffer.append("        if (className == null || className.equals(\"\")){\n");
      buffer.append("           throw new IllegalArgumentException(\"JSQL: ResultSet row does not contain valid className!!\");\n");
      BO[] bos = bo.getPersistableBusinessObjects();
      for (int i=0;i<bos.length;i++){
        buffer.append("        }else if (className.equals(\""+bos[i].getFullyQualifiedClassName().hashCode()+"\")){//"+bos[i].getFullyQualifiedClassName() + "\n");
        buffer.append("            Node rec = documentFragment.appendChild(document.createElement(\""+bos[i].getPublicType().toLowerCase()+"\"));\n");
        // The BO itself calls its own addBOFieldsToElement unqualified. Other classes call the
        // static method of their own manager implementation through its fully qualified name,
        // which works because that method is generated static.
        String mngImplPrefix = bos[i]==bo?"":(bos[i].getFullyQualifiedClassName_Manager_Implementation()+'.');
        buffer.append("           "+mngImplPrefix+"addBOFieldsToElement(resultSet,rec,provider);\n");
        buffer.append("        arrayList.add(documentFragment);\n");
      }
      buffer.append("        }else\n");
      buffer.append("           throw new IllegalArgumentException(\"JSQL: ResultSet row contain invalid className: \" +className + \"!!\");\n");
    }
    buffer.append("      }\n");
    buffer.append("      return arrayList;\n");
    buffer.append("    }\n");
    buffer.append(genEnd());
  }


  /**
   * Emits getDocument(ResultSet): a new "data" document whose root element receives one record per
   * row through collectResultElements.
   */
  private void createGetDocumentMethod(BO bo, StringBuffer buffer){
    buffer.append(genBegin());
    buffer.append("    protected Document getDocument(ResultSet resultSet) throws Exception {\n");
    buffer.append("      Document document = domImplementation.createDocument(\"\", \"data\", null);\n");
    buffer.append("      Element root = document.getDocumentElement();\n");
    buffer.append("      collectResultElements(resultSet, root, getConnectionProvider());\n");
    buffer.append("      return document;\n");
    buffer.append("    };\n");
    buffer.append(genEnd());
  }

  /**
   * Emits collectResultElements, shared by getDocument and getDocumentFragment. It uses the same
   * single-table or className dispatch as getDocumentFragmentArrayList but appends all records
   * under one given node.
   */
  private void createCollectResultElementsMethod(BO bo, StringBuffer buffer){
    buffer.append(genBegin());
    buffer.append("    private void collectResultElements(ResultSet rs, Node root, ConnectionProvider provider) throws Exception {\n");
    buffer.append("      Document doc = root.getOwnerDocument();\n");
    buffer.append("      while (rs.next()){\n");

    // The className dispatch in the else branch opens with "{" and each later branch begins with
    // "}else if", so the generated braces balance only because the final else adds no brace of its
    // own.
    boolean singleBOTable = bo.hasOwnTable() && bo.persistsSolelyItself();
    if (singleBOTable){
      buffer.append("        Node rec = root.appendChild(doc.createElement(\""+bo.getPublicType().toLowerCase()+"\"));\n");
      buffer.append("        addBOFieldsToElement(rs,rec,provider);\n");
    }else {
      buffer.append("      String className = getClassName(rs);\n");
      buffer.append("      if (className == null || className.equals(\"\")){\n");
      buffer.append("         throw new IllegalArgumentException(\"JSQL: ResultSet row does not contain valid className!!\");\n");
      BO[] bos = bo.getPersistableBusinessObjects();
      for (int i=0;i<bos.length;i++){
        buffer.append("      }else if (className.equals(\""+bos[i].getFullyQualifiedClassName().hashCode()+"\")){//"+bos[i].getFullyQualifiedClassName() + "\n");
        buffer.append("         Node rec = root.appendChild(doc.createElement(\""+bos[i].getPublicType().toLowerCase()+"\"));\n");
        String mngImplPrefix = bos[i]==bo?"":(bos[i].getFullyQualifiedClassName_Manager_Implementation()+'.');
        buffer.append("           "+mngImplPrefix+"addBOFieldsToElement(rs,rec,provider);\n");

      }
      buffer.append("      }else\n");
      buffer.append("         throw new IllegalArgumentException(\"JSQL: ResultSet row contain invalid className: \" +className + \"!!\");\n");
    }
    buffer.append("      }\n");
    buffer.append("    }\n");
    buffer.append(genEnd());
  }


  /**
   * Emits the static addBOFieldsToElement. It writes every BO field as a lower-cased child element
   * of rec, skipping null and blank values.
   */
  private void createAddBOFieldsToElement(BO bo, StringBuffer buffer){
    buffer.append(genBegin());
    FieldWrapper[] fws = bo.getBOFieldWrapperArray();
    buffer.append("    public static void addBOFieldsToElement(ResultSet rs, Node rec, ConnectionProvider provider) throws Exception {\n");
    buffer.append("      DBMapping mapping = provider.getDBMapping();\n");
    buffer.append("      Document doc = rec.getOwnerDocument();\n");
    buffer.append("      Object o = null;\n");
    buffer.append("      String s = null;\n");

    for (int x=0;x<fws.length;x++){
      String javaType = fws[x].getSourceField().javaType;
      boolean isString = javaType.equals("String");
      // The && short-circuit keeps trim from running on a null value. For "  abc " the element
      // text is "abc", while "   " and null produce no element.
      buffer.append("      if ((");
      buffer.append(isString?"s":"o");
      buffer.append("=rs.get" + javaTypeToResultSetType(javaType, true));
      buffer.append("(pmd.getFieldName(\""+fws[x].getBOFieldName()+"\",provider))");
      buffer.append(") != null && (");
      // Strings are trimmed in place in s. Other values are converted with String.valueOf and
      // trimmed into s, so the later createCDATASection or createTextNode always receives s.
      buffer.append(isString?"s = s.trim()":"s = String.valueOf(o).trim()");
      buffer.append(").length() > 0)\n");
      buffer.append("         rec.appendChild(doc.createElement(\"");
      buffer.append(fws[x].getBOFieldName().toLowerCase());
      buffer.append("\")).appendChild(doc.create");
      buffer.append(isString?"CDATASection":"TextNode");
      buffer.append("(s));\n");
    }

    buffer.append("    }\n");
    buffer.append(genEnd());
  }


  /**
   * Emits getCollection(ResultSet). Every remaining row is turned into an object by
   * getBusinessObject, which reuses cached instances, and the objects are returned in row order.
   */
  private void createGetCollectionMethod(BO bo, StringBuffer buffer){
    buffer.append(genBegin());
    buffer.append("    protected Collection getCollection(ResultSet rs) throws Exception {\n");
    buffer.append("      ArrayList result = new ArrayListImpl();\n");
    buffer.append("      while (rs.next()){\n");
    buffer.append("        result.add(getBusinessObject(rs));\n");
    buffer.append("      } \n");
    buffer.append("      return (Collection)result;\n");
    buffer.append("    }\n\n");
    buffer.append(genEnd());
  }

  /**
   * Emits getListIterator(ResultSet). It fills a ListIteratorImpl with every row's object and then
   * sets its pointer field to 0 after the adding loop.
   */
  private void createGetListIteratorMethod(BO bo, StringBuffer buffer){
    buffer.append(genBegin());
    buffer.append("    protected ListIterator getListIterator(ResultSet rs) throws Exception {\n");
    buffer.append("      ListIterator result = new ListIteratorImpl();\n");
    buffer.append("      while (rs.next()){\n");
    buffer.append("        result.add(getBusinessObject(rs));\n");
    buffer.append("      } \n");
    buffer.append("      ((ListIteratorImpl)result).pointer = 0; \n");
    buffer.append("      return result; \n");
    buffer.append("    }\n");
    buffer.append(genEnd());
  }

  /**
   * Emits getBusinessObject, which checks the cache under the key built from the row's key
   * columns. On a miss it creates the object and returns the result of DBPersistenceManager.cache
   * for it.
   */
  private void createGetBusinessObjectMethod(BO bo, StringBuffer buffer){
    boolean xde = model.styleIsVegasXDE();
    buffer.append(genBegin());
    buffer.append("    protected Object getBusinessObject(ResultSet rs) throws Exception {\n");
    buffer.append("       Cache cache = DBPersistenceManager.getCache();\n");
    buffer.append("       if (cache != null){\n");
    buffer.append("          ConnectionProvider provider = getConnectionProvider();\n");
    buffer.append("          Object o = cache.get(");
      buffer.append("new String(");
      // The key prefix comes from the hash of getPersistingBusinessObjectOrSelf(bo)'s class name
      // plus the DB id, exactly as in getCachedObjectByPrimaryKey, so objects loaded here are
      // found by findByPrimaryKey later.
      buffer.append("\""+getPersistingBusinessObjectOrSelf(bo).getFullyQualifiedClassName().hashCode() + "_\"");
      if (!xde) buffer.append("+ dbd.getDBId()");
      FieldWrapper[] fws = bo.getBOKeyWithoutClassNameFieldWrapperArray();
      for (int x=0;x<fws.length;x++){
        ForeignKeyField fkfld = null;
        if (fws[x].getSourceField() instanceof ForeignKeyField)
          fkfld = (ForeignKeyField)fws[x].getSourceField();
        // Key values are read with rs.getObject and joined with "_". A hit therefore needs their
        // string forms to match those of the findByPrimaryKey parameters, e.g. Integer 7 and int 7
        // both give "7".
        buffer.append("+\"_\"+rs.getObject(pmd.getFieldName(\""+fws[x].getBOFieldName()+"\",provider))");
      }
    buffer.append("));\n");
    buffer.append("          if (o != null)\n");
    buffer.append("             return o;\n");
    buffer.append("       }\n");
    buffer.append("    	  return DBPersistenceManager.cache(createBusinessObject(rs));\n");
    buffer.append("    }\n\n");

    buffer.append("    private Object createBusinessObject(ResultSet rs) throws Exception {\n");

    // A single-class table builds <Name>_Impl from the row directly, except that an abstract BO
    // returns null. Shared tables dispatch on className to the matching implementation class.
    boolean singleBOTable = bo.hasOwnTable() && bo.persistsSolelyItself();
    if (singleBOTable){
      if (bo.isAbstract()){
        buffer.append("      return null;\n");
      }else
      buffer.append("      return new "+bo.getName()+"_Impl("+(xde?"":"dbd, ")+"rs);\n");
    }else {
      // Null, empty and unknown className values each throw IllegalArgumentException instead of
      // building an object of the wrong class.
      buffer.append("      String className = getClassName(rs);\n");
      buffer.append("      if (className == null || className.equals(\"\"))\n");
      buffer.append("         throw new IllegalArgumentException(\"JSQL: ResultSet row does not contain valid className!!\");\n");
      BO[] bos = bo.getPersistableBusinessObjects();
      for (int i=0;i<bos.length;i++){
        buffer.append("      else if (className.equals(\""+bos[i].getFullyQualifiedClassName().hashCode()+"\"))//"+bos[i].getFullyQualifiedClassName() + "\n");
        buffer.append("         return new "+bos[i].getFullyQualifiedClassName_Implementation()+"("+(xde?"":"dbd, ")+"rs);\n");
      }
      buffer.append("      else\n");
      buffer.append("         throw new IllegalArgumentException(\"JSQL: ResultSet row contain invalid className: \" +className + \"!!\");\n");
    }
    buffer.append("    }\n");
    buffer.append(genEnd());
  }

  /**
   * Emits getPK(ResultSet), which rebuilds the primary key of the current row. A single primitive
   * key is boxed in its wrapper class, a single dependent-object key becomes that object, and a
   * composite key becomes a <PublicType>PK.
   */
  private void createGetPKMethod(BO bo, StringBuffer buffer) {
    bo.getFields();
    Field[] keyFields = bo.getKeyFieldsWithoutClassNameField();
    bo.getBOFieldWrapperArray();
    bo.getBOKeyWithoutClassNameFieldWrapperArray();

    String pkClass;
    if (keyFields.length==1){
      if (keyFields[0].isPrimitiveJavaType)
        pkClass = keyFields[0].getWrapperClassForPrimitive();
      else if (keyFields[0] instanceof DependentObjectField)
         pkClass = ((DependentObjectField)keyFields[0]).getDependentObject().getPublicType();
      else
        pkClass = keyFields[0].javaType;
    }
    else
      pkClass = bo.getPublicType()+"PK";

    buffer.append(genBegin());
    buffer.append("    private "+pkClass+" getPK(ResultSet rs) throws Exception {\n");
    buffer.append("      ConnectionProvider provider = getConnectionProvider();\n");
    buffer.append("      DBMapping mapping = provider.getDBMapping();\n");
    // A dependent-object key is created with its no-argument constructor and filled through one
    // setter per wrapper column, each read with rs.get<Type>.
    if (keyFields.length==1){
      if (keyFields[0] instanceof DependentObjectField){
        DependentObject dobject = ((DependentObjectField)keyFields[0]).getDependentObject();
        buffer.append("      " + dobject.getPublicType()+" inst =  new " + dobject.getPublicType()+"();\n");
        FieldWrapper[] dof = FieldWrapper.getFieldWrapperArray(keyFields[0]);
        for (int x=0;x<dof.length;x++) {
          buffer.append("          inst.set");
          buffer.append(firstToUpperCase(dof[x].getSourceField().javaFieldName));
          buffer.append("(rs.get");
          buffer.append(((javaTypeToResultSetType(dof[x].getSourceField().javaType))));
          buffer.append("(pmd.getFieldName(\"");
          buffer.append(dof[x].getBOFieldName());
          buffer.append("\",provider)));\n");
        }
      } else {
        buffer.append("      "+pkClass+" inst = ");
        // A primitive key is wrapped while it is read. For an int key id this produces a new
        // Integer around rs.get<Type>( pmd.getFieldName("id",provider)), and the extra ")" written
        // below closes the constructor.
        if (keyFields[0].isPrimitiveJavaType){
          buffer.append(" new ");
          buffer.append(keyFields[0].getWrapperClassForPrimitive());
          buffer.append("(");
        }
        buffer.append(" rs.get");
        buffer.append((javaTypeToResultSetType(keyFields[0].javaType)));
        buffer.append("( ");
        buffer.append("pmd.getFieldName(\"");
        buffer.append(keyFields[0].fieldName);
        buffer.append("\",provider)");
        if (keyFields[0].isPrimitiveJavaType)
          buffer.append(")");
        buffer.append(");\n");
      }
    }
    else {
      // The composite PK object is filled through setters named after each key field.
      // Dependent-object parts are first built in a local, with column names from BO.getFieldName
      // for the key field and sub-field pair.
      buffer.append("      "+pkClass+" inst =  new "+pkClass+"();\n");
      for (int x=0;x<keyFields.length;x++){

        if (keyFields[x] instanceof DependentObjectField){
          DependentObject dependentObject = ((DependentObjectField)keyFields[x]).getDependentObject();
          buffer.append("          " + dependentObject.getPublicType()+ " " + keyFields[x].javaFieldName );
          buffer.append(" = new "+dependentObject.getPublicType()+"();\n ");
          Field[] dof = dependentObject.getFields();
          for (int y=0;y<dof.length;y++) {
            buffer.append("          "+keyFields[x].javaFieldName+".set");
            buffer.append(firstToUpperCase(dof[y].javaFieldName));
            buffer.append("(rs.get");
            buffer.append(javaTypeToResultSetType(dof[y].javaType));
            buffer.append("( ");
            buffer.append("pmd.getFieldName(\"");
            buffer.append(BO.getFieldName(keyFields[x],dof[y]));
            buffer.append("\",provider)));\n");
          }
          buffer.append("      inst.set");
          buffer.append(firstToUpperCase(keyFields[x].javaFieldName));
          buffer.append("(" + keyFields[x].javaFieldName + ");\n");
        }  else {
          buffer.append("      inst.set");
          buffer.append(firstToUpperCase(keyFields[x].javaFieldName));
          buffer.append("(rs.get");
          buffer.append(javaTypeToResultSetType(keyFields[x].javaType));
          buffer.append("(");
          buffer.append("pmd.getFieldName(\"");
          buffer.append(keyFields[x].fieldName);
          buffer.append("\",provider)");

          buffer.append("));\n");
        }
      }

    }
    buffer.append("      return inst; \n");
    buffer.append("    }\n");
    buffer.append(genEnd());
  }

  /**
   * Emits the Vegas metadata members: an ExecutableQuery factory, the key names, an AttributeMeta
   * array for fields and relations, the class type, name and description fields, text keys and a
   * lookup of attributes by name.
   */
  private void addVegasMethodsImplementations(BO bo, StringBuffer buffer){
      Field[] fields = bo.getFields();
      Field[] keyFields = bo.getKeyFieldsWithoutClassNameField();

      buffer.append("    public nl.quarara.vegas.ExecutableQuery getExecutableQuery() {\n");
      buffer.append("    		return QueryFactory.create(this);\n");
      buffer.append("    }\n\n");

      // Key names are the javaFieldNames of the key fields without the class name field. Keys a
      // and b give new String[]{ "a","b"}.
      buffer.append("    final static String[] keys = new String[]{ ");
      for (int i=0;i<keyFields.length;i++){
        buffer.append((i>0?",":"") + "\"" + keyFields[i].javaFieldName + "\"");
      }
      buffer.append("};\n");
      buffer.append("    public String[] getKeyNames() {\n");
      buffer.append("    	return keys;\n");
      buffer.append("    }\n");
      buffer.append("    final static nl.quarara.vegas.meta.AttributeMeta[] attributes = new nl.quarara.vegas.meta.AttributeMeta[]{");
      boolean first = true;
      // Only user-declared fields whose hidden value is not the string "true" become FieldMetaImpl
      // entries. Each entry passes 16 arguments in a fixed order that FieldMetaImpl's constructor
      // must accept.
      for (int i=0;i<fields.length;i++){
        if (!fields[i].isUserDeclaredField()
             || "true".equals(fields[i].hidden))
          continue;
        // first is shared with the relation loop below, so the separating commas stay correct even
        // when no field entry was written.
        buffer.append(first?"\n":",\n");
        if (first) first = false;
        buffer.append("       new nl.quarara.vegas.meta.impl.FieldMetaImpl(");
        buffer.append("\""+fields[i].javaFieldName+"\"");
        buffer.append(",\""+fields[i].getTextKey()+"\"");
        buffer.append(",\""+fields[i].getTextKeyShort()+"\"");
        buffer.append(",\""+fields[i].getTextKeyDescription()+"\"");
        buffer.append(",\""+fields[i].getVegasType()+"\"");
        buffer.append(","+fields[i].getJavaType()+".class");
        buffer.append(","+fields[i].length);
        buffer.append(","+fields[i].scale);
        // A null default value is written as a bare null literal; any other value is quoted as a
        // string literal.
        buffer.append(","+(fields[i].getDefaultValue()==null?null:"\""+fields[i].getDefaultValue()+"\""));
        buffer.append(",\""+fields[i].hidden+"\"");
        buffer.append(",\""+fields[i].readOnly+"\"");
        buffer.append(",\""+fields[i].mandatory+"\"");
        buffer.append(",\""+fields[i]._case+"\"");
        buffer.append(", "+fields[i].supressFormat);
        buffer.append(", "+fields[i].numbersOnly);
        buffer.append(",");
        appendVegasValidators(buffer, fields[i]);
        buffer.append(",");
        appendVegasOptions(buffer, fields[i]);
        buffer.append(")");
      }
      // Only relations whose from-BO is this BO get an entry. One-to-one and many-to-one relations
      // become ObjectRelationMetaImpl, and all other multiplicities become
      // CollectionRelationMetaImpl.
      Relation[] relations = bo.getRelations();
      for (int i=0;i<relations.length;i++){
        if (!bo.equals(relations[i].getFromBusinessObject()))
          continue;
        buffer.append(first?"\n":",\n");
        if (first) first = false;
        boolean isObjectRelationMetaImpl = "One to one".equals(relations[i].getMultiplicity())
             || "Many to one".equals(relations[i].getMultiplicity());
        if (isObjectRelationMetaImpl)
          buffer.append("       new nl.quarara.vegas.meta.impl.ObjectRelationMetaImpl(");
        else
          buffer.append("       new nl.quarara.vegas.meta.impl.CollectionRelationMetaImpl(");
        buffer.append("\""+relations[i].getJavaFieldName()+"\"");
        buffer.append(",\""+relations[i].getTextKey()+"\"");
        buffer.append(",\""+relations[i].getTextKeyShort()+"\"");
        buffer.append(",\""+relations[i].getTextKeyDescription()+"\"");
        buffer.append(","+relations[i].getToBusinessObject().getFullyQualifiedClassName_ManagerFactory()+".getInstance()");
        boolean owning = relations[i] instanceof OwningRelation;
        buffer.append(","+owning);
        // Object relations get a filter built from the PK-to-field mappings. Only mappings whose
        // source field is a primary key contribute "target = ?source", joined with " AND ", e.g.
        // "ownerId = ?id".
        if (isObjectRelationMetaImpl){
          int preFilterLength = buffer.length();
          boolean setFilter = false;
          Map map = relations[i].getPKToFieldMappings();
          Iterator iterator = map.keySet().iterator();
          String and = "";
          buffer.append(",\"");
          while (iterator.hasNext()) {
            Object key = iterator.next();
            Object value = map.get(key);
            // For owning relations the map value names the target field and the key names the
            // source field; for non-owning relations the roles are swapped.
            Field targetField = relations[i].getToBusinessObject().getField(String.valueOf(owning?value:key));
            Field sourceField = relations[i].getFromBusinessObject().getField(String.valueOf(owning?key:value));
            if (sourceField.primaryKeyField) {
              buffer.append(and);
              and = " AND ";
              buffer.append(targetField.javaFieldName);
              buffer.append(" = ?");
              buffer.append(sourceField.javaFieldName);
              setFilter = true;
            }
          }
          buffer.append("\"");
          // When no mapping qualifies, the buffer is cut back to its length before the ,"...'"
          // text and ",null" is written instead, so the constructor gets null rather than an empty
          // string.
          if (!setFilter) {
            buffer.setLength(preFilterLength);
            buffer.append(",null");
          }
        }
        buffer.append(")");
      }
      buffer.append("\n");
      buffer.append("    };\n");
      buffer.append("    public nl.quarara.vegas.meta.AttributeMeta[] getAttributes() {\n");
      buffer.append("    	return attributes;\n");
      buffer.append("    }\n");

      buffer.append("    public Class getClassType() {\n");
      buffer.append("    	return "+bo.getFullyQualifiedClassName_Interface()+".class;\n");
      buffer.append("    }\n");

      buffer.append("    public String getNameField() {\n");
      buffer.append("    	return \""+bo.getNameField()+"\";\n");
      buffer.append("    }\n");

      buffer.append("    public String getDescriptionField() {\n");
      buffer.append("    	return \""+bo.getDescriptionField()+"\";\n");
      buffer.append("    }\n");


      buffer.append("    public String getTextKey() {\n");
      buffer.append("    	return \""+bo.getTextKey()+"\";\n");
      buffer.append("    }\n");

      buffer.append("    public String getTextKeyShort() {\n");
      buffer.append("    	return \""+bo.getTextKeyShort()+"\";\n");
      buffer.append("    }\n");

      buffer.append("    public String getTextKeyDescription() {\n");
      buffer.append("    	return \""+bo.getTextKeyDescription()+"\";\n");
      buffer.append("    }\n");


      buffer.append("    public nl.quarara.vegas.meta.AttributeMeta getAttribute(String name) {\n");
      buffer.append("    	if (attributes == null || name == null)\n");
      buffer.append("    		return null;\n");
      buffer.append("    	for (int i = 0; i < attributes.length; i++)\n");
      buffer.append("    		if (name.equals(attributes[i].getName()))\n");
      buffer.append("    			return attributes[i];\n");
      buffer.append("    	return null;\n");
      buffer.append("    }\n");
  }

  /**
   * Writes the options argument of FieldMetaImpl: the literal null when the field has no options,
   * otherwise an InputOption array with one InputOptionImpl(value, textKey) per option, where a
   * null value or text key is written as a bare null.
   */
  private void appendVegasOptions(StringBuffer buffer, Field field) {
    Option[] options = field.getOptions();
    if (options == null || options.length == 0) {
      buffer.append("null");
      return;
    }
    buffer.append("new nl.quarara.vegas.input.InputOption[]{");
    for (int i=0;i<options.length;i++){
      if (i>0) buffer.append(",");
      buffer.append("new nl.quarara.vegas.input.impl.InputOptionImpl(");
      buffer.append(options[i].getValue()==null ? "null" : "\""+options[i].getValue()+"\"");
      buffer.append(",");
      buffer.append(options[i].getTextKey()==null ? "null" : "\""+options[i].getTextKey()+"\"");
      buffer.append(")");
    }

    buffer.append("}");
  }

  private void appendVegasValidators(StringBuffer buffer, Field field) {
    Validator[] validators = field.getValidators();
    if (validators == null || validators.length == 0) {
      buffer.append("null");
      return;
    }
    buffer.append("null");
  }

}
