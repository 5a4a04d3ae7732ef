package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Simple splash screen with Hoobert logo and version information
 */
public final class SplashScreen extends GuiScreen {
    
    private final static SoftkeyCommand okCommand = new SoftkeyCommand("OK", 1);
    private final static SoftkeyCommand updatesCommand = new SoftkeyCommand("Updates");
    private final static SoftkeyCommand bugReportCommand = new SoftkeyCommand("Bug Report");
    private final static SoftkeyCommand legalCommand = new SoftkeyCommand("Legal");
    
    private final static CommandMenu commandMenu = new CommandMenu(new SoftkeyCommand[] {updatesCommand,
            legalCommand, bugReportCommand});
    
    private Image hoobertImage = null;
    private Image logoImage = null;
    private Image copyrightImage = null;
    
    private Font versionFont = null;
    
    private Timer timer = new Timer();
    private boolean runInitialisation;
    
    private boolean clearStateRequested = false;
    
    // Copy of the last drawn screen size
    public static int screenWidth;
    public static int screenHeight;
    
    /**
     * @param runInitialisation If true, the splash screen will execute the first
     * stage of initialisation, and then proceed to the next view (via a timered delay)
     */
    public SplashScreen(boolean runInitialisation) {
        
        if (Logger.debugEnabled) {
            Logger.log("SplashScreen.<init>()");
        }
        
        this.runInitialisation = runInitialisation;
        
        try {
            logoImage = BackgroundRenderer.loadImage("splash_logo", false);
            hoobertImage = BackgroundRenderer.loadImage("hoobert/blue", false);
            copyrightImage   = BackgroundRenderer.loadImage("copyright_notice", false);
            versionFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
            
        } catch (Exception ex) {
            Application.showFatalError("SplashScreen.<init>()", ex);
        }
        
        if(this.runInitialisation) {
            
            // Execute the first stage of initialisation, then proceed to the next view
            new Runnable() {
                public void run() {
                    int stage = 1;
                    
                    try {
                        Startup.initStep1();
                        
                        stage = 2;
                        
                        // We want the splash to be drawn now if possible
                        repaint();
                        
                        // Pause in the splash screen, then proceed
                        StringUtil.sleep(500);
                        
                        // [CLEAR STATE CODE]
                        if (clearStateRequested) {
                            if (Logger.debugEnabled) {
                                Logger.log("--- CLEAR STATE ---");
                            }
                            try {
                                // Delete every record store
                                String[] stores = RecordStore.listRecordStores();
                                for (int i=0; i < stores.length; i++) {
                                    try {
                                        if (Logger.debugEnabled) {
                                            Logger.log("Deleting '" + stores[i] + "'");
                                        }
                                        RecordStore.deleteRecordStore(stores[i]);
                                    } catch (Exception ex) {
                                        if (Logger.debugEnabled) {
                                            Logger.logException("SplashScreen", "InitialisationTask", ex);
                                        }
                                    }
                                }
                                
                                Settings.load();
                                
                            }
                            catch(Exception ex) {
                                // Ignored
                            }
                        }
                        
                        stage = 3;
                                                
                        Startup.initStep2();
                        
                    } catch (Exception ex) {
                        Application.showFatalError("Initialisation@" + stage, ex);
                    } finally {
                        // Either way, we proceed soon
                        timer.schedule(new ProceedTask(SplashScreen.this), 100);
                    }
                } 
                
                public void start() {
                    ThreadRunner.startThread(this, "InitialisationTask");
                }
            }.start();
        }
        else {
            // In modal state
            setLeftLabel(okCommand);
            setRightLabel(commandMenu);
        }
    } // SplashScreen
    
    public void proceed() {
        try {
            Startup.initStep3();
        } catch (Exception ex) {
            Application.showFatalError("Initialisation.Step3()", ex);
        }
        
        GuiScreen nextScreen =
            Settings.profile.displayName == null     ? new HelloScreen() :
            !Settings.acceptedLegal    ? new LegalScreen(true) :
            !Settings.seenHelp ? new WelcomeScreen() :
                    new AdoptedHoosScreen();
        
        Application.show(nextScreen);
    }
    
