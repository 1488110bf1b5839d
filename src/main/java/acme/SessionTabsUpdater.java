/*
 * Puts the session's attachments panel into its tab pane at an index worked out from the grid
 * setting, the plugin presence and the user's permissions, then revalidates the tabs.
 */
package acme;

class SessionTabsUpdater implements Runnable {
	final SessionResultsPanel session;
	
	SessionTabsUpdater(SessionResultsPanel session) {
		this.session = session;
	}
	
	@Override
	public void run() {
		// index of the attachments tab: one less for each tab that is not shown
		int icons = 10;
		
		if(!AppSettings.showGrid) {
			icons--;
		}
		
		// With the grid shown, this check alone still drops the index when the plugin is absent.
		if(!AppSettings.showGrid ||AppSettings.pluginVersions.get("ZENRANO_ALM") == null) {
			icons--;
		}
		
		if(!AppSettings.showGrid) {
			icons--;
		}
		
		if(!AppSettings.showGrid ||( !AppSettings.hasPermission(729) &&!AppSettings.hasPermission(744) ) ) {
			icons--;
		}
		
		if(!AppSettings.hasPermission(725) ) {
			icons--;
		}
		
		if(!AppSettings.showGrid ||!AppSettings.hasPermission(727) ) {
			icons--;
		}		
		
		if(!AppSettings.showGrid ||!AppSettings.hasPermission(737) ) {
			icons--;
		}
		
		if(!AppSettings.showGrid ||!AppSettings.hasPermission(726) ) {
			icons--;
		}
		
		if(!AppSettings.showGrid ||!AppSettings.hasPermission(730) ) {
			icons--;
		}			
		
		// Example: grid hidden and permission 725 held gives 10 minus 8, so index 2.
		session.rootTabs.setComponentAt(icons,session.attachmentsPanel);
		
		session.rootTabs.revalidate();
	}
}
