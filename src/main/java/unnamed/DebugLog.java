/*
 * Keeps a debug log as a ring of 64 records in the "ConsoleLog" record store, with every operation
 * gated on Logger.debugEnabled. log appends timestamped lines to an in-memory buffer, flush writes
 * that buffer as one record, and readLog returns the stored records oldest first. Record 1 holds
 * the count of records ever written, and log records live at ids 2 to 65.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class DebugLog
{
	/**
	 * Holds the lines not yet written; each flush empties it into one record.
	 */
	public static String logBuffer = "";

	/**
	 * Set when the first line is logged; timestamps are whole seconds since then.
	 */
	public static long startTime = -1;

	/**
	 * Stays false until the first flush with a non-empty buffer, so log never writes to the store
	 * before that.
	 */
	public static boolean canFlush = false;

	private static RecordStore store = null;

	private DebugLog()
	{
		// prevent instantiation
	}

   public static synchronized void log(String text)
   {
		if (Logger.debugEnabled)
        {
			if (startTime == -1)
				startTime = System.currentTimeMillis();
			logBuffer += "[" + ((System.currentTimeMillis() - startTime)/1000) + "] " + text + "\n";

			// We only record when the buffer exceeds a certain size.
			if (logBuffer.length() > 256 && canFlush)
				flush();
        }
    }

    public static synchronized void flush()
    {
		if (Logger.debugEnabled && logBuffer.length() > 0)
		{
			String rec = logBuffer;
			logBuffer = "";
			writeRecord(rec);
			canFlush = true;
        }
    }

    public static void deleteLog()
    {
		if (Logger.debugEnabled)
		{
			System.err.println("[Proximo] DebugLog.DeleteLog()");
			try
			{
				closeStore();
				RecordStore.deleteRecordStore("ConsoleLog");
			}
			catch (Exception e)
			{
				// IGNORED
			}
        }
    }

	private static void writeRecord(String logData)
	{
		if (Logger.debugEnabled)
		{
			// Closes any store left open so that this call opens it afresh.
			closeStore();

			int recordId = 0;
			int numRecords = 0;

			try
			{
				try
				{
					store = RecordStore.openRecordStore("ConsoleLog", false);
					// An existing store without a control record is treated as inconsistent, and
					// the exception handler below deletes it.
					if (store.getNextRecordID() >= 2)
					{
						// NumRecords is code record 1
						// LogLines is actual records starting at number 2
						// [2][3][4][5][6][7][8][9][10]
						byte[] ctrlRecord = store.getRecord(1);
						numRecords = Base64.readInt(ctrlRecord, 0);
					}
					else
						throw new ConsoleLogException("missing CONTROL_RECORD_ID");
				}
				catch (RecordStoreNotFoundException ex)
				{
					// When the store is missing, it is created with a zero count, which must land
					// as record 1.
					store = RecordStore.openRecordStore("ConsoleLog", true);
					byte[] ctrlRecord = new byte[4];
					Base64.writeInt(numRecords, ctrlRecord, 0);
					recordId = store.addRecord(ctrlRecord, 0, ctrlRecord.length);
					if (recordId != 1)
						throw new ConsoleLogException("recordId != CONTROL_RECORD_ID");
				}

				// Write record.
				byte[] bytes = logData.getBytes();

				// Until 64 records exist, each record is appended, and its new id must equal the
				// count plus 2.
				if (numRecords < 64)
				{
					recordId = store.addRecord(bytes, 0, bytes.length);
					if (recordId - 2 != numRecords) // First record is numRecords
						throw new ConsoleLogException("(recordId (" + recordId + ") - 2) != numRecords (" + numRecords + ")");
				}
				else
				{
					// Once the ring is full, the oldest slot is overwritten: a count of 64 writes
					// id 2, 65 writes id 3, and 127 writes id 65.
					recordId = ((numRecords) % 64) + 2;
					try
					{
						store.setRecord(recordId, bytes, 0, bytes.length);
					}
					catch (InvalidRecordIDException e)
					{
						throw new ConsoleLogException("InvalidRecordIDException recordId = " + recordId + " nextRecordId = " + store.getNextRecordID() + " numRecords = " + numRecords);
					}
					catch (Exception e)
                    {
						System.err.println("[Proximo] recordId = " + recordId + " numRecords=" + numRecords);
						e.printStackTrace();
						throw e;
					}
				}

				// Store num records.
				byte[] ctrlRecord = new byte[4];
				// The count keeps growing past 64; only its remainder picks the slot.
				numRecords++;
				Base64.writeInt(numRecords, ctrlRecord, 0);
				store.setRecord(1, ctrlRecord, 0, ctrlRecord.length);
			}
			catch (ConsoleLogException e)
			{
				System.err.println("[Proximo] Invalid Console Log Exception");
				System.err.println("[Proximo]" + e.getMessage());

				try
				{
					closeStore();
					// An inconsistent store is deleted, so the next write starts a fresh log.
					RecordStore.deleteRecordStore("ConsoleLog");
				}
				catch (Exception ex)
				{
					// Ignored exception.
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				closeStore();
			}
		}
	}

	public static String readLog()
	{
		RecordStore rs = null;

		try
		{
			// Flushing first puts any buffered lines into the store before it is read.
			DebugLog.flush();

			rs = RecordStore.openRecordStore("ConsoleLog", false);
			StringBuffer buffer = new StringBuffer();

			int recordId = 0;

			// Get number of saved lines.
			byte[] ctrlRecord = rs.getRecord(1);

			int numRecords = Base64.readInt(ctrlRecord, 0);

			// See if the consoleLog has wrapped around.
			int startPage;
			int endPage;
			if (numRecords < 64)
			{
				startPage = 0;
			}
			else
			{
				// After wrap-around, the oldest record is the slot after the last one written:
				// with a count of 70, the loop reads ids 8 to 65 and then 2 to 7.
				startPage = numRecords % 64;
			}

			if (numRecords < 64)
				endPage = numRecords;
			else
				endPage = startPage + 64;

			// Now page through the file in chunks.
			for (int i = startPage; i <= (endPage - 1); i++)
			{
				recordId = (i % 64) + 2;

				try
				{
					// Read in the entries.
					byte[] logData = rs.getRecord(recordId);
					buffer.append(new String(logData, 0, logData.length));
				}

				catch (InvalidRecordIDException e)
				{
					buffer.append("---------8<----------\n");
					buffer.append("InvalidRecordIDException\n");
					buffer.append("recordId = " + recordId + "\n");
					buffer.append("numRecords = " + numRecords + "\n");
					buffer.append("next id = " + rs.getNextRecordID() + "\n");
					buffer.append("---------8<----------\n");
				}
			}

			buffer.append("\n-- end --");

			return (buffer.toString());
		}
		catch (RecordStoreNotFoundException ex)
		{
			// When no store exists yet, the result is null rather than an empty log.
			return (null);
		}
		catch (Exception ex)
		{
			return ("Error:" + ex.toString());
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.closeRecordStore();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

    private static void closeStore()
    {
		if (Logger.debugEnabled && store != null)
        {
			try
            {
				store.closeRecordStore();
				store = null;
			}
			catch (Exception e)
			{
				// IGNORED
			}
        }
    }
}
