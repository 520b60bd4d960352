/*
 * Generates a Java interface named <PublicType>Manager for each active business object, declaring
 * create variants, findOrCreate, find and remove by primary key, finders and optional general
 * query, update and delete signatures, each throwing Exception. createClass appends everything to
 * one buffer and writes it once at the end, so the order of calls there is the order of members in
 * the output. Model switches decide which optional groups appear. Key fields, excluding the
 * class-name field, decide parameter shapes: one key gives a typed parameter, while several give a
 * single <PublicType>PK key parameter matching the class written by the primary-key generator.
 */
package nl.quarara.jsql;

import java.io.File;

import nl.quarara.jeelog.Log;

import org.w3c.dom.Document;

public class SQL_BO_Managers_Interface_ClassGenerator extends SQLGenerator implements SQL_BO_ClassGenerator {

  public SQL_BO_Managers_Interface_ClassGenerator(Model model, File targetfolder) {
    super(model, targetfolder);
  }

  public SQL_BO_Managers_Interface_ClassGenerator(Document model, File targetfolder) {
    super(model, targetfolder);
  }

  public SQL_BO_Managers_Interface_ClassGenerator(File modelfile, File targetfolder) {
    super(modelfile, targetfolder);
  }

  @Override
  public void createClass(BO bo) {
    if (!bo.isActive())
      return;

    bo.getFields();
    StringBuffer buffer = new StringBuffer(32000);
    // The file name uses the public type, so it matches the interface name written by
    // createClassStatement.
    File sourceFile = new File(getPackageFolder(bo.getPackage()).getPath() + "/" + bo.getPublicType() + "Manager.java");
    init(sourceFile);
    if (!bo.getPackage().equals("")) {
      buffer.append("package " + bo.getPackage() + ";\n");
    }

    buffer.append(genBegin());

    createImportStatements(bo, buffer);
    // Entry points named import, fields and methods sit after the imports, after the interface
    // header and just before the closing brace.
    buffer.append(entryPoint("", "", "import"));

    createClassStatement(bo, buffer);

    buffer.append(entryPoint("", "", "fields"));
    // Abstract objects get none of the create, findOrCreate, generalUpdate, generalDelete or add
    // declarations.
    if (!bo.isAbstract()) {
      createCreateMethod(bo, buffer);
      // Each creator is an array of Field or ConstructorArgument entries; createCustumCreateMethod
      // skips those whose signature would duplicate the default create.
      Object[][] arg = bo.getCreators();
      for (int x = 0; x < arg.length; x++) {
        createCustumCreateMethod(bo, arg[x], buffer);
      }

      createGeneralCreateMethod(bo, buffer);

      createFindOrCreateMethod(bo, buffer);

      if (model.addGeneralUpdateSupport())
        createGeneralUpdateMethod(buffer);

      if (model.addGeneralDeleteSupport())
        createGeneralDeleteMethod(buffer);

      createPublicAddMethod(bo, buffer);
    }
    // Find and remove by primary key are still declared for an abstract object when at least one
    // object sharing its table is concrete.
    if (!bo.isAbstract() || containsNonAbstractClasses(bo.getTableSharingBusinesObjects())) {
      createFindByPrimaryKeyMethod(bo, buffer);

      createRemoveByPrimaryKeyMethod(bo, buffer);
    }
    // Finders and general query methods are declared for abstract and concrete objects alike.
    Finder[] finders = bo.getFinders();
    for (int x = 0; x < finders.length; x++) {
      createFinderMethod(bo, finders[x], buffer);
    }

    if (model.addGeneralQuerySupport())
      createGeneralQueryMethods(bo, buffer);

    buffer.append(entryPoint("", "", "methods"));

    buffer.append("}");
    buffer.append(genEnd());

    writeSource(sourceFile, buffer);
  }

  /**
   * Returns true at the first concrete entry; an empty array gives false.
   */
  private boolean containsNonAbstractClasses(BO[] objects) {
    for (int i = 0; i < objects.length; i++)
      if (!objects[i].isAbstract()) return true;

    return false;
  }

  private void createClassStatement(BO bo, StringBuffer buffer) {
    buffer.append("\n  public interface ");
    buffer.append(bo.getPublicType());
    buffer.append("Manager");
    // With implementVegasInterfaces set, the interface extends
    // nl.quarara.vegas.persistence.Manager, so every generated manager also has that type.
    if (model.implementVegasInterfaces()) buffer.append(" extends nl.quarara.vegas.persistence.Manager");
    buffer.append("{\n");
  }

  private void createImportStatements(BO bo, StringBuffer buffer) {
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

    b.append("import java.sql.Time;\n");

    b.append("import java.sql.Timestamp;\n");

    b.append("import java.util.Date;\n");

    b.append("import java.util.Hashtable;\n");

    b.append("import java.util.Collection;\n");

    b.append("import java.util.ArrayList;\n");

    b.append("import java.util.Enumeration;\n");

    b.append("import java.util.ListIterator;\n");

    b.append("import org.w3c.dom.*;\n");

    // Object-specific imports from the model come last, after the fixed list.
    b.append(bo.getImports());
  }

