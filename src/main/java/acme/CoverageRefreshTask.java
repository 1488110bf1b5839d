package acme;

// this tab refresh task replaces the component of the coverage tab
// and revalidates the tabbed panels
class CoverageRefreshTask implements Runnable
  {
    final RootNodeTabPanel window;

    CoverageRefreshTask(RootNodeTabPanel theWindow)
      {
        window = theWindow;
      }

    @Override
    public void run()
      {
        // 3 assumes every conditional tab before this one is shown; with coverage on root nodes
        // off it becomes 2
        int index = 3;

        // shift of -1 on the index position for all 'conditional' tabs
        if (AppSettings.applicationConfigBackup.coverageOnRootNodesEnabled == false) index--;
        // the index must match the live tab order, otherwise another tab's content is replaced or
        // setComponentAt throws
        window.mainTabs.setComponentAt(index, window.attributesPanel.getPanel());
        window.mainTabs.revalidate();
      }
  }
