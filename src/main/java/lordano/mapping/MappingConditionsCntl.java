package lordano.mapping;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.StringReader;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import lordano.core.Store.DbManager;
import lordano.core.Store.DbRecord;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

/**
 * MappingConditionsCntl provides control for user input of the parameters
 * that determine the scan pattern used in Mapping mode.
 *
 */
public class MappingConditionsCntl {

    /** instance variable */
    private static MappingConditionsCntl instance;

    /**
     * Log4j Category logger for this controller.
     */
    private static Category logger = Category.getInstance("lordano.mapping.MappingConditionsCntl");
    
    private SAXBuilder saxBuilder;

    /**
     * Grid values are in the same units as sizeX and sizeY; GridBase divides them by the sizes to
     * scale them to pixels.
     */
    private int rows, columns, stepX, stepY, originX, originY;

    private int sizeX, sizeY, shape;

    private Element stageProperties;

    /** valid crystal shapes */
    public static final int CIRCLE_SHAPE = 0;
    /**
     * These codes are written as plain integers in the Sample_shape element, so their values must
     * stay stable for stored recipes.
     */
    public static final int SQUARE_SHAPE = 1;
    public static final int RECTANGLE_SHAPE = 2;

    private static int defaultRows = 20;
    private static int defaultColumns = 20;
    private static int defaultStepX = 4;
    private static int defaultStepY = 4;
    private static int defaultOriginX = 20;
    private static int defaultOriginY = 20;
	private static int defaultShape = CIRCLE_SHAPE;
	private static int defaultSizeX = 125;
    private static int defaultSizeY = 125;

    private PropertyChangeSupport propertyChangeSupport;
    /**
     * The property name holds an embedded space; listeners compare against this constant, so it
     * must be used as it is and not retyped.
     */
    public static final String MAPPING_CHANGED_PROPERTY = "mapping _condition_changed";

    /** constants for XML description of Mapping recipe */
    public static final String XML_ROOT_NAME = "Mapping_recipe";
    public static final String XML_COMMENT = "TFCompanion mapping recipe";

    public static final String STAGE_ELEMENT = "Stage";
    public static final String STAGE_X_OFFSET = "X_offset";
    public static final String STAGE_Y_OFFSET = "Y_offset";
    public static final String STAGE_DELAY = "delay";
    public static final String STAGE_USE_TYPE = "use_type";
    public static final String STAGE_RESTING_POSITION = "resting_position";

    public static final String GRID_ELEMENT = "Grid";
    public static final String GRID_ROWS = "Rows";
    public static final String GRID_COLUMNS = "Columns";
    public static final String GRID_WIDTH = "X_size";
    public static final String GRID_HEIGHT = "Y_size";
    public static final String GRID_ORIGIN_X = "X_origin";
    public static final String GRID_ORIGIN_Y = "Y_origin";
    public static final String GRID_STEP_X = "X_step";
    public static final String GRID_STEP_Y = "Y_step";

    public static final String SAMPLE_ELEMENT = "Sample";
    public static final String SAMPLE_SIZE_X = "Sample_size_X";
    public static final String SAMPLE_SIZE_Y = "Sample_size_Y";
    public static final String SAMPLE_SHAPE = "Sample_shape";

    public static final String RECIPE_NAME = "name";
    public static final String RECIPE_COMMENT = "comment";

	/** contains the grab position during Reference Positions mode */
	private double[] referencePosition;


    /**
     * Private constructor to avoid directly creating the object
     * use getInstance() instead
     */
    private MappingConditionsCntl(){
    	rows = defaultRows;
    	columns = defaultColumns;
    	stepX = defaultStepX;
    	stepY = defaultStepY;
    	originX = defaultOriginX;
    	originY = defaultOriginY;
    	sizeX = defaultSizeX;
    	sizeY = defaultSizeY;
    	shape = defaultShape;
    }

    /**
	* Returns the instance of the MappingConditionsCntl. It creates one
	* if necessary.
	* @return the controller itself
	*/
    public static MappingConditionsCntl getInstance() {
        // Lazy creation is guarded by the class lock, so concurrent first calls share one
        // instance; the return outside the block reads the field without the lock.
        synchronized (MappingConditionsCntl.class) {
            if (instance == null) {
                instance = new MappingConditionsCntl();           
            }
        }

        return instance;
    }

