/*
 * Builds a panel of seven exploratory-session report charts, each made from its own XML legend
 * node and legend-visibility flag. The panels are laid out in three grid rows: a wide time-spent
 * bar chart across the top, then two rows of three smaller charts. Every chart is first created
 * and sized, and then placed into the inherited mainPanel. One GridBagConstraints object is
 * changed between placements. Getters return the same chart instances that sit in the layout, and
 * getAverageTimeSpentChart returns the same panel as getAverageTimeChart.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.w3c.dom.Node;

/**
 * Impl du panel de resultats.
 *
 */
public  class ExploratoryChartsPanel extends BasePanel {

   /**
    * Taken from the results tab's tree node at construction.
    */
   private final CampaignNode man;

   /**
    * Package-visible fields, filled once in the constructor and shown through the getters below.
    */
   ChartPanel timeSpentChart;
   ChartPanel averageTimeChart;
   ChartPanel defectsPerSessionChart;
   ChartPanel defectsPerTesterChart;
   ChartPanel sessionsPerSutChart;
   ChartPanel sessionsPerPriorityChart;
   ChartPanel sessionsPerTesterChart;

   /**
    * Construit le panel des graphiques des sessions d'exploration
    * @param rtp ResultsTabsPanel
    * @param timeSpentLegendNode Node
    * @param isLegendVisible boolean
    * @param averageTimeLegendNode Node
    * @param isLegendVisible1 boolean
    * @param defectsPerSessionLegendNode Node
    * @param isLegendVisible2 boolean
    * @param defectsPerTesterLegendNode Node
    * @param isLegendVisible3 boolean
    * @param sessionsPerSutLegendNode Node
    * @param isLegendVisible4 boolean
    * @param sessionsPerPriorityLegendNode Node
    * @param isLegendVisible5 boolean
    * @param sessionsPerTesterLegendNode Node
    * @param isLegendVisible6 boolean
    */
   public ExploratoryChartsPanel(
           ResultsTabsPanel rtp,
           Node timeSpentLegendNode,
           boolean isLegendVisible,
           Node averageTimeLegendNode,
           boolean isLegendVisible1,
           Node defectsPerSessionLegendNode,
           boolean isLegendVisible2,
           Node defectsPerTesterLegendNode,
           boolean isLegendVisible3,
           Node sessionsPerSutLegendNode,
           boolean isLegendVisible4,
           Node sessionsPerPriorityLegendNode,
           boolean isLegendVisible5,
           Node sessionsPerTesterLegendNode,
           boolean isLegendVisible6) {
      // BasePanel is given the results tab panel before the node below is read from it.
      super(rtp);
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp test det ]  ", "disp panel list constructed");
      // The cast requires the user object of the tab's tree node to be a CampaignNode; any other
      // type throws ClassCastException here, before any chart is built.
      this.man = (CampaignNode) rtp.getTreeTableNode().getUserObject();

      // 1. Create the chart panels
      this.timeSpentChart = com.zenrano.xstudio.gui.ReportChartBuilder.createStackedBarChartPanel(
              " " + AppSettings.localization.getTerm("report.Exploratorysession_time_spent") + " ",
              timeSpentLegendNode, (short) 0, false,
              new String[]{AppSettings.localization.getTerm("label.Percent_setup"), AppSettings.localization.getTerm("label.Percent_exec"),
              AppSettings.localization.getTerm("label.Percent_report"), AppSettings.localization.getTerm("label.Percent_other")},
              (short) 0, isLegendVisible, null, null, -1, true,
              new Color[]{IConstantsStyle.COLOR_DARK_GREY_GREEN, IConstantsStyle.COLOR_EXTREMELY_LIGHT_GREY}, "", "", false, false);
      // Pixel sizes are scaled by AppSettings.scaleX and truncated by the int cast. For example,
      // with scaleX 1.5 this chart becomes 1215 by 331 (221 × 1.5 = 331.5).
      com.zenrano.xstudio.gui.ReportChartBuilder.setPanelSize(this.timeSpentChart, (int) (AppSettings.scaleX * 810), (int) (AppSettings.scaleX * 221));

