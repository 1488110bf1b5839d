package com.zenrano.xstudio.gui;

import acme.BugTrackerConnector;
import acme.DocumentFolderMover;
import acme.TreeFactory;
import acme.TreeHost;
import acme.TreeNode2;
import acme.ServiceRegistry;
import acme.AppContext;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

public class DocumentTreePanel extends TreeContainerBase implements
		BugTrackerConnector, TreeHost {

    final MainFrame mainFrame6;
	
	protected DocumentFolderMover treeModel;
    
    /**
     * The demo flag skips the view setup and service call, building straight from the current
     * model.
     */
    public DocumentTreePanel(final MainFrame parentFrame, boolean demo) {
    	super(parentFrame);
        this.mainFrame6 = parentFrame;
        
        CTraceUtils.trace(
        		(short) 3,
        		AppContext.traceLevel, 
        		true,
        		"[mainframe     ]  ",
        		"instanciating a CMainFrame_DocumentTreeContainer...");
    	
		treeModel = new DocumentFolderMover(this);
		treeModel.setSelectStateMode(true);

		if (!demo) {
			// Must precede root creation so the model matches the document view.
			AppContext.viewSettings.applyViewType((short) 10);
            ServiceRegistry.getReportService().getSchedulerService();
		}
		
		TreeNode2 documentRoot = TreeFactory.createRootNode((short) 10, AppContext.variableModel);
		Hashtable<Integer, TreeNode2> hashByID = new Hashtable<Integer, TreeNode2>();
		Hashtable<Integer, TreeNode2> hashByRef = new Hashtable<Integer, TreeNode2>();
		// Indexes by ID and reference are filled before buildTree consumes them.
		TreeFactory.indexTree(documentRoot, hashByID, hashByRef);
		treeModel.buildTree((short) 0, documentRoot, hashByID, hashByRef);

		// Only with the ALM plugin does the attachment number setting hide column 2.
		if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
			if (!AppContext.applicationConfigBackup.attachmentNumbersInAttachmentTreeEnabled) {
				treeModel.hideColumn(2);
			}
		}
	}

	@Override
	public TreeFactory getTreeFactory() {
		return treeModel;
	}

	// *********************************
	// * public TreeHost interface
	// *********************************
	@Override
	public void setSelectedColumns(Vector selectedColumns) {
		// Dummy
	}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		return false;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean show) {
		// Dummy
	}

	public TreeNode2 getSelectedNode() {
        // Null when no node is selected.
        return (TreeNode2) treeModel.getTreeView().getSelectionModel().getLastSelectedPathComponent();
    }

}
