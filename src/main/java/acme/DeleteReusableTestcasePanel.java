/*
 * Collects the ids of the selected asset-tree nodes whose type is 38 when the panel is built, and
 * lists them under a localized confirmation question with a button bar below. Submit sends the
 * whole list to the deleter in one call, refreshes the content panel and then disposes. A negative
 * result prompts a restart and returns without disposing. Cancel only cleans up and disposes.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Confirmation dialog that deletes the reusable testcases (type 38) selected in the reusable
 * testcase tree. The list is fixed when the panel is built, as in MoveReusableTestcasePanel.
 */
public class DeleteReusableTestcasePanel extends ResultsTabsPanel
{
   private final ControlBar buttonBar;
   /**
    * Holds string ids, filled once in the constructor, so later changes to the tree selection do
    * not change what submit deletes.
    */
   private final Vector     itemIds;

   public DeleteReusableTestcasePanel(CaseNode caseNode)
   {
      super(caseNode.getTreeTableNode());

      buttonBar = new ControlBar(0L + 1L + 2L, this);

      // keep only the selected reusable testcases
      Vector selectedNodes = AppContext.contentPanel.getAssetTree().getTreeFactory().getSelectedNodes();
      itemIds = new Vector();
      // Each selected node must be a FilterableTreeNode whose user object is a NodeInfo2. Nodes of
      // any other type number are skipped.
      for (int i = 0; i < selectedNodes.size(); i++)
      {
         NodeInfo2 nodeInfo = (NodeInfo2) ((FilterableTreeNode) selectedNodes.get(i)).getUserObject();
         if (nodeInfo.getType() == 38)
         {
            // Concatenating with "" turns the numeric id into its string, so id 57 is stored as
            // "57".
            itemIds.add("" + nodeInfo.getId());
         }
      }

      // The formatted id list follows the question after two line breaks, so the user sees what
      // will be deleted.
      JLabel helpLabel = new JLabel("<html><head>"+ CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n   </style>\n") + "</head><body>" + AppSettings.localization.getTerm("warning.question.Delete_confirmation") + "<br/><br/>" + NodeInfo2.formatIdList(itemIds, (short) 38) + "</body></html>");

      core = new JPanel(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
      core.add(helpLabel, BorderLayout.NORTH);
      core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
   }

   @Override
   public void cleanup()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del rcas]  ", "disposing all internal components of CPanel_DeleteReusableTestcase...");
      buttonBar.getButtonPanel().removeAll();
   }

   @Override
   public void cancel()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del rcas]  ", "cancel pressed");
      cleanup();
      PanelNavigator.disposeDeleteReusableTestcase();
   }

   @Override
   public void submit()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del rcas]  ", "submit pressed");

      // An empty list makes no deleter call and no refresh; the panel just closes.
      if (itemIds.size() > 0)
      {
         int result = ServiceLocator.getDeleter().deleteReusableTestcases(itemIds);
         if (result < 0)
         {
            // This returns before cleanup, so the panel stays open after the restart prompt.
            ErrorHandler2.promptRestartOnSqlError();
            return;
         }
         AppContext.contentPanel.refresh(); // update model
      }

      cleanup();
      PanelNavigator.disposeDeleteReusableTestcase();
   }

   public ControlBar getButtonBar()
   {
      return buttonBar;
   }
}
