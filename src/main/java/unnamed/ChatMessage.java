/*
 * Holds one chat message and converts it to and from a versioned byte record. The byte[]
 * constructor reads the fields in exactly the order toBytes() writes them: a version byte,
 * timestamp millis, message id, type, the chat profile's handle, display name and photo path, the
 * text, then the read flag. The type decides which side the stored profile is on: type 1 is a
 * message from that profile, type 2 is to it, and the other side is Settings.profile.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class ChatMessage
{
	
	public int id = 0;
	public Uuid messageId;
	public DateTime timestamp;
	public int type;
	public String text;
	public HooProfile chat;
	public boolean read;
	
	public ChatMessage (int type)
	{
		this.type = type;
		this.messageId = Uuid.randomUuid();
		this.chat = new HooProfile();
	}
	
	public ChatMessage (int type, String handle, String name, DateTime when, String message, boolean read)
	{
		this.messageId = Uuid.randomUuid();
		this.type = type;
		this.chat = new HooProfile();
		this.chat.handle = handle;
		this.chat.displayName = name;
		this.timestamp = when;
		this.text = message;
		this.read = read;
	}
		
	/**
	 * The id is kept apart from the record. The version byte is read and discarded. A short or
	 * malformed array throws from the reads.
	 */
	public ChatMessage(int id, byte[] data) throws Exception
	{		
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
		
		this.id = id;
		dis.readByte();		
		
		this.timestamp = new DateTime(dis.readLong());
		this.messageId = new Uuid(dis.readUTF());
		this.type = dis.readByte();

		this.chat = new HooProfile();
		this.chat.handle = dis.readUTF();
		this.chat.displayName = dis.readUTF();
		this.chat.photoPath = dis.readUTF();
		this.text = dis.readUTF();		
		this.read = dis.readBoolean();
		
		dis.close();
	}
	
	public final byte[] toBytes()
	{
		byte[] output = null;
		
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			
			dos.writeByte(1);		//version
			// Null fields are written as 0 or an empty string so every write gets a value; after a
			// round trip they come back as a zero time or empty strings, not null.
			dos.writeLong(this.timestamp != null ? this.timestamp.getMillis() : 0);
			dos.writeUTF(this.messageId != null ? this.messageId.toString() : "");
			dos.writeByte(this.type);
			dos.writeUTF(this.chat != null && this.chat.handle != null ? this.chat.handle : "");
			dos.writeUTF(this.chat != null && this.chat.displayName != null ? this.chat.displayName : "");
			dos.writeUTF(this.chat != null && this.chat.photoPath != null ? this.chat.photoPath : "");
			dos.writeUTF(this.text != null ? this.text : "");
			dos.writeBoolean(this.read);			
			dos.flush();			
			
			output = baos.toByteArray();
			dos.close();
		}
		
		catch (Exception e)
		{
			// On failure output stays null, so the caller receives null.
			if (Logger.debugEnabled) Logger.logException("Message", "getBytes()", e);
		}
		
		return output;
	}
	
	/*
	 * If this message is from a remote Hoo (Type 1) then return the profile of the remote user
	 * Otherwise, it's from US, so return our profile instead.
	 */
	
	public HooProfile getSenderChat()
	{
		if (this.type == 1) return this.chat;
		else return Settings.profile;
	}
	
	/*
	 * As getSenderChat() but if type == 2
	 */
	public HooProfile getRecipientChat()
	{
		if (this.type == 2) return this.chat;
		else return Settings.profile;
	}
	
	public final String toString()
	{
		return "MSG[" + this.text + "]";
	}

}
