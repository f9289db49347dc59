// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.chart3D;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import lt.monarch.chart.AbstractChartPlugin;

/** Turns a 3D chart while the mouse is dragged: sideways turns it about the vertical, up and down tilts it. */
public class ChartRotator extends AbstractChartPlugin {
    private int lastX, lastY;
    private final MouseAdapter mouse = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            lastX = e.getX();
            lastY = e.getY();
        }

        public void mouseDragged(MouseEvent e) {
            ((Projector3D) chart().projector()).rotate((e.getX() - lastX) * 0.01, (e.getY() - lastY) * 0.01);
            lastX = e.getX();
            lastY = e.getY();
            chart().repaint();
        }
    };

    public void activate() {
        chart().container().addMouseListener(mouse);
        chart().container().addMouseMotionListener(mouse);
    }

    public void deactivate() {
        if (chart() == null || chart().container() == null) return;
        chart().container().removeMouseListener(mouse);
        chart().container().removeMouseMotionListener(mouse);
    }
}
