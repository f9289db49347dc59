/*
 * Tests SpectraDataProcessModel power spectra and BatchTableModel row numbers. The reflectance
 * helper resets the shared TFPropMgr configuration to an empty document, then builds a spectrum
 * whose reflectance is a cosine in 1/wavelength, so its power spectrum has a known peak.
 */
package lordano.utils.table;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.NoDispRI;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

/** The power spectrum (process type 13) of a reflectance periodic in 1/wavelength peaks at its period. */
public class PowerSpectrumTest {

    @Test
    public void powerSpectrumPeaksAtThePeriodInInverseWavelength() {
        int n = 64;
        // 64 points are spread evenly in 1/wavelength from 1/800 to 1/400 per nm, so dk = (0.0025
        // - 0.00125) / 63.
        double k0 = 1.0 / 800, dk = (1.0 / 400 - k0) / (n - 1);
        double period = 10 / (n * dk); // ten cycles over the n points, so the peak falls on bin 10
        SpectraDataModel model = reflectance(n, k0, dk, period);

        // Type 13 takes a null condition; the result holds n/2 = 32 bins.
        SpectraDataProcessModel psd = new SpectraDataProcessModel(model, null, 13);
        psd.setProcessCondition(null);

        assertEquals(n / 2, psd.getSize());
        // The search starts at bin 1, so bin 0 never counts as the peak.
        int peak = 1;
        for (int i = 1; i < psd.getSize(); i++)
            if (psd.getYValueAt(i) > psd.getYValueAt(peak))
                peak = i;
        assertEquals(10, peak);
        // The peak value is normalised to exactly 1.0.
        assertEquals(1.0, psd.getYValueAt(peak), 1e-12);
        assertEquals(period, psd.getXValueAt(peak), period * 1e-9);
    }

    /** The thickness power spectrum (type 14) built from material and wavelengths keeps its thickness axis when the unit changes. */
    @Test
    public void thicknessSpectrumKeepsItsAxisWhenTheUnitChanges() {
        SpectraDataModel model = reflectance(64, 1.0 / 800, (1.0 / 400 - 1.0 / 800) / 63, 8000);
        SpectraDataProcessModel psd = new SpectraDataProcessModel(model, null, 14);
        // The condition is a refractive index of 1.0 with no absorption, the spectrum's
        // wavelengths, 0.0 and false.
        psd.setProcessCondition(new Object[] {new NoDispRI(1.0, 0.0), model.getAllWavelengths().toArray(new Wavelength[0]), 0.0, false});
        Double thickness = psd.getXValueAt(10);
        psd.setUnit(1);
        // Both values are compared as Double objects, so the thickness must be unchanged after
        // setUnit.
        assertEquals(thickness, psd.getXValueAt(10));
    }

    /** Adding a row renumbers the batch table but selects only the rows that hold data. */
    @Test
    public void batchRowNumbersLeaveTheSelection() {
        // The table starts with three rows; one value goes into row 0, column 2; the added fourth
        // row is numbered "4", is not ticked in Use, and stays out of the selection.
        BatchTableModel batch = new BatchTableModel(new String[] {"", "Use", "Measurement", "Filmstack"}, 3);
        batch.addNextValue("wafer1.mes", 2);
        batch.addNewRows(1);
        assertEquals("4", batch.getValueAt(3, 0));
        assertArrayEquals(new int[] {0}, batch.getSelectedRows());
        assertEquals(Boolean.FALSE, batch.getValueAt(3, 1));
    }

    private static SpectraDataModel reflectance(int n, double k0, double dk, double period) {
        TFProperties config = new TFProperties();
        config.createEmptyDoc();
        TFPropMgr.instance().resetConfig(config);

        ElliSpectrum s = new ElliSpectrum();
        s.m_type = "Wavelength";
        s.setFixedVarType("Angle");
        s.setFixedVarValue(new Angle(1, 0.0));
        s.setValueType("Reflectance");
        // Counting i down makes the wavelengths ascend: i = 63 gives k = 1/400, so 400 nm, and i =
        // 0 gives 800 nm.
        for (int i = n - 1; i >= 0; i--) {
            double k = k0 + i * dk;
            double r = 0.3 + 0.1 * Math.cos(2 * Math.PI * period * k);
            // The square root is stored so that its square is the cosine reflectance r.
            s.addPoint(new Wavelength(1, 1 / k), new ElliVariable(new Reflectance(2, Math.sqrt(r))));
        }
        return new SpectraDataModel(s, "Reflectance", 1, 2, false, AbstractSpecDataModel.MEASUREMENT, "meas");
    }
}
