/*
 * Sends an invite by SMS from the Invite form. A five-digit number is refused with an alert and no
 * SMS goes out. Three more digits make eight, and OK returns to Hoos Here and sends one SMS to
 * that number on a fixed port. Its text is the user's name, a space and the bundled invite text.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.InputStream;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import stubs.sms.SentSms;

/** Invite a friend by SMS. */
public class InviteTest {
    @Test
    public void inviteIsTextedToTheNumberAndShortNumbersAreRefused() throws Exception {
        Phone.startNamed("Al");
        Phone.menu("Invite");
        Phone.waitFor(() -> Phone.current() instanceof InviteForm);

        for (char digit : "12345".toCharArray()) Phone.key(digit);
        Phone.key(-6); // OK
        Phone.waitFor(() -> Phone.current() instanceof Alert);
        assertEquals("You must enter a valid phone number", ((Alert) Phone.current()).getString());
        Phone.alertCommand("OK");
        Phone.waitFor(() -> Phone.current() instanceof InviteForm);
        assertEquals(0, SentSms.all().size());

        // The digits are appended to those still in the field, giving 12345678.
        for (char digit : "678".toCharArray()) Phone.key(digit); // now 8 digits
        Phone.key(-6); // OK
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);
        // The screen changes before the SMS is recorded, so the message is waited for separately.
        Phone.waitFor(() -> SentSms.all().size() == 1);
        SentSms sms = SentSms.all().get(0);
        assertEquals("12345678", sms.number);
        assertEquals("16746", sms.port);
        try (InputStream in = InviteTest.class.getResourceAsStream("/text/invite.txt")) {
            assertEquals("Al " + new String(in.readAllBytes(), "UTF-8"), sms.text);
        }
    }
}
