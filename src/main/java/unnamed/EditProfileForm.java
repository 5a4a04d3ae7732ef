/*
 * Edits the user's own profile held in Settings.profile. The constructor copies its photo, name,
 * tags, age and gender into controls, and OK copies them back, marks the profile out of sync and
 * saves it before closing with result 1. Cancel closes with -1 and leaves the profile untouched,
 * since nothing is written before OK. A new photo comes back through onImageReturned, which scales
 * it and sets photoChanged so that OK also replaces the stored photo. The camera is offered only
 * on Sony Ericsson handsets, both through the photo menu and by activating the photo item.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class EditProfileForm extends GuiForm {
    private final static SoftkeyCommand okCommand = new SoftkeyCommand("OK");
    private final static SoftkeyCommand cancelCommand = new SoftkeyCommand("Cancel", 1);
    private final static SoftkeyCommand addPhotoCommand = new SoftkeyCommand("Add Photo");

    /**
     * This menu is the right softkey on Sony Ericsson handsets, where the camera is offered.
     */
    private final static CommandMenu photoMenu = new CommandMenu(new SoftkeyCommand[] {addPhotoCommand, cancelCommand});

    private HoobertBanner headerPanel;

    /**
     * Set once a picture is accepted; only then does OK overwrite profile.photo.
     */
    private boolean photoChanged = false;
    private ImageItem photoView;
    private TextBoxControl nameField;
    private SelectControl ageField;
    private SelectControl genderField;
    private TextAreaControl tagsField;

    /**
     * Construct the form, configure the commands; gather existing data from the
     * profile, and populate the fields
     */    
    public EditProfileForm() {
        try {
            headerPanel = new HoobertBanner();

            super.setLeftLabel(okCommand);
            if (HandsetProbe.isSonyEricsson) {
                setRightLabel(photoMenu);
            } else {
                setRightLabel(cancelCommand);
            }
             
            // The controls must exist before the fields are populated below.
            createControls();
            
            // Populate the fields with info from the profile
            HooProfile profile = Settings.profile;
            photoView.image      = profile.getPhoto();
            nameField.setText(profile.displayName, true);
            tagsField.setText(profile.tags, true);
            // Age is matched by Integer value among options 13 to 122; an age outside that range
            // leaves the first option, 13, selected.
            ageField.selectValue(new Integer(profile.getAge()));
            // A null gender is ignored by selectValue, so Not Specified stays selected.
            genderField.selectValue(profile.gender);
        }
        catch(Exception ex) {
            Application.showFatalError("EditProfileForm.<init>()", ex);
        }
    }
    
    private void createControls() {
        photoView = new ImageItem(HandsetProbe.smallScreen ? 48 : 96);
        // Activating the photo item opens the camera or shows the not-supported alert.
        photoView.listener = new Listener() {
            public void onEvent() {
                openCamera();
            }
        };
        super.addItem(photoView);
        
        nameField = new TextBoxControl("Name", 32, TextField.INITIAL_CAPS_WORD);
        super.addItem(nameField);

        tagsField = new TextAreaControl("Tags", HandsetProbe.smallScreen ? 2 : 3, 255, 0);
        super.addItem(tagsField);
    
        ageField = new SelectControl("Age");
        // This builds 110 options, ages 13 to 122 inclusive, each valued by its Integer.
        for(int i=13; i <= 122; i++) {
            ageField.addOption(Integer.toString(i), new Integer(i));
        }
        ageField.selectedIndex = 0;
        
        super.addItem(ageField);
    
        genderField = new SelectControl("Gender");
        // Because the value is null, getSelectedValue returns the label, so choosing this option
        // stores the string Not Specified as the gender.
        genderField.addOption("Not Specified", null);
        genderField.addOption("Male", "M");
        genderField.addOption("Female", "F");
        genderField.selectedIndex = 0;
        super.addItem(genderField);        
    }
    
    public void onCommand(SoftkeyCommand cmd) {
        try {
            if (cmd == okCommand) {
                // Validate
                if(nameField.getText().length() == 0) {
                    // An empty name shows an alert and leaves the form open without changing the
                    // profile.
                    AlertDialog.show("Missing Name", "You must name your Hoo.", 0, this);
                    return;
                } 
                
                // Update profile object
                HooProfile profile = Settings.profile;
                profile.displayName    = nameField.getText();
                // Every age option holds an Integer, so the cast matches the options built in
                // createControls.
                profile.setAge((  (Integer)(ageField.getSelectedValue())).intValue());
                profile.gender    = (  (String)(genderField.getSelectedValue()));
                
                if (photoChanged) {
                    profile.photo = photoView.image;
                    // The photo has its own out-of-sync flag, so an unchanged photo keeps its
                    // flag.
                    profile.photoInSync = false;
                }
                
                profile.tags      = tagsField.getText();
                // Any OK marks the profile itself out of sync, even when no field changed.
                profile.inSync    = false;
                
                Settings.saveUserProfile();
                
                Application.hideModal(1);
            }
            else if (cmd == addPhotoCommand) {
                // This menu entry exists only on Sony Ericsson handsets, so it opens the camera
                // without the check that openCamera makes.
                Application.showModal(new CameraScreen());
            } 
            else if (cmd == cancelCommand) {
                Application.hideModal(-1);
            }
        } catch (Exception ex) {
            Application.showFatalError("WelcomeScreen.commandAction()", ex);
        }
    }
        
    /**
     * Open the camera, where the handset supports it
     */
    private void openCamera() {
        if(HandsetProbe.isSonyEricsson) {
            Application.showModal(new CameraScreen());
            
        }
        else {
            // Not supported
            AlertDialog.show("Camera", "Sorry - this phone does not support camera access from Java", 0, this);
        }
    }
    
    public int getHeaderHeight(Graphics g, int width, int maxHeight) {
        return headerPanel.drawBanner(g, width, "Profile",
                HandsetProbe.smallScreen ? "Your hoo" : "Tell us about your hoo");
    }
    
    public GlowZone getBackdrop(int width, int height) {
        return headerPanel.getGlowZone();
    }

    public void onImageReturned(Displayable modal, int option) {
        // Scale the returned image
        if (modal instanceof ViewPictureScreen && option == 1) {
            ViewPictureScreen pictureScreen = (ViewPictureScreen)modal;
            // Only a result of option 1 from a ViewPictureScreen is taken, and the capture is
            // scaled to 96 by 96.
            Image scaledImage = ImageUtil.scaleImage(
                    pictureScreen.capturedImage, 96, 96);
            photoView.image = scaledImage;

            // The image has been modified, need to update upon return to profile view
            photoChanged = true;
        }        
    }
}
