/*
 * Writes a list of MeasurementPt objects to a text file chosen through the inherited getFile. The
 * header is built from the first point: its date, the filmstack label, and the names of its
 * calculated parameters followed by GOF and Time. Then one line per point is written with a
 * running row number, the parameter values, the GOF and the time of day. setData, and optionally
 * setFilmstack, must be called before exportData.
 */
package lordano.utils.parse;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.Parameter;
import lordano.io.MeasurementPt;
import lordano.utils.Constants;
import lordano.utils.UtilsLeo;

/**
 * Exports a list of dynamic measurement points to a file.
 **/
public class ExportDynamicMesData extends FileWriterBase {

	/**
	 * Holds MeasurementPt elements; exportData casts each element to that type.
	 */
	private List data; // dynamic Data	
	private String filmstackLabel;
	
	
	
	
	public void setData (List mesData) {
		data = mesData;
	}

	public void setFilmstack(FilmStack filmstack) {
		if (filmstack != null) {
			FilmstackScriptParser filmscrpParser = new FilmstackScriptParser();		
			filmscrpParser.setFilmstack(filmstack);
			// The label is the stack name, a colon and the display string from
			// FilmstackScriptParser; a null filmstack leaves any earlier label unchanged.
			filmstackLabel = filmstack.getName()+":"+filmscrpParser.getDisplayString();
		}
	}
	
	public boolean exportData() {
		boolean result = false;
		
		// A null or empty list returns false without asking for a file.
		if (data != null  &&  !data.isEmpty()) {
			File selectedFile = getFile(5, "DynamicMeasurement");
			if (selectedFile != null) {
        		StringBuffer textBuffer = new StringBuffer();
        		// Invoked before any text is built, because both the header and the rows append
        		// TOKEN.
        		selectSeparatorToken();
        		
        		// Header columns come from the first point alone, so every point is expected to
        		// carry the same calculated parameters in the same order.
        		textBuffer.append(buildHeader((MeasurementPt) data.get(0)));
        		int rowIndex = 1;
        		// rowIndex starts at 1 and is advanced in the loop update, so three points are
        		// labelled 1, 2 and 3.
        		for (Iterator it=data.iterator(); it.hasNext(); rowIndex++) {
        			MeasurementPt measPoint = (MeasurementPt)it.next();
        			
        			textBuffer.append(formatRow(measPoint, String.valueOf(rowIndex)));
        		}
        		
        		result = writeData(selectedFile, textBuffer.toString());			
			}
		}
		return result;
	}
	

	/**
	 *  Builds the data line for one measurement point
	 */
	private String formatRow(MeasurementPt measPoint, String rowLabel) {
    	String measResult= "";
    	
        Parameter[] calcParams = measPoint.getCalcParameters();
        measResult += rowLabel;

        measResult += TOKEN;
        for (int p=0; p<calcParams.length; p++) {
            measResult += calcParams[p].getDisplayValue();
            // A negative value is followed by TOKENM instead of TOKEN, so the separator width
            // depends on the sign.
            if (calcParams[p].getValue() < 0)
            	measResult += TOKENM;
            else 
            	measResult += TOKEN;
        }
        // GOF is passed to trimDoubleToString with 1 as its second argument.
        measResult += UtilsLeo.trimDoubleToString(measPoint.getGOF(), 1);
        measResult += TOKEN;
        
        // getTimeInstance formats only the time of day, in the default locale; the calendar date
        // is written once, in the header.
        DateFormat dateFormat = DateFormat.getTimeInstance();
        String dateStr=dateFormat.format(new Date(measPoint.getTime()));
        measResult += dateStr;
        
        measResult += Constants.SEPARATOR;
        return measResult;	
	}

	/**
	 *  Builds the header lines of the export
	 */
	private String buildHeader(MeasurementPt measPoint) {
    	String measResult= "";
    	
		if (measPoint != null) {
	        // Only the date of the first point is written, so all rows are taken to share it.
	        DateFormat dateFormat = DateFormat.getDateInstance();
	        String dateStr = dateFormat.format(new Date(measPoint.getTime()));

	        measResult += dateStr;
	        measResult += Constants.SEPARATOR;

	        measResult += "Filmstack: "+TOKEN+filmstackLabel+Constants.SEPARATOR;
	        measResult += Constants.SEPARATOR;
        
	        Parameter[] calcParams = measPoint.getCalcParameters();
	        if ((calcParams != null) && (calcParams.length>0)) {
	            // The "#" cell heads the row-number column written first by formatRow.
	            measResult += "#";

	            // Parameter
	            measResult += TOKEN;
	            for (int p=0; p<calcParams.length; p++) {
	                measResult += calcParams[p].getName();
    	            measResult += TOKEN;
        	    }
	            // GOF and Time head the last two fields of each row; with no calculated parameters
	            // only the date and filmstack lines are written.
	            measResult +="GOF";
	            measResult += TOKEN;
	            measResult += "Time";
	            measResult += Constants.SEPARATOR;
			}        
		}
		
		return measResult;
	}

		
}
