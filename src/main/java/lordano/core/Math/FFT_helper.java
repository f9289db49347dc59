/*
 * Prepares spectral data for a Fourier transform. It can cut the data to an index range that
 * avoids a level step or an outlying peak, remove a fitted straight-line trend, and resample the
 * result onto an evenly spaced grid in inverse wavelength, either plain or scaled by a material
 * value. The constructor reads settings once; they decide which of three range searches run and
 * with what thresholds. rescaleDataWithDispersion chains checkDAHeight, findPeakRange and
 * findPolinomRange, each of which returns {-1,-1} when it finds nothing, then
 * fitLinearApproximation, then the bracket-based linear interpolation that rescaleDataForFFT also
 * uses.
 */
package lordano.core.Math;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;
import lordano.utils.table.SpectraDataProcessModel;

public class FFT_helper {
	private static final Category logger = Category.getInstance(FFT_helper.class
			.getName());

	private Material material; // to get OC values at each wavelength

	// Auto detection settings

	private boolean averagingEnabled;
	private boolean maxIndexSearchEnabled;
	private boolean polynomialCorrectionEnabled;

	/**
	 * averageThreshold is a fraction of the starting running average; peakThreshold and
	 * residualThreshold multiply the mean residual of the other peaks.
	 */
	private double averageThreshold;
	private double peakThreshold;
	private double residualThreshold;

	public FFT_helper() {
		String sVal;
		// Values are read once here, so later configuration changes do not affect an existing
		// instance.
		TFProperties cfg = TFPropMgr.instance().getConfig(null);
		averagingEnabled = Boolean.parseBoolean(cfg.getProperty(TFProperties.CALC_FFT_DATA_STEP_CORRECTION, false)
				.getValue());
		averageThreshold = UtilsLeo.stringToDouble(cfg.getProperty(TFProperties.CALC_FFT_DATA_STEP_VALUE, false)
				.getValue());

		maxIndexSearchEnabled = Boolean.parseBoolean(cfg.getProperty(TFProperties.CALC_FFT_DATA_TALL_PEAK_CORRECTION, false)
				.getValue());
		peakThreshold = UtilsLeo.stringToDouble(cfg.getProperty(TFProperties.CALC_FFT_DATA_TALL_PEAK_VALUE, false)
				.getValue());

		polynomialCorrectionEnabled = Boolean.parseBoolean(cfg.getProperty(TFProperties.CALC_FFT_DATA_SMALL_PEAK_CORRECTION,
				false).getValue());
		residualThreshold = UtilsLeo.stringToDouble(cfg.getProperty(TFProperties.CALC_FFT_DATA_SMALL_PEAK_VALUE, false)
				.getValue());

		sVal = cfg.getProperty(TFProperties.CALC_PREPROCESS_TREND, false).getValue();
		Boolean.parseBoolean(sVal);
	}

	public void setMaterial(Material mat) {
		material = mat;
	}

	/**
	 * Find position of inX in corresponding lambda points
	 * 
	 * @param ind
	 *            Starting index to look inX (It's used to eliminate searching
	 *            from the beginning of vector)
	 * @param lambdx
	 *            Vector of predefined (srcX) values
	 * @param inX
	 *            Value of wavelength inX
	 * @return Position of inX
	 */
	private static int findBracketIndex(int ind, double[] lambdx, double inX) {
		// The backward walk stops at the first value at or above inX, and the forward walk at the
		// first value at or below it. On an array that decreases with index, as 1/x does for
		// increasing x, this finds the sample bracketing inX. If a walk runs off the array, ind is
		// returned.
		int j;
		if (inX > lambdx[ind]) {
			for (j = ind; j >= 0; j--) {
				if (inX <= lambdx[j]) {
					return j;
				}
			}
		} else {
			for (j = ind; j < lambdx.length; j++) {
				if (inX >= lambdx[j]) {
					return j;
				}
			}
		}
		return ind;
	}

