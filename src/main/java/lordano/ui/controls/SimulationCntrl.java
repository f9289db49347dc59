/*
 * Runs thin-film optical simulations on a private clone of a film stack and shows the results as
 * tables or 3D plots. Callers pick a primary scan variable (slot 1), an optional secondary one
 * (slot 2) and an optional sensitivity variable through setVariable, setSensVariable or
 * initTemplate, while m_fixedVar supplies whichever of wavelength and angle is not scanned.
 * evaluate() hands off to generateSpectrum, generateSensSpectrum or generateVariableSeries, and
 * all of them share the spectrum fields that each generateSpectrum call rebuilds. setResolutionMap
 * must receive a non-null map before initTemplate or any spectrum generation, because both use the
 * map without a null check.
 */
package lordano.ui.controls;

import VisualNumerics.math.Complex;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.colorspaces.ArrayMath;
import lordano.colorspaces.AdvancedColor;
import lordano.colorspaces.CIEColor;
import lordano.colorspaces.CIEObserver;
import lordano.colorspaces.Illuminant;
import lordano.core.Ellipsometry.Absorption;
import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliSystemConfig;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Homogen;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.NoDispRI;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.ParameterInter;
import lordano.core.Ellipsometry.Polarization;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.Sensitivity;
import lordano.core.Ellipsometry.Thickness;
import lordano.core.Ellipsometry.Transmittance;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Math.Parameter;
import lordano.core.Math.ResolutionUtility;
import lordano.core.Math.Variable;
import lordano.core.Math.VariableUtil;
import lordano.ui.dialog.ElliPlotDialog3D;
import lordano.ui.dialog.EvalTableDialog;
import lordano.utils.Handler;
import lordano.utils.ResolutionMes;
import lordano.utils.UtilsLeo;
import lordano.utils.chart.ElliChartable3D;
import lordano.utils.chart.ElliPlotSource3D;
import lordano.utils.chart.SensPlotSource3D;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;
import lordano.utils.myVector;

/**
 * <p>Description: Simulation logic: variables, spectrum generation and display of the results</p>
 *
 */
public class SimulationCntrl {
    /**
     * Besides naming variables, WAVELENGTH and ANGLE are the keys of m_fixedVar. THICKNESS and
     * OPTICAL_CONSTANT are name prefixes: "Thickness2" is parsed with substring(9) and "OptCnst1N"
     * with the single character at index 7 ('0' substrate, a digit a layer, a non-digit such as
     * 'A' the ambient).
     */
    public final static String WAVELENGTH = "Wavelength";
    public final static String ANGLE = "Angle";
    public final static String THICKNESS = "Thickness";
    public final static String OPTICAL_CONSTANT = "OptCnst";
    
    /**
     * Working copy of the film stack; generateSpectrum clones it again, so only
     * generateVariableSeries changes it directly and restores it afterwards.
     */
    protected FilmStack m_flm;
    /**
     * Values are Wavelength or Angle objects, and generateSpectrum casts them to those types.
     * generateVariableSeries can also store entries under other variable names, such as
     * "Thickness1".
     */
    protected HashMap m_fixedVar; /* This is used to store both angle and wavelength*/

    protected TFProperties m_prop;
    /**
     * Labels from ElliDerivConstants chosen for output; generateSpectrum appends POLARIZATION_LBL
     * when a resolution is active, and removeResolutionParameter drops it again once the
     * resolution map is empty.
     */
    protected Vector m_selectedParam;
    /**
     * Primary scan variable, which supplies the x values of every spectrum; evaluate refuses to
     * run without it.
     */
    protected Variable m_var1;
    /**
     * Secondary scan variable; when set, evaluate produces one spectrum set per point of it and
     * plots them in 3D.
     */
    protected Variable m_var2;
    /**
     * Variable whose small step (its step field) is applied in the second pass of
     * generateSensSpectrum; null means no sensitivity calculation.
     */
    protected Variable m_sensVar;
    
	private Category logger = Category.getInstance(
	        "lordano.ui.controls.SimulationCtl");
    /**
     * Reflectance evaluated at 0 degrees incidence; null unless NR_LBL is selected.
     */
    private ElliSpectrum nrSpectrum;
    /**
     * Always rebuilt by generateSpectrum and holds the Rp/Rs data at the fixed or scanned angle.
     */
    private ElliSpectrum mainSpectrum;
    private HashMap resolutionMap;
    /**
     * Three slots: [0] absorption at 0 degrees (NA), [1] p absorption (AP), [2] s absorption (AS);
     * slots not selected stay null.
     */
    private ElliSpectrum[] angleSpectra;
    /**
     * Two slots: [0] transmittance at the working angle (T), [1] transmittance at 0 degrees (NT);
     * the unselected slot is null.
     */
    private ElliSpectrum[] transmittanceSpectra;
	/**
	 * True only during the second generateSpectrum call in generateSensSpectrum, where it makes
	 * generateSpectrum apply the sensitivity step.
	 */
	private boolean sensitivityPass;
	/**
	 * Created lazily by generateSpectrum once a resolution is active; createElliVariable stores
	 * the multi-result array in it.
	 */
	private ResultsHolder resultsHolder;
	/**
	 * Optional; when non-null, it is passed to ElliVariable.setSystemSpecificParam and to
	 * ResolutionUtility for each point.
	 */
	private ElliSystemConfig systemConfig;
	/**
	 * Divisor or multiplier handed to the sensitivity plot sources and table; the plain table
	 * always gets 1.0 instead.
	 */
	private double sensitivityScale;
	
	private CIEObserver observer;
	private Illuminant illuminant;
	/**
	 * When true, displayTable computes a CIE colour from reflectance or transmittance data, using
	 * observer and illuminant.
	 */
	private boolean colorActivated;
	
	public void setSensitivityScale(double s) {
		sensitivityScale = s;
	}
	
	public void setColorActivated(boolean ca) {
		colorActivated = ca;
	}
	
	public void setColorParameters(CIEObserver observer, Illuminant illuminant) {
		this.observer = observer;
		this.illuminant = illuminant;
	}
	
	public void setMesSystemConfig(ElliSystemConfig cfg) {
		systemConfig = cfg;
	}
	
	/**
	 * Stores the caller's map itself, so initTemplate's clear() and the entries added by
	 * setParameterResolution are seen through the caller's reference too.
	 */
	public HashMap setResolutionMap(HashMap rm) {
		resolutionMap = rm;
		return rm;
	}
	
	/* Holds the results of the current resolution evaluation */
	final static class ResultsHolder {
		FilmStack.Results[] results;
	}

    /**
     * m_selectedParam starts empty, so evaluate shows a warning until parameters are added to the
     * vector returned by getSelectedParameters.
     */
    public SimulationCntrl(FilmStack flm) {
      setFilmstack(flm);
      // Configuration source for units, default ranges, default fixed values and templates used
      // throughout.
      m_prop = TFPropMgr.instance().getConfig(null);
      m_selectedParam = new Vector();
      sensitivityPass = false;
    }

    /**
     * The controller works on a clone, not the caller's object; if cloning fails, the error is
     * logged and m_flm keeps its previous value (null when called from the constructor).
     */
    public void setFilmstack(FilmStack flm) {
       try {
        m_flm = (FilmStack)flm.clone();
       }catch(CloneNotSupportedException ex) {
       	   logger.error("This should never happen- clonning problem", ex );
       }
    }

    public FilmStack getFilmstack() {
        return m_flm;
    }
    
    public Vector getSelectedParameters() {
    	return m_selectedParam;
    }

    /**
     * Appends the unit label of the configured unit index, e.g. "Wavelength, " followed by
     * Wavelength.Label[unit]; other types, or a property that fails to parse, give the bare type
     * back.
     */
    public String getFixedVariableLabel(String type) {
        String label = type;
        if(type.equals(WAVELENGTH)) {
        	try {
        		int unit = Integer.parseInt(m_prop.getProperty(TFProperties.WAVELENGTH_UNIT, false).getValue());
        		label = label + ", " + Wavelength.Label[unit];
        	}catch(NumberFormatException ex) {
        		logger.error("Problem parsing property file data - this should never happen", ex);
        	}
        } else if(type.equals(ANGLE)) {
          try {
              int unit = Integer.parseInt(m_prop.getProperty(TFProperties.ANGLE_UNIT, false).getValue());
              label = label + ", " + Angle.Label[unit];
          }catch(NumberFormatException ex) {
        	  logger.error("Problem parsing property file data - this should never happen", ex);
          }
        }
        return label;
    }

    /**
     * Reads the configured unit index for wavelength, angle or any "OptCnst..." name. For any
     * other type, u stays empty, parseInt throws, the error is logged and the default 1 is
     * returned.
     */
    public int getVariableUnit(String type) {
    	int unit = 1;
    	try{
   		    String u = "" ;
       		if(type.equals(WAVELENGTH)) {
       			u = m_prop.getProperty(TFProperties.WAVELENGTH_UNIT, false).getValue();
       		}else if(type.equals(ANGLE)) {
    	      u = m_prop.getProperty(TFProperties.ANGLE_UNIT, false).getValue();
       		}else if(type.startsWith(OPTICAL_CONSTANT)) {
       			u = m_prop.getProperty(TFProperties.OPTICAL_CONSTANTS_UNIT, false).getValue();
       		}
       		// A parse failure keeps unit at 1 rather than propagating the exception.
       		unit = Integer.parseInt(u);
       	}catch(NumberFormatException ex) {
       		logger.error("Problem parsing property file data - this should never happen", ex);
       	}
       	return unit;
    }

    /**
     * Builds the variable with createVariable's type code; a negative unit keeps the unit
     * createVariable chose.
     */
    public Variable setSensVariable(int type, int unit) {
        m_sensVar = createVariable(type);
        if(unit >= 0)
        	m_sensVar.setUnit(unit);
        return m_sensVar;
    }

    public Variable getSensVariable() {
        return m_sensVar;
    }

