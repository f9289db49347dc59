// Stand-in for the commercial JClass Chart library (jclass.chart), written from the project's calls only; draws with Java2D.
package jclass.chart;

import java.awt.Color;
import java.awt.Font;

/** The title of an axis; rotation 1 turns it to run upwards. */
public class JCAxisTitle {
    private final String text;
    private Font font;
    private Color background;
    private int rotation, placement;

    public JCAxisTitle(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setFont(Font f) {
        font = f;
    }

    public Font getFont() {
        return font;
    }

    public void setBackground(Color c) {
        background = c;
    }

    public Color getBackground() {
        return background;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    public void setPlacement(int placement) {
        this.placement = placement;
    }
}
