package acme;

/**
 * Runnable that puts the reloaded calendar into the root view's Calendar tab. It touches Swing components, so it is meant to run on the event dispatch
 * thread; a tab that is not shown is left alone.
 */
class CalendarTabRefresher implements Runnable
  {
    final RootNodeTabPanel window;

    CalendarTabRefresher(RootNodeTabPanel theWindow)
      {
        window = theWindow;
      }

    @Override
    public void run()
      {
        int index = window.mainTabs.indexOfTab(AppSettings.localization.getTerm("label.Calendar"));
        if (index >= 0)
          {
            window.mainTabs.setComponentAt(index, window.calendarPanel.getPanel());
            window.mainTabs.revalidate();
          }
      }
  }
