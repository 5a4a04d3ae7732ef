/*
 * A soft-key command with a label and a type; getText returns the label, and the one-argument
 * constructor sets type 0.
 */
package unnamed;

public final class SoftkeyCommand implements LabelSource {

  /* Label */
  public String label;

  /* Command type */
  public int type;

  public SoftkeyCommand(String label) {
    this.label = label;
    this.type = 0;
  }

  public SoftkeyCommand(String label, int type) {
    this.label = label;
    this.type = type;
  }

  public final String getText() {
    return this.label;
  }
}
