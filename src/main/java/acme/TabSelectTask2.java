/*
 * Runnable that installs the discussion panel's content into the details tab pane, at index 3
 * normally or index 2 without permission 103, and then revalidates the pane.
 */
package acme;

class TabSelectTask2 implements Runnable {
	TabSelectTask2(TabbedDetailsPanel tabbedDetailsPanelPar) {
		tabbedDetailsPanel = tabbedDetailsPanelPar;
	}

	@Override
	public void run() {
		int index = 3;
		// one tab fewer without this permission
		if (!AppSettings.hasPermission(103)) index--;
		tabbedDetailsPanel.tabs.setComponentAt(index, tabbedDetailsPanel.discussionPanel.getContentPanel());
		tabbedDetailsPanel.tabs.revalidate();
	}
	final TabbedDetailsPanel tabbedDetailsPanel;
}
