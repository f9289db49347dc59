// Stand-in for the commercial JClass Chart library (jclass.chart), written from the project's calls only; draws with Java2D.
package jclass.chart;

import java.awt.Color;

/** Colour and width of a series line. */
public class JCLineStyle {
    private final Color color;
    private final int width = 1;

    JCLineStyle(Color color) {
        this.color = color;
    }

    public int getWidth() {
        return width;
    }

    public Color getColor() {
        return color;
    }
}
