/*
 * Turns a DOM element holding Java source into a new "listing" element of the same document,
 * carrying copies of the source element's attributes. The element's children are walked in order.
 * Text nodes are scanned left to right into comment, string, char, keyword, method, br and tab
 * elements, with everything else added as plain text. Child br and tab elements are recreated
 * empty, line elements are flattened and closed with a br, and any other node yields nothing. The
 * keyword set and the operand and delimiter strings are filled once by the static initializer and
 * only read afterwards.
 */
package nl.quarara.smartdoc.common;

import java.util.HashSet;
import java.util.Set;

import nl.quarara.jeelog.Log;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JavaCodeWrapper
    extends ListWrapper
{
  /**
   * Matched case-sensitively against a whole identifier run, so a run such as this.value is never
   * a keyword.
   */
  private static Set javaKeywords = new HashSet();
  private static String javaOperands;
  private static String javaDelimeters;

  static
  {
    javaKeywords.add("abstract");
    javaKeywords.add("boolean");
    javaKeywords.add("break");
    javaKeywords.add("byte");
    javaKeywords.add("byvalue");
    javaKeywords.add("case");
    javaKeywords.add("cast");
    javaKeywords.add("catch");
    javaKeywords.add("char");
    javaKeywords.add("class");
    javaKeywords.add("const");
    javaKeywords.add("continue");
    javaKeywords.add("default");
    javaKeywords.add("do");
    javaKeywords.add("double");
    javaKeywords.add("else");
    javaKeywords.add("extends");
    javaKeywords.add("false");
    javaKeywords.add("final");
    javaKeywords.add("finally");
    javaKeywords.add("float");
    javaKeywords.add("for");
    javaKeywords.add("future");
    javaKeywords.add("generic");
    javaKeywords.add("goto");
    javaKeywords.add("if");
    javaKeywords.add("implements");
    javaKeywords.add("import");
    javaKeywords.add("inner");
    javaKeywords.add("instanceof");
    javaKeywords.add("int");
    javaKeywords.add("interface");
    javaKeywords.add("long");
    javaKeywords.add("native");
    javaKeywords.add("new");
    javaKeywords.add("null");
    javaKeywords.add("operator");
    javaKeywords.add("outer");
    javaKeywords.add("package");
    javaKeywords.add("private");
    javaKeywords.add("protected");
    javaKeywords.add("public");
    javaKeywords.add("rest");
    javaKeywords.add("return");
    javaKeywords.add("short");
    javaKeywords.add("static");
    javaKeywords.add("super");
    javaKeywords.add("switch");
    javaKeywords.add("synchronized");
    javaKeywords.add("this");
    javaKeywords.add("throw");
    javaKeywords.add("throws");
    javaKeywords.add("transient");
    javaKeywords.add("true");
    javaKeywords.add("try");
    javaKeywords.add("var");
    javaKeywords.add("void");
    javaKeywords.add("volatile");
    javaKeywords.add("while");
	javaOperands = ";:{}()[]+-/%<=>!&|^~*";
	// Only the space and the operand characters end an identifier run. Dots, commas, quotes,
	// digits and underscores stay inside it, as do tabs and newlines that were not turned into
	// spaces.
	javaDelimeters = new StringBuffer(" ").append(javaOperands).toString();
  }

  /**
   * Casts without checking, so a node that is not an Element throws ClassCastException. Both
   * one-argument forms collapse whitespace and turn newlines into spaces.
   */
  public static Element wrap(Node element) {
    return JavaCodeWrapper.wrap( (Element) element, true, true);
  }

  public static Element wrap(Element element)
  {
    return wrap(element, true, true);
  }

  public static Element wrap(Element element,
                             boolean colapseWhiteSpace,
                             boolean omitLineFeet)
  {
    Element result = element.getOwnerDocument().createElement("listing");
    NamedNodeMap attributes = element.getAttributes();

    // Each cloned attribute replaces any same-named one on the result, so the listing keeps every
    // attribute of the source element.
    for (int x = 0; x < attributes.getLength(); x++)
      result.setAttributeNode( (Attr) attributes.item(x).cloneNode(true));

    NodeList children = element.getChildNodes();

    for (int x = 0; x < children.getLength(); x++) {
      wrap(result, children.item(x), colapseWhiteSpace, omitLineFeet);
    }

    return result;
  }

  public static void wrap(Element result, Node node, boolean colapseWhiteSpace, boolean omitLineFeet) {
    if (node.getNodeType() == Node.ELEMENT_NODE) {
      String nodeName = node.getNodeName();

      if (nodeName.equalsIgnoreCase("br") || nodeName.equalsIgnoreCase("tab")) {
        result.appendChild(result.getOwnerDocument().createElement(nodeName));
      } else if (nodeName.equalsIgnoreCase("line")) {
        NodeList children = node.getChildNodes();
        for (int x = 0; x < children.getLength(); x++) {
          wrap(result, children.item(x), colapseWhiteSpace, omitLineFeet);
        }
        result.appendChild(result.getOwnerDocument().createElement("br"));
        return;
      }
    } else if (node.getNodeType() == Node.TEXT_NODE) {
      String code = node.getNodeValue();

      if (colapseWhiteSpace) {
        code = code.replace('\t', ' ');
      }

      if (omitLineFeet) {
        code = code.replace('\n', ' ');
      }

      try {
        int pointer = 0;

        /* analyse code */
        while (pointer < code.length()) {
          char c = code.charAt(pointer);

          /* remove extra white space(s) */
          if (colapseWhiteSpace && Character.isWhitespace(c)) {
            /* only the last white space before a non white space char is appended */
            if (pointer + 1 < code.length() && !Character.isWhitespace(code.charAt(pointer + 1))) {
              // So "a   b" gives "a b". Whitespace at the end of the text node, including a
              // trailing newline already turned into a space, yields nothing.
              appendBlanc(result);
            }
            pointer++;
            continue;
          } else if (c == '/') {
            /* '/*' < Beginning of comment */
            if (pointer + 1 < code.length() && code.charAt(pointer + 1) == '*') {
              int until = getFirstIndexAfterNext_Or_End(code, pointer + 1, "*/");
              appendValueElement(result, "comment", code.substring(pointer, until));
              pointer = until;
              continue;

              /* '//' < Beginning of comment */
            } else if (pointer + 1 < code.length() && code.charAt(pointer + 1) == '/') {
              // The end marker is the two characters backslash and n, the same escaped line feed
              // turned into br below. A line comment therefore spans up to and including that
              // pair, or to the end of the text.
              int until = getFirstIndexAfterNext_Or_End(code, pointer + 1, "\\n");
              appendValueElement(result, "comment", code.substring(pointer, until));
              pointer = until;
              continue;
            } else {
              appendText(result, "/");
              pointer++;
              continue;
            }

          } else if (c == '"' && (pointer == 0 || code.charAt(pointer - 1) != '\\')) {
            /* check end of string */
            int until = getFirstIndexAfterNext_Or_End(code, pointer + 1, "\"", '\\');
            // The escape-aware search skips a closing quote preceded by a backslash, so a string
            // containing backslash-quote stays one element. An opening quote preceded by a
            // backslash starts no string and falls through to plain text.
            appendValueElement(result, "string", code.substring(pointer, until));
            pointer = until;
            continue;
          } else if (c == '\'' && (pointer == 0 || code.charAt(pointer - 1) != '\\')) {
            /* check end of chaacter value */
            int until = getFirstIndexAfterNext_Or_End(code, pointer + 1, "'", '\\');
            appendValueElement(result, "char", code.substring(pointer, until));
            pointer = until;
            continue;
          } else if (c == '\\' && ((pointer + 1) < code.length()) && code.charAt(pointer + 1) == 'n')
          { /* escaped line feed */
            getFirstIndexAfterNext_Or_End(code, pointer + 1, "'", '\\');
            // Outside strings, chars and comments, a literal backslash-n becomes an empty br
            // element holding an empty text node, and both characters are consumed.
            appendValueElement(result, "br", "");
            pointer += 2;
            continue;
          } else if (c == '\\' && ((pointer + 1) < code.length()) && code.charAt(pointer + 1) == 't')
          { /* escaped tab */
            getFirstIndexAfterNext_Or_End(code, pointer + 1, "'", '\\');
            appendValueElement(result, "tab", "");
            pointer += 2;
            continue;
          } else if (Character.isLetter(c)) {
            // The run starts at a letter and ends at the next space or operand. A leading digit or
            // underscore never gets here, because the final branch emits each such character
            // singly.
            int del = getIndexOfNextJavaDelimiter(code, pointer);
            String substring = code.substring(pointer, del);

            if (javaKeywords.contains(substring.trim())) {
              appendValueElement(result, "keyword", substring);
            } else {
              char operand = getNextOperand(code, pointer);
              // A run counts as a method call when the next operand is an opening parenthesis with
              // only whitespace before it. For "System.out.println (x)", "System.out" is emitted
              // as plain text and ".println" as the method, dot included.
              if (operand == '(' && code.substring(del, getIndexOfNextJavaOperand(code, pointer)).trim().length() == 0) {
                int lastDotIndex = substring.lastIndexOf('.');
                if (lastDotIndex > -1) {
                  appendText(result, substring.substring(0, lastDotIndex));
                  appendValueElement(result, "method", substring.substring(lastDotIndex));
                } else {
                  appendValueElement(result, "method", substring);
                }
              } else {
                appendText(result, substring);
              }
            }
            pointer = del;
            continue;
          } else {
            appendText(result, String.valueOf(c));
            pointer++;
            continue;
          }
        }
      } catch (Exception e) {
        // A failure mid-scan is only logged: the elements already appended stay on the result and
        // the rest of this text node is dropped.
        Log.error(e);
      }
    }
  }

  /**
   * Repeats the plain search until the match is not directly preceded by the escape character. In
   * main's sample, searching from 1, the quote at 6 follows a backslash, so the search resumes at
   * 7 and returns 12, the text length.
   */
  private static int getFirstIndexAfterNext_Or_End(String string, int from, String txt, char escape) {
    int index = 0;
    int start = from;
    boolean found = false;
    while (!found) {
      index = getFirstIndexAfterNext_Or_End(string, start, txt);
      int previous = index - txt.length() - 1;
      if ( index == string.length() ||  previous < 0) {
        return index;
      }
      if (string.charAt(previous) != escape) {
        found = true;
      } else {
        start = index;
      }
    }
    return index;
  }

  private static int getFirstIndexAfterNext_Or_End(String string, int from, String txt) {
    int end = string.length();
    if (from >= end) {
      return end;
    } else {

      int fnd = string.indexOf(txt, from);
      return Math.min(end, (fnd < 0) ? end : fnd + txt.length());
    }
  }

  private static int getIndexOfNextJavaDelimiter(String string, int from){
	  int index;
	  for (index = from; index < string.length() && !isJavaDelimiter(string.charAt(index)); index++) {}
	  return index;
  }

  private static char getNextOperand(String string, int from){
	  int index = getIndexOfNextJavaOperand(string,from);
	  return index < string.length() ? string.charAt(index) : ' ';
  }

  private static int getIndexOfNextJavaOperand(String string, int from){
  	  int index;
  	  for (index = from; index < string.length() && !isJavaOperand(string.charAt(index)); index++) {}
	  return index;
  }

  private static boolean isJavaDelimiter(char character) {
	  if(javaDelimeters.indexOf(character)!=-1){
		  return true;
	  }
	  return false;
  }

  private static boolean isJavaOperand(char character) {
	  if(javaOperands.indexOf(character)!=-1){
		  return true;
	  }
	  return false;
  }



  /**
   * Prints the cut made by the escape-aware search (the whole 12-character sample) and by the
   * plain one (ending at the escaped quote), then the characters at and before the plain result's
   * index.
   */
  public static void main(String[] args) {
    String text = "\"text\\\"    \"";
    int index = getFirstIndexAfterNext_Or_End(text, 1, "\"", '\\');
    System.out.println(new StringBuffer("index >>").append(text.substring(0,index)).append("<<").toString());
    index = getFirstIndexAfterNext_Or_End(text, 1, "\"");
    System.out.println(new StringBuffer("index >>").append(text.substring(0,index)).append("<<").toString());
    System.out.println(new StringBuffer("index >>").append(text.charAt(index)).append("<<").toString());
    System.out.println(new StringBuffer("index >>").append(text.charAt(index-1)).append("<<").toString());
  }

}
