/*
 * Task that installs the owner's changes view as the content of its tab, whose position depends on
 * the user's permissions, and then lays out the pane again.
 */
package acme;

class TabSelectionUpdater4 implements Runnable { 
	
  final TabbedOwner owner;
	
  TabSelectionUpdater4(TabbedOwner owner) { 
    this.owner = owner;
  }
  
  @Override
  public void run() { 
    // one index less for each of these permissions that is missing
    int defaultIndex = 7;
    if (!AppContext.hasPermission(782)) { 
      defaultIndex--;
    }
    if (!AppContext.hasPermission(793)) { 
      defaultIndex--;
    }
    if (!AppContext.hasPermission(792)) { 
      defaultIndex--;
    }
    if (!AppContext.hasPermission(790)) { 
      defaultIndex--;
    }
    if (!AppContext.hasPermission(788)) { 
      defaultIndex--;
    }
    // With all five permissions missing the index falls to 2; an index outside the pane's tabs
    // makes setComponentAt throw.
    owner.tabbedPane.setComponentAt(defaultIndex, owner.changesView.getPanel());
    owner.tabbedPane.revalidate();
  }
  
}
