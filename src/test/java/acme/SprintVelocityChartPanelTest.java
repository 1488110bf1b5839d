/*
 * Builds a SprintVelocityChartPanel from a velocity XML list and a burn XML list, then reads
 * values back from the datasets of its two bar charts.
 */
package acme;

import static org.junit.Assert.*;

import org.jfree.chart.plot.CategoryPlot;
import org.jfree.data.category.CategoryDataset;
import org.junit.Test;
import org.w3c.dom.Node;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;

public class SprintVelocityChartPanelTest
{
    @Test
    public void splitsEachTaskIntoWorkDoneAndLeftAndPlotsTheStatistics()
    {
        // Headless mode only takes effect if it is set before AWT's toolkit starts.
        System.setProperty("java.awt.headless", "true");
        AppSettings.localization = new CLocalization("XSTUDIO", "en", "US");
        Node lVelocity = CXmlDocumentFactory.createXMLDoc("<list><state date=\"2026-01-02\"><remaining>8</remaining><done>2</done></state></list>").getFirstChild();
        Node lBurn = CXmlDocumentFactory.createXMLDoc("<list><task id=\"4\" estimated=\"10\" progress=\"30\"/><task id=\"5\" estimated=\"\" progress=\"\"/></list>").getFirstChild();
        SprintVelocityChartPanel lPanel = new SprintVelocityChartPanel(null, null, lVelocity, lBurn);

        CategoryDataset lBurnData = ((CategoryPlot) lPanel.getBurnChart().getPlot()).getDataset();
        // Task 4 has estimate 10 and progress 30, giving 10 * 30 / 100 = 3 done (row 0) and 7 left
        // (row 1).
        assertEquals(3.0, lBurnData.getValue(0, 0).doubleValue(), 0.001);
        assertEquals(7.0, lBurnData.getValue(1, 0).doubleValue(), 0.001);
        // Task 5 has an empty estimate and progress, which counts as 0 work left.
        assertEquals(0.0, lBurnData.getValue(1, 1).doubleValue(), 0.001);
        CategoryDataset lVelocityData = ((CategoryPlot) lPanel.getVelocityChart().getPlot()).getDataset();
        // Row 0 holds each state's remaining value. Its column key is the state's date attribute.
        assertEquals(8.0, lVelocityData.getValue(0, 0).doubleValue(), 0.001);
        assertEquals("2026-01-02", lVelocityData.getColumnKey(0));
    }
}
