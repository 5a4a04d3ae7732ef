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
	public String hooId;
	public String sourceId;
	public String area;
	public int count;
	public String comment;
	public DateTime seenAt;


	public Sighting()
	{
		this.info = new HooProfile( this );
	}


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
			this.info.location    =       is.readUTF();
			this.info.status      =       is.readUTF();
		}

		// simple attributes:

		this.nickname = is.readUTF();
		this.hooId    = is.readUTF();
		this.sourceId = is.readUTF();
		this.area     = is.readUTF();
		this.count    = is.readInt();
		this.comment  = is.readUTF();
		this.seenAt   = new DateTime( is.readLong() );

		is.close();
	}


	public final byte[] toBytes( boolean isFull )
	{
		byte[] b = (byte[])null;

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
				os.writeInt(          this.info.birthYear            );
				os.writeUTF( this.info.tagline     != null ? this.info.tagline     : "" );
				os.writeUTF( this.info.location    != null ? this.info.location    : "" );
				os.writeUTF( this.info.status      != null ? this.info.status      : "" );
			}

			// simple attributes:

			os.writeUTF( this.nickname != null ? this.nickname : "" );
			os.writeUTF( this.hooId    != null ? this.hooId    : "" );
			os.writeUTF( this.sourceId != null ? this.sourceId : "" );
			os.writeUTF( this.area     != null ? this.area     : "" );
			os.writeInt(            this.count    );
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

		if ( aNewer.nickname != null && aNewer.nickname.length() > 0 )
		{
			this.nickname = aNewer.nickname;
		}


		// a newer sighting replaces the details:

		if ( aNewer.seenAt != null &&
			(this.seenAt == null || aNewer.seenAt.getMillis() > this.seenAt.getMillis()) )
		{
			this.hooId    = aNewer.hooId;
			this.sourceId = aNewer.sourceId;
			this.area     = aNewer.area;
			this.count    = ( aNewer.count != 0 ? aNewer : this ).count;
			this.comment  = aNewer.comment;
			this.seenAt   = aNewer.seenAt;
		}

	}


}
