/*
 * Reads an MP100 measurement file, held as one '&'-separated string, into reflectance spectra.
 * parseMesFile first calls parseHeader, which sets the data offset after the "Substrate" line, the
 * spectrum count and the date. The user then picks one spectrum or all of them through dialogs.
 * createSpectra builds empty spectra from that header state, and each data row, a wavelength
 * followed by one value per spectrum, adds a point to them. The result is a Vector of one-element
 * ElliSpectrum arrays, or null when nothing is chosen.
 */
package lordano.utils.parse;

import java.io.File;
import java.util.Date;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.ParameterInter;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.SelectionOptionPane;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;

/**
 * parser for the Applied Materials MP100 OCD files .mes
 */
public class AmatMP100Parser implements ParseMesFile{

    private static Category logger = Category.getInstance("lordano.utils.parse.AmatMP100Parser"); 

    public static final String AMAT_TAG = "MP100";
    public static final String TIME_TAG = "Time";
    public static final String DATE_TAG = "Date";
    public static final String POINT_TAG = "Points";
    public static final String NOISE_TAG = "scan";
    public static final String ALT_NOISE_TAG = "Noise";
    
    
    // fixed by default
    private ParameterInter fixedParameter;
    
    // default the returned value is Reflectance
    private int labelIndex = 1;
    
    //keep the fileString in a String
    private String fileString;
    
    // keep track of the offset
    private int substrateOffset;
    
    // keep the date
    private Date date;
    
    // the spectrumCount > 1 for MAP
    private int spectrumCount;
    
    // the measurment names if there are more than one
    private String[] spectrumNames;

 
    
    public AmatMP100Parser (String fileString) {
        this.fileString = fileString.intern();
    }
    

    // returns false is there are reading problems
    private boolean parseHeader () {
    	
            boolean validateSoFar = true;
    		
            int index, indexR;
            // Every spectrum of this format gets a fixed angle of 0 degrees; it is set before any
            // parsing, so createSpectra always has a value.
            fixedParameter = new Angle(Angle.DEG,0.0);

            // get the data after Substrate
            if( (substrateOffset = this.fileString.indexOf("Substrate")) != -1 ) {
                // The data rows start one character past the '&' that ends the line holding
                // "Substrate"; parseMesFile slices the string from this offset.
                substrateOffset = this.fileString.indexOf('&', substrateOffset) + 1;
            }
            
            try {    
                // will read Points------&num scan& num :the num before scan columns of points
                // followed by the num which is the num of the spectra                
                index = this.fileString.indexOf( POINT_TAG ) + POINT_TAG.length() + 1;
                if( (indexR = this.fileString.indexOf( NOISE_TAG )) != -1 ) {
                    String points = this.fileString.substring( index, indexR );
                    if( UtilsLeo.isIntegerString(points) ) {
                        this.spectrumCount = (int)UtilsLeo.stringToDouble(points);
                    }
                    // The noise value, from just after the "scan" match to the next '&', is
                    // converted but not kept, so it can only affect the result through the catch
                    // blocks below.
                    String noise = this.fileString.substring( (indexR+1), this.fileString.indexOf('&', indexR) );
                    noise = UtilsLeo.cleanDoubleDigitString(noise);
                    UtilsLeo.stringToDouble(noise);
                }
                // when there is only one spectrum,  it iwll be listed as "Noise"
                else {
                     // With a single spectrum no count is read, so spectrumCount stays 0 and is
                     // later derived from the data columns.
                     indexR = this.fileString.indexOf( ALT_NOISE_TAG );
                     String noise = this.fileString.substring( (indexR+1), this.fileString.indexOf('&', indexR) );
                     noise = UtilsLeo.cleanDoubleDigitString(noise);
                     UtilsLeo.stringToDouble(noise);
                }
                
                // will read the date when the file was taken
                if( (indexR = this.fileString.indexOf( TIME_TAG )) != -1 ) {
                    index = indexR + TIME_TAG.length() + 1;

                    // The date runs from one character past "Date" to the next '&'. The time runs
                    // from one character past "Time" to the next 'D', which the Date tag supplies
                    // when it follows the time.
                    int index2 = this.fileString.indexOf(DATE_TAG) + DATE_TAG.length() + 1;
                    String dateString = this.fileString.substring( index2, this.fileString.indexOf('&', index2) );
                    String timeString = this.fileString.substring( index, this.fileString.indexOf('D', index) );
                    // date stays null if there is no Time tag, and createSpectra then leaves the
                    // date attribute unset.
                    this.date = UtilsLeo.parseDateStandard(dateString, timeString);
                }
 
             }
             catch( LordaNoException e ) {
                 // Date and time errors arrive as LordaNoException and are logged apart from other
                 // header errors; either way the flag goes false.
                 validateSoFar = false;
                 logger.error("Problem parsing file header: "+"date and time",e);
             }
            catch (Exception  e) {
                validateSoFar = false;
                logger.error("Problem parsing file header",e);
            }
        
            // parseMesFile does not check this flag; it goes on with whatever fields were set
            // before a failure.
            return validateSoFar;
    }
    
    
    // Assumes the header of the file is already stripped from the "fileString"
    public static boolean isValidFormat( String fileString ) {
        // Matches only a string that begins with "MP100".
        if( fileString.startsWith(AMAT_TAG) ) {
            return true;
        }
        
        return false;
    }
    
