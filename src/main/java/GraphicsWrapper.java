/*
 * Wraps an MIDP Graphics so drawing calls go through one holder. setGraphics must supply the
 * target first, because the constructor leaves it null and every drawing method uses it directly.
 * fillRect paints in whatever color setColor last set.
 */
import javax.microedition.lcdui.Graphics;

public final class GraphicsWrapper
{

	public static int levelOne = 1;
	public static int levelTwo = 2;
    
    public GraphicsWrapper() {graphics = null;}

    public final Graphics getGraphics() {return graphics;}

    public final void setGraphics(Graphics graphics) {this.graphics = graphics;}

    public final void setColor(int rgb)
    {
        graphics.setColor(rgb);
    }

    public final void fillRect(int x, int y, int width, int height)
    {
        graphics.fillRect(x, y, width, height);
    }

    public final void drawImage(ImageData image, int x, int y, int anchor)
    {
        // The anchor is passed on: 0 places the image's top-left corner at (x, y).
        graphics.drawImage(image.getImage(), x, y, anchor);
    }

    private Graphics graphics;
}
