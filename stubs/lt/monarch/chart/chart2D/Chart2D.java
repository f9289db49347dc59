// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.chart2D;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import lt.monarch.chart.AbstractChartPlugin;
import lt.monarch.chart.Chart;
import lt.monarch.chart.ChartObject;
import lt.monarch.chart.Projector;
import lt.monarch.chart.legend.Legend;

/** A 2D chart: a plot area framed by an X axis and a left and optional right Y axis. */
public class Chart2D extends Chart {
    private Axis2DX xAxis;
    private Axis2DY leftAxis, rightAxis;

    private final Projector projector = new Projector() {
        public void project(Point2D in, Point out) {
            out.x = px(plot.x + in.x * plot.width);
            out.y = px(plot.y + plot.height - in.y * plot.height);
        }
    };

    public Projector projector() {
        return projector;
    }

    public void setXAxis(Axis2DX axis) {
        xAxis = axis;
        repaint();
    }

    public void setYAxis(Axis2DY axis) {
        setLeftYAxis(axis);
    }

    public void setLeftYAxis(Axis2DY axis) {
        leftAxis = axis;
        if (axis != null) axis.side = Axis2D.LEFT;
        repaint();
    }

    public void setRightYAxis(Axis2DY axis) {
        rightAxis = axis;
        if (axis != null) axis.side = Axis2D.RIGHT;
        repaint();
    }

    /** One legend entry per named series. */
    public Legend.Entry[] createLegendEntries() {
        List<Legend.Entry> list = new ArrayList<Legend.Entry>();
        for (ChartObject o : objects)
            if (o instanceof Series2D && ((Series2D) o).getName() != null)
                list.add(new Legend.Entry(((Series2D) o).getName(), ((Series2D) o).createLegendSymbol()));
        return list.toArray(new Legend.Entry[0]);
    }

    public void removeBoxZoomer() {
        for (AbstractChartPlugin p : new ArrayList<AbstractChartPlugin>(plugins))
            if (p instanceof BoxZoomer) removePlugin(p);
    }

    private Axis2D find(Class<?> type, Axis2D set) {
        if (set != null) return set;
        for (ChartObject o : objects)
            if (type.isInstance(o) && o != rightAxis) return (Axis2D) o;
        return null;
    }

    protected void layout(Graphics2D g, Rectangle b) {
        Axis2D x = find(Axis2DX.class, xAxis), l = find(Axis2DY.class, leftAxis);
        int left = l != null ? l.thickness(g) + 4 : 12;
        int right = rightAxis != null ? rightAxis.thickness(g) + 4 : 20;
        int bottom = x != null ? x.thickness(g) + 2 : 12;
        int top = 12;
        plot.setBounds(b.x + left, b.y + top, Math.max(1, b.width - left - right), Math.max(1, b.height - top - bottom));
    }

    protected boolean clipsToPlot(ChartObject o) {
        return !(o instanceof Axis2D);
    }
}
