import java.util.TimerTask;

final class AnimationTask extends TimerTask {
	private LoadingCanvas canvas;

	AnimationTask(LoadingCanvas vElement) {
		this.canvas = vElement;
	}

	/**
	 * Each timer tick advances the spinner one frame and repaints.
	 */
	public final void run() {
		LoadingCanvas.getSpinner(this.canvas).nextFrame();
		this.canvas.repaint();
	}
}
