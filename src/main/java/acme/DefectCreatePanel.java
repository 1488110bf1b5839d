/*
 * Dialog panel for filing a defect from an exploratory session, showing four tabs (an external-id
 * form, an assignee tree, a destination-folder tree and a CC tree) above a button bar. submit
 * checks the folder, the external id and the assignee choice, inserts the defect and links it to
 * the session id given at construction. It then updates the defect tree either by a full refresh
 * or by inserting the node locally. User input errors show a message and keep the dialog open; an
 * invalid folder id or an inserter error prompts a restart and closes it. Each closing path calls
 * cleanup before PanelNavigator disposes the dialog.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

public class DefectCreatePanel extends ResultsTabsPanel
{
  private final CreateExploratorySessionPanel owner;
  private final ControlBar buttonBar;
  private final SecondaryTreeTabPanel folderPanel;
  private final FormPanel detailsPanel;
  private final int sessionId;
  private final SelectableTreePanel4 assigneePanel;
  private final TreeViewAdapter ccPanel;
  private final int parentIndex;

  public DefectCreatePanel(CreateExploratorySessionPanel parentPanel, int sessionId, int indexInParent)
  {
    // No parent tab panel is given to the base class; the creating session panel is kept in owner
    // and is refreshed after a successful submit.
    super(null);
    owner = parentPanel;
    this.sessionId = sessionId;
    this.parentIndex = indexInParent;
 
    // buttons
    buttonBar = new ControlBar(0L + 1L + 2L, this);

    // folders panel
    FilterableTreeNode treeFolders = ObjectTreeManager.copyTree((short) 9, AppSettings.getDefectTreeModel());
    // indexTree fills these two maps from the defect tree before the folder panel receives them.
    Hashtable hash = new Hashtable();
    Hashtable idsHash = new Hashtable();
    ObjectTreeManager.indexTree(treeFolders, hash, idsHash);
    folderPanel = new SecondaryTreeTabPanel(this, treeFolders, hash, idsHash);

    // name panel
    Node template1 = CXmlDocumentFactory.createXMLDoc("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
                + "<form>"
                + "<formItem type=\"integer\" id=\"0\" name=\"" + AppContext.localization.getTerm("label.External_identifier") + "\" value=\"\" readOnly=\"false\" mandatory=\"true\"/>"
                + "</form>").getFirstChild();
    // The template holds one mandatory item with id 0, and submit reads the external id back with
    // getItemValue(0), so the two ids must stay in step.
    detailsPanel = new FormPanel(this, null, template1);

    // assignee panel
    FilterableTreeNode treeAssignees = ObjectTreeManager.copyTree((short) 1, AppSettings.getUserTreeModel());
    // Each tree gets a fresh pair of maps, so each panel's index holds only its own tree's nodes.
    hash = new Hashtable();
    idsHash = new Hashtable();
    ObjectTreeManager.indexTree(treeAssignees, hash, idsHash);
    assigneePanel = new SelectableTreePanel4(this, treeAssignees, hash, idsHash);

    // cc panel
    FilterableTreeNode writableTestTree = ObjectTreeManager.copyTree((short) 1, AppSettings.getUserTreeModel());
    hash = new Hashtable();
    idsHash = new Hashtable();
    ObjectTreeManager.indexTree(writableTestTree, hash, idsHash);
    ccPanel = new TreeViewAdapter(this, writableTestTree, hash, idsHash);

    // glue panels together
    JTabbedPane tabbedPane = new JTabbedPane();
    tabbedPane.setFont(AppSettings.normalPlainFont);
    tabbedPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
    tabbedPane.setBorder(AppSettings.panelBorder);
    // Tabs appear in the order details, assignee, folder, CC; only the CC tab has no icon.
    tabbedPane.addTab(AppContext.localization.getTerm("label.Details"), com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
            detailsPanel.getRootPanel(), AppContext.localization.getTerm("tooltip.item._set", "label.some_details"));
    tabbedPane.addTab(AppContext.localization.getTerm("label.Assigned_to"), com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
                assigneePanel.getPanel(), AppContext.localization.getTerm("tooltip.item._set", "label.the_author"));
    tabbedPane.addTab(AppContext.localization.getTerm("label.Destination_folder"), com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
                folderPanel.getPanel(), AppContext.localization.getTerm("tooltip.item._set", "label.the_destination_folder"));
    tabbedPane.addTab(AppContext.localization.getTerm("label.CCEmails"), null,
                ccPanel.getPanel(), AppContext.localization.getTerm("tooltip.item._set", "label.the_ccemails"));
    core = new JPanel(new BorderLayout());
    core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    core.add(tabbedPane, BorderLayout.CENTER);
    core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
  }

  @Override
  public void cleanup()
  {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, 
              "[panel crt dfct]  ", "disposing all internal components of CPanel_CreateDefect...");
    // Only the details form and the button bar are emptied; the tree panels are left as they are.
    detailsPanel.getRootPanel().removeAll();
    buttonBar.getButtonPanel().removeAll();
  }

  @Override
  public void cancel()
  {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, 
              "[panel crt dfct]  ", "cancel pressed");
    cleanup();
    PanelNavigator.disposeExploratoryDefectDialog();
  }

  @Override
  public void submit()
  {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, 
              "[panel crt dfct]  ", "submit pressed");
    // PHASE 1: checks
    int folderId = 0;

    // check folder
    FilterableTreeNode nodeFolder = folderPanel.getTreeFactory().getChosenNode();
    // No chosen folder is a user error that keeps the dialog open, while a chosen node whose id is
    // 0 or less is handled like a backend error and closes it.
    if (nodeFolder != null)
    {
      // The chosen node's user object must be a DefectTreeNode, or this cast throws.
      folderId = ((DefectTreeNode) nodeFolder.getUserObject()).getId();
      if (folderId <= 0)
      {
        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, 
              "[panel crt dfct]  ", "chosen folder is not a valid target");
        ErrorHandler2.promptRestartOnSqlError();
        cleanup();
        PanelNavigator.disposeExploratoryDefectDialog();
        return;
      }
    } else
    {
      CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"),
                  AppSettings.localization.getTerm("error.content._Missing_selection", "element.folder"),
                  AppContext.localization.getTerm("error.resolution._Select_item", "element.a_folder", "element.defects"), 0);
      return;
    }

    // check external id
    String externalId = this.detailsPanel.getItemValue(0);
    // The external id must be non-empty and unused: countMatching on external_id in
    // table_def_generic must return 0, so an id already stored once returns 1 and blocks the
    // submit.
    if (externalId.length() == 0)
    {
      CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"),
                  AppSettings.localization.getTerm("error.content.Empty_name"),
                  AppSettings.localization.getTerm("error.resolution.Set_valid_name"), 0);
      return;
    } else if (ServiceLocator.getReader().countMatching("table_def_generic", "external_id", externalId) > 0)
    {
      CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Invalid_external_id"),
                  AppSettings.localization.getTerm("error.content.Item_already_exists"),
                  AppContext.localization.getTerm("error.resolution.Set_external_id_not_already_in_use"), 0);
      return;
    }

    String status = AppSettings.currentUserId;

    // check assignee
    Vector assigneesIds = assigneePanel.getTreeFactory().getCheckedIdsOfType((short) 12);
    // At least one checked node of type 12 in the assignee tree is required before anything is
    // inserted.
    if (assigneesIds.size() == 0)
    {
      CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"),
                  AppSettings.localization.getTerm("error.content._Missing_selection", "element.user"),
                  AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_user", "element.users"), 0);
      return;
    }
    // first create the defect
    int defectId = ServiceLocator.getInserter().insertGenericDefect(externalId, "" + folderId);
    // A non-positive id means the insert did not succeed; no link is attempted and the dialog
    // closes.
    if (defectId <= 0)
    {
      CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, 
              "[panel crt dfct]  ", "couldn't create the defect !");
      // notifies the SQL service needs to be reset
      ErrorHandler2.promptRestartOnSqlError();
      cleanup();
      PanelNavigator.disposeExploratoryDefectDialog();
      return;
    }
    // link it to the exploratory session
    Vector linkedIds = new Vector();
    linkedIds.add(Integer.valueOf(sessionId));
    // The link call returns a count, and with the single session id in linkedIds anything but 1
    // counts as an error; the defect inserted above is not removed on this path.
    if (ServiceLocator.getInserter().linkDefectsToExploratorySessions(0, "" + defectId, linkedIds, false) != linkedIds.size())
    {
      CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, 
              "[panel crt dfct]  ", "couldn't link the defect to the exploratory session!");
      // notifies the SQL service needs to be reset
      ErrorHandler2.promptRestartOnSqlError();
      cleanup();
      PanelNavigator.disposeExploratoryDefectDialog();
      return;
    }
    // When the tree manager is enabled, the toolbar refresh is relied on to show the new defect.
    // Otherwise the node is inserted into the local tree by hand.
    if (ServiceLocator.getTreeManager().isReadOnly((short) 9))
    {
      // notify application
      AppSettings.contentPanel.refresh();
    }
    else
    {
      // insert the new node into the local model
      System.err.println("===> modifying the model locally to insert a new node...");
      // The display name wraps the external id in braces, e.g. 42 shows as {42}; the node has type
      // 10 and starts with an empty list.
      DefectTreeNode history = new DefectTreeNode((short) 10, defectId, "{" + externalId + "}", 0, new ArrayList());
      FilterableTreeNode freshNode = new FilterableTreeNode(history);
      // The folder is looked up by its type-3 unique id. A folder missing from defectNodeIndex would
      // throw NullPointerException on insert.
      FilterableTreeNode folderNode = (FilterableTreeNode) AppSettings.defectNodeIndex.get(NodeInfo2.uniqueIdFor((short) 3, folderId));
      // The child position comes from TreeNodeUtils.insertIndex with the external id and node
      // type, so the node is not simply appended.
      folderNode.insert(freshNode, TreeNodeUtils.insertIndex(folderNode, externalId, (short) 10));
      TreeNotifier treeNotifier = ServiceLocator.getTreeManager();
      // After the local insert the tree manager receives the node under tree type 9, and the
      // content panel then selects it by its type-10 unique id.
      treeNotifier.addNode((short) 9, freshNode);
      AppSettings.contentPanel.selectNode(false, NodeInfo2.uniqueIdFor((short) 10, defectId), true);
    }
    // clear the cache
    AppSettings.sutTreeChangedTypes.put((short) 11, "*");
    // notify the columns of the test tree if they are enabled
    if (AppSettings.applicationConfigBackup.defectNumbersInTestTreeEnabled)
    {
      AppSettings.loadStateFC = 1;
    }
    // Column type 7 is queued through viewSettings.addThreads on every successful submit, whatever
    // the configuration flag above says.
    Vector columnTypes = new Vector();
    columnTypes.add(Short.valueOf((short) 7));
    AppContext.viewSettings.addThreads(columnTypes);

    // close the dialog box
    owner.refreshDefectsPanel();
    cleanup();
    PanelNavigator.disposeExploratoryDefectDialog();
  }

  public ControlBar getButtonPanel()
  {
      return buttonBar;
  }
}
