/*
 * Renders button images as GIF. Each GET takes a style from an XML file, draws that style's
 * background image rotated onto a new ARGB canvas, writes the label on it and encodes the canvas
 * into the response. init parses the XML, and doGet parses it again whenever the file's
 * modification time changes. doGet leaves the background rotation, its size and the canvas in
 * instance fields that doPlaceText reads, so doPlaceText only works after doGet has set them for
 * the same request.
 */
package nl.quarara.util.buttongenerator;

import Acme.JPM.Encoders.GifEncoder;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * SingleThreadModel makes the container give each instance one request at a time, and the
 * per-request fields shared by doGet and doPlaceText depend on that.
 */
public class ButtonGeneratorServlet extends HttpServlet implements SingleThreadModel {
		
	/**
	 * Hidden AWT frame used as MediaTracker's component and as the image observer; init gives it a
	 * native peer.
	 */
	Frame frame = null;
	Graphics2D g = null;
	/**
	 * Canvas of the current request, replaced for each rendered button; at rotation 90 or 270 its
	 * width is the background's height and its height is the background's width.
	 */
	BufferedImage offscreen;
	String resourcePath = null;	
	String buttonstylesxml = null;
	String backgroundimagerotation = null;
	private ButtonStyles buttonStyles = null;
	private int width_offscreen = 0;
	private int height_offscreen = 0;
	/**
	 * Background size before rotation; on a 90 or 270 canvas the horizontal extent is
	 * height_backgroundimage.
	 */
	private int width_backgroundimage = 0;
	private int height_backgroundimage = 0;
	/**
	 * Modification time at the last successful parse; it stays 0 until a parse succeeds, so doGet
	 * parses again once the file reports a nonzero time.
	 */
	private long xmlfileLastModified = 0;
	
	private static final boolean DEBUG = false;

