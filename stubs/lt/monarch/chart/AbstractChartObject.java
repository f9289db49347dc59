// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart;

import java.awt.Graphics2D;

/** Base of the chart objects: knows its chart and repaints it when a model or mapper it watches changes. */
public abstract class AbstractChartObject implements ChartObject {
    /** Shared flag that subclasses may toggle while drawing (the project's candle series does). */
    public static boolean b;

    private Chart chart;

    /** Repaints the owning chart; registered on the models and mappers this object draws. */
    protected final Runnable repainter = new Runnable() {
        public void run() {
            Chart c = chart;
            if (c != null) c.repaint();
        }
    };

    public Chart chart() {
        return chart;
    }

    public void setChart(Chart chart) {
        this.chart = chart;
    }

    /** Starts or stops listening to a mapper so that range changes repaint the chart. */
    protected void watch(AxisMapper mapper, boolean on) {
        if (mapper instanceof AbstractAxisMapper) {
            if (on) ((AbstractAxisMapper) mapper).addMappingListener(repainter);
            else ((AbstractAxisMapper) mapper).removeMappingListener(repainter);
        }
    }

    public abstract void draw(Graphics2D g);
}
