package unnamed;

/**
 * Receives the events a panel raises.
 */
public interface Listener
{
	void onEvent();
}
