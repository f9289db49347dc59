/*
 * Reads Filmetrics .MES text, held as one string whose records are separated by '&', into a single
 * ElliSpectrum. parseMesFile takes the third record as the header, and parseHeader scans it for
 * the wavelength unit and the measurement kind. These go into instance fields that the row loop
 * then reads. Every later record is a comma-separated wavelength and value pair added as one
 * point, and for map readings the (x,y) text given to the constructor is stored in the spectrum
 * attributes.
 */
package lordano.utils.parse;

import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliParameter;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.Transmittance;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.UtilsLeo;

/**
 * <p>Title: TFCompanion</p>
 *
 * <p>Description: Utility  class that implements Filmetrics tool .MES file format parser </p>
 *
 *
 */
public class FilmetricsParser implements ParseMesFile {

   private static final Category logger = Category.getInstance(
       "lordano.utils.parse. FilmetricsParser");
   /** <b> Version </b> string in the header of Filmetrics files */
   public static final String VER_TAG = "Version";
   /**
    * Header keywords are matched as substrings; parseHeader checks "Reading" last, so it overrides
    * either of the other two.
    */
   public static final String R_type = "Reflectance";
   public static final String T_type = "Transmittance";
   public static final String Map_type = "Reading";
   /** <b> nm </b> string for nanometer */
   public final static String nm_unit = "nm";
   /** <b>  A </b> string for Angstrem unit */
   public final static String A_unit = "A";
   /** <b>  um  </b> string for microns */
   public final static String um_unit = "um";
   /** <b>  ev </b> string for eV unit */
   public final static String ev_unit = "ev";
   private String fileContent;
   private String mapPositionText;
   /**
    * dataType, measurementType, wavelengthUnit and valueLabel are set by parseHeader and read by
    * the point loop and the map-position step, so parseHeader must run before them.
    */
   private String dataType;
   private int measurementType;
   private int wavelengthUnit;
   private String valueLabel;

   /**
     * @param data content of the .MES file
     * @param mapPos text holding the map position as (x,y)
     */
    public FilmetricsParser(String data,String mapPos) {
      this.fileContent=data;
      this.mapPositionText=mapPos;
       }

    private boolean  parseHeader(String lines){
      boolean OK=true;
      try {
        // wavelength unit codes: 0 = A, 1 = nm, 2 = um, 3 = eV
        wavelengthUnit = 1;
        // The unit is the text between the first '(' and the first ')'. An unknown unit keeps the
        // nm default, and a '(' with no ')' makes substring throw, so the method returns false.
        if (lines.indexOf('(') != -1) {
          String uniT = lines.substring(lines.indexOf('(') + 1,
                                        lines.indexOf(')'));
          if (uniT.equals(FilmetricsParser.nm_unit)) {
            wavelengthUnit = 1;
          }
          else if (uniT.equals(FilmetricsParser.A_unit)) {
            wavelengthUnit = 0;
          }
          else if (uniT.equals(FilmetricsParser.um_unit)) {
            wavelengthUnit = 2;
          }
          else if (uniT.equals(FilmetricsParser.ev_unit)) {
            wavelengthUnit = 3;
          }

        }
        // measurement type: 1 = reflectance, 2 = transmittance
        if (StringUtils.contains(lines,R_type)) {
          dataType=R_type;
          measurementType = 1;
          valueLabel = ElliDerivConstants.R_LBL;
        }
        else if (StringUtils.contains(lines,T_type)) {
         measurementType = 2;
         valueLabel=ElliDerivConstants.T_LBL;
          dataType=T_type;
       }
      // This is not an else-if: a header holding both "Transmittance" and "Reading" ends as
      // Map_type with reflectance settings.
      if (StringUtils.contains(lines,Map_type)) {
          measurementType= 1;
          valueLabel = ElliDerivConstants.R_LBL;
          dataType=Map_type;
       }
      }
      catch (Exception ex) {
        OK = false;
      }
    return OK;
    }

    /**
     * Static method to  ver if the file is this format (working for LMI files to )
     * @param res String
     * @return boolean
     */
    public static boolean isValidFormat(String res) {

      boolean OK = false;
      // get the headr
      String header = res.indexOf('&') == -1 ? "" : res.substring(0,res.indexOf('&'));
         if (StringUtils.contains(header,VER_TAG))
         OK = true;

      return OK;
     }

