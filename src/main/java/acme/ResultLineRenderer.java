/*
 * JFreeChart XY renderer that colours each series with a fixed result colour chosen by its index
 * and hides every series from the legend.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import java.awt.Color;
import java.awt.Paint;

import org.jfree.chart.renderer.xy.StandardXYItemRenderer;

public class ResultLineRenderer extends StandardXYItemRenderer {
    public ResultLineRenderer(CampaignProgressDetails campaignProgressDetailsPar) {
        campaignProgressDetails = campaignProgressDetailsPar;
        setBaseSeriesVisibleInLegend(false);
    }
    final CampaignProgressDetails campaignProgressDetails;

    /**
     * Only the series index matters: every point of series 2 gets the success line colour, and
     * series 5 or above falls back to gray.
     */
    public Paint getItemPaint(int i, int j)
    {
        switch(i)
        {
        case 0: return IConstantsStyle.COLOR_RESULT_NOT_EXECUTABLE_LINE;
        case 1: return IConstantsStyle.COLOR_RESULT_NOT_EXECUTED_LINE;
        case 2: return IConstantsStyle.COLOR_RESULT_SUCCESS_LINE;
        case 3: return IConstantsStyle.COLOR_RESULT_FAILURE_LINE;
        case 4: return IConstantsStyle.COLOR_RESULT_INDEFINITE_LINE;
        }
        return Color.gray;
    }
}
