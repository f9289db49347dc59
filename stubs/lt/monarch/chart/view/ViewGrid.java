// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.view;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import lt.monarch.chart.View;
import lt.monarch.chart.swing.JChartPanel;

/** Views placed in a table of equal cells, row by row. */
public class ViewGrid implements View {
    private final int rows, cols;
    private final List<View> views = new ArrayList<View>();
    private JChartPanel container;

    public ViewGrid(int rows, int cols) {
        this.rows = Math.max(1, rows);
        this.cols = Math.max(1, cols);
    }

    public void addView(View v) {
        views.add(v);
        v.attach(container);
        if (container != null) container.repaint();
    }

    public void attach(JChartPanel c) {
        container = c;
        for (View v : views) v.attach(c);
    }

    public Dimension layoutSize(Graphics2D g) {
        return new Dimension(300 * cols, 200 * rows);
    }

    public void paintView(Graphics2D g, Rectangle r) {
        int w = r.width / cols, h = r.height / rows;
        for (int i = 0; i < views.size() && i < rows * cols; i++)
            views.get(i).paintView(g, new Rectangle(r.x + (i % cols) * w, r.y + (i / cols) * h, w, h));
    }
}
