/*
 * Sets system properties so the phone reports an IMEI, MNC 45205 and the payment library, then
 * starts the MIDlet once and keeps its payment manager. Tests run in name order and share the
 * static fields of PaymentManager and DictionaryCanvas. They cover price display from product
 * data, how RecordCache loads stored purchase records, which statuses mark the app paid, and
 * behaviour without the library or on another network. They also cover the SMS payload for each
 * network and which identifiers count as Vietnam. Later tests overwrite mnc and imei directly, so
 * the order matters.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The payment rules: a phone that gives an IMEI and MNC, with the payment library. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaymentTest {
	private static Object manager;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("com.nokia.mid.imei", "35693803 5643809");
		System.setProperty("com.nokia.mid.mnc", "45205");
		System.setProperty("com.nokia.payment.installed", "true");
		Phone.start();
		manager = Phone.field("TuDienAV", "paymentManager");
	}

	/**
	 * Builds a one-element array of the library's ProductData type, loaded through the MIDlet's
	 * class loader, as productDataReceived takes an array of that type.
	 */
	private static Object product(boolean valid, String price, String currency) throws Exception {
		Object[] data = (Object[]) java.lang.reflect.Array.newInstance(Phone.loader.loadClass("com.nokia.payment.ProductData"), 1);
		data[0] = Phone.newInstance("com.nokia.payment.ProductData", valid, price, currency);
		return data;
	}

	@Test
	public void a_theManagerAsksForProductDataAndShowsAValidPrice() throws Exception {
		assertNotNull(Phone.field(manager, "payManager"));
		Object store = Phone.field(manager, "store");
		// Waits until the record cache has either loaded records or opened its store, showing its
		// background load has run.
		Phone.waitFor(() -> !((Hashtable<?, ?>) Phone.call("RecordCache", "getRecords", store)).isEmpty()
				|| Phone.call("RecordCache", "getRecordStore", store) != null);
		assertEquals("IAP_EV", Phone.call("RecordCache", "getName", store));
		// Before any product data arrives the price is the built-in 10.000 VND.
		assertEquals("10.000 VND", Phone.call(manager, "getPrice", 0));
		Phone.call(manager, "productDataReceived", product(true, "15000", "VND"));
		Phone.call(manager, "productDataReceived", product(false, "9", "USD"));
		// The valid product sets the price, formatted with a dot for thousands; the invalid USD
		// product after it leaves the price unchanged.
		assertEquals("15.000 VND", Phone.call(manager, "getPrice", 0));
		Phone.command(Phone.label(3));
		Phone.waitFor(() -> Phone.current() instanceof Alert);
		assertEquals(Phone.label(2).replace("%s", "15.000 VND"), ((Alert) Phone.current()).getString());
		Phone.command("Hủy");
		Phone.waitFor(() -> Phone.current() == Phone.form());
	}

	@Test
	public void b_recordsLoadAsNameAndStatusABareNameAsOne() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("IAP_EV", true);
		// Three record forms: name with status, a bare name, and a name with an empty status.
		for (String record : new String[] { "YOUR_PRODUCT_ID;2", "extra", "skipped;" })
			rs.addRecord(record.getBytes(), 0, record.length());
		rs.closeRecordStore();
		Object cache = Phone.newInstance("RecordCache", "IAP_EV");
		boolean[] called = { false };
		// run is called directly on the test thread, so loading is finished and the callback
		// already invoked when the records are read.
		Phone.call(Phone.newInstance("RecordLoaderThread", cache, (Runnable) () -> called[0] = true), "run");
		Hashtable<?, ?> records = (Hashtable<?, ?>) Phone.call("RecordCache", "getRecords", cache);
		// A bare name counts as status 1 and a record with an empty status is skipped; the TreeMap
		// sorts the keys so the printed order is fixed.
		assertEquals("{YOUR_PRODUCT_ID=2, extra=1}", new java.util.TreeMap<>(records).toString());
		assertTrue(called[0]);
	}

	@Test
	public void c_onlyStatusZeroOrTwoCompletesAPurchase() throws Exception {
		// Status 1 does not complete a purchase and neither does another product id with status 0;
		// only status 2 for the product does, in the third call.
		Phone.call(manager, "purchaseCompleted", Phone.newInstance("com.nokia.payment.PurchaseData", "YOUR_PRODUCT_ID", 1));
		assertFalse((Boolean) Phone.field("DictionaryCanvas", "purchased"));
		Phone.call(manager, "purchaseCompleted", Phone.newInstance("com.nokia.payment.PurchaseData", "OTHER", 0));
		assertFalse((Boolean) Phone.field("DictionaryCanvas", "purchased"));
		Phone.call(manager, "purchaseCompleted", Phone.newInstance("com.nokia.payment.PurchaseData", "YOUR_PRODUCT_ID", 2));
		assertTrue((Boolean) Phone.field("DictionaryCanvas", "purchased"));
	}

	@Test
	public void d_withoutTheLibraryOnlyItsSetupIsLaunched() throws Exception {
		System.setProperty("com.nokia.payment.installed", "false");
		// With the library marked missing, a new manager still gets a payManager but opens no
		// record store.
		Object other = Phone.newInstance("PaymentManager", MIDletBridge.getCurrentMIDlet());
		assertNotNull(Phone.field(other, "payManager"));
		assertNull(Phone.field(other, "store"));
	}

	@Test
	public void e_anotherNetworkIsToldThatTheLibraryIsNeeded() throws Exception {
		System.setProperty("com.nokia.mid.mnc", "24405");
		Object other = Phone.newInstance("PaymentManager", MIDletBridge.getCurrentMIDlet());
		// On network 24405 no price is given, and purchase returns false while an Information
		// alert is shown.
		assertNull(Phone.call(other, "getPrice", 0));
		Phone.current(); // the screen changes asked for so far are made first
		assertFalse((Boolean) Phone.call(other, "purchase", "YOUR_PRODUCT_ID"));
		Phone.waitFor(() -> Phone.current() instanceof Alert && "Information".equals(((Alert) Phone.current()).getTitle()));
	}

	@Test
	public void f_smsPayloadsFollowTheNetwork() throws Exception {
		SmsNetwork.install();
		String platform = (String) Phone.field("PaymentManager", "platform");
		String[] sent = { "45201", "45204", "45205" };
		for (String mnc : sent) {
			Phone.setField("PaymentManager", "mnc", mnc);
			// Each call returns true because the installed handler accepts every message.
			assertTrue((Boolean) Phone.call("PaymentManager", "sendSms", "8638", "49", "15.000 VND"));
		}
		// 45201 folds the price into the keyword and separates fields with slashes, 45204 sends
		// the price as its own word, and 45205 goes to 8638 with spaces; the IMEI appears without
		// its space.
		assertEquals(Arrays.asList(
				"sms://189 MW VMG ACTIVE15 002/ovistore/" + platform + "/PR028/49/356938035643809/45201",
				"sms://189 MW 15000 VMG ACTIVE 002/ovistore/" + platform + "/PR028/49/356938035643809/45204",
				"sms://8638 GA7 002 ovistore " + platform + " PR028 49 356938035643809 45205"), SmsNetwork.sent);
		assertEquals("1", Phone.call("PaymentManager", "formatPrice", "500", true));
		Phone.setField("PaymentManager", "mnc", "45201");
		// A price text that is not a number makes sendSms on 45201 return false.
		assertFalse((Boolean) Phone.call("PaymentManager", "sendSms", "8638", "49", "free"));
	}

	@Test
	public void g_vietnamIsA452NetworkOrAPhoneThatGivesNeitherIdentifier() throws Exception {
		// A 452 network counts as Vietnam, as do both identifiers unknown; "45" and an unknown MNC
		// with a known IMEI do not, and isNetwork45201 is false in each case.
		String[][] cases = { { "x", "45207" }, { "x", "45" }, { "x", "unknown" }, { "unknown", "unknown" } };
		StringBuilder answers = new StringBuilder();
		for (String[] c : cases) {
			Phone.setField("PaymentManager", "imei", c[0]);
			Phone.setField("PaymentManager", "mnc", c[1]);
			answers.append(Phone.call("PaymentManager", "isVietnam")).append(Phone.call("PaymentManager", "isNetwork45201")).append(' ');
		}
		assertEquals("truefalse falsefalse falsefalse truefalse ", answers.toString());
	}
}
