package acme;

class TabSelectionTask3 implements Runnable
{
	final TabHost owner;
	
	TabSelectionTask3(TabHost owner)
	{
		this.owner=owner;
	}
	
	@Override
	public void run()
	{
        // each missing permission shifts the target tab index down by one
        int i=7;
        if(!AppSettings.hasPermission(410)) i--;
        if(!AppSettings.hasPermission(412)) i--;
        
		// The index is 7 with both permissions and 5 with neither.
		owner.tabbedPane.setComponentAt(i, owner.tabPanel.getPanel());
		owner.tabbedPane.revalidate();	
	}
}
