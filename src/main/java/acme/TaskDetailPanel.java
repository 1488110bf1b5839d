/*
 * Shows a task's fields in a form and, on submit, checks them and writes the task details back
 * through the updater. Submit runs a chain of checks (mandatory fields, completion below 100, name
 * not already used in the parent folder) and stops at the first failure with an error dialog. A
 * successful update is written to the change journal and refreshes the content panel. An update
 * that touches no rows checks whether the task still exists in the tree and deactivates the tree
 * if it does not.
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

public class TaskDetailPanel extends BasePanel
{
	private ControlBar actionBar; // never assigned, the local control bar of the constructor is used instead
	private final FormPanel form; // fields panel, and keep track of date choosers for later cleanup

	public TaskDetailPanel(ResultsTabsPanel ownerView, String xmlString, Node n)
	{
		super(ownerView);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp task det ]  ", "disp panel list constructed");

		long controlflags =	2L;
		ControlBar controlBar = new ControlBar(controlflags, this);

		form = new FormPanel(ownerView, xmlString, n);

		panel = new JPanel(new BorderLayout());
		panel.setBorder(AppSettings.cellBorder);
		panel.add(form.getRootPanel(), BorderLayout.CENTER);
		// Without permission 1130 the panel shows the form alone, with no button bar below it.
		if (AppSettings.hasPermission(1130))
		{
			panel.add(controlBar.getButtonPanel(), BorderLayout.SOUTH);
		}
	}

	@Override
	public ControlBar getActionBar() {return actionBar; }

	@Override
	public void submit()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp task det ]  ", "submit pressed");

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp def det  ]  ", "checking if all non-read-only and mandatory fields were filled...");
		// The vector's toString() with its brackets removed becomes the bolded list in the
		// message, so [Name, Status] shows as Name, Status. A single entry selects the singular
		// message.
		Vector vector = form.getMissingMandatoryFields();
		if (vector.size() > 0)
		{
			CUtils.showErrorMessage(panel, AppSettings.localization.getTerm("error.title.Operation_impossible"),
					vector.size() == 1? AppSettings.localization.getTerm("error.content._Mandatory_field_has_not_been_filled", "<b>" + CTextUtils.removeLeadingAndEndingBrackets(vector+""))+"</b>" :
					AppSettings.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled", vector.size()+"", "<b>" + CTextUtils.removeLeadingAndEndingBrackets(vector+""))+"</b>",
					AppSettings.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"),
					0);
		}
		else
		{
			// Values are read by position 0 to 4, so they depend on the form's field order.
			String taskId = form.getItemValue(0);
			String taskName = form.getItemValue(1);
			String plmStatus = form.getItemValue(2);
			String comments = form.getItemValue(3);
			String completed = form.getItemValue(4);

			// The task's tree node comes from the owning panel. Its parent's user object supplies
			// the folder id used in the name check.
			FilterableTreeNode parentNode2 = ((FilterableTreeNode)getOwnerPanel().getTreeTableNode().getParent());  // parent
			NodeInfo2 parentNode = (NodeInfo2)(parentNode2.getUserObject());  // parent

			// Completed must be below 100: 99.5 passes and 100 fails. A non-numeric or null value
			// makes parseDouble throw.
			if (Double.parseDouble(completed) >= 100)
			{
				CUtils.showErrorMessage(panel, AppSettings.localization.getTerm("error.title.Invalid_number"),
						AppSettings.localization.getTerm("error.content._Number_should_be_less_than", "99"),
						AppSettings.localization.getTerm("error.resolution.Set_valid_number"),
						0);
			}
			else
			{
				// Check name uniqueness
				if (ServiceLocator.getReader().countRows("table_task",
				"task_name", taskName, "folder_id", parentNode.getId()+"","task_id", taskId) > 0)
				{
					CUtils.showErrorMessage(panel, AppSettings.localization.getTerm("error.title.Invalid_name"),
							AppSettings.localization.getTerm("error.content.Item_already_exists"),
							AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
							0);
				}
				else
				{
					int rowCount = ServiceLocator.getUpdater().updateTaskDetails(taskId, taskName, plmStatus, comments, completed);
					// Record in audit journal
					if (rowCount > 0)
					{
						// The journal entry records the task id, the current time in the
						// configured zone and the current user id.
						Calendar cal = CCalendarUtils.getTimezonedInstance();
						ServiceLocator.getInserter().insertChange("27", taskId+"",
								CCalendarUtils.calendarToString(cal), AppSettings.currentUserId+"",
								"10", "");
						
						AppSettings.contentPanel.refresh();
					}
					else  // recover from task not existing in database
					{	
						// Zero rows were updated. If the tree check finds no such task, the
						// session is cleared and the content panel deactivated; if the task is
						// found, nothing else happens.
						boolean taskExists = TreeNodeUtils.checkNodeExistsByType((short) 6, 
								(short) 27, taskId);
					    if (!taskExists)
					    {
						    AppSettings.currentSession = null; // inactivate tree
					    	AppSettings.contentPanel.setActive(false);
					    	return;
					    }
					}	
				}

			}
		}
	}

	/**
	 * Only the form's date choosers are cleaned up; form values are left as they are.
	 */
	public void clear()
	{
		if (form != null)
		{
			form.cleanupDateChoosers();
		}
	}

	/**
	 * Returns a new set built from the form's modified values, so duplicates collapse and adding
	 * to or removing from the set does not affect the form.
	 */
	@Override
	public HashSet getMissingFields()
	{
		HashSet fields = new HashSet();
		fields.addAll(form.getModifiedValues());
		return fields;
	}

	/**
	 * Only clears the form's modified state; no values are reloaded here.
	 */
	@Override
	public void refresh()
	{
		form.clearModified();
	}
}
