package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Math.Parameter;
import lordano.core.Store.DbManager;
import lordano.utils.ObjectsPool;
import lordano.utils.UtilsLeo;

/**
 * This concrete class implementation for the {@link Layer} object.
 */
public class GradedLayer
	extends Layer
	implements Serializable, Cloneable
{
  private static Category logger = Category.getInstance(GradedLayer.class.getName());
    
	private Parameter m_thickness;
	private CompoundMaterialBase m_material;
	private Profile m_profile;
	private int m_num_grades;

	/**
	 * List of Layers that simulates the profile.
 	 */
	private ArrayList m_layers;
    /* Last seen values of the profile parameters */
    private transient double[] paramValues;

	private static final long serialVersionUID = -3242492869281076276L;


	/**
	 * Constructs a GradedLayer with an initial material, number of
	 * grades, a Profile and a thickness.
	 *
	 * @param	material
	 * 			The initial <code>CompoundMaterialBase</code>
	 *
	 * @param	ngrades
	 * 			The number of grades to be used to deploy the graded layer.
	 * 			It is directly related to the accuracy of the profile.
	 *
	 * @param	profile
	 * 			A Profile that describes the variation of composition during.
	 *
	 * @param	thickness
	 * 			The thickness of the layer
	 */
	public GradedLayer (CompoundMaterialBase material, int ngrades,
		Profile profile, double thickness)
	{
		super();
		m_material = material;
		m_layers = new ArrayList(ngrades);
		m_num_grades = ngrades;
		m_thickness = new Parameter("Thickness", thickness);
		m_thickness.setSignDigit(Thickness.getSignDigit(Thickness.ANGSTROM));
		m_profile = profile;
		// The profile shares this same thickness Parameter, so a later thickness change is seen by
		// both.
		m_profile.setThickness(m_thickness);
		setSearchType(0);
		createGrades();
	}

	/**
	 * Constructs a GradedLayer from a previous {@link Homogen} Layer.
	 * A Profile has to be provided in order to select the Compositions
	 * and how they vary throughout the layer.
	 *
	 * @param	hlayer
	 * 			The initial Homogen Layer
	 *
	 * @param	ngrades
	 * 			The number of grades to be used to deploy the graded layer.
	 * 			It is directly related to the accuracy of the profile.
	 *
	 * @param	profile
	 * 			A Profile that describes the variation of composition during.
	 */
	public GradedLayer (Homogen hlayer, int ngrades, Profile profile)
	{
		Material material = hlayer.getMaterial();
		if (material instanceof CompoundMaterialBase) {
			m_material = (CompoundMaterialBase)material;
		} else {
			// A plain material is wrapped as constituent 0 of a Brugg2 mix with void at 100% for
			// constituent 0.
			this.wrapMaterial(material);
		}
		m_layers = new ArrayList(ngrades);
		m_num_grades = ngrades;
		m_thickness = hlayer.getThicknessParam();
		m_profile = profile;
		m_profile.setThickness(m_thickness);
		m_orderSearch = hlayer.m_orderSearch;

		setSearchType(hlayer.getSearchType());

		createGrades();
	}

	/**
     * Contructor for instantiation for XMLable Implementation
     */
	public GradedLayer () {}


	private void wrapMaterial (Material material)
	{
		m_material = new Brugg2();
		((Brugg2)m_material).setConstituent(0, material);
		((Brugg2)m_material).setConstituent
			(1, (Tabular)DbManager.instance().getItem("Material", "Void.mat"));
		((Brugg2)m_material).setFv(0, 100.0);
		String name = material.getName();
		// Any text from the first dot onward is dropped from the displayed name.
		if (name.indexOf(".") != -1)
			name = name.substring(0, name.indexOf("."));
		m_material.setName(name);
	}


    /**
	 * Creates the grades, basing on the compound material and the profile
	 */
	protected void createGrades()
	{
		// Each grade takes an equal share of the thickness, and its composition is sampled at its
		// midpoint. Example: thickness 10 with 4 grades gives grades of 2.5 sampled at 1.25, 3.75,
		// 6.25 and 8.75.
		double thick = ((m_thickness.getValue())/ (double)m_num_grades);
		if (!m_layers.isEmpty())
			m_layers.clear();
		try {
		for(int i = 0; i < m_num_grades; i++) {
			CompoundMaterialBase mat = 
                (CompoundMaterialBase) m_material.clone();
			// Constituent 1 receives the profile value, so each grade is a separate clone of the
			// material with its own fraction.
			mat.setFv(1, m_profile.getComposition(thick*i + thick/2));
			m_layers.add(new Homogen(mat, thick));
		}
		}
		catch (Exception ex){
			logger.error("Creating Grades", ex);
		}
	}


    /**
     * Sets the number of grades to use to simulate the profile
     *
     * @param ngrades The number of grades
     */
	public void setNumGrades (int ngrades)
	{
		m_num_grades = ngrades;
		createGrades();
	}


    /**
     * Returns the number of grades simulating the profile
 	 *
 	 * @return	The number of grades
     */
	public int getNumGrades ()
	{
		return m_num_grades;
	}

    /**
     * Returns the profile used to desctibe the profile
 	 *
 	 * @return	The Profile used to describe the composition variation
 	 *			throughout the layer.
     */
    public Profile getProfile()
    {
        return m_profile;
    }


    /**
     * Sets the profile used to describe the profile
 	 *
 	 * @param	profile
 	 * 			The Profile used to describe the composition variation
 	 *			throughout the layer.
     */
    public void setProfile (Profile profile)
    {
        m_profile = profile;
		m_profile.setThickness(m_thickness);
		paramValues = null;
		createGrades();
    }


    /**
     * Returns the thickness of the layer
 	 *
 	 * @return	Thickness of the layer.
     */
    public double getThickness()
    {
		return m_thickness.getValue();
    }


    /**
     * Sets the thickness of the layer
 	 *
 	 * @param  thickness
 	 * 	       The new thickness of the layer.
     */
    public void setThickness (double thickness)
    {
		// Grades are not rebuilt here; calCLMat applies the new thickness to each grade on its
		// next call.
		m_thickness.setValue(thickness);
    }


    /**
     * Returns the Parameter associated to the thickness.
 	 *
 	 * @return	The Parameter associated to the thickness.
     */
	public Parameter getThicknessParam()
	{
		return m_thickness;
	}


	/**
     * Sets the Parameter associated to the thickness.
 	 */
	public void setThicknessParam (Parameter thickness)
	{
		m_thickness = thickness;
	}


    /**
     * Returns the Material Hypothesis that composes the layer.
 	 *
 	 * @return	A {@link CompoundMaterialBase} that composes the layer.
     */
	public Material getMaterial()
	{
		return m_material;
	}


    /**
     * Sets the Material  that composes the layer.
     * If the <code>material</code> parameter is not a {@link CompoundMaterialBase}
     * instance, it will be wrapped in a {@link Brugg2} Material.
 	 *
 	 * @param	material
 	 * 			A Material.
     */
	public void setMaterial (Material material)
	{
		if (material instanceof CompoundMaterialBase)
			m_material = (CompoundMaterialBase)material;
		else {
			wrapMaterial(material);
		}
		if (m_layers != null)
			createGrades();
	}


	/**
     * Calculate the Layer Matrix
	 **/
	public void calCLMat (CLMatrix dest_def, CLMatrix dest, Wavelength lambda,
		Complex mu0)
	{
		boolean change = false;
		CLMatrix []matrixs = null;
		CLMatrix d_def, dst;
		ObjectsPool pols = ObjectsPool.instance();

		/* Get two matrix from the pool */
		matrixs = pols.getMatrixArray();

		d_def = matrixs[0];
		dst = matrixs[1];


		/*
		* Change the profile parameters if this is the case
		*/
        GradedLayer tmp1 = this;
		if (tmp1.m_profile != null &&
		!tmp1.m_profile.getProfileType().equals(Profile.ProfileTypes[0])) {

			Parameter[] params = tmp1.m_profile.getParameters();
			// On the first call the current values are only recorded, so grade compositions are
			// not recomputed until a value changes.
			if (tmp1.paramValues == null) {
				tmp1.paramValues = new double[params.length];
				for (int i = 0; i < params.length; i++) {
					tmp1.paramValues[i] = params[i].getValue();
				}
			}
			else {
				for (int i = 0; i < tmp1.paramValues.length; i++) {
					// Exact comparison: any change to any profile parameter triggers the
					// recomputation below.
					if (params[i].getValue() != tmp1.paramValues[i]) {
                        tmp1.paramValues[i] = params[i].getValue();
						change = true;
                    }
				}
			}
		}

		if (change) {
			// Update the compositions of the grades
            GradedLayer tmp2 = this;
			if (!tmp2.m_profile.getProfileType().equals(Profile.ProfileTypes[0])
				&& tmp2.m_layers != null && !tmp2.m_layers.isEmpty()) {

				int len = tmp2.m_layers.size();
				double half_tck;
				double tck = 0.0;

				// Accumulating half-thicknesses puts tck at each grade's midpoint, matching the
				// sampling used in createGrades.
				for(int i = 0; i < len; i++) {
					Layer hl = (Layer)tmp2.m_layers.get(i);
					half_tck = tmp2.m_thickness.getValue()/len/2;
					tck += half_tck;

					CompoundMaterialBase mat = 
						(CompoundMaterialBase)hl.getMaterial ();
					mat.setFv(1, tmp2.m_profile.getComposition(tck));

                	tck += half_tck;
				}
			}
		}

		int len = this.m_layers.size();
		// Thickness is redistributed equally on every call so the grades stay consistent with the
		// current thickness Parameter.
		double tck = m_thickness.getValue()/ (double)len;

		// Grades are multiplied from the last to the first; matrix multiplication does not
		// commute, so this order matters.
		while (len-- > 0) {
			Layer hl = (Layer)this.m_layers.get(len);
            hl.setThickness(tck);
			hl.calCLMat (d_def, dst, lambda, mu0);
			dest.multiply(dst);
			dest_def.multiply(d_def);
		}

		/* Return used matrix to the pool */
		pols.returnMatrixArray(matrixs);
	}


    /**
	 * This override will return the parameters for the profile.
     */
    public Enumeration      parameters ()
    {
        Vector parameters = new Vector(1);
        parameters.addElement(this.m_thickness);

        // Index 0 is the thickness and the profile parameters follow, the same numbering
        // changeParameter uses.
        Parameter[] params = this.m_profile.getParameters();
		for (int i = 0; i < params.length; i++) {
			parameters.addElement(params[i]);
		}

        return parameters.elements();
    }


	/**
	* Change parameter with index id with prm.
	* 0 for the thickness and from 1 to N for the profile parameters.
	*
	* @param	prm
	* 			Parameter to be used to chenge internal one.
	*
	* @param	id
	* 			Index of the changed parameter.
	*
	* @return	True if changes were successfully, false otherwise.
	*/
	public boolean changeParameter (Parameter prm, int id)
	{
		Parameter[] params;
		boolean success = true;

		if (id == 0) {
			// The profile receives the same new thickness Parameter as this layer.
			this.m_thickness = prm;
			m_profile.setThickness(prm);
		}
		else {
			params = m_profile.getParameters();
			// Valid profile indices run from 1 to params.length; larger ones leave everything
			// unchanged and return false.
			if (params.length >= id) {
				params[id-1] = prm;
			}
			else {
				success = false;
			}
		}

		return success;
	}


    /**
     * This method implements the {@link Cloneable} Interface.
     * It is used to clone the layer.
     */
    public Object clone()
        throws CloneNotSupportedException
    {
        GradedLayer clone = (GradedLayer)super.clone();

		// Layer.clone has given the clone its own thickness Parameter; the cloned profile is bound
		// to it, as the constructors bind theirs.
		clone.m_profile = (Profile)this.m_profile.clone();
		clone.m_profile.setThickness(clone.m_thickness);
		if (paramValues != null)
			clone.paramValues = (double[])paramValues.clone();
		// The copied list is rebuilt right away by createGrades, so the clone gets its own grade
		// layers.
		clone.m_layers = (ArrayList)this.m_layers.clone();
		clone.createGrades();

        return clone;
    }


	/**
     * XMLSerializable Implementation
     */
    public Element exportXML ()
    {
		Element element;

    	element = super.exportXML();

		element.addContent(new Element ("layer_type").setText("GradedLayer"));
		element.addContent( m_thickness.exportXML());
		element.addContent (m_material.exportXML());
		element.addContent(new Element ("numGrades").
			setText(String.valueOf(m_num_grades)));
		// Only these three profile types are written; any other profile is left out of the XML.
		if (m_profile instanceof LinearProfile) {
			element.addContent(((LinearProfile)m_profile).exportXML());
		}
		if (m_profile instanceof GaussianProfile) {
			element.addContent(((GaussianProfile)m_profile).exportXML());
		}
		if (m_profile instanceof UniformProfile) {
			element.addContent(((UniformProfile)m_profile).exportXML());
		}

		return element;
	}

    /**
	 * XMLSerializable Implementation
	 */
	public boolean importXML (Element elem)
	{
		Element m;
		String s;
		boolean success = super.importXML(elem);

		try {
            m = elem.getChild("material");
			s = m.getChildTextTrim("material_type");
			// Throws a ClassCastException if the stored material type is not a
			// CompoundMaterialBase; that is caught below as a failed import.
			m_material = (CompoundMaterialBase)UtilsLeo.getInstance(s);
			m_material.importXML(m);
            m = elem.getChild("parameter");
			m_thickness = new Parameter("Thickness", 0.0);
			m_thickness.importXML(m);
			s = elem.getChildTextTrim("numGrades");
			m_num_grades = Integer.parseInt(s);

            // profile
            m = elem.getChild("profile");
            s = m.getChildTextTrim("profile_type");
            // The profile's own import result is ignored, so a partly read profile still reports
            // success.
            m_profile = (Profile)UtilsLeo.getInstance(s);
            // import from concrete type
			if (m_profile instanceof LinearProfile) {
				((LinearProfile)m_profile).importXML(m);
			}
			if (m_profile instanceof GaussianProfile) {
				((GaussianProfile)m_profile).importXML(m);
			}
			if (m_profile instanceof UniformProfile) {
				((UniformProfile)m_profile).importXML(m);
			}
			// the default constructor leaves the grade list unset
			if (m_layers == null)
				m_layers = new ArrayList(m_num_grades);
			// The imported profile receives the thickness Parameter imported above, so
			// getComposition uses the layer thickness.
			m_profile.setThickness(m_thickness);
			createGrades();
		}
		catch (Exception  ex)	{
      logger.error("Problem importing...", ex);
			success = false;
		}

		return success;
	}

	/**
     * Return the specific type for this layer.
     */
	public String getLayerType ()
	{
		return "graded";
	}

	/**
     * {@inheritDoc}
     */
	public boolean equals (Layer layer)
	{
		boolean btemp;

		if (btemp = super.equals(layer)) {

            Profile tmp1 = this.getProfile();
            // The cast assumes the superclass check has already confirmed a GradedLayer; another
            // layer type would throw here.
            Profile tmp2 = ((GradedLayer)layer).getProfile();
            // Profiles are compared only by type and size, never by parameter values.
            btemp = ((tmp1.getProfileType()).
                equals(tmp2.getProfileType())) &&
                (tmp1.getSize() == tmp2.getSize());
		}
		return btemp;
	}

	/**
     * {@inheritDoc}
     */
	public boolean isConsistent(Layer layer)
	{
		boolean bTemp;

		if (bTemp = super.isConsistent(layer)) {

            Profile profile1 = this.getProfile();
            Profile profile2 = ((GradedLayer)layer).getProfile();
            bTemp = ((profile1.getProfileType()).
                equals(profile2.getProfileType())) &&
                (profile1.getSize() == profile2.getSize());
		}
		return bTemp;
	}
}
