/*
 * Builds a tabbed results panel of charts for one tree node's statistics. The constructor stores
 * the data node, the dates and the node's SutNodeData, then calls buildContent, which turns each
 * child of the data node into a slice of generated chart XML for a quality line chart. When the
 * owner is a MainWindow, buildContent also derives percentages for a radar chart and per-id result
 * counts for a pyramid chart, using the reader and bug-tracking services. The selected tab index
 * is kept in AppSettings.lineCount: stateChanged writes it and the next panel built reads it back.
 * The chart getters pass the stored charts to the chart builder's clone method.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.descriptor.CIdDescriptor;
import com.zenrano.xcommon.type.descriptor.CResultsDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;
import com.zenrano.xstudio.gui.ReportChartBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Registers itself as the change listener of its own inner tab pane, so tab switches reach
 * stateChanged.
 */
public class QualityProgressPanel extends BasePanel implements ChangeListener {

   /**
    * Created in buildContent only when the data node has children; it stays null on the message
    * path.
    */
   private JTabbedPane tabbedPane;
   /**
    * Success, failure, indefinite, not-executable and not-executed counts of the node; they feed
    * the executed and success percentages and the count slices of the radar.
    */
   private final SutNodeData statistics;
   private final JPanel contentPanel;
   /**
    * Each child is a state element with a date attribute and n1, n2, n3 and quality child elements
    * holding integers.
    */
   private final Node dataNode;
   /**
    * Start and end dates are handed to the line chart builder together as the chart's time range.
    */
   private final Calendar startDate;
   private final Calendar endDate;
   /**
    * Index 0 holds the quality line chart and index 1 the radar chart; both stay null when
    * buildContent returns the message panel, and index 1 is only filled for a MainWindow owner.
    */
   ChartPanel charts[] = new ChartPanel[2];
   /**
    * The three tab contents; radarPanel and pyramidPanel are only built for a MainWindow owner.
    */
   JPanel qualityPanel;
   JPanel radarPanel;
   JPanel pyramidPanel;

   /**
    * Constructor.
    *
    * @param data The data behind the panel.
    * @param startDate The date of the analysis start.
    * @param endDate The date of the analysis end.
    */
    public QualityProgressPanel(final ResultsTabsPanel resultsTabsPanel, final String data, final Node dataNode, final Calendar startDate, final Calendar endDate) {
      super(resultsTabsPanel);
      // The tree node's user object must be a SutNodeData, or the cast throws ClassCastException.
      this.statistics = (SutNodeData) resultsTabsPanel.getTreeTableNode().getUserObject();
      this.dataNode = dataNode;
      this.startDate = startDate;
      this.endDate = endDate;
      // buildContent reads dataNode, the dates and statistics, so those fields must be set before
      // this call.
      this.contentPanel = buildContent();
      // The content is wrapped in a bordered root panel whose centre it fills.
      this.rootPanel = new JPanel();
      this.rootPanel.setLayout(new BorderLayout());
      this.rootPanel.setBorder(AppSettings.cellBorder);
      this.rootPanel.add(this.contentPanel, BorderLayout.CENTER);
   }

