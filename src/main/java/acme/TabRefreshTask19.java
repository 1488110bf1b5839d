package acme;

class TabRefreshTask19 implements Runnable
{
  final CaseNode node;
  TabRefreshTask19 (CaseNode node)
  {
    this.node = node;
  }
  
  @Override
  public void run() 
  {
    // Index 5 with both permissions; each missing one moves it down by one, to 3 with neither.
    int n = 5;
    
    // the tab index shifts down for each tab that is not permitted
    if (!AppSettings.hasPermission(103))
      n--;
    if (!AppSettings.hasPermission(632))
      n--;
    
    node.tabs.setComponentAt(n, node.discussion.getPanel());
    node.tabs.revalidate();
  }
}
