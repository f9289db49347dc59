/*
 * Parses a Nanofilm measurement log, held as one string whose records are separated by '&', into
 * Delta/Psi spectra, one per region of interest (ROI). parseMesFile first picks the active header
 * level: l1 if any record begins with it, else l2. It then walks the header/data pairs to decide
 * whether the scan varies angle (MAI), varies wavelength (SE) or repeats one point, and takes the
 * ROI count from the first header. Next it creates one ElliSpectrum per ROI in m_mesVector and
 * calls parseMeasurements, which fills them through addSpectrumPoints, the two block readers or
 * the static Averager, relying on the fields parseMesFile set first. All collected errors are
 * shown in one popup at the end.
 */
package lordano.utils.parse;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliAngle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.ParameterInter;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/*
The parser prototype for Nanofilm log file
*/

public class NanoFilmMesLogParser implements ParseMesFile {
   private static Category logger = Category.getInstance("lordano.utils.parse.NanoFilmMesLogParser");
   /**
    * Scan type codes stored in m_mesType; this class only ever sets UNKNOWN, MAI, SE or
    * REPEAT_MEASUREMENT, and VASE is set by the subclass, so the value 3 alone does not tell the
    * two apart.
    */
   protected static final int UNKNOWN = 0;
   protected static final int MAI = 1;
   protected static final int SE = 2;
   protected static final int VASE = 3;
   protected static final int REPEAT_MEASUREMENT = 3; // the same code as VASE but differentiated internally

   /**
    * Record prefixes; an l3 record pairs a key line with the value line after it, and LEVEL
    * matches any level record, so data rows are the records that do not start with 'l'.
    */
   protected static final String LEVEL_0  = "l0";
   protected static final String LEVEL_1 = "l1";
   protected static final String LEVEL_2 = "l2";
   protected static final String LEVEL_3 = "l3";    // comments
   protected static final String LEVEL = "l";

   /**
    * Markers searched for anywhere in the text by the subclass; both present means a combined
    * angle and wavelength scan.
    */
   protected static final String WAVELENGTH_VARIATION = "Lambda_Variation";
   protected static final String AOI_VARIATION = "AOI_Variation";

   /**
    * aoi_start must appear in the record just before the AOI_Variation record; the three positions
    * are token indices in that record for minimum, maximum and step angle.
    */
   protected static final String AOI_MIN_STRING = "aoi_start";
   protected static final int  AOI_MIN_POS = 2;
   protected static final int  AOI_MAX_POS = 3;
   protected static final int  AOI_STEP_POS = 4;
   /**
    * Token index of the first Delta column in a data row; with n ROIs Delta sits at 3..3+n-1 and
    * Psi at 3+n..3+2n-1, e.g. n=2 gives Delta at 3,4 and Psi at 5,6.
    */
   protected static final int  DELTA_OFFSET = 3;

   /**
    * Token indices in a data row: 1 holds the wavelength in nm and 2 the angle of incidence in
    * degrees.
    */
   protected static final int WAVELENGTH = 1;
   protected static final int ANGLE = 2;

   /**
    * Messages collected while parsing; parsing proceeds only while this list is empty, and the
    * whole list is shown at once.
    */
   protected ArrayList m_errorList;

   protected String m_fileString;
   /**
    * At most one of these is true; they choose whether l1 or l2 records act as headers, and every
    * later scan tests them the same way.
    */
   protected boolean m_hasL1;
   protected boolean m_hasL2;
   protected int     m_mesType;
   /**
    * Number of Delta/Psi column pairs per data row; set by getNumberROI, 0 until then or when the
    * counts disagree.
    */
   protected int  m_numROI;
   protected Vector m_mesVector; // current format Vector[numROI] of ElliSpectrum arrays
   protected String[]  mesLines;   // the reference to measuremens passed to functions
   /**
    * Value held constant over the scan: the angle for SE and repeat, the wavelength for MAI; left
    * unchanged when the type stays UNKNOWN.
    */
   protected ParameterInter m_fixedParam;

   /**
    * Accepts text only when it begins with an l1, l2 or l3 record; text starting with l0 or
    * anything else is rejected, and a null argument throws.
    */
   public static boolean isValidFormat(String data){
       boolean ok = false;
       ok = data.startsWith(LEVEL_3)  || data.startsWith(LEVEL_2)
          || data.startsWith(LEVEL_1);
       return ok;
   }

