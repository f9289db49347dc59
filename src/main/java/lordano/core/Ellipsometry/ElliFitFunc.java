package lordano.core.Ellipsometry;

import VisualNumerics.math.Statistics;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;

import lordano.core.Math.FilmstackMatrix4x4;
import lordano.core.Math.MarqFitFunc;
import lordano.core.Math.Marquardt;
import lordano.core.Math.Parameter;
import lordano.core.Math.VariableUtil;
import lordano.utils.Matrix4x4Pool;

/**
 * Class for the fit of p/s-Filmstacks with ellipsometric measurement data.
 * 
 */

public class ElliFitFunc implements MarqFitFunc {

	/* current measDataVect */
	private List measData;

	/* all best fit data points */
	private List bestFit;

	/* to access the parameter list */
	private List parameters;

	/* handle for interruption */
	private boolean stopRequested;

	/* evaluation mode */
	private boolean isotropic;

	/* Filmstack to be evaluated */
	private FilmStack filmStack;

	// parameter values saved before fitting
	private double[] savedParamValues;
	/**
	 * Holds Parameter.getValue2 for each parameter, at the same index as savedParamValues.
	 */
	private double[] savedParamValues2;

	private Angle[] angleRange; // stores the angle range vector

	private double angleRangeWidth; // stores the width of the angle range

	private int angleRangeSteps; // stores the number of angle steps for averaging

	private double wavelengthResolution; // stores the bandwith of wave range

	private int wavelengthSteps; // stores the number of steps for wavelength avg

	public ElliFitFunc(FilmStack filmStack, List measData) {
		this();

		this.measData = measData;

		// create best fit vect and initialize with measured data
		final int datapoints = measData.size();

		// bestFit starts as one copy of each measured point, at the same index; calcResiduals
		// overwrites these copies.
		bestFit = new Vector(datapoints);

		for (int i = 0; i < datapoints; i++) {
			bestFit.add(new ElliPt((ElliPt) this.measData.get(i)));
		}
		setParameters(filmStack);
	}

	public ElliFitFunc(FilmStack filmStack, List measData, List bestFit, List parameters) {
		this();

		setData(filmStack, measData, bestFit, parameters);
	}

	/**
	 * creates a new instance of ElliFitFunc with pure list values (clones).
	 * 
	 * @param f
	 *            producer elli fitfunc
	 * @param fs
	 *            the new filmstack
	 */
	public ElliFitFunc(ElliFitFunc f, FilmStack fs) {
		measData = new Vector();
		bestFit = new Vector();
		for (final Object point : f.measData) {
			try {
				// Each point is cloned twice so measured and best-fit lists never share objects. A
				// point that fails to clone is skipped in both lists, which keeps their indices
				// aligned.
				measData.add(((ElliPt) point).clone());
				bestFit.add(((ElliPt) point).clone());
			}
			catch (final CloneNotSupportedException e) {}
		}
		this.stopRequested = f.isStopIteration();
		this.isotropic = f.isIsotropic();

		setParameters(fs);
	}

	public ElliFitFunc() {
		super();
		isotropic = true;
	}

	public FilmStack getFilmstack() {
		return filmStack;
	}

	/**
	 * creates the anglevalues list for averaging around the angle of the given best fit point.
	 * 
	 * @param spdId
	 *            index of the best fit point whose angle centres the range
	 */
	private void buildAngleRange(int spdId) {
		// Needs at least two steps so the divisor steps-1 is non-zero. Example: width 2, steps 5
		// gives step 0.5 and angles center-1 .. center+1.
		if (this.angleRangeWidth > 0 && this.angleRangeSteps > 1) {
			final ElliPt tmp = (ElliPt) bestFit.get(spdId);
			if (tmp == null) return;
			final Angle angle = tmp.getAngle();
			final double center = angle.getValue(Angle.DEG);
			final double stepSize = this.angleRangeWidth / ((double) this.angleRangeSteps - 1);

			double start = center - (this.angleRangeWidth / 2.0);
			for (int i = 0; i < this.angleRangeSteps; i++) {
				final Angle start_angle = new Angle();
				start_angle.setValue(Angle.DEG, start + (stepSize * i));
				// Angles are appended to the array, so angleRange must be nulled first, as
				// setAngleRange does, or the range grows with each rebuild.
				this.angleRange = (Angle[]) ArrayUtils.add(this.angleRange, start_angle);
			}
		}
	}

