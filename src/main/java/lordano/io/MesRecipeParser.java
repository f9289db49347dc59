package lordano.io;

import java.io.StringReader;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import lordano.core.Store.DbManager;
import lordano.ui.dialog.RecipeAttributesPanel;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

/**
 * Class MesRecipeParser
 * Parses recipe information
 *
 */
public class MesRecipeParser {

    private static Category logger = Category.getInstance(MesRecipeParser.class.getName());
    
    //constants for equals
    public static final int SPEC_AND_CONDITIONS = 0;    
    public static final int ATTRIBUTES = 1;
    public static final int ALL_RECIPE = 2;
    
    private Document recipeDocument;    
    private String recipeName;    
    private MesElementParser[] measurementParsers;
    private RecipeAttributesHolder attributes;    
    private int measurementIndex;
    private boolean loaded;
    
    /**
     * Creates and loads the recipe from the DB 
     * 
     * @param recipeName
     */
    public MesRecipeParser(String recipeName) {
        setRecipe(recipeName);
    }
    
    /**
     * Creates an empty recipe object
     */
    public MesRecipeParser() {}    
    
    /**
     * Returns the recipe name
     * 
     * @return recipe name
     */
    public String getRecipeName() {
        return recipeName;
    }
    
    private void reset() {
        recipeDocument = null;
        recipeName = null;
        measurementParsers = null;
        attributes = null;
        measurementIndex = 0;
        loaded = false;
    }
    
    /**
     * Uses an existing recipe document
     * 
     * @param recipeDoc
     */
    public boolean setRecipe(Document recipeDoc) {
        // Clears the previous state so the measurement parsers are rebuilt for this document
        // rather than appended to the old array.
        reset();
        recipeDocument = recipeDoc;
        loaded = parseDocument();
        return loaded;
    }
    
    /**
     * Selects the recipe and loads if from the DB
     * 
     * @param recipeName
     */
    public boolean setRecipe(String recipeName) {
        // Clears every field first, so a failed load leaves no data from a previously selected
        // recipe behind.
        reset();
        this.recipeName = recipeName;
        loaded = loadFromDatabase(recipeName);
        // Parsing only runs once the database load has produced a document, because parseDocument
        // reads recipeDocument's root directly.
        if (loaded)
            loaded = parseDocument();
        return loaded;
    }
    
    /**
     * Creates a recipe file with spectrometer default information
     * if set to use connected hdw spectrometer info, then some parameters will be read from the hdw
     * ex: wavelength range 
     * 
     * This will also by default set the recipes properties to default values
     * 
     * @return the new recipe
     */
    public Document createDefaultRecipe(SpectrometerHdw[] hdws, String serialNum) {
        
        try {
            // Replaces the current document.
            recipeDocument = RecipeCreatorHelper.createEmptyDoc();
            
            Element attributesElement = RecipeAttributesPanel.getDefaultProperties("measurement_recipe");
            RecipeCreatorHelper.createRecipe(recipeDocument, attributesElement, null, "Default_" + serialNum);
            attributes = new RecipeAttributesHolder(recipeDocument.getRootElement().getChild("attributes"));
            
            // One measurement element is created per spectrometer, in the same order as hdws, so
            // measurement index i corresponds to hdws[i].
            measurementParsers = new MesElementParser[hdws.length];
            Element measurement = null;
            for (int i = 0; i < hdws.length; i++) {
                measurementParsers[i] = new MesElementParser();
                measurement = measurementParsers[i].createDefaultRecipe(hdws[i], serialNum);
                recipeDocument.getRootElement().addContent(measurement);
            }
        }
        catch (Exception e) {
            // Every failure, including a null hdws array, is reported as this single exception and
            // the original cause is dropped.
            throw new LordaNoException("CreateDefaultRecipe failed", "Cannot identify some spectrometer parameters", "Please check connected spectrometer configuration");
        }
        
        return recipeDocument;
    }
    
    /**
     * Returns if the recipe is loaded
     * 
     * @return true if a recipe has been loaded or set
     */
    public boolean isLoaded() {
        return loaded;
    }
    
    public Document getRecipeDoc() {        
        return recipeDocument;
    }
        
