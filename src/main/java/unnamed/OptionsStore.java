package unnamed;

import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Stores name/value pairs persistently.
 * 
 */
public final class OptionsStore {

	/**
	 * Maintains an index of where to find each record within the record store.
	 * This is automatically built at open and each time a setting is created, and
	 * is never saved to persistent storage.
	 */
	private Hashtable records;
	
	/**
	 * The actual storage
	 */
	private RecordStore store;

	/**
	 * Opens the settings store
	 * 
	 * @throws Exception - the store could not be opened or another error occurred
	 */
	private OptionsStore() throws Exception {
		try {
			this.store = RecordStore.openRecordStore("Settings", true);
			try {
				this.records = loadIndex();
			} catch (ArrayIndexOutOfBoundsException e) {
				// The index could not be read, so delete the store and start again.
				this.store.closeRecordStore();
				RecordStore.deleteRecordStore("Settings");
				this.store = RecordStore.openRecordStore("Settings", true);
				this.records = new Hashtable();
			}
		} catch (Exception e) {
			throw new Exception("OptionsStore.<init>() - " + e.getClass().getName()); //$NON-NLS-1$
		}
	}

	public static OptionsStore open() throws Exception {
		return new OptionsStore();
	}

	/**
	 * Closes the settings store
	 */
	public final void close() {
        try {		
			this.store.closeRecordStore();
        } catch (Exception e) {
            // intentionally ignore
        }
	}

	/**
	 * Retrieves a value from persistent storage
	 * 
	 * @param name Key for the setting to retrieve
	 * @param def Default value to use if the setting cannot be found
	 * @return Value from store, or def if not found
	 */
	public final String getString(String name, String def) {
		if (this.records.containsKey(name)) {
			try {
				int recordId = ((Integer) this.records.get(name)).intValue();
				
				String data = new String(this.store.getRecord(recordId));
				
				int colon = data.indexOf(":"); //$NON-NLS-1$
				if (colon != -1) {
					return data.substring(colon+1);
				}

				// value stored with no ':' is null
				return null;
			} catch (Exception e) {
				if (Logger.debugEnabled) Logger.logException("SettingsStore", "getOption", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return def;
	}

	/**
	 * Gets a long value from a setting that is stored persistently.
	 * 
	 * @param name Key for the setting to retrieve
	 * @param def Default value to use if the setting does not exist
	 * @return Value from store, or def if not found 
	 */
	public final long getLong(String name, long def) {
		String s = getString(name, null);
		if (s != null) {
			try {
				return Long.parseLong(s);
			} catch (NumberFormatException e) {
				// intentionally ignore bad values
			}
		}
		return def;
	}

	/**
	 * Gets a boolean value from a setting that is stored persistently.
	 * @param name Key for the setting to retrieve
	 * @param def Default value to use if the setting does not exist
	 * @return Value from store, or def if not found
	 */
	public final boolean getBoolean(String name, boolean def) {
		String s = getString(name, null);
		if (s != null) {
			try {
				return Integer.parseInt(s) != 0;
			} catch (NumberFormatException e) {
				// intentionally ignore bad values
			}
		}
		return def;
	}

	/**
	 * Gets a time value from a setting that is stored persistently.
	 * @param name Key for the setting to retrieve
	 * @param def Default value to use if the setting does not exist
	 * @return Value from store, or def if not found 
	 */
	public final DateTime getTime(String name, DateTime def) {
		String s = getString(name, null);
		if (s != null) {
			try {
				return new DateTime(Long.parseLong(s));
			} catch (NumberFormatException e) {
				// intentionally ignore bad values
			}
		}
		return def;
	}

	/**
	 * Writes a string to the store.
	 * 
	 * @param name Key for the setting in the store
	 * @param value Data to be stored or null
	 * @throws Exception Failed to write data to persistent storage
	 */
	public final void putString(String name, String value) throws Exception {
		StringBuffer data = new StringBuffer(String.valueOf(name));
		if (value != null) data.append(':').append(value);
		
		byte[] buffer = data.toString().getBytes();
		if (this.records.containsKey(name)) {
			int recordId = ((Integer) this.records.get(name)).intValue();
			this.store.setRecord(recordId, buffer, 0, buffer.length);
		} else {
			int recordId = this.store.addRecord(buffer, 0, buffer.length);
			this.records.put(name, new Integer(recordId));
		}
	}

	/**
	 * Writes a long to the store
	 * 
	 * @param name Key for the setting in the store
	 * @param value Data to be stored
	 * @throws Exception Failed to write data to persistent storage
	 */
	public final void putLong(String name, long value) throws Exception {
		putString(name, Long.toString(value));
	}

	/**
	 * Writes a boolean to the store
	 * 
	 * @param name Key for the setting in the store
	 * @param value Data to be stored
	 * @throws Exception Failed to write data to persistent storage
	 */
	public final void putBoolean(String name, boolean value) throws Exception {
		putLong(name, value ? 1 : 0);
	}

	/**
	 * Writes a time to the store
	 * 
	 * @param name Key for the setting in the store
	 * @param value Data to be stored or null
	 * @throws Exception Failed to write data to persistent storage
	 */
	public final void putTime(String name, DateTime value) throws Exception {
		putString(name, value != null ? Long.toString(value.getMillis()) : null);
	}

	/**
	 * Reads all records and builds an index of where they are stored
	 * 
	 * @return The index of record ids by key
	 * @throws Exception
	 */
	private Hashtable loadIndex() throws Exception {
		RecordEnumeration enumeration = null;
		try {
			// Match all records and return them in no particular order
			enumeration = this.store.enumerateRecords(null, null, false);
			Hashtable map = new Hashtable();
			
			while (enumeration.hasNextElement()) {
				int recordId = enumeration.nextRecordId();
				String skey = new String(this.store.getRecord(recordId));

				int colon = skey.indexOf(":"); //$NON-NLS-1$
				if (colon != -1) {
					skey = skey.substring(0, colon);
				}
				
				map.put(skey, new Integer(recordId));
			}
			return map;
		} finally {
			if (enumeration != null) enumeration.destroy();
		}
	}
	
	/**
	 * Dumps the entire settings file to log, for debugging purposes.
	 */
	public final void dump() throws Exception {
		if (Logger.debugEnabled) Logger.log("DumpOptions:"); //$NON-NLS-1$
		
		RecordEnumeration enumeration = null;
		try {
			// Match all records and return them in no particular order
			enumeration = this.store.enumerateRecords(null, null, true);
			
			while (enumeration.hasNextElement()) {
				String skey = new String(enumeration.nextRecord());
				
				int colon = skey.indexOf(":"); //$NON-NLS-1$
				if (colon != -1) {
					String name = skey.substring(0, colon);
					String value = skey.substring(colon+1);
					
					if (Logger.debugEnabled) {
						Logger.log(name + " = " + value); //$NON-NLS-1$
					}
				} else {
					if (Logger.debugEnabled) {
						Logger.log(skey + " = null"); //$NON-NLS-1$
					}
				}
			}
			
			if (Logger.debugEnabled) Logger.log("DumpOptions - done"); //$NON-NLS-1$
		} finally {
			if (enumeration != null) enumeration.destroy();
		}
	}
}
