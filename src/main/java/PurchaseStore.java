import javax.microedition.rms.RecordStore;

/**
*
* Xay dung va kiem soat RecordStore những thong tin ve mua hang cua nguoi dung
*/
final class PurchaseStore
{
    /**
     * The purchase state is one byte at index 0 of record 1 in store "IAPChecker"; when no record
     * exists, 0 is written so later loads find one.
     */
    public PurchaseStore()
    {
        recordStore = null;
        purchaseState = 0;
        try
        {
            byte[] data;
            if((data = loadRecord("IAPChecker")) == null)
            {
                purchaseState = 0;
                save();
                return;
            }
            BinaryRecord record = new BinaryRecord(data);
            // If reading fails, purchaseState stays 0 and nothing is written.
            purchaseState = record.getByte(0);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Thiet lap lai tat ca cac thong tin cua nguoi dung ve tinh trang mua hang de 0
     */
    public final void reset()
    {
        purchaseState = 0;
        save();
    }

    /**
     * Luu gia tri tinh trang mua hang vao RMS 
     */
    private void save()
    {
        try
        {
            BinaryRecord record;
            (record = new BinaryRecord()).putByte(0, purchaseState);
            byte[] data = record.toBytes();
            String s;
            try
            {
                openStore(s = "IAPChecker");
                // The first addRecord in a new store gets ID 1, the ID that setRecord and
                // loadRecord use.
                if(recordStore.getNumRecords() > 0)
                    recordStore.setRecord(1, data, 0, data.length);
                else
                    recordStore.addRecord(data, 0, data.length);
            }
            catch(Exception exception) { }
            // Write errors are ignored, and the store is closed either way.
            closeStore();
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Ham dong recordstore
     */
    private void closeStore()
    {
        if(recordStore != null)
        {
            try
            {
                recordStore.closeRecordStore();
            }
            catch(Exception exception) { }
            recordStore = null;
        }
    }

    /**
     * Ham mo recordstore
     */
    private void openStore(String s)
    {
        try
        {
            // On failure recordStore stays null; loadRecord then throws, catches it and returns
            // null.
            recordStore = RecordStore.openRecordStore(s, true);
        }
        catch(Exception exception) { }
    }

    /**
     * Tai mot record ve tu recordstore
     */
    private byte[] loadRecord(String s)
    {
        byte[] data = null;
        try
        {
            openStore(s);
            if(recordStore.getNumRecords() > 0)
                data = recordStore.getRecord(1);
            closeStore();
        }
        catch(Exception exception)
        {
            data = null;
        }
        return data;
    }

    private RecordStore recordStore;
    private byte purchaseState;
}
