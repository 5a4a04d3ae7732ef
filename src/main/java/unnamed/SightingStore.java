package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Persists the 'live hoos' and 'other hoos' the user has sighted.
 *
 */
public final class SightingStore
{
	/**
	 * Save the user's live hoos to persistent storage, replacing any saved
	 * before.
	 *
	 * @param  sightings  The live hoos to save; must not be <code>null</code>.
	 */
	public static void saveLiveSightings(Vector sightings)
		throws Exception
	{
		if (Logger.debugEnabled)
			Logger.log("saveLiveSightings()");

		RecordStore recordStore = null;
		try
		{
			RecordStore.deleteRecordStore("LiveHoos");
			recordStore = RecordStore.openRecordStore("LiveHoos", true);

			Enumeration enumer = sightings.elements();
			while (enumer.hasMoreElements())
			{
				Sighting sighting = (Sighting)enumer.nextElement();

				byte[] buf = sighting.toBytes(true);
				recordStore.addRecord(buf, 0, buf.length);
			}
		}
		finally {
			if (recordStore != null)
				recordStore.closeRecordStore();
		}
	}

	/**
	 * Save the user's non-live hoos to persistent storage, in records of up
	 * to ten hoos each.
	 *
	 * @param  sightings  The non-live hoos to save; must not be <code>null</code>.
	 */
	public static void saveNonLiveSightings(Vector sightings)
		throws Exception
	{
		if (Logger.debugEnabled)
			Logger.log("saveNonLiveSightings()");

		RecordStore recordStore = null;
		try
		{
			RecordStore.deleteRecordStore("OtherHoos");
			recordStore = RecordStore.openRecordStore("OtherHoos", true);

			for (int i = 0; i < sightings.size(); i+=10)
			{
				try
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);

					int batchSize = Math.min(10, sightings.size() - i);
					dos.writeByte(batchSize);
					for (int j = 0; j < batchSize; ++j)
					{
						LastSeen entry = (LastSeen)sightings.elementAt(i + j);
						dos.writeUTF(entry.handle);

						dos.writeLong(entry.seenAt.getMillis());
					}
					dos.flush();

					byte[] buf = baos.toByteArray();
					recordStore.addRecord(buf, 0, buf.length);

					dos.close();
				}
				catch (Exception ex)
				{
					// ignore this batch of non-live hoos
				}
			}
		}
		finally {
			if (recordStore != null)
				recordStore.closeRecordStore();
		}
	}

	/**
	 * Load the user's old, persisted live-hoos and non-live hoos from storage;
	 * if there were no previous hoos, the vector is not modified.
	 *
	 * @param  liveSightings  Receives the saved sightings; must not be
	 * <code>null</code> (the <code>Vector</code> is not emptied).
	 * @param  nonLiveSightings  Receives the saved non-live sightings;
	 * same conditions as <code>liveSightings</code>.
	 */
	public static void loadSightings(Vector liveSightings, Vector nonLiveSightings)
		throws Exception
	{
		if (Logger.debugEnabled)
			Logger.log("loadSightings()");

		// read live hoos
		RecordStore recordStore = null;
		RecordEnumeration enumer = null;
		try
		{
			recordStore = RecordStore.openRecordStore("LiveHoos", true);

			enumer = recordStore.enumerateRecords(null, null, false);
			while (enumer.hasNextElement())
			{
				try
				{
					byte[] buf = enumer.nextRecord();

					Sighting sighting = new Sighting(buf, true);
					liveSightings.addElement(sighting);
				}
				catch (Exception ex)
				{
					if (Logger.debugEnabled)
						Logger.logException("SightingStore", "loadSightings()", ex);
				}
			}
		}
		finally {
			if (enumer != null)
				enumer.destroy();
			if (recordStore != null)
				recordStore.closeRecordStore();
		}

		// read non-live hoos
		try
		{
			recordStore = RecordStore.openRecordStore("OtherHoos", true);

			enumer = recordStore.enumerateRecords(null, null, false);
			while (enumer.hasNextElement())
			{
				try
				{
					DataInputStream dis;

					byte[] buf = enumer.nextRecord();
					ByteArrayInputStream bais = new ByteArrayInputStream(buf);
					dis = new DataInputStream(bais);

					byte batchSize = dis.readByte();
					for (int i = 0; i < batchSize; ++i)
					{
						String fromHandle = dis.readUTF();
						DateTime lastSeen = new DateTime(dis.readLong());

						nonLiveSightings.addElement(new LastSeen(
							fromHandle, lastSeen));
					}
					dis.close();
				}
				catch (Exception ex)
				{
					if (Logger.debugEnabled)
						Logger.logException("SightingStore", "loadSightings()", ex);
				}
			}
		}
		finally {
			if (enumer != null)
				enumer.destroy();
			if (recordStore != null)
				recordStore.closeRecordStore();
		}
	}
}
