/*
 * Puts the owner's attachments panel into its tab pane at an index that depends on the selected
 * folder node type. Each node type starts from a base index, and one is subtracted for each
 * optional statistics or coverage tab that the configuration turns off. The component is then
 * swapped in and the pane revalidated. It reads owner.nodeType, owner.contentTabs and
 * owner.attachmentsPanel, so these must be set before it runs.
 */
package acme;

class TabSelectionTask2 implements Runnable {
    final FolderDetailsPanel owner;

    TabSelectionTask2(FolderDetailsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
       
       // initialize to unused tag
       int indice = -1;
       
       // compute the index of the tab to update depending on the
       // selected node type; tabs that are not shown shift it down
       switch (owner.nodeType) {
           // For type 2 the only optional tab is coverage, so the index is 3, or 2 when coverage
           // is off.
           case 2:
               indice = 3;
               if (! AppSettings.applicationConfigBackup.coverageOnFolderNodesEnabled) {
                   indice --;
               }
               break;
           case 4:
               indice = 3;
               // Example: if the requirement statistics condition fails and coverage is off, the
               // index is 3 - 1 - 1 = 1.
               if (AppContext.requirementDatabaseTypes[0] != 1
                  || AppSettings.pluginVersions.get("ZENRANO_ALM") == null
                  || ! AppSettings.applicationConfigBackup.statisticsRequirementsOnFolderNodesEnabled) {
                   indice --;
               }
               if (! AppSettings.applicationConfigBackup.coverageOnFolderNodesEnabled) {
                   indice --;
               }
               break;
           case 5:
               indice = 3;
               if (AppContext.pluginVersions.get("ZENRANO_ALM") == null
            		   || ! AppSettings.applicationConfigBackup.statisticsSpecificationsOnFolderNodesEnabled) {
                   indice --;
               }
               if (! AppSettings.applicationConfigBackup.coverageOnFolderNodesEnabled) {
                   indice --;
               }
               break;
           case 6:
               indice = 1;
               break;
           // Type 7 has the highest base, so its index runs from 4 down to 2 as up to two optional
           // tabs drop out.
           case 7:
               indice = 4;
               if (AppContext.pluginVersions.get("ZENRANO_ALM") == null
            		   || ! AppSettings.applicationConfigBackup.statisticsTestsOnFolderNodesEnabled) {
                   indice --;
               }
               if (! AppSettings.applicationConfigBackup.coverageOnFolderNodesEnabled) {
                   indice --;
               }
               break;
           case 8:
               indice = 2;
               break;
           case 9:
               indice = 2;
               if (AppContext.pluginVersions.get("ZENRANO_ALM") == null
            		   || ! AppSettings.applicationConfigBackup.statisticsDefectsOnFolderNodesEnabled) {
                   indice --;
               }
               break;
           default:
               indice = 1;
               break;
       }
       
       // focus to proper tab
       owner.contentTabs.setComponentAt(indice, owner.attachmentsPanel.getPanel());
       // After the tab's component is replaced, revalidate lays out the tab pane again with the
       // new component.
       owner.contentTabs.revalidate();
    }
}
