/*
 * Shows one profile from SightingManager's sighting array as a large portrait with its summary,
 * and the neighbouring entries as smaller thumbnails on either side; left and right game actions
 * step through them. showProfile sets index, current, previous and next, and starts a background
 * fetch for a missing photo that repaints when it finishes. drawContent reads those fields to lay
 * out the header, thumbnails, portrait and wrapped summary lines.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the profiles from the current sightings one at a time, with the
 * neighbouring ones either side.
 */
public final class ViewProfileScreen extends GuiScreen {

  private static final SoftkeyCommand backCommand = new SoftkeyCommand("Back", 1);

  private HoobertBanner header;

  private Image arrowLeft;
  private Image arrowRight;

  /** The sightings, and where in them we are. */
  private Sighting[] profiles;
  private int index;

  private HooProfile current;
  private HooProfile previous;
  private HooProfile next;

  private Font font;

  public ViewProfileScreen(HooProfile profile) {
    try {
      this.header = new HoobertBanner();

      this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

      this.arrowLeft = BackgroundRenderer.loadImage("chrome/flow_left");
      this.arrowRight = BackgroundRenderer.loadImage("chrome/flow_right");

      super.setLeftLabel(backCommand);

      // Look for where we were invoked from.
      profiles = SightingManager.getSightingArray();
      // Matches by handle; the first matching sighting becomes current.
      for (int k = 0; k < profiles.length; k++) {
        if (profiles[k].info.handle.equals(profile.handle)) {
          showProfile(k);
          break;
        }
      }

    } catch (Exception e) {
      Application.showFatalError("ViewProfile.<init>()", e);
    }
  }

  private void showProfile(int k) {
    index = k;

    current = profiles[index].info;
    // At either end of the array a neighbour is null, so no thumbnail or arrow is drawn on that
    // side.
    previous = k > 0 ? profiles[index-1].info : null;
    next = k < profiles.length-1 ? profiles[index+1].info : null;

    // If we haven't got the image then fetch it in the background.
    if (current.photo == null && current.photoPath != null
        && current.photoPath.length() > 0) {

      // The final local makes the thread store the photo on the profile it started for, even if
      // the user steps elsewhere before the fetch ends.
      final HooProfile profile = current;
      ThreadRunner.startThread(new Runnable() {

        public final void run() {
          try {
            profile.photo = ImageFetcher.fetchImage(profile.photoPath);
            ViewProfileScreen.this.repaint();
          } catch (Exception e) {
            if (Logger.debugEnabled)
              Logger.logException("ViewProfile", "FetchHooPhotoTask", e);
          }
        }
      }, "FetchImageTask");
    }
  }

  public final void drawContent(Graphics g, int w, int h) throws Exception {

    // Draw the banner
    int imageY = drawHeader(g, w, h) + 6;

    // Leave some space at the bottom for the label
    int label = font.getHeight();
    // Space left for the portrait after the header, its 6-pixel gap, and the label line plus 12
    // pixels.
    int limit = h-imageY-(12+label);

    // The portrait is capped at 96 and the neighbours are two thirds of it, all sharing one
    // vertical centre. For example, with h=200, a 40-pixel header and a 12-pixel font: imageY 46,
    // limit 130, size 96, neighbour 64, centre 94.
    final int size = Math.min(96, limit);
    int neighbour = (size*2)/3;
    int thumbnail = imageY + (size/2);

    Image image;
    if (previous != null) {
      image = ImageUtil.scaleImage(previous.getPhoto(), neighbour, true);
      drawPhoto(g, image, 10, thumbnail);
      g.drawImage(arrowLeft, 2, thumbnail, Graphics.VCENTER | Graphics.LEFT);
    }
    if (next != null) {
      image = ImageUtil.scaleImage(next.getPhoto(), neighbour, true);
      // w-width-10 places the right thumbnail 10 pixels in from the right edge, mirroring the left
      // one at x=10.
      drawPhoto(g, image, w-image.getWidth()-8-2, thumbnail);
      g.drawImage(arrowRight, w-2, thumbnail, Graphics.VCENTER | Graphics.RIGHT);
    }
    // Centre portrait.
    int portrait = w/2 - size/2;
    image = ImageUtil.scaleImage(current.getPhoto(), size, false);
    drawPhoto(g, image, portrait, thumbnail);

    // Summary lines below the portraits
    int lineY = imageY + (size + 6);
    // The summary starts 6 pixels below the portrait's bottom, with one extra pixel between lines.
    String[] lines = TextUtils.wrapLines(current.getSummary(), font, w);
    int lineHeight = font.getHeight() + 1;

    g.setFont(font);
    g.setColor(0x000000);
    for (int k = 0; k < lines.length; k++) {
      g.drawString(lines[k], w/2, lineY, Graphics.TOP | Graphics.HCENTER);
      lineY += lineHeight;
    }
  }

  private static void drawPhoto(Graphics g, Image image, int x, int y) {
    int width = image.getWidth();
    int height = image.getHeight();

    // Draw a surround around the image
    y -= height/2;
    g.setColor(0xffffff);
    g.fillRect(x, y, width, height);
    g.setColor(0x000000);
    g.drawRect(x-1, y-1, width+1, height+1);
    g.drawRect(x-2, y-2, width+2+1, height+2+1);

    g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
  }

  public final void onCommand(SoftkeyCommand cmd) {
    try {
      if (cmd == backCommand) {
        // Go back
        Application.hideModal(-1);
      }
    } catch (Exception e) {
      Application.showFatalError("WelcomeScreen.commandAction()", e);
    }
  }

  /**
   * Only LEFT and RIGHT change the profile and repaint; other actions return without repainting,
   * and the ends of the array stop movement.
   */
  public final void onGameAction(int action, boolean pressed) {
    switch (action) {
    case Canvas.LEFT:
      if (index > 0) {
        showProfile(index-1);
      }
      break;
    case Canvas.RIGHT:
      if (index < profiles.length-1) {
        showProfile(index+1);
      }
      break;
    default:
      return;
    }
    repaint();
  }

  private int drawHeader(Graphics g, int w, int h) {
    // The banner shows the display name and the sighting's nickname; its returned height positions
    // everything below.
    return header.drawBanner(g, w, current.getDisplayName(), current.sighting.nickname);
  }

  public final GlowZone getBackdrop(int w, int h) {
    return header.getGlowZone();
  }
}
