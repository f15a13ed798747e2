/*
 * Drives the dictionary MIDlet through the Phone helper, started once for the whole class. It
 * checks the main form after launch, opens the About form by its command and returns, and feeds
 * two key codes to the splash canvas. All tests share one running phone, so the About test waits
 * until the main form is showing again before it ends, leaving the same starting screen for any
 * test run after it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void startShowsTheMainFormWithTheFirstWordsOfA() throws Exception {
		assertEquals(Phone.label(5), Phone.form().getTitle());
		assertSame(Phone.field("DictionaryCanvas", "inputField"), Phone.form().get(0));
		assertEquals("Thoát|Tra từ|Giới thiệu|Mua|", Phone.commandLabels());
		assertEquals(31, Phone.form().size());
		assertTrue(Phone.words().startsWith("a|a few|a lot|abandon|ability|"));
	}

	@Test
	public void aboutShowsTheVersionFromTheDescriptor() throws Exception {
		Phone.command(Phone.label(4));
		// Polls rather than checking once, so the test does not depend on how quickly the command
		// changes the current screen.
		Phone.waitFor(() -> Phone.current() != Phone.form());
		Form about = (Form) Phone.current();
		assertEquals(Phone.label(4), about.getTitle());
		assertEquals("[Từ điển Anh-Việt, Phiên bản 1.0.0]", Arrays.toString((String[]) Phone.field(about.get(0), "lines")));
		Phone.command("Back");
		Phone.waitFor(() -> Phone.current() == Phone.form());
	}

	@Test
	public void theUpAndDownKeysOnTheSplashThrowNothing() throws Exception {
		Object canvas = Phone.field("TuDienAV", "canvas");
		// Each code is pressed and then released on the splash canvas; the test passes as long as
		// neither call throws.
		for (int key : new int[] { -1, -2 }) {
			Phone.call(canvas, "keyPressed", key);
			Phone.call(canvas, "keyReleased", key);
		}
	}
}