    /**
     * Load the recipe file from the database
     *
     * @return true if the recipe was loaded successfully
     */
    private boolean loadFromDatabase(String recipeName) {

        boolean loaded = true;
        try {            
            
            //load our recipe template
            String recipeTmpl;            
            // A missing recipe or a non-string item shows up here as an exception and makes the
            // method return false.
            recipeTmpl = (String)DbManager.instance().getItem("Measurement_recipe", recipeName);
            
            //Compile the recipe file using the xml recipe template.
            SAXBuilder builder = new SAXBuilder(false);
            //do not resolve external entities or external DTDs
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            recipeDocument = builder.build(new StringReader(recipeTmpl));
           
        }catch(Exception e) {
            logger.error("Problem loading and building recipe", e);
            loaded = false;
        }
        return loaded;
    }
   
    /**
     * Parses our recipe document
     * 
     * @return true if the document was parsed successfully
     */
     private boolean parseDocument()
     {
         boolean parsed = true;
         
         try {
             //create our MesElementParsers for the measurements
             List mesList = recipeDocument.getRootElement().getChildren("measurement");
             // A recipe without measurement elements leaves measurementParsers null, and callers
             // check for that instead of an empty array.
             if (mesList != null && !mesList.isEmpty()) {
                 int size = mesList.size();
                 for (int i = 0; i < size; i++) {
                     MesElementParser parser = new MesElementParser();
                     parser.setRecipe((Element)mesList.get(i));
                     // ArrayUtils.add makes a new array one longer on each call and accepts a null
                     // start, which is why reset() must null measurementParsers before parsing
                     // again.
                     measurementParsers = (MesElementParser[])ArrayUtils.add(measurementParsers, parser);
                 }
             }
             
             //grab the attributes
             Element attribElement = recipeDocument.getRootElement().getChild("attributes");
             // Unlike the database and parse paths, this does not set recipeName or loaded, so
             // isLoaded() keeps its earlier value.
             attributes = new RecipeAttributesHolder(attribElement);
         }
         catch(Exception e) {
             logger.error("Problem parsing recipe", e);
             parsed = false;
         }
         return parsed;
     }
    
     /**
      * Returns the indices of the min and max wavelength range values
      * For use with spectrum
      * 
      * @param wavelength - the wavelength spectrum values
      * @return an array containing the min and max wavelength index
      */
     public int[] getMinMaxIndex(double[] wavelength) {
         
         int[] minMaxIndex = new int[2];
         
         //properties 3 and 4 hold the start and end wavelength
         double startWavelength = ((Double)getProperty(RecipeConstantsIF.SPEC_VARIABLE_MIN_INT)).doubleValue();
         double endWavelength = ((Double)getProperty(RecipeConstantsIF.SPEC_VARIABLE_MAX_INT)).doubleValue();
         // Index 0 holds the start wavelength and index 1 the end wavelength.
         minMaxIndex[0] = MeasHelper.getWavelengthIndex(wavelength, startWavelength) ;
         minMaxIndex[1] = MeasHelper.getWavelengthIndex(wavelength, endWavelength) ;
         
         return minMaxIndex;
     }
     
     /**
      * Parses the exclude region value and returns a 2d array of that info
      * 
      * @return null if the exclude value was not set or an array of exclude region pairs
      */
     public double[][] getExcludeRanges() {
         
         double[][] ranges = null;
         String value = (String)getProperty(RecipeConstantsIF.NAME_EXCLUDE_RANGE_INT);
         // Blank or missing values return null and are not parsed.
         if (StringUtils.isNotBlank(value))
             ranges = MeasHelper.parseExcludeRanges(value);
         
         return ranges;
     }
    
     /**
      * Returns TFC supported elements needed by other processes
      * Returns either an element of the current measurement (types 0, 1, 43) or the attributes element (type 26)
      * 
      * @param type - element type
      * @return the element if found
      */
    public Element getElement(int type) {
        
        Element element = null;
        
        // Measurement element types come from the currently selected measurement, and type 26
        // returns the whole attributes element.
        if ((type == RecipeConstantsIF.SPEC_ELEMENT_INT || type == RecipeConstantsIF.SPEC_VARIABLE_ELEMENT_INT || type == RecipeConstantsIF.MES_CONDITIONS_INT)
                && measurementParsers != null && measurementParsers.length > measurementIndex)
            element = measurementParsers[measurementIndex].getElement(type);
        else if (type == RecipeConstantsIF.ATTRIBUTES_XML_NAME_INT && attributes != null)
            element = attributes.getElement();
        
        return element;
    }
    
