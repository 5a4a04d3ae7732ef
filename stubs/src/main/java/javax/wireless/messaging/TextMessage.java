// Stand-in for JSR-120 WMA javax.wireless.messaging.TextMessage (MicroEmulator has no WMA):
// only the members Qualaza calls, not the real API.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String data);
}
