/*
 * Turns the selected points of an ElliSpectrum into two aligned arrays, m_dataX and m_dataY, for a
 * table or chart. The constructor maps the parameter name to a type code and, if the code is
 * valid, calls updateData. updateData sizes both arrays to the selection, fills X through
 * updateXValues, then fills Y either from the point's ellipsometric parameter or, in sensitivity
 * mode, from the absolute value of a derivative. The display and label methods then format X with
 * m_signDigit and Y with m_signDigitValue, and build their names from the ElliDerivConstants
 * tables indexed by the type code.
 */
package lordano.utils.table;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Deriv;
import lordano.core.Ellipsometry.DerivElliVariable;
import lordano.core.Ellipsometry.ElliAngle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliParameter;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.ParameterInter;
import lordano.core.Ellipsometry.PhaseRT;
import lordano.core.Ellipsometry.Polarization;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Ellipsometry.XY_Parameter;
import lordano.core.Math.VariableUtil;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class SpectraDataModel extends AbstractSpecDataModel implements
		Serializable, Cloneable {

	private static Category logger = Category
			.getInstance("lordano.utils.table.SpectraDataModel");

	private static final long serialVersionUID = 69309159856043242L;

	// the spectrum object
	private ElliSpectrum m_spectrum;

	/**
	 * Y-axis label, written at the end of updateData, or of updateSensitivityData when at least
	 * one point is selected.
	 */
	private String m_labelY;
	/**
	 * Suffix of the series id; if blank when getSeriesId runs, it is replaced for good by the
	 * spectrum name.
	 */
	private String m_posfixName;
	/**
	 * Name of the parameter the derivative is taken against, read from the last selected point in
	 * sensitivity mode; null until then.
	 */
	private String m_sensParam;
	/**
	 * Part of the derivative label from its first colon on, colon included.
	 */
	private String m_sensUnit;
	/**
	 * The derivative symbol followed by the short label of the differentiated parameter.
	 */
	private String m_srcParam;
	/**
	 * Once true, updateData no longer changes the Y digit count, so the digits come from the first
	 * selected point of the first fill; nothing here resets it.
	 */
	private boolean isUpdated;
	private boolean m_isSensitivity;
	private int m_paramTypeName;
	/**
	 * Digits for formatting X values, as given to the constructor.
	 */
	private int m_signDigit;
	/**
	 * Digits for formatting Y values, derived from the data during the fill.
	 */
	private int m_signDigitValue;
	/**
	 * Index into AbstractSpecDataModel.PostFix, used by getSeriesId.
	 */
	private int m_specType;

	public SpectraDataModel(ElliSpectrum spectrum, String paramName, int unit,
			int signDigit, boolean inSens, int displaySpectraType, String posfixName) {
		super();
		this.m_posfixName = posfixName;
		this.isUpdated = false;
		this.m_spectrum = spectrum;
		this.m_specType = displaySpectraType;
		// convertType gives -1 for an unknown name; the error is only logged and updateData is not
		// run, so unit, digits and sensitivity flag keep their defaults.
		this.m_paramTypeName = ElliDerivConstants.convertType(paramName);
		if (this.m_paramTypeName == -1) {
			logger.error("Illegal parameter name: " + paramName);
		} else {
			this.m_unit = unit;
			this.m_signDigit = signDigit;
			this.m_isSensitivity = inSens;

			updateData();
		}
	}

	/**
	 * i walks the whole spectrum while k counts only selected points, so index k in both arrays
	 * refers to the same point. With nothing selected both arrays have length zero.
	 */
	public void updateData() {
		int size = this.m_spectrum.getSelectedSize();
		this.m_dataX = new Double[size];
		this.m_dataY = new Double[size];

		updateXValues();

		if (!this.m_isSensitivity) {

			int k = 0;
			ElliVariable elliVar;
			int elliSpectraSize = this.m_spectrum.getSize();
			for (int i = 0; i < elliSpectraSize; i++) {
				if (this.m_spectrum.isSelected(i)) {
					// degree of polarization
					if (this.m_paramTypeName == ElliDerivConstants.POLARIZATION) {
						elliVar = (ElliVariable) this.m_spectrum
								.getValueObject(i);
						Polarization lastParam = (Polarization) elliVar
								.getValue(ElliDerivConstants.POLARIZATION);
						// The same argument 20 is passed to getValue2 here and in the RTA branch,
						// where getSignDigit also receives it.
						this.m_dataY[k] = new Double(
								lastParam.getValue2(20));
						if (!this.isUpdated) {

							// sign digit = 3
							this.m_signDigitValue = 3;
							this.isUpdated = true;
						}
					} else if (ElliDerivConstants.parameterOfType(
							this.m_paramTypeName, ElliDerivConstants.RTA_COEFFICIENTS)) {
						elliVar = (ElliVariable) this.m_spectrum
								.getValueObject(i);
						ElliParameter lastParam = elliVar
								.getValue(this.m_paramTypeName);
						this.m_dataY[k] = new Double(
								lastParam.getValue2(20));
						if (!this.isUpdated) {

							// sign digit depends on parameter and value
							this.m_signDigitValue = lastParam
									.getSignDigit(20);
							this.isUpdated = true;
						}
					} else if (ElliDerivConstants.parameterOfType(
							this.m_paramTypeName, ElliDerivConstants.ELLI_ANGLE)) {
						this.m_dataY[k] = new Double(
								((ElliVariable) this.m_spectrum
										.getValueObject(i))
										.getValue(this.m_paramTypeName)
										.getValue2());
						if (!this.isUpdated) {
							this.m_signDigitValue = ElliAngle.getSDigit(0, 0);
							this.isUpdated = true;
						}
					} else if (ElliDerivConstants
							.parameterOfType(
									this.m_paramTypeName, ElliDerivConstants.PSEUDO_NK)) {
						elliVar = (ElliVariable) this.m_spectrum
								.getValueObject(i);
						ElliParameter lastParam = elliVar
								.getValue(this.m_paramTypeName);
						// For pseudo n/k the type code itself is the argument to both getValue2
						// and getSignDigit.
						this.m_dataY[k] = new Double(
								lastParam
										.getValue2(this.m_paramTypeName));
						if (!this.isUpdated) {

							// sign digit depends on parameter and value
							this.m_signDigitValue = lastParam
									.getSignDigit(this.m_paramTypeName);
							this.isUpdated = true;
						}
					} else if (ElliDerivConstants.parameterOfType(
							this.m_paramTypeName, ElliDerivConstants.ELLI_ANGLE_TRIG)) {
						this.m_dataY[k] = new Double(
								((ElliVariable) this.m_spectrum
										.getValueObject(i))
										.getValue(this.m_paramTypeName)
										.getValue2(100));
						if (!this.isUpdated) {
							this.m_signDigitValue = ElliAngle.getSDigit(2, 0);
							this.isUpdated = true;
						}
					} else if (ElliDerivConstants.parameterOfType(
							this.m_paramTypeName, ElliDerivConstants.XY_TYPE)) {
						this.m_dataY[k] = new Double(
								((ElliVariable) this.m_spectrum
										.getValueObject(i))
										.getValue(this.m_paramTypeName)
										.getValue2());
						if (!this.isUpdated) {

							this.m_signDigitValue = XY_Parameter.getSDigit(0,
									0);
							this.isUpdated = true;
						}
					} else if (ElliDerivConstants.parameterOfType(
							this.m_paramTypeName, ElliDerivConstants.PHASE_ANGLE)) {
						this.m_dataY[k] = new Double(
								((ElliVariable) this.m_spectrum
										.getValueObject(i))
										.getValue(this.m_paramTypeName)
										.getValue2());
						if (!this.isUpdated) {
							this.m_signDigitValue = PhaseRT.getSDigit(1);
							this.isUpdated = true;
						}
					} else if (ElliDerivConstants.parameterOfType(
							this.m_paramTypeName, ElliDerivConstants.RAE_RCE)) {
						this.m_dataY[k] = new Double(
								((ElliVariable) this.m_spectrum
										.getValueObject(i))
										.getValue(this.m_paramTypeName)
										.getValue2());
						if (!this.isUpdated) {

							// sign digit = 4
							this.m_signDigitValue = 4;
							this.isUpdated = true;
						}
					}

					k++;
				}
			} // end for

			// Display_Label is indexed by the same code that chose the branch above.
			this.m_labelY = ElliDerivConstants.Display_Label[this.m_paramTypeName];

		} else {
			updateSensitivityData();
		}
	}

	public boolean isDataSelected() {
		return this.m_spectrum.isSelectedSpectrum();
	}

	public boolean isSensitivity() {
		return this.m_isSensitivity;
	}

	/**
	 * For example, a parameter name "X" on a spectrum of type "Wavelength" without sensitivity
	 * gives "X(Wavelength)_sens=false".
	 */
	public String getShortSignature() {
		String shortSignature = getParamName() + "(" + this.m_spectrum.m_type
				+ ")_sens=" + String.valueOf(this.m_isSensitivity);
		return shortSignature;
	}

	/**
	 * Two models count as consistent only if the base check passes and both are in the same mode,
	 * sensitivity or plain.
	 */
	public boolean isConsistent(AbstractSpecDataModel model2) {
		boolean isConsistent = false;
		if (super.isConsistent(model2))
			if (isSensitivity() == model2.isSensitivity())
				isConsistent = true;
		return isConsistent;
	}

	public int getSpecType() {
		return this.m_specType;
	}

	public String getDisplayXValue(int index) {
		String xFormat = null;

		// A null X value gives a null string rather than an exception.
		Double xValue = getXValueAt(index);
		if (xValue != null)
			xFormat = UtilsLeo.trimDoubleToString(xValue, this.m_signDigit);
		return xFormat;
	}

	public String getDisplayYValue(int index) {
		String yFormat = null;
		Double yValue = getYValueAt(index);
		if (yValue != null)
			yFormat = UtilsLeo
					.trimDoubleToString(yValue, this.m_signDigitValue);
		return yFormat;
	}

	/**
	 * Only the key "x", in any case, selects the X digits; every other key, null excepted, gives
	 * the Y digits.
	 */
	public int getSignDigits(String key) {
		if (key.equalsIgnoreCase("x"))
			return this.m_signDigit;
		else
			return this.m_signDigitValue;
	}

	/**
	 * In sensitivity mode this is null until updateSensitivityData has seen a selected point.
	 */
	public String getParamName() {
		String paramName = null;
		if (this.m_isSensitivity)
			paramName = this.m_sensParam;
		else
			paramName = ElliDerivConstants.Label[this.m_paramTypeName];
		return paramName;
	}

	public String getSeriesId() {
		ParameterInter fixedVarOBJ = this.m_spectrum.getFixedVarValue();
		// The fixed variable of the spectrum is read in its default unit and rounded to one digit
		// to tag the series.
		double fixedXValue = fixedVarOBJ.getValue1(fixedVarOBJ.getDefaultUnit());

		String snameStr = UtilsLeo.trimDoubleToString(fixedXValue , 1);
		String seriesId = null;
		String seriesName;
		// Side effect: a blank suffix is overwritten with the spectrum name, so later calls reuse
		// it.
		if (StringUtils.isBlank(this.m_posfixName)) {
			this.m_posfixName = this.m_spectrum.getName();
		}
		// The sensitivity id reads as source/dparam@value(suffix); the plain id as short
		// label@value_postfix(suffix).
		if (this.m_isSensitivity) {
			seriesName = this.m_srcParam
			+ "/d" + this.m_sensParam + "@" + snameStr;
		} else {
			seriesName = ElliDerivConstants.Short_Label[this.m_paramTypeName] + "@" + snameStr + "_" + AbstractSpecDataModel.PostFix[m_specType];
		}
		seriesId = seriesName + "(" + this.m_posfixName + ")";

		return seriesId;
	}

	public String getDisplayYName() {
		return this.m_labelY;
	}

	public String getDisplayXName() {
		// Element 1 of the array from checkVariableName is the variable name used to look up the
		// unit label, giving a result like name[unit].
		String variableName = VariableUtil
				.checkVariableName(this.m_spectrum.m_type)[1];
		logger.debug("Variable name=" + variableName + "unit= " + this.m_unit);
		String unitStr = UtilsLeo.getUnitLabel(variableName, this.m_unit);
		return variableName + "[" + unitStr + "]";
	}

	public String getXName() {
		return this.m_spectrum.m_type;
	}

	/**
	 * Only X depends on the unit here, so a change refreshes X alone and an unchanged unit is a
	 * no-op.
	 */
	public void setUnit(int unit) {
		if (this.m_unit == unit)
			return;
		this.m_unit = unit;
		updateXValues();
	}

	public ArrayList getAllWavelengths() {
		return this.m_spectrum.getSelectedWavelengths();
	}

	/**
	 * Writes into the arrays updateData allocated, so the selection must not have grown since
	 * then. OptCnst spectra whose type ends in "N" use getValue1, other OptCnst types use
	 * getValue2; all other types use getValue1.
	 */
	private void updateXValues() {

		Double temp;
		int k = 0;
		int elliSpectraSize = this.m_spectrum.getSize();
		for (int i = 0; i < elliSpectraSize; i++) {
			if (this.m_spectrum.isSelected(i)) {
				if (this.m_spectrum.m_type.startsWith("OptCnst")) {
					if (this.m_spectrum.m_type.endsWith("N")) {
						temp = new Double(
								((OptCnst) this.m_spectrum.getVarObject(i))
										.getValue1(this.m_unit));
						this.m_dataX[k] = temp;
					} else {
						temp = new Double(
								((OptCnst) this.m_spectrum.getVarObject(i))
										.getValue2(this.m_unit));
						this.m_dataX[k] = temp;
					}
				} else {
					temp = new Double(this.m_spectrum.getVarObject(i).getValue1(
							this.m_unit));
					this.m_dataX[k] = temp;
				}
				k++;
			}

		}
	}

	/**
	 * Each selected value object is a Deriv whose hash maps the parameter label to a
	 * DerivElliVariable; Y is the absolute value of getValue(-1, -1).
	 */
	private void updateSensitivityData() {

		Double temp;
		int k = 0;
		int elliSpectraSize = this.m_spectrum.getSize();
		DerivElliVariable derivElliVar = null;
		DerivElliVariable elliVar = null;
		Deriv dd;
		for (int i = 0; i < elliSpectraSize; i++) {
			if (this.m_spectrum.isSelected(i)) {
				dd = (Deriv) this.m_spectrum.getValueObject(i);
				// get DerivElliVariable by name...
				elliVar = (DerivElliVariable) dd.getDerivHash().get(
						ElliDerivConstants.Label[this.m_paramTypeName]);
				derivElliVar = elliVar;
				this.m_srcParam = "\u2202" + ElliDerivConstants.Short_Label[this.m_paramTypeName];
				// absolute value of the derivative
				temp = new Double(Math.abs(derivElliVar.getValue(-1, -1)));
				this.m_dataY[k] = temp;
				k++;
			} // end if is selected
		} // end for
		// derivElliVar comes from the last selected point. With no points selected it is still
		// null here and the digits and labels are left as they were.
		if (derivElliVar == null)
			return;
		// Digits, parameter name and label are taken from the last selected point only.
		this.m_signDigitValue = derivElliVar.getSignDigit();
		this.m_sensParam = derivElliVar.getNameParam();
		this.m_labelY = this.m_srcParam + "/\u2202" + "(" + this.m_sensParam + ")" +
				" [" + derivElliVar.getLabel() + "]";

		// set unit
		this.m_sensUnit = derivElliVar.getLabel().substring(
				derivElliVar.getLabel().indexOf(":"));
	}

	/**
	 * This method clones the model together with its spectrum.
	 */
	public Object clone() {
		SpectraDataModel clone = null;
		try {
			clone = (SpectraDataModel) super.clone();
			clone.m_spectrum = (ElliSpectrum) this.m_spectrum.clone();
		} catch (CloneNotSupportedException ex) {
			// The exception is logged and null is returned, so callers must handle a null clone.
			logger.error("Problem creating clone", ex);
		}
		return clone;
	}

	/**
	 * Return the spectrum object.
	 */
	public ElliSpectrum getSpectrum() {
		return this.m_spectrum;
	}

	// test cases
	public static void main(String[] args) {
		Handler.instance().configureLog();
		logger.info("Starting test: Creating spectra");

		// Five points from 100 to 500 nm, with R values of sqrt(0.1) up to sqrt(0.5).
		ElliSpectrum testSpd = new ElliSpectrum();
		testSpd.m_type = "Wavelength";
		testSpd.addPoint(new Wavelength(Wavelength.NM, 100.0),
				new ElliVariable(new Reflectance(Reflectance.R, Math.sqrt(0.1))));
		testSpd.addPoint(new Wavelength(Wavelength.NM, 200.0),
				new ElliVariable(new Reflectance(Reflectance.R, Math.sqrt(0.2))));
		testSpd.addPoint(new Wavelength(Wavelength.NM, 300.0),
				new ElliVariable(new Reflectance(Reflectance.R, Math.sqrt(0.3))));
		testSpd.addPoint(new Wavelength(Wavelength.NM, 400.0),
				new ElliVariable(new Reflectance(Reflectance.R, Math.sqrt(0.4))));
		testSpd.addPoint(new Wavelength(Wavelength.NM, 500.0),
				new ElliVariable(new Reflectance(Reflectance.R, Math.sqrt(0.5))));

		String paramName = "Reflectance";
		int signDigit = 2;

		// Unit code 1, two X digits, plain mode, spectrum type 0 and the suffix "test".
		SpectraDataModel m = new SpectraDataModel(testSpd, paramName,
				1, signDigit, false, 0, "test");

		logger.info("Checking content of the model");
		// Inserts X 150 with Y 15 at index 1; then looks up the Y index for X 180.
		m.insertPointAt(1, 150.0, 15.0);
		int index = m.getYIndex(180.0);
		logger.info("index= " + index);
		int size = m.getSize();
		for (int i = 0; i < size; i++) {
			logger.info("X (" + m.getDisplayXName() + ") = "
					+ m.getDisplayXValue(i));
			logger.info("X (" + m.getParamName() + ") = "
					+ m.getDisplayYValue(i));
		}
		
		logger.info("set max x=450");
		// Logged as setting the maximum X to 450; the later call with 120 and true is logged as
		// the minimum.
		m.setEndPoint(450.0, false);
		int size2 = m.getSize();
		for (int i = 0; i < size2; i++) {
			logger.info("X (" + m.getDisplayXName() + ") = "
					+ m.getDisplayXValue(i));
			logger.info("X (" + m.getParamName() + ") = "
					+ m.getDisplayYValue(i));
		}
		m.setEndPoint(120.0, true);
		logger.info("set min x=120");
		int size1 = m.getSize();
		for (int i = 0; i < size1; i++) {
			logger.info("X (" + m.getDisplayXName() + ") = "
					+ m.getDisplayXValue(i));
			logger.info("X (" + m.getParamName() + ") = "
					+ m.getDisplayYValue(i));
		}
	}
}
