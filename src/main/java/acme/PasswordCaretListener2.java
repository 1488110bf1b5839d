/*
 * Marks the owning PasswordPanel as required while its text differs from the confirmation field.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

class PasswordCaretListener2 implements CaretListener {
        final PasswordPanel owner;

        PasswordCaretListener2(PasswordPanel pp) {
            this.owner = pp;
        }

        @Override
        public void caretUpdate(CaretEvent ce) {
            // Rechecked on every caret move. A mismatch tints the label, and a match clears the
            // tint with a null background.
            owner.required = (!owner.text.equals(new String(owner.confirmField.getPassword())));
            if (owner.label != null) {
                owner.label.setBackground(owner.required ? IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG : null);
            }
        }
}
