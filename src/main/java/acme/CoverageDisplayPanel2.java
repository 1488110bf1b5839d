/*
 * Builds a tabbed coverage view for one requirement, with up to three tabs for SUTs,
 * specifications and tests. A tab is added only when its CoverageSection argument is non-null.
 * Each tab stacks an HTML summary strip above the section's own panel. The requirement node is
 * taken from the results panel's tree-table node, and the specification and test summaries read
 * its level, kind and flags. The chosen tab index is kept in the static AppSettings.menuCount:
 * stateChanged writes it and the constructor restores it, so each new panel opens on the same tab
 * position as the last one.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ReportChartBuilder;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;

/**
 * Registers itself as the change listener of its own tab pane so the user's tab choice can be
 * remembered across instances.
 */
public class CoverageDisplayPanel2 extends BasePanel implements ChangeListener {

   /**
    * Summary strips shown at the top of each tab; each stays null when its coverage section was
    * not supplied.
    */
   private JPanel sutPanel;
   private JPanel specificationPanel;
   private JPanel testPanel;

   /**
    * One-slot arrays handed to ReportChartBuilder.createCoverageSummaryPanel; the chart getters
    * read slot 0, and sutCharts is never handed to the builder.
    */
   ChartPanel[] sutCharts = new ChartPanel[1];
   ChartPanel[] specificationCharts = new ChartPanel[1];
   ChartPanel[] testCharts = new ChartPanel[1];

   /**
    * Any of the three coverage sections may be null to leave its tab out; tabs are added in the
    * order SUTs, specifications, tests.
    */
   public CoverageDisplayPanel2(ResultsTabsPanel resultsPanel, String title, CoverageSection sutCoverage, CoverageSection specificationCoverage, CoverageSection testCoverage) {
      super(resultsPanel);
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp cvg req  ]  ", "disp panel list constructed");
      JLabel label;
      // Stays null unless resultsPanel is one of the three panel types below, so a caller passing
      // specification or test coverage must also pass one of those types, because those sections
      // read the node.
      RequirementNode node = null;
      if (resultsPanel instanceof RequirementTabsPanel) {
         node = (RequirementNode) ((RequirementTabsPanel) resultsPanel).getTreeTableNode().getUserObject();
      } else if (resultsPanel instanceof RequirementDetailsPanel3) {
         node = (RequirementNode) ((RequirementDetailsPanel3) resultsPanel).getTreeTableNode().getUserObject();
      } else if (resultsPanel instanceof RequirementDetailsPanel) {
         node = (RequirementNode) ((RequirementDetailsPanel) resultsPanel).getTreeTableNode().getUserObject();
      }

      // Tab positions depend on which sections are present, so the remembered index names a
      // position, not a section: with only tests present, the tests tab is index 0.
      JTabbedPane nodePane = new JTabbedPane();
      nodePane.setFont(AppSettings.normalPlainFont);
      nodePane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
      nodePane.setBorder(AppSettings.cellBorder);

      JPanel panel;

      if (sutCoverage != null) {
         StringBuffer buffer = new StringBuffer();

         // The same stylesheet is scaled by the screen scale factor and the configured font size;
         // the head opened here is closed only after the body text is appended further down.
         buffer.append("<html><head>" + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize,
                  "   <style TYPE=\"text/css\">\n" +
                  "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n" +
                  "      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n" +
                  "      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n" +
                  "      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n" +
                  "      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n" +
                  "      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n" +
                  "      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n" +
                  "      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n" +
                  "   </style>\n") + "</head>\n");

         // The section level is used as the count argument: above 1 picks the plural term, exactly
         // 1 the singular term, and 0 the "not covering" term; a negative level adds no line.
         if (sutCoverage.getLevel() > 1) {
            buffer.append(AppSettings.localization.getTerm("label.This_object_is_covering", "element.This_requirement", "element.suts", "" + sutCoverage.getLevel()) + "<br/>");
         }
         else if (sutCoverage.getLevel() == 1) {
            buffer.append(AppSettings.localization.getTerm("label.This_object_is_covering", "element.This_requirement", "element.sut", "" + sutCoverage.getLevel()) + "<br/>");
         }
         else if (sutCoverage.getLevel() == 0) {
            buffer.append(AppSettings.localization.getTerm("label.This_object_is_not_covering", "element.This_requirement", "element.sut") + "<br/>");
         }
         buffer.append("</body></html>");
         label = new JLabel(buffer.toString());
         label.setFont(AppContext.smallPlainFont);

         // The empty border pads the label 2, 8, 8 and 4 pixels on the top, left, bottom and
         // right.
         sutPanel = new JPanel(new BorderLayout());
         sutPanel.setBorder(BorderFactory.createEmptyBorder(2, 8, 8, 4));
         sutPanel.add(label, BorderLayout.CENTER);
         // The wrapper puts the summary at NORTH so the section's own panel gets all remaining
         // height in CENTER.
         panel = new JPanel(new BorderLayout());
         panel.add(sutPanel, BorderLayout.NORTH);
         panel.add(sutCoverage.getPanel(), BorderLayout.CENTER);

