package com.zenrano.xstudio.gui;

import acme.AppSettings;
import acme.FilterableTreeNode;
import acme.ImportTask;
import acme.ObjectTreeManager;
import acme.TreeFactory2;
import acme.ServiceLocator;
import acme.TreeSpecHost;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Dashboard tree showing tasks, built from its own copy of the test plan model.
 */
public class DashboardTaskTreeContainer
	extends TreeContainerBase
	implements ImportTask,TreeSpecHost
{

	//-------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------

	public DashboardTaskTreeContainer(MainFrame parent) {
		// Defaults to a full rebuild: the view mode is switched and the model is reloaded.
		this(parent,false);
	}

	protected TreeFactory2 treeFactory2;
	final MainFrame mainFrame2;
	
    public DashboardTaskTreeContainer(MainFrame parent,boolean reuse) {
		super(parent);

		mainFrame2=parent;

		CTraceUtils.trace((short)3,AppSettings.traceLevel,true,
						  "[mainframe     ]  ","instanciating a CMainFrame_DashboardTaskTreeContainer...");

		treeFactory2=new TreeFactory2(this);
		treeFactory2.setSelectStateMode(true);

		// If reuse is true, both the view-mode switch and the reload are skipped, and the copy
		// below is taken from the current AppSettings.dashboardTreeModel as it stands.
		if (!reuse) {

			// switch to the task view mode and reload the model

			AppSettings.viewSettings.cancelThreads((short)17);
			// The reload has to finish before copyTree so that the copy reflects the task view
			// mode just set.
			ServiceLocator.getTreeManager().buildDashboardTree();
		}

		// Reindex the tree and build this new tree factory.

		FilterableTreeNode testPlanModelAsSuch=
			ObjectTreeManager.copyTree((short)17,
									   AppSettings.dashboardTreeModel);
		// Fresh indexes are filled by indexTree for the copied tree, so lookups never reach nodes
		// of the shared model.
		Hashtable currentScratchPadIndex=new Hashtable();
		Hashtable nodeIndex             =new Hashtable();
		ObjectTreeManager.indexTree(testPlanModelAsSuch, 
			         currentScratchPadIndex, 
			         nodeIndex);
		// buildTree needs the indexes that indexTree has just filled, so this call has to come
		// after it.
		treeFactory2.buildTree((short)0, 
					   testPlanModelAsSuch, 
					   currentScratchPadIndex, 
					   nodeIndex);		
    }


	/**
	 * Get the panel containing the tree
	 */
	public JPanel getTreePanel() {
		return treeFactory2.getPanel();
	}

	@Override
	public ObjectTreeManager getTreeFactory() {
		return treeFactory2;
	}
	
	@Override
	public void setSelectedColumns(Vector columns) {
	}

	@Override
	public boolean getShowingOnlySelectedNodes(){
		// Filtering to selected nodes is not supported here; the setter below ignores its
		// argument.
		return false;
	}
	
	@Override
	public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes){
	}
}
