/*
 * Lets the user view one country's holidays and edit its weekend days, in two tabs under a country
 * chooser. Both tab bodies load their data from `ServiceLocator` for the current `countryCode`
 * each time they are built. The reload methods rebuild a body and swap it in at its fixed tab
 * index: holidays at 0, weekends at 1. `submit` writes only the weekend selection, and `cancel`
 * disposes the screen.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

public class TabbedCountryPanel extends ResultsTabsPanel {

    /**
     * Built once when the class loads, with localized headers and sizes scaled by `scaleX`. The
     * first column has an empty name and size 1 and holds the row id. Every column is read-only,
     * and the string is also passed through `formToReadOnlyForm` when used.
     */
    final static String presentationXml = CStyleUtils.scaleFormSizes(AppSettings.scaleX,
            "<Presentation>"
            + "<Type name=\"Attributes\" nodeName=\"object\" detailsEnabled=\"false\">"
            
            + "<Column name=\"\" "
            + "preferedSize=\"1\" "
            + "minimumSize=\"1\" "
            + "maximumSize=\"1\" "
            + "readOnly=\"true\" "
            + "sourceAttribute=\"id\" "
            + "type=\"integer\">"
            + "</Column>"

            + "<Column name=\"" + AppSettings.localization.getTerm("label.Start_date") + "\" "
            + "preferedSize=\"160\" "
            + "minimumSize=\"10\" "
            + "maximumSize=\"1000\" "
            + "readOnly=\"true\" "
            + "sourceAttribute=\"startDate\" "
            + "type=\"string\">"
            + "</Column>"

            + "<Column name=\"" + AppSettings.localization.getTerm("label.Stop_date") + "\" "
            + "preferedSize=\"160\" "
            + "minimumSize=\"10\" "
            + "maximumSize=\"1000\" "
            + "readOnly=\"true\" "
            + "sourceAttribute=\"stopDate\" "
            + "type=\"string\">"
            + "</Column>"

            + "<Column name=\"" + AppSettings.localization.getTerm("label.Comment") + "\" "
            + "preferedSize=\"350\" "
            + "minimumSize=\"10\" "
            + "maximumSize=\"2000\" "
            + "readOnly=\"true\" "
            + "sourceAttribute=\"comments\" "
            + "type=\"string\">"
            + "</Column>"
            
            + "</Type>"
            + "</Presentation>");
    protected ControlBar footer;
    private JTabbedPane tabs;
    private JPanel weekendsPanel;
    private JPanel holidaysPanel;
    /**
     * Package-private and read by both build methods on every call, so a new value takes effect on
     * the next reload.
     */
    String countryCode = "US";
    private ColumnListPanel holidayForm;
    private FormPanel weekDayForm;

    public TabbedCountryPanel() {

        core = new JPanel();
        core.setLayout(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        JComboBox comboBox = new JComboBox();

        // The combo lists country names, the sorted keys of `countryIdsByName`. The initial
        // selection is the name that `countryNamesById` gives for `countryCode`.
        Enumeration items = CUtils.sortEnumeration(AppSettings.countryIdsByName.keys());
        while (items.hasMoreElements()) {
            comboBox.addItem(items.nextElement());
        }
        comboBox.setSelectedItem(AppSettings.countryNamesById.get(countryCode));
        comboBox.addActionListener(
                new ComboSelectionListener2(this));


        JPanel countryPanel = new JPanel();
        countryPanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 4, 2));
        countryPanel.setLayout(new BoxLayout(countryPanel, BoxLayout.LINE_AXIS));
        countryPanel.add(new JLabel(
                AppSettings.localization.getTerm("label.Country")));
        countryPanel.add(Box.createHorizontalStrut(10));
        countryPanel.add(comboBox);
        countryPanel.add(Box.createHorizontalGlue());

        // `buildTabs` assigns `tabs` itself and returns the same object, so this assignment leaves
        // it unchanged.
        tabs = buildTabs();

        core.add(countryPanel, BorderLayout.NORTH);
        core.add(tabs, BorderLayout.CENTER);
    }

    private JTabbedPane buildTabs() {

        // Both panels must exist before `addTab` uses them below. Their add order fixes holidays
        // at index 0 and weekends at index 1, which the reload methods rely on.
        buildWeekendsPanel();
        buildHolidaysPanel();

        tabs = new JTabbedPane();
        tabs.setFont(AppSettings.normalPlainFont);
        tabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        tabs.setBorder(AppSettings.panelBorder);
        tabs.addTab(AppSettings.localization.getTerm("label.Holidays"), holidaysPanel);
        tabs.addTab(AppSettings.localization.getTerm("label.Weekends"), weekendsPanel);

        return tabs;
    }

    private void buildHolidaysPanel() {

        // All 25 slots start at zero, so each `+=` just sets one value. With permissions 112 and
        // 111 held, slot 6 is 1048576 and slot 15 is 4, while slot 9 stays 0.
        long[] permissions = new long[25];

        if (AppSettings.hasPermission(112)) {
            permissions[6] += 1048576L;
        }
        if (AppSettings.hasPermission(132)) {
            permissions[9] += 2097152L;
        }
        if (AppSettings.hasPermission(111)) {
            permissions[15] += 4L;
        }

        FilterPanel filterPanel =
                new FilterPanel(this, permissions);

        final Node hpNode =
                CXmlDocumentFactory.createXMLDoc(
                CConversionUtils.formToReadOnlyForm(presentationXml)).getFirstChild();
        // Re-queried on every rebuild, so a reload shows the holidays for the current
        // `countryCode`.
        final Node dataNode =
                CXmlDocumentFactory.createXMLDoc(
                ServiceLocator.getReader().getHolidaysXml(countryCode)).getFirstChild();

        holidayForm = new ColumnListPanel(this,
                null, hpNode, dataNode);

        holidaysPanel = new JPanel();
        holidaysPanel.setLayout(new BorderLayout());
        holidaysPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        holidaysPanel.add(
                filterPanel.getPanel(), BorderLayout.NORTH);
        holidaysPanel.add(
                holidayForm.getTablePanel().getPanel(), BorderLayout.CENTER);
    }

    private void buildWeekendsPanel() {

        // A new control bar with flag value 3 (0L + 1L + 2L) is made on each weekends build.
        // `getFooter` returns the latest one.
        footer = new ControlBar(0L + 1L + 2L, this);

        String values = ServiceLocator.getReader().getWeekendDays(countryCode);
        // The form has one `week_day_select` item with id 1, prefilled with the stored weekend
        // days. `submit` reads it back by that id.
        final String weekDaysXml =
                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
                + "<form>"
                + "<formItem type=\"week_day_select\" id=\"1\" name=\"\" "
                + "value=\"" + values + "\" readOnly=\"false\"/>"
                + "</form>";
        Node weekDaysNode =
                CXmlDocumentFactory.createXMLDoc(
                weekDaysXml).getFirstChild();

        weekDayForm = new FormPanel(
                this, (String) null, weekDaysNode);

        weekendsPanel = new JPanel();
        weekendsPanel.setLayout(new BorderLayout());
        weekendsPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        weekendsPanel.add(weekDayForm.getRootPanel(), BorderLayout.CENTER);
        // The buttons need permission 112, the same permission that sets slot 6 for the holidays
        // filter.
        if (AppSettings.hasPermission(112)) {
            weekendsPanel.add(footer.getButtonPanel(),
                    BorderLayout.SOUTH);
        }
    }

    @Override
    public void cancel() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel internat]  ", "canceling...");
        PanelNavigator.disposeInternationalizationScreen();
    }

    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel internat]  ", "submitting...");

        String value = weekDayForm.getItemValue(1);

        // An empty selection is refused with a message, and nothing is written.
        if (value.length() == 0) {
            CUtils.showErrorMessage(core,
                    AppSettings.localization.getTerm("error.title.Missing_selection"),
                    AppSettings.localization.getTerm("error.content._Missing_selection",
                    "label.week_day"),
                    AppSettings.localization.getTerm("error.resolution._Select_item",
                    "label.a_week_day",
                    "label.week_days"),
                    0);
            return;
        }

        final int res = ServiceLocator.getUpdater().updateCountryWeekends(
                countryCode, value);
        // Only a negative result triggers the restart prompt. Zero or positive ends the submit
        // without feedback.
        if (res < 0) {
            ErrorHandler2.promptRestartOnSqlError();
            return;
        }
    }

    public ControlBar getFooter() {
        return footer;
    }

    public void reloadHolidays() {
        buildHolidaysPanel();
        // Replaces the component at index 0 with the rebuilt panel; `holidayForm` now points to
        // the new table.
        tabs.setComponentAt(0, holidaysPanel);

        tabs.revalidate();
    }

    public void reloadWeekends() {
        buildWeekendsPanel();
        // Index 1 holds the weekends tab; the rebuilt form replaces `weekDayForm`, and any unsaved
        // selection is lost.
        tabs.setComponentAt(1, weekendsPanel);

        tabs.revalidate();
    }

    /**
     * Rebuilds holidays first, then weekends, each reading the current `countryCode`.
     */
    final void reloadAll() {
        reloadHolidays();
        reloadWeekends();
    }

    public String getCountryCode() {
        return countryCode;
    }

    public ColumnListPanel getHolidayForm() {
        return holidayForm;
    }
}
