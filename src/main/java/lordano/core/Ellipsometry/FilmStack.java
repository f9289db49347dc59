package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.jdom.Element;

import lordano.core.Math.Parameter;
import lordano.utils.Handler;
import lordano.utils.ObjectsPool;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFProperties;

public class FilmStack implements Serializable, Cloneable {

    static final long serialVersionUID = -5516554066926884813L;

    private transient FilmStack.CacheResetListener changeListener;
    private transient IncoherentFilmstack incoherentCache;

    private transient Enumeration paramCache;

    private Vector m_layers;
    private String m_name;
    private String m_comment;

    private Material m_ambient;
    private Material m_substrate;
    private Wavelength m_maxWl, m_minWl;

    private Parameter m_roughCoeff, m_scaleCoeff, m_offset, m_dullFactor;
    private boolean hasOrderSearch;

//--------------------------------------------------------------------------------------------------------------------//

    /**
     * Result Attribute for a simulation.
     */
    public static final class Results {

        private Complex rp, rs;
        private Complex tp, ts, transNorms, transNormp;
        private double angle, wavelength;
        private double reflectanceS;                //!< Reflectance S in percent
        private double reflectanceP;                //!< Reflectance P in percent
        private double transmittanceS;                //!< Transmittance S in percent
        private double transmittanceP;                //!< Transmittance P in percent

//--------------------------------------------------------------------------------------------------------------------//

        /**
         * Constructs a results object for a Filmstack.
         * This is the expected result object to be passed into the FilmStack.evaluate method
         */
        public Results() {
            rp = new Complex(0, 0);
            rs = new Complex(0, 0);
            tp = new Complex(0, 0);
            ts = new Complex(0, 0);
            reflectanceS = 0.0;
            reflectanceP = 0.0;
            transmittanceS = 0.0;
            transmittanceP = 0.0;
        }
//--------------------------------------------------------------------------------------------------------------------//
        public final double getWavelength() {
            return wavelength;
        }

        public final double getAngle() {
            return angle;
        }

        /**
         Reflectance P, polarized in the plane of incidence
         */
        public final double getReflectance_p() {
            return reflectanceP;
        }

        /**
         Reflectance S, polarized perpendicular to the plane of incidence
         */
        public final double getReflectance_s() {
            return reflectanceS;
        }

        /**
         Transmittance in the P-plane (inplane)
         */
        public final double getTransmittance_p() {
            // The getter recomputes transmittance from tp every time. It therefore reflects any
            // later scaling of tp, such as the normalization in setTransNormp.
            transmittanceP = 100.0 * (tp.re * tp.re + tp.im * tp.im);
            return transmittanceP;
        }

        /**
         Transmittance in the S-plane (out of plane linear)
         */
        public final double getTransmittance_s() {
            transmittanceS = 100.0 * (ts.re * ts.re + ts.im * ts.im);
            return transmittanceS;
        }
//--------------------------------------------------------------------------------------------------------------------//
        public final Complex getrp() {
            return rp;
        }

        public final Complex getrs() {
            return rs;
        }

        public final Complex gettp() {
            return tp;
        }

        public final Complex getts() {
            return ts;
        }

        /**
         * This is 1 - (rs + ts) computed on complex amplitudes, not on intensities.
         */
        public final Complex getas() {
            Complex temp = Complex.add(rs, ts);
            Complex as = Complex.subtract(new Complex(1.0, 0.0), temp);
            return as;
        }

        public final Complex getap() {
            Complex temp = Complex.add(rp, tp);
            Complex ap = Complex.subtract(new Complex(1.0, 0.0), temp);
            return ap;
        }

        /**
         * Absorption is 100 minus R minus T in percent. It reads reflectanceP as last set by
         * evaluate.
         */
        public final double getAbsorption_p() {
            double sum = reflectanceP + getTransmittance_p();
            return 100.0 - sum;
        }

        public final double getAbsorption_s() {
            double sum = reflectanceS + getTransmittance_s();
            return 100.0 - sum;
        }

        /**
         * ts is multiplied in place by sqrt(|Re(ambient/substrate)|). Calling this twice scales ts
         * twice.
         */
        public final void setTransNorms(Complex ambientNorm, Complex subNorm) {
            this.transNorms = Complex.divide(ambientNorm, subNorm);
            ts.multiply(Math.sqrt(Math.abs(transNorms.re)));
        }

        public final Complex getTransNorms() {
            return transNorms;
        }

        public final void setTransNormp(Complex ambientNorm, Complex subNorm) {
            this.transNormp = Complex.divide(ambientNorm, subNorm);
            tp.multiply(Math.sqrt(Math.abs(transNormp.re)));
        }

        public final Complex getTransNormp() {
            return transNormp;
        }

    }

//--------------------------------------------------------------------------------------------------------------------//

    public FilmStack() {
        // The default stack has an ambient with default constants and a substrate of NoDispRI(3.5,
        // 0, 0). The listener line repeats what the two-argument constructor already does.
        this(new NoDispRI(), new NoDispRI(3.5, 0.0, 0.0));
        changeListener = new CacheResetListener();
    }

    /**
     * Create a bare bones filmstack using the give materials for the ambient and substrate
     *
     * @param ambient   material to use as the ambient
     * @param substrate material to use as the substrate
     */
    public FilmStack(Material ambient, Material substrate) {
        m_ambient = ambient;
        m_substrate = substrate;

        m_layers = new Vector();
        // The default name is the substrate name with "_flmstk" appended. The range starts as the
        // substrate's range until layers narrow it.
        m_name = substrate.getName() + "_flmstk";
        m_comment = "comment";
        m_minWl = substrate.getMinWavelength();
        m_maxWl = substrate.getMaxWavelength();
        hasOrderSearch = false;

        paramCache = null;
        changeListener = new CacheResetListener();
    }
//--------------------------------------------------------------------------------------------------------------------//

    public FilmStack reset(Material ambient, Material substrate) {
        m_ambient = ambient;
        m_substrate = substrate;

        // The layer vector is cleared in place when it exists. Listeners already attached to the
        // old layers' parameters are not removed here.
        if (m_layers != null) m_layers.removeAllElements();
        else m_layers = new Vector();
        m_name = substrate.getName() + "_flmstk";
        m_comment = "comment";
        m_minWl = substrate.getMinWavelength();
        m_maxWl = substrate.getMaxWavelength();

        paramCache = null;
        hasOrderSearch = false;
        // Any incoherent cache is released, because it was built from the previous stack.
        if (incoherentCache != null)
            refreshFilmstack();
        return this;
    }
//--------------------------------------------------------------------------------------------------------------------//

    /**
     * copy the fields of another filmstack into this one
     *
     * @param fs Filmstack to copy
     */
    public void copyFilmstack(FilmStack fs) {
        m_ambient = fs.getAmbient();
        m_substrate = fs.getSubstrate();
        m_name = fs.getName();
        m_comment = fs.getComment();
        // The range is taken from the new substrate only. Layers added below widen nothing,
        // because addLayer rescales the range after each one.
        m_minWl = m_substrate.getMinWavelength();
        m_maxWl = m_substrate.getMaxWavelength();
        hasOrderSearch = fs.getOrderSearch();
        m_layers.removeAllElements();
        // Layers are added by reference, not cloned. Both stacks then share the same Layer objects
        // and their parameters.
        for (int i = 0, ii = fs.getNumLayers(); i < ii; i++)
            addLayer(fs.getLayer(i));
        if (fs.m_roughCoeff != null)
            m_roughCoeff = fs.getRoughness();
        if (fs.m_scaleCoeff != null)
            m_scaleCoeff = fs.getScaleCoeff();
        if (fs.m_offset != null)
            m_offset = fs.m_offset;
        if (fs.m_dullFactor != null)
            m_dullFactor = fs.getDullFactor();
    }
//--------------------------------------------------------------------------------------------------------------------//

