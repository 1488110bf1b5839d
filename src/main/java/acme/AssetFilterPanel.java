/*
 * Shows a checkable asset tree with a button bar below it. On submit it hands the checked ids of
 * one node type to the owner and closes the dialog through PanelNavigator. The constructor copies
 * the shared asset tree model, fills two index tables from the copy and passes all three to a
 * TreePanelFactory, whose panel fills the centre. The panel acts as that factory's TreeSpecHost,
 * exposing the factory and a show-only-selected flag. Cancel and submit both pass the owner's tree
 * layout when disposing.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class AssetFilterPanel extends ResultsTabsPanel implements TreeSpecHost
{
   /**
    * Receives the checked ids on submit and provides the tree layout passed to both dispose calls.
    */
   private final TreeNodeSource  owner;
   /**
    * Starts false and changes only through the setter; nothing else in this class reads it.
    */
   private boolean               showingOnlySelectedNodes = false;
   private final TreePanelFactory     treeFilter;
   private final ControlBar      buttons;

   public AssetFilterPanel(TreeNodeSource owner)
   {
      this.owner     = owner;

      this.buttons   = new ControlBar(0L + 1L + 2L, this);

      FilterableTreeNode root = ObjectTreeManager.copyTree((short) 12, AppSettings.assetTreeModel);

      // Both tables start empty and are filled by indexTree, so indexTree must run before init
      // receives them.
      Hashtable bugIndex  = new Hashtable();
      Hashtable roleIndex = new Hashtable();

      ObjectTreeManager.indexTree(root, bugIndex, roleIndex);

      this.treeFilter = new TreePanelFactory(this);
      this.treeFilter.init((short) 4, root, bugIndex, roleIndex);

      this.core = new JPanel();
      this.core.setLayout(new BorderLayout());
      this.core.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
      this.core.add(treeFilter.getPanel(), BorderLayout.CENTER);
      this.core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
   }

   @Override
   public boolean getShowingOnlySelectedNodes()
   {
      return this.showingOnlySelectedNodes;
   }

   @Override
   public ObjectTreeManager getTreeFactory()
   {
      return this.treeFilter;
   }

   @Override
   public void setSelectedColumns(Vector selectedColumns)
   {
      // Column selection has no effect on this panel; the call is ignored.
      ;
   }

   @Override
   public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes_)
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[filt asset set]  ", "setting showing only selected nodes to " + showingOnlySelectedNodes_ + "...");
      this.showingOnlySelectedNodes = showingOnlySelectedNodes_;
   }

   public ControlBar getButtons()
   {
      return this.buttons;
   }

   @Override
   public void cancel()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[filt asset set]  ", "cancel pressed");
      PanelNavigator.disposeFilterAssetSettings(false, owner.getTreeFactory().getTreeLayout());
   }

   @Override
   public void submit()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[filt asset set]  ", "submit pressed");

      Vector ids = treeFilter.getCheckedIdsOfType((short) 37);

      // With no checked ids of this type, null or empty, submit does nothing: the owner keeps its
      // items and the dialog stays open.
      if ((ids != null) && (ids.size() > 0))
      {
         owner.setItems(ids);

         PanelNavigator.disposeFilterAssetSettings(true, owner.getTreeFactory().getTreeLayout());
      }
   }
}
