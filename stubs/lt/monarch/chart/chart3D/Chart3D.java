// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.chart3D;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import lt.monarch.chart.Chart;
import lt.monarch.chart.ChartObject;
import lt.monarch.chart.Projector;

/** A 3D chart: the objects are drawn in the turned unit cube, in the order given. */
public class Chart3D extends Chart {
    private final Projector3D projector = new Projector3D();

    public Projector projector() {
        return projector;
    }

    /** Binds the three axes to this chart (they are drawn as chart objects). */
    public void setAxis(Axis3D x, Axis3D y, Axis3D z) {
        for (Axis3D a : new Axis3D[] {x, y, z}) if (a != null) a.setChart(this);
        repaint();
    }

    protected void layout(Graphics2D g, Rectangle b) {
        plot.setBounds(b.x + 50, b.y + 30, Math.max(1, b.width - 100), Math.max(1, b.height - 60));
        projector.setArea(plot);
    }

    protected boolean clipsToPlot(ChartObject o) {
        return false;
    }

    public String toString() {
        return "Chart3D[" + objects.length + " objects, " + projector + "]";
    }
}
