/*
 * Builds a holiday-entry form with start date, stop date and comment from generated XML, and
 * places it above a control bar. Every holiday is tied to the country code taken from the
 * TabbedCountryPanel at construction. On submit, the dates are checked for emptiness, order and
 * overlap with existing holidays before the holiday is inserted. After a successful or failed
 * insert, the panel cleans up its components and asks PanelNavigator to dispose it. After a
 * validation error it stays open for correction.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class CreateHolidayPanel extends ResultsTabsPanel {

    private final FormPanel form;
    private final ControlBar buttonBar;
    private final TabbedCountryPanel holidayData;
    private final String uniqueId;

    public CreateHolidayPanel(TabbedCountryPanel holidayData) {
        super();
        this.holidayData = holidayData;
        // Captured once, this country code is the key for both the overlap count and the insert in
        // submit.
        this.uniqueId = holidayData.getCountryCode();
        final long MODE = 0L + 1L + 2L;
        this.buttonBar = new ControlBar(MODE, this);

        // One Calendar serves both defaults: it is formatted for the start date, then advanced one
        // day for the stop date. The default range is therefore today to tomorrow, and the add
        // must stay between the two calendarToString calls.
        final Calendar now = CCalendarUtils.getTimezonedInstance();

        StringBuffer formXML = new StringBuffer();
        formXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        formXML.append("<form>");
        // The ids 2, 3 and 4 given here are the keys submit passes to getItemValue, so they must
        // stay in step with it.
        formXML.append("<formItem type=\"date\"                  id=\"2\" name=\"" + AppSettings.localization.getTerm("label.Start_date") + "\" value=\"" + CCalendarUtils.calendarToString(now) + "\" readOnly=\"false\" mandatory=\"true\"/>");
        now.add(Calendar.DATE, 1);
        formXML.append("<formItem type=\"date\"                  id=\"3\" name=\"" + AppSettings.localization.getTerm("label.Stop_date") + "\" value=\"" + CCalendarUtils.calendarToString(now) + "\" readOnly=\"false\" mandatory=\"true\"/>");
        formXML.append("<formItem type=\"string\"                id=\"4\" name=\"" + AppSettings.localization.getTerm("label.Comment") + "\" value=\"\" readOnly=\"false\"/>");
        formXML.append("</form>");

        Document formDoc = CXmlDocumentFactory.createXMLDoc(formXML.toString());
        Node formTree = formDoc.getFirstChild();

        this.form = new FormPanel(this, null, formTree);

        super.core = new JPanel(new BorderLayout());
        super.core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        super.core.add(this.form.getRootPanel(), BorderLayout.CENTER);
        super.core.add(this.buttonBar.getButtonPanel(), BorderLayout.SOUTH);
    }

    @Override
    public void cleanup() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt holi]  ",
                "disposing all internal components of CPanel_CreateHoliday...");
        // Date choosers get their own cleanup before the root panel's children are removed.
        this.form.cleanupDateChoosers();
        this.form.getRootPanel().removeAll();

        this.buttonBar.getButtonPanel().removeAll();
    }

    @Override
    public void cancel() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt holi]  ", "cancel pressed");
        this.cleanup();
        PanelNavigator.disposeAddHoliday();
    }

    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt holi]  ", "submit pressed");
        // check date(s)
        String startDate = this.form.getItemValue(2);
        String stopDate = this.form.getItemValue(3);
        // getItemValue yields null for an empty date, which leads to the Empty_date message below
        // rather than to a comparison.
        if (startDate != null && stopDate != null) {
            // compare date(s)
            if (startDate.compareTo(stopDate) > 0) {
                CUtils.showErrorMessage(
                        super.core,
                        AppContext.localization.getTerm("error.title.Invalid_date"),
                        AppContext.localization.getTerm("error.content.Start_date_after_stop_date"),
                        AppContext.localization.getTerm("error.resolution.Set_valid_date"),
                        0);
            } else {
                // check overlap(s)
                if (ServiceLocator.getReader().countOverlappingHolidays(this.uniqueId, startDate, stopDate) > 0) {
                    CUtils.showErrorMessage(
                            super.core,
                            AppContext.localization.getTerm("error.title.Invalid_date"),
                            AppContext.localization.getTerm("error.content.Overlapping_dates"),
                            AppContext.localization.getTerm("error.resolution.Set_valid_date"),
                            0);
                } else {
                    // send data
                    String holidayComment = this.form.getItemValue(4);
                    // A positive insert result counts as success. The shared calendar and this
                    // country's holiday list are refreshed before the panel is disposed, so both
                    // show the new entry.
                    if (ServiceLocator.getInserter().insertHoliday(this.uniqueId, startDate, stopDate,
                            holidayComment) > 0) {
                        AppSettings.contentPanel.refreshCalendar();
                        this.holidayData.reloadHolidays();
                        this.cleanup();
                        PanelNavigator.disposeAddHoliday();
                    } else {
                        // On a non-positive insert result the user is prompted to restart. The
                        // panel is still disposed, so the entered values are not kept.
                        ErrorHandler2.promptRestartOnSqlError();

                        this.cleanup();
                        PanelNavigator.disposeAddHoliday();
                    }
                }
            }
        } else {
            CUtils.showErrorMessage(
                    super.core,
                    AppContext.localization.getTerm("error.title.Invalid_date"),
                    AppContext.localization.getTerm("error.content.Empty_date"),
                    AppContext.localization.getTerm("error.resolution.Set_valid_date"),
                    0);
        }
    }

    // *** Accessors ***************************************************
    public ControlBar getButtonBar() {
        return this.buttonBar;
    }

}
