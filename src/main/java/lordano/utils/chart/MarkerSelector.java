/*
 * Chart plugin that highlights the scatter-series point under the mouse with a 10-pixel red dot.
 * Each mouse move looks up the hot-spot entity at the cursor. The old highlight's area is
 * repainted when the cursor leaves it, and a marker is placed and its area repainted when a
 * different point is hit. paint draws the marker only while a point is selected. activate and
 * deactivate add and remove the listener, so they should be called in pairs.
 */
package lordano.utils.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import lt.monarch.chart.AbstractChartPlugin;
import lt.monarch.chart.ChartEntity;
import lt.monarch.chart.HotSpotMap;
import lt.monarch.chart.chart2D.ScatterSeries;
import lt.monarch.chart.marker.DotMarker;

import org.apache.log4j.Category;

public class MarkerSelector extends AbstractChartPlugin implements MouseMotionListener {

    private Category logger = Category.getInstance(MarkerSelector.class);

    private ScatterSeries.MarkerEntity selectedEntity;

    private DotMarker marker = new DotMarker();

    public MarkerSelector() {
        marker.setDotSize(10);
        marker.setFillColor(Color.red);
    }

    public void activate(){
        chart().container().addMouseMotionListener(this);
    }

    public void deactivate(){
        chart().container().removeMouseMotionListener(this);
    }

    public void mouseDragged(MouseEvent e){
        if(selectedEntity != null){
            // The bounds are read before clearing the selection, while they still cover the old
            // dot, so the repaint erases it. Dragging always drops the highlight.
            Rectangle r = marker.getBounds();
            selectedEntity = null;
            chart().repaint(r);
        }
    }
    public void mouseMoved(MouseEvent e){
        try{
            HotSpotMap hotSpots = chart().container().getHotSpotMap();
            ChartEntity ce = hotSpots.findEntityAt(e.getPoint());
            if(selectedEntity != null && selectedEntity.equals(ce) == false){
                Rectangle r = marker.getBounds();
                selectedEntity = null;
                chart().repaint(r);
            }

            if(ce instanceof ScatterSeries.MarkerEntity && ce.equals(selectedEntity) == false){
                e.consume();
                selectedEntity = (ScatterSeries.MarkerEntity) ce;
                // The marker needs a Graphics to compute its bounds. The update graphics is
                // disposed as soon as the bounds are known.
                Graphics ug = chart().container().getUpdateGraphics();
                marker.setLocation(chart().projector(), selectedEntity.getPosition());
                marker.prepare(ug);
                Rectangle r = marker.getBounds();
                ug.dispose();
                chart().repaint(r);
            }
        }catch(Exception ex){
            logger.warn("Problem selecting chart point");
        }
    }

    public void paint(Graphics g){
        if(selectedEntity != null){
            marker.draw(g);
        }
    }
}