	/**
	 * Rescale data onto a uniform grid in inverse X using linear
	 * interpolation
	 * 
	 * @param rescaleData
	 *            Array of rescaled data
	 * @param srcX
	 *            Array of un-scaled X
	 * @param srcY
	 *            Array of un-scaled Y
	 * @return delta
	 */
	public double rescaleDataForFFT(double[] rescaleData, double[] srcX,
			double[] srcY) {
		// Interpolate and rescale data
		double dlt = (1 / srcX[srcX.length - 1] - 1 / srcX[0])
				/ (srcX.length - 1);
		// dlt spreads the distance between the end values of 1/srcX over srcX.length-1 even steps,
		// so the grid shares its end points with the input. With srcX {1,2,4} it is (0.25-1)/2 =
		// -0.375, giving grid points 1, 0.625 and 0.25.
		rescaleData[0] = srcY[0];

		double[] invX = new double[srcX.length];
		for (int i = 0; i < invX.length; i++) {
			invX[i] = 1 / srcX[i];
		}

		double newX[] = new double[srcX.length];
		newX[0] = 1 / srcX[0];

		// rescaleData must not be longer than srcX, because newX and invX have srcX.length
		// entries. The last point is copied because the grid ends on 1/srcX[last].
		for (int i = 1; i < rescaleData.length; i++) {
			newX[i] = newX[i - 1] + dlt;
			// An exact grid match copies the sample. A point lying strictly between invX[i-1] and
			// invX[i], in increasing order, is interpolated from those two neighbours directly.
			if (i == rescaleData.length - 1 || newX[i] == invX[i]) {
				rescaleData[i] = srcY[i];
			} else if (newX[i] < invX[i] && newX[i] > invX[i - 1]) {
				rescaleData[i] = srcY[i - 1] + (newX[i] - invX[i - 1])
						* (srcY[i] - srcY[i - 1]) / (invX[i] - invX[i - 1]);
			} else {
				// In the example, 0.625 lies above invX[1]=0.5, so findBracketIndex returns 0 and
				// the go-up branch gives srcY[0] + 0.75*(srcY[1]-srcY[0]).
				int i1 = findBracketIndex(i, invX, newX[i]);
				if (newX[i] == invX[i1]) {
					rescaleData[i] = srcY[i1];
				} else if (newX[i] < invX[i1]) { // go up
					rescaleData[i] = srcY[i1]
							+ (newX[i] - invX[i1]) * (srcY[i1 + 1] - srcY[i1])
							/ (invX[i1 + 1] - invX[i1]);
				} else { // go down
					rescaleData[i] = srcY[i1 - 1]
							+ (newX[i] - invX[i1 - 1])
							* (srcY[i1] - srcY[i1 - 1])
							/ (invX[i1] - invX[i1 - 1]);
				}
			}
		}
		return dlt;
	}

