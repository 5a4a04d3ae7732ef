/*
 * Stores an entry as its timestamp in milliseconds followed by its text in modified UTF-8. The id
 * is not in the bytes and is passed in separately when reading back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A text entry with an id and a timestamp, stored as bytes.
 * 
 */
public final class SavedEntry {
	public int id;
	public DateTime timestamp;
	public String text;
	
	public SavedEntry(String text) {
		this.id = 0;
		this.timestamp = DateTime.now();
		this.text = text;
	}
	
	/**
	 * Reads the fields in the same order toBytes writes them, and throws on short or malformed
	 * data.
	 */
	public SavedEntry(int id, byte[] data) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        this.id = id;
        this.timestamp = new DateTime(in.readLong());
        this.text = in.readUTF();
        in.close();
	}

	/**
	 * Returns null when writing fails, because the exception is swallowed; for example, text over
	 * 65535 encoded bytes makes writeUTF throw.
	 */
	public final byte[] toBytes() {
        byte[] data = null;
        try {
        	ByteArrayOutputStream bos = new ByteArrayOutputStream();
        	DataOutputStream out = new DataOutputStream(bos);
            out.writeLong(this.timestamp.getMillis());
        	out.writeUTF(this.text);
        	out.flush();
        	data = bos.toByteArray();
        	out.close();
        } catch(Exception e) {}
        return data;
	}
}
