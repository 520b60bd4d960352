package nl.quarara.util.generator;

import java.util.StringTokenizer;

/**
 * Converts the selected string to an valid Java class name
 * Other useful names are generated from this name 
 */
public class NamingHelper {

  /**
   * Every character in the delimiter string acts as a separator on its own, not the string as a
   * whole.
   */
  private String delim = " "; // Seperator that marks the start of a new word
  private StringBuffer validName = null;


  public NamingHelper(String name, String delimiter) {
    delim = delimiter;
    validName = makeValidName(name);
  }
  
  public NamingHelper(String name) {
    validName = makeValidName(name);
  }

  /**
   * Makes a valid Java class name
   *
   * Removes all seperator characters and converts the start of each word to uppercase
   * Replaces all nonIdentifier characters with the '_' underscore character
  */
  public StringBuffer makeValidName(String name) {
    StringBuffer sb = new StringBuffer();
  
    // StringTokenizer skips runs of delimiters and yields no empty tokens, so substring(0,1)
    // always has a character to upper-case. Example: "order  line" becomes "OrderLine".
    StringTokenizer st = new StringTokenizer(name.trim(), delim);
    while(st.hasMoreTokens()) {
      String s = st.nextToken();
      sb.append(s.substring(0,1).toUpperCase());
      sb.append(s.substring(1));
    }
  
    // Each replacement swaps one character for one, so the length read here stays valid for the
    // whole loop. With the default delimiter, "my-name" becomes "My_name".
    int l = sb.length();
    for(int i=0;i<l;i++) {
      if(!Character.isJavaIdentifierPart(sb.charAt(i))) {
        sb.replace(i,i+1,"_");
      }
    }
  
    return sb;
  }

  
  public String getArgumentName() {
    // Compose the requested string
    return new StringBuffer("arg").append(validName.toString()).toString();
  }


  public String getEntityName() {
    // Compose the requested string
    return new StringBuffer("entity").append(validName.toString()).toString();
  }


  public String getAsClassName() {
    // Compose the requested string
    return validName.toString();
  }


  /**
   * Throws StringIndexOutOfBoundsException when the valid name is empty, for example a name made
   * only of delimiters.
   */
  public String getIdentifierName() {
    // The first character should be lowercase
    char c = Character.toLowerCase(validName.charAt(0));

    // Nonjavastart characters are converted to the '_' underscore
    if(!Character.isJavaIdentifierStart(c)) {
      // The invalid first character is replaced, not prefixed: "2nd item" gives class name
      // "2ndItem" and identifier "_ndItem".
      c = '_';
    }

    // Compose the requested string
    return new StringBuffer(String.valueOf(c)).append(validName.substring(1)).toString();
  }


  public String getGetMethodName() {
    // Compose the requested string
    return new StringBuffer("get").append(validName.toString()).toString();
  }


  public String getFindMethodName() {
    // Compose the requested string
    return new StringBuffer("find").append(validName.toString()).toString();
  }


  public String getFindByMethodName() {
    // Compose the requested string
    return new StringBuffer("findBy").append(validName.toString()).toString();
  }


  public String getSelectMethodName() {
    // Compose the requested string
    return new StringBuffer("select").append(validName.toString()).toString();
  }


  public String getSetMethodName() {
    // Compose the requested string
    return new StringBuffer("set").append(validName.toString()).toString();
  }

  
  public static void main(String[] args) {
      if (args.length==0) {
          System.out.println("Usage:  java  NamingHelper yourName");
          System.out.println("   or   java  NamingHelper yourName yourSeperatorChar");
          System.exit(0);
      }
      NamingHelper nh = null;
      if (args.length < 2 || args[1]==null) nh = new NamingHelper(args[0]);
      else nh = new NamingHelper(args[0],args[1]);
      
      System.out.println("Original name   : " + args[0]);
      System.out.println("Seperator char  : " +  (args.length > 1 ? args[1] : null));
      System.out.println("ClassName       : " +  nh.getAsClassName());
      System.out.println("IdentifierName  : " +  nh.getIdentifierName());
      System.out.println("GetMethodName   : " +  nh.getGetMethodName());
      System.out.println("SetMethodName   : " +  nh.getSetMethodName());
      System.out.println("ArgumentName    : " +  nh.getArgumentName());
      System.out.println("FindByMethodName: " +  nh.getFindByMethodName());
      System.out.println("FindMethodName  : " +  nh.getFindMethodName());
      System.out.println("SelectMethodName: " +  nh.getSelectMethodName());
      System.out.println("EntityName      : " +  nh.getEntityName());
  }
}