	/**
	 * Returns two arrays: the resampled, detrended data, and a one-element array holding the grid
	 * step dlt1. Trimming replaces only local references, so the caller's arrays are not changed.
	 * lambda must not be longer than FFT_data, and the peak indices from mat index into these
	 * arrays.
	 */
	public double[][] rescaleDataWithDispersion(Wavelength[] lambda,
			double[] FFT_data, int units, SpectraDataProcessModel mat) {
		int[] peakRangeInd = new int[] { -1, -1 };

		double[] X = new double[lambda.length];
		for (int i = 0; i < X.length; i++) {
			X[i] = lambda[i].getValue(units);
		}
		double[] FFT_interp = new double[FFT_data.length];

		// stepHeight holds the chosen index range {start, end}; {-1,-1} means every point is used.
		int[] stepHeight = new int[] { -1, -1 };
		if (averagingEnabled) {
			stepHeight = checkDAHeight(FFT_data);
		}

		int dataLength = FFT_data.length;
		int[] peakInd = mat.getAllMaxIndices();

		// With no step found, the peak search covers the whole data. If it yields a range starting
		// after index 0, up to two more searches run from that start, and the last is adopted only
		// while the range spans over 30% of the points.
		if (stepHeight[0] == -1) {
			if (maxIndexSearchEnabled) {
				stepHeight = findPeakRange(peakInd, FFT_data, X, stepHeight[0]);
				if (stepHeight[0] > 0) {
					int[] stepInd = findPeakRange(peakInd, FFT_data, X,
							stepHeight[0]);
					if (stepInd[0] > 0 || stepInd[1] > 0) {
						stepHeight[0] = stepInd[0];
						stepHeight[1] = stepInd[1];
						double range = (double) (stepHeight[1] - stepHeight[0]) / X.length;
						if (range > 0.3) {
							stepInd = findPeakRange(peakInd, FFT_data, X,
									stepHeight[0]);
							if (stepInd[0] > 0 && stepInd[1] > 0) {
								range = (double) (stepHeight[1] - stepHeight[0]) / X.length;
								if (range > 0.3) {
									stepHeight[0] = stepInd[0];
									stepHeight[1] = stepInd[1];
								}
							}
						}
					}
				}
			}

			// The polynomial search starts at the current range start, or covers all points when
			// none was found.
			int[] stepIndex = new int[] { -1, -1 };
			if (polynomialCorrectionEnabled)
				stepIndex = findPolinomRange(stepHeight[0], X, FFT_data,
						peakInd);

			if (stepIndex[0] > 0 && stepIndex[1] > 0) {
				// The polynomial range replaces the current one only when it spans more than 30%
				// of the points.
				double range = (double) (stepIndex[1] - stepIndex[0]) / X.length;
				if (range > 0.3) {
					stepHeight[0] = stepIndex[0];
					stepHeight[1] = stepIndex[1];
				}
			}

		} else {
			// After a step, the peak search begins at the step start. Its range replaces the step
			// range only if it spans more than half of the points. With the search off, stepIndex
			// stays {-1,-1} and the step range is kept.
			int[] stepIndex = new int[] { -1, -1 };
			if (maxIndexSearchEnabled)
				stepIndex = findPeakRange(peakInd, FFT_data, X, stepHeight[0]);

			double range = (double) (stepIndex[1] - stepIndex[0]) / X.length;
			if ((stepIndex[0] > 0 || stepIndex[1] > 0) && range > 0.5) {
				stepHeight[0] = stepIndex[0];
				stepHeight[1] = stepIndex[1];
			}
		}

		if (stepHeight[0] != -1 && stepHeight[1] != -1) {
			logger.debug("*************************** step Index found *************");
			logger.debug("Index= [" + stepHeight[0] + "," + stepHeight[1]
					+ "] Wavelengths=[ " + X[stepHeight[0]] + ","
					+ X[stepHeight[1]] + "]");

			// The range end is exclusive: {120, 499} keeps indices 120 to 498, which is 379
			// points.
			dataLength = stepHeight[1] - stepHeight[0];
			double[] tmpData = new double[dataLength];
			System.arraycopy(X, stepHeight[0], tmpData, 0, dataLength);
			X = new double[dataLength];
			System.arraycopy(tmpData, 0, X, 0, dataLength);

			double[] tmp = new double[dataLength];
			System.arraycopy(FFT_data, stepHeight[0], tmp, 0, dataLength);
			FFT_data = new double[dataLength];
			System.arraycopy(tmp, 0, FFT_data, 0, dataLength);

			FFT_interp = new double[dataLength];
		}

		// Subtracts the fitted straight line from each point; if the fit failed, the data pass
		// through unchanged.
		PolynomApproximation f = fitLinearApproximation(X, FFT_data);

		if (f != null) {
			logger.debug("Unit= " + units);
			List l = f.listParameters();

			if (l != null) {
				int size = l.size();
				for (int i = 0; i < size; i++)
					logger.debug("Linear fit Parameter "
							+ i
							+ " ="
							+ ((Parameter) l.get(i))
									.getValue());
			}
			for (int i = 0; i < X.length; i++) {
				FFT_interp[i] = (FFT_data[i] - f.getValue(X[i]));
			}
		} else {
			System.arraycopy(FFT_data, 0, FFT_interp, 0, FFT_data.length);
		}

		peakRangeInd[0] = stepHeight[0];
		peakRangeInd[1] = stepHeight[1];
		FFT_data = FFT_interp;

		// lambda is cut to the same slice so that wavelengths stay aligned with FFT_data.
		if (peakRangeInd[0] != -1 && peakRangeInd[1] != -1) {
			dataLength = peakRangeInd[1] - peakRangeInd[0];
			Wavelength[] wavetmp = new Wavelength[dataLength];
			System.arraycopy(lambda, peakRangeInd[0], wavetmp, 0, dataLength);
			lambda = new Wavelength[dataLength];
			System.arraycopy(wavetmp, 0, lambda, 0, dataLength);
		}

		// Interpolate and rescale data
		double[][] rescaleDataArr = new double[2][];
		double[] rescaleData = new double[FFT_data.length];
		rescaleDataArr[0] = rescaleData;
		rescaleDataArr[1] = new double[1];

		// dlt1 is the even step in 2*getValue1(3)/λ between the first and last kept wavelengths,
		// so the new grid shares its end points with invX. material is dereferenced here, so
		// setMaterial must have been called with a material first.
		double dlt1 = 2 * (material.getOC(lambda[lambda.length - 1])
				.getValue1(3)
				/ lambda[lambda.length - 1].getValue(units) - material
				.getOC(lambda[0]).getValue1(3)
				/ lambda[0].getValue(units))
				/ (lambda.length - 1);

		rescaleData[0] = FFT_data[0];
		double[] invX = new double[lambda.length];
		for (int i = 0; i < invX.length; i++) {
			invX[i] = 2 * material.getOC(lambda[i]).getValue1(3)
					/ lambda[i].getValue(units);
		}

		double newX[] = new double[lambda.length];
		newX[0] = 2 * material.getOC(lambda[0]).getValue1(3)
				/ lambda[0].getValue(units);

		// Uses the same interpolation as rescaleDataForFFT, on the scaled axis; the last point is
		// copied.
		for (int i = 1; i < lambda.length; i++) {
			newX[i] = newX[i - 1] + dlt1;

			if (i == lambda.length - 1 || newX[i] == invX[i]) {
				rescaleData[i] = FFT_data[i];
			} else if (newX[i] < invX[i] && newX[i] > invX[i - 1]) {
				rescaleData[i] = FFT_data[i - 1]
						+ (newX[i] - invX[i - 1]) * (FFT_data[i] - FFT_data[i - 1])
						/ (invX[i] - invX[i - 1]);
			} else {
				int i1 = findBracketIndex(i, invX, newX[i]);
				if (newX[i] == invX[i1]) {
					rescaleData[i] = FFT_data[i1];
				} else if (newX[i] < invX[i1]) { // go up
					rescaleData[i] = FFT_data[i1]
							+ (newX[i] - invX[i1]) * (FFT_data[i1 + 1] - FFT_data[i1])
							/ (invX[i1 + 1] - invX[i1]);
				} else { // go down
					rescaleData[i] = FFT_data[i1 - 1]
							+ (newX[i] - invX[i1 - 1]) * (FFT_data[i1] - FFT_data[i1 - 1])
							/ (invX[i1] - invX[i1 - 1]);
				}
			}
		}

		rescaleDataArr[1][0] = dlt1;

		return rescaleDataArr;
	}

