package acme;

/**
 * Class for updating tab index if optional tabs are not needed
 */
class OptionalTabUpdater implements Runnable {

	/** outer instance which is owner of the tabs */
	final TestDetailsPanel owner;

	/**
	 * Constructs a new instance
	 * @param owner the outer instance which is owner of the tabs
	 */
	OptionalTabUpdater(TestDetailsPanel owner) {
		this.owner = owner;
	}

	/**
	 * Invoked when the GUI updater thread's run method is called
	 */
	@Override
	public void run() {
		
		// The developer tab is at index 1 only when permission 607 adds a tab before it; otherwise
		// it is at 0.
		int index = 1;
		if (!AppSettings.hasPermission(607)) {
			index--;
		}
		owner.assignedToTabs.setComponentAt(index,
				owner.developerPanel.getMainPanel());

		owner.assignedToTabs.revalidate();
	}
}
