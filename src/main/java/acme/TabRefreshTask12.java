/*
 * Replaces the results tab with a new panel from Campaign.createResultsPanel: index 1, or 0 when
 * the grid is hidden. It then revalidates the tab pane.
 */
package acme;

class TabRefreshTask12 implements Runnable
{
	final Campaign session;
    
	TabRefreshTask12(Campaign camp)
    {
        this.session = camp;
    }
    
	@Override
	public void run()
    {
        int resultTabIndex = 1;
        
        if (!AppContext.showGrid)
        {
            resultTabIndex --;
        }
        
        session.rootTabs.setComponentAt(resultTabIndex, session.createResultsPanel());
        session.rootTabs.revalidate();
    }
}
