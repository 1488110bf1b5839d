/*
 * Builds the test tree view inside the main frame. The constructor creates a tree factory in
 * select-state mode, optionally cancels running threads and reloads the test tree, then copies the
 * shared test tree model, indexes the copy and builds the tree from it. Last, it hides the number
 * columns according to the configuration. The TreeSpecHost methods are fixed: selected columns are
 * ignored and only-selected-nodes mode is always off. getSelectedNode reads the current selection
 * from the built tree.
 */
package com.zenrano.xstudio.gui;
import acme.ServiceLocator;

import acme.AppSettings;
import acme.CampaignOps;
import acme.FilterableTreeNode;
import acme.ImportTask;
import acme.ObjectTreeManager;
import acme.TreeFactoryImpl2;
import acme.TreeSpecHost;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

public class TestTreeContainer extends TreeContainerBase implements ImportTask, TreeSpecHost {


	/**
	 * The factory built in the constructor; getTreeFactory and getSelectedNode both go through it.
	 */
	protected TreeFactoryImpl2 testTree;
	final MainFrame frame;


	public TestTreeContainer(MainFrame frame) {
		this(frame, false);
	}

	/**
	 * When mock is true the current view and the tree manager are left untouched, so the
	 * tree can be built without those side effects.
	 */
	public TestTreeContainer(MainFrame frame, boolean mock) {
		super(frame);
		this.frame = frame;

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "instanciating a CMainFrame_TestTreeContainer...");


		// *************************************************************************************************
		// *************************************************************************************************
		//construction de l'arbre
		// *************************************************************************************************
		// *************************************************************************************************


		testTree = new TreeFactoryImpl2(this);
		// Select-state mode is set before buildTree so the tree is built with it already on.
		testTree.setSelectStateMode(true);


		// *************************************************************************************************
		// *************************************************************************************************
		//mise en place des resultats
		// *************************************************************************************************
		// *************************************************************************************************
		if (!mock) {
			// Only when mock is false: threads tagged with code 7 are cancelled and the test tree
			// is reloaded, both before the model is copied below.
			AppSettings.viewSettings.cancelThreads((short) 7);
			ServiceLocator.getTreeManager().reloadTestTree();
		}


		// *************************************************************************************************
		// *************************************************************************************************
		//duplication de l'arbre de test d'origine datastore le datastore de session
		// *************************************************************************************************
		// *************************************************************************************************
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", " *********************** before cloning");
		// The tree is built from a copy, so work on this view does not touch
		// AppSettings.testTreeModel itself.
		FilterableTreeNode testTreeClone = ObjectTreeManager.copyTree((short) 7, AppSettings.testTreeModel);
		Hashtable ctx = new Hashtable();
		Hashtable predecessorsHash = new Hashtable();
		// indexTree fills ctx and predecessorsHash from the copy; buildTree needs both, so
		// indexing must come first.
		ObjectTreeManager.indexTree(testTreeClone, ctx, predecessorsHash);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", " *********************** after cloning");
		testTree.buildTree((short) 1, (short) 7, (short) 7, testTreeClone, ctx, predecessorsHash);

		// The number columns 4, 5 and 6 are hidden only when the ZENRANO_ALM plugin is present and
		// the matching setting is off; without the plugin all three stay visible.
		if (AppSettings.pluginVersions.get("ZENRANO_ALM")!= null) {
			if(!AppSettings.applicationConfigBackup.testNumbersInTestTreeEnabled) {
				testTree.hideColumn(4);
			}
			if(!AppSettings.applicationConfigBackup.testcaseNumbersInTestTreeEnabled) {
				testTree.hideColumn(5);
			}
			if(!AppSettings.applicationConfigBackup.defectNumbersInTestTreeEnabled) {
				testTree.hideColumn(6);
			}
		}
	}

	/**
	 * Hands back testTree, which callers see only as an ObjectTreeManager.
	 */
	@Override
	public ObjectTreeManager getTreeFactory() {
		return testTree;
	}

	@Override
	public void setSelectedColumns(Vector selectedColumns) {
		//no-op
	}

	/**
	 * Always false, and the setter below ignores its argument, so this container never shows only
	 * selected nodes.
	 */
	@Override
	public boolean getShowingOnlySelectedNodes() {
		return false;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
		//no-op
	}

	public FilterableTreeNode getSelectedNode() {
		// Takes whatever path component was selected last in the tree view and casts it to
		// FilterableTreeNode.
		return (FilterableTreeNode)  testTree.getTreeView().getTree().getLastSelectedPathComponent();

	}

}
