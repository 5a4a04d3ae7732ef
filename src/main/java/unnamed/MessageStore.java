/*
 * Persists ChatMessage objects in the "Messages" RMS record store, opening and closing the store
 * on every call so no handle is kept between calls. Every method is synchronized on the class, so
 * loads, saves, trims and deletes don't interleave. A message's id is its RMS record id, with 0
 * meaning it has not yet been stored.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class MessageStore {

  public static synchronized Vector loadMessages() throws Exception {
    if (Logger.debugEnabled)
      Logger.log("getMessages:");

    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore("Messages", true);

      Vector v = null;
      RecordEnumeration iter = null;
      try {
        v = new Vector();
        // Records come back ordered by LongFieldComparator(1, true); the enumeration is not kept
        // updated because this method only reads.
        iter = rs.enumerateRecords(null, new LongFieldComparator(1, true), false);
        while (iter.hasNextElement()) {
          // A record that fails to read or parse is logged and skipped, so the Vector may hold
          // fewer entries than the store.
          try {
            int recordId = iter.nextRecordId();
            byte[] rawBytes = rs.getRecord(recordId);
            v.addElement(new ChatMessage(recordId, rawBytes));
          } catch (Exception rse) {
            if (Logger.debugEnabled)
              Logger.logException("MessageStore", "getMessages()", rse);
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

  public static synchronized void saveMessage(ChatMessage message) throws Exception {

    // Open the record store to save the message
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore("Messages", true);
      byte[] rawBytes = message.toBytes();
      // RMS record ids start at 1, so 0 marks a message never added; addRecord's new id is written
      // back so later saves overwrite that record.
      if (message.id == 0) {
        // Create a new one
        message.id = rs.addRecord(rawBytes, 0, rawBytes.length);
      } else {
        // Update existing one
        rs.setRecord(message.id, rawBytes, 0, rawBytes.length);
      }
    } finally {
      if (rs != null)
        rs.closeRecordStore();
    }
  }

  public static synchronized void trimMessages() throws Exception {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore("Messages", true);

      // Delete records in comparator order until only 32 remain
      RecordEnumeration iter = null;
      try {
        // keepUpdated is true so the enumeration reflects each deletion; with 40 records the first
        // 8 in comparator order are removed, with 32 or fewer none are.
        iter = rs.enumerateRecords(null, new LongFieldComparator(1, true), true);
        while (iter.hasNextElement() && (rs.getNumRecords() > 32)) {
          rs.deleteRecord(iter.nextRecordId());
        }
      } finally {
        if (iter != null)
          iter.destroy();
      }
    } finally {
      if (rs != null)
        rs.closeRecordStore();
    }
  }

  public static synchronized void deleteMessage(int id) throws Exception {
    // Open the record store to remove a message
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore("Messages", true);
      rs.deleteRecord(id);
    } finally {
      if (rs != null)
        rs.closeRecordStore();
    }
  }

  public static synchronized void clearStore() {
    try {
      // Any failure, such as the store not existing, is only logged; the next open recreates the
      // store empty.
      RecordStore.deleteRecordStore("Messages");
    } catch (Exception e) {
      if (Logger.debugEnabled)
        Logger.logException("MessageStore", "clearStore", e);
    }
  }
}
