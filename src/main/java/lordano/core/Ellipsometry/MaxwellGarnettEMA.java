package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.io.Serializable;

import javax.swing.ImageIcon;

import org.jdom.Element;

import lordano.core.Store.DbManager;
import lordano.utils.Handler;
import lordano.utils.config.ConfigurationManager;

/**
 ************************************************************************
 * Maxwell Garnet
 ************************************************************************
 */

public class MaxwellGarnettEMA extends EMABase implements Serializable, Cloneable
{
    /** For Serializable */
    static final long serialVersionUID = 4399447040000646537L;
    /** Static Image for this class*/
    public static ImageIcon formulaImage = Handler.instance().getImage("mg_ema.gif");

    private double m_shape_coeff;

    /** Cached values */
    private transient OptCnst cachedOC = null;
    private transient double cachedWavelength;
    private transient double cachedFraction = 1.0;
    private transient double cachedShapeCoeff;
    private transient Material cachedHost;
    private transient Material cachedGuest;

    public MaxwellGarnettEMA()
    {
        // Default model: 10% Void.mat and 90% Si.mat, both fetched from DbManager, with
        // constituent 1 as host.
        super(2, 1);
        m_shape_coeff = 2.0;
        MaxwellGarnettEMA mg = this;
        Material sq = (Material) DbManager.instance().getItem("Material", "Void.mat");
        Material cr = (Material) DbManager.instance().getItem("Material", "Si.mat");
        mg.setConstituent(0, sq);
        mg.setConstituent(1, cr);
        mg.setFv(0, 10.0);
        mg.setFv(1, 90.0);
        mg.setHostIndex(1);

    }

    /**
     * Create a new MaxwellGarnett material from a given model instance
     *
     * @param model
     */
    public MaxwellGarnettEMA(MaxwellGarnettEMA model)
    {
        // Run Base version
        super(model);
        this.m_shape_coeff = model.getShapeCoefficient();
    }

    public double getShapeCoefficient()
    {
        return m_shape_coeff;
    }

    public void setShapeCoefficient(double sc)
    {
        m_shape_coeff = sc;
    }

    @Override
    public ImageIcon getFormulaImage()
    {
        return formulaImage;
    }

    /**
     * Get the type of this Material
     * @return material_type 1
     */
    @Override
    public String getMaterialType()
    {
        return ema_material_type[1];
    }

    /**
     * Calculate the optical constants at a given wavelength.
     *
     * @param wl the wavelength
     * @return         the optical constants
     */
    @Override
    public OptCnst calOC(Wavelength wl)
    {
        // Converts a percentage into a fraction, so 10.0 becomes 0.1. With host index 1, this
        // reads the volume fraction of constituent 0.
        double fraction = getFv(1 - this.getHostIndex()).getValue() / 100.0;
        double wavelength = wl.getValue1(0);
        Material host = getConstituent(this.getHostIndex());
        Material guest = getConstituent(1 - this.getHostIndex());

        // If same wavelength, vf, shape coefficient and constituents return cached value
        if (cachedOC == null || fraction != cachedFraction || wavelength != cachedWavelength
                || m_shape_coeff != cachedShapeCoeff || host != cachedHost || guest != cachedGuest)

        {
            cachedWavelength = wavelength;
            cachedFraction = fraction;
            cachedShapeCoeff = m_shape_coeff;
            cachedHost = host;
            cachedGuest = guest;
        }
        else
        {
            return cachedOC;
        }


        Complex eps1, eps2, epsa, ratio, num, den;

        // eps1 is the host dielectric function and eps2 the other constituent. 1 - hostIndex
        // assumes exactly two constituents.
        eps1 = getConstituent(this.getHostIndex()).calOC(wl).getValue(0);

        eps2 = getConstituent(1 - this.getHostIndex()).calOC(wl).getValue(0);
        // Computes eps = eps1 * (1 + s f r) / (1 - f r), where r = (eps2 - eps1) / (eps2 + s eps1)
        // and s is the shape coefficient. With s = 2 this is the spherical Maxwell Garnett form. A
        // fraction of 0 gives back eps1.
        epsa = Complex.add(eps2, Complex.multiply(this.m_shape_coeff, eps1));
        ratio = Complex.divide(Complex.subtract(eps2, eps1), epsa);
        num = Complex.multiply(this.m_shape_coeff * this.cachedFraction, ratio).add(1.0);
        den = Complex.subtract(1.0, Complex.multiply(this.cachedFraction, ratio));
        // eps2 is reused here to hold the mixture result.
        eps2 = Complex.divide(num, den).multiply(eps1);
        
        OptCnst result = new OptCnst(OptCnst.DC_P, eps2);
        
        // Cache results
        this.cachedOC = result;
        
        // Done
        return result;
    }

