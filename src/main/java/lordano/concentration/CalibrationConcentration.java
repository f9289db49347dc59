/*
 * Keeps a concentration calibration as a CalibrationData object, builds it from the registered
 * WavelengthCalibration sets and applies it to measured spectra. setCalibration first checks that
 * some measurement sequence of the recipe fits inside the instrument wavelength array. It then
 * stamps each set's calibration point with the recipe's integration time and pixel binning and
 * stores the list. getCorrectedData looks up each sample in the calibration that covers the
 * spectrum's span and lets the matching point correct the count. saveCalibration and
 * loadCalibration move m_calibData to and from one file by Java object serialization, and
 * hasMatchingCalibration checks each recipe sequence against the stored ranges and step.
 */
package lordano.concentration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Category;

import lordano.io.CalibrationData;
import lordano.io.Calibrator;
import lordano.io.MesRecipeParser;
import lordano.io.RecipeConstantsIF;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.TableSearch;

/**
 * Implementation of Calibration for concentration measurement
 */
public class CalibrationConcentration implements Calibrator {
    /**
     * log4j logger shared by all instances; save and load failures are logged here and reported as
     * a false result rather than thrown.
     */
    static private Category log = Category.getInstance(CalibrationConcentration.class);
    /**
     * Location of the serialized calibration in the db folder under the user directory; save and
     * load both use it, so each save overwrites the previous file. It is public and non-final, so
     * it can be reassigned, and later saves and loads follow the new value.
     */
    public static String CONCENTRATION_CALIBRATION_PATH = Constants.USER_DIR + File.separator + "db" + File.separator + "Concentration.cal";

    /**
     * Null until a load succeeds or setCalibration runs; hasCalibration treats a null object and
     * an empty one alike.
     */
    protected CalibrationData m_calibData;
    /**
     * Wavelength sets whose calibration points setCalibration collects in array order; the
     * constructor keeps the array reference it is given.
     */
    private WavelengthCalibration[] calibrationSets;
    /**
     * Rebuilt on every getCorrectedData call over the calibration list chosen for that spectrum.
     */
    private TableSearch tableSearch;

    /**
     * With load true the constructor reads the calibration file at once; a missing or unreadable
     * file is only logged and leaves m_calibData null.
     */
    public CalibrationConcentration (boolean load,  WavelengthCalibration[] calibrationSets) {
        this.calibrationSets = calibrationSets;
        if( load )
            loadCalibration();
    }

    /*
    * Implementation of Calibrator methods
    */

    @Override
    public boolean hasCalibration() {
        boolean result = true;

        if ( m_calibData == null || m_calibData.isEmpty() ) {
            result = false;
        }
        return result;
    }

    @Override
    public boolean saveCalibration() {
        boolean result = true;
        FileOutputStream fos;
        ObjectOutputStream oos;
        File f_cal = new File( CONCENTRATION_CALIBRATION_PATH );

        // With no data nothing is written: the user gets a warning dialog, false is returned and
        // any existing file is left untouched.
        if( m_calibData == null || m_calibData.isEmpty() ) {
            String [] arr_message = new String[3];
            arr_message[0] = "There is NO calibration data to save";
            arr_message[1] = "Please do calibration first";
            arr_message[2] = "And try again";
            Handler.instance().popMessage(arr_message, "No calibration data", "warning");
            return false;
        }

        try {
            fos = new FileOutputStream( f_cal );

            oos = new ObjectOutputStream( fos );
            oos.writeObject( m_calibData );
            // The flush pushes the object stream's buffered serialized bytes to the file before
            // the underlying stream is closed.
            oos.flush();
            fos.close();
        } catch (FileNotFoundException exc ) {
            log.error( "Problem saving calibration", exc );
            result = false;
        } catch( IOException ex2 ) {
            log.error( "Problem saving calibration", ex2 );
            result = false;
        }

        return result;
    }

    @Override
    public boolean loadCalibration() {
        boolean result = true;
        FileInputStream fis;
        ObjectInputStream ois;
        File f_cal = new File( CONCENTRATION_CALIBRATION_PATH );

        // A missing file logs one line without a stack trace and returns false before any stream
        // is opened.
        if( !f_cal.exists() ) {
            log.error( "Calibration file is not found- cannot load" );

            return false;
        }

        try {
            fis = new FileInputStream( f_cal );
            ois = new ObjectInputStream( fis );
            // m_calibData is replaced only when the whole object is read and cast; on the caught
            // I/O and class errors the previous calibration stays in place.
            m_calibData = ( CalibrationData )ois.readObject();
            fis.close();
        } catch (FileNotFoundException exc) {
            log.error("Calibration file is not found- cannot load", exc);
            result = false;
        }catch ( IOException ioe ) {
            log.error( "Problem loading calibration", ioe );
            result = false;
        } catch( ClassNotFoundException clnfe ) {
            log.error( "Class loading problem- this should never happen", clnfe );
            result = false;
        }

        return result;
    }