	/**
	 * Basic lifecycle methods
	 */

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		frame = new Frame();
		frame.addNotify();
		resourcePath = config.getInitParameter("resourcepath");
		buttonstylesxml = config.getInitParameter("buttonstylesxml");
		// Without resourcepath the method prints a sample configuration and returns, so nothing is
		// parsed and buttonStyles stays null.
		if (resourcePath == null) {
			System.out.println("The servlet has to be started with the right parameter");
			System.out.println("<servlet>");
			System.out.println("  <servlet-name>ButtonGenerator</servlet-name>");
			System.out.println("  <servlet-class>nl.quarara.util.buttongenerator.ButtonGeneratorServlet</servlet-class>");
			System.out.println("  <init-param>");
			System.out.println("    <param-name>resourcepath</param-name>");
			System.out.println("    <param-value>file:///fullpath-to-resources</param-value>");
			System.out.println("  </init-param>");
			System.out.println("  <init-param>");
			System.out.println("    <param-name>buttonstylesxml</param-name>");
			System.out.println("    <param-value>fullpath-to-xmlfile</param-value>");
			System.out.println("  </init-param>");			
			System.out.println("</servlet>");
			return;
		}
		// A parse failure is only printed, which leaves buttonStyles and the timestamp as they
		// were.
		try {
			File xmlfile = new File(buttonstylesxml);
			ButtonStylesDOMParser buttonStylesParser = new ButtonStylesDOMParser();
			ButtonStylesDocument buttonStylesDocument = buttonStylesParser.createButtonStylesDocument(buttonstylesxml);
			this.buttonStyles = buttonStylesDocument.getButtonStyles();
			xmlfileLastModified = xmlfile.lastModified();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serves one button: reloads the styles if the XML changed, resolves the style parameter,
	 * builds the rotated background canvas, has doPlaceText draw the label and streams the GIF.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse res) throws ServletException, IOException {
		ServletOutputStream out = res.getOutputStream();
		try {
			File xmlfile = new File(buttonstylesxml);
			// Any change in modification time triggers a reparse, not only a newer time; on a
			// parse error the old styles and timestamp remain, so the next request tries again.
			if (xmlfile.lastModified() != xmlfileLastModified) {
				ButtonStylesDOMParser buttonStylesParser = new ButtonStylesDOMParser();
				ButtonStylesDocument buttonStylesDocument = buttonStylesParser.createButtonStylesDocument(buttonstylesxml);
				this.buttonStyles = buttonStylesDocument.getButtonStyles();
				xmlfileLastModified = xmlfile.lastModified();
			}
		} catch (Exception e) {
				e.printStackTrace(System.err);
		}	
		try {
			
			String label = request.getParameter("label");
			
			String selectedbuttonstyleParameter = request.getParameter("style");
			if (selectedbuttonstyleParameter == null) {
				selectedbuttonstyleParameter = "default";
			}
			ButtonStyle selectedbuttonstyle = this.buttonStyles.getButtonStyle(selectedbuttonstyleParameter);
			// For an unknown style a message goes to standard output only; no content type is set
			// and nothing is written, so the response body is empty.
			if (selectedbuttonstyle == null) {
				System.out.println("----- ButtonGeneratorServletError -----");
				if (request.getParameter("style") == null) {
					System.out.println("No style parameter given and the default style (default) cannot be applied due to no matching style defined in xml");
				} else {
					System.out.println(request.getParameter("style") + " - style cannot be applied due to no matching style defined in xml");
				}
				System.out.println("----- End ButtonGeneratorServletError -----");
			} else {
				ButtonStyleBackgroundImage selectedbuttonstylebackgroundimage = selectedbuttonstyle.getButtonStyleBackgroundImage();
				// Kept in a field because doPlaceText chooses its layout branch from it.
				this.backgroundimagerotation = selectedbuttonstylebackgroundimage.getRotation();
				URL sourceURL = new URL(this.resourcePath + selectedbuttonstylebackgroundimage.getSRC());
				MediaTracker mt = new MediaTracker(frame);
				Image backgroundimage = Toolkit.getDefaultToolkit().getImage(sourceURL);
				mt.addImage(backgroundimage, 0);
				// waitForAll blocks until loading ends, so getWidth and getHeight below return
				// real sizes rather than -1; an interrupt becomes a ServletException.
				try { mt.waitForAll(); } catch (InterruptedException ic) {	throw new ServletException(ic.getMessage()); }
				this.width_backgroundimage = backgroundimage.getWidth(frame);
				this.height_backgroundimage = backgroundimage.getHeight(frame);
				// Setup canvas on which to draw
				if (selectedbuttonstylebackgroundimage.getRotation().equals("90") |  selectedbuttonstylebackgroundimage.getRotation().equals("270")) {
					this.offscreen = new BufferedImage(this.height_backgroundimage, this.width_backgroundimage, BufferedImage.TYPE_INT_ARGB);
				} else {
					this.offscreen = new BufferedImage(this.width_backgroundimage, this.height_backgroundimage,BufferedImage.TYPE_INT_ARGB);
				}
				Graphics2D g = offscreen.createGraphics();
				// rotate(PI/2) is a clockwise quarter turn on screen, since y points down; drawing
				// at (0, -h) maps image point (x, y) to (h - y, x), which fills the h-by-w canvas.
				if (selectedbuttonstylebackgroundimage.getRotation().equals("270")) {
					g.rotate(Math.PI/2);
					g.drawImage(backgroundimage,0, -this.height_backgroundimage, null);
				}else if (selectedbuttonstylebackgroundimage.getRotation().equals("180")) {
					g.rotate(Math.PI);
					g.drawImage(backgroundimage, -this.width_backgroundimage, -this.height_backgroundimage, null);
				}else if (selectedbuttonstylebackgroundimage.getRotation().equals("90")) {
					// A counterclockwise quarter turn: drawing at (-w, 0) maps (x, y) to (y, w -
					// x), which also fills the h-by-w canvas.
					g.rotate(((double)3 / (double)2) * Math.PI);
					g.drawImage(backgroundimage, -this.width_backgroundimage, 0, null);
				} else {
					g.drawImage(backgroundimage, 0, 0, null);
				}
				// Only the text entry with id "default" is drawn.
				ButtonStyleText selectedbuttonstyletext = selectedbuttonstyle.getButtonStyleText("default");
				// place text
				this.doPlaceText(label, selectedbuttonstyletext);
				res.setContentType("image/gif");
				GifEncoder encoder = new GifEncoder(offscreen, out);
				encoder.setColorModel(this.offscreen.getColorModel());
				encoder.encode();
			}
		} finally {			
			if (g != null) {
				g.dispose();
			}
		}
	}
	
