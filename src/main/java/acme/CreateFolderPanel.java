/*
 * A Swing panel for creating a folder under the node selected in one of the application's trees.
 * The constructor builds two tabs: a details form for name and description, and an access tab with
 * two radio buttons and a tree of user groups whose visibility `itemStateChanged` toggles. On
 * submit, `submit` reads the form and the checked groups and validates them. It then checks name
 * uniqueness and inserts the folder through `ServiceLocator`, choosing queries and parent ids by
 * `treeType` and by the parent's type. After a successful insert it assigns access rights, updates
 * or refreshes the matching tree, and logs a change record. A validation error or duplicate name
 * returns and leaves the panel open; the other exits from `submit`, and `cancel`, call `cleanup`
 * and then `PanelNavigator.disposeCreateFolder`.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

/**
 * Implements `ItemListener` so the two access-rights radio buttons can report selection changes
 * back to this panel.
 */
public class CreateFolderPanel extends ResultsTabsPanel implements ItemListener {

   /**
    * Form built from the XML in the constructor; its items are read back by the same ids, 0 for
    * the name and 1 for the description.
    */
   private final FormPanel detailsForm;

   /**
    * Both radio buttons share one `ButtonGroup`, so selecting one deselects the other; `submit`
    * branches on which one is selected.
    */
   private final IconRadioButton inheritRightsButton;
   private final IconRadioButton specificTeamsButton;
   /**
    * Tree of user groups with checkboxes; `submit` reads the checked ids of type 33 from its tree
    * factory.
    */
   private final GroupTreePanel accessRightsPanel;
   /**
    * Shown only while the specific-teams button is selected, together with the group tree.
    */
   private final JLabel warningLabel;
   private final ControlBar buttonPanel;

   /**
    * Selects the branch in both switches of `submit`, one that inserts the folder and one that
    * updates the tree; 1 to 12 are handled and any other value is only traced.
    */
   private final short treeType;
   /**
    * User object of the selected tree node, which becomes the parent of the new folder; its type
    * and id decide the parent id and the uniqueness query.
    */
   private final NodeInfo2 folderNode;

