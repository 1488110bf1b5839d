/*
 * Builds the coverage tab of a results view as an outer tabbed pane with one tab for SUTs and one
 * for requirements, plus a specifications tab when specification panels are supplied or
 * specifications are enabled in the lifecycle configuration. For each category whose full and
 * partial panels are present, it renders an HTML summary and a chart from ReportChartBuilder above
 * a nested tabbed pane of fully, partially and not covered views. Otherwise the tab holds a Box
 * glue placeholder. This object listens to the outer pane, and stateChanged fills a selected
 * placeholder later by having resultsTabs compute that category's coverage for testFolders. The
 * selected outer index is kept in the static AppSettings.coverageTabIndex, which the constructor
 * restores and stateChanged updates.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ReportChartBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Holds one outer JTabbedPane inside the inherited contentPanel and serves as that pane's
 * ChangeListener, so the same instance builds tabs eagerly in the constructor and lazily on
 * selection.
 */
public class CoveragePanel extends BasePanel implements ChangeListener
{
  /**
   * Kept only so stateChanged can pass it to the resultsTabs coverage calls when it fills a
   * placeholder tab; the constructor never reads it otherwise.
   */
  Vector testFolders = null;
  /**
   * Chart panel for SUTs; it stays null until the SUT tab is built, either in the constructor or
   * lazily, and each lazy build replaces it.
   */
  private JPanel sutPanel = null;
  /**
   * Chart panel for requirements, null until the requirements tab has been built.
   */
  private JPanel requirementPanel = null;
  /**
   * Chart panel for specifications, null until built, and it also stays null when the
   * specification tab is omitted.
   */
  private JPanel specificationPanel = null;

  // coverage tab
  public CoveragePanel(ResultsTabsPanel mainPanel, String text, Vector testFolders,
      SutTreeDisplayPanel allSuts,
      SutTreeDisplayPanel partialSuts, SutTreeDisplayPanel notSuts,
      SelectedNodesPanel allRequirements,
      SelectedNodesPanel partialRequirements,
      SelectedNodesPanel notRequirements,
      SelectableTreePanel2 allSpecifications,
      SelectableTreePanel2 partialSpecifications,
      SelectableTreePanel2 notSpecifications)
  {
    // The superclass receives the results tabs panel; the unqualified resultsTabs used in
    // stateChanged is not declared in this class.
    super(mainPanel);
    this.testFolders = testFolders;
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp cvg test ]  ", "disp panel list constructed");

    NodeInfo2 tn2 = (NodeInfo2)mainPanel.getTreeTableNode().getUserObject();
    // Outer pane whose tab order is SUTs, Requirements, then the optional Specifications;
    // coverageTabIndex is a position in this order.
    JTabbedPane sub1 = new JTabbedPane();
    sub1.setFont(AppSettings.normalPlainFont);
    sub1.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
    sub1.setBorder(AppSettings.cellBorder);

