/*
 * Builds a tabbed coverage summary for one specification, with up to three tabs (SUTs,
 * requirements and tests), one for each non-null section passed in. Each tab stacks an HTML
 * summary with scaled CSS above that section's own panel. The summary sentences are localized
 * terms chosen by the section's level and, for tests, by the specification's coverage percent and
 * status code. The tests header comes from ReportChartBuilder, which also receives chartPanels;
 * getChartPanel later clones slot 0 of that array. The selected tab index lives in the static
 * AppContext.historyLimit: stateChanged records it and the constructor restores it.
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

public class CoverageInfoPanel extends BasePanel implements ChangeListener
  {
    private JPanel specPanel, requirementsPanel, testsPanel;

    /**
     * One-slot array that is passed only in the tests branch of the constructor, so with no tests
     * section chartPanels[0] stays null and getChartPanel is given null to clone.
     */
    ChartPanel[] chartPanels = new ChartPanel[ 1 ];

    public CoverageInfoPanel( ResultsTabsPanel parentPanel,
            String realNameIn,
            SutTreeDisplayPanel pluginPanelSUT,
            CoverageSection pluginPanelReqs,
            CoverageSection pluginPanelTests)
      {
        super( parentPanel );

        /* construct the disp sut panel */
        CTraceUtils.trace( (short) 4, AppContext.traceLevel, true, 
            "[disp sut req  ]  ",
            "disp panel list constructed" );

        // The parent must be an ItemDetailPanel whose tree-table node carries a SpecificationNode,
        // or this cast throws ClassCastException; it runs even when only the SUT or requirements
        // tabs are built.
        SpecificationNode spe = (SpecificationNode) ((ItemDetailPanel)parentPanel).getTreeTableNode().getUserObject();
        
        /* create a container composite panel */
        JTabbedPane compositeHolder = new JTabbedPane();
        compositeHolder.setFont( AppContext.normalPlainFont );
        compositeHolder.setForeground( IConstantsStyle.COLOR_VERY_DARK_BLUE );
        compositeHolder.setBorder( AppContext.cellBorder );
        
        // A null section leaves its tab out; with all three null the tabbed pane stays empty.
        if( pluginPanelSUT != null )
          {
            StringBuffer sb2 = new StringBuffer();
            // JLabel renders text that starts with <html> as markup; scaleCss adjusts the
            // stylesheet for AppContext.scaleX and the configured font size before it is put into
            // the head.
            sb2.append( "<html><head>"+
                    CStyleUtils.scaleCss (AppContext.scaleX, AppContext.applicationConfigBackup.fontSize,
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
            
            // Level above 1 picks the plural sentence, exactly 1 the singular, 0 the not-covering
            // sentence, and a negative level adds no sentence. The level is passed as a string
            // argument, so level 3 yields the plural sentence with "3".
            if( pluginPanelSUT.getLevel() >1 )
                sb2.append( AppContext.localization.getTerm("label.This_object_is_covering", 
                        "element.This_specification", "element.suts", pluginPanelSUT.getLevel()+"")+"<br/>");
            else if( pluginPanelSUT.getLevel() == 1 )
                sb2.append( AppContext.localization.getTerm("label.This_object_is_covering", 
                    "element.This_specification", "element.sut", pluginPanelSUT.getLevel()+"")+"<br/>");
            else if( pluginPanelSUT.getLevel() == 0 )
                sb2.append( AppContext.localization.getTerm("label.This_object_is_not_covering", 
                    "element.This_specification", "element.sut") +"<br/>");
            
            sb2.append("</body></html>");
            JLabel suts_top = new JLabel( sb2.toString() );
            suts_top.setFont( AppContext.smallPlainFont );
            // The empty border pads the summary by 2 px at the top, 8 at the left, 8 at the bottom
            // and 4 at the right.
            specPanel = new JPanel(new BorderLayout());
            specPanel.setBorder(BorderFactory.createEmptyBorder(2, 8, 8, 4));
            specPanel.add( suts_top, BorderLayout.CENTER );
            
            // NORTH keeps the summary at its preferred height while the section panel in CENTER
            // takes the remaining space.
            JPanel all = new JPanel( new BorderLayout());
            all.add( specPanel, BorderLayout.NORTH);
            all.add( pluginPanelSUT.getPanel(),BorderLayout.CENTER);
            compositeHolder.add( all, AppContext.localization.getTerm("element.Suts") );
          }

        if( pluginPanelReqs != null )
          {
            StringBuffer sb2 = new StringBuffer();
            sb2.append( "<html><head>"+
                    CStyleUtils.scaleCss (AppContext.scaleX, AppContext.applicationConfigBackup.fontSize,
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
                    "</head>\n"
                    );
            // Same level rule as the SUT tab, using the requirement terms.
            if( pluginPanelReqs.getLevel() >1 )
                sb2.append( AppContext.localization.getTerm("label.This_object_is_covering", 
                    "element.This_specification", "element.requirements", pluginPanelReqs.getLevel()+"")+"<br/>");
            else if( pluginPanelReqs.getLevel() == 1 )
                sb2.append( AppContext.localization.getTerm("label.This_object_is_covering", 
                    "element.This_specification", "element.requirement", pluginPanelReqs.getLevel()+"") +"<br/>");
            else if( pluginPanelReqs.getLevel() == 0 )
                sb2.append( AppContext.localization.getTerm("label.This_object_is_not_covering", 
                    "element.This_specification", "element.requirement")+"<br/>");
            sb2.append("</body></html>");
            JLabel requirementsPanelLabel = new JLabel( sb2.toString() );
            requirementsPanelLabel.setFont( AppContext.smallPlainFont );
            requirementsPanel= new JPanel(new BorderLayout());
            requirementsPanel.setBorder(BorderFactory.createEmptyBorder(2, 8, 8, 4));
            requirementsPanel.add( requirementsPanelLabel, BorderLayout.CENTER );
            
            JPanel all = new JPanel( new BorderLayout());
            all.add( requirementsPanel, BorderLayout.NORTH );
            all.add( pluginPanelReqs.getPanel(),BorderLayout.CENTER );
            compositeHolder.add(all, AppContext.localization.getTerm("element.Requirements") );
           
            
          }
        if( pluginPanelTests != null )
          {
            CoverageSection pluginPanelTests2 = pluginPanelTests;
            StringBuffer sb2 = new StringBuffer();
            sb2.append( "<html><head>"+
                    CStyleUtils.scaleCss (AppContext.scaleX, AppContext.applicationConfigBackup.fontSize,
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
                    "</head>\n"
                    );
            // This coverage sentence is always added for the tests tab and uses the
            // specification's percent, not the section level.
            sb2.append( AppContext.localization.getTerm("label.This_object_automatically_set_as_covered", "element.This_specification", "element.some_tests", 
                     spe.getCoveragePercent()+"" )+"<br/>");
            
            // The readiness sentence with the status code appears only when test status and
            // executability coverage is enabled in the configuration.
            if( AppContext.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled() )
                sb2.append( AppContext.localization.getTerm("label.This_object_automatically_set_as_covered_readyness", "~"+spe.getStatusCode() )+"<br/>");
            
            // Unlike the other tabs, a level of 0 or less adds no sentence here; the advice below
            // is keyed on the coverage percent instead.
            if( pluginPanelTests2.getLevel() >1 )
                sb2.append( AppContext.localization.getTerm("label.This_object_is_covered_by", "element.This_specification", "element.tests", pluginPanelTests2.getLevel()+"")+"<br/>");
            else if( pluginPanelTests2.getLevel() == 1 )
                sb2.append( AppContext.localization.getTerm("label.This_object_is_covered_by", "element.This_specification", "element.test", pluginPanelTests2.getLevel()+"")+"<br/>");

            // With partial coverage and at least one test, the code estimates the tests still
            // needed, treating each existing test as an equal share of the covered percent.
            if( spe.getCoveragePercent() < 100 && spe.getCoveragePercent() > 0 && pluginPanelTests2.getLevel() > 0 )
              {
                // The quotient goes into an int without a cast, so getCoveragePercent yields an
                // integral value and the division truncates: 3 tests at 60 percent give 3 * 40 =
                // 120, and 120 / 60 = 2 more tests.
                int number_of_tests = (int) Math.floor( pluginPanelTests2.getLevel()* (100 - spe.getCoveragePercent() ) ) / spe.getCoveragePercent();
                // Truncation can reach 0, e.g. 1 test at 90 percent gives 10 / 90 = 0; the clamp
                // means at least one more test is suggested.
                if( number_of_tests < 1) number_of_tests = 1;
                if( number_of_tests > 1 )
                    sb2.append( "<br/>"+AppContext.localization.getTerm("label.This_object_needs_more_coverage", "element.this_specification", "element.tests", number_of_tests+"")+"<br/>");
                else if( number_of_tests == 1)
                    sb2.append( "<br/>"+AppContext.localization.getTerm("label.This_object_needs_more_coverage", "element.this_specification", "element.test", number_of_tests+"")+"<br/>");
              }
            else if( spe.getCoveragePercent() == 0 )
                sb2.append( "<br/>"+AppContext.localization.getTerm("label.This_object_needs_to_be_covered", "element.this_specification", "element.some_tests")+"<br/>");
            else if( spe.getCoveragePercent() == 100 && (spe.getStatusCode()<100) )
                sb2.append( "<br/>"+AppContext.localization.getTerm("label.This_object_needs_to_be_approved")+"<br/>");
            sb2.append("</body></html>");
            // The builder gets the finished HTML, the status code and chartPanels; getChartPanel
            // later reads slot 0 of this same array.
            testsPanel= ReportChartBuilder.createCoverageSummaryPanel( sb2.toString(), spe.getStatusCode(), chartPanels);
            
            JPanel all = new JPanel( new BorderLayout());
            all.add( testsPanel, BorderLayout.NORTH );
            all.add( pluginPanelTests.getPanel(),BorderLayout.CENTER );
            compositeHolder.add(all, AppContext.localization.getTerm("element.Tests") );
          }

        rootPanel = new JPanel(new BorderLayout());
        rootPanel.setBorder(AppSettings.cellBorder);
        rootPanel.add(compositeHolder, BorderLayout.CENTER);
        // The listener is attached only after all tabs are added; JTabbedPane selects the first
        // tab it receives and fires a change then, which would otherwise overwrite the stored
        // index with 0.
        compositeHolder.addChangeListener( this );
        try{
            // Restores the tab last chosen in any coverage panel, and the listener writes the same
            // value back. If the stored index exceeds the tabs present, e.g. 2 when only two tabs
            // exist, setSelectedIndex throws, the exception is ignored and the first tab stays
            // selected.
            compositeHolder.setSelectedIndex( AppContext.historyLimit );
        }catch (Exception e){}
    }
    
    /**
     * A Swing component can sit in only one container, so handing out a clone leaves the displayed
     * chart in its tab.
     */
    public ChartPanel getChartPanel(){
        return ReportChartBuilder.cloneChartPanel( chartPanels[0] );
    }

    @Override
    public void stateChanged( ChangeEvent e )
    {
        // Every tab change in any instance updates the shared static, which the next constructed
        // panel reads back at setSelectedIndex.
        AppContext.historyLimit = ((JTabbedPane)e.getSource()).getSelectedIndex();
    }
  }
