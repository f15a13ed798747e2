/*
 * Tests the storage layers through reflection via Phone. BinaryRecord stores entries as an int
 * key, a type byte and a value. The purchase store keeps its state in a record store, and
 * ResourceLoader handles bundles and text helpers. One phone is started for the class. The
 * purchase test writes the shared store's record directly and resets it to zero at the end.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The parts the jobs rest on: BinaryRecord's layout, the purchase record, the bundles. */
public class StorageTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	/**
	 * Returns whatever entries the record decoded from these bytes, so a parse that stops early
	 * yields only the entries before the stop.
	 */
	private static Hashtable<?, ?> decode(byte[] bytes) throws Exception {
		return (Hashtable<?, ?>) Phone.field(Phone.newInstance("BinaryRecord", (Object) bytes), "values");
	}

	@Test
	public void binaryRecordWritesKeyTypeAndLowByteAndReadsItBack() throws Exception {
		Object record = Phone.newInstance("BinaryRecord");
		Phone.call(record, "putByte", 7, 300);
		byte[] bytes = (byte[]) Phone.call(record, "toBytes");
		// The key 7 is written as a big-endian int, then type 2, then only the low byte of 300:
		// 300 - 256 = 44.
		assertArrayEquals(new byte[] { 0, 0, 0, 7, 2, 44 }, bytes);
		Object read = Phone.newInstance("BinaryRecord", (Object) bytes);
		assertEquals((byte) 44, Phone.call(read, "getByte", 7));
		// A key that is absent reads as -1.
		assertEquals((byte) -1, Phone.call(read, "getByte", 8));
	}

	@Test
	public void binaryRecordDecodesEachTypeAndStopsAtABadEntry() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The string length 5 counts UTF-8 bytes, and "à" takes two. A short of 258 is the bytes
		// 1, 2. The type 9 body is one byte, a count of 2, then strings of length 0 and 1.
		out.writeInt(1); out.writeByte(1); out.writeShort(5); out.write("chào".getBytes("UTF-8"));
		out.writeInt(2); out.writeByte(4); out.writeInt(-9);
		out.writeInt(3); out.writeByte(8); out.writeShort(2); out.writeShort(258);
		out.writeInt(4); out.writeByte(9); out.writeByte(1); out.writeShort(2); out.writeShort(0); out.writeShort(1); out.write('x');
		Hashtable<?, ?> values = decode(bytes.toByteArray());
		assertEquals("chào", values.get(1));
		assertEquals(-9, values.get(2));
		assertArrayEquals(new byte[] { 1, 2 }, (byte[]) values.get(3));
		assertEquals("[, x]", Arrays.toString((String[]) values.get(4)));
		// Decoding stops at the type 10 entry, so the double at key 5 is kept but key 7 after it
		// is never read.
		out.writeInt(5); out.writeByte(7); out.writeDouble(1.5);
		out.writeInt(6); out.writeByte(10);
		out.writeInt(7); out.writeByte(2); out.writeByte(1);
		values = decode(bytes.toByteArray());
		assertEquals(1.5, values.get(5));
		assertFalse(values.containsKey(7));
		// Each of these short inputs decodes to no entries at all.
		assertTrue(decode(new byte[] { 0, 0, 0, 1, 9, 2, 0, 0 }).isEmpty());
		assertTrue(decode(new byte[] { 0, 0, 0, 1, 3, 0 }).isEmpty());
	}

	/** The purchase record, or with a state given, that record written first. */
	private static byte[] purchaseRecord(int state) throws Exception {
		// Opening with create set to false needs the store to exist already; the PurchaseStore
		// built in the test creates it.
		RecordStore rs = RecordStore.openRecordStore("IAPChecker", false);
		if (state >= 0)
			rs.setRecord(1, new byte[] { 0, 0, 0, 0, 2, (byte) state }, 0, 6);
		assertEquals(1, rs.getNumRecords());
		byte[] record = rs.getRecord(1);
		rs.closeRecordStore();
		return record;
	}

	@Test
	public void purchaseStoreCreatesItsRecordAsZeroReadsItAndResets() throws Exception {
		Object store = Phone.newInstance("PurchaseStore");
		// A new store writes its record with key 0, type 2 and state 0.
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 2, 0 }, purchaseRecord(-1));
		purchaseRecord(5);
		// A second instance reads back the state 5 that was written straight into the record.
		assertEquals((byte) 5, Phone.field(Phone.newInstance("PurchaseStore"), "purchaseState"));
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 2, 5 }, purchaseRecord(-1));
		Phone.call(store, "reset");
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 2, 0 }, purchaseRecord(-1));
	}

	@Test
	public void bundlesGiveOneEntryFewerThanTheirOffsets() throws Exception {
		// Bundle 0 gives two entries, and index 2 is null. A failed load of bundle 9 also leaves
		// index 0 null, so the earlier bundle does not survive it.
		assertTrue((Boolean) Phone.call("ResourceLoader", "loadBundle", 0, false));
		byte[] spinner = (byte[]) Phone.call("ResourceLoader", "readEntry", 0, true);
		byte[] splash = (byte[]) Phone.call("ResourceLoader", "readEntry", 1, true);
		assertEquals("PNGPNG", new String(spinner, 1, 3) + new String(splash, 1, 3));
		// A PNG file ends with the IEND chunk type followed by a 4-byte CRC, hence length minus 8.
		assertEquals("IEND", new String(splash, splash.length - 8, 4));
		assertNull(Phone.call("ResourceLoader", "readEntry", 2, true));
		assertFalse((Boolean) Phone.call("ResourceLoader", "loadBundle", 9, false));
		assertNull(Phone.call("ResourceLoader", "readEntry", 0, true));
	}

	@Test
	public void textHelpersSplitReplaceAndGroupThousands() throws Exception {
		// Outer spaces are trimmed and the empty middle field is kept. Matches do not overlap:
		// "aa" at 0 becomes "b" and the last "a" is left. Digits are grouped in threes from the
		// right with dots.
		assertEquals("[a, , b]", Arrays.toString((String[]) Phone.call("ResourceLoader", "split", " a,,b ", ",")));
		assertEquals("ba", Phone.call("ResourceLoader", "replaceAll", "aaa", "aa", "b"));
		assertEquals("1.234.567", Phone.call("ResourceLoader", "formatThousands", "1234567"));
	}
}
