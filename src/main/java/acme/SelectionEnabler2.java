/*
 * Enables the owner's toolbar action button when a list selection becomes non-empty. It never
 * disables the button, so clearing the selection leaves it in whatever state it had.
 */
package acme;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionEnabler2 implements ListSelectionListener {
    final HardDiskListPanel owner;
    
    SelectionEnabler2(HardDiskListPanel ownert) {
        owner = ownert;
    }
    
    @Override
    public void valueChanged(ListSelectionEvent e) {
        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        if(!lsm.isSelectionEmpty() ) {
            // Either the toolbar or its action button may be null, and in that case the event is
            // ignored.
            if(owner.toolbar != null) {
                if(owner.toolbar.getActionButton() != null){
                    owner.toolbar.getActionButton().setEnabled(true);
                }
            }
        }
    }
}
