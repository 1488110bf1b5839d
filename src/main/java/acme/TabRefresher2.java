/*
 * Rebuilds a campaign's defects tab, at index 2, or at index 1 when AppContext.showGrid is false.
 */
package acme;

class TabRefresher2 implements Runnable
{
  final Campaign owner;

  TabRefresher2(Campaign campaign)
  {
    owner = campaign;
  }

  @Override
  public void run()
  {
    int offset = AppContext.showGrid ? 0 : -1;
    int tabNb = 2 + offset;
    owner.rootTabs.setComponentAt(tabNb, owner.createDefectsPanel());
    owner.rootTabs.revalidate();
  }
}
