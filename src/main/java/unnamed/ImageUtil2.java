package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageUtil2 {

  // Draws 'img' in repeating tiles across the given area,
  // clipping at the borders
  public static void tileImage(Graphics g, Image img, int x, int y, int w, int h) {
    int iw = img.getWidth();
    int ih = img.getHeight();

    ClipState cs = saveClip(g);
    g.clipRect(x, y, w, h);

    for (int j = y; j < y+h; j += ih) {
      for (int k = x; k < x+w; k += iw) {
        g.drawImage(img, k, j, Graphics.TOP | Graphics.LEFT);
      }
    }

    restoreClip(g, cs);
  }

  private static void tileRegion(Graphics g, Image src, int sx, int sy, int sw, int sh, int dx, int dy, int dw, int dh) {
    ClipState cs = saveClip(g);
    g.clipRect(dx, dy, dw, dh);

    for (int j = dy; j < dy+dh; j += sh) {
      for (int k = dx; k < dx+dw; k += sw) {
        g.drawRegion(src, sx, sy, sw, sh, Sprite.TRANS_NONE,  k, j, Graphics.TOP | Graphics.LEFT);
      }
    }

    restoreClip(g, cs);
  }

  public static void drawNinePatch(Graphics g, String imgName, int x, int y, int w, int h) throws Exception {
    // Load the source image that contains the tile
    Image tile = BackgroundRenderer.loadImage(imgName);

    // Determine how big a region of the source image to use
    int side = tile.getWidth() / 3;

    // Top-left
    g.drawRegion(tile, 0, 0, side, side, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    // Top-edge
    tileRegion(g, tile, 1*side, 0, side, side, x+side, y, w-2*side, side);
    // Top-right
    g.drawRegion(tile, 2*side, 0, side, side, Sprite.TRANS_NONE, x+w-side, y, Graphics.TOP | Graphics.LEFT);
    // Left-edge
    tileRegion(g, tile, 0, side*1, side, side, x, y+side, side, h-2*side);
    // Middle
    tileRegion(g, tile, 1*side, 1*side, side, side, x+side, y+side, w-2*side, h-2*side);
    // Right-edge
    tileRegion(g, tile, 2*side, 1*side, side, side, x+w-side, y+side, side, h-2*side);
    // Bottom-left
    g.drawRegion(tile, 0, 2*side, side, side, Sprite.TRANS_NONE, x, y+h-side, Graphics.TOP | Graphics.LEFT);
    // Bottom-edge
    tileRegion(g, tile, 1*side, 2*side, side, side, x+side, y+h-side, w-2*side, side);
    // Bottom-right
    g.drawRegion(tile, 2*side, 2*side, side, side, Sprite.TRANS_NONE, x+w-side, y+h-side, Graphics.TOP | Graphics.LEFT);
  }

  public static ClipState saveClip(Graphics g) {
    ClipState result = new ClipState();
    result.x = g.getClipX();
    result.y = g.getClipY();
    result.width = g.getClipWidth();
    result.height = g.getClipHeight();
    return result;
  }

  public static void restoreClip(Graphics g, ClipState cs) {
    g.setClip(cs.x, cs.y, cs.width, cs.height);
  }
}
