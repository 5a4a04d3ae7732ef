/*
 * Main screen listing nearby sightings as rows of activity icon, name and device-type icon, with
 * an optional seen-ago caption. The constructor registers it with SightingManager and
 * MessageManager; loadItems then rebinds rows from each sightings Vector, and onNewMessage shows a
 * timed status bubble. onTick polls scanning, server traffic and the exit save thread, updating
 * the status bar and the left softkey. dispose must run to drop both listener registrations.
 * loadItems and onTick lock this object, the same monitor RichList's synchronized list methods
 * use.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HoosHereScreen extends RichList implements Disposable, MessageListener {

    private static final SoftkeyCommand profileCommand = new SoftkeyCommand("Profile");
    private static final SoftkeyCommand settingsCommand = new SoftkeyCommand("Settings");
    private static final SoftkeyCommand chatCommand = new SoftkeyCommand("Chat");
    private static final SoftkeyCommand inviteCommand = new SoftkeyCommand("Invite");
    private static final SoftkeyCommand aboutCommand = new SoftkeyCommand("About");
    private static final SoftkeyCommand exitCommand = new SoftkeyCommand("Exit");
    private static final SoftkeyCommand scanCommand = new SoftkeyCommand("Scan");
    private static final SoftkeyCommand changeCommand = new SoftkeyCommand("Change");
    /**
     * Not final because its label is rewritten between Adopt and Unadopt. The menu below holds
     * this same instance, so the menu entry shows the current label.
     */
    private static SoftkeyCommand adoptCommand = new SoftkeyCommand("Adopt");
    private static final CommandMenu menu = new CommandMenu(new SoftkeyCommand[]{
            profileCommand,
            settingsCommand,
            chatCommand,
            adoptCommand,
            inviteCommand,
            aboutCommand,
            exitCommand
    });

    private BeaconStatusBar statusBar;
    /**
     * Non-null while sightings are being saved on exit; drawContent shows Saving... and onTick
     * shuts down once this thread is no longer alive.
     */
    private Thread saveThread = null;
    /**
     * Latest tick number from onTick, used to timestamp and expire the status bubble.
     */
    private int tick = 0;
    private String statusText = null;
    /**
     * Tick at which statusText was set; the bubble is cleared once the tick is more than 40 past
     * it.
     */
    private int statusTime = 0;

    public HoosHereScreen() {
        try {
            this.statusBar = new BeaconStatusBar();
            // These three calls define the columns that bindRow fills: a fixed 10-pixel column, a
            // flexible one (weight 0) and a fixed 20-pixel column of kind 4, whose images RichList
            // centres. On a 176-pixel screen the usable width is 168, so the middle column gets
            // 138.
            super.addSpacer(1, 10);
            super.addSpacer(1, 0);
            super.addSpacer(4, 20);
            super.setLeftLabel(scanCommand);
            super.setRightLabel(menu);
            SightingManager.setListener(this);
            MessageManager.setListener(this);

            // The update notice is only considered when the hint is not shown, and markChecked
            // then changes the isChecked state this condition tests.
            if (super.getItemCount() == 0 && !BtScanningTask.isRunning()) {
                showStatus("Click scan to see hoo's around here");
            } else if (VersionInfo.isUpdateAvailable() && !VersionInfo.isChecked()) {
                showStatus("New Beacon version available.\nDownload from" +
                    " from m.beacon-app.example.");
                VersionInfo.markChecked();
            }

            // Sets the Adopt or Unadopt label for whatever row is selected at start-up.
            updateAdoptCommand();
        }
        catch (Exception e) {
            Application.showFatalError("HoosHereScreen.<init>", e);
        }
    }

    /**
     * Clears both manager listeners so they stop calling back into this screen once it is gone.
     */
    public void dispose() throws Exception {
        SightingManager.setListener(null);
        MessageManager.setListener(null);
    }

    public int headerHeight(Graphics g, int w, int h) {
        // RichList starts drawing column headers and rows below the height the status bar reports
        // here.
        return statusBar.draw(g, w, h);
    }

    public void drawContent(Graphics g, int w, int h) throws Exception {
        super.drawContent(g, w, h);

        // The Saving... bubble takes precedence over any pending status message.
        if (saveThread != null) {
            MessageBubble.drawBubble(g, h, w, "Saving...", super.labelFont);
        }
        else if (statusText != null) {
            MessageBubble.drawBubble(g, h, w, statusText, super.labelFont);
        }
    }

    public GlowZone getBackdrop(int w, int h) {
        return statusBar.getGlowZone();
    }

    public void onCommand(final SoftkeyCommand c) {
        if (Logger.debugEnabled) {
            Logger.log("HoosHereScreen.commandAction('" + c.label + "')");
        }

        // Commands arriving while another screen is shown are ignored.
        if (!Application.isCurrent(this)) {
            return;
        }

        try {
            if (c == exitCommand) {
                // Exit saves sightings on a background thread. If a thread started, repaint shows
                // Saving... and onTick calls shutdown after it ends; if startThread returned null,
                // shutdown happens at once.
                saveThread = ThreadRunner.startThread(new Runnable() {
                    public void run() {
                        SightingManager.saveSightings();
                    }
                }, "SaveHoosTask");

                if (saveThread != null) {
                    repaint();
                }
                else {
                    Application.shutdown();
                }
            }
            else if (c == scanCommand || c == changeCommand) {
                // Scan and Change are the two labels onTick puts on the left softkey, depending on
                // whether a scan runs; both open the scan screen.
                Application.showPseudoModal(new NamedValue("HoosHereScreen"), new StartScanScreen());
            }
            else if (c == profileCommand) {
                Application.showPseudoModal(new NamedValue("HoosHereScreen"), new EditProfileForm());
            }
            else if (c == chatCommand) {
                ListItem d = super.getSelectedItem();

                if (d != null) {
                    // Rows hold Sighting objects in data, as set by bindRow.
                    Sighting a = (Sighting) d.data;
                    Application.showPseudoModal(new NamedValue("HoosHereScreen"), new ConversationScreen(a.info, null));
                }
            }
            else if (c == settingsCommand) {
                Application.showPseudoModal(new NamedValue("HoosHereScreen"), new SettingsForm());
            }
            else if (c == adoptCommand) {
                ListItem d = super.getSelectedItem();

                if (d != null) {
                    Sighting a = (Sighting) d.data;
                    // The label is refreshed right away because the adoption state of the selected
                    // hoo may now differ.
                    AdoptionManager.adopt(a.info);
                    updateAdoptCommand();
                }
            }
            else if (c == inviteCommand) {
                Application.showPseudoModal(new NamedValue("HoosHereScreen"), new InviteForm());
            }
            else if (c == aboutCommand) {
                Application.showPseudoModal(new NamedValue("HoosHereScreen"), new SplashScreen(false));
            }
        }
        catch (Exception e) {
            Application.showFatalError("HoosHereScreen.commandAction()", e);
        }
    }

    public void onGameAction(int action, boolean longPress) {
        // LEFT is ignored; RIGHT opens the adopted hoos screen.
        // Not synchronized, and FIRE is handled here: the screens opened read SightingManager,
        // which locks this list (loadItems) while it updates.
        switch (action) {
            case LEFT:
                return;

            case RIGHT:
                Application.showWithTransition(new AdoptedHoosScreen(), 1);
                return;

            case FIRE:
                try {
                    ListItem d = super.getSelectedItem();
                    if (d != null) {
                        // Unlike RichList's FIRE handling, openItem is only called when a row is
                        // selected.
                        openItem(d);
                    }
                }
                catch (Exception e) {
                    Application.showFatalError("HoosHereScreen.onGameAction()", e);
                }
                return;

            default:
                // UP, DOWN and other actions go to RichList's synchronized handler, which moves
                // the selection and calls onSelectionChanged.
                super.onGameAction(action, longPress);
        }
    }

    /**
     * Opens the profile of the sighting behind the given row; d must not be null.
     */
    public void openItem(ListItem d) throws Exception {
        Sighting a = (Sighting) d.data;
        Application.showPseudoModal(new NamedValue("HoosHereScreen"), new ViewProfileScreen(a.info));
    }

    /**
     * Called by RichList after each selection move so the Adopt label follows the selected row.
     */
    public void onSelectionChanged() {
        updateAdoptCommand();
    }

    /**
     * With no selection the label keeps its previous text. Since adoptCommand is static, the
     * change shows in the shared menu.
     */
    private void updateAdoptCommand() {
        ListItem d = super.getSelectedItem();

        if (d != null) {
            Sighting a = (Sighting) d.data;
            adoptCommand.label = AdoptionManager.isAdopted(a.info) ? "Unadopt" : "Adopt";
        }
    }

    public synchronized void onTick(int tick) {
        this.tick = tick;

        // step records how far the tick got, so a logged exception names the failing stage.
        int step = 0;

        try {
            step = 1;

            // Shutdown is deferred to here so it runs only after the save thread has finished.
            if (saveThread != null && !saveThread.isAlive()) {
                saveThread = null;
                Application.shutdown();
                return;
            }

            step = 2;
            if (BtScanningTask.isRunning()) {
                step = 3;
                // setEyeOpen returns whether the state changed, so repaint happens only on a
                // change; the same holds for setChestOpen and tick below.
                if (statusBar.setEyeOpen(true)) {
                    repaint();
                }

                step = 4;
                // Compares references to the shared command objects, so the label is swapped only
                // once per change of scanning state.
                if (super.leftLabel != changeCommand) {
                    step = 5;
                    super.setLeftLabel(changeCommand);
                    repaint();
                }
            }
            else {
                step = 6;
                if (statusBar.setEyeOpen(false)) {
                    repaint();
                }

                step = 7;
                if (super.leftLabel != scanCommand) {
                    step = 8;
                    super.setLeftLabel(scanCommand);
                    repaint();
                }
            }

            step = 9;
            if (statusBar.setChestOpen(ServerCommsTask.isRunning())) {
                repaint();
            }

            step = 10;
            if (statusBar.tick()) {
                repaint();
            }

            step = 11;
            // Runs on every tick: with statusTime 100, the status is cleared from tick 141 on.
            if (tick - statusTime > 40) {
                statusText = null;
                repaint();
            }
        }
        catch (Exception e) {
            if (Logger.debugEnabled) {
                Logger.logException("HoosHereScreen", "onTick@" + step, e);
            }
        }
    }

    /**
     * Rows are reused by position, extra sightings get new rows, and surplus rows are removed. For
     * 5 rows and 3 sightings, rows 0 to 2 are rebound and removeItemAt(3) runs twice, since each
     * removal shifts the rest down.
     */
    public synchronized void loadItems(Vector sightings) {
        int pos = 0;

        for (Enumeration e = sightings.elements(); e.hasMoreElements(); pos++) {
            Sighting sighting = (Sighting) e.nextElement();

            if (pos < super.getItemCount()) {
                this.bindRow(super.getItem(pos), sighting);
            }
            else {
                // A new row needs one RowCell per column before bindRow, which writes cells 0 to
                // 2.
                ListItem item = new ListItem() {
                    {
                        // One cell per list column.
                        this.cells = new RowCell[RichList.getColumns(HoosHereScreen.this).size()];
                        for (int i = 0; i < RichList.getColumns(HoosHereScreen.this).size(); i++) {
                            this.cells[i] = new RowCell();
                        }
                    }
                };

                this.bindRow(item, sighting);
                super.addItem(item);
            }
        }

        // pos equals the sightings count here, so every row past the last sighting is dropped.
        while (pos < super.getItemCount()) {
            super.removeItemAt(pos);
        }
    }

    private void bindRow(ListItem item, Sighting sighting) {
        // Cell indexes match the three columns added in the constructor.
        item.cells[0].image = BackgroundRenderer.getActivityIcon(sighting.seenAt, 5, 20);

        item.cells[1].text = sighting.info.getDisplayName();

        item.cells[2].image = deviceTypeIcon(sighting.deviceClass);

        int second = 1000;
        int minute = 60 * second;

        long now = DateParser.currentMillis();
        long displayed = sighting.seenAt.getMillis();
        long age = now - displayed;
        long minutesDiff = age / minute;
        // Integer division truncates, so an age of 299999 ms counts as 4 minutes and hides the
        // caption, while 300000 ms shows it. A negative age also hides it.
        boolean hideCaption = (minutesDiff <= 4);
        item.caption = (hideCaption) ? null : "Seen " + TimeFormat.formatAge(sighting.seenAt) + " ago";

        item.data = sighting;

        // Recomputes the row height, which depends on whether a caption is present.
        super.updateItem(item);
    }

    public void onNewMessage(ChatMessage message) {
        // The sender name is followed by at most 30 characters of the message text.
        this.showStatus(message.chat.displayName + " says '" +
            StringUtil.truncate(message.text, 30) + "'");
    }

    /**
     * No action is needed here when messages change.
     */
    public void onMessagesChanged() {
    }

    private void showStatus(String text) {
        this.statusText = text;
        // Stamps the current tick so onTick can expire the message.
        this.statusTime = tick;
        this.repaint();
    }

    /**
     * Only the bits under mask 0x1f00 choose the icon: 256 gives the computer icon, 512 the phone
     * icon and anything else the generic one. A load failure is logged when debugging is enabled
     * and returns null, which leaves the cell blank.
     */
    private static Image deviceTypeIcon(int capabilities) {
        try {
            switch (capabilities & 0x1f00) {
                case 256:
                    return BackgroundRenderer.loadImage("icons/computer");
                case 512:
                    return BackgroundRenderer.loadImage("icons/phone");
                default:
                    return BackgroundRenderer.loadImage("icons/generic");
            }
        }
        catch (Exception e) {
            if (Logger.debugEnabled) {
                Logger.logException("HoosHereScreen", "DeviceTypeIcon", e);
            }

            return null;
        }
    }
}
