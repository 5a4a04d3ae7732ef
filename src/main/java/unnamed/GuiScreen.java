/*
 * Abstract full-screen canvas base that draws a softkey bar, a numbered command menu opened from
 * the right softkey, a slide transition from the previous screen, and sends a tick every 100 ms
 * while shown. Subclasses draw the area above the softkeys in drawContent and receive commands in
 * onCommand and unhandled keys in onGameAction. Setting a label runs relayout, which recomputes
 * menu size, font and the shortcut commands for mapped keys 2 and 3; paint, key and pointer
 * handlers all read that state. showNotify and hideNotify start and cancel the tick timer.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GuiScreen extends Canvas {
    public LabelSource leftLabel = null;
    private LabelSource rightLabel = null;
    /**
     * The command of type 1 found by relayout, run by mapped key 2.
     */
    private SoftkeyCommand keyTwoCommand = null;
    private SoftkeyCommand keyThreeCommand = null;
    private Image softkeyLeftCap = null;
    private Image softkeyRightCap = null;
    private Image menuJoin = null;
    private Image softkeyBg = null;
    private Image softkeySelLeftCap = null;
    private Image softkeySelRightCap = null;
    private Image softkeySelBg = null;
    private Image softkeyBar = null;
    /**
     * True when both labels are null; the content area then takes the full height.
     */
    private boolean noSoftKeys = true;
    private Font softkeyFont;
    /**
     * Font height plus four pixels of top inset and one more.
     */
    private int softkeyHeight;
    private Font menuFont;
    private int menuRowHeight;
    /**
     * Row height times item count plus 16 pixels of border.
     */
    private int menuHeight;
    private int menuWidth;
    private int menuItemCount;
    /**
     * 0 means no transition, 1 slides the previous screen out to the left, any other value slides
     * it out to the right.
     */
    private int transitionType;
    private int transitionFrame;
    private Image transitionFrom;
    private Image transitionTo;
    /**
     * True while the right label's CommandMenu is open; key and pointer input then goes to the
     * menu.
     */
    private boolean inMenu = false;
    private int menuSelection = 0;
    private boolean navigationEnabled = true;
    /**
     * Softkey focus used only on RIM handsets when navigation is enabled; FIRE activates the
     * focused key.
     */
    private boolean leftFocused = false;
    private boolean rightFocused = false;
    private Timer tickTimer = null;
    private int tickCount = 0;

    public GuiScreen() {
        try {
            setFullScreenMode(true);
            this.softkeyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            this.softkeyHeight = this.softkeyFont.getHeight() + 4 + 1;
            this.menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            this.menuRowHeight = this.menuFont.getHeight() + 6;
            this.softkeyLeftCap = BackgroundRenderer.loadImage("chrome/softkey_leftcap");
            this.softkeyRightCap = BackgroundRenderer.loadImage("chrome/softkey_rightcap");
            this.menuJoin = BackgroundRenderer.loadImage("chrome/softkey_menu_join");
            this.softkeyBg = BackgroundRenderer.loadImage("chrome/softkey_bg");
            this.softkeySelLeftCap = BackgroundRenderer.loadImage("chrome/softkey_sel_leftcap");
            this.softkeySelRightCap = BackgroundRenderer.loadImage("chrome/softkey_sel_rightcap");
            this.softkeySelBg = BackgroundRenderer.loadImage("chrome/softkey_sel_bg");
            this.softkeyBar = BackgroundRenderer.loadImage("hoobert/softkey_bar");
        } catch (Exception e) {
            // Any failure loading the chrome images is reported as fatal.
            Application.showFatalError("GuiScreen.<init>()", e);
        }
    }

    public synchronized void showNotify() {
        // A new timer each time the screen is shown; first tick after 100 ms, then every 100 ms.
        this.tickTimer = new Timer();
        this.tickTimer.schedule(new TimerTask() {
            public final GuiScreen screen;

            {
                this.screen = GuiScreen.this;
            }

            public final void run() {
                this.screen.tick();
            }
        }, 100L, 100L);
    }

    public synchronized void hideNotify() {
        if (this.tickTimer != null) {
            // Cancelling stops ticks while the screen is hidden.
            this.tickTimer.cancel();
            this.tickTimer = null;
        }
    }

    public final void beginTransition(int type, GuiScreen previous) {
        int sw = getWidth();
        int sh = getHeight();
        // Needs free memory above four screen-sized images at 4 bytes per pixel, i.e. twice the
        // two frames used; for 240x320 that is 1,228,800 bytes, otherwise no slide is set up.
        if (Application.collectGarbage() > sw * sh * 4 * 2 * 2) {
            this.transitionType = type;
            this.transitionFrom = Image.createImage(sw, sh);
            // Snapshots the previous screen now, before this screen paints.
            previous.paint(this.transitionFrom.getGraphics());
            this.transitionFrame = 0;
        }
    }

    public final void tick() {
        try {
            // Exceptions are caught because an uncaught one would end the java.util.Timer thread
            // and stop all further ticks.
            onTick(this.tickCount++);
        } catch (Exception e) {
            if (Logger.debugEnabled) {
                Logger.logException("GuiScreen", "HandleTickEvent", e);
            }
        }
    }

    public final void setLeftLabel(LabelSource label) {
        this.leftLabel = label;
        relayout();
    }

    public final void setRightLabel(LabelSource label) {
        this.rightLabel = label;
        relayout();
    }

    public void paint(Graphics g) {
        try {
            if (this.transitionType == 0) {
                drawScreen(g);
                return;
            }
            // Slides the previous screen out while this one slides in over 20 frames.
            int sw = getWidth();
            int sh = getHeight();
            // This screen is rendered once on the first frame and reused, so its changes during
            // the slide are not shown.
            if (this.transitionFrame++ == 0) {
                this.transitionTo = Image.createImage(sw, sh);
                drawScreen(this.transitionTo.getGraphics());
            }
            // Offset grows by a twentieth of the width per frame, e.g. width 240 at frame 5 gives
            // 60.
            int x = (this.transitionFrame * sw) / 20;
            if (this.transitionType == 1) {
                g.drawImage(this.transitionFrom, 0 - x, 0, Graphics.TOP | Graphics.LEFT);
                // The new screen enters from the right edge as the old one leaves left.
                g.drawImage(this.transitionTo, sw - x, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(this.transitionFrom, x, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.transitionTo, (0 - sw) + x, 0, Graphics.TOP | Graphics.LEFT);
            }
            // Each painted frame requests the next one until the slide finishes.
            repaint();
            if (this.transitionFrame > 20) {
                // Later paints draw the screen directly.
                this.transitionType = 0;
            }
        } catch (Exception e) {
            if (Logger.debugEnabled) {
                Logger.logException("GuiScreen", "paint", e);
            }
        }
    }

    private void drawScreen(Graphics g) {
        try {
            int sw = getWidth();
            int sh = getHeight();
            GlowZone backdrop = getBackdrop(sw, sh);
            if (backdrop != null) {
                // Without a backdrop the whole screen is filled with a flat colour.
                BackgroundRenderer.paintBackground(g, sw, sh, backdrop);
            } else {
                g.setColor(15458512);
                g.fillRect(0, 0, sw, sh);
            }
            // Reserves the taller of the softkey row and the bar image at the bottom.
            int ch = this.noSoftKeys ? sh : sh - Math.max(this.softkeyHeight, this.softkeyBar.getHeight());
            drawContent(g, sw, ch);
            String leftLabelText = this.leftLabel != null ? this.leftLabel.getText() : "";
            String rightLabelText = this.rightLabel != null ? this.rightLabel.getText() : "";
            if (!this.noSoftKeys) {
                int softkeyWidth = this.softkeyLeftCap.getWidth();
                // Each softkey occupies half of the width left beside the centred bar, minus 4
                // pixels.
                int softkeyHalfWidth = (sw - this.softkeyBar.getWidth() - 4) / 2;
                // Where the left key's end cap begins; the right key mirrors it from the right
                // edge.
                int softkeyRightStart = softkeyHalfWidth - softkeyWidth;
                g.drawImage(this.softkeyBar, sw / 2, sh, Graphics.BOTTOM | Graphics.HCENTER);
                if (this.inMenu) {
                    // The menu box is at least as wide as the right softkey plus 19 pixels so it
                    // covers it.
                    int menuBoxWidth = Math.max(this.menuWidth, softkeyHalfWidth + 16 + 3);
                    int menuX = sw - menuBoxWidth;
                    // The box bottom overlaps the softkey row by 2 pixels.
                    int menuY = (sh - this.softkeyHeight) - this.menuHeight + 2;
                    ImageUtil.drawNinePatch(g, "chrome/menu_tileset", menuX, menuY, menuBoxWidth, this.menuHeight);
                    SoftkeyCommand[] menuItems = ((CommandMenu) this.rightLabel).items;
                    int textX = menuX + 4 + 8;
                    int textY = menuY + 8;
                    g.setFont(this.menuFont);
                    for (int i = 0; i < menuItems.length; i++) {
                        if (i == this.menuSelection) {
                            g.setColor(14523745);
                            g.fillRect(menuX + 3, textY, menuBoxWidth, this.menuRowHeight);
                        }
                        SoftkeyCommand menuItem = menuItems[i];
                        g.setColor(i == this.menuSelection ? 16777215 : 0);
                        g.drawString(new StringBuffer().append(Integer.toString(i + 1)).append(". ").append(menuItem.label).toString(), textX, textY + 3, Graphics.TOP | Graphics.LEFT);
                        textY = textY + this.menuRowHeight;
                        if (i < menuItems.length - 1) {
                            // A divider follows every row except the last.
                            ImageUtil.tileImage(g, BackgroundRenderer.loadImage("chrome/menu_hr"), menuX + 3, textY - 1, menuBoxWidth - 6, 1);
                        }
                    }
                }
                if (this.leftLabel != null) {
                    Image softkeyLeftBg = this.leftFocused ? this.softkeySelBg : this.softkeyBg;
                    // The left key's cap sits on its inner edge, so it uses the right-cap image.
                    Image leftKeyCap = this.leftFocused ? this.softkeySelRightCap : this.softkeyRightCap;
                    ImageUtil.tileImage(g, softkeyLeftBg, 0, sh - this.softkeyHeight, softkeyRightStart, this.softkeyHeight);
                    g.drawImage(leftKeyCap, softkeyRightStart, sh - this.softkeyHeight, Graphics.TOP | Graphics.LEFT);
                }
                if (this.rightLabel != null) {
                    if (!this.inMenu) {
                        Image softkeyRightBg = this.rightFocused ? this.softkeySelBg : this.softkeyBg;
                        Image rightKeyCap = this.rightFocused ? this.softkeySelLeftCap : this.softkeyLeftCap;
                        ImageUtil.tileImage(g, softkeyRightBg, sw - softkeyRightStart, sh - this.softkeyHeight, softkeyRightStart, this.softkeyHeight);
                        g.drawImage(rightKeyCap, (sw - softkeyRightStart) - softkeyWidth, sh - this.softkeyHeight, Graphics.TOP | Graphics.LEFT);
                    } else {
                        // While the menu is open the right key is drawn as a filled block plus a
                        // join image that links it to the menu.
                        int menuJoinX = sw - softkeyHalfWidth;
                        int menuJoinY = sh - this.softkeyHeight;
                        g.setColor(16566681);
                        g.fillRect(menuJoinX, menuJoinY, softkeyHalfWidth, this.softkeyHeight);
                        g.drawImage(this.menuJoin, (menuJoinX - this.menuJoin.getWidth()) + 2, menuJoinY, Graphics.TOP | Graphics.LEFT);
                    }
                }
                g.setColor(16777215);
                g.setFont(this.softkeyFont);
                // Each label is centred in its half of the bar.
                g.drawString(leftLabelText, softkeyHalfWidth / 2, (sh - this.softkeyHeight) + 4, Graphics.TOP | Graphics.HCENTER);
                g.drawString(rightLabelText, sw - (softkeyHalfWidth / 2), (sh - this.softkeyHeight) + 4, Graphics.TOP | Graphics.HCENTER);
                return;
            }
        } catch (Exception e) {
            if (Logger.debugEnabled) {
                Logger.logException("GuiScreen", "doPaint", e);
            }
        }
    }

    public final int getContentHeight() {
        int sh = getHeight();
        // Uses the same formula as drawScreen, so subclasses can size content before painting.
        return this.noSoftKeys ? sh : sh - Math.max(this.softkeyHeight, this.softkeyBar.getHeight());
    }

    public final int getScreenWidth() {
        return getWidth();
    }

    public void keyPressed(int keyCode) {
        handleKeyInput(keyCode, false);
    }

    public void keyRepeated(int keyCode) {
        handleKeyInput(keyCode, true);
    }

    public void keyReleased(int keyCode) {
        onKeyUp(keyCode);
    }

    public abstract void onGameAction(int gameAction, boolean repeat);

    public boolean onKeyEvent(int keyCode, boolean repeat) {
        return false;
    }

    public void onKeyUp(int keyCode) {
    }

    private void handleKeyInput(int keyCode, boolean repeat) {
        int gameAction = getGameAction(keyCode);
        char key = HandsetProbe.handsetProfile.mapKey(keyCode);
        // Any key counts as user activity, which also resets the idle check used by scanning.
        Application.markActivity();
        if (!this.inMenu) {
            // Mapped key 4 runs the left label, key 5 the right label or opens its menu, before
            // shortcuts and subclass handling are tried.
            if (key == 4 && this.leftLabel != null) {
                onCommand((SoftkeyCommand) this.leftLabel);
                return;
            }
            if (key == 5 && this.rightLabel != null) {
                if (this.rightLabel instanceof SoftkeyCommand) {
                    onCommand((SoftkeyCommand) this.rightLabel);
                    return;
                }
                this.inMenu = true;
                this.menuSelection = 0;
            } else {
                if (key == 2 && this.keyTwoCommand != null) {
                    onCommand(this.keyTwoCommand);
                    return;
                }
                if (key == 3 && this.keyThreeCommand != null) {
                    onCommand(this.keyThreeCommand);
                    return;
                }
                // A subclass returns true from onKeyEvent to consume the key.
                if (onKeyEvent(keyCode, repeat)) {
                    return;
                }
                // Off RIM handsets, with navigation disabled, or on repeats, game actions go
                // straight to the subclass.
                if (!HandsetProbe.isRim || !this.navigationEnabled || repeat) {
                    onGameAction(gameAction, repeat);
                    return;
                }
                if (gameAction == RIGHT) {
                    this.rightFocused = true;
                    this.leftFocused = false;
                } else if (gameAction == LEFT) {
                    this.leftFocused = true;
                    this.rightFocused = false;
                } else if (gameAction != FIRE || (!this.leftFocused && !this.rightFocused)) {
                    this.leftFocused = false;
                    this.rightFocused = false;
                    repaint();
                    onGameAction(gameAction, repeat);
                    return;
                } else {
                    if (this.leftFocused && this.leftLabel != null) {
                        onCommand((SoftkeyCommand) this.leftLabel);
                    } else if (this.rightFocused && this.rightLabel != null) {
                        if (this.rightLabel instanceof SoftkeyCommand) {
                            onCommand((SoftkeyCommand) this.rightLabel);
                        } else {
                            this.inMenu = true;
                            this.menuSelection = 0;
                        }
                    }
                    this.leftFocused = false;
                    this.rightFocused = false;
                }
            }
        } else {
            // Repeats are ignored so holding a key cannot run several menu commands.
            if (repeat) {
                return;
            }
            // Mapped keys 4, 5 and 2 close the menu without running anything.
            if (!(key == 4 || key == 5 || key == 2)) {
                if (keyCode < KEY_NUM0 || keyCode > KEY_NUM9) {
                    switch (gameAction) {
                        case UP:
                            // UP wraps from the first entry to the last, DOWN from the last to the
                            // first.
                            this.menuSelection = ((this.menuSelection > 0 ? this.menuSelection : this.menuItemCount) - 1);
                            break;
                        case DOWN:
                            this.menuSelection = this.menuSelection < this.menuItemCount - 1 ? this.menuSelection + 1 : 0;
                            break;
                        case FIRE:
                            onCommand(((CommandMenu) this.rightLabel).items[this.menuSelection]);
                            this.inMenu = false;
                            break;
                        default:
                            // Other game actions leave the menu open without repainting.
                            return;
                    }
                } else {
                    // Number keys 1-9 pick the matching menu entry.
                    SoftkeyCommand[] commandArr = ((CommandMenu) this.rightLabel).items;
                    int keyNumber = keyCode - KEY_NUM0;
                    int keyIndex = keyNumber - 1;
                    // KEY_NUM3 gives index 2; KEY_NUM0 gives -1 and numbers past the last entry
                    // are ignored.
                    if (keyIndex >= 0 && keyIndex < commandArr.length) {
                        // The menu is closed before the command runs, since the command may switch
                        // screens.
                        this.inMenu = false;
                        repaint();
                        onCommand(commandArr[keyIndex]);
                        return;
                    }
                    return;
                }
            } else {
                this.inMenu = false;
            }
        }
        // Repaints after focus moves, the menu opens, closes or changes selection.
        repaint();
    }

    public void pointerPressed(int x, int y) {
        if (Logger.debugEnabled) {
            Logger.log(new StringBuffer().append("pointerPressed(").append(x).append(",").append(y).append(")").toString());
        }
        int contentHeight = getContentHeight();
        int menuTop = (getHeight() - this.softkeyHeight) - this.menuHeight + 2 + 8; // the first row, as drawn
        if (!this.inMenu) {
            // Taps in the content area are left to subclasses; only the softkey row is handled
            // here.
            if (y <= contentHeight) {
                return;
            }
            // The left half of the softkey row runs the left label, the right half the right one.
            if (x < getWidth() / 2) {
                if (this.leftLabel != null) {
                    onCommand((SoftkeyCommand) this.leftLabel);
                }
                return;
            }
            if (this.rightLabel == null) {
                return;
            }
            if (this.rightLabel instanceof SoftkeyCommand) {
                onCommand((SoftkeyCommand) this.rightLabel);
                return;
            }
            this.inMenu = true;
            this.menuSelection = 0;
        } else if (x <= getWidth() - this.menuWidth || y >= contentHeight || y < menuTop
                || y >= menuTop + this.menuRowHeight * this.menuItemCount) {
            return;
        } else {
            // Row from the tap position, e.g. row height 20, top 100 and y 145 give row 2.
            this.menuSelection = (y - menuTop) / this.menuRowHeight;
            onCommand(((CommandMenu) this.rightLabel).items[this.menuSelection]);
            this.inMenu = false;
        }
        repaint();
    }

    public void pointerReleased(int x, int y) {
        if (Logger.debugEnabled) {
            Logger.log(new StringBuffer().append("pointerReleased(").append(x).append(",").append(y).append(")").toString());
        }
    }

    public void pointerDragged(int x, int y) {
    }

    private void relayout() {
        // Shortcuts are rebuilt from scratch; of several commands of one type, the last registered
        // wins.
        this.keyTwoCommand = null;
        this.keyThreeCommand = null;
        if (!(this.leftLabel == null || !(this.leftLabel instanceof SoftkeyCommand))) {
            registerCommand((SoftkeyCommand) this.leftLabel);
        }
        if (this.rightLabel != null) {
            if (this.rightLabel instanceof CommandMenu) {
                CommandMenu menu = (CommandMenu) this.rightLabel;
                SoftkeyCommand[] menuItems = menu.items;
                this.menuItemCount = menuItems.length;
                this.menuHeight = this.menuRowHeight * this.menuItemCount + 16;
                // A menu taller than the space above the softkeys less 4 pixels is redone once
                // with the small font.
                if (this.menuHeight > (getHeight() - this.softkeyHeight) - 4) {
                    this.menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                    this.menuRowHeight = this.menuFont.getHeight() + 6;
                    this.menuHeight = this.menuRowHeight * this.menuItemCount + 16;
                }
                int maxWidth = 0;
                for (int i = 0; i < menuItems.length; i++) {
                    SoftkeyCommand menuItem = menuItems[i];
                    // Width of the widest numbered entry plus 8 pixels of padding each side.
                    maxWidth = Math.max(maxWidth, this.menuFont.stringWidth(new StringBuffer().append(Integer.toString(i + 1)).append(". ").append(menuItem.label).toString()) + 8 + 8);
                    registerCommand(menuItem);
                }
                this.menuWidth = maxWidth;
            } else if (this.rightLabel instanceof SoftkeyCommand) {
                registerCommand((SoftkeyCommand) this.rightLabel);
            }
        }
        this.noSoftKeys = this.leftLabel == null && this.rightLabel == null;
        repaint();
    }

    private void registerCommand(SoftkeyCommand item) {
        // Type 1 binds mapped key 2 and type 2 mapped key 3; other types get no shortcut.
        if (item.type == 1) {
            this.keyTwoCommand = item;
        } else if (item.type == 2) {
            this.keyThreeCommand = item;
        }
    }

    public abstract void onCommand(SoftkeyCommand item);

    public void onTick(int i) {
    }

    public final void setNavigationEnabled(boolean enabled) {
        if (this.navigationEnabled != enabled) {
            // On a change, enabling focuses the left key and disabling clears all focus.
            this.leftFocused = enabled;
            this.rightFocused = false;
        }
        this.navigationEnabled = enabled;
        repaint();
    }

    public abstract void drawContent(Graphics g, int width, int height) throws Exception;

    /**
     * Returning null gives the flat fill in drawScreen.
     */
    public GlowZone getBackdrop(int w, int h) {
        return null;
    }
}
