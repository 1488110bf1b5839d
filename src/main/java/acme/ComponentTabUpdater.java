package acme;

/**
 * small utility class for allowing the tab panel component to be changed.
 */

class ComponentTabUpdater implements Runnable
{
   ComponentTabUpdater(CaseNode node)
   {
      super();
      this.owner = node;
   }

   /**
    * Tab 1 is replaced with the current panel, then revalidated so the change becomes visible.
    */
   public void run()
   {
      owner.tabs.setComponentAt(1, owner.content.getPanel());
      owner.tabs.revalidate();
   }

   final CaseNode owner;
}
