package unnamed;

import java.util.Vector;

public final class BtScanningTask implements Runnable {
    private static BtScanningTask instance = null;
    private boolean stopRequested = false;
    private boolean running = false;
    private BtDiscover deviceScanner = null;
    private String localName = null;
    private long deadline;
    private int backoffSeconds = 0;

    private BtScanningTask(int durationMinutes) {
        this.deadline = DateParser.currentMillis() + (((long) durationMinutes) * 60 * 1000);
        this.running = true;
        this.localName = Settings.lastScanLocation;
        this.deviceScanner = new BtDiscover();
    }

    public static synchronized void start(int durationMinutes) {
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
            if (msLeft >= 604800000) {
                return "forever";
            }
            if (Settings.beaconMode) {
                return "forever";
            }
            return TimeFormat.formatDuration(msLeft);
        }
        return "done";
    }

    public final void run() {
        try {
            while (!this.stopRequested && (Settings.beaconMode || DateParser.currentMillis() < this.deadline)) {
                Vector devices = Application.isReady() ? sampleDevices() : this.deviceScanner.findDevices();
                boolean interestFound = false;
                if (devices.size() > 0) {
                    Sighting[] sightings = new Sighting[devices.size()];
                    for (int i = 0; i < devices.size(); i++) {
                        RecordInfo rd = (RecordInfo) devices.elementAt(i);
                        Sighting s = new Sighting();
                        s.info.handle = rd.subtitle;
                        s.nickname = stripNonPrintable(rd.title);
                        s.count = rd.level | (rd.kind | rd.count);
                        if (Settings.beaconMode) {
                            s.hooId = Settings.beaconLocation;
                        } else {
                            s.hooId = this.localName;
                        }
                        s.sourceId = HandsetProbe.getCellId();
                        if (Settings.beaconMode) {
                            s.area = Settings.beaconLatitude + "," + Settings.beaconLongitude;
                        }
                        s.comment = Settings.profile.displayName;
                        s.seenAt = DateTime.now();
                        sightings[i] = s;
                    }
                    interestFound = SightingManager.updateAll(sightings, null, false);
                }
                // Back off gradually while nothing turns up and the user is idle.
                boolean noInterestAtLastScan = !this.deviceScanner.hasResults() && !interestFound;
                this.backoffSeconds = (noInterestAtLastScan && !Settings.beaconMode && Application.isIdleLongerThan(60L)) ? Math.min(this.backoffSeconds + 1, 60) : 0;
                int waited = 0;
                while (waited < this.backoffSeconds) {
                    StringUtil.sleep(1000L);
                    if (this.stopRequested) {
                        break;
                    }
                    waited++;
                }
            }
        } catch (Exception e) {
            if (Logger.debugEnabled) {
                Logger.logException("BtScanningTask", "run", e);
            }
        } finally {
            this.running = false;
        }
    }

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
        StringUtil.sleep(2000L);
        Vector vector = new Vector();
        RecordInfo recordInfo = new RecordInfo();
        recordInfo.subtitle = "0A0000000001";
        recordInfo.title = "handset-a";
        recordInfo.kind = 512;
        recordInfo.count = 4;
        recordInfo.level = 5898240;
        vector.addElement(recordInfo);
        RecordInfo recordInfo2 = new RecordInfo();
        recordInfo2.subtitle = "0A0000000002";
        recordInfo2.title = "handset-b";
        recordInfo2.kind = 512;
        recordInfo2.count = 4;
        recordInfo2.level = 5898240;
        vector.addElement(recordInfo2);
        RecordInfo recordInfo3 = new RecordInfo();
        recordInfo3.subtitle = "0A0000000003";
        recordInfo3.title = "Powerlifting Champ";
        recordInfo3.kind = 256;
        recordInfo3.count = 4;
        recordInfo3.level = 5898240;
        vector.addElement(recordInfo3);
        RecordInfo recordInfo4 = new RecordInfo();
        recordInfo4.subtitle = "0123456789AF";
        recordInfo4.title = "emulator";
        recordInfo4.kind = 256;
        recordInfo4.count = 4;
        recordInfo4.level = 5898240;
        vector.addElement(recordInfo4);
        RecordInfo recordInfo5 = new RecordInfo();
        recordInfo5.subtitle = "0A0000000005";
        recordInfo5.title = "handset-c";
        recordInfo5.kind = 512;
        recordInfo5.count = 4;
        recordInfo5.level = 5898240;
        vector.addElement(recordInfo5);
        RecordInfo recordInfo6 = new RecordInfo();
        recordInfo6.subtitle = "0A0000000006";
        recordInfo6.title = "1 < 2 > 3 & 4";
        recordInfo6.kind = 256;
        recordInfo6.count = 4;
        recordInfo6.level = 5898240;
        vector.addElement(recordInfo6);
        return vector;
    }
}
