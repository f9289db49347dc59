/*
 * Holds one spectrum as an ordered list of Row entries, each pairing a wavelength or angle with a
 * value object, two weights, two standard deviations, a time and a selection flag, alongside a
 * fixed variable and the selected parameter labels. Rows arrive through loadPoints,
 * setMeasurementToSpec, importXML, addPoint or a merge, and leave mainly through getData, which
 * expands each selected row into ElliPt fit points. findIndex and the first-and-last-row readers
 * assume rows sorted by variable, which sortByVariable and both merges restore. A static errorsMap
 * caches default measurement errors for all instances until clearErrorsMap empties it.
 */
package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;
import VisualNumerics.math.DoubleMatrix;
import VisualNumerics.math.Statistics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Math.ApproximationFitFunc;
import lordano.core.Math.Marquardt;
import lordano.core.Math.Parameter;
import lordano.core.Math.PolynomApproximation;
import lordano.pse.SyntheticPoint;
import lordano.utils.TFArrayList;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

/**
 * Cloning gives a new row list of cloned rows, a cloned fixed value, a new label list and a cloned
 * attribute; the transient fit parameters and the system configuration are copied by reference
 * only.
 */
public class ElliSpectrum implements Serializable, Cloneable {
	static final long serialVersionUID = 7261174640519288123L;
	public final static String ELLIPSOMETRY = ElliDerivConstants.ELLIPS_LBL;
	public final static String COMPLETE_ELLIPSOMETRY = "Complete Ellipsometry";
	public final static String XY = "XY";
	/**
	 * The label constants are read from the ElliDerivConstants tables, and most comparisons
	 * against m_valueType and the entries of m_selectParamList use equals, so those fields must
	 * hold exactly these strings.
	 */
	public final static String DELTA = ElliDerivConstants.Label[6];
	public final static String PSI = ElliDerivConstants.Label[7];
	public final static String COSDELTA = ElliDerivConstants.Label[12];
	public final static String TANPSI = ElliDerivConstants.Label[13];
	public final static String X = ElliDerivConstants.Label[14];
	public final static String Y = ElliDerivConstants.Label[15];
	public final static String REFLECTANCE = ElliDerivConstants.Label[1];
	public final static String RP = ElliDerivConstants.Label[4];
	public final static String RS = ElliDerivConstants.Label[5];
	public final static String TRANSMITTANCE = ElliDerivConstants.Label[2];
	public final static String TP = ElliDerivConstants.Label[8];
	public final static String TS = ElliDerivConstants.Label[9];
	public final static String ABSORPTION = ElliDerivConstants.Label[3];
	public final static String AP = ElliDerivConstants.Label[11];
	public final static String AS = ElliDerivConstants.Label[10];
	public final static String XML_ELEMENT_NAME = "spec";
	
	public final static String XML_ATTRIBUTE_NAME = "attribute";

	private static Category log = Category.getInstance("lordano.core.Ellipsometry.ElliSpectrum");

	// variability types: wavelength, angle of incidence
	// mesured values: reflectance, transmitance, rp, rs, tp, ts,
	// ellipsometric parameters (delta, psi - normal or transformed sin cos to
	// X,Y)
	public final static String DEFAULT_SPECTRUM_NAME = "Spectrum";

	/**
	 * Variable type name. Most checks compare it case-insensitively with "Wavelength" or "Angle",
	 * but getMedianVar and getVarOffsetParameter compare it exactly, and Row.importXML passes it
	 * to UtilsLeo.getInstance to create each row's variable object.
	 */
	public String m_type;

	/**
	 * Label of the measured quantity; it selects how loadPoints builds values, how Row.exportXML
	 * writes them, how updateDefaultSD picks errors and which ElliPt types getData emits.
	 */
	public String m_valueType;
	/**
	 * When true, getData and getSyntheticData return an empty vector and getRT_Data returns null;
	 * equalConditions also requires both spectra to agree on it.
	 */
	public boolean isSensitivity;

	// for wavelength spectrum: Angle object
	// for angle spectrum: Wavelength object
	private ParameterInter m_fixedVarValue;
	
	/**
	 * Both parameters are transient, so Java serialization drops them; getFixedParameter and
	 * getVarOffsetParameter rebuild them lazily, and hasCalculationParameter and
	 * hasVariableOffsetParameter report false until they exist.
	 */
	private transient Parameter fixedParameter;
	private transient Parameter varOffsetParameter;
	
	/**
	 * Metadata such as name, comment, date and location; the list constructor leaves it null, so
	 * getName, setName and getAttributes tolerate or create it on demand.
	 */
	private SpecAttribution m_attribute;

	// primary identifier different from the name. Useful for comparison.
	private String id_m;

	// class name of the fixed variable (Angle or Wavelength)
	private String m_fixedVarType;

	/**
	 * Rows in list order; many methods address rows by index, and the binary search in findIndex
	 * plus the first and last reads in getMinMaxVariable and getMedianVar rely on ascending
	 * variable order.
	 */
	private TFArrayList RowArray; // Row elements
	// indicates what parameters from the selected spectrum type will be use for
	// evaluation
	// Vector of Strings
	private Vector m_selectParamList;

	// whether the spectrum takes part in the evaluation
	private boolean m_selectedSpec;

	/**
	 * Only stored and returned; exportXML and importXML leave it out and clone shares the
	 * reference.
	 */
	private ElliSystemConfig m_system;

	// helping structure - for input of default error values
	private static Map errorsMap;
	
	public ElliSpectrum() {

		// The argument is only the initial capacity of the row list; the new spectrum has no rows.
		this(80);

	}

	/**
	 * Leaves m_valueType, m_fixedVarType, m_fixedVarValue and m_selectParamList null, so callers
	 * must set them before exportXML, updateDefaultSD, getData or equalConditions, which
	 * dereference them.
	 */
	public ElliSpectrum(int initialSize) {
		initRowArray(initialSize);
		m_type = new String();
		isSensitivity = false;
		m_selectedSpec = true;
		m_attribute = new SpecAttribution();
	}

	/*
	 * Builds the spectrum from a list of ElliPt objects: selMeasure = value
	 * type, selVar = variable type, selFixed = fixed variable type,
	 * fixedValue = fixed variable value (e.g. fixed angle or fixed wavelength)
	 */
	public ElliSpectrum(List problemSpec, String selMeasure, String selVar,
			String selFixed, ParameterInter fixedValue) {
		// The type fields are assigned before loadPoints runs because it branches on m_valueType
		// and m_type; m_attribute and m_selectParamList remain null after this constructor.
		m_valueType = selMeasure;
		m_type = selVar;
		m_fixedVarType = selFixed;
		m_fixedVarValue = fixedValue;
		// This only sets a capacity; loadPoints allocates the list again with a capacity halved
		// for paired value types.
		initRowArray(problemSpec.size());
		loadPoints(problemSpec);
	}

	/**
	 * Empties the shared cache, so the next updateDefaultSD call on any spectrum re-reads each
	 * error from the configuration.
	 */
	public static void clearErrorsMap() {
		if (errorsMap != null && !errorsMap.isEmpty())
			errorsMap.clear();

	}

	/**
	 * Falls back to the default name when there is no attribute or its stored name is null, empty
	 * or whitespace only.
	 */
	public String getName() {
		String name = DEFAULT_SPECTRUM_NAME;
		if (m_attribute != null)
			name = (String) m_attribute.getValue(SpecAttribution.SPECTRUM_NAME);
		if (StringUtils.isBlank(name))
			name = DEFAULT_SPECTRUM_NAME;
		return name;
	}

	/**
	 * Creates the attribute on demand so a spectrum built by the list constructor can still be
	 * named.
	 */
	public void setName(String name) {
		if (m_attribute == null)
			m_attribute = new SpecAttribution();
		m_attribute.setValue(name, SpecAttribution.SPECTRUM_NAME);
	}

	/**
	 * Detrends a wavelength spectrum of R, Rp, Rs, T, Tp or Ts intensities: reads each intensity
	 * as getValue2(10) and each wavelength in unit 1, fits a straight line, subtracts it while
	 * adding back the first intensity, and stores the square root of the result as the new
	 * amplitude. Other spectrum types are left untouched; any exception is logged and swallowed,
	 * possibly after some rows were already rewritten.
	 */
	public boolean removeTrend() {
		try {
			if (m_type.equalsIgnoreCase("Wavelength")) {
				if (m_valueType.equals(REFLECTANCE) || m_valueType.equals(RP)
						|| m_valueType.equals(RS) || m_valueType.equals(TRANSMITTANCE)
						|| m_valueType.equals(TP) || m_valueType.equals(TS)) {
					// Both arrays have one slot per row, selected or not, so unselected points
					// also shape the trend line.
					int count = getSize();
					double[] yData = new double[count];
					double[] xData = new double[count];
					int j = 0;
					// convertType maps the label to the value slot index used for reading;
					// unitType 1 and 2 are handled specially when writing back.
					int unitType = ElliDerivConstants.convertType(m_valueType);
					Iterator iter = RowArray.iterator();
					while (iter.hasNext()) {
						Row row = (Row) iter.next();
						yData[j] = ((ElliVariable) row.getParameter(1))
								.getValue(unitType).getValue2(10);
						xData[j] = ((Wavelength) row.getParameter(0))
								.getValue(1);
						j++;
					}

					// A null fit means the Marquardt refinement failed; the rows then keep their
					// original values.
					PolynomApproximation yIr = null;
					if ((yIr = fitTrendPolynomial(xData, yData)) != null) {

						// Component index passed to setValue when writing back: 0 for RP and TP, 1
						// for RS and TS, and 2 for REFLECTANCE and TRANSMITTANCE.
						int type = 2;
						if (m_valueType.equals(RP))
							type = 0;
						else if (m_valueType.equals(RS))
							type = 1;
						else if (m_valueType.equals(TP))
							type = 0;
						else if (m_valueType.equals(TS))
							type = 1;
						else if (m_valueType.equals(TRANSMITTANCE))
							type = 2;

						// Adding back the first intensity keeps the spectrum at its starting
						// level: with intensities 40, 42, 44 and a fitted line passing exactly
						// through them, each residual is 0 and every point becomes 40.
						double val_const = yData[0];
						double x_value;

						for (int ijk = 0; ijk < count; ijk++) {
							x_value = xData[ijk];
							yData[ijk] = yData[ijk] - yIr.getValue(x_value);
							yData[ijk] = yData[ijk] + val_const;
							// Stores an amplitude, so a detrended intensity of 36 becomes 6;
							// taking the absolute value first keeps a negative residual from
							// producing NaN.
							double dret = Math.sqrt(Math.abs(yData[ijk]));

							// unitType 1 writes the amplitude into both value slots 4 and 5,
							// unitType 2 into slots 8 and 9, and any other unit only into its own
							// slot.
							if (unitType == 1) {
								((ElliVariable) ((Row) RowArray.get(ijk))
										.getParameter(1))
										.getValue(4).setValue(type, dret);
								((ElliVariable) ((Row) RowArray.get(ijk))
										.getParameter(1))
										.getValue(5).setValue(type, dret);
							} else if (unitType == 2) {
								/* complete transmittance */
								((ElliVariable) ((Row) RowArray.get(ijk))
										.getParameter(1))
										.getValue(8).setValue(type, dret);
								((ElliVariable) ((Row) RowArray.get(ijk))
										.getParameter(1))
										.getValue(9).setValue(type, dret);
							} else { /* direct */
								((ElliVariable) ((Row) RowArray.get(ijk))
										.getParameter(1))
										.getValue(unitType).setValue(type, dret);
							}

						}

					}
				}

			}

		} catch (Exception e) {
			log.error("Problem removing trend in the spectrum data", e);
		}

		return false;
	}

	/**
	 * Builds a starting straight line and refines it with Marquardt. With fewer than ten points
	 * the start is simply the first and last intensities; otherwise the first and last ten are
	 * averaged. Example: first-ten mean 20, last-ten mean 30, x running from 400 to 900 gives
	 * slope 10/500 = 0.02 and intercept 20 - 0.02*400 = 12. An empty array makes yData[0] throw,
	 * which removeTrend catches.
	 */
	private static PolynomApproximation fitTrendPolynomial(double xData[],
			double yData[]) {
		double coef[] = new double[2];
		double sumi2 = 0;
		int PTS = 10;
		if (yData.length < PTS) {
			coef[0] = yData[0];
			coef[1] = yData[yData.length - 1];
		} else {
			// Sums the first ten values into sumi2 and the last ten into coef[0]; with exactly ten
			// points both windows cover the same values and the starting slope is 0.
			for (int i = 0; i < PTS; i++) {
				sumi2 += yData[0 + i]; // first values
				coef[0] += yData[yData.length - 1 - i]; // last values
			}
			sumi2 = sumi2 / PTS; // average of the first values
			coef[0] = coef[0] / PTS; // average of the last values
			coef[1] = coef[0] - sumi2;
			coef[1] = coef[1] / (xData[xData.length - 1] - xData[0]);
			// intercept from the first values and the slope
			coef[0] = sumi2 - coef[1] * xData[0];
		}
		// coef[0] holds the intercept and coef[1] the slope, in the order set above.
		PolynomApproximation yFit = new PolynomApproximation(coef);
		ApproximationFitFunc apf = new ApproximationFitFunc(yFit, xData, yData);
		Marquardt mq = new Marquardt();
		try {
			mq.fitTo(apf);
		} catch (Exception e) {
			// A failed fit returns null instead of the starting line, so the caller does not
			// subtract an unrefined trend.
			yFit = null;
			log.error("Problem with Linear fit to remove the trend", e);
		}

		return yFit;

	}

	/**
	 * Returns null when no parameter is selected; otherwise the label list is copied to an array
	 * and ElliDerivConstants lists the transforms it allows.
	 */
	public String[] getValueTransformOptions() {
		String[] transfomOptions = null;
		if (m_selectParamList != null && !m_selectParamList.isEmpty()) {
			String[] paramList = new String[m_selectParamList.size()];
			m_selectParamList.toArray(paramList);
			transfomOptions = ElliDerivConstants
					.parameterTransformOptions(paramList);
		}

		return transfomOptions;
	}

	/**
	 * Returns true for a missing, empty or one-element selection without checking the label; only
	 * with two or more labels must every one be of the PSEUDO_NK kind.
	 */
	public boolean isPseudoNK() {
		boolean isPseudoNK = true;
		if (m_selectParamList != null && !m_selectParamList.isEmpty()) {
			if (m_selectParamList.size() > 1) {
				String[] paramList = new String[m_selectParamList.size()];
				m_selectParamList.toArray(paramList);
				for (int i = 0; i < paramList.length; i++) {
					if (!ElliDerivConstants.parameterOfType(paramList[i], ElliDerivConstants.PSEUDO_NK)) {
						isPseudoNK = false;
						break;
					}
				}
			}
		}

		return isPseudoNK;
	}

	// produces pseudo nk even for simple parameter
	public Material createMaterial() {
		// Produces a Tabular material: labels already of the PSEUDO_NK kind are used directly,
		// otherwise transformTo first converts the rows to n and k, which changes this spectrum's
		// values and selected labels in place. A wavelength spectrum yields one entry per row and
		// an angle spectrum at a fixed wavelength one averaged entry. Returns null when nothing is
		// selected or the conversion to n and k is not possible.
		Material pseudoNK = null;
		try {
			if (m_selectParamList != null && !m_selectParamList.isEmpty()) {
				String[] paramList = new String[m_selectParamList.size()];
				m_selectParamList.toArray(paramList);
				boolean produceNK = true;
				for (int i = 0; i < paramList.length; i++) {
					if (!ElliDerivConstants.parameterOfType(paramList[i], ElliDerivConstants.PSEUDO_NK)) {
						produceNK = false;
						break;
					}
				}
				if (!produceNK) {
					// trying to obtain transform to nk
					if ((produceNK = ElliDerivConstants
							.canTransformToNK(paramList)))
						produceNK = transformTo(new String[] {
								ElliDerivConstants.N_PARAM_LBL,
								ElliDerivConstants.K_PARAM_LBL });
				}

				if (produceNK) {
					// After a successful transformTo the list starts with the n label, so the unit
					// type comes from it and each row value is read as an OptCnstValue.
					int unitType = ElliDerivConstants.convertType(paramList[0]);
					pseudoNK = new Tabular();
					// Every row is added, selected or not, keyed by its own Wavelength variable.
					if (m_type.equalsIgnoreCase("Wavelength")) {
						Iterator iter = RowArray.iterator();
						while (iter.hasNext()) {
							Row ptr = (Row) iter.next();
							((Tabular) pseudoNK).add(
									(Wavelength) ptr.getParameter(0),
									((OptCnstValue) ((ElliVariable) ptr
											.getParameter(1))
											.getValue(unitType)).getOC());

						}
					} else if (m_fixedVarType.equalsIgnoreCase("Wavelength")
							&& m_type.equalsIgnoreCase("Angle")) {
						// count is a double so the means are not truncated; every row is averaged,
						// selected or not, with getValue1 and getValue2 in unit 3 summed
						// separately. Example: values 1.5 and 1.7 at two angles give a mean of
						// 1.6.
						double sumRe = 0, sumIm = 0, count = 0;
						Wavelength basis = null;
						// calculate mean value of rows
						Iterator iter = RowArray.iterator();
						while (iter.hasNext()) {
							Row ptr = (Row) iter.next();
							if (basis == null)
								basis = (Wavelength) ptr.getParameter(0);

							OptCnstValue nk = (OptCnstValue) ((ElliVariable) ptr
									.getParameter(1)).getValue(unitType);
							sumRe += nk.getOC().getValue1(3);
							sumIm += nk.getOC().getValue2(3);
							count++;
						}
						((Tabular) pseudoNK).add(basis, new OptCnst(OptCnst.RI_O,
								sumRe / count, sumIm / count));
					}
				}

			}
		} catch (Exception e) {
			log.error("Problem creating meaterial from ElliSpectrum", e);
		}
		return pseudoNK;
	}

