/*
 * First-run screen that asks for a name under a logo. The constructor loads the image and font,
 * sets the softkeys and builds a one-field form filled with the profile's current name. Next saves
 * a non-empty name to the profile and opens the legal, welcome or main screen, checked in that
 * order. Exit shuts the application down.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class HelloScreen extends GuiForm
{
	private static final SoftkeyCommand exitCommand = new SoftkeyCommand("Exit");
	private static final SoftkeyCommand nextCommand = new SoftkeyCommand("Next");
		
	private Image logo = null;
	private int logoWidth, logoHeight;
	private Font font;
	private TextBoxControl nameField;
	
	public HelloScreen()
	{
		try
		{
			logo = BackgroundRenderer.loadImage("hoobert/with_sign");		
			logoWidth = logo.getWidth();
			logoHeight = logo.getHeight();
			
			font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			
			super.setRightLabel(nextCommand);
			super.setLeftLabel(exitCommand);
			
			buildForm();
			
			// Pre-fill the name field with the current profile name
			nameField.setText(Settings.profile.displayName, true);
		}
		
		catch (Exception e)
		{
			Application.showFatalError("HelloScreen.<init>()", e);
		}		
	}

	private void buildForm()
	{		
		// Shorter prompt on handsets probed as having Motorola extensions.
		String help = (HandsetProbe.hasMotorolaExtensions) ? "Name your hoo" :
															 "Please name your hoo"; 

		// Input is capped at 32 characters, with each word capitalised.
		nameField = new TextBoxControl(help, 32, TextField.INITIAL_CAPS_WORD);
		super.addItem(nameField);
	}

	public final int getHeaderHeight(Graphics g, int width, int height)
	{
		// The logo's bottom sits at half the height, or lower when the logo is taller; the
		// returned value is where the form begins.
		int midY = Math.max(height / 2, logo.getHeight());
		
		g.drawImage(logo, width / 2, midY, Graphics.BOTTOM | Graphics.HCENTER);
		g.setFont(font);
		g.setColor(0x000000);
		// Centres the text in a 32-pixel band starting 38 pixels above the logo's bottom; e.g.
		// font height 20 gives slop 12, so the text top is midY - 32.
		int slop = (32) - font.getHeight();
		g.drawString("Hello", width / 2, (midY-38)+(slop/2), Graphics.TOP | Graphics.HCENTER);		
		
		return midY;
	}
	
	public final GlowZone getBackdrop(int width, int height)
	{
		return new GlowZone(width / 2, height / 2 - logoHeight / 2, Math.max(logoWidth, logoHeight));		
	}	
	
	public final void onCommand(SoftkeyCommand command)
	{
		try
		{
			if (command == nextCommand)
			{
				if (nameField.getText().length() == 0)
					AlertDialog.show("Missing Name", "You must name your Hoo.", 0, this);

				else
				{
					Settings.profile.displayName = nameField.getText();
					// Clearing inSync marks the profile as changed before it is saved.
					Settings.profile.inSync = false;
					Settings.saveUserProfile();
					// Legal acceptance comes before the help screen, which comes before the main
					// screen.
					if (!Settings.acceptedLegal)
					{
						Application.show(new LegalScreen(true));
					}
					else if (!Settings.seenHelp)
					{
						Application.show(new WelcomeScreen());
					}
					else
					{
						Application.show(new HoosHereScreen());
					}
				}
			}
			
			else if (command == exitCommand)
			{
				Application.shutdown();
			}
		}
		catch (Exception e)
		{
			Application.showFatalError("WelcomeScreen.commandAction()", e);
		}
	}
	
}
