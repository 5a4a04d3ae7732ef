/*
 * Collects a friend's phone number and sends that number an invitation SMS. The message is read
 * from a bundled text resource and prefixed with the user's display name. onCommand checks the
 * number and hands sending to SmsSender, which runs on its own thread. It then closes the modal
 * with 1 on OK or -1 on Cancel. The banner supplies both the header drawing and the backdrop glow
 * zone.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class InviteForm extends GuiForm {

  private static final SoftkeyCommand cancelCommand = new SoftkeyCommand("Cancel", 1);
  private static final SoftkeyCommand okCommand = new SoftkeyCommand("OK");

  private HoobertBanner header;

  private TextBoxControl phoneField;

  public InviteForm() {
    try {
      this.header = new HoobertBanner();

      super.setLeftLabel(okCommand);
      super.setRightLabel(cancelCommand);

      buildForm();

    } catch (Exception e) {
      Application.showFatalError("InviteForm.<init>()", e);
    }
  }

  private void buildForm() {
    // Input is limited to 32 characters and uses the phone-number, non-predictive input mode.
    this.phoneField = new TextBoxControl("Please enter the mobile number of your friend",
        32,
        TextField.NON_PREDICTIVE | TextField.PHONENUMBER);

    super.addItem(phoneField);
    super.addItem(new TextBlock("Normal network message costs apply"));
  }

  public final void onCommand(SoftkeyCommand cmd) {
    try {
      // Process menu commands
      if (cmd == okCommand) {
        String recipient = this.phoneField.getText();

        // Only the length is checked: "1234567" (7 characters) is rejected, while any 8 or more
        // characters pass.
        if (recipient.length() < 8) {
          AlertDialog.show("Error", "You must enter a valid phone number", 0, this);
          return;
        }

        String sms = TextUtils.readResource("/text/invite.txt");
        SmsSender.send(recipient, Settings.profile.displayName+" "+sms);

        // send returns at once, so the form closes before delivery and never learns whether
        // sending failed.
        Application.hideModal(1);

      } else if (cmd == cancelCommand) {

        Application.hideModal(-1);
      }
    } catch (Exception e) {
      Application.showFatalError("InviteForm.commandAction()", e);
    }
  }

  public final int getHeaderHeight(Graphics g, int w, int h) {
    return header.drawBanner(g, w, "Invite a Friend", null);
  }

  public final GlowZone getBackdrop(int w, int h) {
    return header.getGlowZone();
  }
}
