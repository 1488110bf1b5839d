/*
 * Handles choices made in the page-list popup. A change event only records the item in the popup's
 * selectedItem field. An action records the item and validates it: the navigation history moves to
 * that item's index, the matching page is selected and the popup is hidden.
 */
package com.zenrano.xstudio.gui;

import acme.AppSettings;
import acme.PageEntry;
import acme.PanelNavigator;
import acme.NodeInfo2;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PageSelectionListener implements ActionListener, ChangeListener {

	final PageListPopup popup;

	public PageSelectionListener(PageListPopup pageListPopup) {
		popup = pageListPopup;
	}

	@Override
	public void actionPerformed(ActionEvent pEvent) {
		popup.selectedItem = (ActionMenuItem) pEvent.getSource();
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
				"[page sel. list]  ", ">>> item validated using the mouse "
						+ popup.selectedItem);
		validateSelection();

	}

	@Override
	public void stateChanged(ChangeEvent pEvent) {
		popup.selectedItem = (ActionMenuItem) pEvent.getSource();
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
				"[page sel. list]  ",
				">>> last item selected using arrows or mouse over"
						+ popup.selectedItem);
	}

	public void validateSelection() {
		// With nothing recorded, only a trace is written and the popup is left open.
		if (popup.selectedItem != null) {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
					"[page sel. list]  ", "Validating the entry "
							+ popup.selectedItem);
			validateEntry(popup.selectedItem);
		} else {
			CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,
					"[page sel. list]  ",
					"Nothing selected !!!");
		}
	}

	public void validateEntry(ActionMenuItem selectedItem) {

		int index = selectedItem.getIndex();
		PageEntry pe = AppSettings.navigationHistory.goTo(index);
		// If goTo finds no entry, no page is selected, but the popup is still hidden below.
		if (pe != null) {
			String id = NodeInfo2.idFromUniqueId(pe.getNode().getUniqueId());
			// A missing id, or one that already starts with Z_, is rebuilt from the page number,
			// so page 7 gives Z_7.
			if (id == null) {
				id = "Z_" + pe.getPageNumber();
			}
			if (id.startsWith("Z_")) {
				id = "Z_" + pe.getPageNumber();
			}
			PanelNavigator.selectItem(id, false);
		}
		// now always kill the pageList popup
		popup.hidePopup();
	}
}
