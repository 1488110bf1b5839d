/*
 * Confirms and performs deletion of the attributes selected in the owner panel's table. The
 * PanelContext supplies both that table and the owner panel, and the owner's tree table node goes
 * to the superclass. The constructor shows a localized warning above a button bar. Submit deletes
 * the selected ids grouped by three type codes, refreshes the owner panel's attribute list and
 * closes. Cancel just closes, and both paths clear the button panel first.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DeleteAttributePanel extends ResultsTabsPanel
{
   private final ControlBar   buttons;
   private final PanelContext context;

   public DeleteAttributePanel(PanelContext context)
   {
      super(context.getOwnerPanel().getTreeTableNode());

      this.context = context;
      this.buttons = new ControlBar(0L + 1L + 2L, this);

      // The CSS block is scaled with the screen scale and the configured font size before being
      // placed in the HTML head.
      JLabel helpLabel = new JLabel("<html><head>"+ CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n   </style>\n") + "</head><body>" + AppSettings.localization.getTerm("warning.question.Delete_confirmation") + "</body></html>");

      core = new JPanel(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
      core.add(helpLabel          , BorderLayout.NORTH);
      core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
   }

   @Override
   public void cleanup()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del attr]  ", "disposing all internal components of CPanel_DeleteAttribute...");
      // Only the button panel is emptied; the label and the core panel stay as they are.
      buttons.getButtonPanel().removeAll();
   }

   @Override
   public void cancel()
   {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel del attr]  ", "cancel pressed");
      cleanup();
      PanelNavigator.disposeDeleteAttribute();
   }

   @Override
   public void submit()
   {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel del attr]  ", "submit pressed");

      // Ids are read once per type code, 3, 2 and 1, and each non-empty group goes to its own
      // call: booleans, integers and strings. An empty group skips its call.
      Vector testCaseAttributeIds = context.getSelection().getTable().getSelectedIdsOfType((short) 3);

      if (testCaseAttributeIds.size() > 0)
      {
         ServiceLocator.getDeleter().deleteAttributeBooleans(testCaseAttributeIds);
      }

      Vector requirementAttributeIds = context.getSelection().getTable().getSelectedIdsOfType((short) 2);

      if (requirementAttributeIds.size() > 0)
      {
         ServiceLocator.getDeleter().deleteAttributeIntegers(requirementAttributeIds);
      }

      Vector otherAttributeIds = context.getSelection().getTable().getSelectedIdsOfType((short) 1);

      if (otherAttributeIds.size() > 0)
      {
         ServiceLocator.getDeleter().deleteAttributeStrings(otherAttributeIds);
      }

      // Only ProjectSettings and RootNodeTabPanel owners are refreshed; any other owner just
      // prints "unknown panel", and cleanup and disposal still follow.
      if (context.getOwnerPanel() instanceof ProjectSettings)          ((ProjectSettings)    context.getOwnerPanel()).refreshAttributes(false);    else
      if (context.getOwnerPanel() instanceof RootNodeTabPanel) ((RootNodeTabPanel) context.getOwnerPanel()).refreshAttributes();           else
      System.err.println("unknown panel");

      cleanup();
      PanelNavigator.disposeDeleteAttribute();
   }

   public ControlBar getButtons()
   {
      return this.buttons;
   }
}
