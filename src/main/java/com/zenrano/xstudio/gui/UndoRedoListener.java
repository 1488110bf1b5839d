package com.zenrano.xstudio.gui;

import acme.FilterPanel;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * Feeds document edits into the undo manager and keeps the undo and redo buttons of the filter
 * panel in step with it.
 */
public class UndoRedoListener implements UndoableEditListener {

	UndoManager undo;
	FilterPanel menuItems;

	public UndoRedoListener(UndoManager undo, FilterPanel menuItems) {
		this.undo = undo;
		this.menuItems = menuItems;
	}

	/**
	 * Method undoableEditHappened implementation.
	 * Called when an undoable edit happens anywhere.
	 * 
	 * @param	e	a javax.swing.event.UndoableEditEvent
	 */
	@Override
	public void undoableEditHappened(UndoableEditEvent e) {

		UndoableEdit currentEdit = e.getEdit();
		// Only document events of type CHANGE are dropped; inserts, removals and other edits are
		// recorded.
		if (currentEdit instanceof AbstractDocument.DefaultDocumentEvent) {
			if (((AbstractDocument.DefaultDocumentEvent) currentEdit).getType() == DocumentEvent.EventType.CHANGE) {
			  // such edits are non-significant (attribute changes) and we need to dismiss them
				return;
			}
		}
		undo.addEdit(e.getEdit());
		updateUndoRedoState();

	}

	public void undo() {
		try {
			// A failed undo is only logged; the button state is refreshed in every case so it
			// matches the manager.
			undo.undo();
		} 
		catch (CannotUndoException ex) {
			System.err.println("Unable to undo: " + ex);
		}
		updateUndoRedoState();
	}

	public void redo() {
		try {
			undo.redo();
		}
		catch (CannotRedoException ex) {
			System.err.println("Unable to redo: " + ex);
		}
		updateUndoRedoState();
	}
	
	/**
	 * Each button is enabled exactly when the manager can perform its action.
	 */
	public void updateUndoRedoState() {
		// Update the enabled state of the undo and redo buttons
		if (undo.canUndo()) {
			menuItems.undoButton().setEnabled(true);
		}
		else {
			menuItems.undoButton().setEnabled(false);
		}
		if (undo.canRedo()) {
			menuItems.redoButton().setEnabled(true);
		}
		else {
			menuItems.redoButton().setEnabled(false);
		}
	}
}
