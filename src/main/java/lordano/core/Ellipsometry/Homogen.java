package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import org.jdom.Element;

import lordano.core.Math.Parameter;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

/**
 *A single uniform layer. 
 */
public class Homogen extends Layer implements Serializable, Cloneable {
	static final long serialVersionUID=4355315242107792776L;
	
	/**
	 * The layer's material.
	 */
	private Material m_material = null;

	/**
	 * The uniform thickness of the layer.
	 */
	private Parameter m_thickness;

	/**
	 * The default constructor.
	 * Build a homogen layer with default properties: 
	 * zero thickness, search type 0, thickness constrained to be non-negative.
	 */
	public Homogen() {
		super();
		// The thickness starts at zero and is held non-negative by its lower constraint, so a fit
		// can never drive it below zero.
		m_thickness = new Parameter("Thickness", 0.0);
		m_thickness.setVariableType("Thickness");
		m_thickness.setSignDigit(Thickness.getSignDigit(Thickness.ANGSTROM));
		m_thickness.setUnit(0);
		m_thickness.setConstraintMin(0.0);
		setSearchType(0);
	}

	/**
	 * Build a layer and give the layer's material a thickness.
	 * All other properties of the Homogen layer are default.
	 * @param mat the layer's material.
	 * @param thickness the layer's thickness.
	 */
	public Homogen(Material mat, double thickness) {
		// this() must run first so that m_thickness exists before its value is set.
		this();
		m_material = mat;
		m_thickness.setValue(thickness);
	}

	/**
	 * Construct a homogen layer based on an existing Layer.
	 * Material, thickness and search type are copied from layer. 
	 * @param layer an existing layer.
	 */
	public Homogen(Layer layer) {
		// Only the values are copied into this layer's own Parameter. Later changes to the source
		// layer's thickness do not reach this layer.
		this();
    	m_material = layer.getMaterial();
        m_thickness.setValue(layer.getThickness());
        setSearchType(layer.getSearchType());
	}

	/**
	 * Append all parameters of the layer into a enumeration.
	 * @return an Enumeration contains all parameters.
	 */
	public Enumeration parameters() {
		// The layer has exactly one parameter. Its position here matches priority 0 in
		// changeParameter.
		Vector vct = new Vector(1);
		vct.addElement(m_thickness);
		return vct.elements();
	}
	/**
	 * Gets a parameter's reference according by the parameter's priority.
	 * @param param the new parameter that replace the original one at
	 * the specified position.  
	 * @param priority the specified priority of parameter. 
	 * @return true if successful; false if priority is out of bounds.
	 */
	public boolean changeParameter(Parameter param, int priority) {
		// Only priority 0 (the thickness) is valid. Any other priority leaves the layer unchanged
		// and returns false.
		if (priority == 0) {
			m_thickness = param;
			return true;
		}
		return false;
	}

	/**
	 * Construct and return a clone of the object. 
	 * Layer.clone gives it its own clones of the material and the thickness parameter. 
	 * @return a clone of the Homogen Layer. 
	 * @throws CloneNotSupportedException If the object's class does not support 
	 * the Cloneable interface. 
	 */
	public Object clone() throws CloneNotSupportedException {
		// Layer.clone sets a cloned thickness Parameter through setThicknessParam, so setThickness
		// on the clone leaves the original's value unchanged.
		Homogen newLayer = (Homogen) super.clone();
		return newLayer;
	}