  /**
   * Object-id key fields are left out of the parameters. The counter keys counts only emitted
   * parameters, separately from x, so commas fall only between them. Example: key fields id
   * (object id), code (String) and year (int) give create(String _code, int _year), while a lone
   * object-id key gives create().
   */
  private void createCreateMethod(BO bo, StringBuffer buffer) {
    Field[] keyFields = bo.getKeyFieldsWithoutClassNameField();
    buffer.append("    public " + bo.getPublicType() + " create(");
    for (int x = 0, keys = 0; x < keyFields.length; x++) {
      if (!keyFields[x].isObjIdKeyField()) {
        if (keys++ > 0)
          buffer.append(", ");

        buffer.append(keyFields[x].javaType);
        buffer.append(" _");
        buffer.append(keyFields[x].javaFieldName);
      }
    }
    buffer.append(") throws Exception ;\n");
  }

  private void createCustumCreateMethod(BO bo, Object[] args, StringBuffer buffer) {
    Field[] keyFields = bo.getKeyFieldsWithoutClassNameField();
    // A creator with no arguments, when the only key is an object-id key, would repeat create()
    // and is skipped.
    if (args.length == 0 && (keyFields.length == 1 && keyFields[0].isObjIdKeyField()))
      return;
    // A creator with exactly the key fields is already covered by the default create method
    if (args.length == keyFields.length) {
      boolean equals = true;
      // Comparison is positional and by javaFieldName only. Keys (a, b) and a creator (b, a)
      // therefore differ, so that creator is emitted.
      for (int x = 0; x < args.length && equals; x++) {
        equals = (args[x] instanceof Field) && ((Field) args[x]).javaFieldName.equals(keyFields[x].javaFieldName);
      }
      if (equals)
        return;
    }
    // A creator with exactly the non-object-id key fields is covered by the default create method
    // as well.
    if (isNonObjIdKeyCreator(keyFields, args))
      return;

    buffer.append("    public ");
    buffer.append(bo.getPublicType());
    buffer.append(" create(");
    for (int x = 0; x < args.length; x++) {
      if (x > 0)
        buffer.append(", ");
      // Field entries get an underscore prefix, like the default create, while ConstructorArgument
      // entries keep their own type and name. An entry of any other class writes nothing but still
      // receives a separating comma.
      if (args[x] instanceof Field) {
        Field field = (Field) args[x];
        buffer.append(field.javaType);
        buffer.append(" _");
        buffer.append(field.javaFieldName);
      }
      else if (args[x] instanceof ConstructorArgument) {
        ConstructorArgument ca = (ConstructorArgument) args[x];
        buffer.append(ca.getType() + " " + ca.getName());
      }
    }
    buffer.append(") throws Exception ;\n");
  }

  private void createFindOrCreateMethod(BO bo, StringBuffer buffer) {
    if (!model.addFindOrCreateMethods())
      return;

    bo.getBOFieldWrapperArray();
    FieldWrapper[] kfws = bo.getBOKeyWithoutClassNameFieldWrapperArray();
    Field[] keyfields = bo.getKeyFieldsWithoutClassNameField();
    // Objects whose only key is an object-id field get no findOrCreate.
    if (keyfields.length == 1 && keyfields[0].isObjIdKeyField())
      return;

    // The wrapper array only decides whether the method is emitted; the parameter itself comes
    // from keyfields. An empty wrapper array logs an error and generation of the rest continues.
    if (kfws.length > 0) {

      buffer.append("    public " + bo.getPublicType() + " findOrCreate (");

      if (keyfields.length == 1) {
        // A key that refers to a dependent object is typed by that object's public type rather
        // than its javaType, the same choice the PK class generator makes.
        if (keyfields[0] instanceof DependentObjectField)
          buffer.append(((DependentObjectField) keyfields[0]).getDependentObject().getPublicType());
        else
          buffer.append(keyfields[0].javaType);
        buffer.append(" _" + keyfields[0].javaFieldName);
      }
      else {
        buffer.append(bo.getPublicType() + "PK key");
      }
      buffer.append(") throws Exception ;\n");
    }
    else {
      Log.error("No primary key defined for BusinessObject " + bo.getName() + "!!");
    }
  }

  /**
   * Declares the two getPKCollection signatures, one with and one without a row limit.
   */
  private void createGetSelectionAsPrimaryKeyCollection(BO bo, StringBuffer buffer) {
    buffer.append("    public Collection getPKCollection(String whereClause) throws Exception ;\n");
    buffer.append("    public Collection getPKCollection(String whereClause, int maxRows) throws Exception ;\n");
  }

  /**
   * Each general query method takes a Query and returns the first match, a Collection, or DOM
   * forms of the result.
   */
  private void createGeneralQueryMethods(BO bo, StringBuffer buffer) {
    buffer.append("    public " + bo.getPublicType() + " getFirstObject(Query query) throws Exception;\n");
    buffer.append("    public Collection getCollection(Query query) throws Exception;\n");
    buffer.append("    public Document getDocument(Query query) throws Exception;\n");
    buffer.append("    public DocumentFragment getDocumentFragment(Query query) throws Exception;\n");
    buffer.append("    public ArrayList getDocumentFragmentArrayList(Query query) throws Exception;\n");
  }