    public void removeSensVariable() {
        m_sensVar = null;
    }

    
    /**
     * Maps a type code to a new Variable with its unit and default range. Codes: 0 wavelength, 1
     * angle, 2 substrate n, 3 substrate k, then three codes per layer starting at 4, then ambient
     * n at 4+3L and ambient k above that. With L=2 layers: 4 Thickness1, 5 OptCnst1N, 6 OptCnst1K,
     * 7 Thickness2, 8 OptCnst2N, 9 OptCnst2K, 10 OptCnstAN, 11 and higher OptCnstAK. A negative
     * code matches no case and returns null.
     */
    private Variable createVariable(int type ) {
      Variable var = null;
      if(type >= 4) {
        // 3+3L is the last layer code, e.g. 9 for two layers.
        if(type <= 3 + 3 * m_flm.getNumLayers()) {
          Wavelength wl = getFixedWavelength();
          int i = 1;
          // j walks the thickness code of each layer (4, 7, …) and stops before 3+3L, so j+2 never
          // exceeds the last layer code; i is the 1-based layer number of the same pass.
          for(int j = 4; j < 3 + 3 * m_flm.getNumLayers(); j += 3) {
            if(type == j) {
              var = new Variable(THICKNESS + Integer.toString(i));
              var.setUnit(0);
              // Thickness range runs from 0 up to the layer's current thickness, in unit 0.
              var.setMaxValue(m_flm.getLayer(i - 1).getThickness(), 0);
              var.setMinValue(0.0, 0);
            }else if(type == j + 1) {
                var = new Variable(OPTICAL_CONSTANT + Integer.toString(i) + "N");
                if(wl != null) {
                    int unit = getVariableUnit(OPTICAL_CONSTANT);
                    var.setUnit(unit);
                    OptCnst oc = ( (Homogen) m_flm.getLayer(i - 1)).getMaterial().getOC(
                        wl);
                    var.setMaxValue(oc.getValue1(unit), oc.getValue2(unit), unit);
                    // For a layer n, the lower bound is 1.0; the current k is kept as the second
                    // value.
                    var.setMinValue(1.0, oc.getValue2(unit), unit);
                  }
                }else if(type == j + 2) {
                    var = new Variable(OPTICAL_CONSTANT + Integer.toString(i) + "K");
                    if(wl != null) {
                        int unit = getVariableUnit(OPTICAL_CONSTANT);
                        var.setUnit(unit);
                        OptCnst oc = ( (Homogen) m_flm.getLayer(i - 1)).getMaterial().getOC(
                            wl);
                        var.setMaxValue(oc.getValue2(unit), oc.getValue1(unit), unit);
                        // A maximum k below one unit of the last significant digit would give an
                        // empty range, so it is raised to 0.1. With 3 significant digits the limit
                        // is 0.001, and k = 0 yields the range 0–0.1.
                        double limit = 1.0 / Math.pow(10, var.getSignDigit());
                        if(var.getMaxValue() < limit)
                        var.setMaxValue(0.1, oc.getValue1(unit), unit);
                        var.setMinValue(0, oc.getValue1(unit), unit);
                      }
                    }
                    i++;
          }
        }else if(type == 4 + 3 * m_flm.getNumLayers()) {
            var = new Variable("OptCnstAN");
            Wavelength wl = getFixedWavelength();
            if(wl != null) {
              int unit = getVariableUnit(OPTICAL_CONSTANT);
              var.setUnit(unit);
              OptCnst oc = m_flm.getAmbient().getOC(wl);
              var.setMaxValue(oc.getValue1(unit), oc.getValue2(unit), unit);
              // Substrate and ambient n start from 0, unlike layer n, which starts from 1.0.
              var.setMinValue(0, oc.getValue2(unit), unit);
            }
          }else {
            var = new Variable("OptCnstAK");
            Wavelength wl = getFixedWavelength();
            if(wl != null) {
              int unit = getVariableUnit(OPTICAL_CONSTANT);
              var.setUnit(unit);
              OptCnst oc = m_flm.getAmbient().getOC(wl);
              var.setMaxValue(oc.getValue2(unit), oc.getValue1(unit), unit);
              double limit = 1.0 / Math.pow(10, var.getSignDigit());
              if(var.getMaxValue() < limit)
                  var.setMaxValue(0.1, oc.getValue1(unit), unit);
              var.setMinValue(0, oc.getValue1(unit), unit);
            }
    	  }
      }else {
         // Codes 0–3 cover the spectral variables and substrate constants.
         switch(type) {
          case 0:
             var = new Variable(WAVELENGTH);
             int unit = getVariableUnit(WAVELENGTH);
             var.setUnit(unit);
             double wlMin = m_flm.getMinWavelength().getValue(unit);
             double wlMax = m_flm.getMaxWavelength().getValue(unit);
             logger.info("Full spectrum= " + m_prop.getProperty(TFProperties.DEFAULT_FULL_SPECTRUM, false).getValue());
             // Unless the full spectrum is configured, the film stack range is narrowed to the
             // default range. Stack 200–1000 with defaults 300–800 gives 300–800; defaults
             // 100–1200 leave 200–1000. The defaults are read as plain numbers, while the stack
             // limits are in the configured unit.
             if(!Boolean.valueOf(m_prop.getProperty(TFProperties.DEFAULT_FULL_SPECTRUM, false).getValue()).booleanValue()) {
               double defMinWl = UtilsLeo.stringToDouble(m_prop.getProperty(TFProperties.DEFAULT_MIN_WAVELENGTH, false).getValue());
               if(defMinWl > wlMin)
                 wlMin = defMinWl;
               double defMaxWl = UtilsLeo.stringToDouble(m_prop.getProperty(TFProperties.DEFAULT_MAX_WAVELENGTH, false).getValue());
               logger.info(
                   "Default max wl= " + String.valueOf(defMaxWl) + " Filmstack Max. wl= " +
                   String.valueOf(wlMax));
               if(defMaxWl < wlMax)
                 wlMax = defMaxWl;
             }
             var.setMinValue(wlMin, var.getUnit());
             var.setMaxValue(wlMax, var.getUnit());
             // Point counts come from configuration and are truncated to int.
             var.numPoints = (int) UtilsLeo.stringToDouble(m_prop.getProperty(TFProperties.DEFAULT_NUM_POINTS_WL, false).getValue());
             break;
          case 1:
             var = new Variable(ANGLE);
             unit = getVariableUnit(ANGLE);
             var.setUnit(unit);
             var.setMinValue(UtilsLeo.stringToDouble(m_prop.getProperty(TFProperties.DEFAULT_MIN_ANGLE, false).
                                                  getValue()), unit);
             var.setMaxValue(UtilsLeo.stringToDouble(m_prop.getProperty(TFProperties.DEFAULT_MAX_ANGLE, false).
                                                  getValue()), unit);
             var.numPoints = (int) UtilsLeo.stringToDouble(m_prop.getProperty(TFProperties.DEFAULT_NUM_POINTS_ANGLE, false).
                 getValue());
             break;
          case 2:
             var = new Variable("OptCnst0N");
             Wavelength wl = getFixedWavelength();
             if(wl != null) {
                unit = getVariableUnit(OPTICAL_CONSTANT);
                var.setUnit(unit);
                OptCnst oc = m_flm.getSubstrate().getOC(wl);
                var.setMaxValue(oc.getValue1(unit), oc.getValue2(unit), unit);
                var.setMinValue(0, oc.getValue2(unit), unit);
            }
            break;
          case 3:
             var = new Variable("OptCnst0K");
             wl = getFixedWavelength();
             if(wl != null) {
                int u = getVariableUnit(OPTICAL_CONSTANT);
                var.setUnit(u);
                OptCnst oc = m_flm.getSubstrate().getOC(wl);
                var.setMaxValue(oc.getValue2(u), oc.getValue1(u), u);
                double limit = 1.0 / Math.pow(10, var.getSignDigit());
                if(var.getMaxValue() < limit)
                  var.setMaxValue(0.1, oc.getValue1(u), u);
                var.setMinValue(0, oc.getValue1(u), u);
             }
             break;
         }
      }
      return var;
  }

  /**
   * Returns the stored fixed wavelength if there is one; otherwise builds one from DEFAULT_WL in
   * the configured unit without storing it. Callers such as setVariable and removeVariable put the
   * result into m_fixedVar themselves.
   */
  private Wavelength getFixedWavelength() {
    Wavelength wl = null;
    if(m_fixedVar == null)
      m_fixedVar = new HashMap();
    // The map is created lazily here, so callers can rely on it being non-null afterwards.
    if(m_fixedVar.containsKey(WAVELENGTH)) {
      wl = (Wavelength) m_fixedVar.get(WAVELENGTH);
      if(m_flm.rangeCheck(wl)) {

      }
    }else {
        // The result of rangeCheck is not used to change the returned value.
        double value = UtilsLeo.stringToDouble(m_prop.getProperty(TFProperties.DEFAULT_WL, false).getValue());
        int unit = getVariableUnit(WAVELENGTH);
        wl = new Wavelength(unit, value);
        m_flm.rangeCheck(wl);
      }
    return wl;
  }

  /**
   * Stores a new variable in slot 1 (any other slot number means slot 2) and keeps m_fixedVar
   * consistent. Scanning wavelength removes the fixed wavelength and ensures a fixed angle;
   * scanning angle does the reverse; any material or thickness variable needs both fixed.
   */
  public Variable setVariable(int type, int slot) {
    boolean needAngle = true;
    boolean needWavelength = true;
    // Both slots are checked before this slot is overwritten, so a wavelength or angle already
    // scanned in either slot suppresses adding it as a fixed value.
    if(m_var1 != null && m_var1.getName().equals(ANGLE) || m_var2 != null && m_var2.getName().equals(ANGLE))
      needAngle = false;
    if(m_var1 != null && m_var1.getName().equals(WAVELENGTH) ||
       m_var2 != null && m_var2.getName().equals(WAVELENGTH))
      needWavelength = false;
    // Type 0 is the wavelength scan, so a fixed angle in degrees from DEFAULT_ANGLE is added if
    // missing.
    if(type == 0) {
      if(m_fixedVar == null)
        m_fixedVar = new HashMap();
      if(!m_fixedVar.containsKey(ANGLE) && needAngle)
        m_fixedVar.put(ANGLE, new Angle(Angle.DEG, UtilsLeo.stringToDouble(m_prop.getProperty(TFProperties.DEFAULT_ANGLE, false).getValue())));
      m_fixedVar.remove(WAVELENGTH);
    }else if(type == 1) {
      if(m_fixedVar == null)
        m_fixedVar = new HashMap();
      if(!m_fixedVar.containsKey(WAVELENGTH) && needWavelength)
        m_fixedVar.put(WAVELENGTH, getFixedWavelength());
      m_fixedVar.remove(ANGLE);
    }else {
      if(m_fixedVar == null)
        m_fixedVar = new HashMap();
      if(!m_fixedVar.containsKey(ANGLE))
        m_fixedVar.put(ANGLE, new Angle(Angle.DEG, UtilsLeo.stringToDouble(m_prop.getProperty(TFProperties.DEFAULT_ANGLE, false).getValue())));
      if(!m_fixedVar.containsKey(WAVELENGTH))
        m_fixedVar.put(WAVELENGTH, getFixedWavelength());
    }
    // The type is passed on unchanged, so createVariable's code table applies here too.
    Variable var = createVariable(type);
    if(slot == 1)
      m_var1 = var;
    else
      m_var2 = var;
    return var;
  }