    // Only the full and partial SUT panels are checked here; if either is null, a glue placeholder
    // is added instead, to be filled on first selection.
    if(allSuts!=null && partialSuts!=null)
    {
      StringBuffer sb=new StringBuffer();
      // Stylesheet header scaled by CStyleUtils.scaleCss with the scale factor and configured font
      // size; the same stylesheet text appears in all six summary builders, so a style change must
      // be made in each of them.
      sb.append("<html><head>"+
        CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize,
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
      // The count picks the wording: above 1 uses the plural element with the count, exactly 1 the
      // singular with the count, and 0 the "not covering" term without a count. With a level of 3,
      // the term gets element.suts and "3". A negative level appends nothing.
      if (allSuts.getLevel()>1)
      {
        sb.append(AppSettings.localization.getTerm("label.These_objects_are_covering_fully", "element.These_tests", "element.suts", ""+allSuts.getLevel())+"<br/>");
      }
      else if (allSuts.getLevel()==1)
      {
        sb.append(AppSettings.localization.getTerm("label.These_objects_are_covering_fully", "element.These_tests", "element.sut", ""+allSuts.getLevel())+"<br/>");
      }
      else if (allSuts.getLevel()==0)
      {
        sb.append(AppSettings.localization.getTerm("label.These_objects_are_not_covering_fully", "element.These_tests", "element.sut")+"<br/>");
      }

      // Same three-way choice for the partially covered count, so a level of 0 here yields the
      // "not covering partially" sentence with the singular element.
      if (partialSuts.getLevel()>1)
      {
        sb.append(AppSettings.localization.getTerm("label.These_objects_are_covering_partially", "element.These_tests", "element.suts", ""+partialSuts.getLevel())+"<br/>");
      }
      else if (partialSuts.getLevel()==1)
      {
        sb.append(AppSettings.localization.getTerm("label.These_objects_are_covering_partially", "element.These_tests", "element.sut", ""+partialSuts.getLevel())+"<br/>");
      }
      else if (partialSuts.getLevel()==0)
      {
        sb.append(AppSettings.localization.getTerm("label.These_objects_are_not_covering_partially", "element.These_tests", "element.sut")+"<br/>");
      }

      sb.append("</body></html>");
      // The chart receives the finished HTML together with the full, partial and not-covered
      // counts, and the result is kept in sutPanel so the getters return it.
      sutPanel=ReportChartBuilder.createCoverageChartPanel(sb.toString(), allSuts.getLevel(), partialSuts.getLevel(), notSuts.getLevel());
      // Each coverage view is wrapped in its own BorderLayout panel at CENTER so that it fills its
      // sub-tab.
      JPanel sub2_1 = new JPanel(new BorderLayout());
      sub2_1.add(allSuts.getPanel(),BorderLayout.CENTER);
      JPanel sub2_2 = new JPanel(new BorderLayout());
      sub2_2.add(partialSuts.getPanel(),BorderLayout.CENTER);
      JPanel sub2_3 = new JPanel(new BorderLayout());
      sub2_3.add(notSuts.getPanel(),BorderLayout.CENTER);
  
      // Nested pane whose sub-tab order is fully, partially, then not covered, with localized
      // titles.
      JTabbedPane sub2 = new JTabbedPane();
      sub2.setFont(AppSettings.normalPlainFont);
      sub2.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
      sub2.setBorder(BorderFactory.createEmptyBorder(4, 9, 7, 6));
      sub2.add(sub2_1,AppSettings.localization.getTerm("label.Fully_Covered"));
      sub2.add(sub2_2,AppSettings.localization.getTerm("label.Partially_Covered"));
      sub2.add(sub2_3,AppSettings.localization.getTerm("label.Not_Covered"));
    
      // The chart goes at NORTH and the sub-tabs take the remaining CENTER space.
      JPanel sub1_1 = new JPanel(new BorderLayout());
      sub1_1.add(sutPanel,BorderLayout.NORTH);
      sub1_1.add(sub2,BorderLayout.CENTER);
      // The tab title comes from the same localization term that stateChanged compares against, so
      // the two must stay identical.
      sub1.add(sub1_1,AppSettings.localization.getTerm("element.Suts"));
    }
    else
    {
      // Box.createGlue returns a Box.Filler, the exact type stateChanged tests to decide that a
      // tab still needs building.
      sub1.add(Box.createGlue(), AppSettings.localization.getTerm("element.Suts"));
    }

    // Requirements follow the same rule as SUTs: both the full and partial panels are needed to
    // build the tab now, otherwise a placeholder is added.
    if(allRequirements!=null&&partialRequirements!=null)
    {
      StringBuffer sb=new StringBuffer();
      sb.append("<html><head>"+
        CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize,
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
      // For example, 1 fully covered requirement uses element.requirement with "1", while 5 uses
      // element.requirements with "5".
      if (allRequirements.getLevel()>1)
      {
        sb.append(AppSettings.localization.getTerm("label.These_objects_are_covering_fully", "element.These_tests", "element.requirements", ""+allRequirements.getLevel())+"<br/>");
      }
      else if (allRequirements.getLevel()==1)
      {
        sb.append(AppSettings.localization.getTerm("label.These_objects_are_covering_fully", "element.These_tests", "element.requirement", ""+allRequirements.getLevel())+"<br/>");
      }
      else if (allRequirements.getLevel()==0)
      {
        sb.append(AppSettings.localization.getTerm("label.These_objects_are_not_covering_fully", "element.These_tests", "element.requirement")+"<br/>");
      }

      if (partialRequirements.getLevel()>1)
      {
        sb.append(AppSettings.localization.getTerm("label.These_objects_are_covering_partially", "element.These_tests", "element.requirements", ""+partialRequirements.getLevel())+"<br/>");
      }
      else if (partialRequirements.getLevel()==1)
      {
        sb.append(AppSettings.localization.getTerm("label.These_objects_are_covering_partially", "element.These_tests", "element.requirement", ""+partialRequirements.getLevel())+"<br/>");
      }
      else if (partialRequirements.getLevel()==0)
      {
        sb.append(AppSettings.localization.getTerm("label.These_objects_are_not_covering_partially", "element.These_tests", "element.requirement")+"<br/>");
      }

      sb.append("</body></html>");          
      // The result is stored in requirementPanel, which getRequirementPanel and
      // getRequirementChartContainer both return.
      requirementPanel=ReportChartBuilder.createCoverageChartPanel(sb.toString(), allRequirements.getLevel(), partialRequirements.getLevel(), notRequirements.getLevel());
      JPanel sub3_1 = new JPanel(new BorderLayout());
      sub3_1.add(allRequirements.getPanel(),BorderLayout.CENTER);
      JPanel sub3_2 = new JPanel(new BorderLayout());
      sub3_2.add(partialRequirements.getPanel(),BorderLayout.CENTER);
      JPanel sub3_3 = new JPanel(new BorderLayout());
      sub3_3.add(notRequirements.getPanel(),BorderLayout.CENTER);
  
      JTabbedPane sub3 = new JTabbedPane();
      sub3.setFont(AppSettings.normalPlainFont);
      sub3.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
      sub3.setBorder(BorderFactory.createEmptyBorder(4, 9, 7, 6));
      sub3.add(sub3_1,AppSettings.localization.getTerm("label.Fully_Covered"));
      sub3.add(sub3_2,AppSettings.localization.getTerm("label.Partially_Covered"));
      sub3.add(sub3_3,AppSettings.localization.getTerm("label.Not_Covered"));
    
      // This local reuses the name sub2_1, but it is a different panel from the SUT wrapper
      // because each category block is its own scope.
      JPanel sub2_1 = new JPanel(new BorderLayout());
      sub2_1.add(requirementPanel,BorderLayout.NORTH);
      sub2_1.add(sub3,BorderLayout.CENTER);
      sub1.add(sub2_1,AppSettings.localization.getTerm("element.Requirements"));
    }
    else
    {
      // Placeholder for requirements, filled in stateChanged through getTestFolderCoverage_Req.
      sub1.add(Box.createGlue(), AppSettings.localization.getTerm("element.Requirements"));
    }    

    // Specifications get a third tab with content when both the full and partial panels exist.
    if(allSpecifications!=null&&partialSpecifications!=null)
    {
      StringBuffer sb=new StringBuffer();
      sb.append("<html><head>"+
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
          "</head>\n");
      if (allSpecifications.getLevel()>1)
      {
        sb.append(AppSettings.localization.getTerm("label.These_objects_are_covering_fully", "element.These_tests", "element.specifications", ""+allSpecifications.getLevel())+"<br/>");
      }
      else if (allSpecifications.getLevel()==1)
      {
        sb.append(AppSettings.localization.getTerm("label.These_objects_are_covering_fully", "element.These_tests", "element.specification", ""+allSpecifications.getLevel())+"<br/>");
      }
      else if (allSpecifications.getLevel()==0)
      {
        sb.append(AppSettings.localization.getTerm("label.These_objects_are_not_covering_fully", "element.These_tests", "element.specification")+"<br/>");
      }

      if (partialSpecifications.getLevel()>1)
      {
        sb.append(AppSettings.localization.getTerm("label.These_objects_are_covering_partially", "element.These_tests", "element.specifications", ""+partialSpecifications.getLevel())+"<br/>");
      }
      else if (partialSpecifications.getLevel()==1)
      {
        sb.append(AppSettings.localization.getTerm("label.These_objects_are_covering_partially", "element.These_tests", "element.specification", ""+partialSpecifications.getLevel())+"<br/>");
      }
      else if (partialSpecifications.getLevel()==0)
      {
        sb.append(AppSettings.localization.getTerm("label.These_objects_are_not_covering_partially", "element.These_tests", "element.specification")+"<br/>");
      }

      sb.append("</body></html>");          
      // The result is stored in specificationPanel for the specification getters.
      specificationPanel=ReportChartBuilder.createCoverageChartPanel(sb.toString(), allSpecifications.getLevel(), partialSpecifications.getLevel(), notSpecifications.getLevel());
      JPanel sub4_1 = new JPanel(new BorderLayout());
      sub4_1.add(allSpecifications.getPanel(),BorderLayout.CENTER);
      JPanel sub4_2 = new JPanel(new BorderLayout());
      sub4_2.add(partialSpecifications.getPanel(),BorderLayout.CENTER);
      JPanel sub4_3 = new JPanel(new BorderLayout());
      sub4_3.add(notSpecifications.getPanel(),BorderLayout.CENTER);
  
      JTabbedPane sub4 = new JTabbedPane();
      sub4.setFont(AppSettings.normalPlainFont);
      sub4.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
      sub4.setBorder(BorderFactory.createEmptyBorder(4, 9, 7, 6));
      sub4.add(sub4_1,AppSettings.localization.getTerm("label.Fully_Covered"));
      sub4.add(sub4_2,AppSettings.localization.getTerm("label.Partially_Covered"));
      sub4.add(sub4_3,AppSettings.localization.getTerm("label.Not_Covered"));
    
      JPanel sub3_1 = new JPanel(new BorderLayout());
      sub3_1.add(specificationPanel,BorderLayout.NORTH);
      sub3_1.add(sub4,BorderLayout.CENTER);
      sub1.add(sub3_1,AppSettings.localization.getTerm("element.Specifications"));
    }
    else if( AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
    {
      sub1.add(Box.createGlue(), AppSettings.localization.getTerm("element.Specifications"));
    }
    else
    {
      //do not show specification tab when specification in lifecycle not enabled
    }

    // contentPanel is inherited, and this is where the whole tab is attached to it.
    contentPanel = new JPanel (new BorderLayout());
    contentPanel.setBorder(AppContext.cellBorder);
    contentPanel.add(sub1, BorderLayout.CENTER);

    // The listener is attached before the selection is restored, so restoring a different index
    // fires stateChanged, which can build that tab's placeholder right away.
    sub1.addChangeListener(this);
    try
    {
      // Any exception from restoring the index is swallowed, for example index 2 when the
      // specification tab was omitted, and the first tab then stays selected.
      sub1.setSelectedIndex(AppSettings.coverageTabIndex);
    }
    catch(Exception e){}
  }

  /**
   * Returns null until the SUT tab has been built.
   */
  public JPanel getSutPanel()
  {
    return sutPanel;
  }

  /**
   * Returns null until the requirements tab has been built.
   */
  public JPanel getRequirementPanel()
  {
    return requirementPanel;
  }

  /**
   * Returns null until the specifications tab has been built, and always null when that tab is not
   * shown.
   */
  public JPanel getSpecificationPanel()
  {
    return specificationPanel;
  }

  /** the same chart containers under the names the category view exports them with */
  public JPanel getSutChartContainer()
  {
    return sutPanel;
  }

  /**
   * Returns the same field as getRequirementPanel.
   */
  public JPanel getRequirementChartContainer()
  {
    return requirementPanel;
  }

  /**
   * Returns the same field as getSpecificationPanel.
   */
  public JPanel getSpecificationChartContainer()
  {
    return specificationPanel;
  }

  /**
   * Called for every selection change on the outer pane, including the restore in the constructor.
   * It fills the selected tab only if it still holds a glue placeholder.
   */
  @Override
  public void stateChanged(ChangeEvent ce)
  {
    // The cast relies on this listener being registered only on JTabbedPane instances, as the
    // constructor and the re-registration below both do.
    JTabbedPane src=(JTabbedPane)ce.getSource();
    // The index is stored so the selection is remembered.
    AppSettings.coverageTabIndex=src.getSelectedIndex();    

    String title;
    int i=src.getSelectedIndex();
    // The component at the selected index decides whether any work is needed.
    Component cmp=src.getComponentAt(i);

    // only placeholder tabs are filled lazily
    if(!(cmp instanceof Box.Filler)) return;

    title=src.getTitleAt(i);
    // Logs the title of the tab being built.
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "======> \"" + title + "\" loading from " + this.getClass().getName() + "...");

    // Listeners are detached before the placeholder is replaced, so replacing the component does
    // not call back into this handler. They are added back at the end whether or not the tab was
    // filled.
    CUtils.removeAllListeners(src);

    // The category is found by comparing localized titles rather than positions, so the match
    // still holds when the specification tab is absent and the indices shift.
    if(title.equals(AppSettings.localization.getTerm("element.Suts")))
    {
      //coverage
      resultsTabs.getTestFolderCoverage_Sut(testFolders);    

      SutTreeDisplayPanel allSuts=resultsTabs.getSutsFullPanel();
      SutTreeDisplayPanel partialSuts=resultsTabs.getSutsPartialPanel();
      SutTreeDisplayPanel notSuts=resultsTabs.getSutsNotPanel();
      // If the panels are still null, the placeholder stays in place, and selecting the tab again
      // retries the computation.
      if(allSuts!=null && partialSuts!=null)
      {
        StringBuffer sb=new StringBuffer();
        // Same scaled stylesheet as in the constructor; both copies must change together.
        sb.append("<html><head>"+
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
          "</head>\n");
        // Same wording rule as the constructor: plural with the count above 1, singular with the
        // count at 1, the "not covering" term at 0.
        if (allSuts.getLevel()>1)
        {
          sb.append(AppSettings.localization.getTerm("label.These_objects_are_covering_fully", "element.These_tests", "element.suts", ""+allSuts.getLevel())+"<br/>");
        }
        else if (allSuts.getLevel()==1)
        {
          sb.append(AppSettings.localization.getTerm("label.These_objects_are_covering_fully", "element.These_tests", "element.sut", ""+allSuts.getLevel())+"<br/>");
        }
        else if (allSuts.getLevel()==0)
        {
          sb.append(AppSettings.localization.getTerm("label.These_objects_are_not_covering_fully", "element.These_tests", "element.sut")+"<br/>");
        }

        if (partialSuts.getLevel()>1)
        {
          sb.append(AppSettings.localization.getTerm("label.These_objects_are_covering_partially", "element.These_tests", "element.suts", ""+partialSuts.getLevel())+"<br/>");
        }
        else if (partialSuts.getLevel()==1)
        {
          sb.append(AppSettings.localization.getTerm("label.These_objects_are_covering_partially", "element.These_tests", "element.sut", ""+partialSuts.getLevel())+"<br/>");
        }
        else if (partialSuts.getLevel()==0)
        {
          sb.append(AppSettings.localization.getTerm("label.These_objects_are_not_covering_partially", "element.These_tests", "element.sut")+"<br/>");
        }

        sb.append("</body></html>");          
        // Replaces sutPanel with a chart built from the freshly computed counts, so the chart
        // getters now return the new panel.
        sutPanel=ReportChartBuilder.createCoverageChartPanel(sb.toString(), allSuts.getLevel(), partialSuts.getLevel(), notSuts.getLevel());
        JPanel sub2_1 = new JPanel(new BorderLayout());
        sub2_1.add(allSuts.getPanel(),BorderLayout.CENTER);
        JPanel sub2_2 = new JPanel(new BorderLayout());
        sub2_2.add(partialSuts.getPanel(),BorderLayout.CENTER);
        JPanel sub2_3 = new JPanel(new BorderLayout());
        sub2_3.add(notSuts.getPanel(),BorderLayout.CENTER);
      
        JTabbedPane sub2 = new JTabbedPane();
        sub2.setFont(AppSettings.normalPlainFont);
        sub2.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        sub2.setBorder(BorderFactory.createEmptyBorder(4, 9, 7, 6));
        sub2.add(sub2_1,AppSettings.localization.getTerm("label.Fully_Covered"));
        sub2.add(sub2_2,AppSettings.localization.getTerm("label.Partially_Covered"));
        sub2.add(sub2_3,AppSettings.localization.getTerm("label.Not_Covered"));

        // This local sub1 is a plain panel for the tab's content; it is unrelated to the
        // constructor's outer tabbed pane of the same name.
        JPanel sub1 = new JPanel(new BorderLayout());
        sub1.add(sutPanel,BorderLayout.NORTH);
        sub1.add(sub2,BorderLayout.CENTER);
        // Swaps the placeholder for the built panel at the same index, keeping the tab's title and
        // position.
        src.setComponentAt(i, sub1);       
      }
    }
    else if(title.equals(AppSettings.localization.getTerm("element.Requirements")))
    {
      // Computes requirement coverage for the stored test folders before the requirement panels
      // are read.
      resultsTabs.getTestFolderCoverage_Req(testFolders);

      SelectedNodesPanel allRequirements=resultsTabs.getRequirementsFullPanel();
      SelectedNodesPanel partialRequirements=resultsTabs.getRequirementsPartialPanel();
      SelectedNodesPanel notRequirements=resultsTabs.getRequirementsNotPanel();
      // Same presence check as the constructor; on failure the requirements placeholder remains.
      if(allRequirements!=null&&partialRequirements!=null)
      {
        StringBuffer sb=new StringBuffer();
        sb.append("<html><head>"+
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
            "</head>\n");
        // For example, 2 fully covered requirements yield the plural element with "2", and 0
        // yields the "not covering fully" sentence.
        if (allRequirements.getLevel()>1)
        {
          sb.append(AppSettings.localization.getTerm("label.These_objects_are_covering_fully", "element.These_tests", "element.requirements", ""+allRequirements.getLevel())+"<br/>");
        }
        else if (allRequirements.getLevel()==1)
        {
          sb.append(AppSettings.localization.getTerm("label.These_objects_are_covering_fully", "element.These_tests", "element.requirement", ""+allRequirements.getLevel())+"<br/>");
        }
        else if (allRequirements.getLevel()==0)
        {
          sb.append(AppSettings.localization.getTerm("label.These_objects_are_not_covering_fully", "element.These_tests", "element.requirement")+"<br/>");
        }

        if (partialRequirements.getLevel()>1)
        {
          sb.append(AppSettings.localization.getTerm("label.These_objects_are_covering_partially", "element.These_tests", "element.requirements", ""+partialRequirements.getLevel())+"<br/>");
        }
        else if (partialRequirements.getLevel()==1)
        {
          sb.append(AppSettings.localization.getTerm("label.These_objects_are_covering_partially", "element.These_tests", "element.requirement", ""+partialRequirements.getLevel())+"<br/>");
        }
        else if (partialRequirements.getLevel()==0)
        {
          sb.append(AppSettings.localization.getTerm("label.These_objects_are_not_covering_partially", "element.These_tests", "element.requirement")+"<br/>");
        }

        sb.append("</body></html>");          
        // Stores the new requirements chart, replacing any earlier one.
        requirementPanel=ReportChartBuilder.createCoverageChartPanel(sb.toString(), allRequirements.getLevel(), partialRequirements.getLevel(), notRequirements.getLevel());
        JPanel sub2_1 = new JPanel(new BorderLayout());
        sub2_1.add(allRequirements.getPanel(),BorderLayout.CENTER);
        JPanel sub2_2 = new JPanel(new BorderLayout());
        sub2_2.add(partialRequirements.getPanel(),BorderLayout.CENTER);
        JPanel sub2_3 = new JPanel(new BorderLayout());
        sub2_3.add(notRequirements.getPanel(),BorderLayout.CENTER);

        JTabbedPane sub2 = new JTabbedPane();
        sub2.setFont(AppSettings.normalPlainFont);
        sub2.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        sub2.setBorder(BorderFactory.createEmptyBorder(4, 9, 7, 6));
        sub2.add(sub2_1,AppSettings.localization.getTerm("label.Fully_Covered"));
        sub2.add(sub2_2,AppSettings.localization.getTerm("label.Partially_Covered"));
        sub2.add(sub2_3,AppSettings.localization.getTerm("label.Not_Covered"));

        JPanel sub1 = new JPanel(new BorderLayout());
        sub1.add(requirementPanel,BorderLayout.NORTH);
        sub1.add(sub2,BorderLayout.CENTER);
        // Replaces the requirements placeholder in place.
        src.setComponentAt(i, sub1);       
      }
    }
    else if(title.equals(AppSettings.localization.getTerm("element.Specifications")))
    {
      // Computes specification coverage before the specification panels are read.
      resultsTabs.getTestFolderCoverage_Spec(testFolders);

      SelectableTreePanel2 allSpecifications=resultsTabs.getSpecificationsFullPanel();
      SelectableTreePanel2 partialSpecifications=resultsTabs.getSpecificationsPartialPanel();
      SelectableTreePanel2 notSpecifications=resultsTabs.getSpecificationsNotPanel();
      // Only the full and partial specification panels are checked before building.
      if(allSpecifications!=null&&partialSpecifications!=null)
      {
        StringBuffer sb=new StringBuffer();
        sb.append("<html><head>"+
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
            "</head>\n");
        if (allSpecifications.getLevel()>1)
        {
          sb.append(AppSettings.localization.getTerm("label.These_objects_are_covering_fully", "element.These_tests", "element.specifications", ""+allSpecifications.getLevel())+"<br/>");
        }
        else if (allSpecifications.getLevel()==1)
        {
          sb.append(AppSettings.localization.getTerm("label.These_objects_are_covering_fully", "element.These_tests", "element.specification", ""+allSpecifications.getLevel())+"<br/>");
        }
        else if (allSpecifications.getLevel()==0)
        {
          sb.append(AppSettings.localization.getTerm("label.These_objects_are_not_covering_fully", "element.These_tests", "element.specification")+"<br/>");
        }

        if (partialSpecifications.getLevel()>1)
        {
          sb.append(AppSettings.localization.getTerm("label.These_objects_are_covering_partially", "element.These_tests", "element.specifications", ""+partialSpecifications.getLevel())+"<br/>");
        }
        else if (partialSpecifications.getLevel()==1)
        {
          sb.append(AppSettings.localization.getTerm("label.These_objects_are_covering_partially", "element.These_tests", "element.specification", ""+partialSpecifications.getLevel())+"<br/>");
        }
        else if (partialSpecifications.getLevel()==0)
        {
          sb.append(AppSettings.localization.getTerm("label.These_objects_are_not_covering_partially", "element.These_tests", "element.specification")+"<br/>");
        }

        sb.append("</body></html>");          
        // Stores the new specifications chart for the specification getters.
        specificationPanel=ReportChartBuilder.createCoverageChartPanel(sb.toString(), allSpecifications.getLevel(), partialSpecifications.getLevel(), notSpecifications.getLevel());
        JPanel sub2_1 = new JPanel(new BorderLayout());
        sub2_1.add(allSpecifications.getPanel(),BorderLayout.CENTER);
        JPanel sub2_2 = new JPanel(new BorderLayout());
        sub2_2.add(partialSpecifications.getPanel(),BorderLayout.CENTER);
        JPanel sub2_3 = new JPanel(new BorderLayout());
        sub2_3.add(notSpecifications.getPanel(),BorderLayout.CENTER);

        JTabbedPane sub2 = new JTabbedPane();
        sub2.setFont(AppSettings.normalPlainFont);
        sub2.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        sub2.setBorder(BorderFactory.createEmptyBorder(4, 9, 7, 6));
        sub2.add(sub2_1,AppSettings.localization.getTerm("label.Fully_Covered"));
        sub2.add(sub2_2,AppSettings.localization.getTerm("label.Partially_Covered"));
        sub2.add(sub2_3,AppSettings.localization.getTerm("label.Not_Covered"));

        JPanel sub1 = new JPanel(new BorderLayout());
        sub1.add(specificationPanel,BorderLayout.NORTH);
        sub1.add(sub2,BorderLayout.CENTER);
        // Replaces the specifications placeholder at the selected index.
        src.setComponentAt(i, sub1);       
      }
    }
    // Re-registers this listener after the removal above, so later selections are handled again,
    // including a retry of a placeholder that could not be filled.
    src.addChangeListener(this);
    // Reached after every lazy build attempt, whether or not the placeholder was replaced.
    resultsTabs.printTabbedPanecontent(src);
  }
}
