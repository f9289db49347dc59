// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import javax.swing.JPanel;

import lt.monarch.chart.HotSpotMap;
import lt.monarch.chart.View;

/** A Swing panel that shows a view, keeps its hot spot map and gives the charts their mouse events. */
public class JChartPanel extends JPanel {
    protected View chart;
    private View attached;
    private HotSpotMap hotSpots;

    public JChartPanel(View view) {
        super(null);
        chart = view;
        setBackground(Color.white);
        attachView();
    }

    private void attachView() {
        if (attached == chart) return;
        if (attached != null) attached.attach(null);
        attached = chart;
        if (chart != null) chart.attach(this);
    }

    public void setHotSpotMap(HotSpotMap map) {
        hotSpots = map;
    }

    public HotSpotMap getHotSpotMap() {
        return hotSpots;
    }

    /** Graphics to draw on the shown panel at once (an off-screen one when it is not shown). */
    public Graphics getUpdateGraphics() {
        Graphics g = getGraphics();
        return g != null ? g : new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
    }

    public Dimension getPreferredSize() {
        return isPreferredSizeSet() ? super.getPreferredSize() : new Dimension(520, 380);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        attachView();
        if (chart == null) return;
        if (hotSpots != null) hotSpots.clear();
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        Insets in = getInsets();
        chart.paintView(g2, new Rectangle(in.left + 4, in.top + 4, getWidth() - in.left - in.right - 8,
                                          getHeight() - in.top - in.bottom - 8));
        g2.dispose();
    }
}
