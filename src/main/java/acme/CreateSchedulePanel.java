/*
 * Builds a tabbed form for creating a schedule under the campaign node shown by the results panel,
 * then validates the input and writes the schedule and its linked rows through the ServiceLocator
 * inserter. The constructor assembles every tab up front: two XML-defined forms, several tree
 * panels, the configuration list built from the selected items, and attribute and parameter tables
 * built from presentation XML plus values XML. The three radio buttons feed itemStateChanged,
 * which shows or hides the agent tree, and submit later reads them to choose the run type. submit
 * checks inputs in a fixed order and returns on the first problem, leaving the panel open. Once
 * the schedule row exists, every later write is checked, and any failure calls cleanup and then
 * PanelNavigator.disposeCreateSchedule, which is the same closing pair that cancel and a
 * successful submit use.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The panel registers itself as the ItemListener of its own radio buttons. It also passes itself
 * as the owner to each sub-panel and to the button bar, so those components can reach back into
 * it.
 */
@SuppressWarnings("all")
public class CreateSchedulePanel extends ResultsTabsPanel implements ItemListener {

    /**
     * Column layout for the attributes table. It has seven columns, and only the last one, value,
     * is editable; the id, type, name, test id, path and anchor-typed test name columns are
     * read-only. Localized headers are spliced into the XML, and CStyleUtils.scaleFormSizes
     * adjusts the sizes by AppSettings.scaleX. Because the field is static final, the string is
     * built once, when the class is first initialized, so the localization terms must already be
     * loaded by then.
     */
    static final String attributesPresentation = CStyleUtils.scaleFormSizes(AppSettings.scaleX,
            "<Presentation><Type name=\"Attributes\" nodeName=\"object\" detailsEnabled=\"false\"><Column name=\"\"                                                                preferedSize=\"1\"                      minimumSize=\"1\"                      maximumSize=\"1\"                      readOnly=\"true\"   sourceAttribute=\"id\"        type=\"integer\"></Column><Column name=\"\"                                                                preferedSize=\"17\"     minimumSize=\"17\"     maximumSize=\"17\"     readOnly=\"true\"   sourceAttribute=\"typeAttr\"  type=\"attribute_type\"></Column><Column name=\""
                    + AppContext.localization.getTerm("element.Attribute")
                    + "\" preferedSize=\"150\"                    minimumSize=\"10\"                     maximumSize=\"1000\"                   readOnly=\"true\"   sourceAttribute=\"name\"      type=\"string\"></Column><Column name=\"\"                                                                preferedSize=\"1\"                      minimumSize=\"1\"                      maximumSize=\"1\"                      readOnly=\"true\"   sourceAttribute=\"testId\"    type=\"integer\"></Column><Column name=\""
                    + AppContext.localization.getTerm("label.Path")
                    + "\" preferedSize=\"170\"                    minimumSize=\"50\"                     maximumSize=\"2000\"                   readOnly=\"true\"   sourceAttribute=\"testPath\"  type=\"string\"></Column><Column name=\""
                    + AppContext.localization.getTerm("label.Name")
                    + "\" preferedSize=\"100\"                    minimumSize=\"50\"                     maximumSize=\"2000\"                   readOnly=\"true\"   sourceAttribute=\"testName\"  type=\"anchor\"   uniqueIdAttribute=\"testUniqueId\"  treeType= \""
                    + 7 + "\"></Column><Column name=\"" + AppContext.localization.getTerm("label.Value")
                    + "\" preferedSize=\"200\"                    minimumSize=\"10\"                     maximumSize=\"1000\"                   readOnly=\"false\"  sourceAttribute=\"value\"     type=\"attribute_typed_value\"></Column></Type></Presentation>");

    /**
     * Column layout for the parameters table, scaled by AppContext.scaleX. It has five columns.
     * Only the boolean "select" column, which has a fixed minimum width of 22, and the typed value
     * column are editable. Like the attributes layout, it is built once when the class is
     * initialized.
     */
    static final String paramsPresentation= CStyleUtils.scaleFormSizes(AppContext.scaleX,
            "<Presentation><Type name=\"Params\" nodeName=\"object\" detailsEnabled=\"false\"><Column name=\"\"                                                                preferedSize=\"1\"                      minimumSize=\"1\"                      maximumSize=\"1\"                      readOnly=\"true\"   sourceAttribute=\"id\"        type=\"integer\"></Column><Column name=\"\"                                                                preferedSize=\"17\"     minimumSize=\"17\"     maximumSize=\"17\"     readOnly=\"true\"   sourceAttribute=\"typeAttr\"  type=\"param_type\"></Column><Column name=\""
                    + AppContext.localization.getTerm("label.Param")
                    + "\" preferedSize=\"150\"                    minimumSize=\"10\"                     maximumSize=\"1000\"                   readOnly=\"true\"   sourceAttribute=\"name\"      type=\"string\"></Column><Column name=\""
                    + AppContext.localization.getTerm("label.Enabled")
                    + "\" preferedSize=\"70\"                     minimumSize=\"" + 22
                    + "\" maximumSize=\"70\"                     readOnly=\"false\"  sourceAttribute=\"select\"    type=\"boolean\"></Column><Column name=\""
                    + AppContext.localization.getTerm("label.Value")
                    + "\" preferedSize=\"200\"                    minimumSize=\"10\"                     maximumSize=\"1000\"                   readOnly=\"false\"  sourceAttribute=\"value\"     type=\"param_typed_value\"></Column></Type></Presentation>");

