package acme;

/**
 * Runnable that puts the rebuilt params panel into the root view's Params tab. It touches Swing components, so it is meant to run on the event dispatch
 * thread; a tab that is not shown is left alone.
 */
class ParamTabRefresher implements Runnable
  {
    final RootNodeTabPanel window;

    ParamTabRefresher(RootNodeTabPanel theWindow)
      {
        window = theWindow;
      }

    @Override
    public void run()
      {
        int index = window.mainTabs.indexOfTab(AppSettings.localization.getTerm("label.Params"));
        if (index >= 0)
          {
            window.mainTabs.setComponentAt(index, window.paramsPanel.getPanel());
            window.mainTabs.revalidate();
          }
      }
  }
