// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

import lt.monarch.chart.swing.JChartPanel;

/** Common base of Chart2D and Chart3D: holds the objects and plugins and paints them into a plot area. */
public abstract class Chart implements View {
    protected ChartObject[] objects = new ChartObject[0];
    protected final List<AbstractChartPlugin> plugins = new ArrayList<AbstractChartPlugin>();
    protected JChartPanel container;
    /** Where the data area was last laid out, in panel coordinates. */
    protected final Rectangle plot = new Rectangle(0, 0, 1, 1);

    public abstract Projector projector();

    /** Lays out the plot area inside bounds (room for axes, titles). */
    protected abstract void layout(Graphics2D g, Rectangle bounds);

    public JChartPanel container() {
        return container;
    }

    public Rectangle getPlotArea() {
        return new Rectangle(plot);
    }

    public void setObjects(ChartObject[] newObjects) {
        for (ChartObject o : objects) if (o != null) o.setChart(null);
        objects = newObjects == null ? new ChartObject[0] : newObjects.clone();
        for (ChartObject o : objects) if (o != null) o.setChart(this);
        repaint();
    }

    /** Adds a plugin; one of the same class already present is taken out first. */
    public void addPlugin(AbstractChartPlugin plugin) {
        for (AbstractChartPlugin p : new ArrayList<AbstractChartPlugin>(plugins))
            if (p.getClass() == plugin.getClass()) removePlugin(p);
        plugins.add(plugin);
        plugin.chart = this;
        if (container != null) plugin.activate();
    }

    public void removePlugin(AbstractChartPlugin plugin) {
        if (plugins.remove(plugin) && container != null) plugin.deactivate();
    }

    /** Drops all chart objects so the chart can be filled anew. */
    public void reset() {
        setObjects(new ChartObject[0]);
    }

    public void repaint() {
        if (container != null) container.repaint();
    }

    public void repaint(Rectangle r) {
        if (container != null) container.repaint(r);
    }

    public void attach(JChartPanel c) {
        if (c == container) return;
        if (container != null) for (AbstractChartPlugin p : plugins) p.deactivate();
        container = c;
        if (c != null) for (AbstractChartPlugin p : new ArrayList<AbstractChartPlugin>(plugins)) p.activate();
    }

    public Dimension layoutSize(Graphics2D g) {
        return new Dimension(300, 200);
    }

    public void paintView(Graphics2D g, Rectangle bounds) {
        layout(g, bounds);
        Shape clip = g.getClip();
        for (ChartObject o : objects) {
            if (o == null) continue;
            Graphics2D og = (Graphics2D) g.create();
            if (clipsToPlot(o)) og.clipRect(plot.x, plot.y, plot.width + 1, plot.height + 1);
            o.draw(og);
            og.dispose();
        }
        g.setClip(clip);
        for (AbstractChartPlugin p : new ArrayList<AbstractChartPlugin>(plugins)) p.paint(g);
    }

    /** Series and grids stay inside the plot area; axes draw outside it. */
    protected abstract boolean clipsToPlot(ChartObject o);
}