    /**
     * Returns information stored from the spectrometer and conditions elements in the recipe 
     * Not all elements or attributes can be retrieved, only the values needed by other processes
     * 
     * @param type - one of the constants in RecipeConstantsIF
     * @return the requested object
     */
    public Object getProperty(int type) {
        
        Object property = null;
        
        // The attribute constants are checked first, so a type listed there never reaches the
        // measurement parser even if that parser also supports it.
        if (UtilsLeo.containsInteger(RecipeConstantsIF.attribPropertiesInt, type) != -1)
            property = attributes.getProperty(type);
        else if (type == RecipeConstantsIF.FILMSTACK_XML_NAME_INT || type == RecipeConstantsIF.NAME_XML_INT) 
            property = getNameProperty(type);
        else if (measurementParsers != null && measurementIndex < measurementParsers.length)
            property = measurementParsers[measurementIndex].getProperty(type);
        
        return property;
    }
    
    /**
     * Returns the filmstack name (type 10) or the recipe name (type 11) stored in the document
     */
    private Object getNameProperty(int type) {
        String name = null;
        switch (type) {
            case RecipeConstantsIF.FILMSTACK_XML_NAME_INT:
                Element filmstack = recipeDocument.getRootElement().getChild("filmstack");
                if (filmstack != null)
                    name = filmstack.getChildTextTrim("name");
            break;
            
            case RecipeConstantsIF.NAME_XML_INT:
                name = recipeDocument.getRootElement().getChildTextTrim("name");
            break;
        }
        return name;
    }
    
    /**
     * Modifies information stored from the spectrometer and conditions elements in the recipe or attributes
     * Not all elements or attributes can be modified, only the ones needed by other processes
     * 
     * @param type - one of the constants in RecipeConstants
     * @param value - the new value
     */
    public void setProperty(int type, String value) {
        
        // Uses the same routing as getProperty, so a value is written back to the place it is read
        // from.
        if (UtilsLeo.containsInteger(RecipeConstantsIF.attribPropertiesInt, type) != -1)
            attributes.setProperty(type, value);
        else if (type == RecipeConstantsIF.FILMSTACK_XML_NAME_INT || type == RecipeConstantsIF.NAME_XML_INT)
            setNameProperty(type, value);
        else if (measurementParsers != null && measurementIndex < measurementParsers.length)
            measurementParsers[measurementIndex].setProperty(type, value);
    }  
    
    /**
     * Sets the filmstack name (type 10) or the recipe name (type 11), creating the element if needed
     * Blank values are ignored
     */
    private void setNameProperty(int type, String value) {
        // Blank values leave the document unchanged, so setting a name cannot clear it.
        if (StringUtils.isNotBlank(value)) {
            switch (type) {
                case RecipeConstantsIF.FILMSTACK_XML_NAME_INT:
                    Element filmstack = recipeDocument.getRootElement().getChild("filmstack");
                    if (filmstack == null) {
                        filmstack = new Element("filmstack");
                        filmstack.addContent(new Element("name"));
                        recipeDocument.getRootElement().addContent(filmstack);
                    }
                    // When an existing filmstack has no name child this throws a
                    // NullPointerException, because only a newly created filmstack gets one.
                    filmstack.getChild("name").setText(value);
                break;
                
                case RecipeConstantsIF.NAME_XML_INT:
                    Element name = recipeDocument.getRootElement().getChild("name");
                    if (name == null) {
                        name = new Element("name");
                        recipeDocument.getRootElement().addContent(name);
                    }
                    name.setText(value);
                break;
            }
        }
    }
    
    /**
     * Returns the number of available measurements in this recipe
     * 
     * @return number of measurement elements
     */
    public int getNumberMeasurements() {
        return ( measurementParsers != null ? measurementParsers.length : 0);
    }
    
