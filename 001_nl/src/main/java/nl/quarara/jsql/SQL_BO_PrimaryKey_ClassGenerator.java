/*
 * Builds the source of a serializable key class for a business object with a composite key. The
 * class has one private field per key field, then all setters, then all getters, each group in
 * key-field order. getSourceCodePKClass returns the complete text, and createClass writes it only
 * after calling init on the target file.
 */
package nl.quarara.jsql;

import java.io.File;

import org.w3c.dom.Document;

/**
 * Writes <PublicType>PK.java only for objects with more than one key field (not counting the class name
 * field). These are exactly the cases where the manager interface takes a "<PublicType>PK key"
 * parameter.
 */
public class SQL_BO_PrimaryKey_ClassGenerator extends SQLGenerator implements SQL_BO_ClassGenerator {

  public SQL_BO_PrimaryKey_ClassGenerator(Model model, File targetfolder) {
    super(model, targetfolder);
  }

  public SQL_BO_PrimaryKey_ClassGenerator(Document model, File targetfolder) {
    super(model, targetfolder);
  }

  public SQL_BO_PrimaryKey_ClassGenerator(File modelfile, File targetfolder) {
    super(modelfile, targetfolder);
  }

  @Override
  public void createClass(BO bo) {
    if (!bo.isActive())
      return;

    // Objects with zero or one key field get no PK file; their manager methods take the key value
    // directly.
    if (bo.getKeyFieldsWithoutClassNameField().length > 1) {
      File sourceFile = new File(getPackageFolder(bo.getPackage()).getPath() + "/" + bo.getPublicType() + "PK.java");
      init(sourceFile);
      writeSource(sourceFile, getSourceCodePKClass(bo));
    }
  }

  private String getSourceCodePKClass(BO bo) {

    StringBuffer buffer = new StringBuffer(1000);
    // An empty package string gives a class in the default package.
    if (!bo.getPackage().equals("")) {
      buffer.append("package " + bo.getPackage() + ";\n");
    }

    buffer.append(genBegin());

    buffer.append("import java.math.*;\n");

    buffer.append("import java.util.Date;\n");

    buffer.append("import java.sql.Time;\n");

    buffer.append("import java.sql.Timestamp;\n");

    // The fixed java.math and date/time imports come before the object's own imports from the
    // model.
    buffer.append(bo.getImports());

    buffer.append("\n  public class ");
    buffer.append(bo.getPublicType() + "PK");
    buffer.append(" implements java.io.Serializable {\n\n");

    Field[] keyfields = bo.getKeyFieldsWithoutClassNameField();
    for (int x = 0; x < keyfields.length; x++) {
      buffer.append("\n    private ");
      // A dependent-object key is typed by the dependent object's public type. The same choice is
      // repeated for the setter and the getter, so all three types agree.
      if (keyfields[x] instanceof DependentObjectField)
        buffer.append(((DependentObjectField) keyfields[x]).getDependentObject().getPublicType());
      else
        buffer.append(keyfields[x].javaType);
      buffer.append(" ");
      buffer.append(keyfields[x].javaFieldName);
      buffer.append(";");
    }
    buffer.append("\n\n");
    for (int x = 0; x < keyfields.length; x++) {
      buffer.append("    public void set");
      // Setter names capitalise only the first letter. Example: orderId gives setOrderId, which
      // assigns _orderId, and the getter loop below gives getOrderId. An empty field name would
      // throw StringIndexOutOfBoundsException.
      buffer.append(keyfields[x].javaFieldName.substring(0, 1).toUpperCase());
      buffer.append(keyfields[x].javaFieldName.substring(1));
      buffer.append(" (");

      if (keyfields[x] instanceof DependentObjectField)
        buffer.append(((DependentObjectField) keyfields[x]).getDependentObject().getPublicType());
      else
        buffer.append(keyfields[x].javaType);

      buffer.append(" _");
      buffer.append(keyfields[x].javaFieldName);
      buffer.append(" ) {\n");
      buffer.append("      " + keyfields[x].javaFieldName + " = _" + keyfields[x].javaFieldName + ";\n");
      buffer.append("    }\n\n");
    }
    for (int x = 0; x < keyfields.length; x++) {
      buffer.append("    public ");

      if (keyfields[x] instanceof DependentObjectField)
        buffer.append(((DependentObjectField) keyfields[x]).getDependentObject().getPublicType());
      else
        buffer.append(keyfields[x].javaType);

      buffer.append(" get");
      // StringHelper.firstPositionToUpperCase gives the same result as the inline capitalisation
      // used for setters.
      buffer.append(StringHelper.firstPositionToUpperCase(keyfields[x].javaFieldName));
      buffer.append(" () {\n");
      buffer.append("       return " + keyfields[x].javaFieldName + ";\n");
      buffer.append("    }\n\n");
    }

    buffer.append("}");
    buffer.append(genEnd());

    return buffer.toString();
  }

}
