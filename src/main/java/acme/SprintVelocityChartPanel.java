/*
 * Builds a sprint's two-chart tab from two XML trees: a line chart of remaining and done work per
 * statistics date, and a stacked bar chart of done versus left work per task. The constructor
 * passes each tree once through a static builder, wraps each chart in a ChartPanel, stacks them in
 * a two-row grid and installs that grid in the inherited panel field. Nothing is updated in place:
 * refresh asks the SprintTabs parent to rebuild the whole tab.
 */
package acme;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JPanel;

import com.zenrano.xcommon.utils.CTraceUtils;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The velocity tab of a sprint: the work remaining and done as recorded by the sprint
 * statistics (<list><state date><remaining/><done/></state></list>), and the work done and
 * left on each of its tasks (<list><task id estimated progress/></list>).
 */
public class SprintVelocityChartPanel extends BasePanel
{
    /**
     * Both chart panels are set only in the constructor and are kept so the getters can hand out
     * the charts.
     */
    private ChartPanel velocityChart;
    private ChartPanel burnChart;

    public SprintVelocityChartPanel(ResultsTabsPanel pParent, String pName, Node pVelocityXmlRoot, Node pBurnXmlRoot)
    {
        super(pParent);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[velocity tab  ]  ", "sprint velocity panel constructed");
        // A root that is not an Element gives an empty dataset, so the chart is still built, just
        // without values.
        velocityChart = new ChartPanel(buildVelocityChart(pVelocityXmlRoot));
        burnChart = new ChartPanel(buildBurnChart(pBurnXmlRoot));
        // Two rows and one column put the velocity chart on top and the per-task chart below it.
        JPanel lCharts = new JPanel(new GridLayout(2, 1));
        lCharts.add(velocityChart);
        lCharts.add(burnChart);
        panel = new JPanel(new BorderLayout());
        panel.setBorder(AppSettings.cellBorder);
        panel.add(lCharts, BorderLayout.CENTER);
    }

    /** remaining and done work per recorded statistics date */
    private static JFreeChart buildVelocityChart(Node pRoot)
    {
        DefaultCategoryDataset lDataset = new DefaultCategoryDataset();
        String lRemaining = AppSettings.localization.getTerm("label.Remaining_time");
        String lDone = AppSettings.localization.getTerm("label.Progress");
        // getElementsByTagName searches all descendants, so state elements nested anywhere under
        // the root count, in document order, and each date becomes a category.
        NodeList lStates = pRoot instanceof Element ? ((Element) pRoot).getElementsByTagName("state") : null;
        for (int i = 0; lStates != null && i < lStates.getLength(); i++) {
            Element lState = (Element) lStates.item(i);
            String lDate = lState.getAttribute("date");
            // A missing remaining or done child reads as zero work, so the date still gets both
            // points; two states with the same date share one category, and the later values
            // replace the earlier ones.
            lDataset.addValue(number(childText(lState, "remaining")), lRemaining, lDate);
            lDataset.addValue(number(childText(lState, "done")), lDone, lDate);
        }
        return ChartFactory.createLineChart(AppSettings.localization.getTerm("label.Velocity"), "", "", lDataset,
                PlotOrientation.VERTICAL, true, true, false);
    }

    /** per task, the estimated work done (estimated * progress / 100) and the work left */
    private static JFreeChart buildBurnChart(Node pRoot)
    {
        DefaultCategoryDataset lDataset = new DefaultCategoryDataset();
        String lRemaining = AppSettings.localization.getTerm("label.Remaining_time");
        String lDone = AppSettings.localization.getTerm("label.Progress");
        NodeList lTasks = pRoot instanceof Element ? ((Element) pRoot).getElementsByTagName("task") : null;
        for (int i = 0; lTasks != null && i < lTasks.getLength(); i++) {
            Element lTask = (Element) lTasks.item(i);
            double lEstimated = number(lTask.getAttribute("estimated"));
            // Example: estimated 8 and progress 25 give 8 * 25 / 100 = 2 done and 6 left, so the
            // two stacked parts add up to the estimate.
            double lDoneWork = lEstimated * number(lTask.getAttribute("progress")) / 100;
            // Bars are keyed by the task's id attribute, so tasks that share an id overwrite each
            // other's values.
            lDataset.addValue(lDoneWork, lDone, lTask.getAttribute("id"));
            lDataset.addValue(lEstimated - lDoneWork, lRemaining, lTask.getAttribute("id"));
        }
        return ChartFactory.createStackedBarChart(AppSettings.localization.getTerm("label.Estimated"), "", "", lDataset,
                PlotOrientation.VERTICAL, true, true, false);
    }

    private static String childText(Element pParent, String pTag)
    {
        NodeList lNodes = pParent.getElementsByTagName(pTag);
        // Only the first matching descendant is read, and its full text content is used.
        return lNodes.getLength() == 0 ? "" : lNodes.item(0).getTextContent();
    }

    private static double number(String pValue)
    {
        try {
            // Trimming first lets padded text such as " 12.5 " read as 12.5.
            return Double.parseDouble(pValue.trim());
        } catch (Exception e) {     // empty or not numeric: no work
            return 0;
        }
    }

    public JFreeChart getVelocityChart()
    {
        // Returns the chart built at construction, not one reread from the XML.
        return velocityChart.getChart();
    }

    public JFreeChart getBurnChart()
    {
        return burnChart.getChart();
    }

    /** rereads the sprint statistics: the owner rebuilds this tab and puts the new one in place */
    @Override
    public void refresh()
    {
        ((SprintTabs) parent).refreshVelocity();
    }
}
