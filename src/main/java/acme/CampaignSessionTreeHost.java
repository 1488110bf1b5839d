/*
 * Hosts a TreePanelFactory for a CreateCampaignSessionPanel. The constructor builds and
 * initialises the factory from the caller's root node and index tables, and the host then exposes
 * the factory and its panel. Column selection and the selected-only flag are no-ops here: the
 * setters do nothing and the getter always returns false.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class CampaignSessionTreeHost implements TreeSpecHost {
    
    private final TreePanelFactory columnPicker;
    
    final CreateCampaignSessionPanel owner;
    
    public CampaignSessionTreeHost(CreateCampaignSessionPanel ownert, FilterableTreeNode parentNode, Hashtable nodesTable, Hashtable spNodesTable) {
        super();
        owner = ownert;
        columnPicker = new TreePanelFactory(this);
        // init receives mode 4 and a one-element list holding 37, together with the caller's root
        // node and both index tables.
        Vector products2BeExpanded = new Vector();
        products2BeExpanded.add(new Short((short) 37));
        columnPicker.init((short)4, products2BeExpanded, parentNode, nodesTable, spNodesTable);
    }
    
    public JPanel getPanel() {
        return columnPicker.getPanel();
    }
    
    @Override
    public ObjectTreeManager getTreeFactory() {
        return columnPicker;
    }
    
    @Override
    public void setSelectedColumns(Vector selNodes) {
    }
    
    @Override
    public boolean getShowingOnlySelectedNodes() {
        return false;
    }
    
    @Override
    public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
        
    }
    
    
}
