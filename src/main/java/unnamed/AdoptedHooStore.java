/*
 * Persists a Vector of HooProfile objects in the RMS record store "AdoptedHoos", one record per
 * profile holding its sighting serialized by toBytes(true). save replaces the whole store. load
 * rebuilds each record through the Sighting(byte[], boolean) constructor and returns the info of
 * each sighting, skipping records that fail to parse.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class AdoptedHooStore {

    /** Save a collection of Hoos */
    public static void save(Vector hoos) throws Exception {
        
        if (Logger.debugEnabled) {
            Logger.log("saveAdoptedHoos()");
        }

        RecordStore rs = null;
        
        try {
            // Drop the backend record store
            RecordStore.deleteRecordStore("AdoptedHoos");
            // Because the store is recreated right after the delete, the saved records mirror the
            // given Vector instead of adding to earlier ones.
            rs = RecordStore.openRecordStore("AdoptedHoos", true);

            // Iterate over all Hoos
            HooProfile profile;

            Enumeration e = hoos.elements();
            while (e.hasMoreElements()) {
                profile = (HooProfile) e.nextElement();
                byte[] data = profile.sighting.toBytes(true);
                rs.addRecord(data, 0, data.length);
            }
        } finally {
            // The store is closed even when a write fails; rs stays null if the open itself
            // failed.
            if (rs != null) rs.closeRecordStore();
        }
    }
    
    public static Vector load() throws Exception {
        if (Logger.debugEnabled) {
            Logger.log("loadAdoptedHoos()");
        }
        
        RecordStore rs = null;
        RecordEnumeration e = null;
        Vector results = new Vector();
        
        try {
            // Opening with create set to true makes a first run return an empty Vector instead of
            // failing.
            rs = RecordStore.openRecordStore("AdoptedHoos", true);
            // There is no filter, no comparator and no live tracking, so records come back in the
            // enumeration's own order.
            e = rs.enumerateRecords(null, null, false);
            
            // Collect the profile held in each stored record
            while(e.hasNextElement()) {
                // Each record is parsed in its own try, so one unreadable record is only logged
                // and skipped.
                try {
                    byte[] data = e.nextRecord();
                    Sighting sighting = new Sighting(data, true);
                    results.addElement(sighting.info);
                }
                catch(Exception ex) {
                    if (Logger.debugEnabled) {
                        Logger.logException("AdoptedHooStore", "loadAdoptedHoos()", ex);
                    }
                }
            }
            
            return results;
        } finally {
            // The enumeration is destroyed before its store is closed.
            if (e != null) e.destroy();
            if (rs != null) rs.closeRecordStore();
        }
    }
}
