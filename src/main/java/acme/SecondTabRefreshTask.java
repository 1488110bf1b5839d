/*
 * Replaces tab 1 of the host's tabs with the procedure tab's main panel and revalidates the pane.
 */
package acme;

class SecondTabRefreshTask implements Runnable
{

    final TestcaseDetailsPanel host;

    SecondTabRefreshTask(TestcaseDetailsPanel obj)
    {
        host = obj;
    }

    @Override
    public void run()
    {
        host.tabs.setComponentAt(1, host.procedureTab.getMainPanel());
        host.tabs.revalidate();
    }
}
