package lordano.core.Math;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.CompoundBinaryMaterial;
import lordano.core.Ellipsometry.HOscillator;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.ParamMaterialBase;
import lordano.core.Ellipsometry.Tabular;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Store.DbManager;
import lordano.utils.Handler;

/**
 * Fit function fitting a parametric material model to the optical constants of a material.
 */
public class MaterialFitFunc implements MarqFitFunc {

    /**
     * Reference to the material under consideration.
     */
    private Material material;

    /**
     * Reference to the model used to fit the data.
     */
    private ParamMaterialBase model;

    /**
     * Reference to calculated parameters
     */
    private Vector calcParams;

    /**
     * stop minimisation requested by client
     */
    private boolean stopRequested;

    /**
     * defines how the the MarqFitFunc should pack the calculated optical constants
     * into algorithm vector.
     */
    private int ocUnit;

    private final static Category log = Category.getInstance("lordano.core.Math.MaterialFitFunc");

    /**
     * constructor takes the material and the model used to fit it.
     * @param aMaterial to fit to
	 * @param newModel
     */
    public MaterialFitFunc(final Material aMaterial, final ParamMaterialBase newModel) {
        material = aMaterial;
        model = newModel;

        // set the stop to false;
        stopRequested = false;

        // move a composition lying on its max or min limit slightly inside the range
        if (model instanceof CompoundBinaryMaterial) {
            final Parameter p = ((CompoundBinaryMaterial) model).getVf();
            final double val = p.getValue();
            if (val == ((CompoundBinaryMaterial) model).getMaxComposition()) {
                p.setValue(val - (val * .05));
            } else if (val == ((CompoundBinaryMaterial) model).getMinComposition()) {
                p.setValue(val + (val * .05));
            }
        }

        // Collect in an array the parameters that are calculate
        collectCalcParams();
        // default optical constant unit
        ocUnit = 3;
    }

    /**
     * sets the unit which is requested
     * @param ocUnit = unit defined in OptCnst
     */
    public void setOCunit(final int ocUnit) {
        this.ocUnit = ocUnit;
    }

    /**
     * collect all parameters that are calculate in the calcParams vector
     */
    private void collectCalcParams() {
        // Only parameters marked calculate are fitted, and their order here sets the index used by
        // setParam, getParams and updateParameters.
        calcParams = new Vector(5);
        final Enumeration enumPar = model.parameters();
        while (enumPar.hasMoreElements()) {
            final Parameter p = (Parameter) enumPar.nextElement();
            // if marked calculate add to list
            if (p.isCalculate()) {
                calcParams.add(p);
            }
        }
    }

    public List getBestFit() {
		return null;
	}

    /**
     * Marquardt algorithm uses calls to this method to cleanly stop the calculations
     */
    public void stopIteration() {
        stopRequested = true;
    }

    /**
     * message for the algorithm
     */
    public boolean isStopIteration() {
        return stopRequested;
    }

    /**
     * number of observations
     */
    public int getNumberObserved() {
        // Two observations per wavelength, matching the pair of values calcResiduals writes for
        // each one.
        return 2 * material.size(); // number of observations
    }

    /**
     * number of fitting parameter
     */
    public int getNumberParam() {
        return calcParams.size();
    }

    /**
     * get parameters of the model.
     */
    public void getParams(final double[] par) {
        for (int i = 0; i < calcParams.size(); i++) {
            final Parameter p = (Parameter) calcParams.get(i);
            par[i] = p.getValue(); //copy parameter to par
        }
    }

    /**
     * set parameters of the model..
     */
    public void setParam(final int param_index, final double par) {
        ((Parameter) calcParams.elementAt(param_index)).setValue(par);
    }

    /**
     * called after each iteration
     * @return true if a stop was requested.
     */
    public boolean toDoAfterIteration(final Marquardt aMarq) {
        return stopRequested;
    }

    /**
     * stores the confidence limits in the calculated parameters.
     */
    public void updateParameters(final double[] confInterval) {
        for (int i = 0; i < confInterval.length; i++) {
            ((Parameter) calcParams.elementAt(i)).setConfLimit(confInterval[i]);
        }
    }

