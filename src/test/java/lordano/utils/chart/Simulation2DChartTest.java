/*
 * Builds small spectra in memory, wraps them in the evaluation table model and checks what the
 * simulation chart and its data model read back from that table. Each test fills an ElliSpectrum
 * point by point and stores it under the key "0" in a map. The map goes to EvalSpectraTableModel
 * with a vector of column labels, and sensitivity is switched off before any value is read. The
 * last test instead goes through PlotUtils and reads its private array of plot sources by
 * reflection.
 */
package lordano.utils.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import lt.monarch.chart.view.LabeledChart;

import lordano.core.CoreTestSupport;
import lordano.core.Ellipsometry.Absorption;
import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.OptCnstValue;
import lordano.core.Ellipsometry.Polarization;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.table.EvalSpectraTableModel;

/** Job 2: a simulated reflectance spectrum drawn by Simulation2DChart from the evaluation table. */
public class Simulation2DChartTest {

    /**
     * Core setup runs before every test, since each test builds its own spectra and tables on it.
     */
    @Before
    public void setUp() {
        CoreTestSupport.init();
    }

    @Test
    public void simulatedSpectrumIsCharted() {
        ElliSpectrum s = new ElliSpectrum();
        s.m_type = "Wavelength";
        s.setFixedVarType("Angle");
        s.setFixedVarValue(new Angle(1, 70.0));
        s.setValueType("Reflectance");
        // Each point stores the square root of its reflectance, so 0.20 is stored as about 0.447.
        // The x values step 400, 500 and 600.
        double[] r = {0.20, 0.30, 0.25};
        for (int i = 0; i < r.length; i++)
            s.addPoint(new Wavelength(1, 400.0 + 100.0 * i), new ElliVariable(new Reflectance(2, Math.sqrt(r[i]))));
        HashMap spectra = new HashMap();
        spectra.put("0", s);
        Vector params = new Vector();
        params.add("Reflectance");
        // The same trailing arguments are used for the table with no parameter below, so the two
        // tables differ only in their parameter list.
        EvalSpectraTableModel table = new EvalSpectraTableModel(spectra, params, 1, 2, 1.0);
        table.setSensitivity(false);

        Simulation2DChart chart = new Simulation2DChart(table);
        LabeledChart view = chart.createLabeledChart("Simulation Results");
        // Painting into an off-screen image only checks that the chart draws without throwing; the
        // image itself is not examined.
        Spectra2DChartTest.paint(new PrintableChartPanel(view), 640, 420);

        SimulationChartDataModel2D model = new SimulationChartDataModel2D(table);
        // The series to show is chosen by column index, which is looked up from the Reflectance
        // header.
        model.setDisplayedSeries(table.matchNameToColumn("Reflectance"));
        // Three points went in, so three x values must come out, at 400, 500 and 600.
        assertEquals(3, model.getValueCount());
        for (int i = 0; i < 3; i++)
            assertEquals(400.0 + 100.0 * i, ((Number) model.getXValueAt(i)).doubleValue(), 1e-6);

        // with no parameter the table holds the variable column alone, in the unit asked for
        EvalSpectraTableModel none = new EvalSpectraTableModel(spectra, new Vector(), 1, 2, 1.0);
        none.setSensitivity(false);
        // With an empty parameter list there are two columns, and cell (1,1) must match the same
        // cell of the table that has Reflectance.
        assertEquals(2, none.getColumnCount());
        assertEquals(table.getValueAt(1, 1), none.getValueAt(1, 1));
        assertTrue(none.getOutParamNames().isEmpty());
    }

    /** The pseudo n column shows n and the polarization column the polarization, each under its own header. */
    @Test
    public void pseudoConstantIsShownUnderItsHeader() {
        // One point carries a constant with values 2.5 and 0.1, plus a polarization of 0.4.
        ElliVariable v = new ElliVariable(new OptCnstValue(new OptCnst(OptCnst.K, 2.5, 0.1)));
        v.setPolarization(new Polarization(Polarization.POLARIZATION, 0.4));
        ElliSpectrum s = new ElliSpectrum();
        s.m_type = "Wavelength";
        s.addPoint(new Wavelength(1, 500.0), v);
        HashMap spectra = new HashMap();
        spectra.put("0", s);
        Vector params = new Vector();
        params.add(ElliDerivConstants.POLARIZATION_LBL);
        params.add(ElliDerivConstants.N_PARAM_LBL);
        EvalSpectraTableModel table = new EvalSpectraTableModel(spectra, params, 1, 2, 1.0);
        table.setSensitivity(false);
        // Cells come back as strings, so they are parsed; the n column must give back 2.5.
        assertEquals(2.5, Double.parseDouble((String) table.getValueAt(1, table.matchNameToColumn(ElliDerivConstants.N_PARAM_LBL))), 1e-9);
        // The polarization of 0.4 shows as 40.0, so this column reports it multiplied by 100.
        assertEquals(40.0, Double.parseDouble((String) table.getValueAt(1, table.matchNameToColumn(ElliDerivConstants.POLARIZATION_LBL))), 1e-9);
    }

    /** Ap absorption picked for the plot of the evaluation table is charted under its own name. */
    @Test
    public void apAbsorptionIsPlottedAsAp() throws Exception {
        // Three Ap points of 0.1, 0.2 and 0.3, at the same x values as the other tests.
        ElliSpectrum ap = new ElliSpectrum();
        ap.m_type = "Wavelength";
        ap.setFixedVarType("Angle");
        ap.setFixedVarValue(new Angle(1, 70.0));
        ap.setValueType("Ap");
        for (int i = 0; i < 3; i++)
            ap.addPoint(new Wavelength(1, 400.0 + 100.0 * i), new ElliVariable(new Absorption(Absorption.Ap, 0.1 * (i + 1))));
        Vector toPlot = new Vector();
        toPlot.add("Ap");
        lordano.utils.PlotUtils plot = new lordano.utils.PlotUtils();
        // The Ap spectrum goes in third place in the array, with null in the first two entries.
        plot.prepareRefSpec(toPlot, null, null, new ElliSpectrum[] {null, null, ap}, 1);
        // plotSources is private, so it is read by reflection; the test expects entry 1 to hold
        // the source built for the Ap spectrum.
        java.lang.reflect.Field sources = lordano.utils.PlotUtils.class.getDeclaredField("plotSources");
        sources.setAccessible(true);
        ElliPlotSource source = (ElliPlotSource) ((ElliChartable[]) sources.get(plot))[1];
        // Only the part of the series name before and including the @ sign is checked.
        assertTrue(source.getSeriesName(0).startsWith("Ap@"));
    }
}
