package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Lets the user choose a SUT for the node of the parent panel and registers the
 * choice on submit.
 */
public class SutDispatchPanel extends BasePanel implements TreeSpecHost {

   // generic graphical components
   private final ControlBar buttons;
   /**
    * Also handed out through getTreeFactory(), so the tree is visible to the TreeSpecHost callers.
    */
   protected SutTreePanel treeFactory;
   /**
    * Only stored and reported back; this panel does not filter its tree on it.
    */
   private boolean showingOnlySelectedNodes = false;

   /**
    * Default constructor
    * 
    * @param prev
    *           the panel showing the currently selected node
    * @param rootNodeName
    *           the name for the root node
    * @param rootModel
    *           the tree model to be shown
    * @param rootUserObj
    *           the id of the SUT to preselect
    * @param nodeIndex
    * @param expansionIndex
    * @param readOnlyAccess
    *           if set, the tree is only shown and no buttons are offered
    */
   public SutDispatchPanel(ResultsTabsPanel prev,
                  String rootNodeName,
                  FilterableTreeNode rootModel,
                  int rootUserObj,
                  Hashtable nodeIndex,
                  Hashtable expansionIndex,
                  boolean readOnlyAccess) {
      super(prev);
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp sess sut ]  ",
            "disp panel list constructed");

      // transaction buttons
      long modes = 0L + 2L;

      buttons = new ControlBar(modes, this);

      // build the tree
      treeFactory = new SutTreePanel(this);
      treeFactory.setSelectStateMode(true);
      Vector visibleColumns = new Vector();
      visibleColumns.add(Short.valueOf((short) 11));
      // Mode 4 is used only with permission 735 and write access. The same test at line 86 decides
      // whether the buttons are added, so keep the two conditions in step.
      if (AppContext.hasPermission(735) && !readOnlyAccess) {
         treeFactory.build((short) 4, visibleColumns, rootModel, nodeIndex, expansionIndex);
      }
      else {
         treeFactory.build((short) 5, visibleColumns, rootModel, nodeIndex, expansionIndex);
      }
      // reconstruct selection state via tree node metadata
      String uniqueId = NodeInfo2.uniqueIdFor((short) 11, rootUserObj);
      // The node index holds only nodes built into the tree, so this lookup can return null. The
      // null is not checked here; the try block below relies on it.
      FilterableTreeNode uiNode = (FilterableTreeNode) treeFactory.getNodeIndex().get(uniqueId);
      // A null node or a failing cast ends up in the catch. The panel is then shown without a
      // preselected SUT instead of failing.
      try {
         NodeInfo2 item = (NodeInfo2) uiNode.getUserObject();
         item.setChoiceState(true);
         treeFactory.setChosenNode(uiNode);
         treeFactory.expandToNode(uiNode);
      }
      catch (Exception e) {
         CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[disp sess sut ]  ",
               "object not visible with current access rights");
      }

      // The buttons created above are added only for writable access, so read-only users get the
      // tree alone.
      panel = new JPanel(new BorderLayout());
      panel.setBorder(AppSettings.cellBorder);
      panel.add(treeFactory.getPanel(), BorderLayout.CENTER);
      if (AppContext.hasPermission(735) && !readOnlyAccess) {
         panel.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
      }
   }

   /**
    * Take the SUT chosen by the user and register it for the current node.
    */
   @Override
   public void submit() {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp sess sut ]  ", "submit pressed");
      // The id of the node shown by the parent panel is used as a string key for every service
      // call below.
      NodeInfo2 uuo = (NodeInfo2) parentPanel.getTreeTableNode().getUserObject();
      String wp = "" + uuo.getId();
      NodeInfo2 selectedSut = null;
      FilterableTreeNode typicalUiNode = treeFactory.getChosenNode();
      if (typicalUiNode != null) {
         SutNodeData sutUuo = (SutNodeData) typicalUiNode.getUserObject();
         String sutId = "" + sutUuo.getId();
         // The event is logged only when a link already exists between the node and the chosen
         // SUT.
         if (ServiceLocator.getUpdater().updateCampaignSessionSut(wp, sutId) > 0) {
            Calendar now = CCalendarUtils.getTimezonedInstance();
            ServiceLocator.getRequirementXmlBuilder().logEvent("9", "" + wp, CCalendarUtils.calendarToString(now),
                  "" + AppSettings.currentUserId,
                  "68", sutId);
            AppSettings.contentPanel.refresh();
         }
         else {
            // the node may have been removed in the meantime
            if (!TreeNodeUtils.checkNodeExistsByType((short) 8, (short) 9, wp)) {
               AppSettings.currentSession = null;
               AppSettings.contentPanel.selectNode(false, null, false);
               return;
            }
         }
      }
      else {
         // no item was selected
         CUtils
               .showErrorMessage(
                     panel,
                     AppSettings.localization.getTerm("error.title.Missing_selection"),
                     AppSettings.localization.getTerm("error.content._Missing_selection", "element.sut"),
                     AppContext.localization.getTerm("error.resolution._Select_item", "element.a_sut", "element.suts"),
                     0);
      }

   }

   /**
    * Is this panel currently showing only selected nodes?
    */
   @Override
   public boolean getShowingOnlySelectedNodes() {
      return showingOnlySelectedNodes;
   }

   /**
    * Return the current tree factory for things specific to the data within that
    * tree
    * 
    * @return the current tree construction context
    */
   @Override
   public ObjectTreeManager getTreeFactory() {
      return treeFactory;
   }

   /**
    * Remember the currently visible columns within the table
    * 
    * @param selected
    *           the columns
    */
   @Override
   public void setSelectedColumns(Vector selected) {
      // no nested data shown here (would it be usefull?) - this is just for node
      // selection
   }

   /********************************************
    * BEAN CONTRACT
    *******************************************/

   /**
    * Retrieve the buttons associated to this panel
    * 
    * @return the local buttons
    */
   @Override
   public ControlBar getButtons() {
      return buttons;
   }

   /********************************************
    * IMPLEMENTATION
    *******************************************/

   /**
    * Remember that currently this panel shows only selected nodes from the tree
    * 
    * @param flag
    *           currently showing only selected nodes
    */
   @Override
   public void setShowingOnlySelectedNodes(boolean flag) {
      // Trace is written before the flag changes, so the log shows the requested value.
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp sess sut ]  ", "setting showing only selected nodes to "
            + flag + "...");
      showingOnlySelectedNodes = flag;
   }

}