   public NanoFilmMesLogParser(String data){
       m_fileString = data;
       m_errorList = new ArrayList();
       // Only "l1" at the start of a record counts. When l1 is present, l2 lines are ignored
       // throughout.
       m_hasL1 = m_fileString.startsWith(LEVEL_1) || m_fileString.indexOf("&" + LEVEL_1) != -1; // true if first meas list
       // l2 is searched anywhere in the text, not only at record starts, so any occurrence of that
       // substring sets the flag.
       if(!m_hasL1)  m_hasL2 = (m_fileString.indexOf(LEVEL_2) != -1);
       else m_hasL2 = false;
       m_mesType = UNKNOWN;
   }

   @Override
   public Vector parseMesFile(){
      // With neither header level present, the errors recorded here make the next test skip all
      // parsing, so the method shows the popup and returns a null vector.
      if(!m_hasL1 && !m_hasL2){
          String reason = "Data format problem -cannot find: ";
          String model  =  "Level 1 or Level 2 lines [starts with  l1 or l2";
          m_errorList.add(reason); m_errorList.add(model);
      }
      if(m_errorList.isEmpty()){
         // StringUtils.split treats adjacent separators as one, so empty records never appear.
         mesLines = StringUtils.split(m_fileString, '&');  // & symbol is end of line!!!
         int measType = UNKNOWN;
         int scanType = UNKNOWN;
         // Values of the first header's row; they are set once and never updated, so every later
         // header is compared with the first, and 0/0 means none has been read yet.
         double lastLambdaValue = 0.;
         double lastAoiValue = 0.;

         for(int k = 0; k < mesLines.length; k++){
            // The header line is followed by a data row. A header that is the last record is
            // reported as a format problem and ends the scan.
            if( (m_hasL1 && mesLines[k].startsWith(LEVEL_1) ) ||  
                (!m_hasL1 && m_hasL2 && mesLines[k].startsWith(LEVEL_2)) ){
                 if(k + 1 >= mesLines.length){
                     m_errorList.add("Data format problem - level line without data: " + mesLines[k]);
                     break;
                 }
                 // read header
                 String[] splits = StringUtils.split(mesLines[k+1]);
                 // Token 1 of the row after the header is the wavelength, token 2 the angle.
                 double lambdaValue = UtilsLeo.stringToDouble( splits[1] );
                 double aoiValue = UtilsLeo.stringToDouble( splits[2] );

                 // First header: remember its values, default to MAI and take the ROI count from
                 // the header's delta/psi labels.
                 if(lastLambdaValue == 0. && lastAoiValue == 0.){
                       lastAoiValue = aoiValue;
                       lastLambdaValue = lambdaValue;
                       measType = MAI;
                       getNumberROI(mesLines[k]); // to check Delta and Psi
                       // before scanning for loop we determine what kind of measurement
                       if(mesLines[k].startsWith(LEVEL_2) && (k+2 < mesLines.length) && !mesLines[k+2].startsWith("l")){
                           String[] splits2 = StringUtils.split(mesLines[k+2]);

                           double lambdaValue2 = UtilsLeo.stringToDouble( splits2[1] );
                           double aoiValue2 = UtilsLeo.stringToDouble( splits2[2] );
                           if(lambdaValue2 == lastLambdaValue && aoiValue2 == lastAoiValue){ // repeat measurmnets
                               measType = REPEAT_MEASUREMENT;
                               break;
                           }
                           else if(lambdaValue2 == lastLambdaValue && aoiValue2 != lastAoiValue){
                               measType = MAI;
                               break;
                           }
                           else{ 
                               measType = SE;
                               break;
                           }
                       }
                 }
                 else{
                  // The first later header fixes the scan type by comparison with the first
                  // header, e.g. 500 nm/65° after 500 nm/70° gives MAI; when both values differ no
                  // case applies, scanType stays UNKNOWN and the next header is tested again.
                  if( scanType == UNKNOWN ){
                      if(lastLambdaValue == lambdaValue && lastAoiValue != aoiValue){
                         scanType = MAI;
                      }
                      else if(lastLambdaValue != lambdaValue && lastAoiValue == aoiValue){
                         scanType = SE;
                      }
                      else if(lastLambdaValue == lambdaValue && lastAoiValue == aoiValue){
                         scanType = REPEAT_MEASUREMENT; // repeat measurements averaged
                      }
                      measType = scanType;
                  }
                  else{
                      // Once the type is known, every later header must keep the first header's
                      // fixed values (MAI the wavelength, SE the angle, repeat both); any change
                      // records errors, sets UNKNOWN and stops the scan.
                      if( (lastLambdaValue != lambdaValue && scanType == MAI) || 
                          (lastAoiValue !=  aoiValue && scanType == SE)        ||
                          ((lastAoiValue !=  aoiValue   || 
                           lastLambdaValue != lambdaValue) && scanType == REPEAT_MEASUREMENT) ){
                          m_errorList.add("Inconsistent measurement data: ");
                          // For a non-repeat scan the second message is always the both-variable
                          // one; for a repeat scan with a changed value it is the mixed one.
                          if((lastAoiValue ==  aoiValue   && 
                            lastLambdaValue == lambdaValue) || scanType != REPEAT_MEASUREMENT)
                          {
                               m_errorList.add("Both AOI and wavelength are variable");
                          }
                          else{
                               m_errorList.add("Mixed repeat and variable angle or wavelength measurements");
                          }
                          measType = UNKNOWN;
                          break;
                      }
                  }
                 } // if not first measurement of a scan
            } // if l1
        } // for each line
        //// the type of measurements determined and set up
        if(measType == SE) {
             // The fixed value comes from the first header's row: SE and repeat keep its angle,
             // MAI its wavelength.
             m_fixedParam = new Angle(Angle.DEG, lastAoiValue);
        }
        else if(measType == MAI){
             m_fixedParam = new Wavelength(Wavelength.NM, lastLambdaValue);
        }
        else if(measType == REPEAT_MEASUREMENT)
             m_fixedParam = new Angle(Angle.DEG, lastAoiValue);
        m_mesType = measType;
        ///////////////////////////////////////////////////////////
        ///////// Now we can build data structures and rally measurement points
        m_mesVector = new Vector(m_numROI);
        Vector selectParams = new Vector(2);
        selectParams.add(ElliDerivConstants.DELTA_LBL);
        selectParams.add(ElliDerivConstants.PSI_LBL);
        for(int k=0; k < m_numROI; k++){
            ElliSpectrum[] spectrums = new ElliSpectrum[1];
            spectrums[0] = new ElliSpectrum();
            // type of scan and fixed points are set here
            if(m_mesType == MAI){
                spectrums[0].setFixedVarType("Wavelength");
                spectrums[0].m_type = "Angle";
                spectrums[0].setFixedVarValue(m_fixedParam);
                spectrums[0].setSelectParam(selectParams);
            } 
            else if(m_mesType == SE || m_mesType == REPEAT_MEASUREMENT){      // the same for VASE
                spectrums[0].setFixedVarType("Angle");
                spectrums[0].m_type = "Wavelength";
                spectrums[0].setFixedVarValue(m_fixedParam);
                spectrums[0].setSelectParam(selectParams);
            }
          
            spectrums[0].setID("meas");
            spectrums[0].m_valueType = ElliDerivConstants.ELLIPS_LBL;
            m_mesVector.add(spectrums);
        }
        //// dealt with spectrums creation
        // Now parse file and fill  spectrum points
        boolean okParse = parseMeasurements(mesLines);
        // Failures inside parseMeasurements are only logged, not added to the error list, so they
        // do not trigger the popup.
        if(!okParse) logger.error("Problem parsing data");
      }
      if( !m_errorList.isEmpty()){
        String[] messages = new String[ m_errorList.size() ];
        m_errorList.toArray( messages );
        Handler.instance().popMessage(messages, "Problem parsing log file", "error");
     }

      // The per-ROI vector, possibly partly filled when parsing stopped midway.
      return m_mesVector;
   }