  /**
   * Any slot other than 1 returns the slot 2 variable, possibly null.
   */
  public Variable getVariable(int slot) {
    Variable var;
    if(slot == 1)
      var = m_var1;
    else
      var = m_var2;
    return var;
  }

  /**
   * When a scanned wavelength or angle is removed, a default fixed value is put back so
   * generateSpectrum still finds it in m_fixedVar; other variables only clear their slot.
   */
  public void removeVariable(int slot) {
    Variable var;
    if(slot == 1)
      var = m_var1;
    else
      var = m_var2;
    if(var != null) {
      // m_fixedVar is non-null here because setVariable or initTemplate created it when the
      // variable was assigned.
      if(var.getName().equals(WAVELENGTH))
        m_fixedVar.put(WAVELENGTH, getFixedWavelength());
      else if(var.getName().equals(ANGLE))
        m_fixedVar.put(ANGLE, new Angle(Angle.DEG, UtilsLeo.stringToDouble(m_prop.getProperty(TFProperties.DEFAULT_ANGLE, false).getValue())));
      if(slot == 1)
        m_var1 = null;
      else
        m_var2 = null;
    }
  }

  /**
   * Builds a scan variable from a simulation template element and stores it in the given slot.
   * Type 0 means angle and 1 means wavelength here, the reverse of createVariable's codes. Any
   * other type returns null, and a parse failure shows an error dialog and returns null.
   */
  private Variable createTemplateVariable(int type, Element temp, int slot) {
        Variable var = null;
        // The point count is (int)((max−min)/step) and falls back to 1 when step is 0. For
        // example, 40–70 degrees with step 5 gives 6.
        switch(type) {
            case 0:
                String minAOI = m_prop.getNestedProperty(TFProperties.SIMULATION_MIN_ANGLE, temp, false).getValue();
                String maxAOI = m_prop.getNestedProperty(TFProperties.SIMULATION_MAX_ANGLE, temp, false).getValue();
                String stepSize = m_prop.getNestedProperty(TFProperties.SIMULATION_ANGLE_STEP, temp, false).getValue();
                if(slot == 1){
                    var = new Variable(ANGLE);
                    m_var1 = var;
                }else{
                    var = new Variable(ANGLE);
                    m_var2 = var;
                }
                try{
				    // Template ranges are always taken in unit 1, whatever unit is configured.
				    var.setUnit(1);
					var.setMinValue(UtilsLeo.stringToDouble(minAOI),
                            var.getUnit());
					var.setMaxValue(UtilsLeo.stringToDouble(maxAOI),
                            var.getUnit());
                    double step = UtilsLeo.stringToDouble(stepSize);
                    double diff = var.getMaxValue() -
							var.getMinValue();
					int num = 1;
					if(step != 0)
						num = (int) (diff/step);
					var.setNumPoints(num);
                }catch(NumberFormatException ex){
                    String[] msg = new String[4];
                    msg[0] = "There is a problem in Configuration file Data:";
                    msg[1] = "AOI range values in selected Simulation template-";
                    msg[2] = "are not recognized as valid numbers";
                    msg[3] = " Please review and fix this Template using Configuration dialog";
                    Handler.instance().popMessage(msg,"Simulation template problem", "error");
                    var = null;
                }
            break;
            case 1:
                String start = m_prop.getNestedProperty(TFProperties.SIMULATION_MIN_WAVELENGTH,temp, false).getValue();
                String end = m_prop.getNestedProperty(TFProperties.SIMULATION_MAX_WAVELENGTH,temp, false).getValue();
                String inc = m_prop.getNestedProperty(TFProperties.SIMULATION_WAVELENGTH_STEP,temp, false).getValue();
                if(slot == 1){
                    var = new Variable(WAVELENGTH);
                    m_var1 = var;
                }else{
                    var = new Variable(WAVELENGTH);
                    m_var2 = var;
                }
                var.setUnit(1);
                try{
                    String maximumWL = m_prop.getNestedProperty(TFProperties.SIMULATION_WAVELENGTH_RANGE,temp, false).getValue();
                    // "true" selects the film stack's whole wavelength range; otherwise each
                    // template end point is kept only if the film stack accepts it, and is
                    // replaced by the stack limit if not.
                    if(maximumWL.equals("true")){
                        var.setMaxValue(m_flm.getMaxWavelength().
                            getValue(1), 1);
                        var.setMinValue(m_flm.getMinWavelength().
                          getValue(1), 1);
                    }else{
                        // The template value is range-checked as a nanometre Wavelength but stored
                        // in unit 1.
                        if(m_flm.rangeCheck(new Wavelength(Wavelength.NM, UtilsLeo.stringToDouble(start))))
                           var.setMinValue(UtilsLeo.stringToDouble(start), var.getUnit());
                        else
                           var.setMinValue(m_flm.getMinWavelength().
                             getValue(1), 1);
                        if(m_flm.rangeCheck(new Wavelength(Wavelength.NM, UtilsLeo.stringToDouble(end))))
                            var.setMaxValue(UtilsLeo.stringToDouble(end), var.getUnit());
                        else
                           var.setMaxValue(m_flm.getMaxWavelength().
                           getValue(1), 1);
                    }
                    double step = UtilsLeo.stringToDouble(inc);
                    double diff = var.getMaxValue() -
							var.getMinValue();
                    // Same point-count rule as the angle case; this branch catches any Exception,
                    // not only parse errors.
                    int num = 1;
					if(step != 0)
						num = (int) (diff/step);
					var.setNumPoints(num);
				}catch(Exception ex){
                    String[] msg = new String[4];
                    msg[0] = "There is a problem in Configuration file Data:";
                    msg[1] = "Wavelength range values in selected Simulation template";
                    msg[2] = "are not recognized as valid numbers";
                    msg[3] = "Please review and fix this Template using Configuration dialog";
                    Handler.instance().popMessage(msg,"Simulation template problem", "error");
					var = null;
			   }
        }
		return var;
    }

    /**
     * Resets all variables and fixed values from a template element. Fixed type "0" fixes a
     * wavelength (nm) and scans angle in slot 1; "1" fixes an angle (degrees) and scans wavelength
     * in slot 1; any other value scans wavelength in slot 1 and angle in slot 2 with nothing
     * fixed.
     */
    public void initTemplate(Element tmp) {
     m_var1 = null;
     m_var2 = null;
     m_fixedVar = new HashMap();
     m_sensVar = null;
     // Clears the shared resolution map, so resolutions chosen before a template is applied are
     // dropped; the map must be non-null.
     resolutionMap.clear();
     boolean fixed = false;
     String type = m_prop.getNestedProperty(TFProperties.SIMULATION_FIXED_PARAMETER,tmp, false).getValue();
     String value = m_prop.getNestedProperty(TFProperties.SIMULATION_FIXED_PARAMETER_VALUE,tmp, false).getValue();
     // Template codes here are strings compared literally, so " 0" or "00" counts as not fixed.
     if(type.equals("0")){
       m_fixedVar.put(WAVELENGTH,new Wavelength(Wavelength.NM,UtilsLeo.stringToDouble(value)));
       fixed = true;
     }else if(type.equals("1")){
       m_fixedVar.put(ANGLE,new Angle(Angle.DEG, UtilsLeo.stringToDouble(value)));
       fixed = true;
     }
     if(fixed){
       if(m_fixedVar.containsKey(WAVELENGTH)){
       	  int typeVar = 0; // angle
          createTemplateVariable(typeVar, tmp, 1);
       }else{
          int typeVar = 1; // wavelength
          createTemplateVariable(typeVar, tmp, 1);
       }
     }else{
       // With no fixed value, angle becomes the secondary variable and evaluate produces a 3D
       // series.
       createTemplateVariable(1, tmp, 1);
       createTemplateVariable(0, tmp, 2);
     }
   }

   /**
    * Sets a fixed value in the configured unit for type. A missing entry is created by
    * UtilsLeo.getInstance(type) and stored first. m_fixedVar must already exist.
    */
   public void setFixedVariableValue(String type,double value) {
    int unit = getVariableUnit(type);
    // The existing object is changed in place, so any spectrum still holding this same reference
    // sees the new value.
    ParameterInter param = (ParameterInter) m_fixedVar.get(type);
    if(param == null){
      param = (ParameterInter)UtilsLeo.getInstance(type);
      m_fixedVar.put(type, param);
	}
    param.setValue(unit, value);
  }

   /**
    * Returns the fixed value as text in its configured unit, trimmed to its significant digits, or
    * "" when the map or the entry is missing.
    */
   public String getFixedVariable(String key) {
    String value = "";
    if(m_fixedVar != null){
    	ParameterInter param =  (ParameterInter) m_fixedVar.get(key);
    	if(param != null){
          // Keys other than wavelength and angle are formatted in unit 1.
          int unit = 1;
          if(key.equals(WAVELENGTH))
              unit = getVariableUnit(WAVELENGTH);
          else if(key.equals(ANGLE))
              unit = getVariableUnit(ANGLE);
          value = UtilsLeo.trimDoubleToString(param.getValue1(unit), param.getSDigit(unit));
    	}
    }
   	return value;
  	}

    public ParameterInter getFixedVariableParameter(String key){
        ParameterInter param = null;
        if(m_fixedVar != null){
            param = (ParameterInter) m_fixedVar.get(key);
        }
        return param;
    }
 
   public String[] getTemplates() {
    String[] templates = m_prop.getProperty(TFProperties.SIMULATION_TEMPLATE_NAMES, false).getValues();
    return templates;
   }

