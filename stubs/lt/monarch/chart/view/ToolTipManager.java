// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.view;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import lt.monarch.chart.AbstractChartPlugin;
import lt.monarch.chart.ChartEntity;
import lt.monarch.chart.HotSpotMap;
import lt.monarch.chart.swing.JChartPanel;

/** Shows the tool tip of the chart entity under the mouse (needs the panel's hot spot map). */
public class ToolTipManager extends AbstractChartPlugin {
    private final MouseMotionAdapter mouse = new MouseMotionAdapter() {
        public void mouseMoved(MouseEvent e) {
            JChartPanel c = chart().container();
            HotSpotMap hs = c == null ? null : c.getHotSpotMap();
            ChartEntity entity = hs == null ? null : hs.findEntityAt(e.getPoint());
            c.setToolTipText(entity == null ? null : entity.getToolTipText());
        }
    };

    public void activate() {
        chart().container().addMouseMotionListener(mouse);
        javax.swing.ToolTipManager.sharedInstance().registerComponent(chart().container());
    }

    public void deactivate() {
        if (chart().container() == null) return;
        chart().container().removeMouseMotionListener(mouse);
        chart().container().setToolTipText(null);
    }
}
