/*
 * Holds one sighting of another user, made of a HooProfile plus the nickname, location, cell,
 * coordinates, device class, comment and time of the sighting. It converts to and from a byte
 * format: a version byte, the profile handle, the extra profile fields only when isFull, then the
 * sighting fields, ending with the timestamp in milliseconds. The reader and writer must use the
 * same isFull flag and the same field order, or every later field is misread. merge folds a newer
 * record for the same user into this one.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Collects a sighting of another Hoober.
 */
public final class Sighting
{

	// sighting:
	public HooProfile info;
	public String nickname;
	public String location;
	public String cellId;
	public String coordinates;
	public int deviceClass;
	public String comment;
	public DateTime seenAt;


	public Sighting()
	{
		this.info = new HooProfile( this );
	}


	/**
	 * The version byte is read and discarded. Null strings were written as "", so they come back
	 * as empty strings, not null.
	 */
	public Sighting( byte[] data , boolean isFull )
		throws Exception
	{
		DataInputStream is = new DataInputStream( new ByteArrayInputStream(data) );

		this.info = new HooProfile( this );

		// version tag:
		is.readByte();


		// - always -
		this.info.handle      =       is.readUTF();

		if ( isFull )
		{
			this.info.displayName =       is.readUTF();
			this.info.gender      =       is.readUTF();
			this.info.birthYear   =       is.readInt();
			this.info.tagline     =       is.readUTF();
			this.info.tags        =       is.readUTF();
			this.info.photoPath   =       is.readUTF();
		}

		// simple attributes:

		this.nickname = is.readUTF();
		this.location = is.readUTF();
		this.cellId   = is.readUTF();
		this.coordinates = is.readUTF();
		this.deviceClass = is.readInt();
		this.comment  = is.readUTF();
		this.seenAt   = new DateTime( is.readLong() );

		is.close();
	}


	/**
	 * Returns null when writing fails. This happens if info.handle or seenAt is null, or if a
	 * string encodes to more than 65535 bytes. The exception is only logged.
	 */
	public final byte[] toBytes( boolean isFull )
	{
		byte[] b = null;

		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			DataOutputStream      os   = new DataOutputStream( baos );

			os.writeByte( 0x01 ); // version tag


			// always:

			os.writeUTF( this.info.handle );
 
			if ( isFull )
			{
				os.writeUTF( this.info.displayName != null ? this.info.displayName : "" );
				os.writeUTF( this.info.gender      != null ? this.info.gender      : "" );
				// birthYear is an int, so it is written without a null check.
				os.writeInt(          this.info.birthYear            );
				os.writeUTF( this.info.tagline     != null ? this.info.tagline     : "" );
				os.writeUTF( this.info.tags        != null ? this.info.tags        : "" );
				os.writeUTF( this.info.photoPath   != null ? this.info.photoPath   : "" );
			}

			// simple attributes:

			os.writeUTF( this.nickname != null ? this.nickname : "" );
			os.writeUTF( this.location != null ? this.location : "" );
			os.writeUTF( this.cellId != null ? this.cellId : "" );
			os.writeUTF( this.coordinates != null ? this.coordinates : "" );
			os.writeInt(            this.deviceClass    );
			os.writeUTF( this.comment  != null ? this.comment  : "" );
			os.writeLong(           this.seenAt.getMillis() );

			os.flush();

			b =baos.toByteArray();
			os.close();
		}
		catch ( Exception e )
		{
			if ( Logger.debugEnabled ) Logger.logException( "Sighting" , "getBytes()" , e );
			// no rethrow
		}

		return( b );
	}


	/**
	 * Merges details from aNewer into this one.
	 */
	public final void merge( Sighting aNewer )
	{
		this.info.mergeFrom( aNewer.info );

		// The nickname is taken whenever it is non-empty, whatever the timestamps say.
		if ( aNewer.nickname != null && aNewer.nickname.length() > 0 )
		{
			this.nickname = aNewer.nickname;
		}


		// a newer sighting replaces the details:

		if ( aNewer.seenAt != null &&
			(this.seenAt == null || aNewer.seenAt.getMillis() > this.seenAt.getMillis()) )
		{
			// This block runs only when the newer sighting has a later timestamp, or this one has
			// none. For example, 5000 against 4000 replaces the details, but equal times keep the
			// current ones. Empty or null location fields overwrite existing ones.
			this.location = aNewer.location;
			this.cellId = aNewer.cellId;
			this.coordinates = aNewer.coordinates;
			// A device class of 0 counts as unknown and keeps the current value.
			this.deviceClass = ( aNewer.deviceClass != 0 ? aNewer : this ).deviceClass;
			this.comment  = aNewer.comment;
			this.seenAt   = aNewer.seenAt;
		}

	}


}
