package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Check for a newer version and offer to download it.
 *
 */
public final class CheckForUpdatesForm extends GuiForm
{
	private static final SoftkeyCommand backCommand = new SoftkeyCommand("Back", 1);
	private static final SoftkeyCommand downloadCommand = new SoftkeyCommand("Download");

	private HoobertBanner header;

	private TextBlock statusField;

	public CheckForUpdatesForm()
	{
		try
		{
			this.header = new HoobertBanner();

			super.setLeftLabel(backCommand);
			this.buildForm();

			// version is null if not available yet
			String version = VersionInfo.getVersion();
			if (version == null)
				this.statusField.setText("Version information not currently " +
					"available - please check back soon");
			else
			{
				String currentVersion = Application.getVersion();

				// check for newer version
				if (VersionInfo.parseVersion(version) > VersionInfo.parseVersion(currentVersion))
				{
					this.statusField.setText("A new version of Tealbird is availble " +
						"for download at m.tealbird.example");
					super.setRightLabel(downloadCommand);
				}
				else
					this.statusField.setText("Your software is up to date.");
			}
		}
		catch (Exception ex)
		{
			Application.showFatalError("CheckForUpdatesForm.<init>()", ex);
		}
	}

	/**
	 * Build the user-interface.
	 */
	private void buildForm()
	{
		this.statusField = new TextBlock("");
		super.addItem(this.statusField);
	}

	/**
	 * Called when the user selects a menu command.
	 *
	 * @param  command  The selected command.
	 */
	public void onCommand(SoftkeyCommand command)
	{
		if (command == CheckForUpdatesForm.backCommand)
			Application.hideModal(-1);
		else if (command == downloadCommand)
		{
			try
			{
				Application.openUrl("http://www.tealbird.example/ota/Tealbird.jad");
				Application.hideModal(1);
			}
			catch (Exception ex)
			{
				this.statusField.setText("Sorry - failed to connect to server");
			}
		}
	}

	/**
	 * Get the height of the screen header in pixels.
	 *
	 * @param  g  The graphics object used for drawing; must not change.
	 * @param  width  The screen width in pixels.
	 * @param  height  The height of the application window in pixels.
	 */
	public int getHeaderHeight(Graphics g, int width, int height)
	{
		return this.header.drawBanner(g, width, "Updates", null);
	}

	/**
	 * Get the backdrop for the screen.
	 *
	 * @param  width  The screen width in pixels.
	 * @param  height  The height of the application window in pixels.
	 */
	public GlowZone getBackdrop(int width, int height)
	{
		return this.header.getGlowZone();
	}
}
