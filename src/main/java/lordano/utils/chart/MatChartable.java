package lordano.utils.chart;

/**
 * Material (optical constant) plot data; the dialog offers a log scale when the optical-constant unit is 4.
 */
public interface MatChartable extends ElliChartable {
    /**
     * Unit code; 4 is the value tied to the log scale.
     */
    int getOCUnit();

    boolean isLogScale();

    void setLogScale(boolean flag);
}
