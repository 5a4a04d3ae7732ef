/*
 * Keeps the in-memory record of people seen nearby: live Sighting objects in a Vector ordered
 * newest first, and a Hashtable mapping each handle to that Sighting or, for demoted entries, only
 * the DateTime last seen. Updates go through updateAll into storeSighting and insertSorted, then
 * purgeStale trims and expires entries before the listener screen is reloaded. start schedules a
 * timer that purges every 30 seconds. loadSightings and saveSightings move both kinds of entry to
 * and from SightingStore.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public final class SightingManager {
	/**
	 * Ordered by seenAt, latest first, and capped at 100 whenever purgeStale runs.
	 */
	private static Vector	sightings		= new Vector();
	/**
	 * Values are a Sighting for live entries or a DateTime for demoted ones; sightingCount counts
	 * both.
	 */
	private static Hashtable sightingMap	= new Hashtable();
	private static long		lastPurgeTime	= 0;
	private static HoosHereScreen		listener		= null;
	private static Timer purgeTimer = null;
	
	public static void start() {
		if(Logger.debugEnabled) Logger.logTagged("SightingManager","init()");
		purgeTimer = new Timer();
		purgeTimer.schedule(
            new TimerTask() {
                public final void run() {
                    try {
						if(Logger.debugEnabled) Logger.logTagged("SightingManager","RefreshEventHandler.HandleTimerEvent()");
						Application.collectGarbage();
						// The first run comes 30 s after start and then every 30 s, and it skips
						// the purge if one ran within the last 10 s, for example one triggered by
						// an update 5 s earlier.
						if(DateParser.currentMillis() - getLastPurgeTime() > 10000) {
							purge(true);
							if(getListener() != null)
								getListener().loadItems(getSightings());
						}
					} catch(Exception e) {
						if(Logger.debugEnabled) Logger.logException("SightingManager","RefreshEventHandler.HandleTimerEvent",e);
					}                    
                }
            },
            30000,
            30000);
	}
	
	public static void shutdown() {
		if(Logger.debugEnabled) Logger.logTagged("SightingManager","shutdown()");
		if(purgeTimer != null) {
			purgeTimer.cancel();
			purgeTimer = null;
		}
	}
	
	/**
	 * Pushes the current list at once so a newly attached screen is filled without waiting for an
	 * update.
	 */
	public static synchronized void setListener(HoosHereScreen hoos) {
		listener = hoos;
		if(listener != null)
			listener.loadItems(sightings);
	}
	
	public static int sightingCount() {
		return sightingMap.size();
	}
	
	/**
	 * Returns a copy, so later changes to the live list do not show up in it.
	 */
	public static synchronized Sighting[] getSightingArray() {
		Sighting[] result = new Sighting[sightings.size()];
		sightings.copyInto(result);
		return result;
	}
	
	/**
	 * Returns null for unknown handles and for demoted ones that hold only a DateTime.
	 */
	public static synchronized Sighting getSighting(String handle) {
		Sighting result = null;
		if(sightingMap.containsKey(handle)) {
			Object info = sightingMap.get(handle);
			if(info instanceof Sighting)
				result = (Sighting)info;
		}
		return result;
	}
	
	//--------------------------------------------------
	// Persistence
	//--------------------------------------------------

	public static synchronized void loadSightings() throws Exception {
		try {
			Vector sList = new Vector();
			Vector pList = new Vector();
			// The store fills both vectors; live sightings are inserted in order, then LastSeen
			// pairs go into the map as bare DateTime values.
			SightingStore.loadSightings(sList,pList);
			Enumeration sightingEnum = sList.elements();
			Sighting s = null;
			while(sightingEnum.hasMoreElements()) {
				s = (Sighting)sightingEnum.nextElement();
				insertSorted(s);
			}
			Enumeration profileEnum = pList.elements();
			LastSeen pair = null;
			while(profileEnum.hasMoreElements()) {
				pair = (LastSeen)profileEnum.nextElement();
				sightingMap.put(pair.handle,pair.seenAt);
			}
		} catch(Exception e) {
			if(Logger.debugEnabled) Logger.logException("SightingManager","loadSightings",e);
		}
		// Forces a full purge so freshly loaded data is expired before the listener sees it; store
		// errors are only logged and the notify still runs.
		notifyListener(true);
	}
	
	public static synchronized void saveSightings() {
		// Nothing is written when there are no live sightings, even if demoted entries exist.
		if(sightings.size() > 0) {
			try {
				SightingStore.saveLiveSightings(sightings);
				
				// save the non-live sightings
				Vector tuples = new Vector();
				Object item = null;
				DateTime seenAt = null;
				String handle = null;
				// Only DateTime values are written here; live entries were saved by
				// saveLiveSightings just above.
				Enumeration keys = sightingMap.keys();
				while(keys.hasMoreElements()) {
					handle = (String)keys.nextElement();
					item = sightingMap.get(handle);
					if(item instanceof DateTime) {
						seenAt = (DateTime)item;
						tuples.addElement(new LastSeen(handle,seenAt));
					}
				}
				SightingStore.saveNonLiveSightings(tuples);
				
			} catch(Exception e) {
				if(Logger.debugEnabled) Logger.logException("SightingManager","saveSightings",e);
			}
		}
	}
	
	//--------------------------------------------------
	// Updating
	//--------------------------------------------------
	
	public static synchronized boolean updateAll(Sighting[] sightingUpdates, HooProfile[] profileUpdates, boolean memoryOnly) {
		// Returns true when at least one sighting had a handle not yet in the map. A profile for
		// the user's own handle is merged into Settings and saved, and the rest go to live
		// sightings only.
		boolean changed = false;
		for (int i=0; i<sightingUpdates.length; i++) {
			if(storeSighting(sightingUpdates[i],memoryOnly))
				changed = true;
		}
		if(profileUpdates != null) {
			HooProfile profile;
			for(int i=0;i<profileUpdates.length;i++) {
				profile = profileUpdates[i];
				if(profile.handle.equals(Settings.profile.handle)) {
					Settings.profile.mergeFrom(profile);
					Settings.saveUserProfile();
				}
				else
					applyUpdate(profile);
			}
		}
		notifyListener(false);
		return changed;
	}
		
	/**
	 * A new handle is inserted and, unless memoryOnly, announced. A known live entry is merged and
	 * repositioned, and a demoted one is replaced by the new sighting. A known handle is announced
	 * again only when last seen over 60 s ago: last seen at 100000 ms and now 130000 ms gives
	 * 30000, no announce; now 170000 ms gives 70000, announce.
	 */
	private static boolean storeSighting(Sighting sighting, boolean memoryOnly) {
		boolean isNewSighting = sightingMap.containsKey(sighting.info.handle) == false;
		if(isNewSighting) {
			insertSorted(sighting);
			if(memoryOnly)
				return isNewSighting;
			SightingQueue.announce(sighting);
		}
		else {
			Object info = sightingMap.get(sighting.info.handle);
			DateTime lastSighted = null;
			Sighting oldSighting = null;
			if(info instanceof Sighting) {
				oldSighting = (Sighting)info;
				// Read before the merge so the 60 s check uses the previous time.
				lastSighted = oldSighting.seenAt;
				oldSighting.merge(sighting);
				// Removed and reinserted so its position follows its seenAt after the merge.
				sightings.removeElement(oldSighting);
				insertSorted(oldSighting);
			}
			else {
				lastSighted = (DateTime)info;
				insertSorted(sighting);
			}
			if(memoryOnly)
				return isNewSighting;
			long timeSinceLastSighting = DateParser.currentMillis() - lastSighted.getMillis();
			if(timeSinceLastSighting > 60000)
				SightingQueue.announce(sighting);
		}
		return isNewSighting;
	}
	
	/**
	 * Only live sightings take profile data; updates for demoted or unknown handles are logged and
	 * dropped.
	 */
	private static void applyUpdate(HooProfile profile) {
		if(sightingMap.containsKey(profile.handle)) {
			Object info = sightingMap.get(profile.handle);
			if(info instanceof Sighting) {
				Sighting oldSighting = (Sighting)sightingMap.get(profile.handle);
				if(Logger.debugEnabled) Logger.log("updateHoo - found sighting");
				oldSighting.info.mergeFrom(profile);
			}
			else {
				if(Logger.debugEnabled) Logger.log("updateHoo - found offline " + info);   
			}
		}
		else {
			if(Logger.debugEnabled) Logger.log("updateHoo - not found");
		}
	}
	
	//--------------------------------------------------
	// Sorting
	//--------------------------------------------------
	
	private static void insertSorted(Sighting sighting) {
		
		// Stops at the first entry whose seenAt is not later than the new one, so for times 50,
		// 40, 30 a new 40 lands at index 1, ahead of the existing 40.
		int i = 0;
		int count = sightings.size();
		while(i < count) {
			if(sighting.seenAt.getMillis() < ((Sighting)sightings.elementAt(i)).seenAt.getMillis())
				i++;
			else
				break;
		}
		if(i < count)
			sightings.insertElementAt(sighting,i);
		else
			sightings.addElement(sighting);
		
		// put the real sighting in
		sightingMap.put(sighting.info.handle,sighting);
	}
	
	//--------------------------------------------------
	// Purging
	//--------------------------------------------------
	
	private static void notifyListener(boolean force) {
		purgeStale(force);
		if(listener != null)
			listener.loadItems(sightings);
	}
	
	private static void purgeStale(boolean force) {
		boolean purge = false;
		// Runs on every call, forced or not: entries beyond 100 are taken from the oldest end and
		// kept only as DateTime.
		while(sightings.size() > 100) {
			Sighting toMove = (Sighting)sightings.lastElement();
			sightings.removeElement(toMove);
			sightingMap.put(toMove.info.handle,toMove.seenAt);
		}
		// The full expiry pass runs at most once per 10 s unless forced.
		if(force || DateParser.currentMillis() - lastPurgeTime > 10000)
			purge = true;
		if(!purge)
			return;
		Vector oldHandles = new Vector();
		long now = DateTime.now().getMillis();
		Sighting s = null;
		String handle = null;
		Object item = null;
		long timeSinceSeen = 0;
		Enumeration handleEnum = sightingMap.keys();
		while(handleEnum.hasMoreElements()) {
			handle = (String)handleEnum.nextElement();
			item = sightingMap.get(handle);
			long maxTimeSinceSeen = 24*60*60*1000; // one day
			if(item instanceof Sighting) {
				s = (Sighting)item;
				int maxSightings = 16;
				timeSinceSeen = now - s.seenAt.getMillis();
				
				// The list size is re-read on each key, so demotion stops once 16 live entries
				// remain. Seen 3 hours ago with 20 live, an entry is demoted; with 10 live it
				// stays until a day has passed and is then dropped entirely.
				if(sightings.size() > maxSightings && timeSinceSeen > 7200000) {
					// reclaim some memory
					sightings.removeElement(s);
					sightingMap.put(handle,s.seenAt);
				}
				else if(timeSinceSeen > maxTimeSinceSeen) {
					sightings.removeElement(s);
					oldHandles.addElement(s.info.handle);
				}
			}
			else {
				timeSinceSeen = now - ((DateTime)item).getMillis();
				if(timeSinceSeen > maxTimeSinceSeen)
					oldHandles.addElement(handle);
			}
		}
		// Map removals wait until the key enumeration has finished.
		handleEnum = oldHandles.elements();
		while(handleEnum.hasMoreElements()) {
			handle = (String)handleEnum.nextElement();
			sightingMap.remove(handle);
		}
		// Feeds both the 10 s limit here and the timer task's check.
		lastPurgeTime = DateParser.currentMillis();
	}
	
	/**
	 * @return Returns the time of the last purge.
	 */
	public static long getLastPurgeTime() {
		return lastPurgeTime;
	}

	public static void purge(boolean force) {
		purgeStale(force);
	}

	/**
	 * @return Returns the listener.
	 */
	public static HoosHereScreen getListener() {
		return listener;
	}
	
	/**
	 * @return Returns the sightings.
	 */
	public static Vector getSightings() {
		return sightings;
	}

}
