/*
 * Shows a summary of test results as HTML text plus a ring chart, above a tree of the tested
 * nodes. The constructor tallies the stats table by the result each node's coverage stats reduce
 * to and passes the counts to updateSummary, which creates summaryLabel and chartPanel. It then
 * builds the tree, attaches each found node's stats and preselects those nodes. The selection
 * toggle and selected-nodes filter are then applied, and the tree expands fully when the selection
 * is below the configured limit. The showingOnlySelectedNodes flag is stored for the TreeSpecHost
 * getter and setter.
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
- displays results in pie chart */
public class TestResultsChartPanel extends BasePanel implements TreeSpecHost {
  //-----------------
  // TestResultsChartPanel
  //-----------------
  protected CopyTreeFactory treePanel;
  private boolean showingOnlySelectedNodes = false;
  /**
   * summaryLabel and chartPanel are assigned only inside updateSummary, which the constructor
   * calls from its try block.
   */
  JLabel      summaryLabel;
  ChartPanel chartPanel;
  //-----------------------------------------------------------------------------------------------
  // TestResultsChartPanel() - Constructs piechart panel.
  //-----------------------------------------------------------------------------------------------
  public TestResultsChartPanel(ResultsTabsPanel caller,
                               String          title,
                               FilterableTreeNode  rootNode,
                               Hashtable          detailsTablesById,
                               Hashtable          detailsTablesByUniqueIds,
                               Hashtable          stats) {
    super(caller);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp spec ro  ]  ", "disp panel list constructed");
    //----------------------------------
    // Create pie chart from table data
    //----------------------------------
    try {
      int success    = 0;
      int inprogress = 0;
      int failure    = 0;
      int notTested  = 0;
      int notTestable   = 0;
      int partial    = 0;
      // Keys must be Integer ids and values CCoverageStats, as the casts below require.
      Enumeration keys = stats.keys();
      while (keys.hasMoreElements()) {
        // Each node's stats are reduced to one result code by CLauncherUtils using the
        // not-executable setting: 1 counts as success, 2 as failure, 4 as not testable, 0 as not
        // tested, and any other code as partial.
        int key = ((Integer) keys.nextElement()).intValue();
        // - to determine the current result of a node, we just need to check if its testcases have any results.
        switch (CLauncherUtils.testcasesResultsToTestResult(
            (CCoverageStats) stats.get(Integer.valueOf(key)),
            AppSettings.applicationConfigBackup.notExecutableSignificantResultInTestcases)) {
          case 1:
            success++;
            break;
          case 2:
            failure++;
            break;
          case 4:
            notTestable++;
            break;
          case 0:
            notTested++;
            break;
          default:
            partial++;
        }
      }
      updateSummary(success, inprogress, failure, notTested, notTestable, partial);
    } catch (Exception e) {
      // On any exception the tally is abandoned and only traced, so updateSummary may not have
      // run.
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp test res ]  ", "exception retrieving data from the hashtable to feed the piechart: "+e);
      e.printStackTrace();
    }
    //-----------------------------------
    // summary panel (labels + piechart)
    //-----------------------------------
    JPanel summaryPanel = new JPanel();
    summaryPanel.setLayout(new BoxLayout(summaryPanel, BoxLayout.LINE_AXIS));
    summaryPanel.setBorder(BorderFactory.createEmptyBorder(4, 6, 0, 4));
    // chartPanel is set only at the end of updateSummary, hence the null check.
    if (chartPanel != null) {
      summaryPanel.add(chartPanel);
    }
    summaryPanel.add(summaryLabel);
    summaryPanel.add(Box.createHorizontalGlue());

    //--------------
    // spec panel
    //--------------
    treePanel = new CopyTreeFactory(this);
    treePanel.setSelectStateMode(true);
    treePanel.buildTree(
        (short) 7,
        rootNode,
        detailsTablesById,
        detailsTablesByUniqueIds
    );
    Hashtable nodeDataListForCheckbox = new Hashtable();
    Vector nodesToSelect = new Vector();
    Enumeration keys = stats.keys();
    while (keys.hasMoreElements()) {
      int key = ((Integer) keys.nextElement()).intValue();
      // Stats keys are looked up as type 5 unique ids; keys with no node in the tree get neither
      // stats nor selection.
      String uniqueId = NodeInfo2.uniqueIdFor((short) 5, key);
      FilterableTreeNode temp = (FilterableTreeNode)treePanel.getNodeIndex().get(uniqueId);
      if (temp != null) {
        nodeDataListForCheckbox.put(temp, stats.get(Integer.valueOf(key)));
        nodesToSelect.add(temp);
      }
    }
    // The tree receives the stats keyed by tree node, not by id.
    treePanel.setCoverageStats(nodeDataListForCheckbox);
    treePanel.setNodesSelectState(nodesToSelect, (short)2);

    // select the root node
    treePanel.getTreeLayout().getSelectionToggle().setSelected(true);

    PanelNavigator.applySelectedNodesFilterToggle(this, treePanel.getTreeLayout().getSelectionToggle());
    // Full expansion happens only when fewer nodes than the configured limit are preselected.
    if (nodesToSelect.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
      treePanel.expandAllFromRoot();
    }

    //------------
    // container
    //------------
    mainPanel = new JPanel(new BorderLayout());
    mainPanel.setBorder(AppSettings.cellBorder);
    mainPanel.add(summaryPanel, BorderLayout.NORTH);
    mainPanel.add(treePanel.getPanel(), BorderLayout.CENTER);
  }
  /**
   * Builds summaryLabel from the counts and chartPanel from a five-slice XML description, both
   * sized by the application scale settings.
   */
  private void updateSummary(int success, int inprogress, int failure, int notTested, int notTestable, int partial) {
    //------------------------
    // build summary (labels)
    //------------------------
    int percent = 0;
    int total = 0;
    // When configuration is present and says to ignore not-executable items, notTestable is left
    // out of the total, e.g. 6 success, 2 failure and 2 not testable give a total of 8 instead of
    // 10.
    if ( // do not count notexecutable in the quality ratio
        AppSettings.applicationConfigBackup != null &&
        AppSettings.applicationConfigBackup.doesIgnoreNotExecutableInProgressAndQuality()) {
      total = success+failure+notTested+partial;
    } else {
      total = success+failure+notTested+notTestable+partial;
    }
    // Integer division truncates before Math.round, so 2 successes out of 3 give 66, not 67; an
    // empty total gives 0 instead of dividing by zero.
    percent = (total>0)?Math.round( 100 * success / total):0;
    StringBuffer sb = new StringBuffer();
    sb.append(
      "<html><head>" +
      CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize,
        "   <style TYPE=\"text/css\">\n"+
        "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n"+
        "      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n"+
        "      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n"+
        "      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n"+
        "      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n"+
        "      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n"+
        "      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n"+
        "      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n"+
        "   </style>\n")+
      "</head><body>\n");
    // The lead sentence uses a different localization key when the parent panel is a MainWindow.
    if (parentPanel instanceof MainWindow) {
      sb.append(AppSettings.localization.getTerm("label.Test_or_testcase_results_information", "element.the_tests")+" ");
    } else {
      sb.append(AppSettings.localization.getTerm("label.Test_or_testcase_results_information_no_sut", "element.the_tests")+" ");
    }
    sb.append(
        AppSettings.localization.getTerm("label.Requirement_or_specification_results_information",
            ""+success,
            "for_future_quality",
            ""+failure,
            ""+notTested,
            ""+notTestable,
            ""+partial,
            "element.specifications")+"<br/>");
    sb.append(AppSettings.localization.getTerm("label.Test_or_testcase_or_step_results_success_percentage", ""+percent, "element.specifications")+"<br/>");
    sb.append("</body></html>");
    summaryLabel = new JLabel(sb.toString());
    summaryLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 8, 0));
    summaryLabel.setFont(AppSettings.smallPlainFont);
    summaryLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
    //--------------------------------
    // build chart from actual values
    //--------------------------------
    StringBuffer xml = new StringBuffer();
    xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    xml.append("<chart>");
    // Slice names are localization keys and the values are the raw counts.
    xml.append("   <slice name=\"label.Success\"          value=\""+success+"\"/>");
    xml.append("   <slice name=\"label.Failure\"          value=\""+failure+"\"/>");
    xml.append("   <slice name=\"label.Not_tested\"       value=\""+notTested+"\"/>");
    xml.append("   <slice name=\"label.Not_testable\"     value=\""+notTestable+"\"/>");
    xml.append("   <slice name=\"label.Partially_tested\" value=\""+partial+"\"/>");
    xml.append("</chart>");

    chartPanel = ReportChartBuilder.createRingChartPanel(
      null,
      CXmlDocumentFactory.createXMLDoc(xml.toString()).getFirstChild(),
      (short) 0,
      true,
      null,
      null, false, "", false, false);
    // The fixed size scales with AppSettings.scaleX, e.g. a scale of 1.5 gives 405 by 255 pixels.
    ReportChartBuilder.setFixedPanelSize(chartPanel, (int)(AppSettings.scaleX * 270.0F), (int)(AppSettings.scaleX * 170.0F));
  }
  @Override
  public boolean getShowingOnlySelectedNodes() {
    return showingOnlySelectedNodes;
  }
  @Override
  public ObjectTreeManager getTreeFactory() {
    return treePanel;
  }
  public ChartPanel getChartPanel() {
    return chartPanel;
  }
  @Override
  public void setSelectedColumns(Vector selectedColumns) {
  }

  @Override
  public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp spec ro  ]  ",
      "setting showing only selected nodes to "+showingOnlySelectedNodes+"...");
    this.showingOnlySelectedNodes = showingOnlySelectedNodes;
  }

  /* the latest results chart under the report track name (report code 108) */

  public ChartPanel getLatestResultsChart() {
    // Returns the same chart instance as getChartPanel.
    return getChartPanel();
  }
}
