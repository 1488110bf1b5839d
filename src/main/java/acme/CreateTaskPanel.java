/*
 * Collects a new task's name, description, priority and effort in a form built from inline XML,
 * checks it, and stores the task in a folder taken from the panel that opened it. The constructor
 * works out the folder id, builds the form and places it above the control bar. Submit checks
 * mandatory fields, that the name is unique in the folder and that effort is within bounds. It
 * then inserts the task, updates or refreshes the tree and writes a change record. Cancel, success
 * and insert failure each end with cleanup followed by disposing the create-task panel.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Node;

/** This the panel to enter a new task */

public class CreateTaskPanel extends ResultsTabsPanel {
	private final FormPanel formPanel;
	private final ControlBar buttonPanel;

	/* folder id */
	private int folderId = -1;

	/*
	 * constructor, should be passed the panel of the node in the tree which has
	 * been selected to create the new task
	 */
	public CreateTaskPanel(ResultsTabsPanel ee) {
		super(ee.getTreeTableNode());

		// From a folder details panel the selected node is the folder itself; from a tabbed
		// details panel the folder is the parent of the shown node. Any other panel leaves
		// folderId at -1.
		if (ee instanceof FolderDetailsPanel) {
			folderId = ((NodeInfo2) treeTableNode.getUserObject()).getId();
		} else if (ee instanceof TabbedDetailsPanel) {
			folderId = ((NodeInfo2) ((FilterableTreeNode) ((TabbedDetailsPanel) ee).getTreeTableNode().getParent())
					.getUserObject()).getId();
		}

		// Passes the combined value 3 and this panel as the bar's owner.
		buttonPanel = new ControlBar(0L + 1L + 2L, this);

		StringBuffer buffer = new StringBuffer();

		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		buffer.append("<form>");
		// The ids 1 to 4 set here are the keys submit later gives getItemValue to read name,
		// description, priority and effort.
		buffer.append("<formItem type=\"string\"   id=\"1\" name=\"" + AppSettings.localization.getTerm("label.Name")
				+ "\" value=\"\"    readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>");
		buffer.append("<formItem type=\"html\"     id=\"2\" name=\"" + AppSettings.localization.getTerm("label.Description")
				+ "\" value=\"\"    readOnly=\"false\" mode=\"edit\"/>");
		// Priority starts at 5 on a slider running from 0 to 10.
		buffer.append("<formItem type=\"slider\"   id=\"3\" name=\"" + AppSettings.localization.getTerm("label.Priority")
				+ "\" value=\"5\"   readOnly=\"false\" min=\"0\" max=\"10\"/>");
		buffer.append("<formItem type=\"float\"    id=\"4\" name=\"" + AppSettings.localization.getTerm("label.Estimated_effort")
				+ "\" value=\"1.0\" readOnly=\"false\" mandatory=\"true\"/>");
		buffer.append("</form>");

		Node firstChild = CXmlDocumentFactory.createXMLDoc(buffer.toString()).getFirstChild();

		formPanel = new FormPanel(this, null, firstChild);

		core = new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		core.add(formPanel.getRootPanel(), BorderLayout.CENTER);
		core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
	}

