/*
 * Builds the Swing panel that copies an existing schedule. The constructor fills each tab from the
 * source ScheduleItemTabs: details, scheduling form, test operator tree, agents tree with a pick
 * mode, SUT tree, configuration, attribute and param overrides, and CC emails. Every tree panel
 * works on its own copyTree result with freshly built index tables. submit reads the tabs back and
 * validates each choice; any failure shows an error dialog and returns with the panel still open.
 * On success it passes everything to CopyHelper.createSessionRecord, selects the new node when the
 * returned id is positive, then cleans up and disposes; cancel only cleans up and disposes.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CopySchedulePanel extends ResultsTabsPanel implements ItemListener
{
	/**
	 * Column layout for the attribute override table, with sizes scaled through
	 * AppSettings.scaleX. The id and testId columns are sized 1 so they carry row keys while
	 * taking almost no width. Only the value column has readOnly false. The anchor column links
	 * rows to tree nodes through testUniqueId with treeType 7.
	 */
	static final String attributesPresentation = CStyleUtils.scaleFormSizes(AppSettings.scaleX , "<Presentation>"
			+ "<Type name=\"Attributes\" nodeName=\"object\" detailsEnabled=\"false\">"
			+ "<Column name=\"\"                                                                preferedSize=\"1\"                      minimumSize=\"1\"                      maximumSize=\"1\"                      readOnly=\"true\"   sourceAttribute=\"id\"        type=\"integer\"></Column>"
			+ "<Column name=\"\"                                                                preferedSize=\"17\"     minimumSize=\"17\"     maximumSize=\"17\"     readOnly=\"true\"   sourceAttribute=\"typeAttr\"  type=\"attribute_type\"></Column>"
			+ "<Column name=\"" + AppSettings.localization.getTerm("element.Attribute") + "\" preferedSize=\"150\"                    minimumSize=\"10\"                     maximumSize=\"1000\"                   readOnly=\"true\"   sourceAttribute=\"name\"      type=\"string\"></Column>"
			+ "<Column name=\"\"                                                                preferedSize=\"1\"                      minimumSize=\"1\"                      maximumSize=\"1\"                      readOnly=\"true\"   sourceAttribute=\"testId\"    type=\"integer\"></Column>"
			+ "<Column name=\"" + AppSettings.localization.getTerm("label.Path") + "\" preferedSize=\"170\"                    minimumSize=\"50\"                     maximumSize=\"2000\"                   readOnly=\"true\"   sourceAttribute=\"testPath\"  type=\"string\"></Column>"
			+ "<Column name=\"" + AppSettings.localization.getTerm("label.Name") + "\" preferedSize=\"100\"                    minimumSize=\"50\"                     maximumSize=\"2000\"                   readOnly=\"true\"   sourceAttribute=\"testName\"  type=\"anchor\"   uniqueIdAttribute=\"testUniqueId\"  treeType= \"" + 7 + "\"></Column>"
			+ "<Column name=\"" + AppSettings.localization.getTerm("label.Value") + "\" preferedSize=\"200\"                    minimumSize=\"10\"                     maximumSize=\"1000\"                   readOnly=\"false\"  sourceAttribute=\"value\"     type=\"attribute_typed_value\"></Column>"
			+ "</Type>"
			+ "</Presentation>");

	/**
	 * Same layout scheme for the params table. Only the Enabled checkbox, bound to the select
	 * attribute, and the value column are editable. The constructor pre-sets both attributes on
	 * rows the copied schedule already uses.
	 */
	static final String paramsPresentation = CStyleUtils.scaleFormSizes(AppSettings.scaleX , "<Presentation>"
			+ "<Type name=\"Params\" nodeName=\"object\" detailsEnabled=\"false\">"
			+ "<Column name=\"\"                                                                preferedSize=\"1\"                      minimumSize=\"1\"                      maximumSize=\"1\"                      readOnly=\"true\"   sourceAttribute=\"id\"        type=\"integer\"></Column>"
			+ "<Column name=\"\"                                                                preferedSize=\"17\"     minimumSize=\"17\"     maximumSize=\"17\"     readOnly=\"true\"   sourceAttribute=\"typeAttr\"  type=\"param_type\"></Column>"
			+ "<Column name=\"" + AppSettings.localization.getTerm("label.Param") + "\" preferedSize=\"150\"                    minimumSize=\"10\"                     maximumSize=\"1000\"                   readOnly=\"true\"   sourceAttribute=\"name\"      type=\"string\"></Column>"
			+ "<Column name=\"" + AppSettings.localization.getTerm("label.Enabled") + "\" preferedSize=\"70\"                     minimumSize=\"" + 22 + "\" maximumSize=\"70\"                     readOnly=\"false\"  sourceAttribute=\"select\"    type=\"boolean\"></Column>"
			+ "<Column name=\"" + AppSettings.localization.getTerm("label.Value") + "\" preferedSize=\"200\"                    minimumSize=\"10\"                     maximumSize=\"1000\"                   readOnly=\"false\"  sourceAttribute=\"value\"     type=\"param_typed_value\"></Column>"
			+ "</Type>"
			+ "</Presentation>");

	/**
	 * User object of the tree-table node this panel opened on. Its id keys the reads of the
	 * scheduling form, attributes and params.
	 */
	NodeInfo2 campaignNode;

	private final FormPanel detailsPanel;
	private final FormPanel schedulingPanel;

	private final SessionCopyPanel3 testOperatorPanel;
	private final CopySessionPanel3 agentsPanel;
	private final CopySessionPanel5 sutPanel;
	private final ConfigurationPanel configurationPanel;

	private final AttributePanel attributesPanel;
	private final TestDetailPanel2 paramsPanel;

	private final UserTreePanel ccEmailsPanel;

	private final ControlBar actionBar;

	private final IconRadioButton anyAgentButton;
	private final IconRadioButton allAgentsButton;
	private final IconRadioButton firstAvailableButton;

	// Keep in memory Agent Category and Configurations
	Vector categories;

	/**
	 * Schedule tab set being copied. The constructor reads its current values, and submit reads
	 * its parent ids for the new record.
	 */
	ScheduleItemTabs copySource;

	public CopySchedulePanel(ScheduleItemTabs p_copySource)
	{
		// The source's tree-table node is handed up, which sets the treeTableNode field read on
		// the next lines.
		super(p_copySource.getTreeTableNode());

		copySource = p_copySource;

		// The cast assumes the node's user object is a NodeInfo2.
		campaignNode = (NodeInfo2) treeTableNode.getUserObject();

		actionBar = new ControlBar(0L + 1L + 2L, this);

		////////////////////////////////////////////////////////////////////////
		// ALL DETAILS                                                        //
		////////////////////////////////////////////////////////////////////////
		String newName = UniqueNameGenerator.makeCopyNameAlt("table_sch","schedule_name","campaign_id",CTextUtils.left(campaignNode.getName(),113),Integer.parseInt(p_copySource.getParentId())); 
		// Item 2 of the source details tree becomes the starting description; it is escaped for
		// CDATA when placed in the form below.
		String descrp = p_copySource.getDetailsPanel().getDetailsTree().getItemValue(2);


		Node xmlRoot;
		// Form item ids 1 and 2 are the ones submit reads back for name and description. The
		// generated name is attribute-escaped so quotes in it cannot break the XML. The name item
		// is mandatory with a 128-character limit.
		xmlRoot = CXmlDocumentFactory.createXMLDoc(
				"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
				"<form>" +
					"<formItem type=\"string\" id=\"" + 1 + "\" name=\"" + AppSettings.localization.getTerm("label.Name") + "\" value=\"" + CTextUtils.escapeAttributeString(newName) + "\" readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>" +
					"<formItem type=\"html\"   id=\"" + 2 + "\" name=\"" + AppSettings.localization.getTerm("label.Description") + "\" readOnly=\"false\" mode=\"edit\">"
						  + "   <![CDATA[" + CTextUtils.escapeStringForCDATA(descrp) + "]]>"
					+ "</formItem>" +
				"</form>").getFirstChild();
		// The form element is the first child of the parsed document, and it is what FormPanel
		// receives.
		detailsPanel = new FormPanel(this,null,xmlRoot);

		////////////////////////////////////////////////////////////////////////
		// CONFIGURATION DETAILS                                              //
		////////////////////////////////////////////////////////////////////////
		// Scheduling
		xmlRoot = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getSchedulingForm("" + campaignNode.getId(), campaignNode.getType(), true, AppSettings.localization)).getFirstChild();
		// Scheduling form for the campaign node; submit reads its items 10, 11 and 12 as enabled
		// flag, interval and time.
		schedulingPanel = new FormPanel(this,null,xmlRoot);

		// Test operator
		String idd = p_copySource.getTypeLabel();

		// Test operator tree: a copyTree result of the user model with type 1, indexed into two
		// tables by indexTree. The same copy, index and build sequence repeats for agents (3), SUT
		// (2) and CC emails (1).
		FilterableTreeNode clone2 = ObjectTreeManager.copyTree((short) 1, AppSettings.getUserTreeModel());
		Hashtable indexTable = new Hashtable();
		Hashtable nodebyID = new  Hashtable();
		ObjectTreeManager.indexTree(clone2, indexTable, nodebyID);
		// The source's type label, idd, is passed to the operator panel along with the tree and
		// both index tables.
		testOperatorPanel = new SessionCopyPanel3(this, clone2, indexTable, nodebyID, idd);

		// Agents
		ButtonGroup agentsTabButtonGroup = new ButtonGroup();
		// All three radio buttons share one ButtonGroup, so at most one is selected. Their
		// selection maps to the agents address values "0", "1" and "2" read from the source here
		// and written back in submit.
		anyAgentButton = new IconRadioButton(AppSettings.localization.getTerm("label.Any_agent"));
		anyAgentButton.setEnabled(true);
		anyAgentButton.setContentAreaFilled(false);
		agentsTabButtonGroup.add(anyAgentButton);

		allAgentsButton = new IconRadioButton(AppSettings.localization.getTerm("label.All_agents_in_the_pool"));
		allAgentsButton.setEnabled(true);
		allAgentsButton.setContentAreaFilled(false);
		agentsTabButtonGroup.add(allAgentsButton);

		firstAvailableButton = new IconRadioButton(AppSettings.localization.getTerm("label.First_available_agent_in_the_pool"));
		firstAvailableButton.setEnabled(true);
		firstAvailableButton.setContentAreaFilled(false);
		agentsTabButtonGroup.add(firstAvailableButton);

		// One column of three rows, one per radio button, under a titled border.
		JPanel exeInfoPanel = new JPanel(new GridLayout(3,1));
		exeInfoPanel.setBorder(BorderFactory.createTitledBorder(" " + AppSettings.localization.getTerm("label.Execute_on") + " "));

		exeInfoPanel.add(anyAgentButton);
		exeInfoPanel.add(allAgentsButton);
		exeInfoPanel.add(firstAvailableButton);

		// Loads the source data before the agent node, agents address, SUT description and
		// configuration values are read from it.
		p_copySource.loadData();

		Node nn = p_copySource.getAgentsNode();
		FilterableTreeNode clone3 = ObjectTreeManager.copyTree((short) 3, AppSettings.getAgentTreeModel());
		// Fresh tables are needed here because the previous ones now belong to the test operator
		// panel.
		indexTable = new Hashtable();
		nodebyID   = new Hashtable();
		ObjectTreeManager.indexTree(clone3, indexTable, nodebyID);
		agentsPanel = new CopySessionPanel3(this, clone3, indexTable, nodebyID, nn);

		///////////////////////////
		JPanel agentsTabPanel = new JPanel(new BorderLayout());
		// When the plugin key is registered in AppContext.pluginVersions, the pick-mode buttons
		// fill the north slot. Otherwise an info label takes their place, and the agent tree stays
		// below in either case.
		if (AppContext.pluginVersions.get("ZENRANO_ALM") != null)
		{
			agentsTabPanel.add(exeInfoPanel, BorderLayout.NORTH);
		}
		else
		{
			agentsTabPanel.add(new InfoLabel2(AppSettings.pluginVersions.get("ZENRANO_ALM") == null, AppSettings.localization.getTerm("ads.info.agents_pool",AppSettings.buildCodeTwo)).asLabel(), BorderLayout.NORTH);
		}
		agentsTabPanel.add(agentsPanel.getPanel(), BorderLayout.CENTER);
		// Fin agents
		anyAgentButton.addItemListener(this);
		allAgentsButton.addItemListener(this);
		firstAvailableButton.addItemListener(this);
		anyAgentButton.setSelected(p_copySource.getAgentsAddress().equals("0"));
		allAgentsButton.setSelected(p_copySource.getAgentsAddress().equals("1"));
		firstAvailableButton.setSelected(p_copySource.getAgentsAddress().equals("2"));

		// The source's item description is passed to the SUT panel built on the type-2 tree copy.
		String ii = p_copySource.getItemDescription();
		FilterableTreeNode clone4 = ObjectTreeManager.copyTree((short) 2, AppSettings.getSutTreeModel());
		indexTable = new Hashtable();
		nodebyID = new  Hashtable();
		ObjectTreeManager.indexTree(clone4, indexTable, nodebyID);
		sutPanel = new CopySessionPanel5(this, clone4, indexTable, nodebyID, ii);

		// The source categories go into the field and into ConfigurationPanel. The
		// on-parent-failed and on-parent-unknown options become its starting values, which submit
		// reads back through getFailedOption and getUnknownOption.
		categories = p_copySource.getConfigCategories();
		Vector v = p_copySource.getConfigItems();
		int failop = p_copySource.getOnParentFailed();
		int elsop = p_copySource.getOnParentUnknown();

		configurationPanel = new ConfigurationPanel(this, categories, true, v, failop , elsop);

		// Without permission 768, the presentation is converted to a read-only form and
		// AttributePanel also receives a read-only flag of true.
		String ref = attributesPresentation;
		if (!AppSettings.hasPermission(768))
		{
			ref = CConversionUtils.formToReadOnlyForm(attributesPresentation);
		}

		Node pres = CXmlDocumentFactory.createXMLDoc(ref).getFirstChild();
		// Attribute values come from the reader for the campaign node id.
		Node data = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getScheduleAttributesXml("" + campaignNode.getId())).getFirstChild();
		attributesPanel = new AttributePanel(this, pres, data,  !AppSettings.hasPermission(768));

		// params
		Node prespar = CXmlDocumentFactory.createXMLDoc(paramsPresentation).getFirstChild();
		// dprm holds every known param; the loop below marks the rows the copied schedule already
		// has.
		org.w3c.dom.Document dprm = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getAllParamsXml());
		// datapar is a live node of dprm, so the attribute changes made through dprm in the loop
		// are visible to the params panel built afterwards.
		Node datapar = dprm.getFirstChild();

		Document xprm = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getParamsXml("" + campaignNode.getId()));
		// Each object in the schedule's params XML is matched in the full list by typeAttr and id,
		// then given select="1" and its value. For example, a schedule entry with typeAttr 2, id 5
		// and value x turns the full-list row with typeAttr 2 and id 5 into an enabled row holding
		// x. Unmatched rows keep their own attributes.
		NodeList nodss = CXmlDocumentFactory.getNodeObjListFromXPath(xprm, "//object");
		for (int i = 0; i < nodss.getLength(); i++)
		{
			String type = nodss.item(i).getAttributes().getNamedItem("typeAttr").getNodeValue();
			String id = nodss.item(i).getAttributes().getNamedItem("id").getNodeValue();
			String val = nodss.item(i).getAttributes().getNamedItem("value").getNodeValue();

			Node target = CXmlDocumentFactory.getNodeFromXPath(dprm, "//object[@typeAttr='" + type + "' and @id='" + id + "']");
			((Element) target).setAttribute("select", "1");
			((Element) target).setAttribute("value", val);
		}

		// Param editing is governed by permission 769 through the panel's read-only flag alone;
		// the presentation itself is not converted.
		paramsPanel = new TestDetailPanel2(this, prespar, datapar, !AppSettings.hasPermission(769));

		//////////////////////////////////////
		JTabbedPane attributeTabs = new JTabbedPane();
		attributeTabs.setBorder(AppSettings.wideBorder);
		attributeTabs.addTab(AppSettings.localization.getTerm("label.Attributes"), null, attributesPanel.getMainPanel(),AppSettings.localization.getTerm("tooltip.item._set", "element.the_dynamic_attributes"));
		attributeTabs.addTab(AppSettings.localization.getTerm("label.Params"), null, paramsPanel.getMainPanel(),AppSettings.localization.getTerm("tooltip.item._set", "label.the_params"));
		// - - - - - - - - - - - - - - //
		nn = p_copySource.getOperatorNode();
		clone3 = ObjectTreeManager.copyTree((short) 1, AppSettings.getUserTreeModel());
		Hashtable treeIndexTable = new Hashtable();
		Hashtable treeByIDTable = new Hashtable();
		ObjectTreeManager.indexTree(clone3, treeIndexTable, treeByIDTable);

		ccEmailsPanel = new UserTreePanel(this, clone3, treeIndexTable, treeByIDTable, nn);

		////////////////////////////////////////////////////////
		// Create tabbed pane
		JTabbedPane detailTabPane = new JTabbedPane();
		detailTabPane.setFont(AppSettings.normalPlainFont);
		detailTabPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		detailTabPane.setBorder(AppSettings.panelBorder);

		detailTabPane.addTab(AppSettings.localization.getTerm("label.Details"), 			ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), detailsPanel.getRootPanel(),		AppSettings.localization.getTerm("tooltip.item._set", "label.some_details"));
		detailTabPane.addTab(AppSettings.localization.getTerm("label.Scheduling"), 		ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), schedulingPanel.getRootPanel(),	AppSettings.localization.getTerm("tooltip.item._get", "label.the_scheduling"));

		detailTabPane.addTab(AppSettings.localization.getTerm("label.Test_operator"), 	null,									testOperatorPanel.getPanel(),					AppSettings.localization.getTerm("tooltip.item._set", "label.the_test_operator"));
		detailTabPane.addTab(AppSettings.localization.getTerm("element.Agents"),    	null,                                   agentsTabPanel,                                 AppSettings.localization.getTerm("tooltip.item._set", "element.the_agents"));
		detailTabPane.addTab(AppSettings.localization.getTerm("element.Sut"), 			ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), sutPanel.getPanel(),									AppSettings.localization.getTerm("tooltip.item._set", "element.the_sut"));
		detailTabPane.addTab(AppSettings.localization.getTerm("label.Configuration"), 	ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), configurationPanel.getMainPanel(),	AppSettings.localization.getTerm("tooltip.item._configure", "element.the_campaign_session"));
		detailTabPane.addTab(AppSettings.localization.getTerm("label.Overloading"), 	null, attributeTabs,                                                            AppSettings.localization.getTerm("tooltip.item._set", "label.the_overloaded_data"));
		detailTabPane.addTab(AppSettings.localization.getTerm("label.CCEmails"),null, ccEmailsPanel.getPanel(),                            AppSettings.localization.getTerm("tooltip.item._set", "label.the_ccemails"));

		// Add tabbed pane and action bar to core
		core = new JPanel(new BorderLayout());
		// core is the inherited container; submit also uses it as the parent of its error dialogs.
		core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		core.add(detailTabPane, BorderLayout.CENTER);
		core.add(actionBar.getButtonPanel(), BorderLayout.SOUTH);
	}

	/**
	 * - clears the internal components.
	 */
	@Override
	public void cleanup()
	{
		// Empties the tree views, the configuration, attribute and param panels, and the action
		// bar. Both cancel and submit call this just before disposing the panel.
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel cpy sess]  ", "disposing all internal components of CPanel_CopySchedule...");
		testOperatorPanel.getTreeFactory().getTreeView().removeAll();
		agentsPanel.getTreeFactory().getTreeView().removeAll();
		sutPanel.getTreeFactory().getTreeView().removeAll();
		configurationPanel.getMainPanel().removeAll();
		attributesPanel.getMainPanel().removeAll();
		paramsPanel.getMainPanel().removeAll();
		ccEmailsPanel.getTreeFactory().getTreeView().removeAll();
		actionBar.getButtonPanel().removeAll();
	}

	/**
	 * - cleans up and returns to the previous panel.
	 */
	@Override
	public void cancel()
	{
		// Nothing is written; the panel is cleaned up and disposed.
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel cpy sess]  ", "cancel pressed");
		cleanup();
		PanelNavigator.disposeCopySchedule();
	}

	/**
	 * - adds the copied schedule to the database.<br>
	 * - returns to the previous panel.
	 */
	@Override
	public void submit()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel cpy sess]  ", "submit pressed");

		// --------------------
		String scheduleName = detailsPanel.getItemValue(1);
		String scheduleDescription = detailsPanel.getItemValue(2);
		// Only a zero-length name is rejected. Each validation failure in this method returns
		// without disposing, so the user can correct the input and press submit again.
		if (scheduleName.length() == 0)
		{
			CUtils.showErrorMessage(core,
				AppSettings.localization.getTerm("error.title.Invalid_name"),
				AppSettings.localization.getTerm("error.content.Empty_name"),
				AppSettings.localization.getTerm("error.resolution.Set_valid_name"), 0);
			return;
		}

		// --------------------
		int idx = 0;
		// An operator must be chosen; its user object is cast to UserNodeData to obtain the id.
		FilterableTreeNode node2 = testOperatorPanel.getTreeFactory().getChosenNode();
		if (node2 == null)
		{
			CUtils.showErrorMessage(core,AppSettings.localization.getTerm("error.title.Missing_selection"),
					AppSettings.localization.getTerm("error.content._Missing_selection", "element.user"),
					AppContext.localization.getTerm("error.resolution._Select_item", "element.a_user", "element.users"), 0);
				return;
		}
		int userId = ((UserNodeData) node2.getUserObject()).getId();

		// --------------------
		Hashtable agentNbInstancesHashtable = new Hashtable();
		Hashtable agentSynchronizationHashtable = new Hashtable();

		// Read once; this value picks the agent branch below and, later, the pick address.
		boolean anyAgentFlagSet = anyAgentButton.isSelected();
		// With the plugin present and any-agent not selected, instance counts and synchronization
		// come from the AgentTreeFactory. An empty result in either table blocks submission.
		if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && anyAgentFlagSet == false)
		{
			agentNbInstancesHashtable = ((AgentTreeFactory) agentsPanel.getTreeFactory()).getNbInstances();
			if (agentNbInstancesHashtable.size() == 0)
			{
				CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"),
						AppSettings.localization.getTerm("error.content._Missing_selection", "element.agent"),
						AppSettings.localization.getTerm("error.resolution._Select_item", "element.an_agent", "element.agents"), 0);
				return;
			}
			agentSynchronizationHashtable = ((AgentTreeFactory) agentsPanel.getTreeFactory()).getSynchronization();
			if (agentSynchronizationHashtable.size() == 0)
			{
				CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"),
						AppSettings.localization.getTerm("error.content._Missing_selection", "element.agent"),
						AppSettings.localization.getTerm("error.resolution._Select_item", "element.an_agent", "element.agents"), 0);
				return;
			}
		}
		else if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && anyAgentFlagSet == false)
		{
			Vector cv = ((AgentTreeFactory) agentsPanel.getTreeFactory()).getCheckedIdsOfType((short) 24);
			if (cv.size() != 0)
			{
				for (idx = 0; idx < cv.size(); idx++)
				{
					agentNbInstancesHashtable.put(cv.get(idx), 1);
					agentSynchronizationHashtable.put(cv.get(idx), (short) 0);
				}
			}
			else
			{
				CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"),
						AppSettings.localization.getTerm("error.content._Missing_selection", "element.agent"),
						AppSettings.localization.getTerm("error.resolution._Select_item", "element.an_agent", "element.agents"), 0);
				return;
			}
		}
		else
		{
			// one agent, one instance
			FilterableTreeNode agentNode = agentsPanel.getTreeFactory().getChosenNode();
			if (agentNode == null)
			{
				if (anyAgentFlagSet == false)
				{
					CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"),
							AppSettings.localization.getTerm("error.content._Missing_selection", "element.agent"),
							AppSettings.localization.getTerm("error.resolution._Select_item", "element.an_agent", "element.agents"), 0);
					return;
				}
				// The key is the integer parsed from AppSettings.currentProjectName; a non-numeric
				// value makes parseInt throw NumberFormatException.
				agentNbInstancesHashtable.put(Integer.parseInt(AppSettings.currentProjectName), 1);
				agentSynchronizationHashtable.put(Integer.parseInt(AppSettings.currentProjectName), (short) 0);
			}
			else
			{
				// A chosen agent with id 42, for example, yields {42=1} and {42=0}.
				AgentNodeData agent = (AgentNodeData) agentNode.getUserObject();
				agentNbInstancesHashtable.put(agent.getId(), 1);
				agentSynchronizationHashtable.put(agent.getId(), (short) 0);
			}
		}

		// --------------------
		int sutId = 0;
		// A SUT must be chosen; its id is sent as a string.
		FilterableTreeNode node = sutPanel.getTreeFactory().getChosenNode();
		if (node == null)
		{
			CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"),
					AppSettings.localization.getTerm("error.content._Missing_selection", "element.sut"),
					AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_sut", "element.suts"), 0);
			return;
		}
		else
		{
			sutId = ((SutNodeData) node.getUserObject()).getId();
		}

		// --------------------
		Vector ccEmailsVector = ((UserTreeFact) ccEmailsPanel.getTreeFactory()).getCheckedIdsOfType((short) 12);

		// --------------------
		System.err.println("- - - - - scheduleName                   = " + scheduleName);
		System.err.println("- - - - - scheduleDescription            = " + scheduleDescription);
		System.err.println("- - - - - userId                         = " + userId);

		System.err.println("- - - - - anyAgentFlagSet                = " + anyAgentFlagSet);
		System.err.println("- - - - - agentNbInstancesHashtable      = " + agentNbInstancesHashtable);
		System.err.println("- - - - - agentSynchronizationHashtable  = " + agentSynchronizationHashtable);

		System.err.println("- - - - - sutId                          = " + sutId);

		System.err.println("- - - - - ccEmailsVector                 = " + ccEmailsVector);

		// --------------------
		String scheduleEvery = schedulingPanel.getItemValue(11);
		String scheduleIsEnabled = schedulingPanel.getItemValue(10);
		String scheduleAt = schedulingPanel.getItemValue(12);
		// The next run time is computed from the interval and time items, then formatted as a
		// string for the record.
		String scheduleNext = CCalendarUtils.calendarToString(CCalendarUtils.computeNextOccurence(scheduleEvery, scheduleAt));

		System.err.println("- - - - - scheduleEvery                  = " + scheduleEvery);
		System.err.println("- - - - - scheduleEnabled                = " + scheduleIsEnabled);
		System.err.println("- - - - - scheduleAt                     = " + scheduleAt);

		// The busy cursor goes on here, and each later exit turns it off first: the two
		// configuration checks and the path after createSessionRecord.
		DatabaseSetup.setStudioVisibleWithCursor(true, core);

		// --------------------
		// Get the selected categories and configurations
		Vector categoryVector 		= configurationPanel.getCategories();
		Vector confVector 			= configurationPanel.getConfigurations();

		System.err.println("- - - - - categoryVector                 = " + categoryVector);
		System.err.println("- - - - - confVector                     = " + confVector);

		// Rejected when any mapped value is -1 or when the table is empty.
		Hashtable hashtable = ErrorHandler2.buildConfigTable(categoryVector, confVector);
		if (hashtable.values().contains(-1) || hashtable.size() == 0)
		{
			CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"),
					AppSettings.localization.getTerm("error.content._Missing_selection", "element.configuration"),
					AppSettings.localization.getTerm("error.resolution._Select_or_create_item", "element.a_configuration"), 0);

			DatabaseSetup.setStudioVisibleWithCursor(false, core);
			return;
		}
		// A non-empty report lists the outdated configurations inside the error dialog and blocks
		// submission.
		String log = ErrorHandler2.buildTemplateReport(categoryVector, confVector);
		if ((log != null && log.length() > 0))
		{
			CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Outdated_configuration"),
				AppSettings.localization.getTerm("error.content.Outdated_configuration") + "<br/><lu>" + log + "</lu>",
				AppSettings.localization.getTerm("error.resolution.Create_and_select_a_new_configuration"), 0);

			DatabaseSetup.setStudioVisibleWithCursor(false, core);
			return;
		}

		System.err.println("- - - - - categoryConfigurationHashtable = " + hashtable);

		// Pick address: "0" for any agent, "1" for all agents. First available becomes "2" with
		// the plugin and "1" without it. With no button selected, it stays the empty string.
		String p2paddress = "";

		if (anyAgentFlagSet == true)
		{
			p2paddress = "0";
		}
		else if (allAgentsButton.isSelected())
		{
			p2paddress = "1";
		}
		else if (firstAvailableButton.isSelected())
		{
			if (AppContext.pluginVersions.get("ZENRANO_ALM") != null)
			{
				p2paddress = "2";
			}
			else
			{
				p2paddress = "1";
			}
		}

		System.err.println("- - - - - pick                           = " + p2paddress);

		// Every collected value goes to createSessionRecord, with an empty HashMap, the "NULL"
		// strings, empty vectors and true filling the remaining parameters. The returned id drives
		// the tree update below; only a positive id is treated as a created schedule.
		int campaignId = CopyHelper.createSessionRecord(
				this,
				treeTableNode,
				scheduleName,
				scheduleDescription,
				scheduleNext,
				copySource.getParentParentId(),
				copySource.getParentId(),
				"" + userId,
				scheduleIsEnabled,
				scheduleEvery,
				scheduleAt,
				agentNbInstancesHashtable,
				agentSynchronizationHashtable,
				new HashMap(),
				"" + sutId,
				categoryVector,
				hashtable,
				attributesPanel.collectFirstAttributes(),
				attributesPanel.collectSecondAttributes(),
				attributesPanel.collectThirdAttributes(),
				paramsPanel.getInputParams(),
				paramsPanel.getOutputParams(),
				paramsPanel.getConfigParams(),
				configurationPanel.getFailedOption(),
				configurationPanel.getUnknownOption(),
				"NULL",
				new Vector(),
				"NULL",
				ccEmailsVector,
				new Vector(),
				p2paddress,
				true
				);


		DatabaseSetup.setStudioVisibleWithCursor(false, core);

		// --------------------
		if (campaignId > 0)
		{
			// toolbar: add node
			AppSettings.contentPanel.addNode();

			// select/view the new node in the tree
			String id = NodeInfo2.uniqueIdFor((short) 25, campaignId);
			// The tree key is built from node type 25 and the new id. The node is selected only
			// when the campaign index already holds that key, for example after addNode has added
			// it.
			FilterableTreeNode inTree = (FilterableTreeNode) AppSettings.getCampaignNodeIndex().get(id);
			if (inTree != null)
			{
				ThreadSafeTreeUtils.selectTreeNode(AppSettings.contentPanel.getTreePanel().getTreeFactory(), id, false);
			}
		}

		// Cleanup and disposal run whether or not the record was created.
		cleanup();

		PanelNavigator.disposeCopySchedule();
	}

	/**
	 * returns the action bar.
	 */
	public ControlBar getActionBar()
	{
		return actionBar;
	}

	/**
	 * Hides the agents tree when "any agent" is selected.
	 */
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// Only SELECTED events are handled. Switching buttons within the group also fires
		// DESELECTED for the previous button, and ignoring it keeps visibility changing once per
		// switch.
		if (e.getStateChange() == ItemEvent.SELECTED)
		{
			if (e.getSource() == anyAgentButton)
			{
				agentsPanel.getPanel().setVisible(false);
			}
			else
			{
				agentsPanel.getPanel().setVisible(true);
			}
		}
	}
}