    // creates the empty spectra, one per measurement, set up from the header information
    private ElliSpectrum[] createSpectra () {
        
        // spectrumCount must already be set. Every spectrum gets the same fixed angle, Label[1]
        // value type and ID, and none has points yet.
        ElliSpectrum[] spectra = new ElliSpectrum[this.spectrumCount];
        
        for( int i = 0; i < this.spectrumCount; i++ ) {
            spectra[i] = new ElliSpectrum();
            spectra[i].setFixedVarValue(this.fixedParameter);
            spectra[i].m_type = "Wavelength";
            
            spectra[i].setValueType(ElliDerivConstants.Label[this.labelIndex]);
            
            Vector vect = new Vector(1);
            vect.add(ElliDerivConstants.Label[this.labelIndex]);
            
            spectra[i].setSelectParam(vect);
            
            spectra[i].setFixedVarType("Angle");
            
            spectra[i].setID("meas");
            
            ElliSpectrum.SpecAttribution specAtt = spectra[i].getAttributes();
            if( this.date != null ) {
                // The date goes into attribute slot 2 only when the header produced one.
                specAtt.setValue(this.date.toLocaleString(), 2);    
            }
        }
                        
        return spectra;
    }
    
    @Override
    public Vector parseMesFile () {
    
        Vector returnV = null;
        
        this.parseHeader();
        
        String data = this.fileString.substring( this.substrateOffset );
        // Rows are split on '&' and fields on whitespace. The first column is the wavelength and
        // each further column is one spectrum, so a row "400 0.25 0.36" gives a count of 2 when
        // the header had none.
        String[] lines = StringUtils.split(data, '&');
        String[] fields = StringUtils.split(lines[0]);
        if( this.spectrumCount == 0 ) {
            this.spectrumCount = fields.length - 1;
        }
        // create some nameing- not used unless there are multiple measurments
        this.spectrumNames = new String[this.spectrumCount];
        for( int i = 0; i < this.spectrumCount; i++ ) {
            this.spectrumNames[i] = "Spectrum_["+ String.valueOf(i+1) +"]";
        }
        
        // select one of several formes should multiple measurements be planned
        int selection = -1;
        
        String[] message = new String[2];
        message[0] = "The measurement file contains an array of " + this.spectrumCount + " Measurement";
        message[1] = "Would you you like to select one spectra for analysis?";
        String[] buttonNames = {"Select One", "Select all", "Cancel"};
     
        int selectionType = Handler.instance().popOptionDialog (message, "Selection options", 
                "info", buttonNames,buttonNames[0]);
            
        // 0 and 1 match the first two button names. Any other result leaves selection at -1, as
        // does a null answer from the list dialog, and the method then returns null.
        if( selectionType == 0 ) {
            String[] messageString = new String[2];
            messageString[0] = "Please select one record from the list";
            messageString[1] = "The resord name indicates the XY location on the sample";
            Integer num = (Integer) SelectionOptionPane.showSingleIndexSelectionDialog ("Measurement data selection",
                messageString, this.spectrumNames, 0);
            
            if( num != null ) {
                selection = num.intValue();
            }
        }
        //all selection
        else if( selectionType == 1 ) {
           // -10 is the marker for taking every spectrum.
           selection = -10;
        }
        
        if( selection == -10 ) {
            ElliSpectrum[] spectra = this.createSpectra();
            returnV = new Vector(this.spectrumCount);
            // Every row is read, so each must hold a wavelength followed by spectrumCount values;
            // otherwise the column access fails.
            for( int i = 0; i < lines.length; i++ ) {
                fields = StringUtils.split(lines[i]);
                Wavelength measuredWavlength = new Wavelength (1, UtilsLeo.stringToDouble(fields[0]));
           
                // Each stored value is the square root of the file value, marked absolute, so 0.25
                // becomes 0.5. The same Wavelength object is shared by the points of all spectra
                // in that row.
                for( int j = 0; j < this.spectrumCount; j++ ) {
                    // it appers to send Intensity- no referenc!!!  WEIRD
                    Reflectance livePoint = new Reflectance( Reflectance.R, Math.sqrt(UtilsLeo.stringToDouble(fields[j + 1])) );
                    livePoint.setAbsolute();
                    spectra[j].addPoint(measuredWavlength, new ElliVariable(livePoint));
                }
            }
            
            // Each spectrum is wrapped in its own one-element array, the element type of every
            // entry in the result.
            for( int i = 0; i < this.spectrumCount; i++ ) {
                ElliSpectrum[] tempSpectra = new ElliSpectrum[1];
                tempSpectra[0] = spectra[i];
                returnV.add(tempSpectra);
            }
        }
        else if( selection >= 0 && selection < this.spectrumCount ) {
            returnV = new Vector(1); 
            ElliSpectrum[] spectra = null;
            // The created spectra are identical empty templates, so the first one serves and is
            // filled only from column selection + 1; picking Spectrum_[3] reads fields[3].
            ElliSpectrum spectrum = this.createSpectra()[0];
            for( int i = 0; i < lines.length; i++ ) {
                fields = StringUtils.split(lines[i]);
                Wavelength measuredWavlength = new Wavelength (1, UtilsLeo.stringToDouble(fields[0]));
                Reflectance livePoint = new Reflectance( Reflectance.R, Math.sqrt(UtilsLeo.stringToDouble(fields[selection + 1])) );
                livePoint.setAbsolute();
                spectrum.addPoint(measuredWavlength, new ElliVariable(livePoint));
            }
            spectra = new ElliSpectrum[1];
            spectra[0] = spectrum;
            returnV.add(spectra);
        }
        
        return returnV; 
    }
    
    
    /**
     * Manual entry point: sets up logging and the look and feel, loads the "Admin_hw" profile,
     * asks for a file and parses it, then discards the result and logs any exception.
     */
    public static void main ( String[] args ) {
        
        Handler.instance().configureLog();
        Handler.instance().setLookFeel();

        ConfigurationManager.instance().loadUserProfile("Admin_hw");        

        File file = Handler.instance().getFile(Constants.USER_DIR, "Load Mes File", null);

        if( file != null ) {
            try {
                String test = FileReaderHelper.readBigFileToString( file, null );
                AmatMP100Parser parser = new AmatMP100Parser( test );
                parser.parseMesFile();
            }
            catch( Exception e ) {
                logger.error("Problem parsing",e);
            }
        }
    }

}
