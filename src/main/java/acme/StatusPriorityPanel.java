/*
 * Builds a bordered panel with two ring charts from ReportChartBuilder, one from the status node
 * and one from the priority node, stacked in one GridBagLayout column. Both chart panels are kept
 * in fields and returned by getters, and the per-status and per-priority getters delegate to those
 * getters.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ReportChartBuilder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.w3c.dom.Node;

/**
 * panel which shows the status and priority breakout charts.
 *
 */
public class StatusPriorityPanel extends BasePanel {
  private final SpecificationNode treeTableNode;
  ChartPanel statusChart;
  ChartPanel priorityChart;

  public StatusPriorityPanel(ResultsTabsPanel parentPanel, Node statusNode, boolean showFlags, Node priorityNode, boolean showStatusFlags) {
    super(parentPanel);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp spec stat]  ", "disp panel list constructed");
    // The parent's tree table node must carry a SpecificationNode user object, else this cast
    // throws ClassCastException.
    treeTableNode = (SpecificationNode) parentPanel.getTreeTableNode().getUserObject();

    statusChart = ReportChartBuilder.createRingChartPanel(" " + AppSettings.localization.getTerm("label.Status_breakout") + " ", statusNode, (short) 4, showFlags, null, null, false, "", false, false);

    // Both width and height scale by scaleX and are truncated to int; for example, scaleX 1.5
    // gives 405 by 255.
    ReportChartBuilder.setPanelSize(statusChart, (int) (270 * AppSettings.scaleX), (int) (170 * AppSettings.scaleX));

    priorityChart = ReportChartBuilder.createRingChartPanel(" " + AppSettings.localization.getTerm("label.Priority_breakout") + " ", priorityNode, (short) 5, showStatusFlags, null, null, false, "", false, false);

    ReportChartBuilder.setPanelSize(priorityChart, (int) (270 * AppSettings.scaleX), (int) (170 * AppSettings.scaleX));
    GridBagLayout layoutA = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    // Equal weights and BOTH fill let the two charts split extra space evenly and stretch to fill
    // it.
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.fill = GridBagConstraints.BOTH;
    panel = new JPanel(layoutA);
    panel.setBorder(AppContext.cellBorder);

    // add the status chart
    constraints.gridx = 1;
    constraints.gridy = 1;
    // setConstraints stores a copy, so the same constraints object can be changed for the next
    // chart.
    layoutA.setConstraints(statusChart, constraints);
    panel.add(statusChart);

    // add the priority chart
    constraints.gridx = 1;
    // Same column, next row: the priority chart sits below the status chart.
    constraints.gridy = 2;
    layoutA.setConstraints(priorityChart, constraints);
    panel.add(priorityChart);
  }

  /**
   * getter for status chart panel.
   *
   * @return status chart panel
   */
  public ChartPanel getStatusChart() {
    return statusChart;
  }

  /**
   * getter for priority chart panel.
   *
   * @return priority chart panel
   */
  public ChartPanel getPriorityChart() {
    return priorityChart;
  }

  /* the charts under the report track names (specifications per status, priority) */

  public ChartPanel getPerStatusChart() {
    return getStatusChart();
  }

  public ChartPanel getPerPriorityChart() {
    return getPriorityChart();
  }
}
