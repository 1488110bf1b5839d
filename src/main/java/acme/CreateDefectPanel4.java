/*
 * Creates a defect and links it to an exploratory session and one SUT. The constructor builds four
 * tabs: a details form, a destination folder tree and two user trees for assignees and CC emails,
 * each tree copied from a shared model with copyTree. submit checks the mandatory fields, folder,
 * name and assignees, keeping the dialog open on these errors. It then writes the defect, its data
 * row, tag, SUT and session links, custom fields, change record and CC emails, in that order. A
 * failed write prompts a restart and closes the dialog, leaving earlier writes in place; success
 * updates the defect tree, refreshes the parent and mails a notification.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

/**
 * This panel lets the user create a defect linked to an exploratory session and a SUT.
 */
public class CreateDefectPanel4 extends ResultsTabsPanel
{

  /**
   * Details form; submit reads its values by item id (1 name, 2 description, 6 steps, 7
   * reproducibility, 8 platform, 9 OS, 3 status, 4 severity, 5 priority) plus the custom fields.
   */
  private final FormPanel detailsTab;
  /**
   * Defect tree whose selected node gives the destination folder id; with no selection, submit
   * refuses.
   */
  private final TreeTablePanel folderTab;
  /**
   * User tree whose checked type 12 nodes become the assignees; at least one is required.
   */
  private final SimpleTreePanel assigneeTab;
  /**
   * Second user tree, indexed apart from the assignee tree so its checks are independent; its
   * checked users get the CC emails.
   */
  private final TreeTabPanel ccTab;
  private final ControlBar buttonBar;
  /**
   * Its defects panel is refreshed once the defect is fully created.
   */
  private final CreateExploratorySessionPanel parentPanel;
  /**
   * Session the new defect is linked to in submit.
   */
  private final int sessionId;
  /**
   * SUT the new defect is linked to, passed as a one-element list.
   */
  private final int sutId;
  