    private final                       FormPanel detailsForm;
    private final                       FormPanel schedulingForm;
            /**
             * The fields without an access modifier are package-visible, unlike the private final
             * ones. Each of these tree panels is created in the constructor from its own tree root
             * and its own pair of id and unique-id indexes.
             */
            SchedulePanel operatorPanel;
            CreateSessionPanel agentsPanel;
            NodeTreePanel monitoringAgentPanel;
            TreeViewAdapter2 monitoredServersPanel;
            ColumnTreePanel sutPanel;
    private final                       ConfigurationPanel  configurationPanel;
    private final                       AttributePanel      attributesPanel;
    private final                       TestDetailPanel2     paramsPanel;
            TreeViewWrapper      ccEmailsPanel;
    private final                       IconRadioButton anyAgentButton;
    private final                       IconRadioButton allAgentsButton;
    private final                       IconRadioButton firstAgentButton;
    /**
     * Starts as true, but submit overwrites it from anyAgentButton before reading it. submit then
     * uses it to choose the agent branch and the run type, and passes it on to setScheduleAgents.
     */
    private                             boolean anyAgentSelected = true;
    private final                       ControlBar buttonPanel;
    /**
     * The campaign node the new schedule belongs to. It supplies the id used for the name
     * uniqueness check and for the schedule row, and its unique id is used to find the parent tree
     * node after the insert.
     */
    private final                       CampaignNode scheduleNode;
    /**
     * The items taken from the results panel. Each element is cast to FilterableTreeNode holding a
     * NodeInfo2, and each one becomes one AgentEntry in the configuration tab.
     */
    private final                       Vector selectedNodes;


