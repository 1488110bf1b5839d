/*
 * Builds a three-tab coverage view (SUTs, requirements, tests) for the specification node selected
 * in the results tree. Each tab shows an HTML summary with a chart from ReportChartBuilder above
 * the detail lists; the SUT and requirement tabs also get an inner tabbed pane of fully, partially
 * and not covered lists. A tab whose panels are not passed to the constructor starts as a glue
 * placeholder. stateChanged replaces that placeholder the first time the tab is selected, after
 * asking resultsPanel to compute that coverage for specFolders. The selected tab index is shared
 * through AppSettings.historyLimit: each tab change writes it and the next construction tries to
 * restore it.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ReportChartBuilder;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;

/**
 * Listens to its own outer tab pane, so stateChanged only ever receives events whose source is the
 * detailsTabbedPane built in the constructor.
 */
public class SpecificationCoverageTabs extends BasePanel implements ChangeListener {
   /**
    * Kept so stateChanged can pass the same folders to resultsPanel when a placeholder tab is
    * computed later.
    */
   Vector  specFolders;

   /**
    * Summary-and-chart panels for each tab. Each stays null until its tab has been built, either
    * in the constructor or on first selection, and the getters return these fields as they are.
    */
   private JPanel        sutsPanel;
   private JPanel        requirementsPanel;
   private JPanel        testsPanel;

   /**
    * A one-slot holder passed to createCoverageSummaryPanel; getChartPanel reads slot 0 from it.
    * Java initialises the slot to null.
    */
   ChartPanel[]          chartPanels = new ChartPanel[1];
   /**
    * Supplies the coverage estimate and covered-link count shown in the Tests summary, in both the
    * constructor and stateChanged.
    */
   SpecificationNode     specNode;

   public SpecificationCoverageTabs(ResultsTabsPanel resultsPanel,
                                    String name,
                                    Vector specFolders,
                                    SutTreeDisplayPanel    sutsFullPanel,
                                    SutTreeDisplayPanel    sutsPartialPanel,
                                    SutTreeDisplayPanel    sutsNotPanel,
                                    SelectedNodesPanel     requirementsFullPanel,
                                    SelectedNodesPanel     requirementsPartialPanel,
                                    SelectedNodesPanel     requirementsNotPanel,
                                    SutTestPanel           testsPanel
                                    ) {
      super(resultsPanel);
      this.specFolders = specFolders;

      // Emits a trace line at level 4, gated by AppSettings.traceLevel.
      CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[disp cvg spec ]  ",
         "disp panel list constructed");

      // The tree node's user object must be a SpecificationNode, or this cast throws
      // ClassCastException and the panel is never built.
      specNode = (SpecificationNode) resultsPanel.getTreeTableNode().getUserObject();

