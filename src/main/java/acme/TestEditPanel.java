/*
 * Edits a test's stored properties. The constructor snapshots each form value by its numeric field
 * index, and submit() compares the current form values to those snapshots to decide what to write.
 * submit runs in stages: mandatory-field check, name change with a per-folder duplicate test,
 * duration change, then a new content version when any content field or dynamic field value
 * differs. Next come the change-log entries, a trigger notification, an update of the local tree
 * model (or a full refresh), and finally invalidation of the cached trees. A failed write returns
 * early and, when the test is gone or the version write fails, clears the current session and
 * selection. The same field indexes are used in the constructor, the getters and submit, so they
 * must stay in step.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xtrigger.CPropertyChange;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;

public class TestEditPanel extends BasePanel {

	/**
	 * Created in the constructor whatever the permission outcome, so getBottomBar returns it even
	 * when its buttons were not added to the panel.
	 */
	private ControlBar						bottomPanel;							// the panel that holds buttons common to all implementations
	private final FormPanel					testForm;								// test specific information

	/**
	 * Snapshot values taken once in the constructor and used by submit as the "before" side of
	 * every comparison and change-log entry.
	 */
	private String							originalName				= "";
	private String							originalPriority			= "";
	/**
	 * folderId holds the node's executability and parentId its test type, both stored as strings
	 * so that submit can compare them with equals against form text.
	 */
	private String							folderId					= "";
	private String							parentId					= "";
	private String							originalDescription			= "";
	private String							originalType				= "";
	private String							originalStatus				= "";
	private String							originalNotes				= "";
	private String							originalDuration			= "";
	private String							specText1					= "";
	private String							specText2					= "";
	/**
	 * Dynamic field names and values captured at construction; originalLinks is compared element
	 * by element with the current values to detect changes and is passed to logChangedValues.
	 */
	private final Vector					originalTraces;
	private final Vector					originalLinks;

	// -------------------------------------------------------------------------

	public TestEditPanel(ResultsTabsPanel bp2, String title, Node rootNode) {
		// Convenience form that always asks for the button panel; permission and freeze status can
		// still hide it.
		this(bp2, title, rootNode, true);
	}

	public TestEditPanel(ResultsTabsPanel bp2, String title, Node rootNode, boolean willDisplayButtonPanel) {
		super(bp2);

		CTraceUtils.trace((short) 4,
				AppContext.traceLevel,
				true,
				"[disp test det ]  ",
				"disp panel list constructed");

		// Both the bar's buttons and the form are built before the layout, because the layout
		// places them.
		ControlBar cb = new ControlBar(0L + 2L, this);
		bottomPanel = cb;

		testForm = new FormPanel(bp2, title, rootNode);

		mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(AppContext.cellBorder);
		mainPanel.add(testForm.getRootPanel(), BorderLayout.CENTER);

		// The buttons are added only when permission 604 is held, the caller wants them, and the
		// item's freeze status is 0. Short-circuit evaluation means the TestDetailsPanel cast runs
		// only after the first two conditions pass.
		if (
				AppContext.hasPermission(604)
				&& willDisplayButtonPanel
				&& ((TestDetailsPanel) bp2).item.getFreezeStatus() == 0
			) {
			mainPanel.add(cb.getButtonPanel(), BorderLayout.SOUTH);
		}
		// Form index mapping used throughout: 1 name, 10 priority, 2 description, 3 type, 7
		// status, 6 duration, 8 notes, 30 and 31 specification texts.
		originalName = testForm.getItemValue(1);
		originalPriority = testForm.getItemValue(10);
		originalDescription = testForm.getItemValue(2);
		originalType = testForm.getItemValue(3);
		originalStatus = testForm.getItemValue(7);
		originalDuration = testForm.getItemValue(6);
		originalNotes = testForm.getItemValue(8);
		specText1 = testForm.getItemValue(30);
		specText2 = testForm.getItemValue(31);
		// Read from the tree node rather than the form; submit later compares this type snapshot
		// with form index 13.
		folderId = "" + ((TestNode) bp2.getTreeTableNode().getUserObject()).getExecutability();
		parentId = "" + ((TestNode) bp2.getTreeTableNode().getUserObject()).getTestType();

		originalTraces = testForm.getItemNames();
		originalLinks = testForm.getItemValues();
	}

	// -------------------------------------------------------------------------

	public FormPanel getTestForm() {
		return testForm;
	}

	/**
	 * Live getters read the form's current value, not the constructor snapshot; only getFolderId
	 * and getParentId return snapshots.
	 */
	public String getPriorityCode() {
		return testForm.getItemValue(10);
	}

	public String getDescription() {
		return testForm.getItemValue(2);
	}

	public String getType() {
		return testForm.getItemValue(3);
	}

	public String getStatus() {
		return testForm.getItemValue(7);
	}

	public String getFolderId() {
		return folderId;
	}

	public String getSpecText1() {
		return testForm.getItemValue(30);
	}

	public String getSpecText2() {
		return testForm.getItemValue(31);
	}

	public String getParentId() {
		return parentId;
	}

	// -- Overrides
	// -------------------------------------------------------------------------

	@Override
	public ControlBar getBottomBar() {
		return bottomPanel;
	}

	// -------------------------------------------------------------------------

	@Override
	public void submit() {

		CTraceUtils.trace((short) 3,
				AppContext.traceLevel,
				true,
				"[disp test det ]  ",
				"submit pressed");

		CTraceUtils.trace((short) 3,
				AppContext.traceLevel,
				true,
				"[disp def det  ]  ",
				"checking if all non-read-only and mandatory fields were filled...");

		// Vector.toString gives e.g. "[Name, Type]", and the brackets are stripped to "Name,
		// Type". One missing field uses the singular message; more than one adds the count.
		Vector missingFields = testForm.getMissingMandatoryFields();
		if (missingFields.size() > 0) {
			CUtils.showErrorMessage(mainPanel,
					AppContext.localization.getTerm("error.title.Operation_impossible"),
					missingFields.size() == 1 ?
						AppContext.localization.getTerm("error.content._Mandatory_field_has_not_been_filled",
							"<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingFields)) + "</b>"
						: AppContext.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled",
								"" + missingFields.size(), "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingFields)) + "</b>",
					AppContext.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"),
					0);
			// Nothing has been written yet, so returning here leaves the stored test untouched.
			return;
		}

		String id = testForm.getItemValue(0);
		String name = testForm.getItemValue(1);
		String priority = testForm.getItemValue(10);
		String description = testForm.getItemValue(2);
		// This local parentId comes from form index 13 and shadows the field; comparisons reach
		// the snapshot through TestEditPanel.this.parentId.
		String parentId = testForm.getItemValue(13);
		String type = testForm.getItemValue(3);
		String status = testForm.getItemValue(7);
		String specText1 = testForm.getItemValue(30);
		String specText2 = testForm.getItemValue(31);
		String duration = testForm.getItemValue(6);
		String notes = testForm.getItemValue(8);
		Vector traceList = testForm.getItemNames();
		Vector linkList = testForm.getItemValues();

		// the folder containing the test
		NodeInfo2 parentNode = (NodeInfo2) ((FilterableTreeNode) getOwnerPanel().getTreeTableNode().getParent()).getUserObject();
		// Counts successful writes; change logging, trigger notification and model refresh run
		// only when it ends above zero.
		int itemsUpdated = 0;

		// check if name changed
		if (!name.equals(originalName)) {
			// A duplicate is another test with the same name in the same folder; the test's own id
			// is excluded so its current row does not count.
			if (ServiceLocator.getReader().countDuplicates("table_test",
					"test_name", name,
					"folder_id", "" + parentNode.getId(),
					"test_id", id) > 0) {

				CUtils.showErrorMessage(mainPanel,
						AppContext.localization.getTerm("error.title.Invalid_name"),
						AppContext.localization.getTerm("error.content.Item_already_exists"),
						AppContext.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
						0);
				return;
			} else {
				// A result of zero or less means no row was updated. If the node no longer exists,
				// the session and selection are cleared and submit stops; if the node still
				// exists, submit continues without counting the name change.
				if (ServiceLocator.getUpdater().updateTestName(id, name) <= 0) {
					if (!TreeNodeUtils.checkNodeExistsByType((short) 7, (short) 6, id)) {
						AppContext.currentSession = null;
						AppContext.contentPanel.selectNode(false, null, false);

						return;
					}
				} else {
					itemsUpdated++;
				}
			}
		}

		if (!duration.equals(originalDuration)) {

			// check for valid duration
			long longValue = CCalendarUtils.durationStringToMillisTime(duration);
			if (longValue < 0) {
				return;
			}

			if (ServiceLocator.getUpdater().setTestEstimatedTime(id, longValue) <= 0) {
				if (!TreeNodeUtils.checkNodeExistsByType((short) 7, (short) 6, id)) {
					AppContext.currentSession = null;
					AppContext.contentPanel.selectNode(false, null, false);

					return;
				}
			} else {
				itemsUpdated++;
			}
		}

		// check if priority, description, type, status, specification texts, notes or links changed
		if (!priority.equals(originalPriority)
				|| !originalDescription.equals(description)
				|| !parentId.equals(TestEditPanel.this.parentId)
				|| !originalType.equals(type)
				|| !originalStatus.equals(status)
				|| !this.specText1.equals(specText1)
				|| !this.specText2.equals(specText2)
				|| !notes.equals(originalNotes)
				|| !originalLinks.equals(linkList)) {

			// pull out the old data
			String linkCode = ServiceLocator.getReader().getLastRevisionAssetRule(id);
			// check this for null
			if (linkCode == null || linkCode.trim().length() == 0) {
				if (!TreeNodeUtils.checkNodeExistsByType((short) 7, (short) 6, id)) {
					AppContext.currentSession = null;
					AppContext.contentPanel.selectNode(false, null, false);

					return;
				}
			}

			// Cycle and release values come from the owner's scope panel and are stored with the
			// new version.
			String cycl = ((TestDetailsPanel) parentPanel).getScopePanel().getValue2();
			String rel = ((TestDetailsPanel) parentPanel).getScopePanel().getValue1();

			// now put the new version info for the table
			int nCurrentVersionNumber = 0;
			// Example: a current version of "4" makes the new version "5"; a non-numeric version
			// falls back to 1, giving "2".
			try {
				nCurrentVersionNumber = Integer.parseInt(ServiceLocator.getReader().getCurrentVersion(id));
			} catch (NumberFormatException ex) {
				// ok let's just use the int default
				nCurrentVersionNumber = 1;
			}

			// folderId here is the executability snapshot, passed unchanged; the test type comes
			// from the form.
			int newVersionId = ServiceLocator.getInserter().insertTestContent(id,
					priority, TestEditPanel.this.folderId, parentId,
					description, type, cycl, rel, status, linkCode, specText1, specText2,
					"" + (nCurrentVersionNumber + 1));
			if (newVersionId <= 0) {
				AppContext.currentSession = null;
				AppContext.contentPanel.selectNode(false, null, false);
				return;
			}

			// mark the item as modified
			if (ServiceLocator.getInserter().moveTestTag(id, "" + newVersionId) <= 0) {
				AppContext.currentSession = null;
				AppContext.contentPanel.selectNode(false, null, false);
				return;
			} else {
				itemsUpdated++;
			}

			// Dynamic form values are attached to the new version id; a negative result aborts
			// like the other failed writes.
			if (ErrorHandler2.sendFormValues(testForm, "" + newVersionId, false) < 0) { // could not set form fields values
				AppContext.currentSession = null;
				AppContext.contentPanel.selectNode(false, null, false);
				return;
			}

			// A URL row is written only for non-empty notes; clearing the notes writes no row
			// here.
			if (notes.length() > 0) { // if notes added then changed
				if (ServiceLocator.getInserter().insertTestUrl("" + newVersionId, notes) < 0) {
					AppContext.currentSession = null;
					AppContext.contentPanel.selectNode(false, null, false);
					return;
				} else {
					itemsUpdated++;
				}
			}
		}

		// All log entries below share one timestamp, and each records "old --> new".
		if (itemsUpdated > 0) { // at least one item updated
			Calendar lastModifCal = CCalendarUtils.getTimezonedInstance();

			if (!name.equals(originalName)) {
				ServiceLocator.getInserter().insertChange(
						"6",
						"" + id,
						CCalendarUtils.calendarToString(lastModifCal),
						"" + AppContext.currentUserId,
						"15",
						originalName + " --> " + name);
			}
			// Both priority values are parsed as shorts to look up their names, so non-numeric
			// priority text throws NumberFormatException.
			if (!priority.equals(originalPriority)) {
				ServiceLocator.getInserter().insertChange(
						"6",
						"" + id,
						CCalendarUtils.calendarToString(lastModifCal),
						"" + AppContext.currentUserId,
						"83",
						TestStatusUtils.getStatusName(Short.parseShort(originalPriority)) + " --> " + TestStatusUtils.getStatusName(Short.parseShort(priority)));
			}
			if (!description.equals(originalDescription)) {
				ServiceLocator.getInserter().insertChange(
						"6",
						"" + id,
						CCalendarUtils.calendarToString(lastModifCal),
						"" + AppContext.currentUserId,
						"85",
						originalDescription + " --> " + description);
			}
			if (!parentId.equals(TestEditPanel.this.parentId)) {
				// Both ids must parse as ints to look up their labels in testTypeNamesById. A missing
				// key renders as "null" in the entry.
				ServiceLocator.getInserter().insertChange(
						"6",
						"" + id,
						CCalendarUtils.calendarToString(lastModifCal),
						"" + AppContext.currentUserId,
						"89",
						AppContext.testTypeNamesById.get(Integer.valueOf(Integer.parseInt(TestEditPanel.this.parentId))) + " --> " + AppContext.testTypeNamesById.get(Integer.valueOf(Integer.parseInt(parentId))));
			}
			if (!type.equals(originalType)) {
				ServiceLocator.getInserter().insertChange(
						"6",
						"" + id,
						CCalendarUtils.calendarToString(lastModifCal),
						"" + AppContext.currentUserId,
						"47",
						originalType + " --> " + type);
			}
			if (!status.equals(originalStatus)) {
				ServiceLocator.getInserter().insertChange(
						"6",
						"" + id,
						CCalendarUtils.calendarToString(lastModifCal),
						"" + AppContext.currentUserId,
						"48",
						originalStatus + " --> " + status);
			}
			if (!duration.equals(originalDuration)) {
				ServiceLocator.getInserter().insertChange(
						"6",
						"" + id,
						CCalendarUtils.calendarToString(lastModifCal),
						"" + AppContext.currentUserId,
						"69",
						originalDuration + " --> " + duration);
			}
			if (!notes.equals(originalNotes)) {
				ServiceLocator.getInserter().insertChange(
						"6",
						"" + id,
						CCalendarUtils.calendarToString(lastModifCal),
						"" + AppContext.currentUserId,
						"58",
						originalNotes + " --> " + notes);
			}

			// Logs the dynamic field differences using the captured and current values plus their
			// names.
			ErrorHandler2.logChangedValues(originalLinks, linkList, traceList, lastModifCal, (short) 6, id);

			// notify the trigger
			if (AppContext.trigger != null) {
				Vector propertyChanges = new Vector();
				if (!priority.equals(originalPriority)) {
					propertyChanges.add(new CPropertyChange("83", originalPriority, priority));
				}
				if (AppContext.trigger.onTestUpdated(Integer.parseInt(id), propertyChanges).getResult() != 1) {
					CTraceUtils.trace((short) 1,
							AppContext.traceLevel,
							true,
							"[main          ]  ",
							"trigger.onTestUpdated() returned a failure!");
				}
			}

			if (itemsUpdated > 0) { // refresh results
				// When the tree is read-only the whole content is refreshed; otherwise the
				// existing node is edited and moved in place.
				if (ServiceLocator.getTreeManager().isReadOnly((short) 7)) {
					AppContext.contentPanel.refresh();
				} else {
					System.err.println("===> modifying the model locally to update an existing node...");
					// reparent and change userobject
					FilterableTreeNode tn = (FilterableTreeNode) AppSettings.testNodeIndex.get(NodeInfo2.uniqueIdFor((short) 6, Integer.parseInt(id)));
					TestNode itemNode = (TestNode) tn.getUserObject();
					itemNode.setName(name);
					itemNode.setStatus(Short.parseShort(priority));
					itemNode.setPriority(Short.parseShort(description));
					itemNode.setTestType(Integer.parseInt(parentId));

					if (
							AppContext.applicationConfigBackup.statisticsTestsOnRootNodeEnabled
							|| AppContext.applicationConfigBackup.statisticsTestsOnCategoryNodesEnabled
							|| AppContext.applicationConfigBackup.statisticsTestsOnFolderNodesEnabled
						) {
						// Builds one-hot count vectors. Example: a value found at position 2 of a
						// four-entry table gives {0,0,1,0}; a value not found leaves all zeros.
						int[] delta = new int[IndexTables.TEST_STATUSES.length];
						int statusIndex = Arrays.asList(IndexTables.TEST_STATUSES).indexOf(Short.parseShort(priority));
						if (statusIndex >= 0) {
							delta[statusIndex] = 1;
						}
						itemNode.setFieldIndexes(delta);
						// now priority
						delta = new int[IndexTables.TEST_PRIORITIES.length];
						statusIndex = Arrays.asList(IndexTables.TEST_PRIORITIES).indexOf(Short.parseShort(description));
						if (statusIndex >= 0) {
							delta[statusIndex] = 1;
						}
						itemNode.setGroupIndexes(delta);
						delta = new int[AppContext.testTypeIds.size()];
						// Type counts are indexed by position in testTypeIds, so the vector
						// length follows that list's current size.
						statusIndex = AppContext.testTypeIds.indexOf(Integer.valueOf(Integer.parseInt(parentId)));
						if (statusIndex >= 0) {
							delta[statusIndex] = 1;
						}
						itemNode.setDefectIndexes(delta);

					}
					// The node is removed and reinserted under the same parent at the position
					// computed from the new name, so the sibling order follows the rename.
					FilterableTreeNode parent = (FilterableTreeNode) tn.getParent();
					tn.removeFromParent();
					parent.insert(tn,
							TreeNodeUtils.insertIndex(parent, name, (short) 6));

					ServiceLocator.getTreeManager();
					// Announces the moved node so that listeners of tree 7 see the change before
					// the filter is re-run.
					TreeNotifier.addNode((short) 7, tn);

					AppContext.contentPanel.refreshFilter(); // update active filter
				}

				// Dependent data is reloaded when the description changes, or when the priority
				// changes and the coverage option is enabled. Specifications are included only
				// when the lifecycle option is on, and they are queued ahead of types 4 and 2.
				if (!description.equals(TestEditPanel.this.originalDescription)
						|| (
								AppContext.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()
								&& !priority.equals(TestEditPanel.this.originalPriority)
							)
				) {

					if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
						AppContext.loadStateSpecifications = 1;
					}
					AppContext.loadStateRequirements = 1;
					AppContext.loadStateTests = 1;
					final Vector updateType = new Vector();
					if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
						updateType.add(Short.valueOf((short) 5));
					}
					updateType.add(Short.valueOf((short) 4));
					updateType.add(Short.valueOf((short) 2));
					AppContext.viewSettings.addThreads(updateType);
				}

				// invalidate the cached items
				AppContext.sutTreeChangedTypes.put((short) 1, "*");
				AppContext.sutTreeChangedTypes.put((short) 13, "*");
				AppContext.sutTreeChangedTypes.put((short) 3, "*");
				AppContext.sutTreeChangedTypes.put((short) 11, "*");

				AppContext.requirementTreeChangedTypes.put((short) 1, "*");
				AppContext.requirementTreeChangedTypes.put((short) 3, "*");
				AppContext.requirementTreeChangedTypes.put((short) 4, "*");

				AppContext.specificationTreeChangedTypes.put((short) 1, "*");
				AppContext.specificationTreeChangedTypes.put((short) 3, "*");
				AppContext.specificationTreeChangedTypes.put((short) 5, "*");

				AppContext.campaignTreeChangedTypes.put((short) 1, "*");
				AppContext.campaignTreeChangedTypes.put((short) 3, "*");
				AppContext.campaignTreeChangedTypes.put((short) 8, "*");
				AppContext.campaignTreeChangedTypes.put((short) 9, "*");

				AppContext.defectTreeChangedTypes.put((short) 10, "*");

				AppContext.assetTreeChangedTypes.put((short) 38, "*");
			}
		}

	}

	@Override
	public void refresh() {
		// The null check keeps refresh harmless if it is called when no form exists.
		if (testForm != null) {
			testForm.cleanupDateChoosers();
		}
	}

	// ------------------------- Interface --------------------------------------

	@Override
	public HashSet getMissingFields() {
		// Returns a new set of the form's modified values; duplicate values collapse into one
		// entry.
		HashSet result = new HashSet();
		result.addAll(testForm.getModifiedValues());
		return result;
	}

	@Override
	public void release() {
		// Clears the form's modified state, so getMissingFields returns an empty set until the
		// form is edited again.
		testForm.clearModified();
	}
}

// end of TestEditPanel.java
// ----------------------------------------------------------------------------
