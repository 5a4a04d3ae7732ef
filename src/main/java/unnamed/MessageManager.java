/*
 * Coordinates chat messages through shared static state: an outgoing send queue, the list shown by
 * the open conversation screen, and the stored inbox. sendMessage queues a composed message, and a
 * sender polls fetchNextMessage, then calls dequeueMessage once the message is sent.
 * processNewMessages takes a fetched batch and skips messages already in the store. It shows
 * messages for the open chat directly, saves the rest and notifies the listener, then moves the
 * saved latest-message time forward. Most methods lock on the class, but getLastSeen and
 * processNewMessages do not.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class MessageManager
{
	private static MessageListener listener = null;
	private static ConversationScreen chatListener = null;
	private static HooProfile currentChat = null;
	/**
	 * Non-null only while a conversation screen is registered; it is replaced with a fresh empty
	 * list each time one is set.
	 */
	private static Vector chatMessages = null; //Vector<Message>	
	private static Vector sendQueue = new Vector(); //Vector<Message>

	public synchronized static void setListener(MessageListener value)
	{
		listener = value;
	}	
	
	/**
	 * A null screen closes the chat and drops its list; otherwise any earlier list is discarded,
	 * and the screen is pushed a list holding only firstMessage, if one is given.
	 */
	public synchronized static void setChatListener(ConversationScreen value, HooProfile chatData, ChatMessage firstMessage)
	{
		if (Logger.debugEnabled) Logger.logTagged("MessageManager", "setChatListener");
		
		// Start listening to the active chat
		chatListener = value;

		if (chatListener != null)
		{
			currentChat = chatData;
			chatMessages = new Vector();
			
			if (firstMessage != null)
			{
				chatMessages.addElement(firstMessage);
				notifyChat();
			}
		}
		
		// Stop listening to the active chat
		else 
		{
			currentChat = null;
			chatMessages = null;
		}
	}

	/*
	 * Send a message you have just composed AND update your current view.
	 */
	
	public synchronized static void sendMessage(ChatMessage message)
	{
		if (Logger.debugEnabled) Logger.logTagged("MessageManager", "*** sendMessage('" + message + "') ***");
		
		// Queued whether or not a chat is open; the on-screen list and the queue hold the same
		// object.
		sendQueue.addElement(message);
		
		// Also add it to the on-screen chat panel if chat is open
		if (chatMessages != null) 
		{
			chatMessages.addElement(message);
		}
		
		if (Logger.debugEnabled) Logger.logTagged("MessageManager", "_sendMessageQueue Q:" + sendQueue.size());
	}
	
	/*
	 * Returns true if there is at least one message waiting to send.
	 */

	public synchronized static boolean hasPendingMessages()
	{
		return sendQueue.size() > 0 ? true: false;		
	}
	
	public synchronized static boolean isChatActive()
	{
		return (chatListener != null && currentChat != null);		
	}
	
	/**
	 * Peeks without removing, so repeated calls return the same message until dequeueMessage
	 * removes it; returns null on an empty queue.
	 */
	public synchronized static ChatMessage fetchNextMessage()
	{
		ChatMessage nextMessage = sendQueue.size() > 0 ? (ChatMessage)sendQueue.firstElement() : null;
		
		if (Logger.debugEnabled) Logger.logTagged("MessageManager", "fetchNextMessage() - " + nextMessage + " Q:" + sendQueue.size());
		
		return nextMessage;
	}

	/*
	 * Removes a message from the send queue.
	 */
	
	public synchronized static void dequeueMessage(ChatMessage message)
	{
		if (Logger.debugEnabled) Logger.logTagged("MessageManager", "dequeueMessage() - " + message + "Q:" + sendQueue.size());
		
		// Removes the first element equal to message; a message not in the queue leaves it
		// unchanged.
		sendQueue.removeElement(message);		
	}

	/**
	 * Exceptions from the store propagate to the caller.
	 */
	public synchronized static ChatMessage[] loadStoredMessages() throws Exception
	{
		Vector vector = MessageStore.loadMessages();
		ChatMessage[] array = new ChatMessage[vector.size()];
		vector.copyInto(array);
		
		return array;
	}
	
	public synchronized static void deleteMessage(ChatMessage message) 
	{
		try
        {
			// Failures are only logged, so the caller cannot tell whether the delete happened.
			MessageStore.deleteMessage(message.id);
        }
		
		catch (Exception e)
		{
			if (Logger.debugEnabled) Logger.logException("MessageManager", "deleteMessage", e);
		}
	}	
	
	public synchronized static void clearStoredMessages()
	{
		MessageStore.clearStore();
	}
	
	/*
	 * Get the time the most recent message was received in the last update
	 */
	
	public static DateTime getLastSeen()
	{
		DateTime lastSeen = Settings.latestMessageDate;
		// With no recorded date, the last day is treated as unseen.
		if (lastSeen == null) lastSeen = DateTime.now().addDays(-1);
		
		return lastSeen;
	}

	public static void processNewMessages(ChatMessage[] data) throws Exception
	{
		DateTime latestMessageDate = null;
		
		ChatMessage[] oldMessages = loadStoredMessages();
		
		boolean messagesChanged = false;
		
		// The loop keeps the newest timestamp among unseen items: timestamps 10, 30, 20 leave 30.
		for(int i = 0; i < data.length; i++)
		{
			ChatMessage item = data[i];
			
			// remember time
			if (!isAlreadySeen(item, oldMessages))
			{
				// new
				if (latestMessageDate == null || item.timestamp.getMillis() > latestMessageDate.getMillis())
					latestMessageDate = item.timestamp;
				
				// If it's for the current conversation, just show it.				
				// Otherwise, store it and update the Messages list.
				if (isChatActive() && item.getSenderChat().handle.equals(currentChat.handle))
				{
					// current conversation
					if (Logger.debugEnabled) Logger.log("current conversation");
					// If the new message display name is blank, use the current chat's display name.
					if (StringUtil.isEmpty(item.chat.displayName)) 
					{
						// Fills a blank name so the screen can show the sender.
						item.chat.displayName = currentChat.displayName;
					}
					// Open-chat messages are never saved to the store, so isAlreadySeen cannot
					// catch them when they arrive again in a later batch; this check against the
					// on-screen list does.
					if (!isInCurrentChat(item))
					{
						chatMessages.addElement(item);
						notifyChat();
					}
				}
				
				else
				{
					try
                    {
						if (Logger.debugEnabled) Logger.log("out of band - save it");
						// On a save failure the item is skipped but its timestamp has already
						// counted toward latestMessageDate.
						MessageStore.saveMessage(item);
						notifyNewMessage(item);
						messagesChanged = true;
                    }

					catch (Exception e)
                    {
						if (Logger.debugEnabled) Logger.logException("MessageManager", "processNewMessages", e);
                    }
				}
			}
		}
		
		// Runs after every batch, even an empty one.
		MessageStore.trimMessages();
		
		
		// Note the time of the most recent message for the next update
		if (latestMessageDate != null && 
			(Settings.latestMessageDate == null || latestMessageDate.getMillis() > Settings.latestMessageDate.getMillis()))
		{
			// The saved date only moves forward: saved 1000 and a batch latest of 900 leaves 1000.
			Settings.latestMessageDate = latestMessageDate;
			Settings.saveLatestMessageDate();
		}
		
		// One list-change notification per batch, sent only if at least one message was stored.
		if (messagesChanged) notifyMessagesChanged();
	}
	
	private static boolean isAlreadySeen(ChatMessage item, ChatMessage[] oldMessages)
	{
		for (int i = 0; i < oldMessages.length; i++)
		{
			ChatMessage old = oldMessages[i];
			if (old.messageId.equals(item.messageId))
			{
				if (Logger.debugEnabled) Logger.log("messageId:" + item.messageId + " - seen");
				return true;
			}
		}
		
		if (Logger.debugEnabled) Logger.log("messageId:" + item.messageId + " - new");
		return false;		
	}	
	
	private static boolean isInCurrentChat(ChatMessage item)
	{
		for(Enumeration e = chatMessages.elements(); e.hasMoreElements(); )
		{
			ChatMessage old = (ChatMessage)e.nextElement();
			if (old.messageId.equals(item.messageId))
			{
				if (Logger.debugEnabled) Logger.log("chat messageId:" + item.messageId + " - seen");
				return true;
			}
		}
		
		if (Logger.debugEnabled) Logger.log("chat messageId:" + item.messageId + " - new");
		return false;		
	}

	private static void notifyChat()
	{
		// Hands over the live list rather than a copy.
		if (chatListener != null) chatListener.setMessages(chatMessages);
	}

	private static void notifyNewMessage(ChatMessage message)
	{
		// The listener is optional; with none set, the notification is dropped.
		if (listener != null) listener.onNewMessage(message);		
	}
	
	private static void notifyMessagesChanged()
	{
		if (listener != null) listener.onMessagesChanged();
	}
	

}
