package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

class FieldEditListener implements CaretListener {

    final TextFieldElement owner;

    /**
     * Simple constructor.
     *
     * @param a_owner the owner
     */
    FieldEditListener(TextFieldElement a_owner) {
        owner = a_owner;
    }

    @Override
    public void caretUpdate(CaretEvent e) {
        // the edit mode is based on the saved value, NOT the visible edited one
        owner.required = !(owner.text.equals(owner.getStringValue()));

        // display the right label to notify the user that some edition has been done
        if (owner.label != null) {
            // A null background clears the highlight once the values match.
            owner.label.setBackground(((owner.required) ? IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG : null));
        }
    }

}
