/*
 * Builds a tabbed coverage view for the node held by the parent window, with up to three tabs for
 * requirements, specifications and tests. Each tab is made only when its section panel argument is
 * non-null. Every tab stacks a summary panel from ReportChartBuilder, carrying an HTML tooltip and
 * a percentage chart, above the section panel passed in. Each tooltip can state the coverage
 * value, how many items cover the node and an estimate of how many more are needed. The chart
 * panels land in one-element arrays that the chart getters later clone, and the selected tab index
 * is shared through AppContext.pageCount so a new instance reopens the last chosen position.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ReportChartBuilder;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;

/**
 * Listens to its own tab pane so that each tab switch is recorded globally.
 */
public class CoverageDisplayPanel extends BasePanel implements ChangeListener {

   /**
    * Summary panels (tooltip plus chart), one per tab; each stays null when its section was not
    * built.
    */
   private JPanel requirementsPanel;
   private JPanel specificationsPanel;
   private JPanel testsPanel;

   /**
    * One-element holders handed to ReportChartBuilder.createCoverageSummaryPanel; the chart
    * getters read index 0, which stays null for a section that was skipped.
    */
   ChartPanel[] requirementsChart = new ChartPanel[1];
   ChartPanel[] specificationsChart = new ChartPanel[1];
   ChartPanel[] testsChart = new ChartPanel[1];

   /**
    * The parameters requirementsPanel and testsPanel shadow the fields of the same names, so
    * inside this constructor the bare names mean the section panels passed in and this. is needed
    * to reach the fields. Tabs are added in the order of the three blocks below, so a missing
    * section shifts the indexes of the later tabs.
    */
   public CoverageDisplayPanel(ResultsTabsPanel parent, String editedNodeLabel,
                               CoverageSection useCasesPanel, SelectableTreePanel2 requirementsPanel, SutTestPanel testsPanel) {
      super(parent);
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp cvg sut  ]  ", "disp panel list constructed");

      // The parent is cast to MainWindow, so the runtime object must be one even though the
      // parameter is typed ResultsTabsPanel, and its tree node's user object must be a
      // SutNodeData.
      SutNodeData nodeData = (SutNodeData) ((MainWindow) parent).getTreeTableNode().getUserObject();

	   JTabbedPane tabbedPane = new JTabbedPane();
      tabbedPane.setFont(AppContext.normalPlainFont);
	   tabbedPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
	   tabbedPane.setBorder(AppContext.cellBorder);

	   StringBuffer tooltipBuffer;
	   // Requirements tab: nodeData.getLevel() serves as the coverage value between 0 and 100, and
	   // useCasesPanel.getLevel() serves as the count of covering requirements.
	   if (useCasesPanel != null) {
		   // requirements coverage summary
         tooltipBuffer = new StringBuffer();
		   // The head embeds the highlight CSS classes, rescaled by CStyleUtils.scaleCss for the
		   // current scale factor and configured font size; the same header is built for each tab.
		   tooltipBuffer.append("<html><head>" +
				                        CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize,
                                                         "   <style TYPE=\"text/css\">\n" +
                                                         "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n" +
                                                         "      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n" +
                                                         "      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n" +
                                                         "      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n" +
                                                         "      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n" +
                                                         "      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n" +
                                                         "      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n" +
                                                         "      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n" +
                                                         "   </style>\n") +
				                        "</head>\n");
		   tooltipBuffer.append(AppContext.localization.getTerm("label.This_object_automatically_set_as_covered", "element.This_sut",
				                                                "element.some_requirements", nodeData.getLevel() + "") + "<br/>");
		   // Readiness is added only when at least one of the three coverage status options is
		   // enabled; the tilde is passed as part of the argument string.
		   if (AppContext.applicationConfigBackup.isCoverageRequirementStatusEnabled() || AppContext.applicationConfigBackup.isCoverageSpecificationStatusEnabled() || AppContext.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
			   tooltipBuffer.append(AppContext.localization.getTerm("label.This_object_automatically_set_as_covered_readyness", "~" + nodeData.getReadiness()) + "<br/>");
		   }

