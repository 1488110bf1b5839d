package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * Form for creating a requirement of the integrated requirement connector in a folder. The form
 * items keep the ids of the requirement details form (2 name, 3 description). Submitting writes
 * the requirement, its first version (status, type and priority at their defaults, no risk
 * factors, coverage 0) and a history entry, then closes the panel; the other fields are set later
 * in the requirement's details.
 */
public class RequirementCreatePanel extends ResultsTabsPanel {

	private final FormPanel form;

	private final ControlBar buttons;

	/* ids of the form items in the xml string */
	private final int NAME_FIELD = 2;
	/**
	 * These ids must match the formItem ids in the xml built below, because getItemValue looks
	 * items up by them.
	 */
	private final int DESCRIPTION_FIELD = 3;

	/* values of the first version: status and priority as for a new specification, type id 10 */
	private final String DEFAULT_STATUS = "10";
	private final String DEFAULT_PRIORITY = "20";
	private final String DEFAULT_TYPE = "10";

	/**
	 * Stays -1 unless the panel that opened this one is a folder panel (its own node) or a
	 * requirement detail panel (its tree parent).
	 */
	private int folderId = -1;


	/**
	 * The new requirement goes under folderId. For a folder panel that is the caller's own node;
	 * for a requirement panel it is the parent of the caller's node.
	 */
	public RequirementCreatePanel(ResultsTabsPanel ee) {
		super(ee.getTreeTableNode());

		// Any other caller leaves folderId at -1, and the name check and the inserts then receive
		// -1.
		if (ee instanceof FolderDetailsPanel)
			folderId = ((NodeInfo2) treeTableNode.getUserObject()).getId();
		else if (ee instanceof RequirementTabsPanel || ee instanceof RequirementDetailsPanel3)
			folderId = ((NodeInfo2) ((FilterableTreeNode) treeTableNode.getParent()).getUserObject()).getId();

		/* submit and cancel buttons */
		buttons = new ControlBar(0L + 1L + 2L, this);

		StringBuffer b = new StringBuffer();
		b.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		b.append("<form>");
		b.append("<formItem type=\"string\" id=\"" + NAME_FIELD        + "\" name=\"" + AppSettings.localization.getTerm("label.Name")        + "\" value=\"\" readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>");/* mandatory */
		b.append("<formItem type=\"html\"   id=\"" + DESCRIPTION_FIELD + "\" name=\"" + AppSettings.localization.getTerm("label.Description") + "\" value=\"\" readOnly=\"false\" mode=\"edit\"/>");/* not-mandatory */
		b.append("</form>");

		// getFirstChild is the form element whose formItem children the FormPanel builds its
		// fields from.
		Node node = CXmlDocumentFactory.createXMLDoc(b.toString()).getFirstChild();
		form = new FormPanel(this, null, node);

		core = new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		core.add(form.getRootPanel(), BorderLayout.CENTER);
		core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
	}


