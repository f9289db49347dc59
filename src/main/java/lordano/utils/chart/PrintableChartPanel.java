/*
 * A Swing chart panel that can also print itself as one page, scaled so that the panel's width
 * fills the page's printable width. It keeps its own reference to the view so that getView returns
 * what is drawn.
 */
package lordano.utils.chart;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.RepaintManager;

import lt.monarch.chart.View;
import lt.monarch.chart.swing.JChartPanel;

public class PrintableChartPanel extends JChartPanel implements Printable{
    View m_view;

    public PrintableChartPanel(View view){
        super(view);
        m_view=view;
    }

    public View getView(){
        return m_view;
    }

    /**
     * Both the inherited chart field and m_view are replaced, so painting and getView refer to the
     * same view.
     */
    public void setView(View view){
        super.chart=view;
        m_view=view;
    }

    // Printable Interface Implementation

    public int print(Graphics g, PageFormat pf, int pi) {

        if (pi > 0) return NO_SUCH_PAGE;

        Graphics2D g2 = (Graphics2D) g;

        // Double buffering is turned off so that paint draws straight into the printer graphics.
        RepaintManager.currentManager(this).setDoubleBufferingEnabled(false);
        Dimension panelSize = getSize();
        double panelWidth = panelSize.width;
        double newpanelW = pf.getImageableWidth();
        // For example, an 800-pixel-wide panel on a 400-point imageable width gives a scale of
        // 0.5, applied to both axes to keep the proportions.
        double scale = newpanelW / panelWidth;
        g2.translate(pf.getImageableX(), pf.getImageableY());
        g2.scale(scale, scale);
        paint(g2);

        return PAGE_EXISTS;
    }
}
