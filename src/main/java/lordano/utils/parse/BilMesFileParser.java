package lordano.utils.parse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Ellipsometry.XY_Parameter;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.Handler;

/**
 * This class to parse * .bil file formats
 * Create ElliSpectrum root nodes as needed 
 * attach them in ArrayList to the given Spectrum root nodes in Vector
 */

public class BilMesFileParser implements ParseMesFile {
	
	private static Category logger = Category.getInstance(BilMesFileParser.class.getName());
	private File file;
	private String filePath;
	private String content;
	private String header;
	private Vector selectParams;
	private int numberFields;
	private int spectrumType= -1;

	public BilMesFileParser(File bilFile){
		file = bilFile;
		selectParams = new Vector(3);
		selectParams.add("X");
		selectParams.add("Y");
	}
	
    public BilMesFileParser(String fileContent, String filePath) {
        this.content = fileContent;
        this.filePath = filePath;
        selectParams = new Vector(3);
		selectParams.add("X");
		selectParams.add("Y");
    }

    protected void setFileString(String content) {
        this.content = content;
    }

    @Override
    public Vector parseMesFile() {
		List listBil;
        try {
        	BilDataReader  reader = new BilDataReader();
        	if (file != null){
        		listBil = reader.read(file);
            }else{
            	listBil = reader.read(content, filePath);
            }    
	        // save refs for creating spectrum root nodes
	        header = reader.getHeader();
	        numberFields = reader.getNumberFields();
	        spectrumType = reader.getSpectrumType();
        } catch (IOException raw) {
            // I/O failures become an unchecked FileParsingException that keeps only the message
            // text, not the cause.
            throw new FileParsingException("Exception reading BIL file", raw.getMessage());
        }
    
        if (listBil.isEmpty()) {
            // An empty file yields null rather than an empty Vector.
            return null;
        }
		return createSpectrum(listBil);
    }
    
    private void applyAttributes(ElliSpectrum elliSpec, BilData pt){
  	  // scan the header lines for "key: value" attributes
  	  StringTokenizer st = new StringTokenizer(header, BilDataReader.new_line);
  	  ElliSpectrum.SpecAttribution attrs = elliSpec.getAttributes();
  	  while(st.hasMoreTokens()){
  		  	String line=st.nextToken();
  			if (StringUtils.isBlank(line) || line.indexOf(":") == -1) {
  				continue;
  			}

  			// now we can start adding the attributes
  			if(line.indexOf("time")!= -1){
  				// set the time	
  				attrs.setValue(line.substring(line.indexOf(":")) ,2);
  			}
  			if(line.indexOf("User")!= -1){
  				// set the user
  				attrs.setValue(line.substring(line.indexOf(":")) ,3);
  			}
  			if(line.indexOf("Notes")!= -1){
  				// set the notes
  				attrs.setValue(line.substring(line.indexOf(":")) ,0);
  			}  		  
  	  }
  	  // if number of fields is 10 , then append parameters
  	  //otherwise nothing to do
  	  if(numberFields == 10){
  		  double[] params = new double[2];
  		  params[0]= pt.getParameter(7);
  		  params[1]= pt.getParameter(8);
  		  attrs.setValue(params, 1);
  	  }  	  
    }