         nodePane.add(panel, AppSettings.localization.getTerm("element.Suts"));
      }

      if (specificationCoverage != null) {
         StringBuffer buffer = new StringBuffer();
         buffer.append("<html><head>" + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize,
                  "   <style TYPE=\"text/css\">\n" +
                  "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n" +
                  "      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n" +
                  "      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n" +
                  "      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n" +
                  "      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n" +
                  "      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n" +
                  "      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n" +
                  "      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n" +
                  "   </style>\n") + "</head>\n");

         // When the first entry of bugTrackingDatabaseTypes is 1, the manual-coverage term shows
         // the node level; otherwise the automatic term shows 100 if the section level is above 0,
         // else 0.
         if (AppSettings.bugTrackingDatabaseTypes[0] == 1) {
            buffer.append(AppSettings.localization.getTerm("label.This_object_manually_set_as_covered", "element.This_requirement", "element.some_specifications", "" + node.getLevel()) + "<br/>");
         }
         else {
            buffer.append(AppSettings.localization.getTerm("label.This_object_automatically_set_as_covered", "element.This_requirement", "element.some_specifications", specificationCoverage.getLevel() > 0 ? "100" : "0") + "<br/>");
         }
         // Adds a readiness line showing the node kind prefixed with "~" when specification
         // coverage status is enabled in the configuration.
         if (AppSettings.applicationConfigBackup.isCoverageSpecificationStatusEnabled()) {
            buffer.append(AppSettings.localization.getTerm("label.This_object_automatically_set_as_covered_readyness2", "~" + node.getKind()) + "<br/>");
         }

         if (specificationCoverage.getLevel() > 1) {
            buffer.append(AppSettings.localization.getTerm("label.This_object_is_covered_by", "element.This_requirement", "element.specifications", "" + specificationCoverage.getLevel()) + "<br/>");
         }
         else if (specificationCoverage.getLevel() == 1) {
            buffer.append(AppSettings.localization.getTerm("label.This_object_is_covered_by", "element.This_requirement", "element.specification", "" + specificationCoverage.getLevel()) + "<br/>");
         }

         // Estimates how many more specifications would reach 100 if each one contributed equally.
         // For example, a node level of 40 with 2 specifications gives floor(60 * 2 / 40) = 3. The
         // bounds exclude a level of 0, where the division is undefined, and a level of 100, where
         // nothing is missing.
         if (node.getLevel() < 100 && node.getLevel() > 0 && specificationCoverage.getLevel() > 0) {
            int nNeeded = (int) Math.floor((double) ((100 - node.getLevel()) * specificationCoverage.getLevel()) / (double) (node.getLevel()));
            // Rounding down can give 0 for high levels: a level of 70 with 1 specification gives
            // floor(30 / 70) = 0, which is raised to 1 so at least one more is asked for.
            if (nNeeded < 1)
               nNeeded = 1;

            if (nNeeded > 1)
               buffer.append("<br/>" + AppSettings.localization.getTerm("label.This_object_needs_more_coverage", "element.this_requirement", "element.specifications", "" + nNeeded) + "<br/>");
            else if (nNeeded == 1)
               buffer.append("<br/>" + AppSettings.localization.getTerm("label.This_object_needs_more_coverage", "element.this_requirement", "element.specification", "" + nNeeded) + "<br/>");
         }
         else if (node.getLevel() == 0) {
            // A level of 0 asks for coverage without a count; a level of 100 with a node kind
            // below 100 asks for approval instead.
            buffer.append("<br/>" + AppSettings.localization.getTerm("label.This_object_needs_to_be_covered", "element.this_requirement", "element.some_specifications") + "<br/>");
         }
         else if (node.getLevel() == 100 && node.getKind() < 100) {
            buffer.append("<br/>" + AppSettings.localization.getTerm("label.This_object_needs_to_be_approved") + "<br/>");
         }

         buffer.append("</body></html>");

         // The summary panel is built from the HTML and the node kind, and receives the
         // specificationCharts slot that getSpecificationChart later reads.
         specificationPanel = ReportChartBuilder.createCoverageSummaryPanel(buffer.toString(), node.getKind(), specificationCharts);

         panel = new JPanel(new BorderLayout());
         panel.add(specificationPanel, BorderLayout.NORTH);
         panel.add(specificationCoverage.getPanel(), BorderLayout.CENTER);

         nodePane.add(panel, AppSettings.localization.getTerm("element.Specifications"));
      }

      if (testCoverage != null) {
         StringBuffer buffer;
         int coverageTarget = 0;
         short percentage;

         CoverageSection coverage = testCoverage;
         buffer = new StringBuffer();

         // The percentage comes from the node's flags when specifications are part of the
         // lifecycle, and from the node kind otherwise; the rest of this section works only with
         // that value.
         if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
            percentage = node.getFlags();
            buffer.append("<html><head>" + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize,
                     "   <style TYPE=\"text/css\">\n" +
                     "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n" +
                     "      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n" +
                     "      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n" +
                     "      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n" +
                     "      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n" +
                     "      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n" +
                     "      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n" +
                     "      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n" +
                     "   </style>\n") + "</head>\n");
            // In lifecycle mode only the automatic-coverage line is written, with the percentage
            // prefixed by "~"; the manual/automatic choice below applies only outside it.
            buffer.append(AppSettings.localization.getTerm("label.This_object_automatically_set_as_covered", "element.This_requirement", "element.some_tests", "~" + percentage) + "<br/>");
         }
         else {
            percentage = node.getKind();
            buffer.append("<html><head>" + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize,
                     "   <style TYPE=\"text/css\">\n" +
                     "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n" +
                     "      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n" +
                     "      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n" +
                     "      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n" +
                     "      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n" +
                     "      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n" +
                     "      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n" +
                     "      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n" +
                     "   </style>\n") + "</head>\n");
            if (AppSettings.bugTrackingDatabaseTypes[0] == 1) {
               buffer.append(AppSettings.localization.getTerm("label.This_object_manually_set_as_covered", "element.This_requirement", "element.some_tests", "" + node.getLevel()) + "<br/>");
            }
            else {
               // The automatic term reports 100 when at least one test covers the node, else 0.
               buffer.append(AppSettings.localization.getTerm("label.This_object_automatically_set_as_covered", "element.This_requirement", "element.some_tests", coverage.getLevel() > 0 ? "100" : "0") + "<br/>");
            }
            // The readiness line appears if either specification status or test status and
            // executability is enabled.
            if (AppSettings.applicationConfigBackup.isCoverageSpecificationStatusEnabled() || AppSettings.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
               buffer.append(AppSettings.localization.getTerm("label.This_object_automatically_set_as_covered_readyness", "~" + percentage) + "<br/>");
            }

         }

         if (coverage.getLevel() > 1) {
            buffer.append(AppSettings.localization.getTerm("label.This_object_is_covered_by", "element.This_requirement", "element.tests", "" + coverage.getLevel()) + "<br/>");
         }
         else if (coverage.getLevel() == 1) {
            buffer.append(AppSettings.localization.getTerm("label.This_object_is_covered_by", "element.This_requirement", "element.test", "" + coverage.getLevel()) + "<br/>");
         }

         // Same estimate as for specifications, but using the chosen percentage. For example, 25
         // percent with 1 test gives floor(75 / 25) = 3 more tests.
         if (percentage < 100 && percentage > 0 && coverage.getLevel() > 0) {
            int nNeeded = (int) Math.floor((double) ((100 - percentage) * coverage.getLevel()) / (double) (percentage));
            if (nNeeded < 1)
               nNeeded = 1;

            if (nNeeded > 1)
               buffer.append("<br/>" + AppSettings.localization.getTerm("label.This_object_needs_more_coverage", "element.this_requirement", "element.tests", "" + nNeeded) + "<br/>");
            else if (nNeeded == 1)
               buffer.append("<br/>" + AppSettings.localization.getTerm("label.This_object_needs_more_coverage", "element.this_requirement", "element.test", "" + nNeeded) + "<br/>");
         }
         else if (percentage == 0) {
            // Unlike the specification section, there is no approval line here when the percentage
            // is 100.
            buffer.append("<br/>" + AppSettings.localization.getTerm("label.This_object_needs_to_be_covered", "element.this_requirement", "element.some_tests") + "<br/>");
         }

         buffer.append("</body></html>");

         // The percentage also drives the summary chart, and the testCharts slot is handed over
         // for getTestChart.
         testPanel = ReportChartBuilder.createCoverageSummaryPanel(buffer.toString(), percentage, testCharts);

         panel = new JPanel(new BorderLayout());
         panel.add(testPanel, BorderLayout.NORTH);
         panel.add(testCoverage.getPanel(), BorderLayout.CENTER);

         nodePane.add(panel, AppSettings.localization.getTerm("element.Tests"));
      }


      // mainPanel is not declared in this class; it is assigned here and holds the tab pane
      // filling its centre.
      mainPanel = new JPanel(new BorderLayout());
      mainPanel.setBorder(AppContext.cellBorder);
      mainPanel.add(nodePane, BorderLayout.CENTER);

      // The listener is registered before the selection is restored, so the restored index is also
      // written back through stateChanged.
      nodePane.addChangeListener(this);
      try {
         // JTabbedPane throws IndexOutOfBoundsException when the stored index exceeds the tab
         // count, for example an index of 2 with only one tab. The exception is ignored, leaving
         // the pane on its default first tab.
         nodePane.setSelectedIndex(AppSettings.menuCount);
      } catch (Exception e1) {
      }
   }

   public ChartPanel getSpecificationChart() {
      // Returns the builder's clone of slot 0, not the array entry itself; the slot was only
      // handed to the builder when specification coverage was supplied.
      return ReportChartBuilder.cloneChartPanel(specificationCharts[0]);
   }

   public ChartPanel getTestChart() {
      return ReportChartBuilder.cloneChartPanel(testCharts[0]);
   }

   @Override
   public void stateChanged(ChangeEvent changeevent) {
      // Stores the new tab position globally so the next panel built opens on the same index.
      AppSettings.menuCount = ((JTabbedPane) changeevent.getSource()).getSelectedIndex();
   }
}