   /**
    * Stores a ResolutionMes for wavelength or angle; other names are ignored. Wavelength
    * resolution is first converted to the configured wavelength unit and must be at least 5 times
    * the default resolution. Angle resolution is stored in the given unit without checks.
    */
   public void setParameterResolution(String name, double resolution, int unit) {
   	if(name.equals(WAVELENGTH)){
   		try{
   			double defRes = UtilsLeo.stringToDouble(m_prop.getProperty(TFProperties.WAVELENGTH_RESOLUTION, false).getValue());
   			// The configured unit is the one the resolution is stored in, so the ratio below
   			// compares like with like.
   			int loggedUnit = Integer.parseInt(m_prop.getProperty(TFProperties.WAVELENGTH_UNIT, false).getValue());
   			if(loggedUnit != unit){
   				double valueInLogUnit = new Wavelength(unit, resolution).getValue(loggedUnit);
    			resolution = valueInLogUnit;
    		}
    		// Truncated ratio: default 1 and selection 3 gives div 3, which triggers the dialog;
    		// selection 5 gives 5, which passes.
    		int div = (int) (resolution/defRes);
    		if(div < 5){
     		 	String[] msg = new String[5];
       	  	 	msg[0] = "You have selected resolution: "+String.valueOf(resolution)+
       	  	 	"[ "+Wavelength.Label[loggedUnit] + " ]";
       	  	 	msg[1] = "Default resolution defined in your configuration is "+String.valueOf(defRes)+
       	  	 	"[ "+Wavelength.Label[loggedUnit] + " ]";
       	  	 	msg[2] = "Selected resolution should be at least 5 time bigger than default resolution for accurate calculation";
       	     	msg[3] = "You have several options to fix this problem: Cancel and either change input or manually change configuration,";
       	     	msg[4] = "Continue - default resolution willbe changed temporary";
       	     	String[] options = {"Cancel", "Continue"};
       	     	// Option index 0 is "Cancel": nothing is stored and no map entry changes.
       	     	int val = Handler.instance().popOptionDialog(msg,"Resolution correction needed", "warning", options, options[0]);
       	     	if(val == 0)
       	     		return ;
       	     	// "Continue" lowers the default so the ratio becomes exactly 5: selection 3 with
       	     	// default 1 sets the default to 0.6 in the configuration.
       	     	defRes = resolution/5;
       	     	m_prop.setContent("unit:wavelength_resolution", String.valueOf(defRes));
    		}
    		if(resolutionMap == null)
				resolutionMap = new HashMap(2);
    		ResolutionMes res = new ResolutionMes(name);
    		res.setParameter(ResolutionMes.UNITS_TYPE, loggedUnit);
    		res.setParameter(ResolutionMes.VALUE_TYPE, resolution);
    		resolutionMap.put(name, res);
    	}catch(Exception ex){
    		logger.error("Problem setting Wavelength resolution parameter",ex);
    	}
    }else if(name.equals(ANGLE)) {
       	try{
       		// The map is created on demand here, unlike in hasWavelengthResolution, which needs it
       		// already set.
       		if(resolutionMap == null)
       			resolutionMap = new HashMap(2);
       		ResolutionMes res = new ResolutionMes(name);
       		res.setParameter(ResolutionMes.UNITS_TYPE, unit);
       		res.setParameter(ResolutionMes.VALUE_TYPE, resolution);
       		resolutionMap.put(name, res);
       	}catch(Exception ex){
       		logger.error("Problem setting Angle resolution parameter",ex);
       	}
    }
  }

  /**
   * Removing the last resolution also removes the polarization label that generateSpectrum added,
   * so it stops appearing in outputs.
   */
  public void removeResolutionParameter(String name) {
    if(resolutionMap != null){
      resolutionMap.remove(name);
      if(resolutionMap.isEmpty()){
    		m_selectedParam.remove(ElliDerivConstants.POLARIZATION_LBL);
      }
    }
  }

  /**
   * Turns evaluation results into one ElliVariable for a spectrum point. Type 0 gives reflectance,
   * type 2 transmittance and type 3 absorption; other types give null. A single result gives
   * direct values, and several results (resolution active) go through resUtil.
   */
  private ElliVariable createElliVariable(FilmStack.Results[] res, int type, ResolutionUtility resUtil){
      ElliVariable elli = null;
      if(type == 0){
          // One result is the plain case, where type 0 in generateSpectrum always has res of
          // length 1.
          if(res.length == 1){
              Complex rp = res[0].getrp();
              Complex rs = res[0].getrs();
              elli = new ElliVariable(new Reflectance(Reflectance.Rp,rp),
                                      new Reflectance(Reflectance.Rs,rs),"XY");
              if(systemConfig != null)
                      elli.setSystemSpecificParam(type, rp, rs, res[0].getWavelength(), systemConfig);
          }else{
              // With several results, the values come from resUtil, and the degree of polarization
              // is computed from the averages below; resultsHolder must exist, which
              // generateSpectrum ensures when a resolution is active.
              elli = new ElliVariable(resUtil, 0);
              resultsHolder.results = res;
              double rsRs = 0;
              double rpRp = 0;
              Complex rsrpc = new Complex(0,0);

              // Sums |rs|², |rp|² and the products rs·conj(rp) over all results for averaging.
              for(int i = 0, n = resultsHolder.results.length; i < n; i++){
                  rsRs += resultsHolder.results[i].getrs().re*resultsHolder.results[i].getrs().re +
                          resultsHolder.results[i].getrs().im*resultsHolder.results[i].getrs().im;
                  rpRp += resultsHolder.results[i].getrp().re*resultsHolder.results[i].getrp().re +
                          resultsHolder.results[i].getrp().im*resultsHolder.results[i].getrp().im;
                  rsrpc.add(resultsHolder.results[i].getrs().multiply(Complex.conjugate(resultsHolder.results[i].getrp())));
              }
              int numResult = resultsHolder.results.length;

              // Averages over the result count; res has at least two entries on this branch, so no
              // division by zero from the count.
              double rsRsM = rsRs/numResult;
              double rpRpM = rpRp/numResult;

              double denom = rsRsM + rpRpM;

              rsrpc.divide(numResult);

              double mod = rsrpc.re*rsrpc.re + rsrpc.im*rsrpc.im;
              double nomInf = 4*(rsRsM*rpRpM - mod);
              // DOP = 1 − 4(rsRsM·rpRpM − mod)/(rsRsM+rpRpM)². With rsRsM = rpRpM = 0.5: mod 0.25
              // gives DOP 1 and P 1; mod 0 gives 1 − 4·0.25/1 = 0, so P 0.
              double DOP = 1- (nomInf/(denom*denom));

              double P = Math.sqrt(DOP);

              Polarization pol = new Polarization(0,P);
              elli.setPolarization(pol);
          }
      }else if(type == 2){
          if(res.length == 1){
              Complex tp = res[0].gettp();
              Complex ts = res[0].getts();
              elli = new ElliVariable(new Transmittance(Transmittance.Tp,tp),
                                      new Transmittance(Transmittance.Ts,ts));
              if(systemConfig != null)
                      elli.setSystemSpecificParam(type, tp, ts, res[0].getWavelength(), systemConfig);
          }else{
              // Transmittance with several results uses ResolutionUtility code 26 and no
              // polarization.
              elli = new ElliVariable(resUtil, 26);
          }
      }else if(type == 3){
       // Absorption reads only the first result, even when several were evaluated.
       double absp = res[0].getAbsorption_p();
       double abss = res[0].getAbsorption_s();
       elli = new ElliVariable(new Absorption(0,absp,20),
                               new Absorption(1,abss,20));
      }
      return elli;
  }

  /**
   * Clones the current spectra into the array in a fixed order: main, normal-incidence, non-null
   * transmittance slots, then non-null absorption slots. The array must have exactly that many
   * places, as generateSensSpectrum computes. A clone failure stops copying silently and leaves
   * later places null.
   */
  private void copySpectra(ElliSpectrum[] spectra){
   int index = 0;
    try{
      // Index 0 is taken only if a main spectrum exists; otherwise the next spectrum moves into
      // place 0.
      if(mainSpectrum != null) {
          spectra[0] = (ElliSpectrum) mainSpectrum.clone();
          index++;
      }
      if(nrSpectrum != null) {
          spectra[index] = (ElliSpectrum) nrSpectrum.clone();
          index++;
      }
      if(transmittanceSpectra != null){
        for(int i = 0; i < transmittanceSpectra.length; i++) {
            if(transmittanceSpectra[i] != null) {
                spectra[index] = (ElliSpectrum) transmittanceSpectra[i].clone();
                index++;
            }
        }
      }
      if(angleSpectra != null){
        for(int i = 0; i < angleSpectra.length; i++) {
            if(angleSpectra[i] != null) {
                spectra[index] = (ElliSpectrum) angleSpectra[i].clone();
                index++;
            }
        }
      }
    }catch(CloneNotSupportedException ex){
    }
  }

