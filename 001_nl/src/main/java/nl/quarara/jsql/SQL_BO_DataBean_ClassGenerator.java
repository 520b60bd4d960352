/*
 * Builds the Java source text of a data-bean class for one BO and writes it to a .java file.
 * createClass first checks the BO and the model, then fills one StringBuffer in a fixed order:
 * package, imports, class header, fields, constructor, getters and setters. Each helper appends to
 * that shared buffer between a genBegin() and a genEnd() call. Custom sections are added through
 * entryPoint with start and end marker strings.
 */
package nl.quarara.jsql;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Document;

public class SQL_BO_DataBean_ClassGenerator extends SQLGenerator implements SQL_BO_ClassGenerator
{
  /**
   * The three constructors pass the model (a Model, a DOM Document or a model file) and the target
   * folder straight to SQLGenerator.
   */
  public SQL_BO_DataBean_ClassGenerator (Model model, File targetfolder)
  {
    super(model, targetfolder);
  }

  public SQL_BO_DataBean_ClassGenerator (Document model, File targetfolder)
  {
    super(model, targetfolder);
  }

  public SQL_BO_DataBean_ClassGenerator (File modelfile, File targetfolder)
  {
    super(modelfile, targetfolder);
  }

  /**
   * Returns without building or writing anything when the BO is inactive or the model has no
   * data-bean support. Both checks run before init, so no file is touched in those cases.
   */
  public void createClass (BO bo)
  {
// Check if a databean should be generated
    if (!bo.isActive())  return;
    if (!model.addDataBeansSupport()) return;

// From here on, set-up class-generation

    bo.getFields();
    // 12000 is only the starting capacity; StringBuffer grows if the generated source is longer.
    StringBuffer buffer = new StringBuffer(12000);
    // ".java" is appended to the path that getPackageFolder returns for the data-bean class name,
    // so that path must not already carry an extension.
    File sourceFile =new File(getPackageFolder(bo.getFullyQualifiedClassName_DataBean()).getPath()+".java");
    init(sourceFile);

    // An empty package string writes no package statement.
    if (bo.getPackage().equals("") == false)
    {
      buffer.append ("package " + bo.getPackage() + ";\n");
    }

// Create import statements
    createImportStatements(bo, buffer);
// add user imports
    buffer.append(entryPoint("/* start custom imports */", "/* end custom imports */", "import"));

// start classes
    createClassStatement(bo, buffer);

// build field declarations
    createVariableDeclarations(bo, buffer);
    // The custom declarations entry point sits after the generated fields and before the
    // constructor, so its position follows from this call order.
    buffer.append(entryPoint("    /* start custom declerations */", "    /* end custom declerations */", "declarations"));
    createConstructor(bo, buffer);
    createGetterMethods(bo, buffer);
    // No other call in createClass writes the class's closing brace. The "}" end marker of the
    // methods entry point is the only one here.
    createSetterMethods(bo, buffer);

// User methods afterwards

    buffer.append (entryPoint("  //Custom methods", "}", "methods"));

// write file
    writeSource(sourceFile, buffer);
  }

  private void createClassStatement (BO bo, StringBuffer buffer)
  {
    buffer.append (genBegin());
    // The class name is the public type plus "DataBean"; for example, public type Customer gives
    // CustomerDataBean.
    buffer.append ("\npublic class "); buffer.append (bo.getPublicType()); 
    buffer.append ("DataBean ");
    // A BO with a parent extends the parent's bean, such as PersonDataBean. Only beans without a
    // parent name java.io.Serializable directly, and subclasses inherit it through that chain.
    if (bo.getParentObject ()!=null)
    { 
      buffer.append ("extends "); 
      buffer.append (bo.getParentObject ().getPublicType());
      buffer.append ("DataBean ");
    }
    else
    {
      buffer.append ("implements java.io.Serializable ");
    }
    buffer.append ("{");
    buffer.append (genEnd());
  }

