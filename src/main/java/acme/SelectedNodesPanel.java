/*
 * Shows a read-only requirement tree in which the objects listed in an XML node collection are
 * marked selected. The constructor builds the tree, matches each listed id to a tree node, marks
 * the matches, refreshes and selects the root statistics, applies the selected-nodes filter
 * toggle, and expands the tree when few nodes matched. The remaining methods answer the
 * CoverageSection queries from the stored tree, the filter flag and the matched count.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SelectedNodesPanel extends BasePanel implements CoverageSection {
	protected RequirementTreeFactory treeView;
    private boolean showingOnlySelectedNodes = false;
    private int selectedNodeCount = 0;
    
    public SelectedNodesPanel(ResultsTabsPanel context, String label, FilterableTreeNode rootNode, Hashtable desiredStatuses, Hashtable etNodeMap, Node selectedNodeCollection) {
            super(context);
            CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[disp req ro   ]  ", "disp panel list constructed");
            treeView = new RequirementTreeFactory(this);
            treeView.setReadOnly(true);
            treeView.build((short)5, rootNode, desiredStatuses, etNodeMap);
            Vector newSelectedLabels = new Vector();
    		NodeList objectList = CXmlDocumentFactory.getNodeObjListFromXPath(selectedNodeCollection, "object");
    		// Each object element needs an id attribute holding an integer: a missing attribute
    		// makes getNamedItem return null and a non-numeric one makes parseInt throw. Ids with
    		// no node in the tree index are skipped, so the count holds matches only.
    		for (int i=0; i < objectList.getLength(); i++){
    			Node objectElement = objectList.item(i);
    			NamedNodeMap attributes = objectElement.getAttributes();
    			String objectId = attributes.getNamedItem("id").getNodeValue();
    			String treeItemId = NodeInfo2.uniqueIdFor((short)4, Integer.parseInt(objectId));
    			FilterableTreeNode matchingNode =  (FilterableTreeNode)(treeView.getNodeIndex().get(treeItemId));
    			if (matchingNode != null) {
        			newSelectedLabels.add(matchingNode);
    			}
    		}
    		this.selectedNodeCount = newSelectedLabels.size();
    		treeView.setNodesSelectState(newSelectedLabels, (short)2);
    		treeView.getTreeLayout().refreshRootStats().setSelected(true);
    		
    		PanelNavigator.applySelectedNodesFilterToggle(this, treeView.getTreeLayout().refreshRootStats());

    		// Expands only when the match count is strictly below the configured limit, e.g. a
    		// limit of 50 with 50 matches keeps the tree collapsed.
    		if (newSelectedLabels.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
            	treeView.expandAll();
    		}
    		mainPanel = new JPanel(new BorderLayout());
    		mainPanel.setBorder(AppContext.cellBorder);
    		mainPanel.add(treeView.getPanel(), BorderLayout.CENTER);			
    }
    
    @Override
    public boolean getShowingOnlySelectedNodes() {
    	return this.showingOnlySelectedNodes;
    }
    
    @Override
    public ObjectTreeManager getTreeFactory() {
    	return this.treeView;
    }
    
    @Override
    public void setSelectedColumns(Vector columnHeaders) {
    }
    
    /**
     * Returns the number of matched nodes rather than a tree depth.
     */
    @Override
    public int getLevel() {
    	return this.selectedNodeCount;
    }

    @Override
    public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp req ro   ]  ", "setting showing only selected nodes to " + showingOnlySelectedNodes + "...");
      this.showingOnlySelectedNodes = showingOnlySelectedNodes;
    }
}
