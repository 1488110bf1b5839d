/*
 * Builds the document tree pane. A DocumentFolderMover bound to this panel serves as its tree
 * factory, and the shared document model is reloaded outside demo mode. A copy of that model is
 * then indexed by ID and by reference and built in mode 0. When the ZENRANO_ALM plugin is
 * registered, column 2 is hidden if attachment counts are turned off in the configuration.
 * getSelectedNode returns the current selection of the factory's tree view.
 */
package com.zenrano.xstudio.gui;
import acme.AppSettings;

import acme.BugTrackerConnector;
import acme.DocumentFolderMover;
import acme.ObjectTreeManager;
import acme.TreeSpecHost;
import acme.FilterableTreeNode;
import acme.ServiceLocator;
import acme.AppContext;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

public class DocumentTreePanel extends TreeContainerBase implements
		BugTrackerConnector, TreeSpecHost {

    final MainFrame mainFrame6;
	
	protected DocumentFolderMover treeModel;
    
    public DocumentTreePanel(final MainFrame parentFrame, boolean demo) {
    	super(parentFrame);
        this.mainFrame6 = parentFrame;
        
        CTraceUtils.trace(
        		(short) 3,
        		AppSettings.traceLevel, 
        		true,
        		"[mainframe     ]  ",
        		"instanciating a CMainFrame_DocumentTreeContainer...");
    	
		treeModel = new DocumentFolderMover(this);
		treeModel.setSelectStateMode(true);

		// Demo mode skips the thread cancel for code 10 and the reload, so the copy is taken from
		// the current AppSettings.documentTreeModel.
		if (!demo) {
			AppContext.viewSettings.cancelThreads((short) 10);
            ServiceLocator.getTreeManager().loadDocumentTree();
		}
		
		FilterableTreeNode documentRoot = ObjectTreeManager.copyTree((short) 10, AppSettings.documentTreeModel);
		Hashtable<Integer, FilterableTreeNode> hashByID = new Hashtable<Integer, FilterableTreeNode>();
		Hashtable<Integer, FilterableTreeNode> hashByRef = new Hashtable<Integer, FilterableTreeNode>();
		ObjectTreeManager.indexTree(documentRoot, hashByID, hashByRef);
		// The tables filled just above must be passed here together with the same root they were
		// indexed from.
		treeModel.buildTree((short) 0, documentRoot, hashByID, hashByRef);

		// Without the plugin, the column stays visible whatever the attachment flag says.
		if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
			if (!AppContext.applicationConfigBackup.attachmentNumbersInAttachmentTreeEnabled) {
				treeModel.hideColumn(2);
			}
		}
	}

	@Override
	public ObjectTreeManager getTreeFactory() {
		return treeModel;
	}

	// *********************************
	// * public TreeSpecHost interface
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

	/**
	 * Null when nothing is selected; any node that is not a FilterableTreeNode would make the cast
	 * throw.
	 */
	public FilterableTreeNode getSelectedNode() {
        return (FilterableTreeNode) treeModel.getTreeView().getTree().getLastSelectedPathComponent();
    }

}
