/*
 * Builds a selectable tree view from a supplied model and its two indexes, then marks the
 * preselected nodes, applies the launcher's initial statuses and wraps the tree in a bordered
 * panel returned by getCore. The tree factory receives this object as its TreeSpecHost, so it
 * reads and writes the showing-only-selected flag through the getter and setter here. Every node
 * lookup goes through the factory's own node index, so buildTree has to run before any of the
 * selection or status steps.
 */
package com.zenrano.xlauncher.tree_step_manual;

import acme.AppSettings;
import acme.FilterableTreeNode;
import acme.ObjectTreeManager;
import acme.PanelNavigator;
import acme.ResultsTabsPanel;
import acme.TreeFactoryImpl2;
import acme.NodeInfo2;
import acme.TreeSpecHost;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class CTreePanel
    implements TreeSpecHost
{

//-----------------------------------------------------------------------
// Constructor
//-----------------------------------------------------------------------

	public CTreePanel(ResultsTabsPanel parent,
					  String id,
					  CGuiBuilder guiBuilder,
					  FilterableTreeNode testPlanModelAsSuch,
				      Hashtable currentScratchPadIndex,
		     		  Hashtable nodeIndex,
	  				  Vector preSelectedNodeList, 
	  				  Vector preSelectedColumnList){

		this.guiBuilder=guiBuilder;

		// The factory is given this panel as its host, so its callbacks reach
		// getShowingOnlySelectedNodes and its setter.
		testTreeFactory=new TreeFactoryImpl2(this);
		testTreeFactory.setSelectStateMode(true);

		testTreeFactory.buildTree((short)15, 
								  (short)-1,
								  (short)-1,
								  testPlanModelAsSuch, 
							      currentScratchPadIndex, 
			     		          nodeIndex);	

		// Set the selection state from the preselected list

		Vector listToSelect=new Vector();
		{
			// Each entry is cast to Integer and turned into a key with type code 6. Ids missing
			// from the index are skipped silently, so listToSelect can end up shorter than the
			// input.
			for (int i=0 ; i<preSelectedNodeList.size() ; i++){
				String nodeKey = NodeInfo2.uniqueIdFor(
					                 (short)6, 
					                 ((Integer)preSelectedNodeList.get(i)).intValue());
				FilterableTreeNode node=(FilterableTreeNode)testTreeFactory.
					                                            getNodeIndex().get(nodeKey);
				if (node!=null)
					listToSelect.add(node);
			}			
		}
		// All matched nodes receive state code 2 in one call. The call is made even when the list
		// is empty.
		testTreeFactory.setNodesSelectState(listToSelect, (short)2);

		// The filter runs after the selection states are set, so it works on the preselected
		// nodes.
		PanelNavigator.applySelectedNodesFilter(this, true);

		// Set the status of the preloaded basic test, and then apply
		// the testcase status.

		LinkedHashMap hashMapTest=guiBuilder.launcher.hashmapTestInitialStatus;
		// The status maps are keyed by tree node rather than by id, so only ids that resolve in
		// the index get a status.
		Hashtable status1=new Hashtable();
		{
			Iterator it = hashMapTest.keySet().iterator();
			while (it.hasNext()) {
				Integer baseId=(Integer)it.next();
				String nodeKey=
					NodeInfo2.uniqueIdFor((short)6,baseId.intValue());
				Short status=(Short)hashMapTest.get(baseId);
				FilterableTreeNode node=(FilterableTreeNode)
					testTreeFactory.getNodeIndex().get(nodeKey);
				if (node==null)
					continue;
				status1.put(node, status);
			}						
		}
		// Test statuses, keyed with code 6, are applied first through applyStatusToNodes. Testcase
		// statuses, keyed with code 7, follow through setStatusOnNodes.
		testTreeFactory.applyStatusToNodes(status1);
		LinkedHashMap hashMapTestcase=guiBuilder.launcher.
			                   hashmapTestcaseInitialStatus;
		Hashtable status2=new Hashtable();
		{
			Iterator it = hashMapTestcase.keySet().iterator();
			while (it.hasNext()) {
				Integer baseId=(Integer)it.next();
				String nodeKey=
					NodeInfo2.uniqueIdFor((short)7,baseId.intValue());
				Short status=(Short)hashMapTestcase.get(baseId);
				FilterableTreeNode node=(FilterableTreeNode)
					testTreeFactory.getNodeIndex().get(nodeKey);
				if (node==null)
					continue;
				status2.put(node, status);
			}						
		}
		testTreeFactory.setStatusOnNodes(status2);

		// Expand the tree when only a few nodes are selected

		if (listToSelect.size()
				<AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
			// The comparison is strict. With a limit of 10, nine selected nodes expand the whole
			// tree, while ten leave it collapsed.
			testTreeFactory.expandAllFromRoot();
		}
		
		// The panel is built last and wraps the factory's panel, so getCore returns the finished
		// tree.
		corePanel=new JPanel(new BorderLayout());
		// The empty border pads 2 pixels on the top, left and bottom, and 0 on the right.
		corePanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 0));
		corePanel.add((testTreeFactory.getPanel()),BorderLayout.CENTER);
	}


//-----------------------------------------------------------------------
// Properties
//-----------------------------------------------------------------------

	private final CGuiBuilder guiBuilder;
	private final JPanel corePanel;
	protected TreeFactoryImpl2 testTreeFactory;

	/**
	 * Starts false and is read and written only through the TreeSpecHost accessors below.
	 */
	private boolean showingOnlySelectedNodes=false;


//-----------------------------------------------------------------------
// Methods
//-----------------------------------------------------------------------

	@Override
	public boolean getShowingOnlySelectedNodes(){
		return showingOnlySelectedNodes;
	}
	
	public FilterableTreeNode getSelectedNode() {
		return null;
	}

	@Override
	public ObjectTreeManager getTreeFactory() {
		return testTreeFactory;
	}

	@Override
	public void setSelectedColumns(Vector v) {
	}

	public JPanel getCore(){
		return corePanel;
	}

	public CGuiBuilder getGuiBuilder() {
		return guiBuilder;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
		this.showingOnlySelectedNodes = showingOnlySelectedNodes;
	}
	
}
