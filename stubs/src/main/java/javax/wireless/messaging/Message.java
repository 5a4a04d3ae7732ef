// Stand-in for JSR-120 WMA javax.wireless.messaging.Message (MicroEmulator has no WMA):
// only the members Qualaza calls, not the real API. See stubs/sms/SentSms for where texts go.
package javax.wireless.messaging;

public interface Message {
    String getAddress();

    void setAddress(String address);
}
