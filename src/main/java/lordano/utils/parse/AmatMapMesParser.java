/*
 * Reads an AMAT map measurement file, held as one '&'-separated string, into spectra for points on
 * a wafer. parseHeader takes the measurement type and the fixed parameter's type and value from
 * the text before the first "Wafer Position". It then reads the x coordinates between the two
 * "Wafer Position" tags and as many rows of y coordinates after the second, leaving dataOffset at
 * the data rows. Only if that succeeds does parseMesFile let the user pick one point or a group by
 * its "XY[x,y]" name. createSpectrum or fillSpectra then build spectra from data rows whose first
 * column is the wavelength or angle and whose column k+1 belongs to point k.
 */
package lordano.utils.parse;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliParameter;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.ParameterInter;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.Transmittance;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.SelectionOptionPane;
import lordano.utils.UtilsLeo;

/**
 * parser for the Applied Materials MAP OCD files .mes
 */
public class AmatMapMesParser implements ParseMesFile {

    private static Category logger = Category.getInstance("lordano.utils.parse.AmatMapMesParser"); 

    public static final String AMAT_TAG = "AMAT_MAP";
    
        // fixed by default
    private ParameterInter fixedParameter;
    
    // default the returned value is Reflectance
    private int measurementType = 1;
    
    // will be set during the parsing of the header
    private int dataOffset;
    
    //keep the fileString in a String
    private String fileString;
    
    // will be set during header reading
    private double[] xCoordinates;
    
    // setwhen the x coordinates are read
    private double[] yCoordinates;
    
    // set when both x and y coordinates are read
    private String[] pointNames;
    
    
    public AmatMapMesParser (String fileString) {
        this.fileString = fileString.intern();
    }

    //NOTE this method is not generic and depends on the pattern of the mapping dumpning from AMAT
    // first loop will just get all the numerical fields and set them to an internal array
    private void readCoordinateRows ( String[] rows, int coordIndex ) {
        // Every whitespace-separated token across the rows is one coordinate, taken in order.
        // ArrayUtils.add creates each array on first use and returns a grown copy every time.
        for( int i = 0; i < rows.length; i++ ) {
            String[] split = StringUtils.split(rows[i]);                    
            for ( int j = 0; j < split.length; j++ ) {
                if( coordIndex == 0 ) {
                    this.xCoordinates = ArrayUtils.add( this.xCoordinates, UtilsLeo.stringToDouble(split[j]) );
                    // The x pass opens each point name, e.g. "XY[10.5".
                    this.pointNames = (String[])ArrayUtils.add( this.pointNames, "XY[" + split[j] ); 
                }
                // fill in the y coordiates and the pointNames as well
                else {
                   // The y pass must come after the x pass and supply no more values than it did.
                   // The y value at position k closes name k, so 10.5 and -3 give "XY[10.5,-3]".
                   this.yCoordinates = ArrayUtils.add( this.yCoordinates, UtilsLeo.stringToDouble(split[j]) );
                   // The name index is the running count of y values, so it matches the x order.
                   this.pointNames[this.yCoordinates.length - 1] += "," + split[j] + "]"; 
                }
            }
        }
    }
    
