/*
 * Base type for source text transforms: subclasses implement filter to return the changed text.
 * The protected static helpers pass straight through to StringHelper's replacement routines.
 */
package nl.quarara.jsql;

public abstract class SourceFilter {

  public abstract String filter(String source);

  protected static String replaceString(String text, String oldValue, String newValue) {
    return StringHelper.replaceString(text, oldValue, newValue);
  }

  protected static String replaceString(String text, String fromValue, String toValue, String newValue) {
    return StringHelper.replaceString(text, fromValue, toValue, newValue);
  }

  /**
   * replaceBorders decides whether the from and to markers are removed along with the text between
   * them.
   */
  protected static String replaceString(String text, String fromValue, String toValue, String newValue, boolean replaceBorders) {
    return StringHelper.replaceString(text, fromValue, toValue, newValue, replaceBorders);
  }

}