   /**
    * Build the content of the panel.
    * @return The new content panel.
    */
    public JPanel buildContent() {
      // getChildNodes is only called when dataNode is set, so a null dataNode leads to the
      // message panel below.
      final NodeList children = (this.dataNode == null) ? null : this.dataNode.getChildNodes();
      // An empty child list takes the same path as a null node; charts, tabbedPane and the tab
      // panels then stay null.
      if ((this.dataNode == null) || (children == null) || (children.getLength() == 0)) {
         final JLabel message = new JLabel("<html><body>" + AppSettings.localization.getTerm("error.content.Not_enough_data") + "</body></html>");
         final JPanel messagePanel = new JPanel();
         messagePanel.add(message);
         return messagePanel;
      } else {
         final StringBuffer buffer = new StringBuffer();
         buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
         buffer.append("<chart>");
         // These four values are declared outside the loop, so a state lacking one of the elements
         // reuses the value from the previous state, or 0 for the first state.
         int n1 = 0;
         int n2 = 0;
         int n3 = 0;
         int quality = 0;
         for (int i = 0; i < children.getLength(); i++) {
            final Node state = children.item(i);
            // Each state's date attribute becomes the slice timestamp in milliseconds.
            final Calendar stateCalendar = CCalendarUtils.stringToCalendar(state.getAttributes().getNamedItem("date").getNodeValue());
            buffer.append("<slice timestamp=\"" + stateCalendar.getTimeInMillis() + "\" ");
            final NodeList values = state.getChildNodes();
            // Child elements with other names, and text nodes between elements, fail every name
            // check and are skipped.
            for (int j = 0; j < values.getLength(); j++) {
               final Node rangeSetting = values.item(j);
               if (rangeSetting.getNodeName().equals("n1")) {
                  n1 = Integer.parseInt(CXmlDocumentFactory.getNodeTextOrCDataContent(rangeSetting));
               } else if (rangeSetting.getNodeName().equals("n2")) {
                  n2 = Integer.parseInt(CXmlDocumentFactory.getNodeTextOrCDataContent(rangeSetting));
               } else if (rangeSetting.getNodeName().equals("n3")) {
                  n3 = Integer.parseInt(CXmlDocumentFactory.getNodeTextOrCDataContent(rangeSetting));
               } else if (rangeSetting.getNodeName().equals("quality")) {
                  quality = Integer.parseInt(CXmlDocumentFactory.getNodeTextOrCDataContent(rangeSetting));
               }
            }
            // Series order follows the label arrays below: with specifications enabled, value2 to
            // value4 carry n3, n2, n1 as Tests, Specifications, Requirements; otherwise value2 and
            // value3 carry n2, n1 as Tests, Requirements. Example: quality 80, n1 60, n2 70
            // without specifications gives value1=80 value2=70 value3=60.
            if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
               buffer.append("value1=\"" + quality + "\" value2=\"" + n3 + "\" value3=\"" + n2 + "\" value4=\"" + n1 + "\"");
            } else {
               buffer.append("value1=\"" + quality + "\" value2=\"" + n2 + "\" value3=\"" + n1 + "\"");
            }
            buffer.append("/>");
         }
         buffer.append("</chart>");
         // The first child of the parsed document is the chart root element, which the chart
         // builder reads the slices from.
         final Node chartSource
             = CXmlDocumentFactory.createXMLDoc(buffer.toString()).getFirstChild();
         if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
            // Labels and colours are positional and must stay in the same order as value1 onward
            // in each slice.
            this.charts[0] = ReportChartBuilder.createLineChartPanel(
                null,
                null,
                "%",
                chartSource,
                new String[]{
                    AppContext.localization.getTerm("label.Quality"),
                    AppSettings.localization.getTerm("element.Tests"),
                    AppSettings.localization.getTerm("element.Specifications"),
                    AppSettings.localization.getTerm("element.Requirements")
                },
                new Color[]{
                    IConstantsStyle.COLOR_BARCHART_QUALITY_GOOD,
                    IConstantsStyle.COLOR_BARCHART_COVERAGE_N1,
                    IConstantsStyle.COLOR_BARCHART_COVERAGE_N2,
                    IConstantsStyle.COLOR_BARCHART_COVERAGE_N3
                },
                false, startDate, endDate);
         } else {
            this.charts[0] = ReportChartBuilder.createLineChartPanel(
                null,
                null,
                "%",
                chartSource,
                new String[]{
                    AppSettings.localization.getTerm("label.Quality"),
                    AppSettings.localization.getTerm("element.Tests"),
                    AppSettings.localization.getTerm("element.Requirements")
                },
                new Color[]{
                    IConstantsStyle.COLOR_BARCHART_QUALITY_GOOD,
                    IConstantsStyle.COLOR_BARCHART_COVERAGE_N1,
                    IConstantsStyle.COLOR_BARCHART_COVERAGE_N2
                },
                false, startDate, endDate);
         }

