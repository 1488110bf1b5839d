package acme;

/**
 * A Runnable that puts the owner's discussion panel into its tab, at index 10 less one for each of
 * six optional tabs that are hidden.
 */
class TabSelectionUpdater2 implements Runnable {
	
	final DefectDetailsPanel owner;
	
	TabSelectionUpdater2(DefectDetailsPanel owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		
		// the discussion tab index shifts down for every hidden tab before it
		int INDEX = 10;
		if (!owner.showChangesTab) {
			INDEX--;
		}
		if (!owner.showCcEmailsTab) {
			INDEX--;
		}
		if (!owner.showAttachmentsTab) {
			INDEX--;
		}
		if (!owner.showFoundInTab) {
			INDEX--;
		}
		if (!owner.showAssignedToTab) {
			INDEX--;
		}
		if (!owner.showReporterTab) {
			INDEX--;
		}
		// Example: with the changes and reporter tabs hidden, INDEX is 8; with all six hidden, it
		// is 4.
		owner.tabs.setComponentAt(INDEX, owner.discussionPanel.getPanel());
		owner.tabs.revalidate();		
		
	}
}
