/*
 * Builds the details view for one defect: a header bar, an optional toolbar whose buttons are
 * chosen through bitmasks, and a tab pane showing the defect's form, people, found-in and fixed-in
 * items, impact, attachments, cc e-mails, revisions, changes and discussion. Most tab data comes
 * from ServiceLocator reader calls keyed by the defect id. That data is usually XML, parsed and
 * paired with a tree from ObjectTreeManager.copyTree and its index tables. When
 * AppSettings.lazyTabLoading is set, most tabs start as glue placeholders, and stateChanged swaps
 * in the real panel the first time a tab is selected. The panel also writes the defect's freeze
 * status and logs each such change.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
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
import org.w3c.dom.NodeList;

public class DefectDetailsPanel extends ResultsTabsPanel implements TreeTableNodeProvider, TreeNodeActions, Refreshable, TreeTableNodeHolder, ChangeListener {

	/**
	 * Built once when the class loads, so the two column headers use whatever localization terms
	 * are current at that moment. The whole markup is passed through CStyleUtils.scaleFormSizes
	 * with AppSettings.scaleX. It declares one row type with two read-only columns: text taken
	 * from the property attribute, and a percentage taken from the value attribute.
	 */
	static final String STATISTICS_PRESENTATION_XML = CStyleUtils.scaleFormSizes(
						AppSettings.scaleX,
						"<Presentation>"
							+ "<Type name=\"statistics\" nodeName=\"object\" detailsEnabled=\"false\">"
								+ "<Column name=\""+ AppSettings.localization.getTerm("label.Description") +"\" preferedSize=\"200\" minimumSize=\"100\" maximumSize=\"2000\" readOnly=\"true\" sourceAttribute=\"property\" type=\"string\"></Column>"
								+ "<Column name=\""+ AppSettings.localization.getTerm("label.Value")
					+ "\"       preferedSize=\"100\" minimumSize=\"50\" maximumSize=\"1000\" readOnly=\"true\" sourceAttribute=\"value\" type=\"percentage\"></Column>"
							+ "</Type>"
						+ "</Presentation>");

	/**
	 * Fetched once in the constructor. Both the details form and the status value that decides
	 * whether the fixed-in tab is editable are read from this one node.
	 */
	private final Node defectFormXml;
	/**
	 * Set in createTabs from formItem 3 of the form and kept so stateChanged can rebuild the
	 * fixed-in tab with the same read-only rule. It stays 50 when the stored value is not a
	 * number.
	 */
	private short itemValue;
	/**
	 * Taken from the tree node's user object. Its id keys every reader and updater call here, and
	 * its locked flag makes the form and found-in panels read-only.
	 */
	private final DefectTreeNode defect;
	/**
	 * Tab order follows the rights checked in createTabs, so an index such as
	 * AppSettings.selectedDetailsTab can point at a different tab for a user with different
	 * rights.
	 */
	final JTabbedPane tabs;

	// list of sub-panels
	private DefectEditPanel detailsPanel;
	/**
	 * Sub-panel fields stay null until built, either eagerly in createTabs or on first selection
	 * in stateChanged; cleanup skips the null ones.
	 */
	private UserDefinitionPanel reporterPanel;
	private DispositionPanel assignedToPanel;
	AttachmentsPanel attachmentsPanel;
	ChangesPanel changesPanel;
	DefectImpactPanel impactPanel;
	DiscussionPanel discussionPanel;
	private AttachmentRevisionsPanel revisionsPanel;
	private CcEmailsForm ccEmailsPanel;

	// list of visibility flags
	boolean showReporterTab = false;
	boolean showAssignedToTab = false;
	boolean showFoundInTab = false;
	boolean showAttachmentsTab = false;
	boolean showCcEmailsTab = false;
	boolean showChangesTab = false;
	/**
	 * Needs AppSettings.showGrid, a plugin entry and right 124. When false, the Discussion tab is
	 * still added but holds only an information label.
	 */
	boolean showDiscussionTab = false;

	// constructor
	public DefectDetailsPanel(FilterableTreeNode node) {
		super(node);
		// The node's user object must be a DefectTreeNode or the cast throws. The form is fetched
		// right after, before the tabs, because createTabs reads it for both the details panel and
		// the fixed-in status.
		defect = (DefectTreeNode)node.getUserObject();

		// retrieve defect form
		defectFormXml = ServiceLocator.getReader().getDefectForm(
			"" + defect.getId()
			, defect.isLocked()
			, AppSettings.localization
			, "" + AppSettings.currentTimetagId
			, AppSettings.applicationConfigBackup.isDefectExternalIdEditionEnabled()
		);

		// create the header label
		core = new JPanel(); core.setLayout(new BorderLayout()); core.setBorder(AppSettings.coreBorder);
		// The header bar is built from the defect node and later takes the north slot of core.
		panelHeaderbar = new HeaderBar(defect);

		// create the toolbar when the toolbars are shown (the client sets showGrid at start)
		if (AppSettings.showGrid)
			panelToolbar = createToolbar();

		// create the tab pane
		tabs = createTabs(node);
		// Toolbar and tabs share a nested panel so the header bar can keep the north slot of core.
		JPanel northPanel = new JPanel(new BorderLayout());
			northPanel.add(panelToolbar.getToolbar(), BorderLayout.NORTH);
			northPanel.add(tabs, BorderLayout.CENTER);
		core.add(panelHeaderbar.getLabel(), BorderLayout.NORTH);
		// The change listener is registered before the saved tab index is selected, so selecting a
		// placeholder tab at this point builds its content at once. An index out of range for this
		// user's tab set falls into the empty catch, and the first tab stays selected.
		core.add(northPanel, BorderLayout.CENTER);

		// load tab content on selection
		tabs.addChangeListener(this);

		// set selected tab
		try {tabs.setSelectedIndex(AppSettings.selectedDetailsTab);} catch (Exception ok) {}
	}

	// Description
	//   Create tool bar
	// Parameters
	//   none
	private FilterPanel createToolbar() {
		// The array has one bitmask per button group, 25 in all; each flag below adds one bit to
		// its slot. Its contents are passed to FilterPanel unchanged.
		long[] multiSelectToolBarButtonsIds = new long[25];

		// Button masks depend on the first configured bug-tracking database type. For any type
		// other than 1 or 2, all 25 slots stay zero.
		switch (AppSettings.bugTrackingDatabaseTypes[0]) {
		case 1:
			if (AppSettings.hasRight(844)
			&&  !defect.isLocked()) {
				// Slot 23 gathers its flags by addition; bit 4 is or-ed in the second time, so when
				// both the 844 and 845 conditions hold the slot is 1|2|4=7.
				multiSelectToolBarButtonsIds[23] += 1L;
				multiSelectToolBarButtonsIds[23] += 4L;
			}
			// If only this condition holds, slot 23 becomes 2|4=6. If right 847 on a signed defect
			// also holds, 8 is added, giving 14.
			if (AppSettings.hasRight(845)
			&&  defect.isFrozen()) {
				multiSelectToolBarButtonsIds[23] += 2L;
				multiSelectToolBarButtonsIds[23] |= 4L;
			}
			if (AppSettings.hasRight(847)
			&&  defect.isSigned())
				multiSelectToolBarButtonsIds[23] += 8L;

			// A locked defect of type 1 gets the slot 6, 20 and 16 bits but none in slots 9 or 11.
			// It leaves the switch through the break inside this block.
			if (defect.isLocked()) {
				if (AppSettings.hasRight(802)) {
					multiSelectToolBarButtonsIds[6]  += 8192L;
					multiSelectToolBarButtonsIds[20] += 32768L;
				}
				multiSelectToolBarButtonsIds[16] += 16L;
				break;
			}

			// An unlocked type-1 defect gets exactly the bits type 2 gets below, plus the slot 23
			// flags gathered above.
			multiSelectToolBarButtonsIds[9] += 16384L;
			if (AppSettings.hasRight(802)) {
				multiSelectToolBarButtonsIds[6]  += 8192L;
				multiSelectToolBarButtonsIds[11] += 1024L;
				multiSelectToolBarButtonsIds[20] += 32768L;
			}
			multiSelectToolBarButtonsIds[16] += 16L;
			break;

		// Type 2 ignores the lock state and never sets slot 23.
		case 2:
			multiSelectToolBarButtonsIds[9] += 16384L;
			if (AppSettings.hasRight(802)) {
				multiSelectToolBarButtonsIds[6]  += 8192L;
				multiSelectToolBarButtonsIds[11] += 1024L;
				multiSelectToolBarButtonsIds[20] += 32768L;
			}
			multiSelectToolBarButtonsIds[16] += 16L;
			break;

		default:
			break;
		}

		// FilterPanel builds its buttons from the masks. Right 721 then enables the update and
		// delete buttons, each only when FilterPanel actually created it.
		panelToolbar = new FilterPanel(this, multiSelectToolBarButtonsIds);
		if (AppSettings.hasRight(721)) {
			if (panelToolbar.getUpdateButton() != null)
				panelToolbar.getUpdateButton().setEnabled(true);
			if (panelToolbar.getDeleteButton() != null)
				panelToolbar.getDeleteButton().setEnabled(true);
		}

		return panelToolbar;
	}

	// Description
	//   Create tab pane (lazy init)
	private JTabbedPane createTabs(FilterableTreeNode node) {
		// Tabs are added in a fixed order. Details, Fixed in, Impact, Revisions and Discussion are
		// always added; the others only with their right, so tab indices vary between users.
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setFont(AppSettings.tabFont);
		tabbedPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		tabbedPane.setBorder(AppSettings.tabbedPaneBorder);

		// tab 1: (details)
		detailsPanel = createDetailsPanel();
		// Details is built eagerly whatever lazyTabLoading says. This keeps detailsPanel non-null
		// for getComponentsBeingEdited and resetComponentsBeingEdited, which use it without a
		// check.
		tabbedPane.addTab(
			AppSettings.localization.getTerm("label.Details"),
			null,
			detailsPanel.getPanel(),
			AppContext.localization.getTerm("tooltip.item._get", "label.some_details")
		)				;
		// tab 2: (reporter)
		showReporterTab = AppSettings.hasRight(807);
		if (showReporterTab) {
			// With lazy loading, the field stays null and the tab gets a Box.createGlue filler,
			// which is the marker stateChanged looks for.
			reporterPanel = (!AppSettings.lazyTabLoading)? createReporterPanel() : null;
			tabbedPane.addTab(
				AppSettings.localization.getTerm("label.Reporter"),
				null,
				(!AppSettings.lazyTabLoading)?reporterPanel.getPanel():Box.createGlue(),
				AppSettings.localization.getTerm("tooltip.item._get", "label.the_reporter")
			)				;
		}

		// tab 3: (assigned_to)
		showAssignedToTab = AppSettings.hasRight(809);
		if (showAssignedToTab) {
			assignedToPanel = (!AppSettings.lazyTabLoading)? createAssignedToPanel() : null;
			tabbedPane.addTab(
				AppSettings.localization.getTerm("label.Assigned_to"),
				null,
				(!AppSettings.lazyTabLoading)?assignedToPanel.getPanel():Box.createGlue(),
				AppSettings.localization.getTerm("tooltip.item._get", "label.the_assigned_to")
			)				;
		}

		// tab 4: (found in)
		showFoundInTab = AppSettings.hasRight(815);
		// The found-in panel is not kept in a field, so cleanup has nothing of it to release.
		if (showFoundInTab)
			tabbedPane.addTab(
				AppSettings.localization.getTerm("label.Found_in"),
				null,
				(!AppSettings.lazyTabLoading)?createFoundInPanel():Box.createGlue(),
				AppSettings.localization.getTerm("tooltip.item._get", "label.the_found_in_suts")
			)			;

		// tab5: (fixed in)  (read-only unless the status is 40 or 50)
		itemValue = 50;
		// Only NumberFormatException is caught. Short.parseShort also throws it for a null or
		// empty value, so a missing item leaves the default of 50.
		try {
			itemValue = Short.parseShort(
				CXmlDocumentFactory.getNodeStringValueFromXPath(
					this.defectFormXml
					, "formItem[@id='3']/@value"
				)
			);
		} catch(NumberFormatException nfe) {}
		// Since && binds tighter than ||, the panel is read-only when the status is neither 40 nor
		// 50, or when the defect is locked. For example, status 30 gives true, and status 40 on an
		// unlocked defect gives false.
		FixedInPanel fixedInPanel = (!AppSettings.lazyTabLoading)? createFixedInPanel(itemValue != 40 && itemValue != 50 || defect.isLocked()) : null;
		tabbedPane.addTab(
			AppSettings.localization.getTerm("label.Fixed_in"),
			null,
			(!AppSettings.lazyTabLoading)?fixedInPanel.getPanel():Box.createGlue(),
			AppSettings.localization.getTerm("tooltip.item._get", "label.the_fixed_in_sut")
		)			;
						
		// tab6: (impact)
		tabbedPane.addTab(
			AppSettings.localization.getTerm("label.Impact"),
			null,
			(!AppSettings.lazyTabLoading)?createImpactPanel().getPanel():Box.createGlue(),
			AppSettings.localization.getTerm("tooltip.item._get", "label.the_impact")
		)			;

		// tab7: (attached files)
		showAttachmentsTab = AppSettings.hasRight(811);
		if (showAttachmentsTab) {
			tabbedPane.addTab(
				AppSettings.localization.getTerm("label.Attachments"),
				null,
				(!AppSettings.lazyTabLoading)?createAttachmentsPanel().getPanel():Box.createGlue(),
				AppSettings.localization.getTerm("tooltip.item._get", "label.the_attachments")
			)				;
		}

		// tab8: (cc-emails)
		showCcEmailsTab = AppSettings.hasRight(821);
		if (showCcEmailsTab) {
			ccEmailsPanel = (!AppSettings.lazyTabLoading)? createCcEmailsPanel() : null;
			tabbedPane.addTab(
				AppSettings.localization.getTerm("label.CCEmails"),
				null,
				(!AppSettings.lazyTabLoading)?ccEmailsPanel.getPanel():Box.createGlue(),
				AppSettings.localization.getTerm("tooltip.item._get", "label.the_ccemails")
			)				;
		}

		// tab9: (attached files revisions)
		tabbedPane.addTab(
			AppSettings.localization.getTerm("label.Revisions"),
			null,
			(!AppSettings.lazyTabLoading)?createRevisionsPanel().getPanel():Box.createGlue(),
			AppSettings.localization.getTerm("tooltip.item._get", "label.the_revisions")
		)			;

		// tab10: (changes)
		showChangesTab = AppSettings.hasRight(103);
		if (showChangesTab) {
			tabbedPane.addTab(
				AppSettings.localization.getTerm("label.Changes"),
				null,
				(!AppSettings.lazyTabLoading)?createChangesPanel().getPanel():Box.createGlue(),
				AppSettings.localization.getTerm("tooltip.item._get", "label.the_changes")
			)				;
		}

		// tab11: (discussion)
		showDiscussionTab = AppSettings.showGrid
			&&  AppSettings.pluginVersions.get("ZENRANO_ALM") != null
			&& AppSettings.hasRight(124);
		// The tab gets an icon when the reader's new-message text contains "name". That reader
		// call runs even when lazy loading defers the panel itself.
		if (showDiscussionTab) {
			ImageIcon icon = null;
			if (ServiceLocator.getReader().getNewDiscussionMessages(""+defect.getType(), "" + defect.getId(), AppSettings.currentUserId, AppSettings.localization).contains("name"))
				icon = ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE");

			tabbedPane.addTab(
				AppSettings.localization.getTerm("label.Discussion"),
				icon,
				(!AppSettings.lazyTabLoading)?createDiscussionPanel().getPanel():Box.createGlue(),
				AppSettings.localization.getTerm("tooltip.item._get", "label.the_discussion")
			)				;
		} else {
			// This fallback tab holds a real panel, not a filler, so stateChanged never loads
			// discussion content into it. The label's first argument is true when the plugin entry
			// is missing.
			InfoLabel discussionLabel = new InfoLabel(
				(AppSettings.pluginVersions.get("ZENRANO_ALM") == null), 
				AppSettings.localization.getTerm("ads.info.discussion", AppSettings.adsParameter), 
				true,
				true
			);
			JPanel discussionPanel = new JPanel(new BorderLayout());
			discussionPanel.add(discussionLabel.getLabel(), BorderLayout.NORTH);
			tabbedPane.addTab(
				AppSettings.localization.getTerm("label.Discussion"),
				null,
				discussionPanel,
				AppSettings.localization.getTerm("tooltip.item._get", "element.the_discussion")
			)				;
		}
		
		return tabbedPane;
	}

	// Description
	//   Create details panel
	// Parameters
	//   none
	private DefectEditPanel createDetailsPanel() {
		// The form is editable only while the defect is unlocked. The field is assigned here and
		// again by callers, which store the same object.
		detailsPanel = new DefectEditPanel(
			this
			, null
			, defectFormXml
			, !defect.isLocked()
		);
		return detailsPanel;
	}

	// Description
	//   Create reporter panel panel (tab 2)
	// Parameters
	//   none
	private UserDefinitionPanel createReporterPanel() {
		// The reader's result is parsed with Integer.parseInt below, so it must be a decimal
		// integer string, or building the panel throws NumberFormatException.
		String reporterId = ServiceLocator.getReader().getDefectReporter(""+defect.getId());
	
		// create full user tree
		FilterableTreeNode userTree = ObjectTreeManager.copyTree(
			(short) 1, AppSettings.getUserTreeModel()
		);

		Hashtable nodeHashtable = new Hashtable();

		// index nodes in the tree
		Hashtable nodeLevelHashtable = new Hashtable();
		// Each panel works on its own tree from copyTree plus a pair of tables that indexTree
		// fills from that tree; all three are passed along together.
		ObjectTreeManager.indexTree(userTree, nodeHashtable, nodeLevelHashtable);

		reporterPanel = new UserDefinitionPanel(
			this
			, null
			, userTree
			, Integer.parseInt(reporterId)
			, nodeHashtable
			, nodeLevelHashtable
		);
		return reporterPanel;
	}

	// Description
	//   Create "assigned to" panel (tab 3)
	// Parameters
	//   none
	private DispositionPanel createAssignedToPanel() {
		// Every element matched by //object must carry a numeric id and a name attribute,
		// otherwise parseInt or the getNamedItem(...).getNodeValue chain fails.
		Node xml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getDefectAssignedTo(""+defect.getId())).getFirstChild();
		Vector disposedToObjectId = new Vector();
		Vector disposedToObjectName = new Vector();
		NodeList objects = CXmlDocumentFactory.getNodeObjListFromXPath(xml,"//object");
		// Ids and names go into two parallel vectors in document order, so index i refers to the
		// same object in both. Duplicates are kept as they come.
		for(int i=0;i<objects.getLength();i++){
			disposedToObjectId.add(Integer.parseInt(objects.item(i).getAttributes().getNamedItem("id").getNodeValue()));
			disposedToObjectName.add(objects.item(i).getAttributes().getNamedItem("name").getNodeValue());
		}

		// create full user tree
		FilterableTreeNode userTree = ObjectTreeManager.copyTree((short) 1,AppSettings.getUserTreeModel());

		Hashtable nodeHashtable = new Hashtable();

		// index nodes in the tree
		Hashtable nodeLevelHashtable = new Hashtable();
		ObjectTreeManager.indexTree( userTree,nodeHashtable,nodeLevelHashtable);

		assignedToPanel = new DispositionPanel(
			this
			, null
			, userTree
			, disposedToObjectId
			, disposedToObjectName
			, nodeHashtable
			, nodeLevelHashtable
		);
		return assignedToPanel;
	}

	// Description
	//   Create "found in" panel (tab 4)
	// Parameters
	//   none
	private JPanel createFoundInPanel() {
		// All three sub-tabs are built together on every call, each with its own reader request
		// and tree copy. Unlike the outer tabs, none of them is deferred.
		JTabbedPane tp = new JTabbedPane();
		tp.setFont(AppSettings.tabFont);
		tp.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		tp.setBorder(AppSettings.innerBorder);
		tp.addTab(
			AppSettings.localization.getTerm("label.Found_manually_set"),
			null,
			createFoundManuallyPanel().getPanel(),
			AppSettings.localization.getTerm("tooltip.item._get", "label.the_found_in_suts")
		)			;
		tp.addTab(
			AppSettings.localization.getTerm("label.Found_through_a_failed_test"),
			null,
			createFailedTestPanel().getPanel(),
			AppSettings.localization.getTerm("tooltip.item._get", "label.the_found_in_suts")
		)			;
		tp.addTab(
			AppSettings.localization.getTerm("label.Found_through_a_failed_exploratory_session"),
			null,
			createExploratorySessionPanel().getPanel(),
			AppSettings.localization.getTerm("tooltip.item._get", "label.the_found_in_suts")
		)			;

		JPanel temp = new JPanel(new BorderLayout());
		temp.setBorder(AppSettings.innerBorder);
		temp.add(tp);
		return temp;
	}
	/**
	 * Passes (short) 1 and the defect's own lock flag, whereas the fixed-in tab passes (short) 2
	 * and the status-based flag.
	 */
	private FixedInPanel createFoundManuallyPanel() {
		Node xml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getDefectFoundIn(""+defect.getId())).getFirstChild();
		Vector impactedNodesIds = new Vector();
		Vector impactedNodesNames = new Vector();
		NodeList objects = CXmlDocumentFactory.getNodeObjListFromXPath(xml,"//object");
		for(int i=0;i<objects.getLength();i++){
			impactedNodesIds.add(Integer.parseInt(objects.item(i).getAttributes().getNamedItem("id").getNodeValue()));
			impactedNodesNames.add(objects.item(i).getAttributes().getNamedItem("name").getNodeValue());
		}
		FilterableTreeNode scriptTree = ObjectTreeManager.copyTree((short) 2,AppSettings.getSutTreeModel());
		Hashtable nodeIds = new Hashtable();
		Hashtable nodeCoordinates = new Hashtable();
		ObjectTreeManager.indexTree(scriptTree,nodeIds,nodeCoordinates);
		return new FixedInPanel(this,null,scriptTree,impactedNodesIds,impactedNodesNames,nodeIds,nodeCoordinates,(short) 1,defect.isLocked());
	}
	private SutTreeDisplayPanel createFailedTestPanel() {
		// Here the XML goes to the panel as is; no id or name vectors are built, unlike the manual
		// found-in list.
		Node xml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getDefectFoundInFailedTests(0, ""+defect.getId())).getFirstChild();
		FilterableTreeNode scriptTree = ObjectTreeManager.copyTree((short) 2,AppSettings.getSutTreeModel());
		Hashtable nodeIds = new Hashtable();
		Hashtable nodeCoordinates = new Hashtable();
		ObjectTreeManager.indexTree(scriptTree,nodeIds,nodeCoordinates);
		return new SutTreeDisplayPanel(this,null,scriptTree,nodeIds,nodeCoordinates,xml);
	}
	private SutTreeDisplayPanel createExploratorySessionPanel() {
		Node xml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getDefectFoundInExploratorySessions(0, ""+defect.getId())).getFirstChild();
		FilterableTreeNode scriptTree = ObjectTreeManager.copyTree((short) 2,AppSettings.getSutTreeModel());
		Hashtable nodeIds = new Hashtable();
		Hashtable nodeCoordinates = new Hashtable();
		ObjectTreeManager.indexTree(scriptTree,nodeIds,nodeCoordinates);
		return new SutTreeDisplayPanel(this,null,scriptTree,nodeIds,nodeCoordinates,xml);
	}

	// Description
	//   Create "fixed in" panel (tab 5)
	// Parameters
	//   locked
	private FixedInPanel createFixedInPanel(boolean locked) {
		// Parses the list as the assigned-to panel does. The locked argument comes from the status
		// rule worked out by the caller, not from the defect's lock alone.
		Node xml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getDefectFixedIn(""+defect.getId())).getFirstChild();
		Vector impactedNodesIds = new Vector();
		Vector impactedNodesNames = new Vector();
		NodeList objects = CXmlDocumentFactory.getNodeObjListFromXPath(xml,"//object");
		for(int i=0;i<objects.getLength();i++){
			impactedNodesIds.add(Integer.parseInt(objects.item(i).getAttributes().getNamedItem("id").getNodeValue()));
			impactedNodesNames.add(objects.item(i).getAttributes().getNamedItem("name").getNodeValue());
		}
		FilterableTreeNode scriptTree = ObjectTreeManager.copyTree((short) 2,AppSettings.getSutTreeModel());
		Hashtable nodeIds = new Hashtable();
		Hashtable nodeCoordinates = new Hashtable();
		ObjectTreeManager.indexTree(scriptTree,nodeIds,nodeCoordinates);
		return new FixedInPanel(
			this
			, null
			, scriptTree
			, impactedNodesIds
			, impactedNodesNames
			, nodeIds
			, nodeCoordinates
			, (short) 2
			, locked
		);
	}

	// Description
	//   Create "impact" panel (tab 6)
	// Parameters
	//   none
	private DefectImpactPanel createImpactPanel() {
		// create list of impacted sut objects
		SutTreeDisplayPanel sutPanel = null;
		// Each impact sub-panel is built only when its right is held. Otherwise it is handed to
		// DefectImpactPanel as null.
		if (AppSettings.hasRight(815)) {
			Node xml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getDefectImpactedSuts(0, ""+defect.getId())).getFirstChild();
			FilterableTreeNode scriptTree = ObjectTreeManager.copyTree((short) 2,AppSettings.getSutTreeModel());
			Hashtable nodeIds = new Hashtable();
			Hashtable nodeCoordinates = new Hashtable();
			ObjectTreeManager.indexTree( scriptTree,nodeIds,nodeCoordinates);
			sutPanel = new SutTreeDisplayPanel(this,null,scriptTree ,nodeIds,nodeCoordinates,xml);
		}

		// create list of impacted scripts
		SelectedNodesPanel scriptPanel = null;
		if (AppSettings.hasRight(813)) {
			Node xml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getDefectImpactedScripts(0, ""+defect.getId())).getFirstChild();
			FilterableTreeNode scriptTree = ObjectTreeManager.copyTree((short) 4,AppSettings.getRequirementTreeModel());
			Hashtable nodeIds = new Hashtable();
			Hashtable nodeCoordinates = new Hashtable();
			ObjectTreeManager.indexTree( scriptTree,nodeIds,nodeCoordinates);
			scriptPanel = new SelectedNodesPanel(this,null,scriptTree,nodeIds,nodeCoordinates, xml);
		}

		// create list of impacted specifications
		SelectableTreePanel2 specificationsPanel = null;
		// Specifications need both the lifecycle setting and right 814.
		if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
			if (AppSettings.hasRight(814)) {
				Node xml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getDefectImpactedSpecifications(0, ""+defect.getId())).getFirstChild();
				FilterableTreeNode refSpecificationTree = ObjectTreeManager.copyTree((short) 5,AppSettings.getSpecificationTreeModel());
				Hashtable nodeIds = new Hashtable();
				Hashtable nodeCoordinates = new Hashtable();
				ObjectTreeManager.indexTree(refSpecificationTree,nodeIds,nodeCoordinates);
				specificationsPanel = new SelectableTreePanel2(
					this
					, null
					, refSpecificationTree
					, nodeIds
					, nodeCoordinates
					, xml
				);
			}
		}
		
		// create list of impacted test nodes
		SutTestPanel testPanel = null;
		if (AppSettings.hasRight(805)) {
			// Tests come from the defect node's own id list rather than from a reader call.
			ArrayList t = defect.getTestIds();
			FilterableTreeNode runTree = ObjectTreeManager.copyTree((short) 7,AppSettings.getTestTreeModel());
			Hashtable nodeIds = new Hashtable();
			Hashtable nodeCoordinates = new Hashtable();
			ObjectTreeManager.indexTree( runTree,nodeIds,nodeCoordinates);
			testPanel = new SutTestPanel(this,null,runTree ,nodeIds,nodeCoordinates, t);
		}

		// create list of impacted campaigns
		DisplayCampaignPanel campaignPanel = null;
		// Right 816 gates both this campaign list and the exploratory-session list below. Each
		// builds its own copy of the campaign tree.
		if (AppSettings.hasRight(816)) {
			Node xml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getDefectImpactedCampaigns(0, ""+defect.getId())).getFirstChild();
			FilterableTreeNode resultTree = ObjectTreeManager.copyTree((short) 8,AppSettings.getCampaignTreeModel());
			Hashtable nodeIds = new Hashtable();
			Hashtable nodeCoordinates = new Hashtable();
			ObjectTreeManager.indexTree( resultTree,nodeIds,nodeCoordinates);
			campaignPanel = new DisplayCampaignPanel(this,null,resultTree,nodeIds,nodeCoordinates, xml);
		}

		// create list of impacted exploratory sessions
		ExploratorySessionList exploratorySessionPanel = null;
		if (AppSettings.hasRight(816)) {
			Node xml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getDefectImpactedExploratorySessions(0, ""+defect.getId())).getFirstChild();
			FilterableTreeNode resultTree = ObjectTreeManager.copyTree((short) 8,AppSettings.getCampaignTreeModel());
			Hashtable nodeIds = new Hashtable();
			Hashtable nodeCoordinates = new Hashtable();
			ObjectTreeManager.indexTree( resultTree,nodeIds,nodeCoordinates);
			exploratorySessionPanel = new ExploratorySessionList(this,null,resultTree,nodeIds,nodeCoordinates, xml);
		}
		
		// Assigns the field as well as returning it, so the assignment in loadImpact stores the
		// same object.
		impactPanel = new DefectImpactPanel(
			this
			, null	// no toolbar for this panel
			, sutPanel
			, scriptPanel
			, specificationsPanel
			, testPanel
			, campaignPanel
			, exploratorySessionPanel
		);

		return impactPanel;
	}

	// Description
	//   Create attachments panel (tab 7)
	// Parameters
	//   none
	private AttachmentsPanel createAttachmentsPanel() {
		// Two separate reads feed the panel: the external attachments looked up by table name,
		// kind and id, and the defect's own attachments.
		Node externalAttachment = CXmlDocumentFactory.createXMLDoc(
			ServiceLocator.getReader().getExternalAttachments(
				"table_def_int"
				, "defect"
				, ""+defect.getId()
			)
		).getFirstChild();
		Node attachments = CXmlDocumentFactory.createXMLDoc(
			ServiceLocator.getReader().getDefectAttachments(""+defect.getId())
		).getFirstChild();
		attachmentsPanel = new AttachmentsPanel(
			this
			, externalAttachment
			, attachments
			, (short) 9
			, (short) 10
		);
		return attachmentsPanel;
	}
	
	// Description
	//   Create revisions panel (tab 9)
	// Parameters
	//   none
	private AttachmentRevisionsPanel createRevisionsPanel() {
		// Stored in revisionsPanel so cleanup can release it.
		Node attachmentRevisions = CXmlDocumentFactory.createXMLDoc(
			ServiceLocator.getReader().getDefectAttachmentRevisions("" + defect.getId())
		).getFirstChild();
		revisionsPanel = new AttachmentRevisionsPanel(
			this
			, attachmentRevisions
		);
		return revisionsPanel;
	}
		
	// Description
	//   Create changes panel (tab 10)
	// Parameters
	//   none
	private ChangesPanel createChangesPanel() {
		// Changes are requested with type "10", the same value refreshView and expandNode pass
		// when inserting change entries.
		Node changesNode = CXmlDocumentFactory.createXMLDoc(
			ServiceLocator.getReader().getChanges(
				"10"
				, "" + defect.getId()
				, AppSettings.localization
			)
		).getFirstChild();
		changesPanel = new ChangesPanel(
			this, changesNode
			, (short) 6
		);
		return changesPanel;
	}
		
	// Description
	//   Create discussion panel (tab 11)
	// Parameters
	//   none
	private DiscussionPanel createDiscussionPanel() {
		// Rebuilt from a fresh reader call each time; the current user id goes with the request.
		Node discussionNode = CXmlDocumentFactory.createXMLDoc(
			ServiceLocator.getReader().getDiscussion(
				"10"
				, "" + defect.getId()
				, AppSettings.currentUserId
				, AppSettings.localization
			)
		).getFirstChild();
		discussionPanel = new DiscussionPanel(
			this, discussionNode
		);
		return discussionPanel;
	}
	
	// Description
	//   Create ccemails panel (tab 8)
	// Parameters
	//   none
	private CcEmailsForm createCcEmailsPanel() {
		// The current cc list XML goes to the form together with a user tree copy and its two
		// index tables.
		Node xml = CXmlDocumentFactory.createXMLDoc(
			ServiceLocator.getReader().getDefectCcEmails(""+defect.getId())
		).getFirstChild();

		FilterableTreeNode userTree =  ObjectTreeManager.copyTree(
			(short) 1, AppSettings.getUserTreeModel()
		);

		Hashtable nodeHashtable=new Hashtable();
		Hashtable nodeLevelHashtable=new Hashtable();
		ObjectTreeManager.indexTree( userTree,nodeHashtable,nodeLevelHashtable);

		ccEmailsPanel=new CcEmailsForm(
			this
			, null
			, userTree
			, nodeHashtable
			, nodeLevelHashtable			
			, xml
		);

		return ccEmailsPanel;
	}
	
	// Description
	//   Cleanup resources and listeners
	// Parameters
	//   none
	// Returned value
	//   none
	@Override
	public void cleanup() {
		// Releases only panels that were built; tabs never selected under lazy loading leave their
		// fields null and are skipped.
		if (detailsPanel != null)
			detailsPanel.releaseResources();
		if (reporterPanel != null)
			reporterPanel.releaseResources();
		if (assignedToPanel != null)
			assignedToPanel.releaseResources();
		if (attachmentsPanel != null)
			attachmentsPanel.releaseResources();
		if (impactPanel != null) 
			impactPanel.releaseResources();
		if (revisionsPanel != null)
			revisionsPanel.releaseResources();
		if (ccEmailsPanel != null)
			ccEmailsPanel.releaseResources();
	}

	// Description
	//   Get component being edited (for the main tree panel)
	// Returned value
	//   list of components being edited 
	@Override
	public HashSet getComponentsBeingEdited() {
		// Returns a new set on every call, filled only from the details form's modified values;
		// other tabs add nothing.
		HashSet s = new HashSet();
		s.addAll(detailsPanel.getModifiedValues());
		return s;
	}
	
	// Description
	//   Reset the component being edited into no edit...
	@Override
	public void resetComponentsBeingEdited() {
		// Only the details form is reset.
		detailsPanel.reset();
	}
	
	public void loadImpact() {
		// The panel is built on the calling thread, and the follow-up task is queued with
		// invokeLater. When called from stateChanged on the event thread, that task runs after the
		// handler has re-added its listener.
		impactPanel = createImpactPanel();
		SwingUtilities.invokeLater(new TabVisibilityTask(this));
	}

	public void loadAttachments() {
		// Same pattern as loadImpact: build now, then queue the follow-up task.
		attachmentsPanel = createAttachmentsPanel();
		SwingUtilities.invokeLater(new ThreeTabRefresher(this));
	}

	public void loadChanges() {
		// Same pattern as loadImpact, for the changes list.
		changesPanel = createChangesPanel();
		SwingUtilities.invokeLater(new TabVisibilityUpdater2(this));
	}

	@Override
	public void refresh() {
		// Rebuilds the discussion panel each call. scrollToTop runs right away, before the queued
		// task.
		discussionPanel = createDiscussionPanel();
		SwingUtilities.invokeLater(new TabSelectionUpdater2(this));
		discussionPanel.scrollToTop();
	}

	@Override
	public void stateChanged(ChangeEvent event) {
		// The event source is cast to JTabbedPane, so this listener must only be registered on tab
		// panes. The selected index is saved as a preference even when lazy loading is off.
		JTabbedPane tabPane = (JTabbedPane)event.getSource();
		
		// update preferences
		AppSettings.selectedDetailsTab = tabPane.getSelectedIndex();

		// initialize panel content accordingly
		if (AppSettings.lazyTabLoading) {
			// Only a tab still holding a Box.Filler placeholder is loaded. Once its component has
			// been replaced, later selections do nothing here.
			int selectedIndex = tabPane.getSelectedIndex();
			Component tab = tabPane.getComponentAt(selectedIndex);
			if (tab instanceof Box.Filler) {
				// The branch is picked by comparing this title with localized terms, so titles
				// must match the labels used in createTabs. If two terms translate to the same
				// text, the earlier branch wins.
				String title = tabPane.getTitleAt(selectedIndex);
				CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel         ]  ",
					"======> \""+title+"\" loading from "+this.getClass().getName()+"..."
				);

				// prevent loop 
				CUtils.removeAllListeners(tabPane);

				// load content (according to selected tab)
				if (title.equals(AppSettings.localization.getTerm("label.Details"))) {
					// Listeners were removed just before, so the setComponentAt calls in these
					// branches run without this handler re-entering. The listener is added back
					// after the branch finishes.
					detailsPanel = createDetailsPanel();
					tabPane.setComponentAt(selectedIndex, detailsPanel.getPanel());
				} else if (title.equals(AppSettings.localization.getTerm("label.Reporter"))) {
					reporterPanel = createReporterPanel();
					tabPane.setComponentAt(selectedIndex, reporterPanel.getPanel());
				} else if (title.equals(AppSettings.localization.getTerm("label.Assigned_to"))) {
					assignedToPanel = createAssignedToPanel();
					tabPane.setComponentAt(selectedIndex, assignedToPanel.getPanel());
				} else if (title.equals(AppSettings.localization.getTerm("label.Found_in"))) {
					tabPane.setComponentAt(selectedIndex, createFoundInPanel());
				} else if (title.equals(AppSettings.localization.getTerm("label.Fixed_in"))) {
					// Uses the itemValue stored by createTabs, so the same read-only rule holds as
					// for eager loading.
					tabPane.setComponentAt(selectedIndex, createFixedInPanel(itemValue != 40 && itemValue != 50 || defect.isLocked()).getPanel());
				} else if (title.equals(AppSettings.localization.getTerm("label.Impact"))) {
					// Impact, attachments, changes and discussion go through their load methods,
					// which store the panel and queue a task instead of calling setComponentAt
					// here.
					loadImpact();
				} else if (title.equals(AppSettings.localization.getTerm("label.Attachments"))) {
					loadAttachments();
				} else if (title.equals(AppSettings.localization.getTerm("label.CCEmails"))) {
					ccEmailsPanel = createCcEmailsPanel();
					tabPane.setComponentAt(selectedIndex, ccEmailsPanel.getPanel());
				} else if (title.equals(AppSettings.localization.getTerm("label.Revisions"))) {
					tabPane.setComponentAt(selectedIndex, createRevisionsPanel().getPanel());
				} else if (title.equals(AppSettings.localization.getTerm("label.Changes"))) {
					loadChanges();
				} else if (title.equals(AppSettings.localization.getTerm("label.Discussion"))) {
					refresh();
				}
	
				// restore the listener
				tabPane.addChangeListener(this);
				// Runs after the listener is back in place.
				printTabbedPanecontent(tabPane);
			}
		} 
	}
	
	public DefectTreeNode getDefect() {
		return defect;
	}
	
	/**
	 * The change entry and audit reload happen only when updateFreezeStatus returns zero or more;
	 * a negative result skips both and prompts a restart. This method writes status "1" with
	 * change code "94", and expandNode mirrors it with "0" and "95".
	 */
	@Override
	public void refreshView() {
		// update database
		if (ServiceLocator.getUpdater().updateFreezeStatus(
				"table_def_int"
				, "defect_id"
				, ""+defect.getId()
				, "1"
		) >= 0) {
			Calendar calendar = CCalendarUtils.getTimezonedInstance();
			ServiceLocator.getInserter().insertChange(
				"10"
				, ""+defect.getId()
				, CCalendarUtils.calendarToString(calendar)
				, ""+AppSettings.currentUserId
				, "94"
				, ""
			);

			// refresh audit trail
			AppSettings.contentPanel.reload();
			
		} else {
			ErrorHandler2.promptRestartOnSqlError();
		}
	}
	
	@Override
	public void expandNode() {
		// update database
		if (ServiceLocator.getUpdater().updateFreezeStatus(
				"table_def_int"
				, "defect_id"
				, ""+defect.getId()
				, "0"
		) >= 0) {
			// Same steps as refreshView with the opposite status value; the timestamp comes from a
			// timezoned calendar formatted by CCalendarUtils.
			Calendar calendar = CCalendarUtils.getTimezonedInstance();
			ServiceLocator.getInserter().insertChange(
				"10"
				, ""+defect.getId()
				, CCalendarUtils.calendarToString(calendar)
				, ""+AppSettings.currentUserId
				, "95"
				, ""
			);

			// refresh audit trail
			AppSettings.contentPanel.reload();
		} else {
			ErrorHandler2.promptRestartOnSqlError();
		}
	}
	
	@Override
	public void collapseNode() {
		// Both this method and selectNode only open a dialog, passing this panel as the
		// TreeNodeActions it works with.
		PanelNavigator.showSignatureDialog((TreeNodeActions) this);
	}
	
	@Override
	public void selectNode() {
		PanelNavigator.showCheckSignatureDialog((TreeNodeActions) this);
	}
	
	@Override
	public String getLabel() {
		// Fetched from the reader on every call, using the defect's id, its lock flag and the
		// current timetag.
		return ServiceLocator.getReader().getDefectDetails(
			""+defect.getId()
			, defect.isLocked()
			, false
			, AppSettings.localization
			, "" + AppSettings.currentTimetagId
		);
	}

	@Override
	public String getDescription() {
		// Also a fresh reader call each time, keyed only by the defect id.
		return ServiceLocator.getReader().getDefectSummary(
			""+defect.getId()
		);
	}
	
	@Override
	public boolean isLocked() {
		// Delegates to the defect node, the same flag that makes the form read-only.
		return defect.isLocked();
	}
}
