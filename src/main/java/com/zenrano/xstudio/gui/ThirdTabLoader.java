package com.zenrano.xstudio.gui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Fills tab index 2 of the content tabs with the scrollable private tracks panel; the tab must
 * already exist. Last of the dashboard loaders (FirstTabLoader, SecondTabLoader).
 */
class ThirdTabLoader implements Runnable {

	final MainFrame owner;

	ThirdTabLoader(MainFrame mainFrame) {
		owner = mainFrame;
	}

	@Override
	public void run() {
		JPanel privateTracksPanel = new JPanel(new BorderLayout());
		privateTracksPanel.add(owner.dashboardSecondPanel.getPanel(), BorderLayout.CENTER);
		privateTracksPanel.setBorder(BorderFactory.createEmptyBorder(0,
				10, 0, 0));
		JScrollPane scrollPane = new JScrollPane(privateTracksPanel);
		// same wheel step as the public tracks tab
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		owner.contentTabs.setComponentAt(2, scrollPane);

		owner.contentTabs.revalidate();
		owner.contentTabs.updateUI();
	}
}