      // The outer pane holds exactly three tabs, always added in the order SUTs, requirements,
      // tests, whether as real content or placeholders.
      JTabbedPane  detailsTabbedPane = new JTabbedPane();
      detailsTabbedPane.setFont(AppSettings.normalPlainFont);
      detailsTabbedPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
      detailsTabbedPane.setBorder(AppSettings.cellBorder);

//    SUT
      if ((sutsFullPanel != null) &&
          (sutsPartialPanel != null) &&
          (sutsNotPanel != null)) {
         // Reached only when all three SUT panels are non-null; otherwise the tab gets the glue
         // placeholder below and is filled in later by stateChanged.
         StringBuffer combinedHtml = new StringBuffer();
         // The stylesheet text goes through CStyleUtils.scaleCss with AppSettings.scaleX and the
         // configured font size, and the result is wrapped in the HTML head. The same header is
         // rebuilt in every summary in this class.
         combinedHtml.append("<html><head>" + CStyleUtils.scaleCss(  AppSettings.scaleX,  AppSettings.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n   </style>\n" ) + "</head>\n");

         // Picks the plural term for counts above one and the singular term for exactly one,
         // passing the count as text. For example, a level of 3 gives the "element.suts" term with
         // "3", and a level of 1 gives "element.sut" with "1".
         if (sutsFullPanel.getLevel() > 1) {
            combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_covering_fully", "element.These_specifications", "element.suts", ""+ sutsFullPanel.getLevel()) + "<br/>");
         } else if (sutsFullPanel.getLevel() == 1) {
            combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_covering_fully", "element.These_specifications", "element.sut", ""+ sutsFullPanel.getLevel()) + "<br/>");
         } else if (sutsFullPanel.getLevel() == 0) {
              combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_not_covering_fully", "element.These_specifications", "element.sut") +"<br/>");
         }

         // The partially covered line follows the same rule. A negative level matches no branch,
         // so that line is left out of the HTML.
         if (sutsPartialPanel.getLevel() > 1) {
             combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_covering_partially", "element.These_specifications", "element.suts", ""+ sutsPartialPanel.getLevel()) + "<br/>");
         } else if (sutsPartialPanel.getLevel() == 1) {
             combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_covering_partially", "element.These_specifications", "element.sut", ""+ sutsPartialPanel.getLevel()) + "<br/>");
         } else if (sutsPartialPanel.getLevel() == 0) {
              combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_not_covering_partially", "element.These_specifications", "element.sut") +"<br/>");
         }

         combinedHtml.append("</body></html>");
         // The chart receives all three raw levels, for example 5 full, 2 partial and 1 not
         // covered, while the HTML only spells out the first two.
         sutsPanel = ReportChartBuilder.createCoverageChartPanel(combinedHtml.toString(), sutsFullPanel.getLevel(), sutsPartialPanel.getLevel(), sutsNotPanel.getLevel());

         // Each list's main panel is wrapped in a BorderLayout CENTER so that it fills its inner
         // tab.
         JPanel componentPanel1 = new JPanel(new BorderLayout());
         componentPanel1.add(sutsFullPanel.getMainPanel(), BorderLayout.CENTER);

         JPanel componentPanel2 = new JPanel(new BorderLayout());
         componentPanel2.add(sutsPartialPanel.getMainPanel(), BorderLayout.CENTER);

         JPanel componentPanel3 = new JPanel(new BorderLayout());
         componentPanel3.add(sutsNotPanel.getMainPanel(), BorderLayout.CENTER);

         // The inner tab order is Fully, Partially, Not covered, matching the argument order given
         // to the chart.
         JTabbedPane tableTabbedPane = new JTabbedPane();
         tableTabbedPane.setFont(AppSettings.normalPlainFont);
         tableTabbedPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
         tableTabbedPane.setBorder(BorderFactory.createEmptyBorder(4, 9, 7, 6));
         tableTabbedPane.add(componentPanel1, AppSettings.localization.getTerm("label.Fully_Covered"));
         tableTabbedPane.add(componentPanel2, AppSettings.localization.getTerm("label.Partially_Covered"));
         tableTabbedPane.add(componentPanel3, AppSettings.localization.getTerm("label.Not_Covered"));

         // The summary chart sits at the top (NORTH) and the inner tabs fill the remaining space.
         JPanel detailsPanel = new JPanel(new BorderLayout());
         detailsPanel.add(sutsPanel,      BorderLayout.NORTH);
         detailsPanel.add(tableTabbedPane, BorderLayout.CENTER);

         // The tab title comes from the "element.Suts" term. stateChanged identifies this tab by
         // comparing its title against the same term, so both places must use the same key.
         detailsTabbedPane.add(detailsPanel, AppSettings.localization.getTerm("element.Suts"));
      } else {
         // Box.createGlue returns a Box.Filler. stateChanged treats that type as the marker of a
         // tab that has not been loaded yet.
         detailsTabbedPane.add(Box.createGlue(), AppSettings.localization.getTerm("element.Suts"));
      }

//    REQUIREMENTS
      if ((requirementsFullPanel != null) &&
          (requirementsPartialPanel != null) &&
          (requirementsNotPanel != null)) {
         // Mirrors the SUT block, using the requirement and requirements terms and the three
         // requirement list panels.
         StringBuffer combinedHtml = new StringBuffer();
         combinedHtml.append("<html><head>" + CStyleUtils.scaleCss(  AppSettings.scaleX,  AppSettings.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n   </style>\n" ) + "</head>\n");

         // For example, a level of 4 selects "element.requirements" with "4", a level of 1 selects
         // "element.requirement", and a level of 0 selects the "not covering fully" label.
         if (requirementsFullPanel.getLevel() > 1) {
            combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_covering_fully", "element.These_specifications", "element.requirements", ""+ requirementsFullPanel.getLevel()) + "<br/>");
         } else if (requirementsFullPanel.getLevel() == 1) {
            combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_covering_fully", "element.These_specifications", "element.requirement", ""+ requirementsFullPanel.getLevel()) + "<br/>");
         } else if (requirementsFullPanel.getLevel() == 0) {
              combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_not_covering_fully", "element.These_specifications", "element.requirement") +"<br/>");
         }

         if (requirementsPartialPanel.getLevel() > 1) {
             combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_covering_partially", "element.These_specifications", "element.requirements", ""+ requirementsPartialPanel.getLevel()) + "<br/>");
         } else if (requirementsPartialPanel.getLevel() == 1) {
             combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_covering_partially", "element.These_specifications", "element.requirement", ""+ requirementsPartialPanel.getLevel()) + "<br/>");
         } else if (requirementsPartialPanel.getLevel() == 0) {
              combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_not_covering_partially", "element.These_specifications", "element.requirement") +"<br/>");
         }
         combinedHtml.append("</body></html>");
         // The requirement chart likewise gets the full, partial and not-covered levels in that
         // order.
         requirementsPanel = ReportChartBuilder.createCoverageChartPanel(combinedHtml.toString(), requirementsFullPanel.getLevel(), requirementsPartialPanel.getLevel(), requirementsNotPanel.getLevel());

         JPanel componentPanel1 = new JPanel(new BorderLayout());
         componentPanel1.add(requirementsFullPanel.getMainPanel(), BorderLayout.CENTER);

         JPanel componentPanel2 = new JPanel(new BorderLayout());
         componentPanel2.add(requirementsPartialPanel.getMainPanel(), BorderLayout.CENTER);

         JPanel componentPanel3 = new JPanel(new BorderLayout());
         componentPanel3.add(requirementsNotPanel.getMainPanel(), BorderLayout.CENTER);

         JTabbedPane tableTabbedPane = new JTabbedPane();
         tableTabbedPane.setFont(AppSettings.normalPlainFont);
         tableTabbedPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
         tableTabbedPane.setBorder(BorderFactory.createEmptyBorder(4, 9, 7, 6));
         tableTabbedPane.add(componentPanel1, AppSettings.localization.getTerm("label.Fully_Covered"));
         tableTabbedPane.add(componentPanel2, AppSettings.localization.getTerm("label.Partially_Covered"));
         tableTabbedPane.add(componentPanel3, AppSettings.localization.getTerm("label.Not_Covered"));

         JPanel detailsPanel = new JPanel(new BorderLayout());
         detailsPanel.add(requirementsPanel, BorderLayout.NORTH);
         detailsPanel.add(tableTabbedPane,   BorderLayout.CENTER);

         // The title must match the "element.Requirements" lookup in stateChanged for lazy loading
         // to find this tab.
         detailsTabbedPane.add(detailsPanel, AppSettings.localization.getTerm("element.Requirements"));
      } else {
         // Placeholder for the requirements tab; it is replaced the first time that tab is
         // selected.
         detailsTabbedPane.add(Box.createGlue(), AppSettings.localization.getTerm("element.Requirements"));
      }

//    TESTS
      if (testsPanel != null) {
         // Viewed through CoverageSection only to read its level.
         CoverageSection coverage = testsPanel;

         // The tests summary always starts with the automatically covered links line, even when
         // the level adds nothing further.
         StringBuffer combinedHtml = new StringBuffer();
         combinedHtml.append("<html><head>" + CStyleUtils.scaleCss(  AppSettings.scaleX,  AppSettings.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n   </style>\n" ) + "</head>\n");
         // The estimate is prefixed with "~", so an estimate of 42 is shown as "~42", followed by
         // the covered-link count as text.
         combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_automatically_set_as_covered_links", "element.These_specifications", "element.some_tests", "~" + specNode.getCoverageEstimate(), ""+ specNode.getCoveredLinkCount()) + "<br/>");

         // Unlike the SUT and requirement sections, there is no branch for a level of 0 here, so
         // zero or negative levels add only the first line.
         if (coverage.getLevel() > 1) {
            combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_covered_by", "element.These_specifications", "element.tests", ""+ coverage.getLevel()) + "<br/>");
         } else if (coverage.getLevel() == 1) {
            combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_covered_by", "element.These_specifications", "element.test", ""+ coverage.getLevel()) + "<br/>");
         }
         combinedHtml.append("</body></html>");
         // Assigns the field through "this." because the constructor parameter of the same name
         // shadows it. The chartPanels array is handed over here, and it is the only place
         // getChartPanel's slot can come from.
         this.testsPanel = ReportChartBuilder.createCoverageSummaryPanel(combinedHtml.toString(), specNode.getCoverageEstimate(), chartPanels);

         JPanel detailsPanel = new JPanel(new BorderLayout());
         detailsPanel.add(this.testsPanel, BorderLayout.NORTH);
         // This testsPanel is the constructor parameter, so its list is placed under the summary
         // panel stored in the field.
         detailsPanel.add(testsPanel.getMainPanel(), BorderLayout.CENTER);

         detailsTabbedPane.add(detailsPanel, AppSettings.localization.getTerm("element.Tests"));
      } else {
         detailsTabbedPane.add(Box.createGlue(), AppSettings.localization.getTerm("element.Tests"));
      }

      // rootPanel is not declared in this class; it is set here to wrap the outer tab pane.
      rootPanel = new JPanel(new BorderLayout());
      rootPanel.setBorder(AppContext.cellBorder);
      rootPanel.add(detailsTabbedPane,   BorderLayout.CENTER);

      // The listener is attached only after all tabs exist. Adding the first tab already selects
      // index 0, and attaching earlier would have run the lazy load and overwritten
      // AppSettings.historyLimit during construction.
      detailsTabbedPane.addChangeListener(this);

      // the remembered tab index may not exist in this pane
      try {
         // If the index changes, the change event reaches stateChanged, which records the index
         // and loads the tab if it is still a placeholder. An out-of-range index throws, the
         // exception is ignored, and the first tab stays selected.
         detailsTabbedPane.setSelectedIndex(AppSettings.historyLimit);
      } catch (Exception e) {
      }
   }

   /**
    * Returns null until the SUT tab has been built.
    */
   public JPanel getSutsPanel() {
      return sutsPanel;
   }

   /**
    * Returns null until the requirements tab has been built.
    */
   public JPanel getRequirementsPanel() {
      return requirementsPanel;
   }

   /**
    * Returns the tests summary panel, or null until the Tests tab has been built.
    */
   public JPanel getTestsPanel() {
      return testsPanel;
   }

   /**
    * Passes slot 0 of chartPanels to ReportChartBuilder.cloneChartPanel, so the result depends on
    * what createCoverageSummaryPanel left there. The slot is null before the Tests summary has
    * been created.
    */
   public ChartPanel getChartPanel() {
      return ReportChartBuilder.cloneChartPanel(chartPanels[0]);
   }

   /**
    * Runs on every selection change of the outer pane. It records the index, and if the selected
    * tab still holds its glue placeholder, it computes that tab's coverage and swaps in the built
    * panel at the same index.
    */
   @Override
   public void stateChanged(ChangeEvent e) {
      JTabbedPane  detailsTabbedPane = (JTabbedPane) e.getSource();
      // Stored globally so that the next SpecificationCoverageTabs opens on the same tab index.
      AppSettings.historyLimit = detailsTabbedPane.getSelectedIndex();
      // Placeholders are loaded whatever the loading method, as the panels are not supplied at
      // construction.
      {
         int     selectedIndex = detailsTabbedPane.getSelectedIndex();
         // a tab still holding its glue placeholder is loaded on first selection
         if (detailsTabbedPane.getComponentAt(selectedIndex) instanceof Box.Filler) {
            // The title is the only key used to decide which of the three tabs to build, so it
            // must equal one of the three localized terms.
            String tabName = detailsTabbedPane.getTitleAt(selectedIndex);

            // Emits a trace line at level 3 naming the tab being loaded and the class doing the
            // loading.
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel         ]  ",
               "======> \"" + tabName + "\" loading from "+ getClass().getName() +"...");

            // The pane's listeners are detached through CUtils before the tab content is swapped.
            // Only this object is added back afterwards, so any other listener on the pane is not
            // restored.
            CUtils.removeAllListeners(detailsTabbedPane);

         // SuT TAB
            if (tabName.equals(AppSettings.localization.getTerm("element.Suts"))) {
               // Asks resultsPanel to compute SUT coverage for specFolders, then reads the
               // resulting panels back through its getters. The order matters, because the getters
               // are read only after this call.
               resultsPanel.getSpecificationFolderCoverage_Sut(specFolders);

               SutTreeDisplayPanel   sutsFullPanel = resultsPanel.getSutsFullPanel();
               SutTreeDisplayPanel   sutsPartialPanel = resultsPanel.getSutsPartialPanel();
               SutTreeDisplayPanel   sutsNotPanel = resultsPanel.getSutsNotPanel();

               // If the panels are still unavailable, nothing is swapped and the tab keeps its
               // Box.Filler, so the next selection of this tab tries again.
               if ((sutsFullPanel != null) &&
                   (sutsPartialPanel != null)) {
                  StringBuffer combinedHtml = new StringBuffer();
                  combinedHtml.append("<html><head>" + CStyleUtils.scaleCss(  AppSettings.scaleX,  AppSettings.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n   </style>\n" ) + "</head>\n");

                  // Uses the same plural, singular and zero wording rules as the constructor's SUT
                  // summary.
                  if (sutsFullPanel.getLevel() > 1) {
                     combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_covering_fully", "element.These_specifications", "element.suts", ""+ sutsFullPanel.getLevel()) + "<br/>");
                  } else if (sutsFullPanel.getLevel() == 1) {
                     combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_covering_fully", "element.These_specifications", "element.sut", ""+ sutsFullPanel.getLevel()) + "<br/>");
                  } else if (sutsFullPanel.getLevel() == 0) {
                       combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_not_covering_fully", "element.These_specifications", "element.sut") +"<br/>");
                  }

                  if (sutsPartialPanel.getLevel() > 1) {
                      combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_covering_partially", "element.These_specifications", "element.suts", ""+ sutsPartialPanel.getLevel()) + "<br/>");
                  } else if (sutsPartialPanel.getLevel() == 1) {
                      combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_covering_partially", "element.These_specifications", "element.sut", ""+ sutsPartialPanel.getLevel()) + "<br/>");
                  } else if (sutsPartialPanel.getLevel() == 0) {
                       combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_not_covering_partially", "element.These_specifications", "element.sut") +"<br/>");
                  }

                  combinedHtml.append("</body></html>");
                  // The stored sutsPanel field is replaced here, so getSutsPanel returns this
                  // panel from now on.
                  sutsPanel = ReportChartBuilder.createCoverageChartPanel(combinedHtml.toString(), sutsFullPanel.getLevel(), sutsPartialPanel.getLevel(), sutsNotPanel.getLevel());

                  // Builds the same Fully, Partially and Not covered inner tabs as the
                  // constructor.
                  JPanel componentPanel1 = new JPanel(new BorderLayout());
                  componentPanel1.add(sutsFullPanel.getMainPanel(), BorderLayout.CENTER);

                  JPanel componentPanel2 = new JPanel(new BorderLayout());
                  componentPanel2.add(sutsPartialPanel.getMainPanel(), BorderLayout.CENTER);

                  JPanel componentPanel3 = new JPanel(new BorderLayout());
                  componentPanel3.add(sutsNotPanel.getMainPanel(), BorderLayout.CENTER);

                  JTabbedPane tableTabbedPane = new JTabbedPane();
                  tableTabbedPane.setFont(AppSettings.normalPlainFont);
                  tableTabbedPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
                  tableTabbedPane.setBorder(BorderFactory.createEmptyBorder(4, 9, 7, 6));
                  tableTabbedPane.add(componentPanel1, AppSettings.localization.getTerm("label.Fully_Covered"));
                  tableTabbedPane.add(componentPanel2, AppSettings.localization.getTerm("label.Partially_Covered"));
                  tableTabbedPane.add(componentPanel3, AppSettings.localization.getTerm("label.Not_Covered"));

                  JPanel detailsPanel = new JPanel(new BorderLayout());
                  detailsPanel.add(sutsPanel,      BorderLayout.NORTH);
                  detailsPanel.add(tableTabbedPane, BorderLayout.CENTER);

                  // setComponentAt keeps the tab's title and position and swaps only its content,
                  // so later title matching and the remembered index still line up.
                  detailsTabbedPane.setComponentAt(selectedIndex, detailsPanel);
               }
         // REQUIREMENTS TAB
            } else if (tabName.equals(AppSettings.localization.getTerm("element.Requirements"))) {
               // Computes requirement coverage for specFolders first; the three requirement panels
               // are read from resultsPanel only afterwards.
               resultsPanel.getSpecificationFolderCoverage_Req(specFolders);

               SelectedNodesPanel   requirementsFullPanel = resultsPanel.getRequirementsFullPanel();
               SelectedNodesPanel   requirementsPartialPanel = resultsPanel.getRequirementsPartialPanel();
               SelectedNodesPanel   requirementsNotPanel = resultsPanel.getRequirementsNotPanel();

               // When these panels are missing, the requirements tab stays a placeholder and is
               // retried on its next selection.
               if ((requirementsFullPanel != null) &&
                   (requirementsPartialPanel != null)) {
                  StringBuffer combinedHtml = new StringBuffer();
                  combinedHtml.append("<html><head>" + CStyleUtils.scaleCss(  AppSettings.scaleX,  AppSettings.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n   </style>\n" ) + "</head>\n");

                  if (requirementsFullPanel.getLevel() > 1) {
                     combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_covering_fully", "element.These_specifications", "element.requirements", ""+ requirementsFullPanel.getLevel()) + "<br/>");
                  } else if (requirementsFullPanel.getLevel() == 1) {
                     combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_covering_fully", "element.These_specifications", "element.requirement", ""+ requirementsFullPanel.getLevel()) + "<br/>");
                  } else if (requirementsFullPanel.getLevel() == 0) {
                       combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_not_covering_fully", "element.These_specifications", "element.requirement") +"<br/>");
                  }

                  if (requirementsPartialPanel.getLevel() > 1) {
                      combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_covering_partially", "element.These_specifications", "element.requirements", ""+ requirementsPartialPanel.getLevel()) + "<br/>");
                  } else if (requirementsPartialPanel.getLevel() == 1) {
                      combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_covering_partially", "element.These_specifications", "element.requirement", ""+ requirementsPartialPanel.getLevel()) + "<br/>");
                  } else if (requirementsPartialPanel.getLevel() == 0) {
                       combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_not_covering_partially", "element.These_specifications", "element.requirement") +"<br/>");
                  }
                  combinedHtml.append("</body></html>");
                  // Replaces the requirementsPanel field that getRequirementsPanel returns.
                  requirementsPanel = ReportChartBuilder.createCoverageChartPanel(combinedHtml.toString(), requirementsFullPanel.getLevel(), requirementsPartialPanel.getLevel(), requirementsNotPanel.getLevel());

                  JPanel componentPanel1 = new JPanel(new BorderLayout());
                  componentPanel1.add(requirementsFullPanel.getMainPanel(), BorderLayout.CENTER);

                  JPanel componentPanel2 = new JPanel(new BorderLayout());
                  componentPanel2.add(requirementsPartialPanel.getMainPanel(), BorderLayout.CENTER);

                  JPanel componentPanel3 = new JPanel(new BorderLayout());
                  componentPanel3.add(requirementsNotPanel.getMainPanel(), BorderLayout.CENTER);

                  JTabbedPane tableTabbedPane = new JTabbedPane();
                  tableTabbedPane.setFont(AppSettings.normalPlainFont);
                  tableTabbedPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
                  tableTabbedPane.setBorder(BorderFactory.createEmptyBorder(4, 9, 7, 6));
                  tableTabbedPane.add(componentPanel1, AppSettings.localization.getTerm("label.Fully_Covered"));
                  tableTabbedPane.add(componentPanel2, AppSettings.localization.getTerm("label.Partially_Covered"));
                  tableTabbedPane.add(componentPanel3, AppSettings.localization.getTerm("label.Not_Covered"));

                  JPanel detailsPanel = new JPanel(new BorderLayout());
                  detailsPanel.add(requirementsPanel, BorderLayout.NORTH);
                  detailsPanel.add(tableTabbedPane,   BorderLayout.CENTER);

                  // Swaps the placeholder at the selected index for the built requirements panel.
                  detailsTabbedPane.setComponentAt(selectedIndex, detailsPanel);
               }
         // TESTS TAB
            } else if (tabName.equals(AppSettings.localization.getTerm("element.Tests"))) {
               // Computes test coverage for specFolders before the covered-tests panel is
               // requested.
               resultsPanel.getSpecificationFolderCoverage_Test(specFolders);

               // This local variable shadows the field, which is why the summary below is assigned
               // through "this.testsPanel".
               SutTestPanel   testsPanel = resultsPanel.getCoveredTestsPanel();

               if (testsPanel != null) {
                  CoverageSection coverage = testsPanel;

                  StringBuffer combinedHtml = new StringBuffer();
                  combinedHtml.append("<html><head>" + CStyleUtils.scaleCss(  AppSettings.scaleX,  AppSettings.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n   </style>\n" ) + "</head>\n");
                  // The first summary line is the same as in the constructor, with "~" before the
                  // estimate and the link count after it.
                  combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_automatically_set_as_covered_links", "element.These_specifications", "element.some_tests", "~" + specNode.getCoverageEstimate(), ""+ specNode.getCoveredLinkCount()) + "<br/>");

                  if (coverage.getLevel() > 1) {
                     combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_covered_by", "element.These_specifications", "element.tests", ""+ coverage.getLevel()) + "<br/>");
                  } else if (coverage.getLevel() == 1) {
                     combinedHtml.append(AppSettings.localization.getTerm("label.These_objects_are_covered_by", "element.These_specifications", "element.test", ""+ coverage.getLevel()) + "<br/>");
                  }
                  combinedHtml.append("</body></html>");
                  // createCoverageSummaryPanel receives the same chartPanels array, and its result
                  // becomes the field returned by getTestsPanel.
                  this.testsPanel = ReportChartBuilder.createCoverageSummaryPanel(combinedHtml.toString(), specNode.getCoverageEstimate(), chartPanels);

                  JPanel detailsPanel = new JPanel(new BorderLayout());
                  detailsPanel.add(this.testsPanel, BorderLayout.NORTH);
                  // The summary stored in the field goes on top, and the local panel's list goes
                  // in the centre.
                  detailsPanel.add(testsPanel.getMainPanel(), BorderLayout.CENTER);

                  // Swaps the placeholder for the built tests panel at the same tab index.
                  detailsTabbedPane.setComponentAt(selectedIndex, detailsPanel);
               }
            }

            // Re-attached whether or not a panel was swapped in, so a tab left as a placeholder
            // can still be loaded on a later selection.
            detailsTabbedPane.addChangeListener(this);

            // Passes the rebuilt pane to a static helper on ResultsTabsPanel.
            ResultsTabsPanel.printTabbedPanecontent(detailsTabbedPane);
         }
      }
   }

   /* the coverage chart under the report track name */

   public ChartPanel getFirstCoverageChart() {
      // Delegates to getChartPanel, so it returns the same cloned chart from slot 0 of
      // chartPanels.
      return getChartPanel();
   }
}
