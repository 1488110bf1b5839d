/*
 * Confirmation panel for deleting the custom fields selected in a CustomFieldsPanel's table. The
 * constructor builds a scaled HTML warning label above a ControlBar created with this panel as its
 * target. submit deletes the selected ids of each of five field types from that type's table,
 * refreshes the root tab's custom fields for certain panel types, then cleans up and disposes the
 * dialog through PanelNavigator. cancel only cleans up and disposes.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DeleteCustomFieldPanel extends ResultsTabsPanel  implements IConstants {
   private final ControlBar buttonBar;
   private final short panelType;
   private final CustomFieldsPanel parentPanel;

   public DeleteCustomFieldPanel(BasePanel sourcePanel, short _panelType) {
      super(sourcePanel.getTabPanel().getTreeTableNode());
      
      // The source panel must be a CustomFieldsPanel, or this cast throws ClassCastException;
      // submit later reads the selection from its tree table.
      parentPanel = (CustomFieldsPanel)sourcePanel;
      
      panelType = _panelType;
      
      // Adds flags 1 and 2 to give the ControlBar a mask of 3.
      long buttonMask = 0L + 1L + 2L;
      buttonBar = new ControlBar(buttonMask, this);
      String infoLabel = AppContext.localization.getTerm("warning.question.Delete_confirmation");
      StringBuffer sb = new StringBuffer();
      sb.append("<html><head>");
      // The CSS goes through scaleCss with the scale factor and the configured font size, so the
      // 13pt body size is scaled for the current display settings.
      sb.append(CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n" + "      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n" + "   </style>\n"));
      sb.append("</head><body>");
      sb.append(infoLabel);
      sb.append("</body></html>");

      JLabel label2 = new JLabel(sb.toString());
      
      core = new JPanel(new BorderLayout());

      core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

      core.add(label2, BorderLayout.NORTH);

      core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);

   }

   @Override
   public void cleanup() {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel del attr]  ", "disposing all internal components of CPanel_DeleteCustomField...");

      // Empties the button panel so its buttons are detached before the dialog is disposed.
      buttonBar.getButtonPanel().removeAll();
   }

   @Override
   public void cancel() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del attr]  ", "cancel pressed");
      cleanup();
      PanelNavigator.disposeDeleteCustomField();
   }

   @Override
   public void submit() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del attr]  ", "submit pressed");

      // update db
      Vector selectedIds;
      // Each field type is looked up on its own, and the deleter is called only when that type has
      // at least one selected id, so an empty selection touches no table.
      selectedIds = parentPanel.getTreeTable().getTable().getSelectedIdsOfType((short) 3);
      if (selectedIds.size() > 0) {
        ServiceLocator.getDeleter().deleteCustomFieldsByIds("table_cust_boolean", "cust_boolean_id", selectedIds);
      }

      selectedIds = parentPanel.getTreeTable().getTable().getSelectedIdsOfType((short) 2);
      if (selectedIds.size() > 0) {
        ServiceLocator.getDeleter().deleteCustomFieldsByIds("table_cust_integer", "cust_integer_id", selectedIds);
      }

      selectedIds = parentPanel.getTreeTable().getTable().getSelectedIdsOfType((short) 1);
      if (selectedIds.size() > 0) {
        ServiceLocator.getDeleter().deleteCustomFieldsByIds("table_cust_string", "cust_string_id", selectedIds);
      }

      selectedIds = parentPanel.getTreeTable().getTable().getSelectedIdsOfType((short) 4);
      if (selectedIds.size() > 0) {
        ServiceLocator.getDeleter().deleteCustomFieldsByIds("table_cust_html", "cust_html_id", selectedIds);
      }


      selectedIds = parentPanel.getTreeTable().getTable().getSelectedIdsOfType((short) 5);
      if (selectedIds.size() > 0) {
        ServiceLocator.getDeleter().deleteCustomFieldsByIds("table_cust_choice", "cust_choice_id", selectedIds);
      }
      
      // The refresh runs after all deletions so that the root tab reloads without the removed
      // fields; other panel types skip it, and for the listed types the parent's tab panel must be
      // a RootNodeTabPanel.
      switch(panelType){
         case 4:
         case 5:
         case 6:
         case 7:
         case 10:
         case 11:
         case 16:
            RootNodeTabPanel rootNodeTabPanel = (RootNodeTabPanel) parentPanel.getTabPanel();
            rootNodeTabPanel.refreshCustomFields();
            break;
      }

      // Cleanup comes before disposal, in the same order as cancel.
      cleanup();

      PanelNavigator.disposeDeleteCustomField();
   }
   
   public ControlBar getButtonBar() {
      return buttonBar;
   } // getButtonBar

}
