package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * Component for displaying an explorer
 */
public class ExplorerDetailsPanel extends BasePanel {

	/** the action bar */
	private ControlBar actionBar;

	/** the fields form */
	private final FormPanel fieldsForm;

	/** a backup of original name */
	private String originalName = "";

	/** a backup of original description */
	private String originalDescription = "";

	/** a backup of original owner */
	private String originalOwner = "";

	/** a backup of original priority */
	private String originalPriority = "";

	/** a backup of original duration */
	private String originalDuration = "";

	/** a backup of original attribute 0 */
	private String originalAttribute0 = "";

	/** a backup of original attribute 1 */
	private String originalAttribute1 = "";

	/** a backup of original attribute 2 */
	private String originalAttribute2 = "";

	/** a backup of original attribute 3 */
	private String originalAttribute3 = "";

	/** a backup of original duration in seconds */
	private String originalSeconds = "0";

	/**
	 * Constructs a new instance
	 * @param parent
	 * @param name
	 * @param node
	 */
	public ExplorerDetailsPanel(ResultsTabsPanel parent, String name, Node node) {
		this(parent, name, node, true);
	}

	/**
	 * Constructs a new instance
	 * @param parent
	 * @param name
	 * @param node
	 * @param showButtonBar
	 */
	public ExplorerDetailsPanel(ResultsTabsPanel parent, String name, Node node,
			boolean showButtonBar) {

		super(parent);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
				"[disp expl det ]  ", "disp panel list constructed");

		// The bar is kept only as a local to supply the button panel; the actionBar field is never
		// assigned, so getActionBar returns null.
		ControlBar controlBar = new ControlBar(0L + 2L, this);

		// create form panel / details of explorer
		fieldsForm = new FormPanel(parent, name, node);
		mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(AppSettings.cellBorder);
		mainPanel.add(fieldsForm.getRootPanel(), BorderLayout.CENTER);

		// The button bar is added only when the caller asks for it and permission 604 is held;
		// without it the panel is view-only because nothing can trigger submit.
		if (AppSettings.hasPermission(604) && showButtonBar) {
			mainPanel.add(controlBar.getButtonPanel(), BorderLayout.SOUTH);
		}

