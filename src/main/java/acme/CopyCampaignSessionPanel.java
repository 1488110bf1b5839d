/*
 * Builds a Swing form, pre-filled from an existing campaign session, for creating a copy of that
 * session, and on submit turns the user's choices into one call to
 * CopyHelper.createExecutionSession. The constructor reads the source values from the
 * SessionResultsPanel, gives each selection tab its own tree root and pair of index tables, and
 * lays all tabs out in the core panel above the button bar. submit reads those tabs back in a
 * fixed order and stops at the first missing or invalid choice with an error dialog, leaving the
 * form open; otherwise it copies, refreshes the campaign tree and closes. cancel and a submit that
 * reaches the copy both run cleanup before PanelNavigator.disposeCopyCampaignSession.
 * itemStateChanged keeps the agents tree hidden while the any-agent radio button is selected.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

/**
 *
 * Panel used to copy a campaign session.
 *
 * <p> It provides a tabbed panel holding the settings of the new session and a button bar to cancel or submit the copy.
 *
 */
public class CopyCampaignSessionPanel extends ResultsTabsPanel implements ItemListener {

    /**
     * The XML-format string used to define a <b>Presentation</b>
     */
    final static String attributesPresentation = CStyleUtils.scaleFormSizes(AppSettings.scaleX,
            "<Presentation><Type name=\"Attributes\" nodeName=\"object\" detailsEnabled=\"false\">" +

            "<Column name=\"\"                                                                preferedSize=\"1\"                      minimumSize=\"1\"                      maximumSize=\"1\"                      readOnly=\"true\"   sourceAttribute=\"id\"        type=\"integer\"></Column>" +

            "<Column name=\"\"                                                                preferedSize=\"17\"     minimumSize=\"17\"     maximumSize=\"17\"     readOnly=\"true\"   sourceAttribute=\"typeAttr\"  type=\"attribute_type\"></Column>" +

            "<Column name=\"" + AppSettings.localization.getTerm("element.Attribute") + "\" preferedSize=\"150\"                    minimumSize=\"10\"                     maximumSize=\"1000\"                   readOnly=\"true\"   sourceAttribute=\"name\"      type=\"string\"></Column>" +

            "<Column name=\"\"                                                                preferedSize=\"1\"                      minimumSize=\"1\"                      maximumSize=\"1\"                      readOnly=\"true\"   sourceAttribute=\"testId\"    type=\"integer\"></Column>" +

            "<Column name=\"" + AppSettings.localization.getTerm("label.Path") + "\" preferedSize=\"170\"                    minimumSize=\"50\"                     maximumSize=\"2000\"                   readOnly=\"true\"   sourceAttribute=\"testPath\"  type=\"string\"></Column>" +

            "<Column name=\"" + AppSettings.localization.getTerm("label.Name") + "\" preferedSize=\"100\"                    minimumSize=\"50\"                     maximumSize=\"2000\"                   readOnly=\"true\"   sourceAttribute=\"testName\"  type=\"anchor\"   uniqueIdAttribute=\"testUniqueId\"  treeType= \"" + 7 + "\"></Column>" +

            "<Column name=\"" + AppSettings.localization.getTerm("label.Value") + "\" preferedSize=\"200\"                    minimumSize=\"10\"                     maximumSize=\"1000\"                   readOnly=\"false\"  sourceAttribute=\"value\"     type=\"attribute_typed_value\"></Column>" +

            "</Type></Presentation>");

    /**
    * The XML-format string used to define a <b>Presentation</b>
    */
    final static String paramsPresentation = CStyleUtils.scaleFormSizes(AppSettings.scaleX,
            "<Presentation><Type name=\"Params\" nodeName=\"object\" detailsEnabled=\"false\">" +

            "<Column name=\"\"                                                                preferedSize=\"1\"                      minimumSize=\"1\"                      maximumSize=\"1\"                      readOnly=\"true\"   sourceAttribute=\"id\"        type=\"integer\"></Column>" +

            "<Column name=\"\"                                                                preferedSize=\"17\"     minimumSize=\"17\"     maximumSize=\"17\"     readOnly=\"true\"   sourceAttribute=\"typeAttr\"  type=\"param_type\"></Column>" +

            "<Column name=\"" + AppSettings.localization.getTerm("label.Param") + "\" preferedSize=\"150\"                    minimumSize=\"10\"                     maximumSize=\"1000\"                   readOnly=\"true\"   sourceAttribute=\"name\"      type=\"string\"></Column>" +

            "<Column name=\"" + AppSettings.localization.getTerm("label.Enabled") + "\" preferedSize=\"70\"                     minimumSize=\"" + 22 + "\" maximumSize=\"70\"                     readOnly=\"false\"  sourceAttribute=\"select\"    type=\"boolean\"></Column>" +

            "<Column name=\"" + AppSettings.localization.getTerm("label.Value") + "\" preferedSize=\"200\"                    minimumSize=\"10\"                     maximumSize=\"1000\"                   readOnly=\"false\"  sourceAttribute=\"value\"     type=\"param_typed_value\"></Column>" +

            "</Type></Presentation>");

    //______________________________________________________________________________________________
    NodeInfo2 campaignSession;
    //__________________________________

