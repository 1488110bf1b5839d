/*
 * Runnable that puts the case node's content panel into tab 1 and revalidates the tab pane.
 */
package acme;

class TabRefreshTask18 implements Runnable {
	TabRefreshTask18(CaseNode caseNodePar) {
		caseNode = caseNodePar;
	}

	@Override
	public void run() {
		caseNode.tabs.setComponentAt(
			1,
			caseNode.content.getPanel());
		caseNode.tabs.revalidate();
	}
	final CaseNode caseNode;
}
