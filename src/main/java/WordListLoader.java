/*
 * Loads the current letter's words, appends the first 30 (or all, if fewer) to the shared form as
 * direct-touch action items, then shows the form.
 */
import com.nokia.mid.ui.LCDUIUtil;

public final class WordListLoader implements Runnable {

	public final void run() {
		DictionaryCanvas.loadLetter(DictionaryCanvas.currentLetter);
		int maxCount = DictionaryCanvas.wordCount;
		if (maxCount > 30) {
			maxCount = 30;
		}
		for (int i = 0; i < maxCount; i++) {
			ActionItem item = new ActionItem(DictionaryCanvas.words[i], i);
			DictionaryCanvas.form.append(item);
			try {
				// A failed trait call is ignored; the item stays listed.
				LCDUIUtil.setObjectTrait(item,
						"nokia.ui.s40.item.direct_touch",
						new Boolean(true));
			} catch (Exception localException) {
			}
		}
		TuDienAV.display.setCurrent(DictionaryCanvas.form);
	}
}
