package unnamed;

import java.util.Vector;

/**
 * Sightings taken from the upload queue, numbered from..to.
 */
public final class SightingBatch
{
	public Vector sightings;
	public int from;
	public int to;
}
