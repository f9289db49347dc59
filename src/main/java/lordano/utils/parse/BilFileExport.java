package lordano.utils.parse;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliPt;
import lordano.utils.CacheMgr;
import lordano.utils.Handler;

/**
 * This class is responsible for exporting data of ellipsometry measurement to original Bil- File
 * These data include fixed parameters information (angle/wavelength)
 * as well as x/y & x/y- fitted parameters of each measured point.
 * Data are written to the same original file which was used during measurement
 * 
 */

public class BilFileExport {
	
	private static Category logger = Category.getInstance(BilFileExport.class.getName());
	
	public static boolean ExportBilFile(List pointsFitted){
    	//get the measurement parameters
		File file;
		// The path is the one stored under key "bil_path" in cache 7 by BilMesFileParser after a
		// successful parse.
		String filePath = (String) CacheMgr.instance().getCurrentCache().getRecord(
				7, "bil_path");
		// check if the file exists
		if (filePath == null || filePath.equals("")) {
			logger.info("Original file path is not available");
			return false;
		}

		boolean flag;
		file = new File(filePath);
		// When the file is missing, the message lines are built but never shown, and the method
		// returns false without telling the user.
		if (!file.exists()) {
	            String message[] = { 
	            		"File with original measured data",
					"Is NOT found in the following location:",
					file.getPath(),
					"Please place the file back in this location",
					"And try again"};
	            return false;
	     }

		BilDataReader  reader = new BilDataReader();
		List readData = null;
		// read all this into pieces
		try {
			readData = reader.read(file);
		} catch (IOException ioe) {
			logger.error("Problem Reading Original measurement file" , ioe);
			String message[] = {
			        "Problem reading or accessing",
					"Original measurement file",
					"Please check that file is not used by another application",
					ioe.getMessage()};
	            Handler.instance().popMessage(message, "Cannot read BIL measurement file", "error");
			return false;
		}
		// save original file for backup
		String strHeader = reader.getHeader();
		//    copy the original file before writing to it
		File fileOriginal = new File( file.getPath() +".bak");
		try{
			BilDataWriter writer = new BilDataWriter();
			writer.setNumberFields(reader.getNumberFields());
			// The backup is fully written before the original is touched, so a failed backup
			// leaves the original file unchanged.
			writer.writeFull(fileOriginal, strHeader, readData);
		} catch (IOException ioe) {
			logger.error("Problem backing up the data" , ioe);
			String message[] = {
			        "Problem writing to the file:",
					fileOriginal.getPath(),
					ioe.getMessage(),
					"Please the problem and try again"};
            Handler.instance().popMessage(message, "Problem Wrinting the Data", "error");
			return false;		
		}
		
		// Field count is taken from the reader so the rewritten file keeps the same column layout
		// as the original.
		flag = applyFitsAndWrite( readData, pointsFitted, strHeader, file, reader.getNumberFields());
		if (flag) {
			String message[] = { 
					"Data was saved sucessfully to:",
					file.getPath(),
					"Original file backup is",
					file.getName() +".bak"};
			Handler.instance().popFadeWindow(message);
			return true;
		}else
		return false;
	}
	
	/**
	 * Applies the fitted parameters to the original data and then saves the
	 * data to the file ( same location and files, so new parameters will be updated
	 *
	 */
	private static boolean applyFitsAndWrite(List listData, List pointsFitted, String strHeader, File file, int numbers){
		int index = 0;
		boolean isSuccess = true; 
		
		Iterator i = listData.iterator();
		while(i.hasNext()){
			BilData bilData = (BilData) i.next();
		// set the fitted parameters
			ElliPt fitPoint = (ElliPt) pointsFitted.get(index);
		    // Unit 7 marks the fitted x value; any other unit is treated as the fitted y value.
		    if(fitPoint.getUnit() == 7){
		    	bilData.setxFitted(fitPoint.getValue());
		    }else{
		    	bilData.setyFitted(fitPoint.getValue());
		    }
		    index++;
		    fitPoint = (ElliPt) pointsFitted.get(index);
		    if(fitPoint.getUnit() == 7){
		    	bilData.setxFitted(fitPoint.getValue());
		    }else{
		    	bilData.setyFitted(fitPoint.getValue());
		    }
		    index++;
		}

		// write to the file
		try{
			BilDataWriter writer = new BilDataWriter();
			writer.setNumberFields(numbers);
			// The file is overwritten in place, so the backup written earlier is the only
			// remaining copy of the old content.
			writer.writeFull(file, strHeader, listData );
		} catch (IOException ioe) {
			logger.error("Problem writing the data" , ioe);
			String message[] = {
			        "Problem writing to the file:",
					file.getPath(),
					ioe.getMessage(),
					"Please the problem and try again"};
            Handler.instance().popMessage(message, "Problem Wrinting the Data", "error");
			isSuccess = false;		
		}
	return isSuccess;
	}	
	

	
}