    /**
     * accessor method to fitting parameter
     * @return the calculated parameters
     */
    public List getParameters() {
        return calcParams;
    }

    /**
     * Calculates the residuals between the optical constants of the material and of the
     * model at every wavelength of the material. The Jacobian is not supplied.
     */
    public boolean calcResiduals(final double aData[], final double[][] dLfda_std) {
        // Residuals are interleaved: value1 at 2i and value2 or absorption at 2i+1 for wavelength
        // i.
        final Wavelength[] wavelengths = material.getWavelengths();

        int index = 0;
        for (int i = 0; i < wavelengths.length; ++i) {
            final OptCnst oc = material.calOC(wavelengths[i]);
            final OptCnst modelOC = model.calOC(wavelengths[i]);

            aData[index] = oc.getValue1(ocUnit) - modelOC.getValue1(ocUnit);
            index++;
            if (ocUnit != 4) {
                aData[index] = oc.getValue2(ocUnit) - modelOC.getValue2(ocUnit);
            } else { //unit 4: compare absorption
                aData[index] = oc.getAbsorption(wavelengths[i]) - modelOC.getAbsorption(wavelengths[i]);
            }
            index++;
        }
        // False means the Jacobian was not filled, so Marquardt computes it numerically.
        return false;
    }

    /**
     * returns the average weight of a particular data.
     */
    public double getAverageWeight() {
        return 1.0D;
    }

    /**
     * Tester
     */
    public static void main(final String[] args) {
        Handler.instance().configureLog();
        final Category l = Category.getInstance("lordano.core.Math.MaterialFitFunc");
        l.info("Getting material from the store");
        final Tabular m = (Tabular) DbManager.instance().getItem("Material", args[0]);
        l.info("Material " + m.getName() + " is retrieved from the store");
        final HOscillator testMat = new HOscillator();
        testMat.limitRange(m.getMinWavelength(), m.getMaxWavelength());
        l.info("Default HO  is created");
        final Enumeration enumPar = testMat.parameters();
        while (enumPar.hasMoreElements()) {
            final Parameter p = (Parameter) enumPar.nextElement();
            p.setCalculate(true);
        }
        l.info("Calculated parameters are set");
        //fitFunc link a table and a model
        final MaterialFitFunc fitFunc = new MaterialFitFunc(m, testMat);
        final Marquardt alg = new Marquardt();
        final MarqControl control = new MarqControl();
        // A limit of 400 function calls bounds the test fit.
        control.setMaxFuncCalls(400);

        alg.setMarqCtrl(control);
        //fit to the model
        l.info("Starting Calculation");
        final int error = alg.fitTo(fitFunc);
        final int parametersNum = alg.numParam();
        System.out.println("err status = " + error);
        System.out.println("num param = " + parametersNum);
        System.out.println("num obs = " + alg.numObserved());
        System.out.println("function calls = " + alg.funcCalls());
        System.out.println("itterations = " + alg.numIterations());
        System.out.println("|grad| = " + alg.normGrad());
        System.out.println("lambda = " + alg.lambda());
        System.out.println("sum resid sq = " + alg.sumResidSq());
        System.out.println("ChiSq = " + alg.chiSq());
        System.out.println("Chi = " + alg.chi());
        System.out.println("SigDig = " + alg.sigDig());
        System.out.println("convergence = " + alg.convergence());
        final double[] par = alg.param();
        final double[] conf_lim = alg.confLimits();
        System.out.println("Parameters: ");
        for (int i = 0; i < parametersNum; i++) {
            System.out.println("P" + (i + 1) + " " + par[i] + " +/- " + conf_lim[i]);
        }
    }

    /**
     * Constrains each value through its calculated parameter.
     * @param values
     */
    public void constraintParameters(final double[] values) {
        final int size = calcParams.size();
        for (int i = 0; i < size; i++) {
            final Parameter parm = (Parameter) calcParams.get(i);

            // Each parameter applies its own constraint, and the array is updated in place for
            // Marquardt.
            final double newValue = parm.constraintParameter(values[i]);

            // set value
            values[i] = newValue;
        }
    }

} // end class