	/**
	 * 
	 * Method to create result in to form of ArrayList with Spectrums nodes
	 * depending on presence of variables ( one or two different)
	 * @param arrayListBil
	 * @return Vector
	 */
    protected Vector createSpectrum(List arrayListBil) {
		ArrayList arrayListNode = new ArrayList();
		ElliSpectrum specNode = null;
		// Callers must pass a non-empty list; parseMesFile checks this before calling.
		BilData pt_first = (BilData) arrayListBil.get(0);
		BilData pt_next;

		int countParam = arrayListBil.size();
		
		if(countParam == 1){
			// just one record of BIL data
			specNode = new ElliSpectrum();
			specNode.setFixedVarType("Angle");
			Angle angle = new Angle(Angle.DEG, pt_first.getAngle());
			specNode.setFixedVarValue(angle);
			specNode.setValueType(ElliSpectrum.ELLIPSOMETRY);
			specNode.setID("bil");
			specNode.setSelectParam(selectParams); 
			specNode.m_type = "Wavelength";
			addEntry(arrayListNode, specNode, 1);
		}
		else{			
			// spectrum type 0: one spectrum per record
			if(spectrumType == 0)
				addSpectrumPerRecord(arrayListBil, arrayListNode);
			else{	
				boolean sameWV=false;
				boolean sameAng=false;
				int j=1;
				specNode = new ElliSpectrum();
				specNode.setID("bil");
				specNode.setValueType(ElliSpectrum.ELLIPSOMETRY);
				specNode.setSelectParam(selectParams); 				
				for (int i = 1; i < countParam; i++) {
					pt_next = (BilData) arrayListBil.get(i);
					// if it is the first time check what changes: WV or Ang,
					// set fixed var accordingly
					if (sameWV == false && sameAng == false) {
						logger.info("First angle= " + pt_first.getAngle()
								+ " Second Angle=" + pt_next.getAngle());
						// Angles closer than 0.01 count as equal, which marks the group as a
						// fixed-angle wavelength scan.
						if ( Math.abs(pt_next.getAngle() - pt_first.getAngle()) < 0.01) {
							sameWV = true;
							specNode.setFixedVarType("Angle");
							Angle angle = new Angle(Angle.DEG, pt_first.getAngle());
							specNode.setFixedVarValue(angle);
							specNode.m_type = "Wavelength";
							logger.info("Is fixed angle");
						}
						else {
							sameAng = true;
							specNode.setFixedVarType("Wavelength");
							Wavelength lambda = new Wavelength(Wavelength.NM, pt_first.getWavelength());
							specNode.setFixedVarValue(lambda);
							specNode.m_type = "Angle";
							logger.info("Is fixed Wavelength");
						}
						// A new group already holds its first point and the point just compared,
						// so the count starts at 2.
						j = 2;
						// A group that ends on the final record must be stored here, because no
						// later iteration will store it.
						if(i == countParam-1)
						addEntry(arrayListNode, specNode,j);
					}
					else { 
					// define whether the value equal with fixed? 
					boolean addToList=false;
					if(sameWV){
						// double numbers compare with this tool below
						if( Math.abs(pt_next.getAngle() - pt_first.getAngle()) < 0.01){
							addToList=true;
						}			
					}
					else{
						if(Math.abs(pt_next.getWavelength() - pt_first.getWavelength()) < 0.01){
							addToList=true;
						}
					}
					// if OK just add j+1
					if(addToList){
						if(i == countParam-1){
							j++;
							addEntry(arrayListNode, specNode, j);
						}						
						else{
							j++;
						}
					}
					else{
						// store the current spectrum and start a new one
						addEntry(arrayListNode, specNode, j);
						j = 1;
						specNode = new ElliSpectrum();
						specNode.setID("bil");
						specNode.setValueType(ElliSpectrum.ELLIPSOMETRY);
						specNode.setSelectParam(selectParams);
						//back to unknown state
						sameWV = false;
						sameAng = false;
						// A copy of the point becomes the new reference, so later changes to the
						// list entry do not move it.
						pt_first = new BilData(pt_next);
						if(i == countParam-1){
							specNode.setFixedVarType("Angle");
							specNode.setFixedVarValue(new Angle(Angle.DEG, pt_first.getAngle()));
							specNode.m_type = "Wavelength";
							addEntry(arrayListNode, specNode, j);
						}
					}
				}
				}
		    } 
			logger.info("Complete analyzing the data");
		}		
		if(arrayListNode.isEmpty()){
			logger.info("no data available");
			return null;
		}
		
		// add attributes
		ArrayList listsOfOnePT = new ArrayList();
		int index = 0; 
		
		SpectrumEntry elliSpecEntry;
		int numberOfPts;
		ElliSpectrum e;
		for (Iterator iter = arrayListNode.iterator(); iter.hasNext();) {
			elliSpecEntry = (SpectrumEntry)iter.next();
			e = elliSpecEntry.spectrum;
			// Entries consume the record list in order; the point counts must add up to the list
			// size or get will throw.
			pt_first = (BilData) arrayListBil.get(index);
			applyAttributes(e, pt_first);
			
			// get list of points corresponding to current Spectrum node
			numberOfPts = elliSpecEntry.pointCount;
			for (int i = index; i < index + numberOfPts; i++) {
				pt_first = (BilData) arrayListBil.get(i);
				XY_Parameter xPar = new XY_Parameter(pt_first.getx(), 0);
				XY_Parameter yPar = new XY_Parameter(pt_first.gety(), 1);
				ElliVariable value = new ElliVariable(xPar, yPar);
				if (e.m_type.equals("Wavelength")){
					e.addPoint(
						new Wavelength(Wavelength.NM,pt_first.getWavelength()),
						value, 
						null,
						null,
						pt_first.getTime(),
						true);
				}
				else{
					e.addPoint(
							new Angle(Angle.DEG,pt_first.getAngle()),
							value, 
							null,
							null,
							pt_first.getTime(),
							true);
				}
			}
			index += numberOfPts;
			listsOfOnePT.add(e);
		}
		if (listsOfOnePT.isEmpty()) {
			return null;
		} 
		Vector vecEllspec;
		// Assign to one single vector to proceed later
		if(spectrumType != 0){
			vecEllspec = new Vector(1);
			ElliSpectrum[] arrayEllispec = new ElliSpectrum[listsOfOnePT.size()];
			listsOfOnePT.toArray(arrayEllispec);
			vecEllspec.add(arrayEllispec);
		}
		else{
			int size = listsOfOnePT.size();
			vecEllspec = new Vector(size);
			ElliSpectrum[] arrayElliSpectrum = null;
			for (int i=0; i< size; i++) {
				arrayElliSpectrum = new ElliSpectrum[1];
				arrayElliSpectrum[0] = (ElliSpectrum)listsOfOnePT.get(i);
				vecEllspec.add(arrayElliSpectrum);
			}
		}
		// For content-based parsing, file is null and filePath must have been given, otherwise
		// getPath throws.
		if (filePath == null)
			filePath = file.getPath();

		// finally save the path of bil file for future use
		CacheMgr.instance().getCurrentCache().addCacheRecord(
			7,
			"bil_path",
			filePath);
		return vecEllspec;
	}
    
