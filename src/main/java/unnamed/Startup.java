/*
 * Runs start-up in three stages that must be called in order, using a static counter to record the
 * last stage entered. Each stage shows an error if the counter is not at the previous stage's
 * number, but carries on anyway. Stage one probes the handset and loads settings. Stage two
 * manages the debug log, checks Bluetooth support and loads stored data. Stage three starts
 * background tasks. Stages one and two log and rethrow any exception.
 */
package unnamed;

public final class Startup
{
    private static int step = 0;

    private Startup()
    {
    }

    public static void initStep1() throws Exception {
        try {
            if (step != 0) {
                Application.showError("Step1 out of sequence",
                        "Initialisation");
            }

            // The counter is set before the work, so after a failure a retry of the same stage is
            // reported as out of sequence.
            step = 1;

            // probe the hardware and get all the system info set correctly
            HandsetProbe.probe();

            // Now load all of the settings from persistent storage
            Settings.load();

            // Flush the settings back to persistent storage
            Settings.dump();
        } catch (Exception e) {
            if (Logger.debugEnabled) Logger.logException("Initialisation", "Step1", e);

            throw e;
        }
    }

    public static void initStep2() throws Exception {
        try {

            if (step != 1) {
                Application.showError("Step1 out of sequence", "Initialisation");
            }

            step = 2;

            System.err.println("[SportsDo] Settings.DebugLogOK = " + Settings.debugLogOk);

            // A false flag at this point means the flush in an earlier run never completed, so the
            // old log is thrown away.
            if (!Settings.debugLogOk || Application.isKnownPlatform()) {
                // throw away the contents of the debug log
                DebugLog.deleteLog();
            }

            System.err.println("[SportsDo] save DebugLogOK = false");

            // The flag stays false until the debug log has been flushed
            Settings.debugLogOk = false;
            Settings.saveDebugLogOk();

            System.err.println(
                    "[SportsDo] call Settings.Flush()"
            );

            DebugLog.flush();

            System.err.println("[SportsDo] save DebugLogOK = true");

            Settings.debugLogOk = true;
            Settings.saveDebugLogOk();


            if (!HandsetProbe.bluetoothSupported) {
                Application.showError(
                        "Sorry - Beacon Pal cannot run on this handset - it does not support bluetooth from Java.",
                        "Handset not Supported!");
                // Returning here leaves step at 2 without loading sightings, adoptions or font
                // spacing, so initStep3 still passes its check.
                return;
            }

            SightingManager.loadSightings();
            AdoptionManager.load();
            HandsetProbe.probeFontSpacing();
        } catch (Exception e) {
            if (Logger.debugEnabled) Logger.logException("Initialisation", "Step2", e);

            throw e;
        }
    }


    public static void initStep3() throws Exception {
        // starts the background tasks
        if (step != 2) {
            Application.showError("Step1 out of sequence", "Initialisation");
        }

        step = 3;

        ServerCommsTask.start();
        // The scanning task only starts in beacon mode.
        if (Settings.beaconMode) {
            BtScanningTask.start(0);
        }
        SightingManager.start();
    }
}
