package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 *  Dialog panel for the creation of a sprint.
 *
 */
public class CreateSprintPanel extends ResultsTabsPanel {

   private final FormPanel form;
   public FormPanel getForm() { return form; }
   
   private final ControlBar buttons;
   public ControlBar getControlBar() { return buttons; }

   private final SpecNode parentNode; // the node onto which this panel was opened

   /**
    *  Creates a panel for the creation of a sprint.
    */
   public CreateSprintPanel(ProjectDetailPanel detailPanel) {
      // The sprint is created under the node the detail panel was opened on, whose id is used as
      // the project id.
      super(detailPanel.getTreeTableNode());

      parentNode = (SpecNode) treeTableNode.getUserObject();

      // Define the buttons on the general command bar.
      long honoredActions = 0L + 1L + 2L;
      buttons = new ControlBar(honoredActions, this);

      
      //
      // Construct the form to edit common parameters about the node.
      //
      Calendar cal = CCalendarUtils.getTimezonedInstance();

      // Computes the list of sprint status available.
      StringBuffer xml = new StringBuffer();
      // Form ids 1, 2, 3, 5 and 6 must match the getItemValue calls in submit(); id 4 is not used.
      xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>")
         .append("<form>")
         .append("<formItem type=\"string\"                 id=\"1\" name=\"" + AppSettings.localization.getTerm("label.Name") + "\" value=\"\"   readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>")
         .append("<formItem type=\"html\"                   id=\"2\" name=\"" + AppSettings.localization.getTerm("label.Description") + "\" value=\"\"   readOnly=\"false\" mode=\"edit\"/>")
         .append("<formItem type=\"slider_status_generic\"  id=\"3\" name=\"" + AppSettings.localization.getTerm("label.Status") + "\" value=\"" + 10 + "\" parameters=\"" + SprintStatusUtils.buildStatusTable((short) 10) + "\" readOnly=\"false\"/>")
         .append("<formItem type=\"date\"                   id=\"5\" name=\"" + AppSettings.localization.getTerm("label.Start_date") + "\" value=\"" + CCalendarUtils.calendarToString(cal) + "\"   readOnly=\"false\" mandatory=\"true\"/>")
         ;
      // The default stop date is three weeks after the start, e.g. a start on the 1st gives a stop
      // on the 22nd.
      cal.add(Calendar.DATE, 21);
      xml.append("<formItem type=\"date\"                   id=\"6\" name=\"" + AppSettings.localization.getTerm("label.Stop_date") + "\" value=\"" + CCalendarUtils.calendarToString(cal) + "\"   readOnly=\"false\" mandatory=\"true\"/>")
         .append("</form>");
      Node form0 = CXmlDocumentFactory.createXMLDoc(xml.toString()).getFirstChild();
      form = new FormPanel(this, null, form0);
      
      core = new JPanel(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      
      core.add(form.getRootPanel(), BorderLayout.CENTER);
      core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
   }

   
   /** Disposes all the graphical components this panel embeds. */
   @Override
   public void cleanup() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt sprn]  ", "disposing all internal components of CPanel_CreateSprint...");
      form.cleanupDateChoosers();
      form.getRootPanel().removeAll();
      buttons.getButtonPanel().removeAll();
   }
   
   
   //
   // Handler for events from the control bar
   //
   /** Called when the user decided to cancel the pending operation. */
   @Override
   public void cancel() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt sprn]  ", "cancel pressed");

      cleanup();
      PanelNavigator.disposeCreateSprint();
   }
   
   
   /** Called when the user decided to apply the pending operation. */
   @Override
   public void submit() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt sprn]  ", "submit pressed");

      long newId;
      String uniqueId=null, fields;
      String description;

      //
      // Retrieves the list of parameters.
      //
      String name = form.getItemValue(1);
      description = form.getItemValue(2);
      String status = form.getItemValue(3);
      String startDate = form.getItemValue(5);
      String stopDate = form.getItemValue(6);

      //
      // Validates these parameters.
      //
      // Validates the name, which must exist and be unique within the project.
      if (name.length() == 0) {
         CUtils.showErrorMessage(
            core,
            AppSettings.localization.getTerm("error.title.Invalid_name"),
            AppSettings.localization.getTerm("error.content.Empty_name"),
            AppSettings.localization.getTerm("error.resolution.Set_valid_name"),
            0
            );
         return;
      } else {
         fields = "sprint_name";
         // The name must be unique only within this project (same project_id), not across all
         // sprints.
         if (ServiceLocator.getReader().countByNameInProject("table_sprint", fields, name, "project_id", ""+parentNode.getId()) > 0) {
            CUtils.showErrorMessage(
               core,
               AppSettings.localization.getTerm("error.title.Invalid_name"),
               AppSettings.localization.getTerm("error.content.Item_already_exists"),
               AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
               0
               );
            return;
         }
      }
      // Parses the start date and forces the time to start at 00:00:01
      Calendar startDateCal = CCalendarUtils.stringToCalendar(startDate, false);
      startDateCal.set(Calendar.HOUR_OF_DAY, 0);
      startDateCal.set(Calendar.MINUTE, 0);
      startDateCal.set(Calendar.SECOND, 1);
      
      // Parses the stop date and forces the time to finish at 11:59:59PM
      Calendar stopDateCal = CCalendarUtils.stringToCalendar(stopDate);
      stopDateCal.set(Calendar.HOUR_OF_DAY, 23);
      stopDateCal.set(Calendar.MINUTE, 59);
      stopDateCal.set(Calendar.SECOND, 59);
      
      //
      // Creates the new sprint in the database.
      //
      newId = ServiceLocator.getInserter()
         .insertSprint(""+parentNode.getId(), name, description, status, CCalendarUtils.calendarToString(startDateCal), CCalendarUtils.calendarToString(stopDateCal));
      // A zero or negative id means the insert failed; the cast to int also keeps only the low 32
      // bits.
      if ((int)newId > 0) {
         // If the tree manager is NOT in real time, manually adds the new sprint to the tree structure.
         // Otherwise, a refresh will do the job.
         if (ServiceLocator.getTreeManager().isReadOnly((short) 6)) {
            AppContext.contentPanel.refreshSprints();
         } else {
            System.err.println("===> modifying the model locally to insert a new node...");
            // Without real-time reporting the new type-28 node is inserted at its sorted position
            // and indexed by hand, so the tree matches the database without a reload.
            SpecNode child = new SpecNode((short) 28, (int)newId, Short.parseShort(status), name);
            FilterableTreeNode childNode = new FilterableTreeNode(child);
            FilterableTreeNode parentTreeNode = (FilterableTreeNode) AppSettings.projectNodeIndex.get(parentNode.getUniqueId());
            parentTreeNode.insert(childNode, TreeNodeUtils.insertIndex(parentTreeNode, name, (short) 28));
            ServiceLocator.getTreeManager();
            TreeNotifier.addNode((short) 6, childNode);
            uniqueId = NodeInfo2.uniqueIdFor((short) 28, (int) newId);
            AppSettings.contentPanel.selectNode(false, uniqueId, true);
         }
         
         
         //
         // Creates a new entry in the audit trail table.
         //
         Calendar instant = CCalendarUtils.getTimezonedInstance();
         ServiceLocator.getInserter()
            .insertChange("28", ""+newId, CCalendarUtils.calendarToString(instant), ""+AppSettings.currentUserId, "1", name);
         
         cleanup();
         PanelNavigator.disposeCreateSprint();
      } else {
         // Something went wrong in the database.
         ErrorHandler2.promptRestartOnSqlError();
         
         cleanup();
         PanelNavigator.disposeCreateSprint();
      }
   }
}
