/*
 * Builds the agent selection tree for a session and may pre-select an agent. The agent used is the
 * configured default when an id is set and auto-selection is on, otherwise the current agent. With
 * the ZENRANO_ALM plugin the tree is built with code 4 or 5 depending on forcedLauncher. Disabling
 * that agent successfully turns on the selected-nodes toggle and expands from the root. Without
 * the plugin the tree is built with code 8 or 7 and element type 24 to expand, and the enable
 * variants are called instead. The TreeSpecHost setters do nothing, and showing-only-selected
 * always reads false.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

// root panel holding the selection tree
class TreeFactoryPanel2 implements TreeSpecHost {
    private final AgentTreeFactory treeFactory;
    final ParentPanel2 session;

    public TreeFactoryPanel2(ParentPanel2 session,
                             FilterableTreeNode rootNode,
                             Hashtable selectedNodesHierarchy,
                             Hashtable forbiddenNodesIndex) {
        this.session = session;
        treeFactory = new AgentTreeFactory(this);
        if(AppContext.pluginVersions.get("ZENRANO_ALM") != null){
            if(session.forcedLauncher){ treeFactory.buildTree((short) 4, rootNode, selectedNodesHierarchy, forbiddenNodesIndex);}
            else               {        treeFactory.buildTree((short) 5,     rootNode, selectedNodesHierarchy, forbiddenNodesIndex);}
            if((AppContext.applicationConfigBackup.defaultAgentId > 0) && AppContext.applicationConfigBackup.defaultAgentAutomaticallySelectedInGUI){
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true  , "[panel crt sess]  "  , "pre-selecting agent "+ AppContext.applicationConfigBackup.defaultAgentId +"...");
                // On success, the toggle is switched on and applied through PanelNavigator before
                // expanding from the root.
                if(ErrorHandler2.disableAgentNode(treeFactory, AppSettings.applicationConfigBackup.defaultAgentId +"")){
                    treeFactory.getTreeLayout().getNbInstances().setSelected(true);
                    PanelNavigator.applySelectedNodesFilterToggle(this, treeFactory.getTreeLayout().getNbInstances());
                    treeFactory.expandAllFromRoot();
                }
                else if(selectedNodesHierarchy.size()< AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()){
                    treeFactory.expandAll();
                }
            }
            else if(ErrorHandler2.disableCurrentAgent(treeFactory)){
                treeFactory.getTreeLayout().getNbInstances().setSelected(true);
                PanelNavigator.applySelectedNodesFilterToggle(this, treeFactory.getTreeLayout().getNbInstances());
                treeFactory.expandAllFromRoot();
            }
            else if(selectedNodesHierarchy.size()< AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()){
                treeFactory.expandAll();
            }
        }
        else{
            final Vector elementsToExpand = new Vector();
            // Without the plugin, element type 24 is passed to buildTree as the type to expand.
            elementsToExpand.add(Short.valueOf((short) 24));

            if(session.forcedLauncher){ treeFactory.buildTree((short) 8, elementsToExpand, rootNode, selectedNodesHierarchy, forbiddenNodesIndex);}
            else               {        treeFactory.buildTree((short) 7,    elementsToExpand, rootNode, selectedNodesHierarchy, forbiddenNodesIndex);}
            if((AppContext.applicationConfigBackup.defaultAgentId > 0) && AppContext.applicationConfigBackup.defaultAgentAutomaticallySelectedInGUI){
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true  , "[panel crt sess]  "  , "pre-selecting agent "+ AppContext.applicationConfigBackup.defaultAgentId +"...");
                // In this branch only a failure leads anywhere: when enabling succeeds, no toggle
                // or expansion is applied.
                if(!ErrorHandler2.enableAgentNode(treeFactory, AppSettings.applicationConfigBackup.defaultAgentId +"")){
                    if(selectedNodesHierarchy.size()< AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()){
                        treeFactory.expandAll();
                    }
                }
            }
            else if(!ErrorHandler2.enableCurrentAgent(treeFactory)){
                if(selectedNodesHierarchy.size()< AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()){
                    treeFactory.expandAll();
                }
            }
        }
    }

    public JPanel getPanel() {
        return treeFactory.getPanel();
    }

    @Override
    public ObjectTreeManager getTreeFactory() {
        return treeFactory;
    }

    /**
     * These host methods are no-ops: the column selection is ignored, and showing-only-selected
     * cannot be set.
     */
    @Override
    public void setSelectedColumns(Vector selectedColumns) {
    }
    @Override
    public boolean getShowingOnlySelectedNodes() {
        return false;
    }
    @Override
    public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) { }
}
