// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.chart2D;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import lt.monarch.chart.ChartDataModel2D;
import lt.monarch.chart.ChartDataModelAnnotations;
import lt.monarch.chart.ChartEntity;
import lt.monarch.chart.HotSpotMap;
import lt.monarch.chart.marker.DotMarker;

/** Points of a ChartDataModel2D drawn as markers; each point is a hot spot with a tool tip. */
public class ScatterSeries extends Series2D {
    /** One point of a series, as found under the mouse. */
    public static class MarkerEntity implements ChartEntity {
        private final ScatterSeries series;
        private final int index;
        private final Point2D position;

        MarkerEntity(ScatterSeries series, int index, Point2D position) {
            this.series = series;
            this.index = index;
            this.position = position;
        }

        public Point2D getPosition() {
            return position;
        }

        public int getIndex() {
            return index;
        }

        public String getToolTipText() {
            return series.tip(index);
        }

        public boolean equals(Object o) {
            return o instanceof MarkerEntity && ((MarkerEntity) o).series == series && ((MarkerEntity) o).index == index;
        }

        public int hashCode() {
            return System.identityHashCode(series) * 31 + index;
        }
    }

    public ScatterSeries(ChartDataModel2D model, Axis2D x, Axis2D y) {
        super(model, x.getMapper(), y.getMapper());
        marker = new DotMarker();
    }

    protected ChartDataModel2D data() {
        return (ChartDataModel2D) model;
    }

    /** Normalised positions of the points; null where a point is missing. */
    protected Point2D[] positions() {
        ChartDataModel2D m = data();
        int n = m.getValueCount();
        Point2D[] pts = new Point2D[n];
        try {
            for (int i = 0; i < n; i++) {
                double x = map(mapperX, m.getXValueAt(i)), y = map(mapperY, m.getYValueAt(i));
                if (!Double.isNaN(x) && !Double.isNaN(y)) pts[i] = new Point2D(x, y);
            }
        } catch (IndexOutOfBoundsException shrunk) {
            // the model lost points while being read; the rest is drawn next time
        }
        return pts;
    }

    String tip(int i) {
        ChartDataModel2D m = data();
        try {
            if (m instanceof ChartDataModelAnnotations) {
                String d = null;
                try {
                    d = ((ChartDataModelAnnotations) m).getDescriptionAt(i);
                    if (d == null) d = ((ChartDataModelAnnotations) m).getLabelAt(i);
                } catch (UnsupportedOperationException none) {
                }
                if (d != null) return d;
            }
            return (getName() != null ? getName() + ": " : "") + mapperX.formatKey(m.getXValueAt(i)) + ", "
                   + mapperY.formatKey(m.getYValueAt(i));
        } catch (RuntimeException gone) {
            return null;
        }
    }

    /** Draws the markers (when set) and records every point inside the plot as a hot spot. */
    protected void drawPoints(Graphics2D g, Point2D[] pts) {
        HotSpotMap hs = chart().container() != null ? chart().container().getHotSpotMap() : null;
        Rectangle plot = chart().getPlotArea();
        plot.grow(2, 2);
        Point p = new Point();
        for (int i = 0; i < pts.length; i++) {
            if (pts[i] == null) continue;
            chart().projector().project(pts[i], p);
            if (!plot.contains(p)) continue;
            if (marker != null) {
                marker.setLocation(p.x, p.y);
                marker.draw(g);
            }
            if (hs != null) hs.add(new Rectangle(p.x - 4, p.y - 4, 9, 9), new MarkerEntity(this, i, pts[i]));
        }
    }

    public void draw(Graphics2D g) {
        if (chart() != null) drawPoints(g, positions());
    }
}
