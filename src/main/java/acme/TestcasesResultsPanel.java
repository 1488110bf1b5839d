/*
 * Shows test case results as a table, with a localized summary text, a ring chart of result counts
 * and a filter pane above it. When no results XML is given, the panel offers only a generate
 * button. Its action pulls the XML and the id-keyed param and custom field tables from the parent,
 * then builds the view. A results XML whose first child is an error element yields a too-much-data
 * message instead. Building the view clones a fixed column template, appends param and custom
 * field columns, copies the results with those values added as attributes, builds the table, then
 * counts the result column to feed the summary and chart. getChildren creates filter editors that
 * read AppSettings.filterValues by position, so their order must follow the column order; refresh
 * empties those settings and clear rebuilds everything from them.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import com.zenrano.xstudio.gui.ColumnFactory;
import com.zenrano.xstudio.gui.ElementIconLoader;
import com.zenrano.xstudio.gui.ReportChartBuilder;
import com.zenrano.xstudio.gui.ResultIconLabel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Calendar;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//==========================================================================================
//==========================================================================================
public class TestcasesResultsPanel extends BasePanel implements StringCallback, TreeSource, FilterProvider, ActionListener {
//==========================================================================================
//==========================================================================================

   // retrieved data
   Hashtable  paramsZ      ;
   /**
    * Like paramsZ, paramsA and paramsB map an Integer object id to a collection of name/value
    * descriptors. buildResultsNode looks rows up with Integer.parseInt of the row's id, so tables
    * keyed by String ids would never match.
    */
   Hashtable  paramsA      ;
   Hashtable  paramsB      ;
   /**
    * The five custom field tables use the same Integer-id-to-descriptor-collection shape as the
    * param tables. They are merged per row in the order C, D, E, F, G.
    */
   Hashtable  customFieldsC;
   Hashtable  customFieldsD;
   Hashtable  customFieldsE;
   Hashtable customFieldsF;
   Hashtable customFieldsG;
   /**
    * Built in buildContent from the values of the three param tables. Its keys are the param
    * column names that getTableW starts from and that getChildren hands to
    * ColumnFactory.buildColumns.
    */
   Hashtable  params       ;
   /**
    * Custom field counterpart of params, filled from all five custom field tables. getTableX
    * starts from its keys.
    */
   Hashtable  customFields ;

   /**
    * Column layout for the table, as thirteen Column elements in a fixed order: identifier, name,
    * manual-ready, automated-ready, operator, session id, session name, timestamp, agent id, agent
    * name, instance, result, details. The result column sits at model index 11, which the result
    * counting relies on. getChildren builds its filters in this same order. Being static, the
    * string is built once, using the localization and scale factor current at class load.
    */
   static final String presentationTemplate = CStyleUtils.scaleFormSizes(AppSettings.scaleX, "<Presentation>"
      + "<Type name=\"history\" nodeName=\"object\" detailsEnabled=\"false\">"

      // identifier
      + "<Column name=\""+AppSettings.localization.getTerm("element.Testcase")+"\""+
         " preferedSize=\"100\"                          "+
         "minimumSize=\"10\"                     "+
         "maximumSize=\"200\"                     "+
         "readOnly=\"true\" sourceAttribute=\"formattedId\"             "+
         "type=\"string\"  uniqueIdAttribute=\"uniqueId\"                treeType= \""+7+"\"></Column>"

      // name
      + "<Column name=\""+AppSettings.localization.getTerm("element.Testcase")+"\""+
         " preferedSize=\"400\"                          "+
         "minimumSize=\"10\"                     "+
         "maximumSize=\"2000\"                    "+
         "readOnly=\"true\" sourceAttribute=\"name\"                    "+
         "type=\"anchor\"  uniqueIdAttribute=\"uniqueId\"                treeType= \""+7+"\"></Column>"
         
      // readyForManualRun
      + "<Column name=\""+AppSettings.localization.getTerm("label.Ready_for_manual_run")+"\""+
         " preferedSize=\""+18+"\"        "+
         "minimumSize=\""+18+"\"  "+
         "maximumSize=\""+18+"\"   "+
         "readOnly=\"true\" sourceAttribute=\"authCompleted\"           "+
         "type=\"icon_authored\"></Column>"

      // readyForAutomatedRun
      + "<Column name=\""+AppSettings.localization.getTerm("label.Ready_for_automated_run")+"\""+
         " preferedSize=\""+18+"\"        "+
         "minimumSize=\""+18+"\"  "+
         "maximumSize=\""+18+"\"   "+
         "readOnly=\"true\" sourceAttribute=\"devCompleted\"            "+
         "type=\"icon_developed\"></Column>"

      // operator
      + "<Column name=\""+AppSettings.localization.getTerm("label.Operator" )+"\""+
         " preferedSize=\"80\"                           "+
         "minimumSize=\"10\"                     "+
         "maximumSize=\"2000\"                    "+
         "readOnly=\"true\" sourceAttribute=\"operator\"                "+
         "type=\"anchor\"  uniqueIdAttribute=\"operatorUniqueId\"        treeType= \""+1+"\"></Column>"

      // campaignSessionId
      + "<Column name=\""+AppSettings.localization.getTerm("element.Campaign_session")+"\""+
         " preferedSize=\"100\"                          "+
         "minimumSize=\"10\"                     "+
         "maximumSize=\"200\"                     "+
         "readOnly=\"true\" sourceAttribute=\"campaignSessionId\"       "+
         "type=\"string\"  uniqueIdAttribute=\"campaignSessionUniqueId\" treeType= \""+8+"\"></Column>"

      // campaignSessionName
      + "<Column name=\""+AppSettings.localization.getTerm("element.Campaign_session")+"\""+
         " preferedSize=\"400\"                          "+
         "minimumSize=\"10\"                     "+
         "maximumSize=\"2000\"                    "+
         "readOnly=\"true\" sourceAttribute=\"campaignSessionName\"     "+
         "type=\"anchor\"  uniqueIdAttribute=\"campaignSessionUniqueId\" treeType= \""+8+"\"></Column>"

      // timestamp
      + "<Column name=\""+AppSettings.localization.getTerm("label.Timestamp")+"\""+
         " preferedSize=\""+85+"\" minimumSize=\""+10+"\" maximumSize=\""+150+"\"  "+
         "readOnly=\"true\" sourceAttribute=\"timestamp\"               "+
         "type=\"string\"></Column>"

      // agent identifier
      + "<Column name=\""+AppSettings.localization.getTerm("element.Agent")+"\""+
         " preferedSize=\"100\"                          "+
         "minimumSize=\"10\"                     "+
         "maximumSize=\"200\"                     "+
         "readOnly=\"true\" sourceAttribute=\"agentId\"                 "+
         "type=\"string\"  uniqueIdAttribute=\"agentUniqueId\"           treeType= \""+3+"\"></Column>"

      // agent name
      + "<Column name=\""+AppSettings.localization.getTerm("element.Agent")+"\""+
         " preferedSize=\"140\"                          "+
         "minimumSize=\"10\"                     "+
         "maximumSize=\"700\"                     "+
         "readOnly=\"true\" sourceAttribute=\"agentName\"               "+
         "type=\"anchor\"  uniqueIdAttribute=\"agentUniqueId\"           treeType= \""+3+"\"></Column>"

      // instance
      + "<Column name=\""+AppSettings.localization.getTerm("element.Instance")+"\""+
         " preferedSize=\"40\"                           "+
         "minimumSize=\"10\"                     "+
         "maximumSize=\"100\"                     "+
         "readOnly=\"true\" sourceAttribute=\"instanceIndex\"           "+
         "type=\"integer\"></Column>"

      // result
      + "<Column name=\""+AppSettings.localization.getTerm("label.Result")+"\""+
         " preferedSize=\""+18+"\"        "+
         "minimumSize=\""+18+"\"  "+
         "maximumSize=\""+18+"\"   "+
         "readOnly=\"true\" sourceAttribute=\"result\"                  "+
         "type=\"icon_result\"></Column>"

      // results details
      + "<Column name=\""+AppSettings.localization.getTerm("label.Details")+"\""+
         " preferedSize=\""+18+"\"        "+
         "minimumSize=\""+18+"\"  "+
         "maximumSize=\""+18+"\"   "+
         "readOnly=\"true\" sourceAttribute=\"\"                        "+
         "type=\"anchor_result\" uniqueIdAttribute=\"campaignSessionUniqueId:testId:id\"></Column>"

      + "</Type></Presentation>");

   /**
    * Both counts are set only in updateSummary, and only when the parent is a MainWindow. The
    * covered count is the spec count scaled by the success percentage.
    */
   int specificationCount;
   int specificationsCovered;
   /**
    * Parsed afresh from presentationTemplate. buildPresentationNode clones it, so the added param
    * and custom field columns never accumulate on this node across rebuilds.
    */
   Node presentationTemplateNode;
   /**
    * Source results whose "object" children are the table rows. It is null until the generate
    * button fetches it when the panel was built without data.
    */
   Node resultsXml;
   /**
    * The columns actually shown: a deep copy of the template plus param and custom field columns.
    */
   Node presentationNode;
   /**
    * Deep copy of resultsXml with param and custom field values added as attributes on each object
    * row; it is the table's data.
    */
   Node annotatedResultsNode;

   /**
    * Replaced on every buildTable call, while the filterPanel field is created only once per
    * buildContent and reused by clear. summaryLabel and pieChartPanel are replaced on each
    * updateSummary.
    */
   ColumnListPanel columnListPanel;
   FilterPanel filterPanel;
   JLabel summaryLabel;
   ChartPanel pieChartPanel;

   // --------------------------------------------------------------------------
   // Class constructor.
   public TestcasesResultsPanel(ResultsTabsPanel source, Node resultsXml, Hashtable customFieldsC, Hashtable customFieldsD, Hashtable customFieldsE, Hashtable customFieldsF, Hashtable customFieldsG, Hashtable paramsZ, Hashtable paramsA, Hashtable paramsB) {
   // --------------------------------------------------------------------------
      super(source);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp tc res   ]  ", "disp panel list constructed");
      // The constructor only keeps references to the given tables; which layout gets built depends
      // solely on the state of resultsXml.
      this.resultsXml = resultsXml;
      this.paramsZ = paramsZ;
      this.paramsA = paramsA;
      this.paramsB = paramsB;
      this.customFieldsC = customFieldsC;
      this.customFieldsD = customFieldsD;
      this.customFieldsE = customFieldsE;
      this.customFieldsF = customFieldsF;
      this.customFieldsG = customFieldsG;      
      // Without results, only the generate message and button go into contentPanel. The return
      // skips buildContent, so columnListPanel, filterPanel and the summary stay null until
      // actionPerformed fills the data and builds them.
      if (resultsXml == null) {
         JButton generateButton = new JButton(ElementIconLoader.getPreloadedIcon("GENERATE_NOFOCUS"));
         generateButton.setOpaque(false);
         generateButton.setContentAreaFilled(false);
         generateButton.setBorderPainted(false);
         generateButton.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
         generateButton.addMouseListener(new ToolbarButtonIconSwitcher(generateButton, ElementIconLoader.getPreloadedIcon("GENERATE_NOFOCUS"), ElementIconLoader.getPreloadedIcon("GENERATE_FOCUS")));
         // A click routes to actionPerformed on this panel, which fetches the data and builds the
         // content.
         generateButton.addActionListener(this);
         JPanel generatePanel = new JPanel();
         generatePanel.setLayout(new BoxLayout(generatePanel, BoxLayout.X_AXIS));
         generatePanel.add(generateButton);
         generatePanel.add(Box.createHorizontalGlue());
         JPanel message = new JPanel(new BorderLayout());
         message.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
         // The localized message receives the configured maximum item count for automatic
         // generation as its argument.
         message.add(new JLabel(AppSettings.localization.getTerm("label._retrieve_and_generate_metrics", ""+AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated())), BorderLayout.NORTH);
         message.add(generatePanel, BorderLayout.CENTER);
         contentPanel = new JPanel(new BorderLayout());
         contentPanel.add(message, BorderLayout.NORTH);
         return;
      }
      // A first child named "error" means the data source refused the request. The panel then
      // shows only a message and builds no table, filters or chart.
      if (resultsXml != null && resultsXml.getFirstChild() != null && resultsXml.getFirstChild().getNodeName().equals("error")) {
         JPanel message = new JPanel(new BorderLayout());
         message.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
         message.add(new JLabel("<html>" + AppSettings.localization.getTerm("error.content._Too_much_data_to_display", "9999") + "</html>"), BorderLayout.NORTH);
         contentPanel = new JPanel(new BorderLayout());
         contentPanel.add(message, BorderLayout.NORTH);
      }
      else {
         // contentPanel must exist before buildContent, because buildContent adds its header and
         // table to it instead of creating it.
         contentPanel = new JPanel(new BorderLayout());
         buildContent();
      }
   }

   // --------------------------------------------------------------------------
   private void buildContent() {
   // --------------------------------------------------------------------------
      if (resultsXml != null && resultsXml.getFirstChild() != null && resultsXml.getFirstChild().getNodeName().equals("error")) {
         // The error check is repeated here because actionPerformed calls buildContent directly
         // with freshly fetched XML, bypassing the constructor's check.
         JPanel message = new JPanel(new BorderLayout());
         message.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
         message.add(new JLabel("<html>" + AppSettings.localization.getTerm("error.content._Too_much_data_to_display", "9999") + "</html>"), BorderLayout.NORTH);
         contentPanel.add(message, BorderLayout.NORTH);
         return;
      }

      // list of "params" columns
      params = new Hashtable();
      // Each param table's values are registered into params under its own short code: Z with 3, A
      // with 2, B with 1.
      ColumnFactory.registerNames(params, paramsZ.elements(), (short) 3);
      ColumnFactory.registerNames(params, paramsA.elements(), (short) 2);
      ColumnFactory.registerNames(params, paramsB.elements(), (short) 1);
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp tc res   ]  ", "params: " + params);

      // list of "custom field" columns
      customFields = new Hashtable();
      // Custom field tables are registered with codes C 3, D 2, E 1, F 4, G 5.
      ColumnFactory.registerNames(customFields, customFieldsC.elements(), (short) 3);
      ColumnFactory.registerNames(customFields, customFieldsD.elements(), (short) 2);
      ColumnFactory.registerNames(customFields, customFieldsE.elements(), (short) 1);
      ColumnFactory.registerNames(customFields, customFieldsF.elements(), (short) 4);
      ColumnFactory.registerNames(customFields, customFieldsG.elements(), (short) 5);
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp tc res   ]  ", "custom fields: " + customFields);

      // preset "columns"
      presentationTemplateNode = CXmlDocumentFactory.createXMLDoc(presentationTemplate).getFirstChild();
      presentationNode = presentationTemplateNode.cloneNode(true);
      // buildPresentationNode makes its own deep copy of the template and appends the param
      // columns, then the custom field columns, after the thirteen fixed ones.
      presentationNode = buildPresentationNode();
      // Must run after resultsXml and all eight tables are set; each object row gets the merged
      // param and custom field attributes.
      annotatedResultsNode = buildResultsNode();
      // Only entry 20 of the 25 is non-zero: 65536 + 131072 + 262144 + 524288 = 983040, which sets
      // bits 16 through 19.
      long[] typeBitmasks = new long[25];
      typeBitmasks[20]=  65536L + 131072L + 262144L + 524288L;
      // The filter panel takes this object as its provider. It has to exist before the table is
      // built, because buildTable passes it to applyFilterPreferences.
      filterPanel = new FilterPanel(this, typeBitmasks);

      // build the table
      buildTable();

      // A failure while counting is traced and printed, and the layout below is still assembled.
      try {
         // feed the piechart
         int successCount = 0;
         int failureCount = 0;
         int indefiniteCount = 0;
         int notExecutedCount = 0;
         int notExecutableCount = 0;
         // Model index 11 is the result column in template order. Translating it to its current
         // view position keeps the count reading results even after the user moves columns.
         int resultColumnIndex = columnListPanel.getTable().getJTable().convertColumnIndexToView(11);
         // Every value in the result column is expected to be a ResultIconLabel. Any other type
         // raises ClassCastException, which lands in the catch below.
         Iterator it = columnListPanel.getTable().getColumnValues(resultColumnIndex).iterator();
         while (it.hasNext()) {
            ResultIconLabel resultIcon = (ResultIconLabel)(it.next());
            // State codes map to 0 not executed, 1 success, 2 failure, 3 indefinite and 4 not
            // executable. Any other code is counted nowhere.
            switch(resultIcon.getResultState()) {
               case 0: notExecutedCount++  ; break;
               case 1: successCount++      ; break;
               case 2: failureCount++      ; break;
               case 3: indefiniteCount++   ; break;
               case 4: notExecutableCount++; break;
            }
         }
         // updateSummary creates the summaryLabel and pieChartPanel that the layout below places.
         updateSummary(successCount, failureCount, indefiniteCount, notExecutedCount, notExecutableCount);
      }
      catch (Exception e) {
         CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp test res ]  ", "exception retrieving data from the table to feed the piechart: " + e);
         e.printStackTrace();
      }
      // Summary text sits above the filter panel's controls in one column.
      JPanel summanyPanel = new JPanel(new BorderLayout());
      summanyPanel.add(summaryLabel, BorderLayout.NORTH);
      summanyPanel.add(filterPanel.getContentPanel(), BorderLayout.SOUTH);
      JPanel generalPanel = new JPanel();
      generalPanel.setLayout(new BoxLayout(generalPanel, BoxLayout.LINE_AXIS));
      generalPanel.setBorder(BorderFactory.createEmptyBorder(4, 6, 0, 4));
      // The chart is added only if updateSummary produced one.
      if (this.pieChartPanel != null) {
         generalPanel.add(this.pieChartPanel);
      }
      generalPanel.add(summanyPanel);
      generalPanel.add(Box.createHorizontalGlue());
      // The summary and chart row goes north and the table fills the rest.
      contentPanel.add(generalPanel, BorderLayout.NORTH);
      contentPanel.add(columnListPanel.getMainPanel(), BorderLayout.CENTER);
   }
   
   // --------------------------------------------------------------------------
   // Get the source element of the source panel.
   @Override
   public ResultsTabsPanel getRootNode() {
   // --------------------------------------------------------------------------
      return parent;
   }

   // --------------------------------------------------------------------------
   // Get the panel owning the filters: the source panel as well.
   @Override
   public ResultsTabsPanel getOwnerPanel() {
   // --------------------------------------------------------------------------
      return parent;
   }

   // --------------------------------------------------------------------------
   private void buildTable() {
   // --------------------------------------------------------------------------
      columnListPanel = new ColumnListPanel(
         parent,
         null,
         presentationNode,
         annotatedResultsNode);
      // Column visibility and order come from the shared AppSettings vectors, so every panel using
      // them sees the same preferences.
      columnListPanel.applyColumnPreferences(AppSettings.reportNames, AppSettings.attachmentNames, AppSettings.versionNames, AppSettings.buildNames, AppSettings.bugNames, AppSettings.filterStates, AppSettings.filterValues);
      // Stored filter states and values are applied both to the table and to filterPanel, which
      // must already be built.
      columnListPanel.applyFilterPreferences(AppSettings.filterStates, AppSettings.filterValues, filterPanel);
   }

   // --------------------------------------------------------------------------
   private void updateSummary(int successCount, int failureCount, int indefiniteCount, int notExecutedCount, int notExecutableCount) {
   // --------------------------------------------------------------------------

      // summary
      int totalCount = 0;
      int percentage = 0;
      // When the configuration ignores not-executable results, they leave the total. Example: 6
      // success, 2 failure, 1 indefinite, 1 not executed and 2 not executable gives a total of 10
      // and 60 percent, or 12 and 50 percent otherwise.
      if (AppSettings.applicationConfigBackup != null && AppSettings.applicationConfigBackup.doesIgnoreNotExecutableInProgressAndQuality()) {
         totalCount = successCount + failureCount + indefiniteCount + notExecutedCount;
      }
      else {
         totalCount = successCount + failureCount + indefiniteCount + notExecutedCount + notExecutableCount;
      }
      // With no counted results the percentage stays 0, which avoids a division by zero. The
      // division is integer division, so 2 successes out of 3 give 200 / 3 = 66 before Math.round
      // sees it.
      if (totalCount > 0) {
         percentage = Math.round((100 * successCount) / totalCount);
      }      
      // Specification figures need the SUT info that only a MainWindow parent supplies. The
      // configuration picks between the lifecycle count and the plain count.
      if (parent instanceof MainWindow) {
         if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
            specificationCount = ((MainWindow)parent).getSutInfo().getLifecycleSpecificationCount();
         }
         else {
            specificationCount = ((MainWindow)parent).getSutInfo().getSpecificationCount();
         }
         // Again integer arithmetic: 40 specifications at 75 percent give 40 * 75 / 100 = 30
         // covered.
         specificationsCovered = Math.round(((specificationCount * percentage) / 100));
      }

      // The label is HTML. Its stylesheet is scaled through CStyleUtils.scaleCss using the scale
      // factor and the configured font size, and defines the highlight classes.
      StringBuffer summary = new StringBuffer();
      summary.append("<html><head>" +
         CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize, 
         "   <style TYPE=\"text/css\">\n" +
         "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n" +
         "      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n" +
         "      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n" +
         "      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n" +
         "      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n" +
         "      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n" +
         "      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n" +
         "      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n" +
         "   </style>\n") + "</head><body>\n");
      // The intro sentence uses the "no_sut" variant when the parent is not a MainWindow.
      if (parent instanceof MainWindow) {
         summary.append(AppSettings.localization.getTerm("label.Test_or_testcase_results_information", "element.the_testcases") + " ");
      }
      else {
         summary.append(AppSettings.localization.getTerm("label.Test_or_testcase_results_information_no_sut", "element.the_testcases") + " ");
      }
      // The five counts go to the localized term in the order success, failure, indefinite, not
      // executed, not executable, followed by the element key.
      summary.append(AppSettings.localization.getTerm("label.Testcase_results_information", ""+successCount, ""+failureCount, ""+indefiniteCount, ""+notExecutedCount, ""+notExecutableCount, "element.testcases") + "<br/>");
      summary.append(AppSettings.localization.getTerm("label.Test_or_testcase_or_step_results_success_percentage", ""+percentage, "element.testcases") + "<br/>");
      summary.append("</body></html>");
      // A new label replaces the previous one on each call, so callers must re-add summaryLabel to
      // the layout afterwards, as buildContent and clear do.
      summaryLabel = new JLabel(summary.toString());
      summaryLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 8, 0));
      summaryLabel.setFont(AppSettings.smallPlainFont);
      summaryLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);

      // piechart
      StringBuffer content = new StringBuffer();
      // The chart input is an XML document with one slice per result state, in the same order as
      // the summary. Slice names are localization keys.
      content.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
      content.append("<chart>");
      content.append("   <slice name=\"label.Success\"        value=\"" + successCount       + "\"/>");
      content.append("   <slice name=\"label.Failure\"        value=\"" + failureCount       + "\"/>");
      content.append("   <slice name=\"label.Indefinite\"     value=\"" + indefiniteCount    + "\"/>");
      content.append("   <slice name=\"label.Not_executed\"   value=\"" + notExecutedCount   + "\"/>");
      content.append("   <slice name=\"label.Not_executable\" value=\"" + notExecutableCount + "\"/>");
      content.append("</chart>");
      Node pieChartXml = CXmlDocumentFactory.createXMLDoc(content.toString()).getFirstChild();
      // The ring chart panel is built from the chart element, the first child of the parsed
      // document, with the remaining arguments fixed.
      pieChartPanel = ReportChartBuilder.createRingChartPanel(
         null,
         pieChartXml,
         (short) 0,
         true,
         null,
         null,
         false,
         "",
         false,
         false);
      // The chart is pinned to 270 by 170 scaled by scaleX; for example, a scale of 1.5 gives 405
      // by 255.
      ReportChartBuilder.setFixedPanelSize(this.pieChartPanel, (int)(270 * AppSettings.scaleX), (int)(170 * AppSettings.scaleX));
      // Re-parsing gives later buildPresentationNode calls from clear a fresh template node to
      // clone.
      presentationTemplateNode = CXmlDocumentFactory.createXMLDoc(presentationTemplate).getFirstChild();
   }

   // --------------------------------------------------------------------------
   @Override
   public void clear() {
   // --------------------------------------------------------------------------
      // show cursor
      DatabaseSetup.setStudioVisibleWithCursor(true, AppSettings.contentPanel.getContainer());
      // clear rebuilds the columns and rows from the current AppSettings name lists and filters.
      // It assumes buildContent already ran, since it reuses filterPanel and
      // presentationTemplateNode. The true and false cursor calls bracket the whole rebuild.
      presentationNode = buildPresentationNode();
      annotatedResultsNode = buildResultsNode();
      // buildTable replaces columnListPanel, so the old table's main panel must be removed from
      // contentPanel below.
      buildTable();

      // The same counting as in buildContent, but here any exception is dropped without a trace.
      try {
         // feed the piechart
         int successCount = 0;
         int failureCount = 0;
         int indefiniteCount = 0;
         int notExecutedCount = 0;
         int notExecutableCount = 0;
         int resultColumnIndex = columnListPanel.getTable().getJTable().convertColumnIndexToView(11);
         Iterator it = columnListPanel.getTable().getColumnValues(resultColumnIndex).iterator();
         while (it.hasNext()) {
            ResultIconLabel resultIcon = (ResultIconLabel)(it.next());
            switch(resultIcon.getResultState()) {
               case 0: notExecutedCount++  ; break;
               case 1: successCount++      ; break;
               case 2: failureCount++      ; break;
               case 3: indefiniteCount++   ; break;
               case 4: notExecutableCount++; break;
            }
         }
         updateSummary(successCount, failureCount, indefiniteCount, notExecutedCount, notExecutableCount);
      }
      catch (Exception e) {}
      // All children are removed and then the same layout as buildContent is added back with the
      // new table, label and chart.
      contentPanel.removeAll();
      JPanel summanyPanel = new JPanel(new BorderLayout());
      summanyPanel.add(summaryLabel, BorderLayout.NORTH);
      summanyPanel.add(filterPanel.getContentPanel(), BorderLayout.SOUTH);
      JPanel generalPanel = new JPanel();
      generalPanel.setLayout(new BoxLayout(generalPanel, BoxLayout.LINE_AXIS));
      generalPanel.setBorder(BorderFactory.createEmptyBorder(4, 6, 0, 4));
      generalPanel.add(this.pieChartPanel);
      generalPanel.add(summanyPanel);
      generalPanel.add(Box.createHorizontalGlue());
      contentPanel.add(generalPanel, BorderLayout.NORTH);
      contentPanel.add(columnListPanel.getMainPanel(), BorderLayout.CENTER);
      // Revalidation makes Swing lay out the replaced children.
      contentPanel.revalidate();
      DatabaseSetup.setStudioVisibleWithCursor(false, AppSettings.contentPanel.getContainer());
   }

   // --------------------------------------------------------------------------
   // Export the results table to an Excel file in the given folder and open it.
   @Override
   public void accept(String command) {
   // --------------------------------------------------------------------------
      Calendar cal = CCalendarUtils.getTimezonedInstance();
      // command is the target folder. The file name is testcases_results_ followed by the current
      // time-zoned calendar in file-name format, plus .xls.
      File file = new File(command + "/testcases_results_" + CCalendarUtils.calendarToStringForFileName(cal) + ".xls");
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel run test]  ", "exporting testcases results table to Excel file: " + file + "...");
      // The table exports under the sheet title "Test cases Results", and the file then opens with
      // the system's handler.
      columnListPanel.getTable().exportToExcel(file, "Test cases Results");
      CUtils.openFile(file);
   }

   // --------------------------------------------------------------------------
   @Override
   public Vector getTableB() {
   // --------------------------------------------------------------------------
      return AppSettings.requirementNames;
   }

   // --------------------------------------------------------------------------
   @Override
   public Vector getTableC() {
   // --------------------------------------------------------------------------
      return new Vector();
   }

   // --------------------------------------------------------------------------
   @Override
   public Vector getTableD() {
   // --------------------------------------------------------------------------
      return AppSettings.paramNames;
   }

   // --------------------------------------------------------------------------
   @Override
   public Vector getTableE() {
   // --------------------------------------------------------------------------
      return AppSettings.customFieldNames;
   }

   // --------------------------------------------------------------------------
   @Override
   public Vector getTableF() {
   // --------------------------------------------------------------------------
      return new Vector();
   }

   // --------------------------------------------------------------------------
   @Override
   public Vector getTableP() {
   // --------------------------------------------------------------------------
      return AppSettings.reportNames;
   }

   // --------------------------------------------------------------------------
   @Override
   public Vector getTableQ() {
   // --------------------------------------------------------------------------
      return AppSettings.attachmentNames;
   }

   // --------------------------------------------------------------------------
   @Override
   public Vector getTableR() {
   // --------------------------------------------------------------------------
      return AppSettings.versionNames;
   }

   // --------------------------------------------------------------------------
   @Override
   public Vector getTableS() {
   // --------------------------------------------------------------------------
      return AppSettings.buildNames;
   }

   // --------------------------------------------------------------------------
   @Override
   public Vector getTableT() {
   // --------------------------------------------------------------------------
      return AppSettings.bugNames;
   }

   // --------------------------------------------------------------------------
   @Override
   public Vector getSelectedNodes() {
   // --------------------------------------------------------------------------
      return AppSettings.filterStates;
   }

   // --------------------------------------------------------------------------
   @Override
   public Vector getEditedNodes() {
   // --------------------------------------------------------------------------
      return AppSettings.filterValues;
   }

   // --------------------------------------------------------------------------
   @Override
   public Vector getTableU() {
   // --------------------------------------------------------------------------
      return new Vector();
   }

   // --------------------------------------------------------------------------
   @Override
   public Vector getTableV() {
   // --------------------------------------------------------------------------
      return new Vector();
   }

   // --------------------------------------------------------------------------
   // Get the parameter and user-defined type filter names.
   @Override
   public Vector getTableW() {
   // --------------------------------------------------------------------------
      Vector paramNames = CConversionUtils.enumerationToVector(params.keys());
      // The result starts with the registered param keys, whose order follows Hashtable and is not
      // defined. Global param names not already present are then appended, so params keys {p1} and
      // names [p1, p2] give [p1, p2].
      for (Iterator it = AppSettings.paramNames.iterator(); it.hasNext(); ) {
         String name = (String)(it.next());
         if (!paramNames.contains(name)) {
            paramNames.add(name);
         }
      }
      // The returned vector is new on each call, so changes to it do not affect params.
      return paramNames;
   }

   // --------------------------------------------------------------------------
   // Get the custom field type filter names.
   @Override
   public Vector getTableX() {
   // --------------------------------------------------------------------------
      Vector customFieldNames = CConversionUtils.enumerationToVector(customFields.keys());
      // Same merge as getTableW, over the custom field keys and the global custom field names.
      for (Iterator it = AppSettings.customFieldNames.iterator(); it.hasNext(); ) {
         String name = (String)(it.next());
         if (!customFieldNames.contains(name)) {
            customFieldNames.add(name);
         }
      }
      return customFieldNames;
   }

   // --------------------------------------------------------------------------
   @Override
   public Vector getTableY() {
   // --------------------------------------------------------------------------
      return new Vector();
   }

   // --------------------------------------------------------------------------
   // Build the presentation node with the param and custom field columns.
   private Node buildPresentationNode() {
    // --------------------------------------------------------------------------
      Node presentationNode = presentationTemplateNode.cloneNode(true);
      // Param columns come before custom field columns. This order must match the index ranges in
      // getChildren and the attribute names added in buildResultsNode.
      CXmlDocumentFactory.addColumnsToPresentationRootNode(presentationNode, AppSettings.paramNames);
      CXmlDocumentFactory.addColumnsToPresentationRootNode(presentationNode, AppSettings.customFieldNames);
      return presentationNode;
   }

   // --------------------------------------------------------------------------
   // Add the annotated attributes to the results (parameters and custom fields).
   private Node buildResultsNode() {
    // --------------------------------------------------------------------------
      Node newResultsXml = resultsXml.cloneNode(true);

      // parameters
      NodeList resultsNodeList = newResultsXml.getChildNodes();
      // Only direct children of the results root named "object" are rows; text nodes and other
      // elements are skipped.
      for (int i = 0; i < resultsNodeList.getLength(); i++) {
         Node resultNode = resultsNodeList.item(i);
         if (resultNode.getNodeName().equals("object")) {
            // The id must be present and numeric. A missing attribute throws NullPointerException,
            // and a non-numeric value throws NumberFormatException from parseInt.
            String localId = resultNode.getAttributes().getNamedItem("id").getNodeValue();
            // Descriptors are gathered in the order Z, A, B for this row; tables without an entry
            // for the id contribute nothing.
            Vector mergedParams = new Vector();
            if (paramsZ.get(Integer.parseInt(localId)) != null) {
               mergedParams.addAll((Collection)paramsZ.get(Integer.parseInt(localId)));
            }
            if (paramsA.get(Integer.parseInt(localId)) != null) {
               mergedParams.addAll((Collection)paramsA.get(Integer.parseInt(localId)));
            }
            if (paramsB.get(Integer.parseInt(localId)) != null) {
               mergedParams.addAll((Collection)paramsB.get(Integer.parseInt(localId)));
            }
            // The merged descriptors become a name-to-value map. The row then receives an
            // attribute for each global param name, taking its value from the map.
            Hashtable parameterMap = CConversionUtils.nameAndValueDescriptorVectorToNameAndValueHashtable(mergedParams);
            CXmlDocumentFactory.addAttributes(resultNode, AppSettings.paramNames, parameterMap);
            // custom fields
            Vector mergedCustomFields = new Vector();
            if (customFieldsC.get(Integer.parseInt(localId)) != null) {
               mergedCustomFields.addAll((Collection)customFieldsC.get(Integer.parseInt(localId)));
            }
            if (customFieldsD.get(Integer.parseInt(localId)) != null) {
               mergedCustomFields.addAll((Collection)customFieldsD.get(Integer.parseInt(localId)));
            }
            if (customFieldsE.get(Integer.parseInt(localId)) != null) {
               mergedCustomFields.addAll((Collection)customFieldsE.get(Integer.parseInt(localId)));
            }
            if (customFieldsF.get(Integer.parseInt(localId)) != null) {
               mergedCustomFields.addAll((Collection)customFieldsF.get(Integer.parseInt(localId)));
            }
            if (customFieldsG.get(Integer.parseInt(localId)) != null) {
               mergedCustomFields.addAll((Collection)customFieldsG.get(Integer.parseInt(localId)));
            }
            Hashtable customFieldMap = CConversionUtils.nameAndValueDescriptorVectorToNameAndValueHashtable(mergedCustomFields);
            // Attributes are added to the copy's row node, so resultsXml itself stays unannotated
            // for later rebuilds.
            CXmlDocumentFactory.addAttributes(resultNode, AppSettings.customFieldNames, customFieldMap);
         }
      }
      // Returns the annotated copy, which buildTable hands to the table as its rows.
      return newResultsXml;
   }

   // --------------------------------------------------------------------------
   // Build the filter pane.
   @Override
   public Vector getChildren() {
   // --------------------------------------------------------------------------
      Vector filters = new Vector();
      // Operator choices are the distinct operator attribute values of every object element in the
      // whole results tree, sorted. Each object must carry an operator attribute.
      Vector operatorNames = new Vector();

      // get existing operators
      NodeList nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(resultsXml, "//object");
      for (int i = 0; i < nodeList.getLength(); i++) {
         Node node = nodeList.item(i);
         String operatorName = node.getAttributes().getNamedItem("operator").getNodeValue();
         if (!operatorNames.contains(operatorName)) {
            operatorNames.add(operatorName);
         }
      }
      Vector sortedOperatorNames = CUtils.sortStringVector(operatorNames);

      // index walks AppSettings.filterValues in column order; each editor takes its saved value
      // from its own slot. The vector must hold at least as many entries as the number of slots
      // read, or Vector.get throws.
      int index = 0;

      RegularExpressionEditor formattedIdEditor = new RegularExpressionEditor(AppSettings.localization.getTerm("label._Identifier", "element.Testcase"));
      formattedIdEditor.setValue(AppSettings.filterValues.get(index++));
      filters.add(formattedIdEditor);

      RegularExpressionEditor nameEditor = new RegularExpressionEditor(AppSettings.localization.getTerm("label._Name", "element.Testcase"));
      nameEditor.setValue(AppSettings.filterValues.get(index++));
      filters.add(nameEditor);

      Vector authCompletedItems = new Vector();
      authCompletedItems.add(ReportChartBuilder.createLabeledIconPanel("0", "", ElementIconLoader.getPreloadedIcon("NOT_READY_FOR_MANUAL_RUN"), false));
      authCompletedItems.add(ReportChartBuilder.createLabeledIconPanel("1", "", ElementIconLoader.getPreloadedIcon("READY_FOR_MANUAL_RUN"), false));
      // The two items carry the values "0" and "1", matching the authCompleted attribute.
      CheckboxGroup authCompletedCheckboxGroup = new CheckboxGroup(AppSettings.localization.getTerm("label.Ready_for_manual_run"), authCompletedItems, 2);
      authCompletedCheckboxGroup.setFlagMap(AppSettings.filterValues.get(index++));
      filters.add(authCompletedCheckboxGroup);

      Vector devCompletedItems = new Vector();
      devCompletedItems.add(ReportChartBuilder.createLabeledIconPanel("0", "", ElementIconLoader.getPreloadedIcon("NOT_READY_FOR_AUTOMATED_RUN"), false));
      devCompletedItems.add(ReportChartBuilder.createLabeledIconPanel("1", "", ElementIconLoader.getPreloadedIcon("READY_FOR_AUTOMATED_RUN"), false));
      CheckboxGroup devCompletedCheckboxGroup = new CheckboxGroup(AppSettings.localization.getTerm("label.Ready_for_automated_run"), devCompletedItems, 2);
      devCompletedCheckboxGroup.setFlagMap(AppSettings.filterValues.get(index++));
      filters.add(devCompletedCheckboxGroup);

      Vector operatorItems = new Vector();
      for (int i = 0; i < sortedOperatorNames.size(); i++) {
         operatorItems.add(ReportChartBuilder.createLabeledIconPanel((String)sortedOperatorNames.get(i), (String)sortedOperatorNames.get(i), null, false));
      }
      // One checkbox per distinct operator, each using the operator name as both value and label.
      CheckboxGroup operatorCheckboxGroup = new CheckboxGroup(AppSettings.localization.getTerm("label.Operator"), operatorItems, 4);
      operatorCheckboxGroup.setFlagMap(AppSettings.filterValues.get(index++));
      filters.add(operatorCheckboxGroup);

      RegularExpressionEditor testSessionNodeFormattedIdEditor = new RegularExpressionEditor(AppSettings.localization.getTerm("label._Identifier", "element.Campaign_session"));
      testSessionNodeFormattedIdEditor.setValue(AppSettings.filterValues.get(index++));
      filters.add(testSessionNodeFormattedIdEditor);

      RegularExpressionEditor testSessionNodeNameEditor = new RegularExpressionEditor(AppSettings.localization.getTerm("label._Name", "element.Campaign_session"));
      testSessionNodeNameEditor.setValue(AppSettings.filterValues.get(index++));
      filters.add(testSessionNodeNameEditor);

      DateFilter timestampEditor = new DateFilter(AppSettings.localization.getTerm("label.Timestamp"));
      timestampEditor.setValue(AppSettings.filterValues.get(index++));
      filters.add(timestampEditor);

      RegularExpressionEditor agentFormattedIdEditor = new RegularExpressionEditor(AppSettings.localization.getTerm("label._Identifier", "element.Agent"));
      agentFormattedIdEditor.setValue(AppSettings.filterValues.get(index++));
      filters.add(agentFormattedIdEditor);

      RegularExpressionEditor agentNameEditor = new RegularExpressionEditor(AppSettings.localization.getTerm("label._Name", "element.Agent"));
      agentNameEditor.setValue(AppSettings.filterValues.get(index++));
      filters.add(agentNameEditor);

      RangeParameterEditor instanceEditor = new RangeParameterEditor(AppSettings.localization.getTerm("element.Instance"));
      instanceEditor.setValue(AppSettings.filterValues.get(index++));
      filters.add(instanceEditor);

      Vector resultItems = new Vector();
      // Item values use the same state codes as the counting switch, listed in summary order:
      // success, failure, indefinite, not executed, not executable.
      resultItems.add(ReportChartBuilder.createLabeledIconPanel("1", "", ElementIconLoader.getPreloadedIcon("RESULTSUCCESS"), false));
      resultItems.add(ReportChartBuilder.createLabeledIconPanel("2", "", ElementIconLoader.getPreloadedIcon("RESULTFAILURE"), false));
      resultItems.add(ReportChartBuilder.createLabeledIconPanel("3", "", ElementIconLoader.getPreloadedIcon("RESULTINDEFINITE"), false));
      resultItems.add(ReportChartBuilder.createLabeledIconPanel("0", "", ElementIconLoader.getPreloadedIcon("RESULTNOTEXECUTED"), false));
      resultItems.add(ReportChartBuilder.createLabeledIconPanel("4", "", ElementIconLoader.getPreloadedIcon("RESULTNOTEXECUTABLE"), false));
      CheckboxGroup resultCheckboxGroup = new CheckboxGroup(AppSettings.localization.getTerm("label.Results"), resultItems, 4);
      resultCheckboxGroup.setFlagMap(AppSettings.filterValues.get(index++));
      filters.add(resultCheckboxGroup);

      // details column
      filters.add(null);

      // Skipping the details slot leaves index at 13, the first param column slot.
      index++;
      // With 3 param names and 2 custom field names, params use slots 13 to 15 and custom fields
      // slots 16 to 17. An empty name list gives an end one below its start, an empty range.
      int paramsStartIndex  = index;
      int paramsEndIndex    = paramsStartIndex + AppSettings.paramNames.size() - 1;
      int groupsStartIndex  = paramsEndIndex + 1;
      int groupsEndIndex    = groupsStartIndex + AppSettings.customFieldNames.size() - 1;
      // ColumnFactory adds one filter per param column, reading values within the given slot
      // range, and then the same for custom fields.
      ColumnFactory.buildColumns(filters, this.columnListPanel, AppSettings.bugNames, AppSettings.filterValues, this.params, paramsStartIndex, paramsEndIndex, "param");
      ColumnFactory.buildColumns(filters, this.columnListPanel, AppSettings.bugNames, AppSettings.filterValues, this.customFields, groupsStartIndex, groupsEndIndex, "custom field");

      // The list holds one entry per column, the details placeholder included.
      return filters;
   }

   // --------------------------------------------------------------------------
   // Return the piechart panel.
   public ChartPanel getPieChartPanel() {
   // --------------------------------------------------------------------------
      return pieChartPanel;
   }
   
   // --------------------------------------------------------------------------
   @Override
   public void refresh() {
   // --------------------------------------------------------------------------
      // clear the filter prefs
      AppSettings.filterStates = new Vector();
      AppSettings.filterValues = new Vector();
      for (int i = 0; i < AppSettings.buildNames.size(); i++) {
         AppSettings.filterStates.add(null);
         AppSettings.filterValues.add(null);
      }
      clear();
   }

   // --------------------------------------------------------------------------
   // Callback for the generate button.
   @Override
   public void actionPerformed(ActionEvent e) {
   // --------------------------------------------------------------------------
      resultsXml = ((NodeTableSource)parent).getSourceNode();
      paramsZ = ((NodeTableSource)parent).getTableZ();
      paramsA = ((NodeTableSource)parent).getTableA();
      paramsB = ((NodeTableSource)parent).getTableB();
      customFieldsC = ((NodeTableSource)parent).getTableC();
      customFieldsD = ((NodeTableSource)parent).getTableD();
      customFieldsE = ((NodeTableSource)parent).getTableE();
      customFieldsF = ((NodeTableSource)parent).getTableF();
      customFieldsG = ((NodeTableSource)parent).getTableG();
      // Removing the generate message first leaves buildContent an empty contentPanel to fill, and
      // revalidation then lays out the new content.
      this.contentPanel.removeAll();
      buildContent();
      this.contentPanel.revalidate();
   }

   /* the latest results chart under the report track name (report code 118) */

   public ChartPanel getResultsChart() {
      // Returns the same panel as getPieChartPanel, which is null until updateSummary has run.
      return getPieChartPanel();
   }
}
