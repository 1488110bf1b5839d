/*
 * Shows a popup menu under a page-list button that lists the navigation history's entries. Each
 * actionPerformed call rebuilds the menu from scratch. Every item gets its history index and the
 * same PageSelectionListener, which later records the chosen item here and hides the popup.
 */
package com.zenrano.xstudio.gui;

import acme.AppSettings;
import acme.ImportTask;
import acme.PageEntry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

public class PageListPopup implements ImportTask, ActionListener {

	private final JButton button;
	protected JPopupMenu popupMenu;
	private final PageSelectionListener listener;

	ActionMenuItem selectedItem;

	private int itemCount = 0;

	public PageListPopup(JButton pageList) {
		super();
		button = pageList;
		listener = new PageSelectionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent pEvent) {
		AppSettings.navigationHistory.printHistory();
		itemCount = 0;
		popupMenu = new JPopupMenu();
		// one menu item per open page
		for (int i = 0; i < AppSettings.navigationHistory.entries
				.size(); i++) {
			ActionMenuItem miup = new ActionMenuItem(
					(PageEntry) AppSettings.navigationHistory.entries
							.get(i),
					i);
			// The item at the history's current position gets the icon variant for the current
			// page; with position 2, only the third item gets it.
			ElementIconLoader.setPageMenuIcon(miup,
					i == AppSettings.navigationHistory.position);
			miup.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			miup.setMinimumSize(button.getPreferredSize());
			miup.addActionListener(listener);
			miup.addChangeListener(listener);
			popupMenu.add(miup);
			itemCount++;
		}
		// With no entries, the popup is shown and then emptied and hidden straight away.
		if (itemCount > 0) {
			showPopup();
		} else {
			showPopup();
			hidePopup();
		}
	}

	public void showPopup() {
		popupMenu.show(button, 0, button.getHeight());
	}

	public void hidePopup() {
		popupMenu.removeAll();
		popupMenu.setVisible(false);
	}
}
