/*
 * Generates one PersistenceMetaDataSet class in the model's base package. Its static getArray
 * returns an array of PersistenceMetaData instances: the object-id generator first, then one
 * getInstance result per business object in the model. createClass appends the package, imports, a
 * custom import entry point, class header, array, getter and a custom methods entry point in that
 * order, then writes the file once.
 */
package nl.quarara.jsql;

import java.io.File;

public class SQL_BO_PersistenceMetaDataSet_ClassGenerator extends SQLGenerator {

  public SQL_BO_PersistenceMetaDataSet_ClassGenerator(Model model, File target) {
    super(model, target);
  }

  public void createClass() {

    StringBuffer buffer = new StringBuffer(12000);
    // The class name is passed as a last package segment and .java is appended to the resulting
    // folder path to form the file path.
    File sourceFile = new File(getPackageFolder(model.getBasePackage() + ".PersistenceMetaDataSet").getPath() + ".java");
    init(sourceFile);
    buffer.append("package " + model.getBasePackage() + ";\n");
    createImportStatements(buffer);
    buffer.append(entryPoint("/* start custom imports */", "/* end custom imports */", "import"));

    createClassStatement(buffer);
    createVariableDeclarations(buffer);
    createGetterMethods(buffer);
    // No closing brace is appended separately here; the only "}" in this method is the second
    // entryPoint argument.
    buffer.append(entryPoint("  //Custom methods", "}", "methods"));

    writeSource(sourceFile, buffer);
  }

  private void createImportStatements(StringBuffer buffer) {

    buffer.append(genBegin());

    buffer.append("import ");
    buffer.append(model.getJSQLPackage());
    buffer.append(".sql.*;\n");

    buffer.append(genEnd());

  }

  private void createClassStatement(StringBuffer buffer) {
    buffer.append(genBegin());
    buffer.append("\npublic class PersistenceMetaDataSet{");
    buffer.append(genEnd());
  }

  private void createVariableDeclarations(StringBuffer buffer) {
    BO[] boe = model.getBusinessObjectArray();
    buffer.append(genBegin());

    buffer.append("\n\tprivate static PersistenceMetaData[] pmds = {");
    buffer.append("\n\t\tDBObjectIDGenerator.getInstance()");
    // Every business object in the model is listed, with no isActive check. Each entry is preceded
    // by a comma, so the list ends without a trailing comma.
    for (int x = 0; x < boe.length; x++) {
      buffer.append(",\n\t\t");
      buffer.append(boe[x].getFullyQualifiedClassName_PersistenceMetaData());
      buffer.append(".getInstance()");
    }
    buffer.append("\n\t};\n");

    buffer.append(genEnd());

  }

  private void createGetterMethods(StringBuffer buffer) {
    buffer.append(genBegin());

    buffer.append("\n\tpublic static PersistenceMetaData[] getArray(){\n");
    buffer.append("\n\t\treturn pmds;\n");
    buffer.append("\n\t};\n");

    buffer.append(genEnd());
  }

}
