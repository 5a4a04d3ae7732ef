/*
 * Shows one chat conversation as a RichList, one row per message, with the other party's banner on
 * top and a text composer drawn in the footer. While open, the screen is registered with
 * MessageManager as the chat listener for its HooProfile, and message lists arrive through
 * setMessages; dispose removes that registration. Send builds a ChatMessage from the composer
 * text, shows it as a row at once, hands it to MessageManager and clears the composer. Key and
 * tick events go to the composer first and fall back to the list.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ConversationScreen extends RichList implements Disposable, FormHost {
    private final static SoftkeyCommand backCommand = new SoftkeyCommand("Back", 1);
    private final static SoftkeyCommand sendCommand = new SoftkeyCommand("Send");
    /**
     * The right softkey carries a menu holding only Back.
     */
    private final static CommandMenu backMenu = new CommandMenu(new SoftkeyCommand[] {backCommand});
        
    private HooProfile conversation;
    private SightingBanner headerBar;
    private TextAreaControl composer;
    
    public ConversationScreen(HooProfile conversation, ChatMessage openingMessage) {
        try {
            this.conversation = conversation;

            this.headerBar = new SightingBanner(this.conversation);
            this.composer = new TextAreaControl(null, HandsetProbe.smallScreen ? 1 : 2, 1024, 0, true);
            this.composer.attachHost(this);
            
            super.addSpacer(1, 10);
            super.addSpacer(2, 0);
            super.addSpacer(3, 50);
            
            super.setLeftLabel(sendCommand);
            super.setRightLabel(backMenu);
            
            // Registers this screen for this conversation and passes the opening message along; an
            // exception anywhere in the constructor goes to Application.showFatalError.
            MessageManager.setChatListener(this, this.conversation, openingMessage);
        } catch (Exception ex) {
            Application.showFatalError("ConversationScreen.<init>", ex);
        }
    }
    
    /**
     * Passes nulls for all three arguments the constructor set.
     */
    public final void dispose() throws Exception {
        if (Logger.debugEnabled) Logger.logTagged("ConversationScreen", "Dispose");
        
        // Unregister the chat listener
        MessageManager.setChatListener(null, null, null);
    }
    
    /**
     * Reconciles the list with the messages by index: row i is rebound to message i where it
     * exists, extra messages get new rows, and rows past the last message are removed. For
     * example, with 5 rows and 3 messages, rows 0 to 2 are rebound and the rows at index 3 and 4
     * are removed.
     */
    public final void setMessages(Vector messages) {
        // This line counts in absolute terms, an increment is performed at the bottom of
        // the loop
        int lineNumber = 0;
        
        Enumeration e = messages.elements();
        while(e.hasMoreElements()) {
            ChatMessage message = (ChatMessage)e.nextElement();
            
            if(lineNumber < super.getItemCount()) {                
                // Update in place
                bindRow(super.getItem(lineNumber), message);
            } else {                                
                // Or create a new row
                ListItem vrow = new ListItem(RichList.getColumns(this).size());
                // bindRow writes cells 0 to 2 of the row, which is sized from the list's column
                // count.
                bindRow(vrow, message);
                super.addItem(vrow);
            }
            
            lineNumber++;
        }
    
        // The loop ends once the item count has dropped to lineNumber, removing trailing rows one
        // at a time at that index.
        while (lineNumber < super.getItemCount()) {
            super.removeItemAt(lineNumber);
        }
    }
    
    /**
     * Fills a row from a message: activity icon, sender name, message age, the full text as
     * caption and the message itself as the row's data. It then asks the list to refresh that row.
     */
    private void bindRow(ListItem vrow, ChatMessage message) {
        Sighting sighting = message.getSenderChat().sighting;
        // When the sender has no sighting, the icon is computed from the current time.
        DateTime lastSeen = sighting != null ?
                sighting.seenAt : DateTime.now();
            
        vrow.cells[0].image = BackgroundRenderer.getActivityIcon(lastSeen, 5, 20);
        vrow.cells[1].text = message.getSenderChat().getDisplayName();
        vrow.cells[2].text = TimeFormat.formatAge(message.timestamp);

        // This is a special field containing the full message body
        vrow.caption = message.text;

        // Reference to original object
        vrow.data = message;
        
        // This runs both for rows already in the list and for new rows before addItem.
        super.updateItem(vrow);
    }
    
    public final void onCommand(SoftkeyCommand cmd) {
        if (cmd == backCommand) {
            Application.hideModal(-1);
        } else if (cmd == sendCommand) {
            ListItem vrow = new ListItem(RichList.getColumns(this).size());
                        
            // The message is built from this conversation's handle and display name, the current
            // time and the composer text.
            ChatMessage message = new ChatMessage(2, conversation.handle,
                    conversation.displayName, DateTime.now(),
                    composer.getText(), false);
            // The outgoing message appears as a row before it is sent.
            bindRow(vrow, message);
            super.addItem(vrow);
            
            MessageManager.sendMessage(message);            
            // Clearing comes after the text was captured into the message.
            composer.setText("", false);
        }
    }
    
    public final int headerHeight(Graphics g, int width, int maxHeight) {
        // The subtitle is the literal "N messages"; the height is whatever the banner drawing
        // returns.
        return headerBar.drawBanner(g, width, "Messages", "N messages");
    }
    
    public final GlowZone getBackdrop(int width, int height) {
        return headerBar.getGlowZone();
    }
    
    public final int footerHeight(Graphics g, int width, int maxHeight) {
        ClipState cs = new ClipState();
        // The composer's box height sizes the bubble, and the bubble's inner text area is written
        // into cs, which then places the composer.
        int height = MessageBubble.drawBubbleWithRect(g, maxHeight, width, composer.getBoxHeight(), cs);
        
        // Draw text box in bubble's bounds
        composer.paintContent(g, cs.x - 1, cs.y - 1, cs.width + 2, true);
        // The footer height is the bubble's height, not the composer's.
        return height;
    }

    public final void onGameAction(int gameKey, boolean repeat) {
        switch (gameKey) {
            // Left and right move within the composer; every other game key goes to the list.
            case Canvas.LEFT:
            case Canvas.RIGHT:
                composer.handleKey(gameKey, repeat);
                break;

            default:
                super.onGameAction(gameKey, repeat);
        }
    }
    
    public final boolean onKeyEvent(int key, boolean repeat) {
        // A key the composer consumes never reaches the list.
        if (composer.consumeKey(key, repeat)) return true;
        else return super.onKeyEvent(key, repeat);
    }
    
    /**
     * Ticks and key releases are forwarded only to the composer.
     */
    public final void onTick(int tick) {
        composer.onTick(tick);
    }
    
    public final void onKeyUp(int keyCode) {
        composer.onKeyUp();        
    }
    
    public final void setBusy(boolean busy) {
    }
}
