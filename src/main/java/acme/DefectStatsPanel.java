package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ReportChartBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.jfree.chart.ChartPanel;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The progression tab of the defect views: how the defects of a container (root, folder, SUT)
 * evolved, read from the statistics stored day by day. Each stat node is
 * <stat date="yyyy-mm-dd hh:mm:ss"><user name><status name><severity|priority name nb/></status></user>...</stat>;
 * the assigned and reported sets count by severity, their sub sets (Sub) by priority. Statuses
 * are active (still to be handled) or passive (resolved, closed).
 */
public class DefectStatsPanel extends BasePanel
{
    /** colors given to the series in turn */
    private static final Color[] PALETTE = {IConstantsStyle.COLOR_RESULT_FAILURE, IConstantsStyle.COLOR_RESULT_UNKNOWN,
        IConstantsStyle.COLOR_RESULT_INFO, IConstantsStyle.COLOR_RESULT_INDEFINITE, IConstantsStyle.COLOR_RESULT_SUCCESS,
        IConstantsStyle.COLOR_RESULT_NOT_EXECUTABLE, IConstantsStyle.COLOR_PRIORITY_HIGH, IConstantsStyle.COLOR_DARK_GREY};

    /** stat nodes by assignee, counting by severity (assignedNodes) and by priority (assignedSubNodes) */
    NodeList assignedNodes;
    NodeList assignedSubNodes;
    /** stat nodes by reporter, counting by severity (reportedNodes) and by priority (reportedSubNodes) */
    NodeList reportedNodes;
    NodeList reportedSubNodes;
    Vector activeStatuses;
    Vector passiveStatuses;
    Vector allStatuses;

    private ChartPanel[] activePassiveCharts = new ChartPanel[3];
    private ChartPanel[] statusCharts = new ChartPanel[3];
    private ChartPanel[] severityCharts = new ChartPanel[3];
    private ChartPanel[] priorityCharts = new ChartPanel[3];
    private ChartPanel newResolvedChart;