    /**
     * Clone this object
     *
     * @return Object - the cloned object cast in this case as MaxwellGarnettEMA
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // The shape coefficient is a primitive and is copied by super.clone.
        MaxwellGarnettEMA result = null;
        // The constituent list is cloned from the parent.
        result = (MaxwellGarnettEMA) super.clone();
        return result;
    }

    /**
     * Compare this material to another
     *
     * @param mat The material to compare with
     * @return true if the two materials are the same
     */
    public boolean equals(MaxwellGarnettEMA mat)
    {
        boolean result = true;
        // An exact double comparison. The base comparison only runs when the coefficients match.
        result = (this.m_shape_coeff == mat.getShapeCoefficient());
        if (result)
        {
            result = super.equals(mat);
        }
        return result;
    }

    /**
     * Exports this material into the XML format
     *
     * @return the JDOM Element representing this material
     */
    @Override
    public Element exportXML()
    {
        Element result = null;

        result = super.exportXML();
        // Adds a second material_type element carrying the EMA type name, after the class-name
        // element written by the base class.
        result.addContent(new Element(MATERIAL_TYPE_TAG).setText(ema_material_type[1]));
        return result;
    }

    public static void main(String[] args)
    {
        Handler h = Handler.instance();
        // Configure log4j
        h.configureLog();
        // Set look and feel
        h.setLookFeel();

        // Configure the user - important so that we can resolve the constituents
        ConfigurationManager cm = ConfigurationManager.instance();
        // A user profile must be loaded before the constructor runs, because the default
        // constituents are resolved through DbManager.
        cm.loadUserProfile("Administrator");

        // Create the material
        MaxwellGarnettEMA mg = new MaxwellGarnettEMA();
        // Bounce the constituents
        Material host = mg.getConstituent(mg.getHostIndex());
        Wavelength wl = new Wavelength(Wavelength.NM, 632.8);
        OptCnst oc_host = host.getOC(wl);
        System.out.println("Host n= " + oc_host.getValue(3));

        // Calculate the EMA
        OptCnst mg_oc = mg.getOC(wl);
        System.out.println("Host vf= " + mg.getFv(mg.getHostIndex()).getValue() +
                "Constituent vf= " + mg.getFv(1 - mg.getHostIndex()).getValue());
        System.out.println("MG n= " + mg_oc.getValue(3));
        // Set host vf to 100 and cosntituen tto 0 to see what happens when we get to MG edge points - N should equal to host RI value
        mg.setFv(mg.getHostIndex(), 100.0);
        System.out.println("Host vf= " + mg.getFv(mg.getHostIndex()).getValue() +
                "Constituent vf= " + mg.getFv(1 - mg.getHostIndex()).getValue());
        OptCnst mg_oc_1 = mg.getOC(wl);
        System.out.println("100% host: MG n= " + mg_oc_1.getValue(3));
        mg.setFv(mg.getHostIndex(), 0.0);
        OptCnst mg_oc_2 = mg.getOC(wl);
        System.out.println("Host vf= " + mg.getFv(mg.getHostIndex()).getValue() +
                "Constituent vf= " + mg.getFv(1 - mg.getHostIndex()).getValue());
        System.out.println("0% host: MG n= " + mg_oc_2.getValue(3));
    }
}
