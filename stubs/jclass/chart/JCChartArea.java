// Stand-in for the commercial JClass Chart library (jclass.chart), written from the project's calls only; draws with Java2D.
package jclass.chart;

/** The area holding the axes and the plotted data. */
public class JCChartArea {
    private final JCAxis x = new JCAxis(), y = new JCAxis();
    private int borderType, borderWidth;

    /**
     * The index is ignored in this stub, so every index gives the same single X axis; in JClass
     * each index names its own X axis.
     */
    public JCAxis getXAxis(int index) {
        return x;
    }

    /**
     * The index is ignored here as well, so every index gives the same single Y axis, unlike
     * JClass, where each index names its own Y axis.
     */
    public JCAxis getYAxis(int index) {
        return y;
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
