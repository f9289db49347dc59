/*
 * Edits a loaded pse recipe document in memory and saves the result to a new file. The constructor
 * loads the target document. changeSpecDefinition then detaches the first spec of the first recipe
 * in a second file and removes matching spectra from every recipe with removeSpec. It appends a
 * copy of the detached spec to each recipe with addSpec, rewrites film identifiers in the recipe
 * and section names with changeNamesID, and saves under the given name.
 */
package lordano.pse;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.parse.ParseXMLUtility;

/**
 * Provide interface to manipulate parts of the pse xml recipe file
 *
 */
public class PseXMLManipulator {
static private Category logger = Category.getInstance(PseXMLManipulator.class.getName());
private ParseXMLUtility xmlUtility;
	
	public PseXMLManipulator(String filePath) {
		xmlUtility = new ParseXMLUtility(filePath);
		// A load failure is only logged; the constructor does not rethrow it.
		try {
		xmlUtility.loadProperties(null);
	} catch (Exception e) {
		logger.error("Problem loading xml...",e);
	}
	}
	
	/**
	 * Only type 120 does anything; any other type returns true without changes. A spec is removed
	 * from each recipe when the trimmed type of its first measurement matches one of spectra by
	 * UtilsLeo.matchString. Any exception, such as a recipe without spec_definition, is logged and
	 * gives false.
	 */
	protected boolean removeSpec(int type, String[] spectra) {
		boolean success  = true;
		
		try {
		if (type == 120) {
			Element recipeRootElement = ((xmlUtility.getDocument()).getRootElement());
			List recipes=recipeRootElement.getChild("pse_recipes").getChildren("recipe");
	        Iterator c = (recipes.iterator());
	        while (c.hasNext()) {
	        	Element child = (Element)c.next();
                Element specDef = child.getChild("spec_definition");
                List spectraList = specDef.getChildren("spec");
      		  int count = spectraList.size();
       		 // Runs from the end because getChildren returns a live list that shrinks as specs are
       		 // removed; going backwards keeps the remaining lower indices valid.
       		 for (int p = count-1; p >= 0; p--) {
    			  Element spec = (Element)spectraList.get(p);
    			  if (UtilsLeo.matchString(spectra, spec.getChild("measurement").getChildTextTrim("type"))) {
    				  specDef.removeContent(spec);
    			  }
       		 }
       		  
	           
	        }
		} 
		} catch (Exception ee) {
			success = false;
			logger.error("Problem removing spec..",ee);
		}
	
		return success;
	}
	
	
	protected void addSpec(Element delta) {
		Element recipeRootElement = ((xmlUtility.getDocument()).getRootElement());
		List recipes=recipeRootElement.getChild("pse_recipes").getChildren("recipe");
		// given delta (which is a spec section from another spec_definition node in another recipe file)
		// we want to add it to every single spec_definition node in our current recipe file
        Iterator c = (recipes.iterator());
        while (c.hasNext()) {
        	Element child = (Element)c.next();
            Element specDef = child.getChild("spec_definition");
            // Each recipe gets its own clone, since a JDOM element can belong to only one parent.
            specDef.addContent((Element)delta.clone());
        }
	}
	
	// replaces the first occurrence of filmFrom with filmTo in the names
	// of every recipe and of its spec_definition, parameters_conditions
	// and calculation_conditions nodes
	protected void changeNamesID(String filmFrom, String filmTo) {
		Element recipeRootElement = ((xmlUtility.getDocument()).getRootElement());
		List recipes=recipeRootElement.getChild("pse_recipes").getChildren("recipe");
        Iterator c = (recipes.iterator());
        while (c.hasNext()) {
        	Element child = (Element)c.next();
        	String theString;
        	// Each test rewrites at most the first occurrence per name. Every recipe must have all
        	// three sections, or getChild returns null and the call throws.
        	if ((StringUtils.contains(theString =child.getChildTextTrim("name"),filmFrom)) ) {
        		String temp=StringUtils.replaceOnce(theString, filmFrom,filmTo);
        		child.getChild("name").setText(temp);
        	}
        	if ((StringUtils.contains(theString=child.getChild("spec_definition").getChildTextTrim("name"),filmFrom))) {
        		String temp=StringUtils.replaceOnce(theString, filmFrom,filmTo);
        		child.getChild("spec_definition").getChild("name").setText(temp);
        	}
        	String testTemp; 
        	if ((StringUtils.contains(testTemp=child.getChild("parameters_conditions").getChildTextTrim("name"),filmFrom))) {
        		String temp=StringUtils.replaceOnce(testTemp, filmFrom,filmTo);
        		child.getChild("parameters_conditions").getChild("name").setText(temp);
        	}
        	if ((StringUtils.contains(testTemp=child.getChild("calculation_conditions").getChildTextTrim("name"),filmFrom))) {
        		String temp=StringUtils.replaceOnce(testTemp, filmFrom,filmTo);
        		child.getChild("calculation_conditions").getChild("name").setText(temp);
        	}	
        }
        
	}
	
	/**
	 * Returns true only when the specs were removed, the new spec added and the file saved under
	 * newFile. A read error in recipeRef, a missing spec there, or any later exception gives
	 * false.
	 */
	public  boolean changeSpecDefinition(String recipeRef, String[] delSpec, 
			String newFile, String filmFrom,String filmTo) {
		boolean success = true;
		boolean changedXML = false;
		// First get the Xml file
		ParseXMLUtility newRecipePSE = new ParseXMLUtility(recipeRef);
		
		Element delta = null;
		try {
			newRecipePSE.loadProperties(null);
			Element recipeRootElement =  (newRecipePSE.getDocument()).getRootElement();
			// detach takes the spec out of the source document so it can be added elsewhere. Only
			// the first recipe and its first spec are followed.
			delta =recipeRootElement.getChild("pse_recipes").getChild("recipe")
				.getChild("spec_definition").getChild("spec").detach();
		} catch  (Exception e) {
			success = false;
			logger.error("Problem reading the source file...",e);
		}
		
		try {
			if (success && delta != null) {
				if  (removeSpec(120, delSpec)) {
					addSpec(delta);
					changedXML = true;
					// the renaming scheme is hardcoded for now
					changeNamesID("FBER", "MASER");
					changeNamesID("FBE", "MASE");
					xmlUtility.saveProperties(newFile);
				}
			}
			else {
				changedXML = false;
			}
		
		} catch (Exception ee) {
			changedXML = false;
			logger.error("Problem editing XMl recipe...",ee);
		}
		return changedXML;
	}
	
	/**
	 * Demonstration run on fixed file names that removes the spectra labelled DELTA_LBL and
	 * PSI_LBL and writes the result into the init folder under Constants.USER_DIR.
	 */
	public static void main(String args[]) {
		Handler.instance().configureLog();
		String recipeFile = "Alpha1264.xml";
		PseXMLManipulator test = new PseXMLManipulator(recipeFile);
		// now changeSpecDefinition of file test using a delta at location:
		String deltaFile = "sexy_pse.xml";
		String[] specsToRemove ={ElliDerivConstants.DELTA_LBL,ElliDerivConstants.PSI_LBL};
		String targetFile = Constants.USER_DIR +File.separator+ "init"+File.separator+"Alpha1264MASE"+".xml";
		if (test.changeSpecDefinition(deltaFile, specsToRemove,
				targetFile,null,null) ) {
			logger.info( "completed successfully");
		}
		else 
			logger.info( "completed with error");
		
	}
}
