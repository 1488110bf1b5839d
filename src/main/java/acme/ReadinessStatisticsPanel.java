/*
 * Turns the daily category statistics into two chart groups, authored and developed. Each group is
 * built by ReportChartBuilder.createAreaChartPanel from a chart node that readiness makes, and
 * each is shown as one tab. readiness turns every statistics entry into a slice holding a
 * millisecond timestamp, the ready count and the not-ready count, using attribute and number to
 * read the raw attributes without failing. The two ChartPanel arrays are handed to the builder,
 * and the getters read their slots afterwards.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ReportChartBuilder;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jfree.chart.ChartPanel;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The design tab of the category view: how many of the category's testcases were authored
 * (ready for a manual run) and developed (ready for an automated run) over time, each as a group
 * of three charts (numbers, shares, now). The data are the daily category statistics:
 * <list><object date nbCases nbCasesAuthored nbCasesDeveloped/>...</list>.
 */
public class ReadinessStatisticsPanel extends BasePanel
{
    /** the charts of the authored testcases: count, percentage, current ring */
    private ChartPanel[] authoredCharts = new ChartPanel[3];
    /** the charts of the developed testcases: count, percentage, current ring */
    private ChartPanel[] developedCharts = new ChartPanel[3];

    public ReadinessStatisticsPanel(ResultsTabsPanel pParent, String pTitle, Node pDesignProgress)
    {
        super(pParent);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp design   ]  ", "disp panel list constructed");

        // Two series colors, in the same order as the labels Yes and No passed below.
        Color[] lColors = {IConstantsStyle.COLOR_RESULT_SUCCESS, IConstantsStyle.COLOR_RESULT_NOT_EXECUTED};
        // Both groups read the same statistics; only the attribute counted as ready differs,
        // nbCasesAuthored here and nbCasesDeveloped below.
        JPanel lAuthored = ReportChartBuilder.createAreaChartPanel(" " + AppSettings.localization.getTerm("label.Ready_for_manual_run") + " ",
            AppSettings.localization.getTerm("label.Date"), AppSettings.localization.getTerm("element.Nb_testcases"),
            readiness(pDesignProgress, "nbCasesAuthored"), new String[] {AppSettings.localization.getTerm("label.Yes"),
                AppSettings.localization.getTerm("label.No")}, lColors, true, authoredCharts);
        JPanel lDeveloped = ReportChartBuilder.createAreaChartPanel(" " + AppSettings.localization.getTerm("label.Ready_for_automated_run") + " ",
            AppSettings.localization.getTerm("label.Date"), AppSettings.localization.getTerm("element.Nb_testcases"),
            readiness(pDesignProgress, "nbCasesDeveloped"), new String[] {AppSettings.localization.getTerm("label.Yes"),
                AppSettings.localization.getTerm("label.No")}, lColors, true, developedCharts);

        JTabbedPane lTabs = new JTabbedPane();
        lTabs.setFont(AppSettings.normalPlainFont);
        lTabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        lTabs.add(lAuthored, AppSettings.localization.getTerm("label.Ready_for_manual_run"));
        lTabs.add(lDeveloped, AppSettings.localization.getTerm("label.Ready_for_automated_run"));
        // The inherited mainPanel is set to a new bordered panel holding the tabs.
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(AppSettings.panelBorder);
        mainPanel.add(lTabs, BorderLayout.CENTER);
    }

    /**
     * One slice per statistics entry: value1 the testcases counted by the attribute pReady,
     * value2 the others.
     */
    private static Node readiness(Node pDesignProgress, String pReady)
    {
        StringBuffer lXml = new StringBuffer("<chart>");
        // A null node gives an empty chart element. The path //object matches object elements
        // anywhere in the node's document, not only among its children.
        NodeList lEntries = pDesignProgress == null ? null : CXmlDocumentFactory.getNodeObjListFromXPath(pDesignProgress, "//object");
        for (int i = 0; lEntries != null && i < lEntries.getLength(); i++) {
            Node lEntry = lEntries.item(i);
            long lTime;
            try {
                String lDate = attribute(lEntry, "date");
                // A date-only value of up to ten characters gets midnight appended, and a longer
                // one is cut to its first 19 characters before Timestamp.valueOf turns it into
                // epoch milliseconds. A missing date reads as "", which fails to parse, so that
                // entry is skipped like any other date that can't be read this way.
                lTime = java.sql.Timestamp.valueOf(lDate.length() <= 10 ? lDate + " 00:00:00" : lDate.substring(0, 19)).getTime();
            } catch (Exception e) {
                CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[disp design   ]  ", "entry without a valid date skipped");
                continue;
            }
            int lCases = number(attribute(lEntry, "nbCases"));
            // Ready is capped at the case count, so value2 is never negative. nbCases 10 with 12
            // ready gives 10 and 0; with 4 ready it gives 4 and 6.
            int lReady = Math.min(number(attribute(lEntry, pReady)), lCases);
            lXml.append("<slice timestamp=\"" + lTime + "\" value1=\"" + lReady + "\" value2=\"" + (lCases - lReady) + "\"/>");
        }
        // The first child of the parsed document is the chart element itself.
        return CXmlDocumentFactory.createXMLDoc(lXml.append("</chart>").toString()).getFirstChild();
    }

    private static String attribute(Node pNode, String pName)
    {
        // A missing attribute reads as empty text, which number turns into 0.
        Node lAttribute = pNode.getAttributes().getNamedItem(pName);
        return lAttribute == null ? "" : lAttribute.getNodeValue();
    }

    private static int number(String pValue)
    {
        try {
            // Negative counts are clamped to 0, and blank or non-numeric text gives 0. For
            // example, " 5 " gives 5 and "-3" gives 0.
            return Math.max(Integer.parseInt(pValue.trim()), 0);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Slot 0 of the authored group. The slots stay null unless createAreaChartPanel stores panels
     * into the array it was given.
     */
    public ChartPanel getAuthoredChartPanel()
    {
        return authoredCharts[0];
    }

    public ChartPanel getAuthoredPercentageChartPanel()
    {
        return authoredCharts[1];
    }

    public ChartPanel getAuthoredPieChartPanel()
    {
        return authoredCharts[2];
    }

    /**
     * Slots 0, 1 and 2 of the developed group, read the same way as the authored ones.
     */
    public ChartPanel getDevelopedChartPanel()
    {
        return developedCharts[0];
    }

    public ChartPanel getDevelopedPercentageChartPanel()
    {
        return developedCharts[1];
    }

    public ChartPanel getDevelopedPieChartPanel()
    {
        return developedCharts[2];
    }
}
