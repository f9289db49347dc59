/*
 * Holds one set of spectrometer calibration points for reflectance or transmittance mode and turns
 * raw count spectra into corrected values. setCalibration builds the points from a reference
 * layer's reflectance at each recipe wavelength, and setDarkCurrent then adds dark counts to
 * points already stored for that range. The data is kept as a serialized object in a fixed
 * per-mode file, or under a name in the "Calibration" store through DbManager; loading by name
 * tries a file of that name first and then the store. hasMatchingCalibration checks a recipe's
 * measurements against the stored ranges and step, and getCorrectedData interpolates the stored
 * points over any wavelength array.
 */
package lordano.io;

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

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Store.DbManager;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.TableSearch;

public class CalibrationReflectance implements Calibrator {

  private static Category logger = Category.getInstance("lordano.io.CalibrationReflectance");
  /**
   * Fixed file used in reflectance mode by saveCalibration() and loadCalibration(), and so also
   * when a name is null, blank or "Default"; it is public and not final, so other code can
   * reassign it.
   */
  public static String REFLECTANCE_CALIBRATION_PATH = Constants.USER_DIR+
      File.separator+"db"+File.separator+"calibrationR.ref";
  public static String TRANSMITTANCE_CALIBRATION_PATH = Constants.USER_DIR+
      File.separator+"db"+File.separator+"calibrationT.ref";  
  /**
   * Null until a load or setCalibration succeeds; the subclass fills it directly in its own
   * setCalibration.
   */
  protected CalibrationData m_calibData;
  private TableSearch tableSearch;
  /**
   * Any value other than REFLECTANCE picks the transmittance file and the transmittance store
   * label, because every check compares only against REFLECTANCE.
   */
  private int mode=REFLECTANCE;
  /**
   * Set by loadNamedCalibration and compared by matchName; on the default path it takes the given
   * name even when the load fails.
   */
  private String calibrationName;
  public final static int REFLECTANCE=0;
  public final static int TRANSMITTANCE=1;
      
  /**
   * With loadData false no data is held and hasCalibration stays false until setCalibration or a
   * load fills it.
   */
  public CalibrationReflectance(boolean loadData, String calibrationName) {
    mode=REFLECTANCE;
    if(loadData)loadNamedCalibration(calibrationName);
  }
  
  public CalibrationReflectance(boolean loadData, int mode, String calibrationName) {
    this.mode=mode;
    if(loadData)loadNamedCalibration(calibrationName);
  }  
  
  /**
   * Always loads, and keeps the field's initial mode, REFLECTANCE.
   */
  public CalibrationReflectance(String calibrationName) {
    loadNamedCalibration(calibrationName);
  }  
  
  /**
   * False both when nothing was ever loaded and when the loaded object holds no points.
   */
  public boolean hasCalibration() {
    boolean val=true;
    if(m_calibData==null||m_calibData.isEmpty()) {
      val=false;
    }
    return val;
  }
  
  /**
   * True on an exact name match, or when both names count as default, that is null or "Default".
   * For example, stored null and requested "Default" match, while stored "Default" and requested
   * "A" do not.
   */
  public boolean matchName(String calibName) {
      boolean match=false;
      if((calibrationName!=null&&calibrationName.equals(calibName))||((calibrationName==null||calibrationName.equals("Default")) && 
          (calibName==null || calibName.equals("Default")))) {
        match=true;
      }
      return match;
  }
  
