/*
 * Stand-in for the ACME Labs GIF encoder (Acme.JPM.Encoders.GifEncoder), which no
 * registry serves. Only the members that ButtonGeneratorServlet calls; the GIF is
 * written by the JDK's own GIF writer (javax.imageio).
 */
package Acme.JPM.Encoders;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class GifEncoder {

	private Image image;
	private OutputStream out;

	public GifEncoder(Image image, OutputStream out) throws IOException {
		this.image = image;
		this.out = out;
	}

	/** The writer takes the colours from the image itself. */
	public void setColorModel(ColorModel model) {
	}

	public void encode() throws IOException {
		BufferedImage buffered;
		if (image instanceof BufferedImage) {
			buffered = (BufferedImage) image;
		} else {
			buffered = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
			buffered.getGraphics().drawImage(image, 0, 0, null);
		}
		if (!ImageIO.write(buffered, "gif", out)) {
			throw new IOException("No GIF writer");
		}
	}
}
