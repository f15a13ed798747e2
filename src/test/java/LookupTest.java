/*
 * Starts a local dictionary site on a free port and routes HTTP through it as the proxy before
 * Phone.start, then reports a completed purchase so lookups are not stopped by the buy prompt.
 * Tests run in name order: an empty field does nothing, a word in the offline dictionary opens
 * from it, a missing word is fetched from the site, and with the site stopped the main form
 * returns. stop runs after all tests, even though d_ has already stopped the site.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.nio.file.Paths;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Looking up the typed word, offline first, then on the dictionary site's stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LookupTest {
	private static DictionarySite site;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the site choose a free port, which port() reports for the proxy setting.
		site = new DictionarySite(0, Paths.get("stubs/site/words.txt"));
		// Set before Phone.start so they are in place when the MIDlet opens its first connection.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.port()));
		Phone.start();
		Phone.call(Phone.field("TuDienAV", "paymentManager"), "purchaseCompleted",
				Phone.newInstance("com.nokia.payment.PurchaseData", "YOUR_PRODUCT_ID", 0));
	}

	@AfterClass
	public static void stop() {
		site.stop();
	}

	/** Types a word and waits, as a person would, for its letter's list. */
	private static void typeWord(String word) throws Exception {
		Phone.type(word);
		// The letter is compared ignoring case because words may be typed capitalised, as "Apple"
		// is, and busy must be false so the list has loaded before the lookup command runs.
		Phone.waitFor(() -> word.substring(0, 1).equalsIgnoreCase((String) Phone.field("DictionaryCanvas", "currentLetter"))
				&& !(Boolean) Phone.field("SearchTask", "busy"));
	}

	private static Form lookUp(String word) throws Exception {
		typeWord(word);
		Phone.command(Phone.label(7));
		Phone.waitFor(() -> Phone.current() instanceof Form && Phone.current() != Phone.form());
		return (Form) Phone.current();
	}

	@Test
	public void a_anEmptyFieldDoesNothing() throws Exception {
		Phone.type("");
		Object count = Phone.field("DictionaryCanvas", "lookupCount");
		Phone.command(Phone.label(7));
		Thread.sleep(300);
		assertSame(Phone.form(), Phone.current());
		// An unchanged lookupCount shows no lookup was started for the empty field.
		assertEquals(count, Phone.field("DictionaryCanvas", "lookupCount"));
	}

	@Test
	public void b_anOfflineHeadwordOpensFromTheDictionary() throws Exception {
		Form detail = lookUp("Apple");
		// The capitalised "Apple" opens the lower-case headword.
		assertEquals("apple", detail.getTitle());
		Phone.command("Back");
		Phone.waitFor(() -> Phone.current() == Phone.form());
	}

	@Test
	public void c_aWordTheDictionaryLacksIsFetchedFromTheSite() throws Exception {
		// The offline dictionary lacks this word, so the page comes from the site's words file and
		// is drawn as one image.
		Form page = lookUp("computer");
		assertEquals("computer", page.getTitle());
		// computer, * danh từ, máy tính..., = personal computer, + máy tính cá nhân
		assertEquals(5 * Font.getFont(0, 0, 8).getHeight(), ((ImageItem) page.get(0)).getImage().getHeight());
		Phone.command("Back");
		Phone.waitFor(() -> Phone.current() == Phone.form());
	}

	@Test
	public void d_withTheSiteStoppedTheMainFormComesBack() throws Exception {
		site.stop();
		typeWord("hello");
		// Clearing the title first means the wait only passes once the app has set label 5 again
		// after the failed fetch.
		Phone.form().setTitle("");
		Phone.command(Phone.label(7));
		Phone.waitFor(() -> Phone.current() == Phone.form() && Phone.label(5).equals(Phone.form().getTitle()));
	}

	/**
	 * The timeout fails the test if markEntries keeps looping on a dd that has no closing tag.
	 */
	@Test(timeout = 5000)
	public void e_aPageWithADdLeftOpenIsStillRead() throws Exception {
		String page = "<dd><a href=\"/x\">x</a></dd><dd>y";
		// Only one "= " is added, at the start, and the rest of the page comes back unchanged.
		assertEquals("= " + page, Phone.call("DefinitionFetcher", "markEntries", page, "dd"));
	}
}
