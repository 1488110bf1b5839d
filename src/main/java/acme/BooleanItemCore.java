package acme;

import javax.swing.JComponent;

/**
 * Base of the boolean (check box) form items: besides the form field it keeps the value the item
 * started with, whether the user changed it since, and the component to highlight while it is
 * changed (none when null). ModifiedStateListener updates the last two on each change.
 */
public abstract class BooleanItemCore extends FormField
{
    /** the value ("1" or "0") the item was built with. */
    public String originalValue = "";
    /** whether the current value differs from originalValue. */
    public boolean modified = false;
    /** the component painted as being edited while the value differs (none when null). */
    public JComponent highlight;
}
