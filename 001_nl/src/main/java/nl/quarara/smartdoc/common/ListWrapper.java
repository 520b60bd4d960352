/*
 * Supplies static helpers shared by the wrapper subclasses. They append element and text nodes
 * created by the target node's own document, and count, replace and collapse whitespace in plain
 * strings.
 */
package nl.quarara.smartdoc.common;

import org.w3c.dom.Node;

public abstract class ListWrapper
{
  protected static void appendValueElement(Node node, String nodename, String value) {
    node.appendChild(node.getOwnerDocument().createElement(nodename))
    .appendChild(node.getOwnerDocument().createTextNode(value));

  }

  protected static void appendEmptyElement(Node node, String nodename) {
    node.appendChild(node.getOwnerDocument().createElement(nodename));

  }

  protected static void appendText(Node node, String text) {
    node.appendChild(node.getOwnerDocument().createTextNode(text));
  }

  protected static void appendBlanc(Node node) {
    node.appendChild(node.getOwnerDocument().createTextNode(" "));
  }

  protected static int count(String txt, String token) {
    int counter = 0;
    int pointer = 0;
    // The search resumes one past each match, so overlapping hits count: count("aaa", "aa") is 2.
    while (pointer < txt.length() && (pointer = txt.indexOf(token, pointer)) > -1) {
      pointer++;
      counter++;
    }
    return counter;
  }

  /**
   * Replaces non-overlapping matches left to right, and returns the same text when it is null or
   * lacks oldValue. For example, replace("<<><", "><", "1") gives "<<1".
   */
  protected static String replace(String text, String oldValue, String newValue) {
    if ((text == null) || (text.indexOf(oldValue) < 0)) {
      return text;
    } else {
      StringBuffer buffer = new StringBuffer();
      int index = 0;
      int pointer = 0;
      while (pointer < text.length()) {
        index = text.indexOf(oldValue, pointer);
        if (index < 0) {
          buffer.append(text.substring(pointer));
          return buffer.toString();
        } else {
          buffer.append(text.substring(pointer, index));
          buffer.append(newValue);
        }
        pointer = index + oldValue.length();
      }
      return buffer.toString();
    }
  }

  protected static String colapseWhiteSpace(String txt) {
    StringBuffer buffer = new StringBuffer();
    // Starting as if whitespace had just been seen drops leading whitespace. Each later run
    // becomes one space, but whitespace in the last two positions adds none.
    boolean prevWasWhiteSpace = true;
    char c;
    int length = txt.length();
    for (int x = 0; x < length; x++) {
      c = txt.charAt(x);
      if (Character.isWhitespace(c)) {
        if (!prevWasWhiteSpace && x < length - 2) {
          buffer.append(' ');
          prevWasWhiteSpace = true;
        }
      } else {
        buffer.append(c);
        prevWasWhiteSpace = false;
      }
    }
    return buffer.toString();
  }

}
