package acme;

/**
 * One row of the system properties table: a property key and its value. Rows sort by key, so the
 * table lists the properties alphabetically.
 */
public class PropertyEntry implements Comparable {

  private final String key;
  private final String value;

  public PropertyEntry(String key, String value) {
    this.key = key;
    this.value = value;
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  /**
   * Compares keys only, case-sensitively, so uppercase keys sort first; a non-PropertyEntry
   * argument throws ClassCastException.
   */
  public int compareTo(Object o) {
    return key.compareTo(((PropertyEntry)o).getKey());
  }
}
