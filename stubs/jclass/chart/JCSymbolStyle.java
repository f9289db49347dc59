// Stand-in for the commercial JClass Chart library (jclass.chart), written from the project's calls only; draws with Java2D.
package jclass.chart;

import java.awt.Color;

/** Colour, shape (0 square, 1 circle, 2 triangle, 3 diamond) and size of the point symbols of a series. */
public class JCSymbolStyle {
    private final Color color;
    private final int shape;
    private int size = 6;

    JCSymbolStyle(Color color, int shape) {
        this.color = color;
        this.shape = shape;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public Color getColor() {
        return color;
    }

    public int getShape() {
        return shape;
    }
}