  /**
   * Both warnings can appear before returning. One variable gives a table, two give a 3D plot, and
   * a sensitivity variable switches each case to its sensitivity form.
   */
  public void evaluate(){
    boolean ok = true;
    if(m_var1 == null){
        ok = false;
        String[] msg = new String[2];
        msg[0] = "Can NOT find spectral variable";
        msg[1] = "Please select a variable and try again";
        Handler.instance().popMessage(msg,"No variable selected", "warning");
    }
    if(m_selectedParam.isEmpty()){
        ok = false;
        String[] msg = new String[2];
        msg[0] = "Can NOT find parameters to calculate";
        msg[1] = "Please select parameter(s) and try again";
        Handler.instance().popMessage(msg,"No parameters selected", "warning");
    }
    if(!ok){
        return;
    }
    // Sorting fixes the parameter order, which later loops over m_selectedParam use for plots and
    // tables.
    ElliDerivConstants.sortSelected(m_selectedParam);
    // m_var2 decides between a single spectrum set and one set per secondary point.
    if(m_sensVar == null){
        if(m_var2 == null)
                generateSpectrum(true);
        else
                plotResults(false,generateVariableSeries(false));
    }else{
        if(m_var2 == null)
            generateSensSpectrum(true);
        else
            plotResults(true,generateVariableSeries(true));
    }
    Runtime.getRuntime().gc();
  }

/**
 * Builds one myVector of spectra per point of m_var2, in the order main, normal-incidence,
 * transmittance array, absorption array, so plotResults can match curves by position. A wavelength
 * or angle m_var2 is varied through m_fixedVar; any other variable changes m_flm itself, which is
 * restored from a clone at the end.
 */
private Vector generateVariableSeries(boolean isSens){
    double min = m_var2.getMinValue();
    double max = m_var2.getMaxValue();
    int points2 = m_var2.numPoints; //all default points
    int unit2 = m_var2.getUnit();

    Vector series = new Vector(points2);
    ParameterInter fixed = null;
    Parameter property = null;
    FilmStack flm = null;
    try{
       // Snapshot taken before getVariableParameter replaces materials or thicknesses in m_flm.
       flm = (FilmStack)m_flm.clone();
    }catch(CloneNotSupportedException ex){
    }
    String[] vals = VariableUtil.checkVariableName(m_var2.getName());
    String fixedType = vals[1];
    // One fixed object is stored once and then changed in place each pass, so generateSpectrum
    // reads the current point through m_fixedVar.
    if(m_var2.getName().equals(WAVELENGTH) || m_var2.getName().equals(ANGLE)){
        fixed = (ParameterInter)UtilsLeo.getInstance(m_var2.getName());
        fixed.setValue(m_var2.getUnit(), m_var2.getMinValue());
        // The entry stays at the last point's value after the loop and is not restored.
        m_fixedVar.put(m_var2.getName(),fixed);
    }else{
        property = this.getVariableParameter(m_flm, m_var2);
    }
    // For a film stack variable, the parameter object from getVariableParameter belongs to m_flm,
    // so setValue changes the stack that generateSpectrum clones.
    for(int j = 0;j< points2;j++){
        if(fixed != null){
            fixed.setValue(m_var2.getUnit(), m_var2.getValue(j));
        }else{
            // A parameter instance of the type named by checkVariableName stores the current value
            // under m_var2's name, so the spectra can record it below.
            property.setValue(m_var2.getValue(j));
            ParameterInter fixed2 = (ParameterInter)UtilsLeo.getInstance(fixedType);
            fixed2.setValue(m_var2.getUnit(), property.getValue());
            m_fixedVar.put(m_var2.getName(),fixed2);
        }
        if(isSens)
            generateSensSpectrum(false);
        else
            generateSpectrum(false);

        // The spectrum fields are replaced by the next generateSpectrum call, so each pass keeps
        // its own references here.
        myVector spect = new myVector(10);
        spect.addElement(mainSpectrum);
        if(nrSpectrum != null)
			spect.addElement(nrSpectrum);
		if(transmittanceSpectra != null)
			spect.importArray(transmittanceSpectra);
		if(angleSpectra != null)
			spect.importArray(angleSpectra);
        /* Here we add information about fixed value to the spectrum*/
        for(int i = 0; i < spect.size(); i++){
            ElliSpectrum spec = (ElliSpectrum)spect.elementAt(i);
            // Each spectrum gets a copy, since the stored fixed object is reused in the next pass.
            spec.setFixedVarValue(((ParameterInter)m_fixedVar.get(m_var2.getName())).copy());
            spec.setFixedVarType(m_var2.getName());
        }
        series.add(spect);
    }
    // Restores m_flm from the snapshot, undoing the material and thickness changes made for the
    // series.
    m_flm.copyFilmstack(flm);
    return series;
}

/**
 * Only Rp/Rs (ELLIPS_LBL) spectra are filtered, and only when no reflectance or ellipsometry
 * parameter is selected; every other value type counts as selected.
 */
private boolean isSpectrumSelected(ElliSpectrum sp){
    boolean use = true;
    if(sp.getValueType().equals(ElliDerivConstants.ELLIPS_LBL)){
        use = ElliDerivConstants.specHasMatchedParameters(m_selectedParam,ElliDerivConstants.REFLECTANCE_AND_ELLIPSOMETRY);
    }
    return use;
}

/**
 * Returns the selected labels, in selection order, that belong to the value type. For ELLIPS_LBL
 * the type code passed to parameterOfType is forced to −1, while ELLIPS_T_LBL keeps its converted
 * code.
 */
private Vector selectParamsOfType(String valueType){
    Vector selectParams = new Vector();
    int type = ElliDerivConstants.convertType(valueType);
    for(int i = 0; i < m_selectedParam.size();i++){
        String param = (String)m_selectedParam.get(i);
    	// Reassigning type inside the loop is harmless because the same value results on every
    	// pass.
    	if(valueType.equals(ElliDerivConstants.ELLIPS_LBL) ||
    	valueType.equals(ElliDerivConstants.ELLIPS_T_LBL)){
    		if(valueType.equals(ElliDerivConstants.ELLIPS_LBL))
    			type = -1;
        }

        if(ElliDerivConstants.parameterOfType(param,type)){
            selectParams.add(param);
        }
    }
    return selectParams;
}

/**
 * spVect holds one inner vector per secondary point, each with one spectrum per curve. The data
 * are transposed so extSpec[i] is curve i across all secondary points. Every inner vector must
 * have the same length and order as the first. One plot source is added for each selected
 * parameter that the curve supports.
 */
private void plotResults(boolean isSens,Vector spVect){
    ElliPlotDialog3D plot = new ElliPlotDialog3D();
    int countSpec = spVect.size();
    // The first point's curve count is used for all points.
    int countCurve = ((myVector) spVect.firstElement()).size();
    Vector[] extSpec = new Vector[countCurve];
    for(int i = 0; i < countCurve;i++){
        extSpec[i] = new Vector(countSpec);
        for(int j = 0; j < countSpec;j++){
            extSpec[i].add(((myVector) spVect.elementAt(j)).elementAt(i));
        }
    }
    // Curves are classified by their first spectrum only, since all points of a curve share the
    // same type.
    for(int i = 0; i < countCurve;i++){
        ElliSpectrum spec = (ElliSpectrum) extSpec[i].firstElement();
        if(isSpectrumSelected(spec)){
            for(int j = 0;j < m_selectedParam.size();j++)
            {
                String param = (String)m_selectedParam.get(j);
                // A parameter is plotted only if that curve's own selection list contains it, so
                // each label goes to the spectrum type that can supply it.
                if(spec.getSelectParam().contains(param)){
                    ElliChartable3D spSource = null;
                    if(isSens)
                        spSource = new SensPlotSource3D(extSpec[i],m_var1.getUnit(),
                          m_var2.getUnit(),ElliDerivConstants.convertType(param),
                          ElliDerivConstants.getMatchingDisplayLabel(param),
                          param,param + " to " + m_sensVar.getName() + " Sensitivity ",
                          m_sensVar, sensitivityScale);
                    else
                        spSource = new ElliPlotSource3D(extSpec[i],m_var1.getUnit(),
                          m_var2.getUnit(),ElliDerivConstants.convertType(param),
                          ElliDerivConstants.getMatchingDisplayLabel(param),
                          param,param + " Plot");
                    plot.setPlotSource(spSource);
                }
            }
        }
    }
    plot.pack();
    plot.setVisible(true);
    // The series is cleared once the dialog has its own sources.
    spVect.clear();
    Runtime.getRuntime().gc();
}

  /**
   * Sensitivity by finite difference: one pass unchanged, one pass with m_sensVar.step applied,
   * then Sensitivity.calcSens on each pair of matching spectra. The results replace the spectrum
   * fields in the same order copySpectra uses, and show opens the table in sensitivity mode.
   */
  public void generateSensSpectrum(boolean show) {
    generateSpectrum(false);
    // Counts the non-null spectra from the first pass, matching exactly what copySpectra writes.
    int size = 0;
    if(mainSpectrum != null)
      size++;
    if(nrSpectrum != null)
      size++;
    if(transmittanceSpectra != null){
        if (transmittanceSpectra[0] != null)
            size++;
        if (transmittanceSpectra[1] != null)
            size++;
    }
    if(angleSpectra != null){
        if(angleSpectra[0] != null)
            size++;
        if(angleSpectra[1] != null)
            size++;
        if(angleSpectra[2] != null)
            size++;
    }
    ElliSpectrum[] speca = new ElliSpectrum[size];
    ElliSpectrum[] specb = new ElliSpectrum[size];

    // Both passes see the same m_selectedParam, so they create the same spectra and index i in
    // speca and specb refers to the same kind of spectrum.
    copySpectra(speca);
    // shiftFixedSensVariable replaces the stored wavelength or angle with a shifted copy, so the
    // unshifted entries are saved here and put back after the pass.
    HashMap fixedBefore = new HashMap(m_fixedVar);
    sensitivityPass = true;
    generateSpectrum(false); // second pass with the sensitivity step applied
    sensitivityPass = false;
    // putAll restores every key saved before; keys added during the pass would remain.
    m_fixedVar.putAll(fixedBefore);
    copySpectra(specb);
    ElliSpectrum[] specSens = new ElliSpectrum[size];
    Sensitivity sens = new Sensitivity();
    // Unselected Rp/Rs spectra get no sensitivity and stay null in specSens.
    for(int i = 0; i < size;i++){
    	if(isSpectrumSelected(speca[i])){
            specSens[i] = sens.calcSens(speca[i],specb[i],m_sensVar,m_selectedParam);
            specSens[i].setSelectParam(speca[i].getSelectParam());
        }else{
            specSens[i] = null;
        }
    }
    // Write-back relies on main being at index 0 and the normal-incidence spectrum at 1, as
    // copySpectra placed them; pos advances over the same slots in the same order.
    int pos = 0;
    if(specSens[0] != null)
      mainSpectrum = specSens[0];
    pos++;
    // nrSpectrum always takes index 1 because mainSpectrum, created by every generateSpectrum
    // call, fills index 0.
    if(nrSpectrum != null){
      nrSpectrum = specSens[1];
      pos++;
    }
    if(transmittanceSpectra != null){
        for(int i = 0; i < transmittanceSpectra.length; i++) {
            if(transmittanceSpectra[i] != null){
                transmittanceSpectra[i] = specSens[pos];
                pos++;
            }
        }
    }
    if(angleSpectra != null) {
        for(int i = 0; i < angleSpectra.length; i++) {
            if(angleSpectra[i] != null) {
                angleSpectra[i] = specSens[pos];
                pos++;
            }
        }
    }
    if(show)
      displayTable(true);
  }
  
  /** Returns the filmstack parameter changed by the given variable */
  private Parameter getVariableParameter(FilmStack flm, Variable var){
  	 // The returned Parameter belongs to flm, so its setValue changes the film stack that is
  	 // evaluated. Parse errors or missing layers are logged and null is returned.
  	 Parameter prop = null;
  	 try{
        // "Thickness" has 9 characters, so "Thickness2" gives layer number 2, which is index 1;
        // the parameter is set to the variable's unit and minimum.
        if(var.getName().startsWith(THICKNESS)) {
          int num = Integer.parseInt(var.getName().substring(9));
          prop = flm.getLayer(num - 1).getThicknessParam();
          prop.setUnit(var.getUnit());
          prop.setValue(var.getMinValue());
          prop.setVariableType(THICKNESS);
        }else{
        	// One character after "OptCnst": '0' the substrate, a digit a layer, any non-digit the
        	// ambient, marked by Integer.MAX_VALUE.
        	String lyrStr = var.getName().substring(7,8);
        	int num = Integer.MAX_VALUE;
	        if(UtilsLeo.isIntegerString(lyrStr))
                num = Integer.parseInt(var.getName().substring(7,8));
            NoDispRI mat = null;
            // The scanned material becomes a NoDispRI with the minimum as the scanned constant and
            // getMinOC2 as the other one, so it no longer depends on wavelength.
            if(var.getName().endsWith("N")){
               mat = new NoDispRI(new OptCnst(var.getUnit(),
                            var.getMinValue(),var.getMinOC2()));
                mat.setUnit(var.getUnit());
                prop = mat.getN();
            }else{
               mat = new NoDispRI(new OptCnst(var.getUnit(),
                            var.getMinOC2(),var.getMinValue()));
               mat.setUnit(var.getUnit());
               prop = mat.getK();
            }
            // Material replacement is why callers must work on a clone or restore the stack
            // afterwards.
            if(num == Integer.MAX_VALUE){
                flm.setAmbient(mat);
            }else if(num == 0){
                flm.setSubstrate(mat);
            }else{
                flm.getLayer(num - 1).setMaterial(mat);
            }
        }
     }catch(Exception e){
       logger.error("Problem getting reference to filmstack parameter",e);
     }
     return prop;
  	}

