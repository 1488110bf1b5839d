/*
 * Builds a tabbed form for running the tests attached to one defect-tree node, and on submit turns
 * the form's choices into a new campaign and session in the database, then opens that session. The
 * constructor gives each tab its own copied and indexed tree (test operator, agent, SUT, CC
 * emails). It reads configuration XML for the node's tests into configEntries. It then builds
 * either a launcher-selection panel or a configuration panel, depending on the forced-launcher
 * flag. submit checks rights and selections in a fixed order before any database write, then
 * inserts the campaign, its tests, the session, and the session's agents, configurations and CC
 * emails. Finally it selects the new nodes in the campaign tree. cancel and a finished submit both
 * call cleanup before disposing the form.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;
import com.zenrano.xstudio_agent.SessionRunner;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParentPanel2 extends ResultsTabsPanel {

	/**
	 * Wraps a copy of the user tree; in submit its chosen node supplies the operator id stored on
	 * the session.
	 */
	RunTestPanelProvider	testOperatorPanel;
	/**
	 * The chosen node's id becomes the session's SUT id and is also saved as the default SUT.
	 */
	ChildPanel				sutPanel;
	/**
	 * In plugin mode submit reads checked agents and per-agent instance and sync maps from it;
	 * otherwise it reads one chosen node.
	 */
	TreeFactoryPanel2		agentPanel;
	/**
	 * Stays null when the forced-launcher flag is set, so cleanup checks it for null before use.
	 */
	private ConfigurationPanel configPanel;
	/**
	 * Created only in forced-launcher mode and null otherwise; its first configuration combo box
	 * is the one read in submit.
	 */
	LauncherSelectionPanel	launcherConfigPanel;
	/**
	 * Backed by a second, separate copy of the user tree; its checked nodes of type 12 become the
	 * session's CC email ids.
	 */
	ExpandableTreePanel		ccEmailsPanel;
	private final ControlBar		buttonBar;

	// non-static parts
	DefectTreeNode			testNode;
	private final int		folderId;
	private final String	nodeName;
	/**
	 * Filled once in the constructor from the defect node's test ids; submit refuses to run when
	 * it is empty and expects one inserted campaign row per element.
	 */
	Vector					testRows;		// ids of selected tests
	/**
	 * Holds one AgentEntry per object element in the configurations XML, in document order; its
	 * size drives both the configuration loop and the configuration mapping in submit.
	 */
	private Vector			configEntries;
	/**
	 * Chooses which configuration tab is built and which configuration branch submit takes.
	 */
	boolean					forcedLauncher	= false;
	String					note			= "";

	// ========================================================================
	// contructor
	public ParentPanel2( ResultsTabsPanel ee, boolean forcedLauncher2 ) {
		// The passed panel's tree node must carry a DefectTreeNode as its user object, or the cast
		// below throws ClassCastException.
		super( ee.getTreeTableNode() );
		forcedLauncher = forcedLauncher2;

		// setting(s)
		treeTableNode = ee.getTreeTableNode();
		testNode = (DefectTreeNode) treeTableNode.getUserObject();
		folderId = testNode.getId();
		nodeName = testNode.getName();

		// getting/initializing data
		buttonBar = new ControlBar( 0L + 1L + 2L, this );

		// get test operator tree
		final FilterableTreeNode testCaseModel = ObjectTreeManager.copyTree( (short) 1, AppSettings.getUserTreeModel() );
		final Hashtable operatorIndex = new Hashtable();
		final Hashtable operatorLookup = new Hashtable();
		ObjectTreeManager.indexTree( testCaseModel, operatorIndex, operatorLookup );
		testOperatorPanel = new RunTestPanelProvider( this, testCaseModel, operatorIndex, operatorLookup );

		// get agent
		final FilterableTreeNode agentModel = ObjectTreeManager.copyTree( (short) 3, AppSettings.getAgentTreeModel() );
		final Hashtable agentIndex = new Hashtable();
		final Hashtable agentLookup = new Hashtable();
		ObjectTreeManager.indexTree( agentModel, agentIndex, agentLookup );
		this.agentPanel = new TreeFactoryPanel2( this, agentModel, agentIndex, agentLookup );
		// The warning label sits above the agent tree inside a wrapper panel, and that wrapper,
		// not the agent panel itself, becomes the Agent tab.
		final JLabel warningInstance = new JLabel( AppSettings.localization.getTerm( "warning.content.Forced_launcher_run_test" ) );
		warningInstance.setBorder( BorderFactory.createEmptyBorder( 6, 6, 10, 6 ) );
		final JPanel panel = new JPanel( new BorderLayout() );
		panel.add( warningInstance, BorderLayout.NORTH );
		panel.add( this.agentPanel.getPanel(), BorderLayout.CENTER );

		// get sut tree
		final FilterableTreeNode stepModel = ObjectTreeManager.copyTree( (short) 2, AppSettings.getSutTreeModel() );
		final Hashtable sutIndex = new Hashtable();
		final Hashtable sutLookup = new Hashtable();
		ObjectTreeManager.indexTree( stepModel, sutIndex, sutLookup );
		sutPanel = new ChildPanel( this, stepModel, sutIndex, sutLookup );

		// if configured: select default sut in tree
		if( (AppSettings.applicationConfigBackup.defaultSutId > 0)
				&& AppSettings.applicationConfigBackup.defaultSutAutomaticallySelectedInGUI ) {
			final String uniqueId = NodeInfo2.uniqueIdFor( (short) 11, AppSettings.applicationConfigBackup.defaultSutId );
			final FilterableTreeNode sutNodeToExpand = sutPanel.getTreeFactory().findNodeByKey( uniqueId );
			// When the default SUT is not found in the copied tree, the null node makes this block
			// throw. The exception is only traced, so the form still opens without a preselected
			// SUT.
			try {
				( (SutNodeData) sutNodeToExpand.getUserObject() ).setChoiceState( true );
				sutPanel.getTreeFactory().setChosenNode( sutNodeToExpand );
				sutPanel.getTreeFactory().expandToNode( sutNodeToExpand );
			} catch( final Exception e2 ) {
				CTraceUtils.trace( (short) 2, AppSettings.traceLevel, true, "[panel run test]  ", "object not visible with current access rights" );
			}
		}

		int licensesUsed = -1;
		Object userIds = null;
		Object treeNodes = null;

		// get selected configurations
		this.configEntries = null;

		// build configuration panel
		this.configPanel = null;

		// get info on current node to determine configuration entries below
		final String uniqueId2 = NodeInfo2.uniqueIdFor( (short) 10, folderId );
		// The folder's node must be present in the defect index under this unique id; if it is
		// absent, getUserObject on the null result throws.
		final FilterableTreeNode reportNode2 = (FilterableTreeNode) AppSettings.getDefectNodeIndex().get( uniqueId2 );
		final DefectTreeNode reportData2 = (DefectTreeNode) reportNode2.getUserObject();
		final ArrayList testIds = reportData2.getTestIds();

		// The test ids are copied into a Vector here because the reader and inserter calls in this
		// class take testRows in that form.
		this.testRows = new Vector( testIds );

		// get XML document
		final Document doc = CXmlDocumentFactory.createXMLDoc( ServiceLocator.getReader().getConfigurationsXml( testRows ) );

		// build the list of configuration entries
		this.configEntries = new Vector();
		// Each object element must carry an id attribute that parses as an int and a name
		// attribute. A missing attribute leads to a NullPointerException, and a non-numeric id
		// throws NumberFormatException.
		final NodeList agentNodes = CXmlDocumentFactory.getNodeObjListFromXPath( doc, "//object" );
		for( int i = 0; i < agentNodes.getLength(); i++ ) {
			final Node agentObject = agentNodes.item( i );
			final int agentId = Integer.parseInt( agentObject.getAttributes().getNamedItem( "id" ).getNodeValue() );
			final String agentName = agentObject.getAttributes().getNamedItem( "name" ).getNodeValue();
			// The reader is called once per configuration entry to fetch its alias, keyed by the
			// id as a string.
			final String agentAlias = ServiceLocator.getReader().getAlias( "" + agentId );
			this.configEntries.add( new AgentEntry( agentId, agentName, agentAlias ) );
		}

		// In forced mode only the launcher panel is built, with its first combo box preset to the
		// stored default configuration name when one exists.
		if( forcedLauncher2 ) {
			launcherConfigPanel = new LauncherSelectionPanel( this, false );
			if( AppSettings.applicationConfigBackup.defaultForcedLauncherConfigurationName != null ) {
				launcherConfigPanel.getConfigurationForm().getComboBoxes()[ 0 ]
						.setSelectedItem( AppSettings.applicationConfigBackup.defaultForcedLauncherConfigurationName );
			}
		} else {
			this.configPanel = new ConfigurationPanel( this, this.configEntries, true );
		}

		// get cc emails tree
		final FilterableTreeNode testCaseModel2 = ObjectTreeManager.copyTree( (short) 1, AppSettings.getUserTreeModel() );
		final Hashtable ccEmailsIndex = new Hashtable();
		final Hashtable ccEmailsLookup = new Hashtable();
		ObjectTreeManager.indexTree( testCaseModel2, ccEmailsIndex, ccEmailsLookup );
		this.ccEmailsPanel = new ExpandableTreePanel( this, testCaseModel2, ccEmailsIndex, ccEmailsLookup );

		// merge them into one panel
		final JTabbedPane tabs = new JTabbedPane();
		tabs.setFont( AppSettings.normalPlainFont );
		tabs.setForeground( IConstantsStyle.COLOR_VERY_DARK_BLUE );
		tabs.setBorder( AppSettings.panelBorder );
		tabs
				.addTab( AppSettings.localization.getTerm( "label.Test_operator" ), null, testOperatorPanel.getPanel(), AppSettings.localization
						.getTerm( "tooltip.item._set", "label.the_test_operator" ) );
		tabs.addTab( AppSettings.localization.getTerm( "element.Agent" ), null, panel, AppSettings.localization.getTerm(
				"tooltip.item._set", "element.the_agent" ) );
		tabs.addTab( AppSettings.localization.getTerm( "element.Sut" ), ElementIconLoader
				.getPreloadedIcon( "EXCLAMATION_TREE" ), sutPanel.getPanel(), AppSettings.localization.getTerm(
				"tooltip.item._set", "element.the_sut" ) );
		if( forcedLauncher2 ) {
			tabs.addTab( AppSettings.localization.getTerm( "label.Configuration" ), ElementIconLoader
					.getPreloadedIcon( "EXCLAMATION_TREE" ), launcherConfigPanel.getCore(), AppSettings.localization.getTerm(
					"tooltip.item._configure", "element.the_campaign_session" ) );
		} else {
			tabs.addTab( AppSettings.localization.getTerm( "label.Configuration" ), ElementIconLoader
					.getPreloadedIcon( "EXCLAMATION_TREE" ), configPanel.getPanel(), AppSettings.localization.getTerm(
					"tooltip.item._configure", "element.the_campaign_session" ) );
		}
		tabs.addTab( AppSettings.localization.getTerm( "label.CCEmails" ), null, ccEmailsPanel.getPanel(), AppSettings.localization
				.getTerm( "tooltip.item._set", "label.the_ccemails" ) );
		// The inherited core panel is what the form displays, with the tabs in the center and the
		// button bar at the bottom.
		core = new JPanel( new BorderLayout() );
		core.setBorder( BorderFactory.createEmptyBorder( 2, 2, 2, 2 ) );
		core.add( tabs, BorderLayout.CENTER );
		core.add( buttonBar.getButtonPanel(), BorderLayout.SOUTH );

	}

	// ========================================================================
	// clean up
	@Override
	public void cleanup() {
		CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[panel run test]  ", "disposing all internal components of CPanel_RunTest..." );
		// Each tree panel's children are removed. The two configuration panels are null-checked
		// because only one of them exists for a given flag value.
		testOperatorPanel.getTreeFactory().getPanel().removeAll();
		agentPanel.getTreeFactory().getPanel().removeAll();
		sutPanel.getTreeFactory().getPanel().removeAll();
		if( configPanel != null ) {
			configPanel.getPanel().removeAll();
		}
		if( launcherConfigPanel != null ) {
			launcherConfigPanel.getCore().removeAll();
		}
		ccEmailsPanel.getTreeFactory().getPanel().removeAll();
		buttonBar.getButtonPanel().removeAll();
	}

	// ========================================================================
	// cancel pressed -> cleanup, open parent page
	@Override
	public void cancel() {
		CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[panel run test]  ", "cancel pressed" );
		// cleanup must run before the form is disposed, because it reaches the panels through this
		// object's fields.
		cleanup();
		PanelNavigator.disposeRunDefect();
	}

	// ========================================================================
	// submit pressed -> housekeeping, use selections to launch tests,
	// cleanup, open parent page
	@Override
	public void submit() {

		CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[panel run test]  ", "submit pressed" );

		final Calendar now = CCalendarUtils.getTimezonedInstance();
		// The defect node's name is cut to its first 106 characters and joined with "_" to the
		// current timestamp. For example, a node named Payment yields "Payment_" followed by
		// calendarToString of now. The same string is used as both campaign name and session name,
		// so the two duplicate-name checks below test it.
		final String tempSessionName = CTextUtils.left( testNode.getName(), 106 ) + "_"
				+ CCalendarUtils.calendarToString( now );
		final String campNameParameter = tempSessionName;
		final String tempSessionNote = "[campaign automatically generated to run one single test]";

		// 1) CHECK IF USER HAS ACCESS RIGHTS
		if( !AppSettings.isAdmin() && !AppSettings.selectedTests.contains( 30 ) ) {
			CUtils.showErrorMessage( core, AppSettings.localization.getTerm( "error.title.Operation_impossible" ), AppSettings.localization
					.getTerm( "error.content.Not_enough_rights" ), AppSettings.localization.getTerm( "error.resolution.Ask_team_manual_folder" ),
					JOptionPane.ERROR_MESSAGE );
			return;
		}

		// 2) GET INFO FROM THE 3 FORM TREES
		int errorsCode = 0;

		// (a) get selected user
		final FilterableTreeNode testOperatorNode = testOperatorPanel.getTreeFactory().getChosenNode();
		// Every missing selection shows an error and returns. No database row has been written yet
		// at this point, so nothing needs undoing.
		if( testOperatorNode == null ) {
			CUtils.showErrorMessage( core,
			// title
					AppSettings.localization.getTerm( "error.title.Missing_selection" ),
					// text
					AppSettings.localization.getTerm( "error.content._Missing_selection", "element.user" ),
					// resolution
					AppSettings.localization.getTerm( "error.resolution._Select_item", "element.a_user", "element.users" ), JOptionPane.ERROR_MESSAGE );
			return;
		}

		final UserNodeData userData = (UserNodeData) testOperatorNode.getUserObject();
		final int operatorId = userData.getId();

		// (b) get selected sut
		final FilterableTreeNode sutNode = sutPanel.getTreeFactory().getChosenNode();
		if( sutNode == null ) {
			CUtils.showErrorMessage( core,
			// title
					AppSettings.localization.getTerm( "error.title.Missing_selection" ),
					// text
					AppSettings.localization.getTerm( "error.content._Missing_selection", "element.sut" ),
					// resolution
					AppSettings.localization.getTerm( "error.resolution._Select_item", "element.a_sut", "element.suts" ), JOptionPane.ERROR_MESSAGE );
			return;
		}
		final SutNodeData sutNodeData = (SutNodeData) sutNode.getUserObject();
		final int sutId = sutNodeData.getId();
		// The default SUT is stored here, before the agent and configuration checks, so it is kept
		// even when a later check stops submit.
		AppSettings.applicationConfigBackup.setDefaultSutId( sutId );

		// (c) get selected host agent(s)
		Hashtable instances = new Hashtable();
		Hashtable synchronization = new Hashtable();
		Vector agentNames = new Vector();

		// When the ZENRANO_ALM plugin is present, agents come from checked nodes with per-agent
		// instance counts and sync modes, and both maps must be non-empty. Otherwise the single
		// chosen agent gets one instance and sync value 0.
		if( AppSettings.pluginVersions.get( "ZENRANO_ALM" ) != null ) {
			// agentNames comes from checked nodes of type 24. The instance and sync maps come from
			// the agent factory cast to AgentTreeFactory, so that factory must be of that type in
			// plugin mode.
			agentNames = agentPanel.getTreeFactory().getCheckedNamesOfType( (short) 24 );
			instances = ( (AgentTreeFactory) agentPanel.getTreeFactory() ).getNbInstances();
			if( instances.size() == 0 ) {
				CUtils.showErrorMessage( core,
				// title
						AppSettings.localization.getTerm( "error.title.Missing_selection" ),
						// text
						AppSettings.localization.getTerm( "error.content._Missing_selection", "element.agent" ),
						// resolution
						AppSettings.localization.getTerm( "error.resolution._Select_item", "element.an_agent", "element.agents" ),
						JOptionPane.ERROR_MESSAGE );
				return;
			}
			synchronization = ( (AgentTreeFactory) agentPanel.getTreeFactory() ).getSynchronization();
			if( synchronization.size() == 0 ) {
				CUtils.showErrorMessage( core,
				// title
						AppSettings.localization.getTerm( "error.title.Missing_selection" ),
						// text
						AppSettings.localization.getTerm( "error.content._Missing_selection", "element.agent" ),
						// resolution
						AppSettings.localization.getTerm( "error.resolution._Select_item", "element.an_agent", "element.agents" ),
						JOptionPane.ERROR_MESSAGE );
				return;
			}

		} else {
			// Without the plugin, only the single chosen agent is used. For example, agent id 7
			// gives instances {7=1} and synchronization {7=0}.
			final FilterableTreeNode agentNode = agentPanel.getTreeFactory().getChosenNode();
			if( agentNode == null ) {
				CUtils.showErrorMessage( core,
				// title
						AppSettings.localization.getTerm( "error.title.Missing_selection" ),
						// text
						AppSettings.localization.getTerm( "error.content._Missing_selection", "element.agent" ),
						// resolution
						AppSettings.localization.getTerm( "error.resolution._Select_item", "element.an_agent", "element.agents" ),
						JOptionPane.ERROR_MESSAGE );
				return;
			}

			final AgentNodeData agentNodeData = (AgentNodeData) agentNode.getUserObject();
			agentNames.add( agentNodeData.getName() );

			instances.put( agentNodeData.getId(), 1 );
			synchronization.put( agentNodeData.getId(), (short) 0 );
		}

		// (d) get selected configuration(s)
		final Vector configurationIds = new Vector(); // integer objects
		final Vector configurationNames = new Vector(); // string objects

		if( forcedLauncher ) {
			// In forced mode only index 0 of the launcher's configuration form is read, and an id
			// of -1 means no configuration was chosen.
			final String forcedLauncherName = launcherConfigPanel.getSelectedLauncher();

			final int forcedLauncherConfigurationId = launcherConfigPanel.getConfigurationForm().getConfigurationId( 0 );
			final String forcedLauncherConfigurationName = launcherConfigPanel.getConfigurationForm().getConfigurationName( 0 );

			if( forcedLauncherConfigurationId == -1 ) {
				CTraceUtils.trace( (short) 1, AppSettings.traceLevel, true, "[panel run test]  ", "no configuration chosen" );
				CUtils.showErrorMessage( core,
				// title
						AppSettings.localization.getTerm( "error.title.Missing_selection" ),
						// text
						AppSettings.localization.getTerm( "error.content._Missing_selection", "element.configuration" ),
						// resolution
						AppSettings.localization.getTerm( "error.resolution._Select_or_create_item", "element.a_configuration" ),
						JOptionPane.ERROR_MESSAGE );
				return;
			}

			configurationIds.add( forcedLauncherConfigurationId );
			configurationNames.add( forcedLauncherConfigurationName );

			// remember launcher related settings to defaults
			AppSettings.applicationConfigBackup.defaultForcedLauncherLauncherName = forcedLauncherName;
			AppSettings.applicationConfigBackup.defaultForcedLauncherConfigurationName = forcedLauncherConfigurationName;

		} else {
			// One configuration id and name is collected per entry, in entry order, and any -1
			// stops submit. With no configuration entries both vectors stay empty and no error is
			// shown.
			for( int entryIndex = 0; entryIndex < configEntries.size(); entryIndex++ ) {
				final int configurationId = configPanel.getConfigurationId( entryIndex );
				final String configurationName = configPanel.getConfigurationName( entryIndex );

				if( configurationId == -1 ) {
					CTraceUtils.trace( (short) 1, AppSettings.traceLevel, true, "[panel run test]  ", "no configuration chosen" );
					CUtils
							.showErrorMessage( core,
							// title
									AppSettings.localization.getTerm( "error.title.Missing_selection" ),
									// text
									AppSettings.localization.getTerm( "error.content._Missing_selection", "element.configuration" ),
									// resolution
									AppSettings.localization.getTerm( "error.resolution._Select_or_create_item", "element.a_configuration" ),
									JOptionPane.ERROR_MESSAGE );
					return;
				}

				configurationIds.add( configurationId );
				configurationNames.add( configurationName );
			}
		}


		// (3) report other warnings to user
		// 3a) verify that the hosts of remote agents can be resolved
		int k = 1;
		// agentNames is read by position p, so it must hold at least as many names as instances
		// has keys. An unresolvable host only raises a warning, and submit carries on.
		for( int p = 0; p < instances.size(); p++ ) {
			final int agentId = (Integer) instances.keys().nextElement();

			final String agentName = (String) agentNames.get( p );

			if( !("" + agentId).equals( AppSettings.currentProjectName ) ) {
				CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[panel run test]  ", "the user chose to run the test on an remote agent: "
						+ agentName );
				final boolean isHostResolvable = ErrorHandler2.isResolvableHost( agentName );
				if( !isHostResolvable ) {
					errorsCode = 0;
					CUtils
							.showErrorMessage( core, AppSettings.localization.getTerm( "warning.title.Unreachable_agent" ), AppSettings.localization
									.getTerm( "warning.content.Unreachable_agent" ), AppSettings.localization
									.getTerm( "warning.resolution.Verify_agent_name" ), JOptionPane.WARNING_MESSAGE );
				}
			}
		}

		// 4) CHECK FOR MATCHING DATA EXISTING IN THE DATABASE
		int numRows;

		// (a) check if there already is a campaign with the same name
		numRows = ServiceLocator.getReader().countRows( "table_camp", "campaign_name", tempSessionName, "folder_id", "30" );
		if( numRows > 0 ) {
			CUtils.showErrorMessage( core, AppSettings.localization.getTerm( "error.title.Invalid_name" ), AppSettings.localization
					.getTerm( "error.content.Item_already_exists" ), AppSettings.localization
					.getTerm( "error.resolution.Set_name_not_already_in_use" ), JOptionPane.ERROR_MESSAGE );
			return;
		}

		// (b) check that there are tests to run
		if( testRows.size() == 0 ) {
			CUtils.showErrorMessage( core,
			// title
					AppSettings.localization.getTerm( "error.title.Missing_selection" ),
					// text
					AppSettings.localization.getTerm( "error.content._Missing_selection", "element.test" ),
					// resolution
					AppSettings.localization.getTerm( "error.resolution._Select_item", "element.some_tests", "element.tests" ),
					JOptionPane.ERROR_MESSAGE );
			return;
		}

		// 5) LAUNCH PRE-CHECKED TESTS
		// 5a) create a campaign holding the test run
		final int campId = ServiceLocator.getInserter().insertCampaign( campNameParameter, "30", tempSessionNote, "1" );
		if( campId <= 0 ) {
			ErrorHandler2.promptRestartOnSqlError();
			return;
		}

		// 5b) add the tests to the campaign
		numRows = ServiceLocator.getInserter().insertCampaignTests( testRows, campId + "" );

		if( numRows != testRows.size() ) {
			ErrorHandler2.promptRestartOnSqlError();
			CTraceUtils.trace( (short) 1, AppSettings.traceLevel, true, "[panel run test]  ", "number of inserted rows: " + numRows
					+ " - should be " + testRows.size() + " !!!" );
			return;
		}

		// 5c) update run campaign's node
		AppSettings.contentPanel.getOnParentUnknown();
		// The campaign tree node built from code 3 and id 30 is looked up in the campaign index
		// and selected.
		final String uniqueidCampMetaFolder = NodeInfo2.uniqueIdFor( (short) 3, 30 );
		final FilterableTreeNode campNode = (FilterableTreeNode) AppSettings.getCampaignNodeIndex().get( uniqueidCampMetaFolder );
		final CampTreeFactory campTree = ( (CampTreeFactory) AppSettings.contentPanel.getCampaignTree().getTreeFactory() );
		campTree.selectNode( campNode, true );

		// 5d) check if there is already a session belonging to campaign
		// with same name
		numRows = ServiceLocator.getReader().countRows( "table_sess", "campaign_session_name", tempSessionName, "campaign_id", "" + campId );

		if( numRows > 0 ) {
			CUtils.showErrorMessage( core, AppSettings.localization.getTerm( "error.title.Invalid_name" ), AppSettings.localization
					.getTerm( "error.content.Item_already_exists" ), AppSettings.localization
					.getTerm( "error.resolution.Set_name_not_already_in_use" ), JOptionPane.ERROR_MESSAGE );
			return;
		}

		final int selectedRuns = 1;
		// A single run is requested, so the execution group passed to the session insert is "1".
		final String execGroup = selectedRuns + "";

		// 5e) create a session, along with all its bindings
		final int sessionId = ServiceLocator.getInserter().insertCampaignSession( tempSessionName, "" + campId, "" + operatorId, "" + sutId, null, "3", execGroup,
				"NULL", "NULL", "1" );

		if( sessionId <= 0 ) {
			ErrorHandler2.promptRestartOnSqlError();
			return;
		}

		// of 5e)
		// bind the session to the agent(s)
		final int updatedAssoc = ServiceLocator.getInserter().setCampaignSessionAgents( "" + sessionId, instances, synchronization, false, false );

		if( updatedAssoc == -1 ) {
			ErrorHandler2.promptRestartOnSqlError();
			cleanup();
			PanelNavigator.disposeRunDefect();
			return;
		}
		// The default agent is the first key returned by the Hashtable's enumeration. With several
		// agents, that order is not the order in which they were checked.
		AppSettings.applicationConfigBackup.setDefaultAgentId( (Integer) instances.keys().nextElement() );

		// of 5e)
		// bind configuration instances with the session
		final Hashtable configurationEntryMapping = new Hashtable();
		for( int i = 0; i < configEntries.size(); i++ ) {
			final AgentEntry config = (AgentEntry) configEntries.get( i );
			// Index i of configurationIds is paired with index i of configEntries in the non-forced
			// path, where one id was added per entry. In forced-launcher mode configurationIds holds
			// a single id, which is bound to every configuration entry.
			final int configurationId = (Integer) configurationIds.get( forcedLauncher ? 0 : i );
			configurationEntryMapping.put( config.getId(), configurationId );
		}

		ServiceLocator.getInserter().insertSessionConfigurations( configurationEntryMapping, sessionId + "" );

		// of 5e)
		// save cc emails list
		final Vector ccEmails = ccEmailsPanel.getTreeFactory().getCheckedIdsOfType( (short) 12 );
		if( ccEmails.size() > 0 ) {
			final int emailsAdded = ServiceLocator.getInserter().insertSessionCcEmails( ccEmails, sessionId + "" );
			if( emailsAdded != ccEmails.size() ) {
				ErrorHandler2.promptRestartOnSqlError();
				CTraceUtils
						.trace( (short) 1, AppSettings.traceLevel, true, "[panel run test]  ", "number of inserted cc emails: " + emailsAdded
								+ " - should be " + ccEmails.size() + " !!!" );
				return;
			}
		}

		// prepare the session's tests
		final Vector chosenChoosables = new Vector();
		// The session's tests are preset from configEntries, with an empty vector passed as the
		// chosen list.
		SessionRunner.presetTestcasesAndTests( sessionId, configEntries, chosenChoosables );

		// reset the status of the just created session
		if( sessionId > 0 ) {
			// A change row is recorded for the new session, stamped with the current time and
			// named with the generated session name.
			final Calendar resetTime = CCalendarUtils.getTimezonedInstance();
			ServiceLocator.getInserter().insertChange( "9", "" + sessionId, // session id
					CCalendarUtils.calendarToString( resetTime ), // date/time
					AppSettings.currentUserId + "", // version number
					"1",
					tempSessionName ); // session name
		}

		// 6b) select last run session's node in treetableBase
		AppSettings.contentPanel.getOnParentUnknown();
		// The new campaign's node is selected by its unique id before the main tabs switch to the
		// campaign tree.
		final String uniqueidCamp = NodeInfo2.uniqueIdFor( (short) 8, campId );
		final FilterableTreeNode campNodeAlso = (FilterableTreeNode) AppSettings.getCampaignNodeIndex().get( uniqueidCamp );
		final CampTreeFactory campTree2 = ( (CampTreeFactory) AppSettings.contentPanel.getCampaignTree().getTreeFactory() );
		campTree2.selectNode( campNodeAlso, true );

		// select the tab
		AppSettings.contentPanel.getMainTabs().setSelectedIndex( AppSettings.campaignTreeTabIndex );

		final String uniqueidSess = NodeInfo2.uniqueIdFor( (short) 9, sessionId );
		final FilterableTreeNode sessNode = (FilterableTreeNode) AppSettings.getCampaignNodeIndex().get( uniqueidSess );
		// If the new session's node is not in the campaign index, submit returns without cleanup,
		// so the form stays open.
		if( sessNode == null ) {
			ErrorHandler2.promptRestartOnSqlError();
			return;
		}
		ThreadSafeTreeUtils.selectTreeNode( campTree2, uniqueidSess, false );

		// 6c) get out from the run_test form and open parent page
		cleanup();
		PanelNavigator.disposeRunDefect();
		PanelNavigator.startCampaignSession( (SessionResultsPanel) AppSettings.contentPanel.campaignPanel, false, false );

	}

	// ========================================================================
	public ControlBar getButtonBar() {
		// Returns the bar built once in the constructor and placed at the bottom of core.
		return buttonBar;
	}
	
}
