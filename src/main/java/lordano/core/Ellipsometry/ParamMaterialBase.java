package lordano.core.Ellipsometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Math.Parameter;
import lordano.utils.Constants;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;
import lordano.utils.parse.FileWriterBase;

/**
 * Base for materials whose optical constants are computed from model parameters over an evenly
 * sampled wavelength range from m_minWl to m_maxWl with m_numWl points.
 */
public abstract class ParamMaterialBase extends Material implements Cloneable
{
    static final long serialVersionUID = 4252308072121030320L;

    // Extract logger for debugging and logging
    private static Category logger = Category.getInstance(ParamMaterialBase.class.getName());

    public final static String MIN_WL="min_Wl";
    public final static String MAX_WL="max_Wl";
    public final static String UNIT_WL="wl_unit";
    public final static String NUM_WL="wl_number";

    public final static String DISPLAYED_OC="displayed_oc";
    public final static String DISPLAYED="displayed";

    public final static String PARAM_SD="Parameterized materials values";
    public final static int COEFFICIENT_SD = 0;
    public final static int COMPOSITION_SD = 1;
    public final static String[] SD_PROPERTIES = {"Coefficients", "Composition"};

    protected ArrayList m_displayedOC = null; // value @ wavelength

    private Wavelength m_minWl;
    private Wavelength m_maxWl;
    private int m_numWl;
    private int m_wlUnit;

    // Cached significant digits per SD property, -1 when not yet read
    private static int[] signDigits={-1, -1};


    // **************************************************************************
    // ************  CONSTRUCTORS  **********************************************
    // **************************************************************************

    public ParamMaterialBase()
    {
      // The range starts from the base material's limits, so min and max are set before any
      // limitRange call compares against them.
      m_maxWl = super.getMaxWavelength();
      m_minWl = super.getMinWavelength();

      // If the configured count cannot be read or parsed, m_numWl keeps its default of 0 and the
      // error is only logged.
      try
      {
         // read the default number of wavelengths from the configuration
         String num_wl = TFPropMgr.instance().getConfig(null).getProperty(TFProperties.NUM_POINTS, false).getValue();
         m_numWl = Integer.parseInt(num_wl);
      }
      catch(NumberFormatException nfe)
      {
         logger.error("Cannot parse property :NumWl", nfe);
      }
      catch(Exception ee)
      {
         logger.error("Cannot read property", ee);
      }

      m_wlUnit = 0;
    }


    /** copy constructor **/
    public ParamMaterialBase(ParamMaterialBase that)
    {
      super(that);

      this.m_minWl=that.m_minWl;
      this.m_maxWl=that.m_maxWl;
      this.m_numWl = that.m_numWl;
      this.m_wlUnit = that.m_wlUnit;

      // for displayed OC
      if (that.m_displayedOC != null)
      {
        // A new list is made so that adding to or removing from the copy leaves the source's list
        // unchanged; the String entries are shared.
        this.m_displayedOC = new ArrayList(that.m_displayedOC.size());
        this.m_displayedOC.addAll(that.m_displayedOC);
      }
      else
        this.m_displayedOC = null;

    }

    // ***************************************************************************
    // ************************  ACCESS METHODS  *********************************
    // ***************************************************************************

    /**
     * <b>setMinWavelength</b> set minimum wavelength of the optical constant calculation
     * @param Wavelength
     */
    public void setMinWavelength(Wavelength mindata)
    {
      // The first argument of limitRange is treated as the minimum when it is given alone, so the
      // new minimum is passed first.
      this.limitRange(mindata, null);
    }

    public static void resetSDigits()
    {
      // All entries are reset to -1 so the next getSignDigit call reads them from the
      // configuration again.
      signDigits = new int[SD_PROPERTIES.length];
      Arrays.fill(signDigits, -1);
    }

