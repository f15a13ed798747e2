/*
 * Runs in name order so each test starts from the screen the previous one left: a cancelled
 * confirmation, then a purchase whose SMS cannot be sent, then one sent through the recording SMS
 * network. Without SmsNetwork installed the send fails and the app stays unpaid. Once it is
 * installed, exactly one message is recorded with unknown in both identifier fields, the thank-you
 * alert is shown and the buy command is gone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Buying by premium SMS, where the phone gives no IMEI and MNC (as the emulator doesn't). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BuyTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	private static boolean buyOffered() throws Exception {
		// Matches the label together with its trailing separator, so a label that merely begins
		// with the buy label is not counted.
		return Phone.commandLabels().contains(Phone.label(3) + "|");
	}

	private static Alert confirm() throws Exception {
		Phone.command(Phone.label(3));
		// The confirmation reaches the screen through the display's queue, so the test polls until
		// an Alert is current.
		Phone.waitFor(() -> Phone.current() instanceof Alert);
		return (Alert) Phone.current();
	}

	@Test
	public void a_buyAsksWithThePriceAndCancelReturns() throws Exception {
		assertEquals(Phone.label(2).replace("%s", "10.000 VND"), confirm().getString());
		Phone.command("Hủy");
		Phone.waitFor(() -> Phone.current() == Phone.form());
	}

	@Test
	public void b_anSmsThatIsNotSentLeavesTheAppUnpaid() throws Exception {
		confirm();
		Phone.command("Mua");
		assertFalse((Boolean) Phone.field("DictionaryCanvas", "purchased"));
		assertTrue(buyOffered());
		Phone.command("Hủy");
	}

	@Test
	public void c_aSentSmsMarksTheAppPaidAndThanks() throws Exception {
		SmsNetwork.install();
		confirm();
		Phone.command("Mua");
		Phone.waitFor(() -> Phone.current() instanceof Alert && ((Alert) Phone.current()).getString().endsWith("support@tudienav.vn"));
		// With no IMEI or MNC from the phone, both identifier fields read unknown and the
		// space-separated payload is used, the same form PaymentTest expects for network 45205.
		assertEquals(Collections.singletonList("sms://8638 GA7 002 ovistore " + Phone.field("PaymentManager", "platform")
				+ " PR028 49 unknown unknown"), SmsNetwork.sent);
		assertEquals(Phone.label(1) + "support@tudienav.vn", ((Alert) Phone.current()).getString());
		assertTrue((Boolean) Phone.field("DictionaryCanvas", "purchased"));
		assertFalse(buyOffered());
	}
}
