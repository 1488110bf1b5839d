/*
 * Builds a three-tab panel for creating a user group under the group held by the inherited tree
 * table node, then writes the new group to storage on submit. The constructor assembles a
 * one-field name form, a members tree copied from the shared user tree model and an access-rights
 * panel, and places them in the inherited core panel above a button bar. submit reads all three,
 * validates the name and the rights, then calls the inserter in order: group, member roles, access
 * rights, change record. It also updates the user tree. cancel and every exit of submit past
 * validation call cleanup just before PanelNavigator.disposeCreateUserGroup.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

public class CreateUserGroupPanel extends ResultsTabsPanel
{
  private final FormPanel             detailsForm;
  private final TreeViewWrapper2            membersPanel;
  private final SidebarTabsPanel        accessRightsPanel;

  private final ControlBar               buttonPanel;
  /**
   * Field initializers run right after super(...) returns, so this reads treeTableNode in whatever
   * state the superclass constructor left it. The node is the parent group: submit passes its id
   * to createUserGroup and uses its unique id to find the parent tree node.
   */
  private final UserNodeData                 group = (UserNodeData)
                                              treeTableNode.getUserObject();


  public CreateUserGroupPanel(FolderDetailsPanel owner)
  {
    super(owner.getTreeTableNode());
    // The flag sum evaluates to 3; this panel is passed as the bar's owner.
    buttonPanel = new ControlBar(
                  0L + 1L + 2L,
                  this);

    Node detailsNode;
    StringBuffer temp;

    temp = new StringBuffer();
    // The form definition is built as an XML string with a single mandatory alpha_string item of
    // id 0 and a maxLength of 128; submit reads the name back through getItemValue(0), so the id
    // here and there must stay in step.
    temp.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    temp.append("<form>");
    temp.append("<formItem type=\"" + "alpha_string"
                    + "\"  id=\"" + 0 + "\" name=\""
                    + AppSettings.localization.getTerm("label.Name")
                    + "\" value=\""
                    + "" + "\" readOnly=\""
                    + "false" + "\" mandatory=\"" + "true"
                    + "\" maxLength=\"" + "128" + "\"/>");
    temp.append("</form>");
    // The parsed document's first child is handed to FormPanel as the form definition node.
    detailsNode = CXmlDocumentFactory.createXMLDoc(temp.toString())
                        .getFirstChild();

    detailsForm = new FormPanel(this, null, detailsNode);

    // The members tab works on the tree returned by copyTree for the application's user tree
    // model, not on that model directly.
    FilterableTreeNode  root = ObjectTreeManager.copyTree((short) 1,
                   AppSettings.getUserTreeModel());

    // indexTree fills both tables from the copied tree, and the wrapper receives them together
    // with the root.
    Hashtable indexN = new Hashtable();
    Hashtable indexO = new Hashtable();
    ObjectTreeManager.indexTree(root, indexN, indexO);

    membersPanel = new TreeViewWrapper2(this, root, indexN, indexO);

    accessRightsPanel = new SidebarTabsPanel(this, null, null, null, null);

    JTabbedPane mainPane = new JTabbedPane();
    mainPane.setFont(AppSettings.normalPlainFont);
    mainPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
    mainPane.setBorder(AppSettings.panelBorder);
    mainPane.addTab(AppSettings.localization.getTerm("label.Details"),
                    com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
                    detailsForm.getRootPanel(),
                    AppSettings.localization.getTerm("tooltip.item._set",
                                          "label.some_details"));
    mainPane.addTab(AppSettings.localization.getTerm("label.Members"),
                    com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
                    membersPanel.getPanel(),
                    AppSettings.localization.getTerm("tooltip.item._get",
                                          "label.the_members"));
    mainPane.addTab(AppSettings.localization.getTerm("label.Access_rights"),
                    com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
                    accessRightsPanel.getPanel(),
                    AppSettings.localization.getTerm("tooltip.item._get",
                                            "label.the_access_rights"));

    // core is an inherited field; submit also uses it as the parent component of its error
    // dialogs.
    core = new JPanel(new BorderLayout());
    core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    core.add(mainPane, BorderLayout.CENTER);
    core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
  }


  @Override
  public void cleanup()
  {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                    "[panel crt grp ]  ",
                    "disposing all internal components of CPanel_CreateUserGroup...");

    // The members tree is cleared unconditionally, while each access-rights tree below is cleared
    // only when its getter returns non-null.
    detailsForm.getRootPanel().removeAll();

    membersPanel.getTreeFactory().getTreeView().removeAll();

    if (accessRightsPanel.getUsers() !=null)
      accessRightsPanel.getUsers().getTreeFactory().getTreeView()
                      .removeAll();
    if (accessRightsPanel.getSuts() !=null)
      accessRightsPanel.getSuts().getTreeFactory().getTreeView()
                      .removeAll();
    if (accessRightsPanel.getAgents() !=null)
      accessRightsPanel.getAgents().getTreeFactory().getTreeView().
                      removeAll();
    if (accessRightsPanel.getDocuments() !=null)
      accessRightsPanel.getDocuments().getTreeFactory().getTreeView()
                      .removeAll();
    if (accessRightsPanel.getRequirements() !=null)
      accessRightsPanel.getRequirements().getTreeFactory().getTreeView()
                      .removeAll();
    if (accessRightsPanel.getSpecifications() !=null)
      accessRightsPanel.getSpecifications().getTreeFactory().getTreeView()
                      .removeAll();
    if (accessRightsPanel.getProjects() !=null)
      accessRightsPanel.getProjects().getTreeFactory().getTreeView().
                      removeAll();
    if (accessRightsPanel.getCampaigns() !=null)
      accessRightsPanel.getCampaigns().getTreeFactory().getTreeView().
                      removeAll();
    if (accessRightsPanel.getTests() !=null)
      accessRightsPanel.getTests().getTreeFactory().getTreeView().
                      removeAll();
    if (accessRightsPanel.getDefects() !=null)
      accessRightsPanel.getDefects().getTreeFactory().getTreeView().
                      removeAll();
    if (accessRightsPanel.getDefectTree() !=null)
      accessRightsPanel.getDefectTree().getTreeFactory().getTreeView()
                      .removeAll();

    buttonPanel.getButtonPanel().removeAll();
  }


  @Override
  public void cancel()
  {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                    "[panel crt grp ]  ",
                    "cancel pressed");

    // Cancel clears the components first and only then asks the navigator to dispose of the panel,
    // the same order submit uses.
    cleanup();
    PanelNavigator.disposeCreateUserGroup();
  }


  @Override
  public void submit()
  {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt grp ]  ",
                    "submit pressed");

    // Three validation steps follow (empty name, duplicate name, no selected right); each shows a
    // localized error and returns without disposing, so the panel stays open for correction.
    String  userGroupName  = detailsForm.getItemValue(0);


    if (userGroupName.length() == 0)
    {
      CUtils.showErrorMessage(core,
                      AppSettings.localization.getTerm("error.title.Invalid_name"),
                      AppSettings.localization.getTerm("error.content.Empty_name"),
                      AppSettings.localization.getTerm(
                                    "error.resolution.Set_valid_name"),
                      0);
      return;
    }
    else if (ServiceLocator.getReader()
                                .countRows("table_usergroup",
                                   "usergroup_name",
                                   userGroupName)
                                   > 0)
    {
      // A name counts as taken when countRows finds at least one row in table_usergroup whose
      // usergroup_name equals it; the comparison itself is done by the reader.
      CUtils.showErrorMessage(core,
                        AppSettings.localization.getTerm("error.title.Invalid_name"),
                        AppSettings.localization.getTerm(
                                                      "error.content.Item_already_exists"),
                              AppSettings.localization.getTerm(
                                    "error.resolution.Set_name_not_already_in_use"),
                              0);
      return;
    }

    // Only checked nodes of type 12 in the copied members tree are collected; each id later
    // becomes a role row in the new group.
    Vector  explicitlyChecked = ((UserTreeFact)  membersPanel.getTreeFactory())
    .getCheckedIdsOfType((short) 12);

    Vector selectedRights2 = accessRightsPanel.getSelectedItems();
    Vector relatedRights2 = accessRightsPanel.getRelatedItems();
    Vector linkedRights2 = accessRightsPanel.getLinkedItems();

    // Only the selected vector must be non-empty; related and linked rights may both be empty.
    if (selectedRights2.size() == 0)
    {
      CUtils.showErrorMessage(core,
                      AppSettings.localization.getTerm("error.title.Missing_selection"),
                      AppSettings.localization.getTerm(
                                              "error.content._Missing_selection",
                                              "label.access_right"),
                      AppSettings.localization.getTerm(
                                              "error.resolution._Select_item_in_trees",
                                              "label.some_access_rights"),
                      0);
      return;
    }

    // The question is asked only when 30 is not already selected, thanks to short-circuit
    // evaluation; the option array lists yes first, so a return of 0 means yes and 30 is added.
    if (!selectedRights2.contains(new Integer(30))
                    && CUtils.showQuestionNoYesMessage(core,
                                    AppSettings.localization
                                                    .getTerm("warning.title.Folder_suggestion"),
                                    AppSettings.localization
                                                    .getTerm("warning.content.Do_you_wish_to_add_Manual_folder"),
                                                    null,
                                    3,
                                    new Object[] { AppSettings.localization.getTerm("button.yes"),
                                              AppSettings.localization.getTerm("button.no") }) == 0)
      selectedRights2.add(new Integer(30));

    // The parent group's id and the new name are passed as strings; a returned id of zero or less
    // is treated as a failed insert.
    int groupId = ServiceLocator.getInserter()
                                .createUserGroup("" + group.getId(), userGroupName);

    // On failure the user is prompted about restarting, then the panel is cleaned up and disposed
    // without writing anything further.
    if (groupId <= 0)
    {
      ErrorHandler2.promptRestartOnSqlError();
      cleanup();
      PanelNavigator.disposeCreateUserGroup();
      return;
    }

    // Each checked member id is inserted as a role with the fixed value "50" in the new group.
    for(int j=0;j< explicitlyChecked.size();j++)
    {
      ServiceLocator.getInserter() .
                      insertUserRole("" + explicitlyChecked.get(j),
                                            "50",
                                            ""+groupId);
    }

    int sqlR3 = ServiceLocator.getInserter()
                    .setUserGroupAccess("" + groupId,
                     selectedRights2,
                     relatedRights2,
                     linkedRights2);

    // The access call must report exactly one result per right across all three vectors; for
    // example 2 selected, 1 related and 0 linked rights require a result of 3, and any other
    // number takes the restart path.
    if (sqlR3 !=
                        selectedRights2.size()
                                        + relatedRights2.size()
                                        + linkedRights2.size())
    {
      ErrorHandler2.promptRestartOnSqlError();
      cleanup();
      PanelNavigator.disposeCreateUserGroup();
      return;
    }

    // When the tree manager requires a full reload, the whole tree is reloaded. Otherwise a node
    // of type 33 is inserted under the parent group in sorted position and then selected.
    if (ServiceLocator.getTreeManager()
                                    .isReadOnly((short) 1))
    {
      AppSettings.contentPanel.refresh();
    }
    else
    {
      // Trace output for the local model update goes straight to standard error.
      System.err.println("===> modifying the model locally to " + "insert a new node...");

      UserNodeData  newUserGroup = new UserNodeData((short) 33,
                    groupId, userGroupName);
      FilterableTreeNode newUserGroupNode = new FilterableTreeNode(newUserGroup);

      // The parent node comes from the global userNodeIndex keyed by the parent group's unique id,
      // so that index must already contain the group this panel was opened for.
      FilterableTreeNode  parentNode = (FilterableTreeNode)
      AppSettings.userNodeIndex.get(group.getUniqueId());
      parentNode.insert(newUserGroupNode,
                      TreeNodeUtils.insertIndex(parentNode, userGroupName,
                                      (short) 33));
      ServiceLocator.getTreeManager();
      // Listeners of tree 1 are told about the inserted node before it is selected by the unique
      // id built from type 33 and the new group id.
      TreeNotifier.addNode((short) 1, newUserGroupNode);
      AppSettings.contentPanel.selectNode(false,
                      NodeInfo2.uniqueIdFor((short) 33, groupId),
                                      true);
    }

    // Wildcard entries are put into the changed-type maps of the test, campaign and defect trees,
    // keyed by node types 6, 9, 25, 35 and 10.
    AppSettings.testTreeChangedTypes.put((short) 6, "*");
    AppSettings.campaignTreeChangedTypes.put((short) 9, "*");
    AppSettings.campaignTreeChangedTypes.put((short) 25, "*");
    AppSettings.campaignTreeChangedTypes.put((short) 35, "*");
    AppSettings.defectTreeChangedTypes.put((short) 10, "*");

    // A change record is stored with type "33", the new group id, the current timezoned time as a
    // string, the current user id, the value "1" and the group name.
    Calendar    now = CCalendarUtils.getTimezonedInstance();
    ServiceLocator.getInserter()
                    .insertChange("33",
                              "" + groupId,
                              CCalendarUtils.calendarToString(now),
                              "" + AppSettings.currentUserId,
                              "1",
                              userGroupName);

    // Reached only after every write has been issued, this closes the panel the same way cancel
    // does.
    cleanup();
    PanelNavigator.disposeCreateUserGroup();
  }


  /**
   * Exposes the button bar created in the constructor.
   */
  public ControlBar getButtonPanel()
  {
    return buttonPanel;
  }


  /**
   * Exposes the one-item name form; item id 0 holds the group name.
   */
  public FormPanel getDetailsPanel()
  {
    return detailsForm;
  }
}
