/*
 * Models a film composition that runs from the bottom value Co at the substrate to the top value
 * Cd at the film thickness, along a polynomial in the distance. Thickness, the two composition
 * Parameters and the coefficient Parameters are held separately and are combined only in
 * getComposition. The constructor sets all three before any evaluation can happen. getParameters
 * exposes the compositions and coefficients, but not the thickness.
 */
package lordano.core.Ellipsometry;

import java.io.Serializable;

import javax.swing.ImageIcon;

import org.jdom.Element;

import lordano.core.Math.Parameter;
import lordano.utils.Handler;

/**
 * This Profile describes a composition profile with a polynomial dependence.
 * The class can compute the composition analytically as a function of distance to the Substrate.
 */
public class PolynomProfile implements Serializable, Profile
  {
    private Parameter m_thickness; //Local Parameter thickness
    private Parameter[] m_composition; //Local Parameters in array [Co, Cd]
    /**
     * Entry i multiplies D^(i+1); the length n of the array also sets the power of the correction
     * term in getComposition.
     */
    private Parameter[] coeff; //Local store of coefficients, starting with exponent = 1,2,3 ...
    private static final long serialVersionUID = 2601186924333359561L;

    public PolynomProfile(Parameter thickness, Parameter[] composition)
      {
        setThickness(thickness);
        setComposition(composition);
        setCoefficients(new double[] {1.0, 0.0, 0.0, 0.0});
      }

    /**
     * Builds fresh Parameters named A0, A1, ... and drops the old ones, so Parameters obtained
     * earlier from getParameters no longer affect the profile.
     */
    public void setCoefficients(double[] val)
      {
        coeff = new Parameter[val.length];
        for (int i = 0; i < coeff.length; i++)
          coeff[i] = new Parameter("A"+i, val[i]);
      }

    public Parameter[] getCoefficients()
      {
        return coeff;
      }

    /**
     * Adds Co, the sum of a_i·D^(i+1), and (Cd − Co − limit)·(D/T)^n, where limit is the same sum
     * taken at thickness T; so D = 0 gives Co and D = T gives Cd. Example from main: with T 10, Co
     * 0, Cd 50, limit is 80, and at D 5 the result is 18.75 − 1.875 = 16.875.
     */
    public double getComposition(double D)
      {
        double comp, ret, limit;
        // A zero thickness would divide by zero in the correction term, so the bottom composition
        // is returned directly.
        if (m_thickness.getValue() == 0.0)
          return (m_composition[0].getValue());

        ret = comp = 0.0;
        limit = 0.0;
        for (int i = 0; i < coeff.length; i++)
          {
            comp += coeff[i].getValue() * Math.pow(D, i + 1);
            limit += coeff[i].getValue() * Math.pow(m_thickness.getValue(), i + 1);
          }
        ret = m_composition[0].getValue() + comp;
        // correction term so that the top composition is reached at the full thickness
        ret += (m_composition[1].getValue() - m_composition[0].getValue() - limit) *
          Math.pow(D / m_thickness.getValue(), coeff.length);
        return ret;
      }

    public void setThickness(Parameter thickness)
      {
        m_thickness = thickness;
      }

    /**
     * Needs at least two entries; renames the caller's first two Parameters to Co and Cd and keeps
     * the array itself rather than a copy.
     */
    public void setComposition(Parameter[] composition)
      {
        composition[0].setName(CompositionNames[0]);
        composition[1].setName(CompositionNames[1]);
        m_composition = composition;
      }

    public Parameter[] getParameters()
      {
        // Composition Parameters come first, then the coefficients; these are the live objects, so
        // changing them changes the profile.
        Parameter p[] = new Parameter[m_composition.length + coeff.length];
        System.arraycopy(m_composition, 0, p, 0, m_composition.length);
        System.arraycopy(coeff, 0, p, m_composition.length, coeff.length);
        return p;
      }

    public String getProfileType()
      {
        return ProfileTypes[3];
      }

    /**
     * Two composition entries plus the coefficients; the thickness is not counted.
     */
    public int getSize()
      {
        return 2 + ((coeff == null) ? 0 : coeff.length);
      }

    public ImageIcon getFormulae()
      {
        return Handler.instance().getImage("poly_profile.gif");
      }

    /**
     * The arrays are copied, and so are the composition Parameters; the coefficient Parameters are
     * shared with the original.
     */
    public Object clone() throws CloneNotSupportedException
      {
        PolynomProfile val = (PolynomProfile) super.clone();
        // The copy also gets its own clone of the thickness Parameter.
        val.m_thickness = (Parameter) m_thickness.clone();
        val.m_composition = m_composition.clone();
        for (int i = 0; i < m_composition.length; i++)
          val.m_composition[i] = (Parameter) m_composition[i].clone();
        val.coeff = coeff.clone();
        return val;
      }
      
    public Element exportXML()
	{
		return null;
	}
	
	public boolean importXML(Element elem)
	{
		return false;
	}
      

    public static void main(String args[])
      {
        Parameter[] c = new Parameter[2];
        c[0] = new Parameter("comp0", 0.0);
        c[1] = new Parameter("comp", 50.0);
        PolynomProfile p = new PolynomProfile(new Parameter("thickness", 10.0), c);
        double[] coeff = new double[4];
        coeff[0] = 2;
        coeff[1] = 0.2;
        coeff[2] = 0.02;
        coeff[3] = 0.002;
        p.setCoefficients(coeff);
        System.out.println("Composition at 5, 10 = " + p.getComposition(5) + "  " + p.getComposition(10.0));
        System.out.println("Composition at 0,1,2,3,4= " + p.getComposition(0) + " " + p.getComposition(1) +
              " " + p.getComposition(2) + " " + p.getComposition(3) + " " + p.getComposition(4));
        p.getParameters();
      }

  }