   /**
    * The tree node comes from the given panel; the cast requires its user object to be a
    * `NodeInfo2`, otherwise the constructor throws `ClassCastException`.
    */
   public CreateFolderPanel(ResultsTabsPanel treeTabsPanel, short treeType) {
      super(treeTabsPanel.getTreeTableNode());
      this.treeType = treeType;
      this.folderNode = (NodeInfo2) treeTableNode.getUserObject();

      // The button bar receives this panel and the value 3, which is the sum 0 + 1 + 2; its button
      // panel is placed at the bottom of `core` at the end of the constructor.
      buttonPanel = new ControlBar(0L + 1L + 2L, this);

      // Localized labels are concatenated into the XML text. Item 0 is a mandatory string limited
      // to 128 characters, and item 1 is an HTML item in edit mode. `getFirstChild` yields the
      // `<form>` element that `FormPanel` reads.
      Node formNode = CXmlDocumentFactory.createXMLDoc("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
        "<form>" +
        "<formItem type=\"string\" id=\"0\" name=\"" + AppSettings.localization.getTerm("label.Name") +
        "\" value=\"\" readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>" +
        "<formItem type=\"html\"   id=\"1\" name=\"" +
        AppSettings.localization.getTerm("label.Description") + "\" value=\"\" readOnly=\"false\" mode=\"edit\"/>" +
        "</form>").getFirstChild();
      detailsForm = new FormPanel(this, null, formNode);

      // create pseudo buttons group
      final ButtonGroup buttonGroup = new ButtonGroup();
      // Labels come from localization keys; the buttons are created here and get their enabled
      // state and group membership just below.
      inheritRightsButton = new IconRadioButton(AppSettings.localization.getTerm("label.Inherits_rights_from_parent"));
      specificTeamsButton = new IconRadioButton(AppSettings.localization.getTerm("label.Select_specific_teams"));

      // Inheriting is not offered when the parent has type 1, and the selection step further down
      // then preselects specific teams instead.
      inheritRightsButton.setEnabled(folderNode.getType() != 1);
      // Content area filling is turned off so the buttons do not paint their own background over
      // the panel.
      inheritRightsButton.setContentAreaFilled(false);
      buttonGroup.add(inheritRightsButton);

      // Specific teams can always be chosen, so at least one of the two options is enabled for
      // every parent type.
      specificTeamsButton.setEnabled(true);
      specificTeamsButton.setContentAreaFilled(false);
      buttonGroup.add(specificTeamsButton);

      // Two rows, one column: the inherit option is stacked above the specific-teams option.
      JPanel teamsRadioPanel = new JPanel(new GridLayout(2, 1));
      teamsRadioPanel.add(inheritRightsButton);
      teamsRadioPanel.add(specificTeamsButton);

      // create tree to choose team

      // create local tree model for access rights selection
      FilterableTreeNode accessTreeRoot;
      // Builds the root of the selection tree from the application's user tree model, using tree
      // kind 1.
      accessTreeRoot = ObjectTreeManager.copyTree((short) 1, AppSettings.getUserTreeModel());
      // These two tables are filled by `indexTree` from the new root and handed to
      // `GroupTreePanel` together with it.
      Hashtable accessNodeC = new Hashtable();
      Hashtable accessNodeCM = new Hashtable();
      ObjectTreeManager.indexTree(accessTreeRoot, accessNodeC, accessNodeCM);

      accessRightsPanel = new GroupTreePanel(this, accessTreeRoot, accessNodeC, accessNodeCM);
      // The warning text is localized with the element term for a folder substituted in.
      warningLabel = new JLabel(AppSettings.localization.getTerm("warning.content.select_usergroup_you_belong_to",
        "element.the_folder"));
      warningLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      // The warning sits above the group tree, so hiding both in `itemStateChanged` leaves only
      // the radio buttons on the tab.
      JPanel northAccessPanel = new JPanel(new BorderLayout());
      northAccessPanel.add(warningLabel, BorderLayout.NORTH);
      northAccessPanel.add(accessRightsPanel.getPanel(), BorderLayout.CENTER);

      // The access tab places the radio buttons at the top and the warning plus tree in the
      // remaining space.
      JPanel userGroupPanel = new JPanel(new BorderLayout());
      userGroupPanel.setOpaque(true);
      userGroupPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      userGroupPanel.add(teamsRadioPanel, BorderLayout.NORTH);
      userGroupPanel.add(northAccessPanel, BorderLayout.CENTER);

      // add listeners for radio buttons
      inheritRightsButton.addItemListener(this);
      // Listeners are registered before the initial selection below, so that `setSelected` fires
      // `itemStateChanged` and sets the starting visibility. If the order were reversed, the
      // inherit case would open with the warning and tree still visible.
      specificTeamsButton.addItemListener(this);

      // The initial choice mirrors the enabled state set above: inherit for any parent not of type
      // 1, otherwise specific teams, because inherit is disabled there.
      if (folderNode.getType() != 1)
         inheritRightsButton.setSelected(true);
      else specificTeamsButton.setSelected(true);

      // tabbed pane
      JTabbedPane buttonListTabs = new JTabbedPane();
      // Font, colour and border come from the shared application settings, so this tab pane
      // matches other panels.
      buttonListTabs.setFont(AppSettings.normalPlainFont);
      buttonListTabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
      buttonListTabs.setBorder(AppSettings.panelBorder);
      // The first tab holds the details form with a preloaded icon, and its tooltip is a localized
      // phrase built with a second term.
      buttonListTabs.addTab(
        AppSettings.localization.getTerm("label.Details"),
        com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
        detailsForm.getRootPanel(),
        AppSettings.localization.getTerm("tooltip.item._set", "label.some_details"));
      // The second tab holds the access-rights choice and has no icon.
      buttonListTabs.addTab(
        AppSettings.localization.getTerm("element.User_groups"),
        null,
        userGroupPanel,
        AppSettings.localization.getTerm("tooltip.item._set", "element.the_user_groups"));

      // `core` is inherited and is assigned here; the error dialogs in `submit` and
      // `showDuplicateNameError` use it as their parent component.
      core = new JPanel(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      core.add(buttonListTabs, BorderLayout.CENTER);
      core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
   }

   /**
    * Empties the containers of the details form, the group tree and the button bar. `cancel` calls
    * it, and so does every exit of `submit` that closes the panel, each time before
    * `PanelNavigator.disposeCreateFolder`.
    */
   @Override
   public void cleanup() {
      CTraceUtils.trace((short) 3,
        AppSettings.traceLevel, true, "[panel crt fold]  ",
        "disposing all internal components of CPanel_CreateFolder...");
      detailsForm.getRootPanel().removeAll();
      accessRightsPanel.getTreeFactory().getPanel().removeAll();
      buttonPanel.getButtonPanel().removeAll();
   }

   /**
    * Called when cancel button is pressed.
    */
   @Override
   public void cancel() {
      // Traces at level 3, then empties the panel's containers before the navigator disposes it.
      CTraceUtils.trace((short) 3,
        AppSettings.traceLevel, true, "[panel crt fold]  ",
        "cancel pressed");
      cleanup();
      PanelNavigator.disposeCreateFolder();
   }

   /**
    * Called when submit button is pressed.
    */
   @Override
   public void submit() {
      // Steps run in a fixed order: validate the name, validate the group selection, check
      // uniqueness and insert by tree type, assign rights, update the tree, log the change, and
      // close.
      CTraceUtils.trace((short) 3,
        AppSettings.traceLevel, true, "[panel crt fold]  ",
        "submit pressed");

      // validate form
      final String name = detailsForm.getItemValue(0);
      // Reads the form by the item ids declared in the constructor's XML, 0 for the name and 1 for
      // the description.
      final String description = detailsForm.getItemValue(1);
      // Stays 0 unless an insert call below returns an id. That happens for an unknown tree type,
      // for a node id of -1 in cases 1, 2 and 7, and for case 6 with a parent type other than 1,
      // 3, 26 or 29. The `folderId > 0` test then falls to the restart prompt.
      int folderId = 0;

      // Only an empty string is rejected here; the method returns before any database access and
      // leaves the panel open for correction.
      if (name.length() == 0) {
         CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"),
           AppSettings.localization.getTerm("error.content.Empty_name"),
           AppSettings.localization.getTerm("error.resolution.Set_valid_name"),
           0);
         return;
      }

      // Checked only when specific teams are selected, so at least one group must be ticked in
      // that case.
      Vector checkedUserGroups = accessRightsPanel.getTreeFactory().getCheckedIdsOfType((short) 33);
      // The list is read regardless of the chosen option, but an empty list blocks submission only
      // when specific teams is selected; with inherit chosen, an empty list is fine.
      if (specificTeamsButton.isSelected() && checkedUserGroups.size() == 0) {
         CUtils.showErrorMessage(
           core,
           AppSettings.localization.getTerm("error.title.Missing_selection"),
           AppSettings.localization.getTerm("error.content._Missing_selection", "element.user_group"),
           AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_user_group", "element.users"),
           0);
         return;
      }

      // -1 means no company, category or project id was found. Cases 1, 2 and 7 skip the insert in
      // that case, which leaves `folderId` at 0.
      int nodeId = -1;
      // Every handled case checks the name first with a count query on `table_folder`, shows the
      // duplicate dialog and returns if the count is positive, and otherwise inserts and keeps the
      // returned id.
      switch (treeType) {
         case 1:
            // The company id is looked up for the selected node in the user tree.
            nodeId = AppSettings.contentPanel.getUserTree().getTreeFactory().getCompanyId(treeTableNode);
            if (nodeId != -1) {
               // If the selected node is itself the company (its id equals the company id and its
               // type is 13), the parent written is the fixed value "1" and uniqueness is scoped
               // by company. For example, for company 42 the count uses folder_id_2 = "1" and
               // company_id = "42". Otherwise the parent is the selected folder's own id, and
               // names only need to be unique among its children.
               if (nodeId == folderNode.getId() && folderNode.getType() == 13) {
                  // check if folder name is not already in use
                  if (ServiceLocator.getReader().countByThreeColumns(
                    "table_folder", "folder_name", name,
                    "folder_id_2", "1", "company_id", "" + nodeId) > 0) {
                     showDuplicateNameError(name);
                     return;
                  }
                  folderId = ServiceLocator.getInserter().insertCompanyFolder(name, "1",
                    "" + nodeId, description);
               }
               else {
                  if (ServiceLocator.getReader().countByTwoColumns("table_folder", "folder_name", name, "folder_id_2", "" + folderNode.getId()) > 0) {
                     showDuplicateNameError(name);
                     return;
                  }
                  folderId = ServiceLocator.getInserter().insertCompanyFolder(name, "" + folderNode.getId(),
                    "" + nodeId, description);
               }
            }
            break;
         case 2:
            // Same scheme as case 1, but using the SUT tree's company lookup and the fixed parent
            // value "2" when the selected node is the company itself.
            nodeId = AppSettings.contentPanel.getSutTree().getTreeFactory().getCompanyId(treeTableNode);
            if (nodeId != -1) {
               if (nodeId == folderNode.getId() && folderNode.getType() == 13) {
                  // check if folder name is not already in use
                  if (ServiceLocator.getReader().countByThreeColumns(
                    "table_folder", "folder_name", name,
                    "folder_id_2", "2", "company_id", "" + nodeId) > 0) {
                     showDuplicateNameError(name);
                     return;
                  }
                  folderId = ServiceLocator.getInserter().insertCompanyFolder(name, "2",
                    "" + nodeId, description);
               }
               else {
                  if (ServiceLocator.getReader().countByTwoColumns("table_folder", "folder_name", name, "folder_id_2", "" + folderNode.getId()) > 0) {
                     showDuplicateNameError(name);
                     return;
                  }
                  folderId = ServiceLocator.getInserter().insertCompanyFolder(name, "" + folderNode.getId(),
                    "" + nodeId, description);
               }
            }
            break;
         case 3:
            // A parent of type 1 stores the new folder under a fixed parent literal, "8" here.
            // Cases 4, 5 and 8 to 12 follow the same pattern with their own literals; any other
            // parent stores its own id in folder_id_2 and checks names among its siblings.
            if (folderNode.getType() == 1) {
               // check if folder name is not already in use
               if (ServiceLocator.getReader().countByTwoColumns("table_folder", "folder_name", name, "folder_id_2", "8") > 0) {
                  showDuplicateNameError(name);
                  return;
               }
               folderId = ServiceLocator.getInserter().insertFolder(name, "8", description);
            }
            else {
               if (ServiceLocator.getReader().countByTwoColumns("table_folder", "folder_name", name, "folder_id_2", "" + folderNode.getId()) > 0) {
                  showDuplicateNameError(name);
                  return;
               }
               folderId = ServiceLocator.getInserter().insertFolder(name, "" + folderNode.getId(), description);
            }
            break;
         case 4:
            if (folderNode.getType() == 1) {
               // check if folder name is not already in use
               if (ServiceLocator.getReader().countByTwoColumns("table_folder", "folder_name", name, "folder_id_2", "3") > 0) {
                  showDuplicateNameError(name);
                  return;
               }
               folderId = ServiceLocator.getInserter().insertFolder(name, "3", description);
            }
            else {
               if (ServiceLocator.getReader().countByTwoColumns("table_folder", "folder_name", name, "folder_id_2", "" + folderNode.getId()) > 0) {
                  showDuplicateNameError(name);
                  return;
               }
               folderId = ServiceLocator.getInserter().insertFolder(name, "" + folderNode.getId(), description);
            }
            break;
         case 5:
            if (folderNode.getType() == 1) {
               // check if folder name is not already in use
               if (ServiceLocator.getReader().countByTwoColumns("table_folder", "folder_name", name, "folder_id_2", "4") > 0) {
                  showDuplicateNameError(name);
                  return;
               }
               folderId = ServiceLocator.getInserter().insertFolder(name, "4", description);
            }
            else {
               if (ServiceLocator.getReader().countByTwoColumns("table_folder", "folder_name", name, "folder_id_2", "" + folderNode.getId()) > 0) {
                  showDuplicateNameError(name);
                  return;
               }
               folderId = ServiceLocator.getInserter().insertFolder(name, "" + folderNode.getId(), description);
            }
            break;
         case 6:
            // In the project tree, the parent type picks the path. Types 1 and 3 create plain
            // folders, 26 and 29 create project folders keyed by project id, and any other type
            // inserts nothing, so `folderId` stays 0.
            if (folderNode.getType() == 1) {
               // check if folder name is not already in use
               if (ServiceLocator.getReader().countByTwoColumns("table_folder", "folder_name", name, "folder_id_2", "9") > 0) {
                  showDuplicateNameError(name);
                  return;
               }
               folderId = ServiceLocator.getInserter().insertFolder(name, "9", description);
            }
            else if (folderNode.getType() == 3) {
               // check if folder name is not already in use
               if (ServiceLocator.getReader().countByTwoColumns("table_folder", "folder_name", name, "folder_id_2", "" + folderNode.getId()) > 0) {
                  showDuplicateNameError(name);
                  return;
               }
               folderId = ServiceLocator.getInserter().insertFolder(name, "" + folderNode.getId(), description);
            }
            else if (folderNode.getType() == 26) {
               // For a type 26 parent, the project id is taken from the project tree. The name
               // must be unique among folders with parent "10" in that project, and the new folder
               // is stored with parent "10" and that project id.
               nodeId = AppSettings.contentPanel.getProjectTree().getTreeFactory().getProjectId(treeTableNode);

               // check if folder name is not already in use
               if (ServiceLocator.getReader().countByThreeColumns("table_folder", "folder_name", name, "folder_id_2", "10", "project_id", nodeId + "") > 0) {
                  showDuplicateNameError(name);
                  return;
               }
               folderId = ServiceLocator.getInserter().insertProjectFolder(name, "10", nodeId + "", description);
            }
            else if (folderNode.getType() == 29) {
               // For a type 29 parent, the new project folder uses the parent's own id as its
               // parent and still records the project id. Uniqueness is checked only by parent id,
               // without the project column.
               nodeId = AppSettings.contentPanel.getProjectTree().getTreeFactory().getProjectId(treeTableNode);

               // check if folder name is not already in use
               if (ServiceLocator.getReader().countByTwoColumns("table_folder", "folder_name", name, "folder_id_2", "" + folderNode.getId()) > 0) {
                  showDuplicateNameError(name);
                  return;
               }
               folderId = ServiceLocator.getInserter().insertProjectFolder(name, folderNode.getId() + "", nodeId + "", description);
            }
            break;

         case 7:
            // Same scheme as case 1, but with a category id from the test tree. A parent of type 2
            // whose id equals the category id counts as the category itself and uses the fixed
            // parent "5".
            nodeId = AppSettings.contentPanel.getTestTree().getTreeFactory().getCategoryId(treeTableNode);
            if (nodeId != -1) {
               if (nodeId == folderNode.getId() && folderNode.getType() == 2) {
                  // check if folder name is not already in use
                  if (ServiceLocator.getReader().countByThreeColumns(
                    "table_folder", "folder_name", name,
                    "folder_id_2", "5", "category_id", "" + nodeId) > 0) {
                     showDuplicateNameError(name);
                     return;
                  }
                  folderId = ServiceLocator.getInserter().insertCategoryFolder(name, "5",
                    nodeId + "", description);
               }
               else {
                  if (ServiceLocator.getReader().countByTwoColumns("table_folder", "folder_name", name, "folder_id_2", "" + folderNode.getId()) > 0) {
                     showDuplicateNameError(name);
                     return;
                  }
                  folderId = ServiceLocator.getInserter().insertCategoryFolder(name, "" + folderNode.getId(),
                    nodeId + "", description);
               }
            }
            break;
         case 8:
            if (folderNode.getType() == 1) {
               // check if folder name is not already in use
               if (ServiceLocator.getReader().countByTwoColumns("table_folder", "folder_name", name, "folder_id_2", "6") > 0) {
                  showDuplicateNameError(name);
                  return;
               }
               folderId = ServiceLocator.getInserter().insertFolder(name, "6", description);
            }
            else {
               if (ServiceLocator.getReader().countByTwoColumns("table_folder", "folder_name", name, "folder_id_2", "" + folderNode.getId()) > 0) {
                  showDuplicateNameError(name);
                  return;
               }
               folderId = ServiceLocator.getInserter().insertFolder(name, "" + folderNode.getId(), description);
            }
            break;
         case 9:
            if (folderNode.getType() == 1) {
               // check if folder name is not already in use
               if (ServiceLocator.getReader().countByTwoColumns("table_folder", "folder_name", name, "folder_id_2", "7") > 0) {
                  showDuplicateNameError(name);
                  return;
               }
               folderId = ServiceLocator.getInserter().insertFolder(name, "7", description);
            }
            else {
               if (ServiceLocator.getReader().countByTwoColumns("table_folder", "folder_name", name, "folder_id_2", "" + folderNode.getId()) > 0) {
                  showDuplicateNameError(name);
                  return;
               }
               folderId = ServiceLocator.getInserter().insertFolder(name, "" + folderNode.getId(), description);
            }
            break;
         case 10:
            if (folderNode.getType() == 1) {
               // check if folder name is not already in use
               if (ServiceLocator.getReader().countByTwoColumns("table_folder", "folder_name", name, "folder_id_2", "11") > 0) {
                  showDuplicateNameError(name);
                  return;
               }
               folderId = ServiceLocator.getInserter().insertFolder(name, "11", description);
            }
            else {
               if (ServiceLocator.getReader().countByTwoColumns("table_folder", "folder_name", name, "folder_id_2", "" + folderNode.getId()) > 0) {
                  showDuplicateNameError(name);
                  return;
               }
               folderId = ServiceLocator.getInserter().insertFolder(name, "" + folderNode.getId(), description);
            }
            break;
         case 11:
            if (folderNode.getType() == 1) {
               // check if folder name is not already in use
               if (ServiceLocator.getReader().countByTwoColumns("table_folder", "folder_name", name, "folder_id_2", "12") > 0) {
                  showDuplicateNameError(name);
                  return;
               }
               folderId = ServiceLocator.getInserter().insertFolder(name, "12", description);
            }
            else {
               if (ServiceLocator.getReader().countByTwoColumns("table_folder", "folder_name", name, "folder_id_2", "" + folderNode.getId()) > 0) {
                  showDuplicateNameError(name);
                  return;
               }
               folderId = ServiceLocator.getInserter().insertFolder(name, "" + folderNode.getId(), description);
            }
            break;
         case 12:
            if (folderNode.getType() == 1) {
               // check if folder name is not already in use
               if (ServiceLocator.getReader().countByTwoColumns("table_folder", "folder_name", name, "folder_id_2", "13") > 0) {
                  showDuplicateNameError(name);
                  return;
               }
               folderId = ServiceLocator.getInserter().insertFolder(name, "13", description);
            }
            else {
               if (ServiceLocator.getReader().countByTwoColumns("table_folder", "folder_name", name, "folder_id_2", "" + folderNode.getId()) > 0) {
                  showDuplicateNameError(name);
                  return;
               }
               folderId = ServiceLocator.getInserter().insertFolder(name, "" + folderNode.getId(), description);
            }
            break;
         default:
            // Unknown tree types are only traced; `folderId` stays 0, so the restart prompt and
            // panel disposal follow below.
            CTraceUtils.trace((short) 1,
              AppSettings.traceLevel, true, "[panel crt fold]  ",
              "tree type unknown !");
      }

      // A positive id means the folder row was written; only then are rights assigned, the tree
      // updated and the change logged.
      if (folderId > 0) {
         if (specificTeamsButton.isSelected()) {
            // user groups affectation
            if (checkedUserGroups.size() > 0) {
               // The inserter returns how many access rows it wrote. Any count different from the
               // number of checked groups (for example 2 written for 3 checked) is traced and
               // treated as an SQL failure. The panel then closes without updating the tree or
               // logging the change.
               int insertedAccessRights = ServiceLocator.getInserter().addUserGroupsToFolder(checkedUserGroups, folderId + "");
               if (insertedAccessRights != checkedUserGroups.size()) {
                  CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ",
                    "number of inserted access rights: " + insertedAccessRights + " - should be "
                    + checkedUserGroups.size() + " !!!");
                  ErrorHandler2.promptRestartOnSqlError();

                  cleanup();
                  PanelNavigator.disposeCreateFolder();
                  return;
               }

               // Called only after every checked group was written.
               com.zenrano.xstudio.gui.LoginScreen.grantFolderAccess();
            }
         }
         else if (inheritRightsButton.isSelected()) {
            // if user groups access to parent => inject them in new folder
            if (folderNode.getType() == 3) {
               // The parent's rights are copied from the source that matches its type: a folder
               // (3), a company (13) or a category (2). For other parent types nothing is copied,
               // but access is still granted in the next step.
               ServiceLocator.getInserter().addUserGroupsFromParentFolder(folderNode.getId() + "", folderId + "");
            }
            else if (folderNode.getType() == 13) {
               ServiceLocator.getInserter().addUserGroupsFromCompany(folderNode.getId() + "", folderId + "");
            }
            else if (folderNode.getType() == 2) {
               ServiceLocator.getInserter().addUserGroupsFromCategories(folderNode.getId() + "", folderId + "");
            }
            com.zenrano.xstudio.gui.LoginScreen.grantFolderAccess();
         }

         // update tree display
         int nodeType;

         folderNode.getUniqueId();
         // For each tree, if the tree manager reports it read-only, the view is refreshed from its
         // source. Otherwise the new node is built locally and inserted under the parent found in
         // that tree's index by the parent's unique id. The insert position comes from
         // `TreeNodeUtils.insertIndex`, `TreeNotifier` is told about the addition, and the view is
         // refreshed with the new folder's unique id.
         switch (treeType) {
            case 1:
               if (ServiceLocator.getTreeManager().isReadOnly((short) 1)) {
                  AppSettings.contentPanel.refreshUserTreeSelected();
               }
               else {
                  System.err.println("===> modifying the model locally to insert a new node...");
                  UserNodeData newUserNode = new UserNodeData((short) 3, folderId, name);
                  FilterableTreeNode newUsersNode = new FilterableTreeNode(newUserNode);
                  FilterableTreeNode usersNode = (FilterableTreeNode) AppSettings.userNodeIndex.get(folderNode.getUniqueId());
                  // The index comes from `TreeNodeUtils.insertIndex` for the new name and node
                  // type 3, so the child is placed by that computation rather than appended at the
                  // end.
                  usersNode.insert(newUsersNode, TreeNodeUtils.insertIndex(usersNode, name, (short) 3));
                  ServiceLocator.getTreeManager();
                  TreeNotifier.addNode((short) 1, newUsersNode);
                  // display the folder in the tree
                  AppSettings.contentPanel.refreshUserTreeNode(false, NodeInfo2.uniqueIdFor((short) 3, folderId), true);
               }
               // Whichever path was taken above, these keys are set to "*" in the changed-type
               // tables of the test, campaign and defect trees after a user-tree folder is added.
               AppSettings.testTreeChangedTypes.put((short) 6, "*");
               AppSettings.campaignTreeChangedTypes.put((short) 9, "*");
               AppSettings.campaignTreeChangedTypes.put((short) 25, "*");
               AppSettings.campaignTreeChangedTypes.put((short) 35, "*");
               AppSettings.defectTreeChangedTypes.put((short) 10, "*");
               break;

            case 2:
               if (ServiceLocator.getTreeManager().isReadOnly((short) 2)) {
                  AppSettings.contentPanel.refreshSutTree(true, null, false);
               }
               else {
                  System.err.println("===> modifying the model locally to insert a new node...");
                  SutNodeData newSutNode = new SutNodeData((short) 3, folderId, name);
                  FilterableTreeNode newSutsNode = new FilterableTreeNode(newSutNode);
                  FilterableTreeNode SutsNode = (FilterableTreeNode) AppSettings.sutNodeIndex.get(folderNode.getUniqueId());
                  SutsNode.insert(newSutsNode, TreeNodeUtils.insertIndex(SutsNode, name, (short) 3));
                  ServiceLocator.getTreeManager();
                  TreeNotifier.addNode((short) 2, newSutsNode);
                  // display the folder in the tree
                  AppSettings.contentPanel.refreshSutTree(false, NodeInfo2.uniqueIdFor((short) 3, folderId), true);
               }
               // A SUT folder marks type 4 in the requirement tree's changed-type table.
               AppSettings.requirementTreeChangedTypes.put((short) 4, "*");
               break;

            case 3:
               if (ServiceLocator.getTreeManager().isReadOnly((short) 3)) {
                  AppSettings.contentPanel.refreshAgentTreeSelected();
               }
               else {
                  System.err.println("===> modifying the model locally to insert a new node...");
                  AgentNodeData newAgentNode = new AgentNodeData((short) 3, folderId, name);
                  FilterableTreeNode newAgentsNode = new FilterableTreeNode(newAgentNode);
                  FilterableTreeNode agentsNode = (FilterableTreeNode) AppSettings.agentNodeIndex.get(folderNode.getUniqueId());
                  agentsNode.insert(newAgentsNode, TreeNodeUtils.insertIndex(agentsNode, name, (short) 3));
                  ServiceLocator.getTreeManager();
                  TreeNotifier.addNode((short) 3, newAgentsNode);
                  // display the folder in the tree
                  AppSettings.contentPanel.refreshAgentTree(false, NodeInfo2.uniqueIdFor((short) 3, folderId), true);
               }
               break;

            case 4:
               if (ServiceLocator.getTreeManager().isReadOnly((short) 4)) {
                  AppSettings.contentPanel.refreshRequirementTreeSelected();
               }
               else {
                  System.err.println("===> modifying the model locally to insert a new node...");
                  RequirementNode newScriptNode = new RequirementNode((short) 3, folderId, name);
                  FilterableTreeNode newScriptsNode = new FilterableTreeNode(newScriptNode);
                  FilterableTreeNode scriptsNode = (FilterableTreeNode) AppSettings.requirementNodeIndex.get(folderNode.getUniqueId());
                  scriptsNode.insert(newScriptsNode, TreeNodeUtils.insertIndex(scriptsNode, name, (short) 3));
                  ServiceLocator.getTreeManager();
                  TreeNotifier.addNode((short) 4, newScriptsNode);
                  // display the folder in the tree
                  AppSettings.contentPanel.refreshRequirementTreeNode(false, NodeInfo2.uniqueIdFor((short) 3, folderId), true);
               }
               // A requirement folder marks types 1, 3 and 38 in the asset tree's changed-type
               // table.
               AppSettings.assetTreeChangedTypes.put((short) 1, "*");
               AppSettings.assetTreeChangedTypes.put((short) 3, "*");
               AppSettings.assetTreeChangedTypes.put((short) 38, "*");
               break;

            case 5:
               if (ServiceLocator.getTreeManager().isReadOnly((short) 5)) {
                  AppSettings.contentPanel.refreshSpecificationTreeSelected();
               }
               else {
                  System.err.println("===> modifying the model locally to insert a new node...");
                  SpecificationNode newSpecificationNode = new SpecificationNode((short) 3, folderId, name);
                  FilterableTreeNode newSpecificationsNode = new FilterableTreeNode(newSpecificationNode);
                  FilterableTreeNode specificationsNode = (FilterableTreeNode) AppSettings.specificationNodeIndex.get(folderNode.getUniqueId());
                  specificationsNode.insert(newSpecificationsNode, TreeNodeUtils.insertIndex(specificationsNode, name, (short) 3));
                  ServiceLocator.getTreeManager();
                  TreeNotifier.addNode((short) 5, newSpecificationsNode);
                  // display the folder in the tree
                  AppSettings.contentPanel.refreshSpecificationTree(false, NodeInfo2.uniqueIdFor((short) 3, folderId), true);
               }
               break;

            case 6:
               if (ServiceLocator.getTreeManager().isReadOnly((short) 6)) {
                  AppSettings.contentPanel.refreshProjectTreeSelected();
               }
               else {
                  System.err.println("===> modifying the model locally to insert a new node...");
                  // The local node's type follows the insert branch above: under a type 26 or 29
                  // parent the folder was stored as a project folder and gets type 29, otherwise
                  // type 3.
                  nodeType = 3;
                  if (folderNode.getType() == 26
                    || folderNode.getType() == 29) {
                     nodeType = 29;
                  }
                  SpecNode newSpecNode = new SpecNode((short) nodeType, folderId, name);
                  FilterableTreeNode newSpecsNode = new FilterableTreeNode(newSpecNode);
                  FilterableTreeNode specsNode = (FilterableTreeNode) AppSettings.projectNodeIndex.get(folderNode.getUniqueId());
                  specsNode.insert(newSpecsNode, TreeNodeUtils.insertIndex(specsNode, name, (short) 3));
                  ServiceLocator.getTreeManager();
                  TreeNotifier.addNode((short) 6, newSpecsNode);
                  // display the folder in the tree, with type 29 when created under a type 26 or 29 node
                  if (folderNode.getType() == 26
                    || folderNode.getType() == 29) {
                     nodeType = 29;
                     AppSettings.contentPanel.refreshProjectTree(false, NodeInfo2.uniqueIdFor((short) 29, folderId), true);
                  }
                  else {
                     AppSettings.contentPanel.refreshProjectTree(false, NodeInfo2.uniqueIdFor((short) 3, folderId), true);
                  }
               }
               break;

            case 7:
               if (ServiceLocator.getTreeManager().isReadOnly((short) 7)) {
                  AppSettings.contentPanel.refreshTestTreeSelected();
               }
               else {
                  System.err.println("===> modifying the model locally to insert a new node...");
                  TestNode newTestNode = new TestNode((short) 3, folderId, name);
                  FilterableTreeNode newTestsNode = new FilterableTreeNode(newTestNode);
                  FilterableTreeNode runNode = (FilterableTreeNode) AppSettings.testNodeIndex.get(folderNode.getUniqueId());
                  runNode.insert(newTestsNode, TreeNodeUtils.insertIndex(runNode, name, (short) 3));
                  ServiceLocator.getTreeManager();
                  TreeNotifier.addNode((short) 7, newTestsNode);
                  AppSettings.contentPanel.refreshTestTree(false, NodeInfo2.uniqueIdFor((short) 3, folderId), true);
               }
               break;

            case 8:
               if (ServiceLocator.getTreeManager().isReadOnly((short) 8)) {
                  AppSettings.contentPanel.refreshCampaignTreeSelected();
               }
               else {
                  System.err.println("===> modifying the model locally to insert a new node...");
                  CampaignNode newCampaignNode = new CampaignNode((short) 3, folderId, name);
                  FilterableTreeNode newCampaignsNode = new FilterableTreeNode(newCampaignNode);
                  FilterableTreeNode campaignsNode = (FilterableTreeNode) AppSettings.campaignNodeIndex.get(folderNode.getUniqueId());
                  campaignsNode.insert(newCampaignsNode, TreeNodeUtils.insertIndex(campaignsNode, name, (short) 3));
                  ServiceLocator.getTreeManager();
                  TreeNotifier.addNode((short) 8, newCampaignsNode);
                  // display the folder in the tree
                  AppSettings.contentPanel.refreshCampaignTree(false, NodeInfo2.uniqueIdFor((short) 3, folderId), true);
               }
               break;

            case 9:
               if (ServiceLocator.getTreeManager().isReadOnly((short) 9)) {
                  AppSettings.contentPanel.reloadDefectTree();
               }
               else {
                  System.err.println("===> modifying the model locally to insert a new node...");
                  DefectTreeNode newDefectNode = new DefectTreeNode((short) 3, folderId, name);
                  FilterableTreeNode newDefectsNode = new FilterableTreeNode(newDefectNode);
                  FilterableTreeNode defectsNode = (FilterableTreeNode) AppSettings.defectNodeIndex.get(folderNode.getUniqueId());
                  defectsNode.insert(newDefectsNode, TreeNodeUtils.insertIndex(defectsNode, name, (short) 3));
                  ServiceLocator.getTreeManager();
                  TreeNotifier.addNode((short) 9, newDefectsNode);
                  // display the folder in the tree
                  AppSettings.contentPanel.refreshDefectTree(false, NodeInfo2.uniqueIdFor((short) 3, folderId), true);
               }
               break;

            case 10:
               if (ServiceLocator.getTreeManager().isReadOnly((short) 10)) {
                  AppSettings.contentPanel.refreshDocumentTreeSelected();
               }
               else {
                  System.err.println("===> modifying the model locally to insert a new node...");
                  DocumentNodeData newDocumentNode = new DocumentNodeData((short) 3, folderId, name);
                  FilterableTreeNode newDocumentsNode = new FilterableTreeNode(newDocumentNode);
                  FilterableTreeNode documentsNode = (FilterableTreeNode) AppSettings.documentNodeIndex.get(folderNode.getUniqueId());
                  documentsNode.insert(newDocumentsNode, TreeNodeUtils.insertIndex(documentsNode, name, (short) 3));
                  ServiceLocator.getTreeManager();
                  TreeNotifier.addNode((short) 10, newDocumentsNode);
                  // display the folder in the tree
                  AppSettings.contentPanel.refreshDocumentTree(false, NodeInfo2.uniqueIdFor((short) 3, folderId), true);
               }
               break;

            case 11:
               if (ServiceLocator.getTreeManager().isReadOnly((short) 11)) {
                  AppSettings.contentPanel.refreshSqlReportTreeSelected();
               }
               else {
                  System.err.println("===> modifying the model locally to insert a new node...");
                  ReportNode newReportNode = new ReportNode((short) 3, folderId, name);
                  FilterableTreeNode newReportsNode = new FilterableTreeNode(newReportNode);
                  FilterableTreeNode ReportsNode = (FilterableTreeNode) AppSettings.sqlReportNodeIndex.get(folderNode.getUniqueId());
                  ReportsNode.insert(newReportsNode, TreeNodeUtils.insertIndex(ReportsNode, name, (short) 3));
                  ServiceLocator.getTreeManager();
                  TreeNotifier.addNode((short) 11, newReportsNode);
                  // display the folder in the tree
                  AppSettings.contentPanel.refreshSqlReportTreeNode(false, NodeInfo2.uniqueIdFor((short) 3, folderId), true);
               }
               break;

            case 12:
               if (ServiceLocator.getTreeManager().isReadOnly((short) 12)) {
                  AppSettings.contentPanel.refreshAssetTreeSelected();
               }
               else {
                  System.err.println("===> modifying the model locally to insert a new node...");
                  AssetElement newTestCaseElement = new AssetElement((short) 3, folderId, name);
                  FilterableTreeNode newTestCaseElementsNode = new FilterableTreeNode(newTestCaseElement);
                  FilterableTreeNode testCaseElementsNode = (FilterableTreeNode) AppSettings.assetNodeIndex.get(folderNode.getUniqueId());
                  testCaseElementsNode.insert(newTestCaseElementsNode, TreeNodeUtils.insertIndex(testCaseElementsNode, name, (short) 3));
                  ServiceLocator.getTreeManager();
                  TreeNotifier.addNode((short) 12, newTestCaseElementsNode);
                  // display the folder in the tree
                  AppSettings.contentPanel.refreshAssetTreeNode(false, NodeInfo2.uniqueIdFor((short) 3, folderId), true);
               }
               // An asset folder marks type 6 in the test tree's table and type 9 in the campaign
               // tree's table.
               AppSettings.testTreeChangedTypes.put((short) 6, "*");
               AppSettings.campaignTreeChangedTypes.put((short) 9, "*");
               break;

            default:
               CTraceUtils.trace((short) 1,
                 AppSettings.traceLevel, true, "[panel crt fold]  ",
                 "tree type unknown !");
         }

         // log new entry
         Calendar cal = CCalendarUtils.getTimezonedInstance();
         // Records the creation with the new folder id, a timezone-adjusted timestamp string, the
         // current user's id and the folder name; the panel is closed only after this write.
         ServiceLocator.getInserter().insertChange("3", folderId + "",
           CCalendarUtils.calendarToString(cal),
           AppSettings.currentUserId + "", "1", name);
         cleanup();
         PanelNavigator.disposeCreateFolder();
      }
      else {
         // folderId has not been set: there's been an error
         ErrorHandler2.promptRestartOnSqlError();
         cleanup();
         PanelNavigator.disposeCreateFolder();
      }
   }

   /**
    * Shows the duplicate-name dialog over `core`. Each caller returns right after it, so no row is
    * written and the user can enter another name.
    */
   private void showDuplicateNameError(String name) {
      CUtils.showErrorMessage(
        core, AppSettings.localization.getTerm("error.title.Invalid_name"),
        AppSettings.localization.getTerm("error.content.Item_already_exists"),
        AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
        0);
   }



   // getters ------------------------------------------------------------------------
   public ControlBar getButtonPanel() {
      // Exposes the bar created in the constructor.
      return buttonPanel;
   }

   public FormPanel getDetailsForm() {
      // Exposes the form whose items 0 and 1 `submit` reads.
      return detailsForm;
   }

   // methods -------------------------------------------------------------------------------
   @Override
   public void itemStateChanged(ItemEvent e) {
      // Switching buttons in a `ButtonGroup` fires DESELECTED on the old button and SELECTED on
      // the new one; only SELECTED is handled, so each switch updates visibility once.
      if (e.getStateChange() == ItemEvent.SELECTED) { // double event: handle only one
         if (e.getSource() == inheritRightsButton) {
            // Inheriting makes the group choice irrelevant, so the warning and the tree are
            // hidden; any boxes ticked earlier stay checked, but `submit` ignores them in this
            // mode.
            warningLabel.setVisible(false);
            accessRightsPanel.getPanel().setVisible(false);
         }
         else {
            // The specific-teams choice shows the tree together with the warning about picking a
            // group the user belongs to.
            warningLabel.setVisible(true);
            accessRightsPanel.getPanel().setVisible(true);
         }
      }
   }
}
