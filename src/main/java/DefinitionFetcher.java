/*
 * Fetches a word's definition page over HTTP on a background thread and shows it as plain text in
 * a new form. search stores the query in a static field, with spaces turned into plus signs, and
 * starts a thread on this object. run reads that field, fetches the page through HttpFetcher and
 * keeps the slice between the content and footer markers. It then turns the markup into text
 * through a fixed order of replacements plus markEntries and removeTag, shortens it with
 * DictionaryCanvas.shortenResult and makes the new form current. If anything throws, the main
 * search form comes back with an error title from DictionaryCanvas.labels.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

public final class DefinitionFetcher implements Runnable {
    private static String query;

    public final void search(String word) {
        // Spaces become plus signs so the word can go into the URL query string; for example "look
        // up" becomes "look+up". run turns them back before building the title.
        DefinitionFetcher.query = ResourceLoader.replaceAll(word, " ", "+");
        new Thread(this).start();
    }

    public final void run() {
        // Only the title changes here; onSearch has already put the loading screen on the display.
        DictionaryCanvas.form.setTitle("Đang tải");
        try {
            final String url = new StringBuffer().append("http://m.rung.vn/?title=").append(DefinitionFetcher.query).append("&dict=en_vn&submit=Tra+t%E1%BB%AB").toString();
            // Anything thrown from here on lands in the catch at the end, which brings back the
            // search form.
            String text = HttpFetcher.postForText(url);
            final int contentIndex = text.indexOf("<div id=\"content\">");
            final int start = contentIndex + "<div id=\"content\">".length();
            final int end = text.indexOf("<div id=\"footer\">");
            // The slice is taken only when both markers are present; otherwise the whole response
            // goes through the cleanup and start is not used.
            if (contentIndex > -1 && end > -1) {
                text = text.substring(start, end);
            }
            // The spaced form is needed because the query becomes both the first text of the
            // result and the form title.
            DefinitionFetcher.query = ResourceLoader.replaceAll(DefinitionFetcher.query, "+", " ");
            text = new StringBuffer().append(DefinitionFetcher.query).append(text).toString();

            // Remove the first <h2> block.
            final String tag = "h2";
            final int open = text.indexOf(new StringBuffer().append("<").append(tag).append(">").toString());
            // The closing tag is searched for after the opening one; with no opening tag, open is
            // -1 and the check below skips the removal.
            final int close = text.indexOf(new StringBuffer().append("</").append(tag).append(">").toString(), open + new StringBuffer().append("<").append(tag).append(">").toString().length());
            if (open > -1 && close > -1) {
                // The block is removed by handing its text to replaceAll, so the match is by
                // content, not by position.
                text = ResourceLoader.replaceAll(text, text.substring(open, close + new StringBuffer().append("</").append(tag).append(">").toString().length()), "");
            }

            // markEntries must run while the dd, link and strong markup is still present, because
            // the replacements below remove what it looks for.
            String data = markEntries(text, "dd");
            // Each dd that directly follows another gets a "+ " prefix; shortenResult drops such
            // lines when the result is too long.
            data = ResourceLoader.replaceAll(data, "</dd><dd>", "</dd><dd>+ ");
            data = ResourceLoader.replaceAll(data, "<b>", "");
            data = ResourceLoader.replaceAll(data, "<font color=\"#FF0000\">", "");
            data = ResourceLoader.replaceAll(data, "</font>", "");
            data = ResourceLoader.replaceAll(data, "</b>", "");
            // A line break becomes two newlines; shortenResult removes the empty line again, so
            // the break survives as one line end.
            data = ResourceLoader.replaceAll(data, "<br/>", "\n\n");
            // Headings become "* " lines, and the closing span supplies the newline that ends the
            // heading text.
            data = ResourceLoader.replaceAll(data, "<h2>", "* ");
            data = ResourceLoader.replaceAll(data, "<span class=\"mw-headline\">", "");
            data = ResourceLoader.replaceAll(data, "</span>", "\n");
            data = ResourceLoader.replaceAll(data, "</h2>", "");
            data = ResourceLoader.replaceAll(data, "<h3>", "* ");
            data = ResourceLoader.replaceAll(data, "</h3>", "");
            data = ResourceLoader.replaceAll(data, "<h5>", "-");
            data = ResourceLoader.replaceAll(data, "</h5>", "");
            data = ResourceLoader.replaceAll(data, "<dl>", "");
            data = ResourceLoader.replaceAll(data, "</dl>", "");
            data = ResourceLoader.replaceAll(data, "<ul>", "");
            data = ResourceLoader.replaceAll(data, "</ul>", "");
            data = ResourceLoader.replaceAll(data, "<li>", "");
            data = ResourceLoader.replaceAll(data, "</li>", "\n");
            data = ResourceLoader.replaceAll(data, "<dd>", "");
            data = ResourceLoader.replaceAll(data, "</dd>", "\n");
            data = ResourceLoader.replaceAll(data, "</a>", "");
            data = ResourceLoader.replaceAll(data, "</strong>", "");
            data = ResourceLoader.replaceAll(data, "</div>", "");
            data = ResourceLoader.replaceAll(data, "<p>", "");
            data = ResourceLoader.replaceAll(data, "</p>", "");
            // Opening tags with attributes are cut from their start text to the next '>', after
            // the simple tags have been replaced.
            data = removeTag(data, "<div class=");
            data = removeTag(data, "<strong class=");
            data = removeTag(data, "<a href=");
            data = ResourceLoader.replaceAll(data, "<div>", "");
            data = ResourceLoader.replaceAll(data, "  ", " ");
            data = DictionaryCanvas.shortenResult(data);

            final Form form = new Form(DefinitionFetcher.query);
            final WrappedTextItem textItem = new WrappedTextItem(data);
            // The item is laid out against the shared renderer's graphics and the screen size
            // before render produces what the form holds.
            textItem.paint(DictionaryCanvas.renderer.getGraphics(), DictionaryCanvas.screenWidth, DictionaryCanvas.screenHeight);
            form.append(textItem.render());
            form.addCommand(new Command("Back", Command.BACK, 0));
            form.setCommandListener(new ReturnCommandListener(this));
            TuDienAV.display.setCurrent(form);
        }
        catch (Exception ex) {
            DictionaryCanvas.form.setTitle(DictionaryCanvas.labels[5]);
            TuDienAV.display.setCurrent(DictionaryCanvas.form);
        }
    }

    // Removes every tag that starts with the given text, up to its closing '>'.
    private static String removeTag(final String s, final String tagStart) {
        String result = s;
        // After each removal the search restarts from the beginning of the shortened string; for
        // example removeTag("x<a href=\"y\">z", "<a href=") removes the opening tag and returns
        // "xz".
        for (int n = s.indexOf(tagStart); n > -1; n = result.indexOf(tagStart)) {
            final int index;
            if ((index = result.indexOf(">", n + tagStart.length())) <= -1) {
                // Stopping is needed because a tag start with no later '>' would be found again at
                // the same index on every pass.
                break;
            }
            result = ResourceLoader.replaceAll(result, result.substring(n, index + 1), "");
        }
        return result;
    }

    // Prefixes "= " to each tag block that contains a link or a strong class.
    private static String markEntries(final String s, final String tag) {
        String result = s;
        int open = s.indexOf(new StringBuffer().append("<").append(tag).append(">").toString());
        boolean marked = false;
        while (open > -1) {
            final int close;
            // An opening tag with no closing tag after it ends the scan through the else branch.
            if ((close = result.indexOf(new StringBuffer().append("</").append(tag).append(">").toString(), open + new StringBuffer().append("<").append(tag).append(">").toString().length())) > -1) {
                final String entry = result.substring(open, close + new StringBuffer().append("</").append(tag).append(">").toString().length());
                if (entry.indexOf("<a href=") > -1 || entry.indexOf("<strong class=") > -1) {
                    result = ResourceLoader.replaceAll(result, entry, new StringBuffer().append("= ").append(entry).toString());
                    marked = true;
                }
                else {
                    marked = false;
                }
            }
            else {
                marked = false;
                break;
            }
            // When a mark was added, the search starts two characters later, matching the two
            // characters inserted before the block, so the same opening tag is not found again.
            open = result.indexOf(new StringBuffer().append("<").append(tag).append(">").toString(), close + (marked ? 2 : 0));
        }
        return result;
    }
}