   /**
    * Walks all records once, filling the spectra parseMesFile created; the k++ at the loop end
    * moves past whatever record a branch stopped on. Any exception, e.g. a row with too few tokens
    * or a final l3 record without its value line, aborts the walk, resets Averager and returns
    * false.
    */
   private boolean parseMeasurements(String[] lines) { // the reference to measuremens passed
      boolean ok = true;
      int k = 0;
      int numMeas = lines.length;

      // Fixed value of the most recent data row; also used for the averaged repeat point added
      // after the loop.
      ParameterInter fixed = null;

      try{
        while(k < numMeas){
        
           // An l3 record and the next record form a key/value comment whose text is written to
           // attribute 0 of every ROI spectrum, with the ROI index in attribute 5.
           if(lines[k].startsWith(LEVEL_3)){            // retrieve header or comment

                String[] str = new String[2];
                str[0] = lines[k];
                k++;
                str[1] = lines[k];
                String header = parseComment(str);

                for(int i=0; i < m_numROI; i++){
                  ElliSpectrum spectrum = ((ElliSpectrum[])(m_mesVector.get(i)))[0];
                  ElliSpectrum.SpecAttribution att = spectrum.getAttributes();
                  att.setValue(header, 0);
                  att.setValue("ROI[ " + String.valueOf(i) + " ]", 5);
                }
           }                           // comment
           else if( (m_hasL1 && lines[k].startsWith(LEVEL_1)) ||
                  (!m_hasL1 && m_hasL2 && lines[k].startsWith(LEVEL_2))){ // measurement data
           // level 1 or level 2 description and read data
              k++;
              // The header's data row; for MAI the point's x value is its angle, otherwise its
              // wavelength.
              String[] splits = StringUtils.split(lines[k]);

              if(m_mesType == MAI){
                  double aoiValue = UtilsLeo.stringToDouble( splits[2] );
                  fixed = new Angle(Angle.DEG, aoiValue);
              }
              else {
                  double lambdaValue = UtilsLeo.stringToDouble( splits[1] );
                  fixed = new Wavelength(Wavelength.NM, lambdaValue);
              }
              double[] psiValues = new double[m_numROI];
              double[] deltaValues  = new double[m_numROI];

              // l1 mode has one data row per header; a repeat scan adds no point here, its rows go
              // to Averager and their mean becomes a single point after the loop.
              if(m_hasL1 && lines[k-1].startsWith(LEVEL_1)){
                      for(int i = 0; i < m_numROI; i++){
                           deltaValues[i]  = UtilsLeo.stringToDouble( splits[i + DELTA_OFFSET] );
                           psiValues[i]    = UtilsLeo.stringToDouble( splits[i + DELTA_OFFSET + m_numROI] );
                      }
                      if(m_mesType != REPEAT_MEASUREMENT)
                          addSpectrumPoints(deltaValues, psiValues, fixed);
                      else
                          Averager.accumulate(deltaValues, psiValues); // repeated points averaged at the end
              }
             else if(!m_hasL1 && m_hasL2 && lines[k-1].startsWith(LEVEL_2)){
                // l2 mode: a header is followed by a block of rows ending at the next record
                // starting with 'l'; repeat scans turn the block into one averaged point at this
                // row's wavelength.
                if(m_mesType == REPEAT_MEASUREMENT){
                    // read measurement block and average
                    k = readVariableLines(deltaValues, psiValues, k);
                    addSpectrumPoints(deltaValues, psiValues, fixed);
                }             // here you are at level where next line starts with l
                else{
                    // get number of lines
                    int numLinesMeas = 0;
                    // Counts data rows from k to the next 'l' record or the end; the extra slot is
                    // the one averageRepeatLines leaves unread, so every counted row becomes its
                    // own point.
                    while( ((k+numLinesMeas) < numMeas)  && !lines[k+numLinesMeas].startsWith(LEVEL) )
                       numLinesMeas++;
                    numLinesMeas++;
                    // create arrays to hold measurements
                    averageRepeatLines(new double[numLinesMeas][m_numROI], new double[numLinesMeas][m_numROI], k);
                    k += numLinesMeas;
                }
              }
           } // if l1 or l2 and meas lines
           k++;
        }  // while  - end of parse measurements
        // A pending repeat average is added once, at the fixed value of the last row read, and
        // Averager is cleared so its static sums do not carry into the next parse.
        if (Averager.active) {
            addSpectrumPoints(Averager.meanDelta(), Averager.meanPsi(), fixed);
            Averager.reset();
        }
      }catch(Exception ex){
          logger.error("Problem parsing log measurement file", ex);
          Averager.reset();
          ok = false;
      }

      return ok;
   }

