/*
 * Responds to edits in the search field. If the lowercased query starts with a letter other than
 * the loaded one, it records that letter for SearchTask and either starts the task or, while the
 * task is still waiting, restarts its quiet period; for the same letter it relists matches at once
 * unless a reload is running. showMatches clears every form item but the first and appends the
 * words that start with the query.
 */
import com.nokia.mid.ui.LCDUIUtil;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

final class SearchFieldListener implements ItemStateListener {
	
	SearchFieldListener() {
	}

	public final void itemStateChanged(Item item) {
		String query = DictionaryCanvas.inputField.getString().toLowerCase();

		// An empty query leaves the list as it is.
		if (!query.equals("")) {
			String firstLetter = query.substring(0, 1);
			if (!firstLetter.equals(DictionaryCanvas.currentLetter)) {
				SearchTask.pendingLetter = firstLetter;
				if (!SearchTask.loading) {
					DictionaryCanvas.searchTask.start();
				} else {
					SearchTask.lastInputTime = System.currentTimeMillis();
				}
			} else {
				if (SearchTask.busy) {
					return;
				}
				showMatches(query);
			}
		}

	}

	public static void showMatches(String query) {
		while (DictionaryCanvas.form.size() > 1) {
			DictionaryCanvas.form.delete(DictionaryCanvas.form.size() - 1);
		}

		int count = 0;

		for (int i = 0; i < DictionaryCanvas.wordCount; ++i) {
			String word = DictionaryCanvas.words[i].toLowerCase();
			if (word.startsWith(query)) {
				ActionItem matchItem = new ActionItem(DictionaryCanvas.words[i], i);
				DictionaryCanvas.form.append(matchItem);

				try {
					LCDUIUtil.setObjectTrait(matchItem, "nokia.ui.s40.item.direct_touch", new Boolean(true));
				} catch (Exception e) {
				}

				++count;
				// The test runs after the increment, so up to 31 matches are listed.
				if (count > 30) {
					break;
				}
			}
		}

		System.gc();
	}
}
