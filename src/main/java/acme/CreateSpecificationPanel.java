/*
 * Shows a form for creating a new specification entry inside a folder and, on submit, validates it
 * and writes it through the inserter in a fixed sequence of steps. The constructor works out the
 * target folder id from the panel it was opened from, assembles the form as XML text, parses it
 * into a FormPanel, and stacks the form above the button bar in `core`. `submit` rejects missing
 * mandatory fields, an empty name or a name already used in that folder, then creates the record,
 * its first version, the version tag and the custom field values. If any of these fails, it
 * prompts a restart and disposes the panel. On success it either refreshes the content panel or
 * patches the in-memory tree and selects the new node, then marks the report trees as changed and
 * records a change entry. Every exit except the validation errors ends with `cleanup` followed by
 * `PanelNavigator.disposeCreateSpecification`.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Node;

public class CreateSpecificationPanel extends ResultsTabsPanel {
	private final FormPanel form;
	private final ControlBar buttonPanel;

	/* ids of the form items in the xml string */
	private final int FORMAL_FIELD = 0;
	/**
	 * These ids must match the id attributes written into the XML, because `form.getItemValue(id)`
	 * looks items up by them; id 3 is not used.
	 */
	private final int NAME_FIELD = 1;
	private final int DESCRIPTION_FIELD = 2;
	private final int PRIORITY_SLIDER = 4;
	private final int STATUS_SLIDER = 5;


	/**
	 * Stays -1 when the source panel is neither a folder panel nor an item panel, and that value
	 * then reaches the duplicate check and the insert.
	 */
	private int folderId = -1;


	public CreateSpecificationPanel(ResultsTabsPanel ee) {
		super(ee.getTreeTableNode());

		if (ee instanceof FolderDetailsPanel) {
			// From a folder panel, the node itself is the target folder.
			folderId = ((NodeInfo2) treeTableNode.getUserObject()).getId();
		}
		else if (ee instanceof ItemDetailPanel) {
			// From an item panel, the id comes from the item's parent tree node, so the new entry
			// lands next to the selected item.
			folderId = ((NodeInfo2) ((FilterableTreeNode) ((ItemDetailPanel) ee).getTreeTableNode().getParent()).getUserObject()).getId();
		}

		/* submit and cancel buttons */
		buttonPanel = new ControlBar(0L + 1L + 2L, this);

		// Each formItem's id attribute carries one of the field constants, which is how `submit`
		// reads the values back.
		StringBuffer b = new StringBuffer();
		b.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		b.append("<form>");
		b.append("<formItem type=\"boolean\"               id=\"" + FORMAL_FIELD  + "\" name=\"" + AppSettings.localization.getTerm("label.Formal")  + "\" value=\"\" readOnly=\"false\"/>");
		// The name is mandatory and capped at 128 characters, so `getMissingMandatoryFields`
		// reports it when it is left empty.
		b.append("<formItem type=\"string\"                id=\"" + NAME_FIELD    + "\" name=\"" + AppSettings.localization.getTerm("label.Name")    + "\" value=\"\" readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>");/* mandatory */
		b.append("<formItem type=\"html\"                  id=\"" + DESCRIPTION_FIELD   + "\" name=\"" + AppSettings.localization.getTerm("label.Description")   + "\" value=\"\" readOnly=\"false\" mode=\"edit\"/>");/* not-mandatory */

		// The status slider starts at 10, and its options are built for that same value.
		b.append("<formItem type=\"slider_status_generic\" id=\"" + STATUS_SLIDER   + "\" name=\"" + AppSettings.localization.getTerm("label.Status") + "\" value=\"" + 10 + "\" parameters=\"" + ReportStatusPriority.getStatusOptions((short) 10) + "\" readOnly=\"false\"/>");

		// The priority slider starts at 20; its value is later parsed with `Short.parseShort`, so
		// the options must yield numeric values.
		b.append("<formItem type=\"slider_string\"         id=\"" + PRIORITY_SLIDER   + "\" name=\"" + AppSettings.localization.getTerm("label.Priority") + "\" value=\"" + 20 + "\" direction=\"" + 1 + "\" parameters=\"" + ReportStatusPriority.getPriorityOptions() + "\" readOnly=\"false\"/>");

		// Custom field items are appended inside the same form, and their values are sent later by
		// `sendFormValues` against the version id.
		b.append(ServiceLocator.getReader().getCustomFieldFormItems((short) 5, false, -1, 0, true));


		/* create the form */
		b.append("</form>");

		// The first child of the parsed document is the `<form>` element that FormPanel builds
		// from.
		Node node = CXmlDocumentFactory.createXMLDoc(b.toString()).getFirstChild();
		// The items are reordered in the DOM before FormPanel reads them, so the append order
		// above need not be the display order.
		ErrorHandler2.sortFormItemsByPosition(node);
		form = new FormPanel(this, null, node);

		// `core` is the inherited component the host shows: the form fills the centre and the
		// buttons sit below it.
		core = new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		core.add(form.getRootPanel(), BorderLayout.CENTER);
		core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
	}


	@Override
	public void cleanup() {
		// Only empties the form and button containers; the fields keep their references, so the
		// panel should not be reused afterwards.
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt spec]  ", "disposing all internal components of CPanel_CreateSpecification...");

		/* remove references to components and services */
		form.getRootPanel().removeAll();/* the form */
		buttonPanel.getButtonPanel().removeAll();/* button panel */
	}


	@Override
	public void cancel() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt spec]  ", "cancel pressed");

		/* dispose and replace */
		cleanup();
		// Disposal comes after `cleanup`, matching every other exit path of this class.
		PanelNavigator.disposeCreateSpecification();
	}


	@Override
	public void submit() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt spec]  ", "submit pressed");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp def det  ]  ", "checking if all non-read-only and mandatory fields were filled...");

		/* check if all mandatory fields were filled-in */
		Vector missingFields = form.getMissingMandatoryFields();
		// The message uses a singular or plural text, prints the list as the Vector's string form
		// with its brackets stripped, and wraps it in bold.
		if (missingFields.size() > 0) {/* some fields were missing */
			CUtils.showErrorMessage(core,
												 AppSettings.localization.getTerm("error.title.Operation_impossible"),
												 missingFields.size() == 1 ?
												 AppSettings.localization.getTerm("error.content._Mandatory_field_has_not_been_filled",
												 "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingFields)) + "</b>" :
												 AppSettings.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled", missingFields.size() + "", "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingFields)) + "</b>",
												 AppSettings.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"),
												 0);

			// Nothing is written to the database when a mandatory field is missing.
			return;
		}
		String proposedName = "";
		String formal = "", description = "";
		int specificationId = -1;
		int versionId = -1;

		/* check if there is a node with the same name in this folder */
		proposedName = form.getItemValue(NAME_FIELD);
		// This check on an empty name runs separately from the mandatory-field check above.
		if (proposedName.length() == 0) {
			CUtils.showErrorMessage(core,
												 AppSettings.localization.getTerm("error.title.Invalid_name"),
												 AppSettings.localization.getTerm("error.content.Empty_name"),
												 AppSettings.localization.getTerm("error.resolution.Set_valid_name"),
												 0);
			return;
		}
		// Uniqueness is checked only within `folderId` by exact name, so the same name may exist
		// in other folders.
		if (ServiceLocator.getReader().countRows("table_spec", "specification_name", proposedName, "folder_id", folderId + "") > 0) {
			CUtils.showErrorMessage(core,
												 AppSettings.localization.getTerm("error.title.Invalid_name"),
												 AppSettings.localization.getTerm("error.content.Item_already_exists"),
												 AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
												 0);
			return;
		}

		formal = form.getItemValue(FORMAL_FIELD);
		description = form.getItemValue(DESCRIPTION_FIELD);
		String priority = form.getItemValue(PRIORITY_SLIDER);
		String status = form.getItemValue(STATUS_SLIDER);


		/* store the specification's details to the database and add the specification node to the memory */
		specificationId = ServiceLocator.getInserter().createSpecification(folderId + "", proposedName);
		if (specificationId > 0) {/* insertion of specification item was successful */

			/* create version database instance */
			if ((versionId = ServiceLocator.getInserter().insertSpecificationContent(specificationId + "", formal, description, priority, status, "1", "0")) <= 0) {
				ErrorHandler2.promptRestartOnSqlError();
				cleanup();
				PanelNavigator.disposeCreateSpecification();
				return;
			}

			/* set the state of the new version */
			if (ServiceLocator.getInserter().tagSpecification(versionId + "", "10") <= 0) {
				ErrorHandler2.promptRestartOnSqlError();
				cleanup();
				PanelNavigator.disposeCreateSpecification();
				return;
			}

			/* deal with any custom fields */
			if (ErrorHandler2.sendFormValues(form, versionId + "", false) <= 0) {
				ErrorHandler2.promptRestartOnSqlError();
				cleanup();
				PanelNavigator.disposeCreateSpecification();
				return;
			}

			/* add the new node to the model */
			if (ServiceLocator.getTreeManager().isReadOnly((short) 5) == true) {/* model was reloaded */
				AppSettings.contentPanel.refresh();
			}
			else {/* simulate model reload */
				System.err.println("===> modifying the model locally to insert a new node...");

				/* create node based on form object */
				SpecificationNode node = new SpecificationNode((short) 5, specificationId, proposedName, Short.parseShort(status), Short.parseShort(priority), (short) 0, new ArrayList(), (short) 0);
				/* set extra info */
				node.setVersionNumber(1);
				node.setRevisionNumber(0);
				node.setPriority(Short.parseShort(priority));
				// Example: if the priority maps to weight 3, total is 3, covered is 3*0 = 0, and
				// coverage is ceil(0/3) = 0.
				node.setTotalWeight((long) ReportStatusPriority.getPriorityCoverageWeight(Short.parseShort(priority)));// the currently selected weight
				node.setCoveredWeight((double) (ReportStatusPriority.getPriorityCoverageWeight(Short.parseShort(priority)) * 0));
				node.setCoverage((short) Math.ceil(node.getCoveredWeight() / node.getTotalWeight()));
				// The statistics arrays are built only when at least one of the two statistics
				// flags is on.
				if (AppSettings.applicationConfigBackup.statisticsSpecificationsOnRootNodeEnabled || AppSettings.applicationConfigBackup.statisticsSpecificationsOnFolderNodesEnabled) {
					/* add to status statistics */
					int[] statuses = new int[PriorityLevels.defaultLevels.length];
					// This builds a one-hot array: if the status equals `defaultLevels[2]`,
					// statuses is {0,0,1,0,...}; an unknown status leaves all zeros.
					int index = Arrays.asList(PriorityLevels.defaultLevels).indexOf(new Short(Short.parseShort(status)));
					if (index >= 0) {
						statuses[index] = 1;
					}
					node.setStatusStatistics(statuses);

					/* add to priority statistics */
					int[] priorities = new int[PriorityLevels.fallbackLevels.length];
					// Priorities are matched against `fallbackLevels`, not `defaultLevels`, and
					// follow the same one-hot rule.
					index = Arrays.asList(PriorityLevels.fallbackLevels).indexOf(new Short(Short.parseShort(priority)));
					if (index >= 0) {
						priorities[index] = 1;
					}
					node.setPriorityStatistics(priorities);
				}

				/* insert as child to the correct parent in memory with a correct index */
				FilterableTreeNode newNode = new FilterableTreeNode(node);
				// The parent folder is found in the index by the unique id built from type 3 and
				// `folderId`.
				FilterableTreeNode parentFolder = (FilterableTreeNode) AppSettings.specificationNodeIndex.get(NodeInfo2.uniqueIdFor((short) 3, folderId));
				// `insertIndex` picks the child position from the proposed name, so the node does
				// not simply go to the end.
				parentFolder.insert(newNode, TreeNodeUtils.insertIndex(parentFolder, proposedName, (short) 5));
				ServiceLocator.getTreeManager();

				/* notify listener and select new node */
				TreeNotifier.addNode((short) 5, newNode);
				AppSettings.contentPanel.selectNode(false, NodeInfo2.uniqueIdFor((short) 5, specificationId), true);
			}

			/* update reports */
			AppSettings.requirementTreeChangedTypes.put((short) 4, "*");
			AppSettings.testTreeChangedTypes.put((short) 6, "*");

			/* create baseline 1 for this version */
			Calendar now = CCalendarUtils.getTimezonedInstance();
			ServiceLocator.getInserter().insertChange("5",
											   specificationId + "",
											   CCalendarUtils.calendarToString(now),
											   AppSettings.currentUserId + "",
											   "1",
											   proposedName);
		} else {/* insertion of specification item was not successful */
			// Reached when creating the specification row itself failed.
			ErrorHandler2.promptRestartOnSqlError();
			cleanup();
			PanelNavigator.disposeCreateSpecification();
			return;
		}

		/* dispose and replace */
		cleanup();
		PanelNavigator.disposeCreateSpecification();
	}


	public ControlBar getButtonPanel() {
		return buttonPanel;
	}


	public FormPanel getForm() {
		return form;
	}
}
