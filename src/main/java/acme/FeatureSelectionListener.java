package acme;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Enables the remove button of a graph feature panel's toolbar while a row of its oid list is
 * selected (the panel has no toolbar when it is read-only).
 */
class FeatureSelectionListener implements ListSelectionListener {
    final GraphFeaturePanel owner;

    FeatureSelectionListener(GraphFeaturePanel owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // The source must be the selection model itself. A JList re-fires selection events with
        // the list as source, which would fail this cast.
        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        if (owner.toolbar != null && owner.toolbar.getRemoveButton() != null) {
            owner.toolbar.getRemoveButton().setEnabled(!lsm.isSelectionEmpty());
        }
    }
}
