/*
 * Edits one specification through a FormPanel and saves the changes on submit. The constructor
 * records each field's value at load time. submit compares the current form with those snapshots
 * to decide what to write: a rename, a new content revision with its custom field values, one
 * history entry per changed field, then either a full content refresh or an in-place update of the
 * cached tree node, plus flags that make other trees and views reload. Form positions are fixed: 0
 * id, 1 description, 2 name, 3 owner, 4 priority, 5 status, 6 coverage.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;

public class SpecDetailPanel extends BasePanel {
	private ControlBar actionBar;
	private final FormPanel specModel;
	/**
	 * The original* fields are snapshots taken once in the constructor; submit uses them to detect
	 * changes and to write "old --> new" history text.
	 */
	private String originalName = "";
	private String originalDescription = "";
	private String originalOwner = "";
	private String originalStatus = "";
	private String originalPriority = "";
	private String originalCoverage = "";
	private final Vector originalSubFields;
	/**
	 * Holds the form's item values at load time; submit compares it with the current values to
	 * decide whether a new revision is needed.
	 */
	private final Vector originalLinks;

	public SpecDetailPanel(ResultsTabsPanel parent, String extra, Node xmlNode) {
		this(parent, extra, xmlNode, true);
	}

	public SpecDetailPanel(ResultsTabsPanel parent, String extra, Node xmlNode, boolean displayStatsPanel) {
		super(parent);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp spec det ]  ", "disp panel list constructed");
		// The info label is shown only when the plugin-version map has no entry for that key; it
		// then sits above the form.
		InfoLabel statsLabel = new InfoLabel(AppSettings.pluginVersions.get("ZENRANO_ALM") == null, 
				AppSettings.localization.getTerm("ads.info.custom_fields", AppSettings.buildCodeOne));
		// Assigns the actionBar field that getActionBar() returns.
		actionBar = new ControlBar(0L + 2L, this);
		specModel = new FormPanel(parent, extra, xmlNode);
		core = new JPanel(new BorderLayout());
		core.setBorder(AppContext.cellBorder);
		if(statsLabel.isShown()) {
			core.add(statsLabel.getLabel(), BorderLayout.NORTH);
		}
		core.add(specModel.getRootPanel(), BorderLayout.CENTER);
		// Because && short-circuits, the cast runs only when permission 504 is held and
		// displayStatsPanel is true. In that case parent must be an ItemDetailPanel, and the
		// action bar appears only while that item's state is 0.
		if(AppSettings.hasPermission(504) && displayStatsPanel && 
				((ItemDetailPanel)parent).item.getState() == 0)
			core.add(actionBar.getButtonPanel(), BorderLayout.SOUTH);
		originalName = specModel.getItemValue(2);
		originalDescription = specModel.getItemValue(1);
		originalOwner = specModel.getItemValue(3);
		originalPriority = specModel.getItemValue(4);
		originalStatus = specModel.getItemValue(5);
		originalCoverage = specModel.getItemValue(6);
		originalSubFields = specModel.getItemNames();
		originalLinks = specModel.getItemValues();
	}

	@Override
	public ControlBar getActionBar() {
		return actionBar;
	}


	@Override
	public void submit() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp spec det ]  ", 
				"submit pressed");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp def det  ]  ", 
				"checking if all non-read-only and mandatory fields were filled...");
		// Validation comes first, so an incomplete form writes nothing.
		Vector errorFields = specModel.getMissingMandatoryFields();
		if(errorFields.size()>0) {
			// The list's toString gives "[Owner, Priority]"; the brackets are stripped and the
			// names are shown in bold. The singular message is used for exactly one field, and the
			// plural message also receives the count.
			CUtils.showErrorMessage(core, 
					AppSettings.localization.getTerm("error.title.Operation_impossible"),
					(errorFields.size()==1)?(AppSettings.localization.getTerm("error.content._Mandatory_field_has_not_been_filled",
							"<b>"+CTextUtils.removeLeadingAndEndingBrackets(""+errorFields))+"</b>"):
								(AppSettings.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled",
										""+errorFields.size(),"<b>"+CTextUtils.removeLeadingAndEndingBrackets(""+errorFields))+"</b>"),
										AppSettings.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"),
										0);
			return;
		}
		String id = specModel.getItemValue(0);
		String description = specModel.getItemValue(1);
		String name = specModel.getItemValue(2);
		String owner = specModel.getItemValue(3);
		String priority = specModel.getItemValue(4);
		String state = specModel.getItemValue(5);
		String coverage = specModel.getItemValue(6);
		Vector subFields = specModel.getItemNames();
		Vector subValues = specModel.getItemValues();
		// showing a warning if the coverage has to be forced
		String minimumComputedCoverage = ServiceLocator.getReader().getCoverageOfStatus(id);
		if(minimumComputedCoverage.equals("0") && !coverage.equals("0")) {
			CUtils.showErrorMessage(core, 
					AppSettings.localization.getTerm("warning.title.Incorrect_coverage"), 
					AppSettings.localization.getTerm("warning.content.Coverage_can_only_be_null"), 
					AppSettings.localization.getTerm("warning.resolution.Coverage_set_to_0"), 0);
			coverage = "0";
		}
		if(!minimumComputedCoverage.equals("0") && coverage.equals("0")) {
			CUtils.showErrorMessage(core, 
					AppSettings.localization.getTerm("warning.title.Incorrect_coverage"), 
					AppSettings.localization.getTerm("warning.content.Coverage_cannot_be_null", minimumComputedCoverage), 
					AppSettings.localization.getTerm("warning.resolution.Coverage_set_to_100"), 2);
			coverage = "100";
		}
		// The name check is scoped to the folder that is the parent of this specification's node
		// in the owner panel's tree.
		FilterableTreeNode folder = (FilterableTreeNode)getOwnerPanel().getTreeTableNode().getParent();
		NodeInfo2 targetFolderNode = (NodeInfo2)folder.getUserObject();

		boolean refreshItems = false;
		int revision = 1;
		if(!name.equals(originalName)) {
			// A count above zero means the new name is already taken, and the submit stops before
			// anything is written.
			if(ServiceLocator.getReader().countMatching("table_spec", "specification_name", name, "folder_id", ""+targetFolderNode.getId(), "specification_id", id)>0) {
				CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"),
						AppSettings.localization.getTerm("error.content.Item_already_exists"),
						AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"), 0);
				return;
			}
			// If the rename affects no row and the node no longer exists as type 5, the current
			// session is cleared and the selection dropped, abandoning the submit.
			if(ServiceLocator.getUpdater().updateSpecificationName(id, name)>0) {
				refreshItems = true;
			}
			else {
				if(!TreeNodeUtils.checkNodeExistsByType((short) 5, (short) 5, id)) {
					AppSettings.currentSession = null;
					AppSettings.contentPanel.selectNode(false, null, false);
					return;
				}
			}
		}
		// A change to any content field or custom value creates a new revision; a rename alone
		// does not.
		if(!originalDescription.equals(description) || !originalOwner.equals(owner) || !originalPriority.equals(priority) || !originalStatus.equals(state) || !originalCoverage.equals(coverage) || !originalLinks.equals(subValues)) {
			try {
				// revision keeps its default of 1 when the latest revision is not a number, so the
				// new revision is "2"; with a latest revision of "3" it is "4".
				revision = Integer.parseInt(ServiceLocator.getReader().getLatestRevision(id));
			}
			catch(NumberFormatException e) {
				 // exception is swallowed here
			}
			// The three writes run in order: content row, then moving the tag to the new row id,
			// then the custom field values. Any failure clears the session and returns, but writes
			// already made, including a rename, stay in place.
			int rid = ServiceLocator.getInserter().insertSpecificationContent(id, description, owner, state, priority, ""+(revision + 1), coverage);
			if(rid>0) {
				refreshItems = true;
			}
			else {
				AppSettings.currentSession = null;
				AppSettings.contentPanel.selectNode(false, null, false);
				return;
			}
			if(ServiceLocator.getInserter().moveSpecificationTag(id, ""+rid)<=0) {
				AppSettings.currentSession = null;
				AppSettings.contentPanel.selectNode(false, null, false);
				return;
			}
			if(ErrorHandler2.sendFormValues(specModel, ""+rid, false)<0) {
				AppSettings.currentSession = null;
				AppSettings.contentPanel.selectNode(false, null, false);
				return;
			}
		}
		if(refreshItems) {
			// record the changes in the history
			Calendar calendar = CCalendarUtils.getTimezonedInstance();
			if(!name.equals(originalName))
				ServiceLocator.getInserter().insertChange("5", ""+id, CCalendarUtils.calendarToString(calendar), 
						""+AppSettings.currentUserId, "15", originalName+" --> "+name);
			if(!description.equals(originalDescription))
				ServiceLocator.getInserter().insertChange("5", ""+id, CCalendarUtils.calendarToString(calendar), 
						""+AppSettings.currentUserId, "57", originalDescription+" --> "+description);
			if(!owner.equals(originalOwner))
				ServiceLocator.getInserter().insertChange("5", ""+id, CCalendarUtils.calendarToString(calendar), 
						""+AppSettings.currentUserId, "16", "(for more details, check revision r"+(revision + 1)+")");
			if(!state.equals(originalStatus))
				ServiceLocator.getInserter().insertChange("5", ""+id, CCalendarUtils.calendarToString(calendar), 
						""+AppSettings.currentUserId, "85", 
						ReportStatusPriority.getStatusName(Short.parseShort(originalStatus))+" --> "+ReportStatusPriority.getStatusName(Short.parseShort(state)));
			if(!priority.equals(originalPriority))
				ServiceLocator.getInserter().insertChange("5", ""+id, CCalendarUtils.calendarToString(calendar), 
						""+AppSettings.currentUserId, "83", 
						ReportStatusPriority.getPriorityName(Short.parseShort(originalPriority))+" --> "+ReportStatusPriority.getPriorityName(Short.parseShort(priority)));
			if(!coverage.equals(originalCoverage))
				ServiceLocator.getInserter().insertChange("5", ""+id, CCalendarUtils.calendarToString(calendar), 
						""+AppSettings.currentUserId, "28", originalCoverage+" --> "+coverage);
			// Custom field changes are logged from the value snapshot, the current values and the
			// current field names.
			ErrorHandler2.logChangedValues(originalLinks, subValues, subFields, calendar, (short) 5, id);
		}
		if(refreshItems) {
			// If the specification type is already loaded from the tree manager, a full reload
			// is used. Otherwise the cached tree node is updated in place.
			if (ServiceLocator.getTreeManager().isReadOnly((short) 5)) {
				AppSettings.contentPanel.refresh();
			} else {
				System.err.println("===> modifying the model locally to update an existing node...");
				Hashtable keyIndexForSpecifications = AppSettings.specificationNodeIndex;
				// The node must already be in specificationNodeIndex under its unique id; the
				// lookup result is used without a null check.
				FilterableTreeNode spec = (FilterableTreeNode)keyIndexForSpecifications.get(NodeInfo2.uniqueIdFor((short) 5, Integer.parseInt(id)));
				SpecificationNode node = (SpecificationNode)spec.getUserObject();
				node.setName(name);
				node.setPriority(Short.parseShort(priority));
				node.setStatus(Short.parseShort(state));
				if(!coverage.equals(originalCoverage) || !state.equals(originalStatus)) {
					// if absolutely required, update the test coverage:
					node.setCoveragePercent(Short.parseShort(coverage));
					if(!AppSettings.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
						// Status-only mode: the total weight is the weight for the status, and the
						// weighted coverage is coverage times that weight. For example, coverage
						// "50" with weight 3 gives 150.0. The node's coverage field is set back to
						// its own value.
						node.setTotalWeight((long) ReportStatusPriority.getPriorityCoverageWeight(Short.parseShort(state)));
						node.setWeightedCoverage(Double.parseDouble(coverage)*ReportStatusPriority.getPriorityCoverageWeight(Short.parseShort(state)));
						node.setCoverage(node.coverage);
					}
					else {
						// coverage computation is different in that other attributes of the linked tests matter, and not only the status
						Hashtable testIndex = AppSettings.getTestNodeIndex();
						double ponderedSum = 0.0;
						long weightSum = 0;
						for(int t:(ArrayList<Integer>) node.getTestIds()) {
							if(testIndex != null) {
								FilterableTreeNode testUnit = (FilterableTreeNode)testIndex.get(NodeInfo2.uniqueIdFor((short) 6, t));
								if(testUnit != null) {
									TestNode tst = (TestNode)testUnit.getUserObject();
									// The test's coverage is the integer mean of its status
									// percentage and normalized executability: 100 and 50 give 75.
									// With priority weight 2 and specification coverage 100, this
									// test adds 2 to weightSum and 100*2*75/100 = 150 to
									// ponderedSum.
									int testCoverage = (TestStatusUtils.getCoveragePercent(tst.getStatus())+TestStatusUtils.normalizeStatus(tst.getExecutability()))/2;
									weightSum += TestStatusUtils.nextLevel(tst.getPriority());
									ponderedSum += Double.parseDouble(coverage)*(TestStatusUtils.nextLevel(tst.getPriority())*testCoverage)/100.0;
								}
							}
						}
						node.setTotalWeight(weightSum);
						node.setWeightedCoverage(ponderedSum);
						// With no linked test found, weightSum stays 0 and the node's coverage is
						// left as it was, avoiding a division by zero; for the example above it
						// would be round(150/2) = 75.
						if(weightSum > 0) // fail safeness
							node.setCoverage((short)Math.round(ponderedSum/weightSum));
					}
				}
				// update the statistics on status and on priority if necessary
				if(AppSettings.applicationConfigBackup.statisticsSpecificationsOnRootNodeEnabled || 
						AppSettings.applicationConfigBackup.statisticsSpecificationsOnFolderNodesEnabled) {
					// The counts are one-hot: only the slot matching the new priority, and in the
					// second array the new status, is 1. All slots stay 0 when the value is not in
					// the level list.
					int[] tmp0 = new int[PriorityLevels.defaultLevels.length];
					int index = Arrays.asList(PriorityLevels.defaultLevels).indexOf(Short.parseShort(priority));
					if(index >= 0)
						tmp0[index] = 1;
					node.setPriorityCounts(tmp0);
					int[] tmp1 = new int[PriorityLevels.fallbackLevels.length];
					index = Arrays.asList(PriorityLevels.fallbackLevels).indexOf(Short.parseShort(state));
					if(index >= 0)
						tmp1[index] = 1;
					node.setStatusCounts(tmp1);
				}
				FilterableTreeNode dropTarget = (FilterableTreeNode)spec.getParent();
				// The node is taken out and put back at the index TreeNodeUtils computes from the
				// new name, so a rename also moves it among its siblings.
				spec.removeFromParent();
				dropTarget.insert(spec, 
						TreeNodeUtils.insertIndex(dropTarget, name, (short) 5));
				ServiceLocator.getTreeManager();
				TreeNotifier.addNode((short) 5, spec);
				AppSettings.contentPanel.refresh();
			}
			/* specific update of the coverage */
			if(!state.equals(originalStatus) || 
					(AppSettings.applicationConfigBackup.isCoverageSpecificationStatusEnabled() ?
							(!priority.equals(originalPriority)) :
								false
					) ||
					!coverage.equals(originalCoverage)
					) {
				// A change to status or coverage, or to priority when specification-status
				// coverage is enabled, forces the tree and items to reload and queues thread types
				// 4 and 2.
				AppSettings.forceReloadTree = 1;
				AppSettings.forceReloadItems = 1;
				Vector specValues = new Vector();
				specValues.add(Short.valueOf((short) 4));
				specValues.add(Short.valueOf((short) 2));
				AppSettings.viewSettings.addThreads(specValues);
			}
			if(!name.equals(originalName) || !state.equals(originalStatus) || !priority.equals(originalPriority)) {
				// A change to name, status or priority marks these node types in the SUT,
				// requirement and test trees as changed, with "*" as the value for each.
				AppSettings.sutTreeChangedTypes.put((short) 1, "*");
				AppSettings.sutTreeChangedTypes.put((short) 13, "*");
				AppSettings.sutTreeChangedTypes.put((short) 3, "*");
				AppContext.sutTreeChangedTypes.put((short) 11, "*");
				AppSettings.requirementTreeChangedTypes.put((short) 1, "*");
				AppSettings.requirementTreeChangedTypes.put((short) 3, "*");
				AppSettings.requirementTreeChangedTypes.put((short) 4, "*");
				AppSettings.testTreeChangedTypes.put((short) 1, "*");
				AppSettings.testTreeChangedTypes.put((short) 2, "*");
				AppSettings.testTreeChangedTypes.put((short) 3, "*");
				AppSettings.testTreeChangedTypes.put((short) 6, "*");
			}
		}
	}

	@Override
	public void release() {
		// Only the form's date choosers are cleaned up; no other resource is released here.
		if(specModel != null) specModel.cleanupDateChoosers();
	}

	/**
	 * Retrieves the set of components being edited in the current panel.
	 * @return Returns a HashSet with the FormField being edited.
	 */
	@Override
	public HashSet getComponentsBeingEdited() {
		HashSet set = new HashSet();
		// The set holds the form's modified values at the time of the call; later edits do not
		// change it.
		set.addAll(specModel.getModifiedValues());
		return set;
	}

	/**
	 * Clears the list of modified components.
	 */
	@Override
	public void resetComponentsBeingEdited() {
		specModel.clearModified();
	}

}
