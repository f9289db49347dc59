package lordano.core.Ellipsometry;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Math.Parameter;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

/**
 ***********************************************************************
 * The base class for all material types. Any of the derived classes has to implement the abstract methods

 * implements Serializable - for these objects to be able to save themselves to hard drive and restore later
 * implements Cloneable - to be able to duplicate material
 ***********************************************************************
 */
public abstract class Material implements Serializable, Cloneable
{

    /**
     * Log4j logger shared by all materials; it is also used by the static copyMaterial and main.
     */
    static private Category logger = Category.getInstance(Material.class.getName());


    static final long serialVersionUID = -3810375732946502582L;

    public static final String MATERIAL_TAG = "material";

    public static final String MATERIAL_TYPE_TAG = "material_type";

    public static final String NAME_TAG = "name";

    public static final String COMMENT_TAG = "comment";

    private String comment;

    private String m_name;


    protected boolean m_linked,  m_master;

    /**
     * Empty constructor. Sets the default name and comment
     */
    public Material()
    {
        comment = "comment";
        m_name = "material";
    }

    /**
     * Copy constructor
     * @param mat Material to copy from
     */
    public Material(Material mat)
    {
        // importMaterial is virtual, so a subclass override runs here, before the subclass's own
        // field initializers. A null mat leaves name and comment null rather than at the defaults.
        importMaterial(mat);
    }


    /**
     * Duplicate this material
     * @param mat
     * @return
     */
    public static Material copyMaterial(Material mat)
    {
        Material newMat = null;
        // create a new object of arbitrary type
        try
        {

            // find out what materials are we copying. To do this use the reflection
            Class currentClass = null;
            // Both the class and the argument type come from the runtime class of mat, so Cauchy
            // needs Cauchy(Cauchy). A constructor taking Material would not be found.
            currentClass = Class.forName(mat.getClass().getName());
            Class[] classArgument = new Class[1];
            classArgument[0] = Class.forName(mat.getClass().getName());

            Constructor constructor = currentClass.getConstructor(classArgument);

            Object[] arguments = new Object[1];
            arguments[0] = mat;
            newMat = (Material) constructor.newInstance(arguments);
        }
        catch (Exception e)
        {
            logger.error("Problem copying material", e);
        }
        // Done
        return newMat;
    }

    /**
     * Import material data from another material into this one. Base class supports only Name and Comment. Derived
     * classes have to override this method, and call the base version as well
     * @param mat Base material to import from
     */
    protected void importMaterial(Material mat)
    {
        // Bounce it to avoid null pointer
        if (mat != null)
        {
            // Only the name and comment are copied here. Subclasses copy their own data in their
            // override, after calling this one.
            m_name = mat.getName();
            comment = mat.getComment();
        }
    }

    /**
     * Set name of this material
     * @param s Name to set
     */
    public void setName(String s)
    {
        m_name = s;
    }

    /**
     * Get name of this material
     * @return the name
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * Set the comment
     * @param c Comment to set
     */
    public void setComment(String c)
    {
        comment = c;
    }
    
    /**
     * Gets the comment
     * @return comment
     */
    public String getComment()
    {
        return comment;
    }

    /**
     * Get the optical constants at the specified wavelength.
     * @param          w the Wavelength
     * @return         The optical constants at the wavelength w
     */
    public final OptCnst getOC(Wavelength w)
    {
        // Final so that every lookup goes through the subclass's calOC. It may return null when
        // calOC reports an error.
        return calOC(w);
    }

    /**
     * @return The current material type as a string - e.g. Cauchy
     */
    public abstract String getMaterialType();

    /**
     * Calculate the optical constants at a given wavelength. If an error occurs, a null should be returned.<br>
     *
     * The dispersion relations must be of the form:<br>
     *  n = n(real) - i*k, or N= n + i * k<br>
     *  where N is the IR; n is the Real RI; and k is the k. Depending from which convention to use -
     *  the depositor one or a textbooks, the k has to be either positive or negative.
     * @param wavelength The wavelength
     * @return The optical constants or null if error occurs.
     */
    public abstract OptCnst calOC(Wavelength wavelength);

