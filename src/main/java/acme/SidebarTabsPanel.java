/*
 * Builds a left-side tabbed sidebar with one ObjectListPanel tree per object kind, and on submit
 * writes the checked groups back for the user group shown in the tree table. The constructor
 * copies each tree model from AppSettings under a kind code, indexes it into id and name tables,
 * and wraps it in a tab. The requirement and defect tabs exist only when their database-type flags
 * are 1 or 2; hasRequirements and hasDefects record this, and every later step checks them before
 * touching those panels. loadSelections gathers checked ids into three vectors, and submit sends
 * them to the inserter service, logs a change, re-applies the NbInstances toggle on every tab and
 * refreshes the content panel. The selected tab index is kept in AppSettings.iterationCount, which
 * is read at construction and written on each tab change.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CSideBarTabbedPaneUI;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Node;

public class SidebarTabsPanel extends BasePanel implements TreeSpecHost, ChangeListener {
	/**
	 * The same ControlBar as the constructor's local fields; its button panel is only added to the
	 * layout when a user node is given.
	 */
	private ControlBar controlBar;
	protected UserTreeFact treeFactory;
	/**
	 * Only stored by the setter and returned by the getter; nothing else in this class reads it.
	 */
	private boolean showingOnlySelected = false;
	/**
	 * These three vectors are null until loadSelections first runs, and each call replaces all
	 * three.
	 */
	private Vector selectedItems;
	private Vector relatedItems;
	private Vector linkedItems;
	/**
	 * requirements and defects stay null when their tabs are not created, so any access must be
	 * guarded by hasRequirements or hasDefects.
	 */
	ObjectListPanel suts, requirements, specifications, tests, campaigns, defects, projects, users, assets, agents, documents, sqlReports;
	boolean hasRequirements = false;
	boolean hasDefects = false;

	public SidebarTabsPanel(final ResultsTabsPanel host, final String colId, final Node userNode, final Node projectNode, final Node platformNode) {
		super(host);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp grp acc  ]  ", "disp panel list constructed");
		final ControlBar fields = new ControlBar(0L + 2L, this);
		this.controlBar = fields;
		// Despite its name, userTree is a copy of the SUT model under kind code 2 and feeds the
		// suts tab; the users tab uses UserTree, built further down.
		FilterableTreeNode userTree = ObjectTreeManager.copyTree((short) 2, AppSettings.getSutTreeModel());
		Hashtable userIds = new Hashtable();
		Hashtable userNames = new Hashtable();
		// indexTree fills the two tables from the copied tree, and each panel receives its tree
		// together with these tables.
		ObjectTreeManager.indexTree(userTree, userIds, userNames);
		FilterableTreeNode requirementTypeTree = null;
		Hashtable requirementTypeIds = null;
		Hashtable requirementTypeNames = null;
		// The requirements tab exists only when requirementDatabaseTypes[0] is 1 or 2.
		if (AppSettings.requirementDatabaseTypes[0] == 1 || AppSettings.requirementDatabaseTypes[0] == 2) {
			hasRequirements = true;
			requirementTypeTree = ObjectTreeManager.copyTree((short) 4, AppSettings.getRequirementTreeModel());
			requirementTypeIds = new Hashtable();
			requirementTypeNames = new Hashtable();
			ObjectTreeManager.indexTree(requirementTypeTree, requirementTypeIds, requirementTypeNames);
		}
		FilterableTreeNode specificationTree = ObjectTreeManager.copyTree((short) 5, AppSettings.getSpecificationTreeModel());
		Hashtable specificationIds = new Hashtable();
		Hashtable specificationNames = new Hashtable();
		ObjectTreeManager.indexTree(specificationTree, specificationIds, specificationNames);
		FilterableTreeNode testTypeTree = ObjectTreeManager.copyTree((short) 7, AppSettings.getTestTreeModel());
		Hashtable testTypeIds = new Hashtable();
		Hashtable testTypeNames = new Hashtable();
		ObjectTreeManager.indexTree(testTypeTree, testTypeIds, testTypeNames);
		FilterableTreeNode campaignTree = ObjectTreeManager.copyTree((short) 8, AppSettings.getCampaignTreeModel());
		Hashtable campaignIds = new Hashtable();
		Hashtable campaignNames = new Hashtable();
		ObjectTreeManager.indexTree(campaignTree, campaignIds, campaignNames);
		FilterableTreeNode defectTree = null;
		Hashtable defectIds = null;
		Hashtable defectNames = null;
		// The defects tab exists only when bugTrackingDatabaseTypes[0] is 1 or 2.
		if (AppSettings.bugTrackingDatabaseTypes[0] == 1 || AppSettings.bugTrackingDatabaseTypes[0] == 2) {
			hasDefects = true;
			defectTree = ObjectTreeManager.copyTree((short) 9, AppSettings.getDefectTreeModel());
			defectIds = new Hashtable();
			defectNames = new Hashtable();
			ObjectTreeManager.indexTree(defectTree, defectIds, defectNames);
		}
		FilterableTreeNode projectTree = ObjectTreeManager.copyTree((short) 6, AppSettings.getProjectTreeModel());
		Hashtable projectIds = new Hashtable();
		Hashtable projectNames = new Hashtable();
		ObjectTreeManager.indexTree(projectTree, projectIds, projectNames);
		FilterableTreeNode UserTree = ObjectTreeManager.copyTree((short) 1, AppSettings.getUserTreeModel());
		Hashtable UserIds = new Hashtable();
		Hashtable UserNames = new Hashtable();
		ObjectTreeManager.indexTree(UserTree, UserIds, UserNames);
		FilterableTreeNode assetTree = ObjectTreeManager.copyTree((short) 12, AppSettings.getAssetTreeModel());
		Hashtable assetIds = new Hashtable();
		Hashtable assetNames = new Hashtable();
		ObjectTreeManager.indexTree(assetTree, assetIds, assetNames);
		FilterableTreeNode platformTree = ObjectTreeManager.copyTree((short) 3, AppSettings.getAgentTreeModel());
		Hashtable platformIds = new Hashtable();
		Hashtable platformNames = new Hashtable();
		ObjectTreeManager.indexTree(platformTree, platformIds, platformNames);
		FilterableTreeNode documentTree = ObjectTreeManager.copyTree((short) 10, AppSettings.getDocumentTreeModel());
		Hashtable documentIds = new Hashtable();
		Hashtable documentNames = new Hashtable();
		ObjectTreeManager.indexTree(documentTree, documentIds, documentNames);
		FilterableTreeNode sqlReportTree = ObjectTreeManager.copyTree((short) 11, AppSettings.getSqlReportTreeModel());
		Hashtable sqlReportIds = new Hashtable();
		Hashtable sqlReportNames = new Hashtable();
		ObjectTreeManager.indexTree(sqlReportTree, sqlReportIds, sqlReportNames);
		// The sidebar UI starts with an empty vector and is scaled by AppSettings.scaleX.
		final CSideBarTabbedPaneUI ui = new CSideBarTabbedPaneUI(new Vector(), AppSettings.scaleX);
		final JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.LEFT);
		tabbedPane.setUI(ui);
		ui.removeBorderAroundTabbedPane();
		// With up to twelve tabs stacked on the left, scrolling keeps them in a single run instead
		// of wrapping.
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

		// Each panel gets the owner panel, its kind code, the tree and its tables, and the user
		// node. The last node argument varies: projectNode for suts, users and assets,
		// platformNode for tests, and null for the others.
		suts = new ObjectListPanel(getOwnerPanel(), (short) 2, null, userTree, userIds, userNames, userNode, projectNode, false);
		// Tabs have no title, only an icon, with the localized name shown as the tooltip.
		tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("SUT_SIDEBAR"), suts.getPanel(), AppSettings.localization.getTerm("element._tree", "element.Suts"));

		// Tab indexes depend on the two flags. With both flags off there are ten tabs and
		// specifications sits at index 1. With both on there are twelve and it sits at index 2.
		if (hasRequirements) {
			requirements = new ObjectListPanel(getOwnerPanel(), (short) 4, null, requirementTypeTree, requirementTypeIds, requirementTypeNames, userNode, null, false);
			tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("REQUIREMENT_SIDEBAR"), requirements.getPanel(), AppSettings.localization.getTerm("element._tree", "element.Requirements"));
		}

		specifications = new ObjectListPanel(getOwnerPanel(), (short) 5, null, specificationTree, specificationIds, specificationNames, userNode, null, false);
		tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("SPECIFICATION_SIDEBAR"), specifications.getPanel(), AppSettings.localization.getTerm("element._tree", "element.Specifications"));

		tests = new ObjectListPanel(getOwnerPanel(), (short) 7, null, testTypeTree, testTypeIds, testTypeNames, userNode, platformNode, false);
		tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("TEST_SIDEBAR"), tests.getPanel(), AppSettings.localization.getTerm("element._tree", "element.Tests"));

		campaigns = new ObjectListPanel(getOwnerPanel(), (short) 8, null, campaignTree, campaignIds, campaignNames, userNode, null, false);
		tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("CAMPAIGN_SIDEBAR"), campaigns.getPanel(), AppSettings.localization.getTerm("element._tree", "element.Campaigns"));

		if (hasDefects) {
			defects = new ObjectListPanel(getOwnerPanel(), (short) 9, null, defectTree, defectIds, defectNames, userNode, null, false);
			tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("DEFECT_SIDEBAR"), defects.getPanel(), AppSettings.localization.getTerm("element._tree", "element.Defects"));
		}

		projects = new ObjectListPanel(getOwnerPanel(), (short) 6, null, projectTree, projectIds, projectNames, userNode, null, false);
		tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("PROJECT_SIDEBAR"), projects.getPanel(), AppSettings.localization.getTerm("element._tree", "element.Projects"));

		users = new ObjectListPanel(getOwnerPanel(), (short) 1, null, UserTree, UserIds, UserNames, userNode, projectNode, false);
		tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("USER_SIDEBAR"), users.getPanel(), AppSettings.localization.getTerm("element._tree", "element.Users"));

		assets = new ObjectListPanel(getOwnerPanel(), (short) 12, null, assetTree, assetIds, assetNames, userNode, projectNode, false);
		tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("ASSET_SIDEBAR"), assets.getPanel(), AppSettings.localization.getTerm("element._tree", "element.Assets"));

		agents = new ObjectListPanel(getOwnerPanel(), (short) 3, null, platformTree, platformIds, platformNames, userNode, null, false);
		tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("AGENT_SIDEBAR"), agents.getPanel(), AppSettings.localization.getTerm("element._tree", "element.Agents"));

		documents = new ObjectListPanel(getOwnerPanel(), (short) 10, null, documentTree, documentIds, documentNames, userNode, null, false);
		tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("DOCUMENT_SIDEBAR"), documents.getPanel(), AppSettings.localization.getTerm("element._tree", "element.Documents"));

		sqlReports = new ObjectListPanel(getOwnerPanel(), (short) 11, null, sqlReportTree, sqlReportIds, sqlReportNames, userNode, null, false);
		tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("SQLREPORT_SIDEBAR"), sqlReports.getPanel(), AppSettings.localization.getTerm("element._tree", "element.Sql_reports"));

		this.mainPanel = new JPanel(new BorderLayout());
		this.mainPanel.setBackground(IConstantsStyle.COLOR_SIDEBAR_BACKGROUND);
		this.mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		this.mainPanel.add(tabbedPane, BorderLayout.CENTER);
		// Without a user node there is no button panel, so submit cannot be triggered from this
		// view.
		if (userNode != null) {
			this.mainPanel.add(fields.getButtonPanel(), BorderLayout.SOUTH);
		}
		// The listener is attached before the saved index is restored, so restoring it goes
		// through stateChanged and keeps AppSettings.iterationCount in step.
		tabbedPane.addChangeListener(this);
		try {
			// A saved index past the last tab throws and is swallowed. For example, index 11 left
			// over from a twelve-tab sidebar, opened with both flags off (ten tabs), leaves the
			// first tab selected.
			tabbedPane.setSelectedIndex(AppSettings.iterationCount);
		} catch (Exception ex) { }
	}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		return this.showingOnlySelected;
	}

	@Override
	public void setSelectedColumns(Vector set) {
	}

	@Override
	public ObjectTreeManager getTreeFactory() {
		return this.treeFactory;
	}

	@Override
	public ControlBar getControlBar() {
		return this.controlBar;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean set) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp grp acc  ]  ", "setting showing only selected nodes to " + set + "...");
		this.showingOnlySelected = set;
	}

	@Override
	public void submit() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp grp acc  ]  ", "submit pressed");
		// Selections are reloaded first, so the inserter calls below see the current checkbox
		// state.
		this.loadSelections();
		// The group id comes from the NodeInfo2 held as the user object of this.treeTable's node.
		final int currentUserId = ((NodeInfo2) this.treeTable.getTreeTableNode().getUserObject()).getId();
		int countUser = 0;
		int countStrings = 0;
		int countAgents = 0;

		// Each of the three checks compares the inserter's match count with the number of
		// collected ids. On any mismatch submit returns before logging or changing anything.
		if (ServiceLocator.getInserter().affectFoldersToUserGroup(this.selectedItems, "" + currentUserId) != this.selectedItems.size()) {
			return;
		}
		if (ServiceLocator.getInserter().replaceCompaniesOfUserGroup(this.relatedItems, "" + currentUserId) != this.relatedItems.size()) {
			return;
		}
		if (ServiceLocator.getInserter().replaceCategoriesOfUserGroup(this.linkedItems, "" + currentUserId) != this.linkedItems.size()) {
			return;
		}
		final Calendar now = CCalendarUtils.getTimezonedInstance();
		// Reached only after all three updates matched. It records a change against the group id
		// with the current timezoned time and AppSettings.currentUserId.
		ServiceLocator.getInserter().insertChange("33", "" + currentUserId, CCalendarUtils.calendarToString(now), "" + AppSettings.currentUserId, "26" , "");

		// Each tab's NbInstances toggle is switched on and applied through PanelNavigator. The
		// requirement and defect tabs are skipped when absent, because those panels are null.
		this.suts.getTreeFactory().getTreeLayout().getNbInstances().setSelected(true);
		PanelNavigator.applySelectedNodesFilterToggle(this.suts, this.suts.getTreeFactory().getTreeLayout().getNbInstances());

		if (hasRequirements) {
			this.requirements.getTreeFactory().getTreeLayout().getNbInstances().setSelected(true);
			PanelNavigator.applySelectedNodesFilterToggle(this.requirements, this.requirements.getTreeFactory().getTreeLayout().getNbInstances());
		}

		this.specifications.getTreeFactory().getTreeLayout().getNbInstances().setSelected(true);
		PanelNavigator.applySelectedNodesFilterToggle(this.specifications, this.specifications.getTreeFactory().getTreeLayout().getNbInstances());

		this.tests.getTreeFactory().getTreeLayout().getNbInstances().setSelected(true);
		PanelNavigator.applySelectedNodesFilterToggle(this.tests, this.tests.getTreeFactory().getTreeLayout().getNbInstances());

		this.campaigns.getTreeFactory().getTreeLayout().getNbInstances().setSelected(true);
		PanelNavigator.applySelectedNodesFilterToggle(this.campaigns, this.campaigns.getTreeFactory().getTreeLayout().getNbInstances());

		if (hasDefects) {
			this.defects.getTreeFactory().getTreeLayout().getNbInstances().setSelected(true);
			PanelNavigator.applySelectedNodesFilterToggle(this.defects, this.defects.getTreeFactory().getTreeLayout().getNbInstances());
		}

		this.projects.getTreeFactory().getTreeLayout().getNbInstances().setSelected(true);
		PanelNavigator.applySelectedNodesFilterToggle(this.projects, this.projects.getTreeFactory().getTreeLayout().getNbInstances());

		this.users.getTreeFactory().getTreeLayout().getNbInstances().setSelected(true);
		PanelNavigator.applySelectedNodesFilterToggle(this.users, this.users.getTreeFactory().getTreeLayout().getNbInstances());

		this.assets.getTreeFactory().getTreeLayout().getNbInstances().setSelected(true);
		PanelNavigator.applySelectedNodesFilterToggle(this.assets, this.assets.getTreeFactory().getTreeLayout().getNbInstances());

		this.agents.getTreeFactory().getTreeLayout().getNbInstances().setSelected(true);
		PanelNavigator.applySelectedNodesFilterToggle(this.agents, this.agents.getTreeFactory().getTreeLayout().getNbInstances());

		this.documents.getTreeFactory().getTreeLayout().getNbInstances().setSelected(true);
		PanelNavigator.applySelectedNodesFilterToggle(this.documents, this.documents.getTreeFactory().getTreeLayout().getNbInstances());

		this.sqlReports.getTreeFactory().getTreeLayout().getNbInstances().setSelected(true);
		PanelNavigator.applySelectedNodesFilterToggle(this.sqlReports, this.sqlReports.getTreeFactory().getTreeLayout().getNbInstances());

		// The content panel is refreshed per kind, following the same flag guards as the tabs.
		AppSettings.contentPanel.refreshSuts();
		if (hasRequirements) AppSettings.contentPanel.refreshRequirements();
		AppSettings.contentPanel.refreshSpecifications();
		AppSettings.contentPanel.refreshTests();
		AppSettings.contentPanel.refreshCampaigns();
		if (hasDefects) AppSettings.contentPanel.refreshDefects();
		AppSettings.contentPanel.refreshProjects();
		AppSettings.contentPanel.refreshUsers();
		AppSettings.contentPanel.refreshAssets();
		AppSettings.contentPanel.refreshAgents();
		AppSettings.contentPanel.refreshDocuments();
		AppSettings.contentPanel.refreshSqlReports();
	}

	private void loadSelections() {
		// Type-3 ids are collected from every tab that exists. Absent tabs leave their vector
		// null, which is why the additions below repeat the same guards.
		final Vector groupsSuts = this.suts.getTreeFactory().getCheckedIdsOfType((short) 3);
		Vector groupsReqrmts = null;
		if (hasRequirements) groupsReqrmts = this.requirements.getTreeFactory().getCheckedIdsOfType((short) 3);
		final Vector groupsSpecifications = this.specifications.getTreeFactory().getCheckedIdsOfType((short) 3);
		final Vector groupsTests = this.tests.getTreeFactory().getCheckedIdsOfType((short) 3);
		final Vector groupsCamps = this.campaigns.getTreeFactory().getCheckedIdsOfType((short) 3);
		Vector groupBugs = null;
		if (hasDefects) groupBugs = this.defects.getTreeFactory().getCheckedIdsOfType((short) 3);
		final Vector groupsProjects = this.projects.getTreeFactory().getCheckedIdsOfType((short) 3);
		final Vector groupIters = this.users.getTreeFactory().getCheckedIdsOfType((short) 3);
		final Vector groupAssets = this.assets.getTreeFactory().getCheckedIdsOfType((short) 3);
		final Vector groupsAgents = this.agents.getTreeFactory().getCheckedIdsOfType((short) 3);
		final Vector groupsDocuments = this.documents.getTreeFactory().getCheckedIdsOfType((short) 3);
		final Vector groupSqlReports = this.sqlReports.getTreeFactory().getCheckedIdsOfType((short) 3);
		// selectedItems concatenates the type-3 ids in tab order without removing duplicates,
		// unlike the other two vectors.
		this.selectedItems = new Vector();
		this.selectedItems.addAll(groupsSuts);
		if (hasRequirements) this.selectedItems.addAll(groupsReqrmts);
		this.selectedItems.addAll(groupsSpecifications);
		this.selectedItems.addAll(groupsTests);
		this.selectedItems.addAll(groupsCamps);
		if (hasDefects) this.selectedItems.addAll(groupBugs);
		this.selectedItems.addAll(groupsProjects);
		this.selectedItems.addAll(groupIters);
		this.selectedItems.addAll(groupAssets);
		this.selectedItems.addAll(groupsAgents);
		this.selectedItems.addAll(groupsDocuments);
		this.selectedItems.addAll(groupSqlReports);
		// relatedItems combines checked and partially checked type-13 ids from the users and suts
		// tabs. Duplicates are removed, so an id checked in users and partial in suts appears
		// once.
		final Vector rltdItems = this.users.getTreeFactory().getCheckedIdsOfType((short) 13);
		final Vector rltdGrpsSuts = this.suts.getTreeFactory().getCheckedIdsOfType((short) 13);
		final Vector aditionalItems = this.users.getTreeFactory().getPartialIdsOfType((short) 13);
		final Vector aditionalGrpsSuts = this.suts.getTreeFactory().getPartialIdsOfType((short) 13);
		(this.relatedItems = new Vector()).addAll(rltdItems);
		this.relatedItems.addAll(rltdGrpsSuts);
		this.relatedItems.addAll(aditionalItems);
		this.relatedItems.addAll(aditionalGrpsSuts);
		this.relatedItems = CUtils.removeDuplicates(this.relatedItems);
		// linkedItems takes checked and partially checked type-2 ids from the tests tab only, also
		// with duplicates removed.
		final Vector cmmnClsGroups = this.tests.getTreeFactory().getCheckedIdsOfType((short) 2);
		final Vector cmpstClsGroups = this.tests.getTreeFactory().getPartialIdsOfType((short) 2);
		this.linkedItems = new Vector();
		this.linkedItems.addAll(cmmnClsGroups);
		this.linkedItems.addAll(cmpstClsGroups);
		this.linkedItems = CUtils.removeDuplicates(this.linkedItems);
	}

	/**
	 * Each of the three getters reruns loadSelections, so they reflect the current checks and also
	 * replace all three vectors.
	 */
	public Vector getSelectedItems() {
		this.loadSelections();
		return this.selectedItems;
	}

	public Vector getRelatedItems() {
		this.loadSelections();
		return this.relatedItems;
	}

	public Vector getLinkedItems() {
		this.loadSelections();
		return this.linkedItems;
	}

	public ObjectListPanel getSuts() {
		return this.suts;
	}

	public ObjectListPanel getRequirements() {
		return this.requirements;
	}

	public ObjectListPanel getSpecifications() {
		return this.specifications;
	}

	public ObjectListPanel getTests() {
		return this.tests;
	}

	public ObjectListPanel getCampaigns() {
		return this.campaigns;
	}

	public ObjectListPanel getDefects() {
		return this.defects;
	}

	public ObjectListPanel getProjects() {
		return this.projects;
	}

	public ObjectListPanel getUsers() {
		return this.users;
	}

	public ObjectListPanel getAgents() {
		return this.agents;
	}

	public ObjectListPanel getDocuments() {
		return this.documents;
	}

	/**
	 * Returns the same panel as getDefects, and is null when the defects tab was not created.
	 */
	public ObjectListPanel getDefectTree() {
		return this.defects;
	}

	@Override
	public void stateChanged(final ChangeEvent e) {
		// The new index is stored in AppSettings.iterationCount, which the next constructed
		// sidebar uses to reopen on the same tab.
		final int selectedIndex = ((JTabbedPane)e.getSource()).getSelectedIndex();
		AppSettings.iterationCount = selectedIndex;
	}
}
