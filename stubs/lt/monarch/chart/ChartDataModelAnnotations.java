// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart;

/** Texts of the points of a model, shown as tool tips. */
public interface ChartDataModelAnnotations {
    String getDescriptionAt(int index);

    String getLabelAt(int index);
}
