package lordano.core.Math;

import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.ResolutionCorrectionResults;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.Cache;

/**
 * Quickly simulates the optical properties of a film stack to simulate
 * measurement data.  Both angle and wavelength resolution can be simulated
 * with this class
 */
public class QuickFitSimulation {
    private ElliSpectrum[] spectra;
    private FilmStack filmStack;
    private Vector points;
    private Angle[] angles;

    private double angleRange;
    private int angleCount;

    private double wavelengthResolution;
    private int wavelengthCount;

    /**
     * Constructor
     *
     * @param spectra ElliSpectrum[] to simulate
     * @param fs FilmStack of simulation parameters
     */
    public QuickFitSimulation(ElliSpectrum[] spectra, FilmStack fs) {
        this.spectra = new ElliSpectrum[spectra.length];
        System.arraycopy(spectra, 0, this.spectra, 0, spectra.length);
        filmStack = fs;
        initialize();
    }


    /**
     * Initialization - trims invalid data from ElliSpectrum array and converts to
     * data points
     */
    private void initialize() {
        Wavelength fStackMin = filmStack.getMinWavelength(); // filmstack valid
        // minimum
        Wavelength fStackMax = filmStack.getMaxWavelength(); // filmstack valid
        // maximum
        for (int i = 0; i < spectra.length; i++) {

            // Wavelength series are narrowed to the film stack range; angle series are dropped
            // whole if their fixed wavelength is outside it.
            if (spectra[i].m_type.equals("Wavelength")) { // varies on wavelength

                spectra[i].limitVarRangePlus(fStackMin, fStackMax); // narrow down to this fit variation
                // range or the filmstack
            } // end Wavelength data check
            else {
                // varies on angle of incidence
                Wavelength wl = (Wavelength) spectra[i].getFixedVarValue();
                if (wl.lessThan(fStackMin) || (!wl.lessThanEqual(fStackMax))) { // not
                    // within
                    // filmstack
                    spectra = (ElliSpectrum[]) ArrayUtils.remove(spectra, i);
                    // Without stepping back, the element that moved into slot i would be skipped.
                    i--; // the next spectrum moved to this index
                }
            }
        } // for

        // now convert to data

        points = ElliSpectrum.convertSpecToData(spectra);
    }

    /**
     * Simulates the data for the ElliSpectrum array.  Fills the resulting
     * values into the currently allocated ElliPt array and returns a
     * ResultsSet containing the results.
     *
     * @return ResultsSet object containing the simulated ElliPt data
     */
    public Cache.ResultsSet simulateData() {

        // Angle averaging needs a non-zero range and at least two points; wavelength averaging
        // needs only a non-zero resolution.
        if ((angleRange != 0.0 && angleCount >= 2) || wavelengthResolution != 0.0) {
            boolean useAngle = angleRange != 0.0;
            boolean useWavelength = wavelengthResolution != 0.0;

            ElliPt pt1;
            Wavelength minWavelength = null;
            Wavelength maxWavelength = null;
            int sz = points.size();

            if (useWavelength) {
                // Taking the first and last point as the wavelength bounds assumes points are
                // ordered by wavelength.
                minWavelength = ((ElliPt) points.get(0)).getWavelength();
                maxWavelength = ((ElliPt) points.get(sz - 1)).getWavelength();
            }
            int idx = 0;
            for (Iterator i = points.iterator(); i.hasNext(); idx++) {
                pt1 = (ElliPt) i.next();

                if (useAngle) {
                    angles = null;
                    buildAngleGrid(idx);
                }

                if (useAngle && !useWavelength) {
                    // The same point is passed as input and output, so simulated values overwrite
                    // the point in place.
                    ResolutionCorrectionResults.calcAOIAverage(pt1, pt1,
                            angleCount, filmStack, angles);
                } else if (!useAngle && useWavelength) {

                    ResolutionCorrectionResults.calcWLAverage(pt1, pt1,
                            wavelengthCount, wavelengthResolution, filmStack,
                            minWavelength, maxWavelength);
                } else {

                    ResolutionCorrectionResults.calcWLAOIAverage(pt1, pt1,
                            wavelengthCount, wavelengthResolution, filmStack,
                            angleCount, angles, minWavelength, maxWavelength);
                }

            }
        } else {
            FilmStack.Results si = new FilmStack.Results();
            // without angle and wavelength resolution support, that's
            // easy
            for (Iterator i = points.iterator(); i.hasNext();) {
                ElliPt pt = (ElliPt) i.next();
                filmStack.evaluate(si, pt.getWavelength(), pt.getAngle());

                // Units below 11 take reflection coefficients, the others transmission
                // coefficients.
                if (pt.getUnit() < 11) {
                    pt.setValue(pt.getUnit(), si.getrp(), si.getrs(), pt
                            .getBidrant());
                } else {
                    pt.setValue(pt.getUnit(), si.gettp(), si.getts(), pt
                            .getBidrant());
                }

            }
        }

        // The returned set holds the same point objects that were changed above.
        return new Cache.ResultsSet(spectra, points, filmStack, null, null, 0.0);
    }

    /**
     * Builds the angle grid
     *
     * @param sequenceVal index of the point whose angle centres the grid
     */
    private void buildAngleGrid(int sequenceVal) {

        if (angleRange > 0.0 && angleCount > 1) {
            ElliPt pt1;
            pt1 = (ElliPt) points.get(sequenceVal);

            if (pt1 == null) {
                return;
            }

            Angle angle;
            angle = pt1.getAngle();

            double midAngle = angle.getValue(Angle.DEG);
            // Points span the range evenly with both ends included; e.g. range 2 and count 5
            // around 60 give 59, 59.5, 60, 60.5, 61.
            double step = angleRange / (angleCount - 1.0);

            double minAngle = midAngle - angleRange / 2.0;
            for (int i = 0; i < angleCount; i++) {
                Angle a = new Angle();

                a.setValue(Angle.DEG, minAngle + step * i);
                // Adds onto any existing grid, so callers reset angles to null first, as
                // setAngleRange does.
                angles = (Angle[]) ArrayUtils.add(angles, a);

            }
        }
    }

    /**
     * Sets the resolution of an angle scan (width of angular acceptance and
     * the number of points in this range)
     *
     * @param aR double angle range
     * @param aC int number of points in angular scan
     */
    public void setAngleRange(double aR, int aC) {
        angleRange = aR;
        angleCount = aC;
        // Clears the old grid so a new range or count is not added onto it.
        angles = null;

        if (points != null) {
            buildAngleGrid(0);
        }
    }

    /**
     * Sets the resolution of a wavelength scan: the range used for
     * wavelength averaging and the number of points in this range.
     *
     * @param wR double range used for averaging
     * @param wCount int number of points to use for wavelength averaging in range
     */
    public void setWavelengthResolutionRange(double wR, int wCount) {
        wavelengthResolution = wR;
        wavelengthCount = wCount;
    }

}
