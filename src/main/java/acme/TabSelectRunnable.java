/*
 * Puts the owner's coverage panel into main tab index 1 and revalidates the tabs.
 */
package acme;

class TabSelectRunnable implements Runnable {

	final RequirementDetailsPanel3 owner;

	TabSelectRunnable(RequirementDetailsPanel3 p_owner) {
		owner = p_owner;
	}

	@Override
	public void run() {
		owner.mainTabs.setComponentAt(1, owner.coveragePanel.getPanel());
		owner.mainTabs.revalidate();
	}
}
