// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import lt.monarch.chart.swing.JChartPanel;

/** Something a JChartPanel can lay out and paint: a chart, a labelled chart, a legend or a grid of views. */
public interface View {
    /** Paints into bounds, given in the panel's own coordinates. */
    void paintView(Graphics2D g, Rectangle bounds);

    /** The size the view would like, used by the views that place it. */
    Dimension layoutSize(Graphics2D g);

    /** Called when the view is shown in a panel (null when taken out). */
    void attach(JChartPanel container);
}
