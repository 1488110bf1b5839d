/*
 * Shows a form for naming a new project under the folder held by the panel's tree node and, on
 * submit, writes the project to the database. The constructor builds the form from an inline XML
 * string with a name, a focus ratio defaulting to 80 and an HTML description, placed above a
 * button bar. submit validates the name, inserts the project, a default task folder and its role
 * rights, updates the tree either by a full refresh or by inserting a node locally, and records a
 * change entry. Each path that calls PanelNavigator.disposeCreateProject calls cleanup just before
 * it.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.LoginScreen;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Node;

/** This class implements a GUI that allows the user to create a new project
 */
public class CreateProjectPanel extends ResultsTabsPanel
{
   /** the form panel */
   private final FormPanel form;
   /** the buttons for this panel */
   private final ControlBar buttonBar;
   /** the parent folder node */
   private final SpecNode projectNode = (SpecNode)treeTableNode.getUserObject();

   /** creates an instance of {@link CreateProjectPanel}
    *  @param panel the src panel containing the data
    */
   public CreateProjectPanel ( FolderDetailsPanel panel )
   {
      // The projectNode field initializer runs right after this call returns, casting the stored
      // tree node's user object to SpecNode, so that node must hold a SpecNode.
      super(panel.getTreeTableNode());

      // submit and cancel buttons
      buttonBar = new ControlBar(0L + 1L + 2L, this);

      StringBuffer strBuf = new StringBuffer();
      strBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
      strBuf.append("<form>");
      // The item ids are the keys submit reads back with getItemValue: 1 is the name, 2 the
      // description and 3 the focus ratio, so the id order differs from the display order.
      strBuf.append("<formItem type=\"string\"     id=\"1\" name=\"" + AppSettings.localization.getTerm("label.Name") + "\" value=\"\"    readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>");
      strBuf.append("<formItem type=\"percentage\" id=\"3\" name=\"" + AppSettings.localization.getTerm("label.Focus_ratio") + "\" value=\"80\"  readOnly=\"false\" mandatory=\"true\"/>");
      strBuf.append("<formItem type=\"html\"       id=\"2\" name=\"" + AppSettings.localization.getTerm("label.Description") + "\" value=\"\"    readOnly=\"false\" mode=\"edit\"/>");
      strBuf.append("</form>");
      // The XML declaration is not a DOM node, so the document's first child is the form element
      // that FormPanel receives.
      Node formNode = CXmlDocumentFactory.createXMLDoc(strBuf.toString()).getFirstChild();
      form = new FormPanel(this, null, formNode);

      // core is the panel the superclass shows: the form fills the centre and the buttons sit
      // below it.
      core = new JPanel(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
      core.add(form.getRootPanel(), BorderLayout.CENTER);
      core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
   }

   /** cleanup panel
    */
   @Override
   public void cleanup ()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt proj]  ", "disposing all internal components of CPanel_CreateProject...");
      // Emptying both panels releases their child components; cancel and every closing path of
      // submit call this before disposing the panel.
      form.getRootPanel().removeAll();
      buttonBar.getButtonPanel().removeAll();
   }

   /** insert 'cancel' tasks
    */
   @Override
   public void cancel ()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt proj]  ", "cancel pressed");

      cleanup();
      PanelNavigator.disposeCreateProject();
   }

   /** insert 'submit' tasks
    */
   @Override
   public void submit ()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt proj]  ", "submit pressed");
      int effectedRows;
      String name = form.getItemValue(1);
      // The name is not trimmed, so only an empty string fails here; on failure the panel stays
      // open for the user to correct it.
      if (name.length() == 0)
      {
         CUtils.showErrorMessage(
                  core,
                  AppSettings.localization.getTerm("error.title.Invalid_name"),
                  AppSettings.localization.getTerm("error.content.Empty_name"),
                  AppSettings.localization.getTerm("error.resolution.Set_valid_name"),
                  0
                  );
         return;
      }

      // Names need only be unique within the parent folder, because the count is filtered by the
      // folder id of projectNode.
      if (ServiceLocator.getReader().countItemsWithValue("table_project", "project_name", name, "folder_id", projectNode.getId() + "") > 0)
      {
         CUtils.showErrorMessage(
                  core,
                  AppSettings.localization.getTerm("error.title.Invalid_name"),
                  AppSettings.localization.getTerm("error.content.Item_already_exists"),
                  AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
                  0
                  );
         return;
      }

      String description = form.getItemValue(2);
      String focus = form.getItemValue(3);
      // insertProject returns the new project id; a value of zero or less is handled by the else
      // branch below.
      int projectId = ServiceLocator.getRequirementXmlBuilder().insertProject(projectNode.getId() + "", name, description, focus);
      if (projectId > 0)
      {
         // Every new project gets a default tasks container folder, whose id is needed for the
         // rights rows below.
         int taskFolderId = ServiceLocator.getRequirementXmlBuilder().insertFolder("Default tasks container", "10", projectId + "", "[This folder is automatically generated when creating a new project to provide a ready-to-use container for the tasks. You can safely delete it or rename it]");

         Vector righstFolderList = CConversionUtils.vectorStringToVectorInt(AppSettings.allowedRoles);
         // With an empty allowedRoles list no rights rows are written and grantFolderAccess is not
         // called.
         if (righstFolderList.size() > 0)
         {
            effectedRows = ServiceLocator.getRequirementXmlBuilder().insertFolderRights(righstFolderList, "" + taskFolderId);
            // One row is expected per role; a different count is handled like an SQL error,
            // closing the panel without touching the tree or writing the change entry.
            if (effectedRows != righstFolderList.size())
            {
               CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", "number of inserted access rights: " + effectedRows + " - should be " + righstFolderList.size() + " !!!");
               ErrorHandler2.promptRestartOnSqlError();
               cleanup();
               PanelNavigator.disposeCreateProject();
               return;
            }
            LoginScreen.grantFolderAccess();
         }

         // When the tree for type 6 is read-only the whole content panel is reloaded; otherwise
         // the new node is inserted locally and then selected.
         if (ServiceLocator.getTreeManager().isReadOnly((short) 6))
            AppSettings.contentPanel.refresh();
         else // simulate modifications locally
         {
            System.err.println("===> modifying the model locally to insert a new node...");
            SpecNode projSpecNode = new SpecNode((short) 26, projectId, name);
            FilterableTreeNode projectTreeNode = new FilterableTreeNode(projSpecNode);
            // The parent is found by the folder's unique id and cast without a null check, so
            // projectNodeIndex must contain that folder.
            FilterableTreeNode parentNode = (FilterableTreeNode)AppSettings.projectNodeIndex.get(projectNode.getUniqueId());
            // The child position comes from TreeNodeUtils.insertIndex, which is given the new name
            // and node type.
            parentNode.insert(projectTreeNode, TreeNodeUtils.insertIndex(parentNode, name, (short) 26));
            ServiceLocator.getTreeManager();
            TreeNotifier.addNode((short) 6, projectTreeNode);

            AppSettings.contentPanel.selectNode(false, NodeInfo2.uniqueIdFor((short) 26, projectId), true);
         }

         Calendar calendar = CCalendarUtils.getTimezonedInstance();
         // The change entry records the creation with the current user id and the timestamp of a
         // timezoned calendar.
         effectedRows = ServiceLocator.getRequirementXmlBuilder().insertChange(
                                "26",
                                projectId + "",
                                CCalendarUtils.calendarToString(calendar),
                                AppSettings.currentUserId + "",
                                "1",
                                name
                                );

         cleanup();
         PanelNavigator.disposeCreateProject();
      }
      else // update failed
      {
         // A failed project insert prompts for a restart and closes the panel.
         ErrorHandler2.promptRestartOnSqlError();
         cleanup();
         PanelNavigator.disposeCreateProject();
      }
   }

   public ControlBar getButtonBar ()
   {
      return buttonBar;
   }

   public FormPanel getForm ()
   {
      return form;
   }
}
