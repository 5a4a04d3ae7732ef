package unnamed;

public final class Command2 implements LabelSource {

  /* Label */
  public String label;

  /* Command type */
  public int type;

  public Command2(String label) {
    this.label = label;
    this.type = 0;
  }

  public Command2(String label, int type) {
    this.label = label;
    this.type = type;
  }

  public final String getText() {
    return this.label;
  }
}
