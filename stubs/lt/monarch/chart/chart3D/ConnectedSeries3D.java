// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.chart3D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import lt.monarch.chart.AbstractChartObject;
import lt.monarch.chart.AxisMapper;
import lt.monarch.chart.Chart;
import lt.monarch.chart.ChartDataModelChangeEvent;
import lt.monarch.chart.ChartDataModelListener;
import lt.monarch.chart.SimpleChartDataModel3D;
import lt.monarch.chart.chart3D.engine.Point3D;
import lt.monarch.chart.legend.LegendSymbol;

/** Points of a 3D model joined by a line in the cube. */
public class ConnectedSeries3D extends AbstractChartObject {
    private final SimpleChartDataModel3D model;
    private final AxisMapper mx, my, mz;
    private Color color = Color.black;
    private final ChartDataModelListener listener = new ChartDataModelListener() {
        public void modelChanged(ChartDataModelChangeEvent event) {
            repainter.run();
        }
    };

    public ConnectedSeries3D(SimpleChartDataModel3D model, AxisMapper mx, AxisMapper my, AxisMapper mz) {
        this.model = model;
        this.mx = mx;
        this.my = my;
        this.mz = mz;
    }

    public void setLineColor(Color c) {
        color = c;
    }

    public void setChart(Chart chart) {
        model.removeListener(listener);
        super.setChart(chart);
        if (chart != null) model.addListener(listener);
    }

    public LegendSymbol createLegendSymbol() {
        return new LegendSymbol() {
            public void draw(Graphics2D g, Rectangle r) {
                g.setColor(color);
                g.drawLine(r.x, r.y + r.height / 2, r.x + r.width, r.y + r.height / 2);
            }
        };
    }

    public void draw(Graphics2D g) {
        if (chart() == null) return;
        Projector3D pr = (Projector3D) chart().projector();
        g.setColor(color);
        Point last = null;
        for (int i = 0, n = model.getValueCount(); i < n; i++) {
            Point p = pr.project(new Point3D(mx.map(model.getXValueAt(i)), my.map(model.getYValueAt(i)), mz.map(model.getZValueAt(i))));
            if (last != null) g.drawLine(last.x, last.y, p.x, p.y);
            last = p;
        }
    }
}