	/**
	 * Sets the angle range to be evaluated, based on the selected angle of the data point (first point). The number of equal distributed points within the
	 * given range will also be set here.
	 * 
	 * @param angleRangeWidth
	 *            the range width in degree
	 * @param angleRangeSteps
	 *            the slices of the points within the range
	 */
	public void setAngleRange(double angleRangeWidth, int angleRangeSteps) {
		this.angleRangeWidth = angleRangeWidth;
		this.angleRangeSteps = angleRangeSteps;
		this.angleRange = null;
		if (this.bestFit != null) buildAngleRange(0);
	}

	/**
	 * Sets the wavelength resolution to be used for averaging.
	 * 
	 * @param wavelengthResolution
	 *            the bandwidth of the wavelength range
	 * @param wavelengthSteps
	 *            the number of steps for wavelength averaging
	 */
	public void setWavelengthResolutionRange(double wavelengthResolution, int wavelengthSteps) {
		this.wavelengthResolution = wavelengthResolution;
		this.wavelengthSteps = wavelengthSteps;
	}

	/* stores the vector of parameter states before fitting */

	private void saveParamValues() {
		if ((parameters != null) && (!parameters.isEmpty())) {
			savedParamValues = new double[parameters.size()];
			savedParamValues2 = new double[parameters.size()];
			for (int i = 0; i < savedParamValues.length; i++) {
				final Parameter p = (Parameter) parameters.get(i);
				savedParamValues[i] = p.getValue();
				savedParamValues2[i] = p.getValue2();
			}
		}
	}

	/**
	 * reset the values of all parameters to the values before fitting
	 */
	public void resetParameters() {
		if ((savedParamValues == null) || (savedParamValues.length == 0)) return;

		for (int i = 0; i < savedParamValues.length; i++) {
			final Parameter p = (Parameter) parameters.get(i);
			// Relies on parameters still having the same order and size as when they were saved.
			p.setValue(savedParamValues[i]);
			p.setValue2(savedParamValues2[i]);
		}
	}

	/**
	 * Reinitialize all data and resets the stopRequested handle.
	 */
	public void setData(FilmStack fs, List measDataVect, List bestFitVect, List parameterList) {

		filmStack = fs;
		measData = measDataVect;
		bestFit = bestFitVect;
		parameters = parameterList;
		stopRequested = false;

		// This order matters: point parameters must be in the list before saveParamValues records
		// it, or they are not restored. collectPointParameters adds to the given list, so it must
		// be modifiable.
		collectPointParameters();
		updateIsotropy();
		saveParamValues();

	}

	public List getMeasData() {
		return measData;
	}

	/**
	 * returns the current difference Vector with values measured - best fit
	 */
	public double[] getDifference() {
		final double[] result = new double[measData.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((ElliPt) measData.get(i)).getValue() - ((ElliPt) bestFit.get(i)).getValue();
		}
		return result;
	}

	/**
	 * Collect those parameters which are associated with one or more datapoints and add these parameters to the parameter list. Otherwise this parameters
	 * will not be fitted.
	 */
	private void collectPointParameters() {
		Parameter oldOffsetPar = null;
		Parameter oldFixedPar = null;
		for (final Object entry : measData) {
			final ElliPt point = (ElliPt) entry;
			// Only a change from the previous point's parameter is detected, so a shared parameter
			// is added once if its points are consecutive. A parameter that reappears after other
			// points is added again.
			if (point.hasFixedParameter() && point.getFixedMesParameter() != oldFixedPar) {
				parameters.add(point.getFixedMesParameter());
				oldFixedPar = point.getFixedMesParameter();
			}
			if (point.hasVariableOffset() && point.getSpecVariableOffset() != oldOffsetPar) {
				parameters.add(point.getSpecVariableOffset());
				oldOffsetPar = point.getSpecVariableOffset();
			}
		}
	}

	/**
	 * Set current Filmstack. The paramter list is rebuild from the filmstack and associated datapoints.
	 */
	public void setParameters(FilmStack fs) {
		filmStack = fs;
		parameters = new Vector();
		stopRequested = false;

		Parameter p = null;

		// parameters for filmstack and points
		final Enumeration en = fs.parameters();
		while (en.hasMoreElements()) {
			p = (Parameter) en.nextElement();
			if (p.isCalculate()) parameters.add(p);
		}
		collectPointParameters();
		updateIsotropy();
		saveParamValues();
	}

	private void updateIsotropy() {
		if (filmStack instanceof AnisoFilmStack) isotropic = false;
		else isotropic = true;

	}