    //__________________________________
    //details
    private final FormPanel detailsForm;
    //__________________________________
    // campaign
    private final CopySessionPanel2 campaignPanel;
    //test operator
    private final TestOperatorPanel testOperatorPanel;
    //agents panel
    private final SessionCopyPanel agentsPanel;
    //sut panel
    private final CopySessionPanel sutPanel;
    //configuration panel
    private final ConfigurationPanel configurationPanel;
    //results panel
    private final JPanel resultsPanel;
    //attributes panel
    private final AttributePanel attributesPanel;
    //param panel
    private final TestDetailPanel2 paramsPanel;
    //assets panel
    private final ObjectTreePanel2 assetsPanel;
    //monitoring agent panel
    private final SessionCopyPanel2 monitoringAgentPanel;
    //monitored servers panel
    private final TreeFilterController monitoredServersPanel;
    //monitored features config panel
    private ConfigSelectionPanel monitoredFeaturesPanel;
    //ccemails panel
    private final UserSelectionPanel2 ccEmailsPanel;
    //__________________________________
    //control bar
    private final ControlBar buttonBar;
    //controls _________________________
    private final IconRadioButton anyAgentButton;
    /**
     * Selecting this button or firstAvailableButton shows the agents tree through
     * itemStateChanged; at submit this one maps to session type "1".
     */
    private final IconRadioButton allAgentsButton;
    /**
     * At submit this maps to session type "2" only when the plugin entry looked up in
     * AppSettings.pluginVersions is present, otherwise to "1".
     */
    private final IconRadioButton firstAvailableButton;
    //
    private final JCheckBox successCheckBox;
    /**
     * Each results checkbox adds one type code at submit: success 1, failure 2, indefinite 3, not
     * executable 4.
     */
    private final JCheckBox failureCheckBox;
    private final JCheckBox indefiniteCheckBox;
    private final JCheckBox notExecutableCheckBox;

    /**
     * The source session's attribute vector, stored in this field and also handed to the
     * configuration panel in the constructor.
     */
    Vector configuredItems;
    /**
     * The source session; the constructor reads its ids and nodes, and submit passes its
     * grandparent id as the target parent of the copy.
     */
    SessionResultsPanel session;

    /**
     * Default constructor
     * @param session
     * the campaign session used as origin for copying
     *
     */
    public CopyCampaignSessionPanel(SessionResultsPanel session) {

        // The source session's tree table node goes to ResultsTabsPanel; the inherited
        // treeTableNode is then read below and later passed to the copy.
        super(session.getTreeTableNode());

        this.session = session;

        // The tree node's user object must be a NodeInfo2, otherwise construction fails with a
        // ClassCastException.
        campaignSession = (NodeInfo2) treeTableNode.getUserObject();

        //button bar
        buttonBar = new ControlBar(0L + 1L + 2L, this);

        //details
        //get and submit name
        String parentID = session.getParentId();
        // The copy name comes from UniqueNameGenerator using the table, name column and campaign
        // id column given here, CTextUtils.left of the source name with 113, and the parent id.
        // parentID must be a decimal integer string, or Integer.parseInt throws
        // NumberFormatException and the panel is never built.
        String name = UniqueNameGenerator.makeCopyNameAlt("table_sess", "campaign_session_name", "campaign_id", CTextUtils.left(campaignSession.getName(),
                113),
                Integer.parseInt(parentID));
        // A one-item form: item id 0 is the mandatory name field with a 128-character limit, which
        // submit reads back through getItemValue(0). The generated name goes through
        // escapeAttributeString before it is placed in the value attribute, so characters such as
        // quotes do not break the XML handed to createXMLDoc.
        Node detailsNode = CXmlDocumentFactory.createXMLDoc(

                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                        "<form>" +
                        "<formItem type=\"string\" id=\"0\" " +
                        "name=\"" + AppSettings.localization.getTerm("label.Name") + "\" value=\"" + CTextUtils.escapeAttributeString(name) + "\" " +
                        "readOnly=\"false\" mandatory=\"true\" " +
                        "maxLength=\"" + 128 + "\"/>" +
                        "</form>").getFirstChild();

        // The form panel is built on the parsed form element; submit reads the new name from it.
        detailsForm = new FormPanel(this, null, detailsNode);

        // campaign
        {
            // Each tree tab in this constructor follows the same steps. It gets a root from
            // ObjectTreeManager.copyTree over an AppSettings tree model, fills two new Hashtables
            // with ObjectTreeManager.indexTree, and hands the root and both tables to its panel.
            // New tables are made for every panel, so no two panels share an index.
            FilterableTreeNode mainTreeNode = ObjectTreeManager.copyTree((short) 8, AppSettings.getCampaignTreeModel());
            Hashtable ids = new Hashtable();
            Hashtable subIds = new Hashtable();
            ObjectTreeManager.indexTree(mainTreeNode, ids, subIds);
            // The campaign panel receives the source session's parent id; submit later reads the
            // campaign from its tree factory's chosen node.
            campaignPanel = new CopySessionPanel2(this, mainTreeNode, ids, subIds, parentID);

            String campaignType = session.getCampaignType();

            // test operator
            mainTreeNode = ObjectTreeManager.copyTree((short) 1, AppSettings.getUserTreeModel());
            ids = new Hashtable();
            subIds = new Hashtable();
            ObjectTreeManager.indexTree(mainTreeNode, ids, subIds);
            // The test operator panel receives the source session's campaign type along with the
            // user tree.
            testOperatorPanel = new TestOperatorPanel(this, mainTreeNode, ids, subIds, campaignType);

        }

        // agents
        JPanel panel;
        {
            // The three radio buttons share one ButtonGroup, so at most one is selected at a time;
            // submit reads them to decide both the agents branch and the session type.
            ButtonGroup group = new ButtonGroup();
            anyAgentButton = new IconRadioButton(AppSettings.localization.getTerm("label.Any_agent"));
            anyAgentButton.setEnabled(true);
            anyAgentButton.setContentAreaFilled(false);
            group.add(anyAgentButton);
            allAgentsButton = new IconRadioButton(AppSettings.localization.getTerm("label.All_agents_in_the_pool"));
            allAgentsButton.setEnabled(true);
            allAgentsButton.setContentAreaFilled(false);
            group.add(allAgentsButton);
            firstAvailableButton = new IconRadioButton(AppSettings.localization.getTerm("label.First_available_agent_in_the_pool"));
            firstAvailableButton.setEnabled(true);
            firstAvailableButton.setContentAreaFilled(false);
            group.add(firstAvailableButton);
            //
            JPanel agentsTopPanel = new JPanel(new GridLayout(3, 1));
            agentsTopPanel.setBorder(BorderFactory.createTitledBorder(" " + AppSettings.localization.getTerm("label.Execute_on") + " "));
            agentsTopPanel.add(anyAgentButton);
            agentsTopPanel.add(allAgentsButton);
            agentsTopPanel.add(firstAvailableButton);
            // reloadAgents is called before getSessionNode, whose node seeds the agents panel.
            session.reloadAgents();
            Node agentsNode = session.getSessionNode();


            FilterableTreeNode mainTreeNode = ObjectTreeManager.copyTree((short) 3, AppSettings.getAgentTreeModel());
            Hashtable ids = new Hashtable();
            Hashtable subIds = new Hashtable();
            ObjectTreeManager.indexTree(mainTreeNode, ids, subIds);
            // The agents panel is seeded with the source session node. Submit reads either its
            // chosen node or, in pool mode, its instance and synchronization maps.
            agentsPanel = new SessionCopyPanel(this, mainTreeNode, ids, subIds, agentsNode);

            panel = new JPanel(new BorderLayout());
            // With the plugin entry present, the radio buttons go above the agents tree; without
            // it, an InfoLabel2 with the agents-pool message takes their place. The buttons are
            // still built, listened to and selected either way, and submit still reads them.
            if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
                panel.add(agentsTopPanel, BorderLayout.NORTH);
            } else {
                String infoText = AppSettings.localization.getTerm("ads.info.agents_pool", AppSettings.buildCodeTwo);
                InfoLabel2 infoLabel = new InfoLabel2(AppSettings.pluginVersions.get("ZENRANO_ALM") == null, infoText);
                panel.add(infoLabel.asLabel(), BorderLayout.NORTH);
            }
            panel.add(agentsPanel.getPanel(), BorderLayout.CENTER);
            // Listeners are attached before the buttons are selected below. The initial selection
            // therefore already runs itemStateChanged and hides the agents tree when the source
            // session type is "0".
            anyAgentButton.addItemListener(this);
            allAgentsButton.addItemListener(this);
            firstAvailableButton.addItemListener(this);
            // Session type "0" selects any agent, "1" all agents in the pool, and "2" the first
            // available agent; any other value leaves all three unselected and the agents tree
            // visible.
            anyAgentButton.setSelected(session.getSessionType().equals("0"));
            allAgentsButton.setSelected(session.getSessionType().equals("1"));
            firstAvailableButton.setSelected(session.getSessionType().equals("2"));
        }


