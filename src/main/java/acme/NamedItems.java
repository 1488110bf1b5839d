package acme;

import java.util.Vector;

class NamedItems {
  String name, value;
  /**
   * extras is given a new Vector both here and in the constructor.
   */
  Vector items, extras = new Vector();

  public NamedItems(String name, String value, Vector items) {
    this.name = name;
    this.value = value;
    this.items = items;
    extras = new Vector();
  }
}
