/*
 * Drives the main form as a user would, in name order, since each test relies on the list, letter
 * and payment state the one before left. Typing filters the loaded letter's words, and a new first
 * letter loads that letter in the background under a loading title. Opening a word asks to buy
 * until a completed purchase is reported, and the exit label first clears the list. The last test
 * counts threads with SearchTask frames to show two quick letters load one at a time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Search as you type, opening a word, clearing the list. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DictionaryTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void a1_typingFiltersTheLoadedLetterAndAnEmptyFieldChangesNothing() throws Exception {
		Phone.type("ab");
		// Typing "ab" keeps only words with that start; the empty field that follows leaves this
		// list as it was instead of listing everything.
		assertEquals("abandon|ability|able|about|above|abroad|absent|", Phone.words());
		Phone.type("");
		assertEquals("abandon|ability|able|about|above|abroad|absent|", Phone.words());
		Phone.type("a");
		// The form holds the search field at index 0 plus one item per word, so "a" lists 31
		// words.
		assertEquals(32, Phone.form().size());
	}

	@Test
	public void a2_aNewFirstLetterLoadsThatLetterAfterThePause() throws Exception {
		Phone.type("z");
		Thread.sleep(200); // a person's pace between keystrokes
		// "ze" arrives while the letter load is pending; the title reads "Đang tải" during the
		// load and label 5 once the list is ready.
		Phone.type("ze");
		Phone.waitFor(() -> "Đang tải".equals(Phone.form().getTitle()));
		Phone.waitFor(() -> Phone.label(5).equals(Phone.form().getTitle()));
		assertEquals("zebra|zero|", Phone.words());
		assertEquals("z", Phone.field("DictionaryCanvas", "currentLetter"));
		// Waits for the search task to finish and the form to return, then checks that the event
		// thread still runs queued work after the key press.
		Phone.waitFor(() -> !(Boolean) Phone.field("SearchTask", "busy") && Phone.current() == Phone.form());
		Phone.key(-2); // the down key
		assertTrue("the form no longer takes keys", Phone.answers());
	}

	@Test
	public void b1_openingAWordUnpaidAsksToBuy() throws Exception {
		// Item 1 is the first listed word, zebra; releasing the pointer on it opens it.
		Phone.call(Phone.form().get(1), "pointerReleased", 0, 0);
		Phone.waitFor(() -> Phone.current() instanceof Alert);
		Phone.command("Hủy");
		Phone.waitFor(() -> Phone.current() == Phone.form());
	}

	@Test
	public void b2_openingAWordPaidShowsItsDefinition() throws Exception {
		Object paymentManager = Phone.field("TuDienAV", "paymentManager");
		// Status 0 for YOUR_PRODUCT_ID completes a purchase, as PaymentTest shows, so opening a
		// word afterwards shows its definition.
		Phone.call(paymentManager, "purchaseCompleted",
				Phone.newInstance("com.nokia.payment.PurchaseData", "YOUR_PRODUCT_ID", 0));
		// Key code -5 on item 2, zero, opens it; the detail form's first item is an image of the
		// definition.
		Phone.call(Phone.form().get(2), "keyPressed", -5);
		Phone.waitFor(() -> Phone.current() instanceof Form && Phone.current() != Phone.form());
		Form detail = (Form) Phone.current();
		assertEquals("zero", detail.getTitle());
		assertTrue(((ImageItem) detail.get(0)).getImage().getHeight() > 0);
		Phone.command("Back");
		Phone.waitFor(() -> Phone.current() == Phone.form());
	}

	@Test
	public void c_exitWithWordsListedClearsThem() throws Exception {
		Phone.command(Phone.label(6));
		// With words listed, the exit label only clears the form down to the search field instead
		// of ending the MIDlet.
		assertEquals(1, Phone.form().size());
	}

	@Test
	public void d_twoNewLettersTypedQuicklyLoadOneAtATime() throws Exception {
		Phone.type("b");
		Phone.type("c");
		Thread.sleep(300);
		int running = 0;
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : t.getValue())
				if (frame.getClassName().equals("SearchTask") && t.getKey().getState() != Thread.State.BLOCKED)
					running++;
		assertEquals(1, running);
	}
}
