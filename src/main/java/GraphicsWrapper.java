import javax.microedition.lcdui.Graphics;

/**
 * Holds the Graphics given to setGraphics; it is null until then, so drawing before that throws.
 */
public final class GraphicsWrapper
{

	public static int levelOne = 1;
	public static int levelTwo = 2;
    
    public GraphicsWrapper() {graphics = null;}

    public final Graphics getGraphics() {return graphics;}

    public final void setGraphics(Graphics graphics1) {graphics = graphics1;}

    public final void setColor(int i)
    {
        graphics.setColor(i);
    }

    public final void fillRect(int i, int j, int k, int l)
    {
        graphics.fillRect(i, j, k, l);
    }

    public final void drawImage(ImageData image, int i, int j, int k)
    {
        // The anchor k is passed on: 0 places the image's top-left corner at (i, j).
        graphics.drawImage(image.getImage(), i, j, k);
    }

    private Graphics graphics;
}
