/*
 * Reads a PicoScan measurement in sdata text form, with lines separated by '&', and builds a
 * single ellipsometric spectrum from it. parseMesFile first scans the header lines, which contain
 * '#', for the measurement name, the static variable and the column keys. It then turns each data
 * line up to the next '#' line into a point with X and Y values, keyed by angle or wavelength.
 * isValidFormat lets a caller check the first line before parsing. Both constructors only load the
 * text and set the "X"/"Y" select parameters, so all parsing work happens in parseMesFile.
 */
package lordano.utils.parse;

import java.io.File;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.ParameterInter;
import lordano.core.Ellipsometry.XY_Parameter;
import lordano.utils.UtilsLeo;

/**
 * parse picoscan files that use sdata format
 * 
 * 
 */
public class SDataPicoScanParser implements ParseMesFile{
    
    private static Category logger = Category.getInstance(SDataPicoScanParser.class.getName());
    private String data;
    /**
     * Select parameters "X" and "Y" that are attached to the parsed spectrum.
     */
    private Vector selectParams;
    
    public SDataPicoScanParser(File inputFile) {
        data = FileReaderHelper.readFileToString(inputFile);
        initSelectParams();
    }
    
    public SDataPicoScanParser(String s) {
        data = s;
        initSelectParams();
    }
    
    /**
     * @see lordano.utils.parse.ParseMesFile#parseMesFile()
     */        
    @Override
    public Vector parseMesFile() 
    {
        Vector mes = new Vector(1);
        
        // Consecutive '&' separators produce no empty tokens with StringUtils.split, so blank
        // lines are dropped.
        String[] tokens = StringUtils.split(data, '&');
        int length = tokens.length;
        
        ElliSpectrum spec = new ElliSpectrum();
        spec.setSelectParam( selectParams );
        spec.setID("meas");
        spec.setValueType(ElliSpectrum.ELLIPSOMETRY);        
        
        
        ElliSpectrum.SpecAttribution attr = spec.getAttributes();
        
        try {
            // column index of MeanX
            int minxIndex = 0;
            int minyIndex = 0;
            
            int wavelengthIndex = 0;
            int timeIndex = 0;
            
            // Class name used to create each point's key; it switches to "Wavelength" when the
            // column keys have no Angle column.
            String axeType = "Angle";
            
            int i = 0;
            // header lines contain '#'
            for (; tokens[i].indexOf('#') != -1; i++) {
                
                if ( ( tokens[i].indexOf("MeasurementName") ) != -1 ) {
                    String value = tokens[i].substring( tokens[i].indexOf('=') + 1 );   
                    // The text after '=' is stored as attribute 6 of the spectrum.
                    attr.setValue(value, 6);
                } else if ( (tokens[i].indexOf("StaticData:")) != -1 ) {
                    // type of the static variable
                    String fixedType = tokens[i].substring( tokens[i].indexOf(':')+1, tokens[i].indexOf('=') ).trim();                    
                    // For example "StaticData: Wavelength = 6328" creates a parameter from the
                    // name "Wavelength" and stores 6328 in slot 1.
                    ParameterInter param = (ParameterInter) UtilsLeo.getInstance(fixedType);
                    double value = UtilsLeo.stringToDouble(tokens[i].substring( tokens[i].indexOf('=') + 1 ).trim());
                    param.setValue(1,value);
                    spec.setFixedVarType(fixedType);
                    spec.setFixedVarValue(param);
                } else if ( (tokens[i].indexOf("ColKey")) != -1 ) {
                   
                    // Column names follow the first ':' and are separated by ':', then trimmed so
                    // they can be matched by exact name.
                    String section = tokens[i].substring( tokens[i].indexOf(':') + 1 );
                    
                    String[] keys = StringUtils.split(section, ':');
                    keys = StringUtils.stripAll(keys);
                    
                    minxIndex = UtilsLeo.containString(keys, "MeanX");
                    minyIndex = UtilsLeo.containString(keys, "MeanY");
                    timeIndex = UtilsLeo.containString(keys, "Time");
                    wavelengthIndex = UtilsLeo.containString(keys, "Angle");
                    
                    spec.m_type="Angle";
                    
                    // A missing Angle column makes the Wavelength column the point key and sets
                    // the spectrum type to match.
                    if(wavelengthIndex == -1) { // instead try waves
                        wavelengthIndex = UtilsLeo.containString(keys, "Wavelength");
                        axeType="Wavelength";
                        spec.m_type="Wavelength";
                    }
                    
                } else if( (tokens[i].indexOf("BeginBatch")) != -1 ){
                    // Data starts on the line after BeginBatch; the header loop also stops at the
                    // first line without a '#'.
                    i = i + 1; // begin of data segment so set begin of loop
                    break;
                }
            }

            
            for (; i < length; i++) {
                
                // A later '#' line ends the batch, so only the first batch is read.
                if(tokens[i].indexOf('#') != -1)
                    break;
                
                String valuesLine = tokens[i];
                // Values are split on whitespace and picked by the column positions taken from
                // ColKey.
                String[] values = StringUtils.split(valuesLine);
                String elapseTime = values[timeIndex];
                String minx = values[minxIndex];
                String miny = values[minyIndex];
                String wavelength = values[wavelengthIndex];
                
                // A new key object is created for every point, so points never share one instance.
                ParameterInter fixedVariable = (ParameterInter) UtilsLeo.getInstance(axeType);
                fixedVariable.setValue(1, UtilsLeo.stringToDouble(wavelength));
                
                
                // MeanX and MeanY go into XY slots 0 and 1; the time column is passed along with
                // the point.
                spec.addPoint(fixedVariable, new ElliVariable(
                        new XY_Parameter(
                                UtilsLeo.stringToDouble(minx),0 ),
                        new XY_Parameter(
                                UtilsLeo.stringToDouble(miny),1 )
                ),
                null,null,UtilsLeo.stringToDouble(elapseTime), true);
                
            }
            

            // now set everyting in vector to return
            ElliSpectrum[] mesRecord = new ElliSpectrum[1];
            mesRecord[0] = spec;
            mes.add(mesRecord);
            
        } catch (Exception e) {
            // Any failure, such as a data line with too few columns, is logged and rethrown as
            // FileParsingException.
            logger.error("Exception parsing SData measurment file",e);
            throw new FileParsingException(e.getMessage(),"Exception parsing SData measurment file");
        }
        return mes;
    }
    
    public static boolean isValidFormat(String firstTokens) {
        
        // Only the first line is inspected, and it must contain both "PicoScan" and
        // "StatsVersion"; input without any '&' makes substring throw.
        firstTokens = firstTokens.substring( 0, firstTokens.indexOf('&') );
        
        return ( ( firstTokens.indexOf("PicoScan") != -1 ) && 
                ( firstTokens.indexOf("StatsVersion") != -1 ) );
    }    
    
    private void initSelectParams() {
        selectParams = new Vector(3);
        selectParams.add("X");
        selectParams.add("Y");
    }


}
