/*
 * Loads images named in a ResourceBundle and caches them scaled to a requested size. A name maps
 * to the bundle key nameImage, whose value is appended to imagePrefix and loaded through the
 * system class loader. Each result is stored under name plus heightxwidth, so later requests for
 * the same size reuse it. A load or scaling failure stores a shared broken-image placeholder under
 * that key.
 */
package nl.quarara.gaf;

import java.awt.Image;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ImageIconAdmin {
   /**
    * Cache keyed by name+height+"x"+width, e.g. open18x-1 for the defaults.
    */
   private Hashtable imageIcons = new Hashtable();

   private boolean init = true;
   private ClassLoader classLoader;
   private String imagePrefix = "images/";
   private static final String imageSufix = "Image";
   private int     defaultHeight = 18;
   /**
    * A negative width passed to getScaledInstance keeps the aspect ratio, so by default icons are
    * 18 pixels high with width derived from the image.
    */
   private int     defaultWidth = -1;
   private String defaultSuffix = defaultHeight+"x"+defaultWidth;
   private ResourceBundle resources;

   /**
    * Each setting falls back to its field default when the bundle value is missing, empty,
    * non-numeric or 0.
    */
   public ImageIconAdmin(ResourceBundle resourceBundle){
      classLoader = this.getClass().getClassLoader();
      resources = resourceBundle;


      String iPrefix;
      if (!(iPrefix = getResourceString("imagePackage")).equals("")) {
         imagePrefix = iPrefix;
      }else{
         System.out.println("Could not find path to imagePackage, use default: "+imagePrefix+"\nIf you use diferent directory you should define value \"imagePackage=\" in your resourceBundle");
      }

      int dWidth = 0;
      if ((dWidth = getResourceInt("defaultImageIconWidth")) != 0){
         defaultWidth = dWidth;
      }else{
         System.out.println("Could not find default ImageIcon Width, use default: "+defaultWidth+"\nIf you want to use diferent default ImageIconHeight you should define value \"defaultImageIconWidth=\" in your resourceBundle");
      }

      int dHeight = 0;
      if ((dHeight = getResourceInt("defaultImageIconHeight")) != 0){
         defaultHeight = dHeight;
      }else{
         System.out.println("Could not find default ImageIcon Height, use default: "+defaultHeight+"\nIf you want to use diferent default ImageIcon Height you should define value \"defaultImageIconHeight=\" in your resourceBundle");
      }
   }
   private void addImageIcon(String name) 						{ addImageIcon(name,defaultHeight,defaultWidth,Image.SCALE_FAST); }
   public Icon getIcon(String name) 						{ return getIcon(name,defaultHeight,defaultWidth); }
   public Image getImage(String name) 						{ return getImage(name,defaultHeight,defaultWidth); }
   public Icon getIcon(String name, int height, int width)	{ return getImageIcon(name,height,width); }
   public Image getImage(String name, int height, int width){ return getImageIcon(name,height,width).getImage(); }
   /**
    * Loads on first request only. A failed load caches the placeholder, so that load is not
    * retried for the key.
    */
   public ImageIcon getImageIcon(String name, int height, int width) {
      String key = new String(name+height+"x"+width);
      if (!imageIcons.containsKey(key)){
         int scaling = Image.SCALE_SMOOTH;
         // The default size uses SCALE_FAST; any other size is scaled with SCALE_SMOOTH.
         if ((height == defaultHeight) && (width == defaultWidth)) {
            scaling = Image.SCALE_FAST;
         }
         addImageIcon(name,height,width,scaling);
	   }
      ImageIcon ii = (ImageIcon)imageIcons.get(key);
      // Falls back to an empty ImageIcon if nothing usable is cached.
      if (ii == null) ii = new ImageIcon();
      return ii;
   }
   private void addImageIcon(String name, int height, int width, int scalingType){
	   String source = null;
	   try{
		   // A missing nameImage key throws MissingResourceException, which the catch below turns
		   // into the placeholder.
		   source = resources.getString(name+imageSufix);
		   ImageIcon image = new ImageIcon(ClassLoader.getSystemResource(imagePrefix+source));
		   image = new ImageIcon(image.getImage().getScaledInstance(width, height, scalingType));
		   imageIcons.put(new String(name+height+"x"+width),image);
	   }catch(Exception e) {
		   System.out.println("Problem with creating image/icon: name=->"+name+"<-  source="+source+"   problem="+e);
		   imageIcons.put(new String(name+height+"x"+width),getBrokenImage());
	   }
   }


   private int getResourceInt(String key) {
      int iValue = 0;
      String sValue;
      if (!(sValue = getResourceString(key)).equals("")) {
         try{
            iValue = Integer.parseInt(sValue);
         }catch (Exception e){
            System.out.println("Could not convert to int: key="+key+" - value="+sValue);
         }
      }
      return iValue;
   }
   private String getResourceString(String key) {
      String value = "";
      try {
         value = resources.getString(key).trim();
      }catch(MissingResourceException e) {
         System.out.println("Could not find key="+key+" in resourceBundel");
      }
      return value;
   }
   static ImageIcon brokenImage  = null;
   /**
    * Static, so the placeholder is loaded once and shared by all instances, scaled to the default
    * size of the first instance that needs it.
    */
   private ImageIcon getBrokenImage() {
	   if (brokenImage == null) {
		   try{
		      brokenImage = new ImageIcon(ClassLoader.getSystemResource("nl/quarara/gaf/images/broken-image.gif"));
		      brokenImage = new ImageIcon(brokenImage.getImage().getScaledInstance(defaultWidth, defaultHeight, Image.SCALE_FAST));
		   }catch(RuntimeException e) {
			   e.printStackTrace();
			   System.out.println("Problem finding: nl/quarara/gaf/images/broken-image.gif");
		   }
	   }
	   return brokenImage;
   }
}
