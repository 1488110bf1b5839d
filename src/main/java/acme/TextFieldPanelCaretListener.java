package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * caret listener on the text field of a panel, highlights the label when the text is modified
 */

class TextFieldPanelCaretListener implements CaretListener {
    final FormField owner;

    TextFieldPanelCaretListener(FormField tfp) {
        owner = tfp;
    }

    // caret moved: flag the field if its value differs from the original one and update the label color
    @Override
    public void caretUpdate(CaretEvent cre) {
        String currentString = owner.getStringValue();
        // The flag is recomputed on every caret move, so typing the original text back clears it.
        owner.required = !owner.text.equals(currentString);
        if (owner.label != null) {
            // A null background returns the label to its default look.
            owner.label.setBackground(owner.required ? IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG : null);
        }
    }
}
