/*
 * Puts the changes panel's view into a tab of the owner's tabbed pane.
 */
package acme;

class ComponentSwitcher implements Runnable
{
	final ProjectDetailPanel owner;

	ComponentSwitcher(ProjectDetailPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		// Tab 4 with permission 1109, else tab 3.
		int i = 4;
		if (!AppSettings.hasPermission(1109))
		{
			i--;
		}
		owner.tabbedPane.setComponentAt(i,owner.changesPanel.getView());
		owner.tabbedPane.revalidate();
	}
}
