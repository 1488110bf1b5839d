package acme;

class CoverageTabRefresher2 implements Runnable {
	final RootNodeTabPanel owner;


	CoverageTabRefresher2(RootNodeTabPanel o) {
		owner = o;
	}


	@Override
	public void run() {
		/* the tab index shifts down for each tab that is not shown */
		int tabPosition = 4;
		if (AppSettings.hasPermission(613) == false) {
			tabPosition--;
		}
		if (AppSettings.applicationConfigBackup.coverageOnRootNodesEnabled == false) {
			tabPosition--;
		}
		owner.mainTabs.setComponentAt(tabPosition, owner.paramsPanel.getPanel());
		owner.mainTabs.revalidate();
	}
}
