// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.chart2D;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.SwingUtilities;

import lt.monarch.chart.AbstractChartPlugin;
import lt.monarch.chart.AxisMapper;
import lt.monarch.chart.AxisMapperRange;
import lt.monarch.chart.ScrollableAxisMapper;
import lt.monarch.chart.mapper.MathAxisMapper;
import lt.monarch.chart.mapper.MathRange;

/**
 * Zooms both axes to a box dragged with the left button; a right click or double click shows all again.
 * Scrollable mappers zoom through their view range, plain ones through their range.
 */
public class BoxZoomer extends AbstractChartPlugin {
    private final Axis2D xAxis, yAxis;
    private Rectangle box;
    private int x0, y0;
    private double[] origX, origY;

    private final MouseAdapter mouse = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            Rectangle p = chart().getPlotArea();
            if (SwingUtilities.isLeftMouseButton(e) && p.contains(e.getPoint()) && e.getClickCount() == 1) {
                x0 = e.getX();
                y0 = e.getY();
                box = new Rectangle(x0, y0, 0, 0);
            }
        }

        public void mouseDragged(MouseEvent e) {
            if (box == null) return;
            Rectangle p = chart().getPlotArea();
            int x = Math.max(p.x, Math.min(p.x + p.width, e.getX())), y = Math.max(p.y, Math.min(p.y + p.height, e.getY()));
            box = new Rectangle(Math.min(x0, x), Math.min(y0, y), Math.abs(x - x0), Math.abs(y - y0));
            chart().repaint();
        }

        public void mouseReleased(MouseEvent e) {
            Rectangle b = box;
            box = null;
            if (b != null && b.width > 4 && b.height > 4) zoom(b);
            else if (b != null) chart().repaint();
        }

        public void mouseClicked(MouseEvent e) {
            if (SwingUtilities.isRightMouseButton(e) || e.getClickCount() == 2) unzoom();
        }
    };

    public BoxZoomer(Axis2D xAxis, Axis2D yAxis) {
        this.xAxis = xAxis;
        this.yAxis = yAxis;
    }

    public void activate() {
        chart().container().addMouseListener(mouse);
        chart().container().addMouseMotionListener(mouse);
    }

    public void deactivate() {
        if (chart().container() == null) return;
        chart().container().removeMouseListener(mouse);
        chart().container().removeMouseMotionListener(mouse);
    }

    /** Zooms to a box given in panel pixels. */
    public void zoom(Rectangle b) {
        Rectangle p = chart().getPlotArea();
        double fx0 = (b.x - p.x) / (double) p.width, fx1 = (b.x + b.width - p.x) / (double) p.width;
        double fy0 = (p.y + p.height - b.y - b.height) / (double) p.height, fy1 = (p.y + p.height - b.y) / (double) p.height;
        origX = zoom(xAxis.getMapper(), fx0, fx1, origX);
        origY = zoom(yAxis.getMapper(), fy0, fy1, origY);
        chart().repaint();
    }

    private static double[] zoom(AxisMapper m, double f0, double f1, double[] orig) {
        if (m instanceof ScrollableAxisMapper) {
            AxisMapperRange r = ((ScrollableAxisMapper) m).getViewRange();
            double a = r.getMinimum(), w = r.getMaximum() - a;
            r.setRange(a + f0 * w, a + f1 * w);
        } else if (m instanceof MathAxisMapper) {
            MathRange r = ((MathAxisMapper) m).getRange();
            if (orig == null) orig = new double[] {r.getMinimum(), r.getMaximum()};
            ((MathAxisMapper) m).setRange(((Number) m.mapBack(f0)).doubleValue(), ((Number) m.mapBack(f1)).doubleValue());
        }
        return orig;
    }

    /** Shows the whole ranges again. */
    public void unzoom() {
        unzoom(xAxis.getMapper(), origX);
        unzoom(yAxis.getMapper(), origY);
        origX = origY = null;
        chart().repaint();
    }

    private static void unzoom(AxisMapper m, double[] orig) {
        if (m instanceof ScrollableAxisMapper) ((ScrollableAxisMapper) m).getViewRange().setRange(0, 1);
        else if (m instanceof MathAxisMapper && orig != null) ((MathAxisMapper) m).setRange(orig[0], orig[1]);
    }

    public void paint(Graphics g) {
        Rectangle b = box;
        if (b == null) return;
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(new Color(0, 0, 255, 40));
        g2.fill(b);
        g2.setColor(Color.blue);
        g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] {4f, 3f}, 0f));
        g2.draw(b);
        g2.dispose();
    }
}