    private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        // changeListener is transient, so it is null after deserialization. It must be recreated
        // and attached to every parameter, or parameter changes would not clear the incoherent
        // cache.
        if (this.changeListener == null) {
            //create and add the object's listener
            changeListener = new CacheResetListener();
            final Enumeration em = parameters();
            while (em.hasMoreElements())
                ((Parameter) em.nextElement()).addPropertyChangeListener(changeListener);
        }
    }

    /**
     * get the name of this filmstack
     *
     * @return name of filmstack as a string
     */
    public String getName() {
        return m_name;
    }

    /**
     * set name of this filmstack
     *
     * @param name new name to set for this filmstack
     */
    public void setName(String name) {
        m_name = name;
    }

    /**
     * get the comment attached to this filmstack
     *
     * @return String of the comment contained in this filmstack
     */
    public String getComment() {
        return m_comment;
    }

    /**
     * Write a new comment for this filmstack
     *
     * @param comment comment to write
     */
    public void setComment(String comment) {
        m_comment = comment;
    }

    /**
     * obtain the parameter object for roughness
     *
     * @return roughness parameter object, created on first use
     */
    public Parameter getRoughness() {
        // The coefficient is created lazily. Its presence also switches the roughness step on in
        // evaluate, provided it is set to calculate or display.
        if (m_roughCoeff == null) {
            m_roughCoeff = new Parameter("Rough", 0.0);
            m_roughCoeff.setSignDigit(2);
            m_roughCoeff.setConstraintMin(0.0);
            m_roughCoeff.setConstraintMax(1000);
            m_roughCoeff.addPropertyChangeListener(changeListener);
        }
        return m_roughCoeff;
    }

    /**
     * obtain the parameter object for dull
     *
     * @return dull parameter object, created on first use
     */
    public Parameter getDullFactor() {
        if (m_dullFactor == null) {
            m_dullFactor = new Parameter("Dull", 0.0);
            m_dullFactor.setSignDigit(2);
            m_dullFactor.setConstraintMin(0.0);
            m_dullFactor.setConstraintMax(1000);
            m_dullFactor.addPropertyChangeListener(changeListener);
        }
        return m_dullFactor;
    }

    /**
     * obtain the parameter object for scale co-efficient
     *
     * @return scale coeff parameter object, created on first use
     */
    public Parameter getScaleCoeff() {
        if (m_scaleCoeff == null) {
            // Scale starts at 1.0, so by default it leaves the amplitudes unchanged. Unlike
            // roughness and dull, it has no upper constraint.
            m_scaleCoeff = new Parameter("Scale", 1.0);
            m_scaleCoeff.setSignDigit(2);
            m_scaleCoeff.setConstraintMin(0.0);
            m_scaleCoeff.addPropertyChangeListener(changeListener);
        }
        return m_scaleCoeff;
    }

    /**
     * obtain the parameter object for offset
     *
     * @return offset parameter object, created on first use
     */
    public Parameter getOffset() {
        if (m_offset == null) {
            // Offset starts at 1.0. It is subtracted in percent in evaluate once it is set to
            // calculate or display.
            m_offset = new Parameter("Offset", 1.0);
            m_offset.setSignDigit(2);
            m_offset.setConstraintMin(0.0);
            m_offset.addPropertyChangeListener(changeListener);
        }
        return m_offset;
    }

    /**
     * switch for searching order state of the filmstack
     *
     * @param state state to turn order searching
     */
    public void setOrderSearch(boolean state) {
        hasOrderSearch = state;
    }

    /**
     * get the order search state of the filmstack
     *
     * @return state in order searching
     */
    public boolean getOrderSearch() {
        return hasOrderSearch;
    }

    /**
     * check if the wavelength is in range of this filmstack, clamping it to the range if not
     *
     * @param wl wavelength to check
     * @returns true if it is in the range
     */
    public boolean rangeCheck(Wavelength wl) {
        boolean ok = true;
        // Out-of-range wavelengths are clamped in place through unit index 1. The caller's
        // Wavelength object is modified.
        if (!wl.lessThanEqual(m_maxWl)) {
            wl.setValue(Wavelength.NM, m_maxWl.getValue(Wavelength.NM));
            ok = false;
        }
        if (!(m_minWl.lessThanEqual(wl))) {
            wl.setValue(Wavelength.NM, m_minWl.getValue(1));
            ok = false;
        }
        return ok;
    }

    /**
     * Check if a wavelength is within the wavelength range of this filmstack
     *
     * @param wl wavelength to check
     * @returns true if it is in the wavelength range
     */
    public boolean isInRange(Wavelength wl) {
        boolean ok = false;
        // The range is inclusive at both ends: min <= wl <= max.
        if (wl.lessThanEqual(m_maxWl) && !wl.lessThan(m_minWl)) {
            ok = true;
        }
        return ok;
    }

    /**
     * check if any of the layers in this filmstack are linked
     *
     * @return true, one or more of the layers are linked.
     */
    public boolean isLinked() {
        boolean isLinked = false;
        int numberLayers;
        if ((numberLayers = getNumLayers()) > 0) {
            for (int i = 0; i < numberLayers; i++) {
                if (getLayer(i).isLinked()) return true;
            }
        }
        return isLinked;
    }

    /**
     * The range starts very wide, from 1.0 to 1e16 in unit 0. It is then narrowed to the
     * intersection of the substrate's range and every layer material's range.
     */
    public void scaleWavelengthRange() {
        m_minWl = new Wavelength(Wavelength.ANGSTROM, 1.0);
        m_maxWl = new Wavelength(Wavelength.ANGSTROM, 1e16);
        Wavelength wl = m_substrate.getMinWavelength();
        if (!wl.lessThanEqual(m_minWl))
            m_minWl = new Wavelength(wl);
        if ((wl = m_substrate.getMaxWavelength()).lessThan(m_maxWl))
            m_maxWl = new Wavelength(wl);
        if (m_layers.size() > 0) {
            for (int i = 0; i < m_layers.size(); i++) {
                Material m_mat = ((Layer) m_layers.elementAt(i)).getMaterial();
                Wavelength minLayerWl = m_mat.getMinWavelength();
                Wavelength maxLayerWl = m_mat.getMaxWavelength();
                if (!minLayerWl.lessThanEqual(m_minWl))
                    m_minWl = new Wavelength(minLayerWl);
                if (maxLayerWl.lessThan(m_maxWl))
                    m_maxWl = new Wavelength(maxLayerWl);
            }
        }
    }

    /**
     * Obtain the minimum wavelength range for this filmstack.
     * The minimum wavelength allowed for this filmstack is restricted by the substrate and the layer materials
     *
     * @return minimum value allowed in the wavelength range as a Wavelength
     */
    public Wavelength getMinWavelength() {
        return m_minWl;
    }

    /**
     * Obtain the maximum wavelength range for this filmstack.
     * The maximum wavelength allowed for this filmstack is restricted by the substrate and the layer materials
     *
     * @return maximum value allowed in the wavelength range as a Wavelength
     */
    public Wavelength getMaxWavelength() {
        return m_maxWl;
    }

    /**
     * change the wavelength ranges allowed for this filmstack
     *
     * @param newMinimum new minimum wavelength allowed for this filmstack
     * @param newMaximum new maximum wavelength allowed for this filmstack
     */
    public final void limitRange(Wavelength newMinimum, Wavelength newMaximum) {
        // The minimum can only rise and the maximum only fall, so the range never widens here. The
        // existing Wavelength objects are mutated in place.
        if (!newMinimum.lessThan(m_minWl))
            m_minWl.setValue(0, newMinimum.getValue(Wavelength.ANGSTROM));
        if (newMaximum.lessThan(m_maxWl))
            m_maxWl.setValue(Wavelength.ANGSTROM, newMaximum.getValue(Wavelength.ANGSTROM));
    }

    /**
     * Obtain the reference to the ambient
     *
     * @return reference to the material interface
     */
    public Material getAmbient() {
        return m_ambient;
    }

    /**
     * Obtain the reference to the substrate
     *
     * @return reference to the material interface
     */
    public Material getSubstrate() {
        return m_substrate;
    }

    public Layer getLayer(int index) {
        return (Layer) (m_layers.elementAt(index));
    }

    public int getNumLayers() {
        // Trimming capacity does not change the size. It happens on every count query.
        m_layers.trimToSize();
        return m_layers.size();
    }

    public void setAmbient(Material mat) {
        m_ambient = mat;
    }

    public void setSubstrate(Material mat) {
        m_substrate = mat;
    }

    /**
     * Every parameter of the new layer gets the cache-reset listener, so edits invalidate the
     * incoherent cache. The parameter cache is also cleared.
     */
    public void addLayer(Layer layer) {
        m_layers.addElement(layer);
        scaleWavelengthRange();
        paramCache = null;

        final Enumeration em = layer.parameters();
        while (em.hasMoreElements())
            ((Parameter) em.nextElement()).addPropertyChangeListener(changeListener);
    }

    public void insertLayer(int index, Layer layer) {
        m_layers.insertElementAt(layer, index);
        scaleWavelengthRange();
        paramCache = null;

        final Enumeration em = layer.parameters();
        while (em.hasMoreElements())
            ((Parameter) em.nextElement()).addPropertyChangeListener(changeListener);
    }

    public void removeLayer(int i) {
        final Layer layer = (Layer) m_layers.remove(i);
        scaleWavelengthRange();
        paramCache = null;

        final Enumeration em = layer.parameters();
        while (em.hasMoreElements())
            ((Parameter) em.nextElement()).removePropertyChangeListener(changeListener);
    }

    /**
     * Unlike removeLayer, this neither detaches listeners nor rescales the wavelength range.
     */
    public void removeAllLayers() {
        m_layers.removeAllElements();
        paramCache = null;
    }

    public void changeLayer(int index, Layer layer) {
        // Listeners are detached from the old layer only when the index already exists.
        // setElementAt still throws for an index at or beyond the size.
        if (index < m_layers.size()) {
            final Layer old = (Layer) m_layers.get(index);
            if (old != null) {
                final Enumeration em = old.parameters();
                while (em.hasMoreElements())
                    ((Parameter) em.nextElement()).removePropertyChangeListener(changeListener);
            }
        }
        m_layers.setElementAt(layer, index);

        final Enumeration em = layer.parameters();
        while (em.hasMoreElements())
            ((Parameter) em.nextElement()).addPropertyChangeListener(changeListener);

        scaleWavelengthRange();
        paramCache = null;
    }