  /**
   * Shifts the sensitivity variable by its step: thickness and optical constants in flm,
   * wavelength or angle directly in the passed objects. Errors are logged and the shift is
   * skipped.
   */
  private void applySensitivityStep(FilmStack flm, Wavelength wl, Angle ang){
     try{
        String mVar = m_sensVar.getName();
        int unit = m_sensVar.getUnit();
        if(mVar.startsWith(THICKNESS)) {
          int num = Integer.parseInt(m_sensVar.getName().substring(9));
          Parameter prop = flm.getLayer(num - 1).getThicknessParam();
          double t = prop.getValue();
          // When the units differ, the step is converted through a Thickness in the variable's
          // unit into the parameter's unit before adding.
          if(unit != prop.getUnit())
           prop.setValue(t + new Thickness(unit,m_sensVar.step).getValue(prop.getUnit()));
          else
            prop.setValue(t + m_sensVar.step);
        }else if(mVar.startsWith(OPTICAL_CONSTANT)){
          int num = Integer.MAX_VALUE;
          String lyrStr = mVar.substring(7,8);
          if(UtilsLeo.isIntegerString(lyrStr))
                num = Integer.parseInt(m_sensVar.getName().substring(7,8));
          OptCnst oc = null;
          // The constants are computed at the given wavelength, so the shifted material matches
          // the current wavelength only; this is why generateSpectrum reapplies the step at each
          // wavelength point.
          if(num == Integer.MAX_VALUE)
            oc = flm.getAmbient().calOC(wl);
          else if(num == 0)
            oc = flm.getSubstrate().calOC(wl);
          else
            oc = flm.getLayer(num - 1).getMaterial().calOC(wl);
          if(mVar.endsWith("N")){
            oc.setValue(unit, oc.getValue1(unit) + m_sensVar.step, oc.getValue2(unit));
          }else{
            oc.setValue(unit, oc.getValue1(unit), oc.getValue2(unit) + m_sensVar.step);
          }
          // The shifted constants become a non-dispersive material replacing the original on the
          // same target.
          NoDispRI mat = new NoDispRI(oc);
          if(num == Integer.MAX_VALUE)
            flm.setAmbient(mat);
          else if(num == 0)
            flm.setSubstrate(mat);
          else
            flm.getLayer(num - 1).setMaterial(mat);
        }else if(mVar.equals(WAVELENGTH)){
          // Changes the passed object in place; generateSpectrum passes copies in these cases, so
          // stored fixed values are not affected.
          wl.setValue(unit, wl.getValue(unit) + m_sensVar.step);
        }else if(mVar.equals(ANGLE)){
          ang.setValue(unit, ang.getValue(unit) + m_sensVar.step);
        }
     }catch(Exception e){
          	logger.error("Problem setting difference in sensitivity variable",e);
     }
  }

  /* Applies the sensitivity step once, to the fixed variable and to the filmstack */
  private void shiftFixedSensVariable(FilmStack flm){
    // A fixed wavelength or angle is stepped through a copy stored in m_fixedVar, because the
    // evaluation loop reads the fixed values from there.
    if(m_sensVar.getName().equals(WAVELENGTH) || m_sensVar.getName().equals(ANGLE)){
        ParameterInter param = ((ParameterInter)m_fixedVar.get(m_sensVar.getName())).copy();
        int unit = m_sensVar.getUnit();
        param.setValue(unit, param.getValue1(unit) + m_sensVar.step);
        m_fixedVar.put(m_sensVar.getName(), param);
    }else{
    // Optical constants need a wavelength, so the fixed one from m_fixedVar is used; ang is null,
    // which only the angle branch (not reached here) would use.
    applySensitivityStep(flm, (Wavelength)m_fixedVar.get(WAVELENGTH), null);
    }
  }

  /* Restores the filmstack value changed by the sensitivity step */
  private void restoreSensitivityStep(FilmStack flm){
    String mVar = m_sensVar.getName();
    try{
        if(mVar.startsWith(THICKNESS)){
            int num = Integer.parseInt(m_sensVar.getName().substring(9));
            // Thickness is restored from the untouched m_flm layer.
            double t = m_flm.getLayer(num - 1).getThickness();
            flm.getLayer(num - 1).setThickness(t);
        }else if(mVar.startsWith(OPTICAL_CONSTANT)){
            // A non-digit layer character means the ambient; clones are used so flm does not share
            // material objects with m_flm.
            if(!UtilsLeo.isIntegerString(mVar.substring(7,8))){
                flm.setAmbient((Material)m_flm.getAmbient().clone());
            }else{
            int num = Integer.parseInt(mVar.substring(7,8));
            if(num == 0)
                flm.setSubstrate((Material)m_flm.getSubstrate().clone());
            else
                flm.getLayer(num - 1).setMaterial((Material)m_flm.getLayer(num - 1).getMaterial().clone());
            }
        }
    }catch(Exception e){
        logger.error("Problem restoring filmstack", e);
    }
  }

  /**
   * True when either the wavelength or the angle resolution is active.
   */
  private boolean hasResolution(){
    boolean value = hasWavelengthResolution();
    if(!value)
        value = hasAngleResolution();
    return value;
  }

  /**
   * True only if a wavelength entry exists and is active; resolutionMap must be non-null.
   */
  private boolean hasWavelengthResolution(){
    boolean value = false;
    // An empty map skips the lookup.
    if(!resolutionMap.isEmpty()){
   	    Object obj = resolutionMap.get(WAVELENGTH);
      	if(obj != null){
        	if(((ResolutionMes) obj).isActive()){
        		value = true;
       		}
      }
    }
    return value;
 }
 
  private boolean hasAngleResolution(){
    boolean value = false;
    if(!resolutionMap.isEmpty()){
        Object obj = resolutionMap.get(ANGLE);
        if(obj != null){
                if(((ResolutionMes) obj).isActive()){
                        value = true;
               }
      }
    }
    return value;
  }
  