    // returns false if there are reading problems
    private boolean parseHeader () {
    	
       boolean valid = true;
        
        int index;
        
        // Without a "Wafer Position" tag nothing is parsed and the header is invalid.
        if( (index = this.fileString.indexOf( "Wafer Position" ) ) >= 0 ) {
       
            try {   
                // Defaults to a 0 degree angle; a FixedParameter entry can replace it and a
                // FixedValue entry sets its value.
                this.fixedParameter = new Angle(Angle.DEG,0.0);

                // go thru the first line and get the measurement type,, name of the fized parameter, and the the value
                // of the fixed parameter- the first line is the header, but best to get that parameter imformation
                // as a compoment of the header
                String firstLine = this.fileString.substring(0, index );
                
                // get the measurement type
                String token = "Measurement";
                int index2;
                // Each first-line entry is read from its token to the next '&', stripped, and the
                // part after its ':' is used. A type code of -1 from convertType falls back to 1,
                // which createVariable treats as reflectance R.
                if( (index2 = firstLine.indexOf( token ) ) != -1 ) {
                    int indexR = firstLine.indexOf( '&', index2 );
                    String meas = firstLine.substring( index2, indexR );
                    meas = StringUtils.strip(meas);
                    int i = meas.indexOf(':');
                    this.measurementType = ElliDerivConstants.convertType( meas.substring( i + 1 ) );
                
                    if( this.measurementType == -1 ) {
                        this.measurementType = 1;
                    }
                }
             
                // get the fixed parameter type
                token = "FixedParameter";
                int index3;
                if( (index3 = firstLine.indexOf( token ) ) != -1 ) {
                    int indexR = firstLine.indexOf( '&', index3 );
                    String fixedParam = firstLine.substring( index3, indexR );
                    fixedParam = StringUtils.strip(fixedParam);
                    index2 = fixedParam.indexOf(':');
                    String fixedType = fixedParam.substring(index2 + 1); 
                    fixedType = StringUtils.strip(fixedType);
                    // Any fixed type other than "Angle" is created from its name by
                    // UtilsLeo.getInstance; for "Angle" the 0 degree default stays.
                    if( !fixedType.equals("Angle") ) {
                       this.fixedParameter = (ParameterInter)UtilsLeo.getInstance( fixedType ); 
                    } 
                }

                // get the fixed value of the parameter still within the first line
                token = "FixedValue";
                int index4;
                if( (index4 = firstLine.indexOf( token ) ) != -1 ) {
                    int indexR = firstLine.indexOf( '&', index4 );
                    String fixedValue = firstLine.substring( index4, indexR );
                    fixedValue = StringUtils.strip(fixedValue);
                    index2 = fixedValue.indexOf(':');
                    String fixedValueString = fixedValue.substring(index2 + 1);
                    fixedValueString  = StringUtils.strip(fixedValueString);
                    // A non-numeric value marks the header invalid but reading continues;
                    // parseMesFile then shows no dialog and returns null.
                    if( UtilsLeo.isDoubleString(fixedValueString)) {
                        double fixedV = UtilsLeo.stringToDouble(fixedValueString);
                        fixedParameter.setValue(1, fixedV);
                    }
                    else {
                        valid = false;
                        logger.error("Fixed parameter value is invalid: " + fixedValueString);
                    }
                }
                
                // read the x and y coordinates 
                index = this.fileString.indexOf( ':', index ) + 1;
                // The x values are the text from the ':' after the first "Wafer Position" up to
                // the second one.
                int index5 = this.fileString.indexOf( "Wafer Position", index );
                String coords = this.fileString.substring( index, index5 );
                String[] lines = StringUtils.split(coords, '&');
                readCoordinateRows ( lines, 0 );
                // skipe the tag;
                index5 = this.fileString.indexOf( ':', index5 ) + 1;
                index = index5;
                // The y block has no end tag, so it is taken to hold as many '&'-ended rows as the
                // x block: with two x rows, the cursor moves past two '&'s after the second tag's
                // ':'. StringUtils.split drops empty segments, so only non-empty x rows are
                // counted.
                for( int i = 0; i < lines.length; i++ ) {
                    index = this.fileString.indexOf('&', index ) + 1; 
                }
                
                coords = this.fileString.substring( index5, index );
                lines = StringUtils.split( coords, '&' );
                readCoordinateRows ( lines, 1 );
                
                // The data rows start right after the last y row; createSpectrum and fillSpectra
                // both slice from here.
                this.dataOffset = index;
                 
            }
            catch (Exception e) {
                valid = false;
                logger.error("Problem parsing header",e);
            }
         
        }
        else {
            logger.error("File header is invalid- missing tag: "+"Wafer Position");
            valid = false;
        }
        
        return valid;
    }
    
    // Assumes the header of the file is already stripped from the "fileString"
    public static boolean isValidFormat( String fileString ) {
        // Matches only a string that begins with "AMAT_MAP".
        if( fileString.startsWith(AMAT_TAG) ) {
            return true;
        }
        
        return false;
    }
    