    /**
     * Returns a display of the wavelength ranges
     * Ex: 200-300,250-500
     * 
     * @return the ranges separated by commas, or null if there are no measurements
     */
    public String getRangesDisplay() {
        String ranges = null;
        String range;
        int size = getNumberMeasurements();
        for (int i = 0; i < size; i++) {
            range = measurementParsers[i].getRangeDisplay();
            // Commas go only between ranges, e.g. "200-300" and "250-500" give "200-300,250-500".
            ranges = (ranges == null) ? range : ranges + range;
            if ( (i+1) < size)
                ranges += ",";
        }
        return ranges;
    }
    
    /**
     * Returns the current measurement index 
     * 
     * @return index of the selected measurement
     */
    public int getMeasurementIndex() {
        return measurementIndex;
    }
    
    /**
     * Sets the index of the measurement to use
     * The index is ignored if it is out of range
     * 
     * @param index the array index of the measurement
     * @return always false
     */
    public boolean setIndex(int index) {
        // Only indices within the measurement range are stored.
        if (index >= 0 && index < getNumberMeasurements())
            measurementIndex = index;
        return false;
    }
    
    /**
     * Checks if the recipe  matches an existing measurement
     * Compares equality only if both objects are not null or they are the same
     * 
     * @param recipe  the recipe to check for a match
     * @return true if all the measurement elements match, otherwise false
     */
    private boolean matchesMeasurements(MesRecipeParser recipe) {
        boolean passed = false;
        
        // The comparison is by membership and ignores order: each of our measurements must equal
        // some measurement in the other recipe.
        MesElementParser[] otherRecipe = recipe.measurementParsers;
        // Different lengths, or a missing side, return false; two recipes with no measurements
        // also compare false.
        if (otherRecipe != null && measurementParsers != null && measurementParsers.length == otherRecipe.length) {
            for (int i = 0; i < measurementParsers.length; i++) {
                
                passed = false;
                for (int j = 0; j < otherRecipe.length; j++) {
                    if (measurementParsers[i] != null && otherRecipe[j] != null && measurementParsers[i].equals(otherRecipe[j])) {
                        passed = true;
                        break;
                    }
                }
                
                if (!passed)
                    break;
            }
        }
        
        return passed;
    }
    
    /**
     * Checks if the recipe attributes match those of this parser
     * 
     * @param parser  the recipe to match against
     * @return true if the attributes are the same
     */
    private boolean matchesAttributes(MesRecipeParser parser) {
        boolean passed = true;
        
        for (int i = 0; i < RecipeConstantsIF.attribPropertiesInt.length; i++) {
            
            Object value1 = getProperty(RecipeConstantsIF.attribPropertiesInt[i]);
            Object value2 = parser.getProperty(RecipeConstantsIF.attribPropertiesInt[i]);
            // A property missing on both sides counts as a match, but one missing on only one side
            // does not.
            if (value1 == null && value2 == null)
                continue;
            else if (value1 == null || !value1.equals(value2)) {
                passed = false;
                break;
            }
        }
        
        return passed;
    }
    
    /**
     * Checks if all the recipe spectrometer and condition elements are the same
     * 
     * @param parser oject to check
     * @param type SPEC_AND_CONDITIONS, ATTRIBUTES or ALL_RECIPE
     * @return true if all required elements match the other object
     */
    public boolean equals(MesRecipeParser parser, int type) {
        
        // An unknown type returns false.
        boolean passed = false;
        
        if (type == SPEC_AND_CONDITIONS)
            passed = matchesMeasurements(parser);
        else if (type == ATTRIBUTES)
            passed = matchesAttributes(parser);
        else if (type == ALL_RECIPE) {
            passed = matchesMeasurements(parser);
            if (passed)
                passed = matchesAttributes(parser);
            if (passed) {
                MesRecipeParser parser1 = parser;
                MesRecipeParser parser2 = this;
                
                passed = true;
                //filmstack name
                Object value1 = parser1.getProperty(RecipeConstantsIF.FILMSTACK_XML_NAME_INT);
                Object value2 = parser2.getProperty(RecipeConstantsIF.FILMSTACK_XML_NAME_INT);
                // Null on both sides counts as a match, as it does in matchesAttributes.
                if (value1 != null || value2 != null) 
                    if (value2 == null || ! value2.equals(value1))
                        passed = false;
                      
                if (passed) {
                    //recipe name
                    Object name1 = parser1.getProperty(RecipeConstantsIF.NAME_XML_INT);
                    Object name2 = parser2.getProperty(RecipeConstantsIF.NAME_XML_INT);
                    if (name1 != null || name2 != null) 
                        if (name2 == null|| !name2.equals(name1))
                            passed = false;
                }
            }
        }
        
        return passed;
    }
  