	/**
	 * Detects a step in the data by comparing running averages taken from
	 * the start and from the end of the data.
	 * 
	 * @return Index range to keep, or {-1, -1} if no step was found
	 */
	private int[] checkDAHeight(double[] FFT_data) {
		int[] stepRange = new int[] { -1, -1 };
		int length = FFT_data.length;
		double[] fwdAvr = new double[length];
		double[] bwdAvr = new double[length];

		// fwdAvr[i] is the mean of samples 0..i and bwdAvr[i] the mean of samples i..end.
		double sum = 0;
		for (int i = 0; i < length; i++) {
			sum += FFT_data[i];
			fwdAvr[i] = sum / (i + 1);
		}
		double sumBack = 0;
		for (int i = length - 1; i >= 0; i--) {
			sumBack += FFT_data[i];
			bwdAvr[i] = sumBack / (length - i);
		}

		int stepInd = -1;
		// The starting level is the mean of the first 11 samples, the end level the mean of the
		// last 10, and midLevel lies halfway between them; levels 2 and 6 give midLevel 4.
		// Indexing these averages needs at least 11 samples, and the scan below runs only with
		// more than 20.
		double halfDiff = Math.abs(fwdAvr[10] - bwdAvr[length - 10]) / 2.0;
		double midLevel;
		if (fwdAvr[10] > bwdAvr[length - 10]) {
			midLevel = halfDiff + bwdAvr[length - 10];
		} else {
			midLevel = halfDiff + fwdAvr[10];
		}

		// The step is the first index from 20 on where the running mean has moved away from the
		// starting level by more than averageThreshold times that level, and the sample has
		// crossed midLevel toward the end level. With averageThreshold 0.1 and starting level 2,
		// the drift must exceed 0.2.
		for (int i = 20; i < length; i++) {
			if (Math.abs(fwdAvr[i] - fwdAvr[10]) > averageThreshold * fwdAvr[10]) {
				if (fwdAvr[10] > bwdAvr[length - 10] && FFT_data[i] < midLevel
						|| fwdAvr[10] < bwdAvr[length - 10] && FFT_data[i] > midLevel) {
					stepInd = i;
					break;
				}
			}
		}

		if (stepInd > 0) {
			// move the step index half way back towards the level crossing
			if (fwdAvr[length - 1] < fwdAvr[stepInd]) {
				// With stepInd 60 and the last sample on the other side of midLevel at 50, stepInd
				// becomes 55, using integer halving.
				for (int i = stepInd; i > 0; i--) {
					if (midLevel < FFT_data[i]) {
						stepInd = i + (stepInd - i) / 2;
						break;
					}
				}
			} else {
				for (int i = stepInd; i > 0; i--) {
					if (midLevel > FFT_data[i]) {
						stepInd = i + (stepInd - i) / 2;
						break;
					}
				}
			}
			// A step in the last 30% keeps the part before it; otherwise the part after it is
			// kept. With 100 points, a step at 80 gives {0,80} and a step at 40 gives {40,99}.
			if ((double) (FFT_data.length - stepInd) / FFT_data.length < 0.3) {
				stepRange[0] = 0;
				stepRange[1] = stepInd;
			} else {
				stepRange[0] = stepInd;
				stepRange[1] = FFT_data.length - 1;
			}
		}
		return stepRange;
	}

