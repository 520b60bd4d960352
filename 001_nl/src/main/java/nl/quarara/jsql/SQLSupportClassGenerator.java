/*
 * Generates the fixed runtime support sources for a JSQL model. Each create method loads a text
 * template from the classpath and substitutes model-dependent markers such as import lines,
 * package names and optional interface clauses. It then wraps the text in the begin and end tokens
 * and writes it under the package folder or its sql, impl or exception subfolder. createAll runs
 * every generator in one fixed sequence and turns the first exception into a false result. All
 * generators share the model and target folder held by SQLGenerator, and each calls the inherited
 * init(File) before building the text for its file. getTemplate, getSourceFile and
 * createPackageStatement are the shared helpers that turn a template name into text, a destination
 * File and a package line.
 */
package nl.quarara.jsql;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import nl.quarara.jeelog.Log;

import org.w3c.dom.Document;

/**
 * Builds on SQLGenerator for the model field, getPackageFolder, genBegin/genEnd, entry points and
 * writeSource; this class contributes only which support files exist and how their templates are
 * filled in.
 */
public class SQLSupportClassGenerator extends SQLGenerator{


 /**
  * Takes an already built Model. Like the other two constructors, it registers the source filters
  * only after the superclass constructor has run, because init() passes the model field to
  * LoggingSourceFilter and so needs the model in place.
  */
 public SQLSupportClassGenerator(Model model, File targetfolder) {
    super(model,targetfolder);
    init();

 }

 /**
  * Class loader of this generator, shared by all instances, so getTemplate finds templates on the
  * same classpath that holds this class.
  */
 static ClassLoader classloader = SQLSupportClassGenerator.class.getClassLoader();

 /**
  * Variant that hands a parsed DOM Document of the model to the superclass instead of a Model; the
  * filter registration that follows is identical.
  */
 public SQLSupportClassGenerator(Document _model, File _targetfolder){
    super(_model,_targetfolder);
    init();
 }

 /**
  * Variant that hands the model file itself to the superclass; the filter registration that
  * follows is identical.
  */
 public SQLSupportClassGenerator(File _modelfile, File _targetfolder){
    super(_modelfile,_targetfolder);
    init();
 }


 /**
  * Adds a model-aware logging filter and a line separator filter to the base generator. Every
  * constructor calls it once, so each instance gets both filters whichever form of model it was
  * given. This no-argument init is separate from the inherited init(File) that each create method
  * calls per output file.
  */
 private void init(){
   super.addSourceFilter(new LoggingSourceFilter(model));
   super.addSourceFilter(new LineSeperatorSourceFilter());

 }

 /**
  * Writes every support file and logs the elapsed time. Returns true only when all steps finish.
  * The first exception skips all later steps and yields false, and files written before it remain
  * on disk. A missing template does not end up here, because getTemplate catches that failure and
  * returns an empty string, so that step still writes its file, only empty.
  */
 public boolean createAll(){

   // Wall-clock start in milliseconds; for example, a start of 1000 and an end of 1850 produce
   // "850" in the success message.
   long start = System.currentTimeMillis();
   Log.info("**************** Creating support classes ****************");

   try{
    // The two non-Java resources are written first, as plain copies without a package line or
    // tokens.
    createDefaultJSQL_XML();
    createDefaultJSQL_ConfigProperties();
    createBusinessObjectInterface();
    createBusinessObject_ImplInterface();
    createMetaDataInterface();
    createPersistenceMetaDataInterface();
	createAssociationMetaDataClass();
    createExtendedPersistenceMetaDataInterface();
    createDateHelperClass();
    createFinderExceptionClass();
    createDeletedExceptionClass();
    createCreateExceptionClass();
    createRemoveExceptionClass();
    createUpdateExceptionClass();
    createInvalidStateExceptionClass();
    createJSQLExceptionClass();
    createValidationExceptionClass();
    createAttributeAccessorClass();
    createObjectInstanciatorClass();
    createDBDataClass();
    createDBConfigPropertiesClass();
    createDBConfigClass();
    createDBConnectionClass();
    createDBMappingClass();
    createORMappingClass();
    createDBConnectionPoolClass();
    createDBTransactionClass();
    createAttomicDBTransactionClass();
    createDBPersistenceManager();
    createConnectionLifeCycleListener();
    createDBTransactionListenerClass();
    createDBManagerClass();
    createCustomDBManagerImplClass();
    createDBObjectIDGeneratorClass();
    createConnectionPoolClass();
    createConnectionProviderClass();
    createCacheClass();
    createConcurrentHashMapClass();
    createListIteratorImplClass();
    createArrayListImplClass();
    createBeanTableModelImplClass();
    createTableDefinitionClass();
    createColumnDefinitionClass();
    createIndexDefinitionClass();
    createIndexColumnClass();
    createForeignKeyDefinitionClass();
    createForeignKeyColumnPairClass();
    createPrimaryKeyDefinitionClass();
    createPrimaryKeyColumnClass();
    createBusinessObjectManagerClass();
    createQueryTranslatorClass();
    createQueryFactoryClass();
    createSuperQueryClass();
    createSharedQueryExecutionMethodsClass();
    createFreeQueryClass();
    createQueryClass();
    createQueryImplementationClass();
    createExecutableQueryClass();
    createExecutableQueryImplementationClass();
    createNoResultQuery();
    createFillable();

    // View support: the manager goes into the root package, and the name generator and wrapper go
    // into sql.
    createViewBusinessObjectManager();
    createViewNameGenerator();
    createPersistenceViewWrapper();

    // Settings classes whose implemented interface depends on implementVegasInterfaces.
    createUserSettingsClass();
    createUserSettingClass();


    long time = System.currentTimeMillis()- start;

    Log.info("************************** Ready *************************");

    Log.info("Succesfull generated Helperclasses in "+time+"miliseconds");



    Log.info("\n");
    return true;

  }catch(Exception e){
    // Only Exception subclasses are caught here; an Error from any step propagates to the caller
    // instead of producing false.
    Log.error(e);

    Log.info("Could not generate Helperclasses! See previous messages!!");
    Log.info("\n");
    return false;
  }

 }

 /**
  * Produces two files from two templates: Fillable.java in the root JSQL package and
  * FillableObject.java in the impl subpackage. init(File) is called again before the second file,
  * and a fresh StringBuffer is used so none of the first file's text carries into the second.
  */
 private void createFillable(){
   String name = "Fillable" ;
   File sourceFile = getSourceFile(name);
   init(sourceFile);

   StringBuffer buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement());

   //Create begin token
   buffer.append(genBegin());

   String template = getTemplate(name);
   buffer.append(template);

   //Create end token
   buffer.append(genEnd());

   //Write source code
   writeSource(sourceFile,buffer);


   // name and sourceFile are reused for the second output; the path becomes <package
   // folder>/impl/FillableObject.java and its package line gets the ".impl" suffix.
   name = "FillableObject" ;
   sourceFile = getSourceFile("impl"+"/"+name);
   init(sourceFile);

   buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement("impl"));

   //Create begin token
   buffer.append(genBegin());

   template = getTemplate(name);
   buffer.append(template);



   //Create end token
   buffer.append(genEnd());

   //Write source code
   writeSource(sourceFile,buffer);

 }

 /**
  * Writes sql/AssociationMetaData.java. A class in the sql subpackage must import the root JSQL
  * package to use its types. With a JSQL package of "com.example.db" the marker becomes "import
  * com.example.db.*;\n".
  */
 private void createAssociationMetaDataClass(){
     String name = "AssociationMetaData" ;
     File sourceFile = getSourceFile("sql"+"/"+name);
     init(sourceFile);

     StringBuffer buffer = new StringBuffer();

     //Create package statement
     buffer.append(createPackageStatement("sql"));

     //Create begin token
     buffer.append(genBegin());

     String template = getTemplate(name);
     String import_statements = "";
     // With an empty JSQL package the root types sit in the unnamed package, which Java cannot
     // import from, so the marker is replaced by an empty string.
     if(!model.getJSQLPackage().equals("")){
       import_statements = "import "+model.getJSQLPackage()+".*;\n";
     }
     template = replaceString(template,"<%--import_statements--%>",import_statements);
     buffer.append(template);

     //Create end token
     buffer.append(genEnd());

     //Write source code
     writeSource(sourceFile,buffer);
 }

 /**
  * Copies PrimaryKeyColumn.txt unchanged into sql/PrimaryKeyColumn.java with a package line ending
  * in ".sql"; no markers are substituted, so any change belongs in the template.
  */
 private void createPrimaryKeyColumnClass(){
 	   String name = "PrimaryKeyColumn" ;
 	   File sourceFile = getSourceFile("sql"+"/"+name);
 	   init(sourceFile);

 	   StringBuffer buffer = new StringBuffer();

 	   //Create package statement
 	   buffer.append(createPackageStatement("sql"));

 	   //Create begin token
 	   buffer.append(genBegin());

 	   String template = getTemplate(name);
 	   buffer.append(template);

 	   //Create end token
 	   buffer.append(genEnd());

 	   //Write source code
 	   writeSource(sourceFile,buffer);
 	 }


 	/**
 	 * Copies PrimaryKeyDefinition.txt into sql/PrimaryKeyDefinition.java with no marker
 	 * substitution.
 	 */
 	private void createPrimaryKeyDefinitionClass(){
 	  String name = "PrimaryKeyDefinition" ;
 	  File sourceFile = getSourceFile("sql"+"/"+name);
 	  init(sourceFile);

 	  StringBuffer buffer = new StringBuffer();

 	  //Create package statement
 	  buffer.append(createPackageStatement("sql"));

 	  //Create begin token
 	  buffer.append(genBegin());

 	  String template = getTemplate(name);
 	  buffer.append(template);

 	  //Create end token
 	  buffer.append(genEnd());

 	  //Write source code
 	  writeSource(sourceFile,buffer);
 	}

  /**
   * Copies PersistenceViewWrapper.txt into the sql subpackage unchanged; it is one of the three
   * view classes generated together near the end of createAll.
   */
  private void createPersistenceViewWrapper(){
   String name = "PersistenceViewWrapper" ;
   File sourceFile = getSourceFile("sql"+"/"+name);
   init(sourceFile);

   StringBuffer buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement("sql"));

   //Create begin token
   buffer.append(genBegin());

   String template = getTemplate(name);
   buffer.append(template);

   //Create end token
   buffer.append(genEnd());

   //Write source code
   writeSource(sourceFile,buffer);
  }

  /**
   * Copies ViewNameGenerator.txt into sql/ViewNameGenerator.java with no substitution.
   */
  private void createViewNameGenerator(){
   String name = "ViewNameGenerator" ;
   File sourceFile = getSourceFile("sql"+"/"+name);
   init(sourceFile);

   StringBuffer buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement("sql"));

   //Create begin token
   buffer.append(genBegin());

   String template = getTemplate(name);
   buffer.append(template);

   //Create end token
   buffer.append(genEnd());

   //Write source code
   writeSource(sourceFile,buffer);
 }


/**
 * Unlike the sql-subpackage BusinessObjectManager, this one is written to the root package folder
 * with the plain root package line.
 */