		   // number of covering requirements
			if (useCasesPanel.getLevel() > 1) {
				// The singular or plural term is chosen by the count; a count of zero or less adds
				// no line.
				tooltipBuffer.append(AppContext.localization.getTerm("label.This_object_is_covered_by", "element.This_sut",
				                                                     "element.requirements", useCasesPanel.getLevel() + "") + "<br/>");
			} else if (useCasesPanel.getLevel() == 1) {
				tooltipBuffer.append(AppContext.localization.getTerm("label.This_object_is_covered_by", "element.This_sut",
				                                                   "element.requirement", useCasesPanel.getLevel() + "") + "<br/>");
			}
		   // estimate of the missing coverage
		   if (nodeData.getLevel() < 100 && nodeData.getLevel() > 0 && useCasesPanel.getLevel() > 0){
				// Extrapolates linearly: if count items give level percent, the remaining 100 -
				// level percent needs (100 - level) * count / level more, floored. Example: level
				// 40 and count 2 give 60 * 2 / 40 = 3. The double cast keeps the division
				// fractional until the floor, and the guard above keeps level between 1 and 99, so
				// it never divides by zero.
				int missingRequirements = (int) Math.floor((double) (100 - nodeData.getLevel()) * useCasesPanel.getLevel() / nodeData.getLevel());
				// A small gap still needs one item: level 80 with count 1 gives 20 / 80 = 0.25,
				// which floors to 0 and is raised to 1.
				if (missingRequirements < 1) {
					missingRequirements = 1;
				}
				if (missingRequirements > 1) {
					tooltipBuffer.append("<br/>" + AppContext.localization.getTerm("label.This_object_needs_more_coverage", "element.this_sut",
					                                                               "element.requirements", missingRequirements + "") + "<br/>");
				} else if (missingRequirements == 1) {
					tooltipBuffer.append("<br/>" + AppContext.localization.getTerm("label.This_object_needs_more_coverage", "element.this_sut",
					                                                               "element.requirement", missingRequirements + "") + "<br/>");
				}
			} else if (nodeData.getLevel() == 0) {
		      // Zero coverage asks for some requirements; a level between 1 and 99 with no
		      // covering requirement falls through every branch and adds no estimate.
		      tooltipBuffer.append("<br/>" + AppContext.localization.getTerm("label.This_object_needs_to_be_covered", "element.this_sut",
			                                                                "element.some_requirements") + "<br/>");
		   } else if (nodeData.getLevel() == 100 && nodeData.getReadiness() < 100){
             // Full coverage with readiness below 100 asks for approval instead; full coverage
             // with full readiness adds nothing.
             tooltipBuffer.append("<br/>" + AppContext.localization.getTerm("label.This_object_needs_to_be_approved") + "<br/>");
		   }
		   tooltipBuffer.append("</body></html>");

