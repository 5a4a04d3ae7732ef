/*
 * A form where the user names a location and picks a scan duration before starting, or updating, a
 * Bluetooth scan. The constructor picks the softkeys according to whether BtScanningTask is
 * running, builds the controls, preloads saved places from PlaceStore and restores the last
 * location and duration from Settings. onCommand handles Start and Update the same way: it saves
 * the place with a fresh timestamp, stores the location and duration, starts the task and closes
 * the modal with 1. Stop ends the task and Back just closes, both with -1. Header and backdrop
 * drawing are delegated to a HoobertBanner.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class StartScanScreen extends GuiForm
{
  //----------------------------------------------------------------------

  private static final SoftkeyCommand backCommand = new SoftkeyCommand("Back", 1);
  private static final SoftkeyCommand stopCommand = new SoftkeyCommand("Stop");
  private static final SoftkeyCommand updateCommand = new SoftkeyCommand("Update");
  private static final SoftkeyCommand startCommand = new SoftkeyCommand("Start");

  /**
   * Back and Stop are grouped for the right softkey while a scan is running.
   */
  private static final CommandMenu commandSet = new CommandMenu(new SoftkeyCommand[] {backCommand,  stopCommand});

  //----------------------------------------------------------------------

    private HoobertBanner header;
  private LocationField locationField;
    private SelectControl durationChoice;

  //----------------------------------------------------------------------

  public StartScanScreen()
  {
    try
    {
        header = new HoobertBanner();

      // A running scan gets Update and the Back/Stop menu; otherwise the screen offers Start and a
      // plain Back.
      if (BtScanningTask.isRunning())
      {
        super.setLeftLabel(updateCommand);
        super.setRightLabel(commandSet);
      }
      else
      {
        super.setLeftLabel(startCommand);
        super.setRightLabel(backCommand);
      }

      // Set up the controls for the screen.
      createControls();

      // Preload the location field.
      Vector places = PlaceStore.getAllPlaces();

      Enumeration i = places.elements();
      while (i.hasMoreElements())
      {
        SavedEntry place = (SavedEntry)i.nextElement();
        // Each place's SavedEntry is stored as the value, so choosing it later returns the entry
        // and onCommand updates it instead of creating a duplicate.
        locationField.addPlace(place.text, place);
      }

      // Select last used place.
      locationField.setText(Settings.lastScanLocation, false);

      // Select last used scan duration.
      durationChoice.selectValue(new Integer(Settings.lastScanDuration));
    }
    catch(Exception ex)
    {
      Application.showFatalError("StartScanScreen.<init>()", ex);
    }
  }

  //----------------------------------------------------------------------

  private void createControls()
  {
    // Add the location edit control.
    locationField = new LocationField("Where are you?", 128, TextField.INITIAL_CAPS_WORD);
    addItem(locationField);

    // Add a choice of scan durations.
    durationChoice = new SelectControl("Scan");
        durationChoice.addOption("Scan for 1 min", new Integer(1));
        durationChoice.addOption("Scan for 5 mins", new Integer(5));
        durationChoice.addOption("Scan for 15 mins", new Integer(15));
        durationChoice.addOption("Scan for 30 mins", new Integer(30));
        durationChoice.addOption("Scan for 45 mins", new Integer(45));
        durationChoice.addOption("Scan for 1 hour", new Integer(60));
        durationChoice.addOption("Scan for 2 hour", new Integer(120));
        durationChoice.addOption("Scan for 4 hour", new Integer(240));
        durationChoice.addOption("Scan for 8 hour", new Integer(480));
        durationChoice.addOption("Scan for 24 hour", new Integer(1440));
        // "Scan forever" is a large minute count, 10,000,000 minutes, which is about 19 years.
        durationChoice.addOption("Scan forever", new Integer(10000000));
    addItem(durationChoice);
  }

  //----------------------------------------------------------------------

    private int selectedDurationMinutes()
  {
        // The selected option's Integer is unboxed to a minute count.
        return (Integer)durationChoice.getSelectedValue();
  }

  //----------------------------------------------------------------------

  public final void onCommand(SoftkeyCommand cmd)
  {
    try
    {
      if (cmd == startCommand || cmd == updateCommand)
      {
        if ((locationField.getText().length() == 0) || (locationField.getText().length() == 0))
        {
            AlertDialog.show("Missing Information", "You must enter a location.", 0, this);
          return;
        }

        // Save the location specified.
        LocationEntry entry = locationField.getSelectedEntry();
        // A null value means the typed text matched no saved place, so a new SavedEntry is created
        // from it.
        SavedEntry se = (SavedEntry)entry.value;
        if (se == null)
        {
          if (Logger.debugEnabled)
          {
            Logger.log("No place selected - new place '" + entry.text + "'");
          }

          se = new SavedEntry(entry.text);
        }
        else
        {
          if (Logger.debugEnabled)
          {
            Logger.log("Exising place selected - '" + se.text + "'");
          }

            // User may have renamed the place.
            se.text = entry.text;
        }

        // Update timestamp on saved place.
        se.timestamp = DateTime.now();
        PlaceStore.savePlace(se);

        // Update last location and duration for the future.
        int duration = selectedDurationMinutes();
        Settings.lastScanLocation = se.text;
        Settings.lastScanDuration = duration;
        // saveSettings writes all six general settings, so any other changed static settings are
        // saved here too.
        Settings.saveSettings();

        // Start the scanning task
          BtScanningTask.start(duration);

        // Pop up the scanning screen.
            Application.hideModal(1);
      }
      else if (cmd == stopCommand)
      {
          BtScanningTask.stop();
            Application.hideModal(-1);
      }
      else if (cmd == backCommand)
      {
            Application.hideModal(-1);
      }
    }
    catch(Exception ex)
    {
      Application.showFatalError("StartScanScreen.commandAction()", ex);
    }
  }

  //----------------------------------------------------------------------

  public final int getHeaderHeight(Graphics g, int width, int height)
  {
    // The header height is whatever the banner reports after drawing. The subtitle differs on
    // handsets with Motorola extensions.
    return header.drawBanner(g, width, "Scan", HandsetProbe.hasMotorolaExtensions ? "Hoo's here?" : "See hoo's around");
  }

  //----------------------------------------------------------------------

  public final GlowZone getBackdrop(int width, int height)
  {
    return header.getGlowZone();
  }

  //----------------------------------------------------------------------
}
