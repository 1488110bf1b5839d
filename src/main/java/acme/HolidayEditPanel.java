/*
 * Edits one holiday of a country panel's holiday table in a dialog: the constructor copies the
 * first selected row into a three-item XML form, and submit checks the two dates, stores the
 * change through the updater and reloads the country's holidays. The form items are addressed by
 * the ids 2, 3 and 4 that the XML assigns and submit reads back, so both places must change
 * together. On cancel, and at the end of submit, cleanup runs before PanelNavigator disposes the
 * dialog. A failed date check only shows an error and leaves the dialog open.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import java.awt.BorderLayout;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Dialog that edits the holiday selected (first selected row) in the holiday list of the given
 * country panel: start date, stop date and comment, with the same checks as CreateHolidayPanel.
 */
public class HolidayEditPanel extends ResultsTabsPanel {

    private final FormPanel form;
    private final ControlBar buttons;
    private final TabbedCountryPanel holidayData;
    private final String holidayId;

    public HolidayEditPanel(TabbedCountryPanel holidayData) {
        super();
        this.holidayData = holidayData;
        // The list columns are id, start date, stop date and comment.
        DataTablePanel holidayTable = holidayData.getHolidayForm().getTable();
        // The id and all three values come from the first selected row, so a row must be selected.
        // The "" + prefix turns whatever getSelectedIds holds into the String the updater
        // receives.
        this.holidayId = "" + holidayTable.getSelectedIds().get(0);
        String startDate = (String) holidayTable.getSelectedStringColumn(1).get(0);
        String stopDate = (String) holidayTable.getSelectedStringColumn(2).get(0);
        String comment = (String) holidayTable.getSelectedStringColumn(3).get(0);
        // MODE evaluates to 3 and is passed unchanged to ControlBar together with this panel;
        // LinkedDefectsPanel builds its bar with the same value.
        final long MODE = 0L + 1L + 2L;
        this.buttons = new ControlBar(MODE, this);

        StringBuffer formXML = new StringBuffer();
        formXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        formXML.append("<form>");
        // Each cell value is attribute-escaped so quotes or ampersands in it keep the XML
        // well-formed; both date items are mandatory, the comment item is not.
        formXML.append("<formItem type=\"date\"                  id=\"2\" name=\"" + AppSettings.localization.getTerm("label.Start_date") + "\" value=\"" + CTextUtils.escapeAttributeString(startDate) + "\" readOnly=\"false\" mandatory=\"true\"/>");
        formXML.append("<formItem type=\"date\"                  id=\"3\" name=\"" + AppSettings.localization.getTerm("label.Stop_date") + "\" value=\"" + CTextUtils.escapeAttributeString(stopDate) + "\" readOnly=\"false\" mandatory=\"true\"/>");
        // A null comment becomes an empty value instead of being passed to the escaper.
        formXML.append("<formItem type=\"string\"                id=\"4\" name=\"" + AppSettings.localization.getTerm("label.Comment") + "\" value=\"" + CTextUtils.escapeAttributeString(comment == null ? "" : comment) + "\" readOnly=\"false\"/>");
        formXML.append("</form>");

        // The XML declaration is not a DOM node, so the document's first child is the form root,
        // and FormPanel builds its items from that subtree.
        Document formDoc = CXmlDocumentFactory.createXMLDoc(formXML.toString());
        Node formTree = formDoc.getFirstChild();

        this.form = new FormPanel(this, null, formTree);

        // core is the panel the ResultsTabsPanel base holds; the form fills its centre and the
        // button bar sits below it.
        super.core = new JPanel(new BorderLayout());
        super.core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        super.core.add(this.form.getRootPanel(), BorderLayout.CENTER);
        super.core.add(this.buttons.getButtonPanel(), BorderLayout.SOUTH);
    }

    /**
     * Releases the form's date choosers and empties the form and button panels; it runs before the
     * dialog is disposed, and not when a check fails.
     */
    @Override
    public void cleanup() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel edt holi]  ",
                "disposing all internal components of CPanel_EditHoliday...");
        this.form.cleanupDateChoosers();
        this.form.getRootPanel().removeAll();

        this.buttons.getButtonPanel().removeAll();
    }

    @Override
    public void cancel() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel edt holi]  ", "cancel pressed");
        this.cleanup();
        PanelNavigator.disposeEditHolidayDialog();
    }

    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel edt holi]  ", "submit pressed");
        String startDate = this.form.getItemValue(2);
        String stopDate = this.form.getItemValue(3);
        // getItemValue gives null for an empty date; that is reported first, so compareTo never
        // receives null.
        if (startDate == null || stopDate == null) {
            CUtils.showErrorMessage(
                    super.core,
                    AppContext.localization.getTerm("error.title.Invalid_date"),
                    AppContext.localization.getTerm("error.content.Empty_date"),
                    AppContext.localization.getTerm("error.resolution.Set_valid_date"),
                    0);
            return;
        }
        // The dates are compared as strings, so the order is lexical in the form's date format.
        // Equal dates pass, which allows a one-day holiday.
        if (startDate.compareTo(stopDate) > 0) {
            CUtils.showErrorMessage(
                    super.core,
                    AppContext.localization.getTerm("error.title.Invalid_date"),
                    AppContext.localization.getTerm("error.content.Start_date_after_stop_date"),
                    AppContext.localization.getTerm("error.resolution.Set_valid_date"),
                    0);
            return;
        }
        String holidayComment = this.form.getItemValue(4);
        // A result of 0 or more counts as stored: the main content panel and this country's
        // holiday list are refreshed. A negative result asks for a restart instead.
        if (ServiceLocator.getUpdater().updateHolidayDetails(this.holidayId, startDate, stopDate, holidayComment) >= 0) {
            AppSettings.contentPanel.refresh();
            this.holidayData.reloadHolidays();
        } else {
            ErrorHandler2.promptRestartOnSqlError();
        }
        // This is reached after both outcomes of the update, so the dialog closes even after a
        // storage error.
        this.cleanup();
        PanelNavigator.disposeEditHolidayDialog();
    }

    // *** Accessors ***************************************************
    public ControlBar getButtons() {
        return this.buttons;
    }

    public FormPanel getForm() {
        return this.form;
    }

}
