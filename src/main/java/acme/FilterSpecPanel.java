/*
 * Dialog panel that lets the user tick nodes in a tree built from the specification tree model and
 * passes the checked ids back to a TreeNodeSource. The constructor indexes the tree, builds a
 * CopyTreeFactory view in select-state mode and places it above a ControlBar. submit hands the
 * checked type-5 ids to the owner and closes through PanelNavigator with true; cancel closes with
 * false. Both pass along the owner's current tree layout. The remaining overrides store or return
 * temporary filter state for the tree view.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Panel that enables user to specify filters.<br>
 */

public class FilterSpecPanel extends ResultsTabsPanel implements TreeHost2, TreeSpecHost {

   private final TreeNodeSource owner;

   /**
    * Starts false; set through setShowingOnlySelectedNodes and read through
    * getShowingOnlySelectedNodes.
    */
   private boolean showingOnlySelectedNodes = false;

   protected FilterableTreeNode rootFilterTreeNode;

   /**
    * Written by setTitle and read back by getProjectName.
    */
   protected String filterId;

   /**
    * Written by setStatus and read back by getPath.
    */
   protected String filterName;

   /**
    * Written by setReadOnly and read back by isEditable.
    */
   protected boolean filterModified;

   private final CopyTreeFactory treeView;

   private final ControlBar buttonBar;

   public FilterSpecPanel(final TreeNodeSource _owner) {

      owner = _owner;

      long buttonMask = 0L + 1L + 2L;

      buttonBar = new ControlBar(buttonMask, this);

      FilterableTreeNode initialRootNode = ObjectTreeManager.copyTree((short) 5, AppSettings.getSpecificationTreeModel());

      // index all nodes
      Hashtable nodeIndex = new Hashtable();
      Hashtable subNodeIndex = new Hashtable();
      // indexTree fills both tables from the tree, and buildTreeWithColumns then receives them
      // together with the root.
      ObjectTreeManager.indexTree(initialRootNode, nodeIndex, subNodeIndex);

      Vector actionRuleTreeNodeTypes = new Vector();

      // Type 5 is the only node type passed to the view, the same code that submit uses to collect
      // checked ids.
      actionRuleTreeNodeTypes.add(Short.valueOf((short) 5));

      treeView = new CopyTreeFactory(this);
      treeView.setSelectStateMode(true);

      treeView.buildTreeWithColumns((short) 3, actionRuleTreeNodeTypes, initialRootNode, nodeIndex, subNodeIndex);

      core = new JPanel();
      core.setLayout(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
      core.add(treeView.getPanel(), BorderLayout.CENTER);
      core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
   }

   @Override
   public boolean getShowingOnlySelectedNodes() {
      return showingOnlySelectedNodes;
   }

   @Override
   public ObjectTreeManager getTreeFactory() {
     // Returns the CopyTreeFactory view built in the constructor, typed as an ObjectTreeManager.
     return treeView;
   }

   @Override
   public void setSelectedColumns(Vector selectedColumns) {
   }

   @Override
   public void setShowingOnlySelectedNodes(boolean _showingOnlySelectedNodes) {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[filt spec set ]  ", "setting showing only selected nodes to " + _showingOnlySelectedNodes + "...");
      showingOnlySelectedNodes = _showingOnlySelectedNodes;
   }

   public ControlBar getButtonBar() {
      return buttonBar;
   }

   @Override
   public void cancel() {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[filt spec set ]  ", "cancel pressed");
      PanelNavigator.disposeFilterSpecSettings(false, owner.getTreeFactory().getTreeLayout());
   }

   @Override
   public void submit() {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[filt spec set ]  ", "submit pressed");
      Vector selectedItems = treeView.getCheckedIdsOfType((short) 5);
      // If nothing of type 5 is checked, or null comes back, the owner is not updated and the
      // dialog stays open.
      if ((selectedItems != null) && (selectedItems.size() > 0)) {
         owner.setItems(selectedItems);
         PanelNavigator.disposeFilterSpecSettings(true, owner.getTreeFactory().getTreeLayout());
      }
   }

   @Override
   public FilterableTreeNode getSelectedNode() {
      return rootFilterTreeNode;
   }

   /**
    * Return temporary filterId.
    */
   @Override
   public String getProjectName() {
      return filterId;
   }

   /**
    * Return temporary filterName.
    */
   @Override
   public String getPath() {
      return filterName;
   }

   /**
    * Return temporary isFilterModified.
    */
   @Override
   public boolean isEditable() {
      return filterModified;
   }

   /**
    * Set rootFilterTreeNode.
    */
   @Override
   public void selectNode(FilterableTreeNode _rootFilterTreeNode) {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[filt spec set ]  ", "setting rootFilterTreeNode...");
      rootFilterTreeNode = _rootFilterTreeNode;
   }

   /**
    * Write temporary filterId.
    */
   @Override
   public void setTitle(String _filterId) {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[filt spec set ]  ", "setting filterId to " + _filterId);
      filterId = _filterId;
   }

   /**
    * Write temporary filterName.
    */
   @Override
   public void setStatus(String _filterName) {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[filt spec set ]  ", "setting filterName to " + _filterName);
      filterName = _filterName;
   }

   /**
    * Write temporary isFilterModified.
    */
   @Override
   public void setReadOnly(boolean _filterModified) {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[filt spec set ]  ", "setting isFilterModified to " + _filterModified);
      filterModified = _filterModified;
   }

   @Override
   public Component getPanel3() {
      // Returns the core panel assembled in the constructor.
      return super.getCore();
   }
}