      // The only ring chart that passes "%" as its string argument; the other ring charts pass an
      // empty string.
      this.averageTimeChart = com.zenrano.xstudio.gui.ReportChartBuilder.createRingChartPanel(
              " " + AppSettings.localization.getTerm("report.Exploratorysession_time_spent_average") + " ",
              averageTimeLegendNode, (short) 0, isLegendVisible1, null, null, true, "%", false, false);
      com.zenrano.xstudio.gui.ReportChartBuilder.setPanelSize(this.averageTimeChart, (int) (AppSettings.scaleX * 270), (int) (AppSettings.scaleX * 170));

      // Built with the same arguments as the per-SUT chart below, except for the title, legend
      // node, visibility flag and the "[ES_" / "]" string pair.
      this.defectsPerSessionChart = com.zenrano.xstudio.gui.ReportChartBuilder.createStackedBarChartPanel(
              " " + AppSettings.localization.getTerm("report.Exploratorysession_defects_per_exploratorysession") + " ",
              defectsPerSessionLegendNode, (short) 0, false, new String[]{"Nb"},
              (short) 0, isLegendVisible2, "[ES_", "]", -1, true,
              new Color[]{IConstantsStyle.COLOR_DARK_GREY_GREEN, IConstantsStyle.COLOR_EXTREMELY_LIGHT_GREY}, "", "", false, false);
      com.zenrano.xstudio.gui.ReportChartBuilder.setPanelSize(this.defectsPerSessionChart, (int) (AppSettings.scaleX * 270), (int) (AppSettings.scaleX * 170));

      this.defectsPerTesterChart = com.zenrano.xstudio.gui.ReportChartBuilder.createRingChartPanel(
              " " + AppSettings.localization.getTerm("report.Exploratorysession_defects_per_tester") + " ",
              defectsPerTesterLegendNode, (short) 0,
              isLegendVisible3, null, null, true, "", false, false);
      com.zenrano.xstudio.gui.ReportChartBuilder.setPanelSize(this.defectsPerTesterChart, (int) (AppSettings.scaleX * 270), (int) (AppSettings.scaleX * 170));

      this.sessionsPerSutChart = com.zenrano.xstudio.gui.ReportChartBuilder.createStackedBarChartPanel(
              " " + AppSettings.localization.getTerm("report.Exploratorysession_exploratorysession_per_sut") + " ",
              sessionsPerSutLegendNode, (short) 0, false, new String[]{"Nb"},
              (short) 0, isLegendVisible4, "[SU_", "]", -1, true,
              new Color[]{IConstantsStyle.COLOR_DARK_GREY_GREEN, IConstantsStyle.COLOR_EXTREMELY_LIGHT_GREY}, "", "", false, false);
      com.zenrano.xstudio.gui.ReportChartBuilder.setPanelSize(this.sessionsPerSutChart, (int) (AppSettings.scaleX * 270), (int) (AppSettings.scaleX * 170));

      // Unlike the other ring charts, this one passes 9 instead of 0 as its short argument and
      // false instead of true for the boolean after the two nulls.
      this.sessionsPerPriorityChart = com.zenrano.xstudio.gui.ReportChartBuilder.createRingChartPanel(
              " " + AppSettings.localization.getTerm("report.Exploratorysession_exploratorysession_per_priority") + " ",
              sessionsPerPriorityLegendNode, (short) 9,
              isLegendVisible5, null, null, false, "", false, false);
      com.zenrano.xstudio.gui.ReportChartBuilder.setPanelSize(this.sessionsPerPriorityChart, (int) (AppSettings.scaleX * 270), (int) (AppSettings.scaleX * 170));

      this.sessionsPerTesterChart = com.zenrano.xstudio.gui.ReportChartBuilder.createRingChartPanel(
              " " + AppSettings.localization.getTerm("report.Exploratorysession_exploratorysession_per_tester") + " ",
              sessionsPerTesterLegendNode, (short) 0,
              isLegendVisible6, null, null, true, "", false, false);
      com.zenrano.xstudio.gui.ReportChartBuilder.setPanelSize(this.sessionsPerTesterChart, (int) (AppSettings.scaleX * 270), (int) (AppSettings.scaleX * 170));