	/**
	 * (Implements the  Layer interface)
	 * @param pReflectMat the result ( p-polarization Reflection matrix) will be 
	 * set in this Matrix instance. 
	 * @param sReflectMat the result ( s-polarization Reflection matrix) will be 
	 * set in this Matrix instance. 
	 * @param wavelength the wavelength.
	 * @param index the complex index of the left medium. If there is no left medium,  
	 * then complex index =null. 
	 * @throws LordaNoException if the phase becomes infinite because the layer
	 * is opaque - use the layer as substrate then.
	 */
	public void calCLMat(CLMatrix pReflectMat, CLMatrix sReflectMat,
			Wavelength wavelength, Complex index) {

		OptCnst oc = m_material.getOC(wavelength);
		OptCnst.Normalized norm = oc.normalize(index);
		// The thickness is divided by the first wavelength value, so both must be given in the
		// same length unit.
		Complex phaseLang = FilmPhaseThickness(norm, m_thickness.getValue()/wavelength.getValue(Wavelength.ANGSTROM));
		Complex t11 = Complex.cos(phaseLang);
		Complex t12 = Complex.sin(phaseLang);
		// check for opaqueness
		if (Double.isInfinite(t12.re) || Double.isInfinite(t12.im)) {
			throw new LordaNoException("Homogen class",
							          "Opaque layer - cannot calculate phase",
							          "Use layer as substrate");
		}

		// Both polarizations share the same cos and sin terms. They differ only in the normalized
		// index for p or s.
		pReflectMat.set(t11, t12, norm.m_p);
		sReflectMat.set(t11, t12, norm.m_s);
	}

	/**
	 * Get layer's reference of thickness parameter.
	 * @return a reference of thickness parameter.
	 */
	public Parameter getThicknessParam() {
		return m_thickness;
	}
	/**
	 * Set a parameter as thickness of the layer.
	 */
	public void setThicknessParam(Parameter param){
		m_thickness = param;
	}
	
	/**
	 * Get layer's material.
	 * @return a reference of the layer's material.
	 */
	public Material getMaterial() {
		return m_material;
	}

	/**
	 * Get layer's thickness.
	 * @return thickness of the layer.
	 */
	public double getThickness() {
		return m_thickness.getValue();
	}
	/**
	 * Set layer's material.
	 * @param mat the specified material of the layer.
	 */
	public void setMaterial(Material mat) {
		m_material = mat;
	}

	/**
	 * Set layer's thickness.
	 * @param t the thickness value of the layer.
	 */
	public void setThickness(double t) {
		m_thickness.setValue(t);
	}
	
	/**
	 * (implements the  Layer interface)
	 * @return a Profile of this layer
	 */
	public Profile getProfile() {
		Profile profile = new UniformProfile(
				m_thickness,
				new Parameter("comp", 100.0) // comp percent is fixed to 100 for this layer type
				);
				return profile;
	}

	/**
	 * Export this Layer informations into a Element of a XML document. 
	 * @return the Element which could be added to a XML document.
	 */
	public Element exportXML() {
		Element elemnt = super.exportXML();
		
		elemnt.addContent(
			new Element("layer_type").setText("lordano.core.Ellipsometry.Homogen"));
		
		elemnt.addContent(m_thickness.exportXML());
		// m_material must be set before export, otherwise this call fails.
		elemnt.addContent(m_material.exportXML());
			
		return elemnt;
	}
	
	/**
	 * Import Layer informations from a Element which is from a XML document. 
	 * @param ele an Element contains Layer informations.
	 * @return true if import successful; false if  import occur a exception.
	 */
	public boolean importXML(Element ele) {
		// The result from the base class is kept. Any exception below turns it to false, but
		// m_material may already have been replaced by then.
		boolean result = super.importXML(ele);
		
		try {
			Element materialEle = ele.getChild("material");
			String materialType = materialEle.getChildTextTrim("material_type");
			// The material class is created from the class name stored in the XML.
			m_material = (Material) UtilsLeo.getInstanceFull(materialType);
			m_material.importXML(materialEle);
			
			Element parameterEle = ele.getChild("parameter");
			// A new Parameter replaces the current one. The variable type, unit and lower
			// constraint set in the default constructor are not applied to it here.
			m_thickness = new Parameter("Thickness", 0.0);
			m_thickness.importXML(parameterEle);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

    public String getLayerType() {
    	return "homogen";
    }
}
