/*
 * Maps element names to icon resources taken from a definition, then loads, scales and caches the
 * icons. The constructor records each definition element's icon attribute. The getIcon method adds
 * names it lacks, and getImageIcon loads each name and size once into a cache shared by all
 * instances.
 */
package nl.quarara.xmleditor;

import java.awt.Image;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import nl.quarara.jeelog.Log;
import nl.quarara.xdom.Element;
import nl.quarara.xmldefinition.Definition;

import org.w3c.dom.NodeList;

/**
 * Helper class for loading icons defined by an xmldefinition.
 *
 */
public class IconMap
{
  /**
   * Static and keyed only by name and size, so all instances share one entry per name and size; it
   * holds an ImageIcon, or "" after a failed load.
   */
  private static Hashtable imageIcons = new Hashtable();
  private static boolean init = true;
  private static java.lang.ClassLoader classLoader;
  private String imagePrefix = null;
  private String imageSufix = null;
  private final static int defaultHeight = 18;
  private final static int defaultWidth = -1;
  private final static String defaultSuffix = "18x-1";
  /**
   * Per instance: element name to icon resource path, plus "applicationimage" for the application
   * image.
   */
  private Hashtable resources;
  private Definition definition;
  
  /**
   * Collects the icon resource of every definition element and the
   * application image.
   */
  public IconMap(Definition definition)
  {
    this.definition = definition;
    resources = new Hashtable();
    NodeList definitionElements = definition.getDefinitionElements();
    for (int x = 0; x <definitionElements.getLength(); x++)
    {
      Element elm = (Element) definitionElements.item(x);
      resources.put(elm.getAttribute("name"), elm.getAttribute("icon"));
    }
    resources.put("applicationimage", definition.getAppImage());
    this.imagePrefix = definition.getImagePackage();
  }

  public Icon getIcon(nl.quarara.xdom.Element element)
  {
    // The entry is stored under the definition's name attribute, while the lookup below uses the
    // node name.
    if (!resources.containsKey(element.getNodeName()))
    {
      Element elm = definition.getDefinitionElement(element);
      // An element the definition does not describe gets no icon.
      if (elm == null) return null;
      resources.put(elm.getAttribute("name"), elm.getAttribute("icon"));
    }
    return getIcon(element.getNodeName(), defaultHeight, defaultWidth);
  }
  
  public Icon getIcon(String name)
  { return getIcon(name, defaultHeight, defaultWidth); }

  public Icon getIcon(String name, int height, int width)
  { return getImageIcon(name, height, width); }

  public ImageIcon getImageIcon(String name, int height, int width)
  {
    String key = createKey(name, height, width);
    if (!imageIcons.containsKey(key))
    {
      int scaling = Image.SCALE_SMOOTH;
      // The default size, 18 high and -1 wide, scales fast; every other size scales smooth.
      if (height == defaultHeight && width == defaultWidth)
      {
        scaling = Image.SCALE_FAST;
      }
      addImageIcon(name, height, width, scaling);
    }

    ImageIcon imageIcon = null;
    Object icon = imageIcons.get(key);
    if (icon instanceof ImageIcon)
      imageIcon = (ImageIcon)icon;

    return imageIcon;
  }



  public void addImageIcon(String name, int height, int width, int scaling_Type)
  {
    String source = null;
    String key = createKey(name, height, width);
    try
    {
      ImageIcon im;

      if (imageSufix != null)
        name = name + imageSufix;

      source = (String) resources.get(name);
      if (imagePrefix != null)
      {
        source = imagePrefix + source;
      }
      // The path gets the image package prefix when set and is resolved through the system class
      // loader.
      im = new ImageIcon( ClassLoader.getSystemResource(source) );
      // A negative dimension keeps the aspect ratio, so width -1 scales by height alone.
      im = new ImageIcon(im.getImage().getScaledInstance(width, height, scaling_Type));
      imageIcons.put(key, im);
    }
    catch (Exception e)
    {
      Log.error("Problem with creating image/icon ->" + name + "<-  [source="+source+"]   problem="+e);
      Log.debug("imagePrefix="+imagePrefix);
      imageIcons.put(key,"");
    }
  }

  private String createKey(String name, int height, int width)
  {
    // For example "folder", 18 and -1 give "folder18x-1".
    return new String(name + height + "x" + width);
  }

}
