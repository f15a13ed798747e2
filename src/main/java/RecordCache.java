/*
 * Holds a record store name, the RecordStore once it is opened, and a Hashtable of parsed entries.
 * The static accessors let RecordLoaderThread set and read these fields, so the store and the
 * table stay empty until that thread runs.
 */
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

public final class RecordCache {

	private String name;
	private RecordStore recordStore = null;
	private Hashtable records;

	public RecordCache(final String name) {
		records = new Hashtable();
		this.name = name;
		records = new Hashtable();
	}

	static RecordStore setRecordStore(final RecordCache cache,
			final RecordStore recordStore) {
		cache.recordStore = recordStore;
		return recordStore;
	}

	static String getName(final RecordCache cache) {
		return cache.name;
	}

	static RecordStore getRecordStore(final RecordCache cache) {
		return cache.recordStore;
	}

	static Hashtable getRecords(final RecordCache cache) {
		return cache.records;
	}

}