    @Override
    public boolean setCalibration(MesRecipeParser mreader, float[] correctedData, double[] wlArray) {
        boolean result = false;
        // Created lazily so that a first calibration works without a prior load.
        if( m_calibData == null )
            m_calibData = new CalibrationData();
        List list_calibPoint = new ArrayList<>();
        // When no sequence of the recipe fits inside wlArray, nothing is stored and false is
        // returned.
        if (checkMatchingSpec(mreader, wlArray)) {
            // These properties come from whichever sequence checkMatchingSpec left selected: the
            // current one if it fits, otherwise the first one that fits. Binning must be stored as
            // an Integer and the range ends as Double, or the casts throw.
            int averaging = ((Integer)mreader.getProperty(RecipeConstantsIF.PIXEL_BINNING_INT)).intValue();
            double positiveDarkCorrection = ( (Number) mreader.getProperty(RecipeConstantsIF.INTEGRATION_TIME_INT)).doubleValue();
            log.info("Calibration Integration time= " + positiveDarkCorrection);

            buildPointerIndex(((Double) mreader.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MIN_INT)).doubleValue(),
                ((Double)mreader.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MAX_INT)).doubleValue(),
                ((Integer)mreader.getProperty(RecipeConstantsIF.SPEC_VARIABLE_PTS_INT)).intValue(),
                wlArray);

            ConcentrationCalibrationPt point;

            for(int a=0; a<calibrationSets.length; a++ ) {
                // Each set contributes one point, in the order of calibrationSets; parameter 5
                // receives the integration time and parameter 6 the pixel binning read above.
                point = calibrationSets[a].getCalibrationPoint();

                point.setParameter(5, positiveDarkCorrection);
                point.setParameter(6, averaging);
                list_calibPoint.add(point);
            }

