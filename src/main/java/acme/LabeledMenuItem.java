package acme;

import javax.swing.JMenuItem;

/** Menu item that is aware of its real symbolic name */
public class LabeledMenuItem extends JMenuItem
{
  private final String value;

  public LabeledMenuItem(String labelString, String valueString)
  {
    // initialize with default menu item
    super(labelString);
    this.value = valueString;
  }

  public String getValue()
  {
    return this.value;
  }

  @Override
  public String toString()
  {
    // Returns the value, not the label, so lists and combos that call toString show the value.
    return this.value;
  }
}
