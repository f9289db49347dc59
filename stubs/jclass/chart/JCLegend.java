// Stand-in for the commercial JClass Chart library (jclass.chart), written from the project's calls only; draws with Java2D.
package jclass.chart;

import java.awt.Color;
import java.awt.Font;

/** The legend of a chart, drawn at its right. */
public class JCLegend {
    private boolean showing = true;
    private Color background;
    private Font font;
    private int borderType, borderWidth;

    public void setIsShowing(boolean showing) {
        this.showing = showing;
    }

    public boolean getIsShowing() {
        return showing;
    }

    public void setBackground(Color c) {
        background = c;
    }

    public Color getBackground() {
        return background;
    }

    public void setFont(Font f) {
        font = f;
    }

    public Font getFont() {
        return font;
    }

    public void setBorderType(int type) {
        borderType = type;
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
    }

    int getBorderWidth() {
        return borderType == 0 ? 0 : borderWidth;
    }
}
