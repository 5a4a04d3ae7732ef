// Stand-in for JSR-120 WMA javax.wireless.messaging.MessageConnection (MicroEmulator has no WMA):
// only the members Qualaza calls, not the real API. Connector.open("sms://...") gives one through
// org.microemu.cldc.sms.Connection; sent texts are recorded by stubs.sms.SentSms, no network.
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection extends javax.microedition.io.Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
