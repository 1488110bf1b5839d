/*
 * Puts the test panel's assets panel back into its tab. The assets tab is at index 9 when all six
 * optional tabs are enabled, and moves one position left for each disabled one. For example, with
 * defects and scope disabled it sits at index 7. revalidate then makes the tab pane lay out the
 * new component.
 */
package acme;

class ItemTabsRefresher
    implements Runnable
{

    // external data members
    // ---------------------

    final TestDetailsPanel item;


    // external member functions
    // -------------------------

    @Override
    public void run()
    {
        // refresh the assets panel; its tab index shifts down for each disabled tab

        int assetsIndex = 9;

        if (! this.item.attributesEnabled)
        {
            assetsIndex--;
        }

        if (! this.item.dependenciesEnabled)
        {
            assetsIndex--;
        }

        if (! this.item.defectsEnabled)
        {
            assetsIndex--;
        }

        if (! this.item.campaignsEnabled)
        {
            assetsIndex--;
        }

        if (! this.item.assignedToEnabled)
        {
            assetsIndex--;
        }

        if (! this.item.scopeEnabled)
        {
            assetsIndex--;
        }

        this.item.tabs.setComponentAt(assetsIndex, this.item.assetsPanel.getPanel());
        this.item.tabs.revalidate();
    }


    // constructors
    // ------------

    ItemTabsRefresher(TestDetailsPanel _item)
    {
        this.item = _item;
    }
}
