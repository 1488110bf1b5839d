/*
 * Puts the defects panel's content into a fixed tab of the owner's tab pane, then revalidates the
 * tab pane so the new content is laid out.
 */
package acme;

class TabSwitcher2
implements Runnable
{
    final ItemDetailPanel owner;

    TabSwitcher2(ItemDetailPanel owner) 
    {

        this.owner = owner;
        
    } // constructor
    
    

    public  void run()
    {
        
        int                           index = 3;
        
        // The target index is 3, or 2 when hasPermission(512) returns false.
        if (!AppContext.hasPermission(512))
        {
            
            index--;
            
        } // if (!AppContext.hasPermission
        
        (owner.tabs).setComponentAt(
                index,
                (owner.defectsPanel).getContentPanel());
        (owner.tabs).revalidate();
        
    } // run
    
    


} // class

// end of file
