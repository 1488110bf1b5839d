/*
 * Selection panel holding a TreeFactoryImpl2 tree manager and an only-selected-nodes flag; callers
 * reach the tree through getTreeFactory and the flag through its getter and setter.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Vector;

/**
 * Tree-based selection panel.
 */
public class SelectableTreePanel3 extends BasePanel implements CoverageSection {

    // model
    /**
     * holds panel tree
     */
    protected TreeFactoryImpl2 treeFactory;
    private boolean showingOnlySelectedNodes;
    private int groupId;


    /**
     * overrides abstract one.
     */
    public boolean getShowingOnlySelectedNodes() {
        return showingOnlySelectedNodes;
    }


    public ObjectTreeManager getTreeFactory() {
        return treeFactory;
    }


    /**
     * Columns are not used by this panel, so the call is ignored.
     */
    public void setSelectedColumns(final Vector cols) {
    }


    /**
     * The level reported is the groupId field.
     */
    public int getLevel() {
        return groupId;
    }


    /**
     * overrides abstract one.
     */
    public void setShowingOnlySelectedNodes(final boolean bool) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp def tst  ]  ", "setting showing only selected nodes to " + bool + "...");
        showingOnlySelectedNodes = bool;
    }
}
