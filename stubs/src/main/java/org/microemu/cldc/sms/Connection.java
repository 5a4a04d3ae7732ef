// Stand-in for the JSR-120 "sms://" protocol, not a real WMA implementation: MicroEmulator's
// ConnectorImpl.openSecure loads org.microemu.cldc.<scheme>.Connection and, as it implements
// ConnectionImplementation, calls openConnection(name, mode, timeouts). No network.
package org.microemu.cldc.sms;

import java.io.IOException;

import org.microemu.microedition.io.ConnectionImplementation;

import stubs.sms.SmsConnection;

public class Connection implements ConnectionImplementation {
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        return new SmsConnection(name);
    }
}
