/*
 * Replaces one tab of the owner's rootTabs with sutPanel's panel, starting from index 5 and
 * subtracting one per failed condition. With the grid shown and only permission 737 missing, the
 * index is 4; with the grid hidden, it is 1.
 */
package acme;

class FormTabsRefresher implements Runnable {
	final SessionResultsPanel owner;

	FormTabsRefresher(SessionResultsPanel owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		int tabNumber = 5;
		if (!AppSettings.showGrid) {
			tabNumber--;
		}
		if (!AppSettings.showGrid
				|| !AppSettings.hasPermission(737)) {
			tabNumber--;
		}
		if (!AppSettings.showGrid
				|| !AppSettings.hasPermission(726)) {
			tabNumber--;
		}
		if (!AppSettings.showGrid
				|| !AppSettings.hasPermission(730)) {
			tabNumber--;
		}
		owner.rootTabs.setComponentAt(tabNumber, owner.sutPanel.getPanel());
		owner.rootTabs.revalidate();
	}
}
