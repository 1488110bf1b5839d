/*
 * Enables the owning panel's remove button when the list selection it listens to becomes
 * non-empty.
 */
package acme;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionListener implements ListSelectionListener
{
    final MemoryProcessPanel owner;

    SelectionListener(MemoryProcessPanel panel)
    {
        super();
        owner = panel;
    }

    @Override
    public void valueChanged(ListSelectionEvent event)
    {
        ListSelectionModel selectionModel = (ListSelectionModel) event.getSource();
        // This only ever enables the button; emptying the selection leaves it as it was. The null
        // checks skip the call while the filter panel or its remove button is not built.
        if (!selectionModel.isSelectionEmpty() && owner.filterPanel != null && owner.filterPanel.getRemoveButton() != null)
        {
            owner.filterPanel.getRemoveButton().setEnabled(true);
        }

    }
}
