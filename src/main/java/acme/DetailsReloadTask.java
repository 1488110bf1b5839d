package acme;

/**
 * Puts the details tab's panel back at index 0 of the tabbed pane and revalidates it.
 */
class DetailsReloadTask implements Runnable {
	
	final SprintTabs owner;
	
	//---------------------------------------------------------------------------------------------
	//                                          CONSTRUCTORS
	//---------------------------------------------------------------------------------------------
	
	DetailsReloadTask(final SprintTabs owner) {
		this.owner = owner;
	}
	
	
	//---------------------------------------------------------------------------------------------
	//                               IMPLEMENTATION - Runnable
	//---------------------------------------------------------------------------------------------
	
	@Override
	public void run() {
		// Index 0 is taken to be the details tab. revalidate lays out the pane again after its
		// component is swapped.
		owner.tabs.setComponentAt(0,
							  owner.detailsTab.getPanel());
		owner.tabs.revalidate();
	}
}
