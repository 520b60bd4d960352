/*
 * Generates, for each active business object, a Java source file holding a static factory class
 * whose getInstance methods return the object's Manager by delegating to
 * <Name>Manager_Impl.getInstance. createClass calls init on the target file, then builds the whole
 * text in one buffer in a fixed order: package line, genBegin marker, imports, class header,
 * methods, closing brace and genEnd marker. It then passes the buffer to writeSource. Each
 * delegating return statement is surrounded by entryPoint output keyed pregetInstance or
 * postgetInstance with the matching signature.
 */
package nl.quarara.jsql;

import java.io.File;

import org.w3c.dom.Document;

public class SQL_BO_Manager_Factorys_ClassGenerator extends SQLGenerator implements SQL_BO_ClassGenerator {

  public SQL_BO_Manager_Factorys_ClassGenerator(Model model, File targetfolder) {
    super(model, targetfolder);
  }

  public SQL_BO_Manager_Factorys_ClassGenerator(Document model, File targetfolder) {
    super(model, targetfolder);
  }

  public SQL_BO_Manager_Factorys_ClassGenerator(File modelfile, File targetfolder) {
    super(modelfile, targetfolder);
  }

  @Override
  public void createClass(BO bo) {
    // Inactive objects produce no file at all.
    if (!bo.isActive())
      return;

    bo.getFields();
    StringBuffer buffer = new StringBuffer(4000);
    File sourceFile = new File(getPackageFolder(bo.getPackage()).getPath() + "/" + bo.getName() + "ManagerFactory.java");
    init(sourceFile);
    // An empty package string means no package statement is written, so the generated class sits
    // in the default package.
    if (!bo.getPackage().equals("")) {
      buffer.append("package " + bo.getPackage() + ";\n");
    }

    buffer.append(genBegin());

    createImportStatements(bo, buffer);

    createClassStatement(bo, buffer);
    createGetInstanceMethods(bo, buffer);

    buffer.append("}");
    buffer.append(genEnd());

    writeSource(sourceFile, buffer);
  }

  private void createClassStatement(BO bo, StringBuffer buffer) {
    buffer.append("\n  public class ");
    buffer.append(bo.getPublicType());
    buffer.append("ManagerFactory{\n");
  }

  private void createImportStatements(BO bo, StringBuffer buffer) {
    StringBuffer b = buffer;

    b.append("import ");
    b.append(model.getJSQLPackage());
    b.append(".*;\n");
    if (bo.getPackage() != null)
      b.append("import " + bo.getImplementationPackage() + ".*;\n");
  }

  private void createGetInstanceMethods(BO bo, StringBuffer buffer) {
    buffer.append("    public static " + bo.getName() + "Manager getInstance(){\n");
    buffer.append(entryPoint("  //Custom methods", "", "pregetInstance()"));

    buffer.append("        return " + bo.getName() + "Manager_Impl.getInstance();\n");
    buffer.append(entryPoint("  //Custom methods", "", "postgetInstance()"));

    buffer.append("    }\n\n");

    // The overload taking a DBData argument is emitted only when the model style is not VegasXDE.
    if (!model.styleIsVegasXDE()) {
      buffer.append("    public static " + bo.getName() + "Manager getInstance(DBData dbd){\n");
      buffer.append(entryPoint("  //Custom methods", "", "pregetInstance(DBData dbd)"));

      buffer.append("        return " + bo.getName() + "Manager_Impl.getInstance(dbd);\n");
      buffer.append(entryPoint("  //Custom methods", "", "postgetInstance(DBData dbd)"));

      buffer.append("    }\n\n");
    }
  }

}
