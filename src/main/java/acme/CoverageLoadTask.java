/*
 * Runnable that shows the owner's coverage component in tab 1 and revalidates the tabs.
 */
package acme;

class CoverageLoadTask implements Runnable {
	
	final ItemDetailPanel owner;
	
	CoverageLoadTask(ItemDetailPanel owner){
		this.owner = owner;
	}
	
	@Override
	public void run(){
		owner.tabs.setComponentAt(1, owner.coveragePanel.getComponent());
		owner.tabs.revalidate();
	}
	
}
