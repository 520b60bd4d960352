package nl.quarara.smartdoc.windowhelp;

import java.net.URL;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.ImageView;

/**
 * Image view for help pages. The pages are set as text without a document base, so the src of an
 * img is looked up as a class-loader resource; a src that is no resource falls back to the stock
 * resolution.
 */
public class CustomImageView extends ImageView
{
  public CustomImageView(Element elem) {
    super(elem);
  }

  public URL getImageURL() {
    String src=(String)getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
    URL url=null;
    if (src!=null) url=CustomImageView.class.getClassLoader().getResource(src);
    return url!=null ? url : super.getImageURL();
  }
}
