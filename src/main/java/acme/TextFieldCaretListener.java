/*
 * On each caret move, marks a form field as edited when its current value differs from its stored
 * text, and highlights the field's label while they differ.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

class TextFieldCaretListener implements CaretListener {
    final FormField owner;

    TextFieldCaretListener(FormField owner) {
        this.owner = owner;
    }

    @Override
    public void caretUpdate(CaretEvent e) {
        owner.required = !owner.text.equals(owner.getStringValue());
        
        // set label background
        if (owner.label != null) {
            owner.label.setBackground(owner.required ? IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG : null);
        }
    }
}
