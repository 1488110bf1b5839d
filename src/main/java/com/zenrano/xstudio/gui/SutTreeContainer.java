/*
 * Builds the Sut tree panel for the main frame and chooses between two column layouts. The
 * constructor may cancel work under code 2 and reload the shared model, then copies and indexes
 * that model. The first layout applies when the ZENRANO_ALM plugin is present and either quality
 * setting is on. The panel is then built with argument 7, and columns 2 to 6 follow the coverage,
 * coverage-number, quality, quality-number and sut-number flags. Otherwise it is built with
 * argument 6, and columns 2 to 4 follow the coverage, coverage-number and sut-number flags.
 * Without the plugin, no column is hidden.
 */
package com.zenrano.xstudio.gui;


import acme.AppSettings;
import acme.AppContext;
import acme.FilterableTreeNode;
import acme.ImportTask;
import acme.ServiceLocator;
import acme.SutTreePanel;
import acme.ObjectTreeManager;
import acme.TreeSpecHost;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

public class SutTreeContainer extends TreeContainerBase
        implements ImportTask, TreeSpecHost {

    public SutTreeContainer(MainFrame mainFrame,
            final boolean alreadyLoaded) {
        super(mainFrame);
        owner = mainFrame;

        CTraceUtils.trace(
                (short) 3,
                AppSettings.traceLevel, true,
                "[mainframe     ]  ", "instanciating a CMainFrame_SutTreeContainer...");

        sutTree = new SutTreePanel(this);

        sutTree.setActive(true);
        // The same code 2 is used here to cancel threads and again below to copy the model.
        if (!alreadyLoaded) {
            AppSettings.viewSettings.cancelThreads(
                    (short) 2);
            ServiceLocator.getTreeManager().loadSutTreeInMainThread();
        }
        // create the model and load the data
        FilterableTreeNode treeRootNode = ObjectTreeManager.copyTree(
                (short) 2,
                AppSettings.sutTreeModel);
        Hashtable nodeInstances = new Hashtable();
        Hashtable localizedNodes = new Hashtable();
        ObjectTreeManager.indexTree(treeRootNode, nodeInstances, localizedNodes);
        // For example, with the plugin present, coverage off, quality off, quality numbers on and
        // sut numbers on, this branch is taken and columns 2 and 4 are hidden.
        if (AppSettings.pluginVersions
                .get("ZENRANO_ALM") != null
                && (AppSettings.applicationConfigBackup.qualityInSutTreeEnabled
                    || AppSettings.applicationConfigBackup.qualityNumbersInSutTreeEnabled)) {
            sutTree.build((short) 7, treeRootNode, nodeInstances,localizedNodes);
            if (AppSettings.pluginVersions
                    .get("ZENRANO_ALM") != null) {
                if (!AppSettings.applicationConfigBackup.coverageInSutTreeEnabled) {
                    sutTree.hideColumn(2);
                }
                if (!AppSettings.applicationConfigBackup.coverageNumbersInSutTreeEnabled) {
                    sutTree.hideColumn(
                            3);
                }
                if (!AppSettings.applicationConfigBackup.qualityInSutTreeEnabled) {
                    sutTree.hideColumn(
                            4);
                }
                if (!AppSettings.applicationConfigBackup.qualityNumbersInSutTreeEnabled) {
                    sutTree.hideColumn(
                            5);
                }
                if (!AppSettings.applicationConfigBackup.sutNumbersInSutTreeEnabled) {
                    sutTree.hideColumn(
                            6);
                }
            }
        } else {
            // Here column 4 follows the sut-number flag, so the same column index stands for a
            // different column depending on which branch built the tree.
            sutTree.build((short) 6, treeRootNode, nodeInstances,localizedNodes);
            if (AppSettings.pluginVersions
                    .get("ZENRANO_ALM") != null) {
                if (!AppSettings.applicationConfigBackup.coverageInSutTreeEnabled) {
                    sutTree.hideColumn(2);
                }
                if (!AppSettings.applicationConfigBackup.coverageNumbersInSutTreeEnabled) {
                    sutTree.hideColumn(
                            3);
                }
                if (!AppSettings.applicationConfigBackup.sutNumbersInSutTreeEnabled) {
                    sutTree.hideColumn(
                            4);
                }
            }
        }
    }

    @Override
    public ObjectTreeManager getTreeFactory() {
        return this.sutTree;
    }

    @Override
    public void setSelectedColumns(
            Vector newSelectedColumns) {
    }

    @Override
    public boolean getShowingOnlySelectedNodes() {
        return false;
    }

    @Override
    public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
    }

    /**
     * Returns the last selected path component of the panel's tree, cast to FilterableTreeNode;
     * the cast fails for any other node type.
     */
    public FilterableTreeNode getSelectedNode() {
        FilterableTreeNode node = (FilterableTreeNode) sutTree
                .getTreeView().getTree()
                .getLastSelectedPathComponent();
        return node;
    }

    final MainFrame owner;

    /**
     * Holds the panel created in the constructor; getTreeFactory and getSelectedNode both read it,
     * so it is set once construction ends.
     */
    protected SutTreePanel sutTree;
}
