package acme;

import com.zenrano.xcommon.IConstantsStyle;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Colours and shapes each point by its Y value, truncated to int.
 */
public class CollectionRenderer extends StandardXYItemRenderer
{
	TimeSeriesCollection dataset;
	final CampaignProgressDetails owner;
	
	public CollectionRenderer(CampaignProgressDetails owner, TimeSeriesCollection dataset)
	{
		super(StandardXYItemRenderer.SHAPES);
		
		this.owner=owner;
		this.dataset=dataset;
		setBaseSeriesVisibleInLegend(false);
	}

	/**
	* Returns the paint with which to fill a data item.
	* @param series The series index.
	* @param item The item index.
	* @return The paint.
	*/
	public Paint getItemPaint(final int series, final int item)
	{		
		// Y is truncated, so 7.9 is treated as 7. The pairs 7/2, 1/6, 3/8 and 0/5 share colours.
		// Any other value is grey.
		switch((int)dataset.getYValue(series, item))
		{
			case 7: 
				return IConstantsStyle.COLOR_RESULT_SUCCESS_DOT;
			case 1: 
				return IConstantsStyle.COLOR_RESULT_NOT_EXECUTED_DOT;
			case 3: 
				return IConstantsStyle.COLOR_RESULT_FAILURE_DOT;
			case 0: 
				return IConstantsStyle.COLOR_RESULT_NOT_EXECUTABLE_DOT;
			case 9: 
				return IConstantsStyle.COLOR_RESULT_UNKNOWN_DOT;
			case 2: 
				return IConstantsStyle.COLOR_RESULT_SUCCESS_DOT;
			case 6: 
				return IConstantsStyle.COLOR_RESULT_NOT_EXECUTED_DOT;
			case 8: 
				return IConstantsStyle.COLOR_RESULT_FAILURE_DOT;
			case 5: 
				return IConstantsStyle.COLOR_RESULT_NOT_EXECUTABLE_DOT;
			case 4: 
				return IConstantsStyle.COLOR_RESULT_INDEFINITE_DOT;
		}
		return Color.gray;
	}
  
	/**
	* Returns the shape for a data item.
	* @param series The series index.
	* @param item The item index.
	* @return The shape.
	*/
	public Shape getItemShape(int series, int item)
	{
		// Values 0 to 4 give a thin 1x6 bar centred on the point. Values 5 to 9 give a 4x4 circle.
		// Anything else gives a 5x5 circle from the origin. All sizes scale by scaleX.
		switch((int)dataset.getYValue(series, item))
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				return new Rectangle2D.Double(0, -3*AppSettings.scaleX, 1*AppSettings.scaleX, 6*AppSettings.scaleX); 
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				return new Ellipse2D.Double(0, -2*AppSettings.scaleX, 4*AppSettings.scaleX, 4*AppSettings.scaleX); 
		}
		return new Ellipse2D.Double(0,0,5*AppSettings.scaleX,5*AppSettings.scaleX); 
	}
	
}
