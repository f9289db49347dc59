// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.legend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/** A filled box of one colour. */
public class LegendBoxSymbol extends LegendSymbol {
    private final Color color;

    public LegendBoxSymbol(Color color) {
        this.color = color;
    }

    public void draw(Graphics2D g, Rectangle r) {
        int s = Math.min(r.width, r.height) - 2;
        g.setColor(color);
        g.fillRect(r.x + (r.width - s) / 2, r.y + (r.height - s) / 2, s, s);
        g.setColor(Color.darkGray);
        g.drawRect(r.x + (r.width - s) / 2, r.y + (r.height - s) / 2, s, s);
    }
}
