/*
 * Holds a read-only RequirementTreeFactory built as kind 3 over the given source node, and acts as
 * the host object handed to that factory. Callers push selection and filter details through
 * selectNode, setTitle, setStatus and setReadOnly, each of which traces the change and stores it
 * in a field. getSelectedNode, getProjectName, getPath and isEditable read those same fields back.
 * items stays null until setItems is called.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

public class RequirementsPanel implements TreeNodeSource, TreeHost2 {

    private final RequirementTreeFactory treeFactory;
    protected FilterableTreeNode selectedNode;
    protected String filterId;
    protected String filterName;
    protected boolean filterModified;
    private Vector items;
    final SutCreatePanel owner;

    public RequirementsPanel(SutCreatePanel owner, FilterableTreeNode source, Hashtable labelIndex, Hashtable uniqueIdIndex) {
        this.owner = owner;
        treeFactory = new RequirementTreeFactory(this);
        treeFactory.setReadOnly(true);
        treeFactory.build((short) 3, source, labelIndex, uniqueIdIndex);
    }

    public JPanel getPanel() {
        return treeFactory.getPanel();
    }

    @Override
    public ObjectTreeManager getTreeFactory() {
        return treeFactory;
    }

    @Override
    public void setSelectedColumns(Vector selectedColumns) {
    }

    @Override
    public boolean getShowingOnlySelectedNodes() {
        return false;
    }

    @Override
    public Vector getItems() {
        return items;
    }

    @Override
    public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
    }

    @Override
    public void setItems(Vector items) {
        this.items = items;
    }

    @Override
    public FilterableTreeNode getSelectedNode() {
        return selectedNode;
    }

    @Override
    public String getProjectName() {
        return filterId;
    }

    @Override
    public String getPath() {
        return filterName;
    }

    @Override
    public boolean isEditable() {
        return filterModified;
    }

    @Override
    public void selectNode(final FilterableTreeNode node) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[filt req set  ]  ", "setting rootFilterTreeNode...");
        selectedNode = node;
    }

    /**
     * The title is stored in filterId, which is what getProjectName returns.
     */
    @Override
    public void setTitle(String title3) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[filt req set  ]  ", "setting filterId to " + title3);
        filterId = title3;
    }

    /**
     * The status is stored in filterName, which is what getPath returns.
     */
    @Override
    public void setStatus(String status2) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[filt req set  ]  ", "setting filterName to " + status2);
        filterName = status2;
    }

    /**
     * This flag belongs to the host, not to the factory made read-only in the constructor; it is
     * stored in filterModified and read back by isEditable.
     */
    @Override
    public void setReadOnly(boolean state) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[filt req set  ]  ", "setting isFilterModified to " + state);
        filterModified = state;
    }

    /**
     * Returns the same panel as getPanel, typed as Component.
     */
    @Override
    public Component getPanel3() {
        return getPanel();
    }
}
