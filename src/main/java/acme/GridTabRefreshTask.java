/*
 * Swaps the progress panel into the first results sub-tab, then wraps the results tabs in a
 * bordered panel and installs it in the main tabs, laying them out again afterwards.
 */
package acme;

import java.awt.BorderLayout;

import javax.swing.JPanel;

class GridTabRefreshTask implements Runnable
{
  final MainWindow window;

  GridTabRefreshTask(MainWindow theWindow)
  {
    window = theWindow;
  }

  @Override
  public void run()
    {
      int index = 3;

      // shift of -1 on the index position for all 'conditional' tabs

      if (AppSettings.showGrid == false) index--;

      window.resultsTabs.setComponentAt(0, window.progressTab.getPanel());
      JPanel gridPanel = new JPanel(new BorderLayout());
      gridPanel.setBorder(AppSettings.wideBorder);
      gridPanel.add(window.resultsTabs, BorderLayout.CENTER);
      // The target is slot 3 when the grid is shown and slot 2 otherwise.
      window.mainTabs.setComponentAt(index,gridPanel);
      window.mainTabs.revalidate();
    }

}
