/*
 * Shows the editable detail form of one campaign session and saves its edits. The constructor
 * builds the form from the node data and snapshots name, type, description and status. On submit,
 * the code checks mandatory fields and name uniqueness, then writes the update. It then refreshes
 * the tree by a full model reload or by patching the node in place, and flags other trees' cached
 * types as changed. Last, it writes one audit entry for each snapshotted field whose value
 * differs.
 */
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

public class SessionDetailPanel2 extends BasePanel {

	private ControlBar actionPanel;
	private final FormPanel tablePanel;

	private String sessionName = "";
	private String sessionType = "";
	private String sessionDescription = "";
	private String sessionStatus = "";

	public SessionDetailPanel2(ResultsTabsPanel p_resultsTabsPanel, String p_formName, Node p_node) {
		super(p_resultsTabsPanel);

		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp sess det ]  ", "disp panel list constructed");

		// CREATE THE PANEL
		ControlBar buttonPanel = new ControlBar(2L, this);
		tablePanel = new FormPanel(p_resultsTabsPanel, p_formName, p_node);
		contentPanel = new JPanel(new BorderLayout());
		contentPanel.setBorder(AppContext.cellBorder);
		contentPanel.add(tablePanel.getRootPanel(), BorderLayout.CENTER);
		// The button bar, and with it the way to submit, is only added when the user holds
		// permission 722 and the campaign's freeze status is 0; the cast requires the results
		// panel to be a Campaign.
		if (AppContext.hasPermission(722) && ((Campaign) p_resultsTabsPanel).nodeInfo.getFreezeStatus() == 0)
			contentPanel.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);

		// Form item indexes used across this class: 0 id, 1 name, 6 description, 7 status, 8 type,
		// 10 execution date. These fields keep the values as loaded and are the baseline for the
		// audit entries.
		sessionName = tablePanel.getItemValue(1);
		sessionType = tablePanel.getItemValue(8);
		sessionDescription = tablePanel.getItemValue(6);
		sessionStatus = tablePanel.getItemValue(7);
	}

	@Override
	public ControlBar getActionPanel() {
		return actionPanel;
	}

	@Override
	public void submit() {

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp sess det ]  ", "submit pressed");

		// check mandatory fields
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp def det  ]  ", "checking if all non-read-only and mandatory fields were filled...");
		Vector missingFields = tablePanel.getMissingMandatoryFields();
		// One missing field gets the singular message, more get the count; the list is shown bold
		// without its brackets, and the method stops before any database call.
		if (missingFields.size() > 0) {
			// build error message
			String fieldsMessage = (missingFields.size() == 1) ? AppContext.localization.getTerm("error.content._Mandatory_field_has_not_been_filled", "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingFields)) + "</b>" : AppContext.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled", "" + missingFields.size(), "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingFields)) + "</b>";
			// show error message
			CUtils.showErrorMessage(contentPanel, AppContext.localization.getTerm("error.title.Operation_impossible"), fieldsMessage, AppContext.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"), 0);
			return;
		}

		// isolate data for analysis & processing
		String sessionId = tablePanel.getItemValue(0);
		// These locals shadow the fields: the locals hold the edited values, while this.* still
		// holds the loaded ones.
		String sessionName = tablePanel.getItemValue(1);
		String sessionType = tablePanel.getItemValue(8);
		String sessionDescription = tablePanel.getItemValue(6);
		String sessionStatus = tablePanel.getItemValue(7);
		String executionDate = tablePanel.getItemValue(10);

		// get parent id from tree
		NodeInfo2 campaignUserObject = (NodeInfo2) ((FilterableTreeNode) getOwnerPanel().getTreeTableNode().getParent()).getUserObject();

		// check if name doesn't already exist in DB
		int nameRecords = ServiceLocator.getReader().countRecordsWithValue("table_sess", "campaign_session_name", sessionName, "campaign_id", "" + campaignUserObject.getId(), "campaign_session_id", sessionId);
		// Any positive count from the lookup, scoped by parent campaign id and this session id,
		// blocks the save before anything is written.
		if (nameRecords > 0) {
			// an item already exists for this criteria,
			// show an error to prevent saving
			CUtils.showErrorMessage(contentPanel, AppContext.localization.getTerm("error.title.Invalid_name"), AppContext.localization.getTerm("error.content.Item_already_exists"), AppContext.localization.getTerm("error.resolution.Set_name_not_already_in_use"), 0);
			return;
		}

		// save changes in database
		nameRecords = ServiceLocator.getUpdater().updateCampaignSessionDetails(sessionId, sessionName, sessionDescription, sessionStatus, executionDate, sessionType);

		// we update the model if the changes have been done succesfully
		if (nameRecords > 0) {

			// With a read-only tree the whole model is reloaded; otherwise only this node is
			// changed and the tree refreshed.
			if (ServiceLocator.getTreeManager().isReadOnly((short) 8)) {

				// reload the whole model
				AppContext.contentPanel.reloadModel();

			} else {

				System.err.println("===> modifying the model locally to update an existing node...");

				// get node from index
				FilterableTreeNode currentNode = (FilterableTreeNode) AppSettings.campaignNodeIndex.get(NodeInfo2.uniqueIdFor((short) 9, Integer.parseInt(sessionId)));

				// change data
				CampaignNode currentObject = (CampaignNode) currentNode.getUserObject();
				currentObject.setName(sessionName);
				currentObject.setStatus(Short.parseShort(sessionType));

				// get parent node and remove the node from tree
				FilterableTreeNode saveNode = (FilterableTreeNode) currentNode.getParent();
				// The node is removed before insertIndex runs, so its old position does not count
				// when the sorted place for the new name is computed.
				currentNode.removeFromParent();

				// re insert the node in the tree and at the right place within the folder
				saveNode.insert(currentNode, TreeNodeUtils.insertIndex(saveNode, sessionName, (short) 9));

				// notify change of status
				ServiceLocator.getTreeManager().addNode((short) 8, currentNode);

				// reload tree
				AppSettings.contentPanel.refresh();
			}

			// cache cleanup
			AppContext.sutTreeChangedTypes.put((short) 11, "*");
			// Runs after every successful update, in either branch, putting "*" under these type
			// keys in the sut, test and defect change maps.
			AppSettings.testTreeChangedTypes.put((short) 1, "*");
			AppSettings.testTreeChangedTypes.put((short) 2, "*");
			AppSettings.testTreeChangedTypes.put((short) 3, "*");
			AppSettings.testTreeChangedTypes.put((short) 6, "*");
			AppSettings.defectTreeChangedTypes.put((short) 10, "*");

			// create audit entries for modifications
			Calendar calendar = CCalendarUtils.getTimezonedInstance();

			// check name
			if (!sessionName.equals(this.sessionName)) {
				// All entries share one timestamp and read old --> new; renaming "Smoke" to
				// "Nightly" records "Smoke --> Nightly".
				ServiceLocator.getInserter().insertChange("9", sessionId, CCalendarUtils.calendarToString(calendar), AppSettings.currentUserId + "", "15", this.sessionName + " --> " + sessionName);
			}

			// check type
			if (!sessionType.equals(this.sessionType)) {
				// Both the old and new type must parse as short; the entry stores their status
				// names rather than the raw numbers.
				ServiceLocator.getInserter().insertChange("9", sessionId + "", CCalendarUtils.calendarToString(calendar), AppSettings.currentUserId + "", "83", ReportStatus.getStatusName(Short.parseShort(this.sessionType)) + " --> " + ReportStatus.getStatusName(Short.parseShort(sessionType)));
			}

			// check description
			if (!sessionDescription.equals(this.sessionDescription)) {
				ServiceLocator.getInserter().insertChange("9", sessionId, CCalendarUtils.calendarToString(calendar), AppSettings.currentUserId + "", "8", this.sessionDescription + " --> " + sessionDescription);
			}

			// check status
			if (!sessionStatus.equals(this.sessionStatus)) {
				ServiceLocator.getInserter().insertChange("9", sessionId, CCalendarUtils.calendarToString(calendar), AppSettings.currentUserId + "", "9", this.sessionStatus + " --> " + sessionStatus);
			}

		} else {
			// check in case the node is currently deleted
			// otherwise we don't do anything
			if (!TreeNodeUtils.checkNodeExistsByType((short) 8, (short) 9, sessionId)) {
				// A zero update count with the node gone from the tree clears the current session
				// and the selection; if the node still exists nothing happens.
				AppSettings.currentSession = null;
				AppSettings.contentPanel.selectNode(false, null, false);
			}
		}
	}

	@Override
	public void reload() {
		// Guards against a null form before releasing its date choosers.
		if (tablePanel != null) {
			tablePanel.cleanupDateChoosers();
		}
	}

	@Override
	public HashSet getMissingFields() {
		// Gathers the form's modified values into a new set on each call.
		HashSet data = new HashSet();
		data.addAll(tablePanel.getModifiedValues());
		return data;
	}

	@Override
	public void clearModified() {
		tablePanel.clearModified();
	}
}
