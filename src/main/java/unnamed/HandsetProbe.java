/*
 * Works out the handset family and optional capabilities and publishes them as static fields and a
 * HandsetProfile that other code reads. probe tests microedition.platform for substrings in a
 * fixed order, falls back to probing for vendor-specific classes, and the first branch that
 * matches sets the profile plus limits such as maxPostSize. It then sets camera support from
 * video.snapshot.encodings and probes optional APIs by loading a class from each. Fields keep
 * their defaults until probe runs, and an exception partway leaves the later steps unrun.
 */
package unnamed;

import java.util.TimeZone;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HandsetProbe {
    public static String           platform;
    public static boolean          useNokia6230Workaround = false;
    public static boolean          alwaysPost = false;
	public static boolean 		   isSonyEricsson = false;
	public static boolean		   bluetoothSupported = false;
	public static boolean		   isRim = false;
	/**
	 * Default of 6000, lowered to 900 or 1024 by some platform branches.
	 */
	public static int			   maxPostSize = 6000;
	public static boolean		   smallScreen = false;
	/**
	 * Raw time zone offset in whole hours, set for three models only; 3600000 ms gives 1, and
	 * 19800000 ms gives 5 because integer division truncates.
	 */
	public static int			   clockOffsetHours = 0;
	public static boolean          supportsCamera = false;
	public static boolean          useCaptureImage = false;
	public static boolean		   hasMotorolaExtensions = false;
	/**
	 * Null until probe runs; each branch of the platform chain assigns it.
	 */
	public static HandsetProfile   handsetProfile;
	
    private HandsetProbe() {}
    
    public static void probe() {
        try {
			platform = System.getProperty("microedition.platform");
			if(Logger.debugEnabled) Logger.log("microedition.platform = " + platform);
			if(Logger.debugEnabled) Logger.log("device.model = " + System.getProperty("device.model"));
			if(Logger.debugEnabled) Logger.log("microedition.hostname = " + System.getProperty("microedition.hostname"));
            if(platformMatches("SONYERICSSON")) {
				isSonyEricsson = true;
				platformMatches("W800");
				maxPostSize = 900;
				handsetProfile = new HandsetProfile(
				HandsetProfile.GENERIC,
				HandsetProfile.DEFAULT_KEY_TABLE);
			}
            else if(platformMatches("NOKIA")) {
                if(platformMatches("6230"))
                    useNokia6230Workaround = true;
				// Matching is by substring on the upper-cased platform, so any platform string
				// containing N73 matches.
				if(platformMatches("6680") || platformMatches("6600") || platformMatches("N73")) {
					TimeZone zone = TimeZone.getDefault();
					clockOffsetHours = zone.getRawOffset() / (1000*3600);
					if(Logger.debugEnabled) Logger.log("ClockOffset = " + clockOffsetHours);
				}
				if(platformMatches("6680") || platformMatches("6600"))
					alwaysPost = true;
				if(platformMatches("6300"))
					useCaptureImage = true;
				platformMatches("N95");
				if(Logger.debugEnabled) Logger.log("UseCaptureImage:" + useCaptureImage);
				
				handsetProfile = new HandsetProfile(
					HandsetProfile.NOKIA,
					HandsetProfile.DEFAULT_KEY_TABLE);
            }
			else if(platformMatches("RIM")) {
				isRim = true;
				handsetProfile = new HandsetProfile(
				HandsetProfile.RIM,
				null);
			}
            else if(hasClass("com.motorola.multimedia.Vibrator") ||
                    hasClass("com.motorola.multimedia.Lighting") ||
                    hasClass("com.motorola.multimedia.FunLight") ||
                    hasClass("com.motorola.graphics.j3d.Effect3D") ||
                    hasClass("com.motorola.extensions.ScalableJPGImage") ||
                    hasClass("com.motorola.game.ImageUtil")) {
                // The platform becomes a prefix plus device.model; if that property is absent,
                // concatenation yields the text null after the prefix.
                platform = "Moto-" + System.getProperty("device.model");
				handsetProfile = new HandsetProfile(
				HandsetProfile.MOTOROLA,
				HandsetProfile.DEFAULT_KEY_TABLE);
            }

			else if(hasClass("com.samsung.util.Vibration")) {
				maxPostSize = 1024;
				platform = "Samsung";
				handsetProfile = new HandsetProfile(
				HandsetProfile.GENERIC,
				HandsetProfile.DEFAULT_KEY_TABLE);
			}
			else 
				handsetProfile = new HandsetProfile(
				HandsetProfile.GENERIC,
				HandsetProfile.DEFAULT_KEY_TABLE);
            if(Logger.debugEnabled) Logger.log("HandsetPlatform:" + platform);
			Runtime runtime = Runtime.getRuntime();
			if(Logger.debugEnabled) Logger.log("mem:" + runtime.totalMemory() + ",free:" + runtime.freeMemory());
			String encodings = 
				System.getProperty("video.snapshot.encodings");
			if(Logger.debugEnabled) Logger.log("video.snapshot.encodings='" + encodings + "'");
			// Any non-null value, even an empty one, counts as camera support.
			supportsCamera = encodings != null;
			if(Logger.debugEnabled) Logger.log("SupportsCamera=" + supportsCamera);
    		
			// Only the JSR-82 result is stored; the other three are only logged.
			checkFeature("NokiaUI","com.nokia.mid.ui.DeviceControl");
    		bluetoothSupported = checkFeature("JSR82","javax.bluetooth.DiscoveryAgent");
    		checkFeature("MMI","javax.microedition.media.Manager");
    		checkFeature("JSR179","javax.microedition.location.Criteria");
			
        } catch(Exception e) {
			if(Logger.debugEnabled) Logger.logException("Handset","Probe",e);
        }
    }
    
    /**
     * test must be upper case because only the platform string is upper-cased; a null platform
     * never matches.
     */
    private static boolean platformMatches(String test) {
        if(platform != null && platform.toUpperCase().indexOf(test) != -1)
            return true;
        return false;
    }
    
    /**
     * Uses the class name as its own log label.
     */
    private static boolean hasClass(String test) {
        return checkFeature(test,test);
    }
    
    /**
     * Returns true when the class can be loaded; Throwable is caught so linkage errors as well as
     * missing classes count as not supported.
     */
    public static boolean checkFeature(String shortname, String className) {
		try {
		    Class.forName(className);
			if(Logger.debugEnabled) Logger.log(shortname + " supported");
			return true;
		} catch(Throwable e) {
		    if(Logger.debugEnabled) Logger.log(shortname + " not supported");
			return false;
		}
    }
    
    /**
     * Joins the four properties with colons, leaving missing parts empty, so a lone cell id of
     * 1234 gives :::1234; returns the empty string when all four are absent.
     */
    public static String getCellId() {
		String result = "";
		String cmcc = System.getProperty("com.sonyericsson.net.cmcc");
		String cmnc = System.getProperty("com.sonyericsson.net.cmnc");
		String lac = System.getProperty("com.sonyericsson.net.lac");
		String cellid = System.getProperty("com.sonyericsson.net.cellid");
		if(
			cmcc == null &&
			cmnc == null &&
			lac == null &&
			cellid == null)
			return result;
		result = 
			(cmcc != null ? cmcc : "") + ":" +
			(cmnc != null ? cmnc : "") + ":" +
			(lac != null ? lac : "") + ":" +
			(cellid != null ? cellid : "");
		if(Logger.debugEnabled) Logger.log("CellId = " + result);
		return result;
	}
    
	/**
	 * Draws the sample text with the small proportional font on a square image whose side is the
	 * larger of font height and string width plus 4. The first loop skips blank rows from the top,
	 * and the second advances through inked rows, leaving y at the first blank row below the
	 * glyphs or at size.
	 */
	public static void probeFontSpacing() {
		Font font = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		String s = "'[p";
		int size = Math.max(font.getHeight(),font.stringWidth(s));
		size += 4;
		int[] row = new int[size];
		Image img = Image.createImage(size,size);
		Graphics g = img.getGraphics();
		g.setColor(0x000000);
		g.setFont(font);
		g.drawString(s,0,0,Graphics.TOP | Graphics.LEFT);
		int y = 0;
		boolean rowWhite = false;
		while((rowWhite = isRowBlank(img,y,row)) && ++y < size);
		while(!rowWhite && ++y < size)
			rowWhite = isRowBlank(img,y,row);
	}
	
	/**
	 * Reads one pixel row at y into the buffer, whose length equals the square image's width.
	 * Alpha is masked off, so the row is blank only when every pixel's RGB is pure white.
	 */
	private static boolean isRowBlank(Image img, int y, int[] row) {
		img.getRGB(row,0,row.length,0,y,row.length,1);
		int color = 0;
		boolean result = true;
		for(int x=0;x<row.length;x++) {
			color = row[x];
			color = color & 0xFFFFFF;
			if(color != 0xFFFFFF) {
				result = false;
				break;
			}
		}
		return result;
	}

}