	/**
	 * Converts every row's value from the current labels to the target labels using an angle of
	 * incidence: the fixed value for fixed-angle spectra, else each row's Angle variable. Returns
	 * false without touching the labels when nothing is selected, the list is empty or a row's
	 * variable is not an Angle; rows converted before that row stay converted.
	 */
	public boolean transformTo(String[] list) {
		boolean transformed = false;
		if (m_selectParamList != null && !m_selectParamList.isEmpty()
				&& list != null && list.length > 0) {
			String[] paramList = new String[m_selectParamList.size()];
			m_selectParamList.toArray(paramList);
			// spectrumConversionType turns the pair of label lists into one code that
			// transformValue applies to each row.
			int conversionType = ElliDerivConstants.spectrumConversionType(
					paramList, list);
			if (RowArray != null && !RowArray.isEmpty()) {
				transformed = true;
				ElliVariable var = null;
				ParameterInter param = null;
				Iterator iterator = RowArray.iterator();
				while (iterator.hasNext()) {
					Row row = (Row) iterator.next();
					var = (ElliVariable) row.getParameter(1);
					// The match is exact and case-sensitive, unlike most m_type checks elsewhere.
					if (m_fixedVarType.equals("Angle")) {
						// the fixed value holds the angle
						var.transformValue(conversionType, (Angle) m_fixedVarValue);
					} else {
						param = (ParameterInter) row.getParameter(0);
						if (param instanceof Angle)
							var.transformValue(conversionType, (Angle) param);
						else {
							transformed = false;
							break;
						}

					}
				}
				// the selected parameters are replaced only if all rows were transformed
				if (transformed) {
					// The existing Vector is cleared and refilled rather than replaced, so a
					// caller holding it from getSelectParam sees the new labels.
					m_selectParamList.clear();
					for (int i = 0; i < list.length; i++)
						m_selectParamList.add(list[i]);
				}
			}
		}
		return transformed;
	}

	/**
	 * True only after getFixedParameter has created the parameter and it is marked for
	 * calculation; getData then attaches it to every point.
	 */
	public boolean hasCalculationParameter() {
		if (fixedParameter != null && fixedParameter.isCalculate())
			return true;
		return false;
	}
	
	/**
	 * Same rule for the variable offset, which getData attaches through setSpecVariableOffset.
	 */
	public boolean hasVariableOffsetParameter() {
		if (varOffsetParameter != null && varOffsetParameter.isCalculate())
			return true;
		return false;
	}
	
	/**
	 * Sets both standard deviations of every row from configured defaults. The first matching
	 * label in a fixed order wins: paired ellipsometric or XY labels fill both entries, a single
	 * label fills only the first, intensity labels are divided by 100, and entries without a match
	 * stay 1.0. Each configured text is cached in the shared map on first use, so later
	 * configuration changes are not seen until clearErrorsMap runs. m_valueType and
	 * m_selectParamList must be set.
	 */
	public void updateDefaultSD() {
		if (errorsMap == null) {
			errorsMap = new HashMap();
		}

		double[] sds = new double[] { 1.0, 1.0 };

		// For ellipsometry the pair is chosen by testing Delta, CosDelta, transformed Delta,
		// transformed Cos, Y and transformed Y in that order; a label list containing none of them
		// leaves both values at 1.0.
		if (m_valueType.equals(ELLIPSOMETRY)) {
			if (m_selectParamList.contains(DELTA)) {
				// Configuration is read only when the label has no cached entry; the configuration
				// text is stored and parsed by UtilsLeo.stringToDouble on each call.
				if (errorsMap.get(DELTA) == null)
					errorsMap.put(DELTA, TFPropMgr.instance().getConfig(null)
							.getProperty(TFProperties.MES_DELTA_ERROR, false).getValue());

				if (errorsMap.get(PSI) == null)
					errorsMap.put(PSI, TFPropMgr.instance().getConfig(null)
							.getProperty(TFProperties.MES_PSI_ERROR, false).getValue());

				sds[0] = UtilsLeo.stringToDouble((String) errorsMap.get(DELTA));
				sds[1] = UtilsLeo.stringToDouble((String) errorsMap.get(PSI));
			} else if (m_selectParamList.contains(COSDELTA)) {
				if (errorsMap.get(COSDELTA) == null)
					errorsMap.put(COSDELTA, TFPropMgr.instance().getConfig(null)
							.getProperty(TFProperties.MES_COSDELTA_ERROR, false).getValue());

				if (errorsMap.get(TANPSI) == null)
					errorsMap.put(TANPSI, TFPropMgr.instance().getConfig(null)
							.getProperty(TFProperties.MES_TANPSI_ERROR, false).getValue());

				sds[0] = UtilsLeo
						.stringToDouble((String) errorsMap.get(COSDELTA));
				sds[1] = UtilsLeo
						.stringToDouble((String) errorsMap.get(TANPSI));
			} else if (m_selectParamList.contains(ElliDerivConstants.DELTA_T_LBL)) {
				if (errorsMap.get(ElliDerivConstants.DELTA_T_LBL) == null)
					errorsMap.put(ElliDerivConstants.DELTA_T_LBL, TFPropMgr
							.instance().getConfig(null).getProperty(
									TFProperties.MES_DELTA_T_ERROR, false).getValue());

				if (errorsMap.get(ElliDerivConstants.PSI_T_LBL) == null)
					errorsMap.put(ElliDerivConstants.PSI_T_LBL, TFPropMgr
							.instance().getConfig(null).getProperty(
									TFProperties.MES_PSI_T_ERROR, false).getValue());

				sds[0] = UtilsLeo.stringToDouble((String) errorsMap
						.get(ElliDerivConstants.DELTA_T_LBL));
				sds[1] = UtilsLeo.stringToDouble((String) errorsMap
						.get(ElliDerivConstants.PSI_T_LBL));
			} else if (m_selectParamList.contains(ElliDerivConstants.COS_T_LBL)) {
				if (errorsMap.get(ElliDerivConstants.COS_T_LBL) == null)
					errorsMap.put(ElliDerivConstants.COS_T_LBL, TFPropMgr
							.instance().getConfig(null).getProperty(
									TFProperties.MES_COSDELTA_T_ERROR, false).getValue());

				if (errorsMap.get(ElliDerivConstants.TAN_T_LBL) == null)
					errorsMap.put(ElliDerivConstants.TAN_T_LBL, TFPropMgr
							.instance().getConfig(null).getProperty(
									TFProperties.MES_TANPSI_T_ERROR, false).getValue());

				sds[0] = UtilsLeo.stringToDouble((String) errorsMap
						.get(ElliDerivConstants.COS_T_LBL));
				sds[1] = UtilsLeo.stringToDouble((String) errorsMap
						.get(ElliDerivConstants.TAN_T_LBL));
			} else if (m_selectParamList.contains(Y)) {
				if (errorsMap.get(Y) == null)
					errorsMap.put(Y, TFPropMgr.instance().getConfig(null)
							.getProperty(TFProperties.MES_Y_ERROR, false).getValue());

				if (errorsMap.get(X) == null)
					errorsMap.put(X, TFPropMgr.instance().getConfig(null)
							.getProperty(TFProperties.MES_X_ERROR, false).getValue());

				sds[0] = UtilsLeo.stringToDouble((String) errorsMap.get(Y));
				sds[1] = UtilsLeo.stringToDouble((String) errorsMap.get(X));
			} else if (m_selectParamList.contains(ElliDerivConstants.Y_T_LBL)) {
				if (errorsMap.get(ElliDerivConstants.Y_T_LBL) == null)
					errorsMap.put(ElliDerivConstants.Y_T_LBL, TFPropMgr
							.instance().getConfig(null).getProperty(
									TFProperties.MES_Y_T_ERROR, false).getValue());

				if (errorsMap.get(ElliDerivConstants.X_T_LBL) == null)
					errorsMap.put(ElliDerivConstants.X_T_LBL, TFPropMgr
							.instance().getConfig(null).getProperty(
									TFProperties.MES_X_T_ERROR, false).getValue());

				sds[0] = UtilsLeo.stringToDouble((String) errorsMap
						.get(ElliDerivConstants.Y_T_LBL));
				sds[1] = UtilsLeo.stringToDouble((String) errorsMap
						.get(ElliDerivConstants.X_T_LBL));
			}

		} else if (m_valueType.equals(XY)) {
			// XY spectra take Y then X, so sds[0] is the Y error and sds[1] the X error.
			if (m_selectParamList.contains(Y)) {
				if (errorsMap.get(Y) == null)
					errorsMap.put(Y, TFPropMgr.instance().getConfig(null)
							.getProperty(TFProperties.MES_Y_ERROR, false).getValue());

				if (errorsMap.get(X) == null)
					errorsMap.put(X, TFPropMgr.instance().getConfig(null)
							.getProperty(TFProperties.MES_X_ERROR, false).getValue());

				sds[0] = UtilsLeo.stringToDouble((String) errorsMap.get(Y));
				sds[1] = UtilsLeo.stringToDouble((String) errorsMap.get(X));
			} else if (m_selectParamList.contains(ElliDerivConstants.Y_T_LBL)) {
				if (errorsMap.get(ElliDerivConstants.Y_T_LBL) == null)
					errorsMap.put(ElliDerivConstants.Y_T_LBL, TFPropMgr
							.instance().getConfig(null).getProperty(
									TFProperties.MES_Y_T_ERROR, false).getValue());

				if (errorsMap.get(ElliDerivConstants.X_T_LBL) == null)
					errorsMap.put(ElliDerivConstants.X_T_LBL, TFPropMgr
							.instance().getConfig(null).getProperty(
									TFProperties.MES_X_T_ERROR, false).getValue());

				sds[0] = UtilsLeo.stringToDouble((String) errorsMap
						.get(ElliDerivConstants.Y_T_LBL));
				sds[1] = UtilsLeo.stringToDouble((String) errorsMap
						.get(ElliDerivConstants.X_T_LBL));
			}
		} else if (m_selectParamList.contains(REFLECTANCE)) {
			// This single-label chain serves every other value type; with several labels only the
			// first in this order counts, so a list holding both RP and RS gets the RP error only
			// and the second entry stays 1.0.
			if (errorsMap.get(REFLECTANCE) == null)
				errorsMap.put(REFLECTANCE, TFPropMgr.instance().getConfig(null)
						.getProperty(TFProperties.MES_REFLECTANCE_ERROR, false).getValue());

			// Intensity errors are scaled by 1/100, so a configured 2 becomes 0.02; the angle-type
			// errors further down are used unscaled.
			sds[0] = UtilsLeo
					.stringToDouble((String) errorsMap.get(REFLECTANCE)) / 100;
		} else if (m_selectParamList.contains(RP)) {

			if (errorsMap.get(RP) == null)
				errorsMap.put(RP, TFPropMgr.instance().getConfig(null)
						.getProperty(TFProperties.MES_RP_ERROR, false).getValue());

			sds[0] = UtilsLeo.stringToDouble((String) errorsMap.get(RP)) / 100;
		} else if (m_selectParamList.contains(RS)) {
			if (errorsMap.get(RS) == null)
				errorsMap.put(RS, TFPropMgr.instance().getConfig(null)
						.getProperty(TFProperties.MES_RS_ERROR, false).getValue());

			sds[0] = UtilsLeo.stringToDouble((String) errorsMap.get(RS)) / 100;

		} else if (m_selectParamList.contains(TRANSMITTANCE)) {
			if (errorsMap.get(TRANSMITTANCE) == null)
				errorsMap.put(TRANSMITTANCE, TFPropMgr.instance().getConfig(
						null).getProperty(TFProperties.MES_TRANSMITTANCE_ERROR, false)
						.getValue());

			sds[0] = UtilsLeo.stringToDouble((String) errorsMap
					.get(TRANSMITTANCE)) / 100;
		} else if (m_selectParamList.contains(TP)) {
			if (errorsMap.get(TP) == null)
				errorsMap.put(TP, TFPropMgr.instance().getConfig(null)
						.getProperty(TFProperties.MES_TP_ERROR, false).getValue());

			sds[0] = UtilsLeo.stringToDouble((String) errorsMap.get(TP)) / 100;
		} else if (m_selectParamList.contains(TS)) {
			if (errorsMap.get(TS) == null)
				errorsMap.put(TS, TFPropMgr.instance().getConfig(null)
						.getProperty(TFProperties.MES_TS_ERROR, false).getValue());

			sds[0] = UtilsLeo.stringToDouble((String) errorsMap.get(TS)) / 100;
		} else if (m_selectParamList.contains(DELTA)) {
			if (errorsMap.get(DELTA) == null)
				errorsMap.put(DELTA, TFPropMgr.instance().getConfig(null)
						.getProperty(TFProperties.MES_DELTA_ERROR, false).getValue());

			sds[0] = UtilsLeo.stringToDouble((String) errorsMap.get(DELTA));
		} else if (m_selectParamList.contains(PSI)) {
			if (errorsMap.get(PSI) == null)
				errorsMap.put(PSI, TFPropMgr.instance().getConfig(null)
						.getProperty(TFProperties.MES_PSI_ERROR, false).getValue());

			sds[0] = UtilsLeo.stringToDouble((String) errorsMap.get(PSI));
		} else if (m_selectParamList.contains(COSDELTA)) {
			if (errorsMap.get(COSDELTA) == null)
				errorsMap.put(COSDELTA, TFPropMgr.instance().getConfig(null)
						.getProperty(TFProperties.MES_COSDELTA_ERROR, false)
						.getValue());

			sds[0] = UtilsLeo.stringToDouble((String) errorsMap.get(COSDELTA));
		} else if (m_selectParamList.contains(TANPSI)) {
			if (errorsMap.get(TANPSI) == null)
				errorsMap.put(TANPSI, TFPropMgr.instance().getConfig(null)
						.getProperty(TFProperties.MES_TANPSI_ERROR, false).getValue());

			sds[0] = UtilsLeo.stringToDouble((String) errorsMap.get(TANPSI));
		} else if (m_selectParamList.contains(X)) {
			if (errorsMap.get(X) == null)
				errorsMap.put(X, TFPropMgr.instance().getConfig(null)
						.getProperty(TFProperties.MES_X_ERROR, false).getValue());

			sds[0] = UtilsLeo.stringToDouble((String) errorsMap.get(X));
		} else if (m_selectParamList.contains(Y)) {
			if (errorsMap.get(Y) == null)
				errorsMap.put(Y, TFPropMgr.instance().getConfig(null)
						.getProperty(TFProperties.MES_Y_ERROR, false).getValue());

			sds[0] = UtilsLeo.stringToDouble((String) errorsMap.get(Y));
		} else if (m_selectParamList.contains(ElliDerivConstants.DELTA_T_LBL)) {
			if (errorsMap.get(ElliDerivConstants.DELTA_T_LBL) == null)
				errorsMap.put(ElliDerivConstants.DELTA_T_LBL, TFPropMgr
						.instance().getConfig(null).getProperty(
								TFProperties.MES_DELTA_T_ERROR, false).getValue());

			sds[0] = UtilsLeo.stringToDouble((String) errorsMap
					.get(ElliDerivConstants.DELTA_T_LBL));
		} else if (m_selectParamList.contains(ElliDerivConstants.PSI_T_LBL)) {
			if (errorsMap.get(ElliDerivConstants.PSI_T_LBL) == null)
				errorsMap.put(ElliDerivConstants.PSI_T_LBL, TFPropMgr
						.instance().getConfig(null).getProperty(
								TFProperties.MES_PSI_T_ERROR, false).getValue());

			sds[0] = UtilsLeo.stringToDouble((String) errorsMap
					.get(ElliDerivConstants.PSI_T_LBL));
		} else if (m_selectParamList.contains(ElliDerivConstants.COS_T_LBL)) {
			if (errorsMap.get(ElliDerivConstants.COS_T_LBL) == null)
				errorsMap.put(ElliDerivConstants.COS_T_LBL, TFPropMgr
						.instance().getConfig(null).getProperty(
								TFProperties.MES_COSDELTA_T_ERROR, false).getValue());

			sds[0] = UtilsLeo.stringToDouble((String) errorsMap
					.get(ElliDerivConstants.COS_T_LBL));
		} else if (m_selectParamList.contains(ElliDerivConstants.TAN_T_LBL)) {
			if (errorsMap.get(ElliDerivConstants.TAN_T_LBL) == null)
				errorsMap.put(ElliDerivConstants.TAN_T_LBL, TFPropMgr
						.instance().getConfig(null).getProperty(
								TFProperties.MES_TANPSI_T_ERROR, false).getValue());

			sds[0] = UtilsLeo.stringToDouble((String) errorsMap
					.get(ElliDerivConstants.TAN_T_LBL));
		} else if (m_selectParamList.contains(ElliDerivConstants.X_T_LBL)) {
			if (errorsMap.get(ElliDerivConstants.X_T_LBL) == null)
				errorsMap.put(ElliDerivConstants.X_T_LBL, TFPropMgr.instance()
						.getConfig(null).getProperty(TFProperties.MES_X_T_ERROR,
								false).getValue());

			sds[0] = UtilsLeo.stringToDouble((String) errorsMap
					.get(ElliDerivConstants.X_T_LBL));
		} else if (m_selectParamList.contains(ElliDerivConstants.Y_T_LBL)) {
			if (errorsMap.get(ElliDerivConstants.Y_T_LBL) == null)
				errorsMap.put(ElliDerivConstants.Y_T_LBL, TFPropMgr.instance()
						.getConfig(null).getProperty(TFProperties.MES_Y_T_ERROR,
								false).getValue());

			sds[0] = UtilsLeo.stringToDouble((String) errorsMap
					.get(ElliDerivConstants.Y_T_LBL));
		}

		// setParameter copies both numbers into each row's own sd array, so the rows do not end up
		// sharing sds.
		if (RowArray != null && !RowArray.isEmpty()) {
			Iterator iter = RowArray.iterator();
			Row ptr;
			while (iter.hasNext()) {
				ptr = (Row) iter.next();
				ptr.setParameter(sds, 3);
			}
		}
	}

	/**
	 * Writes variableType, valueType, isSensitivity, fixedType, the fixed variable, an optional ID
	 * and selected labels, isSelected, the attribute and one point per row, in that order;
	 * importXML reads the same names. m_fixedVarValue must be non-null. The transient fit
	 * parameters and the system configuration are not written.
	 */
	public Element exportXML() {
		Element spec = new Element(XML_ELEMENT_NAME);
		spec.addContent(new Element("variableType").setText(m_type));
		spec.addContent(new Element("valueType").setText(m_valueType));
		spec.addContent(new Element("isSensitivity").setText(Boolean
				.toString(isSensitivity)));
		spec.addContent(new Element("fixedType").setText(m_fixedVarType));
		Element e = new Element("fixedVariable").addContent(m_fixedVarValue.exportXML());
		spec.addContent(e);
		if (id_m != null)
			spec.addContent(new Element("ID").setText(id_m));
		if (m_selectParamList != null && !m_selectParamList.isEmpty()) {
			e = new Element("selectedParameters");
			Iterator itr = m_selectParamList.iterator();
			while (itr.hasNext()) {
				e.addContent(new Element("parameter").setText((String) itr
						.next()));
			}
			spec.addContent(e);
		}

		spec.addContent(new Element("isSelected").setText(Boolean
				.toString(m_selectedSpec)));
		if (m_attribute != null)
			spec.addContent(m_attribute.exportXML());

		if (RowArray != null && !RowArray.isEmpty()) {
			Iterator iter = RowArray.iterator();
			while (iter.hasNext()) {
				Row ptr = (Row) iter.next();
				spec.addContent(ptr.exportXML());
			}
		}

		return spec;
	}

