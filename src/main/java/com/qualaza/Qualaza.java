/*
 * Serves as the MIDlet entry point that the platform's lifecycle calls drive, and gives other code
 * access to app properties, platform URL requests and the Display. On first start it registers
 * itself with Application, requires Java Bluetooth support and shows the splash screen. On a start
 * after pauseApp it only asks Application to redisplay. Both exit paths, exitApp and destroyApp,
 * run the same cleanup.
 */
package com.qualaza;

import java.util.Date;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ServerCommsTask;
import unnamed.BtScanningTask;
import unnamed.DateParser;
import unnamed.SplashScreen;
import unnamed.SightingManager;
import unnamed.Application;
import unnamed.Logger;
import unnamed.HandsetProbe;
import unnamed.ThreadRunner;

public class Qualaza extends MIDlet {
    /**
     * Tells a first startApp call (false) from a resume after pauseApp (true); the resume branch
     * clears it again.
     */
    private boolean paused = false;

    public Qualaza() {
    }

    public void startApp() {
        try {
            if (!paused) {
                // Registered before the Bluetooth check, so this MIDlet is already set on
                // Application when either the error or the splash screen is shown.
                Application.setQualaza(this);

                if (Logger.debugEnabled) {
                    Logger.log("**** NEARBY - " + Application.getVersion() + " *****");
                    Logger.log(new Date(System.currentTimeMillis()).toString());
                }
                Logger.log(DateParser.parseDate("2008-10-11T09:34:51.1234", "yyyy-MM-ddTHH:mm:ss").toString());


                if (!HandsetProbe.checkFeature("Bluetooth", "javax.bluetooth.DiscoveryAgent")) {
                    Application.showError("Nearby cannot run on this handset as it does not support Bluetooth from Java", "Handset Not Supported");
                    return;
                }

                Application.show(new SplashScreen(true));
                return;
            }
            else {
                if (Logger.debugEnabled)
                    Logger.log("Midlet.startApp(resume) - called");

                paused = false;

                Application.redisplay();
            }
        }
        catch (Exception t) {
            // Any exception from the start or resume branch ends in a fatal-error screen tagged
            // "Startup" instead of reaching the platform.
            Application.showFatalError("Startup", t);
        }
    }

    public final String readProperty(String name) {
        return getAppProperty(name);
    }

    public final boolean openUrl(String url) throws ConnectionNotFoundException {
        return platformRequest(url);
    }

    public final Display getDisplay() {
        return Display.getDisplay(this);
    }

    public final void exitApp() {
        if (Logger.debugEnabled)
            Logger.log("Midlet.exit()");

        // Cleanup must run here because the platform does not call destroyApp after a MIDlet calls
        // notifyDestroyed itself.
        cleanup();

        notifyDestroyed();
    }

    public void pauseApp() {
        if (Logger.debugEnabled)
            Logger.log("Midlet.pauseApp() - called");

        paused = true;
    }

    public void destroyApp(boolean unconditional) {
        if (Logger.debugEnabled)
            Logger.log("Midlet.destroyApp(" + unconditional + ") - called");

        cleanup();
    }

    private static void cleanup() {
        if (Logger.debugEnabled)
            Logger.log("Midlet.Cleanup()");

        SightingManager.shutdown();

        BtScanningTask.stop();

        ServerCommsTask.stop();


        ThreadRunner.pruneThreads(true);

        if (Logger.debugEnabled)
            Logger.log("Midlet.Cleanup() - done");
    }


    public final boolean isKnownPlatform() {
        String platform = System.getProperty("microedition.platform");

        // True when microedition.platform contains "JAVASDK" or exactly equals one of two handset
        // strings; any other value, including another firmware suffix, gives false.
        return (platform.indexOf("JAVASDK") != -1) ||
                platform.equals("Nokia6230i/03.25") ||
                platform.equals("Nokia6630/S60_3_0_200552");
    }
}