		// all states backup, incl for rev audit purpose
		originalName = fieldsForm.getItemValue(1);
		originalDescription = fieldsForm.getItemValue(3);
		originalOwner = fieldsForm.getItemValue(4);
		originalPriority = fieldsForm.getItemValue(5);
		originalDuration = fieldsForm.getItemValue(16);
		originalAttribute0 = fieldsForm.getItemValueAt(14, 0);
		originalAttribute1 = fieldsForm.getItemValueAt(14, 1);
		originalAttribute2 = fieldsForm.getItemValueAt(14, 2);
		originalAttribute3 = fieldsForm.getItemValueAt(14, 3);
		// The submit path appends a trailing space before parsing, this backup does not; both must
		// yield the same seconds string for an unchanged duration, or every submit sees a change
		// and writes a new revision.
		originalSeconds = "" + CCalendarUtils.durationStringToSecondTime(fieldsForm.getItemValue(16));
	}

	/**
	 * Gets the action bar
	 * @return the action bar
	 */
	@Override
	public ControlBar getActionBar() {
		return actionBar;
	}

	/**
	 * Gets the owner
	 * @return the owner
	 */
	public String getOwner() {
		return fieldsForm.getItemValue(4);
	}

	/**
	 * Gets the priority
	 * @return the priority
	 */
	public String getPriority() {
		return fieldsForm.getItemValue(5);
	}

	/**
	 * Submits the form
	 */
	@Override
	public void submit() {

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
				"[disp expl det ]  ", "submit pressed");

		// check that all mandatory fields have been filled in
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
				"[disp def det  ]  ", "checking if all non-read-only and mandatory fields were filled...");
		// Submitting stops here on any missing mandatory field; nothing is written to the database
		// in that case.
		Vector missingMandatory = fieldsForm.getMissingMandatoryFields();
		if (missingMandatory.size() > 0) {
			CUtils.showErrorMessage(
					mainPanel,
					AppSettings.localization.getTerm("error.title.Operation_impossible"),

					missingMandatory.size() == 1 ? AppSettings.localization
							.getTerm(
									"error.content._Mandatory_field_has_not_been_filled",
									"<b>"
											+ CTextUtils
													.removeLeadingAndEndingBrackets(""
															+ missingMandatory))
							+ "</b>"
							: AppSettings.localization
									.getTerm(
											"error.content._Mandatory_fields_have_not_been_filled",
											"" + missingMandatory.size(),
											"<b>"
													+ CTextUtils
															.removeLeadingAndEndingBrackets(""
																	+ missingMandatory))
									+ "</b>",

					AppSettings.localization
							.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"),
					0);
			return;
		}

		// read the current form values
		String verySpecialId = fieldsForm.getItemValue(0);
		String name = fieldsForm.getItemValue(1);
		String description = fieldsForm.getItemValue(3);
		String owner = fieldsForm.getItemValue(4);
		String priority = fieldsForm.getItemValue(5);
		String duration = fieldsForm.getItemValue(16);
		String attribute0 = fieldsForm.getItemValueAt(14, 0);
		String attribute1 = fieldsForm.getItemValueAt(14, 1);
		String attribute2 = fieldsForm.getItemValueAt(14, 2);
		String attribute3 = fieldsForm.getItemValueAt(14, 3);
		// The trailing space differs from the backup taken in the constructor; keep the two parse
		// calls consistent so an unedited duration compares equal to originalSeconds.
		String seconds = ""
				+ CCalendarUtils
						.durationStringToSecondTime(fieldsForm.getItemValue(16)
								+ " ");

		// store information to DB
		FilterableTreeNode folderNode = (FilterableTreeNode) getParentPanel()
				.getTreeTableNode().getParent();
		NodeInfo2 folderNodeData = (NodeInfo2) folderNode.getUserObject();
		boolean anyDbCommit = false;
		int newRevisionId = -1;
		int oldRevisionId = 1;

		// check whether name was changed. If so, verify whether it does not
		// exist under another element of same name
		if (!name.equals(originalName)) {

			// there is an already element of this name under same parent folder
			if (ServiceLocator.getReader().countOtherItemsWithValue("table_expl", "expl_name",
					name, "folder_id", "" + folderNodeData.getId(),
					"expl_id", verySpecialId) > 0) {

				CUtils.showErrorMessage(
						mainPanel,
						AppSettings.localization
								.getTerm("error.title.Invalid_name"),
						AppSettings.localization
								.getTerm("error.content.Item_already_exists"),
						AppSettings.localization
								.getTerm("error.resolution.Set_name_not_already_in_use"),
						0);

				return;
			}
			// element does not exist, proceed with log commit
			else {

				// A count of zero or less means no row was updated; if the item no longer exists
				// the session is dropped and the tree refreshed, otherwise the rename is silently
				// skipped and later fields still proceed.
				if (ServiceLocator.getUpdater().updateExploratorySessionName(
						verySpecialId, name) <= 0) {

					if (!TreeNodeUtils.checkNodeExistsByType((short) 8, (short) 35, verySpecialId)) {

						AppSettings.currentSession = null;
						AppSettings.contentPanel.selectNode(false, null, false);
						return;
					}
				} else {

					anyDbCommit = true;
				}
			}
		}

		// check whether any other field was changed. If so, commit to log and
		// audit
		if (!originalDescription.equals(description)
				|| !originalOwner.equals(owner)
				|| !originalPriority.equals(priority)
				|| !originalDuration.equals(duration)
				|| !originalAttribute0.equals(attribute0)
				|| !originalAttribute1.equals(attribute1)
				|| !originalAttribute2.equals(attribute2)
				|| !originalAttribute3.equals(attribute3)
				|| !originalSeconds.equals(seconds)) {

			try {
				// If the stored revision is not a number, the default of 1 is kept, so the new
				// revision is numbered 2.
				oldRevisionId = Integer.parseInt(ServiceLocator
						.getReader().getRevision(verySpecialId));
			} catch (NumberFormatException nfe) {
				// keep the default revision
			}

			// commit the new revision first
			newRevisionId = ServiceLocator.getInserter().insertExplContent(
					verySpecialId, description, owner, priority, attribute0,
					attribute1, attribute2, attribute3, "" + seconds,
					"" + (oldRevisionId + 1));

			// A non-positive id means the insert failed; the session is cleared and the tree
			// reloaded so the stale view is not edited further.
			if (newRevisionId <= 0) {
				AppSettings.currentSession = null;
				AppSettings.contentPanel.selectNode(false, null, false);
				return;
			}

			anyDbCommit = true;

			// point the item to its latest revision
			if (ServiceLocator.getInserter().moveExploratorySessionTag(
					verySpecialId, "" + newRevisionId) <= 0) {
				AppSettings.currentSession = null;
				AppSettings.contentPanel.selectNode(false, null, false);
				return;
			}
		}

		// History entries and tree refresh happen only if at least one write succeeded, so an
		// unchanged form or a skipped rename adds no audit noise.
		if (anyDbCommit) {

			// audit all changes explicitly apart from status
			Calendar systemTimeWide4AuditAndNoTimezoneSemantics = CCalendarUtils
					.getTimezonedInstance();

			// All entries share one timestamp so the changes of a single submit group together.
			if (!name.equals(originalName)) {
				ServiceLocator
						.getInserter()
						.insertChange("35",
								"" + verySpecialId,
								CCalendarUtils
										.calendarToString(systemTimeWide4AuditAndNoTimezoneSemantics),
								"" + AppSettings.currentUserId, "15",
								originalName + " --> " + name);
			}
			if (!description.equals(originalDescription)) {
				ServiceLocator
						.getInserter()
						.insertChange("35",
								"" + verySpecialId,
								CCalendarUtils
										.calendarToString(systemTimeWide4AuditAndNoTimezoneSemantics),
								"" + AppSettings.currentUserId, "85",
								originalDescription + " --> " + description);
			}
			if (!owner.equals(originalOwner)) {
				ServiceLocator
						.getInserter()
						.insertChange("35",
								"" + verySpecialId,
								CCalendarUtils
										.calendarToString(systemTimeWide4AuditAndNoTimezoneSemantics),
								"" + AppSettings.currentUserId,
								"12",
								"(for more details, check revision r"
										+ (oldRevisionId + 1)
										+ ")");
			}
			if (!priority.equals(originalPriority)) {
				ServiceLocator
						.getInserter()
						.insertChange("35",
								"" + verySpecialId,
								CCalendarUtils
										.calendarToString(systemTimeWide4AuditAndNoTimezoneSemantics),
								"" + AppSettings.currentUserId,
								"13",
								"(for more details, check revision r"
										+ (oldRevisionId + 1)
										+ ")");
			}
			if (!duration.equals(originalDuration)) {
				ServiceLocator
						.getInserter()
						.insertChange("35",
								"" + verySpecialId,
								CCalendarUtils
										.calendarToString(systemTimeWide4AuditAndNoTimezoneSemantics),
								"" + AppSettings.currentUserId,
								"23",
								originalDuration
										+ " --> "
										+ CCalendarUtils
												.secondTimeToDurationString(
														Long.parseLong(seconds),
														false));
			}
			if (!attribute0.equals(originalAttribute0) || !attribute1.equals(originalAttribute1)
					|| !attribute2.equals(originalAttribute2) || !attribute3.equals(originalAttribute3)){
				ServiceLocator
						.getInserter()
						.insertChange("35",
								"" + verySpecialId,
								CCalendarUtils
										.calendarToString(systemTimeWide4AuditAndNoTimezoneSemantics),
								"" + AppSettings.currentUserId,
								"23",
								originalAttribute0 + '/' + originalAttribute1 + '/' + originalAttribute2 + '/' + originalAttribute3
										+ " --> " + attribute0 + '/' + attribute1 + '/' + attribute2 + '/' + attribute3);
			}

			// refresh tools and data
			if (ServiceLocator.getTreeManager()
					.isReadOnly((short) 8)) {

				AppSettings.contentPanel.reloadExplorerTree();
			} else {

				System.err
						.println("===> modifying the model locally to update an existing node...");

				// Removing and reinserting the node keeps it sorted under its parent after a
				// rename; the index lookup assumes the id is numeric and present in campaignNodeIndex.
				FilterableTreeNode updatedNode = (FilterableTreeNode) AppSettings.campaignNodeIndex
						.get(NodeInfo2.uniqueIdFor(
								(short) 35, Integer.parseInt(verySpecialId)));

				((NodeInfo2) updatedNode.getUserObject()).setName(name);

				FilterableTreeNode parentTemptly = (FilterableTreeNode) updatedNode
						.getParent();
				updatedNode.removeFromParent();
				parentTemptly.insert(updatedNode, TreeNodeUtils
						.insertIndex(parentTemptly, name, (short) 35));
				ServiceLocator.getTreeManager();
				TreeNotifier.addNode((short) 8,
						updatedNode);
				AppSettings.contentPanel.updateExplorerTree();
			}

			// mark the cached entry as changed
			AppSettings.defectTreeChangedTypes.put((short) 10, "*");

		}
	}

	/**
	 * Reloads the panel
	 */
	@Override
	public void reload() {
		// The null check guards only against reload during construction, since the field is final
		// and set in the constructor.
		if (fieldsForm != null) {
			fieldsForm.cleanupDateChoosers();
		}
	}

	/**
	 * Gets the missing mandatory fields
	 * @return the missing mandatory fields
	 */
	@Override
	public HashSet getMissingMandatoryFields() {
		HashSet missingFields = new HashSet();
		// Despite the name, this returns the modified values, which callers use as the set to
		// examine.
		missingFields.addAll(fieldsForm.getModifiedValues());
		return missingFields;
	}

	/**
	 * Resets the fields
	 */
	@Override
	public void resetFields() {
		// Clears the modified markers only; the original* backups are not refreshed here.
		fieldsForm.clearModified();
	}
}
