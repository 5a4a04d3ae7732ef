package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ViewMessageScreen extends DialogScreen
{
	// Static members.
	private static final SoftkeyCommand okCommand = new SoftkeyCommand("OK", 1);

    private HoobertBanner commandBar;

    private ChatMessage welcome;

    public ViewMessageScreen(ChatMessage welcome)
    {
        try
        {
            this.welcome = welcome;
            this.commandBar = new HoobertBanner();

			if (Logger.debugEnabled)
				Logger.log(welcome.text);
			setMessage(welcome.text, 1, 1);
			super.setLeftLabel(okCommand);
        }
        catch (Exception ex)
        {
			Application.showFatalError("WelcomeScreen.<init>()", ex);
        }
    }

	public final int getHeaderHeight(Graphics g, int screenWidth, int screenHeight)
	{
		return (this.commandBar.drawBanner(g, screenWidth, this.welcome.chat.displayName, this.welcome.timestamp.toDateString()));
	}

	public final GlowZone getBackdrop(int screenWidth, int screenHeight)
	{
		return (this.commandBar.getBounds());
	}

    public final void onCommand(SoftkeyCommand c)
    {
        if (c == okCommand)
        {
			if (welcome.read == false)
			{
				welcome.read = true;
				try
				{
					MessageStore.saveMessage(welcome);
				}
				catch (Exception ex)
				{
					if (Logger.debugEnabled)
						Logger.logException("WelcomeScreen", "onCommand(CMD_OK)", ex);
				}
			}
            Application.hideModal(1);
        }
    }
}
