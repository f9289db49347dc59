/*
 * Computes the refractive index n = a + c / (w - b) from the three parameters inherited from
 * Conrady, with w the wavelength in the material's unit.
 */
package lordano.core.Ellipsometry;

import javax.swing.ImageIcon;

import lordano.utils.Handler;

/**
 * Hartman representation for optical constants.
 */
public class Hartman extends Conrady implements Cloneable {
	
    static final long serialVersionUID = 3624729681138872533L;

    private static ImageIcon formulaImage = Handler.instance().getImage("Conrady.gif");
    
    public ImageIcon getFormulaImage(){
        return formulaImage;
    }
    
    public String getMaterialType(){
        return "Hartman";
    }
    
    public OptCnst calOC(Wavelength wl) {

        // When w equals b the term is skipped, so n = a. For example a = 1.5, b = 0.2, c = 0.01 at
        // w = 0.5 gives n = 1.5 + 0.01/0.3 ≈ 1.533. dn stays 0.
        double n = 0, dn = 0, w = wl.getValue(getUnit());
        n = m_a.getValue();
        if(w!=m_b.getValue())
            n+=m_c.getValue()/(w - m_b.getValue());
        
        return new OptCnst(OptCnst.RI_O,n,dn);
    }
    
    public Object clone() throws CloneNotSupportedException {
        Hartman theClone = (Hartman) super.clone();
        return theClone;
    }
}
