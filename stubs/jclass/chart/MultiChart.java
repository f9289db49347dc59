// Stand-in for the commercial JClass Chart library (jclass.chart), written from the project's calls only; draws with Java2D.
package jclass.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * An XY plot of the series of its data views: lines with point symbols, two axes with titles, a legend at
 * the right. A mouse press matching a pick trigger tells the pick listeners the nearest point.
 */
public class MultiChart extends JComponent {
    private static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 11);
    private final List<ChartDataView> views = new ArrayList<ChartDataView>();
    private final JCChartArea area = new JCChartArea();
    private final JCLegend legend = new JCLegend();
    private final List<JCPickListener> pickListeners = new CopyOnWriteArrayList<JCPickListener>();
    private final Map<Integer, EventTrigger> triggers = new HashMap<Integer, EventTrigger>();
    private String header = "", footer = "";
    /** Layout of the last drawing: plot area and axis ranges {xmin, xmax, ymin, ymax, xstep, ystep}. */
    private Rectangle plot = new Rectangle();
    private double[] ranges = {0, 1, 0, 1, 0.2, 0.2};

    public MultiChart() {
        setOpaque(true);
        setBackground(Color.lightGray);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e) && triggered(e)) pick(e.getPoint());
            }
        });
    }

    private boolean triggered(MouseEvent e) {
        int ex = e.getModifiersEx(), mods = 0;
        if ((ex & InputEvent.SHIFT_DOWN_MASK) != 0) mods |= InputEvent.SHIFT_MASK;
        if ((ex & InputEvent.CTRL_DOWN_MASK) != 0) mods |= InputEvent.CTRL_MASK;
        if ((ex & InputEvent.META_DOWN_MASK) != 0) mods |= InputEvent.META_MASK;
        if ((ex & InputEvent.ALT_DOWN_MASK) != 0) mods |= InputEvent.ALT_MASK;
        for (EventTrigger t : triggers.values()) if (t.action == EventTrigger.PICK && t.modifiers == mods) return true;
        return false;
    }

    public ChartDataView getDataView(int index) {
        while (views.size() <= index) views.add(new ChartDataView(this));
        return views.get(index);
    }

    public JCChartArea getChartArea() {
        return area;
    }

    public JCLegend getLegend() {
        return legend;
    }

    public void addPickListener(JCPickListener l) {
        pickListeners.add(l);
    }

    public void setTrigger(int index, EventTrigger trigger) {
        triggers.put(index, trigger);
    }

    /**
     * Only the text of the wrapper is used; its font and alignment are ignored in this stub,
     * unlike JClass Chart, which applies them to the header. setFooterText below does the same for
     * the footer.
     */
    public void setHeaderText(TitleWrapper t) {
        header = t.text == null ? "" : t.text;
    }

    public void setFooterText(TitleWrapper t) {
        footer = t.text == null ? "" : t.text;
    }

    /**
     * This and the other appearance, axis, data chart and trigger list setters below have empty
     * bodies in this stub, so their settings never change the drawing, unlike JClass Chart, which
     * applies them to the chart.
     */
    public void setChartAppearance(AppearanceWrapper a) {
    }

    public void setChartAreaAppearance(AppearanceWrapper a) {
    }

    public void setPlotAreaAppearance(AppearanceWrapper a) {
    }

    public void setHeaderAppearance(AppearanceWrapper a) {
    }

    public void setFooterAppearance(AppearanceWrapper a) {
    }

    public void setLegendAppearance(AppearanceWrapper a) {
    }

    public void setAxisGrid(AxisGridWrapper a) {
    }

    public void setAxisTitle(AxisTitleWrapper a) {
    }

    public void setAxisTimeLabels(AxisTimeLabelWrapper a) {
    }

    public void setAxisAnnotations(AxisAnnoWrapper a) {
    }

    public void setDataChart(MultiDataChartWrapper a) {
    }

    public void setTriggerList(TriggerWrapper a) {
    }

    /** Placeholder data given as a description string; the chart shows only data views' sources. */
    public void setDataSource(MultiDataSourceWrapper a) {
    }

    public Dimension getPreferredSize() {
        return isPreferredSizeSet() ? super.getPreferredSize() : new Dimension(500, 350);
    }

    /** The chart drawn into a new image of the component's size (its preferred size when it has none). */
    public Image snapshot() {
        Dimension d = getWidth() > 0 && getHeight() > 0 ? getSize() : getPreferredSize();
        BufferedImage img = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        render(g, d.width, d.height);
        g.dispose();
        return img;
    }

    /** The pixel where a point of a series was drawn. */
    public Point unpick(ChartDataView view, int point, int series) {
        if (plot.isEmpty()) snapshot();
        double[] x = view.values(series, 0), y = view.values(series, 1);
        return point < x.length && point < y.length ? pixel(x[point], y[point]) : new Point(plot.x, plot.y);
    }

    private Point pixel(double x, double y) {
        double[] r = ranges;
        return new Point((int) Math.round(plot.x + (x - r[0]) / (r[1] - r[0]) * plot.width),
                         (int) Math.round(plot.y + plot.height - (y - r[2]) / (r[3] - r[2]) * plot.height));
    }

    private void pick(Point p) {
        JCDataIndex best = null;
        double bestD = Double.MAX_VALUE;
        for (ChartDataView v : views) {
            if (v.getDataSource() == null) continue;
            for (int s = 0, n = v.getNumSeries(); s < n; s++) {
                double[] x = v.values(s, 0), y = v.values(s, 1);
                for (int i = 0; i < Math.min(x.length, y.length); i++) {
                    if (Double.isNaN(x[i]) || Double.isNaN(y[i])) continue;
                    double d = pixel(x[i], y[i]).distance(p);
                    if (d < bestD) {
                        bestD = d;
                        best = new JCDataIndex(area, s, i);
                    }
                }
            }
        }
        JCPickEvent e = new JCPickEvent(this, best);
        for (JCPickListener l : pickListeners) l.pick(e);
    }

    protected void paintComponent(Graphics g) {
        render((Graphics2D) g, getWidth(), getHeight());
    }

    private static double[] nice(double lo, double hi) {
        if (!(hi > lo)) {
            double pad = lo == 0 || Double.isNaN(lo) ? 1 : Math.abs(lo) * 0.05;
            lo = Double.isNaN(lo) ? 0 : lo - pad;
            hi = lo + 2 * pad;
        }
        double raw = (hi - lo) / 6, mag = Math.pow(10, Math.floor(Math.log10(raw))), f = raw / mag;
        double step = (f >= 5 ? 5 : f >= 2 ? 2 : 1) * mag;
        return new double[] {Math.floor(lo / step + 1e-9) * step, Math.ceil(hi / step - 1e-9) * step, step};
    }

    private static String label(double v, double step) {
        int digits = Math.max(0, (int) -Math.floor(Math.log10(step) + 1e-9));
        return String.format(Locale.US, "%." + Math.min(10, digits) + "f", Math.abs(v) < step * 1e-6 ? 0 : v);
    }

    private void render(Graphics2D g0, int w, int h) {
        Graphics2D g = (Graphics2D) g0.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(getBackground());
        g.fillRect(0, 0, w, h);
        List<double[][]> data = new ArrayList<double[][]>();
        List<JCChartStyle> styles = new ArrayList<JCChartStyle>();
        List<String> labels = new ArrayList<String>();
        double x0 = Double.NaN, x1 = Double.NaN, y0 = Double.NaN, y1 = Double.NaN;
        for (ChartDataView v : views) {
            if (v.getDataSource() == null) continue;
            JCChartStyle[] st = v.getChartStyle();
            for (int s = 0; s < st.length; s++) {
                double[][] d = {v.values(s, 0), v.values(s, 1)};
                for (int i = 0; i < Math.min(d[0].length, d[1].length); i++) {
                    if (Double.isNaN(d[0][i]) || Double.isNaN(d[1][i]) || Double.isInfinite(d[0][i]) || Double.isInfinite(d[1][i])) continue;
                    x0 = Double.isNaN(x0) ? d[0][i] : Math.min(x0, d[0][i]);
                    x1 = Double.isNaN(x1) ? d[0][i] : Math.max(x1, d[0][i]);
                    y0 = Double.isNaN(y0) ? d[1][i] : Math.min(y0, d[1][i]);
                    y1 = Double.isNaN(y1) ? d[1][i] : Math.max(y1, d[1][i]);
                }
                data.add(d);
                styles.add(st[s]);
                labels.add(v.label(s));
            }
        }
        double[] nx = nice(Double.isNaN(x0) ? 0 : x0, Double.isNaN(x1) ? 1 : x1), ny = nice(Double.isNaN(y0) ? 0 : y0, Double.isNaN(y1) ? 1 : y1);
        ranges = new double[] {nx[0], nx[1], ny[0], ny[1], nx[2], ny[2]};

        JCAxis xa = area.getXAxis(0), ya = area.getYAxis(0);
        Font lf = xa.getFont() != null ? xa.getFont() : DEFAULT_FONT;
        FontMetrics fm = g.getFontMetrics(lf);
        int top = 10, bottom = h - 8, right = w - 12;
        g.setColor(Color.black);
        if (header.length() > 0) {
            g.setFont(lf);
            g.drawString(header, (w - fm.stringWidth(header)) / 2, top + fm.getAscent());
            top += fm.getHeight() + 4;
        }
        if (footer.length() > 0) {
            g.setFont(lf);
            g.drawString(footer, (w - fm.stringWidth(footer)) / 2, bottom - fm.getDescent());
            bottom -= fm.getHeight() + 4;
        }
        if (legend.getIsShowing() && !labels.isEmpty()) {
            Font f = legend.getFont() != null ? legend.getFont() : DEFAULT_FONT;
            FontMetrics lm = g.getFontMetrics(f);
            int lw = 0;
            for (String l : labels) lw = Math.max(lw, lm.stringWidth(l));
            lw += 40;
            int lh = labels.size() * (lm.getHeight() + 2) + 8, lx = right - lw, ly = Math.max(top, (top + bottom - lh) / 2);
            g.setColor(legend.getBackground() != null ? legend.getBackground() : getBackground());
            g.fillRect(lx, ly, lw, lh);
            g.setColor(Color.black);
            if (legend.getBorderWidth() > 0) g.drawRect(lx, ly, lw, lh);
            g.setFont(f);
            for (int s = 0; s < labels.size(); s++) {
                int yy = ly + 4 + s * (lm.getHeight() + 2) + lm.getHeight() / 2;
                g.setColor(styles.get(s).getLineStyle().getColor());
                g.drawLine(lx + 4, yy, lx + 28, yy);
                symbol(g, styles.get(s).getSymbolStyle(), lx + 16, yy);
                g.setColor(Color.black);
                g.drawString(labels.get(s), lx + 34, yy + lm.getAscent() / 2 - 1);
            }
            right = lx - 10;
        }
        JCAxisTitle xt = xa.getTitle(), yt = ya.getTitle();
        Font xtf = xt.getFont() != null ? xt.getFont() : DEFAULT_FONT, ytf = yt.getFont() != null ? yt.getFont() : DEFAULT_FONT;
        Font ylf = ya.getFont() != null ? ya.getFont() : DEFAULT_FONT;
        FontMetrics ym = g.getFontMetrics(ylf);
        int ylw = 0;
        for (double v = ny[0]; v <= ny[1] + ny[2] * 1e-6; v += ny[2]) ylw = Math.max(ylw, ym.stringWidth(label(v, ny[2])));
        boolean hasYT = yt.getText() != null && yt.getText().length() > 0, hasXT = xt.getText() != null && xt.getText().length() > 0;
        int left = 10 + (hasYT ? g.getFontMetrics(ytf).getHeight() + 6 : 0) + ylw + 8;
        bottom -= fm.getHeight() + 8 + (hasXT ? g.getFontMetrics(xtf).getHeight() + 4 : 0);
        plot = new Rectangle(left, top + 4, Math.max(10, right - left), Math.max(10, bottom - top - 4));
        g.setColor(Color.white);
        g.fill(plot);
        g.setColor(Color.black);
        g.draw(plot);
        g.setFont(lf);
        for (double v = nx[0]; v <= nx[1] + nx[2] * 1e-6; v += nx[2]) {
            int x = pixel(v, ny[0]).x;
            g.drawLine(x, plot.y + plot.height, x, plot.y + plot.height + 4);
            String l = label(v, nx[2]);
            g.drawString(l, x - fm.stringWidth(l) / 2, plot.y + plot.height + 6 + fm.getAscent());
        }
        g.setFont(ylf);
        for (double v = ny[0]; v <= ny[1] + ny[2] * 1e-6; v += ny[2]) {
            int y = pixel(nx[0], v).y;
            g.drawLine(plot.x - 4, y, plot.x, y);
            String l = label(v, ny[2]);
            g.drawString(l, plot.x - 6 - ym.stringWidth(l), y + ym.getAscent() / 2 - 1);
        }
        if (hasXT) {
            g.setFont(xtf);
            FontMetrics tm = g.getFontMetrics();
            g.drawString(xt.getText(), plot.x + (plot.width - tm.stringWidth(xt.getText())) / 2,
                         plot.y + plot.height + 8 + fm.getHeight() + tm.getAscent());
        }
        if (hasYT) {
            g.setFont(ytf);
            FontMetrics tm = g.getFontMetrics();
            Graphics2D rg = (Graphics2D) g.create();
            rg.translate(10 + tm.getAscent(), plot.y + plot.height / 2);
            if (yt.getRotation() != 0) rg.rotate(-Math.PI / 2);
            rg.drawString(yt.getText(), -tm.stringWidth(yt.getText()) / 2, 0);
            rg.dispose();
        }
        Graphics2D pg = (Graphics2D) g.create();
        pg.clipRect(plot.x, plot.y, plot.width + 1, plot.height + 1);
        for (int s = 0; s < data.size(); s++) {
            double[][] d = data.get(s);
            JCChartStyle st = styles.get(s);
            pg.setColor(st.getLineStyle().getColor());
            pg.setStroke(new BasicStroke(Math.max(1, st.getLineStyle().getWidth())));
            Path2D.Double path = new Path2D.Double();
            boolean pen = false;
            for (int i = 0; i < Math.min(d[0].length, d[1].length); i++) {
                if (Double.isNaN(d[0][i]) || Double.isNaN(d[1][i])) {
                    pen = false;
                    continue;
                }
                Point p = pixel(d[0][i], d[1][i]);
                if (pen) path.lineTo(p.x, p.y);
                else path.moveTo(p.x, p.y);
                pen = true;
            }
            pg.draw(path);
            pg.setStroke(new BasicStroke(1));
            for (int i = 0; i < Math.min(d[0].length, d[1].length); i++)
                if (!Double.isNaN(d[0][i]) && !Double.isNaN(d[1][i])) {
                    Point p = pixel(d[0][i], d[1][i]);
                    symbol(pg, st.getSymbolStyle(), p.x, p.y);
                }
        }
        pg.dispose();
        g.dispose();
    }

    private static void symbol(Graphics2D g, JCSymbolStyle s, int x, int y) {
        int r = s.getSize() / 2;
        if (r < 1) return;
        g.setColor(s.getColor());
        switch (s.getShape()) {
            case 1: g.fillOval(x - r, y - r, 2 * r, 2 * r); break;
            case 2: g.fillPolygon(new Polygon(new int[] {x - r, x + r, x}, new int[] {y + r, y + r, y - r}, 3)); break;
            case 3: g.fillPolygon(new Polygon(new int[] {x, x + r, x, x - r}, new int[] {y - r, y, y + r, y}, 4)); break;
            default: g.fillRect(x - r, y - r, 2 * r, 2 * r);
        }
    }
}
