import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

public final class DetailScreen implements Runnable {

	private int index;

	/**
	 * Runs on its own thread. position must be a valid index into DictionaryCanvas.words.
	 */
	public final void load(int position) {
		this.index = position;
		new Thread(this).start();
	}

	public final void run() {
		String notice = DictionaryCanvas.readWordRange(DictionaryCanvas.currentLetter, this.index);
		String strF = new StringBuffer().append(DictionaryCanvas.words[index]).append(" ").append(notice).toString();
		// "#" in stored text marks a line break, and "* " starts a heading line. The later
		// replacements drop spaces inside brackets and before punctuation, e.g. "( a )" becomes
		// "(a)".
		strF = ResourceLoader.replaceAll(strF, "#", "\n");
		strF = ResourceLoader.replaceAll(strF, "* ", "\n* ");
		strF = ResourceLoader.replaceAll(strF, "( ", "(");
		strF = ResourceLoader.replaceAll(strF, " )", ")");
		strF = ResourceLoader.replaceAll(strF, "[ ", "[");
		strF = ResourceLoader.replaceAll(strF, " ]", "]");
		strF = ResourceLoader.replaceAll(strF, " ,", ",");
		strF = ResourceLoader.replaceAll(strF, " ;", ";");
		strF = ResourceLoader.replaceAll(strF, " %", "%");
		strF = ResourceLoader.replaceAll(strF, " ...", "...");
		strF = DictionaryCanvas.shortenResult(strF);
		Form form = new Form(DictionaryCanvas.words[index]);
		WrappedTextItem renderedText;
		(renderedText = new WrappedTextItem(strF)).paint(DictionaryCanvas.getInstance().renderer.getGraphics(), DictionaryCanvas.screenWidth, DictionaryCanvas.screenHeight);
		form.append(renderedText.render());
		form.addCommand(new Command("Back", Command.BACK, 0));
		form.setCommandListener(new DetailBackListener(this));
		TuDienAV.display.setCurrent(form);
	}
}
