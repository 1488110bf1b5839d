package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ReportChartBuilder;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jfree.chart.ChartPanel;
import org.w3c.dom.Node;

/**
 * The progress tab of the results views: how the results of the tests and of the testcases
 * evolved over time, each as a group of three charts (number of items per result, share of each
 * result, results now). The data are <chart><slice timestamp value1..valueN/></chart>, valueK
 * counting the items whose latest result is the K-th of RESULT_CODES (ResultsTabsPanel builds
 * them from the executions).
 */
public class TestResultsProgressDispPanel extends BasePanel
{
    /** the results charted, in series order, with their colors */
    public static final short[] RESULT_CODES = {1, 2, 3, 4, 6, 8, 0};
    /**
     * Colors pair with RESULT_CODES by index, so both arrays keep the same length and order;
     * series K gets the K-th label and color and plots valueK.
     */
    public static final Color[] RESULT_COLORS = {IConstantsStyle.COLOR_RESULT_SUCCESS, IConstantsStyle.COLOR_RESULT_FAILURE,
        IConstantsStyle.COLOR_RESULT_INDEFINITE, IConstantsStyle.COLOR_RESULT_NOT_EXECUTABLE, IConstantsStyle.COLOR_RESULT_UNKNOWN,
        IConstantsStyle.COLOR_RESULT_INFO, IConstantsStyle.COLOR_RESULT_NOT_EXECUTED};

    /** the charts of the tests: count, percentage, current ring */
    private ChartPanel[] testCharts = new ChartPanel[3];
    /** the charts of the testcases: count, percentage, current ring */
    private ChartPanel[] testcaseCharts = new ChartPanel[3];
    private JTabbedPane tabbedPane;

    public TestResultsProgressDispPanel(ResultsTabsPanel pParent, Node pTestsData, Node pTestcasesData)
    {
        super(pParent);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp progress ]  ", "disp panel list constructed");

        // Labels follow RESULT_CODES order, matching value1..valueN of the slices.
        String[] lItemNames = new String[RESULT_CODES.length];
        for (int i = 0; i < RESULT_CODES.length; i++) {
            lItemNames[i] = ErrorHandler2.getStatusLabel(RESULT_CODES[i]);
        }
        // testCharts is handed to the builder. The getters return its entries as they stand after
        // this call, since nothing else in this class assigns them.
        JPanel lTestsPanel = ReportChartBuilder.createAreaChartPanel(" " + AppSettings.localization.getTerm("element.Tests") + " ",
            AppSettings.localization.getTerm("label.Date"), AppSettings.localization.getTerm("element.Nb_tests"), pTestsData, lItemNames,
            RESULT_COLORS, true, testCharts);
        JPanel lTestcasesPanel = ReportChartBuilder.createAreaChartPanel(" " + AppSettings.localization.getTerm("element.Testcases") + " ",
            AppSettings.localization.getTerm("label.Date"), AppSettings.localization.getTerm("element.Nb_testcases"), pTestcasesData, lItemNames,
            RESULT_COLORS, true, testcaseCharts);

        tabbedPane = new JTabbedPane();
        tabbedPane.setFont(AppSettings.normalPlainFont);
        tabbedPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        // Tab order matters: setChartMode selects index 1 for the testcases, so they must stay the
        // second tab.
        tabbedPane.add(lTestsPanel, AppSettings.localization.getTerm("element.Tests"));
        tabbedPane.add(lTestcasesPanel, AppSettings.localization.getTerm("element.Testcases"));

        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(AppSettings.panelBorder);
        mainPanel.add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * The views give the type of their tree's root (RootNodeTabPanel.rootType); the testcases
     * are the unit of the results of campaign and SUT trees (8, 9, 2), so their charts are shown
     * first there, the tests' charts elsewhere.
     */
    public void setChartMode(short pMode)
    {
        // Any mode other than 8, 9 or 2 shows the tests tab.
        tabbedPane.setSelectedIndex(pMode == 8 || pMode == 9 || pMode == 2 ? 1 : 0);
    }

    // the same charts under the names the views read them with

    public ChartPanel getTestChart0()
    {
        // In every getter set, index 0 is the counts chart, 1 the shares chart and 2 the current
        // results chart.
        return testCharts[0];
    }

    public ChartPanel getTestChart1()
    {
        return testCharts[1];
    }

    public ChartPanel getTestChart2()
    {
        return testCharts[2];
    }

    public ChartPanel getTestcaseChart0()
    {
        return testcaseCharts[0];
    }

    public ChartPanel getTestcaseChart1()
    {
        return testcaseCharts[1];
    }

    public ChartPanel getTestcaseChart2()
    {
        return testcaseCharts[2];
    }

    /**
     * getTestResultsChart, getTestResultsChartPanel, getTestProgressChart and getTestChart0 all
     * return one object, so a change to it shows through every name.
     */
    public ChartPanel getTestResultsChart()
    {
        return testCharts[0];
    }

    public ChartPanel getTestResultsPercentageChart()
    {
        return testCharts[1];
    }

    public ChartPanel getTestResultsPieChart()
    {
        return testCharts[2];
    }

    public ChartPanel getTestcaseResultsChart()
    {
        return testcaseCharts[0];
    }

    public ChartPanel getTestcaseResultsPercentageChart()
    {
        return testcaseCharts[1];
    }

    public ChartPanel getTestcaseResultsPieChart()
    {
        return testcaseCharts[2];
    }

    public ChartPanel getTestResultsChartPanel()
    {
        return testCharts[0];
    }

    public ChartPanel getTestResultsPercentageChartPanel()
    {
        return testCharts[1];
    }

    public ChartPanel getTestResultsPieChartPanel()
    {
        return testCharts[2];
    }

    public ChartPanel getTestcaseResultsChartPanel()
    {
        return testcaseCharts[0];
    }

    public ChartPanel getTestcaseResultsPercentageChartPanel()
    {
        return testcaseCharts[1];
    }

    public ChartPanel getTestcaseResultsPieChartPanel()
    {
        return testcaseCharts[2];
    }

    /** the counts chart of the tests results (report tracks) */
    public ChartPanel getTestProgressChart()
    {
        return testCharts[0];
    }

    /** the shares chart of the tests results (report tracks) */
    public ChartPanel getTestProgressBreakoutChart()
    {
        return testCharts[1];
    }

    /** the latest state chart of the tests results (report tracks) */
    public ChartPanel getTestProgressLatestChart()
    {
        return testCharts[2];
    }

    /** the counts chart of the test case results (report tracks) */
    public ChartPanel getTestcaseProgressChart()
    {
        return testcaseCharts[0];
    }

    /** the shares chart of the test case results (report tracks) */
    public ChartPanel getTestcaseProgressBreakoutChart()
    {
        return testcaseCharts[1];
    }

    /** the latest state chart of the test case results (report tracks) */
    public ChartPanel getTestcaseProgressLatestChart()
    {
        return testcaseCharts[2];
    }
}