         // The style block is scaled to the display scale and font size and defines highlight
         // classes the localized info text can use.
         final JLabel message =
             new JLabel("<html><head>" + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize,
                 "   <style TYPE=\"text/css\">\n      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n      .highlight_green     {font-weight:bold; color:#6da57d}\n      .highlight_purple_n1 {font-weight:bold; color:#9985c3}\n      .highlight_purple_n2 {font-weight:bold; color:#a18fc9}\n      .highlight_purple_n3 {font-weight:bold; color:#a899cf}\n   </style>\n")
                 + "</head><body>" + AppSettings.localization.getTerm("label.quality_progress_graph_information") + "</body></html>");
         message.setIcon(ElementIconLoader.getPreloadedIcon("INFO"));
         message.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));

         this.qualityPanel = new JPanel(new BorderLayout());
         this.qualityPanel.setBorder(AppSettings.cellBorder);
         this.qualityPanel.add(message, BorderLayout.NORTH);
         this.qualityPanel.add(this.charts[0], BorderLayout.CENTER);

         // The radar and pyramid charts need selection data that only a MainWindow owner provides,
         // so other owners get the quality tab alone.
         if (this.owner instanceof MainWindow) {
            final Vector<Integer> selectedTests = ((MainWindow) this.owner).getTestIds();
            // This count is the divisor for coverage1 and coverage2. With zero selected
            // requirements both values stay 0.
            final int selectedReqCount = ((MainWindow) this.owner).getSelectedRequirements().size();
            // The ratio string is read as two numbers separated by a colon; each is divided by the
            // selected requirement count and turned into a rounded percentage. For example, "3:5"
            // with 10 requirements gives coverage1 30 and coverage2 50. A part that fails to parse
            // leaves its value at 0.
            final String ratio = ServiceLocator.getReader().getRatioString(selectedTests);
            int coverage1 = 0;
            int coverage2 = 0;
            if (ratio != null && ratio.length() > 0 && selectedReqCount > 0) {
               String[] items = ratio.split(":");
               try {
                  coverage1 = (int) Math.round(Double.parseDouble(items[0]) * 100.0 / (double) selectedReqCount);
               } catch (NumberFormatException ex) {
               }
               try {
                  coverage2 = (int) Math.round(Double.parseDouble(items[1]) * 100.0 / (double) selectedReqCount);
               } catch (NumberFormatException ex) {
               }
            }
            // Not-executable results count in the divisor unless the setting excludes them.
            // Example: 6 success, 2 failure, 1 indefinite, 3 not executable and 8 not executed
            // give a sum of 20, coverage3 round(900/20)=45 and coverage4 round(600/20)=30;
            // excluding not executable gives 17, 53 and 35. With every count 0 the division is
            // 0.0/0.0, NaN, which Math.round turns into 0.
            final int qualitySum = statistics.nbSuccess + statistics.nbFailure + statistics.nbIndefinite + (AppSettings.applicationConfigBackup.doesIgnoreNotExecutableInProgressAndQuality() ? 0 : statistics.nbNotExecutable) + statistics.nbNotExecuted;
            final int coverage3 = (int) Math.round((100.0 * (statistics.nbSuccess + statistics.nbFailure + statistics.nbIndefinite)) / (double) qualitySum);
            final int coverage4 = (int) Math.round((100.0 * (statistics.nbSuccess)) / (double) qualitySum);
            Map statusCounts = new HashMap();
            Vector selectedKeys = new Vector();
            // Only the first configured bug-tracking type is consulted. Type 1 reads per-status
            // counts from the reader, types 3 to 15 tally issue statuses here, and any other type
            // leaves statusCounts empty, so coverage5 stays 0.
            switch (AppSettings.bugTrackingDatabaseTypes[0]) {
               case 1:
                  statusCounts = ServiceLocator.getReader().getStatusCounts("" + statistics.getId());
                  selectedKeys = ReportFieldUtils.closedStatusCodes();
                  break;
               case 3:
               case 4:
               case 5:
               case 6:
               case 7:
               case 8:
               case 9:
               case 10:
               case 11:
               case 12:
               case 13:
               case 14:
               case 15:
                  // The related XML lists object elements whose id attributes become the id list
                  // passed to the bug-tracking engine.
                  final Node relatedSource = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getRelatedXml(
                      0,
                      "" + statistics.getId())).getFirstChild();

                  final Vector<Integer> requirementIds = new Vector<>();
                  final NodeList wrapper = CXmlDocumentFactory.getNodeObjListFromXPath(relatedSource, "object");
                  for (int i = 0; i < wrapper.getLength(); i++) {
                     final Node object = wrapper.item(i);
                     requirementIds.add(Integer.parseInt(object.getAttributes().getNamedItem("id").getNodeValue()));
                  }
                  final Map statuses = ServiceLocator.getBugTrackingEngine(0).getIssuesInList(requirementIds, true);
                  // Each issue record's status is tallied, with counts stored as CIdDescriptor
                  // wrappers so that the loop below reads them the same way as the reader's map.
                  final Iterator it = statuses.entrySet().iterator();
                  while (it.hasNext()) {
                     final Map.Entry entry = (Map.Entry) it.next();
                     final ItemRecord record = (ItemRecord) entry.getValue();
                     final String recordStatus = record.recordStatus;
                     if (statusCounts.get(recordStatus) != null) {
                        int amount = ((CIdDescriptor) statusCounts.get(recordStatus)).id;
                        statusCounts.put(recordStatus, new CIdDescriptor(amount + 1));
                     } else {
                        statusCounts.put(recordStatus, new CIdDescriptor(1));
                     }
                  }
                  // The engine's status list serves as the set of keys counted as closed below.
                  selectedKeys = ServiceLocator.getBugTrackingEngine(0).getStatuses();
                  break;
               default:
                  break;
            }
            int coverage5 = 0;
            int total = 0;
            int closed = 0;
            Iterator iterator = statusCounts.entrySet().iterator();
            while (iterator.hasNext()) {
               Map.Entry entry = (Map.Entry) iterator.next();
               String status = (String) entry.getKey();
               int frequency = ((CIdDescriptor) entry.getValue()).id;
               // Keys are compared as strings. Example: closed statuses totalling 3 out of 4
               // issues give coverage5 = round(75.0) = 75. With no issues, total is 0 and
               // coverage5 stays 0.
               if (selectedKeys.contains("" + status)) {
                  closed += frequency;
               }
               total += frequency;
            }
            if (total > 0) {
               coverage5 = (int) Math.round(100.0 * closed / total);
            }

            // Each slice pairs a fixed scale of 100 (value0) with one value (value1). Slices are
            // appended in the order of the axis labels passed below: 8 with specifications enabled
            // and 7 without.
            final StringBuffer sryderWebBuffer = new StringBuffer();
            sryderWebBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
            sryderWebBuffer.append("<chart>");
            sryderWebBuffer.append("<slice value0=\"100\" value1=\"" + statistics.getFullCount() + "\"/>");
            if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
               sryderWebBuffer.append("<slice value0=\"100\" value1=\"" + statistics.getSpecCount() + "\"/>");
               sryderWebBuffer.append("<slice value0=\"100\" value1=\"" + statistics.getExcludedCount() + "\"/>");
            } else {
               sryderWebBuffer.append("<slice value0=\"100\" value1=\"" + statistics.getExcludedCount() + "\"/>");
            }
            sryderWebBuffer.append("<slice value0=\"100\" value1=\"" + coverage1 + "\"/>");
            sryderWebBuffer.append("<slice value0=\"100\" value1=\"" + coverage2 + "\"/>");
            sryderWebBuffer.append("<slice value0=\"100\" value1=\"" + coverage3 + "\"/>");
            sryderWebBuffer.append("<slice value0=\"100\" value1=\"" + coverage4 + "\"/>");
            sryderWebBuffer.append("<slice value0=\"100\" value1=\"" + coverage5 + "\"/>");
            sryderWebBuffer.append("</chart>");
            final Node spiderWebChartSource
                = CXmlDocumentFactory.createXMLDoc(sryderWebBuffer.toString()).getFirstChild();
            this.charts[1] = ReportChartBuilder.createSpiderWebChartPanel(
                null,
                spiderWebChartSource,
                new String[]{
                    statistics.getName()
                },
                (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
                ? new String[]{
                    AppSettings.localization.getTerm("report.Cov_by_reqs_percent"),
                    AppSettings.localization.getTerm("report.Cov_by_specs_percent"),
                    AppSettings.localization.getTerm("report.Cov_by_tests_percent"),
                    AppSettings.localization.getTerm("report.Testcases_ready_for_manual_run_percent"),
                    AppSettings.localization.getTerm("report.Testcases_ready_for_automated_run_percent"),
                    AppSettings.localization.getTerm("report.Testcases_executed_percent"),
                    AppSettings.localization.getTerm("report.Testcases_success_percent"),
                    AppSettings.localization.getTerm("report.Bugs_closed_percent")
                }
                : new String[]{
                    AppSettings.localization.getTerm("report.Cov_by_reqs_percent"),
                    AppSettings.localization.getTerm("report.Cov_by_tests_percent"),
                    AppSettings.localization.getTerm("report.Testcases_ready_for_manual_run_percent"),
                    AppSettings.localization.getTerm("report.Testcases_ready_for_automated_run_percent"),
                    AppSettings.localization.getTerm("report.Testcases_executed_percent"),
                    AppSettings.localization.getTerm("report.Testcases_success_percent"),
                    AppSettings.localization.getTerm("report.Bugs_closed_percent")
                }
            );
            this.radarPanel = new JPanel(new BorderLayout());
            this.radarPanel.setBorder(AppSettings.cellBorder);
            this.radarPanel.add(this.charts[1], BorderLayout.CENTER);
         }

         if (this.owner instanceof MainWindow) {
            // Requirement ids map through the reader's idMap to the ids that key the pyramid
            // buckets; with none selected, the map stays empty and every row shows zeros.
            final Vector requirementsIds = ((MainWindow) this.owner).getSelectedRequirements();
            Map idMap = new HashMap();
            if (requirementsIds != null && requirementsIds.size() > 0) {
               idMap = ServiceLocator.getReader().getIdMap(requirementsIds);
            }

            // Falls back to the source node when no test case XML is available.
            Node project = ((MainWindow) this.owner).getTestcasesXml();
            if (project == null) {
               project = ((MainWindow) this.owner).getSourceNode();
            }

            final Hashtable<Integer, CResultsDescriptor> parts = new Hashtable<>();
            final Iterator idMapIterator = idMap.values().iterator();
            while (idMapIterator.hasNext()) {
               final CIdDescriptor entry = (CIdDescriptor) idMapIterator.next();
               final int id = entry.id;
               // One zeroed bucket is made per distinct mapped id, so several requirements mapping
               // to the same id share a bucket.
               if (parts.get(id) == null) {
                  parts.put(id, new CResultsDescriptor(0, 0, 0, 0, 0));
               }
            }

            // Only object children count. Each one's id is mapped through idMap, and its result
            // code picks the counter: 0 not executed, 1 success, 2 failure, 3 indefinite, 4 not
            // executable; any other code is ignored.
            final NodeList projectChildren = project.getChildNodes();
            for (int i = 0; i < projectChildren.getLength(); i++) {
               final Node child = projectChildren.item(i);
               if (child.getNodeName().equals("object")) {
                  final NamedNodeMap attributes = child.getAttributes();
                  final String originalRequirementValue = attributes.getNamedItem("id").getNodeValue();
                  final String result = attributes.getNamedItem("result").getNodeValue();
                  int requirementId = ((CIdDescriptor) idMap.get(Integer.parseInt(originalRequirementValue))).id;
                  switch (Short.parseShort(result)) {
                     case 0:
                        parts.get(requirementId).nbNotExecuted++;
                        break;
                     case 1:
                        parts.get(requirementId).nbSuccess++;
                        break;
                     case 2:
                        parts.get(requirementId).nbFailure++;
                        break;
                     case 3:
                        parts.get(requirementId).nbIndefinite++;
                        break;
                     case 4:
                        parts.get(requirementId).nbNotExecutable++;
                        break;
                     default:
                        break;
                  }
               }
            }
            final StringBuffer pyramidBuffer = new StringBuffer();
            pyramidBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
            pyramidBuffer.append("<chart>");
            // Each row is looked up by the testTypeIds entry, which must be an Integer for the
            // Hashtable lookup to hit. Rows with no data show as zeros.
            for (int i = 0; i < AppSettings.testTypeIds.size(); i++) {
               pyramidBuffer.append("   <slice name=\"" + AppSettings.testTypeIds.get(i) + "\" ");
               CResultsDescriptor part = parts.get(AppSettings.testTypeIds.get(i));
               if (part == null) {
                  part = new CResultsDescriptor(0, 0, 0, 0, 0);
               }
               // The slice order differs from the result codes: value1 success, value2 failure,
               // value3 indefinite, value4 not executed, value5 not executable.
               pyramidBuffer
                   .append("value1=\"" + (part.nbSuccess) + "\" value2=\"" + (part.nbFailure) + "\" value3=\"" + (part.nbIndefinite) + "\" value4=\"" + (part.nbNotExecuted) + "\" value5=\"" + (part.nbNotExecutable) + "\" ");
               pyramidBuffer.append("/>");
            }
            pyramidBuffer.append("</chart>");
            final Node pyramidChartSource = CXmlDocumentFactory.createXMLDoc(pyramidBuffer.toString()).getFirstChild();
            // The pyramid is drawn through RadarChartView with the owner panel and the generated
            // chart source.
            final RadarChartView pyramidChartView = new RadarChartView(this.getOwnerPanel(), pyramidChartSource, false);
            this.pyramidPanel = new JPanel(new BorderLayout());
            this.pyramidPanel.setBorder(AppSettings.cellBorder);
            this.pyramidPanel.add(pyramidChartView.getChartPanel(), BorderLayout.CENTER);
         }

         this.tabbedPane = new JTabbedPane();
         this.tabbedPane.setFont(AppSettings.normalPlainFont);
         this.tabbedPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
         this.tabbedPane.setBorder(AppSettings.cellBorder);
         // The quality tab is always first; for a MainWindow owner the radar and pyramid tabs
         // follow at indexes 1 and 2.
         this.tabbedPane.addTab(
             AppSettings.localization.getTerm("label.Quality_progress"),
             null, this.qualityPanel,
             AppSettings.localization.getTerm("tooltip.item._get", "label.some_statistics"));
         if (this.owner instanceof MainWindow) {
            this.tabbedPane.addTab(
                AppSettings.localization.getTerm("label.KPI_radar"),
                null, this.radarPanel,
                AppSettings.localization.getTerm("tooltip.item._get", "label.the_radar"));
            this.tabbedPane.addTab(
                AppSettings.localization.getTerm("label.Tests_pyramid"),
                null, this.pyramidPanel,
                AppSettings.localization.getTerm("tooltip.item._get", "label.the_tests_pyramid"));
         }

         final JPanel panel = new JPanel(new BorderLayout());
         panel.add(this.tabbedPane, BorderLayout.CENTER);

         // The listener is attached before the selection is restored, so the restored index is
         // written straight back to AppSettings.lineCount. An index out of range for this pane,
         // such as 2 when only the quality tab exists, throws and is swallowed, which leaves the
         // first tab selected.
         tabbedPane.addChangeListener(this);
         try {
            this.tabbedPane.setSelectedIndex(AppSettings.lineCount);
         } catch (Exception ex) {
         }

         return panel;
      }
   }

   /**
    * Implementing abstract method from {@link javax.swing.event.ChangeListener}
    * @param event A reference to the Event that has been fired.
    */
   @Override
   public void stateChanged(final ChangeEvent event) {
      final JTabbedPane pane = (JTabbedPane) event.getSource();
      // Only this panel's own tab pane updates the shared setting, which the next panel built
      // reads back in buildContent.
      if (pane == this.tabbedPane) {
         // maintain in application settings currently selected tab
         AppSettings.lineCount = pane.getSelectedIndex();
      }
   }

   /**
    * Charts are built once in the constructor, so this panel has nothing to reload.
    */
   @Override
   public void refresh() {
      // nothing to refresh
   }

   /**
    * Passes charts[0] to ReportChartBuilder.cloneChartPanel and returns the result; charts[0] is
    * null when the message panel was built.
    */
   public ChartPanel getQualityChart() {
      return ReportChartBuilder.cloneChartPanel(this.charts[0]);
   }

   /**
    * Uses charts[1], which is only set for a MainWindow owner whose data node has children.
    */
   public ChartPanel getCoverageChart() {
      return ReportChartBuilder.cloneChartPanel(this.charts[1]);
   }

    /* the quality line chart and the KPI radar under the report track names */

    public ChartPanel getQualityProgressChart() {
        return getQualityChart();
    }

    public ChartPanel getQualityRadarChart() {
        return getCoverageChart();
    }
}
