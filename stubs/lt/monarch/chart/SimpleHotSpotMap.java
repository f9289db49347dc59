// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart;

import java.awt.Point;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

/** Hot spots in a list; the entity drawn last wins. */
public class SimpleHotSpotMap implements HotSpotMap {
    private final List<Shape> areas = new ArrayList<Shape>();
    private final List<ChartEntity> entities = new ArrayList<ChartEntity>();

    public synchronized ChartEntity findEntityAt(Point p) {
        for (int i = areas.size() - 1; i >= 0; i--)
            if (areas.get(i).contains(p)) return entities.get(i);
        return null;
    }

    public synchronized void add(Shape area, ChartEntity entity) {
        areas.add(area);
        entities.add(entity);
    }

    public synchronized void clear() {
        areas.clear();
        entities.clear();
    }
}
