/*
 * Runnable that puts the owner's procedure-tab panel into the second tab of its tab pane, then
 * revalidates.
 */
package acme;

	class ProcedureReloadTask implements Runnable {
	
		final TestcaseDetailsPanel owner;
	
		ProcedureReloadTask(TestcaseDetailsPanel owner) {
			this.owner = owner;
		}
		
		@Override
		public void run() {
			owner.tabs.setComponentAt(1,owner.procedureTab.getPanel());
			owner.tabs.revalidate();		
		}
	
	}
