/*
 * Reads this device's Bluetooth address through the JSR-82 LocalDevice API and returns null when
 * the Bluetooth stack raises a BluetoothStateException.
 */
package unnamed;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;

public final class BluetoothUtil
{
	private BluetoothUtil()
	{
		// static only
	}


	static public String getLocalBluetoothAddress()
	{
		try
		{
			return( LocalDevice.getLocalDevice().getBluetoothAddress() );
		}
		catch ( BluetoothStateException e )
		{
			// ignore
		}
		return( null );
	}


} // end of BluetoothUtil
