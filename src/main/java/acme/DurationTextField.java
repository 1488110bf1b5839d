/*
 * Wraps a JTextField that shows a duration: numeric input is read as milliseconds and shown as a
 * duration string, and anything else is shown unchanged.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CCalendarUtils;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class DurationTextField extends FormField implements IConstantsStyle {

    //members
    private final JTextField textField;


    /**
     * constructor.
     *
     * @param text a text
     */
    public DurationTextField(final String text,final boolean readOnly) {
        this.text = text;
        try {
        	// Non-numeric text, or null, throws NumberFormatException and keeps the original text;
        	// for example "60000" is reformatted, while "abc" stays as is.
        	this.text = CCalendarUtils.millisTimeToDurationString( Long.parseLong(text) );
        }
        catch (final NumberFormatException ex) {}
        textField = new JTextField(this.text);
        textField.setFont(AppContext.normalPlainFont);
        textField.setForeground(COLOR_USER_INPUT_READWRITE_FG);
        textField.setPreferredSize(new CDimension(AppSettings.scaleX, 100, 20));
        if (!readOnly) {
            // Only editable fields get the caret listener.
            textField.addCaretListener(new CaretUpdateListener(this));
        }
        setEnabled2(!readOnly);
    }


    public JComponent getComponent() {
        return textField;
    }


    /**
     * Returns the displayed text, so a converted value comes back as the duration string, not as
     * milliseconds.
     */
    public String getStringValue() {
        return textField.getText();
    }


    void setEnabled2(final boolean value) {
        enabled = value;
        textField.setEnabled(value);
    }
}
