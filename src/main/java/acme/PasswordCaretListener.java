/*
 * On every caret move in the password field, flags the panel as required whenever the typed
 * password differs from its stored text, and tints the label, if any, with the being-edited color
 * while it differs.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

class PasswordCaretListener
implements CaretListener {
    final PasswordPanel passwordPanel;

    PasswordCaretListener(PasswordPanel passwordPanel) {
        this.passwordPanel = passwordPanel;
    }

    public void caretUpdate(CaretEvent caretEvent) {
        this.passwordPanel.required = !this.passwordPanel.text.equals(new String(this.passwordPanel.passwordField.getPassword()));
        if (this.passwordPanel.label != null) {
            this.passwordPanel.label.setBackground(this.passwordPanel.required ? IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG : null);
        }
    }
}
