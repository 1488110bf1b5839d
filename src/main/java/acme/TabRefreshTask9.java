package acme;

/** Replaces the defects tab content; its index depends on which optional tabs are shown.*/
class TabRefreshTask9 implements Runnable {
	  final TestDetailsPanel mainPanel;

	  TabRefreshTask9(final TestDetailsPanel _mainPanel) {
		  mainPanel = _mainPanel;
	  }
	  public void run() {
	    // Index 6 applies when all three optional tabs are shown; each hidden one moves the
	    // defects tab one place left, e.g. two hidden gives 4.
	    int tabIndex = 6;
	    if (!mainPanel.campaignsEnabled) {
	      tabIndex--;
	    }
	    if (!mainPanel.assignedToEnabled) {
	      tabIndex--;
	    }
	    if (!mainPanel.scopeEnabled) {
	      tabIndex--;
	    }
	    mainPanel.tabs.setComponentAt(tabIndex, mainPanel.defectsPanel.getPanel());
	    mainPanel.tabs.revalidate();
	  }
	}
