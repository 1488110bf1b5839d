/*
 * Shows a project's editable form, built by FormPanel from a form name and XML node, and saves it
 * on submit. Submit first requires every mandatory field. It then checks the name against
 * table_project rows in the same parent folder, and only then writes the four form values. A
 * successful write logs a change and refreshes the project tree.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;

public class ProjectDetailPanel2 extends BasePanel {
   private ControlBar buttonBar;
   private final FormPanel detailList;

   public ProjectDetailPanel2(ResultsTabsPanel parent, String formName, Node xmlNode) {
      super(parent);
      CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[disp proj det ]  ", "disp panel list constructed");
      ControlBar bar = new ControlBar(0L + 2L, this);
      this.buttonBar = bar;
      this.detailList = new FormPanel(parent, formName, xmlNode);
      this.panel = new JPanel(new BorderLayout());
      this.panel.setBorder(AppSettings.cellBorder);
      this.panel.add(this.detailList.getRootPanel(), "Center");
      // Without permission 504 the button bar is not added, so the form is shown with no buttons.
      if (AppSettings.hasPermission(504)) {
         this.panel.add(bar.getButtonPanel(), "South");
      }

   }

   @Override
   public ControlBar getButtonBar() {
      return this.buttonBar;
   }

   @Override
   public void submit() {
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp proj det ]  ", "submit pressed");
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp def det  ]  ", "checking if all non-read-only and mandatory fields were filled...");
      Vector missingFields = this.detailList.getMissingMandatoryFields();
      // One missing field uses the singular message; several also give the count. The Vector's
      // text form has its brackets stripped, so [Name, Memo] shows as Name, Memo.
      if (missingFields.size() > 0) {
         CUtils.showErrorMessage(this.panel, AppSettings.localization.getTerm("error.title.Operation_impossible"), missingFields.size() == 1 ? AppSettings.localization.getTerm("error.content._Mandatory_field_has_not_been_filled", "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingFields)) + "</b>" : AppSettings.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled", "" + missingFields.size(), "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingFields)) + "</b>", AppSettings.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"), 0);
      } else {
         // Form items are read by position: 0 id, 1 name, 2 description, 3 memo. The form's item
         // order must match.
         String projectId = this.detailList.getItemValue(0);
         String projectName = this.detailList.getItemValue(1);
         String pjectDescription = this.detailList.getItemValue(2);
         String memo = this.detailList.getItemValue(3);
         // The parent of this panel's tree node is taken as the project's folder, and its id
         // scopes the name check.
         NodeInfo2 folderNode = (NodeInfo2)((FilterableTreeNode)this.getOwnerPanel().getTreeTableNode().getParent()).getUserObject();
         if (ServiceLocator.getReader().countRows("table_project", "project_name", projectName, "folder_id", "" + folderNode.getId(), "project_id", projectId) > 0) {
            CUtils.showErrorMessage(this.panel, AppSettings.localization.getTerm("error.title.Invalid_name"), AppSettings.localization.getTerm("error.content.Item_already_exists"), AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"), 0);
         } else {
            // Save runs only when countRows finds no row for this name, folder and project id.
            int rowsUpdated = ServiceLocator.getUpdater().updateProjectDetails(projectId, projectName, pjectDescription, memo);
            if (rowsUpdated > 0) {
               Calendar today = CCalendarUtils.getTimezonedInstance();
               // Records the change with the timezoned current time and the current user, then
               // reloads the project tree.
               ServiceLocator.getInserter().insertChange("26", "" + projectId, CCalendarUtils.calendarToString(today), "" + AppSettings.currentUserId, "10", "");
               AppSettings.contentPanel.refreshProjects();
            } else if (!TreeNodeUtils.checkNodeExistsByType((short)6, (short)26, projectId)) {
               AppSettings.currentSession = null;
               AppSettings.contentPanel.selectNode(false, null, false);
            }

         }
      }
   }

   @Override
   public void clearFields() {
      if (this.detailList != null) {
         this.detailList.cleanupDateChoosers();
      }

   }

   /**
    * Copies the form's modified values into a new HashSet on each call.
    */
   @Override
   public HashSet getMissingFields() {
      HashSet result = new HashSet();
      result.addAll(this.detailList.getModifiedValues());
      return result;
   }

   /**
    * Only clears the form's modified markers; no values are fetched again here.
    */
   @Override
   public void reload() {
      this.detailList.clearModified();
   }
}