            // The list goes to m_calibData as one batch; saveCalibration must still be called to
            // persist it.
            m_calibData.setCalibration(list_calibPoint);
            result = true;
        }

        return result;
    }

    @Override
    public boolean setDarkCurrent(MesRecipeParser mreader , float[] correctedData, double[] wlArray ) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public double[] getCorrectedData( double[] wl_data, float[] count_data, double intergrationTime) {
        double result[] = null;

        // The calibration is chosen by the first and last wavelength of the data, so wl_data must
        // be non-empty and m_calibData non-null at this point.
        double[] spectrumRange = new double[2];
        spectrumRange[0] = wl_data[0];
        spectrumRange[1] = wl_data[wl_data.length-1];
        List list = m_calibData.getCalibration(spectrumRange);

         // When no calibration covers that span, the method returns null instead of an array.
         if( list != null && !list.isEmpty() ) {
             int searchIndex;
             tableSearch = new TableSearch( list );
             result = new double[wl_data.length];
             // One probe point is reused for every sample; its wavelength and count are
             // overwritten before each search.
             ConcentrationCalibrationPt testPoint = new ConcentrationCalibrationPt(wl_data[0], count_data[0]);

             for( int a=0; a < wl_data.length; a++ ) {
                 testPoint.p_count = count_data[a];
                 testPoint.m_wl_nm = wl_data[a];

                 searchIndex = tableSearch.search( testPoint );
                 // A search index below 0, or not below wl_data.length, gives 0.0 for that sample;
                 // any other index selects the list point that corrects the count with the given
                 // integration time.
                 if (searchIndex < 0 || searchIndex >= wl_data.length) {
                     //wavelengh not found!
                 result[a] = 0.0;
            } else {
                 result[a] = ((ConcentrationCalibrationPt)list.get(searchIndex)).getCorrectedMeasurement( count_data[a], intergrationTime);
                 }
             }

         }
         return result;
    }

    @Override
    public boolean removeRangeMatchingCalibration(MesRecipeParser mreader) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean saveCalibration(String calPath) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public CalibrationData getCalibrationData() {
        return m_calibData;
    }

    public boolean hasMatchingCalibration(MesRecipeParser mreader, String[] arg1) {
        // The check starts from hasCalibration, so with no data it returns false and arg1 is left
        // unchanged.
        boolean result = hasCalibration();

        if( result ) {
            int photSeqCycles = mreader.getNumberMeasurements();
            // setIndex is used below to visit every sequence, so the current index is remembered
            // and restored after the loop.
            int initialPhotSeqIndex = mreader.getMeasurementIndex();
            double[] spectrumRange = new double[2];

            for( int a=0; a<photSeqCycles; a++ ) {
                mreader.setIndex( a );
                spectrumRange[0] = ((Double) mreader.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MIN_INT)).doubleValue();
                spectrumRange[1] = ((Double) mreader.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MAX_INT)).doubleValue();
                List list  = m_calibData.getCalibration(spectrumRange);

                // At the first failing sequence three messages are written to arg1[0..2], so the
                // caller must pass an array of at least three entries; later sequences are not
                // checked.
                if( list == null || list.isEmpty()) {
                    arg1[0] = "Measurement range incompatible with current calibration- need correction";
                    arg1[1] = "Measurement wavelength range: " + mreader.getRangesDisplay();
                    arg1[2] = "Calibration wavelength range: " + m_calibData.getRangeDisplay();
                    result = false;
                    break;
                }

                int datapoints = ( ( Integer )mreader.getProperty(RecipeConstantsIF.SPEC_VARIABLE_PTS_INT) ).intValue();
                // The step is the spacing of the measurement grid, for example 200 to 300 nm with
                // 101 points gives 100 / 100 = 1.0 nm, and it is passed with the range to the
                // stored calibration's own match check.
                double step = ( spectrumRange[1] - spectrumRange[0] ) / (double)(datapoints - 1);

                if( !m_calibData.hasMatchingCalibration(spectrumRange, step) ) {
                    arg1[0] = "Calibration data step does not match the measurement data - needs correction";
                    arg1[1] = "Measurement spectrum : " + mreader.getRangesDisplay() + " Step= " + step;
                    arg1[2] = "Measurement spectrum : " + m_calibData.getRangeDisplay();
                    result = false;
                    break;
                }
            }
            mreader.setIndex( initialPhotSeqIndex );
        }

        return result;
    }

    @Override
    public boolean hasMatchingCalibration(MesRecipeParser mreader, String[] arg1, String name) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /////////METHODS/////////////////////////////////////////////////////////////////////

    protected int[] buildPointerIndex( double startWavelength, double endWavelength, int measuredDataPoints, double[] wavelengthsArray) {

        // Builds measuredDataPoints evenly spaced target wavelengths from start to end and maps
        // each one to a position in wavelengthsArray, which must be sorted ascending for the
        // binary search.
        double[] wavelengths = new double[measuredDataPoints];
        int[] indexes = new int[ measuredDataPoints ];
        // Example: 200 to 210 nm with 3 points gives a step of 5 and targets 200, 205 and 210.
        // With a single point the divisor is zero and the step is not finite.
        double step = (endWavelength - startWavelength) / (measuredDataPoints - 1);
        int index;

       for(int i=0; i<wavelengths.length; i++)
            wavelengths[i] = i * step + startWavelength;

        for(int i=0; i<indexes.length; i++) {
            index = Arrays.binarySearch(wavelengthsArray, wavelengths[i]);

            if(index < 0 ) {
                // A miss returns -(insertion point) - 1, and this recovers the insertion point,
                // the first entry above the target. With {200, 204, 208} and target 205 the search
                // returns -3 and the index becomes 2.
                index = -(index + 1);
            }
            // A target past the last array entry ends the loop; that slot and every later one stay
            // 0 in the returned array, which keeps its full length.
            if( index >= wavelengthsArray.length ) {
                int revisedCalibLength = i;
                int[] revisedCalibIndices = new int[ revisedCalibLength ];
                System.arraycopy(indexes, 0, revisedCalibIndices, 0, revisedCalibLength );
                System.arraycopy(revisedCalibIndices, 0, indexes, 0, revisedCalibLength );
                break;
            }
            indexes[i] = index;
        }

        return indexes;
    }

    protected boolean checkMatchingSpec(MesRecipeParser mreader, double[] wlArray) {
        boolean result = false;
        // Both ends are read as Double from the reader's current sequence; wlArray must be
        // non-empty, with its first and last entries as its lowest and highest wavelengths.
        double startWavelength = ( (Double)mreader.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MIN_INT)).doubleValue();
        double endWavelength = ( (Double)mreader.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MAX_INT)).doubleValue();

        // Returns true as soon as both ends lie within the wavelength array, first for the
        // current sequence, then for each one; the reader's index is left at the last sequence
        // examined.
        if( startWavelength >= wlArray[0] && endWavelength <= wlArray[wlArray.length -1] ) {
            return true;
        }
        int totalMesSequencesNumber = mreader.getNumberMeasurements();
        double startWl, endWl;

        for(int i=0; i<totalMesSequencesNumber; i++ ) {
            mreader.setIndex(i);
            startWl = ( (Double)mreader.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MIN_INT)).doubleValue();
            endWl = ( (Double)mreader.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MAX_INT)).doubleValue();
            if( startWl >= wlArray[0] && endWl <= wlArray[wlArray.length -1] ) {
                return true;
            }
        }

        return result;
    }

}
