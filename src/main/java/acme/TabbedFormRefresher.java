/*
 * Puts the owner's revisions panel into tab 3 of its tabs, or tab 2 when permission 632 is
 * missing.
 */
package acme;

class TabbedFormRefresher implements Runnable {
	final CaseNode owner;

	TabbedFormRefresher(CaseNode owner) {
		this.owner = owner;

	}

	@Override
	public void run() {
		int tabNumber = 3;
		if (!AppSettings.hasPermission(632)) {
			tabNumber--;
		}
		owner.tabs.setComponentAt(tabNumber, owner.revisions.getPanel());
		owner.tabs.revalidate();
	}
}
