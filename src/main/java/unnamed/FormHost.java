package unnamed;

/**
 * What a panel can ask of the screen hosting it.
 */
public interface FormHost {

  /** Width of the host, in pixels. */
  int getScreenWidth();

  /** Height the host gives to panel contents, in pixels. */
  int getContentHeight();

  /** Ask for another paint. */
  void repaint();

  /** Enable or disable the host's busy indicator. */
  void setBusy(boolean busy);

  /** Enable or disable the host's own navigation handling. */
  void setNavigationEnabled(boolean enabled);
}
