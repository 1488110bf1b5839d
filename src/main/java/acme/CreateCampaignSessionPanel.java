/*
 * Builds and drives a tabbed Swing form for creating a session under the campaign behind a results
 * panel, then writes that session to the database on submit. The constructor builds every tab: a
 * details form holding the name, tree copies for test operator, agents, SUT, assets, monitoring
 * and CC emails, a configuration panel, and attribute and param tables. submit() reads the tabs in
 * a fixed order and stops at the first missing or invalid choice. It stores its results in fields,
 * then calls createSessions once, or once per asset. createSessions inserts the session row and
 * its linked rows, then updates or reloads the session tree.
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
import com.zenrano.xstudio_agent.SessionRunner;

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
 * This panel allows user to specify a new campaign session.
 */
public class CreateCampaignSessionPanel extends ResultsTabsPanel implements ItemListener {

    // scaled XML definition for dynamic attributes form
    static final String attributesFormXml = CStyleUtils.scaleFormSizes(
            AppSettings.scaleX,
            "<Presentation>"
            + "<Type name=\"Attributes\" nodeName=\"object\" detailsEnabled=\"false\">"
            + "<Column name=\"\"                                                                preferedSize=\"1\"                      minimumSize=\"1\"                      maximumSize=\"1\"                      readOnly=\"true\"   sourceAttribute=\"id\"        type=\"integer\"></Column>"
            + "<Column name=\"\"                                                                preferedSize=\"17\"     minimumSize=\"17\"     maximumSize=\"17\"     readOnly=\"true\"   sourceAttribute=\"typeAttr\"  type=\"attribute_type\"></Column>"
            + "<Column name=\"" + AppSettings.localization.getTerm("element.Attribute") + "\" preferedSize=\"150\"                    minimumSize=\"10\"                     maximumSize=\"1000\"                   readOnly=\"true\"   sourceAttribute=\"name\"      type=\"string\"></Column>"
            + "<Column name=\"\"                                                                preferedSize=\"1\"                      minimumSize=\"1\"                      maximumSize=\"1\"                      readOnly=\"true\"   sourceAttribute=\"testId\"    type=\"integer\"></Column>"
            + "<Column name=\"" + AppSettings.localization.getTerm("label.Path") + "\" preferedSize=\"170\"                    minimumSize=\"50\"                     maximumSize=\"2000\"                   readOnly=\"true\"   sourceAttribute=\"testPath\"  type=\"string\"></Column>"
            + "<Column name=\"" + AppSettings.localization.getTerm("label.Name") + "\" preferedSize=\"100\"                    minimumSize=\"50\"                     maximumSize=\"2000\"                   readOnly=\"true\"   sourceAttribute=\"testName\"  type=\"anchor\"   uniqueIdAttribute=\"testUniqueId\"  treeType= \"" + 7 + "\"></Column>"
            + "<Column name=\"" + AppSettings.localization.getTerm("label.Value") + "\" preferedSize=\"200\"                    minimumSize=\"10\"                     maximumSize=\"1000\"                   readOnly=\"false\"  sourceAttribute=\"value\"     type=\"attribute_typed_value\"></Column>"
            + "</Type></Presentation>");

    // scaled XML definition for params details panel
    static final String paramsFormXml = CStyleUtils.scaleFormSizes(
            AppSettings.scaleX,
            "<Presentation>"
            + "<Type name=\"Params\" nodeName=\"object\" detailsEnabled=\"false\">"
            + "<Column name=\"\"                                                                preferedSize=\"1\"                      minimumSize=\"1\"                      maximumSize=\"1\"                      readOnly=\"true\"   sourceAttribute=\"id\"        type=\"integer\"></Column>"
            + "<Column name=\"\"                                                                preferedSize=\"17\"     minimumSize=\"17\"     maximumSize=\"17\"     readOnly=\"true\"   sourceAttribute=\"typeAttr\"  type=\"param_type\"></Column>"
            + "<Column name=\"" + AppSettings.localization.getTerm("label.Param") + "\" preferedSize=\"150\"                    minimumSize=\"10\"                     maximumSize=\"1000\"                   readOnly=\"true\"   sourceAttribute=\"name\"      type=\"string\"></Column>"
            + "<Column name=\"" + AppSettings.localization.getTerm("label.Enabled") + "\" preferedSize=\"70\"                     minimumSize=\"" + 22 + "\" maximumSize=\"70\"                     readOnly=\"false\"  sourceAttribute=\"select\"    type=\"boolean\"></Column>"
            + "<Column name=\"" + AppSettings.localization.getTerm("label.Value") + "\" preferedSize=\"200\"                    minimumSize=\"10\"                     maximumSize=\"1000\"                   readOnly=\"false\"  sourceAttribute=\"value\"     type=\"param_typed_value\"></Column>"
            + "</Type></Presentation>");

    /**
     * Name form built in the constructor; item id 0 is the session name that submit() reads back.
     */
    private final FormPanel detailsForm;
    /**
     * User tree panel whose chosen node supplies agentId in submit().
     */
    private final SessionTreePanel testOperatorPanel;
    /**
     * Agent tree panel; it is hidden while the "any agent" button is selected, and under ALM its
     * AgentTreeFactory supplies instance counts and priorities.
     */
    private final AgentTreeHost agentsPanel;
    /**
     * SUT tree panel; the constructor may pre-choose the default SUT here, and submit() requires a
     * chosen node.
     */
    private final TreeViewHolder sutPanel;
    private final ConfigurationPanel configurationPanel;
    private final AttributePanel attributesPanel;
    private final TestDetailPanel2 paramsPanel;
    private final CampaignSessionTreeHost assetsPanel;
    private final NodeSelectionTreePanel monitoringAgentPanel;
    private final AutoExpandTreePanel2 monitoredServersPanel;
    private final MonitoringConfigPanel monitoredFeaturesPanel;
    private final ExpandingTreeTabView ccEmailsPanel;
    /**
     * The three agent-mode buttons share one ButtonGroup, so only one is selected at a time;
     * createSessions maps the selected one to agentType.
     */
    private final OptionButton anyAgentButton;
    private final OptionButton allAgentsButton;
    private final OptionButton firstAgentButton;
    /**
     * When checked and more than one asset is selected, submit() creates one session per asset
     * instead of one session for all of them.
     */
    private final TreeCheckBox oneSessionPerAssetBox;
    /**
     * Button bar at the bottom of the core panel.
     */
    private final ControlBar footerPanel;
    /**
     * User object of the results panel's tree table node; it supplies the campaign id, the name
     * prefix and the unique id used to find the campaign in the session tree.
     */
    private final CampaignNode campaignNode;
    /**
     * Campaign id read once in the constructor and used to load the attribute model.
     */
    private final int campaignId;

    /** selected test operator id */
    private int agentId;

    /** selected sut id */
    private int sutId;

    /** id of the selected monitoring agent */
    private int monitoringAgentId = -1;

    /** selected monitoring configuration id */
    private int monitoringConfigId = -1;