     /**
      * Negative input such as -0.3 becomes 0.0, which keeps the later square root defined.
      */
     private static double clampNonNegative(double v) {
        if (v >= 0) {
          return v;
        } else return 0.0;
      }

      /**
       * Returns {x, y} from text such as "(1.5,-2)", giving {1.5, -2.0}. Without both parentheses
       * it returns {0, 0}, and a parse failure is logged and leaves unparsed entries at 0.
       */
      private double[] parseMapPosition(){
        double[] pos=new double[2];
        try {
          String mapPos=this.mapPositionText;
          // positions are in the string as (x,y)
          int index1 = mapPos.indexOf('(');
          int index2 = mapPos.indexOf(')');
          if (index1 != -1 && index2 != -1) {
            String pos_var = mapPos.substring(index1 + 1, index2);
            String[] pos_splitted = StringUtils.split(pos_var, ',');
            pos[0] = UtilsLeo.stringToDouble(pos_splitted[0]);
            pos[1] = UtilsLeo.stringToDouble(pos_splitted[1]);
          }
        }
        catch (Exception ex) {
          logger.error("Problem parsing the map position", ex);
        }
        return pos;
        }

  @Override
  public Vector parseMesFile() {

      Vector vec = new Vector(1);
      ElliSpectrum spectrum = null;
      ElliSpectrum[] spectra = new ElliSpectrum[1];
      try {

       // Records 0 and 1 are skipped, record 2 is the header, and data starts at record 3. Fewer
       // than three records throws, which surfaces as FileParsingException.
       String[] lines = StringUtils.split(this.fileContent, '&');
       // If the header fails to parse, no points are read and the returned array holds null.
       if (this.parseHeader(lines[2])) {

         Wavelength wl = null;
         ElliParameter param = null;
         ElliVariable var = null;
         double[] vs = new double[2];
         vs[0] = 0.01;

         for (int i = 3; i < lines.length; i++) {
           String[] values = StringUtils.split(lines[i], ',');
           wl = new Wavelength(wavelengthUnit,
                                 clampNonNegative(UtilsLeo.stringToDouble(values[0].trim())));

           param = null;
           // different depending on what measurement type
           if (this.measurementType == 1) {
             // The file value is stored as its square root, so 0.25 becomes 0.5; negatives are
             // clamped to 0 first.
             param = new Reflectance(Reflectance.R, Math.sqrt(clampNonNegative(UtilsLeo.stringToDouble(values[1].trim()))));
           }
           else if (this.measurementType == 2) {
             param = new Transmittance(Transmittance.T,
                 UtilsLeo.stringToDouble(values[1].trim()), 20);
           }

           var = new ElliVariable(param);
           // The spectrum is created on the first row, so its value type uses the label
           // parseHeader chose; with no data rows spectra[0] stays null.
           if (spectrum == null) {
             spectrum = new ElliSpectrum();
             Vector params = new Vector(1);
             spectrum.m_type = "Wavelength";
             spectrum.m_valueType = this.valueLabel;
             // add the selected parameter
             params.add(this.valueLabel);
             spectrum.setFixedVarType("Angle");
             spectrum.setFixedVarValue(new Angle(Angle.DEG,0.0));
             spectrum.setID("meas");
             spectrum.setSelectParam(params);
             spectrum.addPoint(wl, var, null, vs, 0.0, true);
             spectra[0] = spectrum;
           }
           else {
             spectrum.addPoint(wl, var, null, vs, 0.0, true);

           }

         } // end for

         // Positions are attached only when a spectrum exists and the position text contains '('.
         if(StringUtils.isNotBlank(dataType)  && dataType.equals(Map_type)){
         // add positions
         if(spectra[0]!=null && StringUtils.isNotBlank(mapPositionText) && mapPositionText.indexOf('(')!=-1){
          double pos[]=this.parseMapPosition();
          spectra[0].getAttributes().setValue(pos,1);
         }
        }
      }

      }
      catch (Exception ex) {
        // Failures in splitting, number parsing or point creation all end here, so callers see one
        // exception type.
        throw new FileParsingException("Filmetrics Mes File Format Problem",
                                       "FiletricsParser::parseMesFile:" + ex.getMessage());
      }

    // On success the Vector always holds exactly the one-element spectrum array, even when its
    // entry is null.
    vec.add(spectra); // add spec array
    return vec;
    }

}