        // sut
        {
            // The value passed to the SUT panel comes from session.getCampaignId; submit reads the
            // SUT from this panel's chosen node.
            String sutId = session.getCampaignId();
            FilterableTreeNode mainTreeNode = ObjectTreeManager.copyTree((short) 2, AppSettings.getSutTreeModel());
            Hashtable ids = new Hashtable();
            Hashtable subIds = new Hashtable();
            ObjectTreeManager.indexTree(mainTreeNode, ids, subIds);
            sutPanel = new CopySessionPanel(this, mainTreeNode, ids, subIds, sutId);
        }

        // configuration
        {
            // The configuration panel starts from the source session's attributes, params and its
            // on-parent-failed and on-parent-unknown options; submit reads the options back
            // through getFailedOption and getUnknownOption.
            configuredItems = session.getAttributeVector();
            Vector params = session.getParamVector();
            int failed = session.getOnParentFailed();
            int unknown = session.getOnParentUnknown();
            configurationPanel = new ConfigurationPanel(this, configuredItems, true, params, failed, unknown);
        }

        //results  _________________________________________
        successCheckBox = new JCheckBox(AppSettings.localization.getTerm("report.Success"));
        // JCheckBox starts unchecked, so by default no results or defects are carried over to the
        // copy.
        failureCheckBox = new JCheckBox(AppSettings.localization.getTerm("report.Failure"));
        indefiniteCheckBox = new JCheckBox(AppSettings.localization.getTerm("report.Indefinite"));
        notExecutableCheckBox = new JCheckBox(AppSettings.localization.getTerm("report.Not_executable"));
        successCheckBox.setOpaque(false);
        failureCheckBox.setOpaque(false);
        indefiniteCheckBox.setOpaque(false);
        notExecutableCheckBox.setOpaque(false);
        resultsPanel = new JPanel();
        resultsPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        resultsPanel.setLayout(new BoxLayout(resultsPanel, BoxLayout.Y_AXIS));
        // The prompt is wrapped in html tags so the JLabel renders it as HTML.
        JLabel textLabel = new JLabel("<html>" + AppSettings.localization.getTerm("label.Keep_results_information") + "</html>");
        textLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 10, 4));
        resultsPanel.add(textLabel);
        resultsPanel.add(successCheckBox);
        resultsPanel.add(failureCheckBox);
        resultsPanel.add(indefiniteCheckBox);
        resultsPanel.add(notExecutableCheckBox);
        // Vertical glue takes the remaining height, so the label and checkboxes stay at the top of
        // the box.
        resultsPanel.add(Box.createVerticalGlue());

        //attributes _________________________________________
        Node xmlNode = CXmlDocumentFactory.createXMLDoc(attributesPresentation).getFirstChild();
        // Rows come from the reader as attributes XML for the source session id, and
        // attributesPresentation gives the column layout, where only the value column is editable;
        // submit collects three attribute groups from this panel.
        Node xmlNode2 = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getSessionAttributesXml("" + campaignSession.getId())).getFirstChild();
        attributesPanel = new AttributePanel(this, xmlNode, xmlNode2, false);

        //params _______________________________
        //==============================================
        //params parsing - START
        //==============================================
        xmlNode = CXmlDocumentFactory.createXMLDoc(paramsPresentation).getFirstChild();
        // The same pairing is used for params: paramsPresentation gives the columns and the
        // session's params XML gives the rows; submit reads input, output and config params from
        // this panel.
        xmlNode2 = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getSessionParamsXml("" + campaignSession.getId())).getFirstChild();
        //==============================================
        //params parsing - END
        //==============================================
        paramsPanel = new TestDetailPanel2(this, xmlNode, xmlNode2, false);

        // Attributes and params sit together in a nested tab pane, which is shown as the
        // Overloading tab.
        JTabbedPane detailsTabPanel = new JTabbedPane();
        detailsTabPanel.setBorder(AppSettings.tabBorder);
        detailsTabPanel.addTab(AppSettings.localization.getTerm("label.Attributes"), null, attributesPanel.getPanel(),
                AppSettings.localization.getTerm("tooltip.item._set", "element.the_dynamic_attributes"));
        detailsTabPanel.addTab(AppSettings.localization.getTerm("label.Params"), null, paramsPanel.getPanel(),
                AppSettings.localization.getTerm("tooltip.item._set", "label.the_params"));

        //assets
        Node assetsNode = session.getTestsNode();

        // The assets prompt is HTML whose CSS is scaled by CStyleUtils.scaleCss from
        // AppSettings.scaleX and the configured font size; the label also carries the WARNING
        // icon.
        JLabel label = new JLabel("<html><head>" + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize,
                "   <style TYPE=\"text/css\">\n" +
                        "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n" +
                        "      .highlight_green     {font-weight:bold; color:#449A42}\n" +
                        "      .highlight_red       {font-weight:bold; color:#C71D15}\n" +
                        "      .highlight_blue      {font-weight:bold; color:#148AC8}\n" +
                        "      .highlight_orange    {font-weight:bold; color:#C66516}\n" +
                        "      .highlight_grey      {font-weight:bold; color:#62727A}\n" +
                        "      .highlight_lightgrey {font-weight:bold; color:#8B9BA3}\n" +
                        "      .highlight_yellow    {font-weight:bold; color:#E8CA00}\n" +
                        "   </style>\n") +
                "</head><body>" +
                AppSettings.localization.getTerm("label.Set_available_assets_for_the_session") +
                "</body></html>");
        label.setBorder(BorderFactory.createEmptyBorder(0, 4, 6, 0));
        label.setIcon(com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("WARNING"));

        // The assets tree is seeded with the source session's tests node; submit collects its
        // checked ids of type 37.
        FilterableTreeNode mainTreeNode = ObjectTreeManager.copyTree((short) 12, AppSettings.getAssetTreeModel());
        Hashtable ids = new Hashtable();
        Hashtable subIds = new Hashtable();
        ObjectTreeManager.indexTree(mainTreeNode, ids, subIds);
        assetsPanel = new ObjectTreePanel2(this, mainTreeNode, ids, subIds, assetsNode);

        JPanel assetsPanelComposite = new JPanel(new BorderLayout());
        assetsPanelComposite.add(label, BorderLayout.NORTH);
        assetsPanelComposite.add(assetsPanel.getPanel(), BorderLayout.CENTER);

        //monitoringAgent
        {
            // The monitoring agent and monitored servers panels each get their own root and new
            // index tables from the agent tree model, rather than sharing those of the agents tab.
            mainTreeNode = ObjectTreeManager.copyTree((short) 3, AppSettings.getAgentTreeModel());
            ids = new Hashtable();
            subIds = new Hashtable();
            ObjectTreeManager.indexTree(mainTreeNode, ids, subIds);
            String agentId = session.getMonitoringAgentId();
            monitoringAgentPanel = new SessionCopyPanel2(this, mainTreeNode, ids, subIds, agentId);
        }

        //monitored servers
        Node serverIds = session.getMonitoredServersNode();

        mainTreeNode = ObjectTreeManager.copyTree((short) 3, AppSettings.getAgentTreeModel());
        ids = new Hashtable();
        subIds = new Hashtable();
        ObjectTreeManager.indexTree(mainTreeNode, ids, subIds);

        // Monitored servers start from the source session's monitored servers node; submit
        // collects checked ids of type 24 from this tree.
        monitoredServersPanel = new TreeFilterController(this, mainTreeNode, ids, subIds, serverIds);

        //monitored features
        Configuration config = session.getTreeNodeInfo();
        // When the source session supplies a configuration, it is passed to the panel; otherwise
        // the panel is built without one. With the plugin entry present, submit requires
        // getConfigId to be above 0.
        if (config != null) {
            monitoredFeaturesPanel = new ConfigSelectionPanel(this, true, false, config);
        } else {
            monitoredFeaturesPanel = new ConfigSelectionPanel(this, true, false);
        }

        JTabbedPane monitoringTabPanel = new JTabbedPane();
        monitoringTabPanel.setBorder(AppSettings.tabBorder);
        monitoringTabPanel.addTab(AppSettings.localization.getTerm("label.Monitoring_agent"), null, monitoringAgentPanel.getPanel(),
                AppSettings.localization.getTerm("tooltip.item._set", "label.the_monitoring_agent"));
        monitoringTabPanel.addTab(AppSettings.localization.getTerm("label.Monitored_servers"), null, monitoredServersPanel.getPanel(),
                AppSettings.localization.getTerm("tooltip.item._set", "label.the_monitored_servers"));
        monitoringTabPanel.addTab(AppSettings.localization.getTerm("label.Monitored_features"), null, monitoredFeaturesPanel.getPanel(),
                AppSettings.localization.getTerm("tooltip.item._set", "label.the_monitored_servers"));

        //ccemails
        Node emailsNode = session.getCampaignNode();

        mainTreeNode = ObjectTreeManager.copyTree((short) 1, AppSettings.getUserTreeModel());
        ids = new Hashtable();
        subIds = new Hashtable();
        ObjectTreeManager.indexTree(mainTreeNode, ids, subIds);
        // CC emails start from the source session's campaign node; submit collects checked ids of
        // type 12 from this user tree.
        ccEmailsPanel = new UserSelectionPanel2(this, mainTreeNode, ids, subIds, emailsNode);

        //=========================================================
        //main panel - START
        //=========================================================
        //main panel tab _________________________________________
        JTabbedPane mainPanel = new JTabbedPane();
        mainPanel.setFont(AppSettings.normalPlainFont);
        mainPanel.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        mainPanel.setBorder(AppSettings.panelBorder);

        // Tabs are added in the order shown: details, campaign, test operator, agents, SUT,
        // configuration, results keeping, overloading, assets, monitoring when the plugin entry is
        // present, and CC emails.
        mainPanel.addTab(AppSettings.localization.getTerm("label.Details"),
                com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
                detailsForm.getRootPanel(),
                AppSettings.localization.getTerm("tooltip.item._set", "label.some_details"));
        mainPanel.addTab(AppSettings.localization.getTerm("element.Campaign"),
                null,
                campaignPanel.getPanel(),
                AppSettings.localization.getTerm("tooltip.item._set", "element.the_campaign"));
        mainPanel.addTab(AppSettings.localization.getTerm("label.Test_operator"),
                null,
                testOperatorPanel.getPanel(),
                AppSettings.localization.getTerm("tooltip.item._set", "label.the_test_operator"));
        mainPanel.addTab(AppSettings.localization.getTerm("element.Agents"),
                null,
                panel,
                AppSettings.localization.getTerm("tooltip.item._set", "element.the_agents"));
        mainPanel.addTab(AppSettings.localization.getTerm("element.Sut"),
                com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
                sutPanel.getPanel(),
                AppSettings.localization.getTerm("tooltip.item._set", "element.the_sut"));
        mainPanel.addTab(AppSettings.localization.getTerm("label.Configuration"),
                com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
                configurationPanel.getPanel(),
                AppSettings.localization.getTerm("tooltip.item._configure", "element.the_campaign_session"));
        mainPanel.addTab(AppSettings.localization.getTerm("label.Results_keeping"),
                null,
                resultsPanel,
                AppSettings.localization.getTerm("tooltip.item._select", "label.the_results_to_keep"));
        mainPanel.addTab(AppSettings.localization.getTerm("label.Overloading"),
                null,
                detailsTabPanel,
                AppSettings.localization.getTerm("tooltip.item._set", "label.the_overloaded_data"));
        mainPanel.addTab(AppSettings.localization.getTerm("element.Assets"),
                null,
                assetsPanel.getPanel(),
                AppSettings.localization.getTerm("tooltip.item._set", "element.the_assets"));
        // The Monitoring tab is added only when the plugin entry is present. Submit reads the
        // monitoring values under the same check, so without it they stay at -1 and an empty list.
        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
            mainPanel.addTab(AppSettings.localization.getTerm("label.Monitoring"),
                    null,
                    monitoringTabPanel,
                    AppSettings.localization.getTerm("tooltip.item._set", "label.the_monitoring_agent"));
        }


        mainPanel.addTab(AppSettings.localization.getTerm("label.CCEmails"),
                null,
                ccEmailsPanel.getPanel(),
                AppSettings.localization.getTerm("tooltip.item._set", "label.the_ccemails"));

        //=========================================================
        //main panel - END
        //=========================================================

        core = new JPanel(new BorderLayout());

        //=========================================================
        //main panel - START
        //=========================================================
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        // core is the inherited container; the tab pane fills its centre and the button bar sits
        // below it.
        core.add(mainPanel, BorderLayout.CENTER);
        core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
        //=========================================================
        //main panel - END
        //=========================================================
    }

    /**
     * Removes all the internal components of the panel.
     */
    @Override
    public void cleanup() {

        // Empties each sub panel's content. This runs after a cancel or after a submit that
        // reaches the copy; it does not run when a submit validation fails, so the form keeps its
        // entries in that case.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel cpy sess]  ", "disposing all internal components of CPanel_CopyCampaignSession...");

        // For tree-based panels, the content cleared is the tree factory's panel; monitored
        // features, configuration, results, attributes and params have their own panels cleared.
        campaignPanel.getTreeFactory().getPanel().removeAll();
        testOperatorPanel.getTreeFactory().getPanel().removeAll();
        agentsPanel.getTreeFactory().getPanel().removeAll();
        monitoringAgentPanel.getTreeFactory().getPanel().removeAll();
        monitoredServersPanel.getTreeFactory().getPanel().removeAll();
        monitoredFeaturesPanel.getPanel().removeAll();
        sutPanel.getTreeFactory().getPanel().removeAll();
        configurationPanel.getPanel().removeAll();
        //
        resultsPanel.removeAll();
        //
        attributesPanel.getPanel().removeAll();
        paramsPanel.getPanel().removeAll();
        //
        ccEmailsPanel.getTreeFactory().getPanel().removeAll();
        assetsPanel.getTreeFactory().getPanel().removeAll();
        //
        buttonBar.getButtonPanel().removeAll();

    }

    /**
     * Cleans up the panel and closes it.
     */
    @Override
    public void cancel() {

        // cleanup runs before PanelNavigator.disposeCopyCampaignSession closes the tab.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel cpy sess]  ", "cancel pressed");

        // free other objects _____________________
        cleanup();

        //close tab
        PanelNavigator.disposeCopyCampaignSession();

    }

    /**
     * Method launched when the submit button has been pressed.
     * <ol><li>Validates the selections.</li>
     * <li>Copies the campaign session.</li>
     * <li>Selects the new session in the toolbar tree and closes the panel.</li></ol>
     */
    @Override
    public void submit() {

        // Validation runs in this order: name, test operator, campaign, agents, SUT, then
        // monitoring configuration. The first failure shows an error dialog over core and returns
        // without copying.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel cpy sess]  ", "submit pressed");

        // save details
        String name = detailsForm.getItemValue(0);

        // Only an empty string is rejected here; the value comes from form item 0.
        if (name.length() == 0) {
            CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"),
                    AppSettings.localization.getTerm("error.content.Empty_name"),
                    AppSettings.localization.getTerm("error.resolution.Set_valid_name"),
                    0);
            return;
        }

        // get test operator
        int testOperatorId = 0;
        {
            // The chosen node's user object is cast to UserNodeData to obtain the operator id.
            FilterableTreeNode testOperatorNode = testOperatorPanel.getTreeFactory().getChosenNode();
            if (testOperatorNode != null) {
                testOperatorId = ((UserNodeData) testOperatorNode.getUserObject()).getId();
            } else {
                CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"),
                        AppSettings.localization.getTerm("error.content._Missing_selection", "element.user"),
                        AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_user", "element.users"),
                        0);
                return;
            }
        }

        // get campaign
        int campaignId = 0;
        {
            // The chosen node's user object is cast to CampaignNode to obtain the campaign id.
            FilterableTreeNode campaignNode = campaignPanel.getTreeFactory().getChosenNode();
            if (campaignNode != null) {
                campaignId = ((CampaignNode) campaignNode.getUserObject()).getId();
            } else {
                CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"),
                        AppSettings.localization.getTerm("error.content._Missing_selection", "element.campaign"),
                        AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_campaign", "element.campaigns"),
                        0);
                return;
            }
        }

        // get agents
        Hashtable agentIdsToInstances = new Hashtable();
        Hashtable agentIdsToSync = new Hashtable();
        // anyAgent decides which agents branch runs below and, later, the session type.
        boolean anyAgent = anyAgentButton.isSelected();
        {
            // With the plugin entry present and a pool mode selected, the agent tree factory
            // supplies two maps: agent id to instance count, and agent id to synchronization. An
            // empty map in either case aborts with the same missing-agent error.
            if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && anyAgent == false) {
                agentIdsToInstances = ((AgentTreeFactory) agentsPanel.getTreeFactory()).getNbInstances();
                if (agentIdsToInstances.size() == 0) {
                    CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"),
                            AppSettings.localization.getTerm("error.content._Missing_selection", "element.agent"),
                            AppSettings.localization.getTerm("error.resolution._Select_item", "element.an_agent", "element.agents"),
                            0);
                    return;
                }

                agentIdsToSync = ((AgentTreeFactory) agentsPanel.getTreeFactory()).getSynchronization();
                if (agentIdsToSync.size() == 0) {

                    CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"),
                            AppSettings.localization.getTerm("error.content._Missing_selection", "element.agent"),
                            AppSettings.localization.getTerm("error.resolution._Select_item", "element.an_agent", "element.agents"),
                            0);
                    return;
                }
            } else if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && anyAgent == false) {
                Vector ids = ((AgentTreeFactory) agentsPanel.getTreeFactory()).getCheckedIdsOfType((short) 24);
                if (ids.size() == 0) {
                    CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"),
                            AppSettings.localization.getTerm("error.content._Missing_selection", "element.agent"),
                            AppSettings.localization.getTerm("error.resolution._Select_item", "element.an_agent", "element.agents"),
                            0);
                    return;
                }
                for (int i = 0; i < ids.size(); i++) {
                    agentIdsToInstances.put(ids.get(i), 1);
                    agentIdsToSync.put(ids.get(i), (short) 0);
                }
            } else {
                // This branch is reached when the plugin entry is missing or any agent is
                // selected. A chosen agent node wins even when any agent is selected and gets one
                // instance with sync 0; for example, agent 5 yields {5=1} and {5=0}.
                FilterableTreeNode agentNode = agentsPanel.getTreeFactory().getChosenNode();
                if (agentNode != null) {
                    AgentNodeData agentData = (AgentNodeData) agentNode.getUserObject();
                    agentIdsToInstances.put(agentData.getId(), 1);
                    agentIdsToSync.put(agentData.getId(), (short) 0);
                } else if (anyAgent) {
                    agentIdsToInstances.put(Integer.parseInt(AppSettings.currentProjectName), 1);
                    agentIdsToSync.put(Integer.parseInt(AppSettings.currentProjectName), (short) 0);
                } else {
                    CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"),
                            AppSettings.localization.getTerm("error.content._Missing_selection", "element.agent"),
                            AppSettings.localization.getTerm("error.resolution._Select_item", "element.an_agent", "element.agents"),
                            0);
                    return;
                }
            }
        }

        // get sut
        int sutId = 0;
        {
            // The chosen node's user object is cast to SutNodeData to obtain the SUT id.
            FilterableTreeNode sutNode = sutPanel.getTreeFactory().getChosenNode();
            if (sutNode != null) {
                sutId = ((SutNodeData) sutNode.getUserObject()).getId();
            } else {
                CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"),
                        AppSettings.localization.getTerm("error.content._Missing_selection", "element.sut"),
                        AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_sut", "element.suts"),
                        0);
                return;
            }
        }

        // get monitoring agent and server ids
        int monitoringAgentId = -1;
        int configId = -1;
        Vector monitoredServerIds = new Vector();
        {
            // Monitoring values are read only with the plugin entry present. The monitoring agent
            // is taken only when at least one server is checked and an agent node is chosen, so it
            // can stay -1. The config id must be above 0, or submit stops.
            if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
                monitoredServerIds = ((AgentTreeFactory) monitoredServersPanel.getTreeFactory()).getCheckedIdsOfType((short) 24);
                if (monitoredServerIds.size() > 0) {
                    FilterableTreeNode agentNode = monitoringAgentPanel.getTreeFactory().getChosenNode();
                    if (agentNode != null) {
                        monitoringAgentId = ((AgentNodeData) agentNode.getUserObject()).getId();
                    }
                }
                configId = monitoredFeaturesPanel.getConfigId();
                if (configId <= 0) {
                    CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"),
                            AppSettings.localization.getTerm("error.content._Missing_selection", "element.monitoring_configuration"),
                            AppSettings.localization.getTerm("error.resolution._Select_or_create_item", "element.a_monitoring_configuration"),
                            0);
                    return;
                }
            }
        }

        // get selected results
        Vector typesOfResults = new Vector();
        {
            // Codes 1 to 4 follow the checkbox order; for example, checking success and indefinite
            // gives [1, 3].
            if (successCheckBox.isSelected()) {
                typesOfResults.add(1);
            }
            if (failureCheckBox.isSelected()) {
                typesOfResults.add(2);
            }
            if (indefiniteCheckBox.isSelected()) {
                typesOfResults.add(3);
            }
            if (notExecutableCheckBox.isSelected()) {
                typesOfResults.add(4);
            }
        }

        // This stays an empty map when no result type is checked, so no stored results are
        // requested.
        HashMap results = new HashMap();

        if (typesOfResults.size() > 0) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel cpy sess]  ", "restoring results...");
            // Results of the checked types are read for the source session id, and the returned
            // map is passed to the copy.
            results = ServiceLocator.getReader().getSessionResults("" + campaignSession.getId(), typesOfResults);

        }

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel cpy sess]  ", "testcase-results: " + results);

        // get bugs associated with results
        HashMap defects[] = new HashMap[AppSettings.bugTrackingConfigBackup.nbConnectors];
        {
            // One map per bug-tracking connector is fetched, only when some result type is
            // checked. Otherwise every array entry stays null, and with zero connectors the array
            // is empty.
            if (successCheckBox.isSelected() || failureCheckBox.isSelected() || indefiniteCheckBox.isSelected() || notExecutableCheckBox.isSelected()) {
                for (int i = 0; i < AppSettings.bugTrackingConfigBackup.nbConnectors; i++) {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel cpy sess]  ", "restoring defects...");
                    defects[i] = ServiceLocator.getReader().getSessionTestDefectsMap(i, "" + campaignSession.getId());
                }
            }
        }

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel cpy sess]  ", "test-defects: " + defects);

        // get mails
        Vector emailIds = ((UserTreeFact) ccEmailsPanel.getTreeFactory()).getCheckedIdsOfType((short) 12);

        //launch copy __________________________________________________________________________________________

        // freeze studio
        DatabaseSetup.setStudioVisibleWithCursor(true, core);

        // get overloaded attributes
        Vector attributeCategories = configurationPanel.getCategories();
        // Categories and configurations from the configuration tab go to
        // ErrorHandler2.buildConfigTable, which builds the overloaded-attributes table passed to
        // the copy.
        Vector attributes = configurationPanel.getConfigurations();
        Hashtable overloadedAttributes = ErrorHandler2.buildConfigTable(attributeCategories, attributes);

        // The copy goes ahead only when that table is non-empty and holds no -1 value; otherwise
        // the else branch shows the missing-configuration error. All earlier returns come before
        // setStudioVisibleWithCursor(true, core), so only the exits from here on reset it with
        // false.
        if (!overloadedAttributes.values().contains(-1) && overloadedAttributes.size() > 0) {

            // A non-empty template report is embedded in the outdated-configuration error text,
            // and the copy is abandoned.
            String report = ErrorHandler2.buildTemplateReport(attributeCategories, attributes);
            if (report != null && report.length() > 0) {
                CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Outdated_configuration"),
                        AppSettings.localization.getTerm("error.content.Outdated_configuration") + "<br/><lu>" + report + "</lu>",
                        AppSettings.localization.getTerm("error.resolution.Create_and_select_a_new_configuration"),
                        0);
                // This return bypasses the reset that follows the copy call, so the cursor state
                // is reset here first.
                DatabaseSetup.setStudioVisibleWithCursor(false, core);
                return;
            }

            // get assets
            Vector assetIds = assetsPanel.getTreeFactory().getCheckedIdsOfType((short) 37);

            // Maps the radio buttons to the session type string: any agent gives "0", all agents
            // "1", and first available "2" with the plugin entry or "1" without it. With no button
            // selected, the value stays empty.
            String sessionType = "";
            if (anyAgent) {
                sessionType = "0";

            } else if (allAgentsButton.isSelected()) {
                sessionType = "1";

            } else if (firstAvailableButton.isSelected()) {
                if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
                    sessionType = "2";
                } else {
                    sessionType = "1";
                }
            }

            // execute copy panel
            int newID = CopyHelper.createExecutionSession(this, //containerPanel
                    treeTableNode, //scrPanel
                    name, //newName,
                    session.getGrandParentId(), //String targetParentId,
                    "" + campaignId, //String newCampaignId,
                    "" + testOperatorId, //String newTestOperatorId,
                    agentIdsToInstances, //Hashtable agentIdsToInstances,
                    agentIdsToSync, //Hashtable agentIdsToSync,
                    results, //HashMap results,
                    defects, //HashMap defects[],
                    "" + sutId, //String sutId,
                    attributeCategories, //Vector attributeCategories,
                    overloadedAttributes, //Hashtable overloadedAttributes,
                    attributesPanel.collectFirstAttributes(),
                    attributesPanel.collectSecondAttributes(),
                    attributesPanel.collectThirdAttributes(),
                    paramsPanel.getInputParams(),
                    paramsPanel.getOutputParams(),
                    paramsPanel.getConfigParams(),
                    configurationPanel.getFailedOption(), //int onFailed,
                    configurationPanel.getUnknownOption(), //int onUnknown,
                    monitoringAgentId > 0 ? "" + monitoringAgentId : "NULL", //copyMonitoringAgentId,
                    monitoredServerIds, //copyMonitoredServerIds,
                    configId > 0 ? "" + configId : "NULL", //copyConfigId,
                    emailIds, //Vector newEmailIds,
                    assetIds, //Vector newAssetIds,
                    sessionType, //String sessionType,
                    true //boolean performDirectRefresh
            );

            // unfreeze studio
            DatabaseSetup.setStudioVisibleWithCursor(false, core);

            // A new id above 0 means the copy was created. The campaign tree is then refreshed,
            // and the new session is selected if the unique id built by NodeInfo2.uniqueIdFor is
            // found in the campaign node index. The panel is cleaned up and closed whatever the
            // id.
            if (newID > 0) {
                //refresh the Toolbar
                AppSettings.contentPanel.refresh();

                // select the new campaign session in the toolbar's tree
                String uniqueId = NodeInfo2.uniqueIdFor((short) 9, newID);
                FilterableTreeNode copyNode = (FilterableTreeNode) AppSettings.getCampaignNodeIndex().get(uniqueId);
                // No tree selection is made when the new node is not in the index.
                if (copyNode != null) {
                    // select the copy on the corresponding Toolbars's tree
                    ThreadSafeTreeUtils.selectTreeNode(AppSettings.contentPanel.getCampaignTree().getTreeFactory(), uniqueId, false);
                }
            }

            // clean up panel
            cleanup();

            // close panel
            PanelNavigator.disposeCopyCampaignSession();

        } else {
            // Also reached when the configuration tab yields no overloaded attributes; the cursor
            // state set above is reset and the form stays open.
            CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"),
                    AppSettings.localization.getTerm("error.content._Missing_selection", "element.configuration"),
                    AppSettings.localization.getTerm("error.resolution._Select_or_create_item", "element.a_configuration"),
                    0);

            DatabaseSetup.setStudioVisibleWithCursor(false, core);
        }

    }

    /**
     * Get the panel incorporating the control buttons.
     * @return the panel incorporating the control buttons.
     */
    public ControlBar getButtonBar() {
        // Gives callers the ControlBar built in the constructor.
        return buttonBar;
    }

    /**
     * Hides the agents tree when "any agent" is selected and shows it otherwise.
     * @param e the item event of a radio button.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {

        // Only SELECTED events act. Switching buttons within the group fires DESELECTED for the
        // old button and SELECTED for the new one, and only the new one decides visibility.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            // Any agent hides the agents tree, while all agents or first available shows it again.
            // A node chosen in the hidden tree stays chosen, and submit's fallback branch still
            // reads it.
            if (e.getSource() == anyAgentButton) {
                agentsPanel.getPanel().setVisible(false);
            } else {
                agentsPanel.getPanel().setVisible(true);
            }
        }
    }
}
