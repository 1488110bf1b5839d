/*
 * Shows a localized, font-scaled confirmation question above a button bar, and on submit deletes
 * the params currently selected in the context's table, one kind at a time through the deleter
 * service. The selection is read when submit runs, not when the panel is built. If every delete
 * succeeds, the owning RootNodeTabPanel reloads its params and the panel is cleaned up and
 * disposed through PanelNavigator. A negative result prompts a restart and returns before cleanup
 * and disposal. Cancel only cleans up and disposes.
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
 * Confirmation dialog that deletes the params selected in the context's column list, grouped by
 * param kind (1 string, 2 integer, 3 boolean, as CreateParamPanel stores them).
 */
public class DeleteParamPanel extends ResultsTabsPanel
{
   private final ControlBar   buttons;
   /**
    * Supplies both the owner panel, used for the tree node and for the refresh after deleting, and
    * the selection table read in submit.
    */
   private final PanelContext context;

   public DeleteParamPanel(PanelContext context)
   {
      // The context must already have an owner panel, since its tree table node is read here.
      super(context.getOwnerPanel().getTreeTableNode());

      this.context = context;
      this.buttons = new ControlBar(0L + 1L + 2L, this);

      // The stylesheet is scaled by CStyleUtils.scaleCss with the current scale and the configured
      // font size before it goes into the head. The body is the localized delete-confirmation
      // term.
      JLabel helpLabel = new JLabel("<html><head>"+ CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n   </style>\n") + "</head><body>" + AppSettings.localization.getTerm("warning.question.Delete_confirmation") + "</body></html>");

      core = new JPanel(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
      core.add(helpLabel          , BorderLayout.NORTH);
      core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
   }

   @Override
   public void cleanup()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del parm]  ", "disposing all internal components of CPanel_DeleteParam...");
      // Only the button panel is emptied; core and its label are left as they are.
      buttons.getButtonPanel().removeAll();
   }

   @Override
   public void cancel()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del parm]  ", "cancel pressed");
      cleanup();
      PanelNavigator.disposeDeleteParam();
   }

   @Override
   public void submit()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del parm]  ", "submit pressed");

      // Each kind is deleted separately; an empty selection for a kind skips its call.
      int result = 0;
      Vector stringParamIds = context.getSelection().getTable().getSelectedIdsOfType((short) 1);
      // A negative result stops every later kind. For example, if deleting strings returns -1, the
      // integer and boolean calls are skipped and the check below catches the failure.
      if (stringParamIds.size() > 0 && result >= 0)
      {
         result = ServiceLocator.getDeleter().deleteParamStrings(stringParamIds);
      }

      Vector integerParamIds = context.getSelection().getTable().getSelectedIdsOfType((short) 2);
      if (integerParamIds.size() > 0 && result >= 0)
      {
         // This overwrites result, which is enough: a negative value from an earlier kind would
         // have prevented this call.
         result = ServiceLocator.getDeleter().deleteParamIntegers(integerParamIds);
      }

      Vector booleanParamIds = context.getSelection().getTable().getSelectedIdsOfType((short) 3);
      if (booleanParamIds.size() > 0 && result >= 0)
      {
         result = ServiceLocator.getDeleter().deleteParamBooleans(booleanParamIds);
      }

      // The panel is left undisposed here, because cleanup and disposal come only after this
      // check.
      if (result < 0)
      {
         ErrorHandler2.promptRestartOnSqlError();
         return;
      }

      // update the params list of the panel which initiated this action
      if (context.getOwnerPanel() instanceof RootNodeTabPanel)
      {
         ((RootNodeTabPanel) context.getOwnerPanel()).refreshParams();
      }
      else
      {
         // With any other owner nothing is refreshed, but the deletion stands and the panel is
         // still closed below.
         CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel del parm]  ", "Unknown source panel");
      }

      cleanup();
      PanelNavigator.disposeDeleteParam();
   }

   public ControlBar getButtonBar()
   {
      return this.buttons;
   }
}
