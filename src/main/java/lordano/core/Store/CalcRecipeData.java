package lordano.core.Store;

import java.io.Serializable;
import java.io.StringReader;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import lordano.core.Ellipsometry.FilmStack;

/**
 *  Class for storage of Calculation Recipe and its parameters offset data.
 *  Public methods (setters/getters) used to manipulate with contained object.
 *  Only one constructor defined.
 */
public class CalcRecipeData implements Serializable, Cloneable {

    private static Category logger = Category.getInstance("lordano.core.Store.CalcRecipeData");

	/**
	 * This number must stay fixed for serialized instances to deserialize. Changing it makes
	 * stored objects unreadable.
	 */
	static final long serialVersionUID = -1824743585490976257L;
	/**
	 * Filmstack and substrate stack
	 */
	private FilmStack m_flm;	
	/**
	 * Comment 
	 */
	private String m_comment;
	/**
	 * Recipe name
	 */
	private String  m_name;
	/**
	 * Keep parameters offset section in the form of the String
	 */
	private String m_offsets;    

	/**
	 * Constructor 
	 * @param flm FilmStack
	 * @param offsets parameters offset section of the calculation Recipe file
	 */
	public CalcRecipeData(FilmStack flm, Element offsets)
	{
		m_flm = flm;
		// The element becomes the root of a new JDOM Document, so it must not already have a
		// parent or JDOM refuses it. m_offsets is null if conversion fails.
		m_offsets = toXmlString(offsets);
		// This default name, such as "stack_rec", is replaced through setName when the record
		// comes from the DB.
		m_name = flm.getName() + "_rec";
		m_comment = "no comment";
	}
	
	/**
	 * Convert offsets section of calculation recipe to the String for storing in DB
	 * @param offsets parameters offset section of the calculation Recipe file
	 * @return String in the form of XML file
	 */
	private static String toXmlString(Element offsets)
	{
		String rc = null;
		//Create XML doc
	    Document doc = new Document(offsets);
	        
	    //Output and verification classes
	    XMLOutputter xo;
	    
	    try {
	        //Output vars
	        xo = new XMLOutputter(" ", true);
	        xo.setTextNormalize(true);
	        //Convert to String
	        rc = xo.outputString(doc);
	    }
	    catch (Exception ex) {
        	logger.error("Problem converting XML document with parameters offset to String", ex);        		        	
        }
	    return rc;            	
	}
	
	/**
	 * Set name fetched from DB
	 * @param name name associated with FileStack
	 */
	public void setName(String name) {
		m_name = name;
	}

	/**
	 * Set comment fetched from DB
	 * @param comment comment associated with FileStack
	 */
	public void setComment(String comment) {
		m_comment = comment;
	}
	
	/**
	 * Return name associated with the object
	 * @return name name associated with the object
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * Return comment associated with the object
	 * @return comment comment associated with the object
	 */
	public String getComment() {
		return m_comment;
	}

	/**
	 * Return FilmStack object
	 * @return FilmStack object
	 */
	public FilmStack getFilmstack()
	{
		FilmStack flm = null;
		try
		{
			// A clone is returned so callers cannot change the stored stack. Returns null if
			// cloning is not supported.
			flm = (FilmStack) m_flm.clone();
		}
		catch (CloneNotSupportedException ex){};	
		return flm;
	}
	
	/**
	 * Return recipes parameters offsets in the form of XML Element
	 * @return recipes parameters offsets in the form of XML Element
	 */
	public Element getOffsetsData()
	{
		Element offset = null;
		try
		{
			SAXBuilder builder = new SAXBuilder(false);  
			// The string is reparsed on every call, so each caller gets a fresh Element and edits
			// never reach m_offsets. Returns null on a parse failure.
			Document doc = builder.build( new StringReader(m_offsets) );
			if (doc != null) { offset = doc.getRootElement(); }
		} 
		catch (Exception ex) 
		{
        	logger.error("Problem converting String DB record to XML document with parameters offset", ex);        		        	
		}
		return offset;
	}

	/**
	 * Clone generation method
	 * Make a deep copy of CalcRecipeData object
	 * @return Object
	 */
	public Object clone ()
	{
		CalcRecipeData obj = null;
		try
		{
			obj = (CalcRecipeData) super.clone();
			//Make deep copy of the object fields
			obj.m_flm = (FilmStack) m_flm.clone();
			// new String(null) throws, so cloning needs all four fields non-null. Only
			// CloneNotSupportedException is caught here.
			obj.m_offsets = new String(m_offsets);
			obj.m_name = new String(m_name);
			obj.m_comment = new String(m_comment);
		} 
		catch (CloneNotSupportedException ex)
		{	}
		return obj; 
	}	
}