    /**
     * Process the data so that every record will represent a spectrum with only one point
     * @param listBil
     * @param listSpectrumEntry
     */
    private void addSpectrumPerRecord(List listBil, ArrayList listSpectrumEntry){
    	ElliSpectrum specNode;
    	int biglCount = listBil.size();
    	BilData pt_first;
    	for(int i=0; i<biglCount; i++){
    		pt_first = (BilData)listBil.get(i);
			specNode = new ElliSpectrum();
			specNode.setFixedVarType("Angle");
			Angle angle = new Angle(Angle.DEG, pt_first.getAngle());
			specNode.setFixedVarValue(angle);
			specNode.setValueType(ElliSpectrum.ELLIPSOMETRY);
			specNode.setID("bil");
			specNode.setSelectParam(selectParams); 
			specNode.m_type = "Wavelength";
			addEntry(listSpectrumEntry, specNode, 1);
    	}
    }
    
    private void addEntry(ArrayList list, ElliSpectrum spec, int pointCount){
    	SpectrumEntry entry = new SpectrumEntry(spec);
    	entry.pointCount=pointCount;
    	list.add(entry);  	
    }

    final class SpectrumEntry {
    	ElliSpectrum spectrum;
    	int pointCount;
    	SpectrumEntry(ElliSpectrum spr){
    		try {
				// The entry holds a clone, so later changes to the working spectrum node are not
				// seen through the entry.
				spectrum = (ElliSpectrum) spr.clone();
			} catch (CloneNotSupportedException e) {
				// If cloning fails, the entry's spectrum stays null and a later attribute call on
				// it throws.
				logger.error("This should never happen", e);
			}
    	}
    }
    
    public static void main(String[] args) {
        Handler.instance().configureLog();

        File file = new File(Constants.USER_DIR
            + File.separator
            + "measurement"
            + File.separator
            + "test.bil");
        if (!file.exists()) {
            logger.warn("Mes File does not exist");
            return;
        }
        
        // start parsing the file
        BilMesFileParser parser = new BilMesFileParser(file);
        
        try{
        	logger.info("start parsing the file");
            parser.parseMesFile();     
        }catch(FileParsingException fpe){
        	logger.error("Error parsing", fpe);
        	return;
        }
        logger.info("Parsing is done");
    }


}
