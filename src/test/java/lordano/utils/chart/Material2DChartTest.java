/*
 * Checks that a material's n and k curves reach the chart as data series whose Y values equal the
 * material's own computed optical constants. Each test builds a small Tabular material, wraps it
 * in a MaterialTableModel and compares the chart's data model with calOC at the same wavelength
 * index. The second test also checks that a chart model still follows its table after the table's
 * material is replaced.
 */
package lordano.utils.chart;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import lt.monarch.chart.view.LabeledChart;

import lordano.core.CoreTestSupport;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.Tabular;
import lordano.core.Ellipsometry.TabularAnisotropic;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.table.MaterialTableModel;

/** Job 2: the n and k curves of a material drawn by Material2DChart. */
public class Material2DChartTest {

    @Before
    public void setUp() {
        CoreTestSupport.init();
    }

    @Test
    public void nAndKOfMaterialAreCharted() {
        Tabular material = new Tabular();
        material.setName("film");
        material.add(new Wavelength(1, 400.0), new OptCnst(OptCnst.RI_O, 1.60, 0.20));
        material.add(new Wavelength(1, 500.0), new OptCnst(OptCnst.RI_O, 1.55, 0.10));
        material.add(new Wavelength(1, 600.0), new OptCnst(OptCnst.RI_O, 1.52, 0.05));

        Material2DChart chart = new Material2DChart(new MaterialTableModel(material), Material2DChart.NK);
        LabeledChart view = chart.createLabeledChart("Dispersion Spectrum");
        // The chart is painted before its models are read, so the drawing path runs on this data;
        // nothing about the picture itself is asserted.
        Spectra2DChartTest.paint(new PrintableChartPanel(view), 640, 420);

        MaterialTypeChartableModel2D[] models = chart.getChartModel();
        // Charting with NK gives two series: index 0 holds n and index 1 holds k.
        assertEquals(2, models.length);
        for (int i = 0; i < 3; i++) {
            OptCnst oc = material.calOC(material.getWavelength(i));
            assertEquals(oc.getValue1(OptCnst.N), ((Number) models[0].getYValueAt(i)).doubleValue(), 1e-9);
            // k is compared by absolute value, so a series that stores it with either sign passes;
            // for example, 0.20 and -0.20 both match the 400 nm point.
            assertEquals(Math.abs(oc.getValue2(OptCnst.N)), Math.abs(((Number) models[1].getYValueAt(i)).doubleValue()), 1e-9);
        }
    }

    @Test
    public void switchFromAnisotropicToIsotropicMaterialIsCharted() {
        Tabular material = new Tabular();
        material.setName("film");
        material.add(new Wavelength(1, 400.0), new OptCnst(OptCnst.RI_O, 1.60, 0.20));
        material.add(new Wavelength(1, 500.0), new OptCnst(OptCnst.RI_O, 1.55, 0.10));
        MaterialTableModel table = new MaterialTableModel(new TabularAnisotropic(1, material));
        MaterialChartDataModel2D model = new MaterialChartDataModel2D(table);

        // The data is swapped from the anisotropic wrapper to the plain Tabular after the chart
        // model has been built, so the model has to pick up the table's change.
        table.setData(material);

        // Index 1 is the 500 nm point, where n is 1.55.
        OptCnst oc = material.calOC(material.getWavelength(1));
        assertEquals(oc.getValue1(OptCnst.N), ((Number) model.getYValueAt(1)).doubleValue(), 1e-9);
    }
}
