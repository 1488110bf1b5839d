/*
 * Panel showing an object tree in select-state mode, with the objects from the given map
 * pre-selected. The constructor builds the tree, finds each selected id's node through the tree's
 * node index, marks the nodes it finds, applies the selected-nodes filter, and then wraps the tree
 * panel in contentPanel. The showingOnlySelected flag is read and changed only through the
 * TreeSpecHost methods.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

public class RowSelectionPanel extends BasePanel implements TreeSpecHost{


	protected TreeFactoryImpl2  treeView;


	private boolean                   showingOnlySelected = false;


	public RowSelectionPanel(ResultsTabsPanel   i_parent, String action, FilterableTreeNode i_rootNode, Hashtable i_nodesByKey, Hashtable i_nodeIndex, HashMap i_selectedObjects  ){

		super(i_parent);

		CTraceUtils.trace(  (short) 4, AppContext.traceLevel, true, "[disp test ro  ]  ", "disp panel list constructed");

		treeView  = new TreeFactoryImpl2(this) ;

		treeView.setSelectStateMode(true);
		treeView.buildTree( (short) 10, (short) -1,(short) 7, i_rootNode, i_nodesByKey, i_nodeIndex );
		treeView.setAssignments( i_selectedObjects );

			// Collects the tree nodes for the selected ids so they can be marked in one call.
			Vector selectedNodes = new Vector();
			Iterator selectIterator = i_selectedObjects.keySet().iterator();
			while( selectIterator.hasNext() ){
				// Keys of the selection map must be Integers, or this cast throws
				// ClassCastException.
				Integer currValue = (Integer) selectIterator.next();

				String nodeKey = NodeInfo2.uniqueIdFor((short) 6, currValue.intValue());
				FilterableTreeNode nodeWithKey = (FilterableTreeNode) this.treeView.getNodeIndex().get(nodeKey);

				// Ids that have no node in the index are skipped without notice.
				if( nodeWithKey != null )
					selectedNodes.add( nodeWithKey );

			}


			treeView.setNodesSelectState(selectedNodes,  (short) 2);


		PanelNavigator.applySelectedNodesFilter(this, true);



		// The tree auto-expands only when fewer objects are selected than the configured limit.
		// With a limit of 50, for example, 49 selections expand the tree and 50 do not.
		if(i_selectedObjects.keySet().size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded() ){
			treeView.expandAllFromRoot();
		}

		contentPanel = new JPanel(new BorderLayout());
		contentPanel.setBorder(AppSettings.cellBorder);
		contentPanel.add( treeView.getPanel(), BorderLayout.CENTER);

	}




	@Override
	public boolean getShowingOnlySelectedNodes () {
		return showingOnlySelected;
	}



	@Override
	public ObjectTreeManager getTreeFactory () {
		return treeView;
	}

	/**
	 * Column selection has no effect on this panel.
	 */
	@Override
	public void setSelectedColumns(Vector i_columns){
	}


	@Override
	public void setShowingOnlySelectedNodes (boolean i_show) {
		CTraceUtils.trace(  (short) 3, AppContext.traceLevel, true, "[disp test ro  ]  ", "setting showing only selected nodes to "+i_show+"...");
		showingOnlySelected  = i_show;
	}


}
