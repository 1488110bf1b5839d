/*
 * Enables the open and delete buttons of the owner's revision list while the list selection is
 * non-empty, and disables both when it becomes empty.
 */
package acme;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionEnabler implements ListSelectionListener 
{

	final AttachmentRevisionPanel  owner;

	SelectionEnabler(
						final AttachmentRevisionPanel   owner)
	{
		this .owner = owner;
	}

	@ Override
	public void valueChanged (ListSelectionEvent e)
	{
		// The event source is cast to a ListSelectionModel, so this listener works only when
		// registered on a selection model.
		ListSelectionModel sm = (ListSelectionModel) e.getSource();
		if (!sm.isSelectionEmpty()) 
		{
			owner.revisionList .getOpenButton ().setEnabled (true);
			owner.revisionList .getDeleteButton () .setEnabled (true);
		} 
		else 
		{
			owner.revisionList .getOpenButton () .setEnabled (false);
			owner.revisionList .getDeleteButton () .setEnabled (false);
		}
	}
}
