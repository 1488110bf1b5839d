package acme;

/**
 * Runnable that puts the defect progression panel into its tab in the owner's main tabs.
 */
class DefectTabRefresher implements Runnable
{
    final RootNodeTabPanel owner;

    DefectTabRefresher(RootNodeTabPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        // The defect tab is at index 2 only when the ZENRANO_ALM plugin is present and defect
        // statistics on the root node are on. Otherwise one tab fewer comes before it and it sits
        // at 1.
        int index = 2;
        if (  AppSettings.pluginVersions.get( "ZENRANO_ALM" ) == null 
                || !AppSettings.applicationConfigBackup.statisticsDefectsOnRootNodeEnabled )
            index--;

        owner.mainTabs.setComponentAt(index, owner.defectProgressionPanel.getPanel());

        owner.mainTabs.revalidate();
    }
}