	/**
	 * Looks for the peak whose residual to a linear fit is closest to the
	 * mean residual and, if it stands out enough, returns the index range on
	 * one side of it.
	 * 
	 * @return Index range to keep, or {-1, -1} if nothing was found
	 */
	private int[] findPolinomRange(int lastStepInd, double[] X,
			double[] FFT_data, int[] peakInd) {
		int[] peakRangeInd = new int[] { -1, -1 };
		int dataLength = FFT_data.length;
		double[] data1;
		double[] data2;
		// When lastStepInd is set, only the samples from it to the end are fitted.
		if (lastStepInd != -1) {
			int partLength = FFT_data.length - lastStepInd;
			data1 = new double[partLength];
			data2 = new double[partLength];
			System.arraycopy(FFT_data, lastStepInd, data2, 0, partLength);
			System.arraycopy(X, lastStepInd, data1, 0, partLength);
		} else {
			data1 = new double[dataLength];
			data2 = new double[dataLength];
			System.arraycopy(FFT_data, 0, data2, 0, dataLength);
			System.arraycopy(X, 0, data1, 0, dataLength);
		}

		PolynomApproximation f = fitLinearApproximation(data1, data2);
		double[] data3 = new double[data2.length];
		if (f != null) {
			for (int i = 0; i < data1.length; i++) {
				data3[i] = data2[i] - f.getValue(data1[i]);
			}
			double avr = 0;
			for (int i = 0; i < data3.length; i++) {
				avr += data3[i];
			}
			avr /= data3.length;

			// offset maps an absolute peak index to its slot in the residual array data3. With
			// lastStepInd -1, every peak passes the ">= lastStepInd" filters.
			int bestIndex = lastStepInd == -1 ? peakInd[0] : lastStepInd;
			int offset = lastStepInd == -1 ? 0 : lastStepInd;
			// dev1 is how far the absolute residual of the candidate lies from the mean residual.
			// The loop keeps the peak with the smallest such distance.
			double dev1 = Math.abs(Math.abs(data3[bestIndex - offset]) - avr);
			for (int i = 1; i < peakInd.length; i++) {
				double dev;
				if (peakInd[i] >= lastStepInd
						&& (dev = Math.abs(Math.abs(data3[peakInd[i] - offset]) - avr)) < dev1) {
					bestIndex = peakInd[i];
					dev1 = dev;
				}
			}

			double devSum = 0;
			for (int i = 0; i < peakInd.length; i++) {
				if (peakInd[i] >= lastStepInd && peakInd[i] != bestIndex) {
					devSum += data3[peakInd[i] - offset] - avr;
				}
			}
			// With a single peak, devSum/0 gives NaN and the comparison below fails, so no range
			// is returned.
			double dev = devSum / (peakInd.length - 1);

			// The candidate is accepted when its distance is below residualThreshold times the
			// mean signed residual of the other peaks. A 10-sample margin around it is dropped
			// from the side that is kept.
			if (dev1 < residualThreshold * dev) {
				if ((double) (FFT_data.length - bestIndex) / FFT_data.length < 0.3) {
					peakRangeInd[0] = offset;
					peakRangeInd[1] = bestIndex - 10;
				} else {
					peakRangeInd[0] = bestIndex + 10;
					peakRangeInd[1] = FFT_data.length - 1;
				}
			}
		}
		return peakRangeInd;
	}

