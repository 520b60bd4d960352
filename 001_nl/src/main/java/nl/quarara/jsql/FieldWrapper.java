/*
 * Describes one column-level view of a model field: it pairs the field that supplies the column
 * (source) with the field declared on the business object (declaring), and adds its model, BO,
 * Java and table names. The static factories turn fields into wrappers. A DependentObjectField is
 * flattened into one wrapper per field of its dependent object; any other field gets one wrapper
 * whose source and declaring field are the same. Finder and ForeignKey obtain wrappers through
 * these factories, and wrapField refuses dependent object fields.
 */
package nl.quarara.jsql;

import java.util.ArrayList;

import nl.quarara.jeelog.Log;

public class FieldWrapper {
  /**
   * Field whose own javaType and scale describe the column; for a flattened dependent object this
   * is the inner field.
   */
  private Field sourceField;
  /**
   * Field as declared on the business object; it differs from sourceField only for flattened
   * dependent object fields.
   */
  private Field declaringField;
  private String fieldName;
  private String modelFieldName;
  private String javaFieldName;
  private String tableFieldName;

  /**
   * When false, getBOTableFieldName prefixes the business object's table name.
   */
  private boolean userDeclaredTableFieldName = false;
  
  public Field getDeclaringField() {
    return declaringField;
  }
  
  public void setDeclaringField(Field declaringField) {
    this.declaringField = declaringField;
  }
    
  public Field getSourceField() {
    return sourceField;
  }
    
  public void setSourceField(Field field) {
    sourceField = field;
  }

  public String getBOModelFieldName() {
    return modelFieldName;
  }

  public void setBOModelFieldName(String fieldName) {
    this.modelFieldName = fieldName;
  }

  public String getBOFieldName() {
    return fieldName;
  }

  public void setBOFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  public String getBOTableFieldName(BO bo) {
    // Example: with table name ORDERS and stored name ID the result is ORDERS_ID, unless the name
    // was user declared, in which case it is just ID.
    return (!userDeclaredTableFieldName ? bo.getTableName() + "_" : "") + tableFieldName;
  }

  public void setBOTableFieldName(String tableFieldName) {
    this.tableFieldName = tableFieldName;
  }

  public String getBOJavaFieldName() {
    return javaFieldName;
  }

  public String getBOJavaCapitalizedFieldName() {
    // Upper-cases only the first character, so amount becomes Amount; an empty javaFieldName makes
    // substring(0,1) throw.
    return javaFieldName.substring(0,1).toUpperCase() + javaFieldName.substring(1);
  }

  public void setBOJavaFieldName(String javaFieldName) {
    this.javaFieldName = javaFieldName;
  }

  public static FieldWrapper[] getFieldWrapperArray(Field[] fields) {
    ArrayList fieldList = new ArrayList();
    for (int x = 0; x < fields.length; x++) {
      addFieldWrappersToArrayList(fields[x], fieldList);
    }

    return (FieldWrapper[]) fieldList.toArray(new FieldWrapper[fieldList.size()]);
  }
  
  /**
   * Unlike wrapField, this accepts a DependentObjectField and returns one wrapper per inner field;
   * any other field yields a single-element array.
   */
  public static FieldWrapper[] getFieldWrapperArray(Field field) {
    if (field instanceof DependentObjectField) {
      ArrayList fieldList = new ArrayList();
      addFieldWrappersToArrayList(field, fieldList);
      return (FieldWrapper[]) fieldList.toArray(new FieldWrapper[fieldList.size()]);
    }
    else {
      return new FieldWrapper[] { wrapField(field) };
    }
  }
  
  public static FieldWrapper wrapForeignKeyField(ForeignKeyField field) {
  	return wrapField(field);
  }

  /**
   * Appends in the order of the dependent object's fields, so the inner fields appear where the
   * declaring field stood in the caller's list.
   */
  private static void addFieldWrappersToArrayList(Field field, ArrayList fieldList) {
    if (field instanceof DependentObjectField) {
      DependentObject dependentObject = ((DependentObjectField) field).getDependentObject();
      Field[] dof = dependentObject.getFields();
      for (int y = 0; y < dof.length; y++) {
      	FieldWrapper fw = new FieldWrapper();
        fw.setDeclaringField(field);
        fw.setSourceField(dof[y]);
        // Each name is derived by BO from both the declaring field and the inner field.
        fw.setBOModelFieldName(BO.getModelFieldName(field, dof[y]));
        fw.setBOFieldName(BO.getFieldName(field, dof[y]));
        fw.setBOJavaFieldName(BO.getJavaFieldName(field, dof[y]));
        fw.setBOTableFieldName(BO.getTableFieldName(field, dof[y]));
        
        // dependent fields take over the user declared flag of the declaring field
        fw.setUserDeclaredTableFieldName(field.isUserDeclaredTableFieldName());

      	fieldList.add(fw);
      }
    }
    else {
      fieldList.add(wrapField(field));
    }
  }

  /**
   * Logs an error and returns null for a DependentObjectField, because one wrapper cannot hold
   * several inner fields; callers that may pass one must use getFieldWrapperArray.
   */
  private static FieldWrapper wrapField(Field field) {
    if (field instanceof DependentObjectField) {
      Log.error("DependentObjectFields can not be wrapped directly with method wrapField(Field field)!\n\t\t Use method getFieldWrapperArray(Field field) instead!!!");
      return null;
    }
    
    FieldWrapper fw = new FieldWrapper();
    fw.setSourceField(field);
    fw.setDeclaringField(field);
    
    // Model and BO field names are both the field's own fieldName here, unlike the dependent
    // object case where they are derived separately.
    fw.setBOModelFieldName(field.fieldName);
    fw.setUserDeclaredTableFieldName(field.isUserDeclaredTableFieldName());

    fw.setBOFieldName(field.fieldName);
    fw.setBOJavaFieldName(field.javaFieldName);
    fw.setBOTableFieldName(field.getTableFieldName());
    return fw;
  }

  public boolean isUserDeclaredTableFieldName() {
    return userDeclaredTableFieldName;
  }

  public void setUserDeclaredTableFieldName(boolean b) {
    userDeclaredTableFieldName = b;  
  }

}
