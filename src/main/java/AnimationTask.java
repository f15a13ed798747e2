/*
 * Timer task that moves the canvas's spinner on one frame and repaints it on each tick.
 */
import java.util.TimerTask;

final class AnimationTask extends TimerTask {
	private LoadingCanvas canvas;

	AnimationTask(LoadingCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		LoadingCanvas.getSpinner(this.canvas).nextFrame();
		this.canvas.repaint();
	}
}
