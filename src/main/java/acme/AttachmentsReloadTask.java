/*
 * Swaps the attachments panel into the host's tab pane and revalidates it: tab 1 when the host's
 * kind is 1, tab 2 for any other kind.
 */
package acme;

class AttachmentsReloadTask implements Runnable
{

    final TabbedItemPanel host;

    AttachmentsReloadTask(TabbedItemPanel obj)
    {
        host = obj;
    }

    @Override
    public void run()
    {
        int index = -1;
        switch (host.kind)
        {
            case 1:
                {
                    index = 1;
                    break;
                }
            default:
                {
                    index = 2;
                    break;
                }
        }
        host.tabbedPane.setComponentAt(index, host.attachmentPanel.getMainPanel());
        host.tabbedPane.revalidate();
    }
}
