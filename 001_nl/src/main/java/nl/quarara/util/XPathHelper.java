/*
 * Thin wrappers over XPathAPI that evaluate an expression against a context node. Each one logs an
 * expression error and returns a fallback value (false, "", an empty array or null) instead of
 * throwing.
 */
package nl.quarara.util;

import nl.quarara.jeelog.Log;

import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPathHelper
{

  public static boolean test(Node node, String xpath)
  {

    try
    {
      XObject x = XPathAPI.eval(node, xpath);
      // Uses XPath boolean conversion: a non-empty node-set, a non-empty string, or a number that
      // is neither zero nor NaN gives true.
      return x.bool();
    }
    catch (Exception e)
    {
      Log
          .error("XPath expression '" + xpath + "' contains error: " +
              e.getMessage());
      return false;
    }
  }


  public static String getString(Node node, String xpath)
  {
    try
    {
      Node n = XPathAPI.selectSingleNode(node, xpath);
      // Returns the node value of the first match. For a text or attribute node this is its text,
      // but for an element node DOM returns null. If nothing matches, the result is "".
      return n == null ? "" : n.getNodeValue();
    }
    catch (Exception e)
    {
      Log.error("XPath location path '" + xpath +
          "' contains error: " + e.getMessage());
      return "";
    }
  }


  public static String[] getStringArray(Node node, String xpath)
  {
    try
    {
      NodeList nodes = XPathAPI.selectNodeList(node, xpath);
      // One entry per selected node, in document order. Each entry follows the same node-value
      // rule as getString.
      String[] results = new String[nodes.getLength()];
      for (int x = 0; x < nodes.getLength(); x++)
      {
        results[x] = nodes.item(x) == null ? "" : nodes.item(x).getNodeValue();
      }
      return results;
    }
    catch (Exception e)
    {
      Log.error("XPath location path '" + xpath +
          "' contains error: " + e.getMessage());
      return new String[0];
    }
  }


  public static Node getNode(Node node, String xpath)
  {
    try
    {
      // Returns null both when nothing matches and on an expression error.
      return XPathAPI.selectSingleNode(node, xpath);
    }
    catch (Exception e)
    {
      Log.error("XPath location path '" + xpath +
          "' contains error: " + e.getMessage());
      return null;
    }
  }


  public static NodeList getNodeList(Node node, String xpath)
  {
    try
    {
      // On error this returns null, unlike getStringArray, which returns an empty array.
      return XPathAPI.selectNodeList(node, xpath);
    }
    catch (Exception e)
    {
      Log.error("XPath location path '" + xpath +
          "' contains error: " + e.getMessage());
      return null;
    }
  }
}
