package lordano.core.Ellipsometry;

import java.io.Serializable;

import javax.swing.ImageIcon;

import org.jdom.Element;

import lordano.core.Math.Parameter;
import lordano.utils.Handler;

/** 
 * The uniform profile class that describes uniform composition profile.
 */
public class UniformProfile implements Serializable, Profile {

    private Parameter m_thickness;
    private Parameter[] m_composition;    
    
    private static final long serialVersionUID = 3046838909581558440L;

	/**
	 * Creates a new instance of Uniform Thin Film profile.  
	 * @param thickness The thickness parameter.
	 * @param composition The composition parameter.
	 */    
    public UniformProfile(Parameter thickness, Parameter composition) {
		// The thickness Parameter is stored as passed, not copied.
		setThickness(thickness);
        m_composition = new Parameter[2];
        m_composition[0] = composition;
        try {
        	// The second entry starts as a copy of the composition so the pair can be renamed
        	// independently; if cloning fails it stays null and setComposition then throws a
        	// NullPointerException.
        	m_composition[1] = (Parameter) composition.clone();
        } catch (CloneNotSupportedException e) {
        }			        	
        // Renames both entries to the profile composition names, so the caller's composition
        // Parameter is renamed too.
        setComposition(m_composition);
    }

    public UniformProfile() {		
	}		    	

    /**
     * Implementation of the <code>Profile</code> interface.
     * @see Profile#getComposition
     */
    public double getComposition(double depth) {
        // Uniform profile: the value is the same at every depth, so depth is ignored and only the
        // first entry is read.
        return m_composition[0].getValue();
    }

    /**
     * Implementation of the <code>Profile</code> interface.
     * @see Profile#setThickness
     */
    public void setThickness(Parameter thickness) {
        m_thickness = thickness;
    }

    /**
     * Implementation of the <code>Profile</code> interface.
     * @see Profile#setComposition
     */
    public void setComposition(Parameter[] parameter) {
        // Expects an array of at least two non-null Parameters; the array itself is kept, not
        // copied.
        parameter[0].setName(Profile.CompositionNames[0]);
        parameter[1].setName(Profile.CompositionNames[1]);        
        m_composition = parameter;
    }

    /**
     * Implementation of the <code>Profile</code> interface.
     * @see Profile#getParameters
     */
    public Parameter[] getParameters() {
        return m_composition;
    }

    /**
     * Cloneable interface implementation.
     * @see java.lang.Cloneable
     * @return The cloned object.  
     * @throws CloneNotSupportedException In case of cloning problem.
     */
    public Object clone() throws CloneNotSupportedException {
        UniformProfile profile = (UniformProfile) super.clone();
        profile.m_thickness   = (Parameter) m_thickness.clone();
		// Copies the array and each composition Parameter, like thickness, so the clone shares
		// no composition Parameter objects with the original.
		profile.m_composition = m_composition.clone();
		for (int i = 0; i < m_composition.length; i++) {
			if (m_composition[i] != null) {
				profile.m_composition[i] = (Parameter) m_composition[i].clone();
			}
		}
        return profile;
    }

    /**
     * Implementation of the <code>Profile</code> interface.
     * @see Profile#getProfileType
     */
    public String getProfileType() {
        return Profile.ProfileTypes[0];
    }
    
	/**
	 * Implementation of the <code>Profile</code> interface.
	 * @see Profile#getSize
	 */
    public int getSize() {
    	return 2;
    }

	/**
	 * Implementation of the <code>Profile</code> interface.
	 * @see Profile#getFormulae
	 */    
	public ImageIcon getFormulae() {
		return Handler.instance().getImage("uniform_profile.gif");
	}
	
	/**
	 * Implementation of the <code>Profile</code> interface.
	 * @see Profile#exportXML
	 */	
    public Element exportXML() {
		Element root = new Element("profile");
		root.addContent(new Element("profile_type").setText("UniformProfile"));
		root.addContent(m_thickness.exportXML());
		Element r = new Element("composition");
		// Only the first composition entry is written; importXML reads that one parameter back
		// into both entries.
		r.addContent(m_composition[0].exportXML());
		root.addContent(r);

		return root;
    }

	/**
	 * Implementation of the <code>Profile</code> interface.
	 * @see Profile#importXML
	 */	    
    public boolean importXML(Element root) {
		boolean goodTry = true;
		try {
			// Takes the first direct "parameter" child as thickness, so it must come before any
			// other at that level.
			Element t = root.getChild("parameter");
			m_thickness = new Parameter(t.getChildTextTrim("name"));
			m_thickness.importXML(t);
			
			m_composition = new Parameter[2];
			Element r = root.getChild("composition");
			t = r.getChild("parameter");
			m_composition[0] = new Parameter(Profile.CompositionNames[0]);
			m_composition[0].importXML(t);
			m_composition[1] = new Parameter(Profile.CompositionNames[1]);
			m_composition[1].importXML(t);						
		} catch (Exception exc) {
			goodTry = false;
		}
		return goodTry;
    }
}
