/*
 * Builds the panel for creating an exploratory session inside the folder node it was opened on. It
 * has a details form, a tester tree tab, a SUT tree tab and a control bar. submit first checks the
 * inputs in order: the name is non-empty, the name is not already used in the same folder, a
 * tester is chosen and a SUT is chosen. It then inserts the session, its content and a tag.
 * Finally it either refreshes the content panel or inserts a matching node into the live tree,
 * logs the change and closes the module. cancel only clears the components and closes.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

public class ExplorerModule extends ResultsTabsPanel
{
    private final                   FormPanel formPanel;

    private final                   ExplorerTreePanel testerPanel;
    private final                   TreeViewHolder2 sutPanel;

    private final                   ControlBar controlBar;
    /**
     * Data of the folder node this module was opened on. Its id scopes the duplicate-name check
     * and becomes the parent folder of the new session.
     */
    private final NodeInfo2               nodeInfo;

    public ExplorerModule(final FolderDetailsPanel          panel)
    {
        super(panel.getTreeTableNode());

        nodeInfo = (NodeInfo2) treeTableNode.getUserObject();

        //----------------------------------------------------- center
        final long mask = 0L + 1L + 2L;
        // The mask passed to ControlBar is 3 (0 + 1 + 2).
        controlBar = new ControlBar(mask, this);

        // Builds the form from an XML string with four items whose ids are CT_NAME to CT_PCT.
        // submit reads values back by these ids, so the items must stay in step with those
        // constants. The defaults are an empty mandatory name of up to 128 characters, a priority
        // of 20, and a four-way percentage split of 100, 0, 0, 0 bounded by 0 and 100.
        // getFirstChild yields the form element handed to FormPanel.
        final Node   tabCNT = CXmlDocumentFactory.createXMLDoc
                                    (  XML_FORM_HDR
             + "<formItem type=\"string\"              id=\"" + CT_NAME        + "\" name=\"" + AppSettings.localization.getTerm("label.Name")                   + "\" value=\""  + ""   + "\"   readOnly=\"" + "false"     + "\" mandatory=\"" + "true" + "\" maxLength=\"" + CT_MAX_LENGTH + "\"/>"
             + "<formItem type=\"slider_string\"       id=\"" + CT_PRIORITY    + "\" name=\"" + AppSettings.localization.getTerm("label.Priority")               + "\" value=\""  + "20" + "\" readOnly=\"" + "false"     + "\" direction=\"" + 1       +  "\" parameters=\"" + RequirementUtils.serializePriorities() + "\" />"
             + "<formItem type=\"html\"                id=\"" + CT_CHARTER     + "\" name=\"" + AppSettings.localization.getTerm("label.Charter")                + "\"              readOnly=\"" + "false"     + "\" mode=\"edit\"/>"
             + "<formItem type=\"percentage_multiple\" id=\"" + CT_PCT         + "\" name=\"" + AppSettings.localization.getTerm("label.Percent_time_spent")     + "\"    title1=\""  + AppSettings.localization.getTerm("label.Percent_setup")  + "\" value1=\"" + "100"      +  "\"    title2=\""  + AppSettings.localization.getTerm("label.Percent_exec")   + "\" value2=\"" + "0"        +  "\"    title3=\""  + AppSettings.localization.getTerm("label.Percent_report") + "\" value3=\"" + "0"        + "\"    title4=\""  + AppSettings.localization.getTerm("label.Percent_other")  + "\" value4=\"" + "0"        + "\"    readOnly=\"" + "false"     + "\" min=\"" + 0 + "\" max=\"" + 100 + "\"/>"
             + "</form>"
                                     ).getFirstChild();
        formPanel = new FormPanel(this, null, tabCNT);

        // Each tree tab gets its own root from copyTree, the first from the user tree model and
        // the second from the SUT model. Each also gets a pair of Hashtables that indexTree fills
        // before the panel is constructed.
        final FilterableTreeNode testerRoot = ObjectTreeManager.copyTree
                                          (  (short) 1
                                           , AppSettings.userTreeModel
                                          );

        final Hashtable  partialIndex1 = new Hashtable();
        final Hashtable  completeIndex1= new Hashtable();
        ObjectTreeManager.indexTree(testerRoot, partialIndex1, completeIndex1);

        testerPanel = new ExplorerTreePanel
                                  (  this
                                   , testerRoot, partialIndex1, completeIndex1
                                  );

        final FilterableTreeNode stepRoot = ObjectTreeManager.copyTree
                                          (  (short) 2
                                           , AppSettings.getSutModel()
                                          );
        final Hashtable  partialIndex2 = new Hashtable();
        final Hashtable  completeIndex2= new Hashtable();
        ObjectTreeManager.indexTree(stepRoot, partialIndex2, completeIndex2);

        sutPanel = new TreeViewHolder2
                       (  this
                        , stepRoot, partialIndex2, completeIndex2
                       );

        // build the panel

        final JTabbedPane   panCNT = new JTabbedPane();
                            // Tabs appear in the order details, tester, SUT.
                            panCNT.setFont  (AppSettings.normalPlainFont);
                            panCNT.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
                            panCNT.setBorder(AppSettings.panelBorder);
        String term = AppSettings.localization.getTerm("label.Details");
                            panCNT.addTab   (term, ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), formPanel.getRootPanel(),          AppSettings.localization.getTerm("tooltip.item._set", "label.some_details"));
                            panCNT.addTab   (AppSettings.localization.getTerm("label.Tester"), null, testerPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._set", "label.the_tester"));
                            panCNT.addTab   (AppSettings.localization.getTerm("element.Sut"), ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), sutPanel.getPanel() , AppSettings.localization.getTerm("tooltip.item._set", "element.the_sut"));

        // core is the field inherited from ResultsTabsPanel. The tabs fill its centre and the
        // control bar's buttons sit along the bottom.
        core  = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        core.add(panCNT, BorderLayout.CENTER);
        core.add(controlBar.getButtonPanel(), BorderLayout.SOUTH);
    }

    @Override
    public void cleanup()
    {
        CTraceUtils.trace
        (  (short) 3, AppSettings.traceLevel, true
         , TAG_CPANEL_EXPLORER
         , "disposing all internal components of CPanel_CreateExploratorySession..."
        );

        // Only empties the form, both tree panels and the button panel. Closing is separate, so
        // cancel and every submit path that ends the module follow this call with
        // PanelNavigator.disposeCreateExploratorySession.
        formPanel.getRootPanel().removeAll();
        testerPanel.getTreeFactory().getPanel().removeAll();
        sutPanel.getTreeFactory().getPanel().removeAll();

        controlBar.getButtonPanel().removeAll();
    }

    @Override
    public void cancel()
    {
        CTraceUtils.trace
        (  (short) 3, AppSettings.traceLevel, true
         , TAG_CPANEL_EXPLORER
         , "cancel pressed"
        );
        cleanup();
        PanelNavigator.disposeCreateExploratorySession();

    }

    /**
     * Each validation failure shows an error and returns, leaving the module open for correction.
     * Each of the three inserts that returns a value at or below 0 prompts a restart and closes
     * the module, skipping all later steps. The change record at the end is written only when all
     * three inserts succeed.
     */
    @Override
    public void submit()
    {
        CTraceUtils.trace
        (  (short) 3, AppSettings.traceLevel, true
         , TAG_CPANEL_EXPLORER
         , "submit pressed"
        );

        final String name         = formPanel.getItemValue(CT_NAME);
        if  (name.length() == 0)
        {
            CUtils.showErrorMessage
            (  core
             , AppSettings.localization.getTerm("error.title.Invalid_name")
             , AppSettings.localization.getTerm("error.content.Empty_name")
             , AppSettings.localization.getTerm("error.resolution.Set_valid_name")
             , 0
            );
            return;
        }

        // check if a node with that name exists (same parent folder)
        final int nb = ServiceLocator.getReader().countMatching("table_expl", "expl_name", name, "folder_id", nodeInfo.getId()+"");
        // Example: the name Smoke pass under folder id 12 counts rows of table_expl whose
        // expl_name is Smoke pass and whose folder_id is 12. Any count above 0 rejects the name.
        if (nb > 0)
        {
            CUtils.showErrorMessage
            (  core
             , AppSettings.localization.getTerm("error.title.Invalid_name")
             , AppSettings.localization.getTerm("error.content.Item_already_exists")
             , AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use")
             , 0
            );
            return;
        }

        final String priority     = formPanel.getItemValue     (CT_PRIORITY);
        final String description  = formPanel.getItemValue     (CT_CHARTER );

        // testerId and sutId start empty but are only used after a chosen node has set them,
        // because a missing selection returns first. Each id comes from the chosen node's data
        // object.
        String       testerId     = "";

        final FilterableTreeNode tester = testerPanel.getTreeFactory().getChosenNode();
        if  (tester != null)
        {
            final UserNodeData data = (UserNodeData) tester.getUserObject();
                         testerId = data.getId() + "";
        }
        else
        {
            CUtils.showErrorMessage
            (  core
             , AppSettings.localization.getTerm("error.title.Missing_selection")
             , AppSettings.localization.getTerm("error.content._Missing_selection", "element.user")
             , AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_user", "element.users")
             , 0
            );
            return;
        }

        String       sutId        = "";

        final FilterableTreeNode sut= sutPanel.getTreeFactory().getChosenNode();
        if  (sut != null)
        {
            final SutNodeData data = (SutNodeData) sut.getUserObject();
                         sutId      = data.getId() + "";
        }
        else
        {
            CUtils.showErrorMessage
            (  core
             , AppSettings.localization.getTerm("error.title.Missing_selection")
             , AppSettings.localization.getTerm("error.content._Missing_selection", "element.sut")
             , AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_sut", "element.suts")
             , 0
            );
            return;
        }

        // The session insert takes the name, then the SUT id, tester id and folder id as strings.
        // Its returned id links the next insert to the session.
        final int  sessionId  = ServiceLocator.getInserter().insertExploratorySession(name, sutId, testerId, nodeInfo.getId() + "");
        if        (sessionId  <= 0)
        {
            ErrorHandler2.promptRestartOnSqlError();

            cleanup();
            PanelNavigator.disposeCreateExploratorySession();
            return;
        }

        // The percentage items are read by position: 0 is setup, 1 exec, 2 report and 3 other,
        // matching value1 to value4 in the form. insertExplContent receives index 2 right after
        // exec and index 3 last.
        final String planningSetup2= formPanel.getItemValueAt(CT_PCT, 0);
        final String planningExec2 = formPanel.getItemValueAt(CT_PCT, 1);
        final String planningOther2= formPanel.getItemValueAt(CT_PCT, 3);
        final String planningTest2 = formPanel.getItemValueAt(CT_PCT, 2);

        // The content row is tied to the session by the session id as a string, and the charter
        // field is passed as its description.
        final int    itemId        = ServiceLocator.getInserter().insertExplContent(sessionId + "", priority, description, "", planningSetup2, planningExec2, planningTest2, planningOther2, "0", "1");
        if           (itemId       <= 0)
        {
            ErrorHandler2.promptRestartOnSqlError();

            cleanup();
            PanelNavigator.disposeCreateExploratorySession();
            return;
        }

        // The tag is applied to the content id returned above, not to the session id.
        final int explreports     = ServiceLocator.getInserter().tagExploratorySession(itemId + "", "10");
        if        (explreports    <= 0)
        {
            ErrorHandler2.promptRestartOnSqlError();

            cleanup();
            PanelNavigator.disposeCreateExploratorySession();
            return;
        }

        // If the tree manager reports type 8 as read-only, the whole content panel is refreshed.
        // Otherwise a node is added to the live tree and selected.
        if  (ServiceLocator.getTreeManager().isReadOnly((short) 8))
        {
            AppSettings.contentPanel.refresh();
        }
        else
        {
            System.err.println("===> modifying the model locally to insert a new node...");

            // The local node uses type 35 and the new session id, so uniqueIdFor(35, sessionId)
            // below finds the same node for selection.
            final CampaignNode data
                = new CampaignNode
                       (  (short) 35
                        , sessionId
                        , name
                        , null
                        , null
                        , (short) 1
                        , (short) -1
                       );

            final FilterableTreeNode newNode    = new FilterableTreeNode(data);

            // The parent is found in campaignNodeIndex by the folder's unique id. insertIndex
            // picks a slot among its children from the name.
            final FilterableTreeNode oldFolder  = (FilterableTreeNode)AppSettings.campaignNodeIndex.get(nodeInfo.getUniqueId());
                                    oldFolder.insert(newNode, TreeNodeUtils.insertIndex(oldFolder, name, (short) 10));
            ServiceLocator.getTreeManager();
                                    // TreeNotifier is told only after insert, so listeners see the
                                    // node already attached to its parent.
                                    TreeNotifier.addNode        ((short) 8, newNode);

            AppSettings.contentPanel.selectNode
                       (false, NodeInfo2.uniqueIdFor((short) 35, sessionId), true);
        }

        // Logs the creation with the timezoned current time and the current user id, then clears
        // and closes the module.
        final Calendar now = CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange("35", sessionId + "", CCalendarUtils.calendarToString(now), AppSettings.currentUserId + "", "1", name);

        cleanup();
        PanelNavigator.disposeCreateExploratorySession();
    }

    // Getters

    public ControlBar     getControlBar()
    {
        return controlBar;
    }

    public FormPanel annex6Panel()
    {
        return formPanel;
    }

    // Constants

    public static final int CT_NAME      = 0;
    public static final int CT_PRIORITY  = 1;
    public static final int CT_CHARTER   = 2;
    public static final int CT_PCT       = 3;

    private static final int CT_MAX_LENGTH= 128;

    /**
     * Opens the form element; the form string in the constructor closes it with </form>.
     */
    private static final String XML_FORM_HDR  = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>";

    // Tracing

    private static final String TAG_CPANEL_EXPLORER = "[panel crt expl]  ";
}