	/**
	 * returns number of observations.
	 */
	@Override
	public int getNumberObserved() {
		return measData.size();
	}

	/**
	 * returns number of parameters.
	 */
	@Override
	public int getNumberParam() {
		return parameters.size();
	}

	/**
	 * calculates current filmstack, evaluates and calculates the residuals for the Levenberg-Marquardt iteration alg.
	 */
	@Override
	public boolean calcResiduals(double[] residuals, double[][] cov) {
		// The anisotropic mode evaluates each measured point's own wavelength and angle with a
		// pooled 4x4 matrix and does no resolution averaging.
		if (!isotropic) {
			// multi matrix reflectance mode
			final FilmstackMatrix4x4 ftm = Matrix4x4Pool.instance().getFilmMatrix();

			final int size = measData.size();

			for (int i = 0; i < size; i++) {
				final ElliPt m = (ElliPt) measData.get(i); // get measured point
				((AnisoFilmStack) filmStack).evaluate(ftm, m.getWavelength(), m.getAngle());
				final ElliPt b = (ElliPt) bestFit.get(i);
				b.setValue(m.getUnit(), ftm.getValue(0), ftm.getValue(1), m.getBidrant());
				// Residual = sqrt(weight)*(model - measured)/SD. Example: weight 4, difference
				// 0.02, SD 0.01 gives 4.
				residuals[i] = Math.sqrt(m.getWeight()) * (b.getValue() - m.getValue()) / m.getSD();
			}
			return false;
		}
		final FilmStack.Results fsres;

		// Averaging is used for an angle width with at least two steps, or for any non-zero
		// wavelength resolution. A non-zero width with fewer steps alone takes the plain path, but
		// still triggers angle averaging here when the wavelength resolution is set.
		if (angleRangeWidth != 0 && angleRangeSteps >= 2 || wavelengthResolution != 0) {
			final int size = measData.size();
			final boolean angleAverage = angleRangeWidth != 0;
			final boolean wlAverage = wavelengthResolution != 0;

			Wavelength wlStart = null;
			Wavelength wlEnd = null;
			if (wlAverage == true) {
				// The first and last measured points are taken as the wavelength bounds, so the
				// list is assumed to be in wavelength order.
				wlStart = ((ElliPt) measData.get(0)).getWavelength();
				wlEnd = ((ElliPt) measData.get(size - 1)).getWavelength();
			}

			for (int i = 0; i < size; i++) {
				final ElliPt fitPt = (ElliPt) measData.get(i);
				final ElliPt bestFitPt = (ElliPt) bestFit.get(i);
				bestFitPt.updateConditionsValue();

				if (angleAverage) {
					angleRange = null;
					buildAngleRange(i);
				}

				if (angleAverage && !wlAverage) {
					// only angle average
					ResolutionCorrectionResults.calcAOIAverage(bestFitPt, fitPt, angleRangeSteps, filmStack, angleRange);
				}
				else if (!angleAverage && wlAverage) {
					// only wavelength average
					ResolutionCorrectionResults.calcWLAverage(bestFitPt, fitPt, wavelengthSteps, wavelengthResolution, filmStack, wlStart, wlEnd);
				}
				else {
					// both angle (WLAOI) average
					ResolutionCorrectionResults.calcWLAOIAverage(bestFitPt, fitPt, wavelengthSteps, wavelengthResolution, filmStack, angleRangeSteps, angleRange,
							wlStart, wlEnd);
				}

				residuals[i] = Math.sqrt(fitPt.getWeight()) * (bestFitPt.getValue() - fitPt.getValue()) / fitPt.getSD();
			}
		}
		else {
			fsres = new FilmStack.Results();
			// no angle resolution correction expected!!!
			final int size = measData.size();
			for (int i = 0; i < size; i++) {
				final ElliPt m = (ElliPt) measData.get(i); // get measured point
				final ElliPt b = (ElliPt) bestFit.get(i);

				b.updateConditionsValue();

				filmStack.evaluate(fsres, b.getWavelength(), b.getAngle());

				// Units below 11 are modelled from the reflection coefficients rp/rs, and the
				// others from transmission tp/ts.
				if (m.getUnit() < 11) b.setValue(m.getUnit(), fsres.getrp(), fsres.getrs(), m.getBidrant());
				else b.setValue(m.getUnit(), fsres.gettp(), fsres.getts(), m.getBidrant());

				residuals[i] = Math.sqrt(m.getWeight()) * (b.getValue() - m.getValue()) / m.getSD();
			}
		}
		return false;
	}