private void createViewBusinessObjectManager(){
   String name = "ViewBusinessObjectManager" ;
   File sourceFile = getSourceFile(name);
   init(sourceFile);

   StringBuffer buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement());

   //Create begin token
   buffer.append(genBegin());

   String template = getTemplate(name);
   buffer.append(template);

   //Create end token
   buffer.append(genEnd());

   //Write source code
   writeSource(sourceFile,buffer);
}

 /**
  * Writes impl/NoResultQuery.java from its template verbatim, in the impl subpackage.
  */
 private void createNoResultQuery(){
   String name = "NoResultQuery" ;
   File sourceFile = getSourceFile("impl"+"/"+name);
   init(sourceFile);

   StringBuffer buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement("impl"));

   //Create begin token
   buffer.append(genBegin());

   String template = getTemplate(name);
   buffer.append(template);

   //Create end token
   buffer.append(genEnd());

   //Write source code
   writeSource(sourceFile,buffer);
 }

 /**
  * Builds DBConfig.java in the root package from code rather than from a template. The output is a
  * fixed import block, a user-editable import entry point, three constants, a static logging
  * block, and then one public static getter per index of four parallel arrays. Each getter body is
  * an entry point whose default text is registered up front with addEntryCode under the key "get."
  * plus the getter suffix. That default text reads the setting from
  * DBConfigProperties.getInstance(), the class that createDBConfigPropertiesClass writes into the
  * same root package.
  */
 public void createDBConfigClass(){
    // Same path that getSourceFile("DBConfig") would return: <package folder>/DBConfig.java.
    File sourceFile = new File(getPackageFolder().getPath()+"/"+"DBConfig.java");
    init(sourceFile);

    // Default text for the "imports" entry point appended further down; the key must equal the id
    // passed to entryPoint there.
    addEntryCode("imports","import javax.xml.parsers.*;\nimport org.w3c.dom.*;\n",false);
    // These bodies use the parameter name application, so they only compile where the arguments
    // array has "String application" at the same index, as it does at indexes 0 to 3 and 10 to 15.
    addEntryCode("get.AutoCreateTables","\n\t return DBConfigProperties.getInstance().getAutoCreateTables(application);\n",false);
    addEntryCode("get.AutoAddColumns","\n\t return DBConfigProperties.getInstance().getAutoAddColumns(application);\n",false);
    addEntryCode("get.AutoModifyColumns","\n\t return DBConfigProperties.getInstance().getAutoModifyColumns(application);\n",false);
    addEntryCode("get.AutoDropColumns","\n\t return DBConfigProperties.getInstance().getAutoDropColumns(application);\n",false);
    // The next six bodies call DBConfigProperties without an argument, matching the empty
    // arguments entries at indexes 4 to 9.
    addEntryCode("get.Caching","\n\t return DBConfigProperties.getInstance().getCaching();\n",false);
    addEntryCode("get.CacheQueryTranslations","\n\t return DBConfigProperties.getInstance().cacheQueryTranslations();\n",false);
    addEntryCode("get.CacheQueryResults","\n\t return DBConfigProperties.getInstance().cacheQueryResults();\n",false);
    addEntryCode("get.CacheObjectRelations","\n\t return DBConfigProperties.getInstance().cacheObjectRelations();\n",false);
    addEntryCode("get.PrintCacheStatistics","\n\t return DBConfigProperties.getInstance().printCacheStatistics();\n",false);
    addEntryCode("get.DeferUpdates","\n\t return DBConfigProperties.getInstance().deferUpdates();\n",false);
    addEntryCode("get.JDBCDriver","\n\t return DBConfigProperties.getInstance().getJDBCDriver(application);\n",false);
    addEntryCode("get.URL","\n\t return DBConfigProperties.getInstance().getURL(application);\n",false);
    addEntryCode("get.Schema","\n\t return DBConfigProperties.getInstance().getSchema(application);\n",false);
    addEntryCode("get.User","\n\t return DBConfigProperties.getInstance().getUser(application);\n",false);
    addEntryCode("get.Password","\n\t return DBConfigProperties.getInstance().getPassword(application);\n",false);
    addEntryCode("get.DBManager","\n\t return DBConfigProperties.getInstance().getDBManager(application);\n",false);
    // This body catches its own exceptions and returns null, so its getter at index 16 carries no
    // throws clause.
    addEntryCode("get.DOMImplementation","\n\t try{return javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation();}catch(Exception e){e.printStackTrace();return null;}\n",false);
    // newDocumentBuilder and parse declare checked exceptions, which is why index 17 has "throws
    // Exception " in the exceptions array and "File file" in the arguments array, supplying the
    // file variable used here.
    addEntryCode("get.Document","\n\t return javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);\n",false);
    // The escaped quotes produce a String literal in the generated source, matching the String
    // return type at index 18.
    addEntryCode("get.CustomMappings","\n\t return \"\";\n",false);

    counter = 1;
    StringBuffer buffer = new StringBuffer();
    //Create package statement
    buffer.append(createPackageStatement());

    //Create begin token
    buffer.append(genBegin());

    // Fixed imports for the generated class: java.io for the File parameter of getDocument,
    // org.w3c.dom for the DOM return types, and java.util.logging for its Logger field.
    buffer.append("\n");
    buffer.append("import java.io.*;\n");
    buffer.append("import org.w3c.dom.*;\n");
    buffer.append("import java.util.logging.*;\n");

    //Create end token
    buffer.append(genEnd());

 // The import entry point is appended between two token pairs rather than inside one, followed by
 // an empty begin/end pair; its id "imports" is the key registered first above.
 buffer.append(entryPoint("//Replace these imports with your own imports or add your own imports","","imports"));
 buffer.append(genBegin());
    buffer.append("\n\n");
    buffer.append(genEnd());

 // Four parallel arrays with 19 entries each, read at the same index by the loop below: return
 // type, getter suffix, parameter list and throws clause. Adding a getter means inserting at the
 // same position in all four and registering a matching get.<suffix> body; a miss in any one array
 // shifts the pairing of every later getter.
 String[] type = new String[]{
       "boolean","boolean","boolean","boolean","String","boolean","boolean","boolean","boolean","boolean",
       "String","String","String","String","String","String","org.w3c.dom.DOMImplementation","org.w3c.dom.Document","String"
      };
 // Index 4, Caching, is the only String among the first ten entries; the generated class declares
 // the three CACHING_* string constants next to it.
 String[] methods = new String[]{
       "AutoCreateTables","AutoAddColumns","AutoModifyColumns","AutoDropColumns","Caching","CacheQueryTranslations","CacheQueryResults","CacheObjectRelations",
	   "PrintCacheStatistics","DeferUpdates","JDBCDriver","URL","Schema","User","Password","DBManager","DOMImplementation","Document","CustomMappings"
	  };
  // Indexes 0 to 3 and 10 to 15 take "String application", index 17 takes "File file", and the
  // rest take no parameter.
  String[] arguments = new String[]{
     "String application","String application","String application","String application","","","","","","","String application","String application",
     "String application","String application","String application","String application","","File file",""
    };
  // Only index 17 (Document) has a throws clause; its trailing space separates it from the opening
  // brace appended in the loop.
  String[] exceptions = new String[]{
     "","","","","","","","","","","","","","","","","","throws Exception ",""
   };

  buffer.append("public class DBConfig{");

  buffer.append(genBegin());
  // Public constants for the three Caching values, emitted into the generated DBConfig.
  buffer.append("    public static final String CACHING_TRANSACTION = \"transaction\";\n");
  buffer.append("    public static final String CACHING_OFF = \"off\";\n");
  buffer.append("    public static final String CACHING_APPLICATION = \"application\";\n");
  buffer.append("    private static Logger log = Logger.getLogger(DBConfig.class.getName());\n");
  // Static initializer of the generated class, run once when DBConfig is initialized. It calls
  // only the seven getters that take no parameter. The remaining log lines are emitted inside a
  // block comment, and the password line among them prints a mask rather than the value.
  buffer.append("    static {\n");
  buffer.append("       log.info(\"Caching               : \" + getCaching());\n");
  buffer.append("       log.info(\"CacheQueryTranslations: \" + getCacheQueryTranslations());\n");
  buffer.append("       log.info(\"CacheQueryResults     : \" + getCacheQueryResults());\n");
  buffer.append("       log.info(\"CacheObjectRelations  : \" + getCacheObjectRelations());\n");
  buffer.append("       log.info(\"PrintCacheStatistics  : \" + getPrintCacheStatistics());\n");
  buffer.append("       log.info(\"DeferUpdates          : \" + getDeferUpdates());\n");
  buffer.append("       log.info(\"CustomMappings        : \" + getCustomMappings());\n");
  buffer.append("       /*log.info(\"AutoCreateTables      : \" + getAutoAddColumns());\n");
  buffer.append("       log.info(\"AutoAddColumns        : \" + getAutoAddColumns());\n");
  buffer.append("       log.info(\"AutoModifyColumns     : \" + getAutoModifyColumns());\n");
  buffer.append("       log.info(\"AutoDropColumns       : \" + getAutoDropColumns());\n");
  buffer.append("       log.info(\"DBManager             : \" + getDBManager());\n");
  buffer.append("       log.info(\"JDBCDriver            : \" + getJDBCDriver());\n");
  buffer.append("       log.info(\"URL                   : \" + getURL());\n");
  buffer.append("       log.info(\"Schema                : \" + getSchema());\n");
  buffer.append("       log.info(\"User                  : \" + getUser());\n");
  buffer.append("       log.info(\"Password              : XXXXX\");*/\n");
  buffer.append("    }\n");
  buffer.append(genEnd());


  // Emits one getter per index. For x = 0 the header is "    public static boolean
  // getAutoCreateTables (String application) {". For x = 17 it is "    public static
  // org.w3c.dom.Document getDocument (File file) throws Exception {". Each header is followed by
  // its entry point, whose closing text "  }" ends the method.
  for(int x =0;x<methods.length;x++){

      buffer.append(genLine("    public static "+ type[x] + " get"+ methods[x] +" (" + arguments[x] + ") " + exceptions[x] + "{"));
      // trim() keeps the id equal to the registered "get.*" key even if a suffix in the methods
      // array picks up stray spaces.
      buffer.append(entryPoint("      //Change the next lines if necessary ","  }","get."+methods[x].trim()));

  }

  // Closes the generated class after the last getter.
  buffer.append(genLine("}"));

    //Write source code
    writeSource(sourceFile,buffer);




 }


 /**
  * Writes BusinessObject.java in the root package and resolves two markers. The interfaces marker
  * becomes an extends clause that adds the vegas BusinessObject interface only when
  * implementVegasInterfaces is true, and Serializable in both cases. The save marker is removed
  * when the model auto-updates, and otherwise becomes an abstract save() declaration. These
  * markers use the <!-- --> form, unlike the <%-- --%> markers used elsewhere, so the template
  * must spell them exactly this way.
  */
 public void createBusinessObjectInterface(){


    String name = "BusinessObject" ;
    File sourceFile = getSourceFile(name);
    init(sourceFile);

    StringBuffer buffer = new StringBuffer();

    //Create package statement
    buffer.append(createPackageStatement());

    //Create begin token
    buffer.append(genBegin());

    String template = getTemplate(name);
    if(model.implementVegasInterfaces()){
      template = replaceString(template,"<!--interfaces-->","extends nl.quarara.vegas.persistence.BusinessObject, Serializable");
    }else{
      template = replaceString(template,"<!--interfaces-->","extends Serializable");
    }

    if(model.isAutoUpdate()){
      template = replaceString(template,"<!--method_save-->","");
    }else{
      template = replaceString(template,"<!--method_save-->","public void save() throws Exception;");
    }

    buffer.append(template);

    //Create end token
    buffer.append(genEnd());

    //Write source code
    writeSource(sourceFile,buffer);

 }

 /**
  * Root-package class that needs types from the sql subpackage; with "com.example.db" the marker
  * becomes "import com.example.db.sql.*;\n". The import is added whether or not the JSQL package
  * is empty.
  */
 public void createBusinessObject_ImplInterface(){
    String name = "BusinessObject_Impl" ;
    File sourceFile = getSourceFile(name);
    init(sourceFile);

    StringBuffer buffer = new StringBuffer();

    //Create package statement
    buffer.append(createPackageStatement());

    //Create begin token
    buffer.append(genBegin());

    String template = getTemplate(name);
    String import_statements = "import "+model.getJSQLPackage()+".sql.*;\n";
    template = replaceString(template,"<%--import_statements--%>",import_statements);
    buffer.append(template);

    //Create end token
    buffer.append(genEnd());

    //Write source code
    writeSource(sourceFile,buffer);

 }

 /**
  * Copies MetaData.txt into the root package unchanged.
  */
 public void createMetaDataInterface(){
    String name = "MetaData" ;
    File sourceFile = getSourceFile(name);
    init(sourceFile);

    StringBuffer buffer = new StringBuffer();

    //Create package statement
    buffer.append(createPackageStatement());

    //Create begin token
    buffer.append(genBegin());

    String template = getTemplate(name);
    buffer.append(template);

    //Create end token
    buffer.append(genEnd());

    //Write source code
    writeSource(sourceFile,buffer);

 }

 /**
  * Writes sql/PersistenceMetaData.java and adds the root-package import only when a JSQL package
  * is set, because the unnamed package cannot be imported.
  */
 public void createPersistenceMetaDataInterface(){
   String name = "PersistenceMetaData" ;
   File sourceFile = getSourceFile("sql"+"/"+name);
   init(sourceFile);

   StringBuffer buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement("sql"));

   //Create begin token
   buffer.append(genBegin());

   String template = getTemplate(name);
   String import_statements = "";
   if(!model.getJSQLPackage().equals("")){
     import_statements = "import "+model.getJSQLPackage()+".*;\n";
   }
   template = replaceString(template,"<%--import_statements--%>",import_statements);

   buffer.append(template);



   //Create end token
   buffer.append(genEnd());

   //Write source code
   writeSource(sourceFile,buffer);
 }

 /**
  * Copies ExtendedPersistenceMetaData.txt into the sql subpackage with no substitution.
  */
 public void createExtendedPersistenceMetaDataInterface(){
   String name = "ExtendedPersistenceMetaData" ;
   File sourceFile = getSourceFile("sql"+"/"+name);
   init(sourceFile);

   StringBuffer buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement("sql"));

   //Create begin token
   buffer.append(genBegin());

   String template = getTemplate(name);
   buffer.append(template);


   //Create end token
   buffer.append(genEnd());

   //Write source code
   writeSource(sourceFile,buffer);
 }

 /**
  * Writes sql/BusinessObjectManager.java verbatim; the view variant of the manager goes to the
  * root package instead.
  */
 public void createBusinessObjectManagerClass(){

   String name = "BusinessObjectManager" ;
   File sourceFile = getSourceFile("sql"+"/"+name);
   init(sourceFile);

   StringBuffer buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement("sql"));

   //Create begin token
   buffer.append(genBegin());

   String template = getTemplate(name);
   buffer.append(template);


   //Create end token
   buffer.append(genEnd());

   //Write source code
   writeSource(sourceFile,buffer);
 }

 /**
  * Copies QueryTranslator.txt into sql/QueryTranslator.java unchanged.
  */
 public void createQueryTranslatorClass(){
    String name = "QueryTranslator" ;
    File sourceFile = getSourceFile("sql"+"/"+name);
    init(sourceFile);

    StringBuffer buffer = new StringBuffer();

    //Create package statement
    buffer.append(createPackageStatement("sql"));

    //Create begin token
    buffer.append(genBegin());

    String template = getTemplate(name);
    buffer.append(template);

    //Create end token
    buffer.append(genEnd());

    //Write source code
    writeSource(sourceFile,buffer);

 }

 /**
  * Root-package factory that reaches into both subpackages; with "com.example.db" the marker
  * becomes "import com.example.db.sql.*;\nimport com.example.db.impl.*;\n".
  */
 public void createQueryFactoryClass(){
   String name = "QueryFactory" ;
   File sourceFile = getSourceFile(name);
   init(sourceFile);

   StringBuffer buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement());

   //Create begin token
   buffer.append(genBegin());

   String template = getTemplate(name);
   String import_statements= "";
   import_statements+="import "+model.getJSQLPackage()+".sql.*;\n";
   import_statements+="import "+model.getJSQLPackage()+".impl.*;\n";
   template = replaceString(template,"<%--import_statements--%>",import_statements);
   buffer.append(template);

   //Create end token
   buffer.append(genEnd());

   //Write source code
   writeSource(sourceFile,buffer);
 }

 /**
  * Writes Query.java in the root package with an sql subpackage import, built the same way as in
  * FreeQuery.
  */
 public void createQueryClass(){
   String name = "Query" ;
   File sourceFile = getSourceFile(name);
   init(sourceFile);

   StringBuffer buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement());

   //Create begin token
   buffer.append(genBegin());

   String template = getTemplate(name);
   String import_statements = "import "+model.getJSQLPackage()+".sql.*;\n";
   template = replaceString(template,"<%--import_statements--%>",import_statements);
   buffer.append(template);


   //Create end token
   buffer.append(genEnd());

   //Write source code
   writeSource(sourceFile,buffer);
 }

 /**
  * Writes FreeQuery.java in the root package with an import of the sql subpackage substituted into
  * the template.
  */
 public void createFreeQueryClass(){
    String name = "FreeQuery" ;
    File sourceFile = getSourceFile(name);
    init(sourceFile);

    StringBuffer buffer = new StringBuffer();

    //Create package statement
    buffer.append(createPackageStatement());

    //Create begin token
    buffer.append(genBegin());

    String template = getTemplate(name);

    String import_statements = "import "+model.getJSQLPackage()+".sql.*;\n";
    template = replaceString(template,"<%--import_statements--%>",import_statements);

    buffer.append(template);


    //Create end token
    buffer.append(genEnd());

    //Write source code
    writeSource(sourceFile,buffer);
 }

 /**
  * Copies SuperQuery.txt into the sql subpackage unchanged.
  */
 public void createSuperQueryClass(){
   String name = "SuperQuery" ;
   File sourceFile = getSourceFile("sql"+"/"+name);
   init(sourceFile);

   StringBuffer buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement("sql"));

   //Create begin token
   buffer.append(genBegin());

   String template = getTemplate(name);
   buffer.append(template);


   //Create end token
   buffer.append(genEnd());

   //Write source code
   writeSource(sourceFile,buffer);
 }

 /**
  * Copies SharedQueryExecutionMethods.txt into the sql subpackage unchanged.
  */
 public void createSharedQueryExecutionMethodsClass(){
    String name = "SharedQueryExecutionMethods";
    File sourceFile = getSourceFile("sql"+"/"+name);
    init(sourceFile);

    StringBuffer buffer = new StringBuffer();

    //Create package statement
    buffer.append(createPackageStatement("sql"));

    //Create begin token
    buffer.append(genBegin());

    String template = getTemplate(name);
    buffer.append(template);


    //Create end token
    buffer.append(genEnd());

    //Write source code
    writeSource(sourceFile,buffer);
 }

 /**
  * Writes impl/QueryImplementation.java. The root import is added only for a non-empty JSQL
  * package, and the sql import follows it; with "com.example.db" the marker becomes "import
  * com.example.db.*;\nimport com.example.db.sql.*;\n".
  */
 public void createQueryImplementationClass(){
   String name = "QueryImplementation" ;
   File sourceFile = getSourceFile("impl"+"/"+name);
   init(sourceFile);

   StringBuffer buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement("impl"));

   //Create begin token
   buffer.append(genBegin());

   String template = getTemplate(name);
   String import_statements = "";
   if(!model.getJSQLPackage().equals("")){
    import_statements = "import "+model.getJSQLPackage()+".*;\n";
   }
   import_statements+="import "+model.getJSQLPackage()+".sql.*;\n";

   template = replaceString(template,"<%--import_statements--%>",import_statements);
   buffer.append(template);



   //Create end token
   buffer.append(genEnd());

   //Write source code
   writeSource(sourceFile,buffer);
 }

 /**
  * Writes ExecutableQuery.java in the root package. Besides the sql import, it fills an interface
  * extension marker: with implementVegasInterfaces true it becomes ",
  * nl.quarara.vegas.ExecutableQuery ", and otherwise it becomes empty. The leading comma means the
  * marker must follow another type already listed in the template's extends clause.
  */
 public void createExecutableQueryClass(){
    String name = "ExecutableQuery" ;
    File sourceFile = getSourceFile(name);
    init(sourceFile);

    StringBuffer buffer = new StringBuffer();

    //Create package statement
    buffer.append(createPackageStatement());

    //Create begin token
    buffer.append(genBegin());

    String template = getTemplate(name);
    String import_statements = "import "+model.getJSQLPackage()+".sql.*;\n";

    template = replaceString(template,"<%--import_statements--%>",import_statements);

    String interface_extention = "";

    if(model.implementVegasInterfaces()){
       interface_extention = ", nl.quarara.vegas.ExecutableQuery ";
    }

    template = replaceString(template,"<%--interface_extention--%>",interface_extention);


    buffer.append(template);


    //Create end token
    buffer.append(genEnd());

    //Write source code
    writeSource(sourceFile,buffer);
 }

 /**
  * Same import scheme as QueryImplementation: a conditional root import followed by the sql
  * import, written to impl/ExecutableQueryImplementation.java.
  */
 public void createExecutableQueryImplementationClass(){
    String name = "ExecutableQueryImplementation" ;
    File sourceFile = getSourceFile("impl"+"/"+name);
    init(sourceFile);

    StringBuffer buffer = new StringBuffer();

    //Create package statement
    buffer.append(createPackageStatement("impl"));

    //Create begin token
    buffer.append(genBegin());

    String template = getTemplate(name);
    String import_statements = "";
    if(!model.getJSQLPackage().equals("")){
     import_statements = "import "+model.getJSQLPackage()+".*;\n";
    }
    import_statements+="import "+model.getJSQLPackage()+".sql.*;\n";
    template = replaceString(template,"<%--import_statements--%>",import_statements);
    buffer.append(template);



    //Create end token
    buffer.append(genEnd());

    //Write source code
    writeSource(sourceFile,buffer);
 }

 /**
  * Copies DateHelper.txt into sql/DateHelper.java unchanged.
  */
 public void createDateHelperClass(){

  String name = "DateHelper";
  File sourceFile = getSourceFile("sql"+"/"+name);
  init(sourceFile);

  StringBuffer buffer = new StringBuffer();

  //Create package statement
  buffer.append(createPackageStatement("sql"));

  //Create begin token
  buffer.append(genBegin());

  String template = getTemplate(name);
  buffer.append(template);

  //Create end token
  buffer.append(genEnd());

  //Write source code
  writeSource(sourceFile,buffer);
 }

 /**
  * Reads AtomicDBTransaction.txt and writes AtomicDBTransaction.java in the root package, with
  * imports of both the sql and the impl subpackages.
  */
 public void createAttomicDBTransactionClass(){
    String name = "AtomicDBTransaction" ;
    File sourceFile = getSourceFile(name);
    init(sourceFile);

    StringBuffer buffer = new StringBuffer();

    //Create package statement
    buffer.append(createPackageStatement());

    //Create begin token
    buffer.append(genBegin());

    String template = getTemplate(name);
    String import_statements ="import "+model.getJSQLPackage()+".sql.*;\n"
                              +"import "+model.getJSQLPackage()+".impl.*;\n";

    template = replaceString(template,"<%--import_statements--%>",import_statements);
    buffer.append(template);



    //Create end token
    buffer.append(genEnd());

    //Write source code
    writeSource(sourceFile,buffer);
 }

 /**
  * Writes DBTransaction.java in the root package with an import of the sql subpackage.
  */
 public void createDBTransactionClass(){
      String name = "DBTransaction" ;
      File sourceFile = getSourceFile(name);
      init(sourceFile);

      StringBuffer buffer = new StringBuffer();

      //Create package statement
      buffer.append(createPackageStatement());

      //Create begin token
      buffer.append(genBegin());

      String template = getTemplate(name);
      String import_statements = "import "+model.getJSQLPackage()+".sql.*;\n";
      template = replaceString(template,"<%--import_statements--%>",import_statements);
      buffer.append(template);


      //Create end token
      buffer.append(genEnd());

      //Write source code
      writeSource(sourceFile,buffer);

 }

 /**
  * Root-package class with imports of the sql and exception subpackages, e.g. "import
  * com.example.db.sql.*;\nimport com.example.db.exception.*;\n".
  */
 public void createDBPersistenceManager(){
    String name = "DBPersistenceManager" ;
    File sourceFile = getSourceFile(name);
    init(sourceFile);

    StringBuffer buffer = new StringBuffer();

    //Create package statement
    buffer.append(createPackageStatement());

    //Create begin token
    buffer.append(genBegin());

    String template = getTemplate(name);
    String import_statements = "import "+model.getJSQLPackage()+".sql.*;\n"
                              +"import "+model.getJSQLPackage()+".exception.*;\n";
    template = replaceString(template,"<%--import_statements--%>",import_statements);
    buffer.append(template);



    //Create end token
    buffer.append(genEnd());

    //Write source code
    writeSource(sourceFile,buffer);
 }

 /**
  * Copies ConnectionLifeCycleListener.txt into the root package unchanged.
  */
 public void createConnectionLifeCycleListener(){

  String name = "ConnectionLifeCycleListener";
  File sourceFile = getSourceFile(name);
  init(sourceFile);
  StringBuffer buffer = new StringBuffer();

  //Create package statement
  buffer.append(createPackageStatement());

  //Create begin token
  buffer.append(genBegin());

  String template = getTemplate(name);
  buffer.append(template);


  //Create end token
  buffer.append(genEnd());

  //Write source code
  writeSource(sourceFile,buffer);



 }

 /**
  * Writes Cache.java in the root package with an import of the impl subpackage.
  */
 public void createCacheClass(){
   String name = "Cache";
   File sourceFile = getSourceFile(name);
   init(sourceFile);
   StringBuffer buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement());

   //Create begin token
   buffer.append(genBegin());

   String template = getTemplate(name);
   String import_statements = "import "+model.getJSQLPackage()+".impl.*;\n";
   template = replaceString(template,"<%--import_statements--%>",import_statements);
   buffer.append(template);



   //Create end token
   buffer.append(genEnd());

   //Write source code
   writeSource(sourceFile,buffer);


 }

 /**
  * Copies ConcurrentHashMap.txt into impl/ConcurrentHashMap.java with package line "<jsql>.impl".
  */
 public void createConcurrentHashMapClass(){
   String name = "ConcurrentHashMap";
   File sourceFile = getSourceFile("impl"+"/"+name);
   init(sourceFile);
   StringBuffer buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement("impl"));

   //Create begin token
   buffer.append(genBegin());

   String template = getTemplate(name);
   buffer.append(template);


   //Create end token
   buffer.append(genEnd());

   //Write source code
   writeSource(sourceFile,buffer);

 }

 /**
  * Copies DBTransactionListener.txt into the root package unchanged.
  */
 public void createDBTransactionListenerClass(){
  String name = "DBTransactionListener";
  File sourceFile = getSourceFile(name);
  init(sourceFile);

  StringBuffer buffer = new StringBuffer();

  //Create package statement
  buffer.append(createPackageStatement());

  //Create begin token
  buffer.append(genBegin());

  String template = getTemplate(name);
  buffer.append(template);


  //Create end token
  buffer.append(genEnd());

  //Write source code
  writeSource(sourceFile,buffer);
 }

 /**
  * Writes sql/ConnectionPool.java. Its marker is named import_jsql_package rather than
  * import_statements, and here the root import is always added, even for an empty JSQL package.
  */
 public void createConnectionPoolClass(){
   String name = "ConnectionPool";
   File sourceFile = getSourceFile("sql"+"/"+name);
   init(sourceFile);

   StringBuffer buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement("sql"));

   //Create begin token
   buffer.append(genBegin());

   String template = getTemplate(name);
   String import_jsql_package = "import "+model.getJSQLPackage()+".*;\n";
   template = replaceString(template,"<%--import_jsql_package--%>",import_jsql_package);
   buffer.append(template);

   //Create end token
   buffer.append(genEnd());


   //Write source code
   writeSource(sourceFile,buffer);
 }

 /**
  * Same marker and unconditional root import as ConnectionPool, written to
  * sql/ConnectionProvider.java.
  */
 public void createConnectionProviderClass(){

  String name = "ConnectionProvider";
  File sourceFile = getSourceFile("sql"+"/"+name);
  init(sourceFile);

  StringBuffer buffer = new StringBuffer();

  //Create package statement
  buffer.append(createPackageStatement("sql"));

  //Create begin token
  buffer.append(genBegin());

  String template = getTemplate(name);
  String import_jsql_package = "import "+model.getJSQLPackage()+".*;\n";
  template = replaceString(template,"<%--import_jsql_package--%>",import_jsql_package);
  buffer.append(template);

  //Create end token
  buffer.append(genEnd());

  //Write source code
  writeSource(sourceFile,buffer);

 }

 /**
  * Copies TableDefinition.txt into the sql subpackage; it is one of the schema description classes
  * written in sequence by createAll.
  */
 public void createTableDefinitionClass(){
   String name = "TableDefinition";
   File sourceFile = getSourceFile("sql"+"/"+name);
   init(sourceFile);

   StringBuffer buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement("sql"));

   //Create begin token
   buffer.append(genBegin());

   String template = getTemplate(name);
   buffer.append(template);


   //Create end token
   buffer.append(genEnd());

   //Write source code
   writeSource(sourceFile,buffer);
 }

 /**
  * Copies ColumnDefinition.txt into sql/ColumnDefinition.java unchanged.
  */
 public void createColumnDefinitionClass(){

  String name = "ColumnDefinition";
  File sourceFile = getSourceFile("sql"+"/"+name);
  init(sourceFile);

  StringBuffer buffer = new StringBuffer();

  //Create package statement
  buffer.append(createPackageStatement("sql"));

  //Create begin token
  buffer.append(genBegin());

  String template = getTemplate(name);
  buffer.append(template);


  //Create end token
  buffer.append(genEnd());

  //Write source code
  writeSource(sourceFile,buffer);
 }

 /**
  * Copies ForeignKeyDefinition.txt into sql/ForeignKeyDefinition.java unchanged.
  */
 public void createForeignKeyDefinitionClass(){
   String name = "ForeignKeyDefinition";
   File sourceFile = getSourceFile("sql"+"/"+name);
   init(sourceFile);

   StringBuffer buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement("sql"));

   //Create begin token
   buffer.append(genBegin());

   String template = getTemplate(name);
   buffer.append(template);


   //Create end token
   buffer.append(genEnd());

   //Write source code
   writeSource(sourceFile,buffer);
 }

 /**
  * Copies ForeignKeyColumnPair.txt into sql/ForeignKeyColumnPair.java unchanged.
  */
 public void createForeignKeyColumnPairClass(){

  String name = "ForeignKeyColumnPair";
  File sourceFile = getSourceFile("sql"+"/"+name);
  init(sourceFile);

  StringBuffer buffer = new StringBuffer();

  //Create package statement
  buffer.append(createPackageStatement("sql"));

  //Create begin token
  buffer.append(genBegin());

  String template = getTemplate(name);
  buffer.append(template);


  //Create end token
  buffer.append(genEnd());

  //Write source code
  writeSource(sourceFile,buffer);
 }

 /**
  * Copies IndexDefinition.txt into sql/IndexDefinition.java unchanged.
  */
 public void createIndexDefinitionClass(){

  String name = "IndexDefinition";
  File sourceFile = getSourceFile("sql"+"/"+name);
  init(sourceFile);

  StringBuffer buffer = new StringBuffer();

  //Create package statement
  buffer.append(createPackageStatement("sql"));

  //Create begin token
  buffer.append(genBegin());

  String template = getTemplate(name);
  buffer.append(template);


  //Create end token
  buffer.append(genEnd());

  //Write source code
  writeSource(sourceFile,buffer);
 }

 /**
  * Copies IndexColumn.txt into sql/IndexColumn.java unchanged.
  */
 public void createIndexColumnClass(){
 	   String name = "IndexColumn" ;
 	   File sourceFile = getSourceFile("sql"+"/"+name);
 	   init(sourceFile);

 	   StringBuffer buffer = new StringBuffer();

 	   //Create package statement
 	   buffer.append(createPackageStatement("sql"));

 	   //Create begin token
 	   buffer.append(genBegin());

 	   String template = getTemplate(name);
 	   buffer.append(template);

 	   //Create end token
 	   buffer.append(genEnd());

 	   //Write source code
 	   writeSource(sourceFile,buffer);
 	 }

 /**
  * Copies AttributeAccessor.txt into the sql subpackage unchanged.
  */
 public void createAttributeAccessorClass(){

  String name = "AttributeAccessor";
  File sourceFile = getSourceFile("sql"+"/"+name);
  init(sourceFile);

  StringBuffer buffer = new StringBuffer();

  //Create package statement
  buffer.append(createPackageStatement("sql"));

  //Create begin token
  buffer.append(genBegin());

  String template = getTemplate(name);
  buffer.append(template);


  //Create end token
  buffer.append(genEnd());

  //Write source code
  writeSource(sourceFile,buffer);
 }

 /**
  * Copies ObjectInstanciator.txt into the sql subpackage unchanged.
  */
 public void createObjectInstanciatorClass(){

  String name = "ObjectInstanciator";
  File sourceFile = getSourceFile("sql"+"/"+name);
  init(sourceFile);

  StringBuffer buffer = new StringBuffer();

  //Create package statement
  buffer.append(createPackageStatement("sql"));

  //Create begin token
  buffer.append(genBegin());

  String template = getTemplate(name);
  buffer.append(template);


  //Create end token
  buffer.append(genEnd());

  //Write source code
  writeSource(sourceFile,buffer);
}

 /**
  * Written to the root package, the same package as DBConfig, whose generated getters call
  * DBConfigProperties.getInstance() without any import.
  */
 public void createDBConfigPropertiesClass(){
   String name = "DBConfigProperties";
   File sourceFile = getSourceFile(name);
   init(sourceFile);

   StringBuffer buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement());

   //Create begin token
   buffer.append(genBegin());

   String template = getTemplate(name);
   buffer.append(template);


   //Create end token
   buffer.append(genEnd());

   //Write source code
   writeSource(sourceFile,buffer);
 }

 /**
  * Copies DBData.txt into the root package unchanged.
  */
 public void createDBDataClass(){
  String name = "DBData";
  File sourceFile = getSourceFile(name);
  init(sourceFile);

  StringBuffer buffer = new StringBuffer();

  // Create package statement
  buffer.append(createPackageStatement());

  // Create begin token
  buffer.append(genBegin());

  String template = getTemplate(name);
  buffer.append(template);

  // Create end token
  buffer.append(genEnd());

  // Write source code
  writeSource(sourceFile, buffer);
 }

 /**
  * Writes UserSettings.java in the root package; the interfaces marker becomes the vegas
  * SettingsStore interface when implementVegasInterfaces is true, and java.io.Serializable
  * otherwise.
  */
 public void createUserSettingsClass(){
  String name = "UserSettings";
  File sourceFile = getSourceFile(name);
  init(sourceFile);

  StringBuffer buffer = new StringBuffer();

  // Create package statement
  buffer.append(createPackageStatement());

  // Create begin token
  buffer.append(genBegin());

  String template = getTemplate(name);
  template = replaceString( template, "<%--interfaces--%>",
      model.implementVegasInterfaces() ? "nl.quarara.vegas.SettingsStore" : "java.io.Serializable" );
  buffer.append(template);

  // Create end token
  buffer.append(genEnd());

  // Write source code
  writeSource(sourceFile, buffer);
 }

 /**
  * Writes UserSetting.java in the root package; the interfaces marker becomes the vegas Setting
  * interface or java.io.Serializable, chosen by the same flag as in UserSettings.
  */
 public void createUserSettingClass(){
  model.implementVegasInterfaces();
  String name = "UserSetting";
  File sourceFile = getSourceFile(name);
  init(sourceFile);

  StringBuffer buffer = new StringBuffer();

  // Create package statement
  buffer.append(createPackageStatement());

  // Create begin token
  buffer.append(genBegin());

  String template = getTemplate(name);
  template = replaceString(template, "<%--interfaces--%>",
      model.implementVegasInterfaces() ? "nl.quarara.vegas.Setting" : "java.io.Serializable");
  buffer.append(template);

  // Create end token
  buffer.append(genEnd());

  // Write source code
  writeSource(sourceFile, buffer);
 }

 /**
  * Writes sql/DBMapping.java. Besides the conditional root import, the import_package marker
  * receives the bare package name, e.g. "com.example.db", which is an empty string when no JSQL
  * package is set.
  */
 public void createDBMappingClass(){
  String name = "DBMapping";
  File sourceFile = getSourceFile("sql"+"/"+name);
  init(sourceFile);

  StringBuffer buffer = new StringBuffer();

  //Create package statement
  buffer.append(createPackageStatement("sql"));

  //Create begin token
  buffer.append(genBegin());

  String template = getTemplate(name);
  String import_statements = "";
  if(!model.getJSQLPackage().equals("")){
    import_statements = "import "+model.getJSQLPackage()+".*;\n";
   }
  template = replaceString(template,"<%--import_statements--%>",import_statements);
  template = replaceString(template,"<%--import_package--%>",model.getJSQLPackage());
  buffer.append(template);



  //Create end token
  buffer.append(genEnd());

  //Write source code
  writeSource(sourceFile,buffer);
 }

 /**
  * Writes sql/ORMapping.java, adding the root-package import only when the JSQL package is not
  * empty.
  */
 public void createORMappingClass(){
   String name = "ORMapping";
   File sourceFile = getSourceFile("sql"+"/"+name);
   init(sourceFile);

   StringBuffer buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement("sql"));

   //Create begin token
   buffer.append(genBegin());

   String template = getTemplate(name);
   String import_statements = "";
   if(!model.getJSQLPackage().equals("")){
     import_statements = "import "+model.getJSQLPackage()+".*;\n";
    }
   template = replaceString(template,"<%--import_statements--%>",import_statements);
   buffer.append(template);


   //Create end token
   buffer.append(genEnd());

   //Write source code
   writeSource(sourceFile,buffer);
 }

 /**
  * Writes exception/FinderException.java. With implementVegasInterfaces true the marker becomes "
  * implements JSQLException, nl.quarara.vegas.persistence.exception.FinderException", and
  * otherwise " implements JSQLException". The vegas interface name is built from name, so it
  * always matches the generated class's simple name. JSQLException needs no import because
  * createJSQLExceptionClass writes it into the same exception package.
  */
 public void createFinderExceptionClass(){
   String name = "FinderException";
   File sourceFile = getSourceFile("exception"+"/"+name);
   init(sourceFile);

   StringBuffer buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement("exception"));

   //Create begin token
   buffer.append(genBegin());

   String template = getTemplate(name);
   if(model.implementVegasInterfaces()){
      template = replaceString(template,"<%--implements--%>"," implements JSQLException, nl.quarara.vegas.persistence.exception."+name);
   }else{
      template = replaceString(template,"<%--implements--%>"," implements JSQLException");
   }
   buffer.append(template);



   //Create end token
   buffer.append(genEnd());

   //Write source code
   writeSource(sourceFile,buffer);
 }

 /**
  * Same implements scheme as FinderException, producing a vegas interface name that ends in
  * DeletedException.
  */
 public void createDeletedExceptionClass(){
   String name = "DeletedException";
   File sourceFile = getSourceFile("exception"+"/"+name);
   init(sourceFile);

   StringBuffer buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement("exception"));

   //Create begin token
   buffer.append(genBegin());

   String template = getTemplate(name);
   if(model.implementVegasInterfaces()){
      template = replaceString(template,"<%--implements--%>"," implements JSQLException, nl.quarara.vegas.persistence.exception."+name);
   }else{
       template = replaceString(template,"<%--implements--%>"," implements JSQLException");
    }

   buffer.append(template);


   //Create end token
   buffer.append(genEnd());

   //Write source code
   writeSource(sourceFile,buffer);

 }

 /**
  * The only exception generator that also fills an import marker: the root package import is added
  * when the JSQL package is set, and then the implements clause is resolved as for the other
  * exceptions.
  */
 public void createUpdateExceptionClass(){

   String name = "UpdateException";
   File sourceFile = getSourceFile("exception"+"/"+name);
   init(sourceFile);

   StringBuffer buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement("exception"));

   //Create begin token
   buffer.append(genBegin());

   String template = getTemplate(name);
   String import_statements = "";
   if(!model.getJSQLPackage().equals("")){
    import_statements = "import "+model.getJSQLPackage()+".*;\n";
   }
   template = replaceString(template,"<%--import_statements--%>",import_statements);
   if(model.implementVegasInterfaces()){
     template = replaceString(template,"<%--implements--%>"," implements JSQLException, nl.quarara.vegas.persistence.exception."+name);
   }else{
     template = replaceString(template,"<%--implements--%>"," implements JSQLException");
   }
   buffer.append(template);

   //Create end token
   buffer.append(genEnd());

   //Write source code
   writeSource(sourceFile,buffer);
 }

 /**
  * Same implements scheme as FinderException, applied to InvalidStateException.
  */
 public void createInvalidStateExceptionClass(){

   String name = "InvalidStateException";
   File sourceFile = getSourceFile("exception"+"/"+name);
   init(sourceFile);

   StringBuffer buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement("exception"));

   //Create begin token
   buffer.append(genBegin());

   String template = getTemplate(name);
   if(model.implementVegasInterfaces()){
     template = replaceString(template,"<%--implements--%>"," implements JSQLException, nl.quarara.vegas.persistence.exception."+name);
   }else{
     template = replaceString(template,"<%--implements--%>"," implements JSQLException");
   }
   buffer.append(template);


   //Create end token
   buffer.append(genEnd());

   //Write source code
   writeSource(sourceFile,buffer);
 }

 /**
  * Same implements scheme as FinderException, applied to RemoveException.
  */
 public void createRemoveExceptionClass(){
   String name = "RemoveException";
   File sourceFile = getSourceFile("exception"+"/"+name);
   init(sourceFile);

   StringBuffer buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement("exception"));

   //Create begin token
   buffer.append(genBegin());

   String template = getTemplate(name);
   if(model.implementVegasInterfaces()){
     template = replaceString(template,"<%--implements--%>"," implements JSQLException, nl.quarara.vegas.persistence.exception."+name);
   }else{
     template = replaceString(template,"<%--implements--%>"," implements JSQLException");
   }
   buffer.append(template);


   //Create end token
   buffer.append(genEnd());

   //Write source code
   writeSource(sourceFile,buffer);
 }

 /**
  * Same implements scheme as FinderException, applied to CreateException.
  */
 public void createCreateExceptionClass(){
   String name = "CreateException";
   File sourceFile = getSourceFile("exception"+"/"+name);
   init(sourceFile);

   StringBuffer buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement("exception"));

   //Create begin token
   buffer.append(genBegin());

   String template = getTemplate(name);
   if(model.implementVegasInterfaces()){
     template = replaceString(template,"<%--implements--%>"," implements JSQLException, nl.quarara.vegas.persistence.exception."+name);
   }else{
     template = replaceString(template,"<%--implements--%>"," implements JSQLException");
   }
   buffer.append(template);


   //Create end token
   buffer.append(genEnd());

   //Write source code
   writeSource(sourceFile,buffer);
 }

 /**
  * Copied verbatim into the exception package. The other exception templates name it in an
  * implements clause, so its template has to declare an interface.
  */
 public void createJSQLExceptionClass(){
  String name = "JSQLException";
  File sourceFile = getSourceFile("exception"+"/"+name);
  init(sourceFile);

  StringBuffer buffer = new StringBuffer();

  //Create package statement
  buffer.append(createPackageStatement("exception"));

  //Create begin token
  buffer.append(genBegin());

  String template = getTemplate(name);
  buffer.append(template);

  //Create end token
  buffer.append(genEnd());

  //Write source code
  writeSource(sourceFile,buffer);
 }

 /**
  * Same implements scheme as FinderException, applied to ValidationException.
  */
 public void createValidationExceptionClass(){
   String name = "ValidationException";
   File sourceFile = getSourceFile("exception"+"/"+name);
   init(sourceFile);

   StringBuffer buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement("exception"));

   //Create begin token
   buffer.append(genBegin());

   String template = getTemplate(name);
   if(model.implementVegasInterfaces()){
     template = replaceString(template,"<%--implements--%>"," implements JSQLException, nl.quarara.vegas.persistence.exception."+name);
   }else{
     template = replaceString(template,"<%--implements--%>"," implements JSQLException");
   }
   buffer.append(template);

   //Create end token
   buffer.append(genEnd());

   //Write source code
   writeSource(sourceFile,buffer);
 }

 /**
  * Writes sql/DBObjectIDGenerator.java with two separate markers, one importing the root package
  * and one importing the impl subpackage; both are added even when the JSQL package is empty.
  */
 public void createDBObjectIDGeneratorClass(){
  String name = "DBObjectIDGenerator";
  File sourceFile = getSourceFile("sql"+"/"+name);
  init(sourceFile);

  StringBuffer buffer = new StringBuffer();

  //Create package statement
  buffer.append(createPackageStatement("sql"));

  //Create begin token
  buffer.append(genBegin());

  String template = getTemplate(name);
  String import_root_package = "import "+model.getJSQLPackage()+".*;\n";
  template = replaceString(template,"<%--import_root_package--%>",import_root_package);
  String import_impl_package = "import "+model.getJSQLPackage()+".impl.*;\n";
  template = replaceString(template,"<%--import_impl_package--%>",import_impl_package);
  buffer.append(template);


  //Create end token
  buffer.append(genEnd());

  //Write source code
  writeSource(sourceFile,buffer);
 }

 /**
  * Writes sql/CustomDBManagerImpl.java. Its import comes from getBasePackage, not from the JSQL
  * package; with base package "com.example.model" the marker becomes "import
  * com.example.model.*;\n".
  */
 public void createCustomDBManagerImplClass(){
  String name = "CustomDBManagerImpl";
  File sourceFile = getSourceFile("sql"+"/"+name);
  init(sourceFile);

  StringBuffer buffer = new StringBuffer();

  //Create package statement
  buffer.append(createPackageStatement("sql"));

  //Create begin token
  buffer.append(genBegin());

  String template = getTemplate(name);
  String import_bo_package = "import "+model.getBasePackage()+".*;\n";
  template = replaceString(template,"<%--import_bo_package--%>",import_bo_package);

  buffer.append(template);

  //Create end token
  buffer.append(genEnd());

  //Write source code
  writeSource(sourceFile,buffer);
}

 /**
  * Writes sql/DBManager.java, the most heavily customised template. The impl import is always
  * added and the root import only for a non-empty JSQL package. Seven markers are then replaced by
  * user-editable entry points, and finally the import_package marker receives the bare package
  * name.
  */
 public void createDBManagerClass(){

  String name = "DBManager";
  File sourceFile= getSourceFile("sql"+"/"+name);
  init(sourceFile);

  StringBuffer buffer = new StringBuffer();

  //Create package statement
  buffer.append(createPackageStatement("sql"));

  //Create begin token
  buffer.append(genBegin());

  String template = getTemplate(name);
  String import_sql_package = "import "+model.getJSQLPackage()+".impl.*;\n";
  if(!model.getJSQLPackage().equals("")){
     import_sql_package+="import "+model.getJSQLPackage()+".*;\n";
  }
  template = replaceString(template,"<%--import_sql_package--%>",import_sql_package);

  // Each entry point is wrapped as end token, entry point, begin token. The whole template already
  // sits inside the begin and end tokens appended around it, so the token region is closed before
  // each entry point and reopened after it, keeping the pairs balanced.
  String imports_entrypoint = genEnd() + entryPoint("      //Custom code", "  ","imports")+ genBegin();
  template = replaceString(template,"<%--imports_entrypoint--%>",imports_entrypoint);

  String declerations_entrypoint = genEnd() + entryPoint("      //Custom code", " ","declerations") + genBegin();
  template = replaceString(template,"<%--declerations_entrypoint--%>",declerations_entrypoint);

  String pre_init_entrypoint = genEnd() + entryPoint("      //Custom code", " ","pre_init") + genBegin();
  template = replaceString(template,"<%--pre_init_entrypoint--%>",pre_init_entrypoint);

  String pre_table_update_entrypoint = genEnd() + entryPoint("      //Custom code", " ","pre_table_update") + genBegin();
  template = replaceString(template,"<%--pre_table_update_entrypoint--%>",pre_table_update_entrypoint);

  String post_table_update_entrypoint = genEnd() + entryPoint("      //Custom code", " ","post_table_updae") + genBegin();
  template = replaceString(template,"<%--post_table_update_entrypoint--%>",post_table_update_entrypoint);

  String post_init_entrypoint = genEnd() + entryPoint("      //Custom code", " ","post_init") + genBegin();
  template = replaceString(template,"<%--post_init_entrypoint--%>",post_init_entrypoint);

  String custom_methods_entrypoint = genEnd() + entryPoint("      //Custom code"," ","custom_methods")  + genBegin();
  template = replaceString(template,"<%--custom_methods_entrypoint--%>",custom_methods_entrypoint);

  // Done after the entry points, so only markers in the template text itself are replaced, never
  // text inside the inserted entry point code.
  template = replaceString(template,"<%--import_package--%>",model.getJSQLPackage());

  buffer.append(template);


  //Create end token
  buffer.append(genEnd());

  //Write source code
  writeSource(sourceFile,buffer);
 }

 /**
  * Copies ListIteratorImpl.txt into the impl subpackage unchanged.
  */
 public void createListIteratorImplClass(){
  String name = "ListIteratorImpl";
  File sourceFile = getSourceFile("impl"+"/"+name);
  init(sourceFile);

  StringBuffer buffer = new StringBuffer();

  //Create package statement
  buffer.append(createPackageStatement("impl"));

  //Create begin token
  buffer.append(genBegin());

  String template = getTemplate(name);
  buffer.append(template);

  //Create end token
  buffer.append(genEnd());

  //Write source code
  writeSource(sourceFile,buffer);

 }

 /**
  * Copies ArrayListImpl.txt into the impl subpackage unchanged.
  */
 public void createArrayListImplClass(){
  String name = "ArrayListImpl";
  File sourceFile = getSourceFile("impl"+"/"+name);
  init(sourceFile);

  StringBuffer buffer = new StringBuffer();

  //Create package statement
  buffer.append(createPackageStatement("impl"));

  //Create begin token
  buffer.append(genBegin());

  String template = getTemplate(name);
  buffer.append(template);



  //Create end token
  buffer.append(genEnd());

  //Write source code
  writeSource(sourceFile,buffer);
 }

 /**
  * Copies BeanTableModelImpl.txt into the impl subpackage unchanged.
  */
 public void createBeanTableModelImplClass(){
  String name = "BeanTableModelImpl";
  File sourceFile = getSourceFile("impl"+"/"+name);
  init(sourceFile);

  StringBuffer buffer = new StringBuffer();

  //Create package statement
  buffer.append(createPackageStatement("impl"));

  //Create begin token
  buffer.append(genBegin());

   String template = getTemplate(name);
  buffer.append(template);



  //Create end token
  buffer.append(genEnd());

  //Write source code
  writeSource(sourceFile,buffer);
 }

 /**
  * Copies a non-Java resource as is: the empty postfix makes both the resource path
  * (nl/quarara/jsql/templates/defaultjsql.xml) and the output file (<package
  * folder>/defaultjsql.xml) use the name unchanged. No package line or tokens are added, and the
  * String overload of writeSource is used.
  */
 public void createDefaultJSQL_XML(){
   String name = "defaultjsql.xml";
   File sourceFile = getSourceFile(name,"");
   init(sourceFile);

   String template = getTemplate(name,"");
   writeSource(sourceFile,template);
 }

 /**
  * Same plain copy as the XML default, producing <package folder>/jsql_config.properties from the
  * template of the same name.
  */
 public void createDefaultJSQL_ConfigProperties(){
  String name = "jsql_config.properties";
  File sourceFile = getSourceFile(name,"");
  init(sourceFile);

  String template = getTemplate(name,"");
  writeSource(sourceFile,template);
 }

 /**
  * Writes sql/DBConnectionPool.java with a root-package import that is added whether or not the
  * JSQL package is empty.
  */
 public void createDBConnectionPoolClass(){
   String name = "DBConnectionPool";
   File sourceFile = getSourceFile("sql"+"/"+name);
   init(sourceFile);
   StringBuffer buffer = new StringBuffer();

   //Create package statement
   buffer.append(createPackageStatement("sql"));

   //Create begin token
   buffer.append(genBegin());

   String template = getTemplate(name);
   String import_statements = "import "+model.getJSQLPackage()+".*;\n";
   template = replaceString(template,"<%--import_statements--%>",import_statements);
   buffer.append(template);

   //Create end token
   buffer.append(genEnd());

   //Write source code
   writeSource(sourceFile,buffer);
 }

 /**
  * Writes sql/DBConnection.java, adding the root-package import only when a JSQL package is set.
  */
 public void createDBConnectionClass(){

  String name = "DBConnection";
  File sourceFile = getSourceFile("sql"+"/"+name);
  init(sourceFile);
  StringBuffer buffer = new StringBuffer();

  //Create package statement
  buffer.append(createPackageStatement("sql"));

  //Create begin token
  buffer.append(genBegin());

  String template = getTemplate(name);
  String import_statements = "";
  if(!model.getJSQLPackage().equals("")){
    import_statements = "import "+model.getJSQLPackage()+".*;\n";
   }
  template = replaceString(template,"<%--import_statements--%>",import_statements);
  buffer.append(template);

  //Create end token
  buffer.append(genEnd());

  //Write source code
  writeSource(sourceFile,buffer);


 }


 /**
  * Every Java support template carries the ".txt" suffix; for example "Cache" resolves to
  * nl/quarara/jsql/templates/Cache.txt.
  */
 private String getTemplate(String name){
      return getTemplate(name,".txt");
 }

 /**
  * Loads a template from the classpath as "nl/quarara/jsql/templates/" plus the trimmed name plus the
  * postfix, so "DBManager" resolves to "nl/quarara/jsql/templates/DBManager.txt". Lines are read one
  * by one and each is re-terminated with "\n", so CRLF templates come out with LF endings and the
  * result always ends with a newline. The bytes are decoded with the platform default charset. If
  * the resource is absent the stream is null and building the reader throws. That exception is
  * caught here, so the caller gets an empty string and writes an empty file instead of making
  * createAll fail.
  */
 private String getTemplate(String name,String postfix) {
   InputStream stream = classloader.getResourceAsStream("nl/quarara/jsql/templates/" + name.trim()+postfix);
   StringBuffer sb = new StringBuffer();
   try {
     BufferedReader buff =
       new BufferedReader(new InputStreamReader(stream));
     boolean eof = false;
     while (!eof) {
       String line = buff.readLine();
       if (line == null) {
         eof = true;
       }
       else {
         sb.append(line);
         sb.append("\n");
       }
     }
   }
   catch (Exception e) {
     e.printStackTrace();
   }
   finally {
     // Closing the underlying stream is enough here, because the wrapping readers hold no other
     // resource; a failure while closing is ignored so that the text read so far is still
     // returned.
     try { if (stream != null) stream.close(); } catch (Exception e) { }
   }
   return sb.toString();
 }

 /**
  * name may carry a subfolder; for example "sql/DBManager" yields <package
  * folder>/sql/DBManager.java. java.io.File accepts the forward slash on every platform.
  */
 public File getSourceFile(String name){
    return getSourceFile(name,".java");
 }

 /**
  * The folder is not created here; the File only names the destination later handed to init(File)
  * and writeSource.
  */
 public File getSourceFile(String name,String postfix){
   return new File(getPackageFolder().getPath()+"/"+name+postfix);
 }


 /**
  * Every marker substitution in this class goes through this one static delegate to StringHelper.
  */
 private static String replaceString(String text,String oldValue,String newValue){
   return StringHelper.replaceString(text,oldValue,newValue);
 }

 /**
  * Root-package form; the null it passes is handled like an empty extension.
  */
 private String createPackageStatement(){
  return createPackageStatement(null);
 }

 /**
  * Four cases. "com.example.db" with "sql" gives "package com.example.db.sql;\n". "com.example.db"
  * with null gives "package com.example.db;\n". An empty package with "sql" gives "package
  * sql;\n". An empty package with null gives an empty string, leaving the file in the unnamed
  * package. getJSQLPackage() must not return null, because equals is called on its result.
  */
 private String createPackageStatement(String extention){
  if(model.getJSQLPackage().equals("")){
    if(extention!=null&&(!extention.equals(""))){
     return "package "+extention+";\n";
    }else{
     return "";
    }
  }else{
     if(extention!=null&&(!extention.equals(""))){
       return "package "+model.getJSQLPackage()+"."+extention+";\n";
     }else{
       return "package "+model.getJSQLPackage()+";\n";
     }
  }

 }

}
