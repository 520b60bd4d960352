/*
 * Plain holder for one finder argument, filled by Finder.getFinderArguments.
 */
package nl.quarara.jsql;

public class FinderArgument {
  public String javaFieldName; 
  public String javaType; 
  public String scale;
}
