// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.chart2D;

/** Open/high/low/close values over a time (or sequence) value. */
public interface StockDataModel {
    int getValueCount();

    Object getValueTime(int index);

    double getOpenValue(int index);

    double getCloseValue(int index);

    double getMinimumValue(int index);

    double getMaximumValue(int index);
}
