package unnamed;

import java.util.Vector;

/**
 * Sightings waiting for upload to the service, oldest first, numbered in
 * the order they were announced.
 */
public final class SightingQueue
{
	private static Vector queue = new Vector();
	private static int first = 0;

	public static synchronized void announce(Sighting sighting)
	{
		queue.addElement(sighting);
	}

	/** The oldest sightings, at most max of them, or null when none wait. */
	public static synchronized SightingBatch nextBatch(int max)
	{
		if (queue.size() == 0)
			return null;
		SightingBatch batch = new SightingBatch();
		batch.sightings = new Vector();
		for (int i = 0; i < queue.size() && i < max; i++)
			batch.sightings.addElement(queue.elementAt(i));
		batch.from = first;
		batch.to = first + batch.sightings.size() - 1;
		return batch;
	}

	/** Drops the sightings numbered from..to, once sent. */
	public static synchronized void remove(int from, int to, int count)
	{
		for (int i = 0; i < count && first >= from && first <= to; i++)
		{
			queue.removeElementAt(0);
			first++;
		}
	}
}