	/**
	 * fills the array with the weighted residuals of the angle values between measData and the simulated results.
	 */
	public boolean calcStandardResiduals(double[] residuals) {
		final FilmStack.Results fsres = new FilmStack.Results();

		final int size = measData.size();

		for (int i = 0; i < size; i++) {
			final ElliPt m = (ElliPt) measData.get(i); // get measured point
			filmStack.evaluate(fsres, m.getWavelength(), m.getAngle());

			final ElliPt b = (ElliPt) bestFit.get(i);
			b.updateConditionsValue();

			if (m.getUnit() < 11) b.setValue(m.getUnit(), fsres.getrp(), fsres.getrs(), m.getBidrant());
			else b.setValue(m.getUnit(), fsres.gettp(), fsres.getts(), m.getBidrant());

			// Unlike calcResiduals, this compares the decoded angle values (getValue2), not the
			// stored values.
			residuals[i] = Math.sqrt(m.getWeight()) * (b.getValue2() - m.getValue2()) / m.getSD();
		}
		return false;
	}

	/**
	 * returns the current average weight.
	 */
	@Override
	public double getAverageWeight() {
		double result = 0;

		final double[] wstat = new double[measData.size()];
		for (int i = 0; i < wstat.length; i++) {
			wstat[i] = ((ElliPt) measData.get(i)).getWeight();
		}
		result = Statistics.average(wstat);
		return result;
	}

	/** returns the parameter Array with current values of all parameters. */
	@Override
	public void getParams(double[] params) {
		for (int pl = 0; pl < parameters.size(); pl++) {
			params[pl] = ((Parameter) parameters.get(pl)).getValue();
		}
	}

	/** copy the parameter array back to the parameters. */
	@Override
	public void updateParameters(double[] params) {

		// Each value is passed to setConfLimit, not setValue, before the calculated parameters are
		// refreshed.
		for (int pl = 0; pl < params.length; pl++) {
			((Parameter) parameters.get(pl)).setConfLimit(params[pl]);
		}
		VariableUtil.updateCalcParameters(parameters);
	}

	/**
	 * returns access to the parameters for dialog.
	 */
	@Override
	public List getParameters() {
		return parameters;
	}

	/**
	 * returns all parameter names.
	 */
	public String[] getParameterNames() {
		final String[] result = new String[parameters.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((Parameter) parameters.get(i)).getName();
		}
		return result;
	}

	/**
	 * Set value of parameter number p.
	 * 
	 */
	@Override
	public void setParam(int p, double val) {
		((Parameter) parameters.get(p)).setValue(val);
		// The film stack is refreshed after every single parameter change so the next evaluation
		// sees it.
		filmStack.refreshFilmstack();
	}

	/**
	 * adapt current parameter values to limit.
	 */
	@Override
	public void constraintParameters(double[] pc) {
		final int size = parameters.size();
		for (int i = 0; i < size; i++) {
			final Parameter p = (Parameter) parameters.get(i);
			pc[i] = p.constraintParameter(pc[i]);
		}
	}

	/**
	 * Called after each iteration step, returns whether the iteration should stop.
	 */
	@Override
	public boolean toDoAfterIteration(Marquardt marq) {
		return stopRequested;
	}

	/**
	 * returns the current best fit points with filmstack calculation model.
	 */
	@Override
	public List getBestFit() {
		return bestFit;
	}

	@Override
	public void stopIteration() {
		stopRequested = true;
	}

	@Override
	public boolean isStopIteration() {
		return stopRequested;
	}

	public boolean isIsotropic() {
		return this.isotropic;
	}

	/**
	 * adds deep copy of filmstack + deep copy of measData and bestFit.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		final ElliFitFunc result = (ElliFitFunc) super.clone();
		if (filmStack != null) result.filmStack = (FilmStack) filmStack.clone();

		result.measData = new Vector();
		result.bestFit = new Vector();
		for (int i = 0; i < measData.size(); i++) {
			result.measData.add(((ElliPt) measData.get(i)).clone());
			result.bestFit.add(((ElliPt) bestFit.get(i)).clone());
		}

		// Cloned parameters are no longer the ones the cloned film stack or points refer to; only
		// the list is separate.
		if ((parameters != null) && (!parameters.isEmpty())) {
			// the parameter list is created new with cloned parameters
			final int ps = parameters.size();
			result.parameters = new Vector(ps);
			for (int i = 0; i < ps; i++)
				result.parameters.add(((Parameter) parameters.get(i)).clone());
		}
		return result;
	}
}
