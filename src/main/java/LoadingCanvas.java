/*
 * Shows a loading screen: a full-canvas fill, a centered white caption, and a centered sprite that
 * stays hidden until showSpinner is called. A timer created here runs an AnimationTask every 60
 * ms, starting at once. getSpinner exposes the private sprite outside the instance.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class LoadingCanvas extends Canvas {

	private Timer timer;

	private TimerTask task;

	private Sprite spinner;

	private int textY = DictionaryCanvas.screenHeight * 2 / 3;

	public LoadingCanvas(final Image image) {
		this.setTitle("Anh-Việt");
		// Frames are square with a side equal to the image height, so a 320 by 40 image yields
		// eight 40 by 40 frames. The reference pixel is the frame center.
		spinner = new Sprite(image, image.getHeight(), image.getHeight());
		spinner.defineReferencePixel(image.getHeight() / 2,
				image.getHeight() / 2);
		spinner.setPosition((getWidth() - image.getHeight()) / 2,
				(getHeight() - image.getHeight()) / 2);

		spinner.setVisible(false);

        timer = new Timer();
        task = new AnimationTask(this);
        timer.schedule(task,0,60);

        // Replaces the field initializer's value and puts the caption 25 pixels above the sprite's
        // top edge. For example, a canvas height of 320 and a 40-pixel frame give (320-40)/2-25 =
        // 115.
        textY = (getHeight() - image.getHeight()) / 2 - 25;

    }
    
    public final void showSpinner() {

		spinner.setVisible(true);
		
    }

    protected final void paint(final Graphics g) {
        // Fills with whatever color the Graphics holds, before white is set for the caption.
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        
        g.setColor(0xFFFFFF);
        g.drawString("Đang tải", getWidth() / 2, textY, 
                Graphics.TOP | Graphics.HCENTER);

        spinner.paint(g);

    }

    static Sprite getSpinner(final LoadingCanvas loadingcanvas) {
        return loadingcanvas.spinner;
    }
}
