package unnamed;

public interface MessageListener
{
	public void onNewMessage(Message2 message);
	public void onMessagesChanged();
}
