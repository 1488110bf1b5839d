/*
 * Lets the user pick a target folder in a checkable column tree of specifications and copies the
 * current specification node under it. The constructor builds and indexes the tree, then
 * preselects the current node's parent. submit reads the chosen node, calls
 * CopyHelper.copySpecification, refreshes the content panel, selects the new node and marks tree
 * types as changed. cancel and submit both end with cleanup followed by
 * PanelNavigator.disposeCopySpecification, except when submit finds no selection.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * form panel used for specification node copying.
 */

public class CopySpecificationPanel extends ResultsTabsPanel
                                    implements
                                       TreeSpecHost
{

   public CopySpecificationPanel(ItemDetailPanel panel)
   {
      // treeTableNode, read further down, comes from the item detail panel through the superclass.
      // The buttons and treeFactory initializers run right after this call, so both are ready in
      // the lines below.
      super(panel.getTreeTableNode());

      treeFactory.setSelectStateMode(true);
      short type = 3;
      Vector types = new Vector();
      types.add(Short.valueOf(type));
      FilterableTreeNode node = ObjectTreeManager.copyTree((short) 5,
         AppContext.getSpecificationTreeModel());

      Hashtable refIndex = new Hashtable();
      Hashtable pathIndex = new Hashtable();
      // Both indexes must be filled before buildTreeWithColumns, which receives them together with
      // the root.
      ObjectTreeManager.indexTree(node, refIndex, pathIndex);

      treeFactory.buildTreeWithColumns((short) 2, types, node,
         refIndex, pathIndex);

      // Assumes the node has a parent whose user object is a NodeInfo2; a root node would throw
      // here.
      String parentId
          = ((NodeInfo2)((FilterableTreeNode)treeTableNode.getParent())
         .getUserObject()).getUniqueId();

      // Looks up the displayed node for the parent's unique id; a miss gives null.
      FilterableTreeNode node2 = treeFactory.findNodeByKey(parentId);

      // A null node2, or a user object that is not a SpecificationNode, throws inside this block.
      // The constructor then only traces a message and still completes.
      try
      {
         ((SpecificationNode)node2.getUserObject()).setAccessible(true);
         // Preselecting the parent makes it the target that submit uses when the user changes
         // nothing.
         treeFactory.setChosenNode(node2);
         treeFactory.expandToNode(node2);
      }
      catch(Exception e)
      {
         CTraceUtils.trace((short) 2,
                           AppContext.traceLevel,
                           true,
                           "[panel cpy spec]  ",
                           "object not visible with current access rights");
      }

      core = new JPanel(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      core.add(treeFactory.getPanel(), BorderLayout.CENTER);
      core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
   }

   /**
    * deletes the contents of the panel and the panel itself.
    */

   public void cleanup()
   {
      CTraceUtils.trace((short) 3,
                        AppContext.traceLevel,
                        true,
                        "[panel cpy spec]  ",
                        "disposing all internal components of CPanel_CopySpecification...");
      // Empties the tree and button panels; the window itself is closed by the PanelNavigator call
      // in cancel and submit.
      treeFactory.getPanel().removeAll();
      buttons.getButtonPanel().removeAll();
   }

   /**
    * callback executed when the user presses the "cancel" button.
    */

   public void cancel()
   {
      CTraceUtils.trace((short) 3,
                        AppContext.traceLevel,
                        true,
                        "[panel cpy spec]  ",
                        "cancel pressed");

      //   cleanup any resources

      cleanup();

      //   close the window and return to the last popup panel

      PanelNavigator.disposeCopySpecification();
   }

   /**
    * callback executed when the user presses the "OK" or "Apply"
    *    button .
    */

   public void submit()
   {
      CTraceUtils.trace((short) 3,
                        AppContext.traceLevel,
                        true,
                        "[panel cpy spec]  ",
                        "submit pressed");

      //   save and apply the changes

      FilterableTreeNode node = treeFactory.getChosenNode();

      // With no chosen node an error dialog is shown and the method returns before cleanup, so the
      // window stays open for another try.
      if(node == null)
      {
         CUtils.showErrorMessage(core,
            AppSettings.localization.getTerm("error.title.Missing_selection"),
            AppContext.localization.getTerm(
               "error.content._Missing_selection", "element.folder"),
               AppContext.localization.getTerm(
                  "error.resolution._Select_item",
                  "element.a_folder",
                  "element.specifications"),
               JOptionPane.OK_OPTION);
         return;
      }

      NodeInfo2 modelNode = (NodeInfo2)node.getUserObject();

      // An id of 0 is only traced; no copy is made, but the panel is still cleaned up and closed
      // below.
      int parentType = modelNode.getId();

      if(parentType == 0)
      {
         CTraceUtils.trace((short) 1,
                           AppContext.traceLevel,
                           true,
                           "[panel cpy spec]  ",
                           "chosen node is not a valid target");
      }
      else
      {
         // These two calls bracket the copy with true and then false on core.
         DatabaseSetup.setStudioVisibleWithCursor(true, core);

         int newID = CopyHelper.copySpecification(this, treeTableNode,
            modelNode, true, true);

         DatabaseSetup.setStudioVisibleWithCursor(false, core);

         // Only a positive new id leads to the refresh, selection and change marking; zero or a
         // negative id closes the panel without them.
         if(newID > 0)
         {
            AppSettings.contentPanel.refresh();

            // The refresh above runs before this key is looked up in the specification node index.
            // The new node is selected in the main specification tree only when that lookup finds
            // it.
            String newId
               = NodeInfo2.uniqueIdFor((short) 5, newID);

            FilterableTreeNode newNode = (FilterableTreeNode)AppSettings
               .getSpecificationNodeIndex().get(newId);

            if(newNode != null)
            {
               ThreadSafeTreeUtils.selectTreeNode(AppSettings.contentPanel
                  .getSpecificationTree().getTreeFactory(), newId, false);
            }

            AppSettings.requirementTreeChangedTypes.put((short) 4, "*");

            AppContext.testTreeChangedTypes.put((short) 6,
               "*");
         }
      }

      //   cleanup any resources

      cleanup();

      //   close the window and return to the last popup panel

      PanelNavigator.disposeCopySpecification();
   }

   /**
    * TreeSpecHost methods: the tree factory is returned for outside use, column selection is
    * ignored, and showing only selected nodes is never turned on.
    */
   public ObjectTreeManager getTreeFactory()
   {
      return this.treeFactory;
   }

   public void setSelectedColumns(Vector columns)
   {}

   public boolean getShowingOnlySelectedNodes()
   {
      return false;
   }

   public void setShowingOnlySelectedNodes(boolean state)
   {} ;  //  safe to ignore here

   /**
    * returns the buttons of the panel
    */

   public ControlBar getButtons()
   {
      return buttons;
   }

   /**
    * Created during field initialization with the combined value 3L and this panel, before the
    * constructor body places its button panel in core.
    */
   private final ControlBar buttons = new ControlBar(0L
                                                     +
                                       1L
                                                     +
                                       2L,
                                                     this);
   /**
    * Receives this panel at creation; every other method here works through this one instance.
    */
   private final ColumnTreeFactory treeFactory
                                 = new ColumnTreeFactory(this);
}