      // 2. Lay out the charts
      GridBagLayout gridbaglayout = new GridBagLayout();
      // One constraints object is reused for all seven charts. GridBagLayout.setConstraints stores
      // a copy, so changing the fields for the next chart leaves the earlier placements unchanged.
      GridBagConstraints gridbagconstraints = new GridBagConstraints();
      // These weights and the BOTH fill are never reset, so every chart shares extra space equally
      // and stretches in both directions when the panel is resized.
      gridbagconstraints.weightx = 1.0D;
      gridbagconstraints.weighty = 1.0D;
      gridbagconstraints.fill = GridBagConstraints.BOTH;
      // Replaces the inherited mainPanel; the charts are added to this new panel only.
      this.mainPanel = new JPanel(gridbaglayout);
      this.mainPanel.setBorder(AppContext.cellBorder);

      gridbagconstraints.gridx = 0; // ligne 1
      gridbagconstraints.gridy = 0;
      // Spanning three columns lets the time-spent chart cover the full width of the three-chart
      // rows below it.
      gridbagconstraints.gridwidth = 3;
      gridbaglayout.setConstraints(this.timeSpentChart, gridbagconstraints);
      this.mainPanel.add(this.timeSpentChart);

      // The width must go back to 1 before row two; otherwise each following chart would also span
      // three columns and the row would not hold three charts side by side.
      gridbagconstraints.gridwidth = 1; // ligne 2
      gridbagconstraints.gridx = 0; // col 1
      gridbagconstraints.gridy = 1;
      gridbaglayout.setConstraints(this.averageTimeChart, gridbagconstraints);
      this.mainPanel.add(this.averageTimeChart);

      gridbagconstraints.gridx = 1; // col 2
      gridbagconstraints.gridy = 1;
      gridbaglayout.setConstraints(this.defectsPerSessionChart, gridbagconstraints);
      this.mainPanel.add(this.defectsPerSessionChart);

      gridbagconstraints.gridx = 2; // col 3
      gridbagconstraints.gridy = 1;
      gridbaglayout.setConstraints(this.defectsPerTesterChart, gridbagconstraints);
      this.mainPanel.add(this.defectsPerTesterChart);

      // The width is still 1 from row two, so this row lines up column by column with the one
      // above.
      gridbagconstraints.gridx = 0; // ligne 3
      gridbagconstraints.gridy = 2;
      gridbaglayout.setConstraints(this.sessionsPerSutChart, gridbagconstraints);
      this.mainPanel.add(this.sessionsPerSutChart);

      gridbagconstraints.gridx = 1; // col 2
      gridbagconstraints.gridy = 2;
      gridbaglayout.setConstraints(this.sessionsPerPriorityChart, gridbagconstraints);
      this.mainPanel.add(this.sessionsPerPriorityChart);

      gridbagconstraints.gridx = 2; // col 3
      gridbagconstraints.gridy = 2;
      gridbaglayout.setConstraints(this.sessionsPerTesterChart, gridbagconstraints);
      this.mainPanel.add(this.sessionsPerTesterChart);
   }

   /**
    * Returns the same instance that was placed in mainPanel, so any change made through it shows
    * in the layout.
    */
   public ChartPanel getTimeSpentChart() {
      return timeSpentChart;
   }

   public ChartPanel getAverageTimeChart() {
      return averageTimeChart;
   }

   public ChartPanel getDefectsPerSessionChart() {
      return defectsPerSessionChart;
   }

   public ChartPanel getDefectsPerTesterChart() {
      return defectsPerTesterChart;
   }

   public ChartPanel getSessionsPerSutChart() {
      return sessionsPerSutChart;
   }

   public ChartPanel getSessionsPerPriorityChart() {
      return sessionsPerPriorityChart;
   }

   public ChartPanel getSessionsPerTesterChart() {
      return sessionsPerTesterChart;
   }

   /* the chart under the report track name (report code 252) */

   public ChartPanel getAverageTimeSpentChart() {
      // Delegates, so both getters always return the same panel.
      return getAverageTimeChart();
   }
}
