package lordano.utils.parse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

import lordano.pse.PseDataContainer;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * Reads a PSE result file into a PseDataContainer: every line is joined with '&' so one
 * StringTokenizer can walk header, column names and data rows in order.
 */
public class PseDataParser {

	private static Category logger = Category.getInstance(PseDataParser.class.getName());

	private File file;
	private String dataString;
	private PseDataContainer container;
	//
	// The File contains the data.
	//
	public PseDataParser(File file) {
		this.file = file;
		container = new PseDataContainer(file.getName());
	}
	

	//
	// For testing only
	//
	public PseDataParser() {		
		container = new PseDataContainer("test");
	}
	//
	// Parses the PseDataInput using the delimiter & and ,
	// Loads all the data from this object into a PseDataContainer
	// which it returns.
	//
	public PseDataContainer parseData() {
		StringBuffer buff = new StringBuffer();
		try {
			LineNumberReader reader = new LineNumberReader(new FileReader(file));
			String line = null;
			// skip leading empty lines
			while ((line = reader.readLine()).equals("")) {}
			buff.append(line);
			// Lines are joined with '&', and StringTokenizer drops empty tokens, so blank lines
			// after the first content line vanish from the stream.
			buff.append("&");
			while ((line = reader.readLine()) != null) {
				buff.append(line);
				buff.append("&");
			}	
			dataString = buff.toString();			
		} catch (FileNotFoundException fne) {
			logger.error("Problem reading file", fne);
		} catch (IOException ioe) {
			logger.error("IOException reading file", ioe);
		}
		// When reading fails, dataString keeps its earlier value (null on a fresh parser), so
		// parsing below fails instead of returning an empty container.
		parseDataString(dataString);
		return container;
	}
	
	//
	// Parses a data String using the delimiter & and ,
	// Loads all the data from this object into a PseDataContainer
	// which it is stored in the container fields.
	//
	public void parseDataString(String dataString) {
		StringTokenizer mainTokenizer = new StringTokenizer(dataString, "&"); 
		//
		// The header holds the filmstack name, the calculated parameters and
		// the variable parameters with their min and max values, and ends with
		// the number of points.
		//
		int numPts = parseHeader(mainTokenizer);
		//
		// Loop to skip everything until the parameter names are read in.
		//
		String token = container.getParamNames()[0];
		// The column-name row is the only token holding ",<first parameter name>", e.g.
		// ",1_Thickness" in "1_Thickness,2_Thickness,..."; every token before it is skipped, and
		// if none matches nextToken throws.
		token = new StringBuilder(",").append(token).toString();
		while (mainTokenizer.nextToken().indexOf(token) == -1) {}
		//
		// Parse the data
		//
		parseVarValues(mainTokenizer, numPts);
		
	}

	//
	// Parses and stores the header.  The iterator is passed the data String tokens in 
	// the main program
	//
	private int parseHeader(StringTokenizer objects) {
		// First token is "Filmstack:<name>"; the name is everything after the first ':'.
		String token = objects.nextToken();
		
		String filmName = token.substring(token.indexOf(":")+1, token.length());
		container.setFilmstackName(filmName);
		token = objects.nextToken();		
		// The "Calculated Parameters:" label is skipped; the search below moves on to the first
		// token holding '[', which is the first calculated parameter.
		token = objects.nextToken();

		if (token.indexOf("[") == -1) {
			while (token.indexOf("[") == -1) {
				token = objects.nextToken();
			}
		}
		//
		// now parse the parameter names.
		//
		parseParamNames(objects, token);
		String numPoints = null;
		ArrayList parameters = new ArrayList();
		// Variable parameter lines look like "1_Thickness[10 - 40] 10": name, min, max, point
		// count. The list ends at the first token starting with "Measured".
		while (!(token = objects. nextToken()).startsWith("Measured")) {
			//
			// read prameter names
			//
			 String name = token.substring(0, token.indexOf("["));
			 String min = token.substring(token.indexOf("[")+1, token.indexOf("-"));
			 String max = token.substring(token.indexOf("-")+1, token.indexOf("]"));
			 // The first '-' marks the min/max split, so a negative min would break this parse.
			 String npts = token.substring(token.indexOf("]")+1, token.length()).trim();
			//
			//  add the parameter to the parameter array
			//
			 PseDataContainer.VarParameter var = new PseDataContainer.VarParameter(name,UtilsLeo.stringToDouble(min), 
			 		UtilsLeo.stringToDouble(max), Integer.parseInt(npts));
			 parameters.add(var);
		}
		PseDataContainer.VarParameter[] vars = new PseDataContainer.VarParameter[parameters.size()];
		parameters.toArray(vars);
		container.setVariables(vars);
		//
		// Loop thru the tokens until "Number Of Points" is found.
		// the number of points for the variables is in the token for this
		// label at the right of the :
		// 
		while (!(token = objects.nextToken()).startsWith("Number Of Points")) {}
		// The data row count is the number after ':' in "Number Of Points: 2".
		numPoints = token.substring(token.indexOf(":")+1, token.length()).trim();
		return Integer.parseInt(numPoints);
	}	

