// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.chart2D;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import lt.monarch.chart.AbstractChartObject;
import lt.monarch.chart.AxisMapper;
import lt.monarch.chart.AxisScale;
import lt.monarch.chart.Chart;
import lt.monarch.chart.Style;

/**
 * An axis along one side of the plot area: line, ticks from the mapper's scale, labels and title. Title
 * position 1 puts the title outside the labels, centred; 0 puts it inline at the end of the axis.
 */
public abstract class Axis2D extends AbstractChartObject {
    /** Flag read by the project's candle series; 0 here. */
    public static int e;
    static final int BOTTOM = 0, LEFT = 1, RIGHT = 2, TICK = 5, GAP = 3;
    static final Font LABEL_FONT = new Font("SansSerif", Font.PLAIN, 11);
    static final Font TITLE_FONT = new Font("SansSerif", Font.BOLD, 12);

    public final Style style = new Style();
    protected final AxisMapper mapper;
    private String title;
    private int titlePosition = 1;
    int side;

    protected Axis2D(AxisMapper mapper, int side) {
        this.mapper = mapper;
        this.side = side;
    }

    public AxisMapper getMapper() {
        return mapper;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitlePosition(int position) {
        titlePosition = position;
    }

    public void setChart(Chart chart) {
        watch(mapper, false);
        super.setChart(chart);
        if (chart != null) watch(mapper, true);
    }

    private boolean hasOuterTitle() {
        return title != null && title.length() > 0 && titlePosition != 0;
    }

    /** Pixels needed outside the plot area. */
    int thickness(Graphics2D g) {
        FontMetrics lf = g.getFontMetrics(style.getFont("labels", LABEL_FONT));
        int t = TICK + GAP + 2;
        if (side == BOTTOM) t += lf.getHeight();
        else {
            AxisScale s = mapper.getScale();
            int w = 0;
            for (int i = 0, n = s.getCount(); i < n; i++) w = Math.max(w, lf.stringWidth(label(s, i)));
            t += w;
        }
        if (hasOuterTitle()) t += GAP + g.getFontMetrics(style.getFont("title", TITLE_FONT)).getHeight();
        return t;
    }

    private static String label(AxisScale s, int i) {
        String l = s.getLabelAt(i);
        return l == null ? "" : l;
    }

    public void draw(Graphics2D g) {
        Chart c = chart();
        if (c == null) return;
        Rectangle p = c.getPlotArea();
        AxisScale s = mapper.getScale();
        Font lfont = style.getFont("labels", LABEL_FONT);
        FontMetrics lf = g.getFontMetrics(lfont);
        g.setColor(Color.black);
        g.setFont(lfont);
        int base = side == BOTTOM ? p.y + p.height : side == LEFT ? p.x : p.x + p.width;
        int dir = side == LEFT ? -1 : 1;
        if (side == BOTTOM) g.drawLine(p.x, base, p.x + p.width, base);
        else g.drawLine(base, p.y, base, p.y + p.height);
        AxisScale sub = s.getSubScale();
        for (int i = 0, n = sub == null ? 0 : sub.getCount(); i < n; i++) {
            double pos = sub.getPosition(i);
            if (pos < -1e-9 || pos > 1 + 1e-9) continue;
            if (side == BOTTOM) {
                int x = p.x + (int) Math.round(pos * p.width);
                g.drawLine(x, base, x, base + TICK / 2);
            } else {
                int y = p.y + p.height - (int) Math.round(pos * p.height);
                g.drawLine(base, y, base + dir * TICK / 2, y);
            }
        }
        int lastRight = Integer.MIN_VALUE, maxW = 0;
        for (int i = 0, n = s.getCount(); i < n; i++) {
            double pos = s.getPosition(i);
            if (pos < -1e-9 || pos > 1 + 1e-9) continue;
            String l = label(s, i);
            int w = lf.stringWidth(l);
            if (side == BOTTOM) {
                int x = p.x + (int) Math.round(pos * p.width);
                g.drawLine(x, base, x, base + TICK);
                if (x - w / 2 > lastRight + 4) {
                    g.drawString(l, x - w / 2, base + TICK + GAP + lf.getAscent());
                    lastRight = x - w / 2 + w;
                }
            } else {
                int y = p.y + p.height - (int) Math.round(pos * p.height);
                g.drawLine(base, y, base + dir * TICK, y);
                int x = side == LEFT ? base - TICK - GAP - w : base + TICK + GAP;
                g.drawString(l, x, y + lf.getAscent() / 2 - 1);
            }
            maxW = Math.max(maxW, w);
        }
        if (title == null || title.length() == 0) return;
        Font tfont = style.getFont("title", TITLE_FONT);
        FontMetrics tf = g.getFontMetrics(tfont);
        g.setFont(tfont);
        int tw = tf.stringWidth(title);
        if (titlePosition == 0) {
            if (side == BOTTOM) g.drawString(title, p.x + p.width - tw - 2, base - GAP - tf.getDescent());
            else g.drawString(title, side == LEFT ? base + GAP : base - GAP - tw, p.y + tf.getAscent());
        } else if (side == BOTTOM) {
            g.drawString(title, p.x + (p.width - tw) / 2, base + TICK + GAP + lf.getHeight() + GAP + tf.getAscent());
        } else {
            int x = side == LEFT ? base - TICK - GAP - maxW - GAP - tf.getDescent()
                                 : base + TICK + GAP + maxW + GAP + tf.getDescent();
            Graphics2D rg = (Graphics2D) g.create();
            rg.translate(x, p.y + p.height / 2);
            rg.rotate(side == LEFT ? -Math.PI / 2 : Math.PI / 2);
            rg.drawString(title, -tw / 2, 0);
            rg.dispose();
        }
    }
}