    /* booleans */
    private boolean executeOnAny = true;
    
    /* Hashtables */
    private Hashtable agentIds;				// agent id / number of instances
    /**
     * Filled together with agentIds on every submit; both tables are keyed by agent id and passed
     * together to setCampaignSessionAgents.
     */
    private Hashtable agentPriorities;		// agent id / priority
    /**
     * Ids of nodes of type 24 checked in the monitored-servers tree; filled only under ALM,
     * otherwise left empty so createSessions skips the monitor insert.
     */
    private Vector monitoredServers;	
    /**
     * Built in submit() by ErrorHandler2.buildConfigTable from the configuration panel's
     * categories and configurations; a -1 value counts as a missing choice, and createSessions
     * expects one inserted row per entry.
     */
    private Hashtable configurationMap;    
    
    // items of the results panel and the entries built from them
    private final Vector agentNodes;
    /**
     * AgentEntry objects built in the constructor from agentNodes; they feed the configuration
     * panel and presetTestcasesAndTests.
     */
    private final Vector assetNodes;

    /**
     * Builds every tab before anything is shown; the order of steps matters only where a listener
     * or a field must exist before use, as noted below.
     */
    public CreateCampaignSessionPanel(CampaignResultsPanel resultsPanel) {
    	
        // After this call, treeTableNode (read from the superclass) holds the node whose user
        // object is cast to CampaignNode below; a different user object type would throw
        // ClassCastException here.
        super(resultsPanel.getTreeTableNode());
        
        // The results panel's items; each item must be a FilterableTreeNode holding a NodeInfo2,
        // as cast in the config loop below.
        agentNodes = resultsPanel.getItems();
        
        campaignNode = (CampaignNode) treeTableNode.getUserObject();
        
        campaignId = campaignNode.getId();
        // Only used to build the default session name.
        String campaignName = campaignNode.getName();

        // The flags add up to 3; this panel is handed to the bar.
        footerPanel = new ControlBar(
        		0L
        		+ 1L
        		+ 2L, this);

        /* BUILD THE DETAILS DATA MODULE PANEL */
        Calendar timezonedInstance = CCalendarUtils.getTimezonedInstance();
        // Default name is the campaign name, an underscore and the current zoned time as a string,
        // e.g. a campaign "Nightly" gives "Nightly_" followed by that time text.
        String sessionName =
        	campaignName +
        	"_" +
        	CCalendarUtils.calendarToString(timezonedInstance);

        // details form holding the session name
        Node nodeForm = CXmlDocumentFactory.createXMLDoc(
                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + 
                "<form>" + 
                "<formItem " +
                "type=\"string\" " +
                "id=\"0\" " +
                "name=\"" + AppSettings.localization.getTerm("label.Name") + "\" " +
                "value=\"" + CTextUtils.escapeAttributeString(sessionName) + "\" " +
                "readOnly=\"false\" " +
                "mandatory=\"true\" " +
                "maxLength=\"128\"/>" +
                "</form>").getFirstChild();
        
        // The form is mandatory and limited to 128 characters by the XML above; submit() checks
        // the mandatory field and then for an empty value.
        detailsForm = new FormPanel(this, null, nodeForm);
        
        /* BUILD THE OPERATOR PANEL */
        FilterableTreeNode objectNode = 
        	ObjectTreeManager.copyTree(
        			(short) 1,
        			AppSettings.getUserTreeModel());
        
        // Each tree tab gets its own copyTree result and its own pair of index tables; the locals
        // are reassigned to new Hashtables before every later tree so no two panels share an
        // index.
        Hashtable treeNodesByUniqueId = new Hashtable();
        Hashtable treeNodesById = new Hashtable();
        // indexTree fills both tables, one keyed by unique id and one by id, before the panel is
        // built from them.
        ObjectTreeManager.indexTree(objectNode, treeNodesByUniqueId, treeNodesById);
        testOperatorPanel =
        	new SessionTreePanel(this, objectNode, treeNodesByUniqueId, treeNodesById);

        /* BUILD THE AGENT(S) PANEL */
        ButtonGroup group = new ButtonGroup();
        // The buttons are enabled and unfilled so they blend with the titled panel; group
        // membership makes the choices mutually exclusive.
        anyAgentButton = new OptionButton(AppSettings.localization.getTerm("label.Any_agent"));
        anyAgentButton.setEnabled(true);
        anyAgentButton.setContentAreaFilled(false);

        group.add(anyAgentButton);
        
        allAgentsButton = new OptionButton(AppSettings.localization.getTerm("label.All_agents_in_the_pool"));
        allAgentsButton.setEnabled(true);
        allAgentsButton.setContentAreaFilled(false);

        group.add(allAgentsButton);
        
        firstAgentButton = new OptionButton(AppSettings.localization.getTerm("label.First_available_agent_in_the_pool"));
        firstAgentButton.setEnabled(true);
        firstAgentButton.setContentAreaFilled(false);
        group.add(firstAgentButton);
        
        // One row per button, stacked in the order any, all, first.
        JPanel agentButtonPanel = new JPanel(new GridLayout(3, 1));
        agentButtonPanel.setBorder(BorderFactory.createTitledBorder(" " + AppSettings.localization.getTerm("label.Execute_on") + " "));
        agentButtonPanel.add(anyAgentButton);
        agentButtonPanel.add(allAgentsButton);
        agentButtonPanel.add(firstAgentButton);
        
        // Agent tree for the agents tab; the monitoring tabs later get two more separate copyTree
        // results from the same model, so choices in one tab do not show in the others.
        objectNode = 
        	ObjectTreeManager.copyTree(
        			(short) 3,
        			AppSettings.getAgentTreeModel());
        
        treeNodesByUniqueId = new Hashtable();
        treeNodesById = new Hashtable();
        ObjectTreeManager.indexTree(objectNode, treeNodesByUniqueId, treeNodesById);
        agentsPanel =
        	new AgentTreeHost(this, objectNode, treeNodesByUniqueId, treeNodesById);

        JPanel panel_agents = new JPanel(new BorderLayout());
        // With the ALM plugin entry present the mode buttons are shown; without it an info label
        // takes their place, though the buttons still exist and their state is still read in
        // submit() and createSessions.
        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
			panel_agents.add(agentButtonPanel, BorderLayout.NORTH);
        } else {
			// In this branch the first argument is always true, since the plugin entry is known to
			// be null here.
			panel_agents.add(
	            		new InfoLabel2(
	                			AppSettings.pluginVersions.get("ZENRANO_ALM") == null,
	                			AppSettings.localization.getTerm("ads.info.agents_pool", AppSettings.buildCodeTwo)).asLabel(),
	                			BorderLayout.NORTH);
        }
        		
