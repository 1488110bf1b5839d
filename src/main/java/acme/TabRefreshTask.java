package acme;

class TabRefreshTask implements Runnable {

	/** The owning folder details panel. */
	final FolderDetailsPanel owner;

	
	/**
	 * Creates an instance.
	 */
	TabRefreshTask(FolderDetailsPanel aowner) {
		owner = aowner;
	}
	
	
	/**
	 * Implements the interface method.
	 */
	@Override
	public void run() {
		// Tab 2 is replaced with a freshly built panel. The revalidate call makes Swing lay out
		// the new component.
		owner.contentTabs.setComponentAt(2, owner.defectProgressionPanel.buildPanel());

		// inform Swing of change in GUI:
		owner.contentTabs.revalidate();
	}
}