    /**
     * Get the minimum wavelength for this material. Used mostly for filtering out out of range boundaries for Wavelength scans
     * @return
     */
    public Wavelength getMinWavelength()
    {
        Wavelength result = null;
        // Reads property 43 from the default configuration. If the property is missing or does not
        // parse, the method logs and falls back to Wavelength(0, 3000.0). That fallback uses a
        // different first constructor argument from the configured result.
        TFProperties tfp = TFPropMgr.instance().getConfig(null);
        try
        {
            double min = UtilsLeo.stringToDouble(tfp.getProperty(TFProperties.MIN_WAVELENGTH, false).getValue());
            result = new Wavelength(Wavelength.NM, min);
        }
        catch (Exception e)
        {
            logger.error("Problem with TFProperties.MIN_WAVELENGTH", e);
            result = new Wavelength(Wavelength.ANGSTROM, 3000.0);
        }
        return result;
    }

    /**
     * Get the maxmimum wavelength for this material. Used mostly for filtering out out of range boundaries for Wavelength scans
     * @return
     */
    public Wavelength getMaxWavelength()
    {
        Wavelength result = null;
        // Reads property 44 the same way as getMinWavelength. On any failure it falls back to
        // Wavelength(0, 8000.0).
        TFProperties tfp = TFPropMgr.instance().getConfig(null);
        try
        {
            double max = UtilsLeo.stringToDouble(tfp.getProperty(TFProperties.MAX_WAVELENGTH, false).getValue());
            result = new Wavelength(Wavelength.NM, max);
        }
        catch (Exception e)
        {
            logger.error("Problem with TFProperties.MAX_WAVELENGTH", e);
            result = new Wavelength(Wavelength.ANGSTROM, 8000.0);
        }
        return result;
    }

    /**
     * Limits the graphable range of a material. Use null to specify no limit.
     *
     * @param minWave Minimum Wavelength
     * @param maxWave Maximum Wavelength
     */
    public void limitRange(Wavelength minWave, Wavelength maxWave)
    {
    // Doing nothing

    }

    /**
     * Get the default Wavelength values for this material. This is the range of wavelengths within the default range and
     * default number of points. Override if different range and number of points desired
     */
    public Wavelength[] getWavelengths()
    {
        // first get the default number of points
        TFProperties tfp = TFPropMgr.instance().getConfig(null);
        // These defaults survive only for the reads that fail. The three properties are read in
        // order, so if the count parses but property 43 fails, both wavelength bounds stay at 300
        // and 900.
        int num_points = 30;
        double min_wl = 300.0,  max_wl = 900.0;
        try
        {
            num_points = Integer.parseInt(tfp.getProperty(TFProperties.NUM_POINTS, false).getValue());
            min_wl = UtilsLeo.stringToDouble(tfp.getProperty(TFProperties.MIN_WAVELENGTH, false).getValue());
            max_wl = UtilsLeo.stringToDouble(tfp.getProperty(TFProperties.MAX_WAVELENGTH, false).getValue());
        }
        catch (Exception e)
        {
            logger.error("Problem RETRIEVING TFProperties.MIN_WAVELENGTH, TFProperties.MAX_WAVELENGTH or  TFProperties.NUM_POINTS",
                    e);
        }
        // Now create the wavelength
        final Wavelength[] wls = new Wavelength[num_points];
        wls[0] = new Wavelength(Wavelength.NM, min_wl);
        // Evenly spaced points with both ends included. For example, 30 points from 300 to 900
        // give delta = 600/29 ≈ 20.69.
        double delta = (max_wl - min_wl) / (num_points - 1);
        double current_wl = min_wl;
        for (int i = 1; i < num_points; i++)
        {
            // The value is accumulated rather than computed as min + i*delta, so the last point
            // can differ from max_wl by rounding.
            current_wl += delta;
            wls[i] = new Wavelength(Wavelength.NM, current_wl);
        }
        return wls;
    }

