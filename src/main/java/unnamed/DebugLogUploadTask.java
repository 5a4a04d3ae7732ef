package unnamed;

public final class DebugLogUploadTask implements Runnable {
    public void run() {
        try {
            String suffix = DebugLog.readLog();

            if (suffix != null) {
                StringBuffer buffer = new StringBuffer();

                buffer.append(Settings.profile.handle);
                buffer.append("\r\n");
                buffer.append(suffix);

                String userContent = buffer.toString();

                WebRequest.send("http://proxy.example/submitReport.ashx",
                                "POST", "text/plain", "", userContent);
            }
        }
        catch (Exception e) {
            if (Logger.debugEnabled)
                Logger.logException("UploadDebugLogTask", "run", e);
        }
    }
}
