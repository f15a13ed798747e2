/*
 * Builds and shows one word's detail page on a new thread: load stores the word's position and
 * starts run, which reads the definition for the current letter, tidies the text, draws it into an
 * image and shows it in a new Form with Back.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

public final class DetailScreen implements Runnable {

	private int index;

	public final void load(int position) {
		this.index = position;
		new Thread(this).start();
	}

	public final void run() {
		String definition = DictionaryCanvas.readWordRange(DictionaryCanvas.currentLetter, this.index);
		String text = new StringBuffer().append(DictionaryCanvas.words[index]).append(" ").append(definition).toString();
		// '#' in stored text marks a line break and "* " starts a new line so it renders as a
		// heading; the later replacements drop spaces inside brackets and before punctuation.
		text = ResourceLoader.replaceAll(text, "#", "\n");
		text = ResourceLoader.replaceAll(text, "* ", "\n* ");
		text = ResourceLoader.replaceAll(text, "( ", "(");
		text = ResourceLoader.replaceAll(text, " )", ")");
		text = ResourceLoader.replaceAll(text, "[ ", "[");
		text = ResourceLoader.replaceAll(text, " ]", "]");
		text = ResourceLoader.replaceAll(text, " ,", ",");
		text = ResourceLoader.replaceAll(text, " ;", ";");
		text = ResourceLoader.replaceAll(text, " %", "%");
		text = ResourceLoader.replaceAll(text, " ...", "...");
		text = DictionaryCanvas.shortenResult(text);
		Form form = new Form(DictionaryCanvas.words[index]);
		WrappedTextItem renderedText;
		(renderedText = new WrappedTextItem(text)).paint(DictionaryCanvas.renderer.getGraphics(), DictionaryCanvas.screenWidth, DictionaryCanvas.screenHeight);
		form.append(renderedText.render());
		form.addCommand(new Command("Back", Command.BACK, 0));
		form.setCommandListener(new DetailBackListener(this));
		TuDienAV.display.setCurrent(form);
	}
}
