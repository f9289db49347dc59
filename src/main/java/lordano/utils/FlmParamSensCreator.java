/*
 * Sets each calculated point's SD to its absolute distance from the matching measured point; the
 * work runs in the constructor. Points from all spectra are flattened in order into two parallel
 * vectors and paired by position. The calculated and measured arrays must therefore match spectrum
 * for spectrum and point for point. The SD is written on the ElliPt objects that the calculated
 * spectra's getData returns.
 */
package lordano.utils;

import java.util.ArrayList;
import java.util.Vector;

import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.Parameter;

// Sets the deviation between calculated and measured points as SD of the calculated points

public class FlmParamSensCreator {

    public final static int POINT_BY_POINT = 0;
    public final static int SPECTRUM_BY_SPECTRUM = 1;
    public final static int ALL_IN_ONE = 2;
    private ElliSpectrum[] measuredSpectra, calculatedSpectra;
    private FilmStack filmStack;
    private Vector points;

    public FlmParamSensCreator(ElliSpectrum[] measured, ElliSpectrum[] calculated, FilmStack fs, int mode) {
        this.measuredSpectra = measured;
        this.calculatedSpectra = calculated;
        this.filmStack = fs;
        computeSensitivities();
    }

    /**
     * Returns the number of calculated parameters in the filmstack, or 0 when there are none.
     */
    public int checkCalcParameter() {
        ArrayList parList = filmStack.getCalcParameters();

        if (parList.isEmpty()) {
            return 0;
        }
        Parameter p;
        try {
            p = (Parameter) parList.get(0);
            p = (Parameter) p.clone();
        }
        catch (CloneNotSupportedException ex) {
        }
        return (parList.size());
    }

    private void computeSensitivities() {
        // The capacity assumes every spectrum has as many points as the first; an empty measured
        // array fails here at index 0.
        points = new Vector(measuredSpectra.length * measuredSpectra[0].getSize());
        // for each spec collect the points
        int specCounter = 0;
        int pointsCounter = 0;
        int num = measuredSpectra.length;

        Vector mPts = new Vector(measuredSpectra.length * measuredSpectra[0].getSize());

        // The loop runs over the measured count, so the calculated array needs at least that many
        // spectra.
        for (specCounter = 0; specCounter < num; specCounter++) {
            points.addAll(calculatedSpectra[specCounter].getData());
            mPts.addAll(measuredSpectra[specCounter].getData());
        }
        int size = points.size();
        ElliPt mPt;
        ElliPt pt;
        for (pointsCounter = 0; pointsCounter < size; pointsCounter++) {
            pt = (ElliPt) points.get(pointsCounter);
            mPt = (ElliPt) mPts.get(pointsCounter);
            // For example, a calculated value of 0.52 against a measured 0.50 gives an SD of 0.02.
            pt.setSD(Math.abs(pt.getValue() - mPt.getValue()));
        }
        return;
    }

    // Basic Java: test
    public static void main(String[] args) {
        // Prints the text between '@' and the first space, here "345.6".
        String param = "@345.6 /u345";
        String nums = param.substring(param.indexOf("@") + 1, param.indexOf(" "));
        System.out.println("Wavelength= " + nums);
    }

}
