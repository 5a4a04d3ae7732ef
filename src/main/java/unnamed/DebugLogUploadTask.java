/*
 * Uploads the stored debug log: when DebugLog.readLog returns text, it POSTs the profile handle, a
 * CRLF, then the log as text/plain. A null log sends nothing, and any failure is only logged.
 */
package unnamed;

public final class DebugLogUploadTask implements Runnable {
    public void run() {
        try {
            String log = DebugLog.readLog();

            if (log != null) {
                StringBuffer buffer = new StringBuffer();

                buffer.append(Settings.profile.handle);
                buffer.append("\r\n");
                buffer.append(log);

                WebRequest.send("http://proxy.example/submitReport.ashx",
                                "POST", "text/plain", "", buffer.toString());
            }
        }
        catch (Exception e) {
            if (Logger.debugEnabled)
                Logger.logException("UploadDebugLogTask", "run", e);
        }
    }
}
