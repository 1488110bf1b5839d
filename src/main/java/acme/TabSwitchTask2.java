/*
 * Puts the coverage panel's content into tab index 3, less one for each disabled assigned-to or
 * scope tab, then revalidates the tabs.
 */
package acme;

class TabSwitchTask2 implements Runnable
{
	final TestDetailsPanel view;

	TabSwitchTask2(TestDetailsPanel view)
	{
		this.view = view;			
	}

	@Override
	public void run()
	{
		int next = 3;

		if (!view.assignedToEnabled)
			next--;
		if (!view.scopeEnabled)
			next--;
		
		view.tabs.setComponentAt(next, view.coveragePanel.getContentPanel());
		view.tabs.revalidate();
	}
}
