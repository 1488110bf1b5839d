/*
 * Keeps the owner toolbar's selection button enabled exactly while the firing selection model has
 * at least one selected entry.
 */
package acme;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionEnabledListener implements ListSelectionListener {

    final RevisionsPanel owner;

    SelectionEnabledListener(RevisionsPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent evt) {
        // The event source is cast, so this listener must be registered on a ListSelectionModel.
        ListSelectionModel mdl = (ListSelectionModel) evt.getSource();
        if (!mdl.isSelectionEmpty()) {
            owner.toolbar.getSelectionButton().setEnabled(true);
        } else {
            owner.toolbar.getSelectionButton().setEnabled(false);
        }
    }
}
