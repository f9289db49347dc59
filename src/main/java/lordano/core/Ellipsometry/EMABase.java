package lordano.core.Ellipsometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Math.Parameter;
import lordano.core.Store.DbManager;
import lordano.utils.Constants;
import lordano.utils.UtilsLeo;

public abstract class EMABase
        extends CompoundMaterialBase
        implements Cloneable
{
    // Core attributes begin
    /**
     * Effective Medium Approximation method type
     */
    private String m_ema_type; // Core attributes end

    /**
     * Constituent materials
     */
    private Material[] m_constituents;

    /**
     * effect volume fraction or fill factor, in percent [0, 100]
     */
    private Parameter[] m_fv;

    /**
     * index of host material
     */
    private int m_hostIndex;

    /**
     * Declare some parameters
     */
    public static final String[] ema_material_type =
            {
                    "Bruggeman",
                    "Maxwell-Garnett",
                    "Lorentz-Lorenz",
                    "Form-Birefrigent"
            };

    private static final String[] parameterNames =
            {
                    "fv[0]",
                    "fv[1]",
                    "fv[2]"
            };

    public static final int BRUGGEMAN_TYPE = 0;

    public static final int MAXWELL_GARNETT_TYPE = 1;


    /**
     * take charge of supplying basic automatic serialization capabilities
     */
    static final long serialVersionUID = -7729917464680859191L;

    /**
     * construct with the given number of constituents and EMA type
     */
    public EMABase(int length, int emaType)
    {
        m_constituents = new Material[length];
        m_fv = new Parameter[length];

        // initialize all the fractions to equal prob.
        double def_fill_factor = 100. / new Integer(length).doubleValue();

        for (int sub_ndex = 0; sub_ndex < m_fv.length; ++sub_ndex)
        {
            m_fv[sub_ndex] = new Parameter("fv[" + sub_ndex + "]", def_fill_factor);

            m_fv[sub_ndex].setSignDigit(2);
            m_fv[sub_ndex].setConstraintMin(0.);
            m_fv[sub_ndex].setConstraintMax(100.);
        }
        m_hostIndex = 0;
        // The type is stored by name. The index selects from ema_material_type.
        if (emaType < ema_material_type.length)
        {
            m_ema_type = ema_material_type[emaType];
        } else
        {
            throw new IllegalArgumentException("EMABase Constructor::Unknown Ematype");
        }
    }

    /**
     * copy constructor
     */
    public EMABase(EMABase ema)
    {
        super(ema);
        m_fv = new Parameter[ema.m_fv.length];
        // Only the arrays are new here. The Parameter and Material elements are the same objects
        // as in the source.
        System.arraycopy(ema.m_fv, 0, m_fv, 0, ema.m_fv.length);
        m_constituents = new Material[ema.m_constituents.length]; // creating the array
        System.arraycopy(ema.m_constituents, 0, m_constituents, 0, ema.m_constituents.length);
        m_ema_type = ema.m_ema_type;
        m_hostIndex = ema.m_hostIndex;
    }

    /**
     * @param type The ematype to set.
     */
    public void setEMAType(String type)
    {
        if (UtilsLeo.matchString(ema_material_type, type))
        {
            m_ema_type = type;
        } else
        {
            throw new IllegalArgumentException("EMABase::setEMAType::Unknowntype::type");
        }
    }

    /**
     * @return type containint the index of String array ema_material_type
     */
    public int getEMAType()
    {
        // This returns the position of the stored type name in ema_material_type.
        return UtilsLeo.containString(ema_material_type, m_ema_type);
    }

    /**
     * @return Returns the number of constituents.
     */
    public int getNumConstituents()
    {
        return m_constituents.length;
    }

    /**
     * @return The constituent at this index
     */
    public Material getConstituent(int index)
    {
        return m_constituents[index];
    }

    /**
     * return list of constituent materials
     */
    public List getMaterials()
    {
        // The list is a fixed-size view backed by the constituent array.
        return Arrays.asList(m_constituents);
    }

    /**
     * @return the constituent with this name, or null if there is none
     */
    public Material getConstituentByName(String name)
    {
        Material rtnMat = null;
        if (m_constituents == null)
        {
            return null;
        }
        if (m_constituents != null)
        {
            for (int i = 0; i < m_constituents.length; ++i)
            {
                // Names are compared exactly. The first match is returned.
                if (m_constituents[i].getName().equals(name))
                {
                    return m_constituents[i];
                }
            }
        }

        return rtnMat;
    }

    /**
     * @return m_hostIndex.
     */
    public int getHostIndex()
    {
        return m_hostIndex;
    }

    /**
     * Get fill factor
     */
    @Override
    public Parameter getFv(int index)
    {
        return m_fv[index];
    }

    /**
     * Return the fv display String
     */
    @Override
    public String getDisplayValue(int type, int constituentIndex)
    {
        return UtilsLeo.trimDoubleToString(m_fv[constituentIndex].getValue(), getSignDigit(1));
    }

    /**
     * Retrieve the name of this parameter
     *
     * @return text name of parameter
     */
    @Override
    public String getParameterName(int type, int index)
    {
        return parameterNames[index];
    }

    /**
     * @param index identifier that represents specific parameter
     * @return Parameter instance representing specific parameter
     * @see #getNumParameters()
     */
    @Override
    public Parameter getParameter(int index)
    {
        return getParameter(index, 0);
    }

    /**
     * Retrieve the name of this parameter
     *
     * @param index identifier that represents specific parameter
     * @return text name of parameter
     */
    @Override
    public String getParameterName(int index)
    {
        return getParameterName(0, index);
    }

    /**
     * Set fill factor
     */
    @Override
    public void setFv(int constituentNumber, double fraction)
    {
        // Indices at or beyond the number of constituents are rejected. Setting a fraction equal
        // to its current value changes nothing, so no other fraction is rescaled.
        if (constituentNumber < m_constituents.length)
        {
            if (m_fv[constituentNumber].getValue() != fraction)
            {
                // With two constituents the other fraction is the complement, e.g. setting fv[0]
                // to 30 makes fv[1] 70.
                if (m_constituents.length == 2)
                { // FF1 + FF2 = 100;
                    m_fv[constituentNumber].setValue(fraction);
                    m_fv[1 - constituentNumber].setValue(100. - fraction);
                } else
                {
                    // A constituent at 100 leaves 0 for all the others, so the ratio below would
                    // be zero and the others would be divided by it. This branch assigns the
                    // values directly instead.
                    if (m_fv[constituentNumber].getValue() == 100.)
                    { // avoids a division by zero
                        m_fv[constituentNumber].setValue(fraction);
                        m_fv[constituentNumber == 0 ? 2 : 0].setValue(100. - fraction);
                        if (constituentNumber + 1 >= m_constituents.length)
                        {
                            m_fv[constituentNumber - 1].setValue(0.);
                        } else
                        {
                            m_fv[constituentNumber + 1].setValue(0.);
                        }

                    } else
                    {
                        // mantain constant ratio
                        double ratio = (100. - m_fv[constituentNumber].getValue()) / (100. - fraction);

                        m_fv[constituentNumber].setValue(fraction);
                        for (int i = 0; i < m_constituents.length; i++)
                        {
                            if (i != constituentNumber)
                            {
                                m_fv[i].setValue(m_fv[i].getValue() / ratio);
                            }
                        }
                    }
                }
            }
        } else
        {
            throw new IllegalArgumentException("EMABase::setFv::illegal constituent number:: " + fraction);
        }
    }

    /**
     * Set the constituent material
     * The old one is replaced
     *
     * @param mat constituent material
     */
    public void setConstituent(int index, Material mat)
    {
        m_constituents[index] = mat;
        // Replacing a constituent can change the common wavelength range, so the range is limited
        // again right after the assignment.
        limitRange(getScaleMinWavelength(), getScaleMaxWavelength());
    }


    /**
     * @param new_value The hostIndex to set.
     */
    public void setHostIndex(int new_value)
    {
        if (new_value >= 0 && new_value < m_constituents.length)
        {
            m_hostIndex = new_value;
        } else
        {
            throw new ArrayIndexOutOfBoundsException(new_value);
        }
    }

    /**
     * Minimum Wavelength
     */
    public Wavelength getScaleMinWavelength()
    {
        Wavelength minWl = new Wavelength(Wavelength.NM, 300.0);
        if (m_constituents[0] != null)
        {
            minWl = m_constituents[0].getMinWavelength();
        }
        for (int i = 1; i < m_constituents.length; ++i)
        {
            if (m_constituents[i] == null)
            {
                continue;
            }
            Wavelength currentMinWl = m_constituents[i].getMinWavelength();
            // The minimum kept is the largest of the constituent minima, so the result lies inside
            // every constituent's range. With no constituent at index 0, it starts from 300.
            if (!currentMinWl.lessThan(minWl))
            {
                minWl = currentMinWl;
            }
        }
        return minWl;
    }

    /**
     * Maximum Wavelength
     */
    public Wavelength getScaleMaxWavelength()
    {
        Wavelength maxWl = new Wavelength(Wavelength.NM, 800.0);
        if (m_constituents[0] != null)
        {
            maxWl = m_constituents[0].getMaxWavelength();
        }
        for (int i = 1; i < m_constituents.length; ++i)
        {
            if (m_constituents[i] == null)
            {
                continue;
            }
            Wavelength currentMaxWl = m_constituents[i].getMaxWavelength();
            // The maximum kept is the smallest of the constituent maxima, the upper end of the
            // range every constituent covers. With no constituent at index 0, it starts from 800.
            if (currentMaxWl.lessThan(maxWl))
            {
                maxWl = currentMaxWl;
            }
        }
        return maxWl;
    }

    /**
     * collect the fill factors and the parameters of the constituents
     */
    protected Collection getAllParameters()
    {
        // start with EMA fill factor
        ArrayList rtn = new ArrayList(m_fv.length - 1);
        for (int i = 0; i < m_fv.length; ++i)
        {
            // The host's fill factor is never offered as a parameter. Only the other constituents'
            // fractions are exposed.
            if (i != m_hostIndex) // do not count index of host material
            {
                rtn.add(m_fv[i]);
            }
            // linked materials have only one master parameter
            if (!m_constituents[i].isLinked() || m_constituents[i].isMaster())
            {
                rtn.addAll(Collections.list(m_constituents[i].parameters()));
            }
        }
        // Displayed optical constants are appended after the fill factors and the constituent
        // parameters.
        super.appendDisplayedOC(rtn);

        return rtn;
    }


    /**
     * Remove the displayed parameter
     */
    @Override
    public boolean removeDisplayedOC(String name)
    {
        boolean rtn;
        // The base class is asked first. Constituents are searched only if it removed nothing, and
        // the search stops at the first constituent that removes the name.
        if (!(rtn = super.removeDisplayedOC(name)))
        {
            for (int i = 0; i < m_fv.length; i++)
            {
                // Non-master linked constituents are skipped, in the same way as in
                // getAllParameters.
                if (m_constituents[i].isLinked() && !m_constituents[i].isMaster())
                {
                    continue;
                }
                if (m_constituents[i] instanceof ParamMaterialBase)
                {
                    if ((rtn = ((ParamMaterialBase) m_constituents[i]).removeDisplayedOC(name)))
                    {
                        break;
                    }
                }
            }
        }
        return rtn;
    }

    /**
     * test cases may request some parameters to optimize;
     * this implementation wraps indices to request parameters
     * of sub-models
     *
     * @return enumerates parameter instances for this material
     */
    @Override
    public Enumeration parameters()
    {
        return Collections.enumeration(getAllParameters());
    }

    /**
     * @return a number representing the <i>count</i> of available parameters for this material
     * @see #getParameter(int)
     */
    @Override
    public int getNumParameters()
    {
        // The count starts with one fill factor fewer than the number of constituents, matching
        // the fill-factor slots at the front of the flat index.
        int rtn = m_fv.length - 1;
        for (int i = 0; i < m_fv.length; ++i)
        {
            // linked materials have only one master parameter
            if (!m_constituents[i].isLinked() || m_constituents[i].isMaster())
            {
                rtn += m_constituents[i].getNumParameters();
            }
        }
        return rtn;
    }

    /**
     * @param param  new parameter
     * @param index  identifier that represents specific parameter
     * @return always true
     * @see #getNumParameters()
     */
    @Override
    public boolean changeParameter(Parameter param, int index)
    {
        if (index < getNumParameters())
        {
            if (index < m_fv.length - 1)
            {
                m_fv[index] = param;
            } else
            {
                // This uses the same flat index layout as getParameter(int, int).
                int total = m_fv.length - 1;
                for (int i = 0; i < m_constituents.length; ++i)
                {
                    total += m_constituents[i].getNumParameters();
                    if (index < total)
                    {
                        m_constituents[i].changeParameter(param, index - (total - m_constituents[i].getNumParameters()));
                        break;
                    }
                }
            }
        }
        return true;
    }

    /**
     * @param index identifier that represents specific parameter
     * @return Parameter instance representing specific parameter
     * @see #getNumParameters()
     */
    @Override
    public Parameter getParameter(int index, int dummy_row)
    {
        Parameter rtnVal = null;
        if (index < getNumParameters())
        {
            if (index < m_fv.length - 1)
            {
                rtnVal = m_fv[index];
            } else
            {
                // The flat index starts with m_fv.length-1 fill-factor slots. After them, each
                // constituent's parameters follow in constituent order. For example, with 3
                // constituents holding 4 and 2 parameters, 0-1 are fill factors, 2-5 belong to
                // constituent 0 and 6-7 to constituent 1.
                int total = m_fv.length - 1;
                for (int i = 0; i < m_constituents.length; ++i)
                {
                    total += m_constituents[i].getNumParameters();
                    if (index < total)
                    {
                        // The subtraction turns the flat index into an index local to this
                        // constituent's block.
                        rtnVal = m_constituents[i].getParameter(index - (total - m_constituents[i].getNumParameters()), dummy_row);
                        break;
                    }
                }
            }
        }
        return rtnVal;
    }

    /**
     * Override to return a list of parameters that should be calculated.
     *
     * @return List of Parameters that should be calculated.
     */
    @Override
    public ArrayList getCalcParameters()
    {
        ArrayList params = new ArrayList();
        for (int i = 0; i < m_fv.length; i++)
        {
            if (i != m_hostIndex && m_fv[i].isCalculate())
            {
                params.add(m_fv[i]);
            }
            ArrayList childParam;
            if (!(childParam = m_constituents[i].getCalcParameters()).isEmpty())
            {
                params.addAll(childParam);
            }
        }
        return params;
    }

    /**
     * @return True if this material (including submaterials) has calculated parameters.
     */
    @Override
    public boolean hasCalcParameters()
    {
        for (int i = 0; i < m_fv.length; i++)
        {
            if (i != m_hostIndex && m_fv[i].isCalculate())
            {
                return true;
            }
            if (m_constituents[i].hasCalcParameters())
            {
                return true;
            }
        }
        return false;
    }


    /**
     * @return <code>true</code> if all constituents are dielectric.
     */
    @Override
    public boolean isDielectric()
    {
        boolean rtn = true;
        for (int i = 0, I = m_constituents.length; i < I; ++i)
        {
            if (!m_constituents[i].isDielectric())
            {
                return false;
            }
        }
        return rtn;
    }

    /**
     * Clones this material... can modify<code>super.clone</code> to fit.
     *
     * @return clone of this material
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Unlike the copy constructor, clone gives each non-null constituent and its fill factor
        // an independent copy.
        EMABase rtnVal = (EMABase) super.clone();

        if (m_fv != null)
        {
            rtnVal.m_fv = m_fv.clone();
        }

        if (m_constituents != null)
        {
            rtnVal.m_constituents = m_constituents.clone();
            for (int i = 0; i < m_constituents.length; ++i)
            {
                if (m_constituents[i] != null)
                {
                    rtnVal.m_constituents[i] = (Material) m_constituents[i].clone();
                    // A fill factor is cloned only when its constituent is non-null. Otherwise the
                    // slot keeps the element taken over from the array clone.
                    rtnVal.m_fv[i] = (Parameter) m_fv[i].clone();
                }
            }
        }
        rtnVal.m_hostIndex = m_hostIndex;
        rtnVal.m_ema_type = m_ema_type;
        return rtnVal;
    }

    /**
     * @return true if the given material has equal constituents and EMA type
     */
    public boolean equals(EMABase ema)
    {
        boolean bResult = super.equals(ema);

        // Constituents are compared pairwise by position, using this material's count.
        for (int i = 0; i < m_fv.length; ++i)
        {
            if (!m_constituents[i].equals(ema.getConstituent(i)))
            {
                bResult = false;
                break;
            }
        }
        // The other material's type is compared by name, through its index in ema_material_type.
        if (!m_ema_type.equals(ema_material_type[ema.getEMAType()]))
        {
            bResult = false;
        }
        return bResult;
    }

    public Parameter matchParameter(String nm)
    {
        Parameter p = null;
        Enumeration ps = parameters();
        while (ps.hasMoreElements())
        {
            p = (Parameter) ps.nextElement();
            // Parameters are searched in the order parameters() enumerates them, and the first one
            // with this exact name is returned. Null means none has it.
            if (p.getName().equals(nm))
            {
                return p;
            }
        }
        return null;
    }


    // Override to take charge of error propagating.

    /**
     * Takes error associated with <i>a_params</i>
     * and returns the corresponding range of values <i>n</i>
     * and <i>k</i> over the given error.
     *
     * @param a_params names of parameters taken to reach given error
     * @param a_sigma  errors of those parameters
     * @param wl       standard wavelength
     * @param mode     error propagation mode
     * @return double[2] {n,k}
     */
    @Override
    public double[] getAggregateError(String[] a_params,
                                      double[] a_sigma, Wavelength wl, int mode)
    {
        double[] oneSigma = new double[]{0., 0.};
        OptCnst oc = this.calOC(wl);
        // Without any calculated parameter the error stays {0, 0}. The optical constants are still
        // computed first.
        if (!hasCalcParameters())
        {
            return oneSigma;
        }
        int nParams = a_params.length;
        for (int i = 0; i < m_fv.length; i++)
        {
            // Only non-host fill factors propagate error here. Every name in a_params that matches
            // one of them adds its sigma into oneSigma.
            if (i != m_hostIndex)
            {
                for (int j = 0; j < nParams; ++j)
                {
                    if (a_params[j].equals(m_fv[i].getName()))
                    {
                        getPropagatedError(oneSigma, m_fv[i], a_sigma[j], mode, wl, oc);
                    }
                }
            }
        }
        return oneSigma;
    }


    /**
     * Export layer data to buffer
     *
     * @param buffer string buffer
     */
    @Override
    public void exportText(StringBuffer buffer)
    {
        super.exportText(buffer);
        buffer.append("ema_type");
        buffer.append('=');
        buffer.append(m_ema_type);
        buffer.append(Constants.SEPARATOR);//new line
        buffer.append("host_index");
        buffer.append('=');
        buffer.append(String.valueOf(m_hostIndex));
        buffer.append(Constants.SEPARATOR);//new line
        if (m_constituents != null)
        {
            buffer.append("num_constituents");
            buffer.append('=');
            // num_const = const1=mat_name
            //             const2=mat_name
            buffer.append(String.valueOf(m_constituents.length));
            buffer.append(Constants.SEPARATOR);
            // Each constituent writes two lines: "index=name" and then "name=fill factor".
            // importText reads them back through this chain, so the two must stay in step.
            for (int i = 0; i < m_constituents.length; ++i)
            {
                String convertedName = UtilsLeo.convertStringToProp(m_constituents[i].getName());
                buffer.append(String.valueOf(i));
                buffer.append('=');
                buffer.append(convertedName);
                buffer.append(Constants.SEPARATOR);
                buffer.append(convertedName);
                buffer.append('=');
                buffer.append(m_fv[i].getDisplayValue());
                buffer.append(Constants.SEPARATOR);
            }
        }
    }


    /**
     * take charge of importing all text-based settings
     * and returns whether this operation succeeded
     *
     * @param props properties which containing all of such settings
     */
    @Override
    public boolean importText(Properties props)
    {
        boolean bResult = true;
        String temp;
        try
        {
            super.importText(props);

            m_ema_type = props.getProperty("ema_type");
            m_hostIndex = Integer.parseInt(props.getProperty("host_index"));
            int len = Integer.parseInt(props.getProperty("num_constituents"));
            // The arrays are not resized. A count larger than the arrays throws, the exception is
            // caught, and false is returned.
            for (int i = 0; i < len; ++i)
            {
                // The key under the index is still in its converted form, and it is the key of the
                // fill-factor line. It is therefore used for the lookup before being restored to
                // the plain name.
                temp = props.getProperty(String.valueOf(i));
                m_fv[i].setValue(UtilsLeo.stringToDouble(props.getProperty(temp)));
                temp = UtilsLeo.restoreStringFromProp(temp);
                // A constituent is replaced only if the store holds a material of that name.
                // Otherwise the existing one is kept, while its fill factor has already been
                // overwritten.
                if (DbManager.instance().containsItem(Material.class.getSimpleName(), temp))
                {
                    m_constituents[i] = (Material) DbManager.instance().getItem(Material.class.getSimpleName(), temp);
                }
            }

        } catch (Exception e)
        {
            bResult = false;
            logger2.error("Problem import text data for EMA material", e);
        }

        return bResult;
    }

    /**
     * Create jdom element representation of class
     *
     * @return element containing content and attributes of instance
     * @see #importXML(Element)
     */
    @Override
    public Element exportXML()
    {
        Element root = super.exportXML();

        // CORE ATTRIBUTES BEGIN
        root.addContent(new Element("ema_type").setText(m_ema_type));
        root.addContent(new Element("host_index").setText(String.valueOf(m_hostIndex)));
        // CORE ATTRIBUTES END

        if (m_constituents != null)
        {
            root.addContent(new Element("num_constituents").setText(String.valueOf(m_constituents.length)));
            for (int i = 0; i < m_constituents.length; ++i)
            {
                Element constituent = new Element("constituent");
                constituent.addContent(m_constituents[i].exportXML());
                constituent.addContent(m_fv[i].exportXML());
                root.addContent(constituent);
            }
        }
        return root;
    }

    /**
     * import data from given container, returns whether this succeeded
     * does not necessarily reset all data
     *
     * @param root element representation of instance data
     * @see #exportXML()
     */
    @Override
    public boolean importXML(Element root)
    {
        boolean bResult = super.importXML(root);
        try
        {
            // CORE ATTRIBUTES BEGIN
            m_ema_type = root.getChildTextTrim("ema_type");
            m_hostIndex = Integer.parseInt(root.getChildTextTrim("host_index"));
            // CORE ATTRIBUTES END

            // OPTIONAL ATTRIBUTES BEGIN
            List list;
            // Constituents are filled in element order. Each element supplies both the material,
            // created from its material_type, and its fill-factor parameter.
            if ((list = root.getChildren("constituent")) != null && !list.isEmpty())
            {
                for (int i = 0; i < list.size(); ++i)
                {
                    Element constituent = (Element) list.get(i);
                    Element material = constituent.getChild("material");
                    m_constituents[i] = (Material) UtilsLeo.getInstanceFull(material.getChildTextTrim("material_type"));
                    m_constituents[i].importXML(material);
                    Element param = constituent.getChild("parameter");
                    m_fv[i] = new Parameter(param.getChildTextTrim("name"));
                    m_fv[i].importXML(param);
                }
            }
        } catch (Exception e)
        {
            logger2.error("Problem importing...", e);
            bResult = false;
        }
        return bResult;
    }

    static private Category logger2 = Category.getInstance(EMABase.class.getName());
}