		// The tree sits under the buttons or label and is the part hidden by itemStateChanged.
		panel_agents.add(agentsPanel.getPanel(), BorderLayout.CENTER);
        // Listeners are attached before the initial selection below so that the first setSelected
        // already runs itemStateChanged and sets the tree's visibility.
        anyAgentButton.addItemListener(this);
        allAgentsButton.addItemListener(this);
        firstAgentButton.addItemListener(this);

        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
        	// Under ALM the default is "any agent", which hides the agent tree.
        	anyAgentButton.setSelected(true);
        }
        else {
        	// Without ALM the default is "all agents", so executeOnAny is false in submit() and a
        	// chosen agent node is required.
        	allAgentsButton.setSelected(true);
        }

        /* BUILD THE SUT PANEL */
        objectNode =
        	ObjectTreeManager.copyTree(
        			(short) 2,
        			AppSettings.getSutTreeModel());
        
        treeNodesByUniqueId = new Hashtable();
        treeNodesById = new Hashtable();
        ObjectTreeManager.indexTree(objectNode, treeNodesByUniqueId, treeNodesById);
        sutPanel =
        	new TreeViewHolder(
        			this,
        			objectNode,
        			treeNodesByUniqueId,
        			treeNodesById);

        // if the user prefers having the default sut pre-selected
        if (AppSettings.applicationConfigBackup.defaultSutId > 0 && AppSettings.applicationConfigBackup.defaultSutAutomaticallySelectedInGUI) {
                // Pre-selection applies only when a positive default SUT id is stored and the user
                // setting allows it; submit() stores the last used SUT as that default.
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt sess]  ", "pre-selecting SUT " + AppSettings.applicationConfigBackup.defaultSutId + "...");
                
                // get sut node
                String sutUniqueId = NodeInfo2.uniqueIdFor((short) 11, AppSettings.applicationConfigBackup.defaultSutId);
                // The lookup key is built from type 11 and the default id in the same way
                // NodeInfo2 builds unique ids elsewhere in this document.
                FilterableTreeNode sutNode = sutPanel.getTreeFactory().findNodeByKey(sutUniqueId);

                // If the default SUT is not in this user's tree, sutNode is null and the
                // getUserObject call throws; the catch only traces it and leaves nothing chosen.
                try {
                	((SutNodeData) sutNode.getUserObject()).setChoiceState(true);
                    sutPanel.getTreeFactory().setChosenNode(sutNode);
                    sutPanel.getTreeFactory().expandToNode(sutNode);
                } catch (Exception e) {
                        CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel crt sess]  ", "object not visible with current access rights");
                }
        }
        else if (treeNodesByUniqueId.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()){
                // Reached when no default SUT is pre-selected; the whole SUT tree is expanded only
                // when it is small, e.g. with a maximum of 200 and 150 indexed nodes it expands,
                // with 250 it stays collapsed.
                sutPanel.getTreeFactory().expandAll();
        }

        /* BUILD THE CONFIG PANEL */
        assetNodes = new Vector();

        // One AgentEntry per results-panel item, carrying its id, name and a language name looked
        // up by id; an empty items vector gives an empty configuration list.
        for (int i=0; i<agentNodes.size(); i++) {
        	NodeInfo2 data = (NodeInfo2) ((FilterableTreeNode) agentNodes.get(i)).getUserObject();
        	int id = data.getId();
			String name = data.getName();
        	// The reader is queried once per item, so the number of lookups grows with the number
        	// of results.
        	String languageName = ServiceLocator.getReader().getLanguageName("" + id);
        	AgentEntry agentEntry = new AgentEntry(id, name, languageName);
		    
        	assetNodes.add(agentEntry);
        }
        
        // The configuration panel receives the entry list built above; its categories and
        // configurations are read back in submit().
        configurationPanel = new ConfigurationPanel(this, assetNodes, true);
        
        /* BUILD THE ATTRIBUTES PANEL */
        Node nodeAttributesForm = CXmlDocumentFactory.createXMLDoc(attributesFormXml).getFirstChild();
        // Attribute rows come from the reader for this campaign's id and are shown with the column
        // layout defined in attributesFormXml.
        Node nodeAttributesModel =
        	CXmlDocumentFactory.createXMLDoc(
        	ServiceLocator.getReader().getAttributesXml("" + campaignId)).getFirstChild();
        
        attributesPanel =
        	new AttributePanel(this,
        			nodeAttributesForm,
        			nodeAttributesModel,
        			false);
        
        /* BUILD THE PARAMS PANEL */
        Node nodeParamsForm = CXmlDocumentFactory.createXMLDoc(paramsFormXml).getFirstChild();
        // Param rows come from the reader without a campaign id and use paramsFormXml for layout.
        Node nodeParamsModel =
        	CXmlDocumentFactory.createXMLDoc(
        	ServiceLocator.getReader().getParamsXml()).getFirstChild();
        
        paramsPanel =
        	new TestDetailPanel2(
        			this,
        			nodeParamsForm,
        			nodeParamsModel,
        			false);
        
        /* CONFIG_OVERLOADING */
        JTabbedPane config_overloading = new JTabbedPane();
        // Groups the attribute and param tables under one "Overloading" tab; both panels are read
        // again in createSessions.
        config_overloading.setBorder(AppSettings.wideBorder);
        config_overloading.addTab(
        		AppSettings.localization.getTerm("label.Attributes"),
        		null,
        		attributesPanel.getView(),
        		AppSettings.localization.getTerm("tooltip.item._set", "element.the_dynamic_attributes"));
        
        config_overloading.addTab(
        		AppSettings.localization.getTerm("label.Params"),
        		null,
        		paramsPanel.getView(),
        		AppSettings.localization.getTerm("tooltip.item._set", "label.the_params"));

        /* BUILD THE ASSETS PANEL */
        JLabel legendLabel =     
			new JLabel(
					"<html><head>"
					+ CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize,
							"   <style TYPE=\"text/css\">"
							+ "\n" + "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}"
							+ "\n" + "      .highlight_green     {font-weight:bold; color:#449A42}"
							+ "\n" + "      .highlight_red       {font-weight:bold; color:#C71D15}"
							+ "\n" + "      .highlight_blue      {font-weight:bold; color:#148AC8}"
							+ "\n" + "      .highlight_orange    {font-weight:bold; color:#C66516}"
							+ "\n" + "      .highlight_grey      {font-weight:bold; color:#62727A}"
							+ "\n" + "      .highlight_lightgrey {font-weight:bold; color:#8B9BA3}"
							+ "\n" + "      .highlight_yellow    {font-weight:bold; color:#E8CA00}"
							+ "\n" + "   </style>"
							+ "\n"
					)
					+ "</head><body>" + AppSettings.localization.getTerm("label.Set_available_assets_for_the_session") + "</body></html>"
					);
		
		// The legend is rendered as HTML with CSS scaled to the configured font size and screen
		// scale.
		legendLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 6, 0));
        legendLabel.setIcon(ElementIconLoader.getPreloadedIcon("WARNING"));        
        
        objectNode = ObjectTreeManager.copyTree((short) 12, AppSettings.getAssetTreeModel());
        
        treeNodesByUniqueId = new Hashtable();
        treeNodesById = new Hashtable();
        ObjectTreeManager.indexTree(objectNode, treeNodesByUniqueId, treeNodesById);
        assetsPanel = new CampaignSessionTreeHost(this, objectNode, treeNodesByUniqueId, treeNodesById);
        
        // Unchecked by default, so a single session is created unless the user checks it.
        oneSessionPerAssetBox =
        	new TreeCheckBox(AppSettings.localization.getTerm("label.Create_one_session_per_asset"), false);
        // The box sits under the legend and above the asset tree in the tab's north area.
        oneSessionPerAssetBox.setBorder(BorderFactory.createEmptyBorder(3, 6, 6, 4));

        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(legendLabel, BorderLayout.NORTH);
        northPanel.add(oneSessionPerAssetBox, BorderLayout.CENTER);
        
        JPanel editorPanel = new JPanel(new BorderLayout());
        editorPanel.add(northPanel, BorderLayout.NORTH);
        editorPanel.add(assetsPanel.getPanel(), BorderLayout.CENTER);
        // END BUILD THE ASSETS PANEL

        /* BUILD THE MONITORING PANEL */
        // monitoring agent tree
        objectNode = ObjectTreeManager.copyTree((short) 3, AppSettings.getAgentTreeModel());
        
        treeNodesByUniqueId = new Hashtable();
        treeNodesById = new Hashtable();
        ObjectTreeManager.indexTree(objectNode, treeNodesByUniqueId, treeNodesById);
        monitoringAgentPanel = 
			new NodeSelectionTreePanel(this, objectNode, treeNodesByUniqueId, treeNodesById);
        // monitored servers tree
        objectNode = ObjectTreeManager.copyTree((short) 3, AppSettings.getAgentTreeModel());
        
        treeNodesByUniqueId = new Hashtable();
        treeNodesById = new Hashtable();
        ObjectTreeManager.indexTree(objectNode, treeNodesByUniqueId, treeNodesById);
        monitoredServersPanel = 
        	new AutoExpandTreePanel2(this, objectNode, treeNodesByUniqueId, treeNodesById);
        // The monitoring config panel whose getConfigId() must be positive under ALM for submit()
        // to go on.
        monitoredFeaturesPanel = new MonitoringConfigPanel(this, true, false);
        
        // Built in every case but added to the main tabs only under ALM; submit() reads these
        // panels only under ALM as well.
        JTabbedPane monitoringPanel = new JTabbedPane();
        monitoringPanel.setBorder(AppSettings.wideBorder);
        monitoringPanel.addTab(
        		AppSettings.localization.getTerm("label.Monitoring_agent"),
        		null,
				monitoringAgentPanel.getPanel(),
				AppSettings.localization.getTerm("tooltip.item._set", "label.the_monitoring_agent"));

        monitoringPanel.addTab(
        		AppSettings.localization.getTerm("label.Monitored_servers"),
        		null,
				monitoredServersPanel.getPanel(),
				AppSettings.localization.getTerm("tooltip.item._set", "label.the_monitored_servers"));
        
        // The tooltip reuses the monitored-servers term.
        monitoringPanel.addTab(
        		AppSettings.localization.getTerm("label.Monitored_features"), 
        		null, 
        		monitoredFeaturesPanel.getView(), 
						AppSettings.localization.getTerm("tooltip.item._set", "label.the_monitored_servers"));
        
        /* BUILD THE CC EMAILS PANEL */
        objectNode = ObjectTreeManager.copyTree((short) 1, AppSettings.getUserTreeModel());
        
        treeNodesByUniqueId = new Hashtable();
        treeNodesById = new Hashtable();
        ObjectTreeManager.indexTree(objectNode, treeNodesByUniqueId, treeNodesById);
        // User tree for CC addresses; createSessions reads the ids of its checked nodes of type
        // 12.
        ccEmailsPanel =
        	new ExpandingTreeTabView(
        			this,
        			objectNode,
        			treeNodesByUniqueId,
        			treeNodesById);
        
        /* CONFIGURE TABBED PANE */
        JTabbedPane tabPanel = new JTabbedPane();
        // Tab order is Details, Test operator, Agents, SUT, Configuration, Overloading, Assets,
        // Monitoring (ALM only) and CC emails, so the CC emails tab index depends on the plugin
        // entry.
        tabPanel.setFont(AppSettings.normalPlainFont);
        tabPanel.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        tabPanel.setBorder(AppSettings.panelBorder);
        // Tabs whose choices are needed to pass submit() carry the preloaded "EXCLAMATION_TREE"
        // icon.
        tabPanel.addTab(
        		AppSettings.localization.getTerm("label.Details"),
        		ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
				detailsForm.getRootPanel(),
				AppSettings.localization.getTerm("tooltip.item._set", "label.some_details"));

        tabPanel.addTab(
        		AppSettings.localization.getTerm("label.Test_operator"), 
        		null,
				testOperatorPanel.getPanel(),
				AppSettings.localization.getTerm("tooltip.item._set", "label.the_test_operator"));

        tabPanel.addTab(
        		AppSettings.localization.getTerm("element.Agents"), 
        		null,
				panel_agents,
				AppSettings.localization.getTerm("tooltip.item._set", "element.the_agents"));

        tabPanel.addTab(
        		AppSettings.localization.getTerm("element.Sut"), 
        		ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
				sutPanel.getPanel(),
				AppSettings.localization.getTerm("tooltip.item._set", "element.the_sut"));

        tabPanel.addTab(
                AppSettings.localization.getTerm("label.Configuration"),
                ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
                configurationPanel.getView(),
                AppSettings.localization.getTerm("tooltip.item._configure", "element.the_campaign_session"));

        tabPanel.addTab(
        		AppSettings.localization.getTerm("label.Overloading"),
        		null,
				config_overloading,
				AppSettings.localization.getTerm("tooltip.item._set", "label.the_overloaded_data"));

        tabPanel.addTab(
        		AppSettings.localization.getTerm("element.Assets"), 
        		null,
        		editorPanel,
        		AppSettings.localization.getTerm("tooltip.item._set", "element.the_assets"));

        // Same plugin test as the agent mode buttons, so the monitoring tab and the mode buttons
        // are shown together or not at all.
        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null){
	        tabPanel.addTab(AppSettings.localization.getTerm("label.Monitoring"), null,
	        		monitoringPanel,
	                AppSettings.localization.getTerm("tooltip.item._set", "label.the_monitoring_agent"));
        }
        
        tabPanel.addTab(AppSettings.localization.getTerm("label.CCEmails"), null,
        		ccEmailsPanel.getPanel(),
        		AppSettings.localization.getTerm("tooltip.item._set", "label.the_ccemails"));

        // END BUILD THE TABS
        
        /* BUILD THE CORE */
        core = new JPanel(new BorderLayout());
        // core is the superclass field; submit() also uses it as the parent of every error dialog.
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        core.add(tabPanel, BorderLayout.CENTER);
        // The footer sits under the tab pane.
        core.add(footerPanel.getButtonPanel(), BorderLayout.SOUTH);

        // END BUILD THE CORE
    }

    /**
     * Disposes all internal components of the panel.
     */
    @Override
    public void cleanup() {
        // Empties the Swing containers of each sub-panel and the footer so they release their
        // children; it is called before the panel is disposed on cancel, success and each failed
        // insert.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt sess]  ", "disposing all internal components of CPanel_CreateCampaignSession...");
        
        // clean up included panels
        detailsForm.getRootPanel().removeAll();
        testOperatorPanel.getTreeFactory().getPanel().removeAll();
        agentsPanel.getTreeFactory().getPanel().removeAll();
        monitoringAgentPanel.getTreeFactory().getPanel().removeAll();
        monitoredServersPanel.getTreeFactory().getPanel().removeAll();
        monitoredFeaturesPanel.getView().removeAll();
        sutPanel.getTreeFactory().getPanel().removeAll();
        assetsPanel.getTreeFactory().getPanel().removeAll();
        configurationPanel.getView().removeAll();
        attributesPanel.getView().removeAll();
        paramsPanel.getView().removeAll();        
        ccEmailsPanel.getTreeFactory().getPanel().removeAll();
        footerPanel.getButtonPanel().removeAll();
    }

    /**
     * Cancelling only clears the components and disposes this panel; nothing is written.
     */
    @Override
    public void cancel() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt sess]  ", "cancel pressed");
        cleanup();
        PanelNavigator.disposeCreateCampaignSession();
    }

    /**
     * Checks run in a fixed order (mandatory fields, name, test operator, agents, SUT, monitoring,
     * configurations, name uniqueness) and each failure shows a dialog and returns without
     * writing; on success the session data is inserted and the panel closed.
     */
    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt sess]  ", "submit pressed");
        
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp def det  ]  ", "checking if all non-read-only and mandatory fields were filled...");
        // Only non-read-only mandatory items of the details form are checked.
        Vector missingMandatoryFields = detailsForm.getMissingMandatoryFields();
        
        // One missing field gives the singular message; several give the plural one with their
        // count, and the Vector's string form has its outer brackets removed, e.g. "[Name]"
        // becomes "Name".
        if (missingMandatoryFields.size() > 0) {
            CUtils.showErrorMessage(
            		core,
                    AppSettings.localization.getTerm("error.title.Operation_impossible"),
                    (missingMandatoryFields.size() == 1
                            ?
                        		AppSettings.localization.getTerm(
                        			"error.content._Mandatory_field_has_not_been_filled",
                        			"<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingMandatoryFields)) + "</b>"
                    		:
                    			AppSettings.localization.getTerm(
                    					"error.content._Mandatory_fields_have_not_been_filled",
                    					"" + missingMandatoryFields.size(),
                    					"<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingMandatoryFields)) + "</b>"
                    ),
                    AppSettings.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"),
                    0);
            return;
        }

        // Item 0 is the name item defined in the constructor's form XML.
        String name = detailsForm.getItemValue(0);
        
        // Reached only when the mandatory check passed.
        if(name.length() == 0) {
                CUtils.showErrorMessage(
                		core,
                        AppSettings.localization.getTerm("error.title.Invalid_name"),
                        AppSettings.localization.getTerm("error.content.Empty_name"),
                        AppSettings.localization.getTerm("error.resolution.Set_valid_name"),
                        0);
                return;
        }

        FilterableTreeNode userNode;
        
        // Reset before each check so a failed earlier submit leaves no old id behind; the id comes
        // from the chosen user node.
        agentId = 0;
        userNode = testOperatorPanel.getTreeFactory().getChosenNode();
        if (userNode != null) {
        	UserNodeData userData = (UserNodeData) userNode.getUserObject();
        	agentId = userData.getId();
        }else {
                CUtils.showErrorMessage(
                		core,
                        AppSettings.localization.getTerm("error.title.Missing_selection"),
                        AppSettings.localization.getTerm("error.content._Missing_selection", "element.user"),
                        AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_user", "element.users"),
                        0);
                return;
        }

        // New tables each submit, so agent choices from an earlier attempt are not carried over.
        agentIds = new Hashtable();
        agentPriorities = new Hashtable();
        // True only while the "any agent" button is selected; createSessions also uses it to pick
        // agentType "0".
        executeOnAny = anyAgentButton.isSelected();

        FilterableTreeNode agentNode;
        // if ALM installed and not in any agent mode
        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && !(executeOnAny)) {
                // ALM with "all" or "first" selected: instance counts and priorities both come
                // from the agent tree factory, and each table must be non-empty.
                agentIds = ((AgentTreeFactory) agentsPanel.getTreeFactory()).getNbInstances();
                
                if(agentIds.size() == 0){
                	CUtils.showErrorMessage(
                			core,
                            AppSettings.localization.getTerm("error.title.Missing_selection"),
                            AppSettings.localization.getTerm("error.content._Missing_selection", "element.agent"),
                            AppSettings.localization.getTerm("error.resolution._Select_item", "element.an_agent", "element.agents"),
                            0);
                    return;
                }
                
                agentPriorities = ((AgentTreeFactory) agentsPanel.getTreeFactory()).getSynchronization();

                if(agentPriorities.size() == 0){
                    CUtils.showErrorMessage(
                    		core,
                            AppSettings.localization.getTerm("error.title.Missing_selection"),
                            AppSettings.localization.getTerm("error.content._Missing_selection", "element.agent"),
                            AppSettings.localization.getTerm("error.resolution._Select_item", "element.an_agent", "element.agents"),
                            0);
                    return;
                }
        } else if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && !(executeOnAny)) {
                Vector monitoredAgentIds = ((AgentTreeFactory) agentsPanel.getTreeFactory()).getCheckedIdsOfType((short) 24);
            
                if (monitoredAgentIds.size() == 0) {
                        CUtils.showErrorMessage(
                        		core,
                                AppSettings.localization.getTerm("error.title.Missing_selection"),
                                AppSettings.localization.getTerm("error.content._Missing_selection", "element.agent"),
                                AppSettings.localization.getTerm("error.resolution._Select_item", "element.an_agent", "element.agents"),
                                0);
                        return;
                } else {
                        for(int i = 0; i < monitoredAgentIds.size(); i++){
                            agentIds.put(monitoredAgentIds.get(i), 1);
                            agentPriorities.put(monitoredAgentIds.get(i), (short) 0);
                        }
                }
        } else {    // without ALM or in any agent mode
                // This branch covers no ALM, or the "any" mode: a chosen agent node gives one
                // entry with 1 instance and priority 0.
                agentNode = agentsPanel.getTreeFactory().getChosenNode();

                // an agent is chosen in the tree
                if (agentNode != null) {
                        AgentNodeData nodeData = (AgentNodeData) agentNode.getUserObject();
                        agentIds.put(nodeData.getId(), 1);
                        agentPriorities.put(nodeData.getId(), (short) 0);
                } else {                                                                                 // any
                        // With nothing chosen, only the "any" mode may go on; otherwise an agent
                        // must be chosen.
                        if (!executeOnAny) {
                                CUtils.showErrorMessage(
                                		core,
                                        AppSettings.localization.getTerm("error.title.Missing_selection"),
                                        AppSettings.localization.getTerm("error.content._Missing_selection", "element.agent"),
                                        AppSettings.localization.getTerm("error.resolution._Select_item", "element.an_agent", "element.agents"),
                                        0);
                                return;
                        }
                        
                        // insert record with current project
                        agentIds.put(Integer.parseInt(AppSettings.currentProjectName), 1);
                        agentPriorities.put(Integer.parseInt(AppSettings.currentProjectName), (short) 0);
                }
        }
                
        FilterableTreeNode sutNode;
        // The chosen SUT becomes the stored default, which the constructor pre-selects on the next
        // opening if the user setting allows it.
        sutId = 0;
        sutNode = sutPanel.getTreeFactory().getChosenNode();
        
        if (sutNode != null) {
        	SutNodeData sutData = (SutNodeData) sutNode.getUserObject();
        	sutId = sutData.getId();
        	AppSettings.applicationConfigBackup.setDefaultSutId(sutId);
        } else {
        	CUtils.showErrorMessage(
        			core,
                    AppSettings.localization.getTerm("error.title.Missing_selection"),
                    AppSettings.localization.getTerm("error.content._Missing_selection", "element.sut"),
                    AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_sut", "element.suts"),
                    0);
            return;
        }

        /* validate monitoringConfigId and monitoringAgentId assignments
         */
        monitoringAgentId = -1;
        // Both ids start at -1 every submit; createSessions sends "NULL" for any value that is not
        // positive.
        monitoringConfigId = -1;

        monitoredServers = new Vector();

        // when servers are monitored, save the chosen agent id as monitoringAgentId
        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
                // The monitoring agent is read only when at least one server is checked; with none
                // checked monitoringAgentId stays -1.
                monitoredServers = ((AgentTreeFactory) monitoredServersPanel.getTreeFactory()).getCheckedIdsOfType((short) 24);
                
                if (monitoredServers.size() > 0) {
                	agentNode = monitoringAgentPanel.getTreeFactory().getChosenNode();
                    if (agentNode != null) {
                    	AgentNodeData nodeData = (AgentNodeData) agentNode.getUserObject();
                        monitoringAgentId = nodeData.getId();
                    }
                }

                // Under ALM a monitoring configuration is always required, even when no server is
                // monitored.
                monitoringConfigId = monitoredFeaturesPanel.getConfigId();
                if (monitoringConfigId <= 0) {
                        CUtils.showErrorMessage(
                        		core,
                                AppSettings.localization.getTerm("error.title.Missing_selection"),
                                AppSettings.localization.getTerm("error.content._Missing_selection", "element.monitoring_configuration"),
                                AppSettings.localization.getTerm("error.resolution._Select_or_create_item", "element.a_monitoring_configuration"),
                                0);
                        return;
                }
        }

        /* validate configurationId assignments
         */
        Vector configurationTemplateIds = configurationPanel.getCategories();
        // Categories and configurations are read as parallel vectors and combined into
        // configurationMap.
        Vector configurationIds = configurationPanel.getConfigurations();
        
        configurationMap = ErrorHandler2.buildConfigTable(configurationTemplateIds, configurationIds);
        
        // if some configurationId are -1 or if unseen and missing records exist, inform user and prevent execution
        if (!configurationMap.values().contains(Integer.valueOf(-1)) && configurationMap.size() > 0) {
        	String unfoundTemplateReport = ErrorHandler2.buildTemplateReport(configurationTemplateIds, configurationIds);
                
        	// A non-empty report lists templates not found and blocks the submit; a null or empty
        	// report lets it go on.
        	if (unfoundTemplateReport != null && unfoundTemplateReport.length() > 0) {
                        CUtils.showErrorMessage(
                        		core,
                                AppSettings.localization.getTerm("error.title.Outdated_configuration"),
                                AppSettings.localization.getTerm("error.content.Outdated_configuration") + 
                                "<br/><lu>" +
                                unfoundTemplateReport +
                                "</lu>",
                                AppSettings.localization.getTerm("error.resolution.Create_and_select_a_new_configuration"),
                                0);
                        return;
                }
        } else {
                CUtils.showErrorMessage(
                		core,
                        AppSettings.localization.getTerm("error.title.Missing_selection"),
                        AppSettings.localization.getTerm("error.content._Missing_selection", "element.configuration"),
                        AppSettings.localization.getTerm("error.resolution._Select_or_create_item", "element.a_configuration"),
                        0);
                return;
        }

        // Asset ids and names are read in two calls; the loop below pairs them by index, so both
        // vectors must have the same order and length.
        Vector assets = assetsPanel.getTreeFactory().getCheckedIdsOfType((short) 37);
        Vector assetNames = assetsPanel.getTreeFactory().getCheckedNamesOfType((short) 37);
        
        // Splitting needs the box checked and at least two assets; with one or no asset the
        // single-session path is taken, e.g. assets [5, 9] named "A" and "B" with name "Run" give
        // sessions "Run (A)" with [5] and "Run (B)" with [9].
        if (oneSessionPerAssetBox.isSelected() && assets.size() > 1) {
                for (int i = 0; i < assetNames.size(); i++) {
                        int currentAssetId = ((Integer) assets.get(i)).intValue();
                        String currentAssetName = (String) assetNames.get(i);
                        CTraceUtils.trace(
                        		(short) 1,
                        		AppSettings.traceLevel,
                        		true,
                        		"[panel crt sess]  ",
                        		"creating individual campaign session for asset " + currentAssetId + "/" + currentAssetName + "...");
                        
                        // create session name
                        String uniqueName = name + " (" + currentAssetName + ")";
                        
                        // creating vector of one asset
                        Vector singleAsset = new Vector();
                        // Each per-asset session gets a vector holding only its own asset id.
                        singleAsset.add(currentAssetId);
                        
                        // call insert session routine
                        createSessions(uniqueName, singleAsset);
                }
        } else {
        	// check that the name is unique in the campaign
        	int occurenceCount =
        		ServiceLocator.getReader().countRows("table_sess", "campaign_session_name", name, "campaign_id", "" + campaignNode.getId());                    		
        	// Counts sessions of this campaign already using the name; any match blocks the
        	// submit.
        	if (occurenceCount > 0) {
                    CUtils.showErrorMessage(
                    		core,
                            AppSettings.localization.getTerm("error.title.Invalid_name"),
                            AppSettings.localization.getTerm("error.content.Item_already_exists"),
                            AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
                            0);
                    return;
        	}
        	
        	// call insert session routine
        	createSessions(name, assets);
        }

        // cleanup and closure
        cleanup();
        // Closes the panel once createSessions has returned.
        PanelNavigator.disposeCreateCampaignSession();
    }

    /**
     * Inserts a session and its data in DB
     * 
     * @param name	session name
     * @param assets the assets to be inserted into the session
     */
    private void createSessions(String name, Vector assets) {
        // Writes the session row, then agents, monitors, configurations, three attribute levels,
        // three param kinds, assets and CC emails, in that order; each step that fails shows the
        // restart prompt, cleans up, disposes the panel and returns.
        int newSessionId;
        String agentType;
        
        /*
         * agent mode determination
         */
        agentType = "";
        // Mode mapping: "any" gives "0", "all" gives "1", "first" gives "2" under ALM and "1"
        // without it; with no button selected agentType stays "".
        if (executeOnAny) {
            agentType = "0";
        } else if (allAgentsButton.isSelected()) {
            agentType = "1";
        } else if (firstAgentButton.isSelected()) {
            if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
                agentType = "2";
            } else {
                agentType = "1";
            }
        }
        
        // Monitoring ids that are not positive are sent as the text "NULL"; the failed and unknown
        // options come from the configuration panel.
        newSessionId =
        	ServiceLocator.getInserter().insertCampaignSession(
        		name,
        		"" + campaignNode.getId(),
        		"" + agentId,
        		"" + sutId,
        		null,
        		"" + configurationPanel.getFailedOption(),
        		"" + configurationPanel.getUnknownOption(),
        		(monitoringAgentId > 0) ? "" + monitoringAgentId : "NULL",
        		(monitoringConfigId > 0) ? "" + monitoringConfigId : "NULL",
        		agentType);

        /*
         * no row inserted: exit gracefully
         */
        if (newSessionId <= 0) {
        	// A non-positive id is treated as no row inserted.
        	ErrorHandler2.promptRestartOnSqlError();
            cleanup();
            PanelNavigator.disposeCreateCampaignSession();
            return;
        }
        
	        // Insert the agent association.
	        int rows =
	        	ServiceLocator.getInserter().setCampaignSessionAgents(
	        			"" + newSessionId, agentIds, agentPriorities, executeOnAny, false);
	        
	        // Handle possible error.
	        if (rows == -1) {
	        	// Only -1 counts as an agent insert failure; any other count goes on.
	        	ErrorHandler2.promptRestartOnSqlError();
		        cleanup();
		        PanelNavigator.disposeCreateCampaignSession();
		        return;
	        } else {
                int defaultAgentId;

                // agentIds is non-empty here because submit() fills it on every path that reaches
                // this method; the first key of the Hashtable enumeration becomes the stored
                // default agent, which follows hash order, not selection order.
                defaultAgentId = ((Integer) agentIds.keys().nextElement()).intValue();
                AppSettings.applicationConfigBackup.setDefaultAgentId(defaultAgentId);
	        }   // end else
	
	        /*
	         * Write the monitored servers in database.
	         */
	        if (monitoredServers.size() > 0) {
	            // Skipped when no server was checked, including always without ALM.
	            rows = ServiceLocator.getInserter().assignMonitorsToCampaign("" + newSessionId, monitoredServers);
		        
		        // Handle possible error.
		        if (rows == -1) {
		        	ErrorHandler2.promptRestartOnSqlError();
			        cleanup();
			        PanelNavigator.disposeCreateCampaignSession();
			        return;
		        }
	        }   // end if monitoredServers.size()...
	        // *********
	
		// Insert the configurations corresponding to each category
		int rowsInserted =
		    ServiceLocator.getInserter().insertSessionConfigurations(configurationMap, "" + newSessionId);

		// check the number of inserted rows
		if (rowsInserted != configurationMap.size()) {
		    // Each configurationMap entry must yield one row, e.g. three categories must insert
		    // three rows.
		    CTraceUtils.trace(
		    		(short) 1,
		    		AppSettings.traceLevel,
		    		true,
		    		"[panel crt sess]  ",
		    		"number of inserted configurations: " + rowsInserted + " - should be " + configurationMap.size() + " !!!");
		    ErrorHandler2.promptRestartOnSqlError();
		    cleanup();
		    PanelNavigator.disposeCreateCampaignSession();
		    return;
		}
		
        // *********
        // save fist level dynamic attributes
        Hashtable attributes = attributesPanel.collectFirstAttributes();
        // First-level attributes go to the boolean attribute insert; the expected row count comes
        // from CUtils.countNumberOfEntries on the same table.
        if(attributes.size() > 0){
            rowsInserted = ServiceLocator.getInserter().insertSessionBooleanAttributes(attributes, "" + newSessionId);

            // check the number of inserted rows
            if(rowsInserted != CUtils.countNumberOfEntries(attributes)){
                CTraceUtils.trace(
                		(short) 1,
                		AppSettings.traceLevel,
                		true,
                		"[panel crt sess]  ",
                		"number of inserted attributes: " + rowsInserted + " - should be " + CUtils.countNumberOfEntries(attributes) + " !!!");
                ErrorHandler2.promptRestartOnSqlError();
                cleanup();
                PanelNavigator.disposeCreateCampaignSession();
                return;
            }
        }// end if(attributes.size() > 0){...
        // *********
        
        // *********
        // save second level dynamic attributes
        attributes = attributesPanel.collectSecondAttributes();
        if(attributes.size() > 0){
            // Second-level attributes use the integer attribute insert and the same count check.
            rowsInserted = ServiceLocator.getInserter().insertSessionIntegerAttributes(attributes, "" + newSessionId);

            // check the number of inserted rows
            if(rowsInserted != CUtils.countNumberOfEntries(attributes)){
                CTraceUtils.trace(
                		(short) 1,
                		AppSettings.traceLevel,
                		true,
                		"[panel crt sess]  ",
                		"number of inserted attributes: " + rowsInserted + " - should be " + CUtils.countNumberOfEntries(attributes) + " !!!");
                ErrorHandler2.promptRestartOnSqlError();
                cleanup();
                PanelNavigator.disposeCreateCampaignSession();
                return;
            }
        }// end if(attributes.size() > 0){...
        // *********
        
        // *********
        // save third level dynamic attributes
        attributes = attributesPanel.collectThirdAttributes();
        if(attributes.size() > 0){
            // Third-level attributes use the string attribute insert and the same count check.
            rowsInserted = ServiceLocator.getInserter().insertSessionStringAttributes(attributes, "" + newSessionId);

            // check the number of inserted rows
            if(rowsInserted != CUtils.countNumberOfEntries(attributes)){
                CTraceUtils.trace(
                		(short) 1,
                		AppSettings.traceLevel,
                		true,
                		"[panel crt sess]  ",
                		"number of inserted attributes: " + rowsInserted + " - should be " + CUtils.countNumberOfEntries(attributes) + " !!!");
                ErrorHandler2.promptRestartOnSqlError();
                cleanup();
                PanelNavigator.disposeCreateCampaignSession();
                return;
            }
        }// end if(attributes.size() > 0){...
        // *********

        // *********
        // save first level dynamic params
        Hashtable params = paramsPanel.getInputParams();
        
        if (params.size() > 0) {
            // Input params go to the boolean param insert and must insert one row per table entry.
            rowsInserted = ServiceLocator.getInserter().insertSessionBooleanParams(params, "" + newSessionId);

            // check the number of inserted rows
            if (rowsInserted != params.size()) {
                CTraceUtils.trace(
                		(short) 1,
                		AppSettings.traceLevel,
                		true,
                		"[panel crt sess]  ",
                		"number of inserted params: " + rowsInserted + " - should be " + CUtils.countNumberOfEntries(params) + " !!!");
                ErrorHandler2.promptRestartOnSqlError();
                cleanup();
                PanelNavigator.disposeCreateCampaignSession();
                return;
            }
        }// end if(params.size() > 0){...
        // *********

        // *********
        // save second level dynamic params
        params = paramsPanel.getOutputParams();
        
        if (params.size() > 0) {
            // Output params use the integer param insert with the same size() check.
            rowsInserted = ServiceLocator.getInserter().insertSessionIntegerParams(params, "" + newSessionId);

            // check the number of inserted rows
            if (rowsInserted != params.size()) {
                CTraceUtils.trace(
                		(short) 1,
                		AppSettings.traceLevel,
                		true,
                		"[panel crt sess]  ",
                		"number of inserted params: " + rowsInserted + " - should be " + CUtils.countNumberOfEntries(params) + " !!!");
                ErrorHandler2.promptRestartOnSqlError();
                cleanup();
                PanelNavigator.disposeCreateCampaignSession();
                return;
            }
        }// end if(params.size() > 0){...
        // *********
        
        // *********
        // save config params
        params = paramsPanel.getConfigParams();
        if (params.size() > 0) {
            // Config params use the string param insert with the same size() check.
            rowsInserted = ServiceLocator.getInserter().insertSessionStringParams(params, "" + newSessionId);

            // check the number of inserted rows
            if(rowsInserted != params.size()){
                CTraceUtils.trace(
                		(short) 1,
                		AppSettings.traceLevel,
                		true,
                		"[panel crt sess]  ",
                		"number of inserted params: " + rowsInserted + " - should be " + CUtils.countNumberOfEntries(params) + " !!!");
                ErrorHandler2.promptRestartOnSqlError();
                cleanup();
                PanelNavigator.disposeCreateCampaignSession();
                return;
            }
        }// end if(params.size() > 0){...
        
        // *********
        // save selected assets
        if (assets.size() > 0) {
            // Each asset id must give one link row; an empty vector skips this step.
            rowsInserted = ServiceLocator.getInserter().linkAssetsToCampaignSession(assets, "" + newSessionId);
            
            // check the number of inserted rows
            if(rowsInserted != assets.size()){
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", "number of inserted assets: " + rowsInserted + " - should be " + assets.size() + " !!!");
                ErrorHandler2.promptRestartOnSqlError();
                cleanup();
                PanelNavigator.disposeCreateCampaignSession();
                return;
            }
        }// end if(assets.size() > 0){...
        // *********
        
        // *********
        // save selected cc emails
        Vector ccEmails = ccEmailsPanel.getTreeFactory().getCheckedIdsOfType((short) 12);
        // CC recipients are the checked nodes of type 12 in the CC tree; an empty selection skips
        // the insert.
        if (ccEmails.size() > 0) {
            rowsInserted = ServiceLocator.getInserter().insertSessionCcEmails(ccEmails, "" + newSessionId);
            
            // check the number of inserted rows
            if (rowsInserted != ccEmails.size()) {
                CTraceUtils.trace(
                		(short) 1,
                		AppSettings.traceLevel,
                		true,
                		"[panel crt sess]  ",
                		"number of inserted cc emails: " + rowsInserted + " - should be " + ccEmails.size() + " !!!");
                ErrorHandler2.promptRestartOnSqlError();
                cleanup();
                PanelNavigator.disposeCreateCampaignSession();
                return;
            }
        }// end if(ccEmails.size() > 0){...
        
        // *********
        // preset the status of the session's testcases and tests
        SessionRunner.presetTestcasesAndTests(newSessionId, assetNodes, assets);
        
        // notify module when session created
        if (newSessionId > 0) {
            // When the tree manager is enabled for this type, the toolbar reloads. Otherwise the
            // new node is added to the local tree by hand.
            if (ServiceLocator.getTreeManager().isReadOnly((short) 8)) {
        		// When the tree manager marks type 8 read-only, the content panel is refreshed
        		// instead of editing the local tree.
        		AppSettings.contentPanel.refresh();
            } else {
        		/* modify tree model in order to add a node for the new session */
        		System.err.println("===> modifying the model locally to insert a new node...");
                
                // Local path: a node for the new session is built with its id and name and
                // inserted under the campaign's node in the session tree.
                CampaignNode campaignSessionData =
                	new CampaignNode(
                			(short) 9,
                			newSessionId,
                			name,
                			null,
                			null,
                			(short) 1,
                			(short) 0,
                			(short) 10);
                
                FilterableTreeNode campaignSessionNode = new FilterableTreeNode(campaignSessionData);
                // This local shadows the field; the field, read through this.campaignNode,
                // supplies the unique id used to find the tree node in the campaign index.
                FilterableTreeNode campaignNode = (FilterableTreeNode) AppSettings.campaignNodeIndex.get(this.campaignNode.getUniqueId());
                
                // insertIndex picks the position for the new name among the campaign's type 9
                // children before the insert.
                int nodeIndex = TreeNodeUtils.insertIndex(campaignNode, name, (short) 9);
        		campaignNode.insert(campaignSessionNode, nodeIndex);
        		
                // Registers the node with the tree manager, then selects it by the unique id built
                // from type 9 and the new session id.
                ServiceLocator.getTreeManager().addNode((short) 8, campaignSessionNode);
                
        		AppSettings.contentPanel.selectNode(
        				false, NodeInfo2.uniqueIdFor((short) 9, newSessionId), true);
            }

	        /*
	         * log record creation
	         */
			Calendar timezonedInstance = CCalendarUtils.getTimezonedInstance();
	        // Logs the creation with the session id, the current zoned time and the current user
	        // id.
	        ServiceLocator.getInserter().insertChange(
	        		"9",
	        		"" + newSessionId,
	                CCalendarUtils.calendarToString(timezonedInstance),
	                "" + AppSettings.currentUserId,
	                "1",
	                name);
        }   // end if
    }

    /**
     * Exposes the footer bar to callers outside this panel.
     */
    public ControlBar getFooterPanel() {
            return footerPanel;
    }

    /**
     * Only SELECTED events act, so the deselection event of the previous button changes nothing;
     * selecting "any" hides the agent tree and selecting either other button shows it.
     */
    @Override
    public void itemStateChanged(ItemEvent keyEvent) {
            if(keyEvent.getStateChange() == ItemEvent.SELECTED) {
                    if(keyEvent.getSource() == anyAgentButton) {
                            agentsPanel.getPanel().setVisible(false);
                    }
                    else{
                            agentsPanel.getPanel().setVisible(true);
                    }
            }
    }

	/**
	 * Exposes the name form whose item 0 submit() reads.
	 */
	public FormPanel getDetailsForm() {
		return detailsForm;
	}

}