    @Override
    public Vector parseMesFile () {
        
        Vector returnV = null;
        
        // on failure will not do anything
        if( this.parseHeader() ) {
          
            // make this an option just like in the MP100 module.
            String[] message = new String[2];
            // The count shown is the number of x coordinates, which is also the number of point
            // names.
            message[0] = "The measurement file contains an array of " + this.xCoordinates.length + " Spectra";
            message[1] = "Would you you like to select one spectra for analysis?";
            String[] buttonNames = {"Select One", "Select a Group", "Cancel"};
         
            int selectionType = Handler.instance().popOptionDialog (message, "Selection options", 
                    "info", buttonNames,buttonNames[0]);

            // 0 picks one point and 1 a group. Any other answer, or a null result from either list
            // dialog, returns null.
            if( selectionType == 0 ) {
                String[] messageString = new String[2];
                messageString[0] = "Please select one record from the list";
                messageString[1] = "The resord name indicates the XY location on the sample";
                Integer num = (Integer) SelectionOptionPane.showSingleIndexSelectionDialog ("Measurement data selection",
                    messageString, this.pointNames, 0);
                
                if( num != null ) {
                    // The chosen index is the position in pointNames, which is also the index into
                    // the x and y arrays and the data column minus one.
                    ElliSpectrum spec = this.createSpectrum(num.intValue());
                    returnV = new Vector(1);
                    ElliSpectrum[] fillWithSpec = new ElliSpectrum[1];
                    fillWithSpec[0] = spec;
                    returnV.add(fillWithSpec);
                }
            }
            else if( selectionType == 1 ) {
                String[] messageString = new String[2];
                messageString[0] = "Please select one record from the list";
                messageString[1] = "The resord name indicates the XY location on the sample";
                int[] selection = SelectionOptionPane.showMultipleDialog ("Measurement data selection",
                    messageString, this.pointNames);     
                
                if( selection != null ) {
                    returnV = new Vector(selection.length);
                    // fillSpectra relies on returnV being empty here, because it pairs list entry
                    // j with selection[j].
                    this.fillSpectra( returnV, selection );
                }
                
           }
        
        }
        
        return returnV; 
        
    }
    
    // creats a generic Ellevariable based on the type on the gereral read data
    private ElliVariable createVariable ( String parsedData ) {
        // Codes 1, 2, 4, 5, 8 and 9 map to R, T, Rp, Rs, Tp and Ts; any other code leaves measured
        // null before it is wrapped.
        double dataValue = UtilsLeo.stringToDouble(parsedData);
        ElliParameter measured = null;
        switch( this.measurementType ) {
            case 1:
                measured = new Reflectance( Reflectance.R, dataValue );
                break;
            case 2:
                measured = new Transmittance( Transmittance.T, dataValue, 20 );
                break;
            case 4:
                measured = new Reflectance( Reflectance.Rp, dataValue );
                break;
            case 5:
                measured = new Reflectance( Reflectance.Rs, dataValue );
                break;
            case 8:
                measured = new Transmittance( Transmittance.Tp, dataValue, 20 );
                break;
            case 9:
                measured = new Transmittance( Transmittance.Ts, dataValue, 20 );
                break;    
            default:
                break;
        }
        
        ElliVariable retVar = new ElliVariable(measured);
        return retVar;
    }
    
