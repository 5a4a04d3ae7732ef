/*
 * Writes debug text to standard error with a fixed prefix, cut to 1024 characters. When debugging
 * is on and Application reports an unknown platform, it also writes to DebugLog, cut to 128.
 */
package unnamed;

public final class Logger {
	public static boolean debugEnabled = true;
	
	private Logger() {}

	public static void logTagged(String tag, String s) {
		Logger.log(tag + "." + s);
	}
	
	public static void log(String s) {
		System.err.println("[Qualaza] " + StringUtil.truncateWithSuffix(s,1024,"..."));
		if(debugEnabled && !Application.isKnownPlatform()) 
			DebugLog.log(StringUtil.truncateWithSuffix(s,128,"..."));
	}
	
	public static void logException(String tag, String method, Exception e) {
		if(debugEnabled) {
			Logger.log("Exception '" + e.toString() + "' in '" + tag + "." + method + "()'");
			e.printStackTrace();
		}
	}
}
