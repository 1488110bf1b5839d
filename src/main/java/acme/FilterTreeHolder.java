package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Checkbox tree that preselects a campaign's tests and also stores the filter state set through
 * TreeHost2.
 */
public class FilterTreeHolder implements TreeNodeSource, TreeHost2 {
    private final TreeFactoryImpl2 tree;
    private Vector selectedNodes;

    protected FilterableTreeNode rootFilterNode;
    protected String filterId;
    protected String filterName;

    protected boolean filterModified;
    final CopyCampaignPanel owner;

    public FilterTreeHolder(CopyCampaignPanel owner, FilterableTreeNode selectedNode, Hashtable fullIndex, Hashtable fullIndexByName, org.w3c.dom.Node spec) {
        this.owner = owner;
        tree = new TreeFactoryImpl2(this);

        /// for the filter selection: use the checkbox layout, set the select state mode
        tree.setSelectStateMode(true); /// will show check boxes
        // setSelectStateMode must be called before buildTree so the tree is built with check
        // boxes.
        tree.buildTree((short) 3, (short) -1, (short) -1, selectedNode, fullIndex, fullIndexByName);

        /// collect the initially selected nodes
        Vector initialSelection = new Vector();
        org.w3c.dom.Node selectionNode;
        NodeList nl = CXmlDocumentFactory.getNodeObjListFromXPath(spec, "object");

        /// get the id of each selected test
        String uid;
        String bId;
        FilterableTreeNode node;

        NamedNodeMap attributes;

        for (int i = 0; i < nl.getLength(); i++) {
            selectionNode = nl.item(i);
            attributes = selectionNode.getAttributes();
            // Every object element must have an id attribute that parses as an int, or this
            // throws.
            bId = attributes.getNamedItem("id").getNodeValue();

            // The ids are test ids, so they are turned into type-6 keys before the node index
            // lookup.
            uid = NodeInfo2.uniqueIdFor((short) 6, Integer.parseInt(bId));

            node = (FilterableTreeNode) tree.getNodeIndex().get(uid);

            /// check existence just in case, on the selected node
            /// and escape failed items (deleted from tree)
            if (node != null) {
                initialSelection.add(node);
            }
        }

        /// then we manually select the nodes
        tree.setNodesSelectState(initialSelection, (short) 2);

        tree.getTreeLayout().getSelectBox().setSelected(true);

        PanelNavigator.applySelectedNodesFilterToggle(this, tree.getTreeLayout().getSelectBox());

        // Large selections stay collapsed, which avoids a slow full expand.
        if (initialSelection.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
            tree.expandAllFromRoot();
        }
    }

    public JPanel getPanel2() {
        return tree.getPanel();
    }

    /// mimic TreeSpecHost

    /**
     * Return the tree factory defined in this panel.
     * @return a ObjectTreeManager
     */
    @Override
	public ObjectTreeManager getTreeFactory() {
        return tree;
    }

    /**
     * Unimplemented.
     */
    @Override
	public void setSelectedColumns(Vector columns) {
        /// NOTHING --> not needed
    }

    /**
     * Inconditionnally show only selected nodes.
     * @return true.
     */
    @Override
	public boolean getShowingOnlySelectedNodes() {
        // Always true, so this tree shows only the selected nodes.
        return true;
    }

    /**
     * Unimplemented.
     */
    @Override
	public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
        /// NOTHING --> not needed
    }

    /// mimic filplanHost
    @Override
	public FilterableTreeNode getSelectedNode() {
        return rootFilterNode;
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
        // Holds the value passed to setReadOnly, so the name and the stored meaning are switched.
        return filterModified;
    }

    @Override
    public void selectNode(FilterableTreeNode ftn) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt camp]  ", "setting rootFilterTreeNode...");
        this.rootFilterNode = ftn;
    }

    @Override
    public void setTitle(String projectName) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt camp]  ", "setting filterId to " + projectName);
        this.filterId = projectName;
    }

    @Override
    public void setStatus(String path) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt camp]  ", "setting filterName to " + path);
        this.filterName = path;
    }

    @Override
    public void setReadOnly(boolean isEditable) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt camp]  ", "setting isFilterModified to " + isEditable);
        this.filterModified = isEditable;
    }

    @Override
    public Vector getItems() {
        // Null until setItems is called.
        return selectedNodes;
    }

    @Override
    public void setItems(Vector selectedNodes) {
        this.selectedNodes = selectedNodes;
    }

	@Override
	public Component getPanel3() {
		return getPanel2();
	}
}
