/*
 * Keeps a UrlItemCore's dirty flag in step with its text on every caret update and tints the edit
 * target's background while the value differs from originalValue.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

class DirtyStateListener implements CaretListener {
    final UrlItemCore owner;

    DirtyStateListener(UrlItemCore core) {
        owner = core;
    }

    @Override
    public void caretUpdate(CaretEvent caretevent) {
        owner.dirty = !owner.originalValue.equals(owner.getStringValue());
        if (owner.editTarget != null) {
            // A null background returns the field to its default colour once the value matches the
            // original again.
            owner.editTarget.setBackground(owner.dirty ? IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG : null);
        }
    }

}
