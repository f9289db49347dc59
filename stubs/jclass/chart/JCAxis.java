// Stand-in for the commercial JClass Chart library (jclass.chart), written from the project's calls only; draws with Java2D.
package jclass.chart;

import java.awt.Font;

/** An axis of the chart area: label font and title. */
public class JCAxis {
    private Font font;
    private JCAxisTitle title = new JCAxisTitle("");

    public void setFont(Font f) {
        font = f;
    }

    public Font getFont() {
        return font;
    }

    public void setTitle(JCAxisTitle t) {
        title = t == null ? new JCAxisTitle("") : t;
    }

    public JCAxisTitle getTitle() {
        return title;
    }
}
