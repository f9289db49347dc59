// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.legend;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/** The small picture in front of a legend entry. */
public abstract class LegendSymbol {
    public abstract void draw(Graphics2D g, Rectangle r);
}
