/*
 * Persists SavedEntry objects in the "Places" RMS record store, opening and closing it on every
 * call. getAllPlaces returns the readable entries ordered by LongFieldComparator(0, true). An
 * entry's id is its record id, with 0 meaning not yet stored.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class PlaceStore {

  public static Vector getAllPlaces() throws Exception {
    if (Logger.debugEnabled)
      Logger.log("getAllPlaces:");

    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore("Places", true);

      Vector v = null;
      RecordEnumeration iter = null;
      try {
        v = new Vector();
        iter = rs.enumerateRecords(null, new LongFieldComparator(0, true), false);
        while (iter.hasNextElement()) {
          try {
            int recordId = iter.nextRecordId();
            byte[] rawBytes = rs.getRecord(recordId);
            SavedEntry e = new SavedEntry(recordId, rawBytes);
            v.addElement(e);
          } catch (Exception rse) {
            if (Logger.debugEnabled)
              Logger.logException("PlacesStore", "getAllPlaces()", rse);
          }
        }

        if (Logger.debugEnabled)
          Logger.log("getAllPlaces - done");

        return v;

      } finally {
        if (iter != null)
          iter.destroy();
      }
    } finally {
      if (rs != null)
        rs.closeRecordStore();
    }
  }

  public static void savePlace(SavedEntry entry) throws Exception {

    // Open the record store to save the place
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore("Places", true);
      byte[] rawBytes = entry.toBytes();
      // A zero id gets a new record whose id is stored back into the entry; any other id
      // overwrites that record in place.
      if (entry.id == 0) {
        // Create a new one
        entry.id = rs.addRecord(rawBytes, 0, rawBytes.length);
      } else {
        // Update existing one
        rs.setRecord(entry.id, rawBytes, 0, rawBytes.length);
      }
    } finally {
      if (rs != null)
        rs.closeRecordStore();
    }
  }

  public static void deletePlace(SavedEntry entry) throws Exception {

    // Open the record store to remove the place
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore("Places", true);
      // RMS throws if no record has this id; the entry's id is left unchanged afterwards.
      rs.deleteRecord(entry.id);
    } finally {
      if (rs != null)
        rs.closeRecordStore();
    }
  }
}