		   // Assigned to the field through this., since the bare name here means the parameter;
		   // requirementsChart[0] is handed over to receive the chart.
		   this.requirementsPanel = ReportChartBuilder.createCoverageSummaryPanel(tooltipBuffer.toString(),
		                                                                            nodeData.getReadiness(), requirementsChart);
		   // The summary sits on top and the passed section panel fills the rest of the tab.
		   JPanel wrapper = new JPanel(new BorderLayout());
		   wrapper.add(this.requirementsPanel, BorderLayout.NORTH);
		   wrapper.add(useCasesPanel.getPanel(), BorderLayout.CENTER);
		   tabbedPane.add(wrapper, AppContext.localization.getTerm("element.Requirements"));
	   }

	   // Here requirementsPanel is the SelectableTreePanel2 parameter, not the field: its
	   // getLevel() counts covering specifications, and nodeData.getSpecificationCoverage() is the
	   // percentage.
	   if (requirementsPanel != null) {
            // specifications coverage summary
            tooltipBuffer = new StringBuffer();
		   tooltipBuffer.append("<html><head>" +
				                        CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize,
                                                         "   <style TYPE=\"text/css\">\n" +
                                                         "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n" +
                                                         "      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n" +
                                                         "      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n" +
                                                         "      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n" +
                                                         "      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n" +
                                                         "      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n" +
                                                         "      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n" +
                                                         "      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n" +
                                                         "   </style>\n") +
				                        "</head>\n");
		   tooltipBuffer.append(AppContext.localization.getTerm("label.This_object_automatically_set_as_covered", "element.This_sut",
				                                                "element.some_specifications", "~" + nodeData.getSpecificationCoverage()) + "<br/>");

		   // number of covering specifications
		   if (requirementsPanel.getLevel() > 1) {
			   tooltipBuffer.append(AppContext.localization.getTerm("label.This_object_is_covered_by", "element.This_sut",
			                                                        "element.specifications", requirementsPanel.getLevel() + "") + "<br/>");
		   } else if (requirementsPanel.getLevel() == 1) {
			   tooltipBuffer.append(AppContext.localization.getTerm("label.This_object_is_covered_by", "element.This_sut",
			                                                        "element.specification", requirementsPanel.getLevel() + "") + "<br/>");
		   }

		   // estimate of the missing coverage
		   if (nodeData.getSpecificationCoverage() < 100 && nodeData.getSpecificationCoverage() > 0 && requirementsPanel.getLevel() > 0){
			   // Same extrapolation as for requirements: coverage 25 with 1 specification gives 75
			   // * 1 / 25 = 3 more.
			   int missingCoverages = (int) Math.floor((double) (100 - nodeData.getSpecificationCoverage()) * requirementsPanel.getLevel() / nodeData.getSpecificationCoverage());
			   if (missingCoverages < 1) {
				   missingCoverages = 1;
			   }
			   if (missingCoverages > 1) {
				   tooltipBuffer.append("<br/>" + AppContext.localization.getTerm("label.This_object_needs_more_coverage", "element.this_sut",
				                                                                  "element.specifications", missingCoverages + "") + "<br/>");
			   } else if (missingCoverages == 1) {
				   tooltipBuffer.append("<br/>" + AppContext.localization.getTerm("label.This_object_needs_more_coverage", "element.this_sut",
				                                                                  "element.specification", missingCoverages + "") + "<br/>");
			   }
		   } else if (nodeData.getSpecificationCoverage() == 0) {
		   		// Unlike the requirements tab, there is no approval line at 100; between 1 and 99
		   		// with no covering specification nothing is added.
		   		tooltipBuffer.append("<br/>" + AppContext.localization.getTerm("label.This_object_needs_to_be_covered", "element.this_sut",
			                                                                "element.some_specifications") + "<br/>");
		   }
		   tooltipBuffer.append("</body></html>");

		   specificationsPanel = ReportChartBuilder.createCoverageSummaryPanel(tooltipBuffer.toString(), nodeData.getSpecificationCoverage(),
		                                                                              specificationsChart);
		   JPanel wrapper = new JPanel(new BorderLayout());
		   wrapper.add(specificationsPanel, BorderLayout.NORTH);
		   // The bare specificationsPanel above is the field, while requirementsPanel.getPanel()
		   // here is the parameter's panel.
		   wrapper.add(requirementsPanel.getPanel(), BorderLayout.CENTER);
		   tabbedPane.add(wrapper, AppContext.localization.getTerm("element.Specifications"));
	   }

	   // testsPanel is the SutTestPanel parameter; its summary is stored in this.testsPanel below.
	   if (testsPanel != null) {
            // tests coverage summary
            tooltipBuffer = new StringBuffer();
		   tooltipBuffer.append("<html><head>" +
				                        CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize,
                                                         "   <style TYPE=\"text/css\">\n" +
                                                         "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n" +
                                                         "      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n" +
                                                         "      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n" +
                                                         "      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n" +
                                                         "      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n" +
                                                         "      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n" +
                                                         "      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n" +
                                                         "      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n" +
                                                         "   </style>\n") +
				                        "</head>\n");
		   // Test coverage comes from getTestCoverage() only when specifications are part of the
		   // lifecycle; otherwise the specification coverage is reused as the test percentage, and
		   // the estimate below runs on that value.
		   short testCoverage = 0;
		   if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()){
		       testCoverage = nodeData.getTestCoverage();
		   }else{
		       testCoverage = nodeData.getSpecificationCoverage();
		   }
		   tooltipBuffer.append(AppContext.localization.getTerm("label.This_object_automatically_set_as_covered", "element.This_sut",
				                                                "element.some_tests", "~" + testCoverage) + "<br/>");

		   // number of covering tests
		   if (testsPanel.getLevel() > 1) {
			   tooltipBuffer.append(AppContext.localization.getTerm("label.This_object_is_covered_by", "element.This_sut",
			                                                        "element.tests", testsPanel.getLevel() + "") + "<br/>");
		   } else if (testsPanel.getLevel() == 1) {
			   tooltipBuffer.append(AppContext.localization.getTerm("label.This_object_is_covered_by", "element.This_sut",
			                                                        "element.test", testsPanel.getLevel() + "") + "<br/>");
		   }

		   // estimate of the missing coverage
		   if (testCoverage < 100 && testCoverage > 0 && testsPanel.getLevel() > 0){
			   // Example: coverage 60 with 3 tests gives 40 * 3 / 60 = 2 more tests.
			   int missingCoverages = (int) Math.floor((double) (100 - testCoverage) * testsPanel.getLevel() /
					                                           testCoverage);
			   if (missingCoverages < 1) {
				   missingCoverages = 1;
			   }
			   if (missingCoverages > 1) {
				   tooltipBuffer.append("<br/>" + AppContext.localization.getTerm("label.This_object_needs_more_coverage", "element.this_sut",
				                                                                  "element.tests", missingCoverages + "") + "<br/>");
			   } else if (missingCoverages == 1) {
				   tooltipBuffer.append("<br/>" + AppContext.localization.getTerm("label.This_object_needs_more_coverage", "element.this_sut",
				                                                                  "element.test", missingCoverages + "")+ "<br/>");
			   }
		   } else if (testCoverage == 0) {
			   tooltipBuffer.append("<br/>" + AppContext.localization.getTerm("label.This_object_needs_to_be_covered", "element.this_sut",
			                                                                "element.some_tests") + "<br/>");
		   }
		   tooltipBuffer.append("</body></html>");

		   // this. writes the field, while the bare testsPanel on the following lines still means
		   // the parameter.
		   this.testsPanel = ReportChartBuilder.createCoverageSummaryPanel(tooltipBuffer.toString(), testCoverage, testsChart);
		   JPanel wrapper = new JPanel(new BorderLayout());
		   wrapper.add(this.testsPanel, BorderLayout.NORTH);
		   wrapper.add(testsPanel.getPanel(), BorderLayout.CENTER);
		   tabbedPane.add(wrapper, AppContext.localization.getTerm("element.Tests"));
	   }

	   // contentPanel is inherited and holds the whole tab pane.
	   contentPanel = new JPanel(new BorderLayout());
	   contentPanel.setBorder(AppContext.cellBorder);
	   contentPanel.add(tabbedPane, BorderLayout.CENTER);

	   // The listener is attached before the restore, so a restore that changes the selection also
	   // passes through stateChanged, which writes the same index back.
	   tabbedPane.addChangeListener(this);
	   // JTabbedPane throws when the index reaches the tab count, for example a stored 2 when only
	   // one section was built; the exception is swallowed and the default selection stays.
	   try {
		   // restore the last selected tab; the stored index may not exist in this pane
		   tabbedPane.setSelectedIndex(AppContext.pageCount);
	   } catch (Exception e) {
	   }
   }

	/**
	 * Returns the requirements summary panel, not the section panel passed in; it is null when
	 * useCasesPanel was null.
	 */
	public JPanel getRequirementsPanel() {
		return requirementsPanel;
	}

	public JPanel getSpecificationsPanel() {
		return specificationsPanel;
	}

	public JPanel getTestsPanel() {
		return testsPanel;
	}

	/**
	 * Each chart getter passes element 0 of its holder to ReportChartBuilder.cloneChartPanel
	 * rather than returning the stored panel itself.
	 */
	public ChartPanel getRequirementsChart(){
        return ReportChartBuilder.cloneChartPanel(requirementsChart[0]);
    }

    public ChartPanel getSpecificationsChart(){
        return ReportChartBuilder.cloneChartPanel(specificationsChart[0]);
    }

    public ChartPanel getTestsChart(){
        return ReportChartBuilder.cloneChartPanel(testsChart[0]);
    }

    @Override
    public void stateChanged(ChangeEvent changeEvent) {
        // The source is cast to JTabbedPane; this listener is registered only on the constructor's
        // tab pane.
        JTabbedPane tabbedPane = (JTabbedPane) changeEvent.getSource();
        // The index is global, so every instance reads and writes the same value. Because absent
        // sections shift tab positions, the same index can select a different section in another
        // instance.
        AppContext.pageCount = tabbedPane.getSelectedIndex();
    }

    /* coverage by requirements, specifications and tests (report codes 101-103) */

    public ChartPanel getFirstCoverageChart() {
        // First, second and third map to requirements, specifications and tests in that order,
        // each through its cloning getter.
        return getRequirementsChart();
    }

    public ChartPanel getSecondCoverageChart() {
        return getSpecificationsChart();
    }

    public ChartPanel getThirdCoverageChart() {
        return getTestsChart();
    }
}
