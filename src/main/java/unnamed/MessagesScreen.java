package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Show the user's messages-received list.
 *
 */
public final class MessagesScreen
	extends RichList
	implements Disposable, MessageListener
{
	private static final SoftkeyCommand backCommand = new SoftkeyCommand("Back", 1);
	private static final SoftkeyCommand replyCommand = new SoftkeyCommand("Reply");

	private static final SoftkeyCommand deleteCommand = new SoftkeyCommand("Delete");
	private static final SoftkeyCommand deleteAllCommand = new SoftkeyCommand("Delete All");

	private static final CommandMenu menu = new CommandMenu(new SoftkeyCommand[] {
		backCommand, deleteCommand, deleteAllCommand});
	private HoobertBanner header;

	public MessagesScreen()
	{
		super();

		try
		{
			this.header = new HoobertBanner();

			super.addSpacer(1, 10);
			super.addSpacer(1, 0);
			super.addSpacer(4, 30);

			super.setLeftLabel(replyCommand);
			super.setRightLabel(menu);

			reloadMessages();

			MessageManager.setListener(this);
		}
		catch (Exception ex)
		{
			Application.showFatalError("MessagesScreen.<init>", ex);
		}
	}

	/**
	 * @see  unnamed.Disposable#dispose()
	 */
	public void dispose()
		throws Exception
	{
		MessageManager.setListener(null);
	}

	/**
	 * Called when a message has been received.
	 *
	 * @see  unnamed.MessageListener#onNewMessage(ChatMessage)
	 */
	public void onNewMessage(ChatMessage message)
	{
	}

	/**
	 * @see  unnamed.MessageListener#onMessagesChanged()
	 */
	public void onMessagesChanged()
	{
		super.clear();
		try
		{
			reloadMessages();
		}
		catch (Exception ex)
		{
			if (Logger.debugEnabled)
				Logger.logException("MessagesScreen", "messageArrived", ex);
		}
	}

	/**
	 * Load/reload the messages from the MessageManager.
	 */
	private void reloadMessages()
		throws Exception
	{
		ChatMessage[] messages = MessageManager.loadStoredMessages();

		for (int i = 0; i < messages.length; ++i)
		{
			ChatMessage msg = messages[i];

			ListItem listItem = new ListItem();
			listItem.cells = new RowCell[RichList.getColumns(this).size()];
			for (int j = 0; j < RichList.getColumns(this).size(); ++j)
				listItem.cells[j] = new RowCell();

			fillMessageItem(listItem, msg);
			super.addItem(listItem);
		}
	}

	/**
	 * Fill a list-item in the messages list with details of the specified
	 * message.
	 *
	 * @param  listItem  The list-item; must not be <code>null</code>.  The
	 * listItem.cells array must already have been allocated.
	 * @param  msg  The message; must not be <code>null</code>.
	 */
	private static void fillMessageItem(ListItem listItem, ChatMessage msg)
	{
		listItem.cells[0].image = BackgroundRenderer.getActivityIcon(msg.timestamp, 5, 20);
		listItem.cells[1].text = msg.chat.displayName;
		listItem.cells[2].text = TimeFormat.formatAge(msg.timestamp);

		listItem.caption = msg.text;
		listItem.data = msg;
	}

	/**
	 * Called when the user selects a menu command.
	 *
	 * @param  command  The selected command.
	 */
	public void onCommand(SoftkeyCommand command)
	{
		if (command == backCommand)
			Application.showWithTransition(new HoosHereScreen(), 1);
		else if (command == deleteCommand)
		{
			final ListItem selected = super.getSelectedItem();
			if (selected != null)
			{
				AlertCallback callback = new AlertCallback()
				{
					public void onConfirm()
					{
						ChatMessage message = (ChatMessage)selected.data;
						MessageManager.deleteMessage(message);

						removeItem(MessagesScreen.this, selected);
					}
				};
				AlertDialog.confirm("Confirm", "Are you sure you want to delete this message?",
					2, callback, this);
			}
		}
		else if (command == deleteAllCommand)
		{
			AlertCallback callback = new AlertCallback()
			{
				public void onConfirm()
				{
					MessageManager.clearStoredMessages();
					clearItems(MessagesScreen.this);
				}
			};
			AlertDialog.confirm("Confirm", "Are you sure you want to delete all your " +
				"messages? This action cannot be undone.", 2,
				callback, this);
		}
		else if (command == replyCommand)
		{
			ListItem selected = super.getSelectedItem();
			if (selected != null)
			{
				ChatMessage message = (ChatMessage)selected.data;
				Application.showPseudoModal(new NamedValue("MessagesScreen"),
					new ConversationScreen(message.chat, message));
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
			Application.showWithTransition(new AdoptedHoosScreen(), 2);
			break;
		case Canvas.RIGHT:
			Application.showWithTransition(new HooHunterScreen(), 1);
			break;
		default:
			super.onGameAction(gameAction, repeating);
			break;
		}
	}

	/**
	 * Called when an item in the messages list is selected.
	 *
	 * @param  listItem  The item; may be <code>null</code>, in which case
	 * nothing happens.
	 */
	public void openItem(ListItem listItem)
		throws Exception
	{
		if (listItem != null)
		{
			ChatMessage message = (ChatMessage)listItem.data;

			ViewMessageScreen welcome = new ViewMessageScreen(message);
			Application.showPseudoModal(new NamedValue("MessagesScreen"), welcome);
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
		int numMessages = super.getItemCount();
		String info = Integer.toString(numMessages) + " message"
			+ (numMessages == 1 ? "" : "s");

		return header.drawBanner(g, width, "Messages", info);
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

	/**
	 * Remove all list-items from the screen.
	 *
	 * @param  screen  The screen; must not be <code>null</code>.
	 */
	public static void clearItems(MessagesScreen screen)
	{
		screen.clear();
	}

	/**
	 * Remove the given list-item from the screen.
	 *
	 * @param  screen  The screen; must not be <code>null</code>.
	 * @param  listItem  The item to delete.
	 */
	public static int removeItem(MessagesScreen screen, ListItem listItem)
	{
		return screen.removeItem(listItem);
	}
}
