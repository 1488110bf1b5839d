/*
 * Edits one absence record in a dialog panel. The constructor fetches the absence whose id is the
 * row selected in the owner's table and turns its attributes into an XML form description that
 * FormPanel renders. It then places that form above the ControlBar. submit reads the five items
 * back by id, checks the dates and overlaps through the reader service, and writes through the
 * updater service. It then refreshes the global view and the owner's views; both cancel and a
 * successful submit run cleanup before PanelNavigator disposes the edit dialog.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

@SuppressWarnings({ "rawtypes", "unchecked"})
public class AbsenceEditPanel extends ResultsTabsPanel implements ShortValues {


    private final FormPanel     formPanel;
    private final ControlBar buttonPanel;

    private final ParentView owner;
    private final UserNodeData absence;
    private final int absenceUserId;
    private final short absenceType;
    private final String startDate;
    private final String stopDate;
    private final String comment;
    private final short status;


    public AbsenceEditPanel(ParentView owner)
    {
        // The owner's panel must be a UserTabsPanel or this cast throws ClassCastException; its
        // tree node goes to the superclass, and the absence below is read from treeTableNode's
        // user object.
        super(((UserTabsPanel)owner.getOwnerPanel()).getTreeTableNode());
        this.owner = owner;
        
        // Retrieve absence information
        absence = (UserNodeData)treeTableNode.getUserObject();

        long xPosition = 0L + 1L + 2L;
        buttonPanel = new ControlBar(xPosition, this);
        // The absence edited is the row selected in the owner's table of the user's absences (its
        // id column holds the absence id); the tree node is the user.
        this.absenceUserId = owner.getContent().getTable().getSelectedId();

        // The returned list holds that one absence.
        Document xmlDocument = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getAbsence("" + this.absenceUserId));
        xmlDocument.getFirstChild();
        // Each value comes from an attribute of the list/object element of the reply; the integer
        // results are narrowed to short by the casts.
        this.absenceType = (short)CXmlDocumentFactory.getNodeIntegerValueFromXPath(xmlDocument, "list/object/@typeAbsence");
        this.startDate   = CXmlDocumentFactory.getNodeStringValueFromXPath(xmlDocument, "list/object/@startDate");
        this.stopDate    = CXmlDocumentFactory.getNodeStringValueFromXPath(xmlDocument, "list/object/@stopDate");
        this.comment     = CXmlDocumentFactory.getNodeStringValueFromXPath(xmlDocument, "list/object/@comment");
        this.status      = (short)CXmlDocumentFactory.getNodeIntegerValueFromXPath(xmlDocument, "list/object/@status");

        // Make form fields read only if absence record is approved
        String formReadOnly = (status == 30) ? "true":"false";

        // Create the form
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        buffer.append("<form>");
        // Item ids 1 to 5 are the keys submit passes to getItemValue, so renumbering an item here
        // means changing submit too. The type item shows the current type's name and offers every
        // name AbsenceStatus lists.
        buffer.append("<formItem type=\"string_choice\"         id=\"1\" name=\"" + AppContext.localization.getTerm("label.Type")       + "\" value=\"" + AbsenceStatus.getNameById(absenceType)       + "\" readOnly=\"" + formReadOnly + "\">");
        // getStatusNames() must hold at least getStatusCount() entries, or the index runs past the
        // array.
        for (int i = 0; i < AbsenceStatus.getStatusCount(); i++)
        {
            buffer.append("<choice value=\"" + AbsenceStatus.getStatusNames()[i] + "\"/>");
        }
        buffer.append("</formItem>");
        buffer.append("<formItem type=\"date\"                  id=\"2\" name=\"" + AppContext.localization.getTerm("label.Start_date") + "\" value=\"" + startDate       + "\" readOnly=\"" + formReadOnly + "\" mandatory=\"true\"/>");
        buffer.append("<formItem type=\"date\"                  id=\"3\" name=\"" + AppContext.localization.getTerm("label.Stop_date")  + "\" value=\"" + stopDate        + "\" readOnly=\"" + formReadOnly + "\" mandatory=\"true\"/>");
        // The comment is free text, so it is escaped before going into the attribute; a quote or
        // ampersand in it would otherwise break the XML parsed below.
        buffer.append("<formItem type=\"string\"                id=\"4\" name=\"" + AppContext.localization.getTerm("label.Comment")    + "\" value=\"" + CTextUtils.escapeAttributeString(comment) + "\" readOnly=\"" + formReadOnly + "\"/>");
        // The status slider ignores formReadOnly and stays editable, so a record with status 30
        // can still change status while its other fields are locked; its allowed moves come from
        // describeTransitions(status).
        buffer.append("<formItem type=\"slider_status_generic\" id=\"5\" name=\"" + AppContext.localization.getTerm("label.Status")     + "\" value=\"" + status        + "\" parameters=\"" + AbsenceStatus.describeTransitions(status) + "\" readOnly=\"false\"/>");
        buffer.append("</form>");
        // The XML declaration is not a DOM child, so getFirstChild returns the form element that
        // FormPanel expects.
        Node formNode = CXmlDocumentFactory.createXMLDoc(buffer.toString()).getFirstChild();
        formPanel = new FormPanel(this, null, formNode);

        // We are done
        this.core = new JPanel(new BorderLayout());
        this.core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        this.core.add(formPanel.getRootPanel(), BorderLayout.CENTER );
        this.core.add(buttonPanel.getButtonPanel(),      BorderLayout.SOUTH  );        
    }


    @Override
    public void cleanup()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel ed. abs ]  ", "disposing all internal components of CPanel_CreateAbsence...");
        // Runs from cancel and from a successful submit.
        formPanel.cleanupDateChoosers();
        this.formPanel.getRootPanel().removeAll();
        this.buttonPanel.getButtonPanel().removeAll();
    }


    @Override
    public void cancel()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel ed. abs ]  ", "cancel pressed");
        this.cleanup();
        PanelNavigator.disposeEditAbsenceDialog();
    }


    @Override
    public void submit()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel ed. abs ]  ", "submit pressed");

        // Abort if the dates aren't valid
        String startString  = formPanel.getItemValue(2);
        String stopString   = formPanel.getItemValue(3);
        // A null start or stop value aborts with an error and leaves the dialog open for
        // correction.
        if ((startString == null) || (stopString == null))
        {
            CUtils.showErrorMessage(
                    this.core,
                    AppSettings.localization.getTerm("error.title.Invalid_date"), 
                    AppSettings.localization.getTerm("error.content.Empty_date"),
                    AppSettings.localization.getTerm("error.resolution.Set_valid_date"),
                    0);
            return;
        }

        // Abort if start date is after stop date
        if (startString.compareTo(stopString) > 0)
        {
            // Plain string comparison, so this order matches the calendar only while both values
            // share one fixed-width, most-significant-first format; equal strings pass, which
            // accepts a one-day absence.
            CUtils.showErrorMessage(
                    this.core,
                    AppSettings.localization.getTerm("error.title.Invalid_date"), 
                    AppSettings.localization.getTerm("error.content.Start_date_after_stop_date"),
                    AppSettings.localization.getTerm("error.resolution.Set_valid_date"),
                    0);
            return;
        }


        // Complete form with default values if necessary, fix date to have
        // a working range from 0:00:01 to 23:59:59
        Calendar calendarStart = CCalendarUtils.stringToCalendar(startString, false);
        // Start moves to 00:00:01 and stop to 23:59:59 of their days, so a one-day absence covers
        // that whole day both in the overlap query and in the stored record.
        calendarStart.set(Calendar.HOUR_OF_DAY,  0);
        calendarStart.set(Calendar.MINUTE     ,  0);
        calendarStart.set(Calendar.SECOND     ,  1);
        Calendar calendarStop = CCalendarUtils.stringToCalendar(stopString);
        calendarStop.set(Calendar.HOUR_OF_DAY, 23);
        calendarStop.set(Calendar.MINUTE     , 59);
        calendarStop.set(Calendar.SECOND     , 59);

        // Abort if requested range overlap with other absence records
        int existingRecordCount = ServiceLocator.getReader()
                                              .countOverlappingAbsences(""+absence.getId(), ""+absenceUserId, 
                                                        CCalendarUtils.calendarToString(calendarStart),
                                                        CCalendarUtils.calendarToString(calendarStop));
        // Any count above zero blocks the save; the query receives the tree node's id,
        // absenceUserId and the normalized bounds.
        if (existingRecordCount > 0)
        {
            CUtils.showErrorMessage(
                    this.core,
                    AppSettings.localization.getTerm("error.title.Invalid_name"), 
                    AppSettings.localization.getTerm("error.content.Overlapping_dates"),
                    AppSettings.localization.getTerm("error.resolution.Set_valid_date"),
                    0);
            return;
        }

        // Read remaining form items
        short   idAbsenceType = AbsenceStatus.getIdByName(formPanel.getItemValue(1));
        String comment        = formPanel.getItemValue(4);
        String newStatus      = formPanel.getItemValue(5);
        // The stored dates are rebuilt from the normalized calendars, not copied from the raw form
        // strings.
        String startDate      = CCalendarUtils.calendarToString(calendarStart);
        String stopDate       = CCalendarUtils.calendarToString(calendarStop);

        // Update the absence record in the database
        int updateStatus = ServiceLocator.getUpdater().updateAbsenceDetails( "" + absenceUserId, "" + idAbsenceType, startDate, stopDate, comment, newStatus);
        // A negative result ends here without cleanup, so the dialog stays open after the restart
        // prompt.
        if (updateStatus < 0)
        {
            ErrorHandler2.promptRestartOnSqlError();
            return;
        }
        
        // Clean up, refresh the calendar and the underlying tree/table
        if (updateStatus >= 0)
        {
            // The global absence list is refreshed first, then the owner panel's calendar and
            // absence list.
            AppContext.contentPanel.refreshAbsences();
            UserTabsPanel owner = (UserTabsPanel)this.owner.getOwnerPanel();
            owner.refreshCalendar();
            owner.reloadAbsences();
        }
        // Reached only when the update did not return a negative value.
        cleanup();
        PanelNavigator.disposeEditAbsenceDialog();
    }


    public ControlBar getButtonPanel()
    {
        return this.buttonPanel;
    }


    public FormPanel getFormPanel()
    {
        return this.formPanel;
    }


}