  /**Constructor.
   * @param parentPanel the panel that activates/embeds this panel
   * @param sessionId ID for setting relation to defect
   * @param sutId ID for setting relation to defect
   */
  public CreateDefectPanel4(CreateExploratorySessionPanel parentPanel, int sessionId, int sutId)
  {
    // No tree table node is passed, so this panel is not tied to a selected tree node.
    super(null);
    
    this.parentPanel = parentPanel;
    this.sessionId = sessionId;
    this.sutId = sutId;
    
    //setup bottom buttons (control bar)
    buttonBar = new ControlBar(0L + 1L + 2L, this);

    //setup folder tree
    FilterableTreeNode rootFolderNode = ObjectTreeManager.copyTree((short) 9, AppSettings.defectTreeModel);
    Hashtable folderKey2ItemTable = new Hashtable();
    Hashtable folderId2ItemTable = new Hashtable();
    // Indexing fills both tables for the folder tree, by node key and by id, before the tree panel
    // is built on them.
    ObjectTreeManager.indexTree(rootFolderNode, folderKey2ItemTable, folderId2ItemTable);
    folderTab = new TreeTablePanel(this, rootFolderNode, folderKey2ItemTable, folderId2ItemTable);

    //setup details configItems
    StringBuffer buf = new StringBuffer();
    buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    buf.append("<form>");

    buf.append("<formItem type=\"string\"         id=\"1\"  name=\"" + AppSettings.localization.getTerm("label.Name") + "\" value=\"\" readOnly=\"false\" mandatory=\"true\"/>");
    buf.append("<formItem type=\"html\"           id=\"2\"  name=\"" + AppSettings.localization.getTerm("label.Description") + "\" width=\"450\" height=\"110\" value=\"\" readOnly=\"false\" mode=\"edit\"/>");
    buf.append("<formItem type=\"html\"           id=\"6\"  name=\"" + AppSettings.localization.getTerm("label.Steps_to_reproduce") + "\" width=\"450\" height=\"70\" readOnly=\"false\" mode=\"edit\"/>");
    // reproducibility selection
    buf.append("<formItem type=\"string_choice\"  id=\"7\"  name=\"" + AppSettings.localization.getTerm("label.Reproducibility") + "\" value=\"" + ReportFieldUtils.reproducibilityLabel((short) 10) + "\" readOnly=\"false\">");
    // One reproducibility choice per entry of PRIORITIES_SHORT, labelled by reproducibilityLabel,
    // with the label for code 10 as the default. submit turns the chosen label back into a code
    // with reproducibilityCode.
    for (int i = 0; i < DefectDataSource.PRIORITIES_SHORT.length; ++i)
    {
      buf.append("<choice value=\"" + ReportFieldUtils.reproducibilityLabel(DefectDataSource.PRIORITIES_SHORT[i]) + "\"/>");
    }
    buf.append("</formItem>");
    //setup report platform (if allowed)
    if (AppSettings.bugTrackingConfigBackup.doesShowPlatformField(0))
    {
      // Item 8 exists only when the platform field is shown; submit sends 999 as the platform when
      // item 8's value is null.
      buf.append("<formItem type=\"string_choice\"  id=\"8\"  name=\"" + AppSettings.localization.getTerm("label.Platform") + "\" value=\"\" readOnly=\"false\">");
      // Platform choices are the sorted keys of platformIdsByName; submit() maps the chosen key back
      // through the same table, so the two must stay in step.
      Enumeration keys = CUtils.sortEnumeration(AppContext.platformIdsByName.keys());
      while (keys.hasMoreElements())
      {
        buf.append("<choice value=\"" + ((String) keys.nextElement()) + "\"/>");
      }
      buf.append("</formItem>");
    }
    //setup OS (if allowed)
    if (AppSettings.bugTrackingConfigBackup.doesShowOsField(0))
    {
      // Item 9, the OS choice, follows the same rule and also falls back to 999 on null.
      buf.append("<formItem type=\"string_choice\"  id=\"9\"  name=\"" + AppSettings.localization.getTerm("label.Os") + "\" value=\"\" readOnly=\"false\">");
      // OS choices come from the keys of osIdsByName and are mapped back through that table
      // on submit.
      Enumeration keys = CUtils.sortEnumeration(AppContext.osIdsByName.keys());
      while (keys.hasMoreElements())
      {
        buf.append("<choice value=\"" + ((String) keys.nextElement()) + "\"/>");
      }
      buf.append("</formItem>");
    }
    // status selection
    buf.append("<formItem type=\"slider_status_defect\"  id=\"3\" name=\"" + AppSettings.localization.getTerm("label.Status") + "\" value=\"" + 10 + "\" parameters=\"" + ReportFieldUtils.statusChoices((short) 10) + "\" readOnly=\"false\"/>");
    // severity
    buf.append("<formItem type=\"slider_string\"  id=\"4\" name=\"" + AppSettings.localization.getTerm("label.Severity") + "\" value=\"" + 20 + "\" direction=\"" + 1 + "\" parameters=\"" + ReportFieldUtils.severityChoices() + "\" readOnly=\"false\"/>");
    // priority
    buf.append("<formItem type=\"slider_string\"  id=\"5\" name=\"" + AppSettings.localization.getTerm("label.Priority") + "\" value=\"" + 20 + "\" direction=\"" + 1 + "\" parameters=\"" + ReportFieldUtils.priorityChoices() + "\" readOnly=\"false\"/>");

    //add custom attributes
    buf.append(ServiceLocator.getReader().getCustomFieldFormItems((short) 10, false, -1, 0, true));

    buf.append("</form>");
    // The form element is the first child of the parsed document.
    Node formDetails = CXmlDocumentFactory.createXMLDoc(buf.toString()).getFirstChild();
    // Reorders the items, including the appended custom fields, before the FormPanel is built from
    // them.
    ErrorHandler2.sortFormItemsByPosition(formDetails);
    detailsTab = new FormPanel(this, null, formDetails);

    //setup assignee tree
    FilterableTreeNode rootAssigneeNode = ObjectTreeManager.copyTree((short) 1, AppSettings.userTreeModel);
    Hashtable assigneeKey2ItemTable = new Hashtable();
    Hashtable assigneeId2ItemTable = new Hashtable();
    ObjectTreeManager.indexTree(rootAssigneeNode, assigneeKey2ItemTable, assigneeId2ItemTable);
    // The assignee tree is indexed the same way; the size of its key table later decides
    // auto-expansion.
    assigneeTab = new SimpleTreePanel(this, rootAssigneeNode, assigneeKey2ItemTable, assigneeId2ItemTable);

    //pre-select default user if provided and allowed
    if (AppSettings.applicationConfigBackup.defaultUserId > 0 && AppSettings.applicationConfigBackup.defaultUserAutomaticallySelectedInGUI)
    {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt dfct]  ", "pre-selecting assignee " + AppSettings.applicationConfigBackup.defaultUserId + "...");
      // Assignee keys are built from type 12 and the user id, the same type that submit collects
      // with getCheckedIdsOfType.
      String nodeKey = NodeInfo2.uniqueIdFor((short) 12, AppSettings.applicationConfigBackup.defaultUserId);
      FilterableTreeNode node = assigneeTab.getTreeFactory().findNodeByKey(nodeKey);
      Vector list = new Vector();
      // If the default user is not in the tree, node is null. The select and expand calls below
      // are wrapped, so any exception is only traced and the dialog still opens.
      list.add(node);
      try
      {
        assigneeTab.getTreeFactory().setNodesSelectState(list, (short) 2); //select the object(s) in tree
        assigneeTab.getTreeFactory().expandToNode(node);
      }
      catch (Exception ignored)
      {
        //node not visible with current access rights
        CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel crt dfct]  ", "object not visible with current access rights");
      }
    }
    //expand only if no. of nodes is below settings threshold
    else if (assigneeKey2ItemTable.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
    {
      // Reached only when no default user is preselected: the whole assignee tree expands when its
      // indexed node count is below the configured threshold, e.g. 40 nodes with a threshold of
      // 50.
      assigneeTab.getTreeFactory().expandAll();
    }

    //setup cc-emails tree
    FilterableTreeNode rootCcEmailsNode = ObjectTreeManager.copyTree((short) 1, AppSettings.userTreeModel);
    Hashtable ccEmailsKey2ItemTable = new Hashtable();
    Hashtable ccEmailsId2ItemTable = new Hashtable();
    ObjectTreeManager.indexTree(rootCcEmailsNode, ccEmailsKey2ItemTable, ccEmailsId2ItemTable);
    ccTab = new TreeTabPanel(this, rootCcEmailsNode, ccEmailsKey2ItemTable, ccEmailsId2ItemTable);

    //setup tabs
    JTabbedPane core = new JTabbedPane();
    core.setFont(AppContext.normalPlainFont);
    core.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE); //dark blue
    core.setBorder(AppContext.panelBorder);
    // Tab order is details, assignee, destination folder, CC emails; only the first three carry
    // the exclamation icon.
    core.addTab(AppSettings.localization.getTerm("label.Details"), ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), detailsTab.getRootPanel(), AppSettings.localization.getTerm("tooltip.item._set", "label.some_details"));
    core.addTab(AppSettings.localization.getTerm("label.Assigned_to"), ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), assigneeTab.getPanel(), AppSettings.localization.getTerm("tooltip.item._set", "label.the_author"));
    core.addTab(AppSettings.localization.getTerm("label.Destination_folder"), ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), folderTab.getPanel(), AppSettings.localization.getTerm("tooltip.item._set", "label.the_destination_folder"));
    core.addTab(AppSettings.localization.getTerm("label.CCEmails"), null, ccTab.getPanel(), AppSettings.localization.getTerm("tooltip.item._set", "label.the_ccemails"));

    //setup root panel
    this.core = new JPanel(new BorderLayout());
    this.core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    this.core.add(core, BorderLayout.CENTER);
    this.core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
  }

  //core methods

  @Override
  public void cleanup()
  {
    // Only the details form and the button bar are emptied; the three tree panels are left as they
    // are.
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt dfct]  ", "disposing all internal components of CPanel_CreateDefect...");
    //empty form panels
    detailsTab.getRootPanel().removeAll();
    buttonBar.getButtonPanel().removeAll();
  }

  @Override
  public void cancel()
  {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt dfct]  ", "cancel pressed");
    //empty form panels
    cleanup();
    PanelNavigator.disposeExploratoryDefectDialog();
  }

  @Override
  public void submit()
  {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt dfct]  ", "submit pressed");
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp def det  ]  ", "checking if all non-read-only and mandatory fields were filled...");
    // Example: one missing field named Name gives "[Name]" from the Vector, shown without brackets
    // in the singular message. Two or more use the plural message with their count.
    Vector missingItemNames = detailsTab.getMissingMandatoryFields();
    if (missingItemNames.size() > 0)
    {
      CUtils.showErrorMessage(core,
        AppContext.localization.getTerm("error.title.Operation_impossible"),
        (missingItemNames.size() == 1) ?
        (AppSettings.localization.getTerm("error.content._Mandatory_field_has_not_been_filled", "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingItemNames)) + "</b>") :
        (AppSettings.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled", "" + missingItemNames.size(), "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingItemNames)) + "</b>"),
        AppContext.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"),
        0);
      return;
    }
    //check if a folder was selected to add the defect
    int destinationFolderId = -1;
    FilterableTreeNode selFolderNode = folderTab.getTreeFactory().getSelectedNode();
    if (selFolderNode != null)
    {
      destinationFolderId = ((DefectTreeNode) selFolderNode.getUserObject()).getId();
      // A selected node with id 0 or less is not a valid folder; the dialog closes after the
      // restart prompt, with nothing written.
      if (destinationFolderId <= 0)
      {
        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt dfct]  ", "chosen folder is not a valid target");
        ErrorHandler2.promptRestartOnSqlError();
        cleanup();
        PanelNavigator.disposeExploratoryDefectDialog();
        return;
      }
      //send long description and options
      String newName = detailsTab.getItemValue(1);
      String longDesc = detailsTab.getItemValue(2);
      String stepsToReproduce = detailsTab.getItemValue(6);
      String selPriority = detailsTab.getItemValue(7);
      String platform = detailsTab.getItemValue(8);
      String requirements = detailsTab.getItemValue(9);
      String status = detailsTab.getItemValue(3);
      String severity = detailsTab.getItemValue(4);
      String shortDesc = detailsTab.getItemValue(5);
      //not really needed, but well...
      if (newName.length() == 0)
      {
        CUtils.showErrorMessage(core,
          AppContext.localization.getTerm("error.title.Invalid_name"),
          AppContext.localization.getTerm("error.content.Empty_name"),
          AppContext.localization.getTerm("error.resolution.Set_valid_name"),
          0);
        return;
      }
      //check if name already in use
      if (ServiceLocator.getReader().countMatchingRows("table_def_int", "defect_name", newName) > 0)
      {
        CUtils.showErrorMessage(core,
          AppContext.localization.getTerm("error.title.Invalid_name"),
          AppContext.localization.getTerm("error.content.Item_already_exists"),
          AppContext.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
          0);
        return;
      }
      // The current user id is what the defect insert receives as its third argument.
      String newReportVersion = AppContext.currentUserId;
      //check assignee and ccEmails lists
      Vector assigneeList, ccEmailsList;
      // Only checked nodes of type 12 are collected.
      assigneeList = assigneeTab.getTreeFactory().getCheckedIdsOfType((short) 12);
      if (assigneeList.size() == 0)
      {
        CUtils.showErrorMessage(core,
          AppContext.localization.getTerm("error.title.Missing_selection"),
          AppContext.localization.getTerm("error.content._Missing_selection", "element.user"),
          AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_user", "element.users"),
          0);
        return;
      }
      else
      {
        //remember the first assignee as the default user
        AppSettings.applicationConfigBackup.setDefaultUserId((Integer)assigneeList.get(0));
      }
      //send the new defect
      int newId = ServiceLocator.getInserter().insertDefectWithAssignees(newName, "" + destinationFolderId, newReportVersion, assigneeList);
      // newId is the defect's id; 0 or less means the insert failed, and the default user set
      // above stays changed.
      if (newId <= 0)
      {
        ErrorHandler2.promptRestartOnSqlError();
        cleanup();
        PanelNavigator.disposeExploratoryDefectDialog();
        return;
      }
      //then send its field, and save the ID
      int fieldRowId = ServiceLocator.getInserter().insertDefectData(
        "" + newId,
        longDesc,
        shortDesc,
        severity,
        status,
        stepsToReproduce,
        "" + ReportFieldUtils.reproducibilityCode(selPriority),
        (platform != null) ? ("" + AppContext.platformIdsByName.get(platform)) : "999",
        (requirements != null) ? ("" + AppContext.osIdsByName.get(requirements)) : "999",
        "NULL",
        "",
        "0",
        "1",
        "",
        "",
        "1");
      // fieldRowId identifies the data row just written; the tag with code 10 and the custom field
      // values are stored against it, not against newId. Platform and OS ids were looked up by the
      // chosen names, or sent as 999 when none was chosen.
      if (fieldRowId <= 0)
      {
        ErrorHandler2.promptRestartOnSqlError();
        cleanup();
        PanelNavigator.disposeExploratoryDefectDialog();
        return;
      }
      //add current column state to history, too
      if (ServiceLocator.getInserter().tagDefect(
        "" + fieldRowId,
        "10") <= 0)
      {
        ErrorHandler2.promptRestartOnSqlError();
        cleanup();
        PanelNavigator.disposeExploratoryDefectDialog();
        return;
      }

      // Each link call returns how many links it made; anything other than the list size, here 1,
      // counts as a failure.
      Vector sutIds = new Vector();
      sutIds.add(Integer.valueOf(sutId));
      if (ServiceLocator.getInserter().
        linkDefectsToSuts((short) 1, "" + newId, sutIds, false) != sutIds.size())
      {
        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt dfct]  ", "couldn't link the defect to the SUT!");
        ErrorHandler2.promptRestartOnSqlError();
        cleanup();
        PanelNavigator.disposeExploratoryDefectDialog();
        return;
      }
      
      // The session is linked the same way, again expecting exactly one link.
      Vector sessionIds = new Vector();
      sessionIds.add(Integer.valueOf(sessionId));
      if (ServiceLocator.getInserter().
        linkDefectsToExploratorySessions(0, "" + newId, sessionIds, false) != sessionIds.size())
      {
        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt dfct]  ", "couldn't link the defect to the exploratory session!");
        ErrorHandler2.promptRestartOnSqlError();
        cleanup();
        PanelNavigator.disposeExploratoryDefectDialog();
        return;
      }
      
      //set the custom field values
      if (ErrorHandler2.sendFormValues(detailsTab, "" + fieldRowId, false) < 0)
      {
        ErrorHandler2.promptRestartOnSqlError();
        cleanup();
        PanelNavigator.disposeExploratoryDefectDialog();
        return;
      }

      // One timestamp serves both the change record and the notification thread, so both carry the
      // same time string.
      Calendar timestampCur = CCalendarUtils.getTimezonedInstance();
      if (ServiceLocator.getInserter().insertChange(
        "10",
        "" + newId,
        CCalendarUtils.calendarToString(timestampCur),
        "" + AppContext.currentUserId,
        "1",
        newName) < 0)
      {
        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt dfct]  ", "couldn't insert the change!");
        ErrorHandler2.promptRestartOnSqlError();
        cleanup();
        PanelNavigator.disposeExploratoryDefectDialog();
        return;
      }

      //send / save ccemails
      ccEmailsList = ccTab.getTreeFactory().getCheckedIdsOfType((short) 12);
      // CC emails are written only when some users are checked, and the insert must report one row
      // per checked user.
      if (ccEmailsList.size() > 0)
      {
        int inserted = ServiceLocator.getInserter().insertDefectCcEmails(ccEmailsList, "" + newId);
        if (inserted != ccEmailsList.size())
        {
          CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt sch ]  ", "number of inserted cc emails: " + inserted + " - should be " + ccEmailsList.size() + " !!!");
          // On a count mismatch the defect, its links and its change record already exist; the
          // dialog closes after the restart prompt.
          ErrorHandler2.promptRestartOnSqlError();
          cleanup();
          PanelNavigator.disposeExploratoryDefectDialog();
          return;
        }
      }
      //re-load the tree model if required
      boolean reloadNeeded = ServiceLocator.getTreeManager().isReadOnly((short) 9);
      // When the tree manager asks for a reload, the whole tree is rebuilt; otherwise only the
      // new node is inserted into the local model.
      if (reloadNeeded)
      {
        AppSettings.contentPanel.refresh();
      }
      else
      {
        //dynamically insert the node (we already have its ID, name and destination parent ID), plus column states
        System.err.println("===> modifying the model locally to insert a new node...");
        // Status, severity and item 5's priority are parsed as shorts for the node, so the slider
        // values must be numeric strings or parseShort throws.
        DefectTreeNode data = new DefectTreeNode((short) 10, newId, newName, Short.parseShort(status), Short.parseShort(severity), Short.parseShort(shortDesc), 0, new ArrayList());
        //initialize the statistics properly, but only if that option is enabled
        if (AppSettings.applicationConfigBackup.statisticsDefectsOnRootNodeEnabled ||
            AppSettings.applicationConfigBackup.statisticsDefectsOnFolderNodesEnabled)
        {
          // Each statistics array has one slot per level and holds 1 at the slot of the defect's
          // own value. Example: a status found at index 2 of LEVELS_LONG gives {0,0,1,0,...}; a
          // value not found leaves all zeros.
          int[] tmp = new int[DefectDataSource.LEVELS_LONG.length];
          //set value at the index of the current status
          int index = Arrays.asList(DefectDataSource.LEVELS_LONG).indexOf(Short.parseShort(status));
          if (index >= 0) tmp[index] = 1;
          data.setStatusStatistics(tmp);
          tmp = new int[DefectDataSource.LEVELS_ALT.length];
          //set value at the index of the current severity
          index = Arrays.asList(DefectDataSource.LEVELS_ALT).indexOf(Short.parseShort(severity));
          if (index >= 0) tmp[index] = 1;
          data.setSeverityStatistics(tmp);
          tmp = new int[DefectDataSource.LEVELS_SHORT.length];
          //set value at the index of the current priority
          index = Arrays.asList(DefectDataSource.LEVELS_SHORT).indexOf(Short.parseShort(shortDesc));
          if (index >= 0) tmp[index] = 1;
          data.setPriorityStatistics(tmp);
        }
        FilterableTreeNode newNode = new FilterableTreeNode(data);
        // The destination folder's node is looked up in the shared key table under its type 3 key.
        // The new node goes at the index that insertIndex derives from its name and type 10.
        FilterableTreeNode parentNode = ((FilterableTreeNode) AppSettings.treeNodesByKey.get(NodeInfo2.uniqueIdFor((short) 3, destinationFolderId)));
        parentNode.insert(newNode, TreeNodeUtils.insertIndex(parentNode, newName, (short) 10));
        ServiceLocator.getTreeManager();
        // The node is added to tree 9 through TreeNotifier, then selected by its type 10 key.
        TreeNotifier.addNode((short) 9, newNode);
        AppSettings.contentPanel.selectNode(false, NodeInfo2.uniqueIdFor((short) 10, newId), true);
      }
      // Marks type 11 as changed with "*", on both the reload path and the local path.
      AppContext.sutTreeChangedTypes.put((short) 11, "*");

      if (AppSettings.applicationConfigBackup.defectNumbersInTestTreeEnabled)
      {
        // Set only when defect numbers are shown in the test tree.
        AppSettings.loadStateFC = 1;
      }
      //update the sub-panels
      Vector valuesList = new Vector();
      valuesList.add(Short.valueOf((short) 7));
      AppContext.viewSettings.addThreads(valuesList);
      // The parent panel's defect list is refreshed after the trees are updated.
      parentPanel.refreshDefectsPanel();

      //send the e-mail notification in a separate thread
      String xmlDiffTxt = ServiceLocator.getReader().getDefectChangeXml("" + newId, "10");
      // The notification carries the change XML for code 10 of the new defect and runs on its own
      // thread, so submit does not wait for it.
      EmailNotificationThread emailThread = new EmailNotificationThread(CCalendarUtils.calendarToString(timestampCur), xmlDiffTxt);
      emailThread.start();
      // The dialog closes only after all the writes and updates above.
      cleanup();
      PanelNavigator.disposeExploratoryDefectDialog();
    }
    else
    {
      // With no folder selected, nothing is written and the dialog stays open.
      CUtils.showErrorMessage(core,
        AppSettings.localization.getTerm("error.title.Missing_selection"),
        AppSettings.localization.getTerm("error.content._Missing_selection", "element.folder"),
        AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_folder", "element.defects"),
        0);
    }
  }

  public ControlBar getControlBar()
  {
    return buttonBar;
  }
}