    public void drawContent(Graphics g, int screenWidth, int screenHeight) {
        
        // Keep a copy of the screen size
        SplashScreen.screenWidth = screenWidth;
        SplashScreen.screenHeight = screenHeight;
        
        if (Logger.debugEnabled) {
            Logger.log("screen: " + SplashScreen.screenWidth + "x" + SplashScreen.screenHeight);
        }
        
        
        if (SplashScreen.screenWidth < 140) {
            HandsetProbe.smallScreen = true;
        }
        
        try {
            int copyrightHeight = copyrightImage.getHeight();
            int copyrightWidth = copyrightImage.getWidth();
            boolean clipCopyright = copyrightWidth > screenWidth - 2;
            
            // Calculate vertical distribution for Hoobert, logo, version, etc
            // The height of the version text and copyright notice can be calculated in advance
            int versionHeight = versionFont.getHeight();
            int copyrightBlockHeight = clipCopyright ? (copyrightHeight + 1) * 2 : (copyrightHeight + 1);
            int belowLogoHeight = versionHeight + copyrightBlockHeight + 2;
            int paddingHeight = 4;
            
            // Bottom edge of the logo, above the version text
            int logoBottom = screenHeight - belowLogoHeight - paddingHeight;
            
            // Calculate the size of the logo. Fit to either the image width or the screen width
            int logoWidth = Math.min(logoImage.getWidth(), screenWidth - 30);
            int logoHeight = logoImage.getHeight() * logoWidth / logoImage.getWidth();

            // Height available for Hoobert above the logo
            int hoobertSpace = logoBottom - 15 - Math.max(logoHeight, 15);

            int midX = screenWidth / 2;
            
            // Draw background for top portion
            ImageUtil.drawNinePatch(g, "splash_tileset", 0, 0, screenWidth, logoBottom);
                    
            // Work out the size of Hoobert. If even larger than the space we have for it,
            // bring it down to that size
            int hoobertSize = Math.min( Math.min(hoobertImage.getHeight(), (hoobertSpace - paddingHeight)),
                    Math.min(hoobertImage.getWidth(), (screenWidth - 30 - paddingHeight)));
                                    
            ImageUtil.drawScaledImage(g, hoobertImage, midX, hoobertSpace / 2 + 15, hoobertSize, hoobertSize, Graphics.VCENTER | Graphics.HCENTER);            
            
            // Draw the logo scaled to fit into available space
            ImageUtil.drawScaledImage(g, logoImage, midX, logoBottom,
                    logoWidth, logoHeight, Graphics.BOTTOM | Graphics.HCENTER);

            // Clear the version text area
            g.setColor(0xF2EBE1);
            g.fillRect(0, logoBottom, screenWidth, screenHeight);
            
            // Draw the build version
            g.setColor(0x00000);
            g.setFont(versionFont);
            g.drawString("Version: " + Application.getVersion() + " beta", midX, screenHeight - belowLogoHeight, Graphics.TOP | Graphics.HCENTER);            
            
            if (clipCopyright) {
                // Clip and draw the copyright info in two lines
                
                // Line one
                g.drawRegion(copyrightImage, 0, 0, 78, copyrightHeight,
                        Sprite.TRANS_NONE, midX, screenHeight - copyrightHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);            
                // Line two
                g.drawRegion(copyrightImage, 78, 0, copyrightWidth - 78, copyrightHeight,
                        Sprite.TRANS_NONE, midX, screenHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);            
            }
            else {
                // Draw the normal copyright notice
                g.drawImage(copyrightImage, midX, screenHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);
            }
        } catch (Exception ex) {
            // Drawing failures are ignored
            return;
        }
    }
    
    public GlowZone getBackdrop(int width, int height) {
        // Determine height of the copyright text/image(s)
        int copyrightHeight = copyrightImage.getHeight();
        int copyrightWidth = copyrightImage.getWidth();
        boolean clipCopyright = copyrightWidth > width - 2;
        int versionHeight = versionFont.getHeight();
        int copyrightBlockHeight = clipCopyright ? copyrightHeight + 1 : (copyrightHeight + 1) * 2;
        
        // Return the centre of the remaining space, sized 32x32
        return new GlowZone(width / 2, (height - (versionHeight + copyrightBlockHeight) - 4) / 2 - 7, 32, 32);
    }
    
    public void onCommand(SoftkeyCommand cmd) {
        
        if ( cmd == okCommand) {
            Application.hideModal(1);
        } else if (cmd == updatesCommand) {
            Application.showPseudoModal(new NamedValue("SplashScreen"), new CheckForUpdatesForm());
        } else if (cmd == legalCommand) {
            Application.showPseudoModal(new NamedValue("SplashScreen"), new LegalScreen(false));
        }
        
        if ( cmd == bugReportCommand) {
            // Upload the debug log
            ThreadRunner.startThread(new DebugLogUploadTask(), "UploadDebugLogTask");
            
            AlertDialog.show("Uploading", "Initiating upload", 0, this);
            return;
        }        
    }

    public void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        
        // [CLEAR STATE CODE]
        if (keyCode == KEY_NUM0) {
            // 0 - set clear state
            clearStateRequested = true;
        }
    }
    
    // Game keys are not used on this screen
    public void onGameAction(int gameKey, boolean repeat){}
}
