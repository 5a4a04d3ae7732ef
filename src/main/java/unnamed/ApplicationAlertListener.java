/*
 * Exits the application when any command fires on an Alert; Application attaches it to its error
 * alerts, so dismissing one ends the app.
 */
package unnamed;

import com.qualaza.Qualaza;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ApplicationAlertListener implements CommandListener {
    private Qualaza qualaza;
    
	public ApplicationAlertListener(Qualaza midlet) {
		qualaza = midlet;
	}
	
	public final void commandAction(Command cmd, Displayable d) {
		if(d instanceof Alert) 
			qualaza.exitApp();
	}
}
