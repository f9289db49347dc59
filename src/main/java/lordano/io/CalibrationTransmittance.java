/*
 * Transmittance version of the calibration: storage, lookup, dark-count handling and correction
 * all come from the parent in TRANSMITTANCE mode, so it uses the transmittance file and store
 * label. Only setCalibration differs. It takes each reference value from a film stack's
 * p-polarized transmittance at normal incidence, or 100 when no layer name is given.
 */
package lordano.io;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.LordaNoException;

public class CalibrationTransmittance extends CalibrationReflectance{

    private static Category logger = Category.getInstance("lordano.io.CalibrationReflectance");

    /**
     * Always passes TRANSMITTANCE, which selects the parent's transmittance file and store label.
     */
    public CalibrationTransmittance(boolean loadData, String calibrationName) {
      super(loadData, TRANSMITTANCE, calibrationName); 
    }

    /**
     * We have to compute calibration coeff for "essential" wavelengths only. Later, at each measurement, 
     * it is still possible to interpolate properly
     */
    public boolean setCalibration(MesRecipeParser mp, float[] calibData, double[] specRange) {
      if(m_calibData==null) {
        m_calibData=new CalibrationData();
      }
      List<ReflectanceCalibPt> list=new ArrayList<ReflectanceCalibPt>(specRange.length);
      
      String refLayerName = (String) mp.getProperty(RecipeConstantsIF.FILMSTACK_XML_NAME_INT);
      ReferenceCalibrator calibrator = null;
      // With a blank or null layer name the calibrator stays null, and the constant 100 below is
      // used as the reference for every point.
      if(StringUtils.isNotBlank(refLayerName)) {
        try {
          calibrator = new ReferenceCalibrator(refLayerName);
        } catch (LordaNoException e) {
          logger.error("Problem creating  ReferenceGenerator", e);
          return false;
        }
      }      
      // As in the parent, no points are stored when no measurement fits, yet true is returned.
      if(checkMatchingSpec(mp, specRange)) {//same as specRange any way
        int nAveraging=(Integer) mp.getProperty(RecipeConstantsIF.PIXEL_BINNING_INT);
        Number integrTimeMs=(Number) mp.getProperty(RecipeConstantsIF.INTEGRATION_TIME_INT);
        double mS=integrTimeMs.doubleValue();
        logger.info("Calibration Integration time= "+mS);
  
        double wlFrom=(Double) mp.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MIN_INT);
        double wlTo=(Double) mp.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MAX_INT);
        int ps=(Integer) mp.getProperty(RecipeConstantsIF.SPEC_VARIABLE_PTS_INT);
        int[] indexPtr=buildPointerIndex(wlFrom, wlTo, ps,specRange);
        double incrW=(wlTo-wlFrom)/(ps-1);
        double wavel;
        // Used unchanged for every point when there is no calibrator; otherwise it is overwritten
        // at each wavelength.
        double stdTransmission=100;
        for (int i=0;i<ps;i++) {
          wavel=wlFrom+incrW*i;
          if(calibrator!=null) {
            FilmStack.Results results = new FilmStack.Results();
            // Always evaluated at 0 degrees, unlike the parent, which reads the angle from the
            // recipe.
            calibrator.fs.evaluate(results, new Wavelength(Wavelength.NM, wavel), 
                                      new Angle(Angle.DEG, 0.0));
            stdTransmission=results.getTransmittance_p();
          }          
          ReflectanceCalibPt ptCalib=new ReflectanceCalibPt(wavel,
                                        calibData[indexPtr[i]], stdTransmission);
          ptCalib.setParameter(5, mS);
          ptCalib.setParameter(6, nAveraging);
          list.add(ptCalib);
        }
        m_calibData.setCalibration(list);
      }
      return true;
    }
    
}
