/*
 * Builds a tabbed coverage view for a SUT node with Requirements and Tests tabs, plus a
 * Specifications tab when its panel exists or specifications are in the lifecycle. Each tab shows
 * an HTML summary header with a chart above a coverage panel. The constructor fills each tab from
 * the panel passed in, or puts a Box glue placeholder there if that panel is null. stateChanged
 * records the selected index in AppContext.pageCount; if that tab holds a placeholder, it asks
 * basePanel to compute that coverage and swaps in the built panel. Both paths write the header and
 * chart fields that the report getters read.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ReportChartBuilder;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;

public class SutCoverageTabs extends BasePanel implements ChangeListener {
   
   /**
    * The SUT collection handed to basePanel when a placeholder tab is loaded on demand.
    */
   Vector suts;
   /**
    * The three headers stay null until their tab has been built, either in the constructor or on
    * first selection.
    */
   private JPanel requirementsHeader;
   private JPanel specificationsHeader;
   private JPanel testsHeader;
   /**
    * One-element holders passed to ReportChartBuilder.createCoverageSummaryPanel together with
    * each header. The chart getters pass slot 0 to cloneChartPanel.
    */
   ChartPanel[] requirementsCharts = new ChartPanel[1];
   ChartPanel[] specificationsCharts = new ChartPanel[1];
   ChartPanel[] testsCharts = new ChartPanel[1];
   /**
    * The SUT data behind the tree table node, which supplies the item counts shown in the headers
    * and charts.
    */
   SutNodeData node;
   
   public SutCoverageTabs(ResultsTabsPanel basePanel,
      String description,
      Vector suts,
      SelectedNodesPanel requirementsPanel,
      SelectableTreePanel2 specificationsPanel,
      SutTestPanel testsPanel) {
      super(basePanel);
      
      this.suts = suts;
      CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[disp cvg sut  ]  ", "disp panel list constructed");
      
      // The cast assumes basePanel's tree table node holds SutNodeData.
      node = (SutNodeData)basePanel.getTreeTableNode().getUserObject();
      
      // tabs
      JTabbedPane jtp = new JTabbedPane();
      jtp.setFont(AppContext.normalPlainFont);
      jtp.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
      jtp.setBorder(AppContext.cellBorder);
      
      // [Requirements]--- TAB ---------------------------------------------------------------------------------------------------------------
      
      if ( requirementsPanel != null ) {
         
         // summary
         StringBuffer headerTxt = new StringBuffer();
         // The header is an HTML document whose stylesheet is scaled by the screen scale and the
         // configured font size. The same markup is built in all six header blocks of this class,
         // so a style change has to be made in each one.
         headerTxt.append("<html><head>"+CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize,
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
            "</head>\n");
         // The first line states the linked-item count with a "~" prefix; 12 linked items are
         // passed to the term as "~12".
         headerTxt.append(AppContext.localization.getTerm("label.These_objects_automatically_set_as_covered", "element.These_suts", "element.some_requirements", "~"+node.getNbLinkedItems())+"<br/>");
         // A level above 1 uses the plural element term and a level of exactly 1 the singular one.
         // A level of 0 or less adds no coverage line. For example, level 3 passes
         // "element.requirements" with "3".
         if      ( requirementsPanel.getLevel() >  1 ) {
            headerTxt.append(AppContext.localization.getTerm("label.These_objects_are_covered_by", "element.These_suts", "element.requirements", ""+requirementsPanel.getLevel())+"<br/>");
         } else if ( requirementsPanel.getLevel() == 1 ) {
            headerTxt.append(AppContext.localization.getTerm("label.These_objects_are_covered_by", "element.These_suts", "element.requirement", ""+requirementsPanel.getLevel())+"<br/>");
         }
         headerTxt.append("</body></html>");
         
         // The summary panel is built from the HTML and the same linked-item count, with the
         // requirements chart holder passed along.
         requirementsHeader = ReportChartBuilder.createCoverageSummaryPanel(headerTxt.toString(), node.getNbLinkedItems(), requirementsCharts);
         
         // The header sits at the top and the coverage panel's own content fills the rest.
         JPanel requirementsPanel_ = new JPanel(new BorderLayout());
         requirementsPanel_.add(requirementsHeader, BorderLayout.NORTH);
         requirementsPanel_.add(requirementsPanel.getPanel(), BorderLayout.CENTER);
         // The tab title is the localized term that stateChanged later compares against to decide
         // which coverage to load.
         jtp.add(requirementsPanel_, AppContext.localization.getTerm("element.Requirements"));
      } else {
         // Box.createGlue returns a Box.Filler, which stateChanged recognises as a tab still to be
         // loaded.
         jtp.add(Box.createGlue(), AppContext.localization.getTerm("element.Requirements"));
      }
      
      // [Specs]------- TAB ---------------------------------------------------------------------------------------------------------------
      
      if ( specificationsPanel != null ) {
         
         // summary
         StringBuffer headerTxt = new StringBuffer();
         headerTxt.append("<html><head>"+CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize,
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
            "</head>\n");
         // Same layout as the requirements header, using the node's specification count instead of
         // its linked-item count.
         headerTxt.append(AppContext.localization.getTerm("label.These_objects_automatically_set_as_covered", "element.These_suts", "element.some_specifications", "~"+node.getNbSpecifications())+"<br/>");
         if      ( specificationsPanel.getLevel() >  1 ) {
            headerTxt.append(AppContext.localization.getTerm("label.These_objects_are_covered_by", "element.These_suts", "element.specifications", ""+specificationsPanel.getLevel())+"<br/>");
         } else if ( specificationsPanel.getLevel() == 1 ) {
            headerTxt.append(AppContext.localization.getTerm("label.These_objects_are_covered_by", "element.These_suts", "element.specification", ""+specificationsPanel.getLevel())+"<br/>");
         }
         headerTxt.append("</body></html>");
         
         specificationsHeader = ReportChartBuilder.createCoverageSummaryPanel(headerTxt.toString(), node.getNbSpecifications(), specificationsCharts);
         
         JPanel specificationsPanel_ = new JPanel(new BorderLayout());
         specificationsPanel_.add(specificationsHeader, BorderLayout.NORTH);
         specificationsPanel_.add(specificationsPanel.getPanel(), BorderLayout.CENTER);
         // Titled with the same localized term that stateChanged matches for the specifications
         // branch.
         jtp.add(specificationsPanel_, AppContext.localization.getTerm("element.Specifications"));
      } else if ( AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled() ) {
         // Without a panel, the Specifications tab exists only when specifications are in the
         // lifecycle. Otherwise it is left out, and the Tests tab moves from index 2 to index 1.
         jtp.add(Box.createGlue(), AppContext.localization.getTerm("element.Specifications"));
      }
      
      // [Tests]------- TAB ---------------------------------------------------------------------------------------------------------------
      
      if ( testsPanel != null ) {
         
         int testCount = 0;
         short nbItems;
         // When specifications are in the lifecycle, the tests count comes from the lifecycle
         // items; otherwise it comes from the specification count.
         if ( AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled() ) {
            nbItems = node.getNbLifecycleItems();
         } else {
            nbItems = node.getNbSpecifications();
         }
         
         // summary
         StringBuffer headerTxt = new StringBuffer();
         headerTxt.append("<html><head>"+CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize,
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
            "</head>\n");
         // Unlike the other two headers, this count is passed without a "~" prefix.
         headerTxt.append(AppContext.localization.getTerm("label.These_objects_automatically_set_as_covered", "element.These_suts", "element.some_tests", ""+nbItems)+"<br/>");
         if      ( testsPanel.getLevel() >  1 ) {
            headerTxt.append(AppContext.localization.getTerm("label.These_objects_are_covered_by", "element.These_suts", "element.tests", ""+testsPanel.getLevel())+"<br/>");
         } else if ( testsPanel.getLevel() == 1 ) {
            headerTxt.append(AppContext.localization.getTerm("label.These_objects_are_covered_by", "element.These_suts", "element.test", ""+testsPanel.getLevel())+"<br/>");
         }
         headerTxt.append("</body></html>");
         
         // The tests chart is built from the same nbItems that the header text shows.
         testsHeader = ReportChartBuilder.createCoverageSummaryPanel(headerTxt.toString(), nbItems, testsCharts);
         
         JPanel testsPanel_ = new JPanel(new BorderLayout());
         testsPanel_.add(testsHeader, BorderLayout.NORTH);
         testsPanel_.add(testsPanel.getPanel(), BorderLayout.CENTER);
         jtp.add(testsPanel_, AppContext.localization.getTerm("element.Tests"));
      } else {
         // Like the other placeholders, this glue is replaced the first time the Tests tab is
         // selected.
         jtp.add(Box.createGlue(), AppContext.localization.getTerm("element.Tests"));
      }
      
      // overall --------------------------------------------------------------------------------------------------------------------
      
      mainPanel = new JPanel(new BorderLayout());
      mainPanel.setBorder(AppSettings.cellBorder);
      mainPanel.add(jtp, BorderLayout.CENTER);
      
      // The listener is added before the selection is restored, so restoring a placeholder tab
      // fires stateChanged and loads it. JTabbedPane fires this event only when the selected index
      // actually changes.
      jtp.addChangeListener(this);
      try {
         // AppContext.pageCount holds the tab index last stored by stateChanged. An index past the
         // last tab of this pane throws, and the exception is ignored, so the default selection
         // stays.
         jtp.setSelectedIndex(AppContext.pageCount);
      } catch ( Exception e ) {
         // nop
      }
   }
   
   /**
    * Returns null until the requirements tab has been built.
    */
   public JPanel getRequirementsHeader() {
      return requirementsHeader;
   }
   public JPanel getSpecificationsHeader() {
      return specificationsHeader;
   }
   public JPanel getTestsHeader() {
      return testsHeader;
   }
   
   /**
    * Passes the chart held in slot 0 to ReportChartBuilder.cloneChartPanel; that slot is filled
    * only once the requirements header has been built.
    */
   public ChartPanel getRequirementsChart() {
      return ReportChartBuilder.cloneChartPanel(requirementsCharts[0]);
   }
   /**
    * Same as getRequirementsChart, for the specifications slot, which stays empty while the
    * Specifications tab is absent or still a placeholder.
    */
   public ChartPanel getSpecificationsChart() {
      return ReportChartBuilder.cloneChartPanel(specificationsCharts[0]);
   }
   /**
    * Same as getRequirementsChart, for the tests slot.
    */
   public ChartPanel getTestsChart() {
      return ReportChartBuilder.cloneChartPanel(testsCharts[0]);
   }
   
   /** Implements ChangeListener. */
   public void stateChanged(ChangeEvent event) {
      JTabbedPane jtp = (JTabbedPane)event.getSource();
      // Stored before the placeholder check, so every tab switch is recorded and a newly
      // constructed SutCoverageTabs opens on the same tab.
      AppContext.pageCount = jtp.getSelectedIndex();
      
      // loading children panels, based upon current selection
      {
         int index = jtp.getSelectedIndex();
         // only tabs still holding a placeholder get loaded
         if ( jtp.getComponentAt(index) instanceof javax.swing.Box.Filler ) {
            // The tab is identified by its localized title, so the terms compared below must match
            // those used as titles in the constructor.
            String title = jtp.getTitleAt(index);
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel         ]  ", "======> \""+title+"\" loading from "+getClass().getName()+"...");
            // Listeners are taken off before the tab content is replaced; only this object is
            // added back at the end.
            CUtils.removeAllListeners(jtp);
            if ( title.equals(AppContext.localization.getTerm("element.Requirements")) ) {
               // requirements
               this.basePanel.getSutFolderCoverage_Req(suts);
               // The coverage just computed for suts is read back from basePanel. If the panel is
               // null, the glue stays and the next selection of this tab tries again.
               SelectedNodesPanel requirementsPanel = this.basePanel.getCoveredRequirementsPanel();
               if ( requirementsPanel != null ) {
                  
                  // summary
                  StringBuffer headerTxt = new StringBuffer();
                  headerTxt.append("<html><head>"+CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize,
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
                     "</head>\n");
                  // Same header as in the constructor, rebuilt for the panel just loaded.
                  headerTxt.append(AppContext.localization.getTerm("label.These_objects_automatically_set_as_covered", "element.These_suts", "element.some_requirements", "~"+node.getNbLinkedItems())+"<br/>");
                  if      ( requirementsPanel.getLevel() >  1 ) {
                     headerTxt.append(AppContext.localization.getTerm("label.These_objects_are_covered_by", "element.These_suts", "element.requirements", ""+requirementsPanel.getLevel())+"<br/>");
                  } else if ( requirementsPanel.getLevel() == 1 ) {
                     headerTxt.append(AppContext.localization.getTerm("label.These_objects_are_covered_by", "element.These_suts", "element.requirement", ""+requirementsPanel.getLevel())+"<br/>");
                  }
                  headerTxt.append("</body></html>");
                  
                  // Overwrites the requirements header and chart slot, so the getters now reflect
                  // the loaded data.
                  requirementsHeader = ReportChartBuilder.createCoverageSummaryPanel(headerTxt.toString(), node.getNbLinkedItems(), requirementsCharts);
                  
                  JPanel requirementsPanel_ = new JPanel(new BorderLayout());
                  requirementsPanel_.add(requirementsHeader, BorderLayout.NORTH);
                  requirementsPanel_.add(requirementsPanel.getPanel(), BorderLayout.CENTER);
                  // setComponentAt replaces the glue in place, keeping the tab's index and title.
                  jtp.setComponentAt(index, requirementsPanel_);
               }
            } else if ( title.equals(AppContext.localization.getTerm("element.Specifications")) ) {
               // specifications
               this.basePanel.getSutFolderCoverage_Spec(suts);
               // As for requirements, a null panel leaves the placeholder for a later retry.
               SelectableTreePanel2 specificationsPanel = this.basePanel.getCoveredSpecificationsPanel();
               if ( specificationsPanel != null ) {
                  
                  // summary
                  StringBuffer headerTxt = new StringBuffer();
                  headerTxt.append("<html><head>"+CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize,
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
                     "</head>\n");
                  // Specification count with the "~" prefix, as in the constructor's
                  // specifications header.
                  headerTxt.append(AppContext.localization.getTerm("label.These_objects_automatically_set_as_covered", "element.These_suts", "element.some_specifications", "~"+node.getNbSpecifications())+"<br/>");
                  if      ( specificationsPanel.getLevel() >  1 ) {
                     headerTxt.append(AppContext.localization.getTerm("label.These_objects_are_covered_by", "element.These_suts", "element.specifications", ""+specificationsPanel.getLevel())+"<br/>");
                  } else if ( specificationsPanel.getLevel() == 1 ) {
                     headerTxt.append(AppContext.localization.getTerm("label.These_objects_are_covered_by", "element.These_suts", "element.specification", ""+specificationsPanel.getLevel())+"<br/>");
                  }
                  headerTxt.append("</body></html>");
                  
                  // Overwrites the specifications header and chart slot with the loaded data.
                  specificationsHeader = ReportChartBuilder.createCoverageSummaryPanel(headerTxt.toString(), node.getNbSpecifications(), specificationsCharts);
                  
                  JPanel specificationsPanel_ = new JPanel(new BorderLayout());
                  specificationsPanel_.add(specificationsHeader, BorderLayout.NORTH);
                  specificationsPanel_.add(specificationsPanel.getPanel(), BorderLayout.CENTER);
                  // Replaces the glue in place, keeping the tab's index and title.
                  jtp.setComponentAt(index, specificationsPanel_);
               }
            } else if ( title.equals(AppContext.localization.getTerm("element.Tests")) ) {
               // tests
               this.basePanel.getSutFolderCoverage_Test(suts);
               // As for the other tabs, a null panel leaves the placeholder for a later retry.
               SutTestPanel testsPanel = this.basePanel.getCoveredTestsPanel();
               if ( testsPanel != null ) {
                  
                  int testCount = 0;
                  short nbItems;
                  // Same count rule as in the constructor: lifecycle items when specifications are
                  // in the lifecycle, otherwise specifications.
                  if ( AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled() ) {
                     nbItems = node.getNbLifecycleItems();
                  } else {
                     nbItems = node.getNbSpecifications();
                  }
                  
                  // summary
                  StringBuffer headerTxt = new StringBuffer();
                  headerTxt.append("<html><head>"+CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize,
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
                     "</head>\n");
                  // As in the constructor, the tests count is passed without a "~" prefix.
                  headerTxt.append(AppContext.localization.getTerm("label.These_objects_automatically_set_as_covered", "element.These_suts", "element.some_tests", ""+nbItems)+"<br/>");
                  if      ( testsPanel.getLevel() >  1 ) {
                     headerTxt.append(AppContext.localization.getTerm("label.These_objects_are_covered_by", "element.These_suts", "element.tests", ""+testsPanel.getLevel())+"<br/>");
                  } else if ( testsPanel.getLevel() == 1 ) {
                     headerTxt.append(AppContext.localization.getTerm("label.These_objects_are_covered_by", "element.These_suts", "element.test", ""+testsPanel.getLevel())+"<br/>");
                  }
                  headerTxt.append("</body></html>");
                  
                  // Overwrites the tests header and chart slot with the loaded data.
                  testsHeader = ReportChartBuilder.createCoverageSummaryPanel(headerTxt.toString(), nbItems, testsCharts);
                  
                  JPanel testsPanel_ = new JPanel(new BorderLayout());
                  testsPanel_.add(testsHeader, BorderLayout.NORTH);
                  testsPanel_.add(testsPanel.getPanel(), BorderLayout.CENTER);
                  // Replaces the glue in place, keeping the tab's index and title.
                  jtp.setComponentAt(index, testsPanel_);
               }
            }
            // Runs after every branch, including a title matching none of the three terms, so this
            // listener is always added back.
            jtp.addChangeListener(this);
            // Reached only when the selected tab held a placeholder, not on every tab switch.
            ResultsTabsPanel.printTabbedPanecontent(jtp);
         }
      }
   }

   /* coverage by requirements, specifications and tests (report codes 101-103) */

   public ChartPanel getFirstCoverageChart() {
      // The three numbered accessors map first, second and third to requirements, specifications
      // and tests, in that order.
      return getRequirementsChart();
   }

   public ChartPanel getSecondCoverageChart() {
      return getSpecificationsChart();
   }

   public ChartPanel getThirdCoverageChart() {
      return getTestsChart();
   }
}