  private void createGeneralUpdateMethod(StringBuffer buffer) {
    buffer.append("    public int generalUpdate(String setClause, String whereClause) throws Exception ;\n");
  }

  private void createGeneralDeleteMethod(StringBuffer buffer) {
    buffer.append("    public int generalDelete(String whereClause) throws Exception ;\n");
  }

  private void createFindByPrimaryKeyMethod(BO bo, StringBuffer buffer) {
    Field[] keyfields = bo.getKeyFieldsWithoutClassNameField();
    // A single primitive key gets an extra overload taking the wrapper class. Example: with an int
    // key id and a wrapper of Integer, findByPrimaryKey (Integer _id) is written followed by
    // findByPrimaryKey (int _id).
    if (keyfields.length == 1 && keyfields[0].isPrimitiveJavaType) {
      String wrapperClass = keyfields[0].getWrapperClassForPrimitive();
      buffer.append("    public " + bo.getPublicType() + " findByPrimaryKey (");
      buffer.append(wrapperClass + " _" + keyfields[0].javaFieldName);
      buffer.append(") throws Exception;\n");
    }

    // With no key fields, neither overload is written.
    if (keyfields.length > 0) {
      buffer.append("    public " + bo.getPublicType() + " findByPrimaryKey (");

      if (keyfields.length == 1) {
        buffer.append(keyfields[0].javaType + " _" + keyfields[0].javaFieldName);
      }
      else {
        buffer.append(bo.getPublicType() + "PK key");
      }
      buffer.append(") throws Exception ;\n");
    }
  }

  /**
   * Follows the same key rule as findByPrimaryKey but has no wrapper overload; no key fields means
   * no method.
   */
  private void createRemoveByPrimaryKeyMethod(BO bo, StringBuffer buffer) {
    Field[] keyfields = bo.getKeyFieldsWithoutClassNameField();
    if (keyfields.length > 0) {
      buffer.append("    public void removeByPrimaryKey (");
      if (keyfields.length == 1) {
        buffer.append(keyfields[0].javaType + " _" + keyfields[0].javaFieldName);
      }
      else {
        buffer.append(bo.getPublicType() + "PK key");
      }
      buffer.append(") throws Exception ;\n");
    }
  }

  private void createFinderMethod(BO bo, Finder finder, StringBuffer buffer) {
    FinderArgument[] finderarguments = finder.getFinderArguments();
    bo.getFields();
    ReturnType[] returntypes = finder.getReturnTypes();
    // One method is declared per return type of the finder, and all of them share the same
    // argument list.
    for (int y = 0; y < returntypes.length; y++) {
      ReturnType returnType = returntypes[y];
      String type = returnType.returnType;
      String retrn = "";
      // Max, Min and Average take the Java type of the named attribute field. Count returns long,
      // Sum returns BigDecimal, and any other value is used as the return type itself.
      if (type.equals("Max") || type.equals("Min") || type.equals("Average")) {
        Field fld = bo.getField(returnType.attribute);
        if (fld != null) retrn = fld.javaType;
        // An unknown attribute only logs an error, and generation continues.
        if (retrn == null || retrn.equals("")) {
          Log.error("Finder " + finder.getName() + returnType.methodNameExtension + " has missing or incorrect attribute!");
        }
      }
      else {
        if (type.equals("Count")) {
          retrn = "long";
        }
        else if (type.equals("Sum")) {
          retrn = "BigDecimal";
        }
        else {
          retrn = type;
        }
      }
      // The method name is the finder name plus the return type's extension. Example: finder
      // findByCity with a Count return type whose extension is Count and one String argument city
      // gives public long findByCityCount (String city) throws Exception ;.
      buffer.append("    public " + retrn + " " + finder.getName() + returnType.methodNameExtension + " (");
      for (int x = 0; x < finderarguments.length; x++) {
        if (x > 0)
          buffer.append(", ");

        // Finder arguments use their field names as they are, without the underscore prefix used
        // by create methods.
        buffer.append(finderarguments[x].javaType + " " + finderarguments[x].javaFieldName);
      }
      buffer.append(") throws Exception ;\n");
    }
  }

  /**
   * This method and createPublicAddMethod both emit nothing unless data bean support is on; the
   * bean parameter type is <PublicType>DataBean.
   */
  private void createGeneralCreateMethod(BO bo, StringBuffer buffer) {
    if (model.addDataBeansSupport() == false) return;
    bo.getFields();
    buffer.append("    public " + bo.getPublicType() + " create(");
    buffer.append(bo.getPublicType());
    buffer.append("DataBean bean)  throws Exception ;\n");
  }

  private void createPublicAddMethod(BO bo, StringBuffer buffer) {
    if (model.addDataBeansSupport() == false) return;
    bo.getFields();
    buffer.append("    public void add(");
    buffer.append(bo.getPublicType());
    buffer.append("DataBean inst) throws Exception ;\n");
  }

}