    /**
     * Sets the stage properties as Element. The Element should be in SAVE
     * ready form.
     * @param stageProperties
     */
    public void setStageProperties(Element stageProperties) {
    	// The element is stored by reference; saveMappingRecipe later attaches a copy of this
    	// element to a new document.
    	this.stageProperties = stageProperties;
    }

    /**
     * Returns the stage properties as SAVE ready
     * Element.
     * @return Element with the stage properties in SAVE ready form
     */
    public Element getStageProperties() {
    	return stageProperties;
    }

	/**
	 * Loads in system memory a Mapping recipe from the database (XML Dom format) and sets:
	 * sample and grid parameters to the controller.<br>
	 * It throws LordaNoException if something is wrong or problem with the parsed XML format.
	 * 
	 * @param recipeName
	 *            - the name of the recipe to be loaded
	 * @param recipeRecord
	 *            - where to set general recipe info like, name, comments etc.
	 * @return Document object containing the recipe data if recipe exists, else -
	 *         null;
	 */
    final Document loadMappingRecipe(String recipeName, DbRecord recipeRecord){
    	Document recipeDoc = null;
    	//only the grid section decides whether the recipe data is valid
    	boolean success = false;
    	// When the recipe is missing nothing is changed and null is returned, with no exception.
    	if (DbManager.instance().containsItem("Map_recipe", recipeName)){
	    	String recipeXmlContent = (String) DbManager.instance().getItem("Map_recipe", recipeName);

	    	DbRecord rec = DbManager.instance().getRecord("Map_recipe", recipeName);
			if (rec != null){//copy actual values to input record
			    recipeRecord.m_name = rec.m_name;
			    recipeRecord.lastModified = rec.lastModified;
			    recipeRecord.m_access = rec.m_access;
			    recipeRecord.m_comment = rec.m_comment;
			    recipeRecord.m_owner = rec.m_owner;
				}

	        // The builder is created once and reused, with external entity resolution disabled in
	        // both general and parameter forms.
	        if (saxBuilder == null)  {
				saxBuilder = new SAXBuilder(false);
				//do not resolve external entities
				saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}

	        try{
				// Sample fields are parsed in order shape, size X, size Y; a bad value stops the
				// fields after it but leaves the earlier ones applied.
				recipeDoc = saxBuilder.build(new StringReader(recipeXmlContent));
				if (recipeDoc != null){
					Element root = recipeDoc.getRootElement();
	    			Element sample = root.getChild(SAMPLE_ELEMENT);
	    			if (sample != null && sample.hasChildren()){
	    				boolean sampleValid = false;
    					String s = sample.getChildTextTrim(SAMPLE_SHAPE);
    					if (UtilsLeo.isIntegerString(s)){
	    					this.shape = Integer.parseInt(s);
	    					sampleValid = true;
    					}
    					else sampleValid = false;
    					if (sampleValid){
	    					s = sample.getChildTextTrim(SAMPLE_SIZE_X);
	    					if (UtilsLeo.isIntegerString(s))
	    						this.sizeX = Integer.parseInt(s);
	    					else sampleValid = false;
	    					if (sampleValid){
		    					s = sample.getChildTextTrim(SAMPLE_SIZE_Y);
		    					// A missing or non-numeric size Y is ignored silently, since
		    					// square and circle recipes are saved without it.
		    					if (UtilsLeo.isIntegerString(s))
		    						this.sizeY = Integer.parseInt(s);
	    					}
    					}
	    			}
	    			Element grid = root.getChild(GRID_ELEMENT);
	    			if (grid != null && grid.hasChildren()){
	    				Element rows = grid.getChild(GRID_ROWS);
	    				// Grid fields must all parse in sequence; the first failure sets success
	    				// false, and fields already parsed stay in the controller.
	    				if (rows != null && UtilsLeo.isIntegerString(rows.getTextTrim())){
	    					this.rows = Integer.parseInt(rows.getTextTrim());
    						success = true;
	    				} else success = false;
    				    Element col = grid.getChild(GRID_COLUMNS);
	    				if (success && col!=null && UtilsLeo.isIntegerString(col.getTextTrim()))
	    					this.columns = Integer.parseInt(col.getTextTrim());
	    				else success = false;
	    				Element XO = grid.getChild(GRID_ORIGIN_X);
	    				if (success && XO!=null && UtilsLeo.isIntegerString(XO.getTextTrim()))
	    					this.originX = Integer.parseInt(XO.getTextTrim());
	    				else success = false;
	    				Element YO = grid.getChild(GRID_ORIGIN_Y);
	    				if (success && YO!=null && UtilsLeo.isIntegerString(YO.getTextTrim()))
	    					this.originY = Integer.parseInt(YO.getTextTrim());
	    				else success = false;
	    				Element XS = grid.getChild(GRID_STEP_X);
	    				if (success && XS!=null && UtilsLeo.isIntegerString(XS.getTextTrim()))
	    					this.stepX = Integer.parseInt(XS.getTextTrim());
	    				else success = false;
	    				Element YS = grid.getChild(GRID_STEP_Y);
	    				if (success && YS!=null && UtilsLeo.isIntegerString(YS.getTextTrim()))
	    					this.stepY = Integer.parseInt(YS.getTextTrim());
	    				else success = false;
	    			}
	    			Element stage = root.getChild(STAGE_ELEMENT);
	    			// Stage is replaced even when absent, setting stage properties to null, and
	    			// before the grid validity check.
	    			this.setStageProperties(stage);
					// This exception is thrown inside the try, so the catch below rethrows it as a
					// generic loading failure.
					if (!success)
						throw new LordaNoException("Problem setting mapping recipe data",
						        "MappingConditionCntl.loadMappingRecipe",
						        "Data maybe corrupted or incomplete");
				}

	        } catch (Exception ex){
	        		logger.error("Problem loading and setting the recipe", ex);
					// Every parse or validation error comes out as this exception, and fields
					// already assigned keep their new values.
					throw new LordaNoException("Problem loading recipe: "+recipeName,
				        "MappingConditionCntl.loadMappingRecipe",
				        "Data maybe missing or corrupted");
	        }

    	}

    	return recipeDoc;
    }

