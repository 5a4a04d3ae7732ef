package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A block of UI that lives inside a screen and reaches its host through
 * {@link FormHost}.
 */
public abstract class Panel {

  //-----------------------------------------------------------------------
  // Layout metrics
  //-----------------------------------------------------------------------

  /** Spacing used in layout. */
  public int gap;

  /** Fonts every panel measures itself with. */
  public Font boldFont;
  public int boldHeight;
  public Font plainFont;
  public int plainHeight;

  //-----------------------------------------------------------------------
  // State supplied through the host
  //-----------------------------------------------------------------------

  public FormHost host;

  /** Top of this panel's content area on screen, set at paint time. */
  public int y;

  private Listener eventSink = null;

  //-----------------------------------------------------------------------
  // Construction
  //-----------------------------------------------------------------------

  public Panel() {
    this.gap = HandsetProbe.hasMotorolaExtensions ? 2 : 4;

    this.boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    this.boldHeight = boldFont.getHeight();
    this.plainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    this.plainHeight = plainFont.getHeight();
  }

  //-----------------------------------------------------------------------
  // Contract with the host
  //-----------------------------------------------------------------------

  /** Called with the host the panel will live on. */
  public final void attachHost(FormHost host) {
    this.host = host;

    onAttach();
  }

  public void onAttach() {
  }

  public final int getHostWidth() {
    return host.getScreenWidth();
  }

  public final int getHostHeight() {
    return host.getContentHeight();
  }

  //-----------------------------------------------------------------------
  // Input
  //-----------------------------------------------------------------------

  /** Handle a game action. */
  public abstract void handleKey(int action, boolean repeat);

  //-----------------------------------------------------------------------
  // Layout
  //-----------------------------------------------------------------------

  /** Called on every tick of the host's timer. */
  public void onTick(int tick) {
  }

  /** Height of the panel's content. */
  public abstract int getContentHeight();

  //-----------------------------------------------------------------------
  // Painting
  //-----------------------------------------------------------------------

  /** Paint at the given vertical offset; the horizontal origin is always 0. */
  public final void paintAt(Graphics g, int offset, int width, boolean focused) {
    this.y = offset;

    paintContent(g, 0, offset, width, focused);
  }

  /** Paint yourself.  {@link #y} has just been set to {offset}. */
  public abstract void paintContent(Graphics g, int x, int offset, int width, boolean focused);

  /** Ask the host to paint again. */
  public final void requestRepaint() {
    host.repaint();
  }

  /** Show or hide the host's busy indicator. */
  public final void setHostBusy(boolean busy) {
    host.setBusy(busy);
  }

  /** Whether the panel takes the given key code.  Default: never. */
  public boolean consumeKey(int keyCode, boolean repeat) {
    return false;
  }

  //-----------------------------------------------------------------------
  // Events and lifecycle
  //-----------------------------------------------------------------------

  /** Raise an event to the private event sink, if any. */
  public final void fireEvent(Object source) {
    if (eventSink != null) {
      eventSink.onEvent();
    }
  }

  public Listener listener = null;

  /** Notify the listener, if any. */
  public void notifyListener() {
    if (listener != null) {
      listener.onEvent();
    }
  }

  /** The key held down has been released. */
  public void onKeyUp() {
  }

  /** The panel has become the selected one. */
  public void onFocus() {
  }
}
