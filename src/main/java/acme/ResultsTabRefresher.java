package acme;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/** Lazy results tab refresh */
class ResultsTabRefresher implements Runnable
{
  // members
  final CampaignResultsPanel resultsPanel;

  ResultsTabRefresher(CampaignResultsPanel crp)
  {
    this.resultsPanel = crp;
  }

  @Override
  public void run()
  {
    // the tab index depends on the user's permissions
    int idx = 3;
    if (!AppSettings.hasPermission(705))
    {
      --idx;
    }
    if (!AppSettings.hasPermission(705))
    {
      --idx;
    }

    // update campaign results component of result panel with a proper progress panel
    this.resultsPanel.resultsTabs.setComponentAt(0, this.resultsPanel.progressPanel.getPanel());

    JPanel results = new JPanel(new BorderLayout());
    results.setBorder(AppSettings.wideBorder);
    results.add(this.resultsPanel.resultsTabs, BorderLayout.CENTER);
    // The results tabs are wrapped in a bordered panel placed at the computed tab index.
    this.resultsPanel.mainTabs.setComponentAt(idx, results);
    this.resultsPanel.mainTabs.revalidate();
  }
}