	/**
	 * The method create corresponding XML for the mapping protocol recipe - condition
	 * and scan grid data.
	 * @return true if everything went OK, false if some problem was encountered
	 */
	public boolean saveMappingRecipe(String recipeName, String comment){
		boolean success = true;
    	try {
	        // The LordaNoException argument order here differs from the one used in
	        // loadMappingRecipe.
	        if (this.stageProperties == null)
	            throw new LordaNoException("MappingConditionCntl.createMappingRecipe()",
	            	"Stage properties are not set - cannot create mapping recipe",
	            	"Internal problem - should not happen");

			Document mappingRecipe = new Document(new Element(XML_ROOT_NAME));
			mappingRecipe.addContent(new Comment(XML_COMMENT));
			mappingRecipe.getRootElement().addContent(new Element("version").addContent("1.0"));

			Element root = mappingRecipe.getRootElement();

			Element name = new Element("name");
			name.setText(recipeName);
			root.addContent(name);

			Element descr = new Element("comment");
			descr.setText(comment);
			root.addContent(descr);

			//define stage
			Element stage = (Element) stageProperties.clone();
			// The stage element is copied, so the stored element is not made a child of this new
			// document.
			root.addContent(stage);

			// define sample properties
			Element sample = new Element("Sample");
			Element sampleShape = new Element("Sample_shape");
			sampleShape.setText(String.valueOf(shape));
			sample.addContent(sampleShape);
			Element sampleSizeX = new Element("Sample_size_X");
			sampleSizeX.setText(String.valueOf(sizeX));
			sample.addContent(sampleSizeX);
			// Size Y is written only for rectangles; load then leaves sizeY at its current value
			// for other shapes.
			if (shape == RECTANGLE_SHAPE)
				{
				Element sampleSizeY = new Element("Sample_size_Y");
	    	    sampleSizeY.setText(String.valueOf(sizeY));
	    	    sample.addContent(sampleSizeY);
				}
			root.addContent(sample);

			//define grid properties
			Element grid = new Element("Grid");
			Element rows = new Element("Rows");
			rows.setText(String.valueOf(this.rows));
			grid.addContent(rows);

			Element col = new Element("Columns");
    	    col.setText(String.valueOf(this.columns));
    	    grid.addContent(col);

    	    Element xs = new Element("X_origin");
    	    xs.setText(String.valueOf(originX));
    	    grid.addContent(xs);

    	    Element ys = new Element("Y_origin");
    	    ys.setText(String.valueOf(originY));
    	    grid.addContent(ys);

      	    Element sxs = new Element("X_step");
      	    sxs.setText(String.valueOf(this.stepX));
      	    grid.addContent(sxs);

      	    Element sys = new Element("Y_step");
      	    sys.setText(String.valueOf(this.stepY));
      	    grid.addContent(sys);

      	    root.addContent(grid);

			if (mappingRecipe != null) {
				XMLOutputter xmlo = new XMLOutputter();
				String xmlRecipe = xmlo.outputString(mappingRecipe);

				logger.debug(xmlRecipe);
				//if recipe with same name already exists prompt the user first
				if (DbManager.instance().containsItem("Map_recipe", recipeName))
				{
				   String [] mess = new String[3];
				   mess[0] = "Database already has Recipe named: "+recipeName;
				   mess[1] = "If you proceed - this record will be overwritten";
				   mess[2] = "Do you want to proceed with transaction?";
				   int opResult = Handler.instance().popConfirmDialog (mess, "Duplicate record", "YES_NO",
						   	  JOptionPane.WARNING_MESSAGE);
				   // Any answer other than the first option, 0, cancels the save and returns
				   // false.
				   if (opResult != 0)  return false;
				}
				DbManager.instance().saveItem ("Map_recipe", recipeName, xmlRecipe, comment);
				// A nonzero anomaly id from commit marks the save as failed.
				int anomaly_id = DbManager.instance().commit ("Map_recipe");
				if (anomaly_id != 0)
					success = false;
			} else{
				logger.error("MappingConditionCntl.saveMappingRecipe - recipe information is missing");
				success = false;
			}
    	} catch (LordaNoException tfe){
    		logger.error("Problem creating or saving mapping recipe", tfe);
    		success = false;
    	} catch (Exception ex){
    		logger.error("Problem saving mapping recipe", ex);
    		success = false;
    	}
		return success;
	}

