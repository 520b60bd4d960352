/*
 * Serializes an element, strips its outer tags and scans the remaining markup into a new "listing"
 * element of the same document that carries copies of the source attributes. Text between markup
 * is copied as text. Comments, declarations and tags become comment, element-def, tag, attribute
 * and string elements, indented by tab elements that follow the nesting level. Any exception is
 * logged and the listing built so far is returned.
 */
package nl.quarara.smartdoc.common;

import java.util.StringTokenizer;

import nl.quarara.jeelog.Log;
import nl.quarara.util.XMLHelper;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XMLWrapper
    extends ListWrapper
{


  public static Element wrap(Node element) {
    return XMLWrapper.wrap((Element) element, true, true);
  }

  public static Element wrap(Element element) {
    return wrap(element, true, true);
  }

  public static Element wrap(Element element, boolean colapseWhiteSpace, boolean omitLineFeet) {
    Element result = element.getOwnerDocument().createElement("listing");
    NamedNodeMap attributes = element.getAttributes();

    for (int x = 0; x < attributes.getLength(); x++)
      result.setAttributeNode( (Attr) attributes.item(x).cloneNode(true));
    try {
      String code = toString(element);

      int pointer = 0;
      int level = 0;

      /* analyse code */
      while (pointer < code.length()) {
        int index = code.indexOf("<", pointer);
        if (index > pointer) {
          appendText(result, code.substring(pointer, index));
        } else if (index == -1) {
          appendText(result, code.substring(pointer));
          return result;
        }

        // pointer is still 0 only on the first pass, so no br precedes the first markup item even
        // when text came before it.
        if (pointer > 0) {
          appendEmptyElement(result, "br");
        }

        /* XML or HTML Comment */
        if (index + 3 < code.length() && code.charAt(index + 1) == '!' && code.charAt(index + 2) == '-' &&
            code.charAt(index + 3) == '-') {
          // The comment element spans from "<!--" through "-->" inclusive, or to the end of the
          // code when unclosed.
          int until = code.indexOf("-->", index + 4);
          if (until < 0) {
            until = code.length();
          } else {
            until += 3;
          }

          for (int x = 0; x < level; x++) {
            appendEmptyElement(result, "tab");
          }
          appendValueElement(result, "comment", code.substring(index, until));
          pointer = until;
          continue;
        } else if (index + 8 < code.length() && code.charAt(index + 1) == '!' && code.charAt(index + 2) == 'D' &&
                   code.charAt(index + 3) == 'O' && code.charAt(index + 4) == 'C' && code.charAt(index + 5) == 'T' &&
                   code.charAt(index + 6) == 'Y' && code.charAt(index + 7) == 'P' && code.charAt(index + 8) == 'E') {
          // A DOCTYPE runs through the first "]>" after it, or to the end of the code, and gets no
          // indentation tabs.
          int until = code.indexOf("]>", index + 8);
          if (until < 0) {
            until = code.length();
          } else {
            until += 2;
          }
          appendValueElement(result, "element-def", code.substring(index, until));
          pointer = until;
          continue;
        } else if (index + 1 < code.length() && code.charAt(index + 1) == '!') {
          int until = code.indexOf(">", index + 1);
          if (until < 0) {
            until = code.length();
          } else {
            until += 1;
          }
          appendValueElement(result, "element-def", code.substring(index, until));
          pointer = until;
          continue;
        } else {
          int until = code.indexOf(">", index + 1);
          if (until < 0) {
            until = code.length();
          } else {
            until += 1;
          }

          char firstChar = code.charAt(index + 1);
          char secondLast = code.charAt(until - 2);

          // Closing tags lower the level before indenting so they line up with their opening tag,
          // and opening tags raise it afterwards. For "<a><b/></a>", the tab counts are 0, 1 and
          // 0.
          if (firstChar == '/') {
            level--;
          }

          for (int x = 0; x < level; x++) {
            appendEmptyElement(result, "tab");
          }

          if (!(firstChar == '/' || secondLast == '/')) {
            level++;
          }

          // The tag is collapsed and split on whitespace. Tokens without '=' become tag elements,
          // and an attribute token becomes an attribute element holding the name and '='.
          String substring = colapseWhiteSpace(code.substring(index, until).trim());
          StringTokenizer tokenizer = new StringTokenizer(substring);
          while (tokenizer.hasMoreTokens()) {
            String txt = tokenizer.nextToken();
            int x = txt.indexOf('=');
            if (x < 0) {
              appendValueElement(result, "tag", txt);
            } else {
              x = Math.min(txt.length(), x + 1);
              appendValueElement(result, "attribute", txt.substring(0, x));
              // Value tokens are rejoined with single spaces until two double quotes are present.
              // So <a title="x y"> yields tag "<a", attribute "title=", string "x y" with its
              // quotes, and tag ">".
              while (count(txt, "\"") < 2 && tokenizer.hasMoreTokens()) {
                txt = new StringBuffer(txt).append(" ").append(tokenizer.nextToken()).toString();
              }

              int length = txt.length();
              // Only the last token of the tag can carry the closing "/>" or ">", which is split
              // off into its own tag element.
              if (!tokenizer.hasMoreTokens() && txt.endsWith("/>")) {
                appendValueElement(result, "string", txt.substring(x, length - 2));
                appendValueElement(result, "tag", txt.substring(length - 2));
              } else if (!tokenizer.hasMoreTokens() && txt.endsWith(">")) {
                appendValueElement(result, "string", txt.substring(x, length - 1));
                appendValueElement(result, "tag", txt.substring(length - 1));
              }else {
                appendValueElement(result, "string", txt.substring(x));
              }
            }

            if (tokenizer.hasMoreTokens()) {
              appendBlanc(result);
            }
          }
          pointer = until;
          continue;
        }
      }
    } catch (Exception e) {
      Log.error(e);
    }
    return result;
  }




  /**
   * Only &gt;, &lt; and &quot; are unescaped, and this happens before stripping. Any '>' produced
   * here counts when locating the cut points below.
   */
  private static String toString(Element element)
  {
    String string = XMLHelper.parseToString(element);
    // remove escape chars
    string = replace(string, "&gt;", ">");
    string = replace(string, "&lt;", "<");
    string = replace(string, "&quot;", "\"");

    // strip leading and closing tag;
    int start = string.indexOf(">");
    if (start > -1 && string.indexOf(">", (start + 1)) > -1) {
      start = string.indexOf(">", (start + 1));
    }
    int end = string.lastIndexOf("<");
    string = string.substring(start + 1, end);
    return string;
  }

  /**
   * Prints count and replace on small samples: 2, 2, then "<<1<", "<<1" and "<1<".
   */
  public static void main(String[] args) {
    System.out.println(count("\"==\"", "\""));
    System.out.println(count("\"==\"rte", "\""));
    System.out.println(replace("<<><", ">", "1"));
    System.out.println(replace("<<><", "><", "1"));
    System.out.println(replace("<<><", "<>", "1"));
  }

}
