package acme;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * Synchronizes the tree selection with the list selection of the owning table.
 */
class TreeSelectionSyncModel extends DefaultTreeSelectionModel {

	/** true while a selection is being synchronized */
	protected boolean syncing;
	
	/** the owner of the model */
	final FactTable owner;
	
    /**
     * Constructs a TreeSelectionSyncModel object.
     *
     * @param owner the {@link FactTable} object
     */
    public TreeSelectionSyncModel(FactTable owner) {
		// listSelectionModel is created by the superclass, so the listener can only be attached
		// after this call.
		super();
		this.owner = owner;
		getListSelectionModel().addListSelectionListener(createSelectionListener());
	}

	ListSelectionModel getListSelectionModel() {
        return listSelectionModel;
    }

	@Override
	public void resetRowSelection() {
        // The flag stops re-entry: resetting rows fires list selection events, which would
        // otherwise call syncSelectionFromList and loop back here.
        if(! syncing) {
            syncing = true;
            try {
                super.resetRowSelection();
            } finally {
                syncing = false;
            }
        }
    }

    protected ListSelectionListener createSelectionListener() {
        return new SelectionForwarder(this);
    }

    /**
     * Rebuilds the tree selection from the rows selected in the list selection model.
     */
    protected void syncSelectionFromList() {
        if(! syncing) {
            syncing = true;
            try {
                int minIndex = listSelectionModel.getMinSelectionIndex();
                int maxIndex = listSelectionModel.getMaxSelectionIndex();

                // The tree selection is rebuilt from scratch, so rows removed from the list
                // selection are dropped too.
                clearSelection();
                // -1 means the list selection is empty, which leaves the tree selection cleared.
                if(minIndex != -1 && maxIndex != -1) {
                    for(int counter = minIndex; counter <= maxIndex; counter++) {
                        if(listSelectionModel.isSelectedIndex(counter)) {
                            TreePath selPath = owner.tree.getPathForRow
                                                   (counter);

                            // Rows without a tree path, such as ones past the visible tree, are
                            // skipped.
                            if(selPath != null) {
                                addSelectionPath(selPath);
                            }
                        }
                    }
                }
            } finally {
                syncing = false;
            }
        }
    }
}
