package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Lists the hoos the user has adopted.
 *
 */
public final class AdoptedHoosScreen extends RichList
{
	private static final SoftkeyCommand backCommand = new SoftkeyCommand("Back", 1);
	private static final SoftkeyCommand removeCommand = new SoftkeyCommand("Remove");
	private static final SoftkeyCommand chatCommand = new SoftkeyCommand("Chat");

	private static final CommandMenu menu = new CommandMenu(new SoftkeyCommand[] {
		chatCommand, removeCommand});
	private HoobertBanner header;

	public AdoptedHoosScreen()
	{
		try
		{
			this.header = new HoobertBanner();

			super.setLeftLabel(backCommand);
			super.setRightLabel(menu);

			super.addSpacer(1, 10);
			super.addSpacer(1, 0);

			Vector here = AdoptionManager.getAdopted();
			for (Enumeration e = here.elements(); e.hasMoreElements(); )
			{
				HooProfile hoo = (HooProfile)e.nextElement();
				Sighting sighting = SightingManager.getSighting(hoo.handle);
				if (sighting != null)
					hoo.sighting.merge(sighting);

				ListItem listItem = new ListItem();
				listItem.cells = new RowCell[RichList.getColumns(this).size()];
				for (int i = 0; i < RichList.getColumns(this).size(); ++i)
					listItem.cells[i] = new RowCell();

				fillRow(listItem, hoo);
				super.addItem(listItem);
			}
		}
		catch (Exception ex)
		{
			Application.showFatalError("AdoptedHoosScreen.<init>()", ex);
		}
	}

	/**
	 * Fill a list-item in the adopted-hoos list with details of the given
	 * hoo.  Note that the listItem.cells array must already have been
	 * allocated.
	 */
	private void fillRow(ListItem listItem, HooProfile hoo)
	{
		listItem.cells[0].image = BackgroundRenderer.getActivityIcon(
			hoo.sighting.seenAt, 5, 20);
		listItem.cells[1].text = hoo.getDisplayName();

		if ((DateParser.currentMillis() - hoo.sighting.seenAt.getMillis()) / (60*1000) > 4)
			listItem.caption = "Seen " + TimeFormat.formatAge(hoo.sighting.seenAt) + " ago";
		else
			listItem.caption = null;
		listItem.data = hoo;

		super.updateItem(listItem);
	}

	/**
	 * Called when the user selects a menu command.
	 *
	 * @param  command  The selected command.
	 */
	public void onCommand(SoftkeyCommand command)
	{
		if (command == backCommand)
			Application.show(new HoosHereScreen());
		else if (command == chatCommand)
		{
			ListItem selected = super.getSelectedItem();
			if (selected != null)
			{
				HooProfile hoo = (HooProfile)selected.data;

				Application.showPseudoModal(new NamedValue("AdoptedHoosScreen"),
					new ConversationScreen(hoo, null));
			}
		}
		else if (command == removeCommand)
		{
			ListItem selected = super.getSelectedItem();
			if (selected != null)
			{
				HooProfile hoo = (HooProfile)selected.data;
				AdoptionManager.unadopt(hoo);

				super.removeItem(selected);

				this.repaint();
			}
		}
	}

	/**
	 * Called when the user presses a navigation or button key.
	 *
	 * @param  gameAction  The game action performed.
	 */
	public synchronized void onGameAction(int gameAction, boolean repeating)
	{
		switch (gameAction)
		{
		case Canvas.LEFT:
			Application.showWithTransition(new HoosHereScreen(), 2);
			break;
		case Canvas.RIGHT:
			Application.showWithTransition(new MessagesScreen(), 1);
			break;
		default:
			super.onGameAction(gameAction, repeating);
			break;
		}
	}

	/**
	 * Get the height of the screen header in pixels.
	 *
	 * @param  g  The graphics object used for drawing; must not change.
	 * @param  width  The screen width in pixels.
	 * @param  height  The height of the application window in pixels.
	 */
	public int headerHeight(Graphics g, int width, int height)
	{
		return header.drawBanner(g, width, "Adopted Hoos", "");
	}

	/**
	 * Get the backdrop for the screen.
	 *
	 * @param  width  The screen width in pixels.
	 * @param  height  The height of the application window in pixels.
	 */
	public GlowZone getBackdrop(int width, int height)
	{
		return header.getGlowZone();
	}
}
