// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.chart2D;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

import lt.monarch.chart.AbstractChartDataModel;
import lt.monarch.chart.AbstractChartObject;
import lt.monarch.chart.AxisMapper;
import lt.monarch.chart.Chart;
import lt.monarch.chart.ChartDataModelChangeEvent;
import lt.monarch.chart.ChartDataModelListener;
import lt.monarch.chart.legend.LegendSymbol;
import lt.monarch.chart.marker.SimpleMarkerBase;

/** Base of the 2D series: model, mappers, name, colour, stroke and marker; repaints when they change. */
public abstract class Series2D extends AbstractChartObject {
    protected final Object model;
    protected final AxisMapper mapperX, mapperY;
    private String name;
    protected Color lineColor = Color.black;
    protected Stroke stroke = new BasicStroke(1f);
    protected SimpleMarkerBase marker;
    private final ChartDataModelListener modelListener = new ChartDataModelListener() {
        public void modelChanged(ChartDataModelChangeEvent event) {
            repainter.run();
        }
    };

    protected Series2D(Object model, AxisMapper mapperX, AxisMapper mapperY) {
        this.model = model;
        this.mapperX = mapperX;
        this.mapperY = mapperY;
    }

    public void setChart(Chart chart) {
        watchAll(false);
        super.setChart(chart);
        if (chart != null) watchAll(true);
    }

    private void watchAll(boolean on) {
        watch(mapperX, on);
        watch(mapperY, on);
        if (model instanceof AbstractChartDataModel) {
            if (on) ((AbstractChartDataModel) model).addListener(modelListener);
            else ((AbstractChartDataModel) model).removeListener(modelListener);
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setLineColor(Color c) {
        lineColor = c;
        repainter.run();
    }

    public void setStroke(Stroke s) {
        stroke = s;
    }

    public void showMarkers(SimpleMarkerBase m) {
        marker = m;
    }

    /** Position 0..1 of a value on an axis, NaN when it is missing. */
    protected static double map(AxisMapper m, Object v) {
        if (!(v instanceof Number)) return Double.NaN;
        double d = ((Number) v).doubleValue();
        return Double.isNaN(d) || Double.isInfinite(d) ? Double.NaN : m.map(v);
    }

    /** A short line in the series colour with its marker. */
    public LegendSymbol createLegendSymbol() {
        return new LegendSymbol() {
            public void draw(Graphics2D g, Rectangle r) {
                int y = r.y + r.height / 2;
                g.setColor(lineColor);
                g.setStroke(stroke);
                g.drawLine(r.x, y, r.x + r.width, y);
                if (marker != null) {
                    marker.setLocation(r.x + r.width / 2, y);
                    marker.draw(g);
                }
            }
        };
    }
}
