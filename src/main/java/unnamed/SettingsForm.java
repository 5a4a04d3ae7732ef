/*
 * Settings screen with one checkbox for network communication, which is written to Settings only
 * on OK. The right softkey opens a short or full command menu depending on the persisted
 * Settings.showHiddenMenu flag. The full menu adds the Console and Beacon screens. onGameAction
 * watches LEFT and RIGHT for a key sequence that reveals the full menu and saves that choice.
 * Every other action goes to the base form.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SettingsForm extends GuiForm {

  private static final SoftkeyCommand cancelCommand = new SoftkeyCommand("Cancel", 1);
  private static final SoftkeyCommand okCommand = new SoftkeyCommand("OK");
  private static final SoftkeyCommand consoleCommand = new SoftkeyCommand("Console");
  private static final SoftkeyCommand beaconCommand = new SoftkeyCommand("Beacon");
  private static final SoftkeyCommand myPlacesCommand = new SoftkeyCommand("My Places");

  private static final CommandMenu shortMenu = new CommandMenu(
      new SoftkeyCommand[] { cancelCommand, myPlacesCommand }
  );
  private static final CommandMenu fullMenu = new CommandMenu(
      new SoftkeyCommand[] { cancelCommand, consoleCommand, beaconCommand, myPlacesCommand }
  );

  private HoobertBanner header;

  private CheckBox networkToggle;

  /**
   * armed and unlocked drive the hidden-menu sequence: LEFT arms, RIGHT while armed unlocks, then
   * LEFT shows the full menu.
   */
  private boolean armed = false;
  private boolean unlocked = false;

  public SettingsForm() {
    try {
      this.header = new HoobertBanner();

      super.setLeftLabel(okCommand);
      super.setRightLabel(Settings.showHiddenMenu ? fullMenu : shortMenu);

      buildForm();

      // Must follow buildForm, which creates the checkbox; the box starts from the saved value.
      networkToggle.checked = Settings.enableComms;
    } catch (Exception e) {
      Application.showFatalError("SettingsForm.<init>()", e);
    }
  }

  private void buildForm() {
    this.networkToggle = new CheckBox("Enable Network Comms");

    super.addItem(networkToggle);
  }

  public final void onCommand(SoftkeyCommand cmd) {
    try {
      // Process menu commands
      if (cmd == okCommand) {
        Settings.enableComms = networkToggle.checked;
        Settings.saveSettings();

        Application.hideModal(1);

      } else if (cmd == cancelCommand) {
        // Cancel leaves Settings untouched, discarding any checkbox change.
        Application.hideModal(-1);

      } else if (cmd == consoleCommand) {
        Application.show(new ConsoleScreen());

      } else if (cmd == beaconCommand) {
        Application.show(new BeaconSettingsForm());

      } else if (cmd == myPlacesCommand) {
        Application.show(new PlacesScreen());
      }
    } catch (Exception e) {
      Application.showFatalError("SettingsForm.commandAction()", e);
    }
  }

  public final void onGameAction(int action, boolean pressed) {
    // pressed is not checked for LEFT or RIGHT, so each such call counts. Trace: LEFT arms, RIGHT
    // unlocks, LEFT reveals. LEFT, LEFT instead disarms, and any other action clears armed but
    // leaves unlocked as it is.
    switch (action) {
    case Canvas.LEFT:
      if (this.unlocked) {
        // Show hidden menu and save this choice back to the settings
        super.setRightLabel(fullMenu);

        Settings.showHiddenMenu = true;
        Settings.saveSettings();
      } else {
        this.armed = !this.armed;
      }
      break;
    case Canvas.RIGHT:
      if (this.armed) {
        this.unlocked = !this.unlocked;
      }
      break;
    default:
      this.armed = false;
      super.onGameAction(action, pressed);
      break;
    }
  }

  public final int getHeaderHeight(Graphics g, int w, int h) {
    return header.drawBanner(g, w, "Settings", "update settings");
  }

  public final GlowZone getBackdrop(int w, int h) {
    return header.getGlowZone();
  }
}
