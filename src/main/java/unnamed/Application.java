/*
 * Tracks which screen is on the device display and switches screens for the rest of the program,
 * keeping a stack so a modal screen can later return to whatever it covered. Every display call
 * goes through the midlet object stored by setQualaza, so that must run before any method here
 * touches the display. After showFatalError or showError puts up an alert, a shared flag stops
 * later show calls from replacing it. The class also wraps device attributes, URL opening,
 * shutdown and an idle timer that markActivity resets.
 */
package unnamed;

import com.qualaza.Qualaza;

import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class Application {
	/**
	 * Null until setQualaza is called; every display, attribute and shutdown call dereferences it.
	 */
	private static Qualaza			qualaza;
	
	/**
	 * The last Displayable passed to a show method; used by redisplay and isCurrent and to decide
	 * what to dispose on the next switch.
	 */
	private static Displayable		current		= null;
	/**
	 * Holds either a Displayable pushed by showModal or a NamedValue pushed by showPseudoModal;
	 * hideModal treats any other entry as a fatal error.
	 */
	private static Stack	modalStack	= new Stack();
	
	private static long lastInputTime = DateTime.currentMillis();
	/**
	 * Set by showFatalError and showError and never cleared here, so the error alert stays up
	 * until its command exits the app.
	 */
	private static boolean fatalError = false;

	public static void setQualaza(Qualaza midlet) {
		qualaza = midlet;
	}
	
	public static void redisplay() {
		qualaza.getDisplay().setCurrent(current);
	}
	
	/**
	 * Compares by identity, not equals.
	 */
	public static boolean isCurrent(Displayable test) {
		if(current == test)
			return true;
		return false;
	}

	public static void show(Displayable toShow) {
		showWithTransition(toShow,0);
	}
	
	/**
	 * A transition of 0 means none, and a nonzero one is only started when both the old and new
	 * screens are GuiScreen. The old screen is disposed before the fatal check, so it is released
	 * even when the switch is blocked, and beginTransition gets it as its source before current is
	 * replaced. Exceptions are only logged.
	 */
	public static void showWithTransition(Displayable toShow, int transition) {
		if(Logger.debugEnabled) Logger.log("Application.show(" + toShow.getClass().getName() + ")");
		try {
			// The toShow != current check keeps a re-show of the same screen from disposing it.
			if(current != null && current instanceof Disposable && toShow != current)
				((Disposable)current).dispose();
			if(fatalError) return;
			qualaza.getDisplay().setCurrent(toShow);
			if(transition != 0 && toShow instanceof GuiScreen 
					&& current instanceof GuiScreen) 
				((GuiScreen)toShow).beginTransition(transition,(GuiScreen)current);
			current = toShow;
		} catch(Exception e) {
			if(Logger.debugEnabled) Logger.logException("Application","show",e);
		}
	}

	/**
	 * Unlike show, the covered screen is not disposed because hideModal shows that same object
	 * again. current must be non-null here, since a null entry falls into hideModal's else branch.
	 */
	public static void showModal(Displayable toShow) {
		if(Logger.debugEnabled) Logger.log("Application.showModal(" + toShow.getClass().getName() + ")");
		try {
			if(fatalError) return;
			modalStack.push(current);
			qualaza.getDisplay().setCurrent(toShow);
			current = toShow;
		} catch(Exception e) {
			if(Logger.debugEnabled) Logger.logException("Application","showModal",e);
		}
	}
	
	/**
	 * Disposes the covered screen and pushes only a NamedValue, so hideModal rebuilds the return
	 * page through PageFactory instead of keeping the old screen.
	 */
	public static void showPseudoModal(NamedValue returnPage, Displayable toShow) {
		if(Logger.debugEnabled) Logger.log("Application.showPseudoModal(string, " + toShow.getClass().getName() + ")");
		try {
			if(current != null && current instanceof Disposable && toShow != current)
				((Disposable)current).dispose();
			if(fatalError)
				return;
			modalStack.push(returnPage);
			qualaza.getDisplay().setCurrent(toShow);
			current = toShow;
		} catch(Exception e) {
			if(Logger.debugEnabled) Logger.logException("Application","showModal",e);
		}
	}

	/**
	 * An empty stack makes this a no-op. The popped entry is shown, an EditProfileForm is handed
	 * the modal screen that was just closed, and that screen is disposed last so the callback can
	 * still read it. Any exception, including an unexpected stack entry, becomes a fatal error.
	 */
	public static void hideModal(int transition) {
		Object item = null;
		Displayable toShow = null;
		Displayable lastCurrent = null;
		try {
			if(modalStack.isEmpty())
				return;
			lastCurrent = current;
			item = modalStack.pop();
			if(item instanceof Displayable)
				toShow = (Displayable)item;
			else if(item instanceof NamedValue) {
				toShow = PageFactory.create((NamedValue)item);
			}
			else throw new Exception("hideModal() - something odd on the stack");
			if(!fatalError) {
				qualaza.getDisplay().setCurrent(toShow);
				current = toShow;
			}
			if(toShow instanceof EditProfileForm && !fatalError)
				((EditProfileForm)toShow).onImageReturned(lastCurrent,transition);
			if(lastCurrent != null && lastCurrent instanceof Disposable)
				((Disposable)lastCurrent).dispose();
		} catch(Exception e) {
			showFatalError("Application.hideModal",e);
		}
	}

	/**
	 * The alert has no timeout, and its ApplicationAlertListener exits the app on any command, so
	 * this ends the session.
	 */
	public static void showFatalError(String source, Exception e) {
		if(Logger.debugEnabled) Logger.log("******* FATAL ERROR **********");;
		if(Logger.debugEnabled) Logger.log("Source: " + source);;
		if(Logger.debugEnabled) Logger.log("Exception: " + e);;
		e.printStackTrace();
		if(Logger.debugEnabled) Logger.log("Exiting");;
		Alert alert = 
			new Alert(
			"FATAL ERROR",
			"An application error has occurred" + "\r\n\r\n" +
			source + "\r\n\r\n" +
			e.toString(),
			null,
			AlertType.ERROR);
		alert.setCommandListener(new ApplicationAlertListener(qualaza));
		alert.setTimeout(Alert.FOREVER);
		qualaza.getDisplay().setCurrent(alert);
		fatalError = true;
	}
	
	/**
	 * Shows caller text with the same listener and also sets fatalError, so this error is terminal
	 * as well.
	 */
	public static void showError(String message, String title) {
		if(Logger.debugEnabled) Logger.log("******* FATAL ERROR **********");;
		if(Logger.debugEnabled) Logger.log(message);;
		Alert alert = 
			new Alert(title,message,null,AlertType.ERROR);
		alert.setCommandListener(new ApplicationAlertListener(qualaza));
		alert.setTimeout(Alert.FOREVER);
		qualaza.getDisplay().setCurrent(alert);
		fatalError = true;
	}
	
	//------------------------------------------
	// Device state
	//------------------------------------------
	
	public static Display getDisplay() {
		return qualaza.getDisplay();
	}
	
	/**
	 * Reads a midlet attribute by key, for example MIDlet-Version.
	 */
	private static String getAttribute(String key) {
		return qualaza.readProperty(key);
	}
	
    public static String getVersion() {
        return getAttribute("MIDlet-Version");
    }
    
    public static boolean openUrl(String url) throws Exception {
    	return qualaza.openUrl(url);
    }
    
    public static boolean isKnownPlatform() {
    	return qualaza.isKnownPlatform();
    }
    
    public static void shutdown() {
    	qualaza.exitApp();
    }
    
    public static void markActivity() {
    	lastInputTime = DateParser.currentMillis();
    }
    
    /**
     * For seconds = 30 the limit is 30000 ms; returns true only when strictly more than that has
     * passed since the last markActivity or since class load.
     */
    public static boolean isIdleLongerThan(long seconds) {
    	if(DateParser.currentMillis() - lastInputTime > seconds * 1000)
    		return true;
    	return false;
    }
    
    /**
     * Requests a collection first so the returned free byte count reflects reclaimed memory.
     */
    public static long collectGarbage() {
    	Runtime runtime = Runtime.getRuntime();
    	runtime.gc();
		runtime.totalMemory();
		return runtime.freeMemory();
    }
}
