/*
 * Shows modal alerts on the application's display. show() puts up an informational or confirmation
 * alert that returns to the parent screen by itself. confirm() adds Yes and No commands and
 * installs a new AlertDialog as the listener, which runs the callback only on Yes and then returns
 * to the parent either way.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Tells the user something, or asks, then returns to the parent screen.
 */
public final class AlertDialog implements CommandListener
{
	private static final Command yesCommand = new Command("Yes", Command.OK, 1);
	private static final Command noCommand = new Command("No", Command.CANCEL, 1);

	private AlertCallback callback;
	private Displayable parent;

	private AlertDialog(AlertCallback callback, Displayable parent)
	{
		this.callback = callback;
		this.parent = parent;
	}

	private static Alert create(String title, String text, int type)
	{
		// A type of 2 gives a confirmation alert; any other value gives an info alert.
		Alert alert = new Alert(title, text, null, type == 2 ? AlertType.CONFIRMATION : AlertType.INFO);
		// FOREVER keeps the alert up until the user dismisses it.
		alert.setTimeout(Alert.FOREVER);
		return alert;
	}

	public static void show(String title, String text, int type, Displayable parent)
	{
		// The two-argument setCurrent shows the parent once the alert is dismissed.
		Application.getDisplay().setCurrent(create(title, text, type), parent);
	}

	public static void confirm(String title, String text, int type, AlertCallback callback, Displayable parent)
	{
		Alert alert = create(title, text, type);
		alert.addCommand(yesCommand);
		alert.addCommand(noCommand);
		alert.setCommandListener(new AlertDialog(callback, parent));
		// No next screen is given here, so commandAction has to restore the parent itself.
		Application.getDisplay().setCurrent(alert);
	}

	public void commandAction(Command c, Displayable d)
	{
		if (c == yesCommand)
			callback.onConfirm();
		Application.getDisplay().setCurrent(parent);
	}
}