   /**
    * Adds one point per ROI at the same x value, Delta and Psi in degrees; the arrays need at
    * least m_numROI entries and m_mesVector one entry per ROI.
    */
   private void addSpectrumPoints(double[] deltaValues, double[] psiValues, ParameterInter fixed) {
         for(int i=0; i < m_numROI; i++){
              ElliAngle delta = new ElliAngle(ElliAngle.Delta,
                                              new Angle(Angle.DEG, deltaValues[i]));
              ElliAngle psi = new ElliAngle(ElliAngle.Psi,
                                            new Angle(Angle.DEG, psiValues[i]));
              ElliVariable ellipsometry = new ElliVariable(delta, psi);
              ElliSpectrum spectrum = ((ElliSpectrum[])m_mesVector.get(i))[0];
              spectrum.addPoint(fixed, ellipsometry);
         }        
   }

   /**
    * Sums Delta and Psi per ROI over data rows from k until a record starting with 'l' or the end,
    * then divides by the row count, e.g. Delta 10, 12, 14 gives 12; returns the index of the
    * record that ended the block, and with no rows 0.0/0 yields NaN.
    */
   private int readVariableLines(double[] deltaValues, double[] psiValues, int k) {
      int lineNumber = k;
      int numLines = mesLines.length;
      int measurements = 0;
      // The arrays are caller-owned output, so they are cleared before summing.
      Arrays.fill(deltaValues, 0.);
      Arrays.fill(psiValues, 0.);
      while (lineNumber < numLines && !mesLines[lineNumber].startsWith(LEVEL)) { // if L0 go outside
            String[] splits = StringUtils.split(mesLines[lineNumber++]);
            for(int i = 0; i < m_numROI; i++){
                  deltaValues[i] += UtilsLeo.stringToDouble( splits[i + DELTA_OFFSET] );
                  psiValues[i]   += UtilsLeo.stringToDouble( splits[i + DELTA_OFFSET + m_numROI] );
             }
            measurements++;
      }
      for(int i = 0; i < m_numROI; i++){
        deltaValues[i] = deltaValues[i]/measurements;
        psiValues[i] = psiValues[i]/measurements;
      }
      return lineNumber;
  }

   
   /**
    * Reads deltaValues.length - 1 rows from k and adds each as its own point, x value from that
    * row (angle for MAI, wavelength otherwise); despite the arrays, nothing is averaged.
    */
   private void averageRepeatLines(double[][] deltaValues,double[][] psiValues, int k) {
      int lineNumber = k;
      int i = 0;
      // you can index only measurements count from lineNumber - last line starts with l0
      for(i = 0; i < deltaValues.length; i++){
            Arrays.fill(deltaValues[i], 0.);
            Arrays.fill(psiValues[i], 0.);
      }
      for(i = 0; i < (deltaValues.length - 1); i++){ // -1 to miss summary
            String[] splits = StringUtils.split(mesLines[lineNumber + i]);
            for(int j = 0; j < m_numROI; j++){
                  deltaValues[i][j] = UtilsLeo.stringToDouble( splits[j + DELTA_OFFSET] );
                  psiValues[i][j]   = UtilsLeo.stringToDouble( splits[j + DELTA_OFFSET + m_numROI] );
             }
            ParameterInter fixed = null;
            if(m_mesType == MAI ){ // angle fixed
                fixed = new Angle(Angle.DEG, UtilsLeo.stringToDouble( splits[2]) );
            }
            else // could be VASE
                fixed = new Wavelength(Wavelength.NM, UtilsLeo.stringToDouble(splits[1]) ); //SE
            
            addSpectrumPoints(deltaValues[i], psiValues[i], fixed);
      }
   }

