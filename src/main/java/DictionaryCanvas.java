/*
 * Runs the app's main loop as a full-screen canvas and holds the dictionary's shared static state:
 * the word tables of the loaded letter, the search form and its commands, the lookup counter and
 * the purchase flag. run repaints at up to about 30 frames a second until nextState becomes 3,
 * then destroys the app. Each paint advances a small state machine: state 0 shows a splash for 3
 * seconds and then loads labels, and state 2 builds the search form, starts the word-list loader
 * thread and shows the loading screen. Letter data must be loaded in order: loadLetter fills
 * wordKeys from the .key resource, then loadIndex builds words and wordRanges, and readWordRange
 * decodes a range of the .word resource through those keys. onSearch opens a local word on an
 * exact match or falls back to DefinitionFetcher; both paths count down lookupCount and may show
 * the purchase alert instead.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;

import app.codec.lzma.LzmaDecoder;

public final class DictionaryCanvas
extends GameCanvas
implements Runnable {
    private ImageData splashImage;
    private ImageData loadingImage;
    /**
     * Set on the first splash frame; state 0 switches to state 2 once more than 3000 ms have
     * passed since then.
     */
    private long splashStartTime;
    private static DictionaryCanvas instance = null;
    public static TuDienAV app;
    /**
     * Defaults, replaced in the constructor by the real full-screen canvas size and then used for
     * text layout by other screens.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 400;
    /**
     * Price put into the purchase alert; a non-empty price from the payment manager replaces it
     * and stays for later alerts.
     */
    private static String priceText;
    public static GraphicsWrapper renderer;
    /**
     * Frame timing for run: a frame that took 20 ms is followed by a 13 ms sleep to fill the 33 ms
     * frame.
     */
    private static long frameStartTime;
    private static long frameEndTime;
    /**
     * Loaded from resource bundle 1 when the splash ends and read by position, e.g. 0 about text,
     * 2 purchase message, 5 error title, 6 and 7 exit and lookup labels.
     */
    public static String[] labels;
    public static boolean purchased;
    /**
     * Counted down and clamped at 0 by each lookup and persisted by SettingsStore; without a
     * purchase, a value divisible by 10 after the decrement shows the purchase alert instead.
     * Example: a stored 11 becomes 10 and alerts; once at 0 it stays there, so every later lookup
     * alerts until purchased.
     */
    public static byte lookupCount;
    /**
     * Strings of the loaded letter's .key resource, at most 12000; index records and word data
     * refer to them by 2-byte position.
     */
    private static String[] wordKeys;
    /**
     * Display text for up to 1500 headwords of the loaded letter; only the first wordCount entries
     * belong to the current load.
     */
    public static String[] words;
    /**
     * For each headword, the first and last position of its data in the .word resource, both
     * inclusive, counted in 2-byte keys.
     */
    private static int[][] wordRanges;
    public static int wordCount;
    public static Form form;
    public static TextField inputField;
    public static Command exitCommand;
    public static Command aboutCommand;
    public static Command lookupCommand;
    public static Command buyCommand;
    private static LoadingCanvas loadingScreen;
    private static DetailScreen detailScreen;
    private static WordListLoader worker;
    public static SearchTask searchTask;
    private static DefinitionFetcher webLookup;
    public static int contentHeight;
    public static String currentLetter;
    private static SettingsStore settingsStore;

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static DictionaryCanvas getInstance() {
        if (instance == null) {
            DictionaryCanvas.instance = new DictionaryCanvas();
        }
        return DictionaryCanvas.instance;
    }

    private DictionaryCanvas() {
        // false keeps key events flowing to keyPressed and keyReleased instead of letting
        // GameCanvas suppress game-action keys.
        super(false);
        this.pendingItems = new Vector();
        this.selectedIndex = -1;
        // Settings are read before anything consults purchased or lookupCount; settingsStore
        // already exists because static initializers run before this constructor.
        DictionaryCanvas.settingsStore.loadSettings();
        this.setFullScreenMode(true);
        // From the initial phase 3 and lastState -1 this commits at once, leaving phase 0 and
        // lastState 0, so the first paint runs the splash start step.
        this.setState(0);
        // Read after switching to full screen so the sizes cover the whole display.
        DictionaryCanvas.screenWidth = this.getWidth();
        DictionaryCanvas.screenHeight = this.getHeight();
    }

    public final void run() {
        while (DictionaryCanvas.nextState != 3) {
            DictionaryCanvas.frameStartTime = ResourceLoader.currentTimeMillis();
            this.repaint();
            this.serviceRepaints();
            final long elapsed;
            if ((elapsed = ((DictionaryCanvas.frameEndTime = ResourceLoader.currentTimeMillis()) - DictionaryCanvas.frameStartTime)) < 33L) {
                try {
                    Thread.sleep(33L - elapsed);
                }
                catch (Exception ex) {}
            }
        }
        try {
            TuDienAV.app.destroyApp(true);
            TuDienAV.app.notifyDestroyed();
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    public final void hideNotify() {
    }

    public final void showNotify() {
    }

    public final void paint(final Graphics graphics) {
        // Applying a pending state change first makes the phase 3, so this frame's start, load and
        // show checks return false and resetItems and commitState restart the phase at 0.
        this.applyState();
        DictionaryCanvas.renderer.setGraphics(graphics);
        switch (DictionaryCanvas.nextState) {
            case 0:
                if (isStateStart()) {
                    try {
                        // Bundle 0 entries 1 and 0 become the splash and loading images; failures
                        // are ignored, leaving them null.
                        ResourceLoader.loadBundle(0, false);
                        this.splashImage = new ImageData(ResourceLoader.readEntry(1, true));
                        this.loadingImage = new ImageData(ResourceLoader.readEntry(0, true));
                        ResourceLoader.release();
                    }
                    catch (Exception ex) {}
                    this.splashStartTime = System.currentTimeMillis();
                    DictionaryCanvas.loadingScreen = new LoadingCanvas(this.loadingImage.getImage());
                }
                // After the start step, isStateLoad moves phase 1 to 2 and isStateShow moves it
                // back to 1, so both return true every frame. isStateLoad sits first in the
                // condition so the phase advances even before the 3 seconds are over.
                if (isStateLoad() && System.currentTimeMillis() - this.splashStartTime > 3000L) {
                    // setState(2) puts the phase at 3, so the show step is skipped this frame,
                    // resetItems returns true and drops the splash image, and commitState starts
                    // state 2 at phase 0.
                    this.setState(2);
                    DictionaryCanvas.labels = loadStringTable(0);
                }
                if (isStateShow()) {
                    DictionaryCanvas.renderer.setColor(0);
                    DictionaryCanvas.renderer.fillRect(0, 0, DictionaryCanvas.screenWidth, DictionaryCanvas.screenHeight);
                    // Centers the image; subtraction binds before the shift, so a 240-wide screen
                    // and a 200-wide image give x = 20.
                    DictionaryCanvas.renderer.drawImage(this.splashImage, DictionaryCanvas.screenWidth - this.splashImage.getWidth() >> 1, DictionaryCanvas.screenHeight - this.splashImage.getHeight() >> 1, 0);
                }
                if (this.resetItems()) {
                    this.splashImage = null;
                }
                break;
            case 1:
                isStateStart();
                isStateLoad();
                isStateShow();
                this.resetItems();
                break;
            case 2:
                // Runs on the first frame of state 2: builds the search form with its listener and
                // commands, adding the buy command only when not purchased. It then starts the
                // word-list loader thread and shows the loading screen.
                if (isStateStart()) {
                    DictionaryCanvas.form.deleteAll();
                    DictionaryCanvas.form.append(DictionaryCanvas.inputField);
                    DictionaryCanvas.form.setItemStateListener(new SearchFieldListener());
                    DictionaryCanvas.exitCommand = new Command(DictionaryCanvas.labels[6], Command.EXIT, 0);
                    DictionaryCanvas.aboutCommand = new Command(DictionaryCanvas.labels[4], Command.SCREEN, 1);
                    DictionaryCanvas.lookupCommand = new Command(DictionaryCanvas.labels[7], Command.OK, 0);
                    DictionaryCanvas.form.addCommand(DictionaryCanvas.exitCommand);
                    DictionaryCanvas.form.addCommand(DictionaryCanvas.aboutCommand);
                    DictionaryCanvas.form.addCommand(DictionaryCanvas.lookupCommand);
                    if (!DictionaryCanvas.purchased) {
                        DictionaryCanvas.buyCommand = new Command(DictionaryCanvas.labels[3], Command.SCREEN, 2);
                        DictionaryCanvas.form.addCommand(DictionaryCanvas.buyCommand);
                    }
                    DictionaryCanvas.form.setCommandListener(new MenuCommandListener());
                    new Thread(DictionaryCanvas.worker).start();
                    DictionaryCanvas.loadingScreen.showSpinner();
                    TuDienAV.display.setCurrent(DictionaryCanvas.loadingScreen);
                }
                isStateLoad();
                isStateShow();
                this.resetItems();
                break;
            default:
                break;
        }
        // Completes a state change begun during this frame.
        this.commitState();
    }

    public final void showAboutForm() {
        // Appending to an empty buffer turns a missing version attribute into the text "null"
        // rather than failing.
        final String text = ResourceLoader.replaceAll(DictionaryCanvas.labels[0], "%s", new StringBuffer().append("").append(DictionaryCanvas.app.getAppProperty("MIDlet-Version")).toString());
        final Form form = new Form(DictionaryCanvas.labels[4]);
        final WrappedTextItem textItem = new WrappedTextItem(text, 1);
        textItem.paint(DictionaryCanvas.renderer.getGraphics(), DictionaryCanvas.screenWidth, DictionaryCanvas.screenHeight);
        form.append(new WrappedTextItem(text, 1));
        form.addCommand(new Command("Back", Command.BACK, 0));
        form.setCommandListener(new BackCommandListener(this));
        TuDienAV.display.setCurrent(form);
    }

    public final void showPurchaseAlert() {
        final String title = "Xác nhận";
        final String template = DictionaryCanvas.labels[2];
        final String savedPrice;
        if ((savedPrice = TuDienAV.paymentManager.getPrice(0)) != null && !savedPrice.equals("")) {
            DictionaryCanvas.priceText = savedPrice;
        }
        // labels[2] holds the message with "%s" where the price goes.
        final String text = ResourceLoader.replaceAll(template, "%s", DictionaryCanvas.priceText);
        final Alert alert;
        (alert = new Alert(title, text, null, AlertType.CONFIRMATION)).addCommand(new Command("Mua", Command.OK, 1));
        alert.addCommand(new Command("Hủy", Command.CANCEL, 1));
        alert.setCommandListener(new BuyCommandListener(this));
        TuDienAV.display.setCurrent(alert);
    }

    public final void setState(final int newState) {
        DictionaryCanvas.nextState = newState;
        this.applyState();
    }

    // A state change first moves the phase to 3, then restarts it at 0 for the new state.
    private void applyState() {
        // Example with state 0 active and setState(2): this call sees 2 differing from 0 and sets
        // the phase to 3; the next call, or commitState at the end of paint, sets the phase to 0
        // and lastState to 2.
        if (DictionaryCanvas.nextState != DictionaryCanvas.lastState) {
            if (DictionaryCanvas.state != 3) {
                DictionaryCanvas.state = 3;
                return;
            }
            commitState();
        }
    }

    /**
     * Acts only in phase 3, so a call with no pending change does nothing.
     */
    private static void commitState() {
        if (DictionaryCanvas.state == 3) {
            DictionaryCanvas.state = 0;
            DictionaryCanvas.lastState = DictionaryCanvas.nextState;
        }
    }

    /**
     * Moves phase 0 to 1; previous is 0 here, so the result is true whenever the phase was 0.
     */
    private static boolean isStateStart() {
        if (DictionaryCanvas.state != 0) {
            return false;
        }
        final int previous = DictionaryCanvas.state;
        ++DictionaryCanvas.state;
        return previous != -1;
    }

    private static boolean isStateLoad() {
        if (DictionaryCanvas.state != 1) {
            return false;
        }
        final int previous = DictionaryCanvas.state;
        ++DictionaryCanvas.state;
        return previous > -1;
    }

    /**
     * Moves the phase back from 2 to 1 so that isStateLoad matches again on the next frame.
     */
    private static boolean isStateShow() {
        if (DictionaryCanvas.state != 2) {
            return false;
        }
        final int previous = DictionaryCanvas.state;
        --DictionaryCanvas.state;
        return previous > -1;
    }

    /**
     * True only in phase 3, after clearing pendingItems and pulling a positive selectedIndex back
     * to 0; paint uses the true result to release per-state resources.
     */
    private boolean resetItems() {
        if (DictionaryCanvas.state == 3) {
            for (int i = 0; i < this.pendingItems.size(); ++i) {
                this.pendingItems.elementAt(i);
            }
            this.pendingItems.removeAllElements();
            if (this.selectedIndex > 0) {
                this.selectedIndex = 0;
            }
            return true;
        }
        return false;
    }

    public final void keyPressed(final int keyCode) {
        // Slots and flags are set before the navigation checks, which read them through
        // consumeKey.
        setKeyState(keyCode, true);
        DictionaryCanvas.keyHeld = true;
        DictionaryCanvas.keyPressedFlag = true;
        if (true) {
            // Slots 10 or 12 (codes -1 and -3, digits 2 and 4) step back to the previous enabled
            // FeatureFlag; slots 11 and 13 step forward. consumeKey clears keyHeld, so at most one
            // branch acts per press.
            if (consumeKey(10) || consumeKey(12)) {
                boolean found = false;
                --this.selectedIndex;
                // Wraps around: with three items and selectedIndex 0, the decrement gives -1,
                // which becomes 2.
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.pendingItems.size() - 1;
                }
                for (int i = this.selectedIndex; i >= 0; --i) {
                    final FeatureFlag flag;
                    if ((flag = (FeatureFlag)this.pendingItems.elementAt(i)) != null && flag.isEnabled()) {
                        found = true;
                        this.selectedIndex = i;
                        break;
                    }
                }
                if (!found) {
                    // When no enabled item lies at or below the new index, the search continues
                    // from the last item down to that index.
                    for (int i = this.pendingItems.size() - 1; i >= this.selectedIndex && i >= 0; --i) {
                        final FeatureFlag flag;
                        if ((flag = (FeatureFlag)this.pendingItems.elementAt(i)) != null && flag.isEnabled()) {
                            this.selectedIndex = i;
                            break;
                        }
                    }
                }
            }
            else if (consumeKey(11) || consumeKey(13)) {
                boolean found = false;
                ++this.selectedIndex;
                if (this.selectedIndex >= this.pendingItems.size()) {
                    this.selectedIndex = 0;
                }
                for (int i = this.selectedIndex; i < this.pendingItems.size(); ++i) {
                    final FeatureFlag flag;
                    if ((flag = (FeatureFlag)this.pendingItems.elementAt(i)) != null && flag.isEnabled()) {
                        found = true;
                        this.selectedIndex = i;
                        break;
                    }
                }
                if (!found) {
                    // Forward moves wrap the same way, searching again from item 0 up to the new
                    // index.
                    for (int i = 0; i <= this.selectedIndex && i < this.pendingItems.size(); ++i) {
                        final FeatureFlag flag;
                        if ((flag = (FeatureFlag)this.pendingItems.elementAt(i)) != null && flag.isEnabled()) {
                            this.selectedIndex = i;
                            break;
                        }
                    }
                }
            }
            else if (consumeKey(14) && this.selectedIndex < this.pendingItems.size()) {
                this.pendingItems.elementAt(this.selectedIndex);
            }
            for (int i = 0; i < this.pendingItems.size(); ++i) {
                this.pendingItems.elementAt(i);
            }
        }
    }

    public final void keyReleased(final int keyCode) {
        setKeyState(keyCode, false);
        DictionaryCanvas.keyHeld = false;
    }

    /**
     * Direction codes -1 to -5 and digits 2, 8, 4, 6 and 5 each set one slot in 10 to 14 plus the
     * digit's own slot. -6 and -7 use slots 15 and 16, and code 8 uses slot 22.
     */
    private static void setKeyState(final int keyCode, final boolean pressed) {
        switch (keyCode) {
            case -7:
                DictionaryCanvas.keyDown[16] = pressed;
                return;
            case -6:
                DictionaryCanvas.keyDown[15] = pressed;
                return;
            case -5:
            case KEY_NUM5:
                DictionaryCanvas.keyDown[14] = pressed;
                DictionaryCanvas.keyDown[5] = pressed;
                return;
            case -4:
            case KEY_NUM6:
                DictionaryCanvas.keyDown[13] = pressed;
                DictionaryCanvas.keyDown[6] = pressed;
                return;
            case -3:
            case KEY_NUM4:
                DictionaryCanvas.keyDown[12] = pressed;
                DictionaryCanvas.keyDown[4] = pressed;
                return;
            case -2:
            case KEY_NUM8:
                DictionaryCanvas.keyDown[11] = pressed;
                DictionaryCanvas.keyDown[8] = pressed;
                return;
            case -1:
            case KEY_NUM2:
                DictionaryCanvas.keyDown[10] = pressed;
                DictionaryCanvas.keyDown[2] = pressed;
                return;
            case 8:
                DictionaryCanvas.keyDown[22] = pressed;
                return;
            case KEY_POUND:
                DictionaryCanvas.keyDown[19] = pressed;
                return;
            case KEY_STAR:
                DictionaryCanvas.keyDown[18] = pressed;
                return;
            case KEY_NUM0:
                DictionaryCanvas.keyDown[0] = pressed;
                return;
            case KEY_NUM1:
                DictionaryCanvas.keyDown[1] = pressed;
                return;
            case KEY_NUM3:
                DictionaryCanvas.keyDown[3] = pressed;
                return;
            case KEY_NUM7:
                DictionaryCanvas.keyDown[7] = pressed;
                return;
            case KEY_NUM9:
                DictionaryCanvas.keyDown[9] = pressed;
                return;
            default:
                // Letter keys are stored upper-cased.
                if ('a' <= keyCode && keyCode <= 'z' || 'A' <= keyCode && keyCode <= 'Z') {
                    if ((DictionaryCanvas.pressedChar = (char)keyCode) > 'Z') {
                        DictionaryCanvas.pressedChar -= 32;
                    }
                }
                else {
                    DictionaryCanvas.pressedChar = '\0';
                }
                return;
        }
    }

    /**
     * True only while the press is still unhandled; clearing keyHeld makes every later check for
     * the same press return false.
     */
    private static boolean consumeKey(final int key) {
        if (DictionaryCanvas.keyHeld && DictionaryCanvas.keyDown[key]) {
            DictionaryCanvas.keyHeld = false;
            return true;
        }
        return false;
    }

    public final void pointerPressed(final int x, final int y) {
    }

    public final void pointerReleased(final int x, final int y) {
    }

    public final void pointerDragged(final int x, final int y) {
    }

    /**
     * Layout: an unsigned big-endian 16-bit count, then for each string an unsigned 16-bit length
     * and that many UTF-8 bytes. On any error the message is printed and null is returned.
     */
    private static String[] loadStringTable(final int unused) {
        try {
            ResourceLoader.loadBundle(1, false);
            final byte[] entry = ResourceLoader.readEntry(0, true);
            ResourceLoader.release();
            final ByteArrayInputStream byteStream = new ByteArrayInputStream(entry);
            final DataInputStream dataInputStream;
            final String[] table = new String[(dataInputStream = new DataInputStream(byteStream)).readShort() & 0xFFFF];
            int index = 0;
            while (dataInputStream.available() > 0) {
                final byte[] bytes;
                dataInputStream.read(bytes = new byte[dataInputStream.readShort() & 0xFFFF]);
                table[index++] = new String(bytes, "UTF-8");
            }
            byteStream.close();
            dataInputStream.close();
            return table;
        }
        catch (Exception ex) {
            System.out.println(ex.toString());
            return null;
        }
    }

    // Resource layout: 5 property bytes, 8-byte little-endian size, then LZMA data.
    private static ByteArrayInputStream loadLzmaResource(final String path) {
        final LzmaDecoder lzmaDecoder = new LzmaDecoder();
        long size = 0L;
        try {
            final InputStream resourceAsStream = "".getClass().getResourceAsStream(path);
            final byte[] properties;
            if (resourceAsStream.read(properties = new byte[5], 0, 5) != 5) {
                throw new Exception("input .lzma file is too short");
            }
            if (!lzmaDecoder.setProperties(properties)) {
                throw new Exception("Incorrect stream properties");
            }
            for (int i = 0; i < 8; ++i) {
                final int read;
                if ((read = resourceAsStream.read()) < 0) {
                    throw new Exception("Can't read stream size");
                }
                // The size bytes are little-endian: 0x10, 0x27 and six zeros give 10000.
                size |= (long)read << i * 8;
            }
            // The output stream is null; the decoded bytes are read back from the decoder's output
            // window buffer below.
            if (!lzmaDecoder.decode(resourceAsStream, null, size)) {
                throw new Exception("Error in data stream");
            }
            resourceAsStream.close();
        }
        catch (Exception ex2) {
            // Errors are printed, not rethrown, and a stream over the window buffer is still
            // returned.
            System.out.println(new StringBuffer().append("error here\n").append(ex2.toString()).toString());
        }
        return new ByteArrayInputStream(lzmaDecoder.outWindow.buffer, 0, (int)size);
    }

    // Each index record: 3-byte start, 3-byte end, key count, then 2-byte key indices.
    private static void loadIndex(final String prefix) {
        try {
            final ByteArrayInputStream stream = loadLzmaResource(new StringBuffer().append("/").append(prefix).append(".index").toString());
            int index = -1;
            int read;
            while ((read = stream.read()) != -1) {
                ++index;
                // Three little-endian bytes: 0x34, 0x12, 0x00 give 4660.
                final int start = (read & 0xFF) | (stream.read() & 0xFF) << 8 | (stream.read() & 0xFF) << 16;
                final int end = (stream.read() & 0xFF) | (stream.read() & 0xFF) << 8 | (stream.read() & 0xFF) << 16;
                final int keyCount = stream.read() & 0xFF;
                DictionaryCanvas.words[index] = "";
                for (int j = 0; j < keyCount; ++j) {
                    final int key = (stream.read() & 0xFF) | (stream.read() & 0xFF) << 8;
                    // The headword text is its keys joined with spaces; the trailing space is
                    // trimmed after the loop.
                    DictionaryCanvas.words[index] = new StringBuffer().append(DictionaryCanvas.words[index]).append(DictionaryCanvas.wordKeys[key]).append(" ").toString();
                }
                DictionaryCanvas.words[index] = DictionaryCanvas.words[index].trim();
                DictionaryCanvas.wordRanges[index][0] = start;
                DictionaryCanvas.wordRanges[index][1] = end;
            }
            stream.close();
            // An empty resource leaves index at -1 and so gives wordCount 0.
            DictionaryCanvas.wordCount = index + 1;
        }
        catch (Exception ex) {
            System.out.println(ex);
        }
    }

    public static String readWordRange(final String prefix, final int wordIndex) {
        String result = "";
        try {
            final ByteArrayInputStream loadLzmaResource;
            (loadLzmaResource = loadLzmaResource(new StringBuffer().append("/").append(prefix).append(".word").toString())).skip(DictionaryCanvas.wordRanges[wordIndex][0] << 1);
            // Both ends are inclusive: start 10 and end 12 skip 20 bytes and join three keys, each
            // followed by a space.
            for (long position = DictionaryCanvas.wordRanges[wordIndex][0]; position <= DictionaryCanvas.wordRanges[wordIndex][1]; ++position) {
                final int key = (loadLzmaResource.read() & 0xFF) | (short)((loadLzmaResource.read() & 0xFF) << 8);
                final StringBuffer sb;
                (sb = new StringBuffer()).append(result);
                sb.append(DictionaryCanvas.wordKeys[key]);
                sb.append(" ");
                result = sb.toString();
            }
            loadLzmaResource.close();
        }
        catch (Exception ex) {
            System.out.println(ex);
        }
        return result;
    }

    // Drops blank lines; above 150 lines, removes "+ " and "= " lines from the end.
    public static String shortenResult(final String s) {
        int removed = 0;
        final String[] lines = ResourceLoader.split(s, "\n");
        String result = "";
        // The first pass trims every line and keeps only non-empty ones, each ending in a newline.
        for (int i = 0; i < lines.length; ++i) {
            lines[i] = lines[i].trim();
            if (!lines[i].equals("")) {
                final StringBuffer sb;
                (sb = new StringBuffer()).append(result);
                sb.append(lines[i]);
                sb.append("\n");
                result = sb.toString();
            }
        }
        final String[] compactLines;
        // Above 150 lines, lines are blanked from the end. "+ " lines are removed throughout the
        // scan, while the scan stops after the "= " line that brings the count to 150 or fewer.
        if ((compactLines = ResourceLoader.split(result, "\n")).length > 150) {
            for (int j = compactLines.length - 1; j >= 0; --j) {
                if (compactLines[j].startsWith("+ ")) {
                    compactLines[j] = "";
                    ++removed;
                }
                else if (compactLines[j].startsWith("= ")) {
                    compactLines[j] = "";
                    ++removed;
                    if (compactLines.length - removed <= 150) {
                        break;
                    }
                }
            }
            String shortened = "";
            // The rebuild keeps non-blank lines and collapses double spaces.
            for (int k = 0; k < compactLines.length; ++k) {
                if (!compactLines[k].equals("")) {
                    compactLines[k] = compactLines[k].trim();
                    compactLines[k] = ResourceLoader.replaceAll(compactLines[k], "  ", " ");
                    final StringBuffer sb2;
                    (sb2 = new StringBuffer()).append(shortened);
                    sb2.append(compactLines[k]);
                    sb2.append("\n");
                    shortened = sb2.toString();
                }
            }
            result = shortened;
        }
        return result;
    }

    public static void loadLetter(final String letter) {
        try {
            // Only a letter from a to z leads to loading; an empty string makes charAt throw into
            // the outer catch.
            if ((currentLetter = letter.toLowerCase()).charAt(0) >= 'a' && currentLetter.charAt(0) <= 'z') {
                try {
                    final ByteArrayInputStream stream = loadLzmaResource(new StringBuffer().append("/").append(currentLetter).append(".key").toString());
                    int index = -1;
                    int length;
                    // Each record is one length byte followed by that many UTF-8 bytes; a zero
                    // byte or the end of the stream stops the loop.
                    while ((length = stream.read()) > 0) {
                        ++index;
                        final byte[] bytes = new byte[length];
                        stream.read(bytes, 0, length);
                        DictionaryCanvas.wordKeys[index] = new String(bytes, "UTF-8");
                    }
                    stream.close();
                }
                catch (Exception ex) {
                    System.out.println(ex);
                }
                // loadIndex runs after the keys are filled because it builds headword text from
                // wordKeys.
                loadIndex(currentLetter);
            }
        }
        catch (Exception ex2) {
            System.out.println(ex2);
        }
    }

    public final void openWord(final int wordIndex) {
        // The count goes down before the check, and the new value is saved even when the purchase
        // alert then replaces the lookup.
        --DictionaryCanvas.lookupCount;
        if (DictionaryCanvas.lookupCount < 0) {
            DictionaryCanvas.lookupCount = 0;
        }
        DictionaryCanvas.settingsStore.saveSettings();
        if (!DictionaryCanvas.purchased && DictionaryCanvas.lookupCount % 10 == 0) {
            showPurchaseAlert();
            return;
        }
        DictionaryCanvas.detailScreen.load(wordIndex);
        DictionaryCanvas.loadingScreen.showSpinner();
        TuDienAV.display.setCurrent(DictionaryCanvas.loadingScreen);
    }

    public final void onSearch() {
        boolean found = false;
        final String query = DictionaryCanvas.inputField.getString().toLowerCase().trim();
        // The match is exact after lowercasing both sides and trimming the input; the first match
        // opens its word, and only a miss goes to the online lookup.
        for (int i = 0; i < DictionaryCanvas.wordCount; ++i) {
            if (DictionaryCanvas.words[i].toLowerCase().equals(query)) {
                found = true;
                this.openWord(i);
                break;
            }
        }
        if (!found) {
            // An empty query with no match does nothing and costs no lookup.
            if (query.equals("")) {
                return;
            }
            --DictionaryCanvas.lookupCount;
            if (DictionaryCanvas.lookupCount < 0) {
                DictionaryCanvas.lookupCount = 0;
            }
            DictionaryCanvas.settingsStore.saveSettings();
            if (!DictionaryCanvas.purchased && DictionaryCanvas.lookupCount % 10 == 0) {
                showPurchaseAlert();
                return;
            }
            if (DictionaryCanvas.webLookup == null) {
                DictionaryCanvas.webLookup = new DefinitionFetcher();
            }
            DictionaryCanvas.loadingScreen.showSpinner();
            TuDienAV.display.setCurrent(DictionaryCanvas.loadingScreen);
            DictionaryCanvas.webLookup.search(query);
        }
    }

    public final void onPurchaseResult(final String s) {
        // A productIds entry equal to the reported string marks the app purchased, saves it and
        // removes the buy command; other strings are ignored.
        for (int i = 0; i < DictionaryCanvas.productIds.length; ++i) {
            if (s.equals(DictionaryCanvas.productIds[i])) {
                DictionaryCanvas.purchased = true;
                DictionaryCanvas.settingsStore.saveSettings();
                DictionaryCanvas.form.removeCommand(DictionaryCanvas.buyCommand);
                return;
            }
        }
    }

    /**
     * Index into pendingItems; starts at -1.
     */
    private int selectedIndex;

    static {
        DictionaryCanvas.priceText = "10.000 VND";
        DictionaryCanvas.renderer = new GraphicsWrapper();
        DictionaryCanvas.purchased = false;
        DictionaryCanvas.lookupCount = 0;
        DictionaryCanvas.wordKeys = new String[12000];
        DictionaryCanvas.words = new String[1500];
        DictionaryCanvas.wordRanges = new int[1500][2];
        DictionaryCanvas.wordCount = 0;
        DictionaryCanvas.form = new Form("Anh-Việt");
        DictionaryCanvas.inputField = new TextField("", "", 20, TextField.ANY);
        DictionaryCanvas.detailScreen = new DetailScreen();
        DictionaryCanvas.worker = new WordListLoader();
        DictionaryCanvas.searchTask = new SearchTask();
        DictionaryCanvas.webLookup = new DefinitionFetcher();
        DictionaryCanvas.contentHeight = 400;
        DictionaryCanvas.currentLetter = "a";
        DictionaryCanvas.settingsStore = new SettingsStore();
        DictionaryCanvas.state = 3;
        DictionaryCanvas.nextState = -1;
        DictionaryCanvas.lastState = -1;
        DictionaryCanvas.pressedChar = '\0';
        // One flag for each slot 0 to 22 written by setKeyState.
        DictionaryCanvas.keyDown = new boolean[23];
        DictionaryCanvas.keyHeld = false;
        DictionaryCanvas.keyPressedFlag = false;
    }

    private static int state;
    private static int nextState;
    private static int lastState;
    /**
     * Holds FeatureFlag objects, as keyPressed casts them; resetItems clears it on each state
     * change.
     */
    private Vector pendingItems;
    private static char pressedChar;
    private static boolean[] keyDown;
    private static boolean keyHeld;
    private static boolean keyPressedFlag;
    public static final String[] productIds;
    public static final String[] defaultPrices;

    static {
        productIds = new String[] { "YOUR_PRODUCT_ID" };
        defaultPrices = new String[] { "10.000 VND" };
    }

    public static final String[] shortCodes;
    public static final String[] operatorCodes;

    static {
        shortCodes = new String[] { "8638" };
        operatorCodes = new String[] { "49" };
    }
}