    /**
	* It is used to notify interested components that we changed something in
	* the conditions.
	*/
    public void firePropertyChange(String propertyName, boolean oldVal, boolean newVal) {
        // Without any registered listener, support is never created and events are dropped.
        if (propertyChangeSupport == null) return;
        propertyChangeSupport.firePropertyChange(propertyName, oldVal, newVal);        
    }

    /** Used to stop listening for mapping condition changes. */
    public synchronized void removePropertyChangeListener
                                             (PropertyChangeListener listener) {
        if ((listener == null) || (propertyChangeSupport == null))
            return;

        // Only listeners registered for MAPPING_CHANGED_PROPERTY are removed, matching how they
        // are added.
        propertyChangeSupport.removePropertyChangeListener(MAPPING_CHANGED_PROPERTY, listener);
    }

    /** Used to listen for mapping condition changes. */
    public synchronized void addPropertyChangeListener
                                             (PropertyChangeListener listener) {
        if (listener == null)
            return;
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(MAPPING_CHANGED_PROPERTY, listener);
    }

	/**
	 * @return Returns the rows.
	 */
	public int getRows() {
		return rows;
	}
	/**
	 * @param r The rows to set.
	 */
	public void setRows(int r) {
		// Setters fire the event with old false and new true, because PropertyChangeSupport skips
		// events whose old and new values are equal.
		this.rows = r;
		//propagate the change to all listeners
        firePropertyChange(MAPPING_CHANGED_PROPERTY, false, true);
	}