//--------------------------------------------------------------------------------------------------------------------//

    /**
     * Swap a tabular material's real or imaginary index parameter for calculation, selected by a key.
     * Adds the wavelength to the tabular material and returns the resulting parameter.
     *
     * @param key  parameter name; one containing "substrate" or without "_" targets the substrate, otherwise
     *             the text before "_" is the layer number. Containing "N" selects the real index,
     *             anything else the imaginary index
     * @param wave wavelength to create
     * @return the parameter that the key needs to be bound to
     */
    public Parameter swapCalcParameter(String key, Wavelength wave) {
        Parameter search = getParameterByName(key, true);
        if (search != null) {
            search.setCalculate(false);
            search.setDisplayed(false);
        }
        Tabular mat;
        // A key with "_" and without "substrate" is treated as a layer key whose number comes
        // before "_". Any other key targets the substrate.
        if (key.indexOf("_") != -1 && key.indexOf("substrate") == -1) {
            mat = (Tabular) getLayer(Integer.parseInt(key.substring(0, key.indexOf("_"))) - 1).getMaterial();
        } else {
            mat = (Tabular) getSubstrate();
        }
        //add a wavelength and get its parameters
        final Parameter[] params = mat.addWavelength(wave);
        Parameter calc;                                  //the returning parameter
        // Any "N" anywhere in the key selects the real index, including an "N" in the layer or
        // material text.
        if (key.indexOf("N") != -1) {
            params[0].setCalculate(true);
            params[0].setDisplayed(true);
            calc = params[0];                          //return real index
        } else {
            params[1].setCalculate(true);
            params[1].setDisplayed(true);
            calc = params[1];                          //return imaginary
        }
        paramCache = null;                                     //destroy the old parameters cache
        return calc;
    }
