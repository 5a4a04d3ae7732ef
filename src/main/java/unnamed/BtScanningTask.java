/*
 * Runs Bluetooth device scanning on a background thread until a deadline passes, or indefinitely
 * in beacon mode, turning each found device into a Sighting for SightingManager. The static
 * methods, synchronized on the class, keep one current task in instance; start replaces it and
 * stop only sets its stopRequested flag, so the old thread ends on its own at its next check. Each
 * pass scans, builds sightings, then waits a backoff that grows while idle passes find nothing of
 * interest.
 */
package unnamed;

import java.util.Vector;

public final class BtScanningTask implements Runnable {
    /**
     * The task static calls act on; a stopped task's thread may still be finishing after this is
     * cleared.
     */
    private static BtScanningTask instance = null;
    /**
     * Checked before each scan and after each second of backoff sleep.
     */
    private boolean stopRequested = false;
    /**
     * True from construction until run exits; isRunning also requires the task to still be
     * current.
     */
    private boolean running = false;
    private BtDiscover deviceScanner = null;
    private String localName = null;
    /**
     * Absolute time in milliseconds, ignored in beacon mode.
     */
    private long deadline;
    /**
     * Seconds to wait after a pass, from 0 up to 60.
     */
    private int backoffSeconds = 0;

    private BtScanningTask(int durationMinutes) {
        // The long cast avoids int overflow, e.g. 30 minutes adds 1,800,000 ms.
        this.deadline = DateParser.currentMillis() + (((long) durationMinutes) * 60 * 1000);
        this.running = true;
        // Taken once at start, so later changes to the setting do not affect this task's
        // sightings.
        this.localName = Settings.lastScanLocation;
        this.deviceScanner = new BtDiscover();
    }

    public static synchronized void start(int durationMinutes) {
        // Stopping first means at most one task is current at a time.
        stop();
        instance = new BtScanningTask(durationMinutes);
        ThreadRunner.startThread(instance, "BtScanningTask");
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.stopRequested = true;
            instance = null;
        }
    }

    public static synchronized boolean isRunning() {
        return instance != null && instance.running;
    }

    public static synchronized String getTimeLeft() {
        if (instance != null) {
            long msLeft = instance.deadline - DateParser.currentMillis();
            // 604,800,000 ms is seven days; a week or more left is shown as forever.
            if (msLeft >= 604800000) {
                return "forever";
            }
            if (Settings.beaconMode) {
                return "forever";
            }
            return TimeFormat.formatDuration(msLeft);
        }
        // No current task.
        return "done";
    }

    public final void run() {
        try {
            while (!this.stopRequested && (Settings.beaconMode || DateParser.currentMillis() < this.deadline)) {
                // When Application.isKnownPlatform() is true the fixed list from sampleDevices
                // replaces real discovery.
                Vector devices = Application.isKnownPlatform() ? sampleDevices() : this.deviceScanner.findDevices();
                boolean interestFound = false;
                if (devices.size() > 0) {
                    Sighting[] sightings = new Sighting[devices.size()];
                    for (int i = 0; i < devices.size(); i++) {
                        FoundDevice rd = (FoundDevice) devices.elementAt(i);
                        Sighting s = new Sighting();
                        s.info.handle = rd.address;
                        s.nickname = stripNonPrintable(rd.friendlyName);
                        // Service classes and major and minor class are combined into one value
                        // with bitwise OR.
                        s.deviceClass = rd.serviceClasses | (rd.majorClass | rd.minorClass);
                        if (Settings.beaconMode) {
                            s.location = Settings.beaconLocation;
                        } else {
                            s.location = this.localName;
                        }
                        // The cell id is read again for each device.
                        s.cellId = HandsetProbe.getCellId();
                        if (Settings.beaconMode) {
                            s.coordinates = Settings.beaconLatitude + "," + Settings.beaconLongitude;
                        }
                        s.comment = Settings.profile.displayName;
                        s.seenAt = DateTime.now();
                        sightings[i] = s;
                    }
                    // The result decides whether the backoff below restarts from zero.
                    interestFound = SightingManager.updateAll(sightings, null, false);
                }
                // Back off gradually while nothing turns up and the user is idle.
                boolean noInterestAtLastScan = !this.deviceScanner.hasResults() && !interestFound;
                // Example: successive idle passes wait 1, 2, 3 seconds and so on, capped at 60;
                // any scan results, interest, beacon mode or a failed idle check resets it to 0.
                this.backoffSeconds = (noInterestAtLastScan && !Settings.beaconMode && Application.isIdleLongerThan(60L)) ? Math.min(this.backoffSeconds + 1, 60) : 0;
                int waited = 0;
                // Sleeping one second at a time lets a stop request end the wait within about a
                // second.
                while (waited < this.backoffSeconds) {
                    StringUtil.sleep(1000L);
                    if (this.stopRequested) {
                        break;
                    }
                    waited++;
                }
            }
        } catch (Exception e) {
            // Any exception ends the scanning loop; it is logged only with debug on.
            if (Logger.debugEnabled) {
                Logger.logException("BtScanningTask", "run", e);
            }
        } finally {
            // Clears the flag whether run ends normally or through an exception.
            this.running = false;
        }
    }

    /**
     * Keeps only printable ASCII from space to tilde, so tabs, newlines and non-ASCII characters
     * are dropped; null passes through as null.
     */
    private static String stripNonPrintable(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer out = new StringBuffer();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] >= ' ' && cs[i] <= '~') {
                out.append(cs[i]);
            }
        }
        return out.toString();
    }

    private static Vector sampleDevices() {
        // Sleeps two seconds like a real scan would before returning six fixed devices.
        StringUtil.sleep(2000L);
        Vector vector = new Vector();
        FoundDevice device1 = new FoundDevice();
        device1.address = "0A0000000001";
        device1.friendlyName = "handset-a";
        device1.majorClass = 512;
        device1.minorClass = 4;
        device1.serviceClasses = 5898240;
        vector.addElement(device1);
        FoundDevice device2 = new FoundDevice();
        device2.address = "0A0000000002";
        device2.friendlyName = "handset-b";
        device2.majorClass = 512;
        device2.minorClass = 4;
        device2.serviceClasses = 5898240;
        vector.addElement(device2);
        FoundDevice device3 = new FoundDevice();
        device3.address = "0A0000000003";
        device3.friendlyName = "Powerlifting Champ";
        device3.majorClass = 256;
        device3.minorClass = 4;
        device3.serviceClasses = 5898240;
        vector.addElement(device3);
        FoundDevice device4 = new FoundDevice();
        device4.address = "0123456789AF";
        device4.friendlyName = "emulator";
        device4.majorClass = 256;
        device4.minorClass = 4;
        device4.serviceClasses = 5898240;
        vector.addElement(device4);
        FoundDevice device5 = new FoundDevice();
        device5.address = "0A0000000005";
        device5.friendlyName = "handset-c";
        device5.majorClass = 512;
        device5.minorClass = 4;
        device5.serviceClasses = 5898240;
        vector.addElement(device5);
        FoundDevice device6 = new FoundDevice();
        device6.address = "0A0000000006";
        device6.friendlyName = "1 < 2 > 3 & 4";
        device6.majorClass = 256;
        device6.minorClass = 4;
        device6.serviceClasses = 5898240;
        vector.addElement(device6);
        return vector;
    }
}
