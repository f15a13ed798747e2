/*
 * Persists DictionaryCanvas's purchase flag and lookup counter as one record, one byte each at
 * slots 0 and 1 of a BinaryRecord. loadSettings reads record 1 into those statics, or writes the
 * defaults (not purchased, count 0) when no record exists. saveSettings packs both values and
 * overwrites record 1 or adds it. Each operation opens the store and closes it again.
 */
import javax.microedition.rms.RecordStore;

final class SettingsStore
{
    private static RecordStore store;
    private String storeName;
    private static int purchasedSlot;
    private static int countSlot;

    public SettingsStore() {
        this.storeName = "EVDICTIONARY";
        SettingsStore.purchasedSlot = 0;
        SettingsStore.countSlot = 1;
    }

    public final void saveSettings() {
        try {
            final BinaryRecord binaryRecord = new BinaryRecord();
            binaryRecord.putByte(SettingsStore.purchasedSlot, DictionaryCanvas.purchased ? 1 : 0);
            binaryRecord.putByte(SettingsStore.countSlot, DictionaryCanvas.lookupCount);
            final String name = this.storeName;
            final byte[] bytes = binaryRecord.toBytes();
            try {
                openStore(name);
                if (SettingsStore.store.getNumRecords() > 0) {
                    // Relies on the first record ever added having ID 1, as record IDs start at 1.
                    SettingsStore.store.setRecord(1, bytes, 0, bytes.length);
                }
                else {
                    SettingsStore.store.addRecord(bytes, 0, bytes.length);
                }
            }
            catch (Exception ex) {}
            closeStore();
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    public final void loadSettings() {
        try {
            final byte[] bytes;
            // A null from readRecord means no record or a read error; the defaults are then saved
            // so a record exists next time.
            if ((bytes = readRecord(this.storeName)) == null) {
                DictionaryCanvas.purchased = false;
                DictionaryCanvas.lookupCount = 0;
                this.saveSettings();
            }
            else {
                final BinaryRecord binaryRecord = new BinaryRecord(bytes);
                DictionaryCanvas.purchased = (binaryRecord.getByte(SettingsStore.purchasedSlot) == 1);
                DictionaryCanvas.lookupCount = binaryRecord.getByte(SettingsStore.countSlot);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void closeStore() {
        if (SettingsStore.store == null) {
            return;
        }
        try {
            SettingsStore.store.closeRecordStore();
        }
        catch (Exception ex) {}
        // Nulled so that a later call returns at once and the next open starts fresh.
        SettingsStore.store = null;
    }

    private static void openStore(final String name) {
        try {
            // true creates the store when it does not exist; errors are swallowed, and the
            // caller's next store call then fails inside its own try.
            SettingsStore.store = RecordStore.openRecordStore(name, true);
        }
        catch (Exception ex) {}
    }

    private static byte[] readRecord(final String name) {
        byte[] record = null;
        try {
            openStore(name);
            if (SettingsStore.store.getNumRecords() > 0) {
                record = SettingsStore.store.getRecord(1);
            }
            closeStore();
        }
        catch (Exception ex) {
            record = null;
        }
        return record;
    }
}
