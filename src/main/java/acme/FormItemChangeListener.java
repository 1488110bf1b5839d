/*
 * Marks a slider editor as being edited whenever its value differs from its stored text, and tints
 * its label with the editing colour, or clears the tint when the value matches again.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class FormItemChangeListener implements ChangeListener {
    final SliderParameterEditor owner;
    FormItemChangeListener(SliderParameterEditor owner) {
        this.owner=owner;
    }
    @Override
    public void stateChanged (ChangeEvent e) {
        // text is the receiver of equals, so it must not be null here.
        owner.required=(!owner.text.equals (owner.getStringValue()));
        if (owner.label!=null) {
            owner.label.setBackground (owner.required?
                                        IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG:
                                        null);
        }
    }
 }