    /**
     * Wraps the recipe's attributes element and maps the attribute constants onto its child
     * elements.
     */
    final class RecipeAttributesHolder implements RecipeConstantsIF {
        
        Element element;
        
        RecipeAttributesHolder(Element element) {
            this.element = element;
        }
        
        Element getElement() {
            return element;
        }
        
        Object getProperty(int type) {
            Object property = null;
            switch (type) {                
                //advanced calibration
                case CALIBRATION_XML_NAME_INT:
                    Element eCalibration;                    
                    if ((eCalibration = element.getChild("advanced_calibration")) != null)
                        property = eCalibration.getTextTrim();
                break;
                
                //hardware
                case HARDWARE_XML_NAME_INT:
                    property = element.getChildTextTrim("hardware");
                break;
                                
                //calibration
                case CALIBRATION_XML_FLAG_INT:
                    Element calibElement = element.getChild("calibration");
                    Element adv = element.getChild("advanced_calibration");
                    // When there is no calibration element, the flag defaults to whether an
                    // advanced_calibration element exists.
                    String value = ((calibElement != null) ? calibElement.getTextTrim() :  String.valueOf(adv != null));
                    property = Boolean.valueOf(value);
                break;
                
                //recipe method is read from the measurement element,
                //otherwise it is derived from the no_filmstack element
                case MEASUREMENT_XML_NAME_INT:
                                    
                    Element measurement = element.getChild("measurement");
                    if (measurement != null)
                        property = measurement.getTextTrim();
                    
                    else if (element.getChild("no_filmstack") != null) {
                        // Any text other than "true" (ignoring case) counts as false.
                        Boolean skipNormalization = new Boolean(element.getChildTextTrim("no_filmstack"));
                        if (skipNormalization.booleanValue())
                            property = "measure_no_filmstack";
                        else
                            property = "measure_calc_filmstack";
                    }
                break;
            }            
            
            return property;
        }
        
        void setProperty(int type, String value) {
            switch (type) {
                //advanced calibration
                case CALIBRATION_XML_NAME_INT:
                    Element eCalibration;                    
                    if ( (eCalibration = element.getChild("advanced_calibration")) == null) {
                        eCalibration = new Element("advanced_calibration");
                        element.addContent(eCalibration);                        
                    }                    
                    eCalibration.setText(value);
                    // Turning advanced calibration on removes the stored recipe method, so a later
                    // read of type 25 falls back to no_filmstack.
                    if (Boolean.parseBoolean(value) && element.getChild("measurement") != null)
                        element.removeChild("measurement");
                break;            
                
                //hardware
                case HARDWARE_XML_NAME_INT:
                    // Unlike the other types, this does not create the hardware element and fails
                    // when it is missing.
                    element.getChild("hardware").setText(value);
                break;
                                
                //calibration
                case CALIBRATION_XML_FLAG_INT:
                    Element calibration;                    
                    if ( (calibration = element.getChild("calibration")) == null) {
                        calibration = new Element("calibration");
                        element.addContent(calibration);                        
                    }                    
                    calibration.setText(value);
                break;
                
                //recipe method
                case MEASUREMENT_XML_NAME_INT:
                    // no_filmstack is removed so that the explicit method becomes the only source
                    // of the recipe method.
                    if (element.getChild("no_filmstack") != null)
                        element.removeChild("no_filmstack");
                    Element measurement = element.getChild("measurement");
                    if (measurement == null) {
                        measurement = new Element("measurement");
                        element.addContent(measurement);                        
                    }                    
                    measurement.setText(value);
                break;
            }
        }
    }
}
