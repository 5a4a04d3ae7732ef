/*
 * Callback for a new chat message and for any change to the set of messages.
 */
package unnamed;

public interface MessageListener
{
	public void onNewMessage(ChatMessage message);
	public void onMessagesChanged();
}
