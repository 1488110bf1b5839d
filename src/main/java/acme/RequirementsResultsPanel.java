/*
 * Shows the outcome of a set of requirements. The constructor sorts each requirement's testcase
 * coverage stats into five result counts. It turns those counts into a summary label and a ring
 * chart, and places them above a copy of the requirement tree in which the requirements that have
 * stats are checked and filtered to. updateSummary must run before the summary panel is built,
 * because it creates the label and chart fields that panel adds. The tree copy also answers the
 * TreeSpecHost calls, and cleanup empties the main panel through dispose.
 */
package acme;

import com.zenrano.xagent.launcher.CLauncherUtils;
import com.zenrano.xcommon.CCoverageStats;
import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ReportChartBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;

/**
 * Results per requirement of a SUT, a campaign or a session: a ring chart and a summary of how
 * many requirements succeed, fail, are not tested, not testable or partially tested (from the
 * coverage stats of their testcases), above the requirement tree with the covered requirements
 * checked. The requirement counterpart of TestResultsChartPanel (the specification results).
 */
public class RequirementsResultsPanel extends BasePanel implements TreeSpecHost
{
    /**
     * Copy of the requirement tree; built once in the constructor and handed out as the tree
     * factory.
     */
    protected CopyTreeFactory treePanel;
    /**
     * Starts false and changes only through setShowingOnlySelectedNodes.
     */
    private boolean showingOnlySelectedNodes = false;
    /**
     * Both this and chartPanel are created by updateSummary, so they stay null until the
     * constructor has called it.
     */
    JLabel summaryLabel;
    ChartPanel chartPanel;

    /**
     * @param pStats requirement id (Integer) -> CCoverageStats of its testcases
     */
    public RequirementsResultsPanel(ResultsTabsPanel aCaller, String pTitle, FilterableTreeNode aRootNode, Hashtable pNodesById, Hashtable pNodesByUniqueId, Hashtable pStats)
    {
        super(aCaller);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp req res  ]  ", "disp panel list constructed");

        // Counters for the five result groups; each key of pStats adds one to exactly one of them.
        int lSuccess = 0;
        int lFailure = 0;
        int lNotTested = 0;
        int lNotTestable = 0;
        int lPartial = 0;
        Enumeration lKeys = pStats.keys();
        while (lKeys.hasMoreElements()) {
            Object lKey = lKeys.nextElement();
            // The result code comes from the requirement's testcase stats, with the configuration
            // deciding whether not-executable testcase results count. Code 1 counts as success, 2
            // as failure, 4 as not testable, 0 as not tested, and any other code as partially
            // tested.
            switch (CLauncherUtils.testcasesResultsToTestResult((CCoverageStats) pStats.get(lKey),
                    AppSettings.applicationConfigBackup.notExecutableSignificantResultInTestcases)) {
                case 1:
                    lSuccess++;
                    break;
                case 2:
                    lFailure++;
                    break;
                case 4:
                    lNotTestable++;
                    break;
                case 0:
                    lNotTested++;
                    break;
                default:
                    lPartial++;
            }
        }
        // Must run before the summary panel is filled, since it creates chartPanel and
        // summaryLabel.
        updateSummary(lSuccess, lFailure, lNotTested, lNotTestable, lPartial);

        JPanel lSummaryPanel = new JPanel();
        lSummaryPanel.setLayout(new BoxLayout(lSummaryPanel, BoxLayout.LINE_AXIS));
        lSummaryPanel.setBorder(BorderFactory.createEmptyBorder(4, 6, 0, 4));
        lSummaryPanel.add(chartPanel);
        lSummaryPanel.add(summaryLabel);
        lSummaryPanel.add(Box.createHorizontalGlue());