    public DefectStatsPanel(ResultsTabsPanel pParent, NodeList pAssignedNodes, NodeList pAssignedSubNodes, NodeList pReportedNodes,
        NodeList pReportedSubNodes, Vector pPassiveStatuses)
    {
        super(pParent);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp def prog ]  ", "disp panel list constructed");
        assignedNodes = pAssignedNodes;
        assignedSubNodes = pAssignedSubNodes;
        reportedNodes = pReportedNodes;
        reportedSubNodes = pReportedSubNodes;
        passiveStatuses = pPassiveStatuses;
        // Statuses are collected from the reported stats only, so a status that appears only in
        // the assigned stats is in none of the three lists.
        allStatuses = names(reportedNodes, "user/status/@name");
        activeStatuses = new Vector();
        for (int i = 0; i < allStatuses.size(); i++) {
            // The active statuses are all the others than the passive ones, and they keep the
            // sorted order of allStatuses.
            if (!passiveStatuses.contains(allStatuses.get(i))) {
                activeStatuses.add(allStatuses.get(i));
            }
        }
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(buildPanel(), BorderLayout.CENTER);
    }

    // ******************************************************************
    // DATA
    // ******************************************************************

    /** the distinct values an XPath gives over all the stat nodes, sorted */
    private static Vector names(NodeList pStats, String pXPath)
    {
        // The TreeSet removes duplicates and sorts by String order, not numerically: names "9",
        // "10" and "20" come out as "10", "20", "9".
        TreeSet lNames = new TreeSet();
        // A null list of stats gives an empty Vector rather than failing.
        for (int i = 0; pStats != null && i < pStats.getLength(); i++) {
            NodeList lValues = CXmlDocumentFactory.getNodeObjListFromXPath(pStats.item(i), pXPath);
            for (int j = 0; lValues != null && j < lValues.getLength(); j++) {
                lNames.add(lValues.item(j).getNodeValue());
            }
        }
        return new Vector(lNames);
    }

    /** the time of a stat node (its date attribute) in millis; 0 when it cannot be read */
    private static long time(Node pStat)
    {
        try {
            // A missing date attribute makes getNamedItem return null, and the
            // NullPointerException lands in the catch below.
            String lDate = pStat.getAttributes().getNamedItem("date").getNodeValue();
            // A date with no time (10 characters) gets midnight appended. Longer values are cut to
            // 19 characters, which drops fractional seconds. A value of 11 to 18 characters throws
            // here and gives 0. The time is read in the default time zone.
            return java.sql.Timestamp.valueOf(lDate.length() <= 10 ? lDate + " 00:00:00" : lDate.substring(0, 19)).getTime();
        } catch (Exception e) {
            // An unreadable date puts the slice at timestamp 0 instead of dropping it.
            return 0L;
        }
    }

    /** the XPath condition selecting the statuses given, e.g. [@name='10' or @name='20'] */
    private static String statusFilter(Vector pStatuses)
    {
        StringBuffer lFilter = new StringBuffer("[");
        for (int i = 0; i < pStatuses.size(); i++) {
            lFilter.append(i == 0 ? "" : " or ").append("@name='" + CTextUtils.escapeAttributeString((String) pStatuses.get(i)) + "'");
        }
        // An empty list gives [false()] rather than "[]", which is not valid XPath. The condition
        // then selects no status, so every sum over it is 0.
        return pStatuses.isEmpty() ? "[false()]" : lFilter.append("]").toString();
    }

    /**
     * One slice per stat node (time order as stored), valueK the sum of the nb of the XPath
     * pPaths[K-1] in that stat.
     */
    private static Node series(NodeList pStats, String[] pPaths)
    {
        StringBuffer lXml = new StringBuffer("<chart>");
        for (int i = 0; pStats != null && i < pStats.getLength(); i++) {
            // The XML is built as text. Only numbers go into the attributes, so nothing needs
            // escaping.
            lXml.append("<slice timestamp=\"" + time(pStats.item(i)) + "\"");
            for (int j = 0; j < pPaths.length; j++) {
                // The sum of an empty node set is 0. Math.max keeps any negative result out of the
                // chart.
                lXml.append(" value" + (j + 1) + "=\"" + Math.max(CXmlDocumentFactory.getNodeIntegerValueFromXPath(pStats.item(i), "sum(" + pPaths[j] + ")"), 0) + "\"");
            }
            lXml.append("/>");
        }
        return CXmlDocumentFactory.createXMLDoc(lXml.append("</chart>").toString()).getFirstChild();
    }

    /** the label of a status, severity or priority of the integrated tracker (its code); the name itself for the others */
    private static String label(String pName, short pKind)
    {
        // Only when the first tracker type is 1 are names read as numeric codes. For any other
        // type, the raw names are shown.
        if (AppSettings.bugTrackingDatabaseTypes[0] != 1) {
            return pName;
        }
        try {
            short lCode = Short.parseShort(pName);
            // Kind 8 is a status and kind 10 a severity. Any other kind, 9 as the callers pass it,
            // is a priority.
            return pKind == 8 ? ReportFieldUtils.statusLabel(lCode) : pKind == 10 ? ReportFieldUtils.severityLabel(lCode) : ReportFieldUtils.priorityLabel(lCode);
        } catch (NumberFormatException e) {
            // Names that are not numbers keep their raw text.
            return pName;
        }
    }

    private static String[] labels(Vector pNames, short pKind)
    {
        String[] lLabels = new String[pNames.size()];
        for (int i = 0; i < lLabels.length; i++) {
            lLabels[i] = label((String) pNames.get(i), pKind);
        }
        return lLabels;
    }

    private static Color[] colors(int pCount)
    {
        Color[] lColors = new Color[pCount];
        for (int i = 0; i < pCount; i++) {
            // The palette has 8 colors and is reused in turn, so 10 series get colors 0 to 7, then
            // 0 and 1 again.
            lColors[i] = PALETTE[i % PALETTE.length];
        }
        return lColors;
    }

    // ******************************************************************
    // PANELS
    // ******************************************************************

    /** a group of three charts (counts, shares, now) of the series named pNames */
    private JPanel chartGroup(String pTitle, NodeList pStats, String[] pPaths, String[] pNames, ChartPanel[] pCharts)
    {
        // With no series, a "no data" label replaces the charts. pCharts is not passed on, so its
        // entries stay as they were (null on a first build), and the getters below can return
        // null.
        if (pPaths.length == 0) {
            JPanel lEmpty = new JPanel(new BorderLayout());
            lEmpty.add(new JLabel(AppSettings.localization.getTerm("error.content.No_data_to_display")), BorderLayout.NORTH);
            return lEmpty;
        }
        // The color count follows pNames, so pNames and pPaths must have the same length.
        return ReportChartBuilder.createAreaChartPanel(" " + pTitle + " ", AppSettings.localization.getTerm("label.Date"),
            AppSettings.localization.getTerm("element.Nb_defects"), series(pStats, pPaths), pNames, colors(pNames.length), true, pCharts);
    }

    /**
     * Builds the tabs: active / passive defects, active defects per status, severity and
     * priority, new and resolved defects, and the same per assignee and per reporter.
     */
    public JPanel buildPanel()
    {
        // This one condition serves the active/passive, severity and priority tabs, so they all
        // count the same active statuses.
        String lActive = statusFilter(activeStatuses);
        JTabbedPane lTabs = new JTabbedPane();
        lTabs.setFont(AppSettings.normalPlainFont);
        lTabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);

        lTabs.add(chartGroup(AppSettings.localization.getTerm("label.Active") + " / " + AppSettings.localization.getTerm("label.Passive"), reportedNodes,
            new String[] {"user/status" + lActive + "/*/@nb", "user/status" + statusFilter(passiveStatuses) + "/*/@nb"},
            new String[] {AppSettings.localization.getTerm("label.Active"), AppSettings.localization.getTerm("label.Passive")}, activePassiveCharts),
            AppSettings.localization.getTerm("label.Active") + " / " + AppSettings.localization.getTerm("label.Passive"));

        String[] lStatusPaths = new String[activeStatuses.size()];
        for (int i = 0; i < lStatusPaths.length; i++) {
            lStatusPaths[i] = "user/status[@name='" + CTextUtils.escapeAttributeString((String) activeStatuses.get(i)) + "']/*/@nb";
        }
        lTabs.add(chartGroup(AppSettings.localization.getTerm("label.Status"), reportedNodes, lStatusPaths, labels(activeStatuses, (short) 8), statusCharts),
            AppSettings.localization.getTerm("label.Status"));

        // Severities come from the reported sets and priorities from their sub sets, because only
        // the sub sets count by priority.
        Vector lSeverities = names(reportedNodes, "user/status/severity/@name");
        String[] lSeverityPaths = new String[lSeverities.size()];
        for (int i = 0; i < lSeverityPaths.length; i++) {
            lSeverityPaths[i] = "user/status" + lActive + "/severity[@name='" + CTextUtils.escapeAttributeString((String) lSeverities.get(i)) + "']/@nb";
        }
        lTabs.add(chartGroup(AppSettings.localization.getTerm("label.Severity"), reportedNodes, lSeverityPaths, labels(lSeverities, (short) 10), severityCharts),
            AppSettings.localization.getTerm("label.Severity"));

        Vector lPriorities = names(reportedSubNodes, "user/status/priority/@name");
        String[] lPriorityPaths = new String[lPriorities.size()];
        for (int i = 0; i < lPriorityPaths.length; i++) {
            lPriorityPaths[i] = "user/status" + lActive + "/priority[@name='" + CTextUtils.escapeAttributeString((String) lPriorities.get(i)) + "']/@nb";
        }
        lTabs.add(chartGroup(AppSettings.localization.getTerm("label.Priority"), reportedSubNodes, lPriorityPaths, labels(lPriorities, (short) 9), priorityCharts),
            AppSettings.localization.getTerm("label.Priority"));

        lTabs.add(newResolvedPanel(), AppSettings.localization.getTerm("label.New") + " / " + AppSettings.localization.getTerm("label.Resolved"));
        // Variant 3 is odd, so it covers assignees. Variant 4 covers reporters. Both show the
        // active statuses.
        lTabs.add(userTabs((short) 3, assignedNodes), AppSettings.localization.getTerm("label.Assigned_to"));
        lTabs.add(userTabs((short) 4, reportedNodes), AppSettings.localization.getTerm("label.Reported_by"));

        JPanel lPanel = new JPanel(new BorderLayout());
        lPanel.setBorder(AppSettings.panelBorder);
        lPanel.add(lTabs, BorderLayout.CENTER);
        return lPanel;
    }

    /**
     * Defects new and resolved between two stored days: the growth of the total and of the
     * passive defects from the previous stat.
     */
    private JPanel newResolvedPanel()
    {
        String lPassive = statusFilter(passiveStatuses);
        StringBuffer lXml = new StringBuffer("<chart>");
        // -1 means "no previous stat". The first stat only seeds the totals, so n stats give n-1
        // slices.
        int lTotal = -1;
        int lResolved = -1;
        for (int i = 0; reportedNodes != null && i < reportedNodes.getLength(); i++) {
            Node lStat = reportedNodes.item(i);
            int lNowTotal = CXmlDocumentFactory.getNodeIntegerValueFromXPath(lStat, "sum(user/status/*/@nb)");
            int lNowResolved = CXmlDocumentFactory.getNodeIntegerValueFromXPath(lStat, "sum(user/status" + lPassive + "/*/@nb)");
            if (lTotal >= 0) {
                // Only growth is charted. For totals 5, 8, 7, the new defects are 3 and then 0,
                // since the drop of 1 is clamped.
                lXml.append("<slice timestamp=\"" + time(lStat) + "\" value1=\"" + Math.max(lNowTotal - lTotal, 0) + "\" value2=\""
                    + Math.max(lNowResolved - lResolved, 0) + "\"/>");
            }
            lTotal = lNowTotal;
            lResolved = lNowResolved;
        }
        Node lData = CXmlDocumentFactory.createXMLDoc(lXml.append("</chart>").toString()).getFirstChild();
        newResolvedChart = ReportChartBuilder.createIndexedChartGroupPanel(" " + AppSettings.localization.getTerm("label.New") + " / "
            + AppSettings.localization.getTerm("label.Resolved") + " ", AppSettings.localization.getTerm("label.Date"),
            AppSettings.localization.getTerm("element.Nb_defects"), lData, new int[] {1, 2},
            new String[] {AppSettings.localization.getTerm("label.New"), AppSettings.localization.getTerm("label.Resolved")},
            new Color[] {IConstantsStyle.COLOR_RESULT_FAILURE, IConstantsStyle.COLOR_RESULT_SUCCESS}, false);
        JPanel lPanel = new JPanel(new BorderLayout());
        lPanel.add(newResolvedChart, BorderLayout.CENTER);
        return lPanel;
    }

    /**
     * The tabs of one person (assignee for variants 1, 3, 5, reporter for 2, 4, 6; passive,
     * active, all statuses): chosen in a combo box, whose TabSwitchListener rebuilds them.
     */
    private JPanel userTabs(short pVariant, NodeList pNodes)
    {
        Vector lUsers = names(pNodes, "user/@name");
        JTabbedPane lTabs = new JTabbedPane();
        lTabs.setFont(AppSettings.normalPlainFont);
        // With no users, the tabs are built for the empty name, which matches no user node, so
        // every series is 0.
        String lFirst = lUsers.isEmpty() ? "" : (String) lUsers.get(0);
        // Odd variants are the assignees, and they take the assigned sub sets for the priority
        // tab.
        boolean lAssigned = pVariant % 2 == 1;
        // Variants 1-2 use the passive statuses, 3-4 the active ones, and 5-6 all of them.
        Vector lStatuses = pVariant <= 2 ? passiveStatuses : pVariant <= 4 ? activeStatuses : allStatuses;
        lTabs.add(createUserChartPanel(pNodes, lStatuses, lFirst), AppSettings.localization.getTerm("label.Status"));
        lTabs.add(createUserAttributePanel(pNodes, lStatuses, (short) 1, lFirst), AppSettings.localization.getTerm("label.Severity"));
        lTabs.add(createUserAttributePanel(lAssigned ? assignedSubNodes : reportedSubNodes, lStatuses, (short) 2, lFirst),
            AppSettings.localization.getTerm("label.Priority"));
        // The combo box starts on the first user, the same one as lFirst, so the first tabs match
        // the shown selection.
        JComboBox lUserBox = new JComboBox(lUsers);
        lUserBox.addActionListener(new TabSwitchListener(this, pVariant, lTabs));
        JPanel lTop = new JPanel(new FlowLayout(FlowLayout.LEFT));
        lTop.add(lUserBox);
        JPanel lPanel = new JPanel(new BorderLayout());
        lPanel.add(lTop, BorderLayout.NORTH);
        lPanel.add(lTabs, BorderLayout.CENTER);
        return lPanel;
    }

    /** the defects of one person in the statuses given, per status, over time */
    public JPanel createUserChartPanel(NodeList pNodes, Vector pStatuses, String pUser)
    {
        String lUser = "user[@name='" + CTextUtils.escapeAttributeString(pUser) + "']";
        String[] lPaths = new String[pStatuses.size()];
        for (int i = 0; i < lPaths.length; i++) {
            lPaths[i] = lUser + "/status[@name='" + CTextUtils.escapeAttributeString((String) pStatuses.get(i)) + "']/*/@nb";
        }
        // Per-user charts go to a throwaway array, so the export getters below never return them.
        return chartGroup(pUser, pNodes, lPaths, labels(pStatuses, (short) 8), new ChartPanel[3]);
    }

    /**
     * The defects of one person in the statuses given over time, per severity (pKind 1, the
     * severity sets) or per priority (pKind 2, the priority sets).
     */
    public JPanel createUserAttributePanel(NodeList pNodes, Vector pStatuses, short pKind, String pUser)
    {
        String lLeaf = pKind == 1 ? "severity" : "priority";
        // Values are gathered over all users, so each user's chart has a series, possibly all
        // zero, for every value seen.
        Vector lValues = names(pNodes, "user/status/" + lLeaf + "/@name");
        // An empty status list becomes [false()], which makes every series of this panel 0.
        String lPrefix = "user[@name='" + CTextUtils.escapeAttributeString(pUser) + "']/status" + statusFilter(pStatuses) + "/" + lLeaf;
        String[] lPaths = new String[lValues.size()];
        for (int i = 0; i < lPaths.length; i++) {
            lPaths[i] = lPrefix + "[@name='" + CTextUtils.escapeAttributeString((String) lValues.get(i)) + "']/@nb";
        }
        // Kind 1 is labelled as a severity (10), and anything else as a priority (9).
        return chartGroup(pUser, pNodes, lPaths, labels(lValues, pKind == 1 ? (short) 10 : (short) 9), new ChartPanel[3]);
    }

    // ******************************************************************
    // CHARTS (as the views export them)
    // ******************************************************************

    public ChartPanel getActivePassiveChart()
    {
        // In each group, index 0 is the counts chart, 1 the shares chart and 2 the "now" chart.
        // Several getters return the same chart.
        return activePassiveCharts[0];
    }

    /**
     * This is the same chart as getActivePassiveChart.
     */
    public ChartPanel getAbsoluteRatesChart()
    {
        return activePassiveCharts[0];
    }

    public ChartPanel getRelativeRatesChart()
    {
        return activePassiveCharts[1];
    }

    public ChartPanel getNewResolvedChart()
    {
        return newResolvedChart;
    }

    /**
     * The A getters return index 0 and the C getters return index 2 of their group.
     */
    public ChartPanel getActiveChartA()
    {
        return statusCharts[0];
    }

    public ChartPanel getActiveChartC()
    {
        return statusCharts[2];
    }

    public ChartPanel getActiveStatusChart()
    {
        return statusCharts[0];
    }

    public ChartPanel getActiveStatusPieChart()
    {
        return statusCharts[2];
    }

    public ChartPanel getSeverityChartA()
    {
        return severityCharts[0];
    }

    public ChartPanel getSeverityChartC()
    {
        return severityCharts[2];
    }

    public ChartPanel getActiveSeverityChart()
    {
        return severityCharts[0];
    }

    public ChartPanel getActiveSeverityPieChart()
    {
        return severityCharts[2];
    }

    public ChartPanel getPriorityChartA()
    {
        return priorityCharts[0];
    }

    public ChartPanel getPriorityChartC()
    {
        return priorityCharts[2];
    }

    public ChartPanel getActivePriorityChart()
    {
        return priorityCharts[0];
    }

    public ChartPanel getActivePriorityPieChart()
    {
        return priorityCharts[2];
    }

    /** the shares chart (second of the group) of the active defects per status */
    public ChartPanel getStatusProgressBreakoutChart()
    {
        return statusCharts[1];
    }

    /** the shares chart (second of the group) of the active defects per severity */
    public ChartPanel getSeverityProgressBreakoutChart()
    {
        return severityCharts[1];
    }

    /** the shares chart (second of the group) of the active defects per priority */
    public ChartPanel getPriorityProgressBreakoutChart()
    {
        return priorityCharts[1];
    }

    /** the resolution rates in defects (report 190): the active and passive defects over time, as the absolute rates */
    public ChartPanel getBugResolutionRatesChart()
    {
        return activePassiveCharts[0];
    }

    /** the resolution rates in changes (report 191): the defects new and resolved from one stored day to the next */
    public ChartPanel getChangeResolutionRatesChart()
    {
        return newResolvedChart;
    }
}