  /**
   * Rebuilds all spectrum fields for one sweep of m_var1. First it creates the empty spectra that
   * the selected parameters need. Then it evaluates a clone of m_flm at each point, once or
   * through the active ResolutionMes objects, and adds an ElliVariable point to each spectrum.
   * Finally it transforms to n,k when needed and shows the table if show is true. m_fixedVar must
   * hold a wavelength or an angle.
   */
  public void generateSpectrum( boolean show) {
     /* First clear data left after previous spectrum generation*/
    String varType = null;
    nrSpectrum = null;
    transmittanceSpectra = null;
    angleSpectra = null;
    // varType labels every spectrum with the kind of x variable: "Wavelength", "Angle",
    // "Thickness", "OptCnst_N" or "OptCnst_K".
    if(m_var1.getName().equals(WAVELENGTH) || m_var1.getName().equals(ANGLE))
      varType = m_var1.getName();
    else if(m_var1.getName().startsWith(THICKNESS))
      varType = THICKNESS;
    else if(m_var1.getName().startsWith(OPTICAL_CONSTANT))
      if(m_var1.getName().endsWith("N"))
          varType = OPTICAL_CONSTANT + "_" + "N";
      else
          varType = OPTICAL_CONSTANT + "_" + "K";
    // A fixed wavelength takes priority; only without one is the fixed angle used, and the cast
    // then expects an ANGLE entry.
    ParameterInter fixedParam = (ParameterInter)m_fixedVar.get(WAVELENGTH);
    String fixedType = WAVELENGTH;
    ParameterInter fixed = null;
    // Copies are stored in the spectra so later changes to m_fixedVar do not alter them.
    if(fixedParam != null)
        fixed = new Wavelength((Wavelength)fixedParam);
    else {
        fixedParam = (ParameterInter)m_fixedVar.get(ANGLE);
        fixedType = ANGLE;
        fixed = new Angle((Angle)fixedParam);
    }
    /* HOLDER of Rp and Rs (Tp and Ts) data accoring to evaluation method */
    mainSpectrum = new ElliSpectrum();
    mainSpectrum.m_type = varType;
    mainSpectrum.setFixedVarType(fixedType);
    mainSpectrum.setFixedVarValue(fixed);
    // Rp/Rs spectrum; its selection holds only the ellipsometry and reflectance labels.
    mainSpectrum.setValueType(ElliDerivConstants.ELLIPS_LBL);/* If not changed used for Rp and Rs spect*/
    Vector vectParam = selectParamsOfType(ElliDerivConstants.ELLIPS_LBL);
    mainSpectrum.setSelectParam(vectParam);
    mainSpectrum.setID("simul");

   /* HOLDER of the reflectance data at zero angle */
    if(m_selectedParam.contains(ElliDerivConstants.NR_LBL)){
    	// Normal-incidence reflectance records 0 degrees as its fixed value, whatever angle is
    	// fixed.
    	nrSpectrum = new ElliSpectrum();
        nrSpectrum.m_type = varType;
        nrSpectrum.setFixedVarType(fixedType);
        nrSpectrum.setFixedVarValue(new Angle(Angle.DEG, 0.0d));
        nrSpectrum.setValueType(ElliDerivConstants.NR_LBL);
        nrSpectrum.setID("simul");
        Vector vector = new Vector(1);
        vector.add(ElliDerivConstants.NR_LBL);
        nrSpectrum.setSelectParam(vector);
    }
    // Transmittance slots: [0] for T-type labels at the working angle, [1] for NT at 0 degrees;
    // both, either one, or the array is left null.
    if(m_selectedParam.contains(ElliDerivConstants.NT_LBL) ||
        ElliDerivConstants.specHasMatchedParameters(m_selectedParam,ElliDerivConstants.TRANSMISSION)){
        transmittanceSpectra = new ElliSpectrum[2];
        if(ElliDerivConstants.specHasMatchedParameters(m_selectedParam,ElliDerivConstants.TRANSMISSION) &&
            m_selectedParam.contains(ElliDerivConstants.NT_LBL)){
            transmittanceSpectra[0] = new ElliSpectrum();
            transmittanceSpectra[0].setValueType(ElliDerivConstants.T_LBL);
            transmittanceSpectra[0].m_type = varType;
            transmittanceSpectra[0].setFixedVarType(fixedType);
            transmittanceSpectra[0].setFixedVarValue(fixed);
            transmittanceSpectra[0].setID("simul");
            Vector selected = selectParamsOfType(ElliDerivConstants.T_LBL);
            transmittanceSpectra[0].setSelectParam(selected);
            transmittanceSpectra[1] = new ElliSpectrum();
            transmittanceSpectra[1].setValueType(ElliDerivConstants.NT_LBL);
            transmittanceSpectra[1].m_type = varType;
            transmittanceSpectra[1].setFixedVarType(fixedType);
            // The normal-incidence slot records 0 degrees, like nrSpectrum.
            transmittanceSpectra[1].setFixedVarValue(new Angle(Angle.DEG, 0.0d));
            transmittanceSpectra[1].setID("simul");

            Vector vector = new Vector(1);
            vector.add(ElliDerivConstants.NT_LBL);
            transmittanceSpectra[1].setSelectParam(vector);
            
        }else if(ElliDerivConstants.specHasMatchedParameters(m_selectedParam,ElliDerivConstants.TRANSMISSION)){
            transmittanceSpectra[0] = new ElliSpectrum();
            transmittanceSpectra[0].setValueType(ElliDerivConstants.T_LBL);
            transmittanceSpectra[0].m_type = varType;
            transmittanceSpectra[0].setFixedVarType(fixedType);
            transmittanceSpectra[0].setFixedVarValue(fixed);
            transmittanceSpectra[0].setID("simul");
            Vector selected = selectParamsOfType(ElliDerivConstants.T_LBL);
            transmittanceSpectra[0].setSelectParam(selected);
            transmittanceSpectra[1] = null;
        }else if(m_selectedParam.contains(ElliDerivConstants.NT_LBL)){
            transmittanceSpectra[0] = null;
            transmittanceSpectra[1] = new ElliSpectrum();
            transmittanceSpectra[1].setValueType(ElliDerivConstants.NT_LBL);
            transmittanceSpectra[1].m_type = varType;
            transmittanceSpectra[1].setFixedVarType(fixedType);
            transmittanceSpectra[1].setFixedVarValue(new Angle(Angle.DEG, 0.0d));
            transmittanceSpectra[1].setID("simul");
            Vector vector = new Vector(1);
            vector.add(ElliDerivConstants.NT_LBL);
            transmittanceSpectra[1].setSelectParam(vector);
        }
    }
    // Absorption array is created if any absorption label is selected; slots without a matching
    // label stay null.
    if(m_selectedParam.contains(ElliDerivConstants.NA_LBL) ||
       m_selectedParam.contains(ElliDerivConstants.A_LBL) ||
        m_selectedParam.contains(ElliDerivConstants.AP_LBL) ||
        m_selectedParam.contains(ElliDerivConstants.AS_LBL)) {
    	// Slot [0] is NA at 0 degrees, [1] AP and [2] AS at the working angle.
    	angleSpectra =  new ElliSpectrum[3];
        if(m_selectedParam.contains(ElliDerivConstants.NA_LBL)){
            angleSpectra[0] = new ElliSpectrum();
            angleSpectra[0].setValueType(ElliDerivConstants.NA_LBL);
            angleSpectra[0].m_type = varType;
            angleSpectra[0].setFixedVarType(fixedType);
            angleSpectra[0].setFixedVarValue(new Angle(Angle.DEG, 0.0d));
            angleSpectra[0].setID("simul");
            Vector vector = new Vector(1);
            vector.add(ElliDerivConstants.NA_LBL);
            angleSpectra[0].setSelectParam(vector);
      }
      // Selecting A alone fills both p and s slots, each listing A in its selection.
      if(m_selectedParam.contains(ElliDerivConstants.AP_LBL) ||
         m_selectedParam.contains(ElliDerivConstants.A_LBL)){
        angleSpectra[1] = new ElliSpectrum();
        angleSpectra[1].setValueType(ElliDerivConstants.AP_LBL);
        angleSpectra[1].m_type = varType;
        angleSpectra[1].setFixedVarType(fixedType);
        angleSpectra[1].setFixedVarValue(fixed);
        angleSpectra[1].setID("simul");

        Vector vector = new Vector();
        if(m_selectedParam.contains(ElliDerivConstants.AP_LBL))
            vector.add(ElliDerivConstants.AP_LBL);
        if(m_selectedParam.contains(ElliDerivConstants.A_LBL))
            vector.add(ElliDerivConstants.A_LBL);
        angleSpectra[1].setSelectParam(vector);

      }
      // Mirrors the p slot for s absorption.
      if(m_selectedParam.contains(ElliDerivConstants.AS_LBL) ||
         m_selectedParam.contains(ElliDerivConstants.A_LBL)){  angleSpectra[2] = new ElliSpectrum();
        angleSpectra[2].setValueType(ElliDerivConstants.AS_LBL);
        angleSpectra[2].m_type = varType;
        angleSpectra[2].setFixedVarType(fixedType);
        angleSpectra[2].setFixedVarValue(fixed);
        angleSpectra[2].setID("simul");
        Vector vector = new Vector();
        if(m_selectedParam.contains(ElliDerivConstants.AS_LBL))
          vector.add(ElliDerivConstants.AS_LBL);
        if(m_selectedParam.contains(ElliDerivConstants.A_LBL))
          vector.add(ElliDerivConstants.A_LBL);
        angleSpectra[2].setSelectParam(vector);
      }
    }

    /* For resolution or multiple adoptive use of result*/
    if(hasResolution() && resultsHolder == null)
        resultsHolder = new ResultsHolder();
    // Polarization is added to the selection because createElliVariable computes it whenever
    // several results exist.
    if(hasResolution() && !m_selectedParam.contains(ElliDerivConstants.POLARIZATION_LBL))
    	m_selectedParam.add(ElliDerivConstants.POLARIZATION_LBL);
    FilmStack.Results[] res = null;
    Angle stepAng = new Angle(Angle.DEG, 0.0);
    /* Before to start calculation check is it for Resolution, sensitivity or NORMAL spectrum */
    int type = 1; // 0 = single result, 1 = resolution results
    // repeatStep is true when the sensitivity variable is the scanned one, or when one is
    // wavelength and the other an optical constant. In the first case each point's scan value
    // overwrites a single shift; in the others the shifted constants depend on the wavelength.
    // Otherwise shiftFixedSensVariable applies the step once before the loop.
    boolean repeatStep = false; // used if the sens is done for the same variable as applied step
    String varName = m_var1.getName();
    // stepAng is filled here but not passed to any evaluation below.
    if(sensitivityPass){
        String sensVar = m_sensVar.getName();
        if(sensVar.equals(ANGLE)){
            stepAng.setValue(m_sensVar.getUnit(), m_sensVar.step);
        }
        if(varName.equals(sensVar) || (varName.equals(WAVELENGTH) && sensVar.startsWith(OPTICAL_CONSTANT)) ||
            (sensVar.equals(WAVELENGTH) && varName.startsWith(OPTICAL_CONSTANT))){
            repeatStep = true;
            }
        }
    // Without resolution, one Results object is reused for every point and type 0 selects plain
    // evaluation.
    if(!hasResolution()){
        res = new FilmStack.Results[1];
        res[0] = new FilmStack.Results();
        type = 0;
    }
    ParameterInter wl = null;
    Parameter var = null;
    FilmStack flm = null;
    try{
        // Evaluation changes only this clone; a clone failure leaves flm null.
        flm = (FilmStack)m_flm.clone();
    }catch(Exception ex){
    }
    // Wavelength or angle scans use a parameter object of that type; any other variable gets a
    // film stack parameter in flm, set to its minimum.
    if(m_var1.getName().equals(WAVELENGTH) || m_var1.getName().equals(ANGLE)){
        wl = (ParameterInter)UtilsLeo.getInstance(m_var1.getName());
        wl.setValue(m_var1.getUnit(), m_var1.getMinValue());
    }else{
        // For optical constants, this replaces the material in flm with a non-dispersive one.
        var = getVariableParameter(flm, m_var1);
    }
    Angle ang = null;
    Wavelength wave = null;

    // One-off shift for cases where the scan does not overwrite the sensitivity variable at each
    // point.
    if(sensitivityPass && !repeatStep){
        shiftFixedSensVariable(flm);
    }
    try {
     ResolutionUtility res2 = null;
     // Points are read with getValue(i) for i from 0 to numPoints−1.
     for(int i = 0; i < m_var1.numPoints; i++) {
        if(wl != null){
            wl.setValue(m_var1.getUnit(), m_var1.getValue(i));
            // The scanned value is copied, so adding it as x below and shifting it for sensitivity
            // do not change wl.
            if(wl instanceof Wavelength)
                wave = (Wavelength)wl.copy();
            else if(wl instanceof Angle)
                ang = (Angle)wl.copy();
            // The non-scanned quantity comes from m_fixedVar and is read only while still null;
            // after the first point it keeps that reference.
            if(wave == null)
                wave = (Wavelength)m_fixedVar.get(WAVELENGTH);
            if(ang == null)
                ang = (Angle)m_fixedVar.get(ANGLE);
        }
      else {
        // A film stack scan reads both fixed values each point and copies the wavelength, since
        // applySensitivityStep may shift it.
        var.setValue(m_var1.getValue(i));
        wave = (Wavelength)m_fixedVar.get(WAVELENGTH);
        if(wave != null)
            wave = new Wavelength(wave);
        ang = (Angle)m_fixedVar.get(ANGLE);
      }
        // Per-point shift, undone at the end of the point by restoreSensitivityStep or by
        // re-fetching the parameter.
        if(sensitivityPass && repeatStep){
            applySensitivityStep(flm, wave, ang);
        }

        /* "type" contains information about kind of required results */
        if(type == 0){
            flm.evaluate(res[0], wave, ang);
        }else{
           // Wavelength resolution results come first; angle results are appended after them, so
           // with 5 and 3 results res holds 8.
           if(hasWavelengthResolution()){
             Object obj = resolutionMap.get(WAVELENGTH);
             res = ((ResolutionMes)obj).evaluate(flm,wave,ang);
          }
          if(hasAngleResolution()){
             Object obj = resolutionMap.get(ANGLE);
             // The merge builds a new array each time, since the evaluate results have fixed
             // lengths.
             if(!hasWavelengthResolution()){
                  res = ((ResolutionMes)obj).evaluate(flm,wave,ang);
             }else{//Need to merge values
                FilmStack.Results[] add = ((ResolutionMes)obj).evaluate(flm,wave,ang);
                FilmStack.Results[] tmp = new FilmStack.Results[res.length + add.length];
                System.arraycopy(res,0,tmp,0,res.length);
                System.arraycopy(add,0,tmp,res.length,add.length);
                res = new FilmStack.Results[tmp.length];
                System.arraycopy(tmp,0,res,0,tmp.length);
            }
          }
        }
        // The ResolutionUtility is created at the first multi-result point and then gets each new
        // result set through setData.
        if(res.length > 1 && res2 == null)
            res2 = new ResolutionUtility(res,resolutionMap);
        else if(res2 != null)
            res2.setData(res);
        if(res2 != null && systemConfig != null)
              res2.setSystemConfig(systemConfig);
        // Reflectance point built from the working-angle results.
        ElliVariable elli = createElliVariable(res,0,res2);
        // The x value is a copy of the scanned wavelength or angle, or the film stack parameter's
        // value instance.
        if(wl != null){
            fixed = wl.copy();
            mainSpectrum.addPoint(fixed,elli);
        }else{
            fixed = var.getVariableInstance();
			mainSpectrum.addPoint(fixed, elli);
        }
        // The transmittance and absorption values come from the same working-angle results as the
        // reflectance.
        if((transmittanceSpectra != null) && (transmittanceSpectra[0] != null)){
            elli = createElliVariable(res,2, res2);
            transmittanceSpectra[0].addPoint(fixed,elli);
        }
        // One absorption value object is shared by the p and s spectra, which pick their own
        // component.
        if((angleSpectra != null)  &&
           (angleSpectra[1] != null || angleSpectra[2] != null)){
            elli = createElliVariable(res,3, res2);
            if(angleSpectra[1] != null)
                angleSpectra[1].addPoint(fixed,elli);
            if(angleSpectra[2] != null)
                angleSpectra[2].addPoint(fixed, elli);
        }

        // A second evaluation at 0 degrees is made only if any normal-incidence spectrum exists;
        // res is overwritten, so this must follow the working-angle points.
        if(nrSpectrum != null || transmittanceSpectra != null && transmittanceSpectra[1] != null ||
            (angleSpectra != null && angleSpectra[0] != null)){
            if(type == 0){
                flm.evaluate(res[0], wave, new Angle(Angle.DEG,0.0));
            }else{
               if(hasWavelengthResolution()){
                 Object obj = resolutionMap.get(WAVELENGTH);
                 res = ((ResolutionMes)obj).evaluate(flm,wave,new Angle(Angle.DEG,0.0));
              }
              if(hasAngleResolution()){
                 Object obj = resolutionMap.get(ANGLE);
                 if(!hasWavelengthResolution()){
                     res = ((ResolutionMes)obj).evaluate(flm,wave,new Angle(Angle.DEG, 0.0));
                 }else{//Need to merge values
                     FilmStack.Results[] add = ((ResolutionMes)obj).evaluate(flm,wave,new Angle(Angle.DEG, 0.0));
                    FilmStack.Results[] tmp = new FilmStack.Results[res.length + add.length];
                    System.arraycopy(res,0,tmp,0,res.length);
                    System.arraycopy(add,0,tmp,res.length,add.length);
                    res = new FilmStack.Results[tmp.length];
                    System.arraycopy(tmp,0,res,0,tmp.length);
                  }
               }
            }
            // When angle is scanned, the normal-incidence points are all plotted at x = 0 degrees.
            if(fixed instanceof Angle)
                fixed = new Angle(Angle.DEG, 0.0);
            if((nrSpectrum != null)){
                elli = createElliVariable(res,0, res2);
                nrSpectrum.addPoint(fixed,elli);
            }
            if((transmittanceSpectra != null) && (transmittanceSpectra[1] != null)){
                elli = createElliVariable(res,2, res2);
                transmittanceSpectra[1].addPoint(fixed,elli);
            }
            if((angleSpectra != null) && (angleSpectra[0] != null)){
                elli = createElliVariable(res,3, res2);
                angleSpectra[0].addPoint(fixed, elli);
            }
        }
        // Undoes the per-point shift so the next point starts unshifted.
        if(sensitivityPass && repeatStep){
            // For a scanned optical constant, the shift replaced the material holding var;
            // re-fetching installs a fresh material and gives a parameter that belongs to flm
            // again.
            if(varName.equals(m_sensVar.getName()) && varName.startsWith(OPTICAL_CONSTANT))
                var = getVariableParameter(flm, m_var1);
            else
                restoreSensitivityStep(flm);
        }
      }
      /* Transform for constants */
    if((mainSpectrum != null) && (m_selectedParam != null) && !m_selectedParam.isEmpty() &&
       (m_selectedParam.contains(ElliDerivConstants.N_PARAM_LBL) ||
        m_selectedParam.contains(ElliDerivConstants.K_PARAM_LBL) ||
        m_selectedParam.contains(ElliDerivConstants.E1_PARAM_LBL) ||
        m_selectedParam.contains(ElliDerivConstants.E2_PARAM_LBL))){
            // n,k or ε selection needs Delta and Psi as input, so the main selection is narrowed
            // to them before transformTo.
            Vector vect = new Vector(2);
            vect.add(ElliDerivConstants.DELTA_LBL);
            vect.add(ElliDerivConstants.PSI_LBL);
            mainSpectrum.setSelectParam(vect);
            String[] params = {ElliDerivConstants.N_PARAM_LBL,ElliDerivConstants.K_PARAM_LBL};
            // On success the full m_selectedParam vector itself is set back as the selection; on
            // failure the main spectrum keeps only Delta and Psi.
            if(mainSpectrum.transformTo(params)){
               mainSpectrum.setSelectParam(m_selectedParam);
            }
      }
      } catch(Exception e) {
        logger.error("Problem generating spectral data",e);
      }
      // show is false when called from the series and sensitivity paths, which display their own
      // results.
      if(show) {
        displayTable(false);
      }
    }
  /* This only merge all ElliSpectra and send it for dedicated displaying*/
  public void displayTable(boolean isSens) {
    // Keys "0"–"3" tell the table which spectrum or array each entry is; missing optional spectra
    // are left out.
    HashMap map = new HashMap();
    map.put("0", mainSpectrum);
    if(nrSpectrum != null)
      map.put("1", nrSpectrum);
    if(transmittanceSpectra != null)
      map.put("2",transmittanceSpectra);
    if(angleSpectra != null)
      map.put("3",angleSpectra);
    EvalTableDialog dialog = new EvalTableDialog(UtilsLeo.getFrame(), true);
    dialog.setFilmstack(m_flm);
    // Colour is computed only for plain results, not for sensitivity tables.
    if(colorActivated && !isSens){
        List list = null;
        CIEColor col = null;
        // Reflectance is preferred: the normal-incidence spectrum if it exists (NR if selected,
        // else R), otherwise the main spectrum with R, else RP, else RS.
        if(m_selectedParam.contains(ElliDerivConstants.R_LBL) ||
        	m_selectedParam.contains(ElliDerivConstants.NR_LBL) ||
            m_selectedParam.contains(ElliDerivConstants.RP_LBL) ||
            m_selectedParam.contains(ElliDerivConstants.RS_LBL)){
            // With nrSpectrum present but only RP or RS selected, R is requested from it.
            if(nrSpectrum != null){
            	String par = ElliDerivConstants.R_LBL;
               	if(m_selectedParam.contains(ElliDerivConstants.NR_LBL))
               		par = ElliDerivConstants.NR_LBL;
            	list = nrSpectrum.getRT_Data(par);
            }else{
            	String par = ElliDerivConstants.R_LBL;
            	if(!m_selectedParam.contains(ElliDerivConstants.R_LBL))
            	  par = m_selectedParam.contains(ElliDerivConstants.RP_LBL) ? ElliDerivConstants.RP_LBL : ElliDerivConstants.RS_LBL;
				list = mainSpectrum.getRT_Data(par);
            }
        }else if(transmittanceSpectra != null){
            // Transmittance is used only when no reflectance label is selected; NT is checked
            // first, then TS, TP and T.
            if(m_selectedParam.contains(ElliDerivConstants.NT_LBL)){
					list = transmittanceSpectra[1].getRT_Data(ElliDerivConstants.NT_LBL);
			}else if(m_selectedParam.contains(ElliDerivConstants.TS_LBL)){
			    list = transmittanceSpectra[0].getRT_Data(ElliDerivConstants.TS_LBL);
			}else if(m_selectedParam.contains(ElliDerivConstants.TP_LBL)){
				list = transmittanceSpectra[0].getRT_Data(ElliDerivConstants.TP_LBL);
			}else if(m_selectedParam.contains(ElliDerivConstants.T_LBL)){
			    list = transmittanceSpectra[0].getRT_Data(ElliDerivConstants.T_LBL);
			}
        }
        // The first list entry holds the x values and the second the amplitudes; an amplitude 0.5
        // becomes 0.5²·100 = 25.
        if(list != null && !list.isEmpty()){
           // the RT data are amplitudes |r| (|t|); the colour takes intensities in percent
           double[] amplitudes = (double[]) list.get(1);
           col = AdvancedColor.computeReflectiveChromaticity((double[]) list.get(0),
                    ArrayMath.multiplyConstant(ArrayMath.multiplyArray(amplitudes, amplitudes), 100.0), observer, illuminant);
        }
        dialog.setColor(col);
    }
    // Plain tables use m_var1's significant digits and scale 1.0; sensitivity tables use the
    // sensitivity variable's digits and sensitivityScale.
    if(!isSens)
      dialog.setEvalData(map,m_selectedParam,m_var1.getUnit(),m_var1.getSignDigit(),isSens,1.0d);
    else
      dialog.setEvalData(map,m_selectedParam,m_var1.getUnit(),m_sensVar.getSignDigit(),isSens,sensitivityScale);
    dialog.setVisible(true);
  }
  
  final class ResolutionParam{
  	ResolutionParam(String name, double val, int unit){
  	}
  }
}