    /**
     * @return The average value of the refractive index for the default wavelength scan
     */
    public double getAverageRI()
    {
        double result = 0.0;
        final Wavelength[] wls = getWavelengths();
        // With no wavelengths, the average is 0.0. Every getOC call must return non-null here, or
        // the loop throws.
        if (wls != null && wls.length > 0)
        {
            for (int i = 0; i < wls.length; i++)
            {
                result += (getOC(wls[i]).getValue1(2));
            }
            result /= (double) wls.length;
        }
        return result;
    }

    /**
     * Returns the wavelength at the given index. The base class has none.
     * @param i
     * @return the ith wavelength, null in the base class
     */
    public Wavelength getWavelength(int i)
    {
        return null;
    }

    /**
     * @return Return a list of parameters that need to be displayed. Material parameters are a set of parameter (see Parameter class).
     */
    public List getDisplayParameters()
    {
        List result = new ArrayList();
        Parameter param = null;
        // Keeps the enumeration order of parameters(), filtered to the displayed ones.
        Enumeration en = parameters();
        while (en.hasMoreElements())
        {
            param = (Parameter) en.nextElement();
            if (param.isDisplayed())
            {
                result.add(param);
            }
        }
        return result;
    }

    /**
     * @return All the parameters for this Material
     */
    public abstract Enumeration parameters();

    /**
     *
     * @return The number of parameters taken to describe this material's dispersion curve
     */
    public abstract int getNumParameters();

    /**
     *
     * Change a given parameter in the Material
     * @param new_par The new parameter
     * @param i Index of the parameter to change
     * @return true if successful
     */
    public abstract boolean changeParameter(Parameter new_par, int i);

    /**
     *
     * Return a parameter.
     * @param unit The unit of measure of the parameter requested (Angstroem, nanometers, etc)
     * @param i The # of the parameter requested
     * @return desired Parameter, or null if does not exist
     */
    public abstract Parameter getParameter(int unit, int i);

    /**
     * Sets the value of the parameter.
     *
     * @param unit Unit of measure of the parameter (see Constants)
     * @param i Index of the parameter requested
     * @param value Value to set.
     */
    public void setParameter(int unit, int i, double value)
    {
        // A null parameter, meaning an unknown index or unit, is silently ignored.
        Parameter p = getParameter(unit, i);
        if (p != null)
        {
            p.setValue(value);
        }
    }

    /**
     * @return true if this Material is dielectric
     */
    public boolean isDielectric()
    {
        // the default for all materials is false - derived classes may override
        return false;
    }

    /**
     *
     * @return whether this Material has parameters which are calculated from
     * other parameters.
     */
    public abstract boolean hasCalcParameters();

    /**
     *
     * @return all the calculated parameters in this Material.
     */
    public abstract ArrayList getCalcParameters();

    /**
     * Returns the number of points of this material.
     *
     * @return Number of points, 0 in the base class.
     */
    public int size()
    {
        return 0;
    }

