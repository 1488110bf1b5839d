package acme;

/**
 * Places the absences panel in its tab after the tabs are built.
 */
class TabsRefresher
    implements Runnable
{

    // external data members
    // ---------------------

    final UserTabsPanel tabs;


    // external member functions
    // -------------------------

    @Override
    public void run()
    {
        // the tab index shifts down for each tab hidden by a missing permission

        int assetsIndex = 4;

        // Each missing permission removes one earlier tab, so the target index moves down; with
        // neither permission it is 2.
        if (! AppSettings.hasPermission(205))
        {
            assetsIndex--;
        }

        if (! AppSettings.hasPermission(207))
        {
            assetsIndex--;
        }

        tabs.tabs.setComponentAt(assetsIndex, tabs.absencesPanel.getPanel());
        tabs.tabs.revalidate();
    }


    // constructors
    // ------------

    TabsRefresher(UserTabsPanel _tabs)
    {
        this.tabs = _tabs;
    }
}
