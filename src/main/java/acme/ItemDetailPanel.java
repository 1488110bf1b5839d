/*
 * Builds the detail view for one specification item: a header, a toolbar whose buttons depend on
 * the user's rights and the item's frozen or signed state, and a row of tabs (details, coverage,
 * relationships, defects, attachments, revisions, changes, discussion) filled with XML data read
 * through ServiceLocator. When AppSettings.showIcons is set, every tab except Details starts as a
 * glue placeholder, and stateChanged builds the real panel the first time that tab is selected.
 * The selected tab index is written to AppSettings on every change, and the constructor reads it
 * back, so a new panel opens on the tab last chosen. Each create method stores its panel in a
 * field, which cleanup later releases, and the edit-tracking and node-action overrides work on the
 * same item id.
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
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Node;

public class ItemDetailPanel extends ResultsTabsPanel implements TreeNodeActions, Refreshable, TreeTableNodeHolder, ChangeListener
{
	/**
	 * The item shown; every reader call and change record uses its id, sent as a decimal string.
	 */
	public final SpecificationNode item;
	final JTabbedPane tabs;
	/**
	 * Set by createDetailsPanel; the edit-tracking overrides read it.
	 */
	private SpecDetailPanel detailsPanel;
	CoverageInfoPanel coveragePanel;
	private SelectionTreePanel2 relationshipsPanel;
	ListDisplayPanel2 defectsPanel;
	AttachmentsPanel attachmentsPanel;
	ChangesPanel changesPanel;
	private AttachmentRevisionsPanel revisionsPanel;
	DiscussionPanel discussionPanel;
	/**
	 * Set while the tabs are built and true only when the discussion feature, the plugin entry and
	 * right 124 are all present.
	 */
	boolean almMode = false;

	public ItemDetailPanel(FilterableTreeNode rootNode) {
		super(rootNode);
		core = new JPanel();
		core.setLayout(new BorderLayout());
		core.setBorder(AppSettings.headerBorder);

		// The tree node must carry a SpecificationNode as its user object, or this cast throws.
		item = (SpecificationNode) rootNode.getUserObject();
		panelHeaderbar = new HeaderBar(item);
		panelToolbar = createToolbar();
		tabs = createTabbedPane(rootNode);

		JPanel panelE= new JPanel(new BorderLayout());
		
		panelE.add(panelToolbar.getPanel(), BorderLayout.NORTH);
		panelE.add(tabs, BorderLayout.CENTER);
		
		core.add(panelHeaderbar.getLabel(), BorderLayout.NORTH);
		core.add(panelE, BorderLayout.CENTER);
		// The listener is added before the saved index is selected, so that selection runs
		// stateChanged and can load a placeholder tab straight away.
		tabs.addChangeListener(this);
		try
		{
			// The index saved from the last tab change may be out of range here, for example when
			// this item shows fewer rights-dependent tabs; setSelectedIndex then throws, and the
			// pane keeps its default first tab.
			tabs.setSelectedIndex(AppSettings.redoCount);
		}
		catch(Exception ex)
		{
		}
	}

	/**
	 * Fills the per-group button flags from rights and item state. For example, with right 503 on
	 * an item that is neither frozen nor signed, group 23 gets 1 + 4 = 5, and group 6 gets 128
	 * when right 502 is also held.
	 */
	private FilterPanel createToolbar() {
		// button flags per toolbar group; values are summed
		long[] filterFlags = new long[25];
		// Flags are added rather than OR-ed; the first two groups exclude each other (not frozen or
		// signed / frozen), so bit 4 is added once.
		if(AppSettings.hasRight(503) && !item.isFrozenOrSigned()) {
			filterFlags[23] += 1L;
			filterFlags[23] += 4L;
		}
		if(AppSettings.hasRight(507) && item.isFrozen()) {
			filterFlags[23] += 2L;
			filterFlags[23] += 4L;
		}
		if(AppSettings.hasRight(515) && item.isSigned()) {
			filterFlags[23] += 8L;
		}
		// Group 11 (value 64) and group 9 (value 256) are set only for items that are neither
		// frozen nor signed, while groups 6 and 13 get the same values in both branches.
		if(item.isFrozenOrSigned()) {
			if(AppSettings.hasRight(502)) {
				filterFlags[6] += 128L;
				filterFlags[13] += 2L;
			}
			if(AppSettings.hasRight(551)) {
			}
		} else {
			if(AppSettings.hasRight(502)) {
				filterFlags[6] += 128L;
				filterFlags[11] += 64L;
				filterFlags[13] += 2L;
			}
			if(AppSettings.hasRight(551)) {
				filterFlags[9] += 256L;
			}
		}		
		return new FilterPanel(this, filterFlags);
	}

	/**
	 * Tab order depends on rights. Tabs are later told apart by their localized titles in
	 * stateChanged, so each title added here must match one of the terms tested there.
	 */
	private JTabbedPane createTabbedPane(FilterableTreeNode rootNode) {
		JTabbedPane tabsL= new JTabbedPane();
		tabsL.setFont(AppSettings.normalPlainFont);
		tabsL.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		tabsL.setBorder(AppSettings.panelBorder);
		// The details panel is built at once, with no placeholder check.
		tabsL.addTab(AppSettings.localization.getTerm("label.Details"), null, createDetailsPanel().getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_details"));
		tabsL.addTab(AppSettings.localization.getTerm("label.Coverage"), null, !AppSettings.showIcons ? createCoveragePanel().getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_coverage_details"));
		if(AppSettings.hasRight(512))
			tabsL.addTab(AppSettings.localization.getTerm("label.Related_Specifications"), null,! AppSettings.showIcons ? createRelationshipsPanel().getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_relationships"));
		if(AppSettings.hasRight(511))
			tabsL.addTab(AppSettings.localization.getTerm("element.Defects"), null,! AppSettings.showIcons ? createDefectsPanel().getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "element.the_defects"));
		if(AppSettings.hasRight(509))
			tabsL.addTab(AppSettings.localization.getTerm("label.Attachments"), null,! AppSettings.showIcons ? createAttachmentsPanel().getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_attachments"));
		tabsL.addTab(AppSettings.localization.getTerm("label.Revisions"), null,! AppSettings.showIcons ? createRevisionsPanel().getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_revisions"));
		if(AppSettings.hasRight(103))
			tabsL.addTab(AppSettings.localization.getTerm("label.Changes"), null,! AppSettings.showIcons ? createChangesPanel().getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_changes"));
		// Null from pluginVersions means the plugin is absent, which also shapes the info label in
		// the else branch.
		almMode = AppSettings.discussionEnabled && AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasRight(124);
		if(almMode)
		{
			ImageIcon discussionIcon = null;
			// The tab gets the exclamation icon only when the discussion status text contains
			// "name"; otherwise its icon stays null.
			if(ServiceLocator.getReader().getDiscussionStatus("" + item.getTypeId(), ""+item.getId(), AppSettings.currentUserId, AppSettings.localization).contains("name"))
			{
				discussionIcon = ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE");	
			}
			tabsL.addTab(AppSettings.localization.getTerm("label.Discussion"), discussionIcon,! AppSettings.showIcons ? createDiscussionPanel().getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_discussion"));
		}
		else
		{
			// Without the discussion feature, the tab holds only an info label, and no
			// DiscussionPanel is created.
			InfoLabel infoLabel = new InfoLabel(AppSettings.pluginVersions.get("ZENRANO_ALM") == null, AppSettings.localization.getTerm("ads.info.discussion", AppSettings.buildCodeOne), true, true);
			JPanel userPanel = new JPanel(new BorderLayout());
			userPanel.add(infoLabel.getLabel(),BorderLayout.NORTH);
			tabsL.addTab(AppSettings.localization.getTerm("label.Discussion"), null, userPanel, AppSettings.localization.getTerm("tooltip.item._get", "element.the_discussion"));
		}
		return tabsL;
	}

	private SpecDetailPanel createDetailsPanel() {
		// The details are read for the current timetag and the item's lock state.
		final Node domm = ServiceLocator.getReader().getSpecificationDetails(""+ item.getId(), item.isLocked(), AppSettings.localization, ""+AppSettings.currentTimetagId);		
		detailsPanel = new SpecDetailPanel(this, null, domm);
		return detailsPanel;
	}

	/**
	 * Each of the three coverage views is built only when its right is held; otherwise null is
	 * passed to CoverageInfoPanel. Each view works on its own copy of a shared tree model, indexed
	 * into a forward and a reverse lookup table by indexTree, together with the coverage XML for
	 * this single item.
	 */
	private CoverageInfoPanel createCoveragePanel() {
		
		SutTreeDisplayPanel sutTreePanel = null;
		SpecRequestPanel specRequestPanel = null;
		FilterTreePanel filterTreePanel = null;
		
		Vector entities = new Vector();
		entities.add(""+item.getId());
		
		if(AppSettings.hasRight(505)) { 
			// The reader's answer is parsed into a DOM, and its first child is used as the data
			// root.
			final Node domm = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getSutCoverage(entities, ""+AppSettings.currentTimetagId)).getFirstChild();
			final FilterableTreeNode tree = ObjectTreeManager.copyTree((short) 2, AppSettings.sutTreeModel);
			Hashtable nodes = new Hashtable();
			Hashtable reverseNodes = new Hashtable();
			ObjectTreeManager.indexTree(tree, nodes, reverseNodes);
			sutTreePanel = new SutTreeDisplayPanel(this, null, tree, nodes, reverseNodes, domm);
		}
		
		if(AppSettings.hasRight(506)) {
			final Node domm = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getSpecRequestCoverage(0, entities, ""+AppSettings.currentTimetagId)).getFirstChild();
			final FilterableTreeNode tree = ObjectTreeManager.copyTree((short) 4, AppSettings.requirementTreeModel);
			Hashtable nodes = new Hashtable();
			Hashtable reverseNodes = new Hashtable();
			ObjectTreeManager.indexTree(tree, nodes, reverseNodes);
			specRequestPanel = new SpecRequestPanel(this, null, tree, domm, nodes, reverseNodes);
		}
		
		if(AppSettings.hasRight(508)) {
			final Node domm = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getFilterCoverage(entities, ""+AppSettings.currentTimetagId)).getFirstChild();
			final FilterableTreeNode tree = ObjectTreeManager.copyTree((short) 7, AppSettings.testTreeModel);
			Hashtable nodes = new Hashtable();
			Hashtable reverseNodes = new Hashtable();
			ObjectTreeManager.indexTree(tree, nodes, reverseNodes);
			filterTreePanel = new FilterTreePanel(this, null, tree, nodes, reverseNodes, domm);
		}
		
		coveragePanel = new CoverageInfoPanel(this, null, sutTreePanel, specRequestPanel, filterTreePanel);
		return coveragePanel;
	}

	private SelectionTreePanel2 createRelationshipsPanel() {
		
		final Vector entities = new Vector();
		entities.add(""+item.getId());
		final Node domm = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getRelatedSpecifications(entities, ""+AppSettings.currentTimetagId)).getFirstChild();
		// The specification tree is copied rather than used directly, so this panel works on its
		// own nodes.
		final FilterableTreeNode tree = ObjectTreeManager.copyTree((short) 5, AppSettings.specificationTreeModel);
					
		Hashtable nodes = new Hashtable();
		Hashtable reverseNodes = new Hashtable();
		ObjectTreeManager.indexTree(tree, nodes, reverseNodes);
		relationshipsPanel = new SelectionTreePanel2(this, null, tree, domm, nodes, reverseNodes);
		return relationshipsPanel;
	}

	private ListDisplayPanel2 createDefectsPanel() {
		final Node domm = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getDefects(""+ item.getId())).getFirstChild();
		final FilterableTreeNode tree = ObjectTreeManager.copyTree((short) 9, AppSettings.getDefectTreeRoot());
		Hashtable nodes = new Hashtable();
		Hashtable reverseNodes = new Hashtable();
		ObjectTreeManager.indexTree(tree, nodes, reverseNodes);
		defectsPanel = new ListDisplayPanel2(this, null, tree, nodes, reverseNodes, domm);
		return defectsPanel;
	}

	private AttachmentsPanel createAttachmentsPanel() {
		// Folder contents and the full folder list are two separate queries passed together to the
		// attachments panel.
		final Node folderObjects = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getAttachmentFolderObjects("table_spec", "specification", ""+item.getId())).getFirstChild();
		final Node allFolders = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getAttachmentFolders(""+item.getId())).getFirstChild();
		attachmentsPanel = new AttachmentsPanel(this, folderObjects, allFolders, (short) 5, (short) 5);
		return attachmentsPanel;
	}

	private AttachmentRevisionsPanel createRevisionsPanel() {
		final Node attachments = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getRevisions(""+ item.getId())).getFirstChild();
		revisionsPanel = new AttachmentRevisionsPanel(this, attachments);
		return revisionsPanel;
	}

	private ChangesPanel createChangesPanel()
	{
		final Node changes = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getChanges("5", ""+item.getId(),AppSettings.localization)).getFirstChild();
		changesPanel = new ChangesPanel(this, changes, (short) 5);
		return changesPanel;
	}

	private DiscussionPanel createDiscussionPanel()
	{
		final Node discussions = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getDiscussions("5", ""+item.getId(), AppSettings.currentUserId,AppSettings.localization)).getFirstChild();
		discussionPanel = new DiscussionPanel(this, discussions);
		return discussionPanel;
	}
	
	public CoverageInfoPanel getCoveragePanel() {
		return coveragePanel;
	}
	
	@Override
	public void cleanup() {
		if(detailsPanel != null)
			detailsPanel.release();
		if(coveragePanel != null)
			coveragePanel.release();
		if(relationshipsPanel != null)
			relationshipsPanel.release();
		if(defectsPanel != null)
			defectsPanel.release();
		if(attachmentsPanel != null)
			attachmentsPanel.release();
		if(revisionsPanel != null)
			revisionsPanel.release();
	}
	
	@Override
	public HashSet getComponentsBeingEdited() {
		// A fresh set is returned, filled from the details panel alone.
		HashSet list = new HashSet();
		list.addAll(detailsPanel.getComponentsBeingEdited());
		return list;
	}
	
	@Override
	public void resetComponentsBeingEdited() {
		detailsPanel.resetComponentsBeingEdited();
	}
	
	@Override
	public void refreshView() {
		int versionIndex = ServiceLocator.getReader().updateFlag("table_spec", "specification_id", ""+item.getId(), "1");
		if(versionIndex < 0)
		{
			ErrorHandler2.promptRestartOnSqlError();
			return;
		}
		final Calendar now = CCalendarUtils.getTimezonedInstance();
		ServiceLocator.getInserter().insertChange("5", ""+item.getId(), CCalendarUtils.calendarToString(now), ""+AppSettings.currentUserId, "94", "");
		AppSettings.contentPanel.refresh();
	}
	
	@Override
	public void expandNode()
	{
		final int versionIndex = ServiceLocator.getReader().updateFlag("table_spec", "specification_id", ""+item.getId(), "0");
		if(versionIndex < 0)
		{
			ErrorHandler2.promptRestartOnSqlError();
			return;
		}
		final Calendar now = CCalendarUtils.getTimezonedInstance();
		ServiceLocator.getInserter().insertChange("5", ""+item.getId(), CCalendarUtils.calendarToString(now), ""+AppSettings.currentUserId, "95", "");
		AppSettings.contentPanel.refresh();
	}
	
	@Override
	public void collapseNode() {
		// Both node actions hand this panel, as TreeNodeActions, to PanelNavigator dialogs.
		PanelNavigator.showSignatureDialog((TreeNodeActions) this);
	}
	
	@Override
	public void selectNode() {
		PanelNavigator.showCheckSignatureDialog((TreeNodeActions) this);
	}
	
	@Override
	public String getLabel() {
		return ServiceLocator.getReader().getLabel(""+item.getId(), item.isLocked(), false, AppSettings.localization, ""+AppSettings.currentTimetagId);
	}
	
	@Override
	public String getDescription() {
		return ServiceLocator.getReader().getDescription(""+item.getId());
	}

	@Override
	public boolean isLocked() {
		return item.isLocked();
	}

	/**
	 * The panel is built in the calling thread. A task holding this panel is then queued on the
	 * Swing event thread; this method does not itself put the panel into a tab.
	 */
	public void loadCoverage() {
		coveragePanel = createCoveragePanel();
		SwingUtilities.invokeLater(new CoverageLoadTask(this));
	}

	public void loadDefects() {
		defectsPanel = createDefectsPanel();
		SwingUtilities.invokeLater(new TabSwitcher2(this));
	}

	public void loadAttachments() {
		attachmentsPanel = createAttachmentsPanel();
		SwingUtilities.invokeLater(new RightsTabUpdater(this));
	}

	public void loadChanges() {
		changesPanel = createChangesPanel();
		SwingUtilities.invokeLater(new TabSelectTask(this));
	}

	/**
	 * Rebuilds the discussion panel from fresh data each time and queues an update task.
	 * stateChanged also calls this to fill the Discussion tab.
	 */
	@Override
	public void refresh() {
		discussionPanel = createDiscussionPanel();
		SwingUtilities.invokeLater(new ComponentTabsUpdater(this));
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		JTabbedPane pane = (JTabbedPane) e.getSource();
		// Every source pane updates redoCount, which the constructor reads back. spareIndexBx is
		// updated only for this panel's own tabs.
		AppSettings.redoCount = pane.getSelectedIndex();
		if(pane == tabs) {
			AppSettings.spareIndexBx = pane.getSelectedIndex();
			if(AppSettings.showIcons) {
				int selectedIndex = pane.getSelectedIndex();
				// tabs still holding a placeholder are loaded on first selection
				if(pane.getComponentAt(selectedIndex) instanceof Box.Filler) {
					String tabName = pane.getTitleAt(selectedIndex);
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "======> \"" + tabName + "\" loading from " + this.getClass().getName() + "...");
					CUtils.removeAllListeners(pane);
					// The tab is chosen by comparing its title with localized terms. A title that
					// matches none of them leaves the placeholder in place, and nothing is loaded.
					if(tabName.equals(AppSettings.localization.getTerm("label.Details"))) {
						pane.setComponentAt(selectedIndex, createDetailsPanel().getPanel());
					}
					else if(tabName.equals(AppSettings.localization.getTerm("label.Coverage"))) {
						// Coverage, attachments, changes and discussion go through methods that
						// queue a follow-up task. The other tabs replace the placeholder directly.
						loadCoverage();
					}
					else if(tabName.equals(AppSettings.localization.getTerm("label.Related_Specifications"))) {
						pane.setComponentAt(selectedIndex, createRelationshipsPanel().getPanel());
					}
					else if(tabName.equals(AppSettings.localization.getTerm("element.Defects"))) {
						pane.setComponentAt(selectedIndex, createDefectsPanel().getPanel());
					}
					else if(tabName.equals(AppSettings.localization.getTerm("label.Attachments"))) {
						loadAttachments();
					}
					else if(tabName.equals(AppSettings.localization.getTerm("label.Revisions"))) {
						pane.setComponentAt(selectedIndex, createRevisionsPanel().getPanel());
					}
					else if(tabName.equals(AppSettings.localization.getTerm("label.Changes"))) {
						loadChanges();
					}
					else if(tabName.equals(AppSettings.localization.getTerm("label.Discussion"))) {
						refresh();
					}
					// This panel is registered again after the load, in pairs with the CUtils call
					// made before it.
					pane.addChangeListener(this);
					printTabbedPanecontent(pane);
				}
			}
		}
	}

}
