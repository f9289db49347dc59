/*
 * Extends the Nanofilm log parser for logs that vary both angle and wavelength; when the text
 * contains both Lambda_Variation and AOI_Variation it reads the angle range and builds, for every
 * ROI, one wavelength spectrum per angle, otherwise the parent's parseMesFile does the whole job.
 * extractSpectraIndices finds the data rows of each expected angle in order, createSpectra and
 * addSpectraPoints turn each row set into spectra, and buildMesVector groups them by ROI. Header
 * flags, records, ROI count and error list are the parent's fields, shared with it.
 */
package lordano.utils.parse;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliAngle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/*
The parser prototype for Nanofilm log file for WL and Angle variable measurements

The variation of AOI is the outer loop and variation of wave - inner loop
So here we extract relevant data and build spectra with AOI fixed.

The numeration in string starts from 0

*/


public class NanoFilmMesLogVaseParser extends NanoFilmMesLogParser {
   private static Category logger5 = Category.getInstance("lordano.utils.parse.NanoFilmMesLogVaseParser");
   /**
    * Angle range in degrees from the AOI_Variation record and the number of angles it implies.
    */
   private double aoiMin;
   private double aoiMax;
   private int  aoiCount;
   private double aoiStep;
   private Vector selectParams;


   public NanoFilmMesLogVaseParser(String data){
       super(data);
  }

  @Override
  public Vector parseMesFile() {
       Vector vector = null;
       // Both markers may appear anywhere in the text; the type is set to VASE before any parsing,
       // even if later steps fail.
       if(StringUtils.contains(m_fileString, WAVELENGTH_VARIATION) &&
          StringUtils.contains(m_fileString, AOI_VARIATION) ){
           m_mesType = VASE; // it could be VASE or N repeat - check it out

           if(!m_hasL1 && !m_hasL2){
               String reason = "Data format problem -cannot find: ";
               String model = "Level 1 or Level 2 lines [starts with  l1 or l2";
               m_errorList.add(reason); m_errorList.add(model);
           }
           if(m_errorList.isEmpty()){
                mesLines = StringUtils.split(m_fileString, '&');  // & symbol is end of line!!!

                int aois = 0;
                ////////////////////////////////////////////////////////
                for(int k = 0; k < mesLines.length; k++) {
                     // Only the first AOI_Variation record is used, and the record before it must
                     // mention aoi_start; the count truncates, e.g. 45 to 70 step 10 gives
                     // (int)2.5 + 1 = 3 angles: 45, 55, 65.
                     if(StringUtils.contains(mesLines[k], AOI_VARIATION) ){
                         if(StringUtils.contains(mesLines[k-1], AOI_MIN_STRING )){
                             String[] splits = StringUtils.split(mesLines[k]);
                             aoiMax = UtilsLeo.stringToDouble( splits[AOI_MAX_POS] );
                             aoiMin = UtilsLeo.stringToDouble( splits[AOI_MIN_POS] );
                             aoiStep = UtilsLeo.stringToDouble( splits[AOI_STEP_POS] );
                             aois = ((int)((aoiMax - aoiMin)/aoiStep) + 1);
                         }
                         else{
                            m_errorList.add("Inconsistent data: both AOI and SE present - VASE");
                            m_errorList.add("However, the comment before AOI_Variation line");
                            m_errorList.add("Does not confirm that AOI range is defined");
                         }
                         break;
                     }
                } // for each line
                // With no AOI_Variation record found, aoiCount is 0 and no spectra are extracted.
                aoiCount = aois;
                if(m_errorList.isEmpty()){
                  getNumROI(); // parses first valuable line and extracts number of Delta and Psi
                  m_mesVector = new Vector( m_numROI);
                  selectParams = new Vector(2);
                  selectParams.add(ElliDerivConstants.DELTA_LBL);
                  selectParams.add(ElliDerivConstants.PSI_LBL);

                 // we need both roi and aoical
                  vector = buildMesVector();
               }
           }
          if( !m_errorList.isEmpty()){
             String[] messages = new String[ m_errorList.size() ];
             m_errorList.toArray( messages );
             Handler.instance().popMessage(messages, "Problem parsing log file", "error");

          }
       }
       else{ // regular measurements
            vector = super.parseMesFile();
       }
       return vector;
   }

