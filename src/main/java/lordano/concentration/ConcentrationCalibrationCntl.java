package lordano.concentration;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

import lordano.utils.UtilsLeo;

/**
 * Interacts with ConcentrationCalibrationPanel
 */
public class ConcentrationCalibrationCntl {
    /**
     * Lazily created singleton without synchronization, so it is meant for single-thread use such
     * as the Swing event thread.
     */
    private static ConcentrationCalibrationCntl instance;
    private WavelengthCalibration[] calibrationSets;

    private ConcentrationCalibrationCntl() {

    }

    public static ConcentrationCalibrationCntl getInstance() {

        if( instance == null )
            instance = new ConcentrationCalibrationCntl();

        return instance;
    }

    /**********
     * registers a new WavelengthCalibration
     * @param s_wavelength calibration wavelength
     * @param s_CP number of calibration points
     * @param s_con concentration
     */
    public void setCalibrationSet(String s_wavelength, String s_CP, String s_con) {
        // ArrayUtils.add accepts a null array and returns a new one, so the first call creates the
        // array; each call appends and never replaces.
        calibrationSets = ( WavelengthCalibration[] )ArrayUtils.add(calibrationSets, new WavelengthCalibration( s_wavelength, s_CP, s_con ) );

    }

    /********************
     * returns an array of String with registered wavelengths
     * @return null if wavelengths are not registered yet
     */
    public String[] getCalibrationWavelengths() {
        String[] result = null;

        if( calibrationSets!=null && calibrationSets.length > 0) {
            for(int a=0; a<calibrationSets.length; a++) {
                // Returned order matches registration order, so an index here is also valid for
                // getNumCP.
                result = ( String[] )ArrayUtils.add(result, calibrationSets[a].getWavelength());
            }
        }

        return result;
    }

    /**
     * return number CP for the wavelength at the selected index
     * @param index index of the calibration wavelength
     * @return number of calibration points, 0 if not defined
     */
    public int getNumCP( int index ) {
        int numCP = 0;
        String numCalibPointStr;

        // Negative index is not checked and would throw.
        if( calibrationSets!=null && calibrationSets.length > index ) {
            numCalibPointStr = calibrationSets[index].getNumCP();
            if( numCalibPointStr != null && StringUtils.isNotBlank( numCalibPointStr ) )
                numCP = (int)UtilsLeo.stringToDouble( numCalibPointStr );
        }


        return numCP;
    }

    public int getMaxNumberCP() {
        int result = 0;
        int calibPoints;
        String calibPointsStr;

        if( calibrationSets!=null && calibrationSets.length > 0) {
            for(int a=0; a<calibrationSets.length; a++) {
                calibPointsStr =calibrationSets[a].getNumCP();
                if( calibPointsStr !=null && StringUtils.isNotBlank(calibPointsStr) ) {
                   calibPoints = (int)UtilsLeo.stringToDouble( calibPointsStr );
                   // Blank or missing counts are skipped; 0 is returned when nothing is
                   // registered.
                   if( calibPoints > result )
                       result = calibPoints;
                }

            }
        }
        return result;
    }
}
