/*
 * Runs a Bluetooth device inquiry through JSR-82 and hands found devices to callers in batches.
 * findDevices returns at once if devices are already collected, otherwise starts an inquiry when
 * none is running and polls until it completes or, after 20 seconds, until at least one device is
 * found. The platform calls deviceDiscovered and inquiryCompleted on its own thread, and they
 * share foundDevices and inquiryFinished with callers through synchronized methods. Each take
 * swaps in a new empty Vector, so a device is handed out once.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

public final class BtDiscover implements DiscoveryListener {

    private DiscoveryAgent  discoveryAgent;
    private Vector		    foundDevices  = new Vector();
    /**
     * Starts true so the first findDevices starts an inquiry; startSearch sets it false and only
     * inquiryCompleted sets it true again.
     */
    private boolean			inquiryFinished = true;
    private LocalDevice     localDevice;
    
    public final Vector findDevices() {
        int numFound = foundCount();
        if(Logger.debugEnabled) Logger.logTagged("BtDiscover","findDevices() - finished=" + inquiryFinished + " numFound=" + numFound);
		if(numFound > 0)
			return takeFoundDevices();
		if(inquiryFinished)
			startSearch();
		if(Logger.debugEnabled) Logger.log("waiting for bt search");
		long startTime = DateTime.currentMillis();
		long waited = 0;
		while(inquiryFinished == false) {
			waited = DateTime.currentMillis() - startTime;
			// With 3 devices found, polling continues at 5 s but breaks at 21 s; with none found
			// it keeps sleeping in 250 ms steps until inquiryCompleted.
			if(waited < 20000 || foundCount() == 0)
				StringUtil.sleep(250);
			else
				break;
		}
        return takeFoundDevices();
    }
    
    /**
     * False only when no inquiry is running and nothing is waiting to be taken.
     */
    public final synchronized boolean hasResults() {
		if(inquiryFinished && foundDevices.size() <= 0)
			return false;
		return true;
	}
    
	private synchronized int foundCount() {
		return foundDevices.size();
	}
	
    private synchronized void startSearch() {
    	if(Logger.debugEnabled) Logger.logTagged("BtDiscover","startSearch()");
    	try {
    		foundDevices = new Vector();
    		inquiryFinished = false;
    		localDevice = LocalDevice.getLocalDevice();
    		discoveryAgent = localDevice.getDiscoveryAgent();
    		discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);
    	} catch(Exception e) {
    	    if(Logger.debugEnabled) Logger.logException("BtDiscover","startSearch",e);
    		discoveryAgent = null;
    	}
    }
    
    /**
     * Returns the Vector the callbacks were filling and replaces it, so devices found after this
     * call go into the next batch.
     */
    private synchronized Vector takeFoundDevices() {
    	if(Logger.debugEnabled) Logger.logTagged("BtDiscover","currentlyFound() return " + foundDevices.size() + " devices");
		Vector result = foundDevices;
		foundDevices = new Vector();
		return result;
	}
    
	public final synchronized void deviceDiscovered(RemoteDevice rd, 
			DeviceClass devClass) {
		FoundDevice info = new FoundDevice();
		try {
			// Passing false uses the cached name instead of asking the remote device; a failure
			// leaves the name unset but the device is still recorded.
			info.friendlyName = rd.getFriendlyName(false);
		} 
		catch(Exception e) {
		}
		info.address = rd.getBluetoothAddress();
		info.minorClass = devClass.getMinorDeviceClass();
		info.majorClass = devClass.getMajorDeviceClass();
		info.serviceClasses = devClass.getServiceClasses();
		if (Logger.debugEnabled) Logger.log("deviceDiscovered('" + info.friendlyName + "')");
		foundDevices.addElement(info);
	}

	public final synchronized void inquiryCompleted(int discType) {
	    if (Logger.debugEnabled) Logger.log("inquiryCompleted(" + discType + ")");
		inquiryFinished = true;
	}

	/**
	 * Only logs, since this class only starts device inquiries, never service searches.
	 */
	public final void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
	    if (Logger.debugEnabled) Logger.log("servicesDiscovered(" + transID + ")");
	}

	public final void serviceSearchCompleted(int transID, int respCode) {
	    if (Logger.debugEnabled) Logger.log("serviceSearchCompleted(" + transID + "," + respCode + ")");
	}
}
