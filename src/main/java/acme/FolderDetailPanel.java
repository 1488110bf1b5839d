/*
 * Displays a form with a folder's id, name and description, and on submit saves the edits and
 * brings the matching folder tree up to date. The constructor builds a FormPanel from a DOM
 * definition. It adds the control bar only when the user holds the permission paired with the
 * panel's tree type, and it records the name and description the form holds at that moment. submit
 * checks mandatory fields, rejects a name already counted in the same scope, calls the updater,
 * and logs name and description changes against the recorded values. It then refreshes the tree,
 * or edits its cached node in place, and marks related trees as changed. When nothing was saved,
 * it checks whether the folder row still exists and reloads the tree if it does not.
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

/**
 * The tree type fixed at construction drives every branch of this panel: the permission test, the
 * duplicate-name query, the post-save refresh and the reload after a failed save.
 */
public class FolderDetailPanel extends BasePanel {

  /**
   * Created for every panel, even when the user lacks the permission and its button panel is never
   * added to the layout; getActionBar hands back this same instance.
   */
  private ControlBar actionBar;
  /**
   * The form whose item 0 is read as the folder id, item 1 as the name and item 2 as the
   * description, both in the constructor and in submit; changing that order breaks saving and
   * history logging.
   */
  private final FormPanel fieldPanel;
  /**
   * Set once in the constructor from form item 1. submit compares the submitted name with it using
   * String.equals to decide whether to log a name change, and writes it as the left side of the
   * logged "old --> new" text.
   */
  private String originalName = "";
  /**
   * Set once in the constructor from form item 2. submit compares it with the submitted
   * description to decide whether to log a second history row, and uses it as the left side of
   * that row's text.
   */
  private String originalDescription = "";
  /**
   * Expected to be 1 to 12. Any other value matches no permission pair, so no buttons are shown.
   * In submit it reaches every default branch, which only trace, so no save happens.
   */
  private final short treeType;


  /**
   * Builds the layout and takes the starting field values. The values recorded are whatever the
   * FormPanel holds right after its own construction from dispatchDefinition, so nothing set on
   * the form later counts as original.
   */
  public FolderDetailPanel (ResultsTabsPanel frontendPanel, String title, Node dispatchDefinition, short treeType) {
    super(frontendPanel);
    this.treeType = treeType;

    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
                      "[disp fold det ]  ", "disp panel list constructed");

    // create the buttons to control the panel
    ControlBar controlBar = actionBar = new ControlBar(0L + 2L, this);

    // now build the panel
    fieldPanel = new FormPanel (frontendPanel, title, dispatchDefinition);
    // mainPanel is not declared in this class, so it comes from BasePanel. The form fills CENTER,
    // and the control bar, when permitted, fills SOUTH.
    mainPanel = new JPanel (new BorderLayout());
    mainPanel.setBorder(AppSettings.cellBorder);

    mainPanel.add (fieldPanel.getRootPanel(), BorderLayout.CENTER);
    // the buttons are only shown if the user may update folders of this tree
    if (treeType == 1 && AppSettings.hasPermission(201) ||
      treeType == 2 && AppSettings.hasPermission(301) ||
      treeType == 3 && AppSettings.hasPermission(1001) ||
      treeType == 10 && AppSettings.hasPermission(1201) ||
      treeType == 4 && AppSettings.hasPermission(401) ||
      treeType == 5 && AppSettings.hasPermission(501) ||
      treeType == 6 && AppSettings.hasPermission(1101) ||
      treeType == 7 && AppSettings.hasPermission(601) ||
      treeType == 8 && AppSettings.hasPermission(701) ||
      treeType == 9 && AppSettings.hasPermission(801) ||
      treeType == 11 && AppSettings.hasPermission(1301) ||
      treeType == 12 && AppSettings.hasPermission(1401)) {
      // Reached only when the tree type matches one of the listed values and the user holds the
      // permission code paired with it. For example, treeType 4 requires permission 401, and
      // treeType 10 requires 1201. Without the permission, the form is still shown but has no
      // buttons, so submit cannot be triggered from this bar.
      mainPanel.add(controlBar.getButtonPanel(), BorderLayout.SOUTH);
    }