   /**
    * Takes the ROI count from the first active header record; with no such record it returns 0 and
    * m_numROI is left as it was.
    */
   protected int getNumROI(){
       int numRois = 0;
       for(int k = 0; k < mesLines.length; k++){
            if( (m_hasL1 && mesLines[k].startsWith(LEVEL_1) ) ||
                (!m_hasL1 && m_hasL2 && mesLines[k].startsWith(LEVEL_2)) ){
                           numRois = super.getNumberROI(mesLines[k]);
                           break;
            }
       }
       return numRois;
   }

   /**
    * Entry i of the result holds the spectra of ROI i, one per angle in extraction order, e.g. 2
    * ROIs and 3 angles give 2 arrays of 3; the first angle creates the entries, later ones append.
    */
   private Vector buildMesVector() {
         m_mesVector = new Vector(aoiCount);
         // find lines that correspond by AOI value to aoiMin value
         // safe array of lines index in spectra

         ArrayList indices = extractSpectraIndices();

         int whichAoi = 0;
         Iterator it = indices.iterator();
         while(it.hasNext()){
               int[] lineIndiceArray = (int[])it.next();
               ElliSpectrum[] spectrums = createSpectra(lineIndiceArray);
               addSpectraPoints(spectrums, lineIndiceArray);
           // need to distribute spectrums into m_mesVector
               for(int i=0; i < spectrums.length; i++){
                   if(whichAoi == 0){
                        ElliSpectrum[] array = new ElliSpectrum[ 1 ];
                        array[0] = spectrums[i];
                        m_mesVector.add( array );
                   }
                   else{
                        ElliSpectrum[] array = (ElliSpectrum[])m_mesVector.get(i);
                        array = (ElliSpectrum[])ArrayUtils.add(array, spectrums[i]);
                        m_mesVector.set(i, array);
                   }
               }
               whichAoi++;
         }
         return m_mesVector;
    }

    /**
     * Angle i targets aoiMin + i*aoiStep, e.g. 45 + 2*5 = 55; each search starts after the last
     * row matched for the previous angle, so angles must run as the outer loop in the file. A
     * search that finds nothing records an error and stops, keeping the angles found so far.
     */
    private ArrayList extractSpectraIndices() {
        int curLineIndice = 0;
        int nextLineIndice = 0;

        ArrayList indices = new ArrayList(aoiCount);

        for(int i = 0; i < aoiCount; i++){
            double curAOI = aoiMin + i*aoiStep;
            // The first angle, and every angle in l1 logs, is searched only in rows under headers;
            // later l2 angles scan all following records.
            boolean iAmInBlocks = (i == 0) || m_hasL1;
            int[] spectra = iAmInBlocks ? findMatchingLinesInBlocks(curLineIndice, curAOI) :
                                          findMatchingLines(curLineIndice, curAOI);
            if(spectra != null){
                 indices.add(spectra);   // OK for both
                 nextLineIndice = spectra[spectra.length-1];  // index to last line
            }
            else{
                 m_errorList.add("Problem extracting spectra #" + String.valueOf(i+1));
                 break;
            }
            curLineIndice = nextLineIndice + 1; // start search from next line

        }
        return indices;
    }

    /**
     * Returns indices of every record from startLineIndice on whose token 2 is within 0.01 of the
     * target, or null if none; matches are collected to the end of the text.
     */
    private int[] findMatchingLines(int startLineIndice, double AOIvalue) {
        int[] indices = null;
        for(int i = startLineIndice; i < mesLines.length; i++){
            String[] splits = StringUtils.split(mesLines[i]);
            double aoiValue = UtilsLeo.stringToDouble( splits[NanoFilmMesLogParser.ANGLE] );
            if( UtilsLeo.doubleEquals(aoiValue, AOIvalue, .01) ){
                indices = ArrayUtils.add(indices, i);
            }
        }
        return indices;
    }

