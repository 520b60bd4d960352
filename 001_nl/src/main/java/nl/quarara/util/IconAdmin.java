package nl.quarara.util;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import nl.quarara.jeelog.Log;

/**
 * Icons are cached per instance, keyed by name and size.
 */
public class IconAdmin {
  private Hashtable imageIcons = new Hashtable();
  private static boolean init = true;
  private static ClassLoader classLoader;

  private String imagePrefix = null;
  private String imageSufix = null;
  private static final int defaultHeight = 18;
  private static final int defaultWidth = -1;
  private static final String defaultSuffix = defaultHeight + "x" + defaultWidth;
  private Hashtable resources;

  /**
   * This constructor creates a IconAdmin using a prefix, a suffix and a Java resourceBunlde.
   *
   * @param _imagePrefix
   * @param _imageSufix
   * @param resourceBundle
   */
  public IconAdmin(String _imagePrefix, String _imageSufix, ResourceBundle resourceBundle) {
    this.imagePrefix = _imagePrefix;
    this.imageSufix = _imageSufix;

    this.resources = new Hashtable();

    // Every bundle entry is copied once, so later lookups never touch the bundle.
    Enumeration keys = resourceBundle.getKeys();
    while (keys.hasMoreElements()){
      String key = (String)keys.nextElement();
      resources.put(key, resourceBundle.getString(key));
    }
  }

  /**
   * This constructor creates a IconAdmin using a prefix and a Propertyfile.
   *
   * @param _imagePrefix
   * @param properties
   */
  public IconAdmin(String _imagePrefix, Properties properties) {
    this.imagePrefix = _imagePrefix;
    this.resources = new Hashtable();

    Enumeration enumeration = properties.keys();
    while (enumeration.hasMoreElements()){
      // The cast requires String keys; any other key type throws ClassCastException.
      String key = (String)enumeration.nextElement();
      resources.put(key, properties.getProperty(key));
    }
  }

  /**
   * This constructor creates a IconAdmin using a prefix and a Hashtable.
   *
   * @param _imagePrefix
   * @param hashtable
   */
  public IconAdmin(String _imagePrefix, Hashtable hashtable) {
    this.imagePrefix = _imagePrefix;
    // The table is kept by reference, so the caller's later changes are seen by lookups.
    this.resources = hashtable;
  }

  /**
   * @param name
   *            Name of image to add.
   */
  public void addImageIcon(String name) {
    addImageIcon(name, defaultHeight, defaultWidth, Image.SCALE_FAST);
  }

  /**
   * @param name
   *            Returns the icon with the name specified.
   * @return javax.swing.Icon
   */
  public Icon getIcon(String name) {
    return getIcon(name, defaultHeight, defaultWidth);
  }
  public Image getImage(String name) {
    return getImage(name, defaultHeight, defaultWidth);
  }

  /**
   * @param name
   *            Name of image to get.
   * @param height
   *            -1 unchanged
   * @param width
   *            -1 unchanged
   * @return Returns the icon with the name specified and the size specified.
   */
  public Icon getIcon(String name, int height, int width) {
    return getImageIcon(name, height, width);
  }
  public Image getImage(String name, int height, int width) {
    // When loading failed, getImageIcon returns null and this returns null as well.
    ImageIcon imageIcon = getImageIcon(name, height, width);
    return imageIcon == null ? null : imageIcon.getImage();
  }

  /**
   * @param name
   *            Name of image to get.
   * @param height
   *            -1 unchanged
   * @param width
   *            -1 unchanged
   * @return Returns the icon with the name specified and the size specified.
   */
  public ImageIcon getImageIcon(String name, int height, int width) {
    // For example, "open", 18 and -1 give the key "open18x-1".
    String key = createKey(name, height, width);
    if (!imageIcons.containsKey(key)) {
      int scaling = Image.SCALE_SMOOTH;
      // Only the default size uses fast scaling; every other size is scaled smoothly.
      if ((height == defaultHeight) && (width == defaultWidth))
        scaling = Image.SCALE_FAST;
      addImageIcon(name, height, width, scaling);
    }
    ImageIcon imageIcon = null;
    Object icon = imageIcons.get(key);
    // A failed load is cached as the empty string, so it yields null here and is never retried.
    if (icon instanceof ImageIcon)
      imageIcon = (ImageIcon) icon;
    return imageIcon;
  }

  /**
   * @param name
   *            Name of image to add.
   * @param height
   *            -1 unchanged
   * @param width
   *            -1 unchanged
   * @param scaling_Type
   *            Specifies specific scaling image algorithm<BR>
   *            (Image.SCALE_SMOOTH, Image.SCALE_DEFAULT, Image.SCALE_REPLICATE,
   *            Image.SCALE_FAST, Image.SCALE_AREA_AVERAGING)
   */
  public void addImageIcon(String name, int height, int width, int scaling_Type) {
    String source = null;
    String key = createKey(name, height, width);
    try {
      if (imageSufix != null)
        name = name + imageSufix;
      source = (String)resources.get(name);
      if (imagePrefix!=null)
        source = imagePrefix+source;
      // The path is resolved through the system class loader, not the loader of the calling class.
      ImageIcon image = new ImageIcon(ClassLoader.getSystemResource(source));
      // getScaledInstance takes width first. A value of -1 keeps the aspect ratio for that
      // dimension.
      image = new ImageIcon(image.getImage().getScaledInstance(width, height,
          scaling_Type));
      imageIcons.put(key, image);
    } catch (Exception e) {
      Log.error("Problem with creating image/icon ->" + name
          + "<- " + " [source=" + source + "]" + "   problem=" + e);
      Log.debug("imagePrefix="+imagePrefix);
      // This placeholder marks the failure for this key.
      imageIcons.put(key, "");
    }
  }

  /**
   * @return String Combination of parameters
   * @param name
   * @param height
   * @param width
   */
  private String createKey(String name, int height, int width) {
    return new String(name + height + "x" + width);
  }

}
