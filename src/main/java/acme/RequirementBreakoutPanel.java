/*
 * Builds a panel of three ring charts, for status, priority and risk breakouts, each drawn by
 * ReportChartBuilder from the XML node passed in with its own chart code and flag. Each chart is
 * sized from the screen scale and placed in a two-by-two GridBag grid whose bottom-right cell
 * stays empty. The getters, including the getPer... aliases, return the chart instances built
 * here.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ReportChartBuilder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.w3c.dom.Node;

public class RequirementBreakoutPanel extends BasePanel
{
   /**
    * Cast from the panel's tree table node, so that node must hold a RequirementNode.
    */
   private final RequirementNode node;

   ChartPanel  statusChart, priorityChart, riskChart;

   public RequirementBreakoutPanel(ResultsTabsPanel panel, Node statusNode, boolean applyStatus, Node priorityNode, boolean applyPriority, Node riskNode, boolean existsRisk)
   {
      super(panel);

      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp req stat ]  ", "disp panel list constructed");

      this.node= (RequirementNode) panel.getTreeTableNode().getUserObject();

      // The title is padded with a space on each side; only the title, node, code and flag differ
      // between the three charts.
      this.statusChart   = ReportChartBuilder.createRingChartPanel(" " + AppSettings.localization.getTerm("label.Status_breakout")   + " ", statusNode  , (short) 1, applyStatus, null, null, false, "", false, false);
      // The size is 270 by 170 scaled by scaleX and truncated; e.g. scaleX 1.5 gives 405 by 255.
      ReportChartBuilder.setPanelSize(this.statusChart   , (int) (AppSettings.scaleX*270.0F), (int) (AppSettings.scaleX*170.0F));
      this.priorityChart = ReportChartBuilder.createRingChartPanel(" " + AppSettings.localization.getTerm("label.Priority_breakout") + " ", priorityNode, (short) 2, applyPriority, null, null, false, "", false, false);
      ReportChartBuilder.setPanelSize(this.priorityChart , (int) (AppSettings.scaleX*270.0F), (int) (AppSettings.scaleX*170.0F));
      this.riskChart     = ReportChartBuilder.createRingChartPanel(" " + AppSettings.localization.getTerm("label.Risk_breakout")     + " ", riskNode    , (short) 3, existsRisk   , null, null, false, "", false, false);
      ReportChartBuilder.setPanelSize(this.riskChart     , (int) (AppSettings.scaleX*270.0F), (int) (AppSettings.scaleX*170.0F));

      GridBagLayout gbagL = new GridBagLayout();
      GridBagConstraints bagC = new GridBagConstraints();

      // Equal weights and BOTH fill let the charts share extra space evenly and fill their cells.
      bagC.weightx  = 1.0;
      bagC.weighty  = 1.0;
      bagC.fill     = GridBagConstraints.BOTH;

      this.core = new JPanel(gbagL);
      this.core.setBorder(AppSettings.cellBorder);

      bagC.gridx = 1;
      bagC.gridy = 1;
      // setConstraints stores a copy of bagC, so changing gridx and gridy for the next chart
      // doesn't move this one.
      gbagL.setConstraints(statusChart, bagC);
      core.add(statusChart);

      bagC.gridx = 2;
      bagC.gridy = 1;
      gbagL.setConstraints(priorityChart, bagC);
      core.add(priorityChart);

      bagC.gridx = 1;
      bagC.gridy = 2;
      gbagL.setConstraints(riskChart, bagC);
      core.add(riskChart);
   }

   public ChartPanel getStatusChart()
   {
      return this.statusChart;
   }

   public ChartPanel getPriorityChart()
   {
      return this.priorityChart;
   }

   public ChartPanel getRiskChart()
   {
      return this.riskChart;
   }

   /* the charts under the report track names (requirements per status, priority, risk) */

   public ChartPanel getPerStatusChart() {
      // Returns the same object as getStatusChart; the priority and risk aliases work the same
      // way.
      return getStatusChart();
   }

   public ChartPanel getPerPriorityChart() {
      return getPriorityChart();
   }

   public ChartPanel getPerRiskChart() {
      return getRiskChart();
   }
}
