// Stand-in for a JSR-120 WMA client MessageConnection ("sms://number[:port]"), not the real API:
// send() records the text through SentSms instead of sending anything.
package stubs.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Splits the message address, or the connection URL when the message has none, into number and
 * port, then passes them with the text to SentSms instead of a network; unlike a real connection,
 * binary messages are refused.
 */
public class SmsConnection implements MessageConnection {
    private final String url;
    private boolean closed;

    public SmsConnection(String url) throws IOException {
        if (url == null || !url.startsWith("sms://"))
            throw new IllegalArgumentException("not an sms:// address: " + url);
        this.url = url;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type))
            throw new IllegalArgumentException("only text messages: " + type);
        SmsTextMessage m = new SmsTextMessage();
        m.setAddress(url);
        return m;
    }

    public synchronized void send(Message msg) throws IOException {
        if (closed)
            throw new IOException("connection closed");
        if (!(msg instanceof TextMessage))
            throw new IllegalArgumentException("only text messages");
        String address = msg.getAddress() != null ? msg.getAddress() : url;
        String rest = address.substring("sms://".length());
        int colon = rest.indexOf(':');
        String number = colon < 0 ? rest : rest.substring(0, colon);
        String port = colon < 0 ? "" : rest.substring(colon + 1);
        if (number.length() == 0)
            throw new IllegalArgumentException("no number in " + address);
        String text = ((TextMessage) msg).getPayloadText();
        SentSms.record(new SentSms(number, port, text == null ? "" : text));
    }

    public synchronized void close() {
        closed = true;
    }

    static final class SmsTextMessage implements TextMessage {
        private String address;
        private String text;

        public String getAddress() { return address; }
        public void setAddress(String address) { this.address = address; }
        public String getPayloadText() { return text; }
        public void setPayloadText(String text) { this.text = text; }
    }
}