        treePanel = new CopyTreeFactory(this);
        treePanel.setSelectStateMode(true);
        // Builds the tree under type 7 from the same root and id indexes the caller passed.
        treePanel.buildTree((short) 7, aRootNode, pNodesById, pNodesByUniqueId);
        Hashtable lStatsByNode = new Hashtable();
        Vector lNodesToSelect = new Vector();
        lKeys = pStats.keys();
        while (lKeys.hasMoreElements()) {
            Object lKey = lKeys.nextElement();
            // pStats keys must be Integer requirement ids; each is looked up in the tree's own
            // index under the type 4 unique id.
            FilterableTreeNode lNode = (FilterableTreeNode) treePanel.getNodeIndex().get(NodeInfo2.uniqueIdFor((short) 4, ((Integer) lKey).intValue()));
            // requirements not in the tree (not visible to the user) are skipped
            if (lNode != null) {
                lStatsByNode.put(lNode, pStats.get(lKey));
                lNodesToSelect.add(lNode);
            }
        }
        // The stats are rekeyed by tree node so the tree can show each requirement's coverage.
        treePanel.setCoverageStats(lStatsByNode);
        // Marks the covered requirements with select state 2. The two lines below switch the
        // selection toggle on and apply it, so the tree opens filtered to those requirements.
        treePanel.setNodesSelectState(lNodesToSelect, (short) 2);
        treePanel.getTreeLayout().getSelectionToggle().setSelected(true);
        PanelNavigator.applySelectedNodesFilterToggle(this, treePanel.getTreeLayout().getSelectionToggle());
        // Full expansion is skipped for large selections: with a configured maximum of 50, 49
        // covered requirements expand the tree and 50 leave it collapsed.
        if (lNodesToSelect.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
            treePanel.expandAllFromRoot();
        }

        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(AppSettings.cellBorder);
        mainPanel.add(lSummaryPanel, BorderLayout.NORTH);
        mainPanel.add(treePanel.getPanel(), BorderLayout.CENTER);
    }

    /**
     * Builds the summary label and the ring chart; not executable results leave the success ratio
     * when the configuration says so.
     */
    private void updateSummary(int pSuccess, int pFailure, int pNotTested, int pNotTestable, int pPartial)
    {
        // Not testable requirements enter the total only when not-executable results are not
        // ignored. With 3 successes, 1 failure and 1 not testable, the total is 4 (75%) when they
        // are ignored and 5 (60%) otherwise.
        int lTotal = pSuccess + pFailure + pNotTested + pPartial;
        if (!AppSettings.applicationConfigBackup.doesIgnoreNotExecutableInProgressAndQuality()) {
            lTotal += pNotTestable;
        }
        // The division is on ints, so the percentage is truncated before Math.round sees it: 2 of
        // 3 gives 66. An empty total gives 0 instead of dividing by zero.
        int lPercent = (lTotal > 0) ? Math.round(100 * pSuccess / lTotal) : 0;
        StringBuffer lHtml = new StringBuffer();
        lHtml.append("<html><head>" + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize,
            "   <style TYPE=\"text/css\">\n"
            + "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n"
            + "   </style>\n") + "</head><body>\n");
        // The opening sentence uses a different term when the panel sits directly in the main
        // window.
        if (parentPanel instanceof MainWindow) {
            lHtml.append(AppSettings.localization.getTerm("label.Test_or_testcase_results_information", "element.the_tests") + " ");
        } else {
            lHtml.append(AppSettings.localization.getTerm("label.Test_or_testcase_results_information_no_sut", "element.the_tests") + " ");
        }
        lHtml.append(AppSettings.localization.getTerm("label.Requirement_or_specification_results_information",
            "" + pSuccess, "for_future_quality", "" + pFailure, "" + pNotTested, "" + pNotTestable, "" + pPartial, "element.requirements") + "<br/>");
        lHtml.append(AppSettings.localization.getTerm("label.Test_or_testcase_or_step_results_success_percentage", "" + lPercent, "element.requirements") + "<br/>");
        lHtml.append("</body></html>");
        summaryLabel = new JLabel(lHtml.toString());
        summaryLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 8, 0));
        summaryLabel.setFont(AppSettings.smallPlainFont);
        summaryLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // The chart always gets all five counts, not testable included, whatever the configuration
        // does to the percentage.
        StringBuffer lXml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><chart>");
        lXml.append("<slice name=\"label.Success\" value=\"" + pSuccess + "\"/>");
        lXml.append("<slice name=\"label.Failure\" value=\"" + pFailure + "\"/>");
        lXml.append("<slice name=\"label.Not_tested\" value=\"" + pNotTested + "\"/>");
        lXml.append("<slice name=\"label.Not_testable\" value=\"" + pNotTestable + "\"/>");
        lXml.append("<slice name=\"label.Partially_tested\" value=\"" + pPartial + "\"/>");
        lXml.append("</chart>");
        chartPanel = ReportChartBuilder.createRingChartPanel(null, CXmlDocumentFactory.createXMLDoc(lXml.toString()).getFirstChild(),
            (short) 0, true, null, null, false, "", false, false);
        // Fixed chart size of 270 by 170 at scale 1, growing with AppSettings.scaleX.
        ReportChartBuilder.setFixedPanelSize(chartPanel, (int) (AppSettings.scaleX * 270.0F), (int) (AppSettings.scaleX * 170.0F));
    }

    public ChartPanel getChartPanel()
    {
        return chartPanel;
    }

    /** releases the tree and the chart when the owning view is dropped. */
    public void dispose()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp req res  ]  ", "disposing all internal components...");
        // Guarded because mainPanel is only assigned at the end of the constructor.
        if (mainPanel != null) {
            mainPanel.removeAll();
        }
    }

    @Override
    public void cleanup()
    {
        dispose();
    }

    @Override
    public boolean getShowingOnlySelectedNodes()
    {
        return showingOnlySelectedNodes;
    }

    @Override
    public ObjectTreeManager getTreeFactory()
    {
        return treePanel;
    }

    @Override
    public void setSelectedColumns(Vector pSelectedColumns)
    {
    }

    @Override
    public void setShowingOnlySelectedNodes(boolean pShowingOnlySelectedNodes)
    {
        showingOnlySelectedNodes = pShowingOnlySelectedNodes;
    }

    /* the latest results chart under the report track name (report code 107) */

    public ChartPanel getLatestResultsChart() {
        // Returns the same chart as getChartPanel; nothing is rebuilt.
        return getChartPanel();
    }
}
