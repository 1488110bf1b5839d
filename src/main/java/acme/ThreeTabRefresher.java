/*
 * Runnable for the GUI thread that places the attachments panel at tab 6, less one for each hidden
 * optional tab, so with all three hidden it is tab 3.
 */
package acme;

// runnable class for GUI thread
class ThreeTabRefresher implements Runnable
{
  final DefectDetailsPanel view;

  ThreeTabRefresher(final DefectDetailsPanel view)
  {
    this.view = view;
  }

  @Override
  public void run()
  {
    int i = 6;
    if (view.showFoundInTab == false)
        i--;
    if (view.showAssignedToTab == false)
        i--;
    if (view.showReporterTab == false)
        i--;
      
    view.tabs.setComponentAt(i, view.attachmentsPanel.getPanel());
    view.tabs.revalidate();
  }
}