  private void createImportStatements (BO bo, StringBuffer buffer)
  {
    buffer.append (genBegin());
    StringBuffer b = buffer;
    // The BO's own imports come first, followed by the JSQL package, its sql, exception and impl
    // subpackages, and then the java.sql, java.util and java.math types.
    b.append (bo.getImports());
    b.append ("import "); b.append (model.getJSQLPackage()); b.append (".*;\n");
    b.append ("import "); b.append (model.getJSQLPackage()); b.append (".sql.*;\n");
    b.append ("import "); b.append (model.getJSQLPackage()); b.append (".exception.*;\n");
    b.append ("import "); b.append (model.getJSQLPackage()); b.append (".impl.*;\n");

    b.append ("import java.sql.Time;\n");
    b.append ("import java.sql.Timestamp;\n");
    b.append ("import java.util.Date;\n");
    b.append ("import java.math.*;\n");

    b.append (genEnd());
  }

//  Create field declarations
  private void createVariableDeclarations (BO bo, StringBuffer buffer)
  {
    buffer.append (genBegin());
    buffer.append ("\n");
    new ArrayList<>();
    // Only non-inherited fields are declared here. The same includeInDataBean filter is used in
    // the getters and setters, so the three stay in step.
    Field[] fields = bo.getNonInherencedFields();
    for (int x=0; x<fields.length; x++)
    {
      if (fields[x].includeInDataBean())
      {
          buffer.append ("    ");
          buffer.append ("protected ");  
          // The type is picked in order: a dependent object's public type, then the class name for
          // object fields, then javaType. The getters and setters repeat this choice.
          if (fields[x] instanceof DependentObjectField)
            buffer.append (((DependentObjectField) fields[x]).getDependentObject().getPublicType());
          else if (fields[x].isObjectField())
            buffer.append (fields[x].getClassName());
          else
            buffer.append (fields[x].javaType);
          buffer.append (" "); 
          buffer.append (fields[x].javaFieldName);
          // With initialise set, the declaration takes the form "protected <type> <name> =
          // <initial value>;". Without it, the field is left to Java's default value.
          if (fields[x].initialise) {
            buffer.append (" = ");
            buffer.append (fields[x].appendInitialValue());
          }
          buffer.append (";\n");
      }
    }
    buffer.append ("\n");

// Finish all field declarations

    buffer.append (genEnd());
  }

  private void createGetterMethods (BO bo, StringBuffer buffer)
  {
    Field[] fields = bo.getNonInherencedFields();
    buffer.append (genBegin());

    for (int x=0; x<fields.length; x++)
    {

// Create the getter for the applicable field

      if (fields[x].includeInDataBean())
      {
        buffer.append ("\n    ");
        buffer.append ("public ");
        if (fields[x] instanceof DependentObjectField)
          buffer.append (((DependentObjectField) fields[x]).getDependentObject().getPublicType());
        else if (fields[x].isObjectField())
          buffer.append (fields[x].getClassName());
        else
          buffer.append (fields[x].javaType);

        buffer.append (" get"); 
        // The first letter is capitalised, so javaFieldName amount gives getAmount.
        buffer.append (StringHelper.firstPositionToUpperCase(fields[x].javaFieldName));
        buffer.append (" (){\n");
        
        // For a non-nullable dependent object, the generated getter creates the instance on first
        // call when the field is null. Any exception from that constructor is rethrown as a
        // RuntimeException that carries its message.
        if ((fields[x] instanceof DependentObjectField) && (! ((DependentObjectField) fields[x]).getDependentObject().isNullable() ))
        {
          buffer.append ("      if ("+fields[x].javaFieldName+" == null){\n");
          buffer.append ("          try {\n");
          buffer.append ("               "+fields[x].javaFieldName+" =  new ");
          buffer.append (((DependentObjectField) fields[x]).getDependentObject().getPublicType()+"();\n");
          buffer.append ("          }catch(Exception e){\n");
          buffer.append ("               e.printStackTrace();\n");
          buffer.append ("               throw new RuntimeException(e.getMessage());\n");
          buffer.append ("          }\n");
          buffer.append ("      }\n");
         }
        buffer.append ("      return "+fields[x].javaFieldName+";\n");
        buffer.append ("    }\n");
      }
    }
    buffer.append (genEnd());
  }

  private void createSetterMethods (BO bo, StringBuffer buffer)
  {
    Field[] fields = bo.getNonInherencedFields();
    buffer.append (genBegin());

    for (int x=0; x<fields.length; x++)
    {
      // readOnly is compared with the string "true", so null or any other value still gets a
      // setter. Read-only fields still get a getter.
      if (fields[x].includeInDataBean() && (!"true".equals(fields[x].readOnly)))
      {
        buffer.append ("\n    ");
         buffer.append ("public ");
         buffer.append ("void ");
         buffer.append ("set");
         buffer.append (StringHelper.firstPositionToUpperCase(fields[x].javaFieldName));
         buffer.append (" (");
         if (fields[x] instanceof DependentObjectField)
          buffer.append (((DependentObjectField) fields[x]).getDependentObject().getPublicType());
         else if (fields[x].isObjectField())
          buffer.append (fields[x].getClassName());
         else
          buffer.append (fields[x].javaType);
  
        // The parameter is the field name with a leading underscore, for example _amount, so the
        // assignment needs no "this.".
        buffer.append (" _"); 
        buffer.append (fields[x].javaFieldName);
        buffer.append (" ){\n");
        buffer.append ("      ");
        buffer.append (fields[x].javaFieldName);
        buffer.append (" = _"); 
        buffer.append (fields[x].javaFieldName);
      buffer.append (";\n");
  
        buffer.append ("    }\n");
      }
    }
    buffer.append (genEnd());
  }

  //Constructor

  private void createConstructor (BO bo, StringBuffer buffer)
  {
    // The generated constructor takes no arguments and has an empty body. Initial values come only
    // from the field declarations.
    buffer.append (genBegin());
    buffer.append ("\n    ");
    buffer.append ("public ");
    buffer.append (bo.getPublicType()); 
    buffer.append("DataBean(){\n");
        buffer.append ("    }\n");
    buffer.append (genEnd());
  }

}
