package lordano.core.Ellipsometry;

import java.io.Serializable;
import java.util.List;

import javax.swing.ImageIcon;

import org.jdom.Element;

import lordano.core.Math.Parameter;

public class StepProfile implements Serializable, Profile{

	private Parameter m_thickness;
	private Parameter[] m_composition;

	/**
	 * Creates a step profile from the thickness and the composition nodes
	 * 
	 * @param t
	 * @param comp
	 */
	public StepProfile(Parameter t, Parameter[] comp) {
		setThickness(t);
		setComposition(comp);
	}

	/*
	 * Returns the material composition [0-1] at the local thickness position
	 */
	public double getComposition(double t) {
		// When no nodes are set, the composition defaults to 1.
		double o = 1;
		if(m_composition != null && m_composition.length > 0){
			double length = m_thickness.getValue();
			// The thickness is split into equal slices, one for each node. For example, a
			// thickness of 100 with 4 nodes gives slices of 25, so t=30 reads node 1.
			double step = length/m_composition.length;
			for(int i = 0; i < m_composition.length; i++){
				if(t <= step * (i + 1)) 
					return m_composition[i].getValue();				
			}
		}
		// This is also returned for t beyond the thickness.
		return o;
	}

	/*
	 * Sets the thickness value
	 */
	public void setThickness(Parameter t){
		m_thickness = t;
	}

	/*
	 * Sets the composition as a set of parameters
	 */
	public void setComposition(Parameter[] comp){
		if (comp != null && comp.length > 0){
			m_composition = new Parameter[comp.length];
			for(int i = 0; i < comp.length; i++){
				m_composition[i] = comp[i];
				// The given parameters are stored and renamed in place, so the caller's objects
				// take the NodeC-i names. A null or empty array keeps the old composition.
				m_composition[i].setName("NodeC-"+String.valueOf(i));				
			}
		}
	}

	/*
	 * Sets the number of nodes in the profile
	 */
	public void setSize(int s){
		if(m_composition == null){
			if(s > 0){
				m_composition = new Parameter[s];
				for(int i = 0; i < m_composition.length; i++){
					// New nodes start with the value 100.0.
					m_composition[i] = new Parameter("NodeC-"+String.valueOf(i),100.0);
				}
			}
		} else {
			if(s > m_composition.length){
				Parameter[] t = new Parameter[s];
				System.arraycopy(m_composition,0,t,0,m_composition.length);
				for(int i = m_composition.length; i < s; i++){
					t[i] = new Parameter("NodeC-"+String.valueOf(i),100.0);
				}	
				m_composition = new Parameter[s];
				// Existing nodes keep their position, and new ones are appended at the end.
				System.arraycopy(t,0,m_composition,0,s);

			} else if (s < m_composition.length){
				Parameter[] t = new Parameter[s];
				// Shrinking drops the nodes at the end.
				System.arraycopy(m_composition,0,t,0,s);
	
				m_composition = new Parameter[s];
				System.arraycopy(t,0,m_composition,0,s);
			}
		}
	}

	/*
	 * returns parameter list for export to engine
	 */
	public Parameter[] getParameters(){
		return m_composition;
	}

	/*
	 * Returns the ProfileType as text
	 */
	public String getProfileType(){
		return ProfileTypes[4];
	}

	/*
	 * Returns the size of the profile set
	 */
	public int getSize(){
		if(m_composition != null)
			return m_composition.length;
		else
			return 0;
	}

	/*
	 * Returns an ImageIcon for the formula
	 */
	public ImageIcon getFormulae(){
		return null;
	}

	/*
	 * exports profile definition to an Element using XML schema
	 */
	public Element exportXML(){
		Element profile = new Element("profile");
		Element profile_type = new Element("profile_type").setText(ProfileTypes[4]);		
		profile.addContent(profile_type);

		Element thick = m_thickness.exportXML();
		profile.addContent(thick);
		
		Element composition = new Element("composition");
		if (m_composition != null && m_composition.length > 0){
			for(int i = 0; i < m_composition.length; i++){
				composition.addContent(m_composition[i].exportXML());
			}
		}
		profile.addContent(composition);
		return profile;
	}

	/*
	 * imports profile definition from an Element using XML schema
	 */
	public boolean importXML(Element element){
		boolean result = true;
		try{
			//get the thickness param:
			Element elParam = element.getChild("parameter");
			// The first child named "parameter" is taken as the thickness; the composition nodes
			// sit under the "composition" element.
			m_thickness = new Parameter(elParam.getChildTextTrim("name"));
			m_thickness.importXML(elParam);
						
			//get the parameter list and their values:
			Element composition = element.getChild("composition");
			List lst = composition.getChildren("parameter");			
			if(lst != null && !lst.isEmpty()){
				int paramSize = lst.size();
				m_composition = new Parameter[paramSize];
				for (int i = 0; i < paramSize; i++){
					Element c = (Element)lst.get(i);
					m_composition[i] = new Parameter(c.getChildTextTrim("name"));
					m_composition[i].importXML(c);
				}
			} else {
				// A composition with no nodes counts as a failed import, even though the thickness
				// was already replaced.
				result = false;
			}
		}  catch(Exception e){
			result = false;
		}
		return result;
	}

	/**
	 * clone
	 *
	 * @return Object
	 */
	public Object clone() throws CloneNotSupportedException {
		StepProfile profile = (StepProfile) super.clone();		
		profile.m_thickness = (Parameter)m_thickness.clone();
		// The array and its Parameter objects are copied. A null composition stays null.
		if (m_composition != null){
			profile.m_composition = new Parameter[m_composition.length];
			for(int i = 0; i < m_composition.length; i++){
				profile.m_composition[i] = (Parameter)m_composition[i].clone();
			}
		}
		return profile;
	}

}