    private ElliSpectrum createSpectrum ( int dataIndex ) {
        String label = "meas"; 
        ElliSpectrum spectrum = new ElliSpectrum();
        spectrum.setFixedVarValue(this.fixedParameter);
        spectrum.setValueType(ElliDerivConstants.Label[this.measurementType]);
        Vector vtr = new Vector(1);
        vtr.add(ElliDerivConstants.Label[this.measurementType]);
        spectrum.setSelectParam(vtr);
        ParameterInter varParam = null;
        // The axis is chosen from the fixed parameter: a fixed Angle gives a Wavelength axis, and
        // anything else gives an Angle axis.
        if(  this.fixedParameter instanceof Angle ) {
            spectrum.setFixedVarType("Angle");
            spectrum.m_type = "Wavelength";
            varParam = new Wavelength();
        }
        else {
            spectrum.setFixedVarType("Wavelength");
            varParam = new Angle();
            spectrum.m_type = "Angle";
        }
            
        spectrum.setID(label);
            
        ElliSpectrum.SpecAttribution specAtt = spectrum.getAttributes();
        double[] coordinates = new double[2];
        coordinates[0] = this.xCoordinates[dataIndex];
        coordinates[1] = this.yCoordinates[dataIndex];
        // The point's x and y go into attribute slot 1 as a two-element array.
        specAtt.setValue(coordinates, 1);    
      
        String data = this.fileString.substring(this.dataOffset);
        String[] lines = StringUtils.split(data, '&');
        // Each row gives one point: a fresh copy of the axis parameter set from column 0, and the
        // value from column dataIndex + 1, so index 2 reads fields[3].
        for( int d = 0; d < lines.length; d++ ) {
            String[] fields = StringUtils.split(lines[d]);
            ParameterInter var = varParam.copy();
            var.setValue( 1, UtilsLeo.stringToDouble(fields[0]) );
            ElliVariable point = this.createVariable(fields[dataIndex + 1]);
            spectrum.addPoint(var, point);
        }

        return spectrum;
    }
    
    
    private void fillSpectra (List specList, int[] selectedIndex ) {
        
        int count = selectedIndex.length;
        // create a list of spectra
        ParameterInter varParam = new Wavelength();
        String fixedType = "Angle";
        String measType = "Wavelength";
        // Here the axis switches to Angle only when the fixed parameter is a Wavelength; for any
        // other type it stays Wavelength with fixed type "Angle".
        if( this.fixedParameter instanceof Wavelength ) {
            varParam = new Angle();
            fixedType = "Wavelength";
            measType = "Angle";
        }
        // All empty spectra are added first so the data is read in one pass. Each gets the same
        // settings and its own coordinates in attribute slot 1.
        for( int i = 0; i < count; i++ ) {
                ElliSpectrum spectrum = new ElliSpectrum();
                spectrum.setFixedVarValue(this.fixedParameter);
                spectrum.setValueType(ElliDerivConstants.Label[this.measurementType]);
                Vector vtr = new Vector(1);
                vtr.add(ElliDerivConstants.Label[this.measurementType]);
                spectrum.setSelectParam(vtr);
                spectrum.setFixedVarType(fixedType);
                spectrum.m_type = measType;
                spectrum.setID("meas");
                ElliSpectrum.SpecAttribution specAtt = spectrum.getAttributes();
                double[] coords = new double[2];
                coords[0] = this.xCoordinates[selectedIndex[i]];
                coords[1] = this.yCoordinates[selectedIndex[i]];
                specAtt.setValue(coords, 1);    
                ElliSpectrum[] arrSpec = new ElliSpectrum[1];
                arrSpec[0] = spectrum;
                specList.add(arrSpec);
        }
        
        logger.info("Created empty spectra = " + specList.size());
        // now fill them out
        String data = this.fileString.substring(this.dataOffset);
        String[] lines = StringUtils.split(data, '&');
        for( int d = 0; d < lines.length; d++ ) {
            String[] fields = StringUtils.split(lines[d]);
            // One axis copy per row is shared by the points of every selected spectrum.
            ParameterInter var = varParam.copy();
            var.setValue(1, UtilsLeo.stringToDouble(fields[0]));
            int listCount = specList.size();
            
            logger.info("parseLine= " + d); 
            // List entry j belongs to selectedIndex[j], so specList must hold only the entries
            // added above.
            for( int j = 0; j < listCount; j++ ) {
                    ElliSpectrum[] arrSpec = (ElliSpectrum[])specList.get(j);
                    // offset by 1 for the wavelength or angle
                    arrSpec[0].addPoint(var, this.createVariable(fields[selectedIndex[j] + 1]));
            }
        }
    }
    
   
    
    
    /**
     * Manual entry point: sets up logging and the look and feel, asks for a file and parses it,
     * then discards the result and logs any exception.
     */
    public static void main ( String[] args ) {
        
        Handler.instance().configureLog();
        Handler.instance().setLookFeel();

        File file = Handler.instance().getFile(Constants.USER_DIR, "Load Mes File", null);

        if( file != null ) {
            try {
                String test = FileReaderHelper.readBigFileToString( file, null );
                AmatMapMesParser parser = new AmatMapMesParser( test );
                parser.parseMesFile();
            }
            catch( Exception e ) {
                logger.error("Problem parsing",e);
            }
        }
    }

}