	/**
	 * Replaces each sample with its absolute value divided by the largest absolute value from
	 * index 1 up, and sets index 0 to 0, so {5, -2, 4} becomes {0, 0.5, 1}. If every value from
	 * index 1 up is zero, the divisor becomes 1 and the zeros remain.
	 */
	public void correctAndNormalize(double[] rescaleData) {
		double[] FFT_data = new double[rescaleData.length];
		FFT_data[0] = 0;

		double max = 0;
		for (int i = 1; i < rescaleData.length; i++) {
			if (Math.abs(rescaleData[i]) > max) {
				max = Math.abs(rescaleData[i]);
			}
			FFT_data[i] = Math.abs(rescaleData[i]);
		}

		if (max == 0) {
			max = 1.0;
		}

		for (int i = 1; i < rescaleData.length; i++) {
			FFT_data[i] /= max;
		}
		System.arraycopy(FFT_data, 0, rescaleData, 0, FFT_data.length);
	}

	/**
	 * Keeps signs, dividing samples from index 1 up by the largest absolute value among them and
	 * zeroing index 0, so {7, -4, 2} becomes {0, -1, 0.5}. Index 1 seeds the maximum, so the array
	 * needs at least two entries.
	 */
	public void normalize(double[] rescaleData) {
		rescaleData[0] = 0;
		double max = Math.abs(rescaleData[1]);
		for (int i = 1; i < rescaleData.length; i++) {
			if (Math.abs(rescaleData[i]) > max)
				max = Math.abs(rescaleData[i]);
		}
		for (int i = 1; i < rescaleData.length; i++) {
			rescaleData[i] /= max;
		}
	}

	/**
	 * Fit the data with a linear function
	 * 
	 * @param X
	 *            Array of X values
	 * @param srcY
	 *            Array of Y values
	 * @return Fitted approximation, or null if the fit failed
	 */
	private static PolynomApproximation fitLinearApproximation(double[] X,
			double[] srcY) {
		// All three coefficients start at 0.01; only the first two get guesses based on the data.
		double[] params = new double[3];
		Arrays.fill(params, 1E-2); // Fill array of estimated coeffs with default
		// value
		if (srcY.length < 10) {
			// With fewer than 10 points, the first and last Y values serve directly as the first
			// two guesses.
			params[0] = srcY[0];
			params[1] = srcY[srcY.length - 1];
		} else {
			// Means of the first and last ten Y values give a slope and intercept through the end
			// X values. Means 2 and 6 over X from 400 to 800 give slope 0.01 and intercept 2 -
			// 0.01*400 = -2.
			double avr1 = 0;
			double avr2 = 0;
			for (int i = 0; i < 10; i++) {
				avr1 += srcY[i];
				avr2 += srcY[srcY.length - 1 - i];
			}
			avr1 /= 10;
			avr2 /= 10;
			params[1] = (avr2 - avr1) / (X[X.length - 1] - X[0]);
			params[0] = avr1 - params[1] * X[0];
		}
		PolynomApproximation funcApprox = new PolynomApproximation(params);
		ApproximationFitFunc fitFunc = new ApproximationFitFunc(funcApprox, X,
				srcY);
		// Any exception from the fit is logged and becomes a null return.
		// rescaleDataWithDispersion then skips detrending, and both range searches return {-1,-1}.
		Marquardt alg = new Marquardt();
		try {
			alg.fitTo(fitFunc);
		} catch (Exception e) {
			funcApprox = null;
			logger.error(
					"Problem with linear fit of AOI variation  across image", e);
		}
		return funcApprox;
	}

