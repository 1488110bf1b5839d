/*
 * Recomputes which of the owner's list buttons and menu items are enabled each time the table
 * selection changes. It walks the selected rows and reads column 6 as a lock label and column 7 as
 * a build name, which it compares with AppContext.currentBuildName. From these it sets four flags
 * and then chooses one of five cases: all locked in the current build, all locked in other builds,
 * all locked across both, none locked, or mixed. An empty selection changes nothing, so the
 * buttons keep their previous state.
 */
package acme;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ButtonStateListener implements ListSelectionListener
{
	/**
	 * Panel that supplies both the tree table read for lock data and the directList whose buttons
	 * are toggled.
	 */
	final AttachmentsPanel owner;

	ButtonStateListener(AttachmentsPanel owner)
	{
		this.owner = owner;
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// The event source is cast to ListSelectionModel, so this listener must be registered on
		// the selection model itself; any other source throws ClassCastException.
		ListSelectionModel lsm = (ListSelectionModel)e.getSource();

		// Find out which indexes are selected.
		if (!lsm.isSelectionEmpty())
		{
			// Because the selection is non-empty, minIndex equals maxIndex exactly when one row is
			// selected.
			int minIndex = lsm.getMinSelectionIndex();
			int maxIndex = lsm.getMaxSelectionIndex();
			// noItemLocked and allItemsLocked start true and each selected row clears one of them,
			// so with a non-empty selection both can never stay true.
			boolean noItemLocked   = true;
			boolean allItemsLocked = true;
			// lockedInSelectedBuild stays true only if no locked row has a build other than the
			// current one. lockedInAnotherBuild stays true only if no locked row is in the current
			// build. Both stay true when nothing is locked.
			boolean lockedInSelectedBuild   = true;
			boolean lockedInAnotherBuild = true;

			// The range min..max can hold unselected rows when the selection is not contiguous, so
			// each index is checked with isSelectedIndex.
			for (int i = minIndex; i <= maxIndex; i++)
			{
				if (lsm.isSelectedIndex(i))
				{
					// is officially selected...
					// check whether the selected item is locked
					com.zenrano.xstudio.gui.LockedGridLabel lockedField = (com.zenrano.xstudio.gui.LockedGridLabel) this.owner.mainTree.getTreeTable().getTableModel().getValueAt(i, 6);

					// The selection index is passed straight to the table model as a row, so the
					// view rows and the model rows must line up.
					if (lockedField.isLocked())
					{
						noItemLocked = false;

						if (!((String) this.owner.mainTree.getTreeTable().getTableModel().getValueAt(i, 7)).equals(AppContext
								                                                                    .currentBuildName))
						{
							// Example: two locked rows, one in the current build and one in
							// another, clear both build flags. The all-locked case then falls to
							// its last branch and disables everything but Cancel and Edit.
							lockedInSelectedBuild = false;
						}
						else
						{
							lockedInAnotherBuild = false;
						}
					}
					else
					{
						allItemsLocked = false;
					}
				}
			}

			// check CANCEL
			if (this.owner.directList.getCancelButton() != null)
			{
				// Cancel is enabled for any non-empty selection. Its menu item is assumed to exist
				// whenever the button does.
				this.owner.directList.getCancelButton().setEnabled(true);
				this.owner.directList.getCancelMenuItem().setEnabled(true);
			}

			// check EDIT
			if (this.owner.directList.getEditButton() != null)
			{
				// Edit is enabled only for a single selected row.
				if (minIndex == maxIndex)
				{
					this.owner.directList.getEditButton().setEnabled(true);
				}
				else
				{
					this.owner.directList.getEditButton().setEnabled(false);
				}
			}

			// Only the all-locked case disables Lock, since every selected row is already locked.
			if (allItemsLocked)
			{
				//
				// check LOCK
				//
				if (this.owner.directList.getLockButton() != null)
				{
					this.owner.directList.getLockButton().setEnabled(false);
					this.owner.directList.getLockMenuItem().setEnabled(false);
				}

				// All rows are locked in the current build. New and Duplicate are disabled, and
				// Import, Apply and Remove are enabled. New and Duplicate are called without a
				// null check, so they must always exist.
				if (lockedInSelectedBuild)
				{
					//
					// check NEW
					//
					this.owner.directList.getNewButton()
					                     .setEnabled(false);
					this.owner.directList.getNewMenuItem()
					                     .setEnabled(false);

					//
					// check DUPLICATE
					//
					this.owner.directList.getDuplicateButton()
					                     .setEnabled(false);
					this.owner.directList.getDuplicateMenuItem()
					                     .setEnabled(false);

					//
					// check IMPORT
					//
					if (this.owner.directList.getImportButton() != null)
					{
						this.owner.directList.getImportButton().setEnabled(true);
						this.owner.directList.getImportMenuItem().setEnabled(true);
					}

					//
					// check APPLY
					//
					if (this.owner.directList.getApplyButton() != null)
					{
						this.owner.directList.getApplyButton().setEnabled(true);
						this.owner.directList.getApplyMenuItem().setEnabled(true);
					}

					//
					// check REMOVE
					//                                 
					if (this.owner.directList.getRemoveButton() != null)
					{
						this.owner.directList.getRemoveButton().setEnabled(true);
						this.owner.directList.getRemoveMenuItem().setEnabled(true);
					}
				}
				else if (lockedInAnotherBuild)
				{
					//
					// check NEW
					//
					this.owner.directList.getNewButton()
					                     .setEnabled(true);
					this.owner.directList.getNewMenuItem()
					                     .setEnabled(true);

					//
					// check DUPLICATE
					//
					this.owner.directList.getDuplicateButton()
					                     .setEnabled(true);
					this.owner.directList.getDuplicateMenuItem()
					                     .setEnabled(true);

					//
					// check IMPORT
					//
					if (this.owner.directList.getImportButton() != null)
					{
						this.owner.directList.getImportButton().setEnabled(false);
						this.owner.directList.getImportMenuItem().setEnabled(false);
					}

					//
					// check APPLY
					//
					if (this.owner.directList.getApplyButton() != null)
					{
						this.owner.directList.getApplyButton().setEnabled(false);
						this.owner.directList.getApplyMenuItem().setEnabled(false);
					}

					//
					// check REMOVE
					//                                 
					if (this.owner.directList.getRemoveButton() != null)
					{
						this.owner.directList.getRemoveButton().setEnabled(false);
						this.owner.directList.getRemoveMenuItem().setEnabled(false);
					}
				}
				else
				{
					//
					// check NEW
					//
					this.owner.directList.getNewButton()
					                     .setEnabled(false);
					this.owner.directList.getNewMenuItem()
					                     .setEnabled(false);

					//
					// check DUPLICATE
					//
					this.owner.directList.getDuplicateButton()
					                     .setEnabled(false);
					this.owner.directList.getDuplicateMenuItem()
					                     .setEnabled(false);

					//
					// check IMPORT
					//
					if (this.owner.directList.getImportButton() != null)
					{
						this.owner.directList.getImportButton().setEnabled(false);
						this.owner.directList.getImportMenuItem().setEnabled(false);
					}

					//
					// check APPLY
					//
					if (this.owner.directList.getApplyButton() != null)
					{
						this.owner.directList.getApplyButton().setEnabled(false);
						this.owner.directList.getApplyMenuItem().setEnabled(false);
					}

					//
					// check REMOVE
					//                                 
					if (this.owner.directList.getRemoveButton() != null)
					{
						this.owner.directList.getRemoveButton().setEnabled(false);
						this.owner.directList.getRemoveMenuItem().setEnabled(false);
					}
				}
			}
			else if (noItemLocked)
			{
				// no selected item is locked

				//
				// check NEW
				//
				this.owner.directList.getNewButton()
				                     .setEnabled(true);
				this.owner.directList.getNewMenuItem()
				                     .setEnabled(true);

				//
				// check DUPLICATE
				//
				this.owner.directList.getDuplicateButton()
				                     .setEnabled(true);
				this.owner.directList.getDuplicateMenuItem()
				                     .setEnabled(true);

				//
				// check LOCK
				//
				if (this.owner.directList.getLockButton() != null)
				{
					this.owner.directList.getLockButton().setEnabled(true);
					this.owner.directList.getLockMenuItem().setEnabled(true);
				}

				//
				// check IMPORT
				//
				if (this.owner.directList.getImportButton() != null)
				{
					this.owner.directList.getImportButton().setEnabled(true);
					this.owner.directList.getImportMenuItem().setEnabled(true);
				}

				//
				// check APPLY
				//
				if (this.owner.directList.getApplyButton() != null)
				{
					this.owner.directList.getApplyButton().setEnabled(false);
					this.owner.directList.getApplyMenuItem().setEnabled(false);
				}

				//
				// check REMOVE
				//                                 
				if (this.owner.directList.getRemoveButton() != null)
				{
					this.owner.directList.getRemoveButton().setEnabled(false);
					this.owner.directList.getRemoveMenuItem().setEnabled(false);
				}
			}
			else
			{
				// mixed selection: some items locked, some not

				//
				// check NEW
				//
				this.owner.directList.getNewButton()
				                     .setEnabled(false);
				this.owner.directList.getNewMenuItem()
				                     .setEnabled(false);

				//
				// check DUPLICATE
				//
				this.owner.directList.getDuplicateButton()
				                     .setEnabled(false);
				this.owner.directList.getDuplicateMenuItem()
				                     .setEnabled(false);

				//
				// check LOCK
				//
				if (this.owner.directList.getLockButton() != null)
				{
					this.owner.directList.getLockButton().setEnabled(false);
					this.owner.directList.getLockMenuItem().setEnabled(false);
				}

				//
				// check IMPORT
				//
				if (this.owner.directList.getImportButton() != null)
				{
					this.owner.directList.getImportButton().setEnabled(false);
					this.owner.directList.getImportMenuItem().setEnabled(false);
				}

				//
				// check APPLY
				//
				if (this.owner.directList.getApplyButton() != null)
				{
					this.owner.directList.getApplyButton().setEnabled(false);
					this.owner.directList.getApplyMenuItem().setEnabled(false);
				}

				//
				// check REMOVE
				//                                 
				if (this.owner.directList.getRemoveButton() != null)
				{
					this.owner.directList.getRemoveButton().setEnabled(false);
					this.owner.directList.getRemoveMenuItem().setEnabled(false);
				}
			}
		}
	}
}