	/**
	 * @return Returns the columns.
	 */
	public int getColumns() {
		return columns;
	}
	/**
	 * @param col The columns to set.
	 */
	public void setCol(int col) {
		this.columns = col;
		//propagate the change to all listeners
        firePropertyChange(MAPPING_CHANGED_PROPERTY, false, true);
	}
	/**
	 * @return Returns the stepX.
	 */
	public int getStepX() {
		return stepX;
	}
	/**
	 * @param stepX The stepX to set.
	 */
	public void setStepX(int stepX) {
		this.stepX = stepX;
		//propagate the change to all listeners
        firePropertyChange(MAPPING_CHANGED_PROPERTY, false, true);
	}
	/**
	 * @return Returns the stepY.
	 */
	public int getStepY() {
		return stepY;
	}
	/**
	 * @param stepY The stepY to set.
	 */
	public void setStepY(int stepY) {
		this.stepY = stepY;
		//propagate the change to all listeners
        firePropertyChange(MAPPING_CHANGED_PROPERTY, false, true);
	}
	/**
	 * @return Returns the originX.
	 */
	public int getOriginX() {
		return originX;
	}
	/**
	 * @param originX The originX to set.
	 */
	public void setOriginX(int originX) {
		this.originX = originX;
		//propagate the change to all listeners
        firePropertyChange(MAPPING_CHANGED_PROPERTY, false, true);
	}
	/**
	 * @return Returns the originY.
	 */
	public int getOriginY() {
		return originY;
	}
	/**
	 * @param originY The originY to set.
	 */
	public void setOriginY(int originY) {
		this.originY = originY;
		//propagate the change to all listeners
        firePropertyChange(MAPPING_CHANGED_PROPERTY, false, true);
	}
	/**
	 * @return Returns the size.
	 */
	public int getSizeX() {
		return sizeX;
	}

	/**
	 * @param size The size to set.
	 */
	public void setSizeX(int size) {
		this.sizeX = size;
		//propagate the change to all listeners
        firePropertyChange(MAPPING_CHANGED_PROPERTY, false, true);
	}
	/**
	 * @return Returns the shape.
	 */
	public int getShape() {
		return shape;
	}
	/**
	 * @param shape The shape to set.
	 */
	public void setShape(int shape) {
		this.shape = shape;
		System.out.println("Mapping ConditionCntl: shape is set to "+shape);
		//propagate the change to all listeners
        firePropertyChange(MAPPING_CHANGED_PROPERTY, false, true);
	}
	public int getSizeY() {
		return sizeY;
	}
	public void setSizeY(int sizeY) {
		this.sizeY = sizeY;
		//propagate the change to all listeners
        firePropertyChange(MAPPING_CHANGED_PROPERTY, false, true);
	}
	
	/**
	 * @return Returns the area size of the mapping grid
	 */
	public int getAreaSize(){
		// Product of four ints; it can overflow for large grids, e.g. steps 100 with 300x300
		// points exceed the int range.
		return this.stepX * stepY * rows * columns;
	}
	
	/**
	 * @return int number of points in the mapping grid
	 */
	public int getNumPoints(){
		return rows*columns;
	}
	
	
	public double getOriginXFraction() {
	// Fractions scale grid values to the drawn sample, e.g. origin 20 of size 125 gives 0.16; a
	// size of 0 yields infinity or NaN.
	return ((double)this.originX) / sizeX;
    }

    public double getOriginYFraction() {
	return ((double)this.originY) / sizeY;
    }

    public double getStepXFraction() {
	return ((double)this.stepX) / sizeX;
    }

    public double getStepYFraction() {
	return ((double)this.stepY) / sizeY;
    }

	/**
	 * @return Returns the reference position x,y, positions
	 */
	public double[] getReferencePosition() {
		return referencePosition;
	}

	/**
	 * @param rp reference position - double array x,y
	 */
	public void setReferencePosition(double[] rp) {
		// The first two entries are copied into a new array, so rp must have length at least 2,
		// and later changes to rp are not seen.
		referencePosition = new double[2];
		this.referencePosition[0] = rp[0];
		this.referencePosition[1] = rp[1];
	}

}
