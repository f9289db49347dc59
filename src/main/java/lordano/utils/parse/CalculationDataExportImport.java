/*
 * Shares constants and state for calculation-data import and export: delimiter codes with their
 * labels indexed by code, the header marker, and the suffixes that key each label's measured and
 * calculated point lists in labelMap.
 */
package lordano.utils.parse;

import java.util.Collection;
import java.util.Map;

public abstract class CalculationDataExportImport {
	
	public static final int CSV = 0;
	public static final int SPACE_SEPARATED = 1;
	public static final String RESULTS_HEADER = "TFC_RESULTS";
	
	public static final String[] DelimiterLabel = new String[] {"CSV", "SPACE_SEPARATED"}; 
	
	public static final String mesPostfix = "_mes";
	public static final String calcPostfix = "_calc";
		
	public static final int MES = 0;
	public static final int CALC = 1;
	
	Collection spectra;
	
	Map labelMap;
	
	public String m_separator = System.getProperty("line.separator");
	public int m_delimiterType;
	

}