	/**
	 * Reads the elements written by exportXML. A missing ID or selectedParameters element keeps
	 * the current value, and rows are replaced only when point elements exist, otherwise the
	 * existing rows remain. Any exception is logged and false returned, but fields assigned before
	 * it keep their new values.
	 */
	public boolean importXML(Element aRootElement) {
		boolean isImported = true;
		try {
			Element e;
			// m_type is read first because Row.importXML uses it to create each row's variable
			// object.
			m_type = aRootElement.getChildTextTrim("variableType");
			m_valueType = aRootElement.getChildTextTrim("valueType");
			isSensitivity = Boolean.valueOf(
					aRootElement.getChildTextTrim("isSensitivity"))
					.booleanValue();
			m_fixedVarType = aRootElement.getChildTextTrim("fixedType");
			Element fix = aRootElement.getChild("fixedVariable");
			// The fixed variable is created from the fixedType class name and then filled from the
			// first child of fixedVariable, which is where exportXML nests it.
			m_fixedVarValue = (ParameterInter) UtilsLeo
					.getInstance(m_fixedVarType);
			Element pe = (Element) fix.getChildren().get(0);
			m_fixedVarValue.importXML(pe);

			e = aRootElement.getChild("ID");

			if (e != null)
				id_m = e.getTextTrim();

			List selected;
			if ((e = aRootElement.getChild("selectedParameters")) != null) {
				selected = e.getChildren("parameter");
				m_selectParamList = new Vector(selected.size());
				Iterator itr = selected.iterator();
				while (itr.hasNext()) {
					e = (Element) itr.next();
					m_selectParamList.add(e.getTextTrim());
				}
			}

			String bool = aRootElement.getChildTextTrim("isSelected");
			// Boolean.valueOf of a missing element's null text yields false, so a spectrum without
			// isSelected is imported as not selected.
			m_selectedSpec = Boolean.valueOf(bool).booleanValue();

			e = aRootElement.getChild(XML_ATTRIBUTE_NAME);
			if (e != null) {
				m_attribute = new SpecAttribution();
				m_attribute.importXML(e);
			}

			selected = aRootElement.getChildren("point");
			if (selected != null && !selected.isEmpty()) {
				// The old list is replaced only here; Row is an inner class, so each new row is
				// bound to this spectrum and reads its m_type and m_valueType.
				RowArray = new TFArrayList(selected.size());
				Iterator itr = selected.iterator();
				while (itr.hasNext()) {
					Row row = new Row();
					row.importXML((Element) itr.next());
					RowArray.add(row);

				}

			}
		} catch (Exception e) {
			log.error("Problem import spectrum XML");
			isImported = false;
		}

		return isImported;
	}

	public void setSystemConfig(ElliSystemConfig system) {
		m_system = system;
	}

	public ElliSystemConfig getSystemConfig() {
		return m_system;
	}

	// list of all wavelengths of the spectrum
	public ArrayList getAllWavelengths() {
		// A fixed-wavelength spectrum yields just the fixed value; otherwise the row variables are
		// returned when the first row holds a Wavelength, and an empty list when it does not. The
		// returned objects are the stored ones.
		ArrayList wavelenghtList = new ArrayList();
		if (m_fixedVarType.equalsIgnoreCase("Wavelength")) {
			wavelenghtList.add(m_fixedVarValue);
		} else if (!RowArray.isEmpty()
				&& ((Row) RowArray.get(0)).variableParameter instanceof Wavelength) {
			Iterator iter = RowArray.iterator();
			while (iter.hasNext()) {
				Row row = (Row) iter.next();
				wavelenghtList.add(row.variableParameter);
			}
		}

		return wavelenghtList;
	}

	public ArrayList getSelectedWavelengths() {
		// Same result as getAllWavelengths except that only selected rows contribute; the fixed
		// wavelength is returned whatever the selection.
		ArrayList wavelenghtList = new ArrayList();
		if (m_fixedVarType.equalsIgnoreCase("Wavelength")) {
			wavelenghtList.add(m_fixedVarValue);
		} else if (!RowArray.isEmpty()
				&& ((Row) RowArray.get(0)).variableParameter instanceof Wavelength) {
			Iterator iter = RowArray.iterator();
			while (iter.hasNext()) {
				Row row = (Row) iter.next();
				if (row.isSelected.booleanValue())
					wavelenghtList.add(row.variableParameter);
			}
		}

		return wavelenghtList;
	}

	public List getVariablesList() {
		// Row variables in row order, selected or not; the list is new but its elements are the
		// stored objects.
		List dataList = new ArrayList();
		if (!RowArray.isEmpty()) {
			Iterator iter = RowArray.iterator();
			while (iter.hasNext()) {
				Row row = (Row) iter.next();
				dataList.add(row.variableParameter);
			}
		}
		return dataList;
	}

	private void initRowArray(int size) {
		RowArray = new TFArrayList(size);
	}

	public SpecAttribution getAttributes() {
		if (m_attribute == null)
			m_attribute = new SpecAttribution();
		return m_attribute;
	}

	public void setID(String identificator) {
		id_m = identificator;
	}

	public String getID() {
		return id_m;
	}

	public void setSelectParam(Vector param) {
		m_selectParamList = param;
	}

	public Vector getSelectParam() {
		return m_selectParamList;
	}

	public void setFixedVarType(String type) {
		m_fixedVarType = type;
	}

	public String getFixedVarType() {
		return m_fixedVarType;
	}

	public void setFixedVarValue(ParameterInter param) {
		m_fixedVarValue = param;
	}

	public ParameterInter getFixedVarValue() {
		return m_fixedVarValue;
	}
	
	public Parameter getVarOffsetParameter() {
		// Created once and cached: named after m_type plus "-offset", starting at 0 and bounded
		// symmetrically by 1.0 for "Angle", 10.0 for "Wavelength" and 0.1 for any other type,
		// matched exactly. Being transient, it is recreated with these defaults after
		// deserialization.
		if (varOffsetParameter == null) {
			varOffsetParameter = new Parameter(m_type+"-offset", 0.0);
			// symmetric constraint range depending on the variable type
			double value = 0.1;
			if (m_type.equals("Angle"))
				value = 1.0;
			else if (m_type.equals("Wavelength"))
				value = 10.0;
			varOffsetParameter.setConstraintMin(-1*value);
			varOffsetParameter.setConstraintMax(value);
		}
		return varOffsetParameter;
	}
	
	public Parameter getFixedParameter() {
		// Built from m_fixedVarValue on the first call, so the fixed value must be set beforehand;
		// later changes to the fixed value do not reach the cached parameter.
		if (fixedParameter == null)
			fixedParameter = m_fixedVarValue.createParameter();
		
		return fixedParameter;
	}
	
	public boolean linkToFixedParameter(Parameter parameter) {
		// Swaps in the caller's parameter only when it equals the cached one, letting several
		// spectra share a single Parameter object; returns false when they differ or
		// getFixedParameter has not yet been called.
		boolean linked = false;
		if (fixedParameter != null && fixedParameter.equals(parameter)) {
			fixedParameter = parameter;
			linked = true;
		}
		return linked;
	}

	public void setValueType(String value) {
		m_valueType = value;
	}

	public String getValueType() {
		return m_valueType;
	}

	// set data for existing entry
	public void setPoint(ParameterInter variable, VariableInter value,
			double[] weight, double[] sd, double time, boolean select,
			int nRow) {

		// create the entry
		Row fData = new Row(variable, value, weight, sd, time, select);
		// RowArray.set requires nRow to be an existing index; a null weight or sd becomes {1.0,
		// 1.0} in the Row constructor.
		RowArray.set(nRow, fData);

	}

	// convenient method with default weight, sd and time
	public void setPoint(ParameterInter variable, VariableInter value, int nRow) {
		// Defaults: weights and sds of 1.0, time 0 and selected.
		setPoint(variable, value, null, null, 0, true, nRow);
	}

	// add data point for existing spectrum
	public void addPoint(ParameterInter variable, VariableInter value,
			double[] weight, double[] sd, double time, boolean select) {

		// create the entry
		Row fData = new Row(variable, value, weight, sd, time, select);

		// add entry to array
		RowArray.add(fData);
	}

	// convenient method with default weight, sd and time
	public void addPoint(ParameterInter variable, VariableInter value) {
		// Appends with weights and sds of 1.0, time 0 and selected; the row list is not re-sorted,
		// so call sortByVariable before findIndex.
		addPoint(variable, value, null, null, 0, true);
	}

	public void removeVarPoint(ParameterInter varPoint) {
		// Linear search by equals on the variable; only the first matching row is removed and an
		// absent variable leaves the spectrum unchanged.
		int varPoint_index = -1;
		for (int i = 0, size = RowArray.size(); i < size; i++) {
			if (((Row) RowArray.get(i)).getParameter(0).equals(varPoint)) {
				varPoint_index = i;
				break;
			}
		}
		if (varPoint_index != -1)
			RowArray.remove(varPoint_index);
	}

	public Object[][] getSelectTemplate() {
		// Entry 0 holds each row's selection Boolean and entry 1 each row's own weight array, not
		// a copy; setSelectTemplate takes the same shape.
		int size = RowArray.size();
		Object[][] template_select = new Object[2][size];
		template_select[0] = new Object[size];
		template_select[1] = new Object[size];
		Row ptr;
		for (int i = 0; i < size; i++) {
			ptr = (Row) RowArray.get(i);
			template_select[0][i] = ptr.getParameter(5);
			template_select[1][i] = ptr.getParameter(2);
		}
		return template_select;

	}

	public void setSelectTemplate(Object[][] template) {
		// Applied only when the template length equals the row count, otherwise silently ignored;
		// weights are copied into the rows' arrays, and null entries are skipped by setParameter.
		if (template[0].length == getSize()) {
			Row ptr;
			int length = template[0].length;
			for (int i = 0; i < length; i++) {
				ptr = (Row) RowArray.get(i);
				ptr.setParameter(template[0][i], 5);
				ptr.setParameter(template[1][i], 2);
			}
		}
	}

	public void setSelect(boolean select, int index) {
		// An index at or above the size throws with this message; a negative index reaches
		// RowArray.get and fails there.
		if (index < getSize()) {
			((Row) RowArray.get(index)).setParameter(new Boolean(select), 5);
		} else
			throw new ArrayIndexOutOfBoundsException(
					"ElliSpectrum::setSelect: Setting select for not existing item");
	}

	public boolean isSelected(int index) {
		// An index at or above the size returns false instead of throwing.
		boolean selected = false;

		if (index < getSize()) {
			selected = (Boolean) ((Row) RowArray.get(index)).getParameter(5);
		}
		return selected;
	}

	public void setWeight(double weightPrimary, double weightSecondary,
			int index) {
		// Copies both weights into the row's existing array; index checks work as in setSelect.
		if (index < getSize()) {
			double[] weight = new double[2];
			weight[0] = weightPrimary;
			weight[1] = weightSecondary;
			((Row) RowArray.get(index)).setParameter(weight, 2);
		} else
			throw new ArrayIndexOutOfBoundsException(
					"ElliSpectrum::setWeight: Setting weight for not existing item");
	}

	public double[] getWeight(int index) {
		// Returns the row's live array, so writing into it changes the row; null for an index at
		// or above the size.
		double[] weight = null;
		if (index < getSize())
			weight = (double[]) ((Row) RowArray.get(index)).getParameter(2);

		return weight;

	}

	public void setSD(double sdPrimary, double sdSecondary, int index) {
		// Same rules as setWeight, applied to the sd array.
		if (index < getSize()) {
			double[] sd = new double[2];
			sd[0] = sdPrimary;
			sd[1] = sdSecondary;
			((Row) RowArray.get(index)).setParameter(sd, 3);
		} else
			throw new ArrayIndexOutOfBoundsException(
					"ElliSpectrum::setSD: Setting sd for not existing item");
	}

	public double[] getSD(int index) {
		double[] sd = null;
		if (index < getSize())
			sd = (double[]) ((Row) RowArray.get(index)).getParameter(3);
		return sd;
	}

