/**
 * Debounces typing. These static flags are shared with SearchFieldListener.
 */
public final class SearchTask implements Runnable {
	public static long lastInputTime = 0;
	public static boolean loading = false;
	public static boolean busy = false;
	public static String pendingLetter = "a";

	public final void start() {
		new Thread(this).start();
	}

	// One task runs at a time: one started during another's reload waits for it to end.
	public final synchronized void run() {
		DictionaryCanvas.form.setTitle("Đang tải");
		loading = true;
		// Keystrokes during the wait move lastInputTime forward, which extends the wait.
		lastInputTime = System.currentTimeMillis();
		// Waits until no new letter has been typed for 750 ms.
		do {
		} while (750L > System.currentTimeMillis() - lastInputTime);
		loading = false;
		// While busy, SearchFieldListener skips filtering so the list is not rebuilt during the
		// reload.
		busy = true;
		DictionaryCanvas.loadLetter(pendingLetter);
		SearchFieldListener.showMatches(DictionaryCanvas.inputField.getString().toLowerCase());
		DictionaryCanvas.form.setTitle(DictionaryCanvas.labels[5]);
		if (TuDienAV.display.getCurrent() != DictionaryCanvas.form)
			TuDienAV.display.setCurrent(DictionaryCanvas.form);
		busy = false;
	}
}
