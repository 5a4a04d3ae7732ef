package unnamed;

import java.util.TimerTask;

/**
 * Task which fires once the initialisation sequence has been completed
 */
public final class ProceedTask extends TimerTask {
    
    private SplashScreen splash;
    
    public ProceedTask(SplashScreen splash) {
        this.splash = splash;
    }
    
    public void run() {
        try {
            // Commence the next stage
            splash.proceed();
        }
        catch(Exception ex) {
            if (Logger.debugEnabled) {
                Logger.logException("SHA1", "HandleTimerEvent", ex);
            }
        }
    }
    
}