   /**
    * Counts the case-sensitive substrings delta and psi in a header record, e.g. two of each gives
    * 2 ROIs; no delta labels or unequal counts record errors, and unequal counts set the ROI count
    * to 0.
    */
   protected int getNumberROI(String data){
       int numRois = 0;
       int deltaPoints = StringUtils.countMatches(data, "delta");
       if(deltaPoints == 0)
            m_errorList.add("No Delta data is found");
       numRois = deltaPoints;
       int psiPoints = StringUtils.countMatches(data, "psi");
       if(deltaPoints != psiPoints){
            String reason = "Delta and Psi data points do not match:";
            String model = "Found " + String.valueOf(deltaPoints) + " Delta points and " +
                                 String.valueOf(psiPoints) + " Psi data points";
            m_errorList.add(reason); m_errorList.add(model);
            numRois = 0;
       }
       m_numROI = numRois;
       return numRois;
   }

   /**
    * Joins a key record and its value record token by token, skipping token 0: keys 'l3 A B C'
    * with values 'x 1 2 3' give 'A:1 [ B=2 , C=3 ] '; the value record needs at least as many
    * tokens as the key record.
    */
   protected String parseComment(String[] header){
        StringBuffer buf = new StringBuffer();
        String[] keys = StringUtils.split(header[0]);
        String[] values = StringUtils.split(header[1]);

        buf.append(keys[1].trim());
        buf.append(':');
        buf.append(values[1].trim());
        if(keys.length > 2){
               buf.append(" [ ");
               for(int j = 2; j < keys.length; j++){
                   buf.append( keys[j].trim() );
                   buf.append('=');
                   buf.append(values[j].trim() );
                   if(j != keys.length - 1)  buf.append(" , ");
               }
               buf.append(" ] ");
        }

        return buf.toString();
   }

