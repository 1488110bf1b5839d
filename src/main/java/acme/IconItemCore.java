/*
 * Presents a numeric result as a ResultIconLabel form field: the label is the Swing component, the
 * parsed number is returned as text, and enabling sets both the inherited flag and the label.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xstudio.gui.ResultIconLabel;

import javax.swing.JComponent;

public class IconItemCore extends FormField implements IConstantsStyle {
    private final short value;
    private final ResultIconLabel widget;

    public IconItemCore(String value, boolean readOnly) {
        // A string that isn't a valid short throws NumberFormatException here, so no field is
        // built.
        this.value   = Short.parseShort(value);
        this.widget  = new ResultIconLabel(this.value);

        if(readOnly)
            this.widget.setBackground(COLOR_FORM_READONLY_BG);
    }

    @Override
    public JComponent getComponent() {
        return  this.widget;
    }

    @Override
    public String getStringValue() {
        return this.value +"";
    }

    @Override
    public void setEnabled2(boolean enabled) {
        this.enabled = enabled;
        this.widget.setEnabled(enabled);
    }
}
