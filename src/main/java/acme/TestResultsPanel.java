/*
 * Shows a table of test results loaded from an XML tree, with a text summary, a ring chart of
 * result counts and a filter toolbar above it. The constructor does one of three things: it offers
 * a generate button when there is no XML, shows a too-much-data notice when the first child is
 * named error, or calls buildResultsPanel. buildResultsPanel builds the name maps, clones the
 * presentation template, decorates a clone of the results with per-row attributes, custom fields
 * and defects, then builds the table and counts its result column. clear and refresh rebuild these
 * pieces from the stored inputs, while actionPerformed first reloads the inputs from the parent.
 * Column layout and filter values live in shared AppSettings vectors, and getChildren reads the
 * filter values by position in the same column order the presentation uses.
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
import java.awt.Component;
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

/**
 * accept receives an export target directory, actionPerformed handles the generate button, and the
 * many getters hand the shared AppSettings vectors, or lists built from them, to whatever calls
 * them.
 */
public class TestResultsPanel
extends BasePanel
implements StringCallback, TreeSource, FilterProvider, ActionListener {
   /*+
   ** INSTANCE VARIABLES
   */
      Hashtable attributesA;
      /**
       * attributesA to attributesC hold per-row attribute entries keyed by the Integer parsed from
       * each result node's id attribute; a value, when present, is cast to Collection and merged
       * in buildAnnotatedResults.
       */
      Hashtable attributesB;
      Hashtable attributesC;
      /**
       * The five custom field tables use the same Integer row keys and Collection values as the
       * attribute tables and feed the custom field columns.
       */
      Hashtable customFieldsA;
      Hashtable customFieldsB;
      Hashtable customFieldsC;
      Hashtable customFieldsD;
      Hashtable customFieldsE;
      /**
       * Same keying as the other tables; its entries become the defect columns of each row.
       */
      Hashtable defectFields;
      
      /**
       * Built by buildResultsPanel and read by getTableV, getTableX and getChildren; they stay
       * null when the constructor stops early, so those readers need a completed build first.
       */
      Hashtable attributeValues;
      Hashtable customFieldValues;
      Hashtable defectValues;

      /**
       * Localized and scaled once when the class is initialized, so AppSettings.localization and
       * AppSettings.scaleX must be ready by then, and later changes to them do not reach it. The
       * twelve Column elements fix the model column order used elsewhere: result is the twelfth,
       * index 11, which the summary counting reads, and getChildren creates one filter per column
       * in this same order. Pairs such as the two Test columns share a uniqueIdAttribute and
       * treeType and differ only in the source attribute they show.
       */
      static final String PRESENTATION_TEMPLATE = CStyleUtils.scaleFormSizes(AppSettings.scaleX, ""
            + "<Presentation>"
            + "<Type name=\"history\" nodeName=\"object\" detailsEnabled=\"false\">"
                  
            + "<Column name=\""+AppSettings.localization.getTerm("element.Test")+"\" preferedSize=\"100\"                          minimumSize=\"10\"                     maximumSize=\"200\"                     readOnly=\"true\" sourceAttribute=\"formattedId\"         type=\"string\"  uniqueIdAttribute=\"uniqueId\"                treeType= \""+7+"\"></Column>"
            + "<Column name=\""+AppSettings.localization.getTerm("element.Test")+"\" preferedSize=\"400\"                          minimumSize=\"10\"                     maximumSize=\"2000\"                    readOnly=\"true\" sourceAttribute=\"name\"                type=\"anchor\"  uniqueIdAttribute=\"uniqueId\"                treeType= \""+7+"\"></Column>"
            + "<Column name=\""+AppSettings.localization.getTerm("label.Author")+"\" preferedSize=\"80\"                           minimumSize=\"10\"                     maximumSize=\"2000\"                    readOnly=\"true\" sourceAttribute=\"author\"              type=\"anchor\"  uniqueIdAttribute=\"authorUniqueId\"          treeType= \""+1+"\"></Column>"
            + "<Column name=\""+AppSettings.localization.getTerm("label.Developer")+"\" preferedSize=\"80\"                           minimumSize=\"10\"                     maximumSize=\"2000\"                    readOnly=\"true\" sourceAttribute=\"developer\"           type=\"anchor\"  uniqueIdAttribute=\"developerUniqueId\"       treeType= \""+1+"\"></Column>"
            + "<Column name=\""+AppSettings.localization.getTerm("label.Operator")+"\" preferedSize=\"80\"                           minimumSize=\"10\"                     maximumSize=\"2000\"                    readOnly=\"true\" sourceAttribute=\"operator\"            type=\"anchor\"  uniqueIdAttribute=\"operatorUniqueId\"        treeType= \""+1+"\"></Column>"
            
            + "<Column name=\""+AppSettings.localization.getTerm("element.Campaign_session")+"\" preferedSize=\"100\"                          minimumSize=\"10\"                     maximumSize=\"200\"                     readOnly=\"true\" sourceAttribute=\"campaignSessionId\"   type=\"string\"  uniqueIdAttribute=\"campaignSessionUniqueId\" treeType= \""+8+"\"></Column>"
            + "<Column name=\""+AppSettings.localization.getTerm("element.Campaign_session")+"\" preferedSize=\"400\"                          minimumSize=\"10\"                     maximumSize=\"2000\"                    readOnly=\"true\" sourceAttribute=\"campaignSessionName\" type=\"anchor\"  uniqueIdAttribute=\"campaignSessionUniqueId\" treeType= \""+8+"\"></Column>"

            + "<Column name=\""+AppSettings.localization.getTerm("label.Timestamp")+"\" preferedSize=\""+85+"\" minimumSize=\""+10+"\" maximumSize=\""+ 150+"\"  readOnly=\"true\" sourceAttribute=\"timestamp\"           type=\"string\"></Column>"

            + "<Column name=\""+AppSettings.localization.getTerm("element.Agent")+"\" preferedSize=\"100\"                          minimumSize=\"10\"                     maximumSize=\"200\"                     readOnly=\"true\" sourceAttribute=\"agentId\"             type=\"string\"  uniqueIdAttribute=\"agentUniqueId\"           treeType= \""+3+"\"></Column>"
            + "<Column name=\""+AppSettings.localization.getTerm("element.Agent")+"\" preferedSize=\"140\"                          minimumSize=\"10\"                     maximumSize=\"700\"                     readOnly=\"true\" sourceAttribute=\"agentName\"           type=\"anchor\"  uniqueIdAttribute=\"agentUniqueId\"           treeType= \""+3+"\"></Column>"
            + "<Column name=\""+AppSettings.localization.getTerm("element.Instance")+"\" preferedSize=\"40\"                           minimumSize=\"10\"                     maximumSize=\"100\"                     readOnly=\"true\" sourceAttribute=\"instanceIndex\"       type=\"integer\"></Column>"
            + "<Column name=\""+AppSettings.localization.getTerm("label.Result")+"\" preferedSize=\""+18+"\"        minimumSize=\""+18+"\"  maximumSize=\""+18+"\"   readOnly=\"true\" sourceAttribute=\"result\"              type=\"icon_result\"></Column>"
             
            + "</Type>"
            + "</Presentation>"
            + "");
          
      /**
       * Parsed from PRESENTATION_TEMPLATE on each buildResultsPanel call; buildPresentation
       * deep-clones it, so the columns appended on each build never pile up in the template.
       */
      Node presentationTemplate;
      /**
       * Raw results whose direct children are the table rows; null until the generate button loads
       * it. It is never changed here, because buildAnnotatedResults works on a deep clone.
       */
      Node resultsXml;
      /**
       * presentationTree and annotatedResults are always rebuilt together and handed to a new
       * ColumnListPanel; their extra columns and row attributes both come from scriptNames,
       * campaignNames and iterationNames, which is what lines them up.
       */
      Node presentationTree;
      Node annotatedResults;
      ColumnListPanel resultsTable;
      /**
       * Created only in buildResultsPanel, so clear reuses the toolbar from the last build when it
       * passes it to applyFilterPreferences and lays it out again.
       */
      FilterPanel tableToolbar;
      
      /**
       * Summary label and chart are replaced on each updateSummaryCharts call; they are null if
       * counting failed before the first call, which is why the layout code tests them before
       * adding.
       */
      JLabel summaryLabel;
      ChartPanel pieChart;

   /*+
   ** CONSTRUCTOR
   */
      public TestResultsPanel(ResultsTabsPanel parent,
                              Node resultsXml,
                              Hashtable attributesA,
                              Hashtable attributesB,
                              Hashtable attributesC,
                              Hashtable customFieldsA,
                              Hashtable customFieldsB,
                              Hashtable customFieldsC,
                              Hashtable customFieldsD,
                              Hashtable customFieldsE,
                              Hashtable defectFields) {
         // The parent given to the superclass is the one getRootNode, getOwnerPanel,
         // updateSummaryCharts and actionPerformed read later.
         super(parent);
         
         CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[disp test res ]  ", "disp panel list constructed");
      
      
      /*+
      ** STORE THE XML DOCUMENT
      */
         this.resultsXml = resultsXml;
         // Stored before any branch returns, so a later generate click can rebuild from them; the
         // click replaces attributesA to attributesC and defectFields, but not the five custom
         // field tables.
         this.attributesA = attributesA;
         this.attributesB = attributesB;
         this.attributesC = attributesC;
         this.customFieldsA = customFieldsA;
         this.customFieldsB = customFieldsB;
         this.customFieldsC = customFieldsC;
         this.customFieldsD = customFieldsD;
         this.customFieldsE = customFieldsE;
         this.defectFields = defectFields;
         
      /*+
      ** DISPLAY NOTHING, OR DISPLAY A BUTTON TO GENERATE THE METRICS ?
      */
         if(resultsXml == null) {
            // With no XML yet, only a prompt and a generate button are shown; none of the name
            // maps, template or table are built. Pressing the button runs actionPerformed, which
            // loads the data and builds the real panel.
            JButton generateButton = new JButton(ElementIconLoader.getPreloadedIcon("GENERATE_NOFOCUS"));
            generateButton.setOpaque(false);
            generateButton.setContentAreaFilled(false);
            generateButton.setBorderPainted(false);
            generateButton.setBorder(BorderFactory.createEmptyBorder(8,0,0,0));
            generateButton.addMouseListener(new ToolbarButtonIconSwitcher(generateButton, ElementIconLoader.getPreloadedIcon("GENERATE_NOFOCUS"), ElementIconLoader.getPreloadedIcon("GENERATE_FOCUS")));
            generateButton.addActionListener(this);
            
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            buttonPanel.add(generateButton);
            buttonPanel.add(Box.createHorizontalGlue());
            
            JPanel textPanel = new JPanel(new BorderLayout());
            textPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
            // The prompt term gets the value of getMaxResultsItemsAutoGenerated as its argument,
            // so applicationConfigBackup must be non-null on this path.
            textPanel.add(new JLabel(AppSettings.localization.getTerm("label._retrieve_and_generate_metrics", ""+AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated())), BorderLayout.NORTH);
            textPanel.add(buttonPanel, BorderLayout.CENTER);
            
            contentPanel = new JPanel(new BorderLayout());
            contentPanel.add(textPanel, BorderLayout.NORTH);
            
            return;
          }
         
      /*+
      ** TEST IF THE SELECTED NODE IS NULL OR IF THE CONTENT IS TOO MUCH TO DISPLAY
      */
         if(resultsXml != null && resultsXml.getFirstChild() != null && resultsXml.getFirstChild().getNodeName().equals("error")) {
            // A first child named error makes the panel show only the too-much-data notice;
            // nothing else is built, so the name maps and table stay null.
            JPanel textPanel = new JPanel(new BorderLayout());
            textPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
            textPanel.add(new JLabel("<html>"+AppSettings.localization.getTerm("error.content._Too_much_data_to_display", "9999")+"</html>"), BorderLayout.NORTH);
            
            contentPanel = new JPanel(new BorderLayout());
            contentPanel.add(textPanel, BorderLayout.NORTH);
            
            return;
         }
             
           
      /*+
      ** CREATE THE MAIN CONTENT PANEL AND BUILD THE RESULTS PANEL
      */
         contentPanel = new JPanel(new BorderLayout());
         // contentPanel must exist before this call, because buildResultsPanel only adds into it
         // and never creates it.
         buildResultsPanel();
   }
   
   
   /*+
   ** BUILD THE RESULTS PANEL
   */
      private void buildResultsPanel() {
         
      /*+
      ** TEST IF THE SELECTED NODE IS NULL OR IF THE CONTENT IS TOO MUCH TO DISPLAY
      */
         if(resultsXml != null && resultsXml.getFirstChild() != null && resultsXml.getFirstChild().getNodeName().equals("error")) {
            // Repeated here because actionPerformed calls this method directly with freshly loaded
            // XML that the constructor's check never saw; in that case the notice goes into the
            // emptied contentPanel and the build stops.
            JPanel textPanel = new JPanel(new BorderLayout());
            textPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
            textPanel.add(new JLabel("<html>"+AppSettings.localization.getTerm("error.content._Too_much_data_to_display", "9999")+"</html>"), BorderLayout.NORTH);
            
            contentPanel.add(textPanel, BorderLayout.NORTH);
            
            return;
         }
      
      /*+
      ** BUILD THE GROUP HASHTABLES & CONVERSION HASHTABLES
      */
         attributeValues = new Hashtable();
         // Names from the three attribute tables are registered into one map, each table with its
         // own short code; the map's keys later feed getTableV and the attribute group built by
         // buildColumns in getChildren.
         ColumnFactory.registerNames(attributeValues, attributesA.elements(), (short)3);
         ColumnFactory.registerNames(attributeValues, attributesB.elements(), (short)2);
         ColumnFactory.registerNames(attributeValues, attributesC.elements(), (short)1);
         CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp test res ]  ", "attributes: "+attributeValues);
         
      /*+
      ** BUILD THE GROUP HASHTABLES & CONVERSION HASHTABLES
      */
         customFieldValues = new Hashtable();
         // Same registration for the five custom field tables, each with its own code, read later
         // by getTableX and getChildren.
         ColumnFactory.registerNames(customFieldValues, customFieldsA.elements(), (short)3);
         ColumnFactory.registerNames(customFieldValues, customFieldsB.elements(), (short)2);
         ColumnFactory.registerNames(customFieldValues, customFieldsC.elements(), (short)1);
         ColumnFactory.registerNames(customFieldValues, customFieldsD.elements(), (short)4);
         ColumnFactory.registerNames(customFieldValues, customFieldsE.elements(), (short)5);
         CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp test res ]  ", "custom fields: "+customFieldValues);
      
      /*+
      ** BUILD THE GROUP HASHTABLES & CONVERSION HASHTABLES
      */
         defectValues = new Hashtable();
         // The defect map is fixed to two localized terms with codes 1 and 2, the same two entries
         // getTableY puts first in its list.
         defectValues.put(AppSettings.localization.getTerm("element.Defects"), (short)1);
         defectValues.put(AppSettings.localization.getTerm("element.Nb_defects"), (short)2);
         CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp test res ]  ", "defects: "+defectValues);
            
      /*+
      ** CREATE A PRESENTATION DOCUMENT
      */
         presentationTemplate = CXmlDocumentFactory.createXMLDoc(PRESENTATION_TEMPLATE).getFirstChild();
         
      /*+
      ** BUILD THE PRESENTATION TREE
      */
         presentationTree = buildPresentation();
         
      /*+
      ** CREATE THE EXHAUSTIVE RESULTS TREE
      */
         annotatedResults = buildAnnotatedResults();
         
      /*+
      ** CREATE THE TOOLBAR, SET THE FILTER OPTIONS TO DISPLAY
      */
         long[] namesActivatedOrDeactivated = new long[25];
         
         // The four values are distinct powers of two added to a zero slot, so the sum equals
         // OR-ing four separate flags into slot 20 of the 25; adding one of them twice would carry
         // into another bit instead.
         namesActivatedOrDeactivated[20]   += 131072L;
         namesActivatedOrDeactivated[20]   += 262144L;
         namesActivatedOrDeactivated[20]   += 524288L;
         namesActivatedOrDeactivated[20]   += 65536L;
         
         // DISPLAY THE TOOLBAR
         tableToolbar = new FilterPanel(this, namesActivatedOrDeactivated);
      
      /*+
      ** CREATE THE RESULTS TABLE
      */
         initResultsTable();
         
     /*+
         ** ANALYZE THE RESULTS TABLE FOR THE SUMMARY
         */
            try {
               int nbSuccesses = 0;
               int nbFailures = 0;
               int nbUnknown = 0;
               int nbNotExecuted = 0;
               int nbNotExecutable = 0;
               
               // Index 11 is the result column in model order; convertColumnIndexToView maps it to
               // its current view position, so the count still finds it after the user moves
               // columns.
               int colIndex = resultsTable.getTable().getJTable().convertColumnIndexToView(11);
               Iterator valuesIterator = resultsTable.getTable().getColumnValues(colIndex).iterator();
               while(valuesIterator.hasNext()) {
                  ResultIconLabel label = (ResultIconLabel) valuesIterator.next();
                  // Only the five known state codes are counted; any other state is skipped, so
                  // the counts can add up to less than the row count.
                  switch(label.getResultState()) {
                     case 0:nbNotExecuted++; break;
                     case 1:nbSuccesses++; break;
                     case 2:nbFailures++; break;
                     case 6:nbUnknown++; break;
                     case 4:nbNotExecutable++; break;
                  }
               }
               
               // Counting sits inside the try so that a failure, such as a result cell that is not
               // a ResultIconLabel, leaves the summary unset but still shows the table.
               updateSummaryCharts(nbSuccesses, nbFailures, nbUnknown, nbNotExecuted, nbNotExecutable);
               
            } catch(Exception e) {
               CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp test res ]  ", "exception retrieving data from the table to feed the piechart: "+e);
               e.printStackTrace();
            }
         
      /*+
      ** CREATE A TOP PANEL, WITH THE SUMMARY INFORMATION
      */
         JPanel topPanel = new JPanel(new BorderLayout());
         // The summary text sits above the toolbar, the chart, if any, sits to the left of both,
         // and the horizontal glue pushes everything to the left edge.
         if(summaryLabel != null) {topPanel.add(summaryLabel, BorderLayout.NORTH);}
         topPanel.add(tableToolbar.getToolbarPanel(), BorderLayout.SOUTH);
         
         JPanel topSummaryPanel = new JPanel();
         topSummaryPanel.setLayout(new BoxLayout(topSummaryPanel, BoxLayout.LINE_AXIS));
         topSummaryPanel.setBorder(BorderFactory.createEmptyBorder(4,6,0,4));
         if(pieChart != null) {topSummaryPanel.add(pieChart);}
         topSummaryPanel.add(topPanel);
         topSummaryPanel.add(Box.createHorizontalGlue());
         
      /*+
      ** CREATE THE RESULT PANEL
      */
         contentPanel.add(topSummaryPanel, BorderLayout.NORTH);
         // The table goes in the center, so BorderLayout gives it all the space left under the
         // summary strip.
         contentPanel.add(resultsTable.getPanel(), BorderLayout.CENTER);
      }
         
   
   /*+
   ** GET THE PARENT PANEL
   */
      @Override
      public ResultsTabsPanel getRootNode() {
         // Both accessors return the same parent that was handed to the constructor.
         return parent;
      }
      
      @Override
      public ResultsTabsPanel getOwnerPanel() {
         return parent;
      }
      
   /*+
   ** INITIALIZE THE RESULTS TABLE
   */
      private void initResultsTable() {
         
      /*+
      ** BUILD THE TABLE ITSELF
      */
         resultsTable = new ColumnListPanel(parent, null, presentationTree, annotatedResults);
         // The table is built from the presentation and the annotated rows. The shared column
         // preferences are applied next, then the filter values in runNames and resultNames;
         // tableToolbar must already exist, because it is passed along with them.
         resultsTable.applyColumnPreferences(AppSettings.projectNames,
                                             AppSettings.testPlanNames,
                                             AppSettings.testCaseNames,
                                             AppSettings.stepNames,
                                             AppSettings.datasetNames,
                                             AppSettings.runNames,
                                             AppSettings.resultNames);
         resultsTable.applyFilterPreferences(AppSettings.runNames, AppSettings.resultNames, tableToolbar);
      }
   
   /*+
   ** UPDATE THE GRAPHICAL SUMMARY OF THE RESULTS
   */
      private void updateSummaryCharts(int nbSuccesses, int nbFailures, int nbUnknown, int nbNotExecuted, int nbNotExecutable) {
         // The percentage stays 0 when the total is 0, which keeps empty results from dividing by
         // zero.
         int percentageSucceded = 0;
         int total = 0;
      
      /*+
      ** COMPUTE DATA, CREATE THE SUMMARY & PROGRESS CHART
      */
         if(AppSettings.applicationConfigBackup != null && AppSettings.applicationConfigBackup.doesIgnoreNotExecutableInProgressAndQuality()) {
            // When the configuration says to ignore not-executable results, they are left out of
            // the denominator but still appear in the text and the chart. With 3 successes, 1
            // failure and 2 not executable, the rate is 300/4 = 75 instead of 300/6 = 50.
            total = nbSuccesses + nbFailures + nbUnknown + nbNotExecuted;
         } else {
            total = nbSuccesses + nbFailures + nbUnknown + nbNotExecuted + nbNotExecutable;
         }
         if(total > 0) {
            // Integer division happens before Math.round, so the value is truncated: 2 successes
            // out of 3 gives 200/3 = 66, not 67.
            percentageSucceded = Math.round((100*nbSuccesses) / (total));
         }
         
      /*+
      ** CREATE THE SUMMARY BOX
      */
         StringBuffer htmlContent = new StringBuffer();
         // The style block goes through scaleCss with scaleX and the configured font size before
         // it is embedded in the label's HTML.
         htmlContent.append("<html><head>"+CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize, 
                                                        "   <style TYPE=\"text/css\">\n"
                                                      + "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n"
                                                      + "      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n"
                                                      + "      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n"
                                                      + "      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n"
                                                      + "      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n"
                                                      + "      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n"
                                                      + "      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n"
                                                      + "      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n"
                                                      + "   </style>\n")+"</head><body>\n");
         
         if(parent instanceof MainWindow) {
            htmlContent.append(AppSettings.localization.getTerm("label.Test_or_testcase_results_information", "element.the_tests")+" ");
          } else {
            htmlContent.append(AppSettings.localization.getTerm("label.Test_or_testcase_results_information_no_sut", "element.the_tests")+" ");
          }
         // The five counts are passed as strings in the same order as this method's parameters,
         // followed by the element key, so the localized term's placeholders must follow that
         // order.
         htmlContent.append(AppSettings.localization.getTerm("label.Test_results_information",
                                                              ""+nbSuccesses,
                                                              ""+nbFailures,
                                                              ""+nbUnknown,
                                                              ""+nbNotExecuted,
                                                              ""+nbNotExecutable,
                                                              "element.tests")+"<br/>");
         htmlContent.append(AppSettings.localization.getTerm("label.Test_or_testcase_or_step_results_success_percentage",
                                                              ""+percentageSucceded,
                                                              "element.tests")+"<br/>");
                                                               
         htmlContent.append("</body></html>");
         summaryLabel = new JLabel(htmlContent.toString());
         summaryLabel.setBorder(BorderFactory.createEmptyBorder(0,4,8,0));
         summaryLabel.setFont(AppSettings.smallPlainFont);
         summaryLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
         
      /*+
      ** GENERATE THE CHART
      */
         StringBuffer xmlBuffer = new StringBuffer();
         // The chart input is a small XML document with one slice per state, in the same order and
         // with the same counts as the text; the slice names use the same key style as the getTerm
         // calls.
         xmlBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
         xmlBuffer.append("<chart>");
         xmlBuffer.append("   <slice name=\"label.Success\"        value=\""+nbSuccesses+"\"/>");
         xmlBuffer.append("   <slice name=\"label.Failure\"        value=\""+nbFailures+"\"/>");
         xmlBuffer.append("   <slice name=\"label.Unknown\"        value=\""+nbUnknown+"\"/>");
         xmlBuffer.append("   <slice name=\"label.Not_executed\"   value=\""+nbNotExecuted+"\"/>");
         xmlBuffer.append("   <slice name=\"label.Not_executable\" value=\""+nbNotExecutable+"\"/>");
         xmlBuffer.append("</chart>");
         // Replaces pieChart on each call; the caller adds it to the layout afterwards.
         pieChart = ReportChartBuilder.createRingChartPanel(null, CXmlDocumentFactory.createXMLDoc(xmlBuffer.toString()).getFirstChild(), (short)0, true, null, null, false, "", false, false);
         // The size is 270 by 170 scaled by scaleX, so at scaleX 1.5 the chart is 405 by 255
         // pixels.
         ReportChartBuilder.setFixedPanelSize(pieChart, (int)(270*AppSettings.scaleX), (int)(170*AppSettings.scaleX));
      }
   
   /*+
   ** CLEAR
   */
      @Override
      public void clear() {
         
      /*+
      ** NOTIFY THE MAIN WINDOW THAT THE UPDATE IS STARTING
      */
         DatabaseSetup.setStudioVisibleWithCursor(true, AppSettings.contentPanel.getContainer());
      
      /*+
      ** CREATE THE PRESENTATION TREE
      */
         presentationTree = buildPresentation();
         
      /*+
      ** CREATE THE EXHAUSTIVE RESULTS TREE
      */
         annotatedResults = buildAnnotatedResults();
         
      /*+
      ** CREATE THE RESULTS TABLE
      */
         initResultsTable();
         
      /*+
      ** ANALYZE THE RESULTS TABLE FOR THE SUMMARY
      */
         try {
            // clear rebuilds the presentation, the annotated rows, the table and the summary, but
            // not the name maps or the toolbar. A failure in this count is dropped with no trace
            // and leaves the previous summary label and chart in the fields, and the layout below
            // reuses them.
            int nbSuccesses = 0;
            int nbFailures = 0;
            int nbUnknown = 0;
            int nbNotExecuted = 0;
            int nbNotExecutable = 0;
            
            int colIndex = resultsTable.getTable().getJTable().convertColumnIndexToView(11);
            Iterator valuesIterator = resultsTable.getTable().getColumnValues(colIndex).iterator();
            while(valuesIterator.hasNext()) {
               ResultIconLabel label = (ResultIconLabel) valuesIterator.next();
               switch(label.getResultState()) {
                  case 0:nbNotExecuted++; break;
                  case 1:nbSuccesses++; break;
                  case 2:nbFailures++; break;
                  case 6:nbUnknown++; break;
                  case 4:nbNotExecutable++; break;
               }
            }
            
            updateSummaryCharts(nbSuccesses, nbFailures, nbUnknown, nbNotExecuted, nbNotExecutable);
            
         } catch(Exception e) {}
      
      /*+
      ** CREATE A TOP PANEL, WITH THE SUMMARY INFORMATION
      */
         contentPanel.removeAll();
         // contentPanel was emptied just above, so the whole layout is rebuilt from the new table
         // and summary.
         JPanel topPanel = new JPanel(new BorderLayout());
         if(summaryLabel != null) {topPanel.add(summaryLabel, BorderLayout.NORTH);}
         topPanel.add(tableToolbar.getToolbarPanel(), BorderLayout.SOUTH);
         
         JPanel topSummaryPanel = new JPanel();
         topSummaryPanel.setLayout(new BoxLayout(topSummaryPanel, BoxLayout.LINE_AXIS));
         topSummaryPanel.setBorder(BorderFactory.createEmptyBorder(4,6,0,4));
         if(pieChart != null) {topSummaryPanel.add(pieChart);}
         topSummaryPanel.add(topPanel);
         topSummaryPanel.add(Box.createHorizontalGlue());
         
      /*+
      ** CREATE THE RESULT PANEL
      */
         contentPanel.add(topSummaryPanel, BorderLayout.NORTH);
         contentPanel.add(resultsTable.getPanel(), BorderLayout.CENTER);

         // revalidate is needed because the children were replaced after the panel was shown;
         // without it the old layout would stay until some other change.
         contentPanel.revalidate();
      
      /*+
      ** NOTIFY THAT THE UPDATE IS STOPPING
      */
         DatabaseSetup.setStudioVisibleWithCursor(false, AppSettings.contentPanel.getContainer());
   }


   /*+
   ** CALLBACK FOR THE FILE EXPORT
   */
      @Override
      public void accept(String target) {
         // accept receives a directory path, and a timestamp from the time-zoned calendar makes
         // each file name distinct; a target of /exports gives /exports/tests_results_ followed by
         // the stamp and .xls.
         Calendar c = CCalendarUtils.getTimezonedInstance();
         File outputFile = new File(target+"/tests_results_"+CCalendarUtils.calendarToStringForFileName(c)+".xls");
         CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel run test]  ", "exporting tests results table to Excel file: "+outputFile+"...");
         // The table's current contents are exported under the sheet name Tests Results, then
         // openFile is called on the same file.
         resultsTable.getTable().exportToExcel(outputFile, "Tests Results");
         CUtils.openFile(outputFile);
      }
      
   /*+
   ** GET THE COLUMN NAMES
   */
      @Override
      public Vector getTableB() {
         // These getters return the shared AppSettings vectors themselves, not copies, so a caller
         // that changes one changes the state every reader of AppSettings sees.
         return AppSettings.variableNames;
      }
      @Override
      public Vector getTableC() {
         return AppSettings.scriptNames;
      }
      @Override
      public Vector getTableD() {
         // getTableD, getTableU and getTableW answer with a new empty Vector on each call.
         return new Vector();
      }
      @Override
      public Vector getTableE() {
         return AppSettings.campaignNames;
      }
      @Override
      public Vector getTableF() {
         return AppSettings.iterationNames;
      }
   
   
   /*+
   ** GET THE KEYS
   */
      @Override
      public Vector getTableP() {
         return AppSettings.projectNames;
      }
      @Override
      public Vector getTableQ() {
         return AppSettings.testPlanNames;
      }
      @Override
      public Vector getTableR() {
         return AppSettings.testCaseNames;
      }
      @Override
      public Vector getTableS() {
         return AppSettings.stepNames;
      }
      @Override
      public Vector getTableT() {
         return AppSettings.datasetNames;
      }
      @Override
      public Vector getSelectedNodes() {
         // getSelectedNodes and getEditedNodes return runNames and resultNames, the filter value
         // vectors that refresh replaces and getChildren reads by position.
         return AppSettings.runNames;
      }
      @Override
      public Vector getEditedNodes() {
         return AppSettings.resultNames;
      }
      
      @Override
      public Vector getTableU() {
         return new Vector();
      }
      
      @Override
      public Vector getTableV() {
         // Starts from the registered attribute names in Hashtable key order, which is
         // unspecified, and appends each scriptNames entry not already present: keys a and b with
         // scriptNames b and c give a, b, c in some order of a and b, then c. attributeValues must
         // be built first.
         Vector v = CConversionUtils.enumerationToVector(attributeValues.keys());
         Iterator i = AppSettings.scriptNames.iterator();
         while(i.hasNext()) {String s = (String) i.next(); if(!v.contains(s)) {v.add(s);}}
         return v;
      }
   
   
   
      @Override
      public Vector getTableW() {
         return new Vector();
      }
      
      @Override
      public Vector getTableX() {
         // Same merge for custom fields: the registered names first, then each campaignNames entry
         // not already in the list; it also needs customFieldValues to be built.
         Vector v = CConversionUtils.enumerationToVector(customFieldValues.keys());
         Iterator i = AppSettings.campaignNames.iterator();
         while(i.hasNext()) {String s = (String) i.next(); if(!v.contains(s)) {v.add(s);}}
         return v;
      }
      
      @Override
      public Vector getTableY() {
         // Always starts with the two defect terms registered in defectValues, then adds the
         // iterationNames entries not already listed; unlike getTableV and getTableX, it needs no
         // build first.
         Vector v = new Vector();
         v.add(AppSettings.localization.getTerm("element.Defects"));
         v.add(AppSettings.localization.getTerm("element.Nb_defects"));
         Iterator i = AppSettings.iterationNames.iterator();
         while(i.hasNext()) {String s = (String) i.next(); if(!v.contains(s)) {v.add(s);}}
         return v;
      }
         
   /*+
   ** BUILD PRESENTATION
   */
      private Node buildPresentation() {
         // A deep clone gives each build a fresh tree for the appended columns;
         // presentationTemplate must have been parsed, so this fails before the first
         // buildResultsPanel call.
         Node tmp = presentationTemplate.cloneNode(true);
      
      /*+
      ** APPEND THE COLUMNS
      */
         CXmlDocumentFactory.addColumnsToPresentationRootNode(tmp, AppSettings.scriptNames);
         // Extra columns follow the twelve template columns in the order scriptNames,
         // campaignNames, iterationNames. buildAnnotatedResults fills the same three groups and
         // getChildren assigns filter positions in the same order, so changing one order means
         // changing all three.
         CXmlDocumentFactory.addColumnsToPresentationRootNode(tmp, AppSettings.campaignNames);
         CXmlDocumentFactory.addColumnsToPresentationRootNode(tmp, AppSettings.iterationNames);
      
      /*+
      ** RETURN THE PRESENTATION
      */
         return tmp;
      }
      
   /*+
   ** BUILD ANNOTATED RESULTS
   */
      private Node buildAnnotatedResults() {
         // A deep clone of the raw results, so repeated builds start from undecorated rows. Every
         // direct child is treated as a row and must be an element with an integer id attribute;
         // otherwise getAttributes, getNamedItem or parseInt fails.
         Node tmp = resultsXml.cloneNode(true);
      
         NodeList resultNodes = tmp.getChildNodes();
         for(int i=0; i<resultNodes.getLength(); i++) {
            Node n = resultNodes.item(i);
            String idValue = n.getAttributes().getNamedItem("id").getNodeValue();
            
         /*+
         ** BUILD THE ATTRIBUTES, ADD THEM TO THE CORRESPONDING ROW
         */
            Vector values = new Vector();
            // Each table is looked up with the Integer autoboxed from parseInt. A row missing from
            // a table adds nothing, and the entries of A, B and C are merged into one list in that
            // order.
            if(attributesA.get(Integer.parseInt(idValue)) != null) {values.addAll((Collection) attributesA.get(Integer.parseInt(idValue)));}
            if(attributesB.get(Integer.parseInt(idValue)) != null) {values.addAll((Collection) attributesB.get(Integer.parseInt(idValue)));}
            if(attributesC.get(Integer.parseInt(idValue)) != null) {values.addAll((Collection) attributesC.get(Integer.parseInt(idValue)));}
            // The merged descriptors become a name-to-value table, and addAttributes receives
            // scriptNames, the same list buildPresentation used for the attribute columns.
            Hashtable attributesForRow = CConversionUtils.nameAndValueDescriptorVectorToNameAndValueHashtable(values);
            CXmlDocumentFactory.addAttributes(n, AppSettings.scriptNames, attributesForRow);
         
         /*+
         ** BUILD THE CUSTOM FIELDS, ADD THEM TO THE CORRESPONDING ROW
         */
            Vector values2 = new Vector();
            if(customFieldsA.get(Integer.parseInt(idValue)) != null) {values2.addAll((Collection) customFieldsA.get(Integer.parseInt(idValue)));}
            if(customFieldsB.get(Integer.parseInt(idValue)) != null) {values2.addAll((Collection) customFieldsB.get(Integer.parseInt(idValue)));}
            if(customFieldsC.get(Integer.parseInt(idValue)) != null) {values2.addAll((Collection) customFieldsC.get(Integer.parseInt(idValue)));}
            if(customFieldsD.get(Integer.parseInt(idValue)) != null) {values2.addAll((Collection) customFieldsD.get(Integer.parseInt(idValue)));}
            if(customFieldsE.get(Integer.parseInt(idValue)) != null) {values2.addAll((Collection) customFieldsE.get(Integer.parseInt(idValue)));}
         
            Hashtable customFieldsForRow = CConversionUtils.nameAndValueDescriptorVectorToNameAndValueHashtable(values2);
            // The custom field values from all five tables go through the same conversion and are
            // written against campaignNames, matching the custom field columns.
            CXmlDocumentFactory.addAttributes(n, AppSettings.campaignNames, customFieldsForRow);
         
          /*+
         ** BUILD THE DEFECT FIELDS, ADD THEM TO THE CORRESPONDING ROW
         */
            Vector values3 = new Vector();
            // Defects come from a single table and are written against iterationNames, the last
            // column group in the presentation.
            if(defectFields.get(Integer.parseInt(idValue)) != null) {values3.addAll((Collection) defectFields.get(Integer.parseInt(idValue)));}
            
            Hashtable defectFieldsForRow = CConversionUtils.nameAndValueDescriptorVectorToNameAndValueHashtable(values3);
            CXmlDocumentFactory.addAttributes(n, AppSettings.iterationNames, defectFieldsForRow);
         }
         
      /*+
      ** RETURN THE ANNOTATED LIST
      */
         return tmp;
      }
      
      
   /*+
   ** CREATE THE CHILDREN
   */
      @Override
      public Vector getChildren() {
         // Builds the filter editors in the presentation's column order: twelve fixed ones, then
         // one group each for attributes, custom fields and defects. It reads resultsTable and the
         // name maps, so it needs a completed build.
         Vector children = new Vector();
         
      /*+
      ** RETRIEVE THE AUTHORS AND USERS
      */
         Vector authors = new Vector();
         Vector developers = new Vector();
         Vector operators = new Vector();
         // Distinct authors, developers and operators are collected from every object element
         // anywhere in the raw XML. Each element must carry all three attributes, since
         // getNamedItem returns null for a missing one. Duplicates are skipped through contains,
         // and each list is then sorted.
         NodeList n = CXmlDocumentFactory.getNodeObjListFromXPath(resultsXml, "//object");
         
         for(int i=0; i<n.getLength(); i++) {
            Node object = n.item(i);
            String author = object.getAttributes().getNamedItem("author").getNodeValue();
            String developer =  object.getAttributes().getNamedItem("developer").getNodeValue();
            String operator = object.getAttributes().getNamedItem("operator").getNodeValue();
            if(!authors.contains(author)) {authors.add(author);}
            if(!developers.contains(developer)) {developers.add(developer);}
            if(!operators.contains(operator)) {operators.add(operator);}
         
         }
         authors = CUtils.sortStringVector(authors);
         developers = CUtils.sortStringVector(developers);
         operators = CUtils.sortStringVector(operators);
         
      /*+
      ** INITIALIZATION
      */
         int index = 0;
         
      /*+
      ** PROJECT PRIMARY KEYS
      */
         RegularExpressionEditor eProjectName = new RegularExpressionEditor(AppSettings.localization.getTerm("label._Identifier", "element.Test"));
         // index walks resultNames in step with the template columns, so each editor reads the
         // stored value at its column's position: 0 id, 1 name, 2 author, and so on up to 11
         // result. resultNames must hold at least twelve entries, or get throws.
         eProjectName.setValue(AppSettings.resultNames.get(index++));
         children.add(eProjectName);
         
         RegularExpressionEditor eProjectMeasure1 = new RegularExpressionEditor(AppSettings.localization.getTerm("label._Name", "element.Test"));
         eProjectMeasure1.setValue(AppSettings.resultNames.get(index++));
         children.add(eProjectMeasure1);
         
         Vector items;
         
         items = new Vector();
         for(int i=0; i<authors.size(); i++) {
            items.add(ReportChartBuilder.createLabeledIconPanel((String)authors.get(i), (String)authors.get(i), null, false));
         }
         // Each author becomes an item whose value and label are both the author name, in the
         // sorted order computed above; developers and operators below follow the same pattern.
         CheckboxGroup eProjectMeasure5 = new CheckboxGroup(AppSettings.localization.getTerm("label.Author"), items, 4);
         eProjectMeasure5.setFlagMap(AppSettings.resultNames.get(index++));
         children.add(eProjectMeasure5);
         
         items = new Vector();
         for(int i=0; i<developers.size(); i++) {
            items.add(ReportChartBuilder.createLabeledIconPanel((String)developers.get(i), (String)developers.get(i), null, false));
         }
         CheckboxGroup eProjectMeasure3 = new CheckboxGroup(AppSettings.localization.getTerm("label.Developer"), items, 4);
         eProjectMeasure3.setFlagMap(AppSettings.resultNames.get(index++));
         children.add(eProjectMeasure3);
         
         items = new Vector();
         for(int i=0; i<operators.size(); i++) {
            items.add(ReportChartBuilder.createLabeledIconPanel((String)operators.get(i), (String)operators.get(i), null, false));
         }
         CheckboxGroup eProjectMeasure4 = new CheckboxGroup(AppSettings.localization.getTerm("label.Operator"), items, 4);
         eProjectMeasure4.setFlagMap(AppSettings.resultNames.get(index++));
         children.add(eProjectMeasure4);
         
         RegularExpressionEditor eProjectMeasure6 = new RegularExpressionEditor(AppSettings.localization.getTerm("label._Identifier", "element.Campaign_session"));
         eProjectMeasure6.setValue(AppSettings.resultNames.get(index++));
         children.add(eProjectMeasure6);
         
         RegularExpressionEditor eProjectMeasure7 = new RegularExpressionEditor(AppSettings.localization.getTerm("label._Name", "element.Campaign_session"));
         eProjectMeasure7.setValue(AppSettings.resultNames.get(index++));
         children.add(eProjectMeasure7);
         
         DateFilter eProjectMeasure2 = new DateFilter(AppSettings.localization.getTerm("label.Timestamp"));
         eProjectMeasure2.setValue(AppSettings.resultNames.get(index++));
         children.add(eProjectMeasure2);
         
         RegularExpressionEditor eProjectMeasure8 = new RegularExpressionEditor(AppSettings.localization.getTerm("label._Identifier", "element.Agent"));
         eProjectMeasure8.setValue(AppSettings.resultNames.get(index++));
         children.add(eProjectMeasure8);
         
         RegularExpressionEditor eProjectMeasure9 = new RegularExpressionEditor(AppSettings.localization.getTerm("label._Name", "element.Agent"));
         eProjectMeasure9.setValue(AppSettings.resultNames.get(index++));
         children.add(eProjectMeasure9);
         
         RangeParameterEditor eProjectMeasure10 = new RangeParameterEditor(AppSettings.localization.getTerm("element.Instance"));
         eProjectMeasure10.setValue(AppSettings.resultNames.get(index++));
         children.add(eProjectMeasure10);
         
         items = new Vector();
         // The result items use the same state codes as the summary switch: 1 success, 2 failure,
         // 6 unknown, 0 not executed and 4 not executable, each with an empty label and its own
         // icon.
         items.add(ReportChartBuilder.createLabeledIconPanel("1", "", ElementIconLoader.getPreloadedIcon("RESULTSUCCESS"), false));
         items.add(ReportChartBuilder.createLabeledIconPanel("2", "", ElementIconLoader.getPreloadedIcon("RESULTFAILURE"), false));
         items.add(ReportChartBuilder.createLabeledIconPanel("6", "", ElementIconLoader.getPreloadedIcon("RESULTUNKNOWN"), false));
         items.add(ReportChartBuilder.createLabeledIconPanel("0", "", ElementIconLoader.getPreloadedIcon("RESULTNOTEXECUTED"), false));
         items.add(ReportChartBuilder.createLabeledIconPanel("4", "", ElementIconLoader.getPreloadedIcon("RESULTNOTEXECUTABLE"), false));
         CheckboxGroup eProjectMeasure11 = new CheckboxGroup(AppSettings.localization.getTerm("label.Results"), items, 3);
         eProjectMeasure11.setFlagMap(AppSettings.resultNames.get(index++));
         children.add(eProjectMeasure11);
         
         // Extra groups get contiguous position ranges after the twelve fixed ones. With 3
         // attribute names, attributes take positions 12 to 14 and custom fields start at 15; with
         // 2 custom fields, those take 15 to 16 and defects start at 17.
         int catIndex = index;
         int catItemIndex = catIndex + (AppSettings.scriptNames.size()-1);
         ColumnFactory.buildColumns(children, resultsTable, AppSettings.datasetNames, AppSettings.resultNames, attributeValues, catIndex, catItemIndex, "attribute");
         
         // An empty group gives an end one below its start, for example start 15 and end 14, and
         // the next group then starts at 15 again.
         catIndex = catItemIndex + 1;
         catItemIndex = catIndex + (AppSettings.campaignNames.size()-1);
         ColumnFactory.buildColumns(children, resultsTable, AppSettings.datasetNames, AppSettings.resultNames, customFieldValues, catIndex, catItemIndex, "custom field");
         
         catIndex = catItemIndex + 1;
         catItemIndex = catIndex + (AppSettings.iterationNames.size()-1);
         ColumnFactory.buildColumns(children, resultsTable, AppSettings.datasetNames, AppSettings.resultNames, defectValues, catIndex, catItemIndex, "defect");
         
      /*+
      ** RETURN THE CHILDREN LIST
      */
         return children;
      }
      
      @Override
      public void refresh() {
         // New vectors replace the shared runNames and resultNames instead of being cleared, so
         // anyone still holding the old vectors keeps the old values. Both get one null per
         // stepNames entry, which sets how many positions getChildren can read.
         AppSettings.runNames = new Vector();
         AppSettings.resultNames = new Vector();
         
         for(int i=0; i<AppSettings.stepNames.size(); i++) {
            AppSettings.runNames.add(null);
            AppSettings.resultNames.add(null);
         }
         
         // clear then rebuilds the table and summary with the emptied filter values.
         clear();
      }
      
      /*+
      ** GET THE MAIN PIE CHART PANEL
      */
         public ChartPanel getPieChart() {
            // Returns the chart from the last updateSummaryCharts call; it is null before the
            // first successful summary, including while only the generate button is shown.
            return pieChart;
         }
         
         @Override
         public void actionPerformed(ActionEvent e) {
            // parent must implement NodeTableSource, or this cast throws. All data is reloaded
            // from it when the generate button is pressed.
            resultsXml = ((NodeTableSource)parent).getRootNode();
            // The replaced tables and XML feed buildResultsPanel below, which rebuilds the name
            // maps, toolbar, table and summary from them.
            attributesA = ((NodeTableSource) parent).getTableW();
            attributesB = ((NodeTableSource) parent).getTableX();
            attributesC = ((NodeTableSource) parent).getTableY();
            // the test custom-field tables are the parent's own, refilled in place by getRootNode()
            defectFields = ((NodeTableSource) parent).getTableH();
            
            // buildResultsPanel only adds into contentPanel, so the prompt and button must be
            // removed first, and revalidate makes Swing lay out the new children.
            contentPanel.removeAll();
            buildResultsPanel();
            contentPanel.revalidate();
      }

    /* the latest results chart under the report track name (report code 117) */

    public ChartPanel getResultsChart() {
        // Returns the same value as getPieChart.
        return getPieChart();
    }
}
