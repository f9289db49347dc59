package lordano.core.Ellipsometry;

import java.io.Serializable;
import java.util.List;

import javax.swing.ImageIcon;

import org.jdom.Element;

import lordano.core.Math.Parameter;
import lordano.utils.Handler;

public class LinearProfile implements Serializable, Profile {

  /** Thickness parameter of the layer */
  private Parameter m_thickness;
  /** Composition parameters*/
  private Parameter[] m_composition;
  private static final long serialVersionUID = 2977159839283890059L;

  public LinearProfile(){
  }



 /**
  * LinearProfile constructor
  * @param thickness Thickness parameter of the layer to which profile is attached
  * @param composition array of length 2 of the composition parameters
  */
  public LinearProfile (Parameter thickness, Parameter[] composition) {
                setThickness(thickness);
                setComposition(composition);
  }

 /**
  * Get composition at given position
  * @param position distance from the beginning
  * @return value of composition at this point in percentage
  */
  public double getComposition (double position) {
        // Composition changes linearly from m_composition[0] at position 0 to m_composition[1] at
        // the full thickness. For example, 0 to 100 over thickness 10 gives 50 at position 5.
        double result = this.m_composition[0].getValue();
        // With zero thickness the start composition is returned, which avoids dividing by zero.
        if  (m_thickness.getValue()!=0.0) {
          result = this.m_composition[0].getValue()+
          (m_composition[1].getValue()-m_composition[0].getValue())*position/m_thickness.getValue();
        }

        return result;
  }

 /**
  * Set the thickness parameter of the layer
  * @param thickness Parameter
  */
  public void setThickness(Parameter thickness) {
    m_thickness = thickness;
  }


  /**
   * Set composition parameters of the layer
   * @param composition Parameter[]
   */
  public void setComposition(Parameter[] composition) {
   // Force proper name for composition
   composition[0].setName(CompositionNames[0]);
   composition[1].setName(CompositionNames[1]);
   m_composition = composition;
  }

  /**
   * Collect profile parameters that needs to be fitted
   * @return array of parameters
   */

  public Parameter[] getParameters() {
    return m_composition;
  }
  

  /**
   * Make a clone of the LinearProfile object
   * @return Cloned object
   */
  
  public Object clone() throws CloneNotSupportedException{
    LinearProfile clone = (LinearProfile)super.clone();
    clone.m_thickness = (Parameter)m_thickness.clone();
    // The array and its composition Parameter objects are copied, like the thickness parameter,
    // so the clone does not share them with the original.
    clone.m_composition = m_composition.clone();
    for (int i=0;i<clone.m_composition.length;i++) {
      if (m_composition[i]!=null)
        clone.m_composition[i] = (Parameter)m_composition[i].clone();
    }
    
    return (Object)clone;
  }

  public String getProfileType() {
    return ProfileTypes[1];
  }

  public int getSize() {
    return 2;
  }

  public ImageIcon getFormulae() {
    return Handler.instance().getImage("linear_profile.gif");
  }

  public Element exportXML() {
	  // Create profile element
	  Element profile = new Element("profile");
	  profile.addContent(new Element("profile_type").setText("LinearProfile"));
	  // Add thickness parameter
	  profile.addContent(m_thickness.exportXML());
	  // Create composition construct
	  Element comp = new Element("composition");
	  comp.addContent(m_composition[0].exportXML());
	  comp.addContent(m_composition[1].exportXML());
	  profile.addContent(comp);
	  
	  return profile;
  }
  
  public boolean importXML(Element profile) {
	  boolean success = true;
	  // Import arguments
	  try {
		  Element thickness = profile.getChild("parameter");
		  m_thickness = new Parameter(thickness.getChildTextTrim("name"));
		  m_thickness.importXML(thickness);
		  // Import composition parameters
		  m_composition = new Parameter[2];
		  Element comp = profile.getChild("composition");
		  List composition = comp.getChildren("parameter");
		  if (composition!=null && !composition.isEmpty()) {
			  // Exactly the first two composition parameters are read. A list with only one entry
			  // throws, and the import then reports failure.
			  for (int i=0;i<2;i++) {
				  Element param = (Element)composition.get(i);
				  m_composition[i] = new Parameter(param.getChildTextTrim("name"));
				  m_composition[i].importXML(param);
			  }
		  } else
			  success=false;
	 } catch (Exception ex) {
		 success = false;
	 }
	  
	  return success;
  }
  
   public static void main(String[] args) {
   
    Parameter[] comp = new Parameter[2];
    comp[0] = new Parameter("comp0", 0.0);
    comp[1] = new Parameter("comp", 100.0);
    LinearProfile prof = new LinearProfile(new Parameter("thickness",10.0), comp);
    System.out.println("Composition in the middle=50% = "+prof.getComposition(5.0));
    System.out.println("Composition at 1=10% = "+prof.getComposition(1.0));
  }
}