	//
	// Parse the parameter names
	//
	private void parseParamNames(StringTokenizer objects, String token) {
		double[] calcSpecs = null;
		String[] names = null;
		//
		// Identify the calculated parameters string.
		//
		if (token.indexOf("%") == -1) 
			container.setAbsolute(true);
		else 
			container.setAbsolute(false);

		// Consumes tokens until the "Variable Parameters:" label; on return that label is the
		// current token, and parseHeader's next read gets the first variable line.
		while (!token.startsWith("Variable")) {
			String name = token.substring(0, token.indexOf("["));	
			names = UtilsLeo.addToArray(names, name);
			//
			// Get the spec value, given either as absolute value
			// or as percent value
			//
			String tstr;
			double t;
			if (container.isAbsolute()) {
				tstr = token.substring(token.indexOf("[")+1, token.indexOf("]"));
				t = UtilsLeo.stringToDouble(tstr);
			} else {
				 // With "1_Thickness[0.5 %]" this takes "0.5 " up to '%' and leaves any trimming
				 // to stringToDouble.
				 tstr = token.substring(token.indexOf("[")+1, token.indexOf("%"));
				t = UtilsLeo.stringToDouble(tstr);
			}
			calcSpecs = UtilsLeo.addToArray(calcSpecs, t);
			token = objects.nextToken();
		}

		container.setParamNames(names);
		container.setParamSpec(calcSpecs);

	}

	//
	// Read in the value for the variables and the parameters
	//
	private void parseVarValues(StringTokenizer parserTokens, int numPoints) {
					
		int numVars = container.getVariables().length;
		int numParams = container.getParamNames().length;
		// Rows are data points; each comma-separated row holds numVars variable values first, then
		// numParams parameter values, e.g. "10,10,10,189.8064,6.3539,183.935".
		double[][] varValues = new double[numPoints][numVars];
		double[][] dataValues = new double[numPoints][numParams];
		int[] dpts = new int[numVars];
		int[] tmpdpts = null;
		Arrays.fill(dpts, 0);

		for (int i=0;i<numPoints;i++) {
			String token = parserTokens.nextToken();
			
			StringTokenizer valuesTokenizer = new StringTokenizer(token, ",");			
			tmpdpts = new int[numVars];
			Arrays.fill(tmpdpts, 0);

			//
			// parse the variables
			//
			
			for (int j=0;j<numVars;j++) {
				String vstr = valuesTokenizer.nextToken();
				tmpdpts[j] = UtilsLeo.getNumDecimalPts(vstr);
				// dpts keeps, per variable column, the largest decimal-place count seen over all
				// rows.
				if (tmpdpts[j] > dpts[j]) 
					dpts[j] = tmpdpts[j];
				varValues[i][j] = UtilsLeo.stringToDouble(vstr);
			}
			//
			// parse the Parameters
			//
			for (int j=0;j<numParams;j++) {
					String dstr = valuesTokenizer.nextToken();			
					dataValues[i][j] =  UtilsLeo.stringToDouble(dstr);
			}
			
		}
		container.setDecimalPts(dpts);
		container.setVarValues(varValues);
		container.setData(dataValues);
	}
	
	public static void main(String[] args) {
		String dataString = "Filmstack:ono_40_70_40&" +
				 "Calculated Parameters:&" +
				 "1_Thickness[0.5 %]&" +
				 "2_Thickness[0.5 %]&" +
				 "3_Thickness[0.5 %]&" +
				 "Variable Parameters:&" +
				 "1_Thickness[10 - 40] 10&" +
				 "2_Thickness[10 - 40] 10&" +
				 "3_Thickness[10 - 40] 10&" +
				 "Measured Spectra:&" +
				 "Spec74:&" +
				 "Wavelength [190-800]nm,100 Pts.&" +
				 "Angle 74Deg" + "&" +
				 "Measured Parameters:&" +
				 "  Cos(Delta),  Tan(Psi),&" +
				 "Noise Type:Correlated cern.jet.random.Normal(0.0,1.0) Corr= 0.5&" +
				 "Estimate Type: Conservative&" +
				 "Estimate Confidence: ? (68.3%) level&"
				 + "Number Of Trials: 50&" +
				 "Number Of Points: 2&" +
				 "1_Thickness,2_Thickness,3_Thickness,1_Thickness,2_Thickness,3_Thickness&" +
				 "10,10,10,189.8064,6.3539,183.935&" +
				 "13.3,10,10,142.6185,6.1342,184.6718";			
		
		Handler.instance().configureLog();	
		PseDataParser parser = new PseDataParser();
		parser.parseDataString(dataString);		
	}
}
