package unnamed;

/**
 * Called when the user confirms an AlertDialog.
 */
public interface AlertCallback
{
	void onConfirm();
}