    /**
     * Matches only rows that follow an active header, up to the next record starting with l1 or
     * l2; the closing i-- lets the outer i++ land on that header so its block is read too. Returns
     * null when no row matches.
     */
    private int[] findMatchingLinesInBlocks(int startLineIndice, double AOIvalue) {
       // in this case mesLines that starts with l1 are skipped but lines after them are read
        int[] indices = null;
        for(int i = startLineIndice; i < mesLines.length; i++){
            boolean foundl1 = (m_hasL1 && mesLines[i].startsWith(LEVEL_1) ||
                              (!m_hasL1 && m_hasL2 && mesLines[i].startsWith(LEVEL_2)));
 
            if(foundl1){
                 i++;           // next after level 1
                 while( (i < mesLines.length) && !(mesLines[i].startsWith(LEVEL_1) ||
                     mesLines[i].startsWith(LEVEL_2))){
                     // go from level1 to level2
                       String[] splits = StringUtils.split(mesLines[i]);
                       double aoiValue = UtilsLeo.stringToDouble( splits[NanoFilmMesLogParser.ANGLE] );
                       if( UtilsLeo.doubleEquals(aoiValue, AOIvalue, .01) )
                            indices = ArrayUtils.add(indices, i);
                       i++;
                 }
                 i--;
            }
        }
        return indices;
    }

    /**
     * One spectrum per ROI, all fixed at the angle of the first matched row with wavelength as
     * axis; the row list must not be empty.
     */
    private ElliSpectrum[] createSpectra(int[] lineIndiceArray ) {
        ElliSpectrum[] spectrums = new ElliSpectrum[m_numROI];
        for(int i = 0; i < m_numROI; i++){
              spectrums[i] = new ElliSpectrum(lineIndiceArray.length);
              spectrums[i].setFixedVarType("Angle");
              spectrums[i].m_type = "Wavelength";
              String[] splits = StringUtils.split(mesLines[ lineIndiceArray[0]]);
              double aoiValue = UtilsLeo.stringToDouble( splits[2] );
              spectrums[i].setFixedVarValue(new Angle(Angle.DEG, aoiValue));
              spectrums[i].setID("meas");
              spectrums[i].m_valueType = ElliDerivConstants.ELLIPS_LBL;
              spectrums[i].setSelectParam(selectParams);
         }
        return spectrums;
    }

    /**
     * For each ROI i and matched row, wavelength is token 1, Delta token 3+i and Psi token 3+n+i;
     * rows failing isValidDoubleNumber are skipped, so a spectrum can have fewer points than rows.
     */
    private void addSpectraPoints(ElliSpectrum[] spectrums, int[] lineIndices) {
        for(int i = 0; i < m_numROI; i++){
            for(int j = 0; j < lineIndices.length; j++){   
                   String[] splits = StringUtils.split(mesLines[lineIndices[j]]);
                   double waveValue = UtilsLeo.stringToDouble( splits[1] );
                   double deltaValue = UtilsLeo.stringToDouble( splits[i + NanoFilmMesLogParser.DELTA_OFFSET] );
                   double psiValue = UtilsLeo.stringToDouble( splits[i + NanoFilmMesLogParser.DELTA_OFFSET + m_numROI] );
                   if( UtilsLeo.isValidDoubleNumber(psiValue) && UtilsLeo.isValidDoubleNumber(deltaValue) ){
                         ElliAngle delta = new ElliAngle(ElliAngle.Delta, new Angle(Angle.DEG, deltaValue));
                         ElliAngle psi = new ElliAngle(ElliAngle.Psi, new Angle(Angle.DEG, psiValue));
                         ElliVariable ellipsometry  = new ElliVariable(delta, psi);

                         spectrums[i].addPoint(new Wavelength(Wavelength.NM, waveValue), ellipsometry);
                   }
            }
        }
    }

  /**
   * The completion message is logged whether or not parsing recorded errors.
   */
  public static void main(String[] args) {

         Handler.instance().configureLog();
         Handler.instance().setLookFeel();
         File logFile = Handler.instance().getFile(Constants.getBatchMesDirectory(),
                         "Select Nanofilm Log file", "log");
         if(logFile != null){
            String fileString = FileReaderHelper.readFileToString(logFile);
            logger5.info("File " + logFile.getName() + " is parsed");
            NanoFilmMesLogVaseParser parser = new NanoFilmMesLogVaseParser(fileString);
            logger5.info("Parsing log file");
            parser.parseMesFile();
            logger5.info("Parsing log file is completed successfully");
         }
    }

}