    /**
     * Builds every tab eagerly, including the monitoring tabs that only appear when the plugin is
     * present, so cleanup and submit can rely on all fields being non-null.
     */
    public CreateSchedulePanel(CampaignResultsPanel a_uiPanelCampaignResult) {
        // The superclass keeps the tree-table node as treeTableNode. The next lines read it, and
        // its user object must be a CampaignNode or the cast fails.
        super(a_uiPanelCampaignResult.getTreeTableNode());
        selectedNodes = a_uiPanelCampaignResult.getItems();
        scheduleNode = (CampaignNode) treeTableNode.getUserObject();
        // This id is used later to fetch the attribute values XML for this campaign node.
        int l_nodeId = scheduleNode.getId();

        // The definition evaluates to 3 (0 + 1 + 2). It is handed to ControlBar together with this
        // panel, so the bar's actions call back into cancel and submit.
        final long l_buttonBarDefinition = 0L + 1L + 2L;
        buttonPanel= new ControlBar(l_buttonBarDefinition, this);

        //////
        // details panel
        StringBuffer l_xmlFormItems = new StringBuffer();
        // The details form has two items. Id 0 is the mandatory name, limited to 128 characters,
        // and id 1 is an HTML description. submit reads them back through getItemValue(0) and
        // getItemValue(1), so the ids must stay in step with those calls.
        l_xmlFormItems.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        l_xmlFormItems.append("<form>");
        l_xmlFormItems.append("<formItem type=\"string\" id=\"0\" name=\"" + AppContext.localization.getTerm("label.Name") + "\" value=\"\"     readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>");
        l_xmlFormItems.append("<formItem type=\"html\"   id=\"1\" name=\"" + AppContext.localization.getTerm("label.Description") + "\" value=\"\"     readOnly=\"false\" mode=\"edit\"/>");
        l_xmlFormItems.append("</form>");
        Document l_xml_doc = CXmlDocumentFactory.createXMLDoc(l_xmlFormItems.toString());
        // The string holds only the declaration and one root element, so the document's first
        // child is the <form> element that FormPanel expects.
        Node l_xmlNode = l_xml_doc.getFirstChild();

        detailsForm = new FormPanel(this,
                null,
                l_xmlNode);

        //////
        // scheduling panel
        l_xmlFormItems = new StringBuffer();
        l_xmlFormItems.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        l_xmlFormItems.append("<form>");
        // Id 0 is the enabled flag, which starts as "true". Id 1 is the week-day selection, which
        // submit requires to be non-empty. Id 2 is the time, which is combined with the week days
        // to compute the next run.
        l_xmlFormItems.append("<formItem type=\"boolean\"         id=\"0\" name=\"" + AppContext.localization.getTerm("label.Enabled") + "\" value=\"true\" readOnly=\"false\"/>");
        l_xmlFormItems.append("<formItem type=\"week_day_select\" id=\"1\" name=\"" + AppContext.localization.getTerm("label.Every") + "\" value=\"\"     readOnly=\"false\"/>");
        l_xmlFormItems.append("<formItem type=\"time\"            id=\"2\" name=\"" + AppContext.localization.getTerm("label.At") + "\" value=\"\"     readOnly=\"false\"/>");
        l_xmlFormItems.append("</form>");
        l_xml_doc = CXmlDocumentFactory.createXMLDoc(l_xmlFormItems.toString());
        l_xmlNode = l_xml_doc.getFirstChild();

        schedulingForm = new FormPanel(this,
                null,
                l_xmlNode);

        //////
        // operator panel
        short l_treeName = 1;
        // Each tree tab gets a fresh root and two new Hashtables, which indexTree fills by id and
        // by unique id. Because every panel has its own indexes, lookups such as findNodeByKey
        // only search the tree of that tab.
        FilterableTreeNode l_root = ObjectTreeManager.copyTree(l_treeName, AppSettings.getUserTreeModel());
        Hashtable operatorIndexedById = new Hashtable();
        Hashtable operatorIndexedByUniqueId = new Hashtable();
        ObjectTreeManager.indexTree(l_root, operatorIndexedById, operatorIndexedByUniqueId);
        operatorPanel = new SchedulePanel(this,
                l_root,
                operatorIndexedById,
                operatorIndexedByUniqueId);


        //////
        // agents panel
        ButtonGroup l_buttonGroup = new ButtonGroup();

        // All three buttons go into one ButtonGroup, so selecting one deselects the others. Only
        // the SELECTED event is acted on in itemStateChanged.
        anyAgentButton = new IconRadioButton(AppContext.localization.getTerm("label.Any_agent"));
        anyAgentButton.setEnabled(true);
        anyAgentButton.setContentAreaFilled(false);
        l_buttonGroup.add(anyAgentButton);

        allAgentsButton = new IconRadioButton(AppContext.localization.getTerm("label.All_agents_in_the_pool"));
        allAgentsButton.setEnabled(true);
        allAgentsButton.setContentAreaFilled(false);
        l_buttonGroup.add(allAgentsButton);

        firstAgentButton = new IconRadioButton(AppContext.localization.getTerm("label.First_available_agent_in_the_pool"));
        firstAgentButton.setEnabled(true);
        firstAgentButton.setContentAreaFilled(false);
        l_buttonGroup.add(firstAgentButton);

        // One row per radio button, stacked vertically under the titled "execute on" border.
        JPanel l_radioButtonPanel = new JPanel(new GridLayout(3, 1));
        l_radioButtonPanel.setBorder(BorderFactory.createTitledBorder(
                " " + AppSettings.localization.getTerm("label.Execute_on") + " "));
        l_radioButtonPanel.add(anyAgentButton);
        l_radioButtonPanel.add(allAgentsButton);
        l_radioButtonPanel.add(firstAgentButton);

        l_treeName = 3;
        l_root = ObjectTreeManager.copyTree(l_treeName, AppSettings.getAgentTreeModel());
        Hashtable treeIndexedById = new Hashtable();
        Hashtable treeIndexedByUniqueId = new Hashtable();
        ObjectTreeManager.indexTree(l_root, treeIndexedById, treeIndexedByUniqueId);
        agentsPanel = new CreateSessionPanel(this,
                l_root,
                treeIndexedById,
                treeIndexedByUniqueId);
        final JPanel l_agentPanel = new JPanel(new BorderLayout());
        // The "execute on" radio buttons are only shown when the ZENRANO_ALM plugin is present.
        // Without it, an info label takes their place and the run mode is fixed through the
        // default selection below.
        if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
        	l_agentPanel.add(l_radioButtonPanel, BorderLayout.NORTH);
        } else {
        	// The info label takes the place of the radio panel in the same NORTH slot. Its text
        	// is the agents-pool term, filled with AppContext.buildCodeTwo.
        	l_agentPanel.add(new InfoLabel2((AppContext.pluginVersions.get("ZENRANO_ALM") == null),
        			AppContext.localization.getTerm("ads.info.agents_pool", AppContext.buildCodeTwo)).asLabel(), BorderLayout.NORTH);
        }
        l_agentPanel.add(agentsPanel.getPanel(), BorderLayout.CENTER);
        // The listeners are attached before the default selection below, so that selection fires
        // itemStateChanged right away. With the plugin, "any agent" is selected and the agent tree
        // is hidden; without it, "all agents" is selected and the tree stays visible.
        anyAgentButton.addItemListener(this);
        allAgentsButton.addItemListener(this);
        firstAgentButton.addItemListener(this);
        if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
        	anyAgentButton.setSelected(true);
        } else {
        	allAgentsButton.setSelected(true);
        }      

        //////
        // monitoring agent panel
        l_treeName = 3;
        // The monitoring agent tree and the monitored servers tree are each built from the agent
        // tree model with their own indexes. They are created even without the plugin, because
        // cleanup and submit touch them unconditionally.
        l_root = ObjectTreeManager.copyTree(l_treeName, AppSettings.getAgentTreeModel());
        Hashtable monitoringAgentIndexedById = new Hashtable();
        Hashtable monitoringAgentIndexedByUniqueId = new Hashtable();
        ObjectTreeManager.indexTree(l_root, monitoringAgentIndexedById, monitoringAgentIndexedByUniqueId);
        monitoringAgentPanel = new NodeTreePanel(this,
                l_root,
                monitoringAgentIndexedById,
                monitoringAgentIndexedByUniqueId);

        //////
        // monitored servers panel
        l_treeName = 3;
        l_root = ObjectTreeManager.copyTree(l_treeName, AppSettings.getAgentTreeModel());
        Hashtable monitoredServersIndexedById = new Hashtable();
        Hashtable monitoredServersIndexedByUniqueId = new Hashtable();
        ObjectTreeManager.indexTree(l_root, monitoredServersIndexedById, monitoredServersIndexedByUniqueId);
        monitoredServersPanel = new TreeViewAdapter2(this,
                l_root,
                monitoredServersIndexedById,
                monitoredServersIndexedByUniqueId);

        //////
        // system under test panel
        l_treeName = 2;
        // The SUT tree is indexed the same way. sutIndexedById is also used below as the node
        // count that decides whether to expand the whole tree.
        l_root = ObjectTreeManager.copyTree(l_treeName, AppSettings.getSutTreeModel());
        Hashtable sutIndexedById = new Hashtable();
        Hashtable sutIndexedByUniqueId = new Hashtable();
        ObjectTreeManager.indexTree(l_root, sutIndexedById, sutIndexedByUniqueId);
        sutPanel = new ColumnTreePanel(this,
                l_root,
                sutIndexedById,
                sutIndexedByUniqueId);

        // preselect the default system under test
        if ((AppContext.applicationConfigBackup.defaultSutId > 0)
                && AppContext.applicationConfigBackup.defaultSutAutomaticallySelectedInGUI) {
            CTraceUtils.trace((short) 3,
                    AppContext.traceLevel,
                    true,
                    "[panel crt sch ]  ",
                    "pre-selecting SUT " + AppContext.applicationConfigBackup.defaultSutId + "...");
            // The unique id is built from type 11 and the default SUT id, and then looked up in
            // this tab's own index.
            String l_uid = NodeInfo2.uniqueIdFor((short) 11,
                    AppContext.applicationConfigBackup.defaultSutId);
            FilterableTreeNode l_sutNode = sutPanel.getTreeFactory().findNodeByKey(l_uid);
            // If the default SUT is absent from the tree, findNodeByKey gives no node and
            // getUserObject throws. The catch block turns that into a level-2 trace, and the tab
            // stays unselected. The node is marked as chosen before it becomes the factory's
            // chosen node and before the tree is expanded to show it.
            try {
                ((SutNodeData) l_sutNode.getUserObject()).setChoiceState(true);
                sutPanel.getTreeFactory().setChosenNode(l_sutNode);
                sutPanel.getTreeFactory().expandToNode(l_sutNode);
            }
            catch (Exception l_e) {
                // default setting can be ignored !
                CTraceUtils.trace((short) 2,
                        AppContext.traceLevel,
                        true,
                        "[panel crt sch ]  ",
                        "object not visible with current access rights");
            }
        }
        else {
            // Without a default SUT, the tree is fully expanded only when it is small. For
            // example, with a configured limit of 50, a tree with 30 indexed nodes is expanded and
            // one with 80 stays collapsed.
            if (sutIndexedById.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
                sutPanel.getTreeFactory().expandAll();
            }
        }

        //////
        // configuration panel
        Vector l_agentConfigs = new Vector();
        // Each selected item becomes one AgentEntry made from the item's id, its name, and a label
        // that the reader looks up by the id as a string. An empty selection gives the
        // configuration panel an empty list.
        for (int l_i = 0; l_i < selectedNodes.size(); l_i++) {
            NodeInfo2 l_treeNode = (NodeInfo2) ((FilterableTreeNode) selectedNodes.get(l_i)).getUserObject();
            int l_typeId = l_treeNode.getId();
            String l_typeName = l_treeNode.getName();
			String l_typeLabel = ServiceLocator.getReader().getLabelById(l_typeId+"");
            l_agentConfigs.add(new AgentEntry(l_typeId,
                    l_typeName,
                    l_typeLabel));
        }

        configurationPanel = new ConfigurationPanel(this,
                l_agentConfigs,
                true);

        // The attributes tab pairs the static column layout with values fetched for this campaign
        // node. Both documents are unwrapped to their root element before being passed to
        // AttributePanel.
        Document l_attributesDocument = CXmlDocumentFactory.createXMLDoc(attributesPresentation);
        Node l_attributesPresentationNode = l_attributesDocument.getFirstChild();
        Document l_attributesValuesDocument = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getAttributesXml(l_nodeId + ""));
        Node l_attributesValuesNode = l_attributesValuesDocument.getFirstChild();
        attributesPanel = new AttributePanel(this,
                l_attributesPresentationNode,
                l_attributesValuesNode,
                false);

        Document l_paramsDocument = CXmlDocumentFactory.createXMLDoc(paramsPresentation);
        Node l_paramsPresentationNode = l_paramsDocument.getFirstChild();
        // Unlike the attribute values, the parameter values are fetched without a node id.
        Document l_paramsValuesDocument = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getParamsXml());
        Node l_paramsValuesNode = l_paramsValuesDocument.getFirstChild();
        paramsPanel = new TestDetailPanel2(this,
                l_paramsPresentationNode,
                l_paramsValuesNode,
                false);

        // CC emails panel
        l_treeName = 1;
        // The CC emails tab uses its own copy of the user tree. submit collects the checked
        // entries of type 12 from it.
        l_root = ObjectTreeManager.copyTree(l_treeName, AppSettings.getUserTreeModel());
        Hashtable CCEmailsIndexedById = new Hashtable();
        Hashtable CCEmailsIndexedByUniqueId = new Hashtable();
        ObjectTreeManager.indexTree(l_root, CCEmailsIndexedById, CCEmailsIndexedByUniqueId);
        ccEmailsPanel = new TreeViewWrapper(this,
                l_root,
                CCEmailsIndexedById,
                CCEmailsIndexedByUniqueId);

        //////
        // panel
        JTabbedPane l_mainTabbedPane = new JTabbedPane();
        l_mainTabbedPane.setFont(AppContext.normalPlainFont);
        l_mainTabbedPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        l_mainTabbedPane.setBorder(AppContext.panelBorder);
        l_mainTabbedPane.addTab(AppContext.localization.getTerm("label.Details"),
                ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
                detailsForm.getRootPanel(),
                AppContext.localization.getTerm("tooltip.item._set", "label.some_details"));
        l_mainTabbedPane.addTab(AppContext.localization.getTerm("label.Scheduling"),
                ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
                schedulingForm.getRootPanel(),
                AppContext.localization.getTerm("tooltip.item._set", "label.the_scheduling"));
        l_mainTabbedPane.addTab(AppContext.localization.getTerm("label.Operator"),
                null,
                operatorPanel.getPanel(),
                AppContext.localization.getTerm("tooltip.item._set", "label.the_test_operator"));
        l_mainTabbedPane.addTab(AppContext.localization.getTerm("element.Agents"),
                null,
                l_agentPanel,
                AppContext.localization.getTerm("tooltip.item._set", "element.the_agents"));
        // The monitoring tabs are added only when the plugin entry exists. submit applies the same
        // check before it reads the monitored servers tree.
        if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
        	l_mainTabbedPane.addTab(AppContext.localization.getTerm("label.Monitoring_agent"),
        			null,
        			monitoringAgentPanel.getPanel(),
        			AppContext.localization.getTerm("tooltip.item._set", "label.the_monitoring_agent"));
        	l_mainTabbedPane.addTab(AppContext.localization.getTerm("label.Monitored_servers"),
        			null,
        			monitoredServersPanel.getPanel(),
        			AppContext.localization.getTerm("tooltip.item._set", "label.the_monitored_servers"));
        }
        l_mainTabbedPane.addTab(AppContext.localization.getTerm("element.Sut"),
                ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
                sutPanel.getPanel(),
                AppContext.localization.getTerm("tooltip.item._set", "element.the_sut"));
        l_mainTabbedPane.addTab(AppContext.localization.getTerm("label.Configuration"),
                ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
                configurationPanel.getPanel(),
                AppContext.localization.getTerm("tooltip.item._configure",
                        "element.the_campaign_session"));
        l_mainTabbedPane.addTab(AppContext.localization.getTerm("label.Attributes"),
                null,
                attributesPanel.getPanel(),
                AppContext.localization.getTerm("tooltip.item._set",
                        "element.the_dynamic_attributes"));
        l_mainTabbedPane.addTab(AppContext.localization.getTerm("label.Params"),
                null,
                paramsPanel.getPanel(),
                AppContext.localization.getTerm("tooltip.item._set",
                        "label.the_params"));
        l_mainTabbedPane.addTab(AppContext.localization.getTerm("label.CCEmails"),
                null,
                ccEmailsPanel.getPanel(),
                AppContext.localization.getTerm("tooltip.item._set",
                        "label.the_ccemails"));

        // core is the component the superclass exposes: the tabs sit in the center and the button
        // bar at the bottom. submit also uses it as the parent of its error dialogs.
        core = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        core.add(l_mainTabbedPane, BorderLayout.CENTER);
        core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
    }

    /**
     * Empties every tab and the button bar. It runs before each PanelNavigator.disposeCreateSchedule() call
     * in this class, whether the panel is left by cancel, success or error.
     */
    @Override
    public void cleanup() {
        // cleanup local components
        CTraceUtils.trace((short) 3,
                AppContext.traceLevel,
                true,
                "[panel crt sch ]  ",
                "disposing all internal components of CPanel_CreateSchedule...");
        // Only the contents of each root panel are removed; the field references themselves are
        // kept. The monitoring panels are emptied too, even when their tabs were never added,
        // which works because the constructor always creates them.
        detailsForm.getRootPanel().removeAll();
        schedulingForm.getRootPanel().removeAll();
        operatorPanel.getTreeFactory().getPanel().removeAll();
        agentsPanel.getTreeFactory().getPanel().removeAll();
        monitoringAgentPanel.getTreeFactory().getPanel().removeAll();
        monitoredServersPanel.getTreeFactory().getPanel().removeAll();
        sutPanel.getTreeFactory().getPanel().removeAll();
        configurationPanel.getPanel().removeAll();
        attributesPanel.getPanel().removeAll();
        paramsPanel.getPanel().removeAll();
        ccEmailsPanel.getTreeFactory().getPanel().removeAll();
        buttonPanel.getButtonPanel().removeAll();
    }

    @Override
    public void cancel() {
        CTraceUtils.trace((short) 3,
                AppContext.traceLevel,
                true,
                "[panel crt sch ]  ",
                "cancel pressed");
        // cleanup local components
        cleanup();
        PanelNavigator.disposeCreateSchedule();
    }

    @Override
    public void submit() {
        CTraceUtils.trace((short) 3,
                AppContext.traceLevel,
                true,
                "[panel crt sch ]  ",
                "submit pressed");

        CTraceUtils.trace((short) 3,
                AppContext.traceLevel,
                true,
                "[disp def det  ]  ",
                "checking if all non-read-only and mandatory fields were filled...");
        // Only the name item is declared mandatory in the details form, so this vector normally
        // holds at most that one field name.
        final Vector missingFields = detailsForm.getMissingMandatoryFields();
        if (missingFields.size() > 0) {
            final String imitDetails;
            // The Vector's toString gives a value such as "[Name]", and
            // removeLeadingAndEndingBrackets turns it into "Name". With two missing fields, the
            // count "2" and "A, B" fill the plural message instead.
            if (missingFields.size() == 1) {
                imitDetails = AppContext.localization.getTerm("error.content._Mandatory_field_has_not_been_filled",
                        "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingFields)) + "</b>";
            }
            else {
                imitDetails = AppContext.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled",
                        "" + missingFields.size(),
                        "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingFields)) + "</b>";
            }
            CUtils.showErrorMessage(core,
                    AppContext.localization.getTerm("error.title.Operation_impossible"),
                    imitDetails,
                    AppContext.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"),
                    0);
            return;
        }

        final String scheduleName = detailsForm.getItemValue(0);
        // An empty name is rejected separately from the mandatory check, using its own
        // invalid-name message.
        if (scheduleName.length() == 0) {
            CUtils.showErrorMessage(core,
                    AppContext.localization.getTerm("error.title.Invalid_name"),
                    AppContext.localization.getTerm("error.content.Empty_name"),
                    AppContext.localization.getTerm("error.resolution.Set_valid_name"),
                    0);
            return;
        }
        else /* if !scheduleName.isEmpty() */ {
            // countMatching looks in table_sch for the schedule_name, passing the schedule_id
            // column and the campaign node id as further arguments. Any count above zero rejects
            // the name before anything is written.
            if(ServiceLocator.getReader().countMatching("table_sch", "schedule_name", scheduleName, "schedule_id", scheduleNode.getId()+"") > 0){

                CUtils.showErrorMessage(core,
                        AppContext.localization.getTerm("error.title.Invalid_name"),
                        AppContext.localization.getTerm("error.content.Item_already_exists"),
                        AppContext.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
                        0);
                return;
            }

        }

        final String weekDays = schedulingForm.getItemValue(1);
        // The week-day string must be non-empty because computeNextOccurence uses it later,
        // together with the time, to compute the next run.
        if (weekDays.length() == 0) {
            CUtils.showErrorMessage(core,
                    AppContext.localization.getTerm("error.title.Missing_selection"),
                    AppContext.localization.getTerm("error.content._Missing_selection",
                            "label.week_day"),
                    AppContext.localization.getTerm("error.resolution._Select_item",
                            "label.a_week_day",
                            "label.week_days"),
                    0);
            return;
        }

        int l_selectedUserId = 0;
        // The operator is whichever user node the operator tree marks as chosen. Its user object
        // is cast to UserNodeData, and only its id is kept for the insert.
        FilterableTreeNode l_selectedNode = operatorPanel.getTreeFactory().getChosenNode();
        if (l_selectedNode != null) {
            l_selectedUserId = ((UserNodeData) l_selectedNode.getUserObject()).getId();
        }
        else {
            CUtils.showErrorMessage(core,
                    AppContext.localization.getTerm("error.title.Missing_selection"),
                    AppContext.localization.getTerm("error.content._Missing_selection", "element.user"),
                    AppContext.localization.getTerm("error.resolution._Select_item", "element.a_user",
                            "element.users"),
                    0);
            return;
        }

        // Both maps are keyed by agent id: one holds the number of instances and the other the
        // synchronization mode. setScheduleAgents receives them together, and the first key of
        // nodesNbInstances later becomes the default agent.
        Hashtable nodesNbInstances = new Hashtable();
        Hashtable nodesSynchMode = new Hashtable();
        // The button is read again here, so the flag matches what the user sees at submit time
        // rather than the value from construction.
        anyAgentSelected = anyAgentButton.isSelected();
        // With the plugin and a pool mode selected, the maps come straight from the agent tree
        // factory. Both must be non-empty, and either one being empty gives the same missing-agent
        // dialog.
        if ((AppContext.pluginVersions.get("ZENRANO_ALM") != null) && (!anyAgentSelected)) {
	        nodesNbInstances = ((AgentTreeFactory)agentsPanel.getTreeFactory()).getNbInstances();
	        if (nodesNbInstances.size() == 0) {
	            CUtils.showErrorMessage(core,
	                    AppContext.localization.getTerm("error.title.Missing_selection"),
	                    AppContext.localization.getTerm("error.content._Missing_selection",
	                            "element.agent"),
	                    AppContext.localization.getTerm("error.resolution._Select_item",
	                            "element.an_agent",
	                            "element.agents"),
	                    0);
	            return;
	        }
	        nodesSynchMode = ((AgentTreeFactory)agentsPanel.getTreeFactory()).getSynchronization();
	        if (nodesSynchMode.size() == 0) {
	            CUtils.showErrorMessage(core,
	                    AppContext.localization.getTerm("error.title.Missing_selection"),
	                    AppContext.localization.getTerm("error.content._Missing_selection",
	                            "element.agent"),
	                    AppContext.localization.getTerm("error.resolution._Select_item",
	                            "element.an_agent",
	                            "element.agents"),
	                    0);
	            return;
	        }
        } else if ((AppContext.pluginVersions.get("ZENRANO_ALM") != null) && (!anyAgentSelected)) {
        	Vector selectedAgents = ((AgentTreeFactory)agentsPanel.getTreeFactory()).getCheckedIdsOfType((short) 24);
        	if (selectedAgents.size() == 0) {
            CUtils.showErrorMessage(core,
                    AppContext.localization.getTerm("error.title.Missing_selection"),
                    AppContext.localization.getTerm("error.content._Missing_selection",
                            "element.agent"),
                    AppContext.localization.getTerm("error.resolution._Select_item",
                            "element.an_agent",
                            "element.agents"),
                    0);
            return;
        	}
 
        	for (int it2=0;it2<selectedAgents.size();it2++) {
	            nodesNbInstances.put(selectedAgents.get(it2),1);
	            nodesSynchMode.put(selectedAgents.get(it2), (short)0);
        	}
           } else {
            // This branch runs when the plugin is absent or "any agent" is selected. A chosen
            // agent node gives {id: 1} and {id: 0}. With no chosen node but "any agent" selected,
            // the key comes from AppContext.currentProjectName, which Integer.parseInt converts
            // and which throws NumberFormatException if the name is not numeric. Otherwise a
            // missing-agent dialog is shown.
            if ((l_selectedNode = agentsPanel.getTreeFactory().getChosenNode()) != null) {
	            nodesNbInstances.put(((AgentNodeData) l_selectedNode.getUserObject()).getId(), 1);
	            nodesSynchMode.put(((AgentNodeData) l_selectedNode.getUserObject()).getId(), (short)0);
            } else if (anyAgentSelected) {
	            nodesNbInstances.put(Integer.parseInt(AppContext.currentProjectName), 1);
	            nodesSynchMode.put(Integer.parseInt(AppContext.currentProjectName), (short)0);
            } else {
	            CUtils.showErrorMessage(core,
	                    AppContext.localization.getTerm("error.title.Missing_selection"),
	                    AppContext.localization.getTerm("error.content._Missing_selection",
	                            "element.agent"),
	                    AppContext.localization.getTerm("error.resolution._Select_item",
	                            "element.an_agent",
	                            "element.agents"),
	                    0);
	            return;
            }
        }

        int l_selectedSutId = 0;
        // A SUT must be chosen. Its id is stored as the default SUT before the configuration
        // checks run, so the stored default stays updated even if submit later returns early.
        l_selectedNode = sutPanel.getTreeFactory().getChosenNode();
        if (l_selectedNode != null) {
            l_selectedSutId = ((SutNodeData) l_selectedNode.getUserObject()).getId();
            AppContext.applicationConfigBackup.setDefaultSutId(l_selectedSutId);
        }
        else {
            CUtils.showErrorMessage(core,
                    AppContext.localization.getTerm("error.title.Missing_selection"),
                    AppContext.localization.getTerm("error.content._Missing_selection", "element.sut"),
                    AppContext.localization.getTerm("error.resolution._Select_item", "element.a_sut",
                            "element.suts"),
                    0);
            return;
        }

        // -1 means no monitoring agent, and it becomes the literal "NULL" in insertSchedule.
        // selectedServers stays an empty Vector when the plugin is absent, and it is still passed
        // to assignMonitorsToSchedule.
        int l_monitoringAgent = -1;
        int l_monitoredServers = -1;
        Vector selectedServers = new Vector();
        if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
	    selectedServers = ((AgentTreeFactory)monitoredServersPanel.getTreeFactory()).getCheckedIdsOfType((short) 24);
	
            // The monitoring agent's id is read only when at least one monitored server is
            // checked; otherwise it stays -1.
            if (selectedServers.size() > 0) {
	            if ((l_selectedNode = monitoringAgentPanel.getTreeFactory().getChosenNode()) != null) {
	                l_monitoringAgent = ((AgentNodeData) l_selectedNode.getUserObject()).getId();
	            }
            }
        }

        String scheduleDescription = detailsForm.getItemValue(1);
        String scheduleEnabled = schedulingForm.getItemValue(0);
        String scheduleTime = schedulingForm.getItemValue(2);
        // The next run is computed from the selected week days and the time, then formatted as a
        // string. That string is stored both in the schedule row and in the new tree node.
        String scheduleNextRun = CCalendarUtils.calendarToString(CCalendarUtils.computeNextOccurence(weekDays,
                scheduleTime));
		String runType = "";
		
		// The run type is chosen from the buttons: "any agent" gives "0", "all agents" gives "1",
		// and "first available" gives "2" with the plugin or "1" without it. If none is selected,
		// the run type stays the empty string.
		if (anyAgentSelected) {
		    runType = "0";
		} else if (allAgentsButton.isSelected()) {
		    runType = "1";
		} else if (firstAgentButton.isSelected()) {
		    if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
		        runType = "2";
		    } else {
		        runType = "1";
		    }
		}

        Vector l_usedCategories = configurationPanel.getCategories();
        Vector l_configurations = configurationPanel.getConfigurations();
        // buildConfigTable combines the used categories with the chosen configurations. The
        // resulting table decides below whether the schedule can be saved at all.
        Hashtable l_configurationsTable = ErrorHandler2.buildConfigTable(l_usedCategories,
                l_configurations);

        // Collection.contains uses equals, so this matches a value of Integer -1. An empty table,
        // or any entry of -1, skips every write and leads to the missing-configuration dialog at
        // the end.
        if (!l_configurationsTable.values().contains(-1) && l_configurationsTable.size() > 0) {

            // A non-empty report of outdated templates is listed in the dialog, and submit returns
            // before the schedule row is written.
            String l_outdatedTemplateReport = ErrorHandler2.buildTemplateReport(l_usedCategories,
                    l_configurations);
            if ((l_outdatedTemplateReport != null) && (l_outdatedTemplateReport.length() > 0)) {
                CUtils.showErrorMessage(core,
                        AppContext.localization.getTerm("error.title.Outdated_configuration"),
                        AppContext.localization.getTerm("error.content.Outdated_configuration")
                                + "<br/><lu>" + l_outdatedTemplateReport + "</lu>",
                        AppContext.localization.getTerm("error.resolution.Create_and_select_a_new_configuration"),
                        0);
                return;
            }
            
            // save schedule in DB
            int l_insertedSchedule = ServiceLocator.getInserter().insertSchedule(
                    scheduleName,
                    scheduleDescription,
                    scheduleNextRun,
                    scheduleNode.getId()+"",
                    l_selectedUserId+"",
                    scheduleEnabled,
                    weekDays,
                    scheduleTime,
                    l_selectedSutId+"",
                    configurationPanel.getFailedOption()+"",
                    configurationPanel.getUnknownOption()+"",
                    l_monitoringAgent > 0 ? l_monitoringAgent+"" : "NULL",
                    l_monitoredServers > 0 ? l_monitoredServers+"" : "NULL",
                    runType);
            
            // No step below removes rows written by an earlier step when a later one fails. Each
            // failure prompts for a restart and then closes the panel.
            if (l_insertedSchedule > 0) {

                int l_inserted_agent = ServiceLocator.getInserter().setScheduleAgents(
                        l_insertedSchedule+"",
                        nodesNbInstances,
                        nodesSynchMode,
                        anyAgentSelected);
                
                // A result of -1 from setScheduleAgents is treated as an SQL failure.
                if (l_inserted_agent == -1) {
                    ErrorHandler2.promptRestartOnSqlError();
                    cleanup();
                    PanelNavigator.disposeCreateSchedule();
                    return;
                }
                // Hashtable key order is not defined, so when several agents are mapped, the
                // stored default is whichever key the enumeration yields first. The cast relies on
                // the keys being Integers.
                AppContext.applicationConfigBackup.setDefaultAgentId((Integer)nodesNbInstances.keys().nextElement());

                l_inserted_agent = ServiceLocator.getInserter().assignMonitorsToSchedule(
                        l_insertedSchedule+"",
                        selectedServers);
                
                if (l_inserted_agent == -1) {
                    ErrorHandler2.promptRestartOnSqlError();
                    cleanup();
                    PanelNavigator.disposeCreateSchedule();
                    return;
                }

                // The count returned by insertScheduleConfigurations must equal the table size
                // exactly. For example, if 3 of 4 configurations are inserted, the panel logs the
                // mismatch and closes.
                int l_configSize = ServiceLocator.getInserter().insertScheduleConfigurations(
                        l_configurationsTable,
                        l_insertedSchedule+"");
                if (l_configSize != l_configurationsTable.size()) {
                    CTraceUtils.trace((short) 1,
                            AppContext.traceLevel,
                            true,
                            "[panel crt sch ]  ",
                            "number of inserted configurations: " + l_configSize + " - should be "
                                    + l_configurationsTable.size() + " !!!");
                    ErrorHandler2.promptRestartOnSqlError();
                    cleanup();
                    PanelNavigator.disposeCreateSchedule();
                    return;
                }

                // The three attribute groups are inserted by typed methods. Each inserted count is
                // compared with CUtils.countNumberOfEntries of its group, and a group with no
                // entries skips its insert.
                Hashtable scheduleAttributes = attributesPanel.collectFirstAttributes();
                if (scheduleAttributes.size() > 0) {
                    int insertedAttributes = ServiceLocator.getInserter().insertScheduleBooleanAttributes(
                            scheduleAttributes,
                            l_insertedSchedule+"");
                    if (insertedAttributes != CUtils.countNumberOfEntries(scheduleAttributes)) {
                        CTraceUtils.trace((short) 1,
                                AppContext.traceLevel,
                                true,
                                "[panel crt sch ]  ",
                                "number of inserted attributes: " + insertedAttributes
                                        + " - should be "
                                        + CUtils.countNumberOfEntries(scheduleAttributes)
                                        + " !!!");
                        ErrorHandler2.promptRestartOnSqlError();
                        cleanup();
                        PanelNavigator.disposeCreateSchedule();
                        return;
                    }
                }

                Hashtable detailedAttributes = attributesPanel.collectSecondAttributes();
                if (detailedAttributes.size() > 0) {
                    int insertedAttributes = ServiceLocator.getInserter().insertScheduleIntegerAttributes(
                            detailedAttributes,
                            l_insertedSchedule+"");
                    if (insertedAttributes != CUtils.countNumberOfEntries(detailedAttributes)) {
                        CTraceUtils.trace((short) 1,
                                AppContext.traceLevel,
                                true,
                                "[panel crt sch ]  ",
                                "number of inserted attributes: " + insertedAttributes
                                        + " - should be "
                                        + CUtils.countNumberOfEntries(detailedAttributes)
                                        + " !!!");
                        ErrorHandler2.promptRestartOnSqlError();
                        cleanup();
                        PanelNavigator.disposeCreateSchedule();
                        return;
                    }
                }

                Hashtable optionalAttributes = attributesPanel.collectThirdAttributes();
                if (optionalAttributes.size() > 0) {
                    int insertedAttributes;
                    insertedAttributes = ServiceLocator.getInserter().insertScheduleStringAttributes(
                            optionalAttributes,
                            l_insertedSchedule+"");
                    if (insertedAttributes != CUtils.countNumberOfEntries(optionalAttributes)) {
                        CTraceUtils.trace((short) 1,
                                AppContext.traceLevel,
                                true,
                                "[panel crt sch ]  ",
                                "number of inserted attributes: " + insertedAttributes
                                        + " - should be "
                                        + CUtils.countNumberOfEntries(optionalAttributes)
                                        + " !!!");
                        ErrorHandler2.promptRestartOnSqlError();
                        cleanup();
                        PanelNavigator.disposeCreateSchedule();
                        return;
                    }
                }

                // The three parameter groups follow the same pattern, except that each inserted
                // count is compared with the group's size(); countNumberOfEntries appears only in
                // the trace text.
                Hashtable inputParams = paramsPanel.getInputParams();
                if (inputParams.size() > 0) {
                    int insertedParams = ServiceLocator.getInserter().insertScheduleBooleanParams(
                            inputParams,
                            l_insertedSchedule+"");
                    if (insertedParams != inputParams.size()) {
                        CTraceUtils.trace((short) 1,
                                AppContext.traceLevel,
                                true,
                                "[panel crt sch ]  ",
                                "number of inserted params: " + insertedParams
                                        + " - should be "
                                        + CUtils.countNumberOfEntries(inputParams)
                                        + " !!!");
                        ErrorHandler2.promptRestartOnSqlError();
                        cleanup();
                        PanelNavigator.disposeCreateSchedule();
                        return;
                    }
                }

                Hashtable outputParams = paramsPanel.getOutputParams();
                if (outputParams.size() > 0) {
                    int insertedParams = ServiceLocator.getInserter().insertScheduleIntegerParams(
                            outputParams,
                            l_insertedSchedule+"");
                    if (insertedParams != outputParams.size()) {
                        CTraceUtils.trace((short) 1,
                                AppContext.traceLevel,
                                true,
                                "[panel crt sch ]  ",
                                "number of inserted params: " + insertedParams
                                        + " - should be "
                                        + CUtils.countNumberOfEntries(outputParams)
                                        + " !!!");
                        ErrorHandler2.promptRestartOnSqlError();
                        cleanup();
                        PanelNavigator.disposeCreateSchedule();
                        return;
                    }
                }

                Hashtable configParams = paramsPanel.getConfigParams();
                if (configParams.size() > 0) {
                    int makeResult = ServiceLocator.getInserter().insertScheduleStringParams(
                            configParams,
                            l_insertedSchedule+"");
                    if (makeResult != configParams.size()) {
                        CTraceUtils.trace((short) 1,
                                AppContext.traceLevel,
                                true,
                                "[panel crt sch ]  ",
                                "number of inserted params: " + makeResult + " - should be "
                                        + CUtils.countNumberOfEntries(configParams) + " !!!");
                        ErrorHandler2.promptRestartOnSqlError();
                        cleanup();
                        PanelNavigator.disposeCreateSchedule();
                        return;
                    }
                }

                // Only checked nodes of type 12 in the CC emails tree are collected, and an empty
                // result skips the insert.
                Vector ccEmails = ccEmailsPanel.getTreeFactory().getCheckedIdsOfType((short) 12);

                if (ccEmails.size() > 0) {
                    int l_inserted_cc_emails = ServiceLocator.getInserter().insertScheduleCcEmails(
                            ccEmails,
                            l_insertedSchedule+"");
                    if (l_inserted_cc_emails != ccEmails.size()) {
                        CTraceUtils.trace((short) 1,
                                AppContext.traceLevel,
                                true,
                                "[panel crt sch ]  ",
                                "number of inserted cc emails: " + l_inserted_cc_emails
                                        + " - should be " + ccEmails.size() + " !!!");
                        ErrorHandler2.promptRestartOnSqlError();
                        cleanup();
                        PanelNavigator.disposeCreateSchedule();
                        return;
                    }
                }

                // If tree 8 is read-only, the whole content panel is refreshed. Otherwise a new
                // node of type 25 is built from the new id, the name and the next run. It is
                // inserted under the parent found through scheduleNode's unique id, at the
                // position TreeNodeUtils.insertIndex computes for the name, and is then announced
                // and selected.
                if(ServiceLocator.getTreeManager().isReadOnly((short) 8)){
                    AppSettings.contentPanel.refresh();
                }else {

                    System.err.println("===> modifying the model locally to insert a new node...");
                    final CampaignNode l_createdCampaignNode =
                            new CampaignNode((short) 25,
                                    l_insertedSchedule,
                                    scheduleName,
                                    scheduleNextRun);
                    final FilterableTreeNode l_treeNode = new FilterableTreeNode(l_createdCampaignNode);
                    final FilterableTreeNode l_parentNode = (FilterableTreeNode) AppContext.campaignNodeIndex
                            .get(scheduleNode.getUniqueId());
                    l_parentNode.insert(l_treeNode, TreeNodeUtils.insertIndex(l_parentNode,
                            scheduleName, (short) 25));
                    ServiceLocator.getTreeManager();
                    TreeNotifier.addNode((short) 8, l_treeNode);
                    final String l_uniqueId = NodeInfo2.uniqueIdFor(
                            (short) 25, l_insertedSchedule);
                    AppSettings.contentPanel.selectNode(false, l_uniqueId, true);
                }
                // The change record is written in both tree branches, using the current timezoned
                // time and the current user id. Its return value is not checked.
                Calendar l_cal = CCalendarUtils.getTimezonedInstance();
                ServiceLocator.getInserter().insertChange("25",
                        l_insertedSchedule+"",
                        CCalendarUtils.calendarToString(l_cal),
                        AppSettings.currentUserId+"",
                        "1",
                        scheduleName);
            }
            else /* if l_insertedSchedule <= 0 */ {
                // If the schedule row is not created, the panel closes without attempting any of
                // the dependent inserts.
                ErrorHandler2.promptRestartOnSqlError();
                cleanup();
                PanelNavigator.disposeCreateSchedule();
                return;
            }
        }

        else {
            CUtils.showErrorMessage(core,
                    AppContext.localization.getTerm("error.title.Missing_selection"),
                    AppContext.localization.getTerm("error.content._Missing_selection",
                            "element.configuration"),
                    AppContext.localization.getTerm("error.resolution._Select_or_create_item",
                            "element.a_configuration"),
                    0);
            return;
        }

        // This point is reached only after a successful save, because every failure path above
        // returns first.
        cleanup();
        PanelNavigator.disposeCreateSchedule();
    } // submit()

    /**
     * Returns the bar created in the constructor. cleanup empties the bar but does not replace it.
     */
    public ControlBar getButtonBar() {
        return buttonPanel;
    }

    @Override
    public void itemStateChanged(final ItemEvent a_aie) {
        if (a_aie.getStateChange() == ItemEvent.SELECTED) {
	        if (a_aie.getSource() == anyAgentButton) {
	            agentsPanel.getPanel().setVisible(false);
	        } else {
	            agentsPanel.getPanel().setVisible(true);
	    	}
        }
    }

	/**
	 * Returns the details form, which holds the name at item 0 and the description at item 1.
	 */
	public FormPanel getDetailsForm() {
		return detailsForm;
	}

}
