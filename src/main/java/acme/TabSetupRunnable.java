/*
 * Installs the per-session statistics panel into the results tabs, then wraps those tabs in a
 * bordered panel and places it in tab 1 of the content tabs.
 */
package acme;

import java.awt.BorderLayout;

import javax.swing.JPanel;

class TabSetupRunnable implements Runnable
{
  final FolderDetailsPanel owner;

  TabSetupRunnable( FolderDetailsPanel owner)
  {
    this.owner = owner;
  }
  
  public void run()
  {
    final int statsConfigTab   = 1;
    final int statsPresentTab  = 2;

    // Starts at 2 and drops by one for each absent optional tab; without permission 870 and
    // without the plugin entry, the index becomes 0.
    int statsPresentTabIndex =   statsPresentTab;

    if ( ! AppContext.hasPermission( 870 ) )
    {
      statsPresentTabIndex--;
    }
    // one tab less without the ZENRANO_ALM plugin or without the permission
    //
    if ( AppContext.pluginVersions.get( "ZENRANO_ALM" ) == null || ! AppContext.hasPermission( 878 ) )
    {
      statsPresentTabIndex--;
    }

    owner.resultsTabs.setComponentAt( statsPresentTabIndex, owner.perSessionPanel.getPanel() );

    // wrap result tabs in a bordered panel
    //
    final JPanel tabsPanel =   new JPanel( new BorderLayout() );
    tabsPanel.setBorder(       AppContext.wideBorder );
    // Adding resultsTabs here moves it out of any container it was in before, because a Swing
    // component has only one parent.
    tabsPanel.add(      owner.resultsTabs, BorderLayout.CENTER );

    // plug config panel
    //
    owner.contentTabs.setComponentAt( statsConfigTab, tabsPanel );
    // Revalidate so that the layout picks up the replaced tab component.
    owner.contentTabs.revalidate();
  }
}
