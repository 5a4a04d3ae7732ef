/*
 * Starts one phone as Al, registers Bob with the service and gives the phone a sighting of Bob,
 * then checks both chat paths. A conversation open with Bob shows his replies in place without
 * filing them under Messages. Messages received otherwise are listed newest first, opened and
 * marked read, replied to, and deleted after Yes/No confirmation. Bob's messages are posted to the
 * service as XML elements carrying the recipient, text and an ISO time.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Chat with a hoo, and the Messages list. */
public class ChatTest {
    static final String BOB = "00B0B0000002";
    static String me;
    /** Times of Bob's messages: a second apart, so each is newer than the last one the phone saw. */
    static long bobClock = System.currentTimeMillis() - 300000;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.startNamed("Al");
        me = Settings.profile.handle;
        // Gives the service a profile for Bob with the display name Bob, which the Messages list
        // then shows.
        Phone.postAs(BOB, "<p h=\"" + BOB + "\" n=\"Bob\"/>");
        Sighting bob = new Sighting(); // this phone's scan saw Bob
        bob.info.handle = BOB;
        bob.nickname = "bob-phone";
        bob.seenAt = DateTime.now();
        // Feeds a sighting of Bob straight into SightingManager instead of a scan, so the main
        // list holds exactly one item, which @Before waits for.
        SightingManager.updateAll(new Sighting[] {bob}, null, false);
        // uploaded: the comms task is idle again, so nothing syncs unless a test makes it
        Phone.waitFor(() -> Phone.service.getSightings().stream().anyMatch(s -> BOB.equals(s.get("h"))));
    }

    @Before
    public void onHoosHere() throws Exception {
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen && ((HoosHereScreen) Phone.current()).getItemCount() == 1);
    }

    /** Another phone (Bob) sends these texts to this phone through the service. */
    static void bobSays(String... texts) throws Exception {
        StringBuilder body = new StringBuilder();
        for (String t : texts)
            body.append("<m i=\"" + UUID.randomUUID() + "\" h=\"" + me + "\" t=\"" + t + "\" w=\"" + Phone.iso(bobClock += 1000) + "\"/>");
        Phone.postAs(BOB, body.toString());
    }

    static boolean serviceHasMessage(String to, String text) {
        // A message counts as sent only if the service has it addressed to the hoo, with that
        // text, from this phone's handle.
        return Phone.service.getMessages().stream()
                .anyMatch(m -> to.equals(m.get("h")) && text.equals(m.get("t")) && me.equals(m.get("f")));
    }

    static List<String> storedTexts() throws Exception {
        List<String> texts = new ArrayList<String>();
        for (ChatMessage m : MessageManager.loadStoredMessages()) texts.add(m.text);
        return texts;
    }

    static List<String> rows(RichList list) {
        List<String> captions = new ArrayList<String>();
        // Rows are compared by caption, which holds the message text.
        for (int i = 0; i < list.getItemCount(); i++) captions.add(list.getItem(i).caption);
        return captions;
    }

    @Test
    public void conversationSendsToTheHooAndShowsItsRepliesWhileOpen() throws Exception {
        // Chat opens with the hoo selected on the main screen, Bob being the only item.
        Phone.menu("Chat"); // with the selected hoo
        Phone.waitFor(() -> Phone.current() instanceof ConversationScreen);
        ConversationScreen chat = (ConversationScreen) Phone.current();
        Phone.type("hi");
        Phone.key(-6); // Send
        Phone.waitFor(() -> serviceHasMessage(BOB, "hi"));

        bobSays("yo");
        Phone.waitFor(() -> rows(chat).contains("yo"));
        assertEquals(List.of("hi", "yo"), rows(chat));
        assertFalse(storedTexts().contains("yo")); // shown in the conversation, not filed under Messages

        Phone.menu("Back");
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);
    }

    @Test
    public void messagesAreListedOpenedRepliedToAndDeleted() throws Exception {
        bobSays("one", "two");
        Phone.menu("Profile"); // saving it syncs at once
        Phone.waitFor(() -> Phone.current() instanceof EditProfileForm);
        Phone.key(-6); // OK
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen
                && Phone.screenText().contains("Bob says 'two'"));

        // Two RIGHT actions move from the main screen through adopted hoos to Messages.
        Phone.game(Canvas.RIGHT);
        Phone.waitFor(() -> Phone.current() instanceof AdoptedHoosScreen);
        Phone.game(Canvas.RIGHT);
        Phone.waitFor(() -> Phone.current() instanceof MessagesScreen);
        assertEquals(List.of("two", "one"), rows((MessagesScreen) Phone.current())); // newest first
        // The second cell of a row holds the sender's display name.
        assertEquals("Bob", ((MessagesScreen) Phone.current()).getItem(0).cells[1].text);

        Phone.game(Canvas.FIRE); // open
        Phone.waitFor(() -> Phone.current() instanceof ViewMessageScreen);
        String shown = Phone.screenText();
        assertTrue(shown, shown.contains("Bob") && shown.contains("two"));
        Phone.key(-6); // OK: read
        Phone.waitFor(() -> Phone.current() instanceof MessagesScreen);
        // After OK only "two" is read and "one" stays unread, checked for every stored message.
        for (ChatMessage m : MessageManager.loadStoredMessages()) assertEquals(m.text, m.text.equals("two"), m.read);

        Phone.key(-6); // Reply
        Phone.waitFor(() -> Phone.current() instanceof ConversationScreen);
        // Reply opens the conversation with the message being replied to as its only row.
        assertEquals(List.of("two"), rows((ConversationScreen) Phone.current()));
        Phone.type("ok");
        Phone.key(-6); // Send
        Phone.waitFor(() -> serviceHasMessage(BOB, "ok"));
        Phone.menu("Back");
        Phone.waitFor(() -> Phone.current() instanceof MessagesScreen);

        Phone.menu("Delete");
        // No leaves the store untouched; Yes deletes the selected, newest message, leaving "one"
        // in both the store and the list.
        answer("No");
        assertEquals(List.of("two", "one"), storedTexts());
        Phone.menu("Delete");
        answer("Yes");
        assertEquals(List.of("one"), storedTexts());
        assertEquals(List.of("one"), rows((MessagesScreen) Phone.current()));

        Phone.menu("Delete All");
        answer("Yes");
        // Delete All, after Yes, empties both the store and the list.
        assertEquals(List.of(), storedTexts());
        assertEquals(0, ((MessagesScreen) Phone.current()).getItemCount());

        Phone.menu("Back");
        Phone.waitFor(() -> Phone.current() instanceof HoosHereScreen);
    }

    /** Answers the confirmation Alert; the display then returns to the screen that asked. */
    static void answer(String label) throws Exception {
        Phone.waitFor(() -> Phone.current() instanceof Alert);
        Phone.alertCommand(label);
        Phone.waitFor(() -> !(Phone.current() instanceof Alert));
    }
}
