/*
 * Shows one defect as a tabbed detail view: a Details tab with its form, a Found in tab with two
 * SUT coverage sections when permission 815 is held, and an Impact tab that gathers the linked
 * SUTs, requirements, specifications, tests, campaigns and sessions. The constructor builds the
 * header, the toolbar and all tabs once. Each section gets XML from ServiceLocator's reader,
 * parses it, and is handed that root together with a tree model from ObjectTreeManager and two
 * index tables filled from it. The selected tab index is kept in the shared
 * AppSettings.spareIndexBG, so the next defect panel opens on the same tab.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CConversionUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Node;

public class DefectDetailPanel extends ResultsTabsPanel implements TreeTableNodeHolder, ChangeListener {
	private DisplayDefinitionDetailPanel detailsPanel;
	private SutCoverageSection failedTestPanel;
	private SutCoverageSection exploratorySessionPanel;
	DefectImpactPanel impactPanel;
	private final DefectTreeNode item;
	/**
	 * Tab order is Details, then Found in (only when foundThroughEnabled), then Impact, so index 1
	 * is Found in or Impact depending on that permission.
	 */
	final JTabbedPane tabbedPane;
	private JPanel detailsTab;
	/**
	 * Set inside createTabs from permission 815; stays false if that permission is missing.
	 */
	boolean foundThroughEnabled = false;

	public DefectDetailPanel(FilterableTreeNode node) {
		super(node);
		core = new JPanel();
		core.setLayout(new BorderLayout());
		core.setBorder(AppContext.headerBorder);
		// The node's user object must be a DefectTreeNode. item must be set before createTabs
		// runs, because every section fetch uses item.getId().
		item = ((DefectTreeNode) node.getUserObject());
		panelHeaderbar = new HeaderBar(item);
		panelToolbar = createToolbar();
		tabbedPane = createTabs(node);
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(panelToolbar.getPanel(), BorderLayout.NORTH);
		mainPanel.add(tabbedPane, BorderLayout.CENTER);
		core.add(panelHeaderbar.getLabel(), BorderLayout.NORTH);
		core.add(mainPanel, BorderLayout.CENTER);
		// The listener is added only after the tabs exist. From then on every selection change,
		// including the restore below, is written back to AppSettings.spareIndexBG.
		tabbedPane.addChangeListener(this);
		try {
			// The saved index may come from a panel with a different tab count; for example, index
			// 2 is out of range when the Found in tab is absent. JTabbedPane then throws
			// IndexOutOfBoundsException, and the empty catch leaves the first tab selected.
			tabbedPane.setSelectedIndex(AppSettings.spareIndexBG);
		} catch(Exception e) {
		}
	}


	private FilterPanel createToolbar() {
		// All 25 words start at zero. Only for bug tracking types 1 and 2 does word 9 gain 16384
		// and word 11 gain 1024 (the latter only with permission 802); every other type passes an
		// all-zero mask to FilterPanel.
		long mask[] = new long[25];
		switch (AppSettings.bugTrackingDatabaseTypes[0]) {
		case 1:
		case 2:
			mask[9] = mask[9] + 16384L;
			if (AppSettings.hasPermission(802))
				mask[11] = mask[11] + 1024L;
			break;
		default:
		}
		FilterPanel toolbar = new FilterPanel(this, mask);
		return toolbar;
	}


	private JTabbedPane createTabs(FilterableTreeNode defectModel) {
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setFont(AppSettings.normalPlainFont);
		tabbedPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		tabbedPane.setBorder(AppSettings.panelBorder);
		detailsTab = createDetailsPanel();
		tabbedPane.addTab(AppSettings.localization.getTerm("label.Details"), null, 
				detailsTab, 
				AppSettings.localization.getTerm("tooltip.item._get", "label.some_details"));
		// The assignment inside the condition records the permission for later use and decides in
		// one step whether the Found in tab is built.
		if((foundThroughEnabled = AppSettings.hasPermission(815))) {
			failedTestPanel = createFailedTestPanel();
			exploratorySessionPanel = createExploratorySessionPanel();
			JTabbedPane foundInTabbedPane = new JTabbedPane();
			foundInTabbedPane.setBorder(AppSettings.cellBorder);
			foundInTabbedPane.addTab(AppSettings.localization.getTerm("label.Found_through_a_failed_test"), null, failedTestPanel.getPanel(), 
					AppSettings.localization.getTerm("tooltip.item._get", "label.the_found_in_suts"));
			foundInTabbedPane.addTab(AppSettings.localization.getTerm("label.Found_through_a_failed_exploratory_session"), null, exploratorySessionPanel.getPanel(), 
					AppSettings.localization.getTerm("tooltip.item._get", "label.the_found_in_suts"));
			JPanel foundInPanel = new JPanel(new BorderLayout());
			foundInPanel.setBorder(AppSettings.cellBorder);
			foundInPanel.add(foundInTabbedPane);
			tabbedPane.addTab(AppSettings.localization.getTerm("label.Found_in"), null, 
					foundInPanel, 
					AppSettings.localization.getTerm("tooltip.item._get", "label.the_found_in_suts"));
		}
		// The Impact tab is always added last; createImpactTab also stores its result in
		// impactPanel for cleanup and refresh.
		tabbedPane.addTab(AppSettings.localization.getTerm("label.Impact"), null, createImpactTab().getPanel(), 
				AppSettings.localization.getTerm("tooltip.item._get", "label.the_impact"));
		return tabbedPane;
	}

	/**
	 * Built once when the class loads, so its two column titles use the localization terms in
	 * effect at that moment. It declares two read-only columns: a string column read from the
	 * "property" attribute and a percentage column read from "value", with sizes scaled by
	 * AppSettings.scaleX.
	 */
	static final String statisticsPresentation = 
		CStyleUtils.scaleFormSizes(AppSettings.scaleX, "<Presentation>"
			+ "<Type name=\"statistics\" nodeName=\"object\" detailsEnabled=\"false\">" + "<Column name=\""
			+ AppSettings.localization.getTerm("label.Description")
			+ "\" preferedSize=\"200\" minimumSize=\"100\" maximumSize=\"2000\" readOnly=\"true\" "
			+ "sourceAttribute=\"property\" type=\"string\"></Column>" + "<Column name=\""
			+ AppSettings.localization.getTerm("label.Value")
			+ "\"       preferedSize=\"100\" minimumSize=\"50\"  maximumSize=\"1000\" readOnly=\"true\" "
			+ "sourceAttribute=\"value\" type=\"percentage\"></Column>" + "</Type></Presentation>");

	/**
	 * Only the first child of the parsed document reaches the detail panel; that node becomes the
	 * form definition shown in the Details tab.
	 */
	private JPanel createDetailsPanel() {
		// the generic connector has no engine: its defects are only their external ids
		String xmlString = (AppSettings.bugTrackingDatabaseTypes[0] == 2) ? ServiceLocator.getReader().getGenericDefectContent(""+item.getId(), AppContext.localization)
			: ServiceLocator.getBugTrackingEngine(0).resolveKey(""+item.getId());
		// Without permission 804 the whole form is converted to read-only before parsing, so no
		// field of it can be edited.
		if (!AppContext.hasPermission(804))
			xmlString = CConversionUtils.formToReadOnlyForm(xmlString);
		Node n = CXmlDocumentFactory.createXMLDoc(xmlString).getFirstChild();
		detailsPanel = new DisplayDefinitionDetailPanel(this, null, n);
		return detailsPanel.getPanel();
	}

	private SutCoverageSection createFailedTestPanel() {
		String testXmlString = ServiceLocator.getReader().getFailedTestXml(0, ""+item.getId());
		Node xmlNode = CXmlDocumentFactory.createXMLDoc(testXmlString).getFirstChild();
		// Same pattern as the exploratory session and impact sections: copyTree with type 2 on the
		// SUT tree model gives the model, indexTree fills the two empty tables from it, and the
		// section receives the model, both tables and the XML root.
		FilterableTreeNode model = ObjectTreeManager.copyTree((short) 2, AppSettings.getSutTreeModel());
		Hashtable index = new Hashtable();
		Hashtable localIndex = new Hashtable();
		ObjectTreeManager.indexTree(model, index, localIndex);
		// The field is assigned here and again by the caller in createTabs; both assignments hold
		// the same object.
		failedTestPanel = new SutCoverageSection(this, null, model, index, localIndex, xmlNode);
		return failedTestPanel;
	}

	private SutCoverageSection createExploratorySessionPanel() {
		String testXmlString = ServiceLocator.getReader().getFailedSessionXml(0, ""+item.getId());
		Node xmlNode = CXmlDocumentFactory.createXMLDoc(testXmlString).getFirstChild();
		FilterableTreeNode model = ObjectTreeManager.copyTree((short) 2, AppSettings.getSutTreeModel());
		Hashtable index = new Hashtable();
		Hashtable localIndex = new Hashtable();
		ObjectTreeManager.indexTree(model, index, localIndex);
		exploratorySessionPanel = new SutCoverageSection(this, null, model, index, localIndex, xmlNode);
		return exploratorySessionPanel;
	}

	/**
	 * Each part is built only under its own permission (or, for specifications, also a config
	 * flag); a part left out is passed to DefectImpactPanel as null.
	 */
	private DefectImpactPanel createImpactTab() {
		SutCoverageSection pageTest = null;
		if (AppSettings.hasPermission(815)) {
			String testXmlString = ServiceLocator.getReader().getImpactedSutXml(0, ""+item.getId());
			Node xmlNode = CXmlDocumentFactory.createXMLDoc(testXmlString).getFirstChild();
			FilterableTreeNode model = ObjectTreeManager.copyTree((short) 2, AppSettings.getSutTreeModel());
			Hashtable index = new Hashtable();
			Hashtable localIndex = new Hashtable();
			ObjectTreeManager.indexTree(model, index, localIndex);
			pageTest = new SutCoverageSection(this, null, model, index, localIndex, xmlNode);
		}
		SelectedNodesPanel impactedRequirementPanel = null;
		if (AppSettings.hasPermission(813)) {
			String reqXmlString = ServiceLocator.getReader().getImpactedReqXml(0, ""+item.getId());
			Node reqXmlNode = CXmlDocumentFactory.createXMLDoc(reqXmlString).getFirstChild();
			FilterableTreeNode reqModel = ObjectTreeManager.copyTree((short) 4, AppSettings.getRequirementTreeModel());
			Hashtable reqIndex = new Hashtable();
			Hashtable reqLocalIndex = new Hashtable();
			ObjectTreeManager.indexTree(reqModel, reqIndex, reqLocalIndex);
			impactedRequirementPanel = new SelectedNodesPanel(this, null, reqModel, reqIndex, reqLocalIndex,
					reqXmlNode);
		}
		SelectableTreePanel2 impactedSpecificationPanel = null;
		if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
			if (AppSettings.hasPermission(814)) {
				String specXmlString = ServiceLocator.getReader().getLifecycleXml(0, ""+item.getId());
				Node specXmlNode = CXmlDocumentFactory.createXMLDoc(specXmlString).getFirstChild();
				FilterableTreeNode specModel = ObjectTreeManager.copyTree((short) 5, AppSettings.getSpecificationTreeModel());
				Hashtable specIndex = new Hashtable();
				Hashtable specLocalIndex = new Hashtable();
				ObjectTreeManager.indexTree(specModel, specIndex, specLocalIndex);
				impactedSpecificationPanel = new SelectableTreePanel2(this, null, specModel, specIndex, specLocalIndex,
						specXmlNode);
			}
		}
		SutTestPanel tests = null;
		if (AppSettings.hasPermission(805)) {
			// Linked tests come from the node's own id list rather than from reader XML, so they
			// reflect the node as it was loaded.
			ArrayList result = item.getTestIds();
			FilterableTreeNode modelIds = ObjectTreeManager.copyTree((short) 7, AppSettings.getTestTreeModel());
			Hashtable indexIds = new Hashtable();
			Hashtable localIndexIds = new Hashtable();
			ObjectTreeManager.indexTree(modelIds, indexIds, localIndexIds);
			tests = new SutTestPanel(this, null, modelIds, indexIds, localIndexIds, result);
		}
		DisplayCampaignPanel campaigns = null;
		if (AppSettings.hasPermission(816)) {
			String campaignXmlString = ServiceLocator.getReader().getCampaignXml(0, ""+item.getId());
			Node campaignXmlNode = CXmlDocumentFactory.createXMLDoc(campaignXmlString).getFirstChild();
			FilterableTreeNode campaignModel = ObjectTreeManager.copyTree((short) 8, AppSettings.getCampaignTreeModel());
			Hashtable campaignIndex = new Hashtable();
			Hashtable campaignLocalIndex = new Hashtable();
			ObjectTreeManager.indexTree(campaignModel, campaignIndex, campaignLocalIndex);
			campaigns = new DisplayCampaignPanel(this, null, campaignModel, campaignIndex,
				campaignLocalIndex, campaignXmlNode);
		}
		ExploratorySessionList sessions = null;
		// Uses the same permission 816 and the same campaign tree type 8 as the campaign section
		// above, but fills the list from session list XML.
		if (AppSettings.hasPermission(816)) {
			String sessionListString = ServiceLocator.getReader().getSessionListXml(0, ""+item.getId());
			Node listXmlNode = CXmlDocumentFactory.createXMLDoc(sessionListString).getFirstChild();
			FilterableTreeNode listModel = ObjectTreeManager.copyTree((short) 8, AppSettings.getCampaignTreeModel());
			Hashtable listIndex = new Hashtable();
			Hashtable listLocalIndex = new Hashtable();
			ObjectTreeManager.indexTree(listModel, listIndex, listLocalIndex);
			sessions = new ExploratorySessionList(this, null, listModel, listIndex, listLocalIndex, listXmlNode);
		}
		impactPanel = new DefectImpactPanel(this, null, pageTest, impactedRequirementPanel, 
				impactedSpecificationPanel, tests, campaigns, sessions);
		return impactPanel;
	}


	@Override
	public void cleanup() {
		// Each release is guarded because the Found in sections exist only with permission 815.
		if (detailsPanel != null)
			detailsPanel.release();
		if (failedTestPanel != null)
			failedTestPanel.release();
		if (exploratorySessionPanel != null)
			exploratorySessionPanel.release();
		if (impactPanel != null)
			impactPanel.release();
	}

	/**
	 * Retrieves the set of components being edited in the current panel.
	 * @return Returns a HashSet with the FormField being edited.
	 */
	@Override
	public HashSet getComponentsBeingEdited() {
		HashSet set = new HashSet();
		// Only the Details form contributes; the Found in and Impact sections never add to this
		// set. A fresh set is returned on each call.
		set.addAll(detailsPanel.getComponentsBeingEdited());
		return set;
	}

	/**
	 * Clears the list of modified components.
	 */
	@Override
	public void resetComponentsBeingEdited() {
		detailsPanel.resetComponentsBeingEdited();
	}

	public void refresh() {
		// Rebuilds only the impact section from the current server data and stores it in
		// impactPanel. The tab switch is queued with invokeLater so it runs on the event dispatch
		// thread after the current event finishes.
		impactPanel = createImpactTab();
		SwingUtilities.invokeLater(new DocumentTabSwitcher(this));
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Records the index of whichever tab is now selected so the constructor of the next panel
		// can restore it.
		AppSettings.spareIndexBG = ((JTabbedPane) e.getSource()).getSelectedIndex();
	}

}
