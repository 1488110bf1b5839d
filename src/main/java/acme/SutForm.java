/*
 * Panel that lets the user pick one node of type 11 from a tree and save it against the current
 * tree-table node. The constructor builds the tree in mode 4 with permission 759 or mode 5 without
 * it, then preselects and expands to the node of the given id if the index holds it. The button
 * bar is shown only with that permission, so submit is reachable only then. submit sends the
 * chosen id to updateScheduleSut and, when nothing is updated and no matching type-8 node remains,
 * clears the current session.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

public class SutForm extends BasePanel implements TreeSpecHost
{
	private final ControlBar buttonBar;
	
    protected SutTreePanel treeFactory;  
    
    /** flag for the showing only selected node state*/
	private boolean showingOnlySelectedNodes = false;

    public SutForm(ResultsTabsPanel owner, String popupTitle, FilterableTreeNode root, int selectedSutId, Hashtable nodeIndex, Hashtable failedSearchIndex)
    {
        super(owner);
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[disp sch sut  ]  ", "disp panel list constructed");
        
        // define button panel
        buttonBar = new ControlBar(0L+2L, this);        
        
        treeFactory=new SutTreePanel(this);
        // Select-state mode must be on before build so the tree is created with it.
        treeFactory.setSelectStateMode(true);
        Vector allowedTypes = new Vector();
        // Type 11 is the only allowed node type, the same type used to find the preselected node.
        allowedTypes.add(Short.valueOf((short)11));
        if(AppSettings.hasPermission(759))
        {
        	treeFactory.build((short)4, allowedTypes, root, nodeIndex, failedSearchIndex);
        }
        else
        {
        	treeFactory.build((short)5, allowedTypes, root, nodeIndex, failedSearchIndex);        
        }
        
        String oid=NodeInfo2.uniqueIdFor((short)11, selectedSutId);
		// The lookup returns null when the id is absent from the index; dereferencing it below
		// throws, and the catch treats that as a node hidden by access rights.
		FilterableTreeNode sNode = (FilterableTreeNode)treeFactory.getNodeIndex().get(oid);
        try
        {            
            NodeInfo2 inst = (NodeInfo2)sNode.getUserObject();
            // The node is marked chosen before setChosenNode, and expandToNode makes it visible.
            inst.setChoiceState(true);
			treeFactory.setChosenNode(sNode);
			treeFactory.expandToNode(sNode);
        }
        catch(Exception e)
        {
            CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[disp sch sut  ]  ", "object not visible with current access rights");
        }
        
        // put everything in a JPanel wrapper
        panel = new JPanel(new BorderLayout());
        panel.setBorder(AppContext.cellBorder);
        panel.add(treeFactory.getPanel(), BorderLayout.CENTER);
        // Without permission 759 no button bar is added, so this form can be viewed but not
        // submitted.
        if(AppSettings.hasPermission(759))
        {
        	panel.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
        }
    }
    
    /**
	 * 
	 * Accessor for ShowingOnlySelectedNodes property
	 * 
	 * @return boolean 
	 */
	@Override
	public boolean getShowingOnlySelectedNodes()
	{
		// Holds the value last set through setShowingOnlySelectedNodes; false until then.
		return this.showingOnlySelectedNodes;
	}
	
	/**
	 * @return Returns the treeFactory.
	 */
	@Override
	public ObjectTreeManager getTreeFactory()
	{
		return treeFactory;
	}
	/**
	 * Column selection is ignored by this form.
	 */
	@Override
	public void setSelectedColumns(Vector selectedColumns)
    {
    }

    /**
	 * Mutator for ShowingOnlySelectedNodes property
	 * 
	 * @param showingOnlySelectedNodes as boolean
	 */
	@Override
	public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes)
	{
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp sch sut  ]  ", "setting showing only selected nodes to "+showingOnlySelectedNodes+"...");
		
		this.showingOnlySelectedNodes = showingOnlySelectedNodes;
	}
    
    @Override
    public ControlBar getActionPanel()
    {
        return buttonBar;
    }

	@Override
	public void submit()
    {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp sch sut  ]  ", "submit pressed");
        // The configuration id comes from the inherited model's tree-table node and is sent as a
        // string.
        String configid=""+((NodeInfo2)(model.getTreeTableNode().getUserObject())).getId();
        int sid=-1;
        
        FilterableTreeNode node=null;        
		
		node=treeFactory.getChosenNode();
		// Without a chosen node a missing-selection message is shown and nothing is updated.
		if(node==null)
        {
            CUtils.showErrorMessage(panel, AppSettings.localization.getTerm("error.title.Missing_selection"), AppSettings.localization.getTerm("error.content._Missing_selection", "element.sut"), AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_sut", "element.suts"), 0);
			return;
		}
		SutNodeData inst=(SutNodeData)node.getUserObject();
		sid=inst.getId();
		
        int nb=0;
        nb=ServiceLocator.getUpdater().updateScheduleSut(configid, ""+sid);
        // The session is cleared only when the update changed no rows and no type-8 node with
        // child type 25 for this configuration id still exists; contentPanel.k(false) follows.
        if(nb<=0 && !TreeNodeUtils.checkNodeExistsByType((short)8, (short)25, configid))
        {
        	AppSettings.currentSession=null;
        	AppSettings.contentPanel.k(false);
        }
    }
}
