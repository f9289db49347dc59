/*
 * Simulates spectra from a cloned film stack. The caller first sets the spectral variable (initVar
 * or setVariable), the fixed variable and the list of wanted quantities, then calls
 * spectraCreator. That method clones the stack into m_currentFlm and either generates one result
 * or sweeps a named stack parameter over a range, keeping a stack snapshot in flmV for each step.
 * generateSpectra steps the variable from its minimum to its maximum, builds point objects by
 * reflection from the variable names, evaluates each point through evaluatePoint and appends a
 * pair of spectra, ellipsometric and normal reflectance, to spectra.
 */
package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.util.Enumeration;
import java.util.Vector;

import lordano.core.Math.Parameter;
import lordano.core.Math.Variable;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;
import lordano.utils.myVector;

public class SpecGenerator {

    /**
     * m_flm is the template and is not changed by sweeps; m_currentFlm is the working copy that
     * evaluatePoint reads and a sweep modifies.
     */
    protected FilmStack m_flm;
    protected FilmStack m_currentFlm;
    private Variable fixedVariable;
    private Variable variable;
    private TFProperties config;
    private Vector paramList;
    /**
     * Results of the latest generateSpectra call; either may be null when its quantities were not
     * requested.
     */
    private ElliSpectrum normalSpecturm;
    private ElliSpectrum echtesSpecturm;
    /**
     * One entry per generateSpectra call; with a sweep, entry i matches the snapshot flmV holds at
     * index i.
     */
    private myVector spectra;
    protected myVector flmV;

    /**
     * Constructor
     * @param flm Filmstack
     */
    public SpecGenerator(FilmStack flm) {
        try {

            // The generator works on its own clone, so later edits to the caller's stack do not
            // reach it.
            m_flm = (FilmStack) flm.clone();
        } catch (CloneNotSupportedException e) { //No cloning performed
        }

        // from preferences
        config = TFPropMgr.instance().getConfig(null);
    }

    public FilmStack getFilmstack() {
        return m_flm;
    }

    /**
     * Set the Fixed Variable
     * @param fixVar
     */
    public void setFixedVariable(Variable fixVar) {
        fixedVariable = fixVar;
    }

    public void setVariable(Variable var) {
        variable = var;
    }

    /**
     * This method initialize the Fixed Variable, and the unit;
     * @param paramType
     * @param minValue
     * @param unit
     */
    public void setFixedVariable(int paramType, double minValue, int unit) {
        // 0 makes a wavelength variable and 1 an angle variable; the unit applies only to the
        // minimum value, and any other type leaves the fixed variable as it was.
        switch (paramType) {
            case 0:
                fixedVariable = new Variable("Wavelength");
                fixedVariable.setMinValue(minValue, unit);
                break;
            case 1:
                fixedVariable = new Variable("Angle");
                fixedVariable.setMinValue(minValue, unit);
                break;
        }

    }
    
    public Vector getParametersList(){
        // Vector.clone is shallow, so callers get a new list holding the same elements.
        Vector clone = (Vector)paramList.clone();
        return clone;
    }

    public void setParamList(Vector list) {
        paramList = list;
    }

    public void setParamList(String[] list) {
        // The array order is kept.
        paramList = new Vector(list.length);
        for (int i = 0; i < list.length; i++) {
            paramList.add(list[i]);
        }
    }

    public Variable getVariable() {
        return variable;
    }

    public Variable getFixedVar() {
        return fixedVariable;
    }

    /**
     * Initialize the Variable.
     * @param paramType Parameter describing the Variable.
     * @return Variable The Variables.
     */
    public Variable initVar(int paramType) {
        int paramUnit;
        Wavelength wavelength;
        switch (paramType) {
            case 0:
                // The range is the stack's wavelength limits, converted to the configured
                // wavelength unit.
                variable = new Variable("Wavelength");
                paramUnit = config.getUnit(TFProperties.WAVELENGTH_UNIT);
                variable.setUnit(paramUnit);
                variable.setMinValue(m_flm.getMinWavelength().getValue(variable.getUnit()), variable.getUnit());
                variable.setMaxValue(m_flm.getMaxWavelength().getValue(variable.getUnit()), variable.getUnit());
                
                
                // Only an unset fixed variable gets a default: the configured default angle in the
                // configured angle unit.
                if (fixedVariable == null) {
                    fixedVariable = new Variable("Angle");
                    paramUnit = config.getUnit(TFProperties.ANGLE_UNIT);

                    fixedVariable.setMinValue(UtilsLeo.stringToDouble(config.getProperty(TFProperties.DEFAULT_ANGLE, false).getValue()), paramUnit);
                }

                break;
            case 1:
                variable = new Variable("Angle");
                paramUnit = config.getUnit(TFProperties.ANGLE_UNIT);
                variable.setUnit(paramUnit);
                variable.setMinValue(0.0, variable.getUnit());
                // An angle sweep runs from 0 to the configured default angle.
                variable.setMaxValue(UtilsLeo.stringToDouble(config.getProperty(TFProperties.DEFAULT_ANGLE, false).getValue()), variable.getUnit());
                
                // The default fixed wavelength is 632.8 nm, converted to the configured wavelength
                // unit; an unknown paramType returns the previous variable unchanged.
                if (fixedVariable == null) {
                    fixedVariable = new Variable("Wavelength");
                    paramUnit = config.getUnit(TFProperties.WAVELENGTH_UNIT);
                    wavelength = new Wavelength(Wavelength.NM, 632.8);
                    fixedVariable.setMinValue(wavelength.getValue1(paramUnit), paramUnit);
                }

                break;
        }
        return variable;
    }

