package lordano.image;

import java.io.Serializable;

import lordano.utils.Handler;

/**
 * Class holds  calibration fit data, and can be  used  to reproduce angle at any point of image   processed
 * with the same conditions
 */
public class AOICalibration implements Serializable {
    /**
     * Selects the axis the angle varies along: x when true, y otherwise; both setTargetImage and
     * getCorrectedAngle branch on it.
     */
    private  boolean isCorrected;
    private double m_aoiOffset;
    /**
     * Two-element line [intercept, slope]; the array is kept by reference, so setTargetImage
     * overwrites element 0 in the array the caller passed in.
     */
    private double[] m_coeff;
    private double m_aoiNominal;      // nominal AOI angle
    private transient double rightAOI; // angle of incidence of the target image plus the calibration offset

    public AOICalibration(boolean isCorrected, double m_aoiOffset, double[] m_coeff, double m_aoiNominal) {
        this.isCorrected  = isCorrected;
        this.m_aoiOffset  = m_aoiOffset;
        this.m_coeff      = m_coeff;
        this.m_aoiNominal = m_aoiNominal;
    }

    public boolean isCorrectedData() {
        return this.isCorrected;
    }

    /**
     * This method sets up image for which angle of incidence is being extracted from the calibration
     * In case no angle of incidence is available a warning is shown and false is returned
     */
    public boolean setTargetImage(ImagePlusEigen image) {
        boolean result = true;
        if((image.getAttributes()==null)||(image.getAttributes().getAngle()==null)) {
            result =false;
            Handler.instance().popMessage(new String[]{"Angle of incidence data for selected image is missing", "AOI correction cannot be applied"},
                    "AOI is unknown", "warning");
        }
        if(result){
            // Value index 1 of the angle attribute is taken as the target image's nominal angle,
            // the same index the calculator reads.
            rightAOI = image.getAttributes().getAngle().getValue(1) + m_aoiOffset;

            int width  = image.getWidth();
            int height = image.getHeight();
            //to reuse fitting functionality we need to adjust the coefficient for fitting
            if(isCorrected) {
                // Re-anchors the line so the image center reads rightAOI: with rightAOI 60, slope
                // 0.01 and width 400, coeff[0] = 60 - 2 = 58, and x = 200 gives 60.
                m_coeff[0] = rightAOI - m_coeff[1]*(width/2);
            }else {
                m_coeff[0] = rightAOI - m_coeff[1]*(height/2);
            }
        }
        // When false, m_coeff is left as it was, so getCorrectedAngle still returns the fitted
        // line of the calibration image.
        return result;
    }

    /**
     * Returns corrected value  of Angle of incidence for a pixel with given x and y position
     * Assumes linear variation along x axes for corrected data and along y axes otherwise
     * @param x - x(horizontal)  position in pixels
     * @param y - y(vertical) position in pixels
     * @return double value of corrected angle of incidence for the image point with coordinates x, y
     */
    public double getCorrectedAngle(int x, int y) {
        // Pixel coordinates are not range-checked; values outside the image extrapolate the line.
        double rc = m_coeff[0];

        if (isCorrected) {
            rc += m_coeff[1] * x;
        } else {
            rc += m_coeff[1] * y;
        }

        return rc;
    }
}
