/*
 * Puts the attachments panel into tab 4 of the host's tabs, or tab 3 when permission 632 is
 * missing, then revalidates.
 */
package acme;

class LastTabRefreshTask implements Runnable
{

    final TestcaseDetailsPanel host;

    LastTabRefreshTask(TestcaseDetailsPanel obj)
    {
        host = obj;
    }

    @Override
    public void run()
    {
        int index = 4;
        if (!AppSettings.hasPermission(632))
            index--;

        host.tabs.setComponentAt(index, host.attachmentsTab.getMainPanel());
        host.tabs.revalidate();


    }
}
