/*
 * Shows hints text read from a resource file under a banner header. Next records that help was
 * seen, saves settings and opens HoosHereScreen. Back clears that flag, saves and returns to the
 * legal screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WelcomeScreen extends DialogScreen
{
	private static final SoftkeyCommand backCommand = new SoftkeyCommand("Back", 1);
	private static final SoftkeyCommand nextCommand = new SoftkeyCommand("Next");
	private HoobertBanner header = null;

	public WelcomeScreen()
	{
		try
		{
			header = new HoobertBanner();
			
			// A failure to read the resource is caught below and reported as a fatal error.
			String text = TextUtils.readResource("/text/welcome.txt");
			if (Logger.debugEnabled) Logger.log(text);
			
			super.setText(text);
			super.setLeftLabel(backCommand);
			super.setRightLabel(nextCommand);
		}
		
		catch (Exception e)
		{
			Application.showFatalError("WelcomeScreen.<init>()", e);
		}
	}
	
	public final int getHeaderHeight(Graphics g, int width, int height)
	{
		return header.drawBanner(g, width, "What next?", "Hints and tips");
	}
	
	public final GlowZone getBackdrop(int width, int height)
	{
		return header.getGlowZone();
	}	
	
	public final void onCommand(SoftkeyCommand command)
	{
		if (command == nextCommand)
		{
			Settings.seenHelp = true;
			Settings.saveSettings();			
			
			// go to next screen
			Application.show(new HoosHereScreen());
		}
		
		else if (command == backCommand)
		{
			Settings.seenHelp = false;
			Settings.saveSettings();
			
			// Back to Legal screen
			Application.show(new LegalScreen(true));
			
		}
	}	
	
}
