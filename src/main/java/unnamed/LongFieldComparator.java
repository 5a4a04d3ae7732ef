/*
 * Orders RMS records by a long read with Base64.readLong at a fixed byte offset, ascending by
 * default and reversed when descending is set.
 */
package unnamed;

import javax.microedition.rms.RecordComparator;

public final class LongFieldComparator implements RecordComparator {

    private int offset;
    private boolean descending;
    
    public LongFieldComparator(int offset, boolean descending) {
        this.offset = offset;
        this.descending = descending;
    }
    
    /**
     * Equal values give EQUIVALENT. For example, values 5 and 9 give PRECEDES when ascending and
     * FOLLOWS when descending.
     */
    public int compare(byte[] rec1, byte[] rec2) {
        long value1 = Base64.readLong(rec1, offset);
        long value2 = Base64.readLong(rec2, offset);
        
        if (value1 < value2) {
            return descending ? FOLLOWS : PRECEDES;
        }
        
        if (value1 > value2) {
            return descending ? PRECEDES : FOLLOWS;
        }
        
        return EQUIVALENT;
    }
}