   /**
    * Asks for a log file under the batch measurement directory and parses it; a cancelled dialog
    * (null file) does nothing.
    */
   public static void main(String[] args) {
        Handler.instance().configureLog();
       Handler.instance().setLookFeel();
       File logFile = Handler.instance().getFile(Constants.getBatchMesDirectory(),
                         "Select Nanofilm Log file", "log");
        if(logFile != null){
            String fileString = FileReaderHelper.readFileToString(logFile);
            logger.info("File " + logFile.getName() + " is parsed");
            NanoFilmMesLogParser parser = new NanoFilmMesLogParser(fileString);
            logger.info("Parsing log file");
            parser.parseMesFile();
        }
    }

    // accumulates repeated level 1 measurements and returns their mean values
    static final class Averager {
        /**
         * All state is static, so one running sum is shared by every parser instance; it must be
         * reset after each use, as parseMeasurements does on completion and on failure.
         */
        private static double[] sumDelta;
        private static double[] sumPsi;
        private static int count = 0;
        private static int length = 1;
        static boolean active = false;
        
        /**
         * The first call copies both arrays and sets count to 1; later calls add element-wise over
         * the first call's length and increment count, so later arrays must be at least that long.
         */
        static void accumulate(double[] deltaValues, double[] psiValues) {
            boolean okLengths = false;
            active = true;
            if(sumDelta == null){
                    length = deltaValues.length;
                    sumDelta = new double[deltaValues.length];
                    System.arraycopy(deltaValues, 0, sumDelta, 0, deltaValues.length);
                    okLengths = true;
                    count++;
            }
            if(sumPsi == null){
                    length = deltaValues.length;
                    sumPsi = new double[psiValues.length];
                    System.arraycopy(psiValues, 0, sumPsi, 0, psiValues.length);
                    okLengths = true;
                    if(count == 0) count++;
            }
            if(!okLengths){
               for(int i = 0; i < length; i++){
                    sumDelta[i] += deltaValues[i];
                    sumPsi[i] += psiValues[i];
               }
               count++;
            }
        }
        static void reset() {
            sumDelta = null;
            sumPsi = null;
            length = 1;
            count = 0;
            active = false;
        }
        /**
         * Divides the sums in place and returns that array, so each mean may be taken only once
         * per accumulation, before reset.
         */
        static double[] meanDelta() {
            for(int i=0; i < length; i++)
                sumDelta[i] /= count;
            return sumDelta;
        }
        static double[] meanPsi() {
            for(int i=0; i < length; i++)
                sumPsi[i] /= count;
            return sumPsi;
        }
    }
}
