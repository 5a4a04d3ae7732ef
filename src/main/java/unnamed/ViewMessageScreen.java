/*
 * Shows one chat message's text under a banner with the sender name and timestamp; OK marks the
 * message read, saves it and closes the modal screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ViewMessageScreen extends DialogScreen
{
	// Static members.
	private static final SoftkeyCommand okCommand = new SoftkeyCommand("OK", 1);

    private HoobertBanner header;

    private ChatMessage message;

    public ViewMessageScreen(ChatMessage message)
    {
        try
        {
            this.message = message;
            this.header = new HoobertBanner();

			if (Logger.debugEnabled)
				Logger.log(message.text);
			setMessage(message.text, 1, 1);
			super.setLeftLabel(okCommand);
        }
        catch (Exception ex)
        {
			Application.showFatalError("WelcomeScreen.<init>()", ex);
        }
    }

	public final int getHeaderHeight(Graphics g, int screenWidth, int screenHeight)
	{
		// The height drawBanner returns is the header height; this dereferences chat and
		// timestamp, so the message must carry a timestamp.
		return (this.header.drawBanner(g, screenWidth, this.message.chat.displayName, this.message.timestamp.toDateTimeString()));
	}

	public final GlowZone getBackdrop(int screenWidth, int screenHeight)
	{
		return (this.header.getGlowZone());
	}

    public final void onCommand(SoftkeyCommand c)
    {
        if (c == okCommand)
        {
			// Only an unread message is saved, so reopening a read one writes nothing; a failed
			// save is only logged, and the modal still closes.
			if (message.read == false)
			{
				message.read = true;
				try
				{
					MessageStore.saveMessage(message);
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
