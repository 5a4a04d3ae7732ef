package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LegalScreen extends DialogScreen
{
	private static final SoftkeyCommand backCommand = new SoftkeyCommand("Back", 1);
	private static final SoftkeyCommand agreeCommand = new SoftkeyCommand("Agree");
	private static final SoftkeyCommand okCommand = new SoftkeyCommand("OK", 1);
	
	private HoobertBanner header;
	
	public LegalScreen(boolean isFirstScreen)
	{
		super();
		
		try
		{
			this.header = new HoobertBanner();
			
			// Load the legal text from the embedded resource file
			String message = TextUtils.readResource("/text/legal.txt");
			
			if (Logger.debugEnabled)
			{
				Logger.log(message);
			}
			
			setMessage(message);
			
			if (isFirstScreen)
			{
				// Display Back on the left softkey, and Agree on the right
				super.setLeftLabel(LegalScreen.backCommand);
				super.setRightLabel(LegalScreen.agreeCommand);
			}
			else
			{
				// Display Ok on the left soft key and nothing on the right
				super.setLeftLabel(LegalScreen.okCommand);
			}
		}
		catch (Exception e)
		{
			Application.showFatalError("LegalScreen.<init>()", e);		//$NON-NLS-1$
		}
	}
	
	public final void onCommand(
			SoftkeyCommand		command)
	{
		if (command == LegalScreen.agreeCommand)
		{
			// Make note in persistent storage
			Settings.acceptedLegal = true;
			Settings.saveSettings();
			
			if (Settings.seenHelp)
			{
				Application.show(new HoosHereScreen());
			}
			else
			{
				Application.show(new WelcomeScreen());
			}
		}
		else if (command == LegalScreen.backCommand)
		{
			// Record this in persistent storage and go back
			Settings.acceptedLegal = false;
			Settings.saveSettings();
			
			Application.show(new HelloScreen());
		}
		else if (command == LegalScreen.okCommand)
		{
			Application.hideModal(1);
		}
	}
	
	public final int getHeaderHeight(
			Graphics	g,
			int			x,
			int			availableWidth)
	{
		String subTitle;
		
		if (HandsetProbe.hasMotorolaExtensions)
		{
			// Have to use shorthand text for these handsets
			subTitle = "T&Cs";
		}
		else
		{
			subTitle = "terms & conditions";
		}
		
		return this.header.drawBanner(
				g, 
				x, 
				"Legal",
				subTitle);
	}
	
	public final GlowZone getBackdrop(
			int			totalWidth,
			int			buttonWidth)
	{
		return this.header.getGlowZone();
	}
}
