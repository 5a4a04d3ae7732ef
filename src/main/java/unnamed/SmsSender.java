package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/** Send a text message */
public final class SmsSender implements Runnable {

  private String phoneNumber;
  private String messageText;

  private SmsSender(String phoneNumber, String messageText) {
    this.phoneNumber = phoneNumber;
    this.messageText = messageText;
  }

  public static synchronized void send(String phoneNumber, String messageText) {
    ThreadRunner.startThread(new SmsSender(phoneNumber, messageText), "SMSSend");
  }

  public final void run() {
    String sendMessageURI = "";
    MessageConnection smsConn = null;

    try {
      // Construct a valid destination string
      StringBuffer sb = new StringBuffer();
      sb.append("sms://");
      sb.append(phoneNumber);
      sb.append(":");
      sb.append(16746);   // port
      sendMessageURI = sb.toString();

      // Open a connection for sending a message
      smsConn = (MessageConnection)Connector.open(sendMessageURI, Connector.WRITE);
      
      if (Logger.debugEnabled)
        Logger.log("Sending '"+messageText+"' to '"+phoneNumber+"'");

      // Construct a new message
      TextMessage txtMessage = (TextMessage)smsConn.newMessage(MessageConnection.TEXT_MESSAGE);
      // The message address repeats the full URI, port included, that the connection was opened
      // with.
      txtMessage.setAddress(sendMessageURI);
      txtMessage.setPayloadText(messageText);

      // Send the message
      smsConn.send(txtMessage);
      
      if (Logger.debugEnabled)
        Logger.log("SMS message sent");

    } catch (Exception e) {
      if (Logger.debugEnabled)
        Logger.logException("SMSSender", "run", e);
    } finally {
      try {
        // Close the connection to free the resources
        if (smsConn != null) {
          smsConn.close();
        }
      } catch (IOException ioe) { /* ignore */ }
    }
  }
}
