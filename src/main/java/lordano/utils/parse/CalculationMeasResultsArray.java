/*
 * Flattens a fit's results into one float array: the measured points of all spectra are
 * concatenated and paired by index with the model points. getFloatData emits wavelength, measured
 * value and model value for each point, then the square root of chi as its last element.
 */
package lordano.utils.parse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.utils.Cache;

/**
 * Used for moving the Measured/Calculated in one array object.
 */
public class CalculationMeasResultsArray {

    private List data;
    /**
     * Must hold at least as many points as data, since getFloatData reads it at each measured
     * index.
     */
    private List modelData;
    private float gof;

    public CalculationMeasResultsArray(Cache.ResultsSet resultsSet) {
        setResults(resultsSet);
    }

    private void setResults(Cache.ResultsSet resultsSet) {
        ElliSpectrum temp[] = resultsSet.getMeasdata();
        data = new ArrayList();
        modelData = resultsSet.getModelData();
        for (int i = 0; i < temp.length; i++) {
            data.addAll(temp[i].getData());
        }
        gof = (float) Math.sqrt(resultsSet.getChi());
    }


    /**
     * Three floats per measured point plus gof at the end, e.g. two points give 3*2+1 = 7 values;
     * with no points the array holds only gof.
     */
    public float[] getFloatData() {
        float array[] = null;
        int length = data.size();
        int unit = -1;
        ElliPt temp;
        for (int i = 0; i < length; i++) {
            temp = (ElliPt) data.get(i);
            // The first point's default unit is used for every wavelength, so all are expressed in
            // the same unit.
            if (unit < 0) unit = temp.getWavelength().getDefaultUnit();
            // ArrayUtils.add creates a one-element array from null, and every add copies the
            // array, so the work grows with the square of the point count.
            array = ArrayUtils.add(array, (float) temp.getWavelength().getValue(unit));
            array = ArrayUtils.add(array, (float) ((ElliPt) data.get(i)).getValue2());
            array = ArrayUtils.add(array, (float) ((ElliPt) modelData.get(i)).getValue2());
        }
        array = ArrayUtils.add(array, gof);
        return array;
    }


}