	@Override
	public void cleanup() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt task]  ",
				"disposing all internal components of CPanel_CreateTask...");
		// Empties the form and button containers; every path that disposes this panel calls this
		// first.
		formPanel.getRootPanel().removeAll();
		buttonPanel.getButtonPanel().removeAll();
	}

	@Override
	public void cancel() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt task]  ",
				"cancel pressed");
		cleanup();

		PanelNavigator.disposeCreateTask();
	}

	@Override
	public void submit() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt task]  ",
				"submit pressed");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp def det  ]  ",
				"checking if all non-read-only and mandatory fields were filled...");

		// Holds the names of mandatory fields left empty. Its toString with the brackets stripped
		// becomes the bold list in the message, so [Name, Estimated effort] shows as Name,
		// Estimated effort.
		Vector errors = formPanel.getMissingMandatoryFields();

		if (errors.size() > 0) // mandatory fields were missed
		{
			// One missing field uses the singular message; two or more use the plural message,
			// which also takes the count.
			CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Operation_impossible"), errors.size() == 1
					? AppSettings.localization.getTerm("error.content._Mandatory_field_has_not_been_filled",
							"<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + errors)) + "</b>"
					: AppSettings.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled", errors.size() + "",
							"<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + errors)) + "</b>",
					AppSettings.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"), 0);

			return;
		}

		String formName = formPanel.getItemValue(1);

		// The name must be non-empty and must not already exist as task_name in table_task for the
		// same folder_id.
		if (formName.length() == 0) {
			CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"),
					AppSettings.localization.getTerm("error.content.Empty_name"),
					AppSettings.localization.getTerm("error.resolution.Set_valid_name"), 0);

			return;
		} else if (ServiceLocator.getReader().countRows("table_task", "task_name", formName, "folder_id",
				folderId + "") > 0) {
			CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"),
					AppSettings.localization.getTerm("error.content.Item_already_exists"),
					AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"), 0);

			return;
		}

		String formEffort = formPanel.getItemValue(4);
		String formPriority;

		// Effort is parsed as a double: 99.9 passes and 100 is refused. Text that is not a number
		// makes parseDouble throw NumberFormatException.
		if (Double.parseDouble(formEffort) >= 100) {
			CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_number"),
					AppSettings.localization.getTerm("error.content._Number_should_be_less_than", "99"),
					AppSettings.localization.getTerm("error.resolution.Set_valid_number"), 0);

			return;
		}

		String formDescription = formPanel.getItemValue(2);

		formPriority = formPanel.getItemValue(3);

		// Returns the new task id; a value of 0 or less is treated as a failed insert.
		int newId = ServiceLocator.getInserter().insertTask(folderId + "", formName, formDescription, formPriority,
				formEffort);

		if (newId > 0) {
			// If tree type 6 is writable, the local model is patched instead of reloaded. A type
			// 27 SpecNode is wrapped in a tree node and inserted under the folder's type 29 node,
			// at the index TreeNodeUtils computes for the name. The node is then announced to
			// TreeNotifier and selected. If tree type 6 is read-only, the whole content panel is
			// refreshed instead.
			if (!ServiceLocator.getTreeManager().isReadOnly((short) 6)) {
				/* here add the new node to the model */
				System.err.println("===> modifying the model locally to insert a new node...");

				SpecNode specNode = new SpecNode((short) 27, newId, (short) -1, formName,
						Double.parseDouble(formEffort), false);

				FilterableTreeNode treeNode = new FilterableTreeNode(specNode);

				// The folder node must already be in projectNodeIndex under its unique id, or
				// parent is null here.
				FilterableTreeNode parent = (FilterableTreeNode) AppSettings.projectNodeIndex
						.get(NodeInfo2.uniqueIdFor((short) 29, folderId));

				parent.insert(treeNode, TreeNodeUtils.insertIndex(parent, formName, (short) 27));

				// here refresh the toolbar tree panel & the context menu
				ServiceLocator.getTreeManager();

				TreeNotifier.addNode((short) 6, treeNode);

				AppSettings.contentPanel.selectNode(false, NodeInfo2.uniqueIdFor((short) 27, newId), true);
			} else {
				AppSettings.contentPanel.refresh();
			}

			Calendar cal = CCalendarUtils.getTimezonedInstance();

			// Records type 27, the new id, the current timezoned timestamp, the current user,
			// action code 1 and the task name.
			ServiceLocator.getInserter().insertChange("27", String.valueOf(newId),
					CCalendarUtils.calendarToString(cal), String.valueOf(AppSettings.currentUserId),
					String.valueOf(1), formName);

			cleanup();

			PanelNavigator.disposeCreateTask();
		} else {
			// On a failed insert the user is asked to restart, and the panel is still cleaned up
			// and disposed.
			ErrorHandler2.promptRestartOnSqlError();

			cleanup();

			PanelNavigator.disposeCreateTask();
		}
	}

	public ControlBar getButtonPanel() {
		return buttonPanel;
	}

	public FormPanel getFormPanel() {
		return formPanel;
	}
}
