package acme;

import java.util.Vector;

class NamedItems {
  String name, value;
  /**
   * rows (the example table lines) is given a new Vector both here and in the constructor.
   */
  Vector tags, rows = new Vector();

  public NamedItems(String name, String value, Vector items) {
    this.name = name;
    this.value = value;
    this.tags = items;
    rows = new Vector();
  }
}