	/**
	 * Finds the baseline start point of the label from the axis types, the measured label and the
	 * canvas shape, then adds the configured pixel offsets. It then translates to that point,
	 * rotates and draws. Each branch pairs a text rotation with a background rotation, because on
	 * a 90 or 270 background the canvas width is height_backgroundimage.
	 */
	private void doPlaceText(String label, ButtonStyleText selectedbuttonstyletext)  {
		ButtonStyleFont selectedbuttonstylefont = selectedbuttonstyletext.getButtonStyleFont("default");
		Graphics2D g_text = offscreen.createGraphics();
		g_text.setColor(selectedbuttonstyletext.getColor());
		if (selectedbuttonstyletext.getAntiAliasing()) {
			g_text.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		} else {
			g_text.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		}
	    g_text.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g_text.setFont(selectedbuttonstylefont.getFont());
		FontMetrics metrics = g_text.getFontMetrics();
		String textrotation = selectedbuttonstyletext.getRotation();
		int width_label = metrics.stringWidth(label);
		// The ascent stands for the label height instead of the full height, so centering uses
		// only the part above the baseline.
		int height_label = metrics.getAscent();

		int x_translation = 0;
		int y_translation = 0;
		String x_axis_position = selectedbuttonstyletext.getXAxisType();
		String y_axis_position = selectedbuttonstyletext.getYAxisType();
		// | binds tighter than &&, so this reads as text 270 with background 90 or 270. Text at
		// 270 runs downward with its glyph tops facing right, so the x-axis settings shift it
		// vertically and the y-axis settings shift it horizontally.
		if (textrotation.equals("270") && this.backgroundimagerotation.equals("90") | this.backgroundimagerotation.equals("270")) {
			//	first let the y-axis be controlling		
			if (x_axis_position.equals("center")) {
				// Centered text starts half its width above the middle; fromright ends it at the
				// bottom edge, and any other type starts it at the top.
				y_translation = this.width_backgroundimage/2 - width_label/2;
			} else if (x_axis_position.equals("fromright")) {
				y_translation = this.width_backgroundimage - width_label;	
			}
			//	then let the x-axis be controlling
			if (y_axis_position.equals("center")) {
				// This is half the canvas width minus half the ascent, which centers the glyphs
				// that extend rightward from the baseline; fromtop puts their tops on the right
				// edge.
				x_translation = this.height_backgroundimage - (this.height_backgroundimage/2 + height_label/2);		
			} else if (y_axis_position.equals("fromtop")) {
				x_translation = this.height_backgroundimage - height_label;	
			}
			//	take the value's from the x-axis to translate on the y-axis and vice versa
			x_translation = x_translation + selectedbuttonstyletext.getYAxisInteger().intValue();
			y_translation = y_translation + selectedbuttonstyletext.getXAxisInteger().intValue();			
		} else if (textrotation.equals("270") && this.backgroundimagerotation.equals("0") | this.backgroundimagerotation.equals("180")) {
			//	first let the y-axis be controlling		
			if (x_axis_position.equals("center")) {
				y_translation = this.height_backgroundimage/2 - width_label/2;
			} else if (x_axis_position.equals("fromright")) {
				y_translation = this.height_backgroundimage	- width_label;	
			}
			//	then let the x-axis be controlling			
			if (y_axis_position.equals("center")) {
				x_translation = this.width_backgroundimage - (this.width_backgroundimage/2 + height_label/2);		
			} else if (y_axis_position.equals("fromtop")) {
				x_translation = this.width_backgroundimage - height_label;	
			}
			//	take the value's from the x-axis to translate on the y-axis and vice versa
			x_translation = x_translation + selectedbuttonstyletext.getYAxisInteger().intValue();
			y_translation = y_translation + selectedbuttonstyletext.getXAxisInteger().intValue();
		} else if (textrotation.equals("90") && this.backgroundimagerotation.equals("0") | this.backgroundimagerotation.equals("180")) {
			//	first let the y-axis be controlling		
			if (x_axis_position.equals("center")) {
				// Text at 90 runs upward with glyph tops facing left, so a centered start is half
				// the label width below the middle; fromright ends it at the top and fromleft
				// starts it at the bottom.
				y_translation = this.height_backgroundimage - (this.height_backgroundimage/2 - width_label/2);
			} else if (x_axis_position.equals("fromright")) {
				y_translation = width_label	;	
			} else if (x_axis_position.equals("fromleft")) {
				y_translation = this.height_backgroundimage;
			}
			//	then let the x-axis be controlling			
			if (y_axis_position.equals("center")) {
				// Glyphs extend leftward here, so centering adds half the ascent; frombottom puts
				// the baseline on the right edge, and fromtop puts it one ascent from the left.
				x_translation = this.width_backgroundimage/2 + height_label/2;		
			} else if (y_axis_position.equals("frombottom")) {
				x_translation = this.width_backgroundimage;
			} else if (y_axis_position.equals("fromtop")) {
				x_translation = height_label;
			}
			//		take the value's from the x-axis to translate on the y-axis and vice versa
			//		the negative sign has to do with the rotation of the text
			x_translation = x_translation - selectedbuttonstyletext.getYAxisInteger().intValue();
			y_translation = y_translation - selectedbuttonstyletext.getXAxisInteger().intValue();			
		} else if (textrotation.equals("90") && this.backgroundimagerotation.equals("90") | this.backgroundimagerotation.equals("270")) {
			//	first let the y-axis be controlling		
			if (x_axis_position.equals("center")) {
				y_translation = this.width_backgroundimage - (this.width_backgroundimage/2 - width_label/2);
			} else if (x_axis_position.equals("fromleft")) {
				y_translation = this.width_backgroundimage;	
			} else if (x_axis_position.equals("fromright")) {
				y_translation = width_label	;
			}
			//	then let the x-axis be controlling			
			if (y_axis_position.equals("center")) {
				x_translation = this.height_backgroundimage/2 + height_label/2;		
			} else if (y_axis_position.equals("frombottom")) {
				x_translation = this.height_backgroundimage;	
			} else if (y_axis_position.equals("fromtop")) {
				x_translation = height_label;
			}
			//		take the value's from the x-axis to translate on the y-axis and vice versa
			//		the negative sign has to do with the rotation of the text
			x_translation = x_translation - selectedbuttonstyletext.getYAxisInteger().intValue();
			y_translation = y_translation - selectedbuttonstyletext.getXAxisInteger().intValue();
		} else if (textrotation.equals("180") && this.backgroundimagerotation.equals("0") | this.backgroundimagerotation.equals("180")) {
			//	first let the x-axis be controlling		
			if (x_axis_position.equals("center")) {
				// Text at 180 reads right to left and upside down, so a centered start is half the
				// label width right of the middle; fromright places it so the text ends at the
				// left edge.
				x_translation = this.width_backgroundimage/2 + width_label/2;
			} else if (x_axis_position.equals("fromright")) {
				x_translation = width_label;	
			} else if (x_axis_position.equals("fromleft")) {
				x_translation = this.width_backgroundimage;
			}
			//	then let the y-axis be controlling			
			if (y_axis_position.equals("center")) {
				// Upside-down glyphs hang below the baseline, so centering subtracts half the
				// ascent and fromtop lets them reach the bottom edge; other types keep the
				// baseline at the top.
				y_translation = this.height_backgroundimage/2 - height_label/2;		
			} else if (y_axis_position.equals("fromtop")) {
				y_translation = this.height_backgroundimage - height_label;	
			}
			//		the negative sign has to do with the 180 degrees rotation of the text
			x_translation = x_translation - selectedbuttonstyletext.getXAxisInteger().intValue();
			y_translation = y_translation + selectedbuttonstyletext.getYAxisInteger().intValue();
		} else if (textrotation.equals("180") && this.backgroundimagerotation.equals("90") | this.backgroundimagerotation.equals("270")) {
			//	first let the x-axis be controlling		
			if (x_axis_position.equals("center")) {
				x_translation = this.height_backgroundimage/2 + width_label/2;
			} else if (x_axis_position.equals("fromright")) {
				x_translation = width_label;	
			} else if (x_axis_position.equals("fromleft")) {
				x_translation = this.height_backgroundimage;
			}
			//	then let the y-axis be controlling			
			if (y_axis_position.equals("center")) {
				y_translation = this.width_backgroundimage/2 - height_label/2;		
			} else if (y_axis_position.equals("fromtop")) {
				y_translation = this.width_backgroundimage - height_label;	
			}
			//		the negative sign has to do with the 180 degrees rotation of the text
			x_translation = x_translation - selectedbuttonstyletext.getXAxisInteger().intValue();
			// the positive sign has to do with the 90 degrees rotation of the background
			y_translation = y_translation + selectedbuttonstyletext.getYAxisInteger().intValue();		
		} else if (textrotation.equals("0") && this.backgroundimagerotation.equals("0") | this.backgroundimagerotation.equals("180")) {
			if (x_axis_position.equals("center")) {
				// Example with a 120x30 background, a 60-pixel label and ascent 12: centering
				// gives x = 60 - 30 = 30, fromright gives 60, and other types leave 0.
				x_translation = (this.width_backgroundimage)/2 - width_label/2;
			} else if (x_axis_position.equals("fromright")) {
				x_translation = this.width_backgroundimage - width_label;
			}
			//	then let the y-axis be controlling			
			if (y_axis_position.equals("center")) {
				// Centering puts the baseline half an ascent below the middle, 15 + 6 = 21 in the
				// example, so the glyphs span 9 to 21.
				y_translation = this.height_backgroundimage/2 + height_label/2;		
			} else if (y_axis_position.equals("frombottom")) {
				y_translation = this.height_backgroundimage;
			} else if (y_axis_position.equals("fromtop")) {
				y_translation = height_label;
			}
			x_translation = x_translation + selectedbuttonstyletext.getXAxisInteger().intValue();		
			// The y offset is subtracted, so a positive y-axis value raises the text.
			y_translation = y_translation - selectedbuttonstyletext.getYAxisInteger().intValue();
		} else if (textrotation.equals("0") && this.backgroundimagerotation.equals("90") | this.backgroundimagerotation.equals("270")) {
			if (x_axis_position.equals("center")) {
				x_translation = (this.height_backgroundimage)/2 - width_label/2;
			} else if (x_axis_position.equals("fromright")) {
				x_translation = this.height_backgroundimage -width_label;
			}
			//	then let the y-axis be controlling			
			if (y_axis_position.equals("center")) {
				y_translation = this.width_backgroundimage/2 + height_label/2;		
			} else if (y_axis_position.equals("frombottom")) {
				y_translation = this.width_backgroundimage;	
			} else if (y_axis_position.equals("fromtop")) {
				y_translation = height_label;
			}
			x_translation = x_translation + selectedbuttonstyletext.getXAxisInteger().intValue();		
			y_translation = y_translation - selectedbuttonstyletext.getYAxisInteger().intValue();
		}						
		// Translating first makes the rotation pivot on the computed start point; swapping the two
		// calls would apply the translation in the rotated frame.
		g_text.translate(x_translation, y_translation);	
		if (textrotation.equals("270")) {
			g_text.rotate(Math.PI/2);
		} else if (textrotation.equals("180")) {
			g_text.rotate(Math.PI);
		}	else if (textrotation.equals("90")) {
			g_text.rotate(((double)3 / (double)2) * Math.PI);
		}
		// The left end of the baseline goes to the origin, which is the computed start point. When
		// no branch matched, both translations are 0 and the text is placed at the canvas corner.
		g_text.drawString(label, 0, 0);
	}

	/**
	 * Removes the native peer that init gave the frame, and skips a null frame.
	 */
	public void destroy() {
		if (frame != null) {
			frame.removeNotify();
		}
	}

}
