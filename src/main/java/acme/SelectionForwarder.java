/*
 * Passes every list selection change to the owner's syncSelectionFromList, without inspecting the
 * event itself.
 */
package acme;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionForwarder implements ListSelectionListener {

    final TreeSelectionSyncModel owner;


    SelectionForwarder(final TreeSelectionSyncModel owner) {
        super();
        this.owner = owner;
    }


    public void valueChanged(final ListSelectionEvent e) {
        owner.syncSelectionFromList();
    }
}
