// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

import lt.monarch.chart.Style;
import lt.monarch.chart.View;
import lt.monarch.chart.swing.JChartPanel;

/** A view with a title on top and views (legends) on its four sides around the main view. */
public class LabeledChart implements View {
    private static final int BOTTOM = 0, TOP = 1, LEFT = 2, RIGHT = 3;
    public final Style style = new Style();
    private final View view;
    private final View[] sides = new View[4];
    private String title;
    private JChartPanel container;

    public LabeledChart(View view) {
        this.view = view;
    }

    public void setTitle(String title) {
        this.title = title;
        repaint();
    }

    public void setBottomView(View v) {
        side(BOTTOM, v);
    }

    public void setBottomView(View v, int overlap) {
        side(BOTTOM, v);
    }

    public void setTopView(View v, int overlap) {
        side(TOP, v);
    }

    public void setLeftView(View v, int overlap) {
        side(LEFT, v);
    }

    public void setRightView(View v, int overlap) {
        side(RIGHT, v);
    }

    private void side(int where, View v) {
        for (int i = 0; i < 4; i++) if (sides[i] == v) sides[i] = null;
        if (sides[where] != null) sides[where].attach(null);
        sides[where] = v;
        if (v != null) v.attach(container);
        repaint();
    }

    public void removeView(View v) {
        for (int i = 0; i < 4; i++)
            if (sides[i] == v) {
                v.attach(null);
                sides[i] = null;
            }
        repaint();
    }

    /** The main view and the side views. */
    public Enumeration getViews() {
        Vector<View> all = new Vector<View>();
        all.add(view);
        for (View v : sides) if (v != null) all.add(v);
        return all.elements();
    }

    public void repaint() {
        if (container != null) container.repaint();
    }

    public void attach(JChartPanel c) {
        container = c;
        view.attach(c);
        for (View v : sides) if (v != null) v.attach(c);
    }

    public Dimension layoutSize(Graphics2D g) {
        return view.layoutSize(g);
    }

    public void paintView(Graphics2D g, Rectangle r) {
        Rectangle rest = new Rectangle(r);
        if (title != null && title.length() > 0) {
            g.setFont(style.getFont("chart.title", new Font("SansSerif", Font.BOLD, 14)));
            FontMetrics fm = g.getFontMetrics();
            g.setColor(Color.black);
            g.drawString(title, r.x + (r.width - fm.stringWidth(title)) / 2, r.y + 4 + fm.getAscent());
            rest.y += fm.getHeight() + 6;
            rest.height -= fm.getHeight() + 6;
        }
        for (int i = 0; i < 4; i++) {
            View v = sides[i];
            if (v == null) continue;
            Dimension d = v.layoutSize(g);
            if (i == BOTTOM || i == TOP) {
                int h = Math.min(d.height, rest.height / 2);
                v.paintView(g, new Rectangle(rest.x, i == TOP ? rest.y : rest.y + rest.height - h, rest.width, h));
                if (i == TOP) rest.y += h;
                rest.height -= h;
            } else {
                int w = Math.min(d.width, rest.width / 2);
                v.paintView(g, new Rectangle(i == LEFT ? rest.x : rest.x + rest.width - w, rest.y, w, rest.height));
                if (i == LEFT) rest.x += w;
                rest.width -= w;
            }
        }
        view.paintView(g, rest);
    }
}