//--------------------------------------------------------------------------------------------------------------------//
    /*
     * Performs a deep copy of this FilmStack and all of its members.
     * Any Linked parameters are preserved.
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies references. Every mutable member is then replaced with its own clone,
        // so the two stacks share no state.
        FilmStack clone = (FilmStack) super.clone();
        clone.m_ambient = (Material) m_ambient.clone();
        clone.m_substrate = (Material) m_substrate.clone();
        clone.m_layers = new Vector(m_layers.size());
        for (int i = 0; i < m_layers.size(); i++)
            clone.m_layers.add(((Layer) m_layers.elementAt(i)).clone());
        clone.m_minWl = (Wavelength) m_minWl.clone();
        clone.m_maxWl = (Wavelength) m_maxWl.clone();
        clone.m_name = new String(m_name);
        clone.m_comment = new String(m_comment);

        if (m_roughCoeff != null)
            clone.m_roughCoeff = (Parameter) m_roughCoeff.clone();
        if (m_scaleCoeff != null)
            clone.m_scaleCoeff = (Parameter) m_scaleCoeff.clone();
        if (m_offset != null)
            clone.m_offset = (Parameter) m_offset.clone();
        if (m_dullFactor != null)
            clone.m_dullFactor = (Parameter) m_dullFactor.clone();

        // reset the linked parameters
        LinkHelper.restoreLayerLinks(this, clone);
        LinkHelper.restoreMaterialLinks(this, clone);
        // The clone must not share this stack's incoherent cache, so it builds its own.
        clone.incoherentCache = null;

        //reset the listeners for the parameters
        if (changeListener != null) {
            // The clone gets its own listener, whose owner is the clone, so its events reset the
            // clone's cache.
            clone.changeListener = clone.new CacheResetListener();
            final Enumeration em = clone.parameters();
            Parameter p;
            while (em.hasMoreElements()) {
                p = (Parameter) em.nextElement();
                p.removePropertyChangeListener(changeListener);
                p.addPropertyChangeListener(clone.changeListener);
            }
        }
        return clone;
    }

    /**
     * compare this filmstack to another for equality of values
     *
     * @param fs filmstack to compare to
     * @return true if equal
     */
    public boolean equals(FilmStack fs) {
        int num = getNumLayers();
        // Stacks are equal only with the same layer count, substrate and ambient. The range, name
        // and order-search flag are compared only when there is at least one layer.
        boolean flag = (fs.getNumLayers() == num && getSubstrate().equals(fs.getSubstrate()) && getAmbient().equals(fs.getAmbient()));
        if (flag && num > 0) {
            for (int i = 0; i < num; i++) {
                if (!((Layer) m_layers.elementAt(i)).equals(fs.getLayer(i))) {
                    flag = false;
                    break;
                }
            }
            if (flag)
                if (!m_minWl.equals(fs.getMinWavelength()) ||
                        !m_maxWl.equals(fs.getMaxWavelength()) ||
                        !m_name.equals(fs.getName()) ||
                        hasOrderSearch != fs.getOrderSearch())
                    flag = false;
        }
        if (flag) {
            // getRoughness and getScaleCoeff create the coefficient when it is missing, so
            // comparing them has the side effect of adding it to both stacks.
            if ((fs.getRoughness() == null && getRoughness() != null) ||
                    (fs.getRoughness() != null && getRoughness() == null))
                flag = false;
            else if (fs.getRoughness() == null && getRoughness() == null)
                flag = true;
            else
                flag = fs.getRoughness().equals(getRoughness());
        }
        if (flag && flag) {
            if ((fs.getScaleCoeff() == null && getScaleCoeff() != null) ||
                    (fs.getScaleCoeff() != null && getScaleCoeff() == null))
                flag = false;
            else if (fs.getScaleCoeff() == null && getScaleCoeff() == null)
                flag = true;
            else
                flag = fs.getScaleCoeff().equals(getScaleCoeff());
        }

        return flag;
    }
