/*
 * Draws stock-style series in a scientific form. Each candle is a narrowed box between the open
 * and close values, filled white when close is not below open and red otherwise, with a black
 * outline. Lines in the chosen candle colour reach the minimum and maximum. The raw style draws
 * only the min-to-max line. Every projection reuses the three point fields, so one instance must
 * not draw on several threads at once.
 */
package lordano.utils.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

import lt.monarch.chart.AbstractChartObject;
import lt.monarch.chart.AxisMapper;
import lt.monarch.chart.chart2D.Axis2D;
import lt.monarch.chart.chart2D.Point2D;
import lt.monarch.chart.chart2D.StockDataModel;
import lt.monarch.chart.chart2D.StockSeries;

public class ScienceSeries extends StockSeries
{
	
	/**
	 * Colour of the vertical lines in both the candle and the raw styles; it defaults to black.
	 */
	private Color candleColor = Color.black;

	private Point startPoint = new Point(), endPoint = new Point();

	private Point2D dataPoint = new Point2D();

	public ScienceSeries(StockDataModel model, AxisMapper mapperX, AxisMapper mapperY)
	{
		super(model, mapperX, mapperY);
	}

	public void setCandleColor(Color value)
	{
		candleColor = value;
	}

	protected void drawStock_CANDLE(Graphics g, double position, double halfWidth,
		double open, double max, double min, double close)
	{
		int axisFlag = Axis2D.e;
		// The body is half as wide as the base class asks for; a halfWidth of 0.4 draws from
		// position - 0.2 to position + 0.2.
		halfWidth = halfWidth / 2.;
		double bodyTop = Math.min(open, close), bodyBottom = Math.max(open, close);
		// draw body
		dataPoint.x = position - halfWidth;
		dataPoint.y = bodyBottom;
		// The two opposite corners are projected to screen points, and the rectangle's width and
		// height are their differences.
		chart().projector().project(dataPoint, startPoint);
		dataPoint.x = position + halfWidth;
		dataPoint.y = bodyTop;
		chart().projector().project(dataPoint, endPoint);
		g.setColor(close >= open? Color.white : Color.red);
		g.fillRect(startPoint.x, startPoint.y, endPoint.x - startPoint.x,
			endPoint.y - startPoint.y);
		g.setColor(Color.black);
		g.drawRect(startPoint.x, startPoint.y, endPoint.x - startPoint.x,
			endPoint.y - startPoint.y);
		// draw upper line
		dataPoint.x = position;
		// This line runs from min up to the larger of open and close.
		dataPoint.y = min;
		chart().projector().project(dataPoint, startPoint);
		dataPoint.y = bodyBottom;
		chart().projector().project(dataPoint, endPoint);
		g.setColor(candleColor);
		g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
		// draw lower line
		dataPoint.x = position;
		// This line runs from the smaller of open and close up to max.
		dataPoint.y = bodyTop;
		chart().projector().project(dataPoint, startPoint);
		dataPoint.y = max;
		chart().projector().project(dataPoint, endPoint);
		g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
		if (axisFlag != 0) AbstractChartObject.b = !AbstractChartObject.b;
	}

    protected void drawStock_RAW(Graphics g, double position, double halfWidth,
                                 double open, double max, double min, double close)
    {
		// Raw style draws a single vertical line from max to min at the point's position.
		g.setColor(candleColor);
		dataPoint.x = position;
		dataPoint.y = max;
		chart().projector().project(dataPoint, startPoint);
		dataPoint.y = min;
		chart().projector().project(dataPoint, endPoint);
		g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
    }
}
