/*
 * A Chart2D that carries a settable link back to a Spectra2DChart.
 */
package lordano.utils.chart;

import lt.monarch.chart.chart2D.Chart2D;

public class TFCChart2D extends Chart2D {
    private Spectra2DChart reference;

    public void setReference(Spectra2DChart reference) {
        this.reference = reference;
    }

    public Spectra2DChart getReference() {
        return reference;
    }

}
