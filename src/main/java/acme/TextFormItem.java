/*
 * Form field that shows a short status code as its executability label in a text field that starts
 * read-only.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class TextFormItem extends FormField implements IConstantsStyle {



    // ===================================================================================================
    // Members

    private final JTextField textField;


    // ===================================================================================================
    // Constructor

    public TextFormItem(String value) {
        super.text = value;
        // The raw code stays in text while the field shows the label from TestStatusUtils. value
        // must parse as a short, or the constructor throws NumberFormatException.
        this.textField = new JTextField(TestStatusUtils.getExecutabilityLabel(Short.parseShort(value)));
        this.textField.setFont(AppSettings.normalPlainFont);
        this.textField.setMargin(new Insets(2,2,2,2));
        this.textField.setColumns(40);
        this.textField.setOpaque(true);
        // Caret position 0 keeps the start of a long label in view.
        this.textField.setCaretPosition(0);

        // Every new instance starts disabled and uneditable; only a later setEnabled2(true) lets
        // the user type.
        setEnabled2(false);
    }


    // ===================================================================================================
    // Methods

    @Override
    public JComponent getComponent() {
        return textField;
    }

    @Override
    public String getStringValue() {
        // Returns the displayed label, not the numeric code kept in text.
        return textField.getText();
    }

    // change the edit state:
    // =====================
    @Override
    void setEnabled2(boolean enabled) {
        super.enabled = enabled;
        textField.setEnabled(enabled);
        textField.setEditable(enabled);

        if (!enabled) {
            textField.setForeground(COLOR_USER_INPUT_READONLY_FG);
            textField.setBackground(COLOR_FORM_READONLY_BG);
        } else {
            textField.setForeground(COLOR_USER_INPUT_READWRITE_FG);
            textField.setBackground(COLOR_FORM_READWRITE_BG);
        }
    }
}
