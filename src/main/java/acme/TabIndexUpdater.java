package acme;

/**
 * Class for updating tab index if optional tabs are not needed
 */
class TabIndexUpdater implements Runnable {

	/** outer instance which is owner of the tabs */
	final TestDetailsPanel owner;
	
	/**
	 * Constructs a new instance
	 * @param owner the outer instance which is owner of the tabs
	 */
    TabIndexUpdater(TestDetailsPanel owner) {
		this.owner = owner;
	}

    /**
	 * Invoked when the GUI updater thread's run method is called
	 */
	@Override
	public void run() {

		// Ten is the attachments tab position with every optional tab shown; each disabled
		// optional tab shifts it left by one, e.g. two disabled gives 8.
		int index = 10;
		if (!owner.attributesEnabled) {
			index--;
		}
		if (!owner.dependenciesEnabled) {
			index--;
		}
		if (!owner.defectsEnabled) {
			index--;
		}
		if (!owner.campaignsEnabled) {
			index--;
		}
		if (!owner.assignedToEnabled) {
			index--;
		}
		if (!owner.scopeEnabled) {
			index--;
		}

		owner.tabs.setComponentAt(index, owner.attachmentsPanel.getMainPanel());
		owner.tabs.revalidate();
	}
}
