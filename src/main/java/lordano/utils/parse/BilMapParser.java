/*
 * Reads a map-style BIL text file and arranges its records into a grid held by an ElliDataMap.
 * parseData asks the user to pick a file when none was given, reads the records with
 * BilDataReader, and uses the repeat of parameter 7 to find the row length. It then fills two
 * ParameterMaps, one from parameter 0 and one from parameter 1. main runs this parse and then
 * exports one chosen row with ExportLineScan.
 */
package lordano.utils.parse;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * Parses Beaglehole (*.bil) file format line per line
 * and makes ElliDataMap
 *
 */
public class BilMapParser {

	private static Category logger = Category.getInstance(BilMapParser.class.getName());
	/**
	 * Records read from the file by parseData; null until a read succeeds.
	 */
	private List bilData;
	private File file;
	/**
	 * Only assigned after a full parse; the early exits return it as it stands, which is null on a
	 * first call.
	 */
	private ElliDataMap dataMap;
	private static String measurementDir = Constants.USER_DIR
    											+ File.separator
    											+ "measurement"
    											+ File.separator;
    /**
     * uses for the test
     */
	public BilMapParser() {}

	/**
	 * Constructor for BilMapParser.
	 */
	public BilMapParser(File file) {
		this.file = file;
	}

	/**
	 * Parses data into bil nodes 
	 * and then appropriate to ElliDataMap
	 * @return ElliDataMap
	 */
	public ElliDataMap parseData() {
		// The chosen file is stored in the field, so a later call reuses it without prompting
		// again.
		if(file == null){
			String[] message ={"You will be prompted to select Ellipsometry map files",
					"For parameters X, Y in Beaglehole text file format (map)",
					"All measurement information contains in one file"};		 
						Handler.instance().popMessage(message, "Info prompt", "info");
		// select parameters XY files
		file = Handler.instance().getFile(measurementDir, "Please select BIL map file", "txt");
		}
		if(file!=null){		
	        // start parsing the file
			try {
				bilData = new BilDataReader().read(file);
				} catch (IOException e) {
				logger.error("Problem parsing BIL file", e);
			}	
			// A failed read is only logged, leaving bilData null, so this returns without building
			// a map.
			if(bilData==null) return dataMap;
			
			    // find out the 360 degrees point
			  	BilMapParser bilMapParser = this ;	  	
			  	// pos becomes the row length: the index of the first later record whose parameter
			  	// 7 equals the first record's value. For example, parameter 7 values 0, 10, 20, 0
			  	// give pos 3.
			  	int pos = 0;
			    int size = bilMapParser.bilData.size();
			    BilData temp = (BilData)bilMapParser.bilData.get(0);
			    double prevAngDegree = (temp.getParameter(7));
			    for(int i=1; i<size; i++){
			    	temp = (BilData) bilMapParser.bilData.get(i);
			    	// pos is position where 360 degree point is reached
			    	if(temp.getParameter(7) == prevAngDegree){
			    		pos = i;
			    		break;			    	
			    	}
			    }
			    
			    ParameterMap mapX = new ParameterMap(pos);
			    mapX.setParamName(ElliDerivConstants.X_LBL); // could be different
			    mapX.setParamUnit("au");
			    ParameterMap mapY = new ParameterMap(pos);
			    mapY.setParamName(ElliDerivConstants.Y_LBL); // could be different
			    mapY.setParamUnit("au");
			    
			    int x=0;
			    int y=0;
			   
			    int flatSize = bilData.size();
			    // x is the column and y the row; with pos 3, k = 3 resets x to 0 and moves y to 1.
			    for(int k=0; k<flatSize; k++){
			    	if(x == pos){
			    		x=0;
			    		y++;			    
			    	}
			    	// Each record places its parameter 0 in the X map and its parameter 1 in the Y
			    	// map, both at coordinates from parameters 7 and 8 plus grid cell x, y.
			    	BilData pt = (BilData) bilData.get(k);
			    	// add points
			    	mapX.addPoint(pt.getParameter(0),
			    			pt.getParameter(7),
			    			pt.getParameter(8),
			    			x,y);
			    	mapY.addPoint(pt.getParameter(1),
			    			pt.getParameter(7),
			    			pt.getParameter(8),
			    			x,y);
			    	x++;		    	
			    }

			   // The angle (62.5 deg) and wavelength (530 nm) are fixed values, not read from the
			   // file.
			   dataMap = new ElliDataMap();
			   dataMap.addParameter(mapX);
			   dataMap.addParameter(mapY);
			   // just need set up a fixed param
			   dataMap.setAngle(new Angle(Angle.DEG,62.5));
			   dataMap.setWavelength(new Wavelength(Wavelength.NM,530.0));
			   
	           return dataMap;

		}else
			// no file selected
			return dataMap;
	}

	
	public static void main(String[] args) {       
        Handler.instance().configureLog();
        Handler.instance().setLookFeel();
               
        BilMapParser bilMapParser= new BilMapParser();
        ElliDataMap data = bilMapParser.parseData();
        // ask user for input
        String[] message = {
				 "Please select line to export",
				 "Total number of lines: " + data.getNumRows()
		 };
        // The reply is converted with stringToDouble and cast to int, so any fractional part is
        // dropped.
        String numLineStr = Handler.instance().popInputDialog(message, "0");
		int lineNum = (int)UtilsLeo.stringToDouble(numLineStr);
		// exporting the line
		ExportLineScan exportLineScan = new ExportLineScan(data, lineNum, "Bil data");
		if(exportLineScan.writeLineScan())
				logger.info("Saved successfully");  
    }
}
