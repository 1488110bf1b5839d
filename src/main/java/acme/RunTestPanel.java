/*
 * Shows a five-tab panel for running a single test: test operator, agent, SUT, configuration and
 * CC emails. Submitting it creates a campaign in folder 30 holding that test, adds a session to it
 * and starts that session. The constructor copies and indexes one tree per tab and reads the
 * test's category object from the reader service; submit later reads the selections back from
 * those panels. Either a forced-launcher panel or a configuration panel is built, never both, and
 * the forcedLauncher flag decides which one cleanup and submit use. After cleanup, cancel and a
 * successful submit both end with PanelNavigator.disposeRunTest.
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
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Document;

public class RunTestPanel extends ResultsTabsPanel {
	/**
	 * Launcher categories held in launcherType. Only the forced-launcher branch of submit sets
	 * MANUAL or AUTOMATIC, so without a forced launcher the session runner receives UNSET.
	 */
	public static short LAUNCHER_UNSET = 0;
	public static short LAUNCHER_MANUAL = 1;
	public static short LAUNCHER_AUTOMATIC = 2;

	/**
	 * One panel per tab, each built over its own copied and indexed tree so that selections here
	 * do not touch the shared tree models.
	 */
	RunTestPanel3 testOperatorPanel;
	AgentSelectionPanel sutPanel;
	TreeSessionPanel agentPanel;
	private ConfigurationPanel configurationPanel;
	LauncherSelectionPanel forcedLauncherPanel;
	ObjectTreePanel3 ccEmailPanel;

	/** Layout */
	private final ControlBar buttonBar;

	/** Test details */
	private final int testId;
	private final String testName;
	private int objectId;
	private String objectName;
	private String objectPath;

	/**
	 * Holds exactly one AgentEntry built from the test's category object; it is passed both to the
	 * configuration panel and to the session runner.
	 */
	private Vector selectedObjects;

	/**
	 * Copied from the constructor argument; it must match which of forcedLauncherPanel and
	 * configurationPanel was built, because submit dereferences one of them without a null check.
	 */
	boolean forcedLauncher = false;
	short launcherType = LAUNCHER_UNSET; // used to record the selected launcher
	String launcherPath = "";

	/**
	 * Builds every tab eagerly, so opening the panel costs four tree copies, one XML read and one
	 * path lookup through ServiceLocator.
	 */
	public RunTestPanel(ProjectSettings settings, boolean _forceLauncher) {
		super(settings.getTreeTableNode());
		forcedLauncher = _forceLauncher;

		// object identity
		treeTableNode = settings.getTreeTableNode();
		// The tree node's user object must be a TestNode, otherwise this cast throws and the panel
		// is never built.
		final TestNode tn = (TestNode) treeTableNode.getUserObject();
		testId = tn.getId();
		testName = tn.getName();

		// creates the buttons - no toolbar here
		buttonBar = new ControlBar(0L + 1L + 2L, this);

		// retrieve data
		FilterableTreeNode tree = ObjectTreeManager.copyTree((short) 1, AppSettings.getUserTreeModel());
		// Each tree gets fresh nodes and index tables filled by indexTree, and the panel
		// constructed next receives them together with the tree.
		Hashtable nodes = new Hashtable();
		Hashtable index = new Hashtable();
		ObjectTreeManager.indexTree(tree, nodes, index);
		testOperatorPanel = new RunTestPanel3(this, tree, nodes, index);

		// agent panel, shown together with a warning
		tree = ObjectTreeManager.copyTree((short) 3, AppSettings.getAgentTreeModel());
		nodes = new Hashtable();
		index = new Hashtable();
		ObjectTreeManager.indexTree(tree, nodes, index);
		agentPanel = new TreeSessionPanel(this, tree, nodes, index);
		// The agent panel is not added directly; it sits under a localized warning label in a
		// wrapper panel, and that wrapper becomes the Agent tab.
		final JLabel warningLabel =
		                new JLabel(AppSettings.localization.getTerm("warning.content.Forced_launcher_run_test"));
		warningLabel.setBorder(BorderFactory.createEmptyBorder(6, 6, 10, 6));
		final JPanel temporaryPanel = new JPanel(new BorderLayout());
		temporaryPanel.add(warningLabel, BorderLayout.NORTH);
		temporaryPanel.add(agentPanel.getPanel(), BorderLayout.CENTER);

		tree = ObjectTreeManager.copyTree((short) 2, AppSettings.getSutTreeModel());
		// These nodes are the SUT tree's tables. The auto-expand check below compares their size
		// against getMaxNumberSelectedNodesAutoExpanded, so moving the later reassignments above
		// that check would measure a different tree.
		nodes = new Hashtable();
		index = new Hashtable();
		ObjectTreeManager.indexTree(tree, nodes, index);
		sutPanel = new AgentSelectionPanel(this, tree, nodes, index);

		// pre-select the default SUT if configured
		if (AppSettings.applicationConfigBackup.defaultSutId > 0
		                && AppSettings.applicationConfigBackup.defaultSutAutomaticallySelectedInGUI) {
			// Pre-selection happens only when a positive default SUT id exists and automatic GUI
			// selection is switched on; otherwise the SUT tree is fully expanded, but only if it
			// is small enough.
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel run test]  ",
			      "pre-selecting SUT " + AppSettings.applicationConfigBackup.defaultSutId + "...");

			// actual absolute selection (opening in tree really)
			final String key = NodeInfo2.uniqueIdFor((short) 11,
			                AppSettings.applicationConfigBackup.defaultSutId);
			FilterableTreeNode flagSut = sutPanel.getTreeFactory().findNodeByKey(key);
			// If the key is not in the filtered tree, findNodeByKey gives no node and the cast or
			// call fails; the catch turns that into a trace and leaves the tree without a chosen
			// node.
			try {
				((SutNodeData) flagSut.getUserObject()).setChoiceState(true);
				sutPanel.getTreeFactory().setChosenNode(flagSut);
				sutPanel.getTreeFactory().expandToNode(flagSut);
			} catch (final Exception ex) { // thrown if the node is not found in the filtered tree
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel run test]  ",
				      "object not visible with current access rights");
			}
		} else if (nodes.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) { // we don't want a tree node auto-expanding with hundreds of selected objects
			// expand all nodes by default
			sutPanel.getTreeFactory().expandAll();
		}

		// retrieve configuration associated to that test
		objectId = -1;
		objectName = null;
		objectPath = null;
		selectedObjects = null;
		configurationPanel = null;

		// Reads the test's category XML and takes the id and name attributes of its object
		// element; the object's path then comes from a second reader call that uses that id.
		Document doc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestCategoryXml("" + testId));
		objectId = CXmlDocumentFactory.getNodeIntegerValueFromXPath(doc, "object/@id");
		objectName = CXmlDocumentFactory.getNodeStringValueFromXPath(doc, "object/@name");
		objectPath = ServiceLocator.getReader().getObjectPath("" + objectId);
		selectedObjects = new Vector();
		selectedObjects.add(new AgentEntry(objectId, objectName, objectPath));

		// With a forced launcher the user picks a launcher plus a configuration; otherwise a
		// ConfigurationPanel is built over selectedObjects.
		if (_forceLauncher) {
			forcedLauncherPanel = new LauncherSelectionPanel(this, false);

			// preselect the default configuration
			if (AppSettings.applicationConfigBackup.defaultForcedLauncherConfigurationName != null) {
				// Pre-fills the first configuration combo box with the stored default name; submit
				// writes that default back after a successful validation, so the last choice is
				// offered next time.
				forcedLauncherPanel.getConfigurationForm().getComboBoxes()[0]
				                .setSelectedItem(AppSettings.applicationConfigBackup.defaultForcedLauncherConfigurationName);
			}
		} else {
			configurationPanel = new ConfigurationPanel(this, selectedObjects, true);
		}

		/*
		 *      INSERT THE CC EMAIL PANEL
		 */
		tree = ObjectTreeManager.copyTree((short) 1, AppSettings.getUserTreeModel());
		nodes = new Hashtable();
		index = new Hashtable();
		ObjectTreeManager.indexTree(tree, nodes, index);
		ccEmailPanel = new ObjectTreePanel3(this, tree, nodes, index);

		/*
		 *      ASSEMBLE EVERYTHING
		 */
		final JTabbedPane tabs = new JTabbedPane();
		tabs.setFont(AppContext.normalPlainFont);
		tabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		tabs.setBorder(AppContext.panelBorder);

		// assemble
		tabs.addTab(AppSettings.localization.getTerm("label.Test_operator"), null, testOperatorPanel.getPanel(),
		            AppSettings.localization.getTerm("tooltip.item._set", "label.the_test_operator"));
		// The Agent tab shows the wrapper panel holding the warning, not agentPanel's own panel.
		tabs.addTab(AppSettings.localization.getTerm("element.Agent"), null, temporaryPanel,
		            AppSettings.localization.getTerm("tooltip.item._set", "element.the_agent"));
		tabs.addTab(AppSettings.localization.getTerm("element.Sut"), ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
		            sutPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._set", "element.the_sut"));
		// Only the component in the Configuration tab changes with the launcher mode; the label,
		// icon and tooltip are the same in both branches.
		if (_forceLauncher) {
			tabs.addTab(AppSettings.localization.getTerm("label.Configuration"),
			            ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), forcedLauncherPanel.getCore(),
			            AppSettings.localization.getTerm("tooltip.item._configure", "element.the_campaign_session"));
		} else {
			tabs.addTab(AppSettings.localization.getTerm("label.Configuration"),
			            ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), configurationPanel.getMainPanel(),
			            AppSettings.localization.getTerm("tooltip.item._configure", "element.the_campaign_session"));
		}

		tabs.addTab(AppSettings.localization.getTerm("label.CCEmails"), null, ccEmailPanel.getPanel(),
		            AppSettings.localization.getTerm("tooltip.item._set", "label.the_ccemails"));

		// build main panel
		core = new JPanel(new BorderLayout());
		// core is the panel that submit's error dialogs are anchored to; the button bar sits under
		// the tabs.
		core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		core.add(tabs, BorderLayout.CENTER);
		core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
	}

	//   -----------------------------------------------------------------------
	// 	                  V I S I B L E    P R O P E R T Y
	//   -----------------------------------------------------------------------

	/**
	 * Disposes all internal components of the panel.
	 */
	@Override
	public void cleanup() {
		// Empties each sub-panel's container; the two configuration panels are null-checked
		// because the constructor builds only one of them.
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel run test]  ",
		      "disposing all internal components of CPanel_RunTest...");
		testOperatorPanel.getTreeFactory().getPanel().removeAll();
		agentPanel.getTreeFactory().getPanel().removeAll();
		sutPanel.getTreeFactory().getPanel().removeAll();
		if (configurationPanel != null) {
			(configurationPanel.getMainPanel()).removeAll();
		}
		if (forcedLauncherPanel != null) {
			(forcedLauncherPanel.getCore()).removeAll();
		}
		ccEmailPanel.getTreeFactory().getPanel().removeAll();

		buttonBar.getButtonPanel().removeAll();
	}

	//   -----------------------------------------------------------------------
	// 	                            A C T I O N S
	//   -----------------------------------------------------------------------

	/**
	 * Cleans up and returns to the previous panel.
	 */
	@Override
	public void cancel() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel run test]  ", "cancel pressed");
		// Clears components before navigation disposes the run-test view.
		this.cleanup();
		PanelNavigator.disposeRunTest();
	}

	/**
	 * Creates a campaign in folder 30 containing only this test, adds a session to it, assigns the agents,
	 * the configuration and the cc emails, then starts the session.
	 */
	@Override
	public void submit() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel run test]  ", "submit pressed");

		// format the session name to reveal it is coming from a quick use
		final Calendar nu = CCalendarUtils.getTimezonedInstance();
		// The session and campaign share this name: CTextUtils.left applied to the test name with
		// 106, an underscore, then the current timezoned time as a string. A test named Login
		// gives "Login_" followed by that time text.
		String newName = CTextUtils.left(testName, 106) + "_" + CCalendarUtils.calendarToString(nu);
		String newSessionName = newName;

		/*
		 *      SEE WHETHER THE USER PERMISSIONS PERMIT TO DO THIS
		 */
		final boolean authorized = (AppSettings.isAdmin() || AppSettings.selectedTests.contains(30));
		// Non-admins need 30 in selectedTests, the same folder id the campaign is created under
		// below.
		if (!authorized) {
			CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Operation_impossible"),
			                 AppSettings.localization.getTerm("error.content.Not_enough_rights"),
			                 AppSettings.localization.getTerm("error.resolution.Ask_team_manual_folder"), 0);
			return;
		}

		/*
		 *      VALIDATE THE CHOSEN USER
		 */
		int n;
		n = 0;
		// Each validation returns on failure after showing an error, so nothing is written to the
		// database until the user, SUT, agents and configuration have all passed.
		FilterableTreeNode flag = testOperatorPanel.getTreeFactory().getChosenNode();
		if (flag == null) {
			CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Missing_selection"),
			                 AppContext.localization.getTerm("error.content._Missing_selection", "element.user"),
			                 AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_user",
			                                 "element.users"), 0);
			return;
		}
		// The chosen user node's user object is cast to UserNodeData, and its id is later used as
		// the session's user.
		final int userId = ((UserNodeData) flag.getUserObject()).getId();

		/*
		 *      PROCESS THE CHOSEN SUT
		 *      Store it as the new default SUT.
		 */
		n = 0;
		// VALIDATE
		flag = sutPanel.getTreeFactory().getChosenNode();
		if (flag == null) {
			CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Missing_selection"),
			                 AppContext.localization.getTerm("error.content._Missing_selection", "element.sut"),
			                 AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_sut",
			                                 "element.suts"), 0);
			return;
		}
		// The SUT becomes the default as soon as it validates, so it stays stored even if a later
		// step returns early.
		final int sutId = ((SutNodeData) flag.getUserObject()).getId();
		// STORE
		AppSettings.applicationConfigBackup.setDefaultSutId(sutId);

		/*
		 *      VALIDATE THE AGENT(S) SELECTION
		 */
		// VALIDATE
		Hashtable agents = new Hashtable(); // id ; nbInstances
		// agents maps agent id to number of instances and synch maps agent id to a synchronization
		// value; both go unchanged to setCampaignSessionAgents.
		Hashtable synch = new Hashtable(); // id ; synchronization
		Vector agentNames = new Vector(); // we need this to check for each name and key found in table 'agents'
		if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) { // ALM is enabled
			agentNames = agentPanel.getTreeFactory().getCheckedNodesOfType((short) 24);

			// With the ALM plugin present, several agents can be checked; getNbInstances and
			// getSynchronization must both be non-empty, or the same missing-agent error is shown.
			agents = ((AgentTreeFactory) agentPanel.getTreeFactory()).getNbInstances();
			if (agents.size() == 0) {
				CUtils.showErrorMessage(core,
				                 AppSettings.localization.getTerm("error.title.Missing_selection"),
				                 AppSettings.localization.getTerm("error.content._Missing_selection", "element.agent"),
				                 AppSettings.localization.getTerm("error.resolution._Select_item", "element.an_agent",
				                                 "element.agents"), 0);
				return;
			}
			synch = ((AgentTreeFactory) agentPanel.getTreeFactory()).getSynchronization();
			if (synch.size() == 0) {
				CUtils.showErrorMessage(core,
				                 AppSettings.localization.getTerm("error.title.Missing_selection"),
				                 AppSettings.localization.getTerm("error.content._Missing_selection", "element.agent"),
				                 AppSettings.localization.getTerm("error.resolution._Select_item", "element.an_agent",
				                                 "element.agents"), 0);
				return;
			}
		} else {
			// Without ALM only one chosen agent is allowed; it is recorded with 1 instance and
			// synchronization 0, so agents, synch and agentNames each hold one entry.
			flag = agentPanel.getTreeFactory().getChosenNode();
			if (flag == null) {
				CUtils.showErrorMessage(core,
				                 AppSettings.localization.getTerm("error.title.Missing_selection"),
				                 AppSettings.localization.getTerm("error.content._Missing_selection", "element.agent"),
				                 AppSettings.localization.getTerm("error.resolution._Select_item", "element.an_agent",
				                                 "element.agents"), 0);
				return;
			}
			final AgentNodeData and = (AgentNodeData) flag.getUserObject();
			agentNames.add(and.getName());
			agents.put(and.getId(), 1);
			synch.put(and.getId(), (short) 0);

		}

		/*
		 *      VALIDATE THE CHOSEN CONFIGURATION
		 */
		int configId;
		// Reads the launcher and configuration from the forced-launcher form, whose index 0
		// matches the combo box pre-filled in the constructor.
		if (forcedLauncher) {
			// VALIDATE
			final String launcherPath = forcedLauncherPanel.getSelectedLauncher();
			configId = forcedLauncherPanel.getConfigurationForm().getConfigurationId(0);
			final String configName = forcedLauncherPanel.getConfigurationForm().getConfigurationName(0);

			// categorize the launcher
			if (launcherPath.indexOf("anual.jar") >= 0) {
				// Any launcher path containing "anual.jar" counts as manual and every other path
				// as automatic; this category is set before the configuration check below.
				this.launcherType = LAUNCHER_MANUAL;
			} else {
				this.launcherType = LAUNCHER_AUTOMATIC;
			}

			// A configuration id of -1 means no configuration was chosen; the stored defaults are
			// written only after this check passes.
			if (configId == -1) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel run test]  ",
				      "no configuration chosen");
				CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Missing_selection"),
				                 AppSettings.localization.getTerm("error.content._Missing_selection", "element.configuration"),
				                 AppSettings.localization.getTerm("error.resolution._Select_or_create_item",
				                                 "element.a_configuration"), 0);
				return;
			}
			// STORE
			AppSettings.applicationConfigBackup.defaultForcedLauncherLauncherName = launcherPath;
			AppSettings.applicationConfigBackup.defaultForcedLauncherConfigurationName = configName;
		} else {
			// VALIDATE
			configId = configurationPanel.getConfigurationId(0);
			configurationPanel.getConfigurationName(0);
			// Same -1 check as the forced branch, but no defaults are stored in this mode.
			if (configId == -1) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel run test]  ",
				      "no configuration chosen");
				CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Missing_selection"),
				                 AppSettings.localization.getTerm("error.content._Missing_selection", "element.configuration"),
				                 AppSettings.localization.getTerm("error.resolution._Select_or_create_item",
				                                 "element.a_configuration"), 0);
				return;
			}
		}

		// warn about remote agents that cannot be reached
		for (int index = 0; index < agents.size(); index++) {
			// Ids are compared as strings with currentProjectName; a mismatch traces the agent
			// name and checks that it resolves as a host.
			int rawId = (Integer) agents.keys().nextElement();
			String rawName = (String) agentNames.get(index);

			if (!("" + rawId).equals(AppSettings.currentProjectName)) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel run test]  ",
				      "the user chose to run the test on an remote agent: " + rawName);
				// An unresolvable name only produces a warning dialog of type 2; submission
				// continues.
				if (!ErrorHandler2.isResolvableHost(rawName)) {
					final int messageType = 0;
					CUtils.showErrorMessage(core,
					                 AppSettings.localization.getTerm("warning.title.Unreachable_agent"),
					                 AppSettings.localization.getTerm("warning.content.Unreachable_agent"),
					                 AppSettings.localization.getTerm("warning.resolution.Verify_agent_name"), 2);
				}
			}
		}

		/*
		 *      CREATE THE CAMPAIGN
		 */
		// check if a campaign with the same name and same parent folder id is not already present in the database
		int exists = ServiceLocator.getReader().countExisting("table_camp", "campaign_name", newName,
		                "folder_id", "30");
		// A campaign with the same name already in folder 30 stops the submission before anything
		// is inserted.
		if (exists > 0) {
			CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Invalid_name"),
			                 AppContext.localization.getTerm("error.content.Item_already_exists"),
			                 AppContext.localization.getTerm("error.resolution.Set_name_not_already_in_use"), 0);
			return;
		}

		Vector testIds = new Vector();
		testIds.add(testId);
		if (testIds.size() == 0) {
			CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"),
			                 AppContext.localization.getTerm("error.content._Missing_selection", "element.test"),
			                 AppSettings.localization.getTerm("error.resolution._Select_item", "element.some_tests",
			                                 "element.tests"), 0);
			return;
		}

		int campaignId = ServiceLocator.getInserter().insertCampaign(newName, "30",
		                "[campaign automatically generated to run one single test]", "1");
		// if the operation has not succeeded
		if (campaignId <= 0) {
			// A campaign id of zero or less means the insert failed; the panel stays open after
			// the restart prompt.
			ErrorHandler2.promptRestartOnSqlError();
			return;
		}

		// insert the test into the campaign
		int resultCount = ServiceLocator.getInserter().insertCampaignTests(testIds, "" + campaignId);
		// The number of inserted rows must equal the number of test ids (one here), otherwise the
		// campaign exists without its test and submission stops.
		if (resultCount != testIds.size()) {
			ErrorHandler2.promptRestartOnSqlError();
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel run test]  ",
			      "number of inserted rows: " + resultCount + " - should be " + testIds.size() + " !!!");
			return;
		}

		// refresh
		AppSettings.contentPanel.refreshCampaignTree(false);

		// select the parent campaign folder in the tree
		final String key1 = NodeInfo2.uniqueIdFor((short) 3, 30);
		// Refreshes the campaign tree first so that folder 30's node can be found by its key and
		// then selected.
		FilterableTreeNode flagNode1 = AppSettings.contentPanel.getCampaignTree().getTreeFactory().findNodeByKey(key1);
		((CampTreeFactory) AppSettings.contentPanel.getCampaignTree().getTreeFactory()).selectNode(flagNode1, true);

		// is the name campaign_session_name already in the table?
		exists = ServiceLocator.getReader().countExisting("table_sess",
		                "campaign_session_name", newSessionName, "campaign_id", "" + campaignId);
		// Session names only need to be unique within the new campaign.
		if (exists > 0) {
			CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Invalid_name"),
			                 AppContext.localization.getTerm("error.content.Item_already_exists"),
			                 AppContext.localization.getTerm("error.resolution.Set_name_not_already_in_use"), 0);
			return;
		}

		/*
		 *      CREATE THE CAMPAIGN SESSION
		 */
		int sessionId = ServiceLocator.getInserter().insertCampaignSession(newSessionName, "" + campaignId, "" + userId,
		                "" + sutId, null, "3", "1", "NULL", "NULL", "1");
		// if the operation has not succeeded
		if (sessionId <= 0) {
			// As with the campaign, an id of zero or less counts as failure and ends the
			// submission.
			ErrorHandler2.promptRestartOnSqlError();
			return;
		}

		// assign the agents to the session
		final int returnCode =
		                ServiceLocator.getInserter().setCampaignSessionAgents("" + sessionId, agents, synch, false, false);
		// Unlike the other failures, an agent assignment error also cleans up and closes the
		// panel. On success, the first key returned by the agents Hashtable's enumeration becomes
		// the default agent; with several agents that key follows Hashtable order, not selection
		// order.
		if (returnCode == -1) {
			ErrorHandler2.promptRestartOnSqlError();
			this.cleanup();
			PanelNavigator.disposeRunTest();
			return;
		}

		// remember the agent as default for the next run
		AppSettings.applicationConfigBackup.setDefaultAgentId((Integer) agents.keys().nextElement());

		// assign the configuration to the session
		final Hashtable configs = new Hashtable();
		// The single configuration is keyed by the test's category object id read in the
		// constructor.
		configs.put(objectId, configId);
		ServiceLocator.getInserter().insertSessionConfigurations(configs, "" + sessionId);

		// insert the cc emails
		final Vector nodes = ccEmailPanel.getTreeFactory().getCheckedIdsOfType((short) 12);
		// CC emails are inserted only when at least one node of type 12 is checked, and every
		// checked id must produce a row.
		if (nodes.size() > 0) {
			resultCount = ServiceLocator.getInserter().insertSessionCcEmails(nodes, "" + sessionId);
			if (resultCount != nodes.size()) {
				ErrorHandler2.promptRestartOnSqlError();
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel run test]  ",
				      "number of inserted cc emails: " + resultCount + " - should be " + nodes.size() + " !!!");
				return;
			}
		}

		/*
		 *      CALL FOR THE AGENT
		 */
		com.zenrano.xstudio_agent.SessionRunner.presetTestcasesAndTestsWithForcing(sessionId, selectedObjects,
		                new Vector(), new Vector(), launcherType);

		// create new history item
		if (sessionId > 0) {
			// By now the session runner has been preset with the session id, selectedObjects, two
			// empty vectors and launcherType; a change entry then records the session with the
			// current timezoned time and user.
			final Calendar parisTime = CCalendarUtils.getTimezonedInstance();
			ServiceLocator.getInserter().insertChange("9", "" + sessionId,
			                CCalendarUtils.calendarToString(parisTime), "" + AppSettings.currentUserId, "1",
			                newSessionName);
		}

		// refresh the tree and select the newly created campaign
		AppSettings.contentPanel.refreshCampaignTree(false);
		// The tree is refreshed again so the new campaign node, and the session under it, can be
		// found by key.
		final String key = NodeInfo2.uniqueIdFor((short) 8, campaignId);
		final FilterableTreeNode flagNode = AppSettings.contentPanel.getCampaignTree().getTreeFactory().findNodeByKey(key);
		final CampTreeFactory requirementTree =
		                (CampTreeFactory) AppSettings.contentPanel.getCampaignTree().getTreeFactory();
		requirementTree.selectNode(flagNode, true);

		// select the results tab
		AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.campaignTreeTabIndex);

		// check presence of the created session in the index
		final String key2 = NodeInfo2.uniqueIdFor((short) 9, sessionId);
		// If the new session is not in the campaign node index, submission stops after the restart
		// prompt and the panel is not cleaned up.
		if ((FilterableTreeNode) AppSettings.getCampaignNodeIndex().get(key2) == null) {
			ErrorHandler2.promptRestartOnSqlError();
			return;
		}

		// select the new session directly within the results tree
		ThreadSafeTreeUtils.selectTreeNode(requirementTree, key2, false);

		// clean up the panels
		this.cleanup();

		// return to the tree panel
		PanelNavigator.disposeRunTest();

		// then show columns results
		PanelNavigator.startCampaignSession((SessionResultsPanel) AppSettings.currentSession, false, false);
	}

	//   -----------------------------------------------------------------------
	// 	                            A C C E S S O R S
	//   -----------------------------------------------------------------------

	//   ControlBar
	public ControlBar getButtonBar() {
		// Returns the same ControlBar whose button panel the constructor places under the tabs and
		// cleanup empties.
		return buttonBar;
	}
}
