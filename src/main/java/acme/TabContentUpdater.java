/*
 * Rebuilds the custom fields tab of a root node tab panel and places it in the owner's tab pane.
 * owner.rootType selects which custom fields panel the owner creates; the tests type gets two of
 * them stacked. It also selects a base tab index, which drops by one for each optional tab that is
 * hidden by configuration, a missing plugin entry or a lacking permission. The panel then replaces
 * the component at that index.
 */
package acme;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class TabContentUpdater implements Runnable {
    /**
     * Parent object instance.
     * */
	final RootNodeTabPanel owner;
    
	/**
	 * Constructor.
	 * */
	TabContentUpdater(final RootNodeTabPanel parent) {
        owner = parent;
	}
	
    /** Refresh the content of the custom fields tab.
     * */
	@Override
	public void run() {
		final JPanel panel; 
		int counter; // Index of the custom fields tab, lowered for each tab not shown before it.

		// Update content.
		switch (owner.rootType) {
		    // With coverage disabled on root nodes, the index drops from 1 to 0.
		    case 2: {
				 counter = 1;
				 if (!AppContext.applicationConfigBackup.coverageOnRootNodesEnabled) 
				     counter--; // Coverage.

				 panel = owner.createCustomFieldsPanel((short) 11);
			break; }
		    case 4: { // Requirements.
				// Each hidden optional tab, statistics and coverage, lowers the base of 3, so with
				// both hidden the custom fields tab sits at index 1. Both tabs require the first
				// requirement database type to be 1.
				counter = 3;
                // Statistics.
				if (AppContext.requirementDatabaseTypes[0] != 1
				||  AppContext.pluginVersions.get("ZENRANO_ALM") == null
				||  !AppContext.applicationConfigBackup.statisticsRequirementsOnRootNodeEnabled) 
					counter--;
			    
				// Coverage.
				if (AppSettings.requirementDatabaseTypes[0] != 1
				||  !AppContext.applicationConfigBackup.coverageOnRootNodesEnabled)
					counter--; 
				
				panel = owner.createCustomFieldsPanel((short) 4);
			break; }
		    case 5: { // Specifications.
				     // As with requirements, the base of 3 drops once for hidden statistics and
				     // once for disabled coverage, but no database type is checked here.
				     counter = 3;
				     // Statistics.
				     if (AppContext.pluginVersions.get("ZENRANO_ALM") == null
				     ||  !AppContext.applicationConfigBackup.statisticsSpecificationsOnRootNodeEnabled)
					      counter--; 
				    
				     // Coverage.
				     if (!AppContext.applicationConfigBackup.coverageOnRootNodesEnabled) 
					     counter--;
				    
				     panel = owner.createCustomFieldsPanel((short) 5);
			break; }
		    case 7: { // Tests.
                     // Four conditions can each lower the base of 6, so the index ranges from 2 to
                     // 6. Holding permission 641 or 655 keeps one tab, and permission 613 keeps
                     // another.
                     counter = 6;
                     // Statistics.
                     if (AppSettings.pluginVersions.get("ZENRANO_ALM") == null
                         ||  !AppContext.applicationConfigBackup.statisticsTestsOnRootNodeEnabled)
                          counter--; 
            
                     // Tabs depending on permissions.
                     if (!AppContext.hasPermission(641)
                       &&!AppContext.hasPermission(655)) 
                          counter--; 
    
                     if (!AppContext.hasPermission(613)) 
                          counter--;
                    
                     // Coverage.
                     if (!AppContext.applicationConfigBackup.coverageOnRootNodesEnabled) 
                          counter--;
                     
    				 // Tests get two custom field sets, types 6 and 7, stacked in an equal-height
    				 // two-row grid under localized titles.
    				 final JPanel sub1 = owner.createCustomFieldsPanel((short) 6);
    				 sub1.setBorder(BorderFactory.createTitledBorder(" " + AppContext.localization.getTerm("element.Tests") + " "));
    				 
    				 final JPanel sub2 = owner.createCustomFieldsPanel((short) 7);
    				 sub2.setBorder(BorderFactory.createTitledBorder(" " + AppContext.localization.getTerm("element.Testcases") + " "));
    				    
    				 final JPanel middle = new JPanel(new GridLayout(2, 1));
    			     middle.add(sub1);
    			     middle.add(sub2);
     				    
                     panel = new JPanel(new BorderLayout());
                     panel.setBorder(AppSettings.cellBorder);
                     panel.add(middle, "Center");
			break; }
		    case 9: { // Defects.
                     counter = 3;
					 // The base of 3 drops once when the owner's progression tab is not shown and
					 // once when defect statistics are hidden.
					 if (!owner.progressionShown)
						 counter--;

                     // Statistics.
                     if (AppSettings.pluginVersions.get("ZENRANO_ALM") == null
					 ||  !AppContext.applicationConfigBackup.statisticsDefectsOnRootNodeEnabled)
						  counter--; 
					
					 panel = owner.createCustomFieldsPanel((short) 10);
			break; }
		    default: {
		   		    // Any other root type puts the custom fields at index 0.
		   		    counter = 0;
					panel = owner.createCustomFieldsPanel((short) 38);					    
		    }
		   }

		   // Replace new component.
		   owner.mainTabs.setComponentAt(counter, panel);
		   // The index must lie within the tab count that the owner created, or setComponentAt
		   // throws. revalidate lays out the tab pane again after the swap.
		   owner.mainTabs.revalidate();
	}

}
