// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.legend;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lt.monarch.chart.Chart;
import lt.monarch.chart.Style;
import lt.monarch.chart.View;
import lt.monarch.chart.chart2D.Chart2D;
import lt.monarch.chart.swing.JChartPanel;

/** Entries (symbol and text) in rows of at most maxColumns columns. */
public class Legend implements View {
    /** One line of a legend. */
    public static class Entry {
        private final String label;
        private final LegendSymbol symbol;

        public Entry(String label, LegendSymbol symbol) {
            this.label = label;
            this.symbol = symbol;
        }

        public String getLabel() {
            return label;
        }

        public LegendSymbol getSymbol() {
            return symbol;
        }
    }

    private static final int SYMBOL = 24, PAD = 6;
    public final Style style = new Style();
    private final List<Entry> entries = new ArrayList<Entry>();
    private int maxColumns = 4;
    private JChartPanel container;

    public Legend() {
    }

    /** A legend of the chart's named series, as they are now. */
    public Legend(Chart chart) {
        if (chart instanceof Chart2D) addEntries(((Chart2D) chart).createLegendEntries());
    }

    public synchronized void addEntries(Entry[] more) {
        if (more != null) entries.addAll(Arrays.asList(more));
        if (container != null) container.repaint();
    }

    public synchronized void removeAllEntries() {
        entries.clear();
        if (container != null) container.repaint();
    }

    public synchronized Entry[] getEntries() {
        return entries.toArray(new Entry[0]);
    }

    public void setMaxColumns(int columns) {
        maxColumns = Math.max(1, columns);
    }

    public void attach(JChartPanel c) {
        container = c;
    }

    private Font font() {
        return style.getFont("labels", new Font("SansSerif", Font.PLAIN, 11));
    }

    private int cellWidth(FontMetrics fm, Entry[] e) {
        int w = 0;
        for (Entry x : e) w = Math.max(w, fm.stringWidth(String.valueOf(x.getLabel())));
        return SYMBOL + PAD + w + 2 * PAD;
    }

    public Dimension layoutSize(Graphics2D g) {
        Entry[] e = getEntries();
        if (e.length == 0) return new Dimension(0, 0);
        FontMetrics fm = g.getFontMetrics(font());
        int cols = Math.min(maxColumns, e.length), rows = (e.length + cols - 1) / cols;
        return new Dimension(cols * cellWidth(fm, e) + PAD, rows * (fm.getHeight() + 2) + PAD);
    }

    public void paintView(Graphics2D g, Rectangle r) {
        Entry[] e = getEntries();
        if (e.length == 0) return;
        g.setFont(font());
        FontMetrics fm = g.getFontMetrics();
        int cell = cellWidth(fm, e), line = fm.getHeight() + 2;
        int cols = Math.max(1, Math.min(Math.min(maxColumns, e.length), r.width / Math.max(1, cell)));
        int rows = (e.length + cols - 1) / cols;
        int x0 = r.x + Math.max(0, (r.width - cols * cell) / 2), y0 = r.y + Math.max(0, (r.height - rows * line) / 2);
        for (int i = 0; i < e.length; i++) {
            int x = x0 + (i % cols) * cell, y = y0 + (i / cols) * line;
            if (e[i].getSymbol() != null) e[i].getSymbol().draw(g, new Rectangle(x + PAD, y + 1, SYMBOL, line - 2));
            g.setColor(Color.black);
            g.drawString(String.valueOf(e[i].getLabel()), x + PAD + SYMBOL + PAD, y + fm.getAscent() + 1);
        }
    }
}
