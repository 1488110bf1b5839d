/*
 * Replaces the first content tab with a panel that holds the dashboard task tree, then makes the
 * tab pane lay itself out again.
 */
package com.zenrano.xstudio.gui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class FirstTabLoader implements Runnable {

		final MainFrame owner;

		FirstTabLoader(MainFrame mainFrame) {
			owner = mainFrame;
		}

		@Override
		public void run() {
			JPanel dashboardTaskTreePanel = new JPanel(new BorderLayout());
			// If the tree or its factory is missing, tab 0 still gets an empty panel, without the
			// left padding.
			if (owner.dashboardTaskTree != null && owner.dashboardTaskTree.getTreeFactory() != null) {
				 dashboardTaskTreePanel.add(owner.dashboardTaskTree.getTreeFactory().getPanel(), BorderLayout.CENTER);
				dashboardTaskTreePanel.setBorder(BorderFactory.createEmptyBorder(
						0, 10, 0, 0));
			}
			owner.contentTabs.setComponentAt(0, dashboardTaskTreePanel);

			owner.contentTabs.revalidate();
			owner.contentTabs.updateUI();
		}
	}