	/**
	 * Looks for the peak with the largest residual to a linear fit and, if it
	 * stands out enough, returns the index range on one side of it.
	 * 
	 * @return Index range to keep, or {-1, -1} if nothing was found
	 */
	private int[] findPeakRange(int[] peakInd, double[] FFT_data, double[] X,
			int lastStepInd) {
		int[] peakRangeInd = new int[] { -1, -1 };
		double[] data1;
		double[] data2;

		int dataLength = FFT_data.length;
		if (lastStepInd != -1) {
			dataLength = FFT_data.length - lastStepInd;

			data1 = new double[dataLength];
			data2 = new double[dataLength];

			System.arraycopy(FFT_data, lastStepInd, data2, 0, dataLength);
			System.arraycopy(X, lastStepInd, data1, 0, dataLength);
		} else {
			data1 = new double[dataLength];
			data2 = new double[dataLength];

			System.arraycopy(FFT_data, 0, data2, 0, dataLength);
			System.arraycopy(X, 0, data1, 0, dataLength);
		}

		PolynomApproximation f = fitLinearApproximation(data1, data2);
		double[] data3 = new double[data2.length];
		int bestIndex = -1;
		double avr = 0;
		if (f != null) {
			for (int i = 0; i < data1.length; i++) {
				data3[i] = (data2[i] - f.getValue(data1[i]));
			}

			for (int i = 0; i < data3.length; i++) {
				avr += data3[i];
			}
			avr /= data3.length;

			if (lastStepInd == -1) {
				bestIndex = peakInd[0];
			} else {
				bestIndex = lastStepInd;
			}

			// lastStepInd becomes the offset into data3 (0 when it was -1), while lastStepInd1
			// keeps the original value for filtering peaks.
			int lastStepInd1 = lastStepInd;
			if (lastStepInd == -1) {
				lastStepInd = 0;
			} else {
				lastStepInd = lastStepInd1;
			}
			// Unlike findPolinomRange, this uses the signed residual, and the loop keeps the peak
			// rising highest above the mean.
			double dev1 = (data3[bestIndex - lastStepInd] - avr);

			for (int i = 1; i < peakInd.length; i++) {
				if (peakInd[i] >= lastStepInd1) {
					double dev;
					if ((dev = (data3[peakInd[i] - lastStepInd] - avr)) > dev1) {
						bestIndex = peakInd[i];
						dev1 = dev;
					}
				}
			}

			double dev = 0;
			for (int i = 0; i < peakInd.length; i++) {
				if (peakInd[i] >= lastStepInd1 && peakInd[i] != bestIndex) {
					dev += (data3[peakInd[i] - lastStepInd] - avr);
				}
			}
			// With a single peak this divides 0 by 0; the NaN makes the test below fail, so the
			// result stays {-1,-1}.
			dev = dev / (double) (peakInd.length - 1);

			// With peakThreshold 3, a best peak whose residual exceeds three times the mean of the
			// others is excluded. The kept side starts or ends 10 samples away from it.
			if (dev1 > peakThreshold * dev) {
				double range = (double) (FFT_data.length - bestIndex)
						/ FFT_data.length;
				if (range < 0.3) {
					peakRangeInd[0] = lastStepInd;
					peakRangeInd[1] = bestIndex - 10;
				} else {
					peakRangeInd[0] = bestIndex + 10;
					peakRangeInd[1] = FFT_data.length - 1;
				}
			}
		}
		return peakRangeInd;
	}

}
