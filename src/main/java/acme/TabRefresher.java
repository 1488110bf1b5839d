package acme;

/**
 * Puts the panel into its tab, whose index depends on the optional tabs shown.
 */
class TabRefresher implements Runnable {

	final ScheduleItemTabs owner;

	TabRefresher(ScheduleItemTabs scheduleItemTabs) {
		owner = scheduleItemTabs;
	}

	@Override
	public void run() {

		// Index 3 assumes all optional tabs are shown, and each hidden tab lowers it by one. With
		// the grid off, all three tests hold, so i ends at 0.
		int i = 3;
		if (!AppSettings.showGrid) {
			i = i - 1;
		}
		if (!AppContext.showGrid
				|| !AppContext.hasPermission(752)) {
			i = i - 1;
		}
		if (!AppContext.showGrid
				|| !AppContext.hasPermission(726)) {
			i = i - 1;
		}
		// Only the component in the existing tab is replaced. The tab itself must already exist at
		// index i.
		this.owner.tabs.setComponentAt(i, this.owner.agentsPanel.getPanel());
		this.owner.tabs.revalidate();

	}
	// ~TabRefresher class
}