    /**
     * <b>getSignDigit</b>
     * @return int
     */
    public static int getSignDigit(int type)
    {
      int retval = 3;

      // Only the first entry is tested, so both entries are filled together on first use.
      if(signDigits[0]==-1)
      {
        signDigits[COEFFICIENT_SD]    = TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_PARAMATERIAL_DIGITS_COEFF);
        signDigits[COMPOSITION_SD]    = TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_PARAMATERIAL_DIGITS_COMPOSITION);
      }

      // An out-of-range type falls back to 3 digits rather than throwing.
      if(type>=0 && type<signDigits.length)
        retval = signDigits[type];

      return retval;
    }

    /**
     * <b>setMaxWavelength</b> set maximum wavelength of the optical constant calculation
     * @param Wavelength
     */
    public void setMaxWavelength(Wavelength maxdata)
    {
       // The maximum is passed as the second argument, which limitRange treats as the maximum when
       // it is given alone.
       this.limitRange(null, maxdata);
    }

    /**
     * <b>limitRange</b> set min and max wavelength of the optical constant calculation
     * @param Wavelength
     * @param Wavelength
     */
    public void limitRange(Wavelength maxdata, Wavelength mindata)
    {
       // The parameter names are swapped relative to their roles: the first argument ends up as
       // the minimum. When both are given, the order is normalised, so passing (800, 400) stores
       // min 400 and max 800.
       if (maxdata != null && mindata != null)
       {
     // Assume both min and max are set
         if (mindata.lessThanEqual(maxdata))
         {
        this.m_minWl = mindata;
        this.m_maxWl = maxdata;
         }
         else
         {
     // need to reverse...
      this.m_minWl = maxdata;
      this.m_maxWl = mindata;
         }
       }
       else if (maxdata == null && mindata != null)
       {
     // only the second value is given, it becomes the maximum
     if (this.m_minWl.lessThanEqual(mindata))
        this.m_maxWl = mindata;
       }
       else if (maxdata != null && mindata == null)
       {
     // only the first value is given, it becomes the minimum
     if (maxdata.lessThanEqual(this.m_maxWl))
        this.m_minWl = maxdata;
       }
    }

    /**
     * <b>setWavelengthUnit</b> sets wavelength unit
     * @param int
     * when unit is changed, must also change min and max wl values
     * not done here, set min and max wl values using getMin/MaxWavelength
     */
    public void setUnit(int unit)
    {
   // error check input
      if (unit >= 0 &&
      unit <= 4)
         this.m_wlUnit = unit;
      else
      throw new IllegalArgumentException("ParamMaterialBase::setUnit::'Unknown Wavelength unit: " + unit+"'");
    }

    /**
     * <b>getUnit</b >get the unit of this wavelength
     * @return int the unit
     */
    public int getUnit()
    {
        return this.m_wlUnit;
    }

    /**
     * <b>setNumWl</b> set total wl values to be calculated
     * @param int
     */
    public void setNumWl(int numwl)
    {
        this.m_numWl = numwl;
    }

    /**
     * <b>getNumWl</b> get total wl values to be calculated
     * @return int
     */
    public int getNumWl()
    {
        return this.m_numWl;
    }

    /**
     * <b>getMaxWavelength</b> get maximum wavelength  of the optical constant calculation
     * @return Wavelength
     */
    public Wavelength getMaxWavelength()
    {
        return this.m_maxWl;
    }

    /**
     * <b>getMinWavelength</b> get minimum wavelength  of the optical constant calculation
     * @return Wavelength
     */
    public Wavelength getMinWavelength()
    {
        return this.m_minWl;
    }

    /**
     * <b>size</b> return number of wavelength
     * @return int
     */
    public int size()
    {
        return this.getNumWl();
    }

    /**
     * <b>rangeCheck</b> the the given wavelength value is between min and max value
     * @param Wavelength the wavelength value to be check
     * @return boolean true if wavelength is in range, false otherwise
     */
    protected boolean rangeCheck(Wavelength inputwl)
    {
      boolean ret = false;
      // Both ends are compared in unit 1, so the range is inclusive.
      if (inputwl.getValue(Wavelength.NM) <= this.m_maxWl.getValue(1)
      && inputwl.getValue(Wavelength.NM) >= this.m_minWl.getValue(1))
         ret = true;
      return ret;
    }


    /**
     * <b>rangeConstraint</b> clamp the given wavelength value to the min and max value
     * @param Wavelength the wavelength value to be constrained
     * @return Wavelength the given wavelength, or the min or max wavelength if out of range
     */
    protected Wavelength rangeConstraint(Wavelength inputwl)
    {
      Wavelength ret;
      // A value equal to the maximum also returns m_maxWl itself, not the input object.
      if (inputwl.lessThan(this.m_minWl))
         ret = this.m_minWl;
      else if( !inputwl.lessThan(this.m_maxWl))
         ret = this.m_maxWl;
      else // greater than min and less than max
      ret = inputwl;
      return ret;
    }


    /**
     * <b>getWavelengths</b> extracts the wavelengths used for each data point
     * @return Wavelength[]
     */
    public Wavelength[] getWavelengths()
    {
        // This expects m_numWl of at least 2. With 1, delta divides by zero and ret[0] is
        // overwritten by the maximum; with 0, the array store fails.
        Wavelength[] ret = new Wavelength[this.m_numWl];

        // set first and last in collection
        ret[0] = this.m_minWl;
        ret[ret.length-1] = this.m_maxWl;

        // need to calculate equally spaced points
        double delta = (this.m_maxWl.getValue1(0) - this.m_minWl.getValue1(0)) / (this.m_numWl-1);
        double runv = this.m_minWl.getValue1(0);
        for (int i = 1; i < this.m_numWl-1; i++)
        {
           ret[i] = new Wavelength(Wavelength.ANGSTROM, runv+(delta*i));
        }
      return ret;
    }

    public Wavelength getWavelength(int idx)
    {
        // An index past the end clamps to the maximum; a negative index is not checked and gives a
        // value below the minimum.
        if (idx > this.m_numWl-1)
           return this.m_maxWl;
        // need to calculate equally spaced points
        double delta = (this.m_maxWl.getValue1(0) - this.m_minWl.getValue1(0)) / (this.m_numWl-1);
        double runv = this.m_minWl.getValue1(0);
        return new Wavelength(Wavelength.ANGSTROM, runv+(delta*idx));
    }


    /**
     * <b>clone</b> copy this dispersion model
     * @return Object
     * @exception CloneNotSupportedException if unable to clone
     */
    public Object clone() throws CloneNotSupportedException
    {
        ParamMaterialBase that = (ParamMaterialBase) super.clone();
        // The wavelengths are cloned here, whereas the copy constructor shares them.
        that.m_minWl = (Wavelength)this.m_minWl.clone();
        that.m_maxWl = (Wavelength)this.m_maxWl.clone();
        that.m_numWl = this.m_numWl;
        that.m_wlUnit = this.m_wlUnit;

        // for displayed OC
        if (this.m_displayedOC != null)
        {
            ArrayList temp = new ArrayList();
            for (int i=0, k=this.m_displayedOC.size(); i<k; i++)
            {
                String value = (String)m_displayedOC.get(i);
                temp.add(new String(value));
            }
            that.m_displayedOC = temp;
        }

        return that;
    }

    // **************************************************************************
    // **********************  PRIVATE FUNCTION *********************************
    // **************************************************************************

    /**
     * <b>getAggregateError </b> get the combine error of all parameters. The strcuture of the return array is the same as for calOCError.
     *
     *  @param paramname parameter name to be identify
     *  @param paramerrors parameter error
     *  @param wl wavelength value
     *  @param unit to which wl is measured
     *  @return double[] Array of error values, first is always real part, second is imaginary
     */
    public abstract double[] getAggregateError(String[] paramname, double[] paramerrors, Wavelength wl, int unit);


   public abstract ImageIcon getFormulaImage();

   //* This method calculates the propagated error of a give parameter
   //* @param error array use to modify the error value
   //* @param targetparam Variable represented the parameter to be changed
   //* @param delta the small steps to add to current value
   //* @param unit the unit of the optical constant values
   //* @param wl the wavelength used for optical constant calculation
   //* @param centroid the optical constant value
   protected void getPropagatedError(double []error, Parameter targetparam, double delta,
         int unit, Wavelength wl, OptCnst centroid)
   {
      // store the original value
      double value = targetparam.getValue();

      // advance one step and calculate the optical constant
      targetparam.setValue(value + delta);
      // calOC reads the parameter through targetparam, so the temporary step must be in place
      // before this call and undone afterwards.
      OptCnst testwl = calOC(wl);

      // calculate difference in the index's
      error[0] += Math.abs(testwl.getValue1(unit) - centroid.getValue1(unit));

      // imaginary part only for non dielectric materials
      if (error.length > 1 && !isDielectric())
         error[1] += Math.abs(testwl.getValue2(unit) - centroid.getValue2(unit));

      // reset back...
      targetparam.setValue( value);
   }

    /**
     * <b>addDisplayedOC</b> add the optical constant to be displayed
     * @param String the literal optical representation of a literal value such as 'N' or 'eps2'
     *
     */
    public void addDisplayedOC(String ocval)
    {
       if (this.m_displayedOC == null)
          this.m_displayedOC = new ArrayList();
         //m_displayedOC contains String(s) name of value to be displayed, such as N@1.55
       this.m_displayedOC.add(ocval);
    }

    /** <b>removeDisplayedOC</b>
     *  remove the first displayed optical constant contained in the given value
     *  @param String the optical constant to remove
     *  @return boolean true if an entry was removed, false otherwise
     */
    public boolean removeDisplayedOC( String ocval)
    {
       boolean exist = false;

       if (this.m_displayedOC == null || this.m_displayedOC.isEmpty())
      return exist;

       Iterator itr = this.m_displayedOC.iterator();
       while (itr.hasNext())
       {
          String ocname = (String) itr.next();
          // Matching is by containment: an entry is removed when the given text contains it, not
          // only when the two are equal.
          if (ocval.indexOf(ocname) != -1)
      {
             itr.remove();
             exist = true;
             break;
       }
       }
       return exist;
    }

    /** <b>hasDisplayedOC</b> does a displayed optical constant contained in the given value exist in list
     *  @param String the optical constant to search for
     *  @return boolean true if it exists, false otherwise
     */
    public boolean hasDisplayedOC( String ocval)
    {
       boolean exist = false;

       if (this.m_displayedOC == null || this.m_displayedOC.isEmpty())
      return exist;

       Iterator itr = this.m_displayedOC.iterator();
       while (itr.hasNext())
       {
          String ocname = (String) itr.next();
          if (ocval.indexOf(ocname) != -1)
      {
          exist = true;
          break;
       }
       }
       return exist;
    }

    /**
     * <b>getDisplayedOC</b> get the displayed optical constant names
     * @return ArrayList the names of the values to be displayed in dispersion panel, may be null
     */
    public ArrayList getDisplayedOC()
    {
       return this.m_displayedOC;
    }

    protected Parameter displayedOC( String ocval)
    {
       Parameter ret = new Parameter( ocval );
      // If '@' is absent, idx is -1 and the whole string is parsed as the wavelength.
      int idx = ocval.indexOf("@");
      // get the wavelength value
      Wavelength labelwl = new Wavelength(Wavelength.ANGSTROM, UtilsLeo.stringToDouble(ocval.substring(idx+1)));
      OptCnst mno = this.calOC(labelwl);

   // For "N@" labels the values are stored in the order (value1, value2) in unit 3; for other
   // labels they are stored swapped.
   if (ocval.indexOf("N@") != -1)
      {
         ret.setValue(mno.getValue1(3));
         ret.setValue2(mno.getValue2(3));
   }
   else
   {
         ret.setValue(mno.getValue2(3));
         ret.setValue2(mno.getValue1(3));
      }

      ret.setUnit(3);
      ret.setDisplayed(true);

      if (this.hasCalcParameters())
      {
         // data structure used to compute propagation of error
         ArrayList calcparam = this.getCalcParameters();
         int myparamsize = calcparam.size();

         // needs to coded into string array and double array
         String[] myparamnames = new String[myparamsize];
         double[] myparamerrors = new double[myparamsize];
         for (int pdx=0, k=myparamnames.length; pdx < k; pdx++)
         {
            Parameter nuvotsot = (Parameter) calcparam.get(pdx);
            myparamnames[pdx] = nuvotsot.getName();
            myparamerrors[pdx] = nuvotsot.getConfLimit();
         }

         // Propagated error of all calculated parameters
         double[] myerrors = this.getAggregateError(myparamnames, myparamerrors, labelwl, 3);

         // Store the error based on which we are looking at
         if (ocval.indexOf("N@") != -1)
            ret.setConfLimit(myerrors[0]);
         else
            ret.setConfLimit(myerrors[1]);
      }

      return ret;
    }

    /**
     * <b>appendDisplayedOC</b> append the calculated wl information to the given collection.
     * @param Collection the collection to add to
     */
    protected void appendDisplayedOC(Collection uncertainties)
    {
       ArrayList displayedoc = this.getDisplayedOC();

       if (displayedoc == null || displayedoc.isEmpty())
      return;

       int bz = displayedoc.size();
       for (int idx=0; idx < bz; idx++)
       {
          String ocval = (String) displayedoc.get(idx);
      // Each displayed entry is recomputed through calOC on every call.
      uncertainties.add(this.displayedOC(ocval));
       }
    }


   /** This method returns an optical constant by setting the input parameters and then using them to calculate an OC.
    *  @param paramname parameter name to be identify
    *  @param paramval parameter value
    *  @param wl wavelength value
    *  @return OptCnst complex optical constant value
    */
   public OptCnst getOC(String[] paramname, double[] paramval, Wavelength wl)
   {
      // loop thru parameters and set values, then calculate OC
      Enumeration allparams = this.parameters();
      while (allparams.hasMoreElements())
      {
         Parameter nuvotsot = (Parameter) allparams.nextElement();

         // get the index in the name array
        int idx = UtilsLeo.containString( paramname, nuvotsot.getName());
        // Check index if -1 don't bother setting
        if (idx != -1) nuvotsot.setValue( paramval[idx]);
     }
     return this.calOC(wl);
   }

   // get the display value string of parameter value at (idx, sub).
   public String getDisplayValue(int idx, int sub)
   {
      Parameter param = this.getParameter(idx, sub);
      // The static method is called through this, so the coefficient digits are shared by all
      // materials.
      return UtilsLeo.trimDoubleToString(param.getValue(), this.getSignDigit(COEFFICIENT_SD));
   }


   // get the display value string of parameter value at (idx).
   public String getDisplayValue(int idx)
   {
      Parameter param = this.getParameter(idx);
      return UtilsLeo.trimDoubleToString(param.getValue(), this.getSignDigit(COEFFICIENT_SD));
   }

    public String getParameterName(int row, int col) {
        // This default always returns an empty name.
        String name = "";
        return name;
    }

    public abstract String getParameterName(int idx);

    public abstract Parameter getParameter(int idx);

    /** Return a parameter by string name **/
    public Parameter getParameterByName(String pname)
    {
       Parameter param;

       // Names containing '@' are treated as displayed optical constants and computed rather than
       // looked up.
       if (pname.indexOf('@') != -1)
          param = this.displayedOC( pname);
       else
          param = super.getParameterByName(pname);

       return param;
    }

   /**
    * <b>importText</b> import data in text format. This method requires to have the first three property  lines to be intact as it
    * will be used for identification.
    * @param Properties the properties to be imported.
    * @return boolean true if properties pass the correct check value, false otherwise.
    */
   public boolean importText(Properties pgroup)
    {
      boolean ret = true;
      String text;

      try
      {
         // import base class data
         super.importText(pgroup);

         // set the unit
         text = pgroup.getProperty(UNIT_WL);
         // setUnit runs after the field has already been assigned, so an unknown unit is rejected
         // by the catch below but the field has already changed.
         this.m_wlUnit = Integer.parseInt(text);
         this.setUnit(this.m_wlUnit);

         // set the min and max values
         text = pgroup.getProperty(MIN_WL);
         // Min and max are read in the stored unit, matching how exportText writes them.
         this.m_minWl = new Wavelength(this.m_wlUnit, UtilsLeo.stringToDouble(text));
         text = pgroup.getProperty(MAX_WL);
         this.m_maxWl = new Wavelength(this.m_wlUnit, UtilsLeo.stringToDouble(text));

         // set the number of steps
         text = pgroup.getProperty(NUM_WL);
         this.m_numWl = Integer.parseInt(text);
      }
      catch( Exception e)
      {
          // Fields assigned before the failing line keep their new values.
          ret = false;
          logger.error("Problem import text data for parameterized material", e);
      }

      return ret;
    }

    public void exportText(StringBuffer sbuff)
    {
       sbuff.append('#').append("*** Parameterized material export data ***").append(Constants.SEPARATOR);
       sbuff.append('#').append(FileWriterBase.TFC_PARAM_MAT_TAG).append(Constants.SEPARATOR);

       // export base class data
       super.exportText(sbuff);

       // note that min and max wl must be done in initial unit loaded
      sbuff.append(MIN_WL).append('=');
       sbuff.append(this.m_minWl.getDisplayValue(this.m_wlUnit));
       sbuff.append(Constants.SEPARATOR);
      sbuff.append(MAX_WL).append('=');
       sbuff.append(this.m_maxWl.getDisplayValue(this.m_wlUnit));
       sbuff.append(Constants.SEPARATOR);

      // Label_Descriptor is indexed by m_wlUnit, so the unit must be a valid index.
      sbuff.append('#').append("*** Wavelength units: " + Wavelength.Label_Descriptor[this.m_wlUnit] + " ***");
      sbuff.append(Constants.SEPARATOR);
       sbuff.append(UNIT_WL).append('=').append(String.valueOf(this.m_wlUnit));
       sbuff.append(Constants.SEPARATOR);

       sbuff.append(NUM_WL).append('=').append(String.valueOf(this.m_numWl));
       sbuff.append(Constants.SEPARATOR);
    }

   /**
    * <b>exportXML</b> export this object as XML
    * @return Elemen as XML
    */
   public Element exportXML()
   {
      Element ret;

      ret = super.exportXML();
      ret.addContent(new Element("Xml_data_type").setText(FileWriterBase.TFC_PARAM_MAT_TAG) );

      // note that min and max wl must be done in initial unit loaded
      if (this.m_minWl != null)
         ret.addContent(new Element(MIN_WL).setText(this.m_minWl.getDisplayValue(this.m_wlUnit)) );
      if (this.m_maxWl != null)
         ret.addContent(new Element(MAX_WL).setText(this.m_maxWl.getDisplayValue(this.m_wlUnit)) );

      ret.addContent(new Element(UNIT_WL).setText(String.valueOf(this.m_wlUnit)));
      ret.addContent(new Element(NUM_WL).setText(String.valueOf(this.m_numWl)));


      if (this.m_displayedOC != null)
      {
       Element tempElem = new Element(DISPLAYED_OC);
       for (Iterator iter = this.m_displayedOC.iterator(); iter.hasNext();)
       {
          String item = (String) iter.next();
          tempElem.addContent(new Element(DISPLAYED).setText(item));
       }

       ret.addContent(tempElem);
      }

      return ret;
   }


   /**
    * <b>importXML</b> import this object from XML
    * @param Element as XML
    */
   public boolean importXML(Element xroot)
   {
      boolean ret = super.importXML(xroot);
      String text = "";

      text = xroot.getChildTextTrim(UNIT_WL);
      try
      {
         // A missing UNIT_WL child makes text null, which makes parseInt throw and sends control
         // to the catch block.
         this.m_wlUnit = Integer.parseInt(text);
         this.m_minWl = new Wavelength(this.m_wlUnit, UtilsLeo.stringToDouble(xroot.getChildTextTrim(MIN_WL)));
         this.m_maxWl = new Wavelength(this.m_wlUnit, UtilsLeo.stringToDouble(xroot.getChildTextTrim(MAX_WL)));
         this.m_numWl = Integer.parseInt(xroot.getChildTextTrim(NUM_WL));

         Element temproot = xroot.getChild(DISPLAYED_OC);
         if (temproot != null)
         {
            List entries = temproot.getChildren(DISPLAYED);
            if (entries != null && !entries.isEmpty())
            {
               // An existing displayed list is replaced only when the XML holds at least one
               // entry; otherwise the old list is kept.
               this.m_displayedOC = new ArrayList(entries.size());
               for (Iterator iter = entries.iterator(); iter.hasNext();)
               {
                  temproot = (Element) iter.next();
                  this.m_displayedOC.add(temproot.getTextTrim());
               }
            }
         }
      }
      catch( Exception e)
      {
         ret = false;
         logger.error("Problem parsing XML in import", e);
      }

    return ret;
   }
}