    /**
     * Clone this object. The clone is neither linked nor master.
     *
     * @return Object - the cloned object cast in this case as Material
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // super.clone is a shallow copy, so parameter objects may be shared with the original.
        // Only the link state is reset. setLinked(false) already clears master, so the next line
        // restates it.
        Material result = (Material) super.clone();
        result.setLinked(false);
        result.setMaster(false);
        return result;
    }

    /**
     * @param mat Material to compare with
     * @return true if the two materials are the same (name, material_type, number of parameters and parameters all equal
     */
    public boolean equals(Material mat)
    {
        boolean result = false;
        // m_name must be non-null, or this throws. The cheap field checks run first, and the
        // parameter walk below only happens when they all pass.
        result = m_name.equals(mat.getName()) && getMaterialType().equals(mat.getMaterialType()) &&
                getNumParameters() == mat.getNumParameters() && isLinked() == mat.isLinked() &&
                isMaster() == mat.isMaster() && getMinWavelength().equals(mat.getMinWavelength()) &&
                getMaxWavelength().equals(mat.getMaxWavelength()) && size() == mat.size();
        // Compare parameters enumerations
        if (result)
        {
            Enumeration this_en = null,  that_en = null;
            this_en = parameters();
            that_en = mat.parameters();
            // Steps both enumerations together. That relies on getNumParameters having matched
            // above, so that both have the same number of elements.
            while (this_en.hasMoreElements())
            {
                if (!((Parameter) this_en.nextElement()).equals((Parameter) that_en.nextElement()))
                {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     *
     * @param name
     * @return the parameter with the given name, or null if none has it.
     */
    public Parameter getParameterByName(String name)
    {
        Parameter param = null;
        Enumeration en = parameters();
        while (en.hasMoreElements())
        {
            param = (Parameter) en.nextElement();
            // Returns the first match in enumeration order. A parameter with a null name throws
            // here.
            if (param.getName().equals(name))
            {
                return param;
            }
        }
        return null;
    }

    public AnisotropicMaterial toAnisotropic(int finishedWhenFileName)
    {
        return null;
    }

    /**
     * Given two materials scales them (calls limitRange on them)
     * @param mat1 First material to scale
     * @param mat2 Second material to scale
     */
    public static void scaleMaterials(Material mat1, Material mat2)
    {
        // Call limit range on both of them.
        if (mat1.getMinWavelength().lessThan(mat2.getMinWavelength()))
        {
            mat1.limitRange(mat2.getMinWavelength(), null);
        }
        else
        {
            mat2.limitRange(mat1.getMinWavelength(), null);
        }

        if (mat1.getMaxWavelength().lessThan(mat2.getMaxWavelength()))
        {
            mat2.limitRange(null, mat1.getMaxWavelength());
        }
        else
        {
            mat1.limitRange(null, mat2.getMaxWavelength());
        }
    }

    /**
     * Import Material data from a set of Porperties. Note: I was not able to create a base class for all types of 
     * files, as ellipsometric data has so many optional parameters
     * @param phase - the actual material portion of the file
     * @return true for success
     */
    public boolean importText(Properties phase)
    {
        boolean result = true;

        try
        {
            // restoreStringFromProp reverses the convertStringToProp encoding that exportText
            // applies. Any exception leaves the name possibly updated while the comment is not.
            m_name = UtilsLeo.restoreStringFromProp(phase.getProperty(NAME_TAG));
            comment = UtilsLeo.restoreStringFromProp(phase.getProperty(COMMENT_TAG));
        }
        catch (Exception e)
        {
            logger.error("Problem importing material data", e);
            result = false;
        }

        return result;
    }


    /**
     * Put the data for this material to the text buffer, in form appropriate for saving to the
     * file. This method just puts the common portion of the data and has to be called from all
     * inheriting classes first. To be able to read it back, a line of the following format is
     * prepended:
     *
     * <pre>
     * #material_type:&lt;material_type 1&gt;&lt;Constants.SEPARATOR&gt;material_type=&lt;class_name&gt;&lt;Constants.SEPARATOR&gt;
     * 	where 	&lt;material_type 1&gt; is the first value of material_type for the parent class; &lt;class_name&gt; is the Java specific class
     * 	name of the material class; &lt;Constants.SEPARATOR&gt; is the separator used by the program
     *
     * </pre>
     *
     *
     * @param buf The buffer to append the info to
     */
    public void exportText(StringBuffer buf)
    {
        /** Glorified printf */
        buf.append('#');
        buf.append(MATERIAL_TYPE_TAG);
        buf.append(':');
        buf.append(getMaterialType());
        buf.append(Constants.SEPARATOR);
        buf.append(MATERIAL_TYPE_TAG);
        buf.append('=');
        buf.append(this.getClass().getName());
        buf.append(Constants.SEPARATOR);
        buf.append(NAME_TAG);
        buf.append('=');
        buf.append(UtilsLeo.convertStringToProp(m_name));
        buf.append(Constants.SEPARATOR);
        buf.append(COMMENT_TAG);
        buf.append('=');
        buf.append(UtilsLeo.convertStringToProp(comment));
        buf.append(Constants.SEPARATOR);

    }

    /**
     * Exports this material into the XML format. This implementation is for name, type and comment only. Inheriting classes
     * first call this, then process the rest
     * @return the JDOM Element representing this material
     */
    public Element exportXML()
    {
        Element result = null;

        /** Construct main material element */
        result = new Element(MATERIAL_TAG);
        /** Put material_type tag. MATERIAL_TYPE_TAG should be the first element */
        result.addContent(new Element(MATERIAL_TYPE_TAG).setText(this.getClass().getName()));
        /** Now set name and comment */
        result.addContent(new Element(NAME_TAG).setText(m_name));
        result.addContent(new Element(COMMENT_TAG).setText(comment));

        // Done
        return result;
    }

    /**
     * Import the representation of the material from the XML format. <Br>
     * Inheriting classes - first call this then continue processing
     *
     * @param xmlelem <material.. section from the XML document to import.
     * @return true for success
     */
    public boolean importXML(Element xmlelem)
    {
        boolean result = true;

        try
        {
            // A missing child yields null, so name or comment can become null without the method
            // returning false.
            m_name = xmlelem.getChildTextTrim(NAME_TAG);
            comment = xmlelem.getChildTextTrim(COMMENT_TAG);
        }
        catch (Exception e)
        {
            logger.error("Problem importing..", e);
            result = false;
        }
        return result;
    }

    /** Determines if this objec is linked*/
    public boolean isLinked()
    {
        return m_linked;
    }

    /** Set whether it is linked or not*/
    public void setLinked(boolean b)
    {
        // Unlinking always drops master status as well, so master is only true on a linked
        // material.
        m_linked = b;
        if (!b)
        {
            setMaster(false);
        }
    }

    /** @return True if this Material is the master*/
    public boolean isMaster()
    {
        return m_master;
    }

    /** Set if it is the Master Material or not*/
    public void setMaster(boolean b)
    {
        m_master = b;
    }

    /**
     * Test to see if the given material is consistent with this instance.  This method
     * is used to prevent unanticipated consequences.
     *
     * @param mat the material to compare against.
     * @return true if the materials have the same name, type, num param, size and wavelength range
     */
    public boolean isConsistent(Material mat)
    {
        return m_name.equals(mat.getName()) && getMaterialType().equals(mat.getMaterialType()) &&
                getNumParameters() == mat.getNumParameters() && size() == mat.size() &&
                getMinWavelength().equals(mat.getMinWavelength()) && getMaxWavelength().equals(mat.getMaxWavelength());

    }

    /** 
     * Test to see if the given material is partially consistent with this instance.  This method
     * is used to prevent unanticipated consequences.
     *
     * @param mat the material to compare against.
     * @return true if the materials have the same name, type, and num param.
     */
    public boolean isPartiallyConsistent(Material mat)
    {
        return m_name.equals(mat.getName()) && getMaterialType().equals(mat.getMaterialType()) &&
                getNumParameters() == mat.getNumParameters();
    }

    
    /**
     * Links the subordinate to this material master.  This only works if the materials are consistent.
     *
     * @param subordinate Material to link
     * @return true if the materials were linked
     */
    public boolean linkMaterials(Material subordinate)
    {
        // Re-linking to the same subordinate is allowed. Linking to a different one while still
        // linked throws.
        if (isLinked() && !isLinkedTo(subordinate))
        {
            throw new LordaNoException("Material: " + getName(), "This material is already linked to another Master",
                    "Please unlink it and try again");
        }
        return reLinkMaterials(subordinate);
    }

    /**
     * Links without the already-linked check. The material is marked linked only when the two
     * materials are consistent.
     */
    public boolean reLinkMaterials(Material subordinate)
    {
        boolean result = true;
        Parameter param = null;
        Enumeration en = null;
        try
        {
            if (isConsistent(subordinate))
            {
                en = subordinate.parameters();
                int index = 0;

                // Each subordinate parameter is handed to this material's changeParameter by
                // position. isLinkedTo later compares these parameters by reference, not by value.
                while (en.hasMoreElements())
                {
                    param = (Parameter) en.nextElement();

                    // I am calling changeParameter so that additional actions
                    // can be taken by changeParameter.
                    changeParameter(param, index);

                    index++;
                }
            }
            else
            {
                result = false;
            }
        }
        catch (Exception e)
        {
            logger.error("Problem linking materials", e);
            // Any failure is rethrown. setLinked is then not reached, so the link state stays as
            // it was.
            throw new LordaNoException("Problem linking materials", e.getMessage(), "Please check log vor details");
        }

        // An inconsistent subordinate leaves this material unlinked, and through setLinked it is
        // no longer master either.
        setLinked(result);
        return result;
    }

    /**
     * Removes links from this material -- replacing references to the master with
     * a copy of each parameter.
     */
    public boolean unlinkMaterial()
    {
        boolean result = true;
        if (isLinked())
        {
            Enumeration en = parameters();
            Parameter param = null,  my_param = null;
            int index = 0;

            while (en.hasMoreElements())
            {
                param = (Parameter) en.nextElement();
                try
                {
                    // Each parameter is replaced by its clone so that it is no longer shared with
                    // the master.
                    my_param = (Parameter) param.clone();

                    // I am calling changeParameter so that additional actions
                    // can be taken by changeParameter.

                    // Remove leading master_ from the parameter
                    String pname = my_param.getName();
                    // Drops everything up to and including the first underscore, so
                    // "master_thickness" becomes "thickness". Any name containing an underscore is
                    // cut the same way, for example "a_b_c" becomes "b_c".
                    int master_index = pname.indexOf('_');
                    if (master_index != -1)
                    {
                        my_param.setName(pname.substring(master_index + 1));
                    }
                    changeParameter(my_param, index);

                    index++;
                }
                catch (CloneNotSupportedException cnse)
                {
                    logger.error("This should not have happened", cnse);
                    result = false;
                }
                catch (Exception e)
                {
                    logger.error("Problem unlinking material", e);
                    result = false;
                }
            }
            // The material stays linked only if at least one parameter failed to unlink.
            setLinked(result == false);
        }
        return result;
    }
    
   /**
     * Determines whether this material is coupled to the passed material. 
     *
     * @param mat The coupled material to test.
     * @return true if both materials are linked, consistent and share the same parameter instances.
     */
    public boolean isLinkedTo(Material mat)
    {
        boolean result = false;
        Enumeration mat_enum = null;
        Enumeration this_enum = null;

        // Requires both materials to be linked and consistent. Consistency guarantees equal
        // parameter counts for the lockstep walk below.
        if (isLinked() && mat.isLinked() && isConsistent(mat))
        {
            result = true;
            mat_enum = mat.parameters();
            this_enum = parameters();
            while (mat_enum.hasMoreElements())
            {
                // Compares by identity, so materials that hold equal but separate parameter
                // objects are not linked.
                if (mat_enum.nextElement() != this_enum.nextElement())
                {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Determines whether the wavelength is within the range of this material.
     *
     * @param wl The wavelength to test
     * @return true if the wavelength falls within the acceptable range.
     */
    public boolean isInRange(Wavelength wl)
    {
        // Both bounds are inclusive.
        if (getMinWavelength().lessThanEqual(wl) && wl.lessThanEqual(getMaxWavelength()))
        {
            return true;
        }
        return false;
    }

    /** 
     * Called to inform derived classes that update method was called on them
     */
    public void refresh()
    {

    }

    public static void main(String[] args)
    {
        Handler h = Handler.instance();
        h.configureLog();
        Cauchy c = new Cauchy();
        c.setName("TestCauchy");
        // Round-trips a Cauchy through copyMaterial and checks the copy with equals.
        Material mat = Material.copyMaterial(c);
        if (mat != null && mat.equals(c))
        {
            logger.info("Copied");
        }
        else
        {
            logger.info("Problem");
        }
    }
}
