/*
 * Edits the beacon settings (mode flag, location, latitude, longitude) in a modal form with OK and
 * Cancel softkeys. The constructor builds the controls and then loads them from the static
 * Settings fields. OK writes them back, saves them, may start Bluetooth scanning and closes the
 * modal with result 1. Cancel closes it with -1 and leaves Settings untouched. The header banner
 * supplies both the header height and the backdrop glow.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class BeaconSettingsForm extends GuiForm
{
	// Static members.
	private static final SoftkeyCommand cancelCommand = new SoftkeyCommand("Cancel", 1);

	private static final SoftkeyCommand okCommand = new SoftkeyCommand("OK");	

    private HoobertBanner header;

    private CheckBox modeField;
    
    private TextBoxControl locationField;
    private TextBoxControl latitudeField;
    private TextBoxControl longitudeField;
    
    public BeaconSettingsForm()
    {
        try
        {
            this.header = new HoobertBanner();

            super.setLeftLabel(okCommand);
			super.setRightLabel(cancelCommand);
			
			// Must run before the copy below, because the control fields stay null until buildForm
			// creates them.
			buildForm();	
            
            // Copy data from Beacon Settings.
            modeField.checked = Settings.beaconMode;
            locationField.setText(Settings.beaconLocation, true);
            latitudeField.setText(Settings.beaconLatitude, true);
            longitudeField.setText(Settings.beaconLongitude, true);            
        }
        catch (Exception ex)
        {
            // Any failure while building or loading the form is reported as fatal.
            Application.showFatalError("BeaconSettingsForm.<init>()", ex);
        }

    }
    
    private void buildForm()
    {
    	modeField = new CheckBox("Beacon Mode");
        super.addItem(modeField);
        
    	locationField = new TextBoxControl("Location", 32, TextField.ANY );
        super.addItem(locationField);
        
    	latitudeField = new TextBoxControl("Latitude", 32, TextField.NUMERIC );
        super.addItem(latitudeField);
        
    	longitudeField = new TextBoxControl("Longitude", 32, TextField.NUMERIC );
        super.addItem(longitudeField);
    }


    public final void onCommand(SoftkeyCommand cmd)
    {
        try
        {
            if (cmd == okCommand)
            {
                Settings.beaconMode = modeField.checked;
                Settings.beaconLocation = locationField.getText();
                Settings.beaconLatitude = latitudeField.getText();
                Settings.beaconLongitude = longitudeField.getText();

		        // The fields are assigned first so that the save sees the edited values.
		        Settings.saveBeaconSettings();
                    
				// Scanning is only started here when beacon mode is on; switching the mode off in
				// this form does not stop a running scan.
				if(Settings.beaconMode)
					BtScanningTask.start(0);
                    
                Application.hideModal(1);
            }
            else if (cmd == cancelCommand)
            {
                Application.hideModal(-1);
            }
        }
        catch (Exception ex)
        {
			Application.showFatalError("BeaconSettingsForm.commandAction()", ex);
        }
        
    }    
    
	public final int getHeaderHeight(Graphics g, int screenWidth, int screenHeight)
	{
		return (this.header.drawBanner(g, screenWidth, "Invite a Friend", "update settings"));
	}

	public final GlowZone getBackdrop(int screenWidth, int screenHeight)
	{
		return (this.header.getGlowZone());
	}
    
}
