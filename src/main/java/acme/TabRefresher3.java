/*
 * Runnable that puts the owner's current paramsTab panel into tab index 2 and revalidates the
 * tabs; the tabbed pane must already hold at least three tabs.
 */
package acme;

//===========================
class TabRefresher3 implements Runnable
{
    final TestcaseDetailsPanel owner;
    //===========================
    TabRefresher3( TestcaseDetailsPanel owner ){
        this.owner = owner;
    }
    //---------------------------
    @Override
    public void run(){
        this.owner.tabs.setComponentAt( 2, this.owner.paramsTab.getPanel() );
        this.owner.tabs.revalidate();
    }    
}
