package lordano.core.Ellipsometry;

import javax.swing.ImageIcon;

import org.jdom.Element;

import lordano.core.Math.Parameter;

/**
 * The Profile is an interface for all Continuum profiles.
 */
public interface Profile extends Cloneable
  {
    //Stuff fixing the infrastructure for profile types.
    public static final String[] CompositionNames = {"Co", "Cd"};
    /**
     * Implementations return one of these entries by index, for example Polynomial is index 3, so
     * the order must not change.
     */
    public static final String[] ProfileTypes = {
        "Uniform",
        "Linear",
        "Gaussian",
        "Polynomial",
        "Step_Composition"};

    //Dedicated names for stepcomposition profile.
    public static final String StepCompositionName = "NodeC";

    /** Returns the composition at distance D from the substrate.
       @param D Describes the distance from the substrate. Units in nm.*/
    public double getComposition(double D);
    
    /** Sets the thickness of the film (in nm)*/
    public void setThickness(Parameter thicknes);
    
    /** Sets the composition. Depending on the shape of the profile, additional parameters may be used.
        @param composition Describes the composition properties. All implemented models have an array of 2 parameters: Composition at bottom (Substrate) and composition at top (Ambient) of the film*/
    public void setComposition(Parameter composition[]);

    /** Returns a Parameter array with identifiable names, including composition and additional parameters, in arbitrary order.*/
    public Parameter[] getParameters();

    /** Returns the name identifier of the composition profile.
       @see Profile.ProfileTypes*/
    public String getProfileType();

    /** Returns the Size of the parameter array thickness, composition and additional parameters.
       @return - 1+1+(additional) */
    public int getSize();

    /** Returns the formulae image to show to the user.*/
    public ImageIcon getFormulae();

    /** Exports the needed information to represent this Profile in XML context.*/
    public Element exportXML();

    /** Imports the needed information out of an XML Element to represent this Profile*/
    public boolean importXML(Element elem);

    /**
     * Clone
     */
    public Object clone() throws CloneNotSupportedException;

  }