    // Read after the form is built and before the user can edit. These snapshots are what submit
    // compares against when it decides which history rows to insert.
    originalName = fieldPanel.getItemValue(1);
    originalDescription = fieldPanel.getItemValue(2);
  }


  /**
   * Returns the bar built in the constructor, whether or not its buttons were placed on screen.
   */
  @Override
  public ControlBar getActionBar() {
    return actionBar;
  }


  /**
   * Works in a fixed order: mandatory-field check, duplicate-name check for the tree type, update,
   * history logging, then tree refresh or local model edit. Each failed check returns before
   * anything is written. A save that reports failure leads only to the folder-existence check at
   * the end.
   */
  @Override
  public void submit() {
    // actions to execute when the submit button of the control bar is pressed on this panel
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                      "[disp fold det ]  ", "submit pressed");
    // get the data from the dispatch panel
    Vector missingMandatoryFields;

    // first check that all writable mandatory fields in the dispatch panel are filled
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp def det  ]  ",
                      "checking if all non-read-only and mandatory fields were filled...");
    // The size picks the message. Exactly one missing field uses the singular text with that
    // field's name. Two or more use the plural text, which also receives the count as a string,
    // e.g. "2", followed by the names.
    missingMandatoryFields = fieldPanel.getMissingMandatoryFields();
    if (missingMandatoryFields.size() > 0) {
      CUtils.showErrorMessage(mainPanel,
                              AppSettings.localization.getTerm("error.title.Operation_impossible"),
                              missingMandatoryFields.size() == 1 ?
                              AppSettings.localization.getTerm("error.content._Mandatory_field_has_not_been_filled",
                                  "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingMandatoryFields)) + "</b>" :
                              AppSettings.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled",
                                  "" + missingMandatoryFields.size(), "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingMandatoryFields)) + "</b>",
                              AppSettings.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"),
                              0);
      // Returning here means no duplicate query, update or history row happens while any writable
      // mandatory field is empty.
      return;
    }

    // Re-read at submit time, so these reflect the user's edits rather than the snapshot. folderId
    // is later passed to Integer.parseInt on the local-edit paths, so it must be a decimal integer
    // string there, or a NumberFormatException is thrown after the save has already succeeded.
    String folderId = fieldPanel.getItemValue(0);
    String folderName = fieldPanel.getItemValue(1);
    String folderDescription = fieldPanel.getItemValue(2);

    // The selected node must have a parent whose user object is a NodeInfo2. The cast and
    // getUserObject run before the switch, for every tree type.
    FilterableTreeNode currentNode = getParentPanel().getTreeTableNode();
    FilterableTreeNode parentFilterableTreeNode = (FilterableTreeNode) currentNode.getParent();
    // The parent's id and type decide the scope of the duplicate-name query in every case below.
    NodeInfo2 parentAssociation = ((NodeInfo2) parentFilterableTreeNode.getUserObject());
    // Stays -1 when no update is attempted, either because the tree type is unknown or because the
    // company, project or category id lookup returned -1. That value sends control to the
    // existence check after the switch.
    int savingResult = -1;

    // Each case counts rows in table_folder with the same folder_name within a scope, passing the
    // folder's own id as the final column and value pair. It calls updateFolderDetails only when
    // the count is zero.
    switch (treeType) {
      case 1:
        {
          // Id resolved from the selected node by the user tree's factory. When it is -1, neither
          // the duplicate check nor the update runs for this tree, and savingResult stays -1.
          int companyID = AppSettings.contentPanel.getUserTree().getTreeFactory().getCompanyId(currentNode);
          if (companyID != -1) {
            int folderNameCheck = 0;
            // The scoped query is used only when the parent is the node carrying the resolved id
            // and its type is 13. It filters on company_id and a fixed folder_id_2 of 1. Example:
            // company 42 whose parent node has type 13 and id 42 takes this branch. A parent
            // folder with id 7 takes the else branch with folder_id_2 = 7.
            if (companyID == parentAssociation.getId() && parentAssociation.getType() == 13) {
              folderNameCheck = ServiceLocator.getReader().countDuplicatesInScope("table_folder", "folder_name", folderName,
                                                                            "folder_id_2", "1",
                                                                            "company_id", "" + companyID, "folder_id", folderId);
            }
            else folderNameCheck = ServiceLocator.getReader().countDuplicates("table_folder", "folder_name", folderName,
                                                                            "folder_id_2", "" + parentAssociation.getId(),
                                                                            "folder_id", folderId);
            // Any count above zero stops the save with the invalid-name message, leaving
            // savingResult unused and nothing written.
            if (folderNameCheck > 0) {
              showNameExistsError(folderName);
              return;
            }

            // Only a positive return value counts as success after the switch. Zero or a negative
            // value leads to the existence check.
            savingResult = ServiceLocator.getUpdater().updateFolderDetails(folderId, folderName, folderDescription);
          }
        }
        break;

      // Same flow as tree type 1, but the id comes from the SUT tree's factory and the scoped
      // query fixes folder_id_2 at 2.
      case 2:
        {
          // A result of -1 here skips the check and the update exactly as in case 1.
          int projectID = AppSettings.contentPanel.getSutTree().getTreeFactory().getCompanyId(currentNode);
          if (projectID != -1) {
            int folderNameCheck = 0;
            if (projectID == parentAssociation.getId() && parentAssociation.getType() == 13) {
              folderNameCheck = ServiceLocator.getReader().countDuplicatesInScope("table_folder", "folder_name", folderName,
                                                                            "folder_id_2", "2",
                                                                            "company_id", "" + projectID, "folder_id", folderId);
            }
            else folderNameCheck = ServiceLocator.getReader().countDuplicates("table_folder", "folder_name", folderName,
                                                                            "folder_id_2", "" + parentAssociation.getId(),
                                                                            "folder_id", folderId);
            if (folderNameCheck > 0) {
              showNameExistsError(folderName);
              return;
            }

            savingResult = ServiceLocator.getUpdater().updateFolderDetails(folderId, folderName, folderDescription);
          }
        }
        break;

      // Tree types without a resolved owner id use a simpler rule. A parent of type 1 scopes the
      // query by a fixed folder_id_2 value; any other parent scopes it by its own id. Types 3, 4,
      // 5, 6, 8, 9, 10, 11 and 12 follow this pattern and differ only in that fixed value.
      case 3:
        {
          int folderNameCheck = 0;
          // Example: with a parent of type 1, the query uses folder_id_2 = 8. Under a parent
          // folder whose id is 15, it uses folder_id_2 = 15 instead.
          if (parentAssociation.getType() == 1) {
            folderNameCheck = ServiceLocator.getReader().countDuplicates("table_folder", "folder_name", folderName, "folder_id_2", "8", "folder_id", folderId);
          }
          else folderNameCheck = ServiceLocator.getReader().countDuplicates("table_folder", "folder_name", folderName,
                                                                          "folder_id_2", "" + parentAssociation.getId(),
                                                                          "folder_id", folderId);
          if (folderNameCheck > 0) {
            showNameExistsError(folderName);
            return;
          }

          savingResult = ServiceLocator.getUpdater().updateFolderDetails(folderId, folderName, folderDescription);
        }
        break;

      // Same pattern as case 3, with the fixed folder_id_2 value 3 for a type-1 parent.
      case 4:
        {
          int folderNameCheck = 0;
          if (parentAssociation.getType() == 1) {
            folderNameCheck = ServiceLocator.getReader().countDuplicates("table_folder", "folder_name", folderName, "folder_id_2", "3", "folder_id", folderId);
          }
          else folderNameCheck = ServiceLocator.getReader().countDuplicates("table_folder", "folder_name", folderName,
                                                                          "folder_id_2", "" + parentAssociation.getId(),
                                                                          "folder_id", folderId);
          if (folderNameCheck > 0) {
            showNameExistsError(folderName);
            return;
          }

          savingResult = ServiceLocator.getUpdater().updateFolderDetails(folderId, folderName, folderDescription);
        }
        break;

      // Same pattern, with fixed value 4.
      case 5:
        {
          int folderNameCheck = 0;
          if (parentAssociation.getType() == 1) {
            folderNameCheck = ServiceLocator.getReader().countDuplicates("table_folder", "folder_name", folderName, "folder_id_2", "4", "folder_id", folderId);
          }
          else folderNameCheck = ServiceLocator.getReader().countDuplicates("table_folder", "folder_name", folderName,
                                                                          "folder_id_2", "" + parentAssociation.getId(),
                                                                          "folder_id", folderId);
          if (folderNameCheck > 0) {
            showNameExistsError(folderName);
            return;
          }

          savingResult = ServiceLocator.getUpdater().updateFolderDetails(folderId, folderName, folderDescription);
        }
        break;

      // Same pattern, with fixed value 9.
      case 6:
        {
          int folderNameCheck = 0;
          if (parentAssociation.getType() == 1) {
            folderNameCheck = ServiceLocator.getReader().countDuplicates("table_folder", "folder_name", folderName, "folder_id_2", "9", "folder_id", folderId);
          }
          else folderNameCheck = ServiceLocator.getReader().countDuplicates("table_folder", "folder_name", folderName,
                                                                          "folder_id_2", "" + parentAssociation.getId(),
                                                                          "folder_id", folderId);
          if (folderNameCheck > 0) {
            showNameExistsError(folderName);
            return;
          }

          savingResult = ServiceLocator.getUpdater().updateFolderDetails(folderId, folderName, folderDescription);
        }
        break;

      // Like types 1 and 2, but keyed on a category id from the test tree. The scoped query
      // applies only when the parent is that category with type 2, and it filters on category_id
      // with folder_id_2 fixed at 5.
      case 7:
        {
          // A category id of -1 skips both the check and the update, leaving savingResult at -1.
          int categoryID = AppSettings.contentPanel.getTestTree().getTreeFactory().getCategoryId(currentNode);
          if (categoryID != -1) {
            int folderNameCheck = 0;
            if (categoryID == parentAssociation.getId() && parentAssociation.getType() == 2) {
              folderNameCheck = ServiceLocator.getReader().countDuplicatesInScope("table_folder", "folder_name", folderName,
                                                                            "folder_id_2", "5",
                                                                            "category_id", "" + categoryID, "folder_id", folderId);
            }
            else folderNameCheck = ServiceLocator.getReader().countDuplicates("table_folder", "folder_name", folderName,
                                                                            "folder_id_2", "" + parentAssociation.getId(),
                                                                            "folder_id", folderId);
            if (folderNameCheck > 0) {
              showNameExistsError(folderName);
              return;
            }

            savingResult = ServiceLocator.getUpdater().updateFolderDetails(folderId, folderName, folderDescription);
          }
        }
        break;

      // Same simple pattern as case 3, with fixed value 6.
      case 8:
        {
          int folderNameCheck = 0;
          if (parentAssociation.getType() == 1) {
            folderNameCheck = ServiceLocator.getReader().countDuplicates("table_folder", "folder_name", folderName, "folder_id_2", "6", "folder_id", folderId);
          }
          else folderNameCheck = ServiceLocator.getReader().countDuplicates("table_folder", "folder_name", folderName,
                                                                          "folder_id_2", "" + parentAssociation.getId(),
                                                                          "folder_id", folderId);
          if (folderNameCheck > 0) {
            showNameExistsError(folderName);
            return;
          }

          savingResult = ServiceLocator.getUpdater().updateFolderDetails(folderId, folderName, folderDescription);
        }
        break;

      // Same pattern, with fixed value 7.
      case 9:
        {
          int folderNameCheck = 0;
          if (parentAssociation.getType() == 1) {
            folderNameCheck = ServiceLocator.getReader().countDuplicates("table_folder", "folder_name", folderName, "folder_id_2", "7", "folder_id", folderId);
          }
          else folderNameCheck = ServiceLocator.getReader().countDuplicates("table_folder", "folder_name", folderName,
                                                                          "folder_id_2", "" + parentAssociation.getId(),
                                                                          "folder_id", folderId);
          if (folderNameCheck > 0) {
            showNameExistsError(folderName);
            return;
          }

          savingResult = ServiceLocator.getUpdater().updateFolderDetails(folderId, folderName, folderDescription);
        }
        break;

      // Same pattern, with fixed value 11.
      case 10:
        {
          int folderNameCheck = 0;
          if (parentAssociation.getType() == 1) {
            folderNameCheck = ServiceLocator.getReader().countDuplicates("table_folder", "folder_name", folderName, "folder_id_2", "11", "folder_id", folderId);
          }
          else folderNameCheck = ServiceLocator.getReader().countDuplicates("table_folder", "folder_name", folderName,
                                                                          "folder_id_2", "" + parentAssociation.getId(),
                                                                          "folder_id", folderId);
          if (folderNameCheck > 0) {
            showNameExistsError(folderName);
            return;
          }

          savingResult = ServiceLocator.getUpdater().updateFolderDetails(folderId, folderName, folderDescription);
        }
        break;

      // Same pattern, with fixed value 12.
      case 11:
        {
          int folderNameCheck = 0;
          if (parentAssociation.getType() == 1) {
            folderNameCheck = ServiceLocator.getReader().countDuplicates("table_folder", "folder_name", folderName, "folder_id_2", "12", "folder_id", folderId);
          }
          else folderNameCheck = ServiceLocator.getReader().countDuplicates("table_folder", "folder_name", folderName,
                                                                          "folder_id_2", "" + parentAssociation.getId(),
                                                                          "folder_id", folderId);
          if (folderNameCheck > 0) {
            showNameExistsError(folderName);
            return;
          }

          savingResult = ServiceLocator.getUpdater().updateFolderDetails(folderId, folderName, folderDescription);
        }
        break;

      // Same pattern, with fixed value 13.
      case 12:
        {
          int folderNameCheck = 0;
          if (parentAssociation.getType() == 1) {
            folderNameCheck = ServiceLocator.getReader().countDuplicates("table_folder", "folder_name", folderName, "folder_id_2", "13", "folder_id", folderId);
          }
          else folderNameCheck = ServiceLocator.getReader().countDuplicates("table_folder", "folder_name", folderName,
                                                                          "folder_id_2", "" + parentAssociation.getId(),
                                                                          "folder_id", folderId);
          if (folderNameCheck > 0) {
            showNameExistsError(folderName);
            return;
          }

          savingResult = ServiceLocator.getUpdater().updateFolderDetails(folderId, folderName, folderDescription);
        }
        break;

      // An unknown tree type writes nothing and leaves savingResult at -1, so the existence check
      // after this switch still runs.
      default:
        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                          "[panel crt fold]  ", "tree type unknown !");
        break;
    }

    // Positive means the updater reported success. Zero or a negative value, including the -1 left
    // when no update ran, goes to the else branch.
    if (savingResult > 0) {
      // One timestamp is shared by both history rows, so a name and a description changed in the
      // same submit carry the same time.
      Calendar now = CCalendarUtils.getTimezonedInstance();

      // record the changed name and description in the history
      if (!folderName.equals(originalName))
      {
        // Logged only when the text differs under String.equals, which is case-sensitive. Renaming
        // "Docs" to "docs" is logged as "Docs --> docs", while an unchanged name adds no row.
        ServiceLocator.getInserter().insertChange(
            "3", "" + folderId, CCalendarUtils.calendarToString(now), "" + AppSettings.currentUserId,
            "15", originalName + " --> " + folderName);
      }

      // Checked independently of the name, so one successful submit adds zero, one or two history
      // rows.
      if (!folderDescription.equals(originalDescription))
      {
        ServiceLocator.getInserter().insertChange(
            "3", "" + folderId, CCalendarUtils.calendarToString(now), "" + AppSettings.currentUserId,
            "16", originalDescription + " --> " + folderDescription);
      }

      // After a successful save, most tree types either refresh the tree or edit the cached node
      // in place, depending on isReadOnly. Types 3, 6, 10 and 11 only refresh the selection and
      // mark no other trees.
      switch (treeType) {
        case 1:
        {
          // When the tree is read-only, the selection refresh is used and the cached node model is
          // left untouched.
          if (ServiceLocator.getTreeManager().isReadOnly(treeType)) {
            AppSettings.contentPanel.refreshUserTreeSelected();
          }
          else {
            // temporarily modify the model locally
            System.err.println("===> modifying the model locally to delete a node...");
            // Nodes are looked up in the index by NodeInfo2.uniqueIdFor with type 3 and the
            // numeric folder id. The node must already be in the index, or getUserObject will
            // fail.
            FilterableTreeNode updatedNode = (FilterableTreeNode) AppSettings.userNodeIndex.get(
              NodeInfo2.uniqueIdFor((short) 3, Integer.parseInt(folderId)));
            UserNodeData usr = (UserNodeData) updatedNode.getUserObject();
            // Renaming the user object changes the label, but the node keeps its old position
            // among its siblings until it is moved below.
            usr.setName(folderName);

            // re-insert the folder at its sorted position
            FilterableTreeNode parentNode = (FilterableTreeNode) updatedNode.getParent();
            // parentNode is read before the node is detached. Removing the node first means
            // insertIndex is computed over the remaining children only, and the node is then
            // placed according to its new name.
            updatedNode.removeFromParent();
            parentNode.insert(updatedNode, TreeNodeUtils.insertIndex(
              parentNode, folderName, (short) 3));

            ServiceLocator.getTreeManager();
            // The node is passed to TreeNotifier under the same tree type before the local refresh
            // redraws the user tree.
            TreeNotifier.addNode((short) 1, updatedNode);
            AppSettings.contentPanel.refreshUserTreeLocal();
          }

          // These maps mark entry types in other trees as changed, using the value "*". Which
          // types are marked depends on the tree just edited, and the marks are set on both the
          // refresh path and the local-edit path.
          AppSettings.testTreeChangedTypes.put((short) 6, "*");
          AppSettings.campaignTreeChangedTypes.put((short) 9, "*");
          AppSettings.campaignTreeChangedTypes.put((short) 25, "*");
          AppSettings.campaignTreeChangedTypes.put((short) 35, "*");
          AppSettings.defectTreeChangedTypes.put((short) 10, "*");
          AppSettings.projectTreeChangedTypes.put((short) 26, "*");
          AppSettings.projectTreeChangedTypes.put((short) 27, "*");
          AppSettings.projectTreeChangedTypes.put((short) 28, "*");
        }
        break;

        case 2:
        {
          if (ServiceLocator.getTreeManager().isReadOnly(treeType)) {
            // Same read-only versus local-edit choice as type 1. Here it uses refreshSutTree,
            // sutNodeIndex and SutNodeData, and it passes true as the last flag only after the
            // local edit.
            AppSettings.contentPanel.refreshSutTree(true, null, false);
          }
          else {
            // temporarily modify the model locally
            System.err.println("===> modifying the model locally to delete a node...");
            // Looked up by the same uniqueIdFor key as in the user tree. The node must already be
            // in sutNodeIndex, or getUserObject fails.
            FilterableTreeNode updatedNode = (FilterableTreeNode) AppSettings.sutNodeIndex.get(
              NodeInfo2.uniqueIdFor((short) 3, Integer.parseInt(folderId)));
            SutNodeData sut = (SutNodeData) updatedNode.getUserObject();
            sut.setName(folderName);

            // re-insert the folder at its sorted position
            FilterableTreeNode parentNode = (FilterableTreeNode) updatedNode.getParent();
            updatedNode.removeFromParent();
            parentNode.insert(updatedNode, TreeNodeUtils.insertIndex(
              parentNode, folderName, (short) 3));

            ServiceLocator.getTreeManager();
            TreeNotifier.addNode((short) 2, updatedNode);
            AppSettings.contentPanel.refreshSutTree(true, null, true);
          }

          // Tree type 2 marks the widest set of other trees: requirement, specification, test,
          // campaign and defect.
          AppSettings.requirementTreeChangedTypes.put((short) 1, "*");
          AppSettings.requirementTreeChangedTypes.put((short) 3, "*");
          AppSettings.requirementTreeChangedTypes.put((short) 4, "*");
          AppSettings.specificationTreeChangedTypes.put((short) 1, "*");
          AppSettings.specificationTreeChangedTypes.put((short) 3, "*");
          AppSettings.specificationTreeChangedTypes.put((short) 5, "*");
          AppSettings.testTreeChangedTypes.put((short) 1, "*");
          AppSettings.testTreeChangedTypes.put((short) 2, "*");
          AppSettings.testTreeChangedTypes.put((short) 3, "*");
          AppSettings.testTreeChangedTypes.put((short) 6, "*");
          AppSettings.campaignTreeChangedTypes.put((short) 1, "*");
          AppSettings.campaignTreeChangedTypes.put((short) 3, "*");
          AppSettings.campaignTreeChangedTypes.put((short) 8, "*");
          AppSettings.campaignTreeChangedTypes.put((short) 9, "*");
          AppSettings.defectTreeChangedTypes.put((short) 10, "*");
        }
        break;

        case 3:
          // No local-edit path and no changed-type marks for this tree.
          AppSettings.contentPanel.refreshAgentTreeSelected();
          break;

        case 4:
        {
          if (ServiceLocator.getTreeManager().isReadOnly(treeType)) {
            AppSettings.contentPanel.refreshRequirementTreeSelected();
          }
          else {
            // temporarily modify the model locally
            System.err.println("===> modifying the model locally to delete a node...");
            // Same local edit as the user tree, using requirementNodeIndex and RequirementNode. A
            // folder missing from the index fails at getUserObject.
            FilterableTreeNode updatedNode = (FilterableTreeNode) AppSettings.requirementNodeIndex.get(
              NodeInfo2.uniqueIdFor((short) 3, Integer.parseInt(folderId)));
            RequirementNode req = (RequirementNode) updatedNode.getUserObject();
            req.setName(folderName);

            // re-insert the folder at its sorted position
            FilterableTreeNode parentNode = (FilterableTreeNode) updatedNode.getParent();
            updatedNode.removeFromParent();
            parentNode.insert(updatedNode, TreeNodeUtils.insertIndex(
              parentNode, folderName, (short) 3));

            ServiceLocator.getTreeManager();
            TreeNotifier.addNode((short) 4, updatedNode);
            AppSettings.contentPanel.refreshRequirementTreeLocal();
          }

          // The requirement tree marks SUT, specification, test, campaign and defect types.
          AppSettings.sutTreeChangedTypes.put((short) 1, "*");
          AppSettings.sutTreeChangedTypes.put((short) 13, "*");
          AppSettings.sutTreeChangedTypes.put((short) 3, "*");
          AppSettings.sutTreeChangedTypes.put((short) 11, "*");
          AppSettings.specificationTreeChangedTypes.put((short) 1, "*");
          AppSettings.specificationTreeChangedTypes.put((short) 3, "*");
          AppSettings.specificationTreeChangedTypes.put((short) 5, "*");
          AppSettings.testTreeChangedTypes.put((short) 1, "*");
          AppSettings.testTreeChangedTypes.put((short) 2, "*");
          AppSettings.testTreeChangedTypes.put((short) 3, "*");
          AppSettings.testTreeChangedTypes.put((short) 6, "*");
          AppSettings.campaignTreeChangedTypes.put((short) 8, "*");
          AppSettings.campaignTreeChangedTypes.put((short) 9, "*");
          AppSettings.defectTreeChangedTypes.put((short) 10, "*");
        }
        break;

        case 5:
        {
          if (ServiceLocator.getTreeManager().isReadOnly(treeType)) {
            AppSettings.contentPanel.refreshSpecificationTreeSelected();
          }
          else {
            // temporarily modify the model locally
            System.err.println("===> modifying the model locally to delete a node...");
            // Same local edit, using specificationNodeIndex and SpecificationNode.
            FilterableTreeNode updatedNode = (FilterableTreeNode) AppSettings.specificationNodeIndex.get(
              NodeInfo2.uniqueIdFor((short) 3, Integer.parseInt(folderId)));
            SpecificationNode definition = (SpecificationNode) updatedNode.getUserObject();
            definition.setName(folderName);

            // re-insert the folder at its sorted position
            FilterableTreeNode parentNode = (FilterableTreeNode) updatedNode.getParent();
            updatedNode.removeFromParent();
            parentNode.insert(updatedNode, TreeNodeUtils.insertIndex(
              parentNode, folderName, (short) 3));

            ServiceLocator.getTreeManager();
            TreeNotifier.addNode((short) 5, updatedNode);
            AppSettings.contentPanel.refreshSpecificationTreeLocal();
          }

          // The specification tree marks SUT, requirement and test types, but no campaign or
          // defect types.
          AppSettings.sutTreeChangedTypes.put((short) 1, "*");
          AppSettings.sutTreeChangedTypes.put((short) 13, "*");
          AppSettings.sutTreeChangedTypes.put((short) 3, "*");
          AppSettings.sutTreeChangedTypes.put((short) 11, "*");
          AppSettings.requirementTreeChangedTypes.put((short) 1, "*");
          AppSettings.requirementTreeChangedTypes.put((short) 3, "*");
          AppSettings.requirementTreeChangedTypes.put((short) 4, "*");
          AppSettings.testTreeChangedTypes.put((short) 1, "*");
          AppSettings.testTreeChangedTypes.put((short) 2, "*");
          AppSettings.testTreeChangedTypes.put((short) 3, "*");
          AppSettings.testTreeChangedTypes.put((short) 6, "*");
        }
        break;

        case 6:
          AppSettings.contentPanel.refreshProjectTreeSelected();
          break;

        case 7:
        {
          if (ServiceLocator.getTreeManager().isReadOnly(treeType)) {
            AppSettings.contentPanel.refreshTestTreeSelected();
          }
          else {
            // temporarily modify the model locally
            System.err.println("===> modifying the model locally to delete a node...");
            // Same local edit, using testNodeIndex and TestNode.
            FilterableTreeNode updatedNode = (FilterableTreeNode) AppSettings.testNodeIndex.get(
              NodeInfo2.uniqueIdFor((short) 3, Integer.parseInt(folderId)));
            TestNode run = (TestNode) updatedNode.getUserObject();
            run.setName(folderName);

            // re-insert the folder at its sorted position
            FilterableTreeNode parentNode = (FilterableTreeNode) updatedNode.getParent();
            updatedNode.removeFromParent();
            parentNode.insert(updatedNode, TreeNodeUtils.insertIndex(
              parentNode, folderName, (short) 3));

            ServiceLocator.getTreeManager();
            TreeNotifier.addNode((short) 7, updatedNode);
            AppSettings.contentPanel.refreshTestTreeLocal();
          }

          AppSettings.sutTreeChangedTypes.put((short) 1, "*");
          AppSettings.sutTreeChangedTypes.put((short) 13, "*");
          AppSettings.sutTreeChangedTypes.put((short) 3, "*");
          AppSettings.sutTreeChangedTypes.put((short) 11, "*");
          AppSettings.requirementTreeChangedTypes.put((short) 1, "*");
          AppSettings.requirementTreeChangedTypes.put((short) 3, "*");
          AppSettings.requirementTreeChangedTypes.put((short) 4, "*");
          AppSettings.specificationTreeChangedTypes.put((short) 1, "*");
          AppSettings.specificationTreeChangedTypes.put((short) 3, "*");
          AppSettings.specificationTreeChangedTypes.put((short) 5, "*");
          AppSettings.campaignTreeChangedTypes.put((short) 8, "*");
          AppSettings.campaignTreeChangedTypes.put((short) 9, "*");
          AppSettings.defectTreeChangedTypes.put((short) 10, "*");
          // Only the test tree case marks a type in the asset tree.
          AppSettings.assetTreeChangedTypes.put((short) 38, "*");
        }
        break;

        case 8:
        {
          if (ServiceLocator.getTreeManager().isReadOnly(treeType)) {
            AppSettings.contentPanel.refreshCampaignTreeSelected();
          }
          else {
            // temporarily modify the model locally
            System.err.println("===> modifying the model locally to delete a node...");
            // Same local edit, using campaignNodeIndex and CampaignNode.
            FilterableTreeNode updatedNode = (FilterableTreeNode) AppSettings.campaignNodeIndex.get(
              NodeInfo2.uniqueIdFor((short) 3, Integer.parseInt(folderId)));
            CampaignNode result = (CampaignNode) updatedNode.getUserObject();
            result.setName(folderName);

            // re-insert the folder at its sorted position
            FilterableTreeNode parentNode = (FilterableTreeNode) updatedNode.getParent();
            updatedNode.removeFromParent();
            parentNode.insert(updatedNode, TreeNodeUtils.insertIndex(
              parentNode, folderName, (short) 3));

            ServiceLocator.getTreeManager();
            TreeNotifier.addNode((short) 8, updatedNode);
            AppSettings.contentPanel.refreshCampaignTreeLocal();
          }

          AppSettings.sutTreeChangedTypes.put((short) 11, "*");
          AppSettings.testTreeChangedTypes.put((short) 1, "*");
          AppSettings.testTreeChangedTypes.put((short) 2, "*");
          AppSettings.testTreeChangedTypes.put((short) 3, "*");
          AppSettings.testTreeChangedTypes.put((short) 6, "*");
          AppSettings.defectTreeChangedTypes.put((short) 10, "*");
        }
        break;

        case 9:
        {
          if (ServiceLocator.getTreeManager().isReadOnly(treeType)) {
            // The defect tree uses reloadDefectTree when read-only and reloadDefectTreeFromLocal
            // after the local edit, instead of the Selected and Local refresh pair the other trees
            // use.
            AppSettings.contentPanel.reloadDefectTree();
          }
          else {
            // temporarily modify the model locally
            System.err.println("===> modifying the model locally to delete a node...");
            FilterableTreeNode updatedNode = (FilterableTreeNode) AppSettings.defectNodeIndex.get(
              NodeInfo2.uniqueIdFor((short) 3, Integer.parseInt(folderId)));
            DefectTreeNode result = (DefectTreeNode) updatedNode.getUserObject();
            result.setName(folderName);

            // re-insert the folder at its sorted position
            FilterableTreeNode parentNode = (FilterableTreeNode) updatedNode.getParent();
            updatedNode.removeFromParent();
            parentNode.insert(updatedNode, TreeNodeUtils.insertIndex(
              parentNode, folderName, (short) 3));

            ServiceLocator.getTreeManager();
            TreeNotifier.addNode((short) 9, updatedNode);
            AppSettings.contentPanel.reloadDefectTreeFromLocal();
          }

          // The defect tree marks one type in each of the SUT, requirement, specification, test
          // and campaign trees.
          AppSettings.sutTreeChangedTypes.put((short) 11, "*");
          AppSettings.requirementTreeChangedTypes.put((short) 4, "*");
          AppSettings.specificationTreeChangedTypes.put((short) 5, "*");
          AppSettings.testTreeChangedTypes.put((short) 6, "*");
          AppSettings.campaignTreeChangedTypes.put((short) 9, "*");
        }
        break;

        case 10:
          AppSettings.contentPanel.refreshDocumentTreeSelected();
          break;

        case 11:
          AppSettings.contentPanel.refreshSqlReportTreeSelected();
          break;

        case 12:
        {
          if (ServiceLocator.getTreeManager().isReadOnly(treeType)) {
            AppSettings.contentPanel.refreshAssetTreeSelected();
          }
          else {
            // temporarily modify the model locally
            System.err.println("===> modifying the model locally to delete a node...");
            // Same local edit, using assetNodeIndex and AssetElement.
            FilterableTreeNode updatedNode = (FilterableTreeNode) AppSettings.assetNodeIndex.get(
              NodeInfo2.uniqueIdFor((short) 3, Integer.parseInt(folderId)));
            AssetElement bug = (AssetElement) updatedNode.getUserObject();
            bug.setName(folderName);

            // re-insert the folder at its sorted position
            FilterableTreeNode parentNode = (FilterableTreeNode) updatedNode.getParent();
            updatedNode.removeFromParent();
            parentNode.insert(updatedNode, TreeNodeUtils.insertIndex(
              parentNode, folderName, (short) 3));

            ServiceLocator.getTreeManager();
            TreeNotifier.addNode((short) 12, updatedNode);
            AppSettings.contentPanel.refreshAssetTreeLocal();
          }

          // The asset tree marks only one test type and one campaign type.
          AppSettings.testTreeChangedTypes.put((short) 6, "*");
          AppSettings.campaignTreeChangedTypes.put((short) 9, "*");
        }
        break;

        // Unreachable for types 1 to 12. An unknown type was already traced before the update
        // switch.
        default:
          CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                            "[disp fold det ]  ", "tree type unknown !");
          break;
      }
    }
    else {
      // if the operation failed because the folder has been deleted meanwhile,
      // notify the user and reload the tree to guarantee data integrity
      if (ServiceLocator.getReader().countRows("table_folder", "folder_id", "" + folderId) < 1) {
        // Reached only when countRows finds no row with this folder_id. A failed save on a folder
        // that still exists shows no message and reloads nothing. The warning is attached to the
        // content panel's container rather than to this panel.
        CUtils.showErrorMessage(AppSettings.contentPanel.getContainer(), AppSettings.localization.getTerm("warning.title.missing_object"),
                                AppSettings.localization.getTerm("warning.content.object_does_not_exist"), 2);
        // currentSession is cleared before the tree reload, not after it.
        AppSettings.currentSession = null;

        // Trees with a flagged refresh are reloaded with false. Types 3, 6, 10 and 11 reuse the
        // same selection refresh as the success path, and the defect tree uses
        // refreshDefectTreeKeeping.
        switch (treeType) {
          case 1:
            AppSettings.contentPanel.refreshUserTree(false);
            break;

          case 2:
            AppSettings.contentPanel.refreshSutTree(false, null, false);
            break;

          case 3:
            AppSettings.contentPanel.refreshAgentTreeSelected();
            break;

          case 4:
            AppSettings.contentPanel.refreshRequirementTree(false);
            break;

          case 5:
            AppSettings.contentPanel.refreshSpecificationTree(false);
            break;

          case 6:
            AppSettings.contentPanel.refreshProjectTreeSelected();
            break;

          case 7:
            AppSettings.contentPanel.refreshTestTree(false);
            break;

          case 8:
            AppSettings.contentPanel.refreshCampaignTree(false);
            break;

          case 9:
            AppSettings.contentPanel.refreshDefectTreeKeeping(false);
            break;

          case 10:
            AppSettings.contentPanel.refreshDocumentTreeSelected();
            break;

          case 11:
            AppSettings.contentPanel.refreshSqlReportTreeSelected();
            break;

          case 12:
            AppSettings.contentPanel.refreshAssetTree(false);
            break;

          default:
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                              "[disp fold det ]  ", "tree type unknown !");
            break;
        }
      }
    }
  }


  /**
   * Shared by every duplicate-name check in submit. It shows a localized title, content and
   * resolution, with the same final argument 0 that the mandatory-field error passes.
   */
  private void showNameExistsError (String name) {
    CUtils.showErrorMessage(
      mainPanel, AppSettings.localization.getTerm("error.title.Invalid_name"),
      AppSettings.localization.getTerm("error.content.Item_already_exists"),
      AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"), 0);
  }


  /**
   * Returns the same FormPanel that submit reads the id, name and description from.
   */
  public FormPanel getFieldPanel() {
    return fieldPanel;
  }


  /**
   * fieldPanel is final and assigned after super(frontendPanel) returns. It can be null here only
   * if reset runs during BasePanel's constructor. In that case, the date chooser cleanup is
   * skipped.
   */
  @Override
  public void reset() {
    if (fieldPanel != null) {
      fieldPanel.cleanupDateChoosers();
    }
  }


  /**
   * Builds a new HashSet from the form's modified values. Duplicates collapse, and changes to the
   * returned set do not alter the collection returned by the form.
   */
  @Override
  public HashSet getMissingFields() {
    HashSet temp = new HashSet();
    temp.addAll(fieldPanel.getModifiedValues());
    return(temp);
  }


  /**
   * Clears the form's modified state without re-reading any values. originalName and
   * originalDescription keep the values taken in the constructor.
   */
  @Override
  public void reload() {
    fieldPanel.clearModified();
  }


}
