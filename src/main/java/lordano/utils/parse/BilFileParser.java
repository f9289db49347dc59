package lordano.utils.parse;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;

/**
 * Parses Beaglehole (*.bil) file format
 * this file contains information about the measurement (params, comments, etc)
 *
 */
public class BilFileParser extends BilMesFileParser {

    private static Category logger = Category.getInstance(BilFileParser.class.getName());

    private String content2 = null;

    /**
     * Constructor for BilFileParser.
     * @param fileContent
     * @param fileName
     */
    public BilFileParser(String fileContent, String fileName) {
        super(fileContent, fileName);
        // The full original text is kept here because parseMesFile replaces the parent's content
        // with one series at a time.
        content2 = fileContent;
    }

    /**
     * Validates the format of the file content. This is done by looking for
     * special comments that are used to describe the measurements in the bil file
     *
     * @param any part of the file to check the format
     */
    public static boolean isValidFormat(String content) {
           		
            // locate the start of process window
            int begin = content.indexOf('&');
                  
            // find the last index of special chars # (which
            // they use sometimes for comments
            // or Beaglehole or the series marker
            int commentBegin = content.lastIndexOf(
                '#',
                begin);
            int commentBegin2 = content.lastIndexOf(
                "Beaglehole",
                begin);
            int commentBegin3 = content.lastIndexOf(
                    "BEGINSERIES",
                    begin);
            boolean found =
                (commentBegin != -1 || commentBegin2 != -1 ||  commentBegin3 != -1);            
            return found;
    }
    
    @Override
    public Vector parseMesFile() {
    	
    	// if no series, just call super class to parse
    	if(content2.indexOf("BEGINSERIES")==-1) return super.parseMesFile();
    	
    	// Start splitting the content by series
    	ArrayList splittedList= new ArrayList();
    	StringBuffer strBuffer = null;
    	// Splitting on '&' drops the delimiters, so they are added back around each kept token so
    	// the parent parser sees the same format.
    	StringTokenizer tokenizer= new StringTokenizer(content2.trim(), "&");
    	String line;
    	while (tokenizer.hasMoreElements()){
    		line= tokenizer.nextToken();
    		// Each token holding "BEGINSERIES" closes the previous series and starts a new buffer;
    		// the marker token itself is not kept.
    		if ( line.indexOf("BEGINSERIES")!=-1) {
    			//	store the old buffer
    			if (strBuffer != null) {
    				splittedList.add(strBuffer.toString());
    			}
    			// Start a new buffer
    			strBuffer = new StringBuffer();    			
    		}else if (strBuffer != null) {
    			// append the buffer with new line
    			strBuffer.append("&");
    			strBuffer.append(line);
    			strBuffer.append("&");
    		}
    	}    	
    	// don't forget to add the last buffer
    	if (strBuffer != null) {
    		splittedList.add(strBuffer.toString());
    	}
    	// this is a list of series
    	// parse every series and combine with previous content
    	int size = splittedList.size();
    	Vector content = new Vector(size);
    	for (int i=0; i<size; i++) {
    		String strSeries = (String) splittedList.get(i);
    		// The parent parser is reused for each series by swapping its content string, so
    		// series are parsed strictly one after another.
    		setFileString(strSeries);
    		Vector series = super.parseMesFile();    		
    		// Only the first spectrum array of each series is kept; a null result from the parent,
    		// when a series has no records, throws here.
    		content.add(series.firstElement());
    	}
    	return content;
    }

    /**
     * For testing purposes
     * @param args
     */
    public static void main(String[] args) {
        Handler.instance().configureLog();

        File file = new File(Constants.USER_DIR
            + File.separator
            + "measurement"
            + File.separator
            + "test_batch.bil");
        if (!file.exists()) {
            logger.warn("Mes File does not exist");
            return;
        }
        
        // start parsing the file
        BilFileParser parser =
            new BilFileParser(
                FileReaderHelper.readFileToString(file),
                file.getPath());
        Vector data = null;
        
        try{
        	logger.info("start parsing the file");
            data = parser.parseMesFile();     
        }catch(FileParsingException fpe){
        	logger.error("Error parsing", fpe);
        	return;
        }
        logger.info("Parsing is done");
        // dump of the data
        logger.info("Number of Spectra = " + data.size()); 
    }
}
