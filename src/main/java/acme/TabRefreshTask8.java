/*
 * Replaces tab index 1 of the host's mainTabs with the coverage view's current content panel, then
 * revalidates so it gets laid out.
 */
package acme;

class TabRefreshTask8 implements Runnable
{
   /** Field host */
   final RequirementDetailsPanel   host;

   /** Constructor TabRefreshTask8 */
   TabRefreshTask8(RequirementDetailsPanel rdp)
   {
      this.host = rdp;
   }

   /**
    * run
    *  
    */
   @Override
   public void run()
   {
      host.mainTabs.setComponentAt(1, host.coverageView.getContentPanel());
      host.mainTabs.revalidate();
   }
}
