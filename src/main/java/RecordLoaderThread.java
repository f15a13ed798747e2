/*
 * Opens the cache's record store by name, creating it if it is absent, and parses every record
 * into the cache's table. It then closes the store and runs the callback on this same thread. A
 * RecordStoreException prints its trace and skips the callback.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class RecordLoaderThread extends Thread {

	private final Runnable callback;

	private final RecordCache cache;

	RecordLoaderThread(final RecordCache recordcache, final Runnable callback) {
		cache = recordcache;
		this.callback = callback;
	}

	public final void run() {
		try {
			RecordCache.setRecordStore(cache, RecordStore.openRecordStore(
					RecordCache.getName(cache), true));
			final RecordEnumeration recordenumeration = RecordCache.getRecordStore(
					cache).enumerateRecords(null, null, false);

			while (recordenumeration.hasNextElement()) {
				final String record = new String(
						recordenumeration.nextRecord());

				// A record with no semicolon is stored under its whole text with status 1.
				// "item;2" stores item with 2, and "item;" is skipped because nothing follows the
				// separator.
				final int i = record.indexOf(";");

				if (i == -1) {
					RecordCache.getRecords(cache).put(record, new Integer(1));
					continue;
				}
				if (record.length() <= i + 1) {
					continue;
				}

				final String name = record.substring(0, i);
				final Integer status = Integer.valueOf(record.substring(i + 1));
				RecordCache.getRecords(cache).put(name, status);
			}

			RecordCache.getRecordStore(cache).closeRecordStore();
			
			callback.run();

		} catch (final RecordStoreException recordstoreexception) {
			recordstoreexception.printStackTrace();
		}
	}
}
