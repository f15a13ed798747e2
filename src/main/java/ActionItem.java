/*
 * Paints its label in black at the content's top-left inside a fixed 310 by 30 content box. It
 * hands the stored index to the shared DictionaryCanvas instance, and that canvas does the
 * opening.
 */
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;

/**
 * A form row that opens the word at wordIndex on pointer release or on any key press.
 */
public final class ActionItem extends CustomItem {

	private String label;

	private int wordIndex;

	/**
	 * Passes an empty label to CustomItem, so paint is the only place the name appears.
	 */
	public ActionItem(final String name, final int wordIndex) {
		super("");
		label = name;
		this.wordIndex = wordIndex;
	}

	public final int getMinContentWidth() {
		return 310;
	}

	public final int getMinContentHeight() {
		return 30;
	}

	public final int getPrefContentWidth(final int i) {
		return getMinContentWidth();
	}

	public final int getPrefContentHeight(final int i) {
		return getMinContentHeight();
	}

	public final void paint(final Graphics g, final int i, final int j) {
		g.setColor(0);
		g.drawString(label, 0, 0, 0);
	}

	protected final void pointerDragged(final int i, final int j) {
	}

	protected final void pointerPressed(final int x, final int y) {
	}

	protected final void pointerReleased(final int x, final int y) {
		DictionaryCanvas.getInstance().openWord(wordIndex);
	}

	protected final void keyPressed(final int i) {
		DictionaryCanvas.getInstance().openWord(wordIndex);
	}
}