    public void setParamVariable(Variable var) {
    }

    private ElliVariable evaluatePoint(ParameterInter varobj, ParameterInter fixVar, boolean isNR, String transmission) {
        ElliVariable elliVar = null;
        FilmStack.Results result = new FilmStack.Results();
        // Whichever object is the Wavelength decides the order, so the other one must be an Angle.
        if (varobj instanceof Wavelength)
            m_currentFlm.evaluate(result, (Wavelength) varobj, (Angle) fixVar);
        else
            m_currentFlm.evaluate(result, (Wavelength) fixVar, (Angle) varobj);

        Complex rp = result.getrp();
        Complex rs = result.getrs();
        Complex.divide(rp, rs);

        // Normal Reflectance. Here, only rp is needed.
        if (isNR) {
            // Normal reflectance is built from rp only.
            elliVar = new ElliVariable(new Reflectance(Reflectance.R, rp));
        } else {
            // "No" gives the Rp and Rs pair, "Transmission" the Tp and Ts pair, "NT" Tp only, and
            // any other string leaves the result null; both calls in this class pass "No".
            if (transmission.equals("No")) {
                elliVar = new ElliVariable(new Reflectance(Reflectance.Rp, rp), new Reflectance(Reflectance.Rs, rs));
            } else {
                if (!transmission.equals("No")) {
                    Complex tp = result.gettp();
                    Complex ts = result.getts();
                    if (transmission.equals("Transmission")) {
                        elliVar = new ElliVariable(new Transmittance(Transmittance.Tp, tp), new Transmittance(Transmittance.Ts, ts));
                    } else {
                        if (transmission.equals("NT")) {
                            elliVar = new ElliVariable(new Transmittance(Transmittance.Tp, tp));
                        }
                    }
                }
            }
        }
        return elliVar;
    }

