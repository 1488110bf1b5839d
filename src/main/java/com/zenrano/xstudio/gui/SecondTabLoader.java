/*
 * Replaces the second content tab with a scrollable, left-padded wrapper around the dashboard's
 * first panel and refreshes the tab pane.
 */
package com.zenrano.xstudio.gui;

import acme.ResultsTabsPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class SecondTabLoader implements Runnable {

	final MainFrame owner;

	SecondTabLoader(MainFrame mainFrame) {
		owner = mainFrame;
	}

	@Override
	public void run() {
		JPanel dashboardInformationPanel = new JPanel(new BorderLayout());
		// dashboardFirstPanel is read when run executes and is used without a null check, so it
		// must be set by then.
		dashboardInformationPanel.add(owner.dashboardFirstPanel.getPanel(), BorderLayout.CENTER);
		dashboardInformationPanel.setBorder(BorderFactory.createEmptyBorder(0,
				10, 0, 0));
		JScrollPane scrollPane = new JScrollPane(dashboardInformationPanel);
		// Each unit step of the vertical scroll bar moves 16 pixels.
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		owner.contentTabs.setComponentAt(1, scrollPane);

		owner.contentTabs.revalidate();
		owner.contentTabs.updateUI();
		ResultsTabsPanel.printTabbedPanecontent(owner.contentTabs);
	}
}
