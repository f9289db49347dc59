package lordano.core.Ellipsometry;

import java.io.Serializable;
import java.util.List;

import javax.swing.ImageIcon;

import org.jdom.Element;

import lordano.core.Math.Parameter;
import lordano.utils.Handler;

/**
 * This concrete class implements the Gaussian Profile.
 * The profile is following:
 * comp1 * exp(4 * ln(comp0/comp1) * (x - thickness/2)^2 / thickness^2)
 *
 * Implemented members:
 *   - m_thickness is the thickness of the profiling layer
 *   - m_composition the compositions at the layer boundaries (0) and
 *     at the centre of the layer (1)
 */
public class GaussianProfile
	implements Serializable, Profile
{
	private static final long serialVersionUID = -5639594525755789146L;

	private Parameter m_thickness;
	private Parameter[] m_composition;


	/**
	 * Constructs the Profile with Thickness (Parameter) and the boundary
	 * and centre composition (Parameters array);
	 */
	public GaussianProfile (Parameter thickness, Parameter[] composition)
	{
		setThickness(thickness);
		setComposition(composition);
	}

	/**
	 * Default constructor
	 */
	public GaussianProfile () {}

    /**
     * Returns the composition at a position t inside the layer.
     *
     * @param   t
     *          Position inside the layer
     *
     * @return  The Composition value
     */
    public double getComposition (double t)
    {
		// A zero thickness would divide by zero in the exponent, so the boundary composition is
		// returned for every position.
		if (m_thickness.getValue() == 0) {
			return m_composition[0].getValue();
		}

		// Both compositions must be nonzero and of the same sign, otherwise the logarithm yields
		// NaN or an infinity.
		double value0 = m_composition[0].getValue();
		double value = m_composition[1].getValue();

		// The exponent is 0 at the centre (t = thickness/2) and ln(value0/value) at either edge,
		// so the profile gives value at the centre and value0 at t = 0 and t = thickness. Example:
		// comp0 = 1, comp = 100, thickness = 10 gives 1 at t = 0 and 100 at t = 5.
		double result = 4 * Math.log(value0/value) *
			Math.pow(t-m_thickness.getValue()/2,2);
		result = value*Math.exp(result/Math.pow(m_thickness.getValue(),2));

		return result;
	}


	/*
	 * GETTERS / SETTERS
	 */

	public void setThickness (Parameter thickness)
	{
		m_thickness = thickness;
	}

	public void setComposition (Parameter[] composition)
	{
		// Both entries receive the first composition name.
		composition[0].setName(Profile.CompositionNames[0]);
		composition[1].setName(Profile.CompositionNames[0]);
		m_composition = composition;
	}

	public Parameter[] getParameters ()
	{
		return m_composition;
	}

	public String getProfileType()
	{
		return Profile.ProfileTypes[2];
	}


	/**
	* Returns the number of parameters associated to the profile
	*/
	public int getSize()
	{
		return 2;
	}


	/**
	 * Returns the <code>ImageIcon</code> that represents the
	 * formulas of this profile.
	 */
	public ImageIcon getFormulae()
	{
		return Handler.instance().getImage("gauss_profile.gif");
	}



	/*
	 * XML
	 */

	/**
	 * Clone Interface implementation
	 */
	public Object clone () throws CloneNotSupportedException
	{
		GaussianProfile clone = (GaussianProfile)super.clone();

		clone.m_thickness = (Parameter)this.m_thickness.clone();
		// The array and each composition Parameter are copied, so the clones share none of them.
		clone.m_composition = this.m_composition.clone();
		for (int i = 0; i < clone.m_composition.length; i++) {
			clone.m_composition[i] = (Parameter)this.m_composition[i].clone();
		}

		return clone;
	}


	/**
	 * XMLSerializable Implementation
	 */
	public Element exportXML ()
	{
		Element profile = new Element ("profile");

		profile.addContent(new Element ("profile_type").
			setText("GaussianProfile"));
		profile.addContent(this.m_thickness.exportXML());

		Element composition;
		composition = new Element ("composition");
		composition.addContent(this.m_composition[0].exportXML());
		composition.addContent(this.m_composition[1].exportXML());
		profile.addContent(composition);

		return profile;
	}

	/**
	 * XMLSerializable Implementation
	 */
	public boolean importXML (Element elem)
	{
		boolean success = true;

		try {
			// The first "parameter" child is taken as the thickness, matching the order written by
			// exportXML.
			Element param = elem.getChild("parameter");
			m_thickness =
				new Parameter(param.getChildTextTrim("name"));
			m_thickness.importXML(param);

			m_composition = new Parameter[2];
			Element composition = elem.getChild("composition");
			List ver = composition.getChildren("parameter");
			if (ver == null || ver.isEmpty()) {
				success = false;
			}
			else {
				// Exactly two parameter children are read; fewer raises an exception that is
				// caught below and reported as a failed import.
				for (int i = 0; i < 2; i++) {
					Element parameter = (Element)ver.get(i);
					m_composition[i] =
						new Parameter(parameter.getChildTextTrim("name"));
					m_composition[i].importXML(parameter);
				}
			}
		}
		catch (Exception e) {
			success = false;
		}

		return success;
	}


	/*
	 * main
	 */

	/**
 	 * TEST MAIN
	 */
	public static void main (String[] args)
	{
		Parameter[] parameters = new Parameter[2];

		parameters[0] = new Parameter ("comp0", 1.0);
		parameters[1] = new Parameter ("comp", 100.0);

		GaussianProfile gprofile = new GaussianProfile
			(new Parameter ("thickness", 10.0), parameters);
		System.out.println("Composition at 1 = "+gprofile.getComposition(1.0));
		System.out.println("Composition at 0= "+gprofile.getComposition(0.0));
		System.out.println("Composition at 5 = "+gprofile.getComposition(5.0));
	}
}