	@Override
	public void cleanup() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt req ]  ", "disposing all internal components of the create requirement panel...");
		// Called by both cancel and submit before the panel is disposed.
		form.getRootPanel().removeAll();
		buttons.getButtonPanel().removeAll();
	}


	@Override
	public void cancel() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt req ]  ", "cancel pressed");
		cleanup();
		PanelNavigator.disposeCreateRequirement();
	}


	@Override
	public void submit() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt req ]  ", "submit pressed");

		/* check if all mandatory fields were filled-in */
		Vector missingFields = form.getMissingMandatoryFields();
		// Stops before any row is written, so the user can correct the form and submit again.
		if (missingFields.size() > 0) {
			CUtils.showErrorMessage(core,
				AppSettings.localization.getTerm("error.title.Operation_impossible"),
				AppSettings.localization.getTerm("error.content._Mandatory_field_has_not_been_filled", "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingFields) + "</b>"),
				AppSettings.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"),
				0);
			return;
		}

		String lStrName = form.getItemValue(NAME_FIELD);
		// A second guard on the name, because it is used for the uniqueness count and the insert.
		if (lStrName.length() == 0) {
			CUtils.showErrorMessage(core,
				AppSettings.localization.getTerm("error.title.Invalid_name"),
				AppSettings.localization.getTerm("error.content.Empty_name"),
				AppSettings.localization.getTerm("error.resolution.Set_valid_name"),
				0);
			return;
		}
		// Names only have to be unique within the folder.
		if (ServiceLocator.getReader().countRows("table_req_int", "requirement_name", lStrName, "folder_id", folderId + "") > 0) {
			CUtils.showErrorMessage(core,
				AppSettings.localization.getTerm("error.title.Invalid_name"),
				AppSettings.localization.getTerm("error.content.Item_already_exists"),
				AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
				0);
			return;
		}
		String lStrDescription = form.getItemValue(DESCRIPTION_FIELD);

		/* the requirement, then its first version, then the state of that version */
		int lRequirementId = ServiceLocator.getInserter().createIntegratedRequirement("" + folderId, lStrName);
		// The conditions short-circuit, so each insert runs only after the one before returned a
		// positive id. lVersionId stays -1 when the requirement insert fails.
		int lVersionId = -1;
		if (lRequirementId <= 0
			|| (lVersionId = ServiceLocator.getInserter().createRequirementData("" + lRequirementId, lStrDescription, DEFAULT_TYPE, DEFAULT_PRIORITY, DEFAULT_STATUS, "0", "1")) <= 0
			|| ServiceLocator.getInserter().tagRequirement("" + lVersionId, "10") <= 0) {
			// A row written before the failing step is kept; the user is prompted to restart.
			ErrorHandler2.promptRestartOnSqlError();
			cleanup();
			PanelNavigator.disposeCreateRequirement();
			return;
		}

		/* add the new node to the model */
		if (ServiceLocator.getTreeManager().isReadOnly((short) 4)) {
			AppSettings.contentPanel.refresh();
		} else {
			System.err.println("===> modifying the model locally to insert a new node...");
			// Derived values for a requirement with no specifications: 1 requirement, 0
			// specifications, and score 0 times the priority weight. The level is therefore ceil(0
			// / weight), which is 0 for a positive weight.
			short lPriority = Short.parseShort(DEFAULT_PRIORITY);
			RequirementNode lRequirementNode = new RequirementNode(
				(short) 4, lRequirementId, lStrName, Short.parseShort(DEFAULT_STATUS),
				lPriority, (short) 0, (short) 0, new ArrayList<Integer>());
			lRequirementNode.setNbRequirements(1);
			lRequirementNode.setNbSpecifications(lRequirementNode.getSpecOrTestIds().size());
			lRequirementNode.setLastModified(RequirementUtils.getPriorityCoverageWeight(lPriority));
			lRequirementNode.setScore(0 * RequirementUtils.getPriorityCoverageWeight(lPriority));
			lRequirementNode.setLevel((short) Math.ceil(lRequirementNode.getScore() / lRequirementNode.getLastModified()));
			lRequirementNode.setFlags((short) 0);
			lRequirementNode.setSize(0L);
			lRequirementNode.setWeight(0D);

			FilterableTreeNode lNode = new FilterableTreeNode(lRequirementNode);
			// The folder is looked up under type 3; a -1 id or a missing entry gives null and the
			// insert throws.
			FilterableTreeNode lParentNode = (FilterableTreeNode) (AppSettings.requirementNodeIndex.get(NodeInfo2.uniqueIdFor((short) 3, folderId)));
			lParentNode.insert(lNode, TreeNodeUtils.insertIndex(lParentNode, lStrName, (short) 4));
			// The node is attached to its parent and registered before selectNode looks it up by
			// its unique id.
			ServiceLocator.getTreeManager().addNode((short) 4, lNode);
			AppSettings.contentPanel.selectNode(false, NodeInfo2.uniqueIdFor((short) 4, lRequirementId), true);
		}

		// The "*" entries mark these caches for a full reload after a new requirement exists.
		AppSettings.sutTreeChangedTypes.put((short) 11, "*");
		AppSettings.specificationTreeChangedTypes.put((short) 5, "*");
		if (!AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
			AppSettings.testTreeChangedTypes.put((short) 6, "*");

		/* history entry of the creation (entity type 4, action 1) */
		Calendar lNow = CCalendarUtils.getTimezonedInstance();
		// The history entry comes after the tree update, and the panel closes whatever
		// insertChange returns.
		ServiceLocator.getInserter().insertChange("4", "" + lRequirementId,
			CCalendarUtils.calendarToString(lNow), AppSettings.currentUserId + "", "1", lStrName);

		// Same order as cancel: internal components first, then the panel itself.
		cleanup();
		PanelNavigator.disposeCreateRequirement();
	}


	public ControlBar getButtons() {
		return buttons;
	}


	public FormPanel getForm() {
		return form;
	}
}
