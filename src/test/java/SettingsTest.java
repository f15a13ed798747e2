/*
 * Starts the MIDlet with file-backed record stores in a fresh home directory, so the settings
 * record begins at its defaults and survives a restart. A completed purchase changes one byte of
 * record 1 in EVDICTIONARY. Exit is then chosen twice, first clearing the word list and then
 * ending the MIDlet. The next start must no longer offer the buy command.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet, and the settings it saved are read at the next start. */
public class SettingsTest {

	private static byte[] settings() throws Exception {
		RecordStore store = RecordStore.openRecordStore("EVDICTIONARY", false);
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		return record;
	}

	@Test
	public void aPurchaseLastsPastExitAndTheNextStart() throws Exception {
		// A new temporary home keeps record stores from other runs out of this test.
		System.setProperty("user.home", Files.createTempDirectory("phone").toString());
		Phone.start("--rms", "file");
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 2, 0, 0, 0, 0, 1, 2, 0 }, settings());
		Phone.call(Phone.field("TuDienAV", "paymentManager"), "purchaseCompleted",
				Phone.newInstance("com.nokia.payment.PurchaseData", "YOUR_PRODUCT_ID", 0));
		// The purchase changes only the sixth byte, from 0 to 1.
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 2, 1, 0, 0, 0, 1, 2, 0 }, settings());

		MIDlet first = MIDletBridge.getCurrentMIDlet();
		Phone.command(Phone.label(6));
		assertEquals(1, Phone.form().size());
		Phone.command(Phone.label(6));
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != first);
		// Once the MIDlet has ended, the emulator shows its list of MIDlets.
		assertTrue(Phone.current() instanceof List);

		Phone.start("--rms", "file");
		assertFalse(first == MIDletBridge.getCurrentMIDlet());
		// The buy command is absent because the saved purchase was read at start.
		assertEquals("Thoát|Tra từ|Giới thiệu|", Phone.commandLabels());
	}
}
