/*
 * Edits a sprint through a FormPanel built from the given table name and column nodes. The
 * constructor parses start date (item 5), end date (item 6) and length (item 7) into final fields
 * for the getters. submit does not change them, so they keep the values from construction. submit
 * checks mandatory fields and rejects a name the reader already counts for this project and
 * sprint. It stretches the dates to whole days and saves through the updater; on success it logs a
 * change and refreshes the SprintTabs backlog, velocity and content panel.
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

/**
 * Panel editing the details of a sprint.
 */
public class DetailsTab extends BasePanel {
    private ControlBar actionBar;
    private final FormPanel sprintForm;
    private final Calendar startDate;
    private final Calendar endDate;
    private final int sprintLength;
    private final Vector parentItems;


    public DetailsTab(ResultsTabsPanel parent, String tableName, Node columnNodes, Vector parentItems) {
        super(parent);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp sprn det ]  ", "disp panel list constructed");


        long mode = 0L + 2L;
        // The button bar is created here but added only when the user holds permission 1150.
        actionBar = new ControlBar(mode, this);


        sprintForm = new FormPanel(parent, tableName, columnNodes);

        panel = new JPanel(new BorderLayout());
        panel.setBorder(AppSettings.cellBorder);

        panel.add(sprintForm.getRootPanel(), BorderLayout.CENTER);

        if (AppSettings.hasPermission(1150))
            panel.add(actionBar.getButtonPanel(), BorderLayout.SOUTH);

        startDate = CCalendarUtils.stringToCalendar(sprintForm.getItemValue(5));
        endDate = CCalendarUtils.stringToCalendar(sprintForm.getItemValue(6));

        // Item 7 must hold an integer at construction; an empty or non-numeric value makes
        // parseInt throw and the panel is never built.
        sprintLength = Integer.parseInt(sprintForm.getItemValue(7));
        this.parentItems = parentItems;

    }


    @Override
    public ControlBar getActionPanel() {
        return actionBar;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public int getSprintLength() {
        return sprintLength;
    }

    public Vector getParentItems() {
        return parentItems;
    }

    /** the sprint's focus factor: its project's focus ratio, in percent */
    public int getSprintFactor() {
        // Uses the id of the parent's tree-table node user object, passed as a string.
        return ServiceLocator.getReader().getSprintFocusRatio("" + ((NodeInfo2) parent.getTreeTableNode().getUserObject()).getId());
    }

    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sprn det ]  ", "submit pressed");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp def det  ]  ",
                "checking if all non-read-only and mandatory fields were filled...");

        Vector missingFields = sprintForm.getMissingMandatoryFields();

        if (missingFields.size() > 0) {
            String indeedReason;

            // The missing-field vector prints as "[Name, Start]", has its brackets stripped to
            // "Name, Start" and is bolded. The plural message also receives the count, here "2".
            if (missingFields.size() == 1) {
                indeedReason = AppSettings.localization.getTerm("error.content._Mandatory_field_has_not_been_filled", "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingFields)) + "</b>";
            } else {
                indeedReason = AppSettings.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled", "" + missingFields.size(), "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingFields)) + "</b>";
            }

            CUtils.showErrorMessage(panel, AppSettings.localization.getTerm("error.title.Operation_impossible"), indeedReason,
                    AppSettings.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"), 0);
            return;
        }

        // The previous length comes from item 3's core text, while length below is the current
        // form value of the same item.
        String oldLength = sprintForm.getItem(3).getCore().getText2();
        String sprintNumber = sprintForm.getItemValue(0);
        String name = sprintForm.getItemValue(1);
        String description = sprintForm.getItemValue(2);
        String length = sprintForm.getItemValue(3);
        String startDate = sprintForm.getItemValue(5);
        String endDate = sprintForm.getItemValue(6);


        // The project is the parent of this sprint's node in the parent panel's tree.
        FilterableTreeNode projectNode = (FilterableTreeNode) getParentPanel().getTreeTableNode().getParent();
        NodeInfo2 project = (NodeInfo2) projectNode.getUserObject();

        // A non-zero count for this name, project id and sprint number stops the save with an
        // invalid-name error.
        if (ServiceLocator.getReader().countByFields("table_sprint", "sprint_name", name, "project_id", "" + project.getId(), "sprint_id", sprintNumber) > 0) {
            CUtils.showErrorMessage(panel, AppSettings.localization.getTerm("error.title.Invalid_name"), AppSettings.localization.getTerm("error.content.Item_already_exists"),
                    AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"), 0);
            return;
        }

        if (!oldLength.equalsIgnoreCase(length)) {
            // if it has now been set to 30 days
            if (length.equalsIgnoreCase("30")) {
            }

        }

        // The start is moved to 00:00:01 and the end to 23:59:59 of their days, so the saved range
        // covers both days in full. The start uses the two-argument parse with false.
        Calendar startCalendar = CCalendarUtils.stringToCalendar(startDate, false);
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 1);
        Calendar endCalendar = CCalendarUtils.stringToCalendar(endDate);
        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endCalendar.set(Calendar.MINUTE, 59);
        endCalendar.set(Calendar.SECOND, 59);

        int count = ServiceLocator.getUpdater().updateSprintDetails(sprintNumber, name, description, length, CCalendarUtils.calendarToString(startCalendar), CCalendarUtils.calendarToString(endCalendar));

        // A positive count means the sprint row was updated; only then is the change logged with
        // the current time and user and the views refreshed.
        if (count > 0) {
            Calendar currentDate = CCalendarUtils.getTimezonedInstance();
            String saveDate = CCalendarUtils.calendarToString(currentDate);
            ServiceLocator.getInserter().insertChange("28", "" + sprintNumber, saveDate, "" + AppSettings.currentUserId, "10", "");
            ((SprintTabs) model).refreshBacklog();
            ((SprintTabs) model).refreshVelocity();
            AppSettings.contentPanel.refresh();
        } else {
            // If nothing was updated and no type-28 node with this sprint number exists, the
            // session is cleared and the selection reset. If the node still exists, submit ends
            // without a message.
            if (!TreeNodeUtils.checkNodeExistsByType((short) 6, (short) 28, sprintNumber)) {
                AppSettings.currentSession = null;
                AppSettings.contentPanel.selectNode(false, null, false);
                return;
            }
        }





    }


    @Override
    public void refresh() {
        // The form may be null here, so it is checked before its date choosers are cleaned up.
        if (sprintForm != null) {
            sprintForm.cleanupDateChoosers();
        }

    }

    @Override
    public void refreshAll() {
        sprintForm.clearModified();
    }

    @Override
    public HashSet getAllNodes() {
        // Returns the form's modified values in a new set, so duplicate values appear once.
        HashSet result = new HashSet();
        result.addAll(sprintForm.getModifiedValues());
        return result;
    }

}