  /**
   * messages needs at least three slots and is written only on failure. If data is loaded under
   * another name, the requested name is loaded first, and the checks below then use that data. The
   * result is true only if every measurement range has stored points and a matching step.
   */
  public boolean hasMatchingCalibration(MesRecipeParser mesParser,String[] messages,
      String calibName) {
      boolean hasCalibration=hasCalibration();
      boolean hasMatchName=matchName(calibName);
      if(hasCalibration &&!hasMatchName) {
        hasMatchName=loadNamedCalibration(calibName);
      }
      if (hasCalibration && hasMatchName){
          int np=mesParser.getNumberMeasurements();
          int currParserIndex=mesParser.getMeasurementIndex();
          double [] range=new double [2];   
          for (int i=0;i<np;i++) {
            mesParser.setIndex(i);
            // The unboxing cast needs the parser to return non-null Double values; a null property
            // throws NullPointerException.
            range[0]=((Double) mesParser.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MIN_INT));
            range[1]=((Double) mesParser.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MAX_INT));
            List<ReflectanceCalibPt> resList;
            if((resList=m_calibData.getCalibration(range))==null||resList.isEmpty()) {
              messages[0]="Measurement range incompatible with current calibration- need correction";
              messages[1]="Measurement wavelength range: "+mesParser.getRangesDisplay();
              messages[2]="Calibration wavelength range: "+m_calibData.getRangeDisplay();
              hasCalibration=false;
              break;
            }
            else {
              int ps=(Integer) mesParser.getProperty(RecipeConstantsIF.SPEC_VARIABLE_PTS_INT);
              // Step is the spacing of the recipe's evenly spaced points; for example 400 to 800
              // nm with 201 points gives 2 nm. With one point the divisor is zero, so the step
              // becomes infinite or NaN in double arithmetic.
              double step=(range[1]-range[0])/(ps-1);
              if(!m_calibData.hasMatchingCalibration(range, step)) {
                messages[0]="Calibration data step does not match the measurement data - needs correction";
                messages[1]="Measurement spectrum : "+mesParser.getRangesDisplay()+" Step= "+step;
                messages[2]="Measurement spectrum : "+m_calibData.getRangeDisplay();
                hasCalibration=false;
                break;
              }
            }
          }
          // The loop moved the parser's index, so it is put back to leave the caller's current
          // measurement unchanged.
          mesParser.setIndex(currParserIndex);
      }
      else {
        hasCalibration=false;
      }
      return hasCalibration;
  }
  
  /**
   * Drops the stored points for each recipe measurement range that has them. The return value
   * reports whether data existed beforehand, not whether anything was removed.
   */
  public boolean removeRangeMatchingCalibration(MesRecipeParser mesParser) {
    boolean hasCalibration=hasCalibration();
    if(hasCalibration) {
        int np=mesParser.getNumberMeasurements();
        int currParserIndex=mesParser.getMeasurementIndex();
        double [] range=new double [2];
        for (int i=0;i<np;i++) {
          mesParser.setIndex(i);
          range[0]=((Double) mesParser.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MIN_INT));
          range[1]=((Double) mesParser.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MAX_INT));
          boolean hasRangeCalib=m_calibData.hasCalibration(range);
          if(hasRangeCalib) {
            m_calibData.removeCalibration(range);
          }
        }
        mesParser.setIndex(currParserIndex);
    }
    return hasCalibration;
  }  
  
  /**
   * A null or "Default" name goes to the fixed per-mode file, and a blank name returns false. Any
   * other name is stored in the "Calibration" store, created on demand, and tagged with the mode
   * label that loadNamedCalibration checks. Success needs both saveItem and commit to return 0.
   */
  public boolean saveCalibration(String calibName) {
    boolean result=true;    
    if(m_calibData==null || m_calibData.isEmpty()) {
      String[] warnings={"There is NO calibration data to save",
                        "Please do calibration first","And try again"};
      Handler.instance().
         popMessage(warnings, "No calibration data", "warning");
      result=false;
    }
    else if(calibName==null || "Default".equals(calibName)){
      result=saveCalibration();
    }
    else if(StringUtils.isNotBlank(calibName)){
        boolean isStoreExist=DbManager.instance().isStoreExist("Calibration", null);
        if(!isStoreExist) {
          DbManager.instance().createDB("Calibration", null);
        }
        // Asking again means a failed createDB ends in false instead of a save into a missing
        // store.
        isStoreExist=DbManager.instance().isStoreExist("Calibration", null);
        if(isStoreExist) {
          // The label is what lets a later load refuse a reflectance record in transmittance mode,
          // and the other way round.
          String calibTypeLabel=(mode==REFLECTANCE)?"Reflectance_calibration":"Transmittance_calibration";
          Integer responseI=DbManager.instance().saveItem("Calibration", 
                                calibName, m_calibData,calibTypeLabel);
          if(responseI==0) {
            responseI=DbManager.instance().commit("Calibration");
            logger.debug("Saving calibration "+calibName+" to database: response "+
              responseI);
            result=(responseI==0);            
          }
          else {
            result=false;
          }
        }
        else {
          result=false;
        }
    }
    else {
      result=false;
    }
    return result;
  }  
  
  /**
   * Overwrites the per-mode fixed file with the whole CalibrationData through Java serialization.
   * With no data it shows a warning through Handler and returns false.
   */
  public boolean saveCalibration() {
    boolean result=true;    
    if(m_calibData==null || m_calibData.isEmpty()) {
      String[] warnings={"There is NO calibration data to save",
                        "Please do calibration first","And try again"};
      Handler.instance().
         popMessage(warnings, "No calibration data", "warning");
      result=false;
    }
    else {
      File file;
      if(mode==REFLECTANCE) {
        file=new File(REFLECTANCE_CALIBRATION_PATH);
      }
      else {
        file=new File(TRANSMITTANCE_CALIBRATION_PATH);        
      }

      
      FileOutputStream outStream;
      try {
        outStream = new FileOutputStream(file);
        ObjectOutputStream oos=new ObjectOutputStream(outStream);
        oos.writeObject(m_calibData);
        oos.flush();
        // Closing the file stream after the flush makes sure the serialized bytes written through
        // the object stream reach the file.
        outStream.close();
      } catch (FileNotFoundException e) {
        logger.error("Problem saving calibration", e);
        result=false;
      } catch (IOException e) {
        logger.error("Problem saving calibration", e);
        result=false;
      }      
    }
    return result;
  }

  /**
   * m_calibData is replaced only after readObject returns. A missing file or a read error returns
   * false and keeps whatever data was held before.
   */
  public boolean loadCalibration() {
    boolean result=true;
    File file;
    if(mode==REFLECTANCE) {
      file=new File(REFLECTANCE_CALIBRATION_PATH);
    }
    else {
      file=new File(TRANSMITTANCE_CALIBRATION_PATH);        
    }
    if(!file.exists()) {
      logger.error("Calibration file is not found- cannot load");
      result=false;
    }
    else {
      ObjectInputStream inStream;
      try {
        FileInputStream fileInputStream = new FileInputStream(file);
        inStream = new ObjectInputStream(fileInputStream);
        m_calibData=(CalibrationData) inStream.readObject();
        fileInputStream.close();
      } catch (FileNotFoundException e) {
        logger.error("Calibration file is not found- cannot load", e);
        result=false;
      } catch (IOException e) {
        logger.error("Problem loading calibration", e);
        result=false;
      } catch (ClassNotFoundException e) {
        logger.error("Class loading problem- this should never happen", e);
        result=false;
      }
    }    
    return result;
  }

  
  /**
   * A null, blank or "Default" name falls back to the fixed per-mode file. Otherwise a file named
   * after the calibration in the db folder is read; if it is absent, the store is searched
   * instead. Only the named paths update calibrationName, and only on success.
   */
  private boolean loadNamedCalibration(String name) {
    boolean result=false;
    if(name!=null &&StringUtils.isNotBlank(name)&& !name.equals("Default")) {
      String path=Constants.USER_DIR+File.separator+"db"+File.separator+name;
      File file=new File(path);
      if(!file.exists()) {
        logger.warn("Calibration file is not found- trying db");
        boolean isStoreExist=DbManager.instance().isStoreExist("Calibration", null);
        if(isStoreExist) {
          String calibTypeLabel=(mode==REFLECTANCE)?"Reflectance_calibration":"Transmittance_calibration";          
          boolean contains=DbManager.instance().containsItem("Calibration", name);
          if(contains) {
            // The attribute read here is compared with the same label that saveCalibration(String)
            // passes to saveItem, so a record of the other mode is skipped and false is returned.
            String type=(String) DbManager.instance().getRecordsAttribute("Calibration", name, 1);
            if(calibTypeLabel.equals(type)) {
              Object object=DbManager.instance().getItem("Calibration", name);
              if(object!=null) {
                m_calibData=(CalibrationData) object;
                result=true;
                calibrationName=name;
              }
            }
          }
        }
      }
      else {
        ObjectInputStream inStream;
        try {
          FileInputStream fileInputStream = new FileInputStream(file);
          inStream = new ObjectInputStream(fileInputStream);
          m_calibData=(CalibrationData) inStream.readObject();
          result=true;
          fileInputStream.close();
          calibrationName=name;
        } catch (FileNotFoundException e) {
          logger.error("Calibration file is not found- cannot load", e);
          result=false;
        } catch (IOException e) {
          logger.error("Problem loading calibration", e);
          result=false;
        } catch (ClassNotFoundException e) {
          logger.error("Class loading problem- this should never happen", e);
          result=false;
        }
      }
    }
    else{
      result=loadCalibration();
      calibrationName=name;
    }
    return result;
  }

  /**
   * specRange must be non-empty and ascending, since its first and last entries are taken as the
   * spectrometer's limits. The fallback loop does not restore the parser's index. It leaves the
   * parser at the first measurement that fits, or at the last one if none does, and callers then
   * read the recipe's properties from there.
   */
  protected boolean checkMatchingSpec(MesRecipeParser mp, double[] specRange) {
    boolean result=false;
    double wlLow=(Double) mp.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MIN_INT);
    double wlHigh=(Double)mp.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MAX_INT);
    // Passes as soon as the current measurement's low end is at or above the spectrometer's first
    // wavelength, and its high end is at or below the last. If not, every measurement is checked.
    if (wlLow >= specRange[0]&&wlHigh<=specRange[specRange.length-1]) result=true;
    else {
      int nS=mp.getNumberMeasurements();
      for (int i=0;i<nS;i++) {
        mp.setIndex(i);
        wlLow=(Double) mp.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MIN_INT);
        wlHigh=(Double)mp.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MAX_INT);
        if (wlLow >= specRange[0]&&wlHigh<=specRange[specRange.length-1]) {
          result=true;
          break;
        }
      }
    }              
    return result;
  }
  
  /**
   * This method builds a table of pointer 'p' into the existing calibration 
   * range (measurement range == calib range) 
   * 
   * @param ps = equal in lenght to the measurement array- produced pointers to
   * array dat[calib][nP], sized int[ps]
   */
  protected int[] buildPointerIndex(double wlLow, double wlHigh, int ps, double[] specRange) {
    // Each of the ps evenly spaced wavelengths from wlLow to wlHigh is mapped to the first
    // spectrometer pixel at or above it. For example, with specRange {400, 401, 402} a wavelength
    // of 400.5 maps to index 1 and 401 maps to 1. Once a wavelength lies past the last pixel the
    // loop stops, and the remaining entries keep their initial 0.
    int[] indexPtr=new int[ps];
    double incrW=(wlHigh-wlLow)/(ps-1);
    double wl;
    for (int i=0;i<ps;i++) {
      wl=wlLow+incrW*i;
      // binarySearch needs specRange ascending; a miss returns -(insertionPoint)-1, which the next
      // lines turn back into the insertion point.
      int index=Arrays.binarySearch(specRange, wl);
      if(index<0) {
        index=-(index+1);
      }
      if(index<specRange.length) {
        indexPtr[i]=index;
      }
      else {
        int[] tmp=new int[i];
        System.arraycopy(indexPtr, 0, tmp, 0, i);
        System.arraycopy(tmp, 0, indexPtr, 0, i);
        break;
      }
    }    
    return indexPtr;
  }

  /**
   * We have to compute calibration coeff for "essential" wavelengths only 
   * (synchronized with measurements). Later, at each measurementit it is
   * still possible to interpolate properly . 
   */
  public boolean setCalibration(MesRecipeParser mp, float[] calibData, double[] specRange) {
    // An existing data object is reused, so the new list goes into the same CalibrationData that
    // already holds any earlier ranges.
    if(m_calibData==null) {
      m_calibData=new CalibrationData();
    }
    List<ReflectanceCalibPt> list=new ArrayList<ReflectanceCalibPt>(specRange.length);
    String refLayerName = (String) mp.getProperty(RecipeConstantsIF.FILMSTACK_XML_NAME_INT);
    CalibrationINF  refGenerator;
    try {
      // A name ending in "_standard" loses that 9-character suffix and is read by
      // StandardReference, so "SiO2_standard" becomes "SiO2". Any other name, blank or null
      // included, goes to ReferenceCalibrator.
      if(StringUtils.isNotBlank(refLayerName)&&refLayerName.endsWith("_standard")) {
        String layerName = refLayerName.substring(0,refLayerName.length()-9);
        refGenerator = new StandardReference(layerName);
      }
      else {
        refGenerator = new ReferenceCalibrator(refLayerName);
      }
    } catch (LordaNoException e) {
      logger.error("Problem creating  ReferenceGenerator", e);
      return false;
    }
    // If no measurement fits the spectrometer range, nothing is stored but true is still returned;
    // only a failure to build the reference returns false.
    if(checkMatchingSpec(mp, specRange)) { //same as specRange any way
      int nAveraging=(Integer) mp.getProperty(RecipeConstantsIF.PIXEL_BINNING_INT);
      Number intTimeMs=(Number) mp.getProperty(RecipeConstantsIF.INTEGRATION_TIME_INT);
      double integrTimeMs=intTimeMs.doubleValue();
      logger.info("Calibration Integration time= "+integrTimeMs);
      // The recipe's fixed-variable value is passed to the reference as the angle for each
      // wavelength.
      double angle=(Double) mp.getProperty(RecipeConstantsIF.FIXED_VARIABLE_VALUE_INT);

      double wlFrom=(Double) mp.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MIN_INT);
      double wlTo=(Double) mp.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MAX_INT);
      int ps=(Integer) mp.getProperty(RecipeConstantsIF.SPEC_VARIABLE_PTS_INT);
      int[] indexPtr=buildPointerIndex(wlFrom, wlTo, ps,specRange);
      double incrW=(wlTo-wlFrom)/(ps-1);
      double wavel;
      for (int i=0;i<ps;i++) {
        wavel=wlFrom+incrW*i;
        double reflec=refGenerator.getReflectance(wavel, angle);
        // The raw count comes from the pixel at or above each recipe wavelength through indexPtr,
        // with no interpolation, so calibData must be aligned with specRange.
        ReflectanceCalibPt ptCalib=new ReflectanceCalibPt(wavel,calibData[indexPtr[i]],reflec);
        // Parameter 5 holds the integration time and 6 the pixel binning; getCorrectedData copies
        // only parameter 5 onto interpolated points.
        ptCalib.setParameter(5, integrTimeMs);
        ptCalib.setParameter(6, nAveraging);
        list.add(ptCalib);
      }
      m_calibData.setCalibration(list);
    }
    return true;
  }
  
  /**
   * This corrects calibration with the current dark counts.
   */
  public boolean setDarkCurrent(MesRecipeParser mp, float[] darkCountsData, double[] specRange) {
    // Does nothing when no data is held, and always returns true.
    if(m_calibData!=null&&!m_calibData.isEmpty()) {
      if(checkMatchingSpec(mp, specRange)) { //same as specRange any way
        double[] spectrum=new double[2];
        double wlLow=(Double) mp.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MIN_INT);
        double wlHigh=(Double) mp.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MAX_INT);  
        spectrum[0]=wlLow;
        spectrum[1]=wlHigh;
        //first we get dark counts interval, from the calibData
        //if dark count has affected the calibration;then the spectrum 
        // must be here:
        List<ReflectanceCalibPt> list=m_calibData.getCalibration(spectrum);
        // With no points stored for exactly this range there is nothing to correct.
        if(list==null||list.isEmpty()) return true;
                   
        int ps=(Integer) mp.getProperty(RecipeConstantsIF.SPEC_VARIABLE_PTS_INT);
        //this array is needed for being sure that the calib and dark counts 
        // are in synch:
        int[] indexPtr=buildPointerIndex(wlLow, wlHigh, ps,specRange);
        int i=0;
        // Points are paired with pixel pointers in list order, so the stored list is assumed to be
        // ascending in wavelength with one point per recipe point. Points beyond the pointer
        // table, or whose pixel lies past the dark array, get no dark count.
        for(ReflectanceCalibPt pt:list) {
          if(i<indexPtr.length&&indexPtr[i]<darkCountsData.length) {
            pt.setDarkCount(darkCountsData[indexPtr[i]]);
            i++;
          }
        }        
      }
    }
    return true;
  }  
  
  
  public CalibrationData getCalibrationData() {
    return m_calibData;
  }

  /**
   * The first and last wavelengths pick the stored calibration; if none is found, null is returned
   * and callers must handle it. For each wavelength the nearest stored point is used, with ties
   * going to the lower one. Unless that point matches exactly or is the last one, r_fraction and
   * dark count are interpolated linearly with the next point. For example, points at 400 and 402
   * nm with r 0.30 and 0.34 give 0.32 at 401 nm.
   */
  public double[] getCorrectedData(double[] wavelengths, float[] countsSpectrum, double quantum_eff) {
    double[] correctedData=null;
    double[] spectrum=new double[2];
    spectrum[0]=wavelengths[0];
    spectrum[1]=wavelengths[wavelengths.length-1];
    List<ReflectanceCalibPt> list=m_calibData.getCalibration(spectrum);
    if(list!=null&&!list.isEmpty()) {
      tableSearch=new TableSearch(list);
      int ps=wavelengths.length;
      correctedData=new double[ps];
      // One scratch point is reused for every wavelength, while the stored points are cloned
      // before use so the list itself is never altered.
      ReflectanceCalibPt ptMeasured=
        new ReflectanceCalibPt(wavelengths[0], countsSpectrum[0], 0); //Reflectance will be array element...
      for (int i=0;i<ps;i++) {
        ptMeasured.p_count=countsSpectrum[i];
        ptMeasured.wl_nm=wavelengths[i];
        int index=tableSearch.search(ptMeasured);
        // The search gives the last point within the resolution above wl; the nearest point is meant.
        while(index>0&&index<list.size()&&Math.abs(list.get(index-1).wl_nm-wavelengths[i])<=Math.abs(list.get(index).wl_nm-wavelengths[i])) index--;
        if(index>=0&&index<list.size()) {
          ReflectanceCalibPt correctionPt=list.get(index);
          correctionPt=(ReflectanceCalibPt) correctionPt.clone();
          // An exact wavelength match, or a hit on the last point with no neighbour above it, uses
          // that point's own correction.
          if(!correctionPt.equalsWl(ptMeasured.wl_nm)&&index+1!=list.size()) {
            //we need to interpolate but has to be the immediately adjacent value
            ReflectanceCalibPt correctionPt2=list.get(index+1);
            correctionPt2=(ReflectanceCalibPt) correctionPt2.clone();
            double wlStep=correctionPt2.wl_nm-correctionPt.wl_nm;
            //we now interpolate:
            /*
             * here the interpolation of the dark counts has also to be performed...
             */
            ptMeasured.r_fraction=correctionPt.r_fraction+
                  (correctionPt2.r_fraction-correctionPt.r_fraction)*
                   (ptMeasured.wl_nm-correctionPt.wl_nm)/wlStep;
            // Only the integration time is carried onto the interpolated point; binning is not
            // set.
            ptMeasured.setParameter(5, 
                                    correctionPt.getValue(5) );
            float interpolatedDarkCount=(float) (correctionPt.darkCount+
                   (correctionPt2.darkCount-correctionPt.darkCount)*
                    (ptMeasured.wl_nm-correctionPt.wl_nm)/wlStep);
            ptMeasured.setDarkCount(interpolatedDarkCount);
            correctedData[i]=
              ptMeasured.getCorrectedMeasurement(countsSpectrum[i], quantum_eff);
          }
          else {
            correctedData[i]=correctionPt.getCorrectedMeasurement(countsSpectrum[i], quantum_eff);
          }
        }
        else {
          // A search result below zero or beyond the list falls back to the first point, and a
          // result equal to the list size uses the last point.
          int idx=(index<0||index>list.size())?0:list.size()-1;
          ReflectanceCalibPt thisPoint = list.get(idx);
          correctedData[i]=thisPoint.getCorrectedMeasurement(countsSpectrum[i], quantum_eff);
        }
      }        
    }
    return correctedData;
  }
  
  /**
   * Configures logging, loads a named calibration in reflectance mode and prints its range; this
   * needs the load to succeed, since otherwise m_calibData is null.
   */
  public static void main(String[] args) {
    Handler.instance().configureLog();
    CalibrationReflectance calib=new CalibrationReflectance(true,"calibrationR.ref_china");
    String calibRange=calib.m_calibData.getRangeDisplay();
    System.out.println("Calibration range: "+calibRange);
    
  }
    
}