    private void generateSpectra() {
        myVector combine = new myVector(2);
        // first initialize both spectra
        boolean ellipsometry = false;
        boolean normalReflectance = false;

        // Any of Delta, Psi, Rp or Rs asks for an ellipsometric spectrum.
        if (paramList.contains("Delta") || paramList.contains("Psi")
                || paramList.contains("Rp") || paramList.contains("Rs")) {
            echtesSpecturm = new ElliSpectrum();
            ellipsometry = true;
            if (paramList.contains("Rp") && paramList.contains("Rs"))
                echtesSpecturm.setValueType("Complete Ellipsometry");
            // The chain sets the value type by priority: Delta with Psi, then Delta, Psi, Rp with
            // Rs, Rp and Rs. Example: Psi, Rp and Rs together give "Psi".
            if (paramList.contains("Delta") && paramList.contains("Psi")){
                echtesSpecturm.setValueType("Ellipsometry"); 
            }else if(paramList.contains("Delta")){
                echtesSpecturm.setValueType("Delta");
            }else if(paramList.contains("Psi")){
                echtesSpecturm.setValueType("Psi");
            }else if(paramList.contains("Rp") && paramList.contains("Rs")){
                echtesSpecturm.setValueType("Complete Ellipsometry");
            }else if(paramList.contains("Rp")){
                echtesSpecturm.setValueType("Rp");
            }else if(paramList.contains("Rs")){
                echtesSpecturm.setValueType("Rs");
            }
        }
       
        if(paramList.contains("Normal Reflectance")){
            normalSpecturm = new ElliSpectrum();
            normalReflectance =true;
            normalSpecturm.setValueType("Reflectance");
        }
        
        // The fields survive between calls, so a spectrum that is not requested is set back to
        // null rather than kept from an earlier run.
        if(!normalReflectance){
            normalSpecturm = null;
        }
        
        if(!ellipsometry){
            echtesSpecturm = null;
        }
        
        // now calculate both
        double startV = variable.getMinValue();
        double endV = variable.getMaxValue();
        // With a single point the step is zero and the sweep runs at the minimum only.
        double incr = variable.numPoints <= 1 ? 0 : (endV - startV) / new Integer(variable.numPoints - 1).doubleValue();
        int unit = variable.getUnit();

        // generate the fixed Variable
        ParameterInter fixVar = null, varobj = null;
        Class varclass = null;
        try {
            // The names of the fixed and spectral variables must be class names in this package,
            // like Wavelength or Angle, with a no-argument constructor; the fixed value is built
            // once for the whole sweep.
            fixVar = (ParameterInter) Class.forName("lordano.core.Ellipsometry."+fixedVariable.getName()).newInstance();
            fixVar.setValue(fixedVariable.getUnit(), fixedVariable.getMinValue());
            varclass = Class.forName("lordano.core.Ellipsometry."+variable.getName());
        }catch(ClassNotFoundException e){
            
        }catch(IllegalAccessException ie){
            
        }catch (InstantiationException ie) {
        }

        for (int i = 0, n = variable.numPoints; i < n; i++) {
            try {
                // Each point gets its own instance, and that instance goes to addPoint together
                // with its result.
                varobj = (ParameterInter) varclass.newInstance();
            } catch (InstantiationException e) {
            } catch (IllegalAccessException ie) {
            }
            varobj.setValue(unit, (startV + (incr * i)));

            if (ellipsometry) {
                ElliVariable elliVar = this.evaluatePoint(varobj, fixVar, false, "No");
                echtesSpecturm.addPoint(varobj, elliVar);
                // Spectrum metadata is set only on the first point. The selected parameters drop
                // the normal reflectance label because that quantity goes into the other spectrum.
                if (i == 0) {
                    echtesSpecturm.m_type = variable.getName();
                    echtesSpecturm.setFixedVarType(fixedVariable.getName());
                    echtesSpecturm.setFixedVarValue(fixVar);
                    echtesSpecturm.setID("simul");
                    if (paramList.contains(ElliDerivConstants.NR_LBL)) {
                        Vector list = new Vector(paramList);
                        list.remove(ElliDerivConstants.NR_LBL);
                        echtesSpecturm.setSelectParam(list);
                    } else {
                        echtesSpecturm.setSelectParam(paramList);
                    }
                }
            }

            if (paramList.contains(ElliDerivConstants.NR_LBL)) {
                // Normal reflectance is defined for wavelength sweeps only; an angle sweep stops
                // with a LordaNoException.
                if (varobj instanceof Angle)
                    throw new LordaNoException("SpecGenaretor:GenerateSpectrum", "Illegal Spectral Variable for Normal Reflectance", "Spectral Variable should be Wavelength");
                // Always evaluated at 0 degrees, whatever the fixed variable holds.
                ElliVariable var = this.evaluatePoint(varobj, new Angle(Angle.DEG, 0.0), true, "No");
                normalSpecturm.addPoint(varobj, var);
                if (i == 0) {
                    normalSpecturm.m_type = variable.getName();
                    normalSpecturm.setFixedVarType(fixedVariable.getName());
                    normalSpecturm.setFixedVarValue(new Angle(Angle.DEG, 0.0));
                    normalSpecturm.setID("simul");
                    Vector list = new Vector();
                    list.add(ElliDerivConstants.NR_LBL);
                    normalSpecturm.setSelectParam(list);
                }
            }
        }
        
        // The ellipsometric slot is always first, even when it is null; the normal spectrum is
        // added only when present.
        combine.addElement(echtesSpecturm);
        if (normalSpecturm != null){            
            combine.addElement(normalSpecturm);
        }
        spectra.addElement(combine);
    }

    protected myVector spectraCreator(Variable paramVar) {
        try {

            // A fresh clone of the template on each call, so an earlier sweep's changed values do
            // not carry over.
            m_currentFlm = (FilmStack) m_flm.clone();
        } catch (CloneNotSupportedException e) { //No cloning performed
        }
        // case : just one spectra needed
        if (paramVar == null) {
            spectra = new myVector(1);
            this.generateSpectra();            
            flmV = new myVector(1);
            flmV.addElement(m_currentFlm);
        } else {
            double startv = paramVar.getMinValue();
            double endv = paramVar.getMaxValue();
            int numbers = paramVar.numPoints;
            spectra = new myVector(numbers);
            flmV = new myVector(numbers);
            double incr;
            // A zero step when both ends match or when there is at most one point, so every step
            // uses the minimum.
            if (endv == startv || numbers <= 1)
                incr = 0;
            else
                incr = (endv - startv) / new Integer(numbers - 1).doubleValue();

            paramVar.getUnit();

            Parameter par = null;
            // The parameter is found by comparing the variable's ID with stack parameter names;
            // the search stops at the first match.
            String name = paramVar.getID();

            boolean flag = false;
            for (Enumeration enu = m_currentFlm.parameters(); enu.hasMoreElements() && !flag;) {
                par = (Parameter) enu.nextElement();
                if (par.getName().equals(name))
                    flag = true;
            }

                for (int i = 0; i < numbers; i++) {
                    // Example: a range from 10 to 30 with three points sets 10, 20 and 30, giving
                    // three snapshots and three spectrum pairs.
                    par.setValue((startv + i * incr));
                    try {
                    // The snapshot is taken after the value is set and before the spectra are
                    // built, so flmV[i] holds the stack behind spectra[i].
                    flmV.addElement((FilmStack)m_currentFlm.clone());
                    }catch(CloneNotSupportedException e){e.printStackTrace();}

                    this.generateSpectra();
                }
        }
        return spectra;
    }
}