//--------------------------------------------------------------------------------------------------------------------//

    /**
     * Evaluate thickness associated to one phase shift cycle
     *
     * @param layer Layer to evaluate
     * @param wl    Wavelength to evaluate
     * @param ang   Angle of incidence
     * @return Cycle thickness
     */
    public Thickness getCycleThickness(Layer layer, Wavelength wl, Angle ang) {
        // The refraction angle in the ambient via Snell's law sets the normalization used for the
        // layer's one-cycle thickness.
        final OptCnst oci = m_ambient.getOC(wl);
        Complex z0i = OptCnst.snell(oci, ang);
        OptCnst oc = layer.getMaterial().getOC(wl);
        return layer.FilmCycleThickness(oc.normalize(z0i), wl);
    }
    //-----------------------------------------------------------------------------------------------//

    /**
     * this function calculates the reflectance r and transmittance t for a wavelength/angle.
     * The results object is filled with the input wavelength/angle and r/t info
     *
     * @param points Result object containing the result
     * @param wl     Wavelength to consider
     * @param ang    Angle of incidence
     */

    public void evaluate(Results points, Wavelength wl, Angle ang) {
        //take the working matrices from the object pool
        ObjectsPool objpool = ObjectsPool.instance();
        // Four pooled working matrices are used: s product, p product, and the per-layer p and s
        // matrices. They are handed back at the end of evaluate.
        CLMatrix[] temp = objpool.getMatrixArray();
        CLMatrix m_smat = temp[0];
        CLMatrix m_pmat = temp[1];
        CLMatrix localp = temp[2];
        CLMatrix locals = temp[3];

        final OptCnst oci = m_ambient.getOC(wl);
        Complex z0i = OptCnst.snell(oci, ang);

        int index = m_layers.size();


        boolean excFlag = false;

        // derive the CL matrices for the stack
        if (incoherentCache == null && IncoherentFilmstack.getIncoherentLayerIndex(this) == -1) {
            while (index-- > 0) {
                final Layer layer = (Layer) m_layers.elementAt(index);
                try {
                    layer.calCLMat(localp, locals, wl, z0i);
                    m_smat.multiply(locals);
                    m_pmat.multiply(localp);
                } catch (LordaNoException e) {
                    excFlag = true;
                    break;
                }
            }
        } else {
            if (incoherentCache == null) {
                incoherentCache = new IncoherentFilmstack(this);
            }
            // The incoherent result holds squared magnitudes in the order Rp, Rs, Tp, Ts. Their
            // square roots are stored as real amplitudes, so the phase information is lost on this
            // path.
            double[] rtSquares = incoherentCache.calculate(wl, ang, oci);
            points.rp.re = Math.sqrt(rtSquares[0]);
            points.rp.im = 0.0;

            points.rs.re = Math.sqrt(rtSquares[1]);
            points.rs.im = 0.0;

            points.tp.re = Math.sqrt(rtSquares[2]);
            points.tp.im = 0.0;

            points.ts.re = Math.sqrt(rtSquares[3]);
            points.ts.im = 0.0;
        }

        //s & a & p phase calculation
        OptCnst.Normalized oc_ai = oci.normalize(z0i),
                oc_as = !excFlag ? m_substrate.getOC(wl).normalize(z0i)
                        : ((Layer) m_layers.elementAt(index)).getMaterial().getOC(wl).normalize(z0i);

        // When the incoherent cache is in use, the amplitudes are already set from the cached
        // intensities, so the matrix-based r and t must not overwrite them.
        if (incoherentCache == null) {//don't do the S&P calculations if the incoherent cache is in use
            // get r and t matrices
            computeAmplitudes(points.rs, points.ts, m_smat, oc_as.m_s, oc_ai.m_s, excFlag);
            computeAmplitudes(points.rp, points.tp, m_pmat, oc_as.m_p, oc_ai.m_p, excFlag);
        }
        // The BIL sign convention negates the real part of rp and the imaginary part of rs. This
        // happens before roughness, scale and offset are applied.
        if (TFProperties.General_Convention.equals("BIL")) {
            points.rp.re = -points.rp.re;
            points.rs.im = -points.rs.im;
        }
        //apply roughness
        if (m_roughCoeff != null && (m_roughCoeff.isCalculate() || m_roughCoeff.isDisplayed())) {
            // Roughness damping is exp(-(4*pi*sigma/lambda)^2 / 2), applied to all four
            // amplitudes. For example, sigma = 2 and lambda = 500 give d of about 0.0503 and a
            // factor of about 0.9987.
            double d = (4 * Math.PI * m_roughCoeff.getValue()) / wl.getValue(Wavelength.ANGSTROM);
            d = Math.exp(-(d * d) / 2.0);
            points.rs.multiply(d);
            points.rp.multiply(d);
            points.ts.multiply(d);
            points.tp.multiply(d);
        }
        // Scale multiplies the amplitudes, not the intensities, so reflectance scales by the
        // square of the coefficient. A scale of 0.9 gives 81 percent of the reflectance.
        if (m_scaleCoeff != null && (m_scaleCoeff.isCalculate() || m_scaleCoeff.isDisplayed())) {
            points.rs.multiply(m_scaleCoeff.getValue());
            points.rp.multiply(m_scaleCoeff.getValue());
            points.ts.multiply(m_scaleCoeff.getValue());
            points.tp.multiply(m_scaleCoeff.getValue());
        }

        // Offset is subtracted in percent from the reflectance intensity and clamped at zero. The
        // amplitude is then rebuilt with the same im/re ratio. This step is skipped when the real
        // part is 0, which avoids dividing by zero in the ratio.
        if (m_offset != null && (m_offset.isCalculate() || m_offset.isDisplayed())) {
            double reflect;
            if (points.rp.re != 0.0) {
                reflect = intensityPercent(points.rp);
                reflect -= m_offset.getValue();
                reflect /= 100;
                if (reflect < 0.0) reflect = 0.0;
                // The ratio keeps the phase only up to sign: the new real part is always
                // non-negative. For example, R = 25% with offset 5 gives 0.20. With a ratio of
                // 0.75, re = sqrt(0.20/1.5625) ≈ 0.358.
                double r = points.rp.im / points.rp.re;
                points.rp.re = Math.sqrt(reflect / (1 + r * r));
                points.rp.im = r * points.rp.re;
            }
            if (points.rs.re != 0.0) {
                reflect = intensityPercent(points.rs);
                reflect -= m_offset.getValue();
                reflect /= 100;
                if (reflect < 0.0) reflect = 0.0;
                double r = points.rs.im / points.rs.re;
                points.rs.re = Math.sqrt(reflect / (1 + r * r));
                points.rs.im = r * points.rs.re;
            }
        }

        if (m_dullFactor != null && (m_dullFactor.isCalculate() || m_dullFactor.isDisplayed())) {
            // Dull damping uses half the stack's wavelength span in place of the wavelength in the
            // roughness formula. For example, a range of 300 to 900 gives a divisor of 300.
            double d = getMaxWavelength().getValue(0) - getMinWavelength().getValue(0);
            d = (4 * Math.PI * m_dullFactor.getValue()) / (d / 2);
            d = Math.exp(-(d * d) / 2.0);
            points.rs.multiply(d);
            points.rp.multiply(d);
            points.ts.multiply(d);
            points.tp.multiply(d);
        }


        points.reflectanceS = intensityPercent(points.rs);
        points.reflectanceP = intensityPercent(points.rp);
        // The transmission normalization is applied only on the coherent path, because incoherent
        // transmissions are already intensity-based.
        if (incoherentCache == null) {//set transmitted norms if the incoherent cache is not being used
            points.setTransNorms(oc_as.m_s, oc_ai.m_s);
            points.setTransNormp(oc_as.m_p, oc_ai.m_p);
        }
        points.wavelength = wl.getValue(Wavelength.MICRON);
        points.angle = ang.getValue(Angle.DEG);
        // The matrix array is returned to the pool only on normal exit. An exception thrown before
        // this line, for example a ClassCastException in the layer fetch, does not return it.
        objpool.returnMatrixArray(temp);
    }

    private static double intensityPercent(Complex c) {
        return 100 * (c.re * c.re + c.im * c.im);
    }

    //------------------------------------------------------------------------------------------------//
    private static void computeAmplitudes(Complex r, Complex t, CLMatrix mat, Complex oc_s, Complex oc_a, boolean failed) {
        //this information is used to get the amplitudes reflection(r) and transmission(t)
        //   a0 = (M[0][0] + oc_s*M[0][1]) * oc_a,   a1 = M[1][0] + oc_s*M[1][1]
        //      a0 - a1               2*oc_a
        // r = ---------   and   t = ---------
        //      a0 + a1              a0 + a1
        Complex a0 = new Complex(mat.elementAt(0, 1));
        a0.multiply(oc_s);
        a0.add(mat.elementAt(0, 0));
        a0.multiply(oc_a);

        Complex a1 = new Complex(mat.elementAt(1, 1));
        a1.multiply(oc_s);
        a1.add(mat.elementAt(1, 0));

        final Complex discriminant = Complex.add(a0, a1);

        r.re = a0.re;
        r.im = a0.im;
        r.subtract(a1);
        r.divide(discriminant);

        // When the layer loop failed, the matrices are incomplete, so transmission is set to zero
        // while r is still computed from them.
        if (!failed) {
            t.re = oc_a.re * 2;                          //2*oc_a
            t.im = oc_a.im * 2;
            t.divide(discriminant);
        } else {//t=0
            t.re = 0.0;
            t.im = 0;
        }
    }

    /**
     * get all of the parameters marked for calculation
     *
     * @return ArrayList containing the parameters objects marked for calculation
     */
    public ArrayList getCalcParameters() {
        ArrayList calcParam = new ArrayList();
        final Enumeration em = parameters();
        Parameter p;
        while (em.hasMoreElements()) {
            p = (Parameter) em.nextElement();
            if (p.isCalculate()) {
                calcParam.add(p);
            }
        }

        return calcParam;
    }

    /**
     * get all of the parameters bound to Thickness marked for calculation
     *
     * @return array containing the thickness parameters marked for calculation, null if there are none
     */
    public Parameter[] getCalcThicknessParam() {
        Parameter[] thicknessParams = null;
        ArrayList cParams;
        // Thickness parameters are recognized by "Thickness" in the name. The result is null, not
        // empty, when there are none.
        if ((cParams = getCalcParameters()) != null && !cParams.isEmpty()) {
            Parameter param;
            int cpSize = cParams.size();
            for (int i = 0; i < cpSize; i++) {
                param = (Parameter) cParams.get(i);
                if (param.getName().contains("Thickness")) {
                    thicknessParams = (Parameter[]) ArrayUtils.add(thicknessParams, param);
                }
            }
        }
        return thicknessParams;
    }

    /**
     * Unsets all of the parameters from calculating
     */
    public void reset() {
        // Only the calculate flags are cleared. Display flags stay as they are.
        if (!hasCalcParameters()) return;
        Parameter param;
        final Iterator itr = getCalcParameters().iterator();
        while (itr.hasNext()) {
            param = (Parameter) itr.next();
            param.setCalculate(false);
        }
    }

    /**
     * Unsets all of the parameters from displaying and calculating
     */
    public void resetDisplayCalcParameters() {
        final Enumeration em = parameters();
        Parameter param;
        while (em.hasMoreElements()) {
            param = (Parameter) em.nextElement();
            param.setCalculate(false);
            param.setDisplayed(false);
        }
    }

    /**
     * get a list of names of the parameters in this filmstack marked for calculation
     *
     * @return ArrayList containing the names of the parameters marked for calculation
     */
    public ArrayList getCalcNames() {
        ArrayList calcParam = getCalcParameters();
        int ss = calcParam.size();
        ArrayList calculateLabels = new ArrayList(ss);
        for (int i = 0; i < ss; i++)
            calculateLabels.add(((Parameter) calcParam.get(i)).getName());
        return calculateLabels;
    }

    /**
     * get all of the parameters marked for displaying
     *
     * @return ArrayList containing the parameters objects marked for displaying
     */
    public ArrayList getDisplayedParameters() {
        ArrayList displayedParams = new ArrayList(1);
        final Enumeration em = parameters();
        Parameter p;
        while (em.hasMoreElements()) {
            p = (Parameter) em.nextElement();
            if (p.isDisplayed())
                displayedParams.add(p);
        }
        return displayedParams;
    }

    /**
     * get all of the parameters marked for displaying or calculation
     *
     * @return ArrayList containing the parameters objects marked for displaying or calculation
     */
    public ArrayList getDisplayedAndCalculatedParameters() {
        ArrayList displayedParams = new ArrayList(1);
        final Enumeration em = parameters();
        Parameter p;
        while (em.hasMoreElements()) {
            p = (Parameter) em.nextElement();
            if (p.isDisplayed() || p.isCalculate())
                displayedParams.add(p);
        }
        return displayedParams;
    }

    /**
     * get a list of names of the parameters in this filmstack marked for displaying
     *
     * @return ArrayList containing the names of the parameters marked for displaying
     */
    public ArrayList getDisplayedNames() {
        ArrayList displayedNames = new ArrayList();
        ArrayList displayedParams;
        if (!(displayedParams = getDisplayedParameters()).isEmpty()) {
            Parameter p;
            final Iterator itr = displayedParams.iterator();
            while (itr.hasNext()) {
                p = (Parameter) itr.next();
                displayedNames.add(p.getName());
            }
        }
        return displayedNames;
    }

    /**
     * get the displayed values of all thickness parameters as a single string
     *
     * @return thickness values as a string seperated by :
     */
    public String getDisplayThicknessString() {
        // Each displayed thickness adds its value, its unit and a trailing ":". For example, two
        // values give "10nm:20nm:".
        String vals = "";
        List dispParams;
        if (hasDisplayParameters()) {
            if ((dispParams = getDisplayedParameters()) != null && !dispParams.isEmpty()) {
                Parameter param;
                for (final Object dispParam : dispParams) {
                    param = (Parameter) dispParam;
                    if (param.getName().contains("Thickness"))
                        vals += param.getDisplayValue() + param.getUnitLabel() + ":";
                }
            }
        }
        return vals;
    }

    /**
     * get a list of the display labels of the parameters in this filmstack marked for displaying
     *
     * @return ArrayList containing the labels of the parameters marked for displaying
     */
    public ArrayList getDisplayedLabels() {
        ArrayList displayedNames = new ArrayList();
        ArrayList displayedParams;
        if (!(displayedParams = getDisplayedParameters()).isEmpty()) {
            Parameter p;
            final Iterator itr = displayedParams.iterator();
            while (itr.hasNext()) {
                p = (Parameter) itr.next();
                displayedNames.add(p.getDisplayLabel());
            }
        }
        return displayedNames;
    }

    public boolean hasOrderSearch() {
        // This checks the layers' search type, not the hasOrderSearch field set by setOrderSearch.
        boolean oSearchLayers = false;
        if (m_layers != null && !m_layers.isEmpty()) {
            int sizeL = m_layers.size();
            for (int i = 0; i < sizeL; i++)
                if (((Layer) m_layers.get(i)).getSearchType() != 0)
                    return true;
        }
        return oSearchLayers;
    }

    /**
     * Checks if there are any parameters marked for calculating
     *
     * @return true if there are parameters marked for calculating
     */
    public boolean hasCalcParameters() {
        final Enumeration em = parameters();


        while (em.hasMoreElements())
            if (((Parameter) em.nextElement()).isCalculate())
                return true;

        return false;
    }

    /**
     * Checks if there are any parameters marked for display
     *
     * @return true if there are parameters marked for display
     */
    public boolean hasDisplayParameters() {
        final Enumeration em = parameters();
        while (em.hasMoreElements())
            if (((Parameter) em.nextElement()).isDisplayed())
                return true;

        return false;
    }

    /**
     * get the parameter from the filmstack given the name
     *
     * @param search parameter name to get the parameter
     * @param exact  flag to compare names exactly
     * @return Parameter contained in the filmstack with the name used as parameter;
     * if it is not found, a matching stack coefficient (Scale, Rough, Offset, Dull) is created, else null
     */
    public Parameter getParameterByName(String search, boolean exact) {
        boolean found = false;
        Parameter skip = null;
        final Enumeration em = parameters();
        while (em.hasMoreElements()) {
            final Parameter p = (Parameter) em.nextElement();
            // The first match in parameters() order wins: ambient, then substrate, then layers,
            // then the stack coefficients. A non-exact search matches any name containing the
            // text.
            if (exact) {
                if (p.getName().equals(search)) {
                    skip = p;
                    found = true;
                    break;
                }
            } else {
                if (p.getName().contains(search)) {
                    skip = p;
                    found = true;
                    break;
                }
            }

        }

        // not found: create the named stack coefficient if it does not exist yet
        if (!found) {
            // A name that is not found creates the matching coefficient and takes the searched
            // name. The Offset and Dull checks run even after Scale or Rough has matched, so a
            // later match replaces skip.
            if (m_scaleCoeff == null && search.endsWith("Scale")) {
                skip = getScaleCoeff();
                skip.setName(search);
            } else if (m_roughCoeff == null && search.endsWith("Rough")) {
                skip = getRoughness();
                skip.setName(search);
            }
            if (m_offset == null && search.endsWith("Offset")) {
                skip = getOffset();
                skip.setName(search);
            } else if (m_dullFactor == null && search.endsWith("Dull")) {
                skip = getDullFactor();
                skip.setName(search);
            }
        }
        return skip;
    }

    public boolean removeDisplayOCParameter(String search) {
        Parameter p;
        if ((p = getParameterByName(search, true)) != null)
            p.setDisplayed(false);

        // Throws when the search text has no "_". For substrate and ambient, mat stays null, so no
        // optical constant is removed.
        final String target = search.substring(0, search.indexOf('_'));
        Material mat = null;

        if (target.equalsIgnoreCase("substrate"))
            getSubstrate();
        else if (target.equalsIgnoreCase("ambient"))
            getAmbient();
        else if (UtilsLeo.isIntegerString(target))
            mat = getLayer((int) UtilsLeo.stringToDouble(target) - 1).getMaterial();

        if (mat instanceof ParamMaterialBase)
            ((ParamMaterialBase) mat).removeDisplayedOC(search.substring(search.indexOf('_') + 1));
        return true;
    }

    /**
     * get the optical constant aggregated from the index targeted by the key
     *
     * @param key   string containing target index with optical constant specifier
     * @param index index of the series to evaluated as if there are multiple data points in the series
     * @return a double of the part specified by the key string
     */
    public double getAggregateOC(String key, int index) {
        OptCnst oc = null;
        double value;
        double tempWaveLength;
        final int keyIndex;
        String m_loc;
        // A key without "@" returns 0. The text after "@" is read as a wavelength in unit 0.
        if ((keyIndex = key.indexOf("@")) == -1)
            return 0;

        tempWaveLength = UtilsLeo.stringToDouble(key.substring(keyIndex + 1));
        Wavelength wavel = new Wavelength(Wavelength.ANGSTROM, tempWaveLength);

        m_loc = key.substring(0, key.indexOf("_"));
        boolean substrate = false;
        boolean ambient = false;

        if (m_loc.equalsIgnoreCase("substrate")) substrate = true;
        if (m_loc.equalsIgnoreCase("ambient")) ambient = true;
        if (substrate || ambient) {
            if (substrate) {
                oc = getSubstrate().calOC(wavel);
            } else {
                oc = getAmbient().calOC(wavel);
            }
        } else {
            try {
                // A layer key that is not a number leaves oc null, and the read below then throws
                // NullPointerException.
                oc = getLayer(Integer.parseInt(m_loc) - 1).getMaterial().calOC(wavel);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // "N@" selects the first optical-constant component. Any other key selects the second.
        if (key.indexOf("N@") != -1) {
            value = oc.getValue1(index);
        } else {
            value = oc.getValue2(index);
        }
        return value;
    }

    /**
     * This renames parameters as a side effect. Ambient and substrate parameters get a prefix
     * once. Layer and material parameters are renamed "<layer number>_<name>" every time, so names
     * follow the current layer positions.
     */
    public Enumeration parameters() {
        Vector v = new Vector(5);
        // A linked member contributes its parameters only if it is the master. Shared parameters
        // therefore appear once.
        if (!m_ambient.isLinked() || m_ambient.isMaster()) {
            Enumeration em = m_ambient.parameters();
            while (em.hasMoreElements()) {
                Parameter p = (Parameter) em.nextElement();
                if (!p.getName().startsWith("ambient")) p.setName("ambient_" + p.getName());
                v.addElement(p);
            }
        }

        if (!m_substrate.isLinked() || m_substrate.isMaster()) {
            Enumeration em = m_substrate.parameters();
            while (em.hasMoreElements()) {
                Parameter p = (Parameter) em.nextElement();
                if (!p.getName().startsWith("substrate")) p.setName("substrate_" + p.getName());
                v.addElement(p);
            }
        }
        for (int i = 0, ii = getNumLayers(); i < ii; i++) {
            Layer l = getLayer(i);
            if (!l.isLinked() || l.isMaster()) {
                Enumeration em = l.parameters();
                while (em.hasMoreElements()) {
                    Parameter p = (Parameter) em.nextElement();
                    String t = p.getName();
                    int j = t.indexOf("_");
                    if (j != -1) t = t.substring(j + 1);
                    p.setName(Integer.toString(i + 1) + "_" + t);
                    v.addElement(p);
                }
            }

            if (!l.getMaterial().isLinked() || l.getMaterial().isMaster()) {
                Enumeration em = l.getMaterial().parameters();
                while (em.hasMoreElements()) {
                    Parameter p = (Parameter) em.nextElement();
                    String t = p.getName();
                    int j = t.indexOf("_");
                    if (j != -1) t = t.substring(j + 1);
                    p.setName(Integer.toString(i + 1) + "_" + t);
                    v.addElement(p);
                }
            }
        }
        if (m_roughCoeff != null) {
            // A coefficient without "_" is prefixed with the layer count at that moment. Once it
            // carries "_", it keeps that prefix even if layers change later.
            if (m_roughCoeff.getName().indexOf("_") == -1)
                m_roughCoeff.setName(getNumLayers() + "_" + m_roughCoeff.getName());
            v.addElement(m_roughCoeff);
        }
        if (m_scaleCoeff != null) {
            if (m_scaleCoeff.getName().indexOf("_") == -1)
                m_scaleCoeff.setName(getNumLayers() + "_" + m_scaleCoeff.getName());
            v.addElement(m_scaleCoeff);
        }
        if (m_offset != null) {
            if (m_offset.getName().indexOf("_") == -1)
                m_offset.setName(getNumLayers() + "_" + m_offset.getName());
            v.addElement(m_offset);
        }
        if (m_dullFactor != null) {
            if (!m_dullFactor.getName().contains("_"))
                m_dullFactor.setName(getNumLayers() + "_" + m_dullFactor.getName());
            v.addElement(m_dullFactor);
        }

        return v.elements();
    }

    /**
     * Find a material under the given layer index key with a matching name.
     * The Key is used:
     * 0-Material in the substrate
     * Integer.Max_value material in the ambient
     * 1-N.Material at the given layer in the filmstack
     *
     * @param layerIdx key refering to material location
     * @param matName  name used to verify this is the proper material under the given key
     * @return the Material dereferenced from the filmstack or null if it was not found or was not as expected
     */
    public Material getMaterialByName(int layerIdx, String matName) {
        Material found = null;
        // Index 0 is the substrate, Integer.MAX_VALUE is the ambient, and 1 to N are layers. A
        // "C_" name that differs from the material's name looks up an EMA constituent instead.
        if (layerIdx == 0)
            found = m_substrate;
        else if (layerIdx == Integer.MAX_VALUE) {
            found = m_ambient;
        } else if (layerIdx > 0 && layerIdx <= getNumLayers()) {
            found = getLayer(layerIdx - 1).getMaterial();
        }
        if (found != null && !found.getName().equals(matName) && matName.startsWith("C_") && found instanceof EMABase)
            found = ((EMABase) found).getConstituentByName(matName.substring(matName.indexOf('_') + 1));
        return found;
    }

    /**
     * try to find the given material in one of the layers in the filmstack
     * layers are searched in reverse format starting with the last layer and finishing at the 0 layer
     *
     * @param layerName material name to search for
     * @return the layer index +1 in the filmstack where this material is resides
     * a negative 1(-1) means that the reference was not found
     */
    public int getLayerNumberByMaterial(String layerName) {
        int layerNumber = -1;
        int numLayers;
        if ((numLayers = getNumLayers()) > 0 && !StringUtils.isBlank(layerName)) {        //check if greater than zero and the string to find is present
            layerNumber = -1;
            // The search runs from the last layer back, so the highest layer number wins when the
            // material name repeats.
            for (int i = numLayers - 1; i >= 0; i--) {      //start at the end of the index
                if (StringUtils.equals(layerName, getLayer(i).getMaterial().getName())) {
                    layerNumber = i + 1;
                    break;
                }
            }
        }
        return layerNumber;
    }

    public Layer getLayerByParameterName(String compoundName) {
        Layer layer = null;
        if (StringUtils.isNotBlank(compoundName) && !compoundName.contains("Substrate") &&
                !compoundName.contains("Ambient") && !compoundName.startsWith("substrate") &&
                !compoundName.startsWith("ambient") && compoundName.contains("_")) {
            // Only the text before "_" is used as a one-based layer number. A name like "0_x"
            // gives index -1 and throws.
            int number = (int) UtilsLeo.stringToDouble(compoundName.substring(0, compoundName.indexOf('_'))) - 1;
            layer = getLayer(number);
        }
        return layer;
    }

    /**
     * Swap a material in the filmstack with a new material verifying that it is in the right location using the matName
     *
     * @param matTypeIDX filmstack index of material to target
     * @param matName    name used to verify that the material is in the right place
     * @param newMat     if all of the above are ok, then the material will be put in the specified location
     * @return a flag to show the changed status
     */

    public boolean changeMaterial(int matTypeIDX, String matName, Material newMat) {
        boolean changed = false;
        Material old = null;
        if (matTypeIDX == 0) {
            if ((old = m_substrate).getName().equals(matName)) {
                setSubstrate(newMat);
                changed = true;
            }
        } else if (matTypeIDX == Integer.MAX_VALUE) {
            if ((old = m_ambient).getName().equals(matName)) {
                setAmbient(newMat);
                changed = true;
            }
        } else if (matTypeIDX > 0 && matTypeIDX <= getNumLayers()) {
            if ((old = getLayer(matTypeIDX - 1).getMaterial()).getName().equals(matName)) {
                getLayer(matTypeIDX - 1).setMaterial(newMat);
                changed = true;
            }
        }

        // If the direct name check fails, a "C_" name replaces every matching constituent of an
        // EMA material, not just the first.
        if (!changed && old != null && old instanceof EMABase && matName.startsWith("C_")) {
            String curMatName = matName.substring(matName.indexOf('_') + 1);
            int k = ((EMABase) old).getNumConstituents();
            for (int i = 0; i < k; i++) {
                if (((EMABase) old).getConstituent(i).getName().equals(curMatName)) {
                    ((EMABase) old).setConstituent(i, newMat);
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Get the index of the calculated layer whose thickness has the largest maximum constraint
     *
     * @return the index of that layer in this filmstack, 0 if there is none
     */
    public int getIndexOfThickestCalcLayer() {
        int large = 0;
        double val = 0;
        int numLayer = getNumLayers();
        if (numLayer > 0) {
            Parameter p;
            for (int i = 0; i < numLayer; i++) {
                // Only calculated thicknesses count. The result is 0 both when layer 0 is the
                // largest and when none is calculated.
                if ((p = getLayer(i).getThicknessParam()).isCalculate()) {
                    double temp = p.getConstraintMax();
                    if (temp > val) {
                        val = temp;
                        large = i;
                    }
                }
            }
        }
        return large;
    }
//-----------------------XML methods-------------------------------------------//

    /**
     * Export this filmstack into an XML Element
     *
     * @return representation of this filmstack as an XML Element
     */
    public Element exportXML() {
        Element filmstack = new Element("filmstack");
        filmstack.addContent(new Element("linked").setText(Boolean.toString(false)));
        filmstack.addContent(new Element("filmstack_type").setText("FilmStack"));
        Element materialXML = new Element("ambient");
        materialXML.addContent(m_ambient.exportXML());
        filmstack.addContent(materialXML);
        materialXML = new Element("substrate");
        materialXML.addContent(m_substrate.exportXML());
        filmstack.addContent(materialXML);
        filmstack.addContent(new Element("comment").setText(m_comment));
        filmstack.addContent(new Element("name").setText(m_name));
        Element filmSpecXML = new Element("maxWl");
        filmSpecXML.addContent(m_maxWl.exportXML());
        filmstack.addContent(filmSpecXML);
        filmSpecXML = new Element("minWl");
        filmSpecXML.addContent(m_minWl.exportXML());
        filmstack.addContent(filmSpecXML);
        filmstack.addContent(new Element("hasOrderSearch").setText(Boolean.toString(hasOrderSearch)));
        // Layers are written in stack order, and importXML reads them back in that order.
        if (m_layers != null && !m_layers.isEmpty()) {
            Layer layer;
            final Iterator itr = m_layers.iterator();
            while (itr.hasNext()) {
                layer = (Layer) itr.next();
                filmstack.addContent(layer.exportXML());
            }
        }
        return filmstack;
    }


    /**
     * import this filmstack from an XML Element
     *
     * @param e XML Element to import this filmstack from
     * @return flag indicating if the XML was imported successfully
     */
    public boolean importXML(Element e) {
        boolean value = true;
        try {
            m_comment = e.getChildTextTrim("comment");
            m_name = e.getChildTextTrim("name");

            //parse ambient and substrate materials only if both are plain NoDispRI
            if (m_substrate instanceof NoDispRI && m_ambient instanceof NoDispRI) {
                Element matElem = e.getChild("ambient").getChild("material");
                Material mat = (Material) UtilsLeo.getInstanceFull(matElem.getChildTextTrim("material_type"));
                mat.importXML(matElem);
                m_ambient = mat;
                matElem = e.getChild("substrate").getChild("material");
                mat = (Material) UtilsLeo.getInstanceFull(matElem.getChildTextTrim("material_type"));
                mat.importXML(matElem);
                m_substrate = mat;
            }

            hasOrderSearch = Boolean.valueOf(e.getChildTextTrim("hasOrderSearch")).booleanValue();
            List childList;
            if ((childList = e.getChildren("layer")) != null && !childList.isEmpty()) {
                final Iterator itr = childList.iterator();
                Element child;
                Layer layer;
                while (itr.hasNext()) {
                    child = (Element) itr.next();
                    layer = (Layer) UtilsLeo.getInstanceFull(child.getChildTextTrim("layer_type"));
                    layer.importXML(child);
                    // Imported layers are appended to any layers already present, each one getting
                    // listeners and a rescaled range.
                    this.addLayer(layer);
                }
            }
            //get the min and max wavelengths
            m_maxWl.importXML(e.getChild("maxWl"));
            m_minWl.importXML(e.getChild("minWl"));

        } catch (Exception ex) {
            value = false;
        }
        return value;
    }

    public void refresh() {
        if (m_substrate != null)
            m_substrate.refresh();
        if (m_ambient != null)
            m_ambient.refresh();
        if (m_layers != null && m_layers.size() != 0)
            for (Object m_layer : m_layers) {
                final Layer layer = (Layer) m_layer;
                layer.refresh();
            }
    }


    /**
     * Test method
     *
     * @param args unused
     */
    public static void main(String[] args) {
        Handler.instance().configureLog();


        //test case
        NoDispRI air = new NoDispRI(1.0, 0.0, 0.0);
        Tabular subs = new Tabular();
        subs.add(new Wavelength(Wavelength.NM, 458.0), new OptCnst(OptCnst.RI_O, 1.5, 0.0));

        Tabular avg = new Tabular();
        avg.add(new Wavelength(Wavelength.NM, 458.0), new OptCnst(OptCnst.RI_P, 1.463, 0.0));

        Tabular top = new Tabular();
        top.add(new Wavelength(Wavelength.NM, 458.0), new OptCnst(OptCnst.RI_P, 1.7, 0.0));


        FilmStack solv = new FilmStack(air, subs);
        Homogen huh = new Homogen(avg, 1.0e8);
        huh.setInCoherent(true);
        Homogen hermano = new Homogen(top, 200.0);
        solv.addLayer(huh);
        solv.addLayer(hermano);

        Wavelength wl = new Wavelength(Wavelength.NM, 458.0);
        Angle an = new Angle(Angle.DEG, 70.00);

        Results input = new FilmStack.Results();

        solv.evaluate(input, wl, an);
        System.out.println("Rp= " + input.getReflectance_p());
        System.out.println("Rs= " + input.getReflectance_s());
        System.out.println("Tp= " + input.getTransmittance_p());
        System.out.println("Ts= " + input.getTransmittance_s());
        System.out.println("Rp+Tp = " + (input.getReflectance_p() + input.getTransmittance_p()));
        System.out.println("Rs+Ts = " + (input.getReflectance_s() + input.getTransmittance_s()));
    }

    public void refreshFilmstack() {
        // The cached filmstacks are given back before the reference is dropped. It is rebuilt
        // lazily on the next evaluate.
        if (incoherentCache != null)
            incoherentCache.returnFilmstacks();
        incoherentCache = null;
    }
//--------------------------------------------------------------------------------------------------------------------//

    final class CacheResetListener implements PropertyChangeListener {
        private FilmStack owner;

        private CacheResetListener() {
            owner = FilmStack.this;
        }

        public final void propertyChange(PropertyChangeEvent evt) {
            // Any parameter change drops the incoherent cache so that the next evaluate rebuilds
            // it from current values.
            owner.incoherentCache = null;
        }

        public final Object clone() {
            FilmStack.CacheResetListener newListner = null;
            try {
                // super.clone keeps the same owner. The cloned listener still resets the original
                // stack's cache.
                newListner = (FilmStack.CacheResetListener) super.clone();
            } catch (CloneNotSupportedException ex) {
            }
            return newListner;
        }
    }

}