	public boolean changeAllWeight(double weightValue, int ordinal) {
		// Overwrites component ordinal (0 or 1) of every row's weight through the live arrays. An
		// empty spectrum returns true; an ordinal outside 0..1 throws on the first row, so nothing
		// changes and false is returned.
		int max = getSize();
		boolean success = true;
		try {
			if (max == 0)
				return true;
			else {
				for (int i = 0; i < max; i++) {
					double[] weightArray = (double[]) ((Row) RowArray.get(i))
							.getParameter(2);
					weightArray[ordinal] = weightValue;
				}
			}
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	public boolean changeAllsd(double sdValue, int ordinal) {
		// Same as changeAllWeight, applied to the sd component.
		int max = getSize();
		boolean success = true;
		try {
			if (max == 0)
				return true;
			else {
				for (int i = 0; i < max; i++) {
					double[] sdArray = (double[]) ((Row) RowArray.get(i))
							.getParameter(3);
					sdArray[ordinal] = sdValue;
				}
			}
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	public void sortByVariable() {
		// Sorts rows ascending by variable; findIndex, getValueObject(ParameterInter) and the
		// first-and-last readers depend on this order.
		Collections.sort(RowArray, new VariableComparator(0));
	}

	public int findIndex(ParameterInter var) {
		// Uses Collections.binarySearch with a probe row holding only the variable, so rows must
		// be sorted; a miss returns -(insertion point) - 1. Example: rows at 400, 500 and 600 nm
		// searched for 550 give -3.
		int varIndex = -1;
		Row row = new Row();
		row.setParameter(var, 0);
		varIndex = Collections.binarySearch(RowArray, row, new VariableComparator(0));
		
		return varIndex;
	}
	
	// gets the value of the entry, interpolated between neighbours if not present
	public VariableInter getValueObject(ParameterInter var) {
		// An exact match returns the stored value object. A miss is turned back into the insertion
		// point, -3 becoming 2, so the rows at indices 1 and 2 bracket the variable and are
		// interpolated. Insertion points 0 and size, meaning outside the covered range, give null.
		VariableInter value = null;
		int varIndex = findIndex(var);
		if (varIndex >= 0)
			value = getValueObject(varIndex);
		else {
			varIndex = Math.abs(varIndex+1);
			if (varIndex < getSize() && varIndex > 0) {
				Row threshold = (Row)RowArray.get(varIndex);
				Row low = (Row)RowArray.get(varIndex - 1);
				Row row = interpolate(low, threshold,var);
				if (row != null)
					value = (VariableInter)row.getParameter(1);
			}
		}
		
		return value;
	}

	private Row interpolate(Row low, Row threshold, ParameterInter var) {
		// Works on a clone of the lower row so neither stored row changes; only the value is
		// replaced, and the clone keeps the lower row's variable.
		Row interpolated = (Row) low.clone();
		// All three positions are read in the lower variable's default unit so they are
		// comparable.
		int unit = ((ParameterInter) low.getParameter(0)).getDefaultUnit();
		double lowVar = ((ParameterInter) low.getParameter(0)).getValue1(unit);
		double thresholdVar = ((ParameterInter) threshold.getParameter(0)).getValue1(unit);
		double var_value = var.getValue1(unit);
		
		double gap = thresholdVar - lowVar;
		
		ElliParameter primary = null;
		ElliParameter secondary = null;
		
		// One selected label interpolates one parameter, two or more interpolate the first two; an
		// empty label list returns the clone with the lower row's value.
		int parameterSize = m_selectParamList.size();
		int unitType = -1;
		if (parameterSize == 1) {
			unitType = ElliDerivConstants.convertType((String)m_selectParamList.get(0));
			primary = interpolateParameter(((VariableInter)low.getParameter(1)).getValue(unitType), ((VariableInter)threshold.getParameter(1)).getValue(unitType), var_value, lowVar, gap);
			interpolated.setParameter(new ElliVariable(primary), 1);
		} else if (parameterSize > 1) {
			unitType = ElliDerivConstants.convertType((String)m_selectParamList.get(0));
			primary = interpolateParameter(((VariableInter)low.getParameter(1)).getValue(unitType), ((VariableInter)threshold.getParameter(1)).getValue(unitType), var_value, lowVar, gap);
			unitType = ElliDerivConstants.convertType((String)m_selectParamList.get(1));
			secondary = interpolateParameter(((VariableInter)low.getParameter(1)).getValue(unitType), ((VariableInter)threshold.getParameter(1)).getValue(unitType), var_value, lowVar, gap);
			interpolated.setParameter(new ElliVariable(primary, secondary), 1);
		}
		
		return interpolated;
	}
	
	/**
	 * Linear interpolation low + (high - low) / gap * (x - lowVar). Example: Delta of 100 degrees
	 * at 500 nm and 110 at 600 nm gives 105 at 550 nm. Angles, XY values and complex reflectance
	 * or transmittance are handled; any other parameter type returns null. For Transmittance a
	 * zero gap keeps the lower value.
	 */
	private static ElliParameter interpolateParameter(ElliParameter low, ElliParameter threshold, double var_value, double lowVar, double gap) {
		ElliParameter interpoltedParameter = null;
		double valx = 0.0;
		if (low instanceof ElliAngle) {
			valx = ((ElliAngle)low).getValue();
			valx += ((((ElliAngle)threshold).getValue() - valx)/gap)*(var_value-lowVar);
			interpoltedParameter = (ElliParameter)((ElliAngle)low).clone();
			((ElliAngle)interpoltedParameter).setValue(low.getUnit(), valx);
		} else if (low instanceof Reflectance) {
			Complex valx_complex = ((Reflectance)low).getValue();
			// The complex arithmetic moves real and imaginary parts together along the straight
			// line between the two values.
			valx_complex = valx_complex.add((((Reflectance)threshold).getValue().subtract(valx_complex)).divide(gap).multiply(var_value-lowVar));
			interpoltedParameter = (ElliParameter)((Reflectance)low).clone();
			((Reflectance)interpoltedParameter).setValue(interpoltedParameter.getUnit(), valx_complex);
		} else if (low instanceof Transmittance) {
			Complex valx_complex = ((Transmittance)low).getValue();
			Complex threshold_complex = ((Transmittance)threshold).getValue();
			if (gap != 0)
				valx_complex = Complex.add(valx_complex, threshold_complex.subtract(valx_complex).divide(gap).multiply(var_value-lowVar));
			interpoltedParameter = (ElliParameter)((Transmittance)low).clone();
			((Transmittance)interpoltedParameter).setValue(interpoltedParameter.getUnit(), valx_complex);
		} else if (low instanceof XY_Parameter) {
			valx = ((XY_Parameter)low).getValue2();
			valx += ((((XY_Parameter)threshold).getValue2() - valx)/gap)*(var_value-lowVar);
			interpoltedParameter = (ElliParameter)((XY_Parameter)low).clone();
			((XY_Parameter)interpoltedParameter).setValue(low.getUnit(), valx);
		}
		return interpoltedParameter;
	}
	
	public VariableInter getValueObject(int index) {
		// No bounds check beyond the list's own; returns the stored object.
		return (VariableInter) ((Row) RowArray.get(index)).getParameter(1);
	}

	public ParameterInter getVarObject(int index) {
		return (ParameterInter) ((Row) RowArray.get(index)).getParameter(0);
	}

	public List getSelectedVarObjects() {
		// Returns null for a missing or empty row list, otherwise a new list of the selected rows'
		// variables in row order.
		List selectedVars = null;
		if (RowArray == null || RowArray.isEmpty())
			return selectedVars;
		selectedVars = new ArrayList();

		for (int i = 0, size = RowArray.size(); i < size; i++) {
			Row row = (Row) RowArray.get(i);
			if (row.isSelected.booleanValue())
				selectedVars.add(row.getParameter(0));

		}
		return selectedVars;
	}

	public List getSelectedValueObjects() {
		// Returns null for a missing or empty row list, otherwise a new list built from the
		// selected rows in row order.
		List values = null;
		if (RowArray == null || RowArray.isEmpty())
			return values;
		values = new ArrayList();

		for (int i = 0, size = RowArray.size(); i < size; i++) {
			Row row = (Row) RowArray.get(i);
			if (row.isSelected.booleanValue())
				values.add(row.getParameter(0));

		}
		return values;
	}

	public int getSize() {
		return RowArray.size();
	}

	public int getSelectedSize() {
		// Counts rows whose selection flag is true, unboxing each Boolean.
		int max = RowArray.size();
		Boolean isSelected;
		int count = 0;
		for (int i = 0; i < max; i++) {
			if (isSelected = (Boolean) ((Row) RowArray.get(i))
					.getParameter(5)) {
				count += 1;
			}
		}
		return count;
	}

	public ParameterInter getAvailableMaxVarValue() {

		// Considers selected rows only; a later row replaces the current maximum unless it is
		// strictly smaller, so among equal variables the last wins. At least one row must be
		// selected, or maxVar stays null and the return throws.
		Row maxVar = null;
		for (int i = 0, max = getSize(); i < max; i++) {
			if (isSelected(i)) {
				if (maxVar == null)
					maxVar = (Row) RowArray.get(i);
				else if (!((Row) RowArray.get(i)).lessThanVariable(maxVar))
					maxVar = (Row) RowArray.get(i);
			}
		}
		return (ParameterInter) maxVar.getParameter(0);
	}

	public ElliParameter getAvailableMaxValue(int unitType) {
		// Keeps the selected row with the largest value in unitType; the current best is replaced
		// only by a strictly larger value, so the first of equal values wins. For PSEUDO_NK unit
		// types each row is first passed through setUnitType. At least one row must be selected.
		Row maxOC = null;
		boolean isAngle = ElliDerivConstants.parameterOfType(unitType, ElliDerivConstants.PSEUDO_NK);

		for (int i = 0, max = getSize(); i < max; i++) {
			if (isSelected(i)) {
				if (isAngle)
					((Row) RowArray.get(i)).setUnitType(unitType);
				if (maxOC == null)
					maxOC = (Row) RowArray.get(i);
				else if (!((Row) RowArray.get(i)).lessThanEqualValue(maxOC,
						unitType))
					maxOC = (Row) RowArray.get(i);
			}
		}
		return ((VariableInter) maxOC.getParameter(1)).getValue(unitType);
	}

	public ElliParameter getAvailableMaxAbsValue(int unitType) {
		// Same scan and tie rule as getAvailableMaxValue, using the absolute-value comparison.
		Row maxOC = null;
		boolean isAngle = ElliDerivConstants.parameterOfType(unitType, ElliDerivConstants.PSEUDO_NK);
		for (int i = 0, max = getSize(); i < max; i++) {
			if (isSelected(i)) {
				if (isAngle)
					((Row) RowArray.get(i)).setUnitType(unitType);
				if (maxOC == null)
					maxOC = (Row) RowArray.get(i);
				else if (!((Row) RowArray.get(i)).lessThanEqualAbsValue(
						maxOC, unitType))
					maxOC = (Row) RowArray.get(i);
			}
		}
		return ((VariableInter) maxOC.getParameter(1)).getValue(unitType);
	}

	public ParameterInter getAvailableMinVarValue() {
		// The current minimum is replaced only by a strictly smaller variable, so the first of
		// equal minima wins; at least one row must be selected.
		Row minVar = null;
		for (int i = 0, max = getSize(); i < max; i++) {
			if (isSelected(i)) {
				if (minVar == null)
					minVar = (Row) RowArray.get(i);
				else if (((Row) RowArray.get(i)).lessThanVariable(minVar))
					minVar = (Row) RowArray.get(i);
			}
		}
		return (ParameterInter) minVar.getParameter(0);
	}

	public ElliParameter getAvailableMinValue(int unitType) {
		// A row replaces the current minimum when its value is less than or equal, so the last of
		// equal values wins; at least one row must be selected.
		Row minOC = null;
		boolean isAngle = ElliDerivConstants.parameterOfType(unitType, ElliDerivConstants.PSEUDO_NK);
		for (int i = 0, max = getSize(); i < max; i++) {
			if (isSelected(i)) {
				if (isAngle)
					((Row) RowArray.get(i)).setUnitType(unitType);
				if (minOC == null)
					minOC = (Row) RowArray.get(i);
				else if (((Row) RowArray.get(i)).lessThanEqualValue(minOC,
						unitType))
					minOC = (Row) RowArray.get(i);
			}
		}
		return ((VariableInter) minOC.getParameter(1)).getValue(unitType);
	}

	public ElliParameter getAvailableMinAbsValue(int unitType) {
		// Absolute-value version of getAvailableMinValue with the same tie rule.
		Row minOC = null;

		boolean isAngle = ElliDerivConstants.parameterOfType(unitType, ElliDerivConstants.PSEUDO_NK);

		for (int i = 0, max = getSize(); i < max; i++) {
			if (isSelected(i)) {
				if (isAngle)
					((Row) RowArray.get(i)).setUnitType(unitType);
				if (minOC == null)
					minOC = (Row) RowArray.get(i);
				else if (((Row) RowArray.get(i)).lessThanEqualAbsValue(
						minOC, unitType))
					minOC = (Row) RowArray.get(i);
			}
		}

		return ((VariableInter) minOC.getParameter(1)).getValue(unitType);
	}

	public double[] getMinMaxVariable(int unitType) {
		// Reads only the first and last rows, so the result is the true range only when rows are
		// sorted; the pair is returned ascending either way, e.g. first 800 and last 400 give
		// {400, 800}. An empty spectrum throws inside the try and null is returned after logging.
		double[] minMaxVar = null;
		try {
			ParameterInter min = (ParameterInter) ((Row) RowArray.get(0))
					.getParameter(0);
			ParameterInter max = (ParameterInter) ((Row) RowArray
					.get(getSize() - 1)).getParameter(0);
			if (min != null && max != null) {
				minMaxVar = new double[2];
				double minv = min.getValue1(unitType);
				double maxv = max.getValue1(unitType);
				if (minv < maxv) {
					minMaxVar[0] = minv;
					minMaxVar[1] = maxv;
				} else {
					minMaxVar[0] = maxv;
					minMaxVar[1] = minv;
				}
			}

		} catch (Exception e) {
			log.error("Problem in getMinMaxVariable: internal error", e);
		}

		return minMaxVar;
	}

	public ParameterInter getMaxVarValue() {
		// Scans all rows, selected or not, starting with row 0 compared against itself; an empty
		// spectrum throws at get(0).
		Row maxVar = (Row) RowArray.get(0);
		int max = getSize();
		if (max > 1) {
			for (int i = 0; i < max; i++) {
				if (!((Row) RowArray.get(i)).lessThanVariable(maxVar))
					maxVar = (Row) RowArray.get(i);
			}
		}
		return (ParameterInter) maxVar.getParameter(0);
	}

	public ParameterInter getMinVarValue() {
		// Unlike getAvailableMinVarValue, unselected rows count too, and an empty spectrum throws
		// at get(0).
		Row minVar = (Row) RowArray.get(0);

		int max = getSize();
		if (max > 1) {

			for (int i = 0; i < max; i++) {
				if (((Row) RowArray.get(i)).lessThanVariable(minVar))
					minVar = (Row) RowArray.get(i);
			}

		}
		return (ParameterInter) minVar.getParameter(0);
	}

	public boolean isInRange(ParameterInter var) {
		// Bounds are inclusive and come from all rows. A variable of another class, such as an
		// Angle checked against a wavelength spectrum, is never in range; min and max are computed
		// before the null check, so an empty spectrum throws even for null.
		boolean inRange = false;
		ParameterInter minVar = getMinVarValue();
		ParameterInter maxVar = getMaxVarValue();
		if (var == null)
			return inRange;
		if (var.getClass().getName().equals(minVar.getClass().getName())) {
			if (minVar.lessThanEqual(var) && var.lessThanEqual(maxVar))
				inRange = true;
		}
		return inRange;
	}

	public ParameterInter getMedianVar() {
		// Midpoint of the first and last rows read in unit 1: first 400 and last 800 give 600,
		// returned as a new Wavelength in NM for wavelength spectra and as an Angle in DEG for any
		// other type. Null for an empty spectrum.
		ParameterInter median = null;
		if (!RowArray.isEmpty()) {
			double minValue = ((ParameterInter) ((Row) RowArray.get(0))
					.getParameter(0)).getValue1(1);
			double maxValue = ((ParameterInter) ((Row) RowArray
					.get(getSize() - 1)).getParameter(0)).getValue1(1);
			double medianValue = minValue + ((maxValue - minValue) / 2.0);
			if (m_type.equals("Wavelength")) {
				median = new Wavelength(Wavelength.NM, medianValue);
			} else {
				median = new Angle(Angle.DEG, medianValue);
			}
		}
		return median;
	}

	public void limitNumPoints(int n) {
		// Nothing is removed when n is 0 or at least the current size; otherwise
		// TFArrayList.deleteRange trims the tail of the list.
		int max = getSize();
		// no good to delete all
		if (n >= max || n == 0)
			return;
		RowArray.deleteRange(n - 1, max - 1);
	}

	public void limitVarMinMax(ParameterInter min, ParameterInter max) {
		// Reselects rows inside [min, max] and deselects those outside, so earlier selections are
		// overwritten in both directions.
		ParameterInter var;
		int count = getSize();
		for (int i = 0; i < count; i++) {
			var = getVarObject(i);
			// A variable below min, or not at most max, counts as outside; a variable equal to
			// either bound stays selected.
			if ((var.lessThan(min) && !var.equals(min))
					|| !var.lessThanEqual(max))
				((Row) RowArray.get(i)).setParameter(new Boolean(false), 5);
			else
				((Row) RowArray.get(i)).setParameter(new Boolean(true), 5);
		}
	}

	public void limitVarRangePlus(ParameterInter min, ParameterInter max) {
		// Only deselects rows outside [min, max]; rows inside keep whatever flag they had.
		ParameterInter var;
		int count = getSize();
		for (int i = 0; i < count; i++) {
			var = getVarObject(i);
			if (var.lessThan(min) || var.lessThanEqual(max) == false)
				setSelect(false, i);
		}
	}

	public void limitSpectralRangeRemove(ParameterInter minWavelength,
			ParameterInter maxWavelength) {
		ParameterInter wavelength;
		int count = getSize();
		for (int i = count - 1; i >= 0; i--) {
			wavelength = getVarObject(i);
			if (wavelength.lessThan(minWavelength)
                    || maxWavelength.lessThan(wavelength)) {
				RowArray.remove(i);
			}
		}
	}

	public boolean canBeMerged(ElliSpectrum existingSpectrum) {
		// Needs equal conditions, then refuses only when the other spectrum lies within this one's
		// range. Example: this 400 to 800 nm with other 500 to 700 gives false; with other 700 to
		// 900 it gives true.
		boolean canBeMerged = false;
		if (existingSpectrum == null || !equalConditions(existingSpectrum))
			return canBeMerged;
		else {
			// can be merged when not one spectrum completely inside of
			// the other
			if (!getMinVarValue().lessThanEqual(existingSpectrum.getMinVarValue())
              || !existingSpectrum.getMaxVarValue().lessThanEqual(getMaxVarValue()))
				canBeMerged = true;
		}
		return canBeMerged;
	}

	public boolean equalConditions(ElliSpectrum spectrum) {
		// Compares variable type, sensitivity, value type, fixed type and fixed value, then
		// requires label lists of equal size in which every own label appears in the other; label
		// order is ignored. A null own list gives false.
		boolean equal = true;
		if (m_type.equals(spectrum.m_type)
          && isSensitivity == spectrum.isSensitivity
          && m_valueType.equals(spectrum.m_valueType)
          && m_fixedVarType.equals(spectrum.m_fixedVarType)
          && m_fixedVarValue.equals(spectrum.m_fixedVarValue)) {
			if (m_selectParamList == null
              || (m_selectParamList.size() != spectrum.m_selectParamList
                                         .size()))
				return false;
			for (int i = 0; i < m_selectParamList.size(); i++)
				if (!UtilsLeo.containsString(spectrum.m_selectParamList,
						(String) m_selectParamList.get(i)))
					return false;

		} else
			return false;
		return equal;
	}
	
	public void setRepeatMeasurementToSpec(double[] variableValues,
			double[][] repeatedMeasurements, Element params) {
		double[] avrgMeasurement;
		double[] sdMeasurement;
		if (repeatedMeasurements.length > 1) {
			double[][] transPosedMeasured = DoubleMatrix.transpose(repeatedMeasurements);
			sdMeasurement = new double[transPosedMeasured.length];
			avrgMeasurement = new double[transPosedMeasured.length];
			for (int i = 0; i < transPosedMeasured.length; i++) {
				sdMeasurement[i] = Statistics.standardDeviation(transPosedMeasured[i])/100.0;
				avrgMeasurement[i] = Statistics.average(transPosedMeasured[i]);
			}
			setMeasurementToSpec(variableValues, avrgMeasurement, params);
			// measured sd is applied only with enough repetitions
			if (repeatedMeasurements.length >= 5)
				for (int i = 0; i < sdMeasurement.length; i++) {
				setSD(sdMeasurement[i], 1.0, i);
			}
		}

	}
	
	/**
	 * Rebuilds the spectrum from raw arrays. Any existing rows are dropped. The variable, fixed
	 * variable and measured type are read from the params element. Both class names are resolved
	 * inside lordano.core.Ellipsometry. variableValues and measurement must have the same length.
	 */
	public void setMeasurementToSpec(double[] variableValues, double[] measurement,
			Element params) {
		int size = variableValues.length;
		initRowArray(size);
		// These XML reads sit outside the try, so a missing variable, fixed_variable or
		// measurement_param element throws to the caller; inside the try only the exceptions named
		// in the catch clauses are logged, others propagate.
		Element tmp = params.getChild("variable");
		String selVar = tmp.getChildTextTrim("type");
		String selFixed = params.getChild("fixed_variable")
				.getChildTextTrim("type");
		String fixValue = params.getChild("fixed_variable")
				.getChildTextTrim("value");
		String selMeasure = params.getChildTextTrim("measurement_param");
		m_type = selVar;
		m_valueType = selMeasure;
		// Marks the spectrum with the ID "mes" and makes the measured label its only selected
		// parameter.
		setID("mes");
		Vector selectParam = new Vector(1);
		selectParam.add(selMeasure);

		setSelectParam(selectParam);
		try {
			ParameterInter fixedVarValue = (ParameterInter) Class.forName(
					"lordano.core.Ellipsometry." + selFixed).newInstance();
			// Fixed and variable values are both set in unit 1.
			fixedVarValue.setValue(1, UtilsLeo.stringToDouble(fixValue));
			this.setFixedVarValue(fixedVarValue);
			this.setFixedVarType(selFixed);

			Class type = Class.forName("lordano.core.Ellipsometry." + selVar);

			// Reflectance-type rows get weights of 1 and sds of 0.01; transmittance-type rows go
			// through the default addPoint and get 1.0 for both.
			double[] weight = { 1, 1 };
			double[] sd = { 0.01, 0.01 };
			ParameterInter var;
			VariableInter value = null;

			boolean isWithWeight = true;
			for (int i = 0; i < size; i++) {
				var = (ParameterInter) type.newInstance();
				var.setValue(1, variableValues[i]);

				// Reflectance input is converted to an amplitude, so a measurement of 36 becomes
				// sqrt(0.36) = 0.6; transmittance input is passed as given with unit 10. For any
				// other label value stays null, so rows are added without a value.
				if (selMeasure.equalsIgnoreCase(REFLECTANCE)) {
					value = new ElliVariable(new Reflectance(Reflectance.R,
							Math.sqrt(measurement[i] / 100)));
				} else if (selMeasure.equalsIgnoreCase(RP)) {
					value = new ElliVariable(new Reflectance(Reflectance.Rp,
							Math.sqrt(measurement[i] / 100)));
				} else if (selMeasure.equalsIgnoreCase(RS)) {
					value = new ElliVariable(new Reflectance(Reflectance.Rs,
							Math.sqrt(measurement[i] / 100)));
				} else if (selMeasure.equalsIgnoreCase(TRANSMITTANCE)) {
					value = new ElliVariable(new Transmittance(Transmittance.T,
							measurement[i], 10));
					isWithWeight = false;
				} else if (selMeasure.equalsIgnoreCase(TP)) {
					value = new ElliVariable(new Transmittance(Transmittance.Tp,
							measurement[i], 10));
					isWithWeight = false;
				} else if (selMeasure.equalsIgnoreCase(TS)) {
					value = new ElliVariable(new Transmittance(Transmittance.Ts,
							measurement[i], 10));
					isWithWeight = false;
				}

				if (isWithWeight)
					addPoint(var, value, weight, sd, 0.0, true);
				else
					addPoint(var, value);

			}
		} catch (ClassNotFoundException e) {
			// Rows added before a failure stay in the spectrum.
			log.error("Problem finding class", e);
		} catch (InstantiationException e) {
			log.error("Problem with Instantiation", e);

		} catch (NumberFormatException e) {
			log.error("Problem parsing the number", e);

		} catch (IllegalAccessException e) {
			log.error("This should never happen", e);

		}

	}

	public boolean mergeSpectrumOffset(ElliSpectrum existingSpectrum) {
		// Appends the other spectrum's rows shifted by a constant so they continue this spectrum's
		// level, then re-sorts. The offset is this spectrum's value at index getSelectedSize() -
		// 1, the last row when every row is selected, minus the other's first value, both via
		// getValue2. Example for REFLECTANCE: 40 minus 38 gives 2, so an incoming 39 is stored as
		// sqrt(41/100).
		boolean merged = false;
		if (existingSpectrum == null || !equalConditions(existingSpectrum))
			return merged;
		else {
			ElliSpectrum currentSpectrum = existingSpectrum;
			int size = currentSpectrum.getSize();
			int own_size = this.getSize();
			ParameterInter var;
			VariableInter value;
			ElliParameter currentSpectrum_value;
			// The other spectrum's row 0 is its start value, so an empty other spectrum throws
			// here.
			VariableInter firstValue = currentSpectrum.getValueObject(0);
			VariableInter lastValue = this.getValueObject(this.getSelectedSize() - 1);
			double offset = 0;
			double[] weight = null;
			double[] sd = null;
			if (m_valueType.equals(ElliSpectrum.REFLECTANCE)) {
				offset = lastValue.getValue(ElliDerivConstants.REFLECTANCE).getValue2() - firstValue.getValue(ElliDerivConstants.REFLECTANCE).getValue2();
			} else if (m_valueType.equals(ElliSpectrum.DELTA)) {
				offset = lastValue.getValue(ElliDerivConstants.Delta).getValue2() - firstValue.getValue(ElliDerivConstants.Delta).getValue2();
			} else if (m_valueType.equals(ElliSpectrum.PSI)) {
				offset = lastValue.getValue(ElliDerivConstants.Psi).getValue2() - firstValue.getValue(ElliDerivConstants.Psi).getValue2();
			} else if (m_valueType.equals(ElliSpectrum.RP)) {
				offset = lastValue.getValue(ElliDerivConstants.Rp).getValue2() - firstValue.getValue(ElliDerivConstants.Rp).getValue2();
			} else if (m_valueType.equals(ElliSpectrum.RS)) {
				offset = lastValue.getValue(ElliDerivConstants.Rs).getValue2() - firstValue.getValue(ElliDerivConstants.Rs).getValue2();
			} else if (m_valueType.equals(ElliSpectrum.TRANSMITTANCE)) {
				offset = lastValue.getValue(ElliDerivConstants.TRANSMISSION).getValue2() - firstValue.getValue(ElliDerivConstants.TRANSMISSION).getValue2();
			} else if (m_valueType.equals(ElliSpectrum.TP)) {
				offset = lastValue.getValue(ElliDerivConstants.Tp).getValue2() - firstValue.getValue(ElliDerivConstants.Tp).getValue2();
			} else if (m_valueType.equals(ElliSpectrum.TS)) {
				offset = lastValue.getValue(ElliDerivConstants.Ts).getValue2() - firstValue.getValue(ElliDerivConstants.Ts).getValue2();
			}
			// Value types without a branch here keep offset 0 and the other spectrum's own value
			// objects.
			for (int i = 0; i < size; i++) {
				value = currentSpectrum.getValueObject(i);
				if (m_valueType.equals(ElliSpectrum.REFLECTANCE)) {
					currentSpectrum_value = value.getValue(ElliDerivConstants.REFLECTANCE);
					value = new ElliVariable(new Reflectance(Reflectance.R, (Math.sqrt((currentSpectrum_value.getValue2()+offset)/100))));
				} else if (m_valueType.equals(ElliSpectrum.DELTA)) {
					currentSpectrum_value = value.getValue(ElliDerivConstants.Delta);
					value = new ElliVariable(new ElliAngle(ElliAngle.Delta, new Angle(Angle.DEG, currentSpectrum_value.getValue2()+offset)));
				} else if (m_valueType.equals(ElliSpectrum.PSI)) {
					currentSpectrum_value = value.getValue(ElliDerivConstants.Psi);
					value = new ElliVariable(new ElliAngle(ElliAngle.Psi, new Angle(Angle.DEG, currentSpectrum_value.getValue2()+offset)));
				} else if (m_valueType.equals(ElliSpectrum.RP)) {
					currentSpectrum_value = value.getValue(ElliDerivConstants.Rp);
					value = new ElliVariable(new Reflectance(Reflectance.Rp, Math.sqrt(currentSpectrum_value.getValue2()+offset)));
				} else if (m_valueType.equals(ElliSpectrum.RS)) {
					currentSpectrum_value = value.getValue(ElliDerivConstants.Rs);
					value = new ElliVariable(new Reflectance(Reflectance.Rs, Math.sqrt(currentSpectrum_value.getValue2()+offset)));
				} else if (m_valueType.equals(ElliSpectrum.TRANSMITTANCE)) {
					currentSpectrum_value = value.getValue(ElliDerivConstants.TRANSMISSION);
					value = new ElliVariable(new Transmittance(Transmittance.T, Math.sqrt((currentSpectrum_value.getValue2()+offset)/100)));
				} else if (m_valueType.equals(ElliSpectrum.TP)) {
					currentSpectrum_value = value.getValue(ElliDerivConstants.Tp);
					value = new ElliVariable(new Transmittance(Transmittance.Tp, Math.sqrt((currentSpectrum_value.getValue2()+offset)/100)));	
				} else if (m_valueType.equals(ElliSpectrum.TS)) {
					currentSpectrum_value = value.getValue(ElliDerivConstants.Ts);
					value = new ElliVariable(new Transmittance(Transmittance.Ts, Math.sqrt((currentSpectrum_value.getValue2() + offset)/ 100)));
				}
				var = currentSpectrum.getVarObject(i);
				addPoint(var, value);
				weight = currentSpectrum.getWeight(i);
				// own_size + i is the index of the row just appended; sorting waits until after
				// the loop so these indices stay valid.
				setWeight(weight[0], weight[1], own_size + i);
				sd = currentSpectrum.getSD(i);
				setSD(sd[0], sd[1], own_size + i);
			}
			sortByVariable();
			merged = true;
		}
		return merged;
	}

	public boolean mergeSpectrum(ElliSpectrum existingSpectrum) {
		// Appends the other spectrum's rows with copied weights and sds and re-sorts; the variable
		// and value objects themselves are shared with the other spectrum rather than cloned.
		boolean merged = false;
		if (existingSpectrum == null || !equalConditions(existingSpectrum))
			return merged;
		else {
			ElliSpectrum currentSpectrum = existingSpectrum;
			int size = currentSpectrum.getSize();
			int own_size = this.getSize();
			ParameterInter var;
			VariableInter value;
			double[] weight = null;
			double[] sd = null;
			for (int i = 0; i < size; i++) {
				var = currentSpectrum.getVarObject(i);
				value = currentSpectrum.getValueObject(i);
				addPoint(var, value);
				weight = currentSpectrum.getWeight(i);
				setWeight(weight[0], weight[1], own_size + i);
				sd = currentSpectrum.getSD(i);
				setSD(sd[0], sd[1], own_size + i);
			}
			sortByVariable();
			merged = true;
		}
		return merged;
	}

	public List getRT_Data(String valueType) {

		// Returns {wavelengths in unit 1, values in unit 10} over the selected rows, or null for a
		// sensitivity spectrum, a non-wavelength spectrum, a label not in the selection or no
		// collected data. A wavelength is added for every selected row, a value only when a branch
		// below matches the label.
		List rtData = null;
		// only for wavelength spectra and valid value type
		if (!isSensitivity
				&& m_type.equalsIgnoreCase("wavelength")
				&& m_selectParamList.contains(valueType)) {
			int size = getSize();

			double[] spec_x = null;
			double[] spec_y = null;
			ElliVariable value = null;
			ParameterInter var = null;
			for (int i = 0; i < size; i++) {
				if (isSelected(i)) {
					value = (ElliVariable) getValueObject(i);
					var = getVarObject(i);
					// ArrayUtils.add creates a one-element array from null and otherwise returns a
					// copy one element longer.
					spec_x = ArrayUtils.add(spec_x,
							((Wavelength) var).getValue(1));
					// The value's own flags are tried first, then m_valueType; for reflectance the
					// R and NR labels read the Rp slot just like RP.
					if (value.isReflectance
							|| m_valueType.equalsIgnoreCase("Reflectance")) {
						if (valueType.equals(ElliDerivConstants.R_LBL)
								|| valueType.equals(ElliDerivConstants.NR_LBL)
								|| valueType.equals(ElliDerivConstants.RP_LBL))
							spec_y = ArrayUtils.add(spec_y,
									((Reflectance) value.getValue(ElliDerivConstants.Rp)).getValue(10));
						else if (valueType.equals(ElliDerivConstants.RS_LBL))
							spec_y = ArrayUtils.add(spec_y,
									((Reflectance) value.getValue(ElliDerivConstants.Rs)).getValue(10));
					} else if (value.isCompleteEllipsometry
							|| m_valueType.equalsIgnoreCase(COMPLETE_ELLIPSOMETRY)) {
						if (valueType.equals(ElliDerivConstants.R_LBL)) // R of p and s, as its table shows
							spec_y = ArrayUtils.add(spec_y,
									((Reflectance) value.getValue(ElliDerivConstants.REFLECTANCE)).getValue(10));
						else if (valueType.equals(ElliDerivConstants.RP_LBL)
								|| valueType.equals(ElliDerivConstants.NR_LBL))
							spec_y = ArrayUtils.add(spec_y,
									((Reflectance) value.getValue(ElliDerivConstants.Rp)).getValue(10));
						else if (valueType.equals(ElliDerivConstants.RS_LBL))
							spec_y = ArrayUtils.add(spec_y,
									((Reflectance) value.getValue(ElliDerivConstants.Rs)).getValue(10));
					} else if (value.isAbsTp
							|| value.isTp
							|| value.isAbsTs
							|| value.isTs
							|| value.isTransmittance
							|| value.isTransmittanceEllipsometry) {
						// transmittance has to be present
						if (valueType.equals(ElliDerivConstants.T_LBL)
								|| valueType.equals(ElliDerivConstants.NT_LBL))
							spec_y = ArrayUtils.add(spec_y,
									((Transmittance) value.getValue(ElliDerivConstants.TRANSMISSION)).getValue(10));
						else if (valueType.equals(ElliDerivConstants.TP_LBL))
							spec_y = ArrayUtils.add(spec_y,
									((Transmittance) value.getValue(ElliDerivConstants.Tp)).getValue(10));
						else if (valueType.equals(ElliDerivConstants.TS_LBL))
							spec_y = ArrayUtils.add(spec_y,
									((Transmittance) value.getValue(ElliDerivConstants.Ts)).getValue(10));
					}
				}

			}
			// Both arrays must exist, so a spectrum whose values matched no branch returns null
			// even though wavelengths were collected.
			if (spec_x != null && spec_y != null) {
				rtData = new ArrayList();
				rtData.add(spec_x);
				rtData.add(spec_y);
			}
		}

		return rtData;
	}

	public void updateRT_Data(String type, double[] rtData, int[] updates) {
		// Writes rtData entries back into the rows listed in updates. R and NR write component 2
		// into both the Rp and Rs objects, RP writes component 0 and RS component 1, and the
		// transmittance labels do the same on their objects. Exceptions are logged as warnings,
		// with earlier updates already applied.
		try {
			if (updates != null && updates.length > 0) {
				ElliVariable value;
				for (int i = 0; i < updates.length; i++) {
					// updates[i] serves both as the row index and as the index into rtData, so
					// rtData must span the whole spectrum.
					value = (ElliVariable) getValueObject(updates[i]);
					if (value.isReflectance
							|| m_valueType.equalsIgnoreCase("Reflectance")) {
						if (type.equals(ElliDerivConstants.R_LBL)
								|| type.equals(ElliDerivConstants.NR_LBL)) {
							((Reflectance) value.getValue(ElliDerivConstants.Rp)).setValue(2, rtData[updates[i]]);
							((Reflectance) value.getValue(ElliDerivConstants.Rs)).setValue(2, rtData[updates[i]]);
						} else if (type.equals(ElliDerivConstants.RP_LBL))
							((Reflectance) value.getValue(ElliDerivConstants.Rp)).setValue(0, rtData[updates[i]]);
						else if (type.equals(ElliDerivConstants.RS_LBL))
							((Reflectance) value.getValue(ElliDerivConstants.Rs)).setValue(1, rtData[updates[i]]);
					} else if (value.isCompleteEllipsometry
							|| m_valueType.equalsIgnoreCase(COMPLETE_ELLIPSOMETRY)) {
						if (type.equals(ElliDerivConstants.R_LBL)
								|| type.equals(ElliDerivConstants.NR_LBL)) {
							((Reflectance) value.getValue(ElliDerivConstants.Rp)).setValue(2, rtData[updates[i]]);
							((Reflectance) value.getValue(ElliDerivConstants.Rs)).setValue(2, rtData[updates[i]]);
						} else if (type.equals(ElliDerivConstants.RP_LBL))
							((Reflectance) value.getValue(ElliDerivConstants.Rp)).setValue(0, rtData[updates[i]]);
						else if (type.equals(ElliDerivConstants.RS_LBL))
							((Reflectance) value.getValue(ElliDerivConstants.Rs)).setValue(1, rtData[updates[i]]);
					} else if (value.isAbsTp
							|| value.isTp
							|| value.isAbsTs
							|| value.isTs
							|| value.isTransmittance
							|| value.isTransmittanceEllipsometry) {
						// transmittance has to be present
						if (type.equals(ElliDerivConstants.T_LBL)
								|| type.equals(ElliDerivConstants.NT_LBL))
							((Transmittance) value.getValue(ElliDerivConstants.TRANSMISSION)).setValue(2, rtData[updates[i]]);
						else if (type.equals(ElliDerivConstants.TP_LBL))
							((Transmittance) value.getValue(ElliDerivConstants.Tp)).setValue(0, rtData[updates[i]]);
						else if (type.equals(ElliDerivConstants.TS_LBL))
							((Transmittance) value.getValue(ElliDerivConstants.Ts)).setValue(1, rtData[updates[i]]);
					}
				}
			}
		} catch (Exception e) {
			log.warn("Exception updating values ", e);
		}
	}

	// elli points completely defined by the spectrum
	public Vector getData() {
		// Expands each selected row into ElliPt fit points unless the spectrum is a sensitivity
		// one. Angle and wavelength come from the row variable and the fixed value according to
		// m_type. Ellipsometric pairs give a Delta point (type 3) with the first weight and sd and
		// a Psi point (type 4) with the second; single values give one point; selected phase and
		// transformed labels add further points.
		int size = getSize();
		Vector data = new Vector(size);
		ElliVariable value;
		ParameterInter var;
		Wavelength wl = null;
		Angle angle = null;

		double[] weight;
		double[] sd;
		// Read once before the loop, so every point of one call gets the same decision and the
		// same Parameter objects.
		boolean isFixedMesParam = hasCalculationParameter();
		boolean isVarOffsetParam = hasVariableOffsetParameter();
		if (!isSensitivity) {
			for (int i = 0; i < size; i++) {
				if (isSelected(i)) {
					value = (ElliVariable) getValueObject(i);
					var = getVarObject(i);
					if (m_type.equalsIgnoreCase("angle")) {
						angle = (Angle) var;
						wl = (Wavelength) m_fixedVarValue;
					} else if (m_type.equalsIgnoreCase("wavelength")) {
						wl = (Wavelength) var;
						angle = (Angle) m_fixedVarValue;
					}

					ElliPt onePt;
					weight = (double[]) ((Row) RowArray.get(i)).getParameter(2);
					sd = (double[]) ((Row) RowArray.get(i)).getParameter(3);
					// By Java precedence this reads (not ellipsometry by flag and by label) or
					// (both X and Y set), so XY pairs take the per-type branches while rows
					// flagged or labelled as ellipsometry fall to the Delta/Psi branch.
					if (!value.isEllipsometry
							&& !m_valueType.equalsIgnoreCase("Ellipsometry")
							|| (value.isX && value.isY)) {
						// X becomes type 7 and Y type 8, both with the first weight and sd, so one
						// XY row gives up to two points.
						if (value.isX || value.isY) {
							if (value.isX) {
								onePt = new ElliPt(value.getValue(ElliDerivConstants.X)
										.getValue2(), 7, angle, wl);
								onePt.setWeight(weight[0]);
								onePt.setSD(sd[0]);
								if (isFixedMesParam)
									onePt.setFixedMesParameter(fixedParameter);
								if (isVarOffsetParam)
									onePt.setSpecVariableOffset(varOffsetParameter);
								data.addElement(onePt);
							}
							if (value.isY) {
								onePt = new ElliPt(value.getValue(ElliDerivConstants.Y)
										.getValue2(), 8, angle, wl);

								onePt.setWeight(weight[0]);
								onePt.setSD(sd[0]);
								if (isFixedMesParam)
									onePt.setFixedMesParameter(fixedParameter);
								if (isVarOffsetParam)
									onePt.setSpecVariableOffset(varOffsetParameter);
								data.addElement(onePt);
							}
						} else if (value.isDelta
								|| m_valueType.equalsIgnoreCase("Delta")) {
							onePt = new ElliPt(value.getValue(ElliDerivConstants.Delta)
									.getValue2(), 3, angle, wl);
							onePt.setWeight(weight[0]);
							onePt.setSD(sd[0]);
							if (isFixedMesParam)
								onePt.setFixedMesParameter(fixedParameter);
							if (isVarOffsetParam)
								onePt.setSpecVariableOffset(varOffsetParameter);
							data.addElement(onePt);

						} else if (value.isPsi
								|| m_valueType.equalsIgnoreCase("Psi")) {
							onePt = new ElliPt(value.getValue(ElliDerivConstants.Psi)
									.getValue2(), 4, angle, wl);
							// Psi uses the second weight and sd, matching where loadPoints stores
							// Psi entries.
							onePt.setWeight(weight[1]);
							onePt.setSD(sd[1]);
							if (isFixedMesParam)
								onePt.setFixedMesParameter(fixedParameter);
							if (isVarOffsetParam)
								onePt.setSpecVariableOffset(varOffsetParameter);
							data.addElement(onePt);
						} else if (value.isReflectance
								|| m_valueType.equalsIgnoreCase("Reflectance")) {
							onePt = new ElliPt(((Reflectance) value.getValue(ElliDerivConstants.Rp))
									.getValue(10), 0, angle, wl);
							onePt.setWeight(weight[0]);
							onePt.setSD(sd[0]);
							if (isFixedMesParam)
								onePt.setFixedMesParameter(fixedParameter);
							if (isVarOffsetParam)
								onePt.setSpecVariableOffset(varOffsetParameter);
							data.addElement(onePt);

						} else if (value.isCompleteEllipsometry
								|| m_valueType.equalsIgnoreCase(COMPLETE_ELLIPSOMETRY)) {

							// Complete ellipsometry gives two points from one row: Rp as type 1
							// with the first weight and sd, Rs as type 2 with the second.
							onePt = new ElliPt(((Reflectance) value.getValue(ElliDerivConstants.Rp))
									.getValue(10), 1, angle, wl);

							// if more the one measured parameter in one spectrum
							// have to be select only one factor provided by
							// user
							onePt.setWeight(weight[0]);
							onePt.setSD(sd[0]);
							if (isFixedMesParam)
								onePt.setFixedMesParameter(fixedParameter);
							if (isVarOffsetParam)
								onePt.setSpecVariableOffset(varOffsetParameter);
							data.addElement(onePt);

							onePt = new ElliPt(((Reflectance) value.getValue(ElliDerivConstants.Rs))
									.getValue(10), 2, angle, wl);

							onePt.setWeight(weight[1]);
							onePt.setSD(sd[1]);
							if (isFixedMesParam)
								onePt.setFixedMesParameter(fixedParameter);
							if (isVarOffsetParam)
								onePt.setSpecVariableOffset(varOffsetParameter);
							data.addElement(onePt);

						} else if (value.isAbsTp || value.isTp) {
							onePt = new ElliPt(((Transmittance) value.getValue(ElliDerivConstants.Tp))
									.getValue(10), 12, angle, wl);
							onePt.setWeight(weight[0]);
							onePt.setSD(sd[0]);
							if (isFixedMesParam)
								onePt.setFixedMesParameter(fixedParameter);
							if (isVarOffsetParam)
								onePt.setSpecVariableOffset(varOffsetParameter);
							data.addElement(onePt);

						} else if (value.isAbsTs || value.isTs) {
							onePt = new ElliPt(((Transmittance) value.getValue(ElliDerivConstants.Ts))
									.getValue(10), 13, angle, wl);
							onePt.setWeight(weight[0]);
							onePt.setSD(sd[0]);
							if (isFixedMesParam)
								onePt.setFixedMesParameter(fixedParameter);
							if (isVarOffsetParam)
								onePt.setSpecVariableOffset(varOffsetParameter);
							data.addElement(onePt);

						} else if (value.isTransmittance) {

							onePt = new ElliPt(((Transmittance) value.getValue(ElliDerivConstants.TRANSMISSION))
									.getValue(10), 11, angle, wl);
							onePt.setWeight(weight[0]);
							onePt.setSD(sd[0]);
							if (isFixedMesParam)
								onePt.setFixedMesParameter(fixedParameter);
							if (isVarOffsetParam)
								onePt.setSpecVariableOffset(varOffsetParameter);
							data.addElement(onePt);

						} else if (value.isAbsRp) {
							onePt = new ElliPt(((Reflectance) value.getValue(ElliDerivConstants.Rp))
									.getValue(10), 1, angle, wl);

							onePt.setWeight(weight[0]);
							if (isFixedMesParam)
								onePt.setFixedMesParameter(fixedParameter);
							if (isVarOffsetParam)
								onePt.setSpecVariableOffset(varOffsetParameter);
							data.addElement(onePt);

						} else if (value.isAbsRs) {
							onePt = new ElliPt(((Reflectance) value.getValue(ElliDerivConstants.Rs))
									.getValue(10), 2, angle, wl);

							onePt.setWeight(weight[0]);
							onePt.setSD(sd[0]);
							if (isFixedMesParam)
								onePt.setFixedMesParameter(fixedParameter);
							if (isVarOffsetParam)
								onePt.setSpecVariableOffset(varOffsetParameter);
							data.addElement(onePt);

						}
					} else {
						// Ellipsometric rows give Delta (type 3) then Psi (type 4), in that order,
						// with first and second weights.
						onePt = new ElliPt(value.getValue(ElliDerivConstants.Delta)
								.getValue2(), 3, angle, wl);
						onePt.setWeight(weight[0]);
						onePt.setSD(sd[0]);
						if (isFixedMesParam)
							onePt.setFixedMesParameter(fixedParameter);
						if (isVarOffsetParam)
							onePt.setSpecVariableOffset(varOffsetParameter);

						data.addElement(onePt);

						onePt = new ElliPt(value.getValue(ElliDerivConstants.Psi)
								.getValue2(), 4, angle, wl);

						onePt.setWeight(weight[1]);
						onePt.setSD(sd[1]);
						if (isFixedMesParam)
							onePt.setFixedMesParameter(fixedParameter);
						if (isVarOffsetParam)
							onePt.setSpecVariableOffset(varOffsetParameter);
						data.addElement(onePt);
					}

					// The phase checks run for every row after the branch above, so a phase label
					// in the selection adds its point on top of the main ones.
					if (UtilsLeo.containsString(m_selectParamList,
							ElliDerivConstants.PHASE_RP_LBL)) {
						onePt = new ElliPt(value.getValue(ElliDerivConstants.PHASE_RP).getValue2(),
								9, angle, wl);

						onePt.setWeight(weight[0]);
						onePt.setSD(sd[0]);
						if (isFixedMesParam)
							onePt.setFixedMesParameter(fixedParameter);
						if (isVarOffsetParam)
							onePt.setSpecVariableOffset(varOffsetParameter);
						data.addElement(onePt);
					}

					if (UtilsLeo.containsString(m_selectParamList,
							ElliDerivConstants.PHASE_RS_LBL)) {
						onePt = new ElliPt(value.getValue(ElliDerivConstants.PHASE_RS).getValue2(),
								10, angle, wl);

						// if more the one measured parameter in one spectrum
						// have to be select only one factor provided by user
						if (m_valueType.equals(ElliSpectrum.ELLIPSOMETRY)) {
							// For ELLIPSOMETRY spectra the Rs phase takes the second weight and
							// sd, for any other value type the first.
							onePt.setWeight(weight[1]);
							onePt.setSD(sd[1]);
						} else {
							onePt.setWeight(weight[0]);
							onePt.setSD(sd[0]);
						}
						if (isFixedMesParam)
							onePt.setFixedMesParameter(fixedParameter);
						if (isVarOffsetParam)
							onePt.setSpecVariableOffset(varOffsetParameter);
						data.addElement(onePt);
					}
					if (UtilsLeo.containsString(m_selectParamList,
							ElliDerivConstants.PHASE_TP_LBL)) {
						onePt = new ElliPt(value.getValue(ElliDerivConstants.PHASE_TP).getValue2(),
								14, angle, wl);

						onePt.setWeight(weight[0]);
						onePt.setSD(sd[0]);
						if (isFixedMesParam)
							onePt.setFixedMesParameter(fixedParameter);
						if (isVarOffsetParam)
							onePt.setSpecVariableOffset(varOffsetParameter);
						data.addElement(onePt);
					}
					if (UtilsLeo.containsString(m_selectParamList,
							ElliDerivConstants.PHASE_TS_LBL)) {
						onePt = new ElliPt(value.getValue(ElliDerivConstants.PHASE_TS).getValue2(),
								15, angle, wl);
						// if more the one measured parameter in one spectrum
						// have to be select only one factor provided by user
						if (m_valueType.equals(ElliDerivConstants.ELLIPS_T_LBL)) {
							onePt.setWeight(weight[1]);
							onePt.setSD(sd[1]);
						} else {
							onePt.setWeight(weight[0]);
							onePt.setSD(sd[0]);
						}
						if (isFixedMesParam)
							onePt.setFixedMesParameter(fixedParameter);
						if (isVarOffsetParam)
							onePt.setSpecVariableOffset(varOffsetParameter);
						data.addElement(onePt);
					}

					// Transformed ellipsometry emits only the first complete pair in the order
					// Delta/Psi, Cos/Tan, X/Y, using first and second weights; other value types
					// emit one point per selected transformed label, each with the first weight
					// and sd.
					if (m_valueType.equals(ElliDerivConstants.ELLIPS_T_LBL)) {
						if (UtilsLeo.containsString(m_selectParamList,
								ElliDerivConstants.DELTA_T_LBL)
								&& UtilsLeo.containsString(m_selectParamList,
										ElliDerivConstants.PSI_T_LBL)) {

							onePt = new ElliPt(value.getValue(ElliDerivConstants.Delta_T).getValue2(),
									16, angle, wl);
							onePt.setWeight(weight[0]);
							onePt.setSD(sd[0]);
							if (isFixedMesParam)
								onePt
										.setFixedMesParameter(fixedParameter);
							if (isVarOffsetParam)
								onePt
										.setSpecVariableOffset(varOffsetParameter);
							data.addElement(onePt);
							onePt = new ElliPt(value.getValue(ElliDerivConstants.Psi_T).getValue2(),
									17, angle, wl);
							onePt.setWeight(weight[1]);
							onePt.setSD(sd[1]);
							if (isFixedMesParam)
								onePt
										.setFixedMesParameter(fixedParameter);
							if (isVarOffsetParam)
								onePt
										.setSpecVariableOffset(varOffsetParameter);
							data.addElement(onePt);
						} else if (UtilsLeo.containsString(m_selectParamList,
								ElliDerivConstants.COS_T_LBL)
								&& UtilsLeo.containsString(m_selectParamList,
										ElliDerivConstants.TAN_T_LBL)) {
							onePt = new ElliPt(value.getValue(ElliDerivConstants.Cos_T).getValue2(),
									18, angle, wl);
							onePt.setWeight(weight[0]);
							onePt.setSD(sd[0]);
							if (isFixedMesParam)
								onePt
										.setFixedMesParameter(fixedParameter);
							if (isVarOffsetParam)
								onePt
										.setSpecVariableOffset(varOffsetParameter);
							data.addElement(onePt);
							onePt = new ElliPt(value.getValue(ElliDerivConstants.Tan_T).getValue2(),
									19, angle, wl);
							onePt.setWeight(weight[1]);
							onePt.setSD(sd[1]);
							if (isFixedMesParam)
								onePt
										.setFixedMesParameter(fixedParameter);
							if (isVarOffsetParam)
								onePt
										.setSpecVariableOffset(varOffsetParameter);
							data.addElement(onePt);
						} else if (UtilsLeo.containsString(m_selectParamList,
								ElliDerivConstants.X_T_LBL)
								&& UtilsLeo.containsString(m_selectParamList,
										ElliDerivConstants.Y_T_LBL)) {
							onePt = new ElliPt(value.getValue(ElliDerivConstants.X_T).getValue2(),
									20, angle, wl);

							onePt.setWeight(weight[0]);
							onePt.setSD(sd[0]);
							if (isFixedMesParam)
								onePt
										.setFixedMesParameter(fixedParameter);
							if (isVarOffsetParam)
								onePt
										.setSpecVariableOffset(varOffsetParameter);
							data.addElement(onePt);
							onePt = new ElliPt(value.getValue(ElliDerivConstants.Y_T).getValue2(),
									21, angle, wl);

							onePt.setWeight(weight[1]);
							onePt.setSD(sd[1]);
							if (isFixedMesParam)
								onePt
										.setFixedMesParameter(fixedParameter);
							if (isVarOffsetParam)
								onePt
										.setSpecVariableOffset(varOffsetParameter);
							data.addElement(onePt);
						}

					} else {

						if (UtilsLeo.containsString(m_selectParamList,
								ElliDerivConstants.DELTA_T_LBL)) {

							onePt = new ElliPt(value.getValue(ElliDerivConstants.Delta_T).getValue2(),
									16, angle, wl);

							onePt.setWeight(weight[0]);
							onePt.setSD(sd[0]);
							if (isFixedMesParam)
								onePt
										.setFixedMesParameter(fixedParameter);
							if (isVarOffsetParam)
								onePt
										.setSpecVariableOffset(varOffsetParameter);
							data.addElement(onePt);

						}
						if (UtilsLeo.containsString(m_selectParamList,
								ElliDerivConstants.PSI_T_LBL)) {
							onePt = new ElliPt(value.getValue(ElliDerivConstants.Psi_T).getValue2(),
									17, angle, wl);
							onePt.setWeight(weight[0]);
							onePt.setSD(sd[0]);
							if (isFixedMesParam)
								onePt
										.setFixedMesParameter(fixedParameter);
							if (isVarOffsetParam)
								onePt
										.setSpecVariableOffset(varOffsetParameter);
							data.addElement(onePt);

						}
						if (UtilsLeo.containsString(m_selectParamList,
								ElliDerivConstants.COS_T_LBL)) {
							onePt = new ElliPt(value.getValue(ElliDerivConstants.Cos_T).getValue2(),
									18, angle, wl);
							onePt.setWeight(weight[0]);
							onePt.setSD(sd[0]);
							if (isFixedMesParam)
								onePt
										.setFixedMesParameter(fixedParameter);
							if (isVarOffsetParam)
								onePt
										.setSpecVariableOffset(varOffsetParameter);
							data.addElement(onePt);
						}
						if (UtilsLeo.containsString(m_selectParamList,
								ElliDerivConstants.TAN_T_LBL)) {
							onePt = new ElliPt(value.getValue(ElliDerivConstants.Tan_T).getValue2(),
									19, angle, wl);
							onePt.setWeight(weight[0]);
							onePt.setSD(sd[0]);
							if (isFixedMesParam)
								onePt
										.setFixedMesParameter(fixedParameter);
							if (isVarOffsetParam)
								onePt
										.setSpecVariableOffset(varOffsetParameter);
							data.addElement(onePt);
						}
						if (UtilsLeo.containsString(m_selectParamList,
								ElliDerivConstants.X_T_LBL)) {
							onePt = new ElliPt(value.getValue(ElliDerivConstants.X_T).getValue2(),
									20, angle, wl);

							onePt.setWeight(weight[0]);
							onePt.setSD(sd[0]);
							if (isFixedMesParam)
								onePt
										.setFixedMesParameter(fixedParameter);
							if (isVarOffsetParam)
								onePt
										.setSpecVariableOffset(varOffsetParameter);
							data.addElement(onePt);
						}
						if (UtilsLeo.containsString(m_selectParamList,
								ElliDerivConstants.Y_T_LBL)) {
							onePt = new ElliPt(value.getValue(ElliDerivConstants.Y_T).getValue2(),
									21, angle, wl);
							onePt.setWeight(weight[0]);
							onePt.setSD(sd[0]);
							if (isFixedMesParam)
								onePt
										.setFixedMesParameter(fixedParameter);
							if (isVarOffsetParam)
								onePt
										.setSpecVariableOffset(varOffsetParameter);
							data.addElement(onePt);

						}
					}

				}
			}
		}
		return data;
	}

	public Vector getSyntheticData() {
		// Builds SyntheticPoint objects with the same type codes and order as getData, but sets
		// only weights, attaches no fit parameters, has no transmittance branches, and gives every
		// phase point the first weight.
		int size = getSize();
		Vector data = new Vector(size);
		ElliVariable value;
		ParameterInter var;
		Wavelength wl = null;
		Angle angle = null;

		double[] weight;

		if (!isSensitivity) {
			for (int i = 0; i < size; i++) {
				if (isSelected(i)) {
					value = (ElliVariable) getValueObject(i);
					var = getVarObject(i);
					if (m_type.equalsIgnoreCase("angle")) {
						angle = (Angle) var;
						wl = (Wavelength) m_fixedVarValue;
					} else if (m_type.equalsIgnoreCase("wavelength")) {
						wl = (Wavelength) var;
						angle = (Angle) m_fixedVarValue;
					}

					SyntheticPoint onePt;
					weight = (double[]) ((Row) RowArray.get(i)).getParameter(2);
					if (!value.isEllipsometry
							&& !m_valueType.equalsIgnoreCase("Ellipsometry")
							|| (value.isX && value.isY)) {

						if (value.isX || value.isY) {
							if (value.isX) {
								onePt = new SyntheticPoint(value.getValue(ElliDerivConstants.X)
										.getValue2(), 7, angle, wl);
								onePt.setWeight(weight[0]);
								data.addElement(onePt);
							}
							if (value.isY) {
								onePt = new SyntheticPoint(value.getValue(ElliDerivConstants.Y)
										.getValue2(), 8, angle, wl);
								onePt.setWeight(weight[0]);
								data.addElement(onePt);
							}
						} else if (value.isDelta
								|| m_valueType.equalsIgnoreCase("Delta")) {
							onePt = new SyntheticPoint(value.getValue(ElliDerivConstants.Delta)
									.getValue2(), 3, angle, wl);
							onePt.setWeight(weight[0]);
							data.addElement(onePt);

						} else if (value.isPsi
								|| m_valueType.equalsIgnoreCase("Psi")) {
							onePt = new SyntheticPoint(value.getValue(ElliDerivConstants.Psi)
									.getValue2(), 4, angle, wl);
							onePt.setWeight(weight[1]);
							data.addElement(onePt);
						} else if (value.isReflectance
								|| m_valueType.equalsIgnoreCase("Reflectance")) {
							onePt = new SyntheticPoint(((Reflectance) value
									.getValue(ElliDerivConstants.Rp)).getValue(10), 0, angle, wl);
							onePt.setWeight(weight[0]);
							data.addElement(onePt);

						} else if (value.isCompleteEllipsometry
								|| m_valueType.equalsIgnoreCase(COMPLETE_ELLIPSOMETRY)) {

							onePt = new SyntheticPoint(((Reflectance) value
									.getValue(ElliDerivConstants.Rp)).getValue(10), 1, angle, wl);

							// if more the one measured parameter in one
							// spectrum
							// have to be select only one factor provided by
							// user
							onePt.setWeight(weight[0]);
							data.addElement(onePt);

							onePt = new SyntheticPoint(((Reflectance) value
									.getValue(ElliDerivConstants.Rs)).getValue(10), 2, angle, wl);

							onePt.setWeight(weight[1]);
							data.addElement(onePt);

						} else if (value.isAbsRp) {
							onePt = new SyntheticPoint(((Reflectance) value
									.getValue(ElliDerivConstants.Rp)).getValue(10), 1, angle, wl);

							onePt.setWeight(weight[0]);
							data.addElement(onePt);

						} else if (value.isAbsRs) {
							onePt = new SyntheticPoint(((Reflectance) value
									.getValue(ElliDerivConstants.Rs)).getValue(10), 2, angle, wl);

							onePt.setWeight(weight[0]);
							data.addElement(onePt);

						}

					} else {
						onePt = new SyntheticPoint(value.getValue(ElliDerivConstants.Delta)
								.getValue2(), 3, angle, wl);
						onePt.setWeight(weight[0]);
						data.addElement(onePt);
						onePt = new SyntheticPoint(value.getValue(ElliDerivConstants.Psi)
								.getValue2(), 4, angle, wl);
						onePt.setWeight(weight[1]);
						data.addElement(onePt);
					}
					if (UtilsLeo.containsString(m_selectParamList,
							ElliDerivConstants.PHASE_RP_LBL)) {
						onePt = new SyntheticPoint(value.getValue(ElliDerivConstants.PHASE_RP)
								.getValue2(), 9, angle, wl);
						onePt.setWeight(weight[0]);
						data.addElement(onePt);
					}
					if (UtilsLeo.containsString(m_selectParamList,
							ElliDerivConstants.PHASE_RS_LBL)) {
						onePt = new SyntheticPoint(value.getValue(ElliDerivConstants.PHASE_RS)
								.getValue2(), 10, angle, wl);
						onePt.setWeight(weight[0]);
						data.addElement(onePt);
					}
					if (UtilsLeo.containsString(m_selectParamList,
							ElliDerivConstants.PHASE_TP_LBL)) {
						onePt = new SyntheticPoint(value.getValue(ElliDerivConstants.PHASE_TP)
								.getValue2(), 14, angle, wl);
						onePt.setWeight(weight[0]);
						data.addElement(onePt);
					}
					if (UtilsLeo.containsString(m_selectParamList,
							ElliDerivConstants.PHASE_TS_LBL)) {
						onePt = new SyntheticPoint(value.getValue(ElliDerivConstants.PHASE_TS)
								.getValue2(), 15, angle, wl);
						onePt.setWeight(weight[0]);
						data.addElement(onePt);
					}
					if (m_valueType.equals(ElliDerivConstants.ELLIPS_T_LBL)) {
						if (UtilsLeo.containsString(m_selectParamList,
								ElliDerivConstants.DELTA_T_LBL)
								&& UtilsLeo.containsString(m_selectParamList,
										ElliDerivConstants.PSI_T_LBL)) {

							onePt = new SyntheticPoint(value.getValue(ElliDerivConstants.Delta_T)
									.getValue2(), 16, angle, wl);
							onePt.setWeight(weight[0]);
							data.addElement(onePt);
							onePt = new SyntheticPoint(value.getValue(ElliDerivConstants.Psi_T)
									.getValue2(), 17, angle, wl);
							onePt.setWeight(weight[1]);
							data.addElement(onePt);
						} else if (UtilsLeo.containsString(m_selectParamList,
								ElliDerivConstants.COS_T_LBL)
								&& UtilsLeo.containsString(m_selectParamList,
										ElliDerivConstants.TAN_T_LBL)) {
							onePt = new SyntheticPoint(value.getValue(ElliDerivConstants.Cos_T)
									.getValue2(), 18, angle, wl);
							onePt.setWeight(weight[0]);
							data.addElement(onePt);
							onePt = new SyntheticPoint(value.getValue(ElliDerivConstants.Tan_T)
									.getValue2(), 19, angle, wl);
							onePt.setWeight(weight[1]);
							data.addElement(onePt);
						} else if (UtilsLeo.containsString(m_selectParamList,
								ElliDerivConstants.X_T_LBL)
								&& UtilsLeo.containsString(m_selectParamList,
										ElliDerivConstants.Y_T_LBL)) {
							onePt = new SyntheticPoint(value.getValue(ElliDerivConstants.X_T)
									.getValue2(), 20, angle, wl);

							onePt.setWeight(weight[0]);
							data.addElement(onePt);
							onePt = new SyntheticPoint(value.getValue(ElliDerivConstants.Y_T)
									.getValue2(), 21, angle, wl);

							onePt.setWeight(weight[1]);
							data.addElement(onePt);
						}

					} else {

						if (UtilsLeo.containsString(m_selectParamList,
								ElliDerivConstants.DELTA_T_LBL)) {

							onePt = new SyntheticPoint(value.getValue(ElliDerivConstants.Delta_T)
									.getValue2(), 16, angle, wl);

							onePt.setWeight(weight[0]);
							data.addElement(onePt);

						}
						if (UtilsLeo.containsString(m_selectParamList,
								ElliDerivConstants.PSI_T_LBL)) {
							onePt = new SyntheticPoint(value.getValue(ElliDerivConstants.Psi_T)
									.getValue2(), 17, angle, wl);
							onePt.setWeight(weight[0]);
							data.addElement(onePt);

						}
						if (UtilsLeo.containsString(m_selectParamList,
								ElliDerivConstants.COS_T_LBL)) {
							onePt = new SyntheticPoint(value.getValue(ElliDerivConstants.Cos_T)
									.getValue2(), 18, angle, wl);
							onePt.setWeight(weight[0]);
							data.addElement(onePt);
						}
						if (UtilsLeo.containsString(m_selectParamList,
								ElliDerivConstants.TAN_T_LBL)) {
							onePt = new SyntheticPoint(value.getValue(ElliDerivConstants.Tan_T)
									.getValue2(), 19, angle, wl);
							onePt.setWeight(weight[0]);
							data.addElement(onePt);
						}
						if (UtilsLeo.containsString(m_selectParamList,
								ElliDerivConstants.X_T_LBL)) {
							onePt = new SyntheticPoint(value.getValue(ElliDerivConstants.X_T)
									.getValue2(), 20, angle, wl);

							onePt.setWeight(weight[0]);
							data.addElement(onePt);
						}
						if (UtilsLeo.containsString(m_selectParamList,
								ElliDerivConstants.Y_T_LBL)) {
							onePt = new SyntheticPoint(value.getValue(ElliDerivConstants.Y_T)
									.getValue2(), 21, angle, wl);
							onePt.setWeight(weight[0]);
							data.addElement(onePt);

						}
					}

				}
			}
		}
		return data;
	}

	/**
	 * Turns a flat list of ElliPt objects into rows according to m_valueType. Single-valued types
	 * add one row per point. Ellipsometry collects a primary (units 3, 5, 7) and a secondary
	 * (units 4, 6, 8) across consecutive points and adds a row once both exist, using the variable
	 * of the point that completed the pair; ELLIPS_T pairs units 16 and 17 the same way. A point
	 * whose unit fits no branch it reaches adds nothing.
	 */
	private void loadPoints(List problemSpec) {

		ParameterInter var = null;

		ElliParameter transformedPrimary = null;
		ElliParameter transformedSecondary = null;

		int size = problemSpec.size();
		// Paired types hold two points per row, so 10 points give a capacity of 5; the value only
		// sizes the list.
		int points = size;
		// two points per row for the paired value types
		if (m_valueType.equalsIgnoreCase("ellipsometry")
				|| m_valueType.equalsIgnoreCase("complete")
				|| m_valueType.equals(ElliDerivConstants.ELLIPS_T_LBL))
			points = size / 2;
		initRowArray(points);

		m_selectedSpec = true;

		double[] weight, sd;
		// Weight and sd arrays are new for each point, so rows never share them.
		for (int i = 0; i < size; i++) {
			weight = new double[2];
			sd = new double[2];
			Arrays.fill(weight, 1);
			Arrays.fill(sd, 1);
			ElliPt ptr = (ElliPt) problemSpec.get(i);

			// The variable is chosen by m_type; for any other type var keeps its previous value,
			// null at first.
			if (m_type.equalsIgnoreCase("wavelength")) {
				var = ptr.getWavelength();
			} else if (m_type.equalsIgnoreCase("angle")) {
				var = ptr.getAngle();
			}

			if (m_valueType.equalsIgnoreCase("ellipsometry")) {
				if (ptr.getUnit() == 3) {
					transformedPrimary = new ElliAngle(ElliAngle.Delta,
							new Angle(Angle.DEG, ptr.getValue()));
					weight[0] = ptr.getWeight();
					sd[0] = ptr.getSD();

				} else if (ptr.getUnit() == 5) {
					transformedPrimary = new ElliAngle(ElliAngle.CosDelta, ptr.getValue());
					weight[0] = ptr.getWeight();
					sd[0] = ptr.getSD();

				} else if (ptr.getUnit() == 4) {
					transformedSecondary = new ElliAngle(ElliAngle.Psi,
							new Angle(Angle.DEG, ptr.getValue()));
					weight[1] = ptr.getWeight();
					sd[1] = ptr.getSD();

				} else if (ptr.getUnit() == 6) {
					transformedSecondary = new ElliAngle(ElliAngle.TanPsi, ptr.getValue());
					weight[1] = ptr.getWeight();
					sd[1] = ptr.getSD();

				} else if (ptr.getUnit() == 7) {

					transformedPrimary = new XY_Parameter(ptr.getValue(), 0);
					weight[0] = ptr.getWeight();
					sd[0] = ptr.getSD();
				} else if (ptr.getUnit() == 8) {

					transformedSecondary = new XY_Parameter(ptr.getValue(), 1);
					weight[1] = ptr.getWeight();
					sd[1] = ptr.getSD();
				}

				// Both halves are cleared after adding so the next pair starts fresh; a primary
				// followed by another primary overwrites the first.
				if (transformedPrimary != null && transformedSecondary != null) {
					addPoint(var, new ElliVariable(transformedPrimary,
							transformedSecondary), weight, sd, 0, true);
					transformedPrimary = null;
					transformedSecondary = null;
				}

			} else if (m_valueType.equalsIgnoreCase("Delta")) {
				// Unit 3 is read as Delta in degrees; any other unit is read as CosDelta.
				ElliAngle delta = null;
				if (ptr.getUnit() == 3) {
					delta = new ElliAngle(ElliAngle.Delta, new Angle(Angle.DEG, ptr.getValue()));
				} else {
					delta = new ElliAngle(ElliAngle.CosDelta, ptr.getValue());
				}
				ElliVariable one_value = new ElliVariable(delta);
				weight[0] = ptr.getWeight();
				sd[0] = ptr.getSD();
				addPoint(var, one_value, weight, sd, 0, true);
				transformedPrimary = null;
			} else if (m_valueType.equalsIgnoreCase("XY")) {
				// The XY value type adds a separate single-parameter row per point: unit 7 as X
				// and unit 8 as Y.
				if (ptr.getUnit() == 7) {
					ElliVariable var_var = new ElliVariable(new XY_Parameter(
							ptr.getValue(), 0));

					weight[0] = ptr.getWeight();
					sd[0] = ptr.getSD();
					addPoint(var, var_var, weight, sd, 0, true);

				}
				if (ptr.getUnit() == 8) {
					ElliVariable var_var = new ElliVariable(new XY_Parameter(
							ptr.getValue(), 1));

					weight[0] = ptr.getWeight();
					sd[0] = ptr.getSD();
					addPoint(var, var_var, weight, sd, 0, true);
				}
			} else if (m_valueType.equalsIgnoreCase("Psi")) {
				ElliAngle psi = null;
				if (ptr.getUnit() == 4) {
					psi = new ElliAngle(ElliAngle.Psi, new Angle(Angle.DEG, ptr.getValue()));
				} else {
					psi = new ElliAngle(ElliAngle.TanPsi, ptr.getValue());
				}
				ElliVariable one_value = new ElliVariable(psi);
				weight[1] = ptr.getWeight();
				// The psi weight and its sd both go to the second entry.
				sd[1] = ptr.getSD();

				addPoint(var, one_value, weight, sd, 0, true);
				transformedSecondary = null;
			} else if (m_valueType.equals(ElliDerivConstants.X_LBL)) {
				XY_Parameter var_para = new XY_Parameter(ptr.getValue(), 0);
				ElliVariable var_var = new ElliVariable(var_para);

				weight[0] = ptr.getWeight();
				sd[0] = ptr.getSD();
				addPoint(var, var_var, weight, sd, 0, true);
			} else if (m_valueType.equals(ElliDerivConstants.Y_LBL)) {
				XY_Parameter var_para = new XY_Parameter(ptr.getValue(), 1);
				ElliVariable var_var = new ElliVariable(var_para);

				weight[0] = ptr.getWeight();
				sd[0] = ptr.getSD();
				addPoint(var, var_var, weight, sd, 0, true);
			} else if (m_valueType.equalsIgnoreCase("Reflectance")) {
				// Value = point with one parameter
				Reflectance onePara = new Reflectance(Reflectance.R, ptr.getValue());
				ElliVariable onePt = new ElliVariable(onePara);

				weight[0] = ptr.getWeight();
				sd[0] = ptr.getSD();
				addPoint(var, onePt, weight, sd, 0, true);
			} else if (m_valueType.equalsIgnoreCase("Rp")) {
				// Value = point with one parameter
				Reflectance onePara = new Reflectance(Reflectance.Rp, ptr.getValue());
				ElliVariable onePt = new ElliVariable(onePara);

				weight[0] = ptr.getWeight();
				sd[0] = ptr.getSD();
				addPoint(var, onePt, weight, sd, 0, true);
			} else if (m_valueType.equalsIgnoreCase("Rs")) {
				// Value = point with one parameter
				Reflectance onePara = new Reflectance(Reflectance.Rs, ptr.getValue());
				ElliVariable onePt = new ElliVariable(onePara);

				weight[0] = ptr.getWeight();
				sd[0] = ptr.getSD();
				addPoint(var, onePt, weight, sd, 0, true);
			} else if (m_valueType.equals(ElliDerivConstants.TP_LBL)) {
				// Value = point with one parameter
				Transmittance onePara = new Transmittance(Transmittance.Tp, ptr.getValue());
				ElliVariable onePt = new ElliVariable(onePara);

				weight[0] = ptr.getWeight();
				sd[0] = ptr.getSD();
				addPoint(var, onePt, weight, sd, 0, true);
			} else if (m_valueType.equals(ElliDerivConstants.TS_LBL)) {
				// Value = point with one parameter
				Transmittance onePara = new Transmittance(Transmittance.Ts, ptr.getValue());
				ElliVariable onePt = new ElliVariable(onePara);

				weight[0] = ptr.getWeight();
				sd[0] = ptr.getSD();
				addPoint(var, onePt, weight, sd, 0, true);
			} else if (m_valueType.equals(ElliDerivConstants.T_LBL)) {
				// Value = point with one parameter
				Transmittance onePara = new Transmittance(Transmittance.T, ptr.getValue());
				ElliVariable onePt = new ElliVariable(onePara);

				weight[0] = ptr.getWeight();
				sd[0] = ptr.getSD();
				addPoint(var, onePt, weight, sd, 0, true);
			} else if (m_valueType
					.equals(ElliDerivConstants.PHASE_RP_LBL)) {
				// Value = point with one parameter
				PhaseRT onePara = new PhaseRT();
				// The first argument of setValue selects the phase: 0 for the Rp label, 1 for Rs,
				// 2 for Tp and 3 for Ts in the branches here; the point's bidrant is carried over.
				onePara.setValue(0, ptr.getValue());
				onePara.setBidrant(ptr.getBidrant());
				ElliVariable onePt = new ElliVariable(onePara);

				weight[0] = ptr.getWeight();
				sd[0] = ptr.getSD();
				addPoint(var, onePt, weight, sd, 0, true);
			} else if (m_valueType
					.equals(ElliDerivConstants.PHASE_RS_LBL)) {
				// Value = point with one parameter
				PhaseRT onePara = new PhaseRT();
				onePara.setValue(1, ptr.getValue());
				onePara.setBidrant(ptr.getBidrant());
				ElliVariable onePt = new ElliVariable(onePara);

				weight[0] = ptr.getWeight();
				sd[0] = ptr.getSD();
				addPoint(var, onePt, weight, sd, 0, true);
			} else if (m_valueType
					.equals(ElliDerivConstants.PHASE_TP_LBL)) {
				// Value = point with one parameter
				PhaseRT onePara = new PhaseRT();
				onePara.setValue(2, ptr.getValue());
				onePara.setBidrant(ptr.getBidrant());
				ElliVariable onePt = new ElliVariable(onePara);

				weight[0] = ptr.getWeight();
				sd[0] = ptr.getSD();
				addPoint(var, onePt, weight, sd, 0, true);
			} else if (m_valueType
					.equals(ElliDerivConstants.PHASE_TS_LBL)) {
				// Value = point with one parameter
				PhaseRT onePara = new PhaseRT();
				onePara.setValue(3, ptr.getValue());
				onePara.setBidrant(ptr.getBidrant());
				ElliVariable onePt = new ElliVariable(onePara);

				weight[0] = ptr.getWeight();
				sd[0] = ptr.getSD();
				addPoint(var, onePt, weight, sd, 0, true);
			}

			// A second, independent chain for transformed types that runs after the first; its cos
			// and tan branches test the point's unit instead of the value type, so points with
			// unit 18 or 19 add a row for any value type not caught earlier in this chain.
			if (m_valueType.equals(ElliDerivConstants.ELLIPS_T_LBL)) {
				// Built like the plain Delta and Psi above, then given setType(1).
				if (ptr.getUnit() == 16) {
					transformedPrimary = new ElliAngle(ElliAngle.Delta,
							new Angle(Angle.DEG, ptr.getValue()));
					((ElliAngle) transformedPrimary).setType(1);
					weight[0] = ptr.getWeight();
					sd[0] = ptr.getSD();

				} else if (ptr.getUnit() == 17) {
					transformedSecondary = new ElliAngle(ElliAngle.Psi,
							new Angle(Angle.DEG, ptr.getValue()));
					((ElliAngle) transformedSecondary).setType(1);
					weight[1] = ptr.getWeight();
					sd[1] = ptr.getSD();

				}

				if (transformedPrimary != null && transformedSecondary != null) {
					addPoint(var, new ElliVariable(transformedPrimary,
							transformedSecondary), weight, sd, 0, true);
					transformedPrimary = null;
					transformedSecondary = null;
				}

			} else if (m_valueType.equals(ElliDerivConstants.DELTA_T_LBL)) {
				ElliAngle deltaT = null;
				deltaT = new ElliAngle(ElliAngle.Delta, new Angle(Angle.DEG, ptr.getValue()));
				deltaT.setType(1);
				weight[0] = ptr.getWeight();
				sd[0] = ptr.getSD();
				addPoint(var, new ElliVariable((ElliParameter) deltaT),
						weight, sd, 0, true);
				transformedPrimary = null;
			} else if (m_valueType.equals(ElliDerivConstants.PSI_T_LBL)) {
				ElliAngle psiT = null;
				psiT = new ElliAngle(ElliAngle.Psi, new Angle(Angle.DEG, ptr.getValue()));

				psiT.setType(1);
				weight[0] = ptr.getWeight();
				sd[0] = ptr.getSD();
				addPoint(var, new ElliVariable((ElliParameter) psiT), weight,
						sd, 0, true);
				transformedPrimary = null;
			} else if (ptr.getUnit() == 18) {
				ElliAngle cosT = null;
				cosT = new ElliAngle(ElliAngle.CosDelta, ptr.getValue());
				cosT.setType(1);
				weight[0] = ptr.getWeight();
				sd[0] = ptr.getSD();
				addPoint(var, new ElliVariable((ElliParameter) cosT), weight,
						sd, 0, true);
				transformedPrimary = null;

			} else if (ptr.getUnit() == 19) {
				ElliAngle tanT = null;
				tanT = new ElliAngle(ElliAngle.TanPsi, ptr.getValue());
				tanT.setType(1);
				weight[1] = ptr.getWeight();
				sd[1] = ptr.getSD();
				addPoint(var, new ElliVariable((ElliParameter) tanT), weight,
						sd, 0, true);
				transformedPrimary = null;
			} else if (m_valueType.equals(ElliDerivConstants.X_T_LBL)) {
				XY_Parameter x = new XY_Parameter(ptr.getValue(), 0);
				x.setType(1);
				ElliVariable x_var = new ElliVariable(x);
				weight[0] = ptr.getWeight();
				sd[0] = ptr.getSD();
				addPoint(var, x_var, weight, sd, 0, true);
			} else if (m_valueType.equals(ElliDerivConstants.Y_T_LBL)) {
				XY_Parameter y = new XY_Parameter(ptr.getValue(), 1);
				y.setType(1);
				ElliVariable y_var = new ElliVariable(y);
				weight[0] = ptr.getWeight();
				sd[0] = ptr.getSD();
				addPoint(var, y_var, weight, sd, 0, true);
			}
		}

	}

	public void setSelected(boolean selected) {
		m_selectedSpec = selected;
	}

	public boolean isSelectedSpectrum() {
		return m_selectedSpec;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies scalar fields and references; the lines below replace the row list,
		// fixed value, label list and attribute with copies.
		ElliSpectrum cloned = (ElliSpectrum) super.clone();

		// The new list holds a Row.clone of each row, so adding or removing rows on the copy
		// leaves this spectrum's list untouched.
		TFArrayList cloned_array = new TFArrayList(RowArray.size());
		Row row;
		Iterator iter = RowArray.iterator();
		while (iter.hasNext()) {
			row = (Row) iter.next();
			cloned_array.add(row.clone());
		}
		cloned.RowArray = cloned_array;
		// Any fixed value that is not an Angle is cast to Wavelength before cloning.
		if (m_fixedVarValue instanceof Angle)
			cloned.m_fixedVarValue = (Angle) ((Angle) m_fixedVarValue).clone();
		else {
			cloned.m_fixedVarValue = (Wavelength) ((Wavelength) m_fixedVarValue)
					.clone();
		}
		Vector vector;
		if (m_selectParamList != null) {
			vector = new Vector(m_selectParamList.size());
			for (int i = 0; i < m_selectParamList.size(); i++) {
				vector.add(m_selectParamList.get(i));
			}
			cloned.m_selectParamList = vector;
		}

		if (m_attribute != null) {
			cloned.m_attribute = (SpecAttribution) m_attribute.clone();
		} else {
			cloned.m_attribute = new SpecAttribution();
		}
		return cloned;
	}

	// collects the data points of all selected spectra
	public static Vector convertSpecToData(ElliSpectrum[] spectrums) {

		// Concatenates getData of every selected spectrum in array order; spectrums[0] is read for
		// the initial capacity, so the array must not be empty.
		int sizeOfSpec = spectrums.length;
		Vector returnVector = new Vector(sizeOfSpec
				* spectrums[0].getSize());
		int SIZE = 0;
		for (int m = 0; m < sizeOfSpec; m++) {

			if (spectrums[m].isSelectedSpectrum()) {
				SIZE = spectrums[m].getSize();
				Vector dataSet = new Vector(SIZE);
				dataSet = spectrums[m].getData();
				SIZE = dataSet.size();
				for (int i = 0; i < SIZE; i++) {
					returnVector.addElement(dataSet.elementAt(i));
				}
			}
		}
		return returnVector;
	}

	// objects saved in row array
	public class Row implements Serializable, Cloneable {
		private static final long serialVersionUID = 867477386861562354L;

		/**
		 * Row is an inner class: its exportXML and importXML read the enclosing spectrum's
		 * m_valueType and m_type, so a row must belong to a spectrum of the matching type.
		 */
		ParameterInter variableParameter;
		VariableInter valueParameter;
		double[] sd;
		double[] weight;
		Boolean isSelected;
		Double time;

		Row() {

		}

		/**
		 * The gap argument is stored as the row's time. Weight and sd are copied into fresh
		 * two-element arrays, so the caller's arrays are not aliased and must have at least two
		 * entries.
		 */
		Row(ParameterInter var, VariableInter value, double[] weightValue,
				double[] sdValue, double gap, boolean isSelect) {
			variableParameter = var;
			valueParameter = value;
			weight = new double[2];
			sd = new double[2];
			// missing weight or sd values default to 1
			if (weightValue == null) {
				weight[0] = 1.0;
				weight[1] = 1.0;
			} else {
				weight[0] = weightValue[0];
				weight[1] = weightValue[1];
			}
			if (sdValue == null) {
				sd[0] = 1.0;
				sd[1] = 1.0;
			} else {
				sd[0] = sdValue[0];
				sd[1] = sdValue[1];
			}

			time = new Double(gap);
			isSelected = new Boolean(isSelect);
		}

		@Override
		public Object clone() {
			Row cloned_row = null;
			try {
				// super.clone leaves weight and sd as the same arrays in both rows; variable types
				// other than Wavelength, Angle, OptCnst and Thickness also stay shared, while the
				// value is cloned as an ElliVariable or else through a cast to Deriv.
				cloned_row = (Row) super.clone();
				if (variableParameter instanceof Wavelength)
					cloned_row.variableParameter = (Wavelength) ((Wavelength) variableParameter)
							.clone();
				else if (variableParameter instanceof Angle)
					cloned_row.variableParameter = (Angle) ((Angle) variableParameter)
							.clone();
				else if (variableParameter instanceof OptCnst)
					cloned_row.variableParameter = (OptCnst) ((OptCnst) variableParameter)
							.clone();
				else if (variableParameter instanceof Thickness)
					cloned_row.variableParameter = (Thickness) ((Thickness) variableParameter)
							.clone();
				if (valueParameter instanceof ElliVariable)
					cloned_row.valueParameter = (ElliVariable) ((ElliVariable) valueParameter)
							.clone();
				else
					cloned_row.valueParameter = (Deriv) ((Deriv) valueParameter)
							.clone();
				cloned_row.isSelected = new Boolean(isSelected.booleanValue());
				cloned_row.time = new Double(time.doubleValue());

			} catch (CloneNotSupportedException cnse) {
				;
			}
			return cloned_row;
		}

		/**
		 * Paired value types write two ElliParameter children (Delta and Psi, Rp and Rs, or X and
		 * Y); any other type writes the single slot chosen by convertType. sd and weight are
		 * written as two value elements each.
		 */
		public Element exportXML() {
			Element point = new Element("point");
			point.addContent(new Element("variable")
					.addContent(variableParameter.exportXML()));
			Element value = new Element("value");
			if (m_valueType.equals(ElliSpectrum.ELLIPSOMETRY)) {
				value.addContent(valueParameter.getValue(ElliDerivConstants.Delta).exportXML());
				value.addContent(valueParameter.getValue(ElliDerivConstants.Psi).exportXML());
			} else if (m_valueType
					.equals(ElliSpectrum.COMPLETE_ELLIPSOMETRY)) {
				value.addContent(valueParameter.getValue(ElliDerivConstants.Rp).exportXML());
				value.addContent(valueParameter.getValue(ElliDerivConstants.Rs).exportXML());
			} else if (m_valueType.equals(ElliSpectrum.XY)) {
				value.addContent(valueParameter.getValue(ElliDerivConstants.X).exportXML());
				value.addContent(valueParameter.getValue(ElliDerivConstants.Y).exportXML());
			} else
				value
						.addContent(valueParameter.getValue(
								ElliDerivConstants
										.convertType(m_valueType))
								.exportXML());
			point.addContent(value);
			if (time != null)
				point.addContent(new Element("time")
						.setText(String.valueOf(time.doubleValue())));
			point.addContent(new Element("selected")
					.setText(Boolean.toString(isSelected.booleanValue())));
			Element sd_ = new Element("sd");
			sd_.addContent(new Element("value")
					.setText(String.valueOf(sd[0])));
			sd_.addContent(new Element("value")
					.setText(String.valueOf(sd[1])));
			point.addContent(sd_);
			Element weight_ = new Element("weight");
			weight_.addContent(new Element("value")
					.setText(String.valueOf(weight[0])));
			weight_.addContent(new Element("value")
					.setText(String.valueOf(weight[1])));
			point.addContent(weight_);
			return point;

		}

		/**
		 * Creates the variable from the enclosing m_type, then one or two value parameters from
		 * their parameter_type class names. Exceptions are logged, and fields read before the
		 * failure keep their new values.
		 */
		public boolean importXML(Element element) {

			try {
				Element e = (Element) element.getChild("variable")
						.getChildren().get(0);
				variableParameter = (ParameterInter) UtilsLeo
						.getInstance(m_type);
				variableParameter.importXML(e);
				List list = element.getChild("value")
						.getChildren("ElliParameter");
				ElliParameter parameter;
				// One ElliParameter gives a single-value variable; any other count reads the first
				// two.
				if (list.size() == 1) {
					e = ((Element) list.get(0));
					parameter = (ElliParameter) UtilsLeo
							.getInstance(e.getChildTextTrim("parameter_type"));
					parameter.importXML(e);
					valueParameter = new ElliVariable(parameter);
				} else {
					e = ((Element) list.get(0));
					parameter = (ElliParameter) UtilsLeo.getInstance(e
							.getChildTextTrim("parameter_type"));
					parameter.importXML(e);
					ElliParameter secnd;
					e = ((Element) list.get(1));
					secnd = (ElliParameter) UtilsLeo.getInstance(e
							.getChildTextTrim("parameter_type"));
					secnd.importXML(e);
					valueParameter = new ElliVariable(parameter, secnd);
				}
				isSelected = Boolean.valueOf(element
						.getChildTextTrim("selected"));
				list = element.getChild("sd").getChildren("value");
				sd = new double[2];
				sd[0] = UtilsLeo
						.stringToDouble(((Element) list.get(0)).getTextTrim());
				sd[1] = UtilsLeo
						.stringToDouble(((Element) list.get(1)).getTextTrim());
				list = element.getChild("weight").getChildren("value");
				weight = new double[2];
				weight[0] = UtilsLeo
						.stringToDouble(((Element) list.get(0)).getTextTrim());
				weight[1] = UtilsLeo
						.stringToDouble(((Element) list.get(1)).getTextTrim());
				// time is optional; without it the field keeps its previous value, null for a row
				// made by the no-argument constructor.
				e = element.getChild("time");
				if (e != null)
					time = new Double(e.getTextTrim());
			} catch (Exception e) {
				log.error("Problem importing XML");
			}
			return true;
		}

		// set point member: 0 variable, 1 value, 2 weight, 3 sd, 4 time, 5 selected
		public void setParameter(Object param, int type) {
			// A null argument is ignored, so no member can be cleared here. Types 2 and 3 copy two
			// numbers into the existing arrays instead of storing the given array; the other types
			// store the reference.
			if (param == null)
				return;
			switch (type) {
			case 0:
				variableParameter = (ParameterInter) param;
				break;
			case 1:
				valueParameter = (VariableInter) param;
				break;
			case 2:
				weight[0] = ((double[]) param)[0];
				weight[1] = ((double[]) param)[1];
				break;
			case 3:
				sd[0] = ((double[]) param)[0];
				sd[1] = ((double[]) param)[1];
				break;
			case 4:
				time = (Double) param;
				break;
			case 5:
				isSelected = (Boolean) param;
				break;
			default:
				break;
			}
		}

		/**
		 * Returns live references, including the weight and sd arrays; unknown types give null.
		 */
		public Object getParameter(int type) {
			Object pt_member = null;
			switch (type) {
			case 0:
				pt_member = variableParameter;
				break;
			case 1:
				pt_member = valueParameter;
				break;
			case 2:
				pt_member = weight;
				break;
			case 3:
				pt_member = sd;
				break;
			case 4:
				pt_member = time;
				break;
			case 5:
				pt_member = isSelected;
				break;
			default:
				break;
			}
			return pt_member;
		}

		public void setUnitType(int unitType) {
			if (valueParameter != null)
				valueParameter.getValue(unitType).getValue2(unitType);
		}

		/**
		 * Type 0 compares variables and type 1 compares values, each with its equals; any other
		 * type returns false.
		 */
		public boolean equals(int type, Row compared) {
			boolean is_equal = false;
			ParameterInter var_para;
			switch (type) {
			case 0:
				var_para = (ParameterInter) compared.getParameter(0);
				is_equal = variableParameter.equals(var_para);
				break;
			case 1:
				is_equal = valueParameter.equals(compared.valueParameter);
				break;
			default:
				break;
			}
			return is_equal;
		}

		/**
		 * Delegates to the variable's lessThan; VariableComparator and the min and max scans build
		 * on it.
		 */
		public boolean lessThanVariable(Row compared) {
			return variableParameter.lessThan(compared.variableParameter);
		}

		public boolean lessThanEqualValue(Row compared, int unitType) {
			return valueParameter.lessThanEqual(compared.valueParameter,
					unitType);
		}

		public boolean lessThanEqualAbsValue(Row compared, int unitType) {

			return valueParameter.lessThanEqualAbsolute(
					compared.valueParameter, unitType);
		}
	}

	/**
	 * Per-spectrum metadata; as an inner class it is always created through a spectrum.
	 */
	public class SpecAttribution implements Serializable, Cloneable {

		private static final long serialVersionUID = -6628718103123413547L;
		public final static int COMMENT = 0;
		public final static int LOCATION = 1;
		public final static int DATE = 2;
		public final static int USER_NAME = 3;
		public final static int Wafer_ID = 4;
		public final static int Wafer_LOT = 5;
		public final static int SPECTRUM_NAME = 6;

		private String comment = "comment";
		private double[] location = new double[2];
		private String date;
		private String userName;
		private String WaferID;
		private String lot;
		private String specName;

		/**
		 * Location starts at 0,0, the date at the current time in the default locale format, and
		 * the user name comes from the configuration, falling back to "Unknown" with a logged
		 * error.
		 */
		protected SpecAttribution() {
			Arrays.fill(location, 0.0);
			date = (new Date()).toLocaleString();

			try {
				userName = ConfigurationManager.instance().getProperty("name");
			} catch (Exception e) {
				log.error("Unknown user name - not logged in", e);
				userName = "Unknown";
			}
			WaferID = "";
			lot = "";
			specName = DEFAULT_SPECTRUM_NAME;
		}

		/**
		 * Unknown IDs are ignored; the argument must match the field's type, String or a double[]
		 * for LOCATION, or the cast throws. LOCATION stores the given array itself.
		 */
		public void setValue(Object param, int ID) {
			switch (ID) {
			case COMMENT:
				comment = (String) param;
				break;
			case DATE:
				date = (String) param;
				break;
			case LOCATION:
				location = (double[]) param;
				break;
			case USER_NAME:
				userName = (String) param;
				break;
			case Wafer_ID:
				WaferID = (String) param;
				break;
			case Wafer_LOT:
				lot = (String) param;
				break;
			case SPECTRUM_NAME:
				specName = (String) param;
				break;
			default:
				break;
			}
		}

		/**
		 * Returns the stored objects, so the location array is live; unknown IDs give null.
		 */
		public Object getValue(int ID) {
			Object value = null;
			switch (ID) {
			case COMMENT:
				value = comment;
				break;
			case DATE:
				value = date;
				break;
			case LOCATION:
				value = location;
				break;
			case USER_NAME:
				value = userName;
				break;
			case Wafer_ID:
				value = WaferID;
				break;
			case Wafer_LOT:
				value = lot;
				break;
			case SPECTRUM_NAME:
				value = specName;
				break;
			default:
				break;
			}
			return value;
		}

		@Override
		public Object clone() {
			SpecAttribution attribute = null;
			try {
				attribute = (SpecAttribution) super.clone();
				// Copies each string and the location; a blank name is replaced by the default in
				// this attribute as well as in the copy, and a blank wafer ID or lot becomes empty
				// in the copy.
				attribute.comment = new String(comment);
				attribute.date = new String(date);
				attribute.userName = new String(userName);
				if (StringUtils.isBlank(specName))
					specName = DEFAULT_SPECTRUM_NAME;
				attribute.specName = new String(specName);
				if (StringUtils.isNotBlank(WaferID))
					attribute.WaferID = new String(WaferID);
				else
					attribute.WaferID = "";
				if (StringUtils.isNotBlank(lot))
					attribute.lot = new String(lot);
				else
					attribute.lot = "";
				double[] cloned_location = new double[2];
				cloned_location[0] = location[0];
				cloned_location[1] = location[1];
				attribute.location = cloned_location;
			} catch (CloneNotSupportedException cnse) {
				log.error("Problem clonning", cnse);
			}
			return attribute;
		}

		public Element exportXML() {
			// attribute stores all elements except measurement points
			Element attribute = new Element(XML_ATTRIBUTE_NAME);
			// Every field is written as text and the location as X and Y children; importXML reads
			// the same names.
			attribute.addContent(new Element("comment").setText(comment));
			attribute.addContent(new Element("date").setText(date));
			attribute.addContent(new Element("operator").setText(userName));
			attribute.addContent(new Element("waferid").setText(WaferID));
			attribute.addContent(new Element("lot").setText(lot));
			attribute.addContent(new Element("specName").setText(specName));

			Element location_ = new Element("location");
			location_.addContent(new Element("X").setText(String.valueOf(location[0])));
			location_.addContent(new Element("Y").setText(String.valueOf(location[1])));

			attribute.addContent(location_);

			return attribute;
		}

		/**
		 * Missing text elements become null; a missing location element throws, returning false
		 * after the earlier fields were already overwritten.
		 */
		public boolean importXML(Element aRootElement) {
			// only attributes no point elements
			boolean isImported = true;
			try {
				comment = aRootElement.getChildTextTrim("comment");
				date = aRootElement.getChildTextTrim("date");
				userName = aRootElement.getChildTextTrim("operator");
				WaferID = aRootElement.getChildTextTrim("waferid");
				lot = aRootElement.getChildTextTrim("lot");
				specName = aRootElement.getChildTextTrim("specName");
				location = new double[2];
				Element tmp = aRootElement.getChild("location");
				location[0] = UtilsLeo.stringToDouble(tmp.getChildTextTrim("X"));
				location[1] = UtilsLeo.stringToDouble(tmp.getChildTextTrim("Y"));
			} catch (Exception e) {
				log.error("Problem importing XML", e);
				isImported = false;
			}
			return isImported;

		}
	}

	/**
	 * Orders rows by variable for sorting and binary search: 0 when the variables are equal, -1
	 * when the first is smaller, else 1.
	 */
	public class VariableComparator implements Serializable, Comparator {

		private static final long serialVersionUID = -4061567411397912786L;

		/**
		 * varType stays 0, so only the variable member is compared.
		 */
		int varType = 0;

		VariableComparator(int type) {
		}

		@Override
		public int compare(Object obj_1, Object obj_2) {
			int result = 1;

			Row pt_1, pt_2;
			pt_1 = (Row) obj_1;
			pt_2 = (Row) obj_2;

			if (pt_1.equals(varType, pt_2)) {
				result = 0;
			} else if (pt_1.lessThanVariable(pt_2)) {
				result = -1;
			}
			return result;
		}
	}

}
