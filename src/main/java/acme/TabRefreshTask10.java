/*
 * Runnable that puts the author panel into the host's first assigned-to tab and then revalidates
 * that tab pane.
 */
package acme;

class TabRefreshTask10 implements Runnable
{
	final TestDetailsPanel host;

	TabRefreshTask10(TestDetailsPanel aHost)
	{
		host = aHost;
	}

	//--- Runnable ------------------------------------------------------------

	@Override
	public void run()
	{
		host.assignedToTabs.setComponentAt(0, host.authorPanel.getPanel());
		host.assignedToTabs.revalidate();
	}
}
