import javax.microedition.lcdui.Image;

/**
 * An image decoded from a bundle entry's PNG bytes.
 */
public final class ImageData {

	private Image image;

	public ImageData(final byte[] png) {
		image = Image.createImage(png, 0, png.length);
	}

	public final Image getImage() {
		return image;
	}

	public final int getWidth() {
		return image.getWidth();
	}

	public final int getHeight() {
		return image.getHeight();
	}
}
